package com.valvifen.android.widget.clistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MainerApplication;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.service.MainerService;
import com.valvifen.android.resource.ui.activity.CContainerActivity;
import com.valvifen.android.resource.ui.activity.CGuidePrivacyActivity;
import com.valvifen.android.resource.ui.activity.CMainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * The home tab's CListView (FirstFragment) against the stand-in server: a pull-down gesture reloads
 * the first page, tapping the load-more footer adds the second.
 */
@RunWith(RobolectricTestRunner.class)
public class CListViewTest {

	private StubServer srv;

	@Before
	public void up() throws Exception {
		srv = StubServer.start();
	}

	@After
	public void down() {
		srv.stop();
	}

	@Test
	public void homeListRefreshesAndLoadsMore() {
		CContainerActivity main = startToMainScreen();
		CListView list = main.findViewById(R.id.listview);
		int seeded = srv.store().all("docs").size();
		Drive.until("first page", () -> docs(list) == Math.min(seeded, 10), 10000);

		// 7 more resources on the server: a pull-down from the top shows a full first page
		JsonObject seed = srv.store().all("docs").get(0);
		for (int i = 0; i < 7; i++) {
			JsonObject doc = seed.deepCopy();
			doc.addProperty("id", srv.store().nextId("docs"));
			doc.addProperty("title", "doc " + i);
			srv.store().insert("docs", doc);
		}
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		for (int y = 60; y <= 620; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, 620, 0));
		Drive.until("refreshed first page", () -> docs(list) == 10, 10000);

		// load-more: the footer at the list's end is tapped (taps while the refresh is still on are
		// ignored) and the second page is added
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list);
		Drive.until("second page", () -> {
			footer.getChildAt(0).performClick();
			return docs(list) == seeded + 7;
		}, 10000);
	}

	private static CContainerActivity startToMainScreen() {
		MainerApplication mapp = (MainerApplication) RuntimeEnvironment.getApplication();
		shadowOf(mapp).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Robolectric.buildActivity(CMainerActivity.class).setup();
		Intent service = shadowOf(mapp).getNextStartedService();
		Robolectric.buildService(MainerService.class, service).create().startCommand(0, 1);
		Drive.until("anonymous sign-in", () -> mapp.isAnonyLogin(), 10000);
		Intent next = Drive.nextActivity("privacy", 5000);
		CGuidePrivacyActivity privacy = Robolectric.buildActivity(CGuidePrivacyActivity.class, next).setup().get();
		Drive.click(privacy.getWindow().getDecorView(), R.id.tv_agree_y);
		next = Drive.nextActivity("main screen", 5000);
		return Robolectric.buildActivity(CContainerActivity.class, next).setup().get();
	}

	/** Number of resources the list shows. */
	private static int docs(ListView list) {
		int n = 0;
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Resource) {
				n++;
			}
		}
		return n;
	}
}
