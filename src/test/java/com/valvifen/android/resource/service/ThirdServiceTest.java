package com.valvifen.android.resource.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.application.MainerApplication;
import com.valvifen.android.resource.receiver.GetuiReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push service hears the push SDK's events that the app's own GetuiReceiver passes on. */
@RunWith(RobolectricTestRunner.class)
public class ThirdServiceTest {

	@Test
	public void clientIdComesOnlyFromThisApp() {
		MainerApplication mapp = (MainerApplication) RuntimeEnvironment.getApplication();
		Robolectric.buildService(ThirdService.class).create();

		// the push SDK hands the client id to GetuiReceiver, which passes it on to the service
		Intent sdk = new Intent("com.igexin.sdk.action.test");
		sdk.putExtra("action", 10002);
		sdk.putExtra("clientid", "cid-4711");
		new GetuiReceiver().onReceive(mapp, sdk);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("cid-4711", mapp.getPusherClientId());

		// and the service's receiver is not open to other apps' broadcasts of the same action
		assertTrue(Drive.notExported(mapp, "GETUI_ACTION_GETCID"));
	}
}
