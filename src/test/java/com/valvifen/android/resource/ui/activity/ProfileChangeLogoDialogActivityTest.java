/*
 * Opens ProfileChangeLogoDialogActivity with a mylogoid extra and taps its take-picture button. It
 * then checks the next started activity: it must be ProfileCameraActivity carrying the same
 * mylogoid string, and the dialog must be finishing.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Changing the avatar (earlier version): the profile page's upload id goes on to the camera. */
@RunWith(RobolectricTestRunner.class)
public class ProfileChangeLogoDialogActivityTest {

	@Test
	public void takingAPicturePassesTheUploadIdOn() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileChangeLogoDialogActivity.class);
		// The id is given as a String, and the camera intent is expected to carry it on as a
		// String too.
		intent.putExtra("mylogoid", "17");
		ProfileChangeLogoDialogActivity dialog = Robolectric.buildActivity(ProfileChangeLogoDialogActivity.class, intent).setup().get();

		Drive.tap(dialog.findViewById(R.id.bt_chglogo_takepicture));
		// getNextStartedActivity takes the recorded intent off the shadow's queue, so this call
		// returns the camera intent exactly once.
		Intent next = shadowOf(dialog).getNextStartedActivity();
		assertEquals(ProfileCameraActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("17", next.getStringExtra("mylogoid"));
		assertTrue(dialog.isFinishing());
	}
}
