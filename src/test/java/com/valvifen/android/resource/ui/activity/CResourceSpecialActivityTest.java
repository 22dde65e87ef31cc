/*
 * Builds the expected titles from series 3006's subdocs in the server store, then opens the series
 * screen with the intent from getSeriesIntent. The listed Resource titles must match those titles
 * in the same order. It then taps the first Resource row and checks that the started intent
 * carries the viewer action and the first subdoc's id as para6.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.ui.MainerIntentCaller;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Store;

/** A series (专题): its articles as the server lists them, each opening in the viewer. */
@RunWith(RobolectricTestRunner.class)
public class CResourceSpecialActivityTest {

	@Rule
	public Served app = Served.server();

	@Test
	public void listsItsArticlesAndOpensOne() {
		AsUser.logon(app.srv, 1003);
		JsonObject series = app.srv.store().get("docs", 3006);
		List<String> expected = new ArrayList<String>();
		// The expected titles follow the order of the subdocs array, so the later assertEquals
		// also checks list order.
		for (JsonElement id : Store.arr(series, "subdocs")) {
			expected.add(Store.str(app.srv.store().get("docs", id.getAsLong()), "title"));
		}
		CResourceSpecialActivity screen = app.open(CResourceSpecialActivity.class,
				MainerIntentCaller.getSeriesIntent(RuntimeEnvironment.getApplication(), Store.str(series, "title"), 3006, -1));
		ListView list = screen.findViewById(R.id.lv_special);
		// The wait ends at the first title. The full comparison follows, so a partial load fails
		// the assert.
		Drive.until("the series' articles", () -> titles(list).size() > 0, 20000);
		assertEquals(expected, titles(list));

		int first = 0;
		// Leading rows that are not Resource items are skipped. The loop ends because the wait
		// above found at least one Resource.
		while (!(list.getItemAtPosition(first) instanceof Resource)) {
			first++;
		}
		// Scrolls and advances so the row's view exists. The child index is relative to the first
		// visible position.
		list.setSelection(first);
		Drive.advance(100);
		Drive.tap(list.getChildAt(first - list.getFirstVisiblePosition()));
		Intent viewer = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.valvifen.android.resource.action.ui.viewer", viewer.getAction());
		// para6 must be the first subdoc's id. The first Resource row holds that id because the
		// order check above passed.
		assertEquals(Store.arr(series, "subdocs").get(0).getAsLong(), viewer.getLongExtra("para6", -1));
	}

	/**
	 * Collects the titles of Resource items only, and returns an empty list while no adapter is
	 * set.
	 */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Resource) {
				titles.add(((Resource) item).getTitle());
			}
		}
		return titles;
	}
}
