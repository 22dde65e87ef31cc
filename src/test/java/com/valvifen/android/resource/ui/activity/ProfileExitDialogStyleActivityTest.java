/*
 * Checks that ProfileExitDialogStyleActivity posts an EventUserLogoutReq on the default EventBus
 * only when the user confirms. The test object registers itself as a subscriber, so onEvent
 * collects each posted request into a list. A first dialog is cancelled and must post nothing; a
 * second is confirmed and must post exactly one request, and both must finish.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.valvifen.android.common.event.EventUserLogoutReq;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The log-out confirmation of the earlier version's settings screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileExitDialogStyleActivityTest {

	/**
	 * Holds each request posted while the test is registered; its size is what the assertions
	 * check.
	 */
	private final List<EventUserLogoutReq> requests = new ArrayList<EventUserLogoutReq>();

	/**
	 * EventBus finds this method by its onEvent name once the test registers, and it runs on the
	 * posting thread, so the list is filled before the tap returns.
	 */
	public void onEvent(EventUserLogoutReq event) {
		requests.add(event);
	}

	@Test
	public void confirmingAsksTheServiceToLogOut() {
		EventBus.getDefault().register(this);
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileExitDialogStyleActivity.class);
			ProfileExitDialogStyleActivity cancelled = Robolectric.buildActivity(ProfileExitDialogStyleActivity.class, intent).setup().get();
			Drive.tap(cancelled.findViewById(R.id.bt_exit_cancel));
			assertTrue(cancelled.isFinishing());
			// Cancelling must post nothing, so the count is still zero before the second dialog
			// opens.
			assertEquals(0, requests.size());

			ProfileExitDialogStyleActivity dialog = Robolectric.buildActivity(ProfileExitDialogStyleActivity.class, intent).setup().get();
			Drive.tap(dialog.findViewById(R.id.bt_exit_submit));
			assertEquals(1, requests.size());
			assertTrue(dialog.isFinishing());
		} finally {
			// Unregistering in finally keeps the default bus from holding this test object after a
			// failed assertion.
			EventBus.getDefault().unregister(this);
		}
	}
}
