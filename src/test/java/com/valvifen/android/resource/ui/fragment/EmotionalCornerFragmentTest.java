/*
 * Robolectric test that seeds ten posts by another user into the server store, logs in, opens the
 * emotional corner list, and checks that a reload fired while a next-page request is pending does
 * not stop the next page from loading. It waits on the fragment's load task, then loads more and
 * expects ten posts.
 */
package com.valvifen.android.resource.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.event.RefreshEMEvent;
import com.valvifen.android.resource.persist.EmotionalCorner;
import com.valvifen.android.resource.ui.activity.CContainerActivity;

import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The community tab's emotional corner board. */
@RunWith(RobolectricTestRunner.class)
public class EmotionalCornerFragmentTest {

	/**
	 * Each test gets this rule's server, whose store receives the seeded posts, and opens
	 * activities through it.
	 */
	@Rule
	public Served app = Served.server();

	@Test
	public void aReloadDuringALoadMoreStillLetsTheNextPageLoad() throws Exception {
		AsUser.logon(app.srv, 1003);
		for (int i = 0; i < 10; i++) {
			JsonObject post = new JsonObject();
			post.addProperty("ownerid", 1002);
			post.addProperty("content", "帖子 " + i);
			post.addProperty("createtime", 1766000000000L + i);
			app.srv.store().insert("ezposts", post);
		}
		CContainerActivity main = app.open(CContainerActivity.class);
		Drive.tap(main.getWindow().getDecorView(), R.id.rb_tab_button_second);
		((ViewPager) main.findViewById(R.id.vp_second2)).setCurrentItem(1, false);
		ListView list = main.findViewById(R.id.lv_em);
		Drive.until("first page", () -> count(list) == 5, 10000);

		// the next page is asked for, and a comment sent meanwhile reloads the board; both answers
		// are in before the board shows either
		((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0).performClick();
		EventBus.getDefault().post(new RefreshEMEvent());
		// get throws if a fragment's load task fails or takes over ten seconds, which fails the
		// test.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof EmotionalCornerFragment) {
				((EmotionalCornerFragment) f).task_getEmotionalCorner.get(10, TimeUnit.SECONDS);
			}
		}
		Drive.until("reloaded", () -> count(list) == 5, 10000);
		Drive.loadMore("the next page", list, () -> count(list) == 10, 10000);
		// Posts show newest first, so page one holds 帖子 9 to 5 and the sixth post after the
		// headers, 帖子 4, opens page two.
		assertEquals("帖子 4", ((EmotionalCorner) list.getAdapter().getItem(list.getHeaderViewsCount() + 5)).getContent());
	}

	/**
	 * Counts only EmotionalCorner items, so header and footer rows are skipped; gives 0 while no
	 * adapter is set.
	 */
	private static int count(ListView list) {
		int n = 0;
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			n += list.getAdapter().getItem(i) instanceof EmotionalCorner ? 1 : 0;
		}
		return n;
	}
}
