/*
 * Seeds user 1003 with 12 credits and one comment credit log timed now, logs on, and reads back
 * the points screen. The test waits for the score text first, since it fills only after the server
 * answers. The expandable list's adapter is then read directly, so no group has to be expanded.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ui.adapter.IntegralAdapter;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My points: the user's points and today's progress on the tasks, as the server counts them. */
@RunWith(RobolectricTestRunner.class)
public class CMyIntegralAcivityTest {

	@Rule
	public Served app = Served.server();

	@Test
	public void showsPointsAndTodaysTasks() {
		JsonObject user = app.srv.store().get("users", 1003);
		// Credits are set before logon and before the screen opens, so the screen's first load can
		// show 12.
		user.addProperty("credits", 12);
		JsonObject earned = new JsonObject();
		earned.addProperty("userid", 1003);
		earned.addProperty("action", "comment");
		earned.addProperty("resid", 3001);
		earned.addProperty("credits", 2);
		// createtime is now, so the log falls on today and counts toward today's tasks.
		earned.addProperty("createtime", System.currentTimeMillis());
		app.srv.store().insert("creditlogs", earned);
		AsUser.logon(app.srv, 1003);

		CMyIntegralAcivity screen = app.open(CMyIntegralAcivity.class);
		TextView score = screen.findViewById(R.id.tv_header_score);
		ExpandableListView tasks = screen.findViewById(R.id.lv_integral_expand);
		Drive.until("points", () -> "12".equals(score.getText().toString()), 10000);

		ExpandableListAdapter adapter = tasks.getExpandableListAdapter();
		// Two task groups: group 0 holds the comment task and group 1 the first-work task.
		assertEquals(2, adapter.getGroupCount());
		IntegralAdapter.IntegralItem comment = (IntegralAdapter.IntegralItem) adapter.getChild(0, 0);
		assertEquals("评论", comment.taskName);
		// The single seeded comment log gives winCount 1. taskStatus stays false, so one comment
		// does not complete the task.
		assertEquals(1, comment.winCount);
		assertFalse(comment.taskStatus);
		IntegralAdapter.IntegralItem firstReel = (IntegralAdapter.IntegralItem) adapter.getChild(1, 0);
		assertEquals("发布第一个作品", firstReel.taskName);
		assertFalse(firstReel.taskStatus);
	}
}
