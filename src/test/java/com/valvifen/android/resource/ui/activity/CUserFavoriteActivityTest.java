/*
 * Robolectric tests of favourite folders: creating one from a dialog, favouring a resource into it
 * through the folder chooser, seeing it counted and listed, deleting it, and loading a folder's
 * contents across a pause of its screen. Each test logs on as user 1003 and checks the
 * favorfolders and favors rows in the Served rule's server store alongside the screens. The folder
 * helper finds a folder among the favourites list's Favorite items by isDir and title. longPress
 * sends a touch down and a touch up, with time advanced past the long-press timeout between them.
 * Two tests swap the AsyncTask executor for a paused one, so they decide when server calls run
 * relative to the screens opening and closing.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.Favorite;
import com.valvifen.android.resource.ui.MainerIntentCaller;
import com.valvifen.android.resource.ui.persist.FavorFolderData;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.Store;

/** Favourites in folders: create a folder, favour a resource into it, see it counted there and listed in it. */
@RunWith(RobolectricTestRunner.class)
public class CUserFavoriteActivityTest {

	@Rule
	public Served app = Served.server();

	@Test
	public void favourIntoANewFolder() {
		AsUser.logon(app.srv, 1003);
		CUserFavoriteActivity mine = app.open(CUserFavoriteActivity.class,
				MainerIntentCaller.getMyFavoriteIntent(RuntimeEnvironment.getApplication()));
		ListView favs = mine.findViewById(R.id.lv_favs);

		// new folder through the title bar's dialog
		Drive.tap(mine.getWindow().getDecorView(), R.id.title_right_btn);
		// getLatestAlertDialog returns the dialog the title button just opened, and the folder
		// name goes into its et_dir_name field.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_dir_name)).setText("语言活动");
		Drive.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		Drive.until("the new folder", () -> folder(favs, "语言活动") != null, 20000);
		// The folder row in the store gives the folder id that the favour and the folder's own
		// screen are checked against later.
		JsonObject row = app.srv.store().find("favorfolders", f -> Store.lng(f, "userid") == 1003 && "语言活动".equals(Store.str(f, "name")));
		assertNotNull(row);

		// favour a resource into it
		FavDirsChooserActivity chooser = app.open(FavDirsChooserActivity.class,
				MainerIntentCaller.getFavDirsChooserIntent(RuntimeEnvironment.getApplication(), 3002, 0, 0));
		// 3002 is the resource id that the favors row is matched against below.
		ListView dirs = chooser.findViewById(R.id.lv_dirs);
		// pos stays -1 if no folder has the name, and the last match wins if two do.
		int pos = -1;
		for (int i = 0; i < dirs.getAdapter().getCount(); i++) {
			if ("语言活动".equals(((FavorFolderData.FavorFolderItem) dirs.getAdapter().getItem(i)).getName())) {
				pos = i;
			}
		}
		// Scrolling first keeps the row among the visible children that getChildAt can reach.
		dirs.setSelection(pos);
		Drive.advance(100);
		Drive.tap(dirs.getChildAt(pos - dirs.getFirstVisiblePosition()));
		Drive.until("favoured", chooser::isFinishing, 20000);
		// Once the chooser finishes, the favors row for 1003 and 3002 must carry the new folder's
		// id.
		assertEquals(Store.lng(row, "id"), Store.lng(app.srv.store().find("favors", f -> Store.lng(f, "userid") == 1003 && Store.lng(f, "resid") == 3002), "folderid"));

		// my favourites again: the folder counts it, and lists it
		mine = app.open(CUserFavoriteActivity.class, MainerIntentCaller.getMyFavoriteIntent(RuntimeEnvironment.getApplication()));
		ListView again = mine.findViewById(R.id.lv_favs);
		// The favourites are reopened, and the wait lasts until the folder shows a doccount of 1,
		// not only until it is listed.
		Drive.until("the folder with one resource", () -> folder(again, "语言活动") != null && folder(again, "语言活动").getDoccount() == 1, 20000);
		CFavoriteDirResourcesActivity inside = app.open(CFavoriteDirResourcesActivity.class,
				MainerIntentCaller.getFavoriteDirResourcesIntent(RuntimeEnvironment.getApplication(), Store.lng(row, "id"), "语言活动"));
		ListView list = inside.findViewById(R.id.lv_fav);
		List<String> titles = new ArrayList<String>();
		Drive.until("the folder's resources", () -> {
			// titles is rebuilt on every check, so a partly loaded list leaves no stale entries
			// behind.
			titles.clear();
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (list.getAdapter().getItem(i) instanceof Favorite) {
					titles.add(((Favorite) list.getAdapter().getItem(i)).getTitle());
				}
			}
			return !titles.isEmpty();
		}, 20000);
		assertEquals(Store.str(app.srv.store().get("docs", 3002), "title"), titles.get(0));
		// Exactly one title, the stored doc's, means nothing else was filed into the folder.
		assertEquals(1, titles.size());

		// delete that only folder with its resource (long press, 删除): the list empties, and the name can be used again
		int at = 0;
		while (again.getAdapter().getItem(at) != folder(again, "语言活动")) at++;
		longPress(mine, again.getChildAt(at - again.getFirstVisiblePosition()));
		// The first tap picks the second item of the long-press menu, and the second tap picks the
		// second item of the dialog that this opens.
		Drive.tap(ShadowAlertDialog.getLatestAlertDialog().getListView().getChildAt(1));
		Drive.tap(ShadowAlertDialog.getLatestAlertDialog().getListView().getChildAt(1));
		// Both sides must be empty: no folder rows for 1003 in the store, and an adapter count
		// equal to headers plus footers, so no data rows remain.
		Drive.until("no folder left", () -> app.srv.store().find("favorfolders", f -> Store.lng(f, "userid") == 1003) == null && again.getAdapter().getCount() == again.getHeaderViewsCount() + again.getFooterViewsCount(), 20000);
		Drive.tap(mine.getWindow().getDecorView(), R.id.title_right_btn);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_dir_name)).setText("语言活动");
		Drive.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		// Once the old folder is gone, making a folder with the same name must succeed.
		Drive.until("the folder made again", () -> folder(again, "语言活动") != null, 20000);
	}

	@Test
	public void folderLoadsAfterLeavingItWhileItLoads() {
		AsUser.logon(app.srv, 1003);
		// The folder holding resource 3002 is put straight into the store, so this test does not
		// go through the create flow.
		JsonObject dir = new JsonObject();
		dir.addProperty("userid", 1003);
		dir.addProperty("name", "游戏设计");
		dir.addProperty("createtime", System.currentTimeMillis());
		// insert returns the stored row, and its id is the new folder's id.
		long folderid = Store.lng(app.srv.store().insert("favorfolders", dir), "id");
		JsonObject favor = new JsonObject();
		favor.addProperty("userid", 1003);
		favor.addProperty("resid", 3002);
		favor.addProperty("folderid", folderid);
		favor.addProperty("createtime", System.currentTimeMillis());
		app.srv.store().insert("favors", favor);

		// the folder is opened and left (another app comes to the front) before its list arrives, then returned to
		ActivityController<CFavoriteDirResourcesActivity> inside = Robolectric.buildActivity(CFavoriteDirResourcesActivity.class,
				MainerIntentCaller.getFavoriteDirResourcesIntent(RuntimeEnvironment.getApplication(), folderid, "游戏设计"));
		try {
			// The activity goes from create to resume and at once to pause and stop, so its load
			// is still in flight when it leaves the front.
			inside.create().start().postCreate(null).resume().pause().stop();
			// Time advances while the screen is stopped, so the answer arrives while it is in the
			// background.
			Drive.advance(2000);
			// After restart and resume the list must still come to hold the Favorite, even though
			// the answer came while the screen was stopped.
			inside.restart().resume();
			ListView list = inside.get().findViewById(R.id.lv_fav);
			Drive.until("the folder's resource", () -> {
				for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
					if (list.getAdapter().getItem(i) instanceof Favorite) {
						return true;
					}
				}
				return false;
			}, 10000);
		} finally {
			// The activity is ended in finally, so it is torn down even when the wait fails.
			inside.pause().stop().destroy();
		}
	}

	@Test
	public void favourIntoAFolderMadeInTheChooser() {
		AsUser.logon(app.srv, 1003);
		// server calls wait until the test lets them run, so the screen can be ended as soon as it closes, as the system ends it
		PausedExecutorService calls = new PausedExecutorService();
		// From here on, only calls released by runAll reach the server.
		ShadowPausedAsyncTask.overrideExecutor(calls);
		ActivityController<FavDirsChooserActivity> ctl = Robolectric.buildActivity(FavDirsChooserActivity.class,
				MainerIntentCaller.getFavDirsChooserIntent(RuntimeEnvironment.getApplication(), 3002, 0, 0));
		// setup takes the chooser through create to resume.
		FavDirsChooserActivity chooser = ctl.setup().get();
		Drive.tap(chooser.getWindow().getDecorView(), R.id.title_right_btn);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_dir_name)).setText("户外游戏");
		Drive.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		// isFinishing is checked before runAll, so queued calls are released one check at a time,
		// and release stops as soon as the chooser closes.
		Drive.until("the chooser closes", () -> {
			if (chooser.isFinishing()) {
				return true;
			}
			calls.runAll();
			return false;
		}, 20000);
		// The chooser is destroyed while some calls may still be queued, and they run only after
		// that.
		ctl.pause().stop().destroy();
		calls.runAll();
		Drive.advance(100);
		JsonObject dir = app.srv.store().find("favorfolders", f -> Store.lng(f, "userid") == 1003 && "户外游戏".equals(Store.str(f, "name")));
		JsonObject favor = app.srv.store().find("favors", f -> Store.lng(f, "userid") == 1003 && Store.lng(f, "resid") == 3002);
		assertNotNull(favor);
		// The favour made after the chooser closed must land in the folder created in the chooser,
		// not in another one.
		assertEquals(Store.lng(dir, "id"), Store.lng(favor, "folderid"));
	}

	/** A finger held on the view past the long-press time. */
	private static void longPress(Activity activity, View view) {
		// The touch point is the middle of the view, in window coordinates.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		// Both events share the down time t. Each is followed by an advance of the long-press
		// timeout plus 200 ms, so the hold is long enough before the release.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			activity.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
			Drive.advance(ViewConfiguration.getLongPressTimeout() + 200);
		}
	}

	private static Favorite folder(ListView list, String name) {
		// Only folder entries count, so a resource with the same title is skipped.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Favorite && ((Favorite) item).isDir() && name.equals(((Favorite) item).getTitle())) {
				return (Favorite) item;
			}
		}
		return null;
	}
}
