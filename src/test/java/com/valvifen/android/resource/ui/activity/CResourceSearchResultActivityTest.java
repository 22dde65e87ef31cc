package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.persist.SearchKeyWord;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Store;
import server.StubServer;

/** Searching resources by a key: the results are the resources holding it, and the key becomes a hot word of the search page. */
@RunWith(RobolectricTestRunner.class)
public class CResourceSearchResultActivityTest {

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
	public void searchByKey() {
		AsUser.logon(srv, 1003);
		// as CResourceSearchActivity.toResult opens the results
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CResourceSearchResultActivity.class);
		intent.putExtra("res_search_key", "绘本");
		intent.putExtra("searchtype", 1);
		CResourceSearchResultActivity screen = Robolectric.buildActivity(CResourceSearchResultActivity.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.lv_resource);
		List<String> shown = new ArrayList<String>();
		Drive.until("results", () -> {
			shown.clear();
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (list.getAdapter().getItem(i) instanceof Resource) {
					shown.add(((Resource) list.getAdapter().getItem(i)).getTitle());
				}
			}
			return !shown.isEmpty();
		}, 10000);

		// the docs that hold the key in their text or in a tag name
		List<String> expected = new ArrayList<String>();
		for (JsonObject d : srv.store().all("docs")) {
			boolean tagged = false;
			for (JsonElement t : Store.arr(d, "tags")) {
				tagged |= Store.str(srv.store().get("tags", t.getAsLong()), "name").contains("绘本");
			}
			if (tagged || (Store.str(d, "title") + Store.str(d, "brief")).contains("绘本")) {
				expected.add(Store.str(d, "title"));
			}
		}
		assertEquals(new HashSet<String>(expected), new HashSet<String>(shown));
		assertEquals(expected.size(), shown.size());
		assertTrue(srv.store().find("searches", s -> "绘本".equals(Store.str(s, "keyword")) && Store.lng(s, "userid") == 1003) != null);

		// the search page now offers the key among the hot words
		CResourceSearchActivity search = Robolectric.buildActivity(CResourceSearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CResourceSearchActivity.class)).setup().get();
		ListView words = search.findViewById(R.id.lv_search_words);
		GridView hots = words.getAdapter().getView(0, null, words).findViewById(R.id.gv_hots);
		Drive.until("hot words", () -> hots.getAdapter() != null && hots.getAdapter().getCount() > 0
				&& "绘本".equals(((SearchKeyWord) hots.getAdapter().getItem(0)).getKwname()), 10000);
	}
}
