/*
 * Checks that a post saved from the assignment edit screen is linked to an assignment and then
 * listed on that assignment's results screen. User 1003 is logged on, post 3204 is opened for
 * assignment 9001, retitled and published. The stored doc is checked in between the two screens,
 * so a failure shows whether the save or the listing broke. The titles helper reads the Resource
 * items out of the results list.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.ui.MainerIntentCaller;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Store;

/** WeiKe homework: a reel handed in for an assignment in the assignment edit screen shows among that assignment's results. */
@RunWith(RobolectricTestRunner.class)
public class CHomeWorksActivityTest {

	/**
	 * Assignment id used twice: in the edit intent and as the results screen's assignment_id
	 * extra. Both must match for the saved post to be found.
	 */
	private static final long ASSIGNMENT = 9001;

	@Rule
	public Served app = Served.server();

	@Test
	public void handedInHomeworkShowsInTheResults() {
		AsUser.logon(app.srv, 1003);
		// 完成作业 (WeiChapterFragment): the user's own post opened for the assignment
		Intent edit = MainerIntentCaller.getAssignmentEditIntent(RuntimeEnvironment.getApplication(), false, ASSIGNMENT, 3204);
		// The edit intent comes from getAssignmentEditIntent with assignment 9001 and post 3204,
		// so the screen opens the existing post rather than a blank one.
		CAssignmentEditActivity screen = app.open(CAssignmentEditActivity.class, edit);
		View root = screen.getWindow().getDecorView();
		EditText title = screen.findViewById(R.id.et_title);
		// The form fills after the post loads, so the test waits for its title before typing;
		// typing earlier could be overwritten by the load.
		Drive.until("the post in the form", () -> "纸杯小动物".equals(title.getText().toString()), 10000);
		// one title/summary and one 分类/标签/年级 block: the layout's own, never read here, are not shown
		assertFalse(screen.findViewById(R.id.ll_reel_edit_head).isShown());
		assertFalse(screen.findViewById(R.id.ll_reel_edit_foot).isShown());

		Drive.type(root, R.id.et_title, "作业: 纸杯小动物");
		Drive.tap(root, R.id.btn_pub);
		AlertDialog notWifi = ShadowAlertDialog.getLatestAlertDialog();
		// A confirm dialog may or may not appear after publishing. When one is showing, its
		// positive button is tapped so the save goes on.
		if (notWifi != null && notWifi.isShowing()) {
			Drive.tap(notWifi.getButton(DialogInterface.BUTTON_POSITIVE));
		}
		Drive.until("saved", screen::isFinishing, 10000);
		// The stored doc must now carry assignmentid 9001, which is the link the results screen is
		// expected to read.
		assertEquals(ASSIGNMENT, Store.lng(app.srv.store().get("docs", 3204), "assignmentid"));

		Intent results = new Intent(RuntimeEnvironment.getApplication(), CHomeWorksActivity.class);
		results.putExtra("assignment_id", ASSIGNMENT);
		CHomeWorksActivity works = app.open(CHomeWorksActivity.class, results);
		ListView list = works.findViewById(R.id.lv_reels);
		Drive.until("the homework in the results", () -> titles(list).contains("作业: 纸杯小动物"), 10000);
		// Exactly one Resource row: the handed-in post is listed once, and nothing else is.
		assertEquals(1, titles(list).size());
	}

	/**
	 * Collects the titles of Resource items only and skips items of any other type. Returns an
	 * empty list while the adapter is still null.
	 */
	private static java.util.List<String> titles(ListView list) {
		java.util.List<String> titles = new java.util.ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Resource) {
				titles.add(((Resource) adapter.getItem(i)).getTitle());
			}
		}
		return titles;
	}
}
