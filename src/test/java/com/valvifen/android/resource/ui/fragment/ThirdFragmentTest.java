/*
 * Logs user 1003 on, opens the main screen, switches to the third tab and waits until the entry
 * container has at least one child. It then reads every child's title in order and checks the
 * whole ordered list, keeping the child titled 优意天. After draining the activities started earlier,
 * a tap on that child must start EmotionalCornerActivity with the same title as its extra.
 */
package com.valvifen.android.resource.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ui.activity.CContainerActivity;
import com.valvifen.android.resource.ui.activity.EmotionalCornerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The discover tab: it lists the server's entries in their groups, and an entry opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class ThirdFragmentTest {

	@Rule
	public Served app = Served.server();

	@Test
	public void discoverTabListsEntriesThatOpenTheirScreens() {
		AsUser.logon(app.srv, 1003);
		CContainerActivity main = app.open(CContainerActivity.class);
		Drive.tap(main.getWindow().getDecorView(), R.id.rb_tab_button_third);
		// Waits for children, not just the container, because the entries are added only once the
		// server has answered.
		Drive.until("discover entries", () -> main.findViewById(R.id.ll_container) != null
				&& ((LinearLayout) main.findViewById(R.id.ll_container)).getChildCount() > 0, 10000);
		LinearLayout entries = main.findViewById(R.id.ll_container);

		List<String> titles = new ArrayList<String>();
		View emotion = null;
		for (int i = 0; i < entries.getChildCount(); i++) {
			String title = ((TextView) entries.getChildAt(i).findViewById(R.id.tvItemTitle)).getText().toString();
			titles.add(title);
			// Keeps the last child with that title; if none matches, emotion stays null, but the
			// list assertion below fails first.
			emotion = "优意天".equals(title) ? entries.getChildAt(i) : emotion;
		}
		// List equality compares element by element, so both the titles and their order are
		// checked.
		assertEquals(Arrays.asList("知识角", "订阅", "作品秀", "优意天", "聊班", "微课", "活动"), titles);

		// Discards the activities the main screen started by itself, so the next one read is the
		// one the tap opens.
		while (shadowOf(main.getApplication()).getNextStartedActivity() != null) {
			// screens the main screen opened by itself
		}
		Drive.tap(emotion);
		Intent opened = Drive.nextActivity("the emotional corner", 5000);
		assertEquals(EmotionalCornerActivity.class.getName(), opened.getComponent().getClassName());
		// The opened screen receives the entry's title as its "title" extra.
		assertEquals("优意天", opened.getStringExtra("title"));
	}
}
