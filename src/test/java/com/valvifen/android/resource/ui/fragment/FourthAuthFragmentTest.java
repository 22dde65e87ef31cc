/*
 * Seeds follow rows in the Served rule's server store, logs user 1003 on, opens the main screen
 * and switches to the fourth tab. It then waits until the follow count has loaded and checks the
 * name, fans and points. Next it drains the activities the main screen started on its own, so the
 * next started activity it checks is the one a tap opened. Finally it taps the my-reels row and
 * then the store row, checking the screen each one opens. The helpers follow and text write store
 * rows and read a TextView.
 */
package com.valvifen.android.resource.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ui.activity.CContainerActivity;
import com.valvifen.android.resource.ui.activity.CPersonalReelsActivity;
import com.valvifen.android.resource.ui.activity.CreditActivity;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "me" tab of a logged-on user: name, follows, fans and points from the server; its rows open the user's screens. */
@RunWith(RobolectricTestRunner.class)
public class FourthAuthFragmentTest {

	@Rule
	public Served app = Served.server();

	@Test
	public void meTabShowsTheUserAndOpensMyReels() {
		// User 1003 follows two authors and is followed once, so the profile should show follows 2
		// and fans 1.
		follow(1003, 1001);
		follow(1003, 1002);
		follow(1002, 1003);
		AsUser.logon(app.srv, 1003);
		CContainerActivity main = app.open(CContainerActivity.class);
		Drive.tap(main.getWindow().getDecorView(), R.id.rb_tab_button_forth);
		// Waits on the loaded value, not only on the view existing, because the view can be
		// present before the server's answer fills it in.
		Drive.until("the user's profile", () -> main.findViewById(R.id.tv_profile_fllow) != null
				&& "2".equals(text(main, R.id.tv_profile_fllow)), 10000);
		assertEquals("小陈妈妈", text(main, R.id.tv_profile_name));
		assertEquals("1", text(main, R.id.tv_profile_fans));
		assertEquals("10", text(main, R.id.tv_profile_score));

		// Empties the queue of started activities so that the activity checked after each tap is
		// the one that tap opened.
		while (shadowOf(main.getApplication()).getNextStartedActivity() != null) {
			// screens the main screen opened by itself
		}
		View reels = main.findViewById(R.id.ll_profile_myreels);
		// Asks the row's parents to scroll the whole row on screen before the tap, since it may
		// sit below the visible part of the tab.
		reels.requestRectangleOnScreen(new Rect(0, 0, reels.getWidth(), reels.getHeight()), true);
		Drive.tap(reels);
		Intent opened = Drive.nextActivity("my reels", 5000);
		assertEquals(CPersonalReelsActivity.class.getName(), opened.getComponent().getClassName());

		View store = main.findViewById(R.id.ll_profile_store);
		store.requestRectangleOnScreen(new Rect(0, 0, store.getWidth(), store.getHeight()), true);
		Drive.tap(store);
		opened = Drive.nextActivity("the credit store", 5000);
		assertEquals(CreditActivity.class.getName(), opened.getComponent().getClassName());
		// The store screen gets its page as the "url" extra; only the path part is checked.
		assertTrue(opened.getStringExtra("url").contains("/credits/storehome/index"));
	}

	/**
	 * Inserts one "subscribes" row meaning that fan follows author, stamped with the current time
	 * in milliseconds.
	 */
	private void follow(long fan, long author) {
		JsonObject sub = new JsonObject();
		sub.addProperty("userid", fan);
		sub.addProperty("authoruserid", author);
		sub.addProperty("createtime", System.currentTimeMillis());
		app.srv.store().insert("subscribes", sub);
	}

	/**
	 * The id must name a TextView present in the current layout; otherwise the cast or the null
	 * view throws.
	 */
	private static String text(CContainerActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
