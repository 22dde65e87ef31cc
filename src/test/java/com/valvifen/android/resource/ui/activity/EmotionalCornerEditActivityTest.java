/*
 * Tests the emotional corner board against a stub server started before and stopped after each
 * test. One test writes a post in the edit screen and expects it at the top of a newly built
 * board, owned by user 1003 and marked as the viewer's own. The other inserts posts straight into
 * the store and pages through the board with a pull-down and load-more. Both tests count only
 * EmotionalCorner rows of the list's adapter.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.EmotionalCorner;
import com.valvifen.android.resource.ui.view.MEditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** Emotional corner: a post written in the edit screen heads the board, shown as the poster's own. */
@RunWith(RobolectricTestRunner.class)
public class EmotionalCornerEditActivityTest {

	private StubServer srv;

	@Before
	public void up() throws Exception {
		srv = StubServer.start();
	}

	/**
	 * Kept as a field so down can take the board through its lifecycle even when a test fails
	 * after building it.
	 */
	private ActivityController<EmotionalCornerActivity> board;

	@After
	public void down() {
		// the board's layout listener must not outlive the test
		if (board != null) {
			// Goes through pause, stop and destroy in lifecycle order; board stays null when a
			// test fails before building it.
			board.pause().stop().destroy();
		}
		// The server is stopped last, after the board is torn down.
		srv.stop();
	}

	@Test
	public void newPostHeadsTheBoard() {
		AsUser.logon(srv, 1003);
		// Built with no intent; the post's author is whoever AsUser.logon set, here 1003.
		EmotionalCornerEditActivity edit = Robolectric.buildActivity(EmotionalCornerEditActivity.class).setup().get();
		View root = edit.getWindow().getDecorView();
		((MEditText) edit.findViewById(R.id.et_emotional_edit)).setText("孩子今天第一次叫我老师妈妈");
		Drive.tap(root, R.id.title_right_btn);
		Drive.until("posted", edit::isFinishing, 10000);

		board = Robolectric.buildActivity(EmotionalCornerActivity.class).setup();
		ListView list = board.get().findViewById(R.id.lv_emotional);
		// first skips adapter rows that are not posts and returns null before the list has data,
		// so the wait simply goes on.
		Drive.until("the board", () -> first(list) != null && "孩子今天第一次叫我老师妈妈".equals(first(list).getContent()), 10000);
		assertEquals(1003, first(list).getOwnuser().getUserid());
		assertTrue(first(list).ismine());
		// The number of post rows must equal every post in the store, the seeded ones included.
		assertEquals(srv.store().all("ezposts").size(), count(list));
	}

	@Test
	public void loadMoreAfterARefreshShowsEveryPost() {
		AsUser.logon(srv, 1003);
		// The expected numbers fit two posts already in the store: these five get the labels 帖子 2
		// to 帖子 6 and bring the total to 7, which the load-more below reaches.
		addPosts(5);
		board = Robolectric.buildActivity(EmotionalCornerActivity.class).setup();
		ListView list = board.get().findViewById(R.id.lv_emotional);
		Drive.until("first page", () -> count(list) == 5, 10000);
		loadMore(list, 7);

		// three newer posts; a pull-down reloads the seven shown, a load-more brings the rest
		addPosts(3);
		Drive.pullDown(list);
		// The three later posts are labelled 帖子 7, 8 and 9, so the newest, 帖子 9, heading the list
		// shows the refresh fetched them; the total is now 10.
		Drive.until("refreshed", () -> "帖子 9".equals(first(list).getContent()), 10000);
		loadMore(list, 10);
		assertEquals(srv.store().all("ezposts").size(), count(list));
	}

	/**
	 * Inserts n posts by user 1002, not the logged-on 1003. Each label is the store's size before
	 * the insert, and createtime rises with the id, so each new post is later than the one before.
	 */
	private void addPosts(int n) {
		for (int i = 0; i < n; i++) {
			JsonObject post = new JsonObject();
			long id = srv.store().nextId("ezposts");
			post.addProperty("id", id);
			post.addProperty("ownerid", 1002);
			post.addProperty("content", "帖子 " + srv.store().all("ezposts").size());
			post.add("pictures", new JsonArray());
			post.addProperty("anonymous", false);
			post.addProperty("createtime", 1766000000000L + id);
			srv.store().insert("ezposts", post);
		}
	}

	/** Taps the load-more footer at the list's end until the board shows n posts. */
	private static void loadMore(ListView list, int n) {
		// The condition uses at least n, so a page that goes past n still ends the wait.
		Drive.loadMore(n + " posts", list, () -> count(list) >= n, 10000);
	}

	private static EmotionalCorner first(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Checks for a null adapter, so before the board's first load the method returns null
		// instead of throwing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof EmotionalCorner) {
				return (EmotionalCorner) adapter.getItem(i);
			}
		}
		return null;
	}

	/**
	 * Counts only EmotionalCorner rows, so rows of other types never enter the size comparisons.
	 */
	private static int count(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			n += list.getAdapter().getItem(i) instanceof EmotionalCorner ? 1 : 0;
		}
		return n;
	}
}
