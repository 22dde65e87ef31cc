/*
 * Runs the comment round trip for resource 3001. Tapping the input field starts the input screen
 * for a result; the test opens that screen from the recorded intent, sends text, then hands the
 * result back with receiveResult. The list is expected to reload with the new comment first. The
 * second test seeds 12 older comments, pages through them, and checks that after posting the list
 * holds all 13 with the oldest still last. count, first and last scan the adapter for CommItem
 * entries.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ui.persist.ResourceCommentData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.Store;

/** Commenting on a resource: the comment written in the input screen heads the list that comes back. */
@RunWith(RobolectricTestRunner.class)
public class CResourceCommentActivityTest {

	@Rule
	public Served app = Served.server();

	@Test
	public void postedCommentAppearsInTheList() {
		AsUser.logon(app.srv, 1003);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CResourceCommentActivity.class);
		open.putExtra("res_id", 3001L);
		CResourceCommentActivity screen = app.open(CResourceCommentActivity.class, open);
		ListView list = screen.findViewById(R.id.lv_comment);

		Drive.tap(screen.getWindow().getDecorView(), R.id.et_comment_logined);
		// The start is recorded as a for-result request, so asked holds the intent that
		// receiveResult answers later.
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CResourceCommentInputActivity.class.getName(), asked.intent.getComponent().getClassName());
		CResourceCommentInputActivity input = app.open(CResourceCommentInputActivity.class, asked.intent);
		View root = input.getWindow().getDecorView();
		// The text goes to the et_edittext inside the et_second_comment view, so the typing is
		// scoped to that container.
		Drive.type(input.findViewById(R.id.et_second_comment), R.id.et_edittext, "这个活动孩子们很喜欢");
		Drive.tap(root, R.id.tv_second_send);
		Drive.until("comment sent", input::isFinishing, 20000);
		// RESULT_OK together with the input's result intent is what the list screen receives next.
		assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());

		// Delivers the input's result to the list screen. Without it, the list is never told a
		// comment was posted.
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(input).getResultIntent());
		Drive.until("the new comment in the list", () -> first(list) != null && "这个活动孩子们很喜欢".equals(first(list).getContent()), 20000);
		assertEquals(1003, first(list).getOwnuser().getUserid());
		// The comment must also be in the server store, not only in the list.
		assertTrue(app.srv.store().find("comments", c -> "这个活动孩子们很喜欢".equals(Store.str(c, "content"))) != null);
	}

	@Test
	public void commentPostedAfterLoadingAllKeepsTheOldestInTheList() {
		// 12 older comments: the first page shows 10, load-more the last 2
		for (int i = 0; i < 12; i++) {
			JsonObject c = new JsonObject();
			c.addProperty("resid", 3001);
			c.addProperty("ownerid", 1001);
			c.addProperty("content", "旧评论 " + i);
			// createtime starts 100000 before now and rises 1000 per comment, so i = 0 is the
			// oldest and i = 11 the newest.
			c.addProperty("createtime", System.currentTimeMillis() - 100000 + i * 1000);
			c.addProperty("isflower", false);
			c.addProperty("comtype", 1);
			c.addProperty("parentcomid", 0);
			app.srv.store().insert("comments", c);
		}
		AsUser.logon(app.srv, 1003);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CResourceCommentActivity.class);
		open.putExtra("res_id", 3001L);
		CResourceCommentActivity screen = app.open(CResourceCommentActivity.class, open);
		ListView list = screen.findViewById(R.id.lv_comment);
		// 12 comments at 10 per page: the first page shows 10, and load-more brings the total to
		// 12.
		Drive.until("first page", () -> count(list) == 10, 20000);
		Drive.loadMore("second page", list, () -> count(list) == 12, 20000);

		Drive.tap(screen.getWindow().getDecorView(), R.id.et_comment_logined);
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		CResourceCommentInputActivity input = app.open(CResourceCommentInputActivity.class, asked.intent);
		Drive.type(input.findViewById(R.id.et_second_comment), R.id.et_edittext, "新评论");
		Drive.tap(input.getWindow().getDecorView(), R.id.tv_second_send);
		Drive.until("comment sent", input::isFinishing, 20000);
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(input).getResultIntent());

		// the reloaded list holds the new comment and still the oldest one
		Drive.until("the new comment in the list", () -> first(list) != null && "新评论".equals(first(list).getContent()), 20000);
		// A short advance after the new comment shows up lets any rows still arriving land before
		// the count.
		Drive.advance(500);
		// 13 is the 12 seeded comments plus the new one. A lower count would mean the reload
		// dropped the second page.
		assertEquals(13, count(list));
		// 旧评论 0 has the earliest createtime, so with the newest first it must be the last row.
		assertEquals("旧评论 0", last(list).getContent());
	}

	/**
	 * Counts CommItem entries, skipping rows of other types. Returns 0 before the adapter is set.
	 */
	private static int count(ListView list) {
		int n = 0;
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof ResourceCommentData.CommItem) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Walks the whole list and keeps the last CommItem seen, or null if there is none.
	 */
	private static ResourceCommentData.CommItem last(ListView list) {
		ResourceCommentData.CommItem last = null;
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof ResourceCommentData.CommItem) {
				last = (ResourceCommentData.CommItem) list.getAdapter().getItem(i);
			}
		}
		return last;
	}

	/**
	 * Returns the first CommItem, or null before any exists. The waits poll this value.
	 */
	private static ResourceCommentData.CommItem first(ListView list) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof ResourceCommentData.CommItem) {
				return (ResourceCommentData.CommItem) list.getAdapter().getItem(i);
			}
		}
		return null;
	}
}
