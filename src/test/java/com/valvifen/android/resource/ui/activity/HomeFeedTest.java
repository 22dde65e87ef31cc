/*
 * Logs user 1001 on and opens tab 0 of CContainerActivity, the home feed. It waits up to 20000 ms
 * for the list's first resource and the visible message bell. It then checks the top title against
 * the store's docs after Docs.sort and the bell's text against the count of unread messages.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.ui.MainerIntentCaller;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Docs;
import server.Store;

/** The home feed (FirstFragment, tab 0) of a logged-on author: recommended resources first by weight, and the bell with the unread messages. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

	@Rule
	public Served app = Served.server();

	@Test
	public void feedAndUnreadBell() {
		// The author whose unread messages the bell must count.
		long author = 1001;
		AsUser.logon(app.srv, author);

		// Tab 0 of the container is the home feed.
		CContainerActivity main = app.open(CContainerActivity.class,
				MainerIntentCaller.getContainerIntent(RuntimeEnvironment.getApplication(), 0));
		ListView list = main.findViewById(R.id.listview);
		TextView bell = main.findViewById(R.id.tv_search_bar_message);
		Drive.until("feed and bell", () -> first(list) != null && bell.getVisibility() == View.VISIBLE, 20000);

		// The top resource must match the first of the store's docs after Docs.sort, the server's
		// own ordering.
		assertEquals(Store.str(Docs.sort(app.srv.store().all("docs"), "").get(0), "title"), first(list).getTitle());
		// Unread means the author's messages whose readed flag is false; with three such rows the
		// bell must read 3.
		int unread = app.srv.store().where("messages", m -> Store.lng(m, "userid") == author && !Store.bool(m, "readed")).size();
		assertEquals(String.valueOf(unread), bell.getText().toString());
	}

	/**
	 * Skips non-Resource rows and returns null until the adapter exists and holds a resource,
	 * which keeps the wait above going.
	 */
	private static Resource first(ListView list) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Resource) {
				return (Resource) list.getAdapter().getItem(i);
			}
		}
		return null;
	}
}
