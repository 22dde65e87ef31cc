/*
 * Robolectric tests that drive the fans list, the follows list and an author's home page against
 * the server held by the Served rule, then check both the screens and the server store. Each test
 * seeds subscribe rows through fansOfAuthor1001AsUser1003, which then logs on as user 1003 and
 * opens author 1001's fans list. position and person look up a fan row in the list adapter by its
 * author user id, and return -1 or null while the list has not loaded it. Drive.until waits on
 * these lookups before any assertion reads the row.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.Fans;
import com.valvifen.android.resource.ui.MainerIntentCaller;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.Store;

/** Social graph: following a fan found on an author's fans list puts that fan on one's own follows list;
 * the author's home page counts its reels under 作品 and its other docs under 文章. */
@RunWith(RobolectricTestRunner.class)
public class CUserFansListActivityTest {

	/**
	 * The rule supplies the server (app.srv), whose store the tests seed and read back, and it
	 * opens activities through app.open.
	 */
	@Rule
	public Served app = Served.server();

	@Test
	public void followedFanShowsOnMyFollowsList() {
		// Only 1002 is seeded as a fan of 1001, and the viewer is 1003, so 1002 starts out not
		// followed by the viewer.
		ListView list = fansOfAuthor1001AsUser1003(1002);
		Drive.until("the author's fans", () -> person(list, 1002) != null, 10000);
		assertEquals("李园长", person(list, 1002).getAuthorname());
		assertFalse(person(list, 1002).isSubcribed());

		// The row is scrolled into view first because getChildAt indexes only the visible
		// children. The child index is the adapter position minus getFirstVisiblePosition, e.g.
		// row 5 with first visible 3 gives child 2.
		int row = position(list, 1002);
		list.setSelection(row);
		Drive.advance(100);
		Drive.tap(list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.tv_fans_will));
		Drive.until("followed", () -> person(list, 1002).isSubcribed(), 10000);
		// The follow must reach the server as a subscribes row from 1003 to 1002, not only flip
		// the flag in the adapter.
		assertTrue(app.srv.store().find("subscribes", s -> s.get("userid").getAsLong() == 1003
				&& s.get("authoruserid").getAsLong() == 1002) != null);

		Intent mine = new Intent(RuntimeEnvironment.getApplication(), CUserFollowListActivity.class);
		mine.putExtra("userid", 1003L);
		// 1003's own follows list uses the same lv_fans list id as the fans list, so the same
		// lookups work on it.
		CUserFollowListActivity follows = app.open(CUserFollowListActivity.class, mine);
		ListView followed = follows.findViewById(R.id.lv_fans);
		Drive.until("my follows", () -> person(followed, 1002) != null, 10000);
		assertTrue(person(followed, 1002).isSubcribed());

		CUserHomePageActivity home = app.open(CUserHomePageActivity.class, MainerIntentCaller.getUserHomePageIntent(RuntimeEnvironment.getApplication(), 1001L));
		TextView name = home.findViewById(R.id.tv_homepage_name);
		Drive.until("the author's home page", () -> "王晓老师".equals(name.getText().toString()), 10000);
		// Reels are 1001's docs with showfield set, and the article count is the rest of 1001's
		// docs. For example, 7 docs with 3 flagged expects 3 under works and 4 under articles.
		int reels = app.srv.store().where("docs", d -> Store.lng(d, "authoruserid") == 1001 && Store.bool(d, "showfield")).size();
		int docs = app.srv.store().where("docs", d -> Store.lng(d, "authoruserid") == 1001).size() - reels;
		assertEquals(String.valueOf(reels), ((TextView) home.findViewById(R.id.tv_homepage_workcount)).getText().toString());
		assertEquals(String.valueOf(docs), ((TextView) home.findViewById(R.id.tv_homepage_articlecount)).getText().toString());
	}

	@Test
	public void followTwoFansOneRightAfterTheOther() {
		// Two fans are seeded, so both rows must be listed before the taps start.
		ListView list = fansOfAuthor1001AsUser1003(1002, 1000);
		Drive.until("the author's fans", () -> person(list, 1002) != null && person(list, 1000) != null, 10000);

		// both follow taps come before the server answers the first
		PausedExecutorService calls = new PausedExecutorService();
		// Replacing the AsyncTask executor keeps both follow requests queued until runAll, so the
		// second tap lands while the first request is still pending.
		ShadowPausedAsyncTask.overrideExecutor(calls);
		for (long fan : new long[] { 1002, 1000 }) {
			int row = position(list, fan);
			list.setSelection(row);
			Drive.advance(100);
			Drive.tap(list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.tv_fans_will));
		}
		Drive.until("both followed", () -> {
			// runAll is called inside the wait, so on each check it runs the queued requests and
			// any that earlier answers queued.
			calls.runAll();
			return person(list, 1002).isSubcribed() && person(list, 1000).isSubcribed();
		}, 10000);
		for (long fan : new long[] { 1002, 1000 }) {
			// Each fan needs its own subscribes row from 1003; one row for both would fail the
			// second check.
			assertTrue(app.srv.store().find("subscribes", s -> s.get("userid").getAsLong() == 1003
					&& s.get("authoruserid").getAsLong() == fan) != null);
		}
	}

	/** Makes the given users fans of author 1001, logs on as 1003 and opens 1001's fans list. */
	private ListView fansOfAuthor1001AsUser1003(long... fans) {
		// Each fan becomes a subscribes row pointing at author 1001, and all of them are inserted
		// before the activity opens, so its first load already sees them.
		for (long fan : fans) {
			JsonObject sub = new JsonObject();
			sub.addProperty("userid", fan);
			sub.addProperty("authoruserid", 1001);
			sub.addProperty("createtime", 1L);
			app.srv.store().insert("subscribes", sub);
		}
		AsUser.logon(app.srv, 1003);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CUserFansListActivity.class);
		open.putExtra("userid", 1001L);
		return app.open(CUserFansListActivity.class, open).findViewById(R.id.lv_fans);
	}

	private static int position(ListView list, long userid) {
		ListAdapter adapter = list.getAdapter();
		// The adapter null check covers the time before the activity sets its adapter, and items
		// that are not Fans are skipped.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Fans && ((Fans) adapter.getItem(i)).getAuthoruserid() == userid) {
				return i;
			}
		}
		// -1 means the fan is either not loaded yet or not listed at all.
		return -1;
	}

	private static Fans person(ListView list, long userid) {
		int i = position(list, userid);
		return i < 0 ? null : (Fans) list.getAdapter().getItem(i);
	}
}
