/*
 * Starts ChatActivity under MyKidApplication in place of the default application, using a bare
 * class intent with no extras. It checks that the screen stays open and has its title bar.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The feedback entry of the earlier version's profile menu (started by class, no extras), in that version's app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyKidApplication.class)
public class ChatActivityTest {

	@Test
	public void opensTheFeedbackPage() {
		// With no extras given, a screen that finishes itself or fails while reading absent extras
		// would break this test.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)).setup().get();
		assertFalse(chat.isFinishing());
		assertNotNull(chat.findViewById(R.id.layout_main_title_bar));
	}
}
