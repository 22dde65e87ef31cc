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
	 * The board's controller is kept in a field so that down() can tear it down.
	 */
	private ActivityController<EmotionalCornerActivity> board;

	@After
	public void down() {
		// the board's layout listener must not outlive the test
		if (board != null) {
			// The pause, stop, destroy order follows the activity lifecycle. The server is stopped
			// only after the board is gone.
			board.pause().stop().destroy();
		}
		srv.stop();
	}

	@Test
	public void newPostHeadsTheBoard() {
		AsUser.logon(srv, 1003);
		EmotionalCornerEditActivity edit = Robolectric.buildActivity(EmotionalCornerEditActivity.class).setup().get();
		View root = edit.getWindow().getDecorView();
		((MEditText) edit.findViewById(R.id.et_emotional_edit)).setText("孩子今天第一次叫我老师妈妈");
		Drive.tap(root, R.id.title_right_btn);
		// Posting is asynchronous, and the edit screen finishes only once it has posted.
		Drive.until("posted", edit::isFinishing, 10000);

		// The board is built only after the post is stored, so its first load includes it.
		board = Robolectric.buildActivity(EmotionalCornerActivity.class).setup();
		ListView list = board.get().findViewById(R.id.lv_emotional);
		// The first post item on the board must be the new text. Items of other types are skipped.
		Drive.until("the board", () -> first(list) != null && "孩子今天第一次叫我老师妈妈".equals(first(list).getContent()), 10000);
		assertEquals(1003, first(list).getOwnuser().getUserid());
		assertTrue(first(list).ismine());
		// The board lists every stored post, no more and no fewer.
		assertEquals(srv.store().all("ezposts").size(), count(list));
	}

	/**
	 * Returns null when there is no adapter yet or no EmotionalCorner item.
	 */
	private static EmotionalCorner first(ListView list) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof EmotionalCorner) {
				return (EmotionalCorner) adapter.getItem(i);
			}
		}
		return null;
	}

	/**
	 * Called only after the board has loaded, when the adapter is set.
	 */
	private static int count(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			n += list.getAdapter().getItem(i) instanceof EmotionalCorner ? 1 : 0;
		}
		return n;
	}
}
