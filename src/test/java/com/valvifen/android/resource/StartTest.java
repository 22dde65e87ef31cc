package com.valvifen.android.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvifen.android.resource.application.MainerApplication;
import com.valvifen.android.resource.persist.CatalogCache;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.persist.ResourceItemInfo;
import com.valvifen.android.resource.service.MainerService;
import com.valvifen.android.resource.ui.activity.CContainerActivity;
import com.valvifen.android.resource.ui.activity.CGuidePrivacyActivity;
import com.valvifen.android.resource.ui.activity.CMainerActivity;
import com.valvifen.android.widget.horizontallistview.HorizontalListView;

import cc.zuv.android.wspace.widget.imageindicator.ImageIndicatorView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import server.HomeApi;
import server.Store;
import server.StubServer;

/**
 * The start, with Robolectric as the host and the stand-in server up: launcher → service
 * (dispatch, anonymous sign-in) → privacy consent on the first run → main screen, whose home tab
 * shows the server's banners, categories and resources. Prints each step.
 * Run on its own: mvn -q test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private StubServer srv;
	/**
	 * Set only once the launcher has queued the service start, so down checks it for null.
	 */
	private ServiceController<MainerService> service;

	@Before
	public void up() throws Exception {
		srv = StubServer.start();
	}

	@After
	public void down() {
		if (service != null) {
			service.destroy();
		}
		srv.stop();
	}

	private static void say(String line) {
		System.out.println("[start] " + line);
	}

	@Test
	public void start() {
		MainerApplication mapp = (MainerApplication) RuntimeEnvironment.getApplication();
		say("stand-in server at " + srv.baseURL() + "; app " + mapp.getClass().getSimpleName() + ", dispatch " + mapp.getDispURL(""));
		// permissions as granted at install (minSdk 19)
		shadowOf(mapp).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_COARSE_LOCATION);

		// setup creates, starts and resumes the launcher, which queues the service start read
		// next.
		Robolectric.buildActivity(CMainerActivity.class).setup();
		say("screen: CMainerActivity (launcher)");
		// Robolectric records started services without running them, so the queued intent is taken
		// and the service is built from it here.
		Intent started = shadowOf(mapp).getNextStartedService();
		assertEquals(MainerService.class.getName(), started.getComponent().getClassName());
		// startCommand(0, 1) passes flags 0 and start id 1.
		service = Robolectric.buildService(MainerService.class, started).create().startCommand(0, 1);
		say("service: MainerService started");

		// Waits up to 10 s of real time, idling the looper between checks.
		Drive.until("anonymous sign-in", () -> mapp.isAnonyLogin(), 10000);
		say("anonymous sign-in: user " + mapp.getUserId_2() + " (" + mapp.getUser_2().getUserName() + ")");

		// nextActivity moves the clock on in 100 ms steps, so that delayed starts from the
		// launcher fall due.
		Intent next = Drive.nextActivity("launcher moves on", 10000);
		assertEquals(CGuidePrivacyActivity.class.getName(), next.getComponent().getClassName());
		CGuidePrivacyActivity privacy = Robolectric.buildActivity(CGuidePrivacyActivity.class, next).setup().get();
		say("screen: CGuidePrivacyActivity (first run) → agree");
		// The tap goes through the window, so the agree button must be shown to be reached.
		Drive.tap(privacy.getWindow().getDecorView(), R.id.tv_agree_y);
		assertTrue(mapp.isAgreenPrivacy());

		next = Drive.nextActivity("main screen", 10000);
		assertEquals(CContainerActivity.class.getName(), next.getComponent().getClassName());
		CContainerActivity main = Robolectric.buildActivity(CContainerActivity.class, next).setup().get();
		List<String> tabs = new ArrayList<String>();
		// A tab that is not a TextView is listed by its resource entry name.
		for (int id : new int[] { R.id.rb_tab_button_first, R.id.rb_tab_button_second, R.id.rb_tab_button_third, R.id.rb_tab_button_forth }) {
			View tab = main.findViewById(id);
			tabs.add(tab instanceof TextView ? ((TextView) tab).getText().toString() : main.getResources().getResourceEntryName(id));
		}
		say("screen: CContainerActivity, tabs " + tabs);

		// the home tab, filled from the server
		ListView list = main.findViewById(R.id.listview);
		HorizontalListView cats = main.findViewById(R.id.gv_catalog);
		ImageIndicatorView banners = main.findViewById(R.id.indicate_view);
		// The list, banners and categories fill separately, so the wait covers all three.
		Drive.until("home tab content", () -> docs(list).size() > 0 && banners.getTotalCount() > 0 && cats.getAdapter().getCount() > 0, 10000);

		List<String> bannerTitles = new ArrayList<String>();
		// Banner titles are read from the app's cache under _CACHE_CATALOG_BANNER, not from the
		// indicator view.
		for (ResourceItemInfo item : mapp.CacheLoad("_CACHE_CATALOG_BANNER", ResourceItemInfo.class)) {
			bannerTitles.add(item.ad.banner.title);
		}
		say("home banners (" + banners.getTotalCount() + "): " + bannerTitles);
		List<String> catNames = new ArrayList<String>();
		for (int i = 0; i < cats.getAdapter().getCount(); i++) {
			// Each category adapter item is cast to CatalogCache.
			catNames.add(((CatalogCache) cats.getAdapter().getItem(i)).getCatalogName());
		}
		say("home categories: " + catNames);
		List<String> docTitles = docs(list);
		say("home resources:");
		for (String t : docTitles) {
			say("  - " + t);
		}

		List<String> expectedDocs = new ArrayList<String>();
		// Expected titles come straight from the server's store through HomeApi.recoms with
		// arguments 0, 0 and "".
		for (JsonObject d : HomeApi.recoms(srv.store(), 0, 0, "")) {
			expectedDocs.add(Store.str(d, "title"));
		}
		// Only the first ten expected titles are compared, or all of them if there are fewer: 14
		// recommendations give a list of 10.
		assertEquals(expectedDocs.subList(0, Math.min(10, expectedDocs.size())), docTitles);
		// The banner count must equal the store's banners with postype 1, and the category count
		// its categories with upid 0.
		assertEquals(srv.store().where("banners", b -> Store.intv(b, "postype") == 1).size(), banners.getTotalCount());
		assertEquals(srv.store().where("cats", c -> Store.lng(c, "upid") == 0).size(), catNames.size());

		// the dispatch call is scheduled 20 s after the service starts
		Drive.until("dispatch (/gslb/servers)", () -> mapp.SharePrefLoad(MainerConfig.SHAREPREF_PARAM_APIS_URL, (String) null) != null, 30000);
		// Printed once the saved apis URL appeared, after a wait of up to 30 s real time.
		say("dispatch: auth " + mapp.getAuthURL("") + ", apis " + mapp.getApisURL("") + ", file " + mapp.getFileURL(""));
		assertEquals(srv.baseURL(), mapp.getApisURL(""));
	}

	/** Titles of the resources the home list shows. */
	private static List<String> docs(ListView list) {
		List<String> titles = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		// While no adapter is set an empty list comes back, which keeps the until loop polling.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Items of any other type are skipped.
			if (adapter.getItem(i) instanceof Resource) {
				titles.add(((Resource) adapter.getItem(i)).getTitle());
			}
		}
		return titles;
	}
}
