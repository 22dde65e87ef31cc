/*
 * Takes logged-on user 1003 from their subscription list to the list of all authors, subscribes to
 * author 1001, and checks that the stub server recorded the subscription. Reopening the
 * subscription list must then show exactly one subscription for that author, whose docs lead the
 * author's docs in the store's newest-first sort. The test finally drives the author search screen
 * opened from the authors list. The helpers position and count scan a ListView's adapter items
 * rather than its child views, so they also see rows that are not laid out.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.persist.SubscribeAuthor;
import com.valvifen.android.resource.ui.MainerIntentCaller;
import com.valvifen.android.resource.ui.persist.SubscribedListData;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Docs;
import server.Store;

/** Subscribing to an author from the list of all authors; my subscriptions then show the author and the latest docs. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {

	@Rule
	public Served app = Served.server();

	@Test
	public void subscribeAndSeeTheAuthorsDocs() {
		AsUser.logon(app.srv, 1003);
		SubscribeActivity mine = app.open(SubscribeActivity.class,
				MainerIntentCaller.getSubscribeIntent(RuntimeEnvironment.getApplication(), "订阅", -1));
		Drive.tap(mine.getWindow().getDecorView(), R.id.ll_subscribe_add);
		// Robolectric records the started intent but does not launch the activity, so the test
		// captures the intent and opens SubscribeAddActivity itself.
		Intent add = shadowOf(mine).getNextStartedActivity();
		SubscribeAddActivity authors = app.open(SubscribeAddActivity.class, add);
		ListView list = authors.findViewById(R.id.lv_subscribeadd);
		Drive.until("all authors", () -> position(list, 1001) >= 0, 20000);
		// The list holds at most ten authors: fourteen authors in the store give ten rows, and
		// three give three.
		assertEquals(Math.min(10, app.srv.store().where("users", u -> Store.bool(u, "isauthor")).size()), count(list, SubscribeAuthor.class));

		int pos = position(list, 1001);
		// setSelection scrolls the row to the top and the short advance lets the list lay it out,
		// so the offset from the first visible position reaches that row's own view.
		list.setSelection(pos);
		Drive.advance(100);
		Drive.tap(list.getChildAt(pos - list.getFirstVisiblePosition()).findViewById(R.id.tv_subscribeadd_subscribe));
		// The tap only sends the request, so the test waits for the subscribes record to appear in
		// the store.
		Drive.until("subscribed", () -> app.srv.store().find("subscribes", s -> Store.lng(s, "userid") == 1003 && Store.lng(s, "authoruserid") == 1001) != null, 20000);

		// A fresh screen loads the subscriptions again; the first instance was opened before the
		// subscription existed.
		mine = app.open(SubscribeActivity.class, MainerIntentCaller.getSubscribeIntent(RuntimeEnvironment.getApplication(), "订阅", -1));
		ListView subs = mine.findViewById(R.id.lv_subscribe);
		Drive.until("my subscriptions", () -> count(subs, SubscribedListData.Subscribe.class) == 1, 20000);
		// The adapter mixes item types, so the loop keeps the last Subscribe it meets; the wait
		// above made sure there is exactly one.
		SubscribedListData.Subscribe sub = null;
		for (int i = 0; i < subs.getAdapter().getCount(); i++) {
			if (subs.getAdapter().getItem(i) instanceof SubscribedListData.Subscribe) {
				sub = (SubscribedListData.Subscribe) subs.getAdapter().getItem(i);
			}
		}
		assertNotNull(sub);
		assertEquals(1001, sub.getAuthoruserid());
		List<String> latest = new ArrayList<String>();
		for (Resource r : sub.getDocs()) {
			latest.add(r.getTitle());
		}
		List<String> expected = new ArrayList<String>();
		// Expected titles come from the server's own newest-first sort of the author's docs.
		for (JsonObject d : Docs.sort(app.srv.store().where("docs", d -> Store.lng(d, "authoruserid") == 1001), "new")) {
			expected.add(Store.str(d, "title"));
		}
		// Only a prefix is compared, because the subscription may carry fewer docs than the author
		// has: three titles on screen must equal the first three of five sorted titles.
		assertEquals(expected.subList(0, latest.size()), latest);
		// The size check keeps the prefix comparison from passing trivially on an empty list.
		assertEquals(true, latest.size() > 0);

		// search for authors: a name with none shows the message, a name with some then shows its rows without it
		Drive.tap(authors.getWindow().getDecorView(), R.id.title_right_btn);
		// The authors screen opened earlier is still alive, so its title button starts the search
		// screen, and the captured intent is opened through the rule.
		SubscribeSearchActivity search = app.open(SubscribeSearchActivity.class, shadowOf(authors).getNextStartedActivity());
		ListView found = search.findViewById(R.id.lv_subscribesearch);
		// The view with id loading serves as the no-result message; its being shown is the sign
		// that a search found nothing.
		View none = search.findViewById(R.id.loading);
		searchFor(search, "没有这个作者");
		Drive.until("no authors found", none::isShown, 20000);
		searchFor(search, "王晓");
		Drive.until("authors found", () -> position(found, 1001) >= 0, 20000);
		// After the second search the message must be hidden again, so a result replaces the empty
		// state.
		assertEquals(false, none.isShown());
	}

	/** Types the name into the search field and presses Enter. */
	private static void searchFor(SubscribeSearchActivity search, String name) {
		// Tapping the field first gives it focus, so the typed text and the Enter key events both
		// reach it.
		Drive.tap(search.getWindow().getDecorView(), R.id.title_center_search_text);
		Drive.type(search.getWindow().getDecorView(), R.id.title_center_search_text, name);
		// A full press of Enter, down then up, starts the search.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/**
	 * Returns the adapter index of the SubscribeAuthor with this id, or -1 when none matches; the
	 * null check in the loop condition lets callers poll before the adapter is set.
	 */
	private static int position(ListView list, long authorid) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof SubscribeAuthor && ((SubscribeAuthor) item).getAuthoruserid() == authorid) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Counts the adapter items of the given class, giving 0 while the adapter is still null.
	 */
	private static int count(ListView list, Class<?> type) {
		int n = 0;
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (type.isInstance(list.getAdapter().getItem(i))) {
				n++;
			}
		}
		return n;
	}
}
