package com.valvifen.android.widget.clistview;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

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
 * the first page (now the server's new resources), tapping the load-more footer adds the second.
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
		Drive.until("first page", () -> titles(list).size() > 0, 10000);

		// 10 new resources on the server, ranked first: a pull-down from the top shows them
		JsonObject seed = srv.store().all("docs").get(0);
		for (int i = 0; i < 10; i++) {
			JsonObject doc = seed.deepCopy();
			doc.addProperty("id", srv.store().nextId("docs"));
			doc.addProperty("title", "new " + i);
			doc.addProperty("recom", 1000);
			doc.addProperty("updatetime", 2000000000000L - i);
			srv.store().insert("docs", doc);
		}
		Drive.pullDown(list);
		// The first page holds 10 rows. "new 9" in the tenth row shows the new resources fill the
		// whole page.
		Drive.until("refreshed first page", () -> titles(list).size() == 10 && titles(list).get(9).equals("new 9"), 10000);

		// load-more: the footer at the list's end is tapped once the list shows it (taps while the
		// refresh is still on are ignored) and the second page, the older resources, is added
		Drive.loadMore("second page", list, () -> titles(list).size() > 10, 10000);
		// Row 11 comes from the second page, so it must be one of the older resources.
		assertFalse(titles(list).get(10).startsWith("new "));
	}

	private static CContainerActivity startToMainScreen() {
		MainerApplication mapp = (MainerApplication) RuntimeEnvironment.getApplication();
		shadowOf(mapp).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Robolectric.buildActivity(CMainerActivity.class).setup();
		// The launcher activity only requests the service, and Robolectric does not run it. The
		// service is built from that intent and started here.
		Intent service = shadowOf(mapp).getNextStartedService();
		Robolectric.buildService(MainerService.class, service).create().startCommand(0, 1);
		// The privacy page opens only after the anonymous sign-in completes.
		Drive.until("anonymous sign-in", () -> mapp.isAnonyLogin(), 10000);
		Intent next = Drive.nextActivity("privacy", 5000);
		CGuidePrivacyActivity privacy = Robolectric.buildActivity(CGuidePrivacyActivity.class, next).setup().get();
		Drive.tap(privacy.getWindow().getDecorView(), R.id.tv_agree_y);
		next = Drive.nextActivity("main screen", 5000);
		return Robolectric.buildActivity(CContainerActivity.class, next).setup().get();
	}

	/** Titles of the resources the list shows. */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		// The adapter is null until the first page arrives, which gives an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Resource) {
				titles.add(((Resource) adapter.getItem(i)).getTitle());
			}
		}
		return titles;
	}
}
