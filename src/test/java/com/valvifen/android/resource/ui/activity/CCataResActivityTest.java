/*
 * Logs on as user 1003, takes the first resitems entry of restype 13, and opens CCataResActivity
 * for its category, tag and l1dist. Once the list shows Resource rows, it rebuilds the expected
 * titles from the store: docs whose catid lies in the category's subtree and whose tags include
 * the tag, ordered by Docs.sort, and compares the two lists in order.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;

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
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Docs;
import server.Store;

/** A catalogue of resources: the resources of the category (with its sub-categories) and grade, as the server orders them. */
@RunWith(RobolectricTestRunner.class)
public class CCataResActivityTest {

	@Rule
	public Served app = Served.server();

	@Test
	public void listsTheCategorysResources() {
		AsUser.logon(app.srv, 1003);
		JsonObject cata = app.srv.store().find("resitems", r -> Store.intv(r, "restype") == 13);
		JsonObject misc = cata.getAsJsonObject("misc");
		long catid = Store.lng(misc, "catid");
		long tagid = Store.lng(misc, "tagid");
		CCataResActivity screen = app.open(CCataResActivity.class, MainerIntentCaller.getCataResourcesIntent(
				RuntimeEnvironment.getApplication(), catid, Store.str(cata, "title"), tagid, Store.str(misc, "l1dist"), -1));
		ListView list = screen.findViewById(R.id.lv_resource);
		List<String> shown = new ArrayList<String>();
		Drive.until("the category's resources", () -> {
			// The list is rebuilt on each poll because the adapter may change between checks;
			// items that are not Resource are skipped.
			shown.clear();
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (list.getAdapter().getItem(i) instanceof Resource) {
					shown.add(((Resource) list.getAdapter().getItem(i)).getTitle());
				}
			}
			return !shown.isEmpty();
		}, 20000);

		Set<Long> cats = Docs.subtree(app.srv.store(), catid);
		List<JsonObject> docs = app.srv.store().where("docs", d -> {
			boolean tagged = false;
			for (JsonElement t : Store.arr(d, "tags")) {
				// A doc counts if any one of its tags equals the tag id.
				tagged |= t.getAsLong() == tagid;
			}
			return cats.contains(Store.lng(d, "catid")) && tagged;
		});
		List<String> expected = new ArrayList<String>();
		for (JsonObject d : Docs.sort(docs, "")) {
			expected.add(Store.str(d, "title"));
		}
		assertEquals(expected, shown);
	}
}
