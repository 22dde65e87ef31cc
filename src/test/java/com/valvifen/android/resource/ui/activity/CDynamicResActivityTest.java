/*
 * Logs on as user 1003, takes the first resitems entry of restype 10 and renders each of its page
 * blocks as "title: doc titles" from the store. It then opens CDynamicResActivity for that page,
 * waits until the expandable list has groups, renders the adapter's groups and children the same
 * way and compares. Finally it taps the first item of the second block and checks that the started
 * intent opens CResourceSpecialActivity with that item's resid.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.ResourceItemInfo;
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

/** A dynamic page: blocks of resources built from the server's page, whose items open through the dispatcher. */
@RunWith(RobolectricTestRunner.class)
public class CDynamicResActivityTest {

	@Rule
	public Served app = Served.server();

	@Test
	public void showsThePageBlocksAndOpensAnItem() {
		AsUser.logon(app.srv, 1003);
		JsonObject page = app.srv.store().find("resitems", r -> Store.intv(r, "restype") == 10);
		List<String> expected = new ArrayList<String>();
		for (JsonElement b : Store.arr(page.getAsJsonObject("page"), "blocks")) {
			// A block titled "A" whose docs have titles "x" and "y" becomes "A: x y".
			StringBuilder block = new StringBuilder(Store.str(b.getAsJsonObject(), "title")).append(':');
			for (JsonElement d : Store.arr(b.getAsJsonObject(), "docs")) {
				block.append(' ').append(Store.str(app.srv.store().get("docs", d.getAsLong()), "title"));
			}
			expected.add(block.toString());
		}

		CDynamicResActivity screen = app.open(CDynamicResActivity.class,
				MainerIntentCaller.getDynamicPageIntent(RuntimeEnvironment.getApplication(), 10, Store.lng(page, "id"), -1));
		ExpandableListView list = screen.findViewById(R.id.lv_dynamic_expand);
		Drive.until("the page's blocks", () -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0, 20000);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> shown = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			StringBuilder block = new StringBuilder(((ResourceItemInfo.ResPageBlockInfo) adapter.getGroup(g)).title).append(':');
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				block.append(' ').append(((ResourceItemInfo) adapter.getChild(g, c)).title);
			}
			shown.add(block.toString());
		}
		assertEquals(expected, shown);

		// the series of the second block opens the series screen
		ResourceItemInfo series = (ResourceItemInfo) adapter.getChild(1, 0);
		// The flat position counts group headers and expanded children together, so it is computed
		// from the packed position of group 1, child 0.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		// Scrolling to the row makes sure a view exists for it; the advance lets the list lay it
		// out before the tap.
		list.setSelection(flat);
		Drive.advance(100);
		// getChildAt takes an index among the visible rows, so the first visible position is
		// subtracted from the flat position.
		Drive.tap(list.getChildAt(flat - list.getFirstVisiblePosition()));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(CResourceSpecialActivity.class.getName(), next.getComponent().getClassName());
		// The default of -1 makes a missing itemid extra fail the check.
		assertEquals(series.resid, next.getLongExtra("itemid", -1));
	}
}
