/*
 * Opens user 1003's personal reels list and keeps it open while reel 3204 is edited and published
 * in a separate edit screen. The final waits check that list's reload and the stored poststatus of
 * 1. reel finds a row by resid so the checks do not depend on list order.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.Resource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Store;

/** Reels: a draft edited and published in the edit screen shows in the open "my reels" under its new title, waiting for review. */
@RunWith(RobolectricTestRunner.class)
public class CReelEditActivityTest {

	@Rule
	public Served app = Served.server();

	@Test
	public void publishedDraftShowsInMyReelsAsPending() {
		AsUser.logon(app.srv, 1003);
		// 我的作品 stays open (not paused here), so only the editor's refresh event reloads it; its 发布 opens the categories
		CPersonalReelsActivity mine = app.open(CPersonalReelsActivity.class);
		ListView list = mine.findViewById(R.id.lv_reels);
		// The null check short-circuits, so getTitle is reached only when a row for 3204 was
		// found.
		Drive.until("my reels", () -> reel(list, 3204) != null && "纸杯小动物".equals(reel(list, 3204).getTitle()), 10000);
		assertEquals("发布", ((TextView) mine.findViewById(R.id.title_right_btn)).getText().toString());
		Drive.tap(mine.findViewById(R.id.title_right_btn));
		// The title button must start the categories screen. Only the intent's class is checked;
		// that screen is not opened.
		assertEquals(CReelShowCatsActivity.class.getName(), Drive.nextActivity("categories", 5000).getComponent().getClassName());

		Intent edit = new Intent(RuntimeEnvironment.getApplication(), CReelEditActivity.class);
		// reel_is_new false with reel_id 3204 makes the screen load the existing draft.
		edit.putExtra("reel_is_new", false);
		edit.putExtra("reel_id", 3204L);
		CReelEditActivity screen = app.open(CReelEditActivity.class, edit);
		View root = screen.getWindow().getDecorView();
		EditText title = screen.findViewById(R.id.et_title);
		Drive.until("the draft in the form", () -> "纸杯小动物".equals(title.getText().toString()), 10000);

		Drive.type(root, R.id.et_title, "纸杯小动物园");
		Drive.tap(root, R.id.btn_pub);
		// A confirm dialog may follow the publish tap. When it is showing, its positive button is
		// tapped so the save goes on.
		AlertDialog notWifi = ShadowAlertDialog.getLatestAlertDialog();
		if (notWifi != null && notWifi.isShowing()) {
			Drive.tap(notWifi.getButton(DialogInterface.BUTTON_POSITIVE));
		}
		Drive.until("saved", screen::isFinishing, 10000);
		assertEquals("保存成功", Drive.toast());

		// This polls the list from the first screen, not a reopened one, so it only passes if that
		// list reloaded itself.
		Drive.until("my reels reloaded", () -> reel(list, 3204) != null && "纸杯小动物园".equals(reel(list, 3204).getTitle()), 10000);
		assertEquals(1, reel(list, 3204).getPoststatus());
		assertEquals("审核中", reel(list, 3204).getPoststatusmsg());
		// The stored poststatus of 1 matches the row's status, so the list shows what was saved.
		assertEquals(1, Store.intv(app.srv.store().get("docs", 3204), "poststatus"));
	}

	/**
	 * Returns the Resource with the given resid, or null when there is no such row or no adapter
	 * yet.
	 */
	private static Resource reel(ListView list, int resid) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Resource && ((Resource) item).getResid() == resid) {
				return (Resource) item;
			}
		}
		return null;
	}
}
