/*
 * Opens the article viewer for doc 3002 against the stub server as logged-on user 1003, waits for
 * the details to load, and then taps share. It checks that the chooser wraps a send intent whose
 * text contains the doc's web address. It then waits for the server store to hold an applogs
 * record for that user and that resource, with the pre-share statistic type.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.service.MainerService;
import com.valvifen.android.resource.ui.MainerIntentCaller;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Store;

/** Sharing an article from the viewer: the share sheet carries the article's share link, and the server logs the share. */
@RunWith(RobolectricTestRunner.class)
public class ShareStatisticsTest {

	@Rule
	public Served app = Served.asUserWithService(1003);

	@Test
	public void shareFromTheViewer() {
		JsonObject doc = app.srv.store().get("docs", 3002);
		CViewerActivity viewer = app.open(CViewerActivity.class, MainerIntentCaller.getViewerIntent("res", "viewer",
				"verc", "xbd__edu", app.srv.baseURL() + "/web/docs/3002", "false", Store.str(doc, "title"), "true", "true", 3002, -1, 1));
		TextView pcount = viewer.findViewById(R.id.tv_pcount);
		// The flower count on screen matching the store's flowercnt shows that the details call
		// has come back before share is tapped.
		Drive.until("the article's details", () -> String.valueOf(Store.lng(doc, "flowercnt")).equals(pcount.getText().toString()), 20000);

		Drive.tap(viewer.getWindow().getDecorView(), R.id.tv_share);
		Intent sheet = shadowOf(viewer).getNextStartedActivity();
		// Sharing goes through a chooser rather than a direct send intent.
		assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
		// The chooser carries the actual send intent in EXTRA_INTENT, so the share text is read
		// from there.
		Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.srv.baseURL() + "/web/docs/3002"));
		// The test waits for the applogs record instead of asserting right after the tap, because
		// the log reaches the server later.
		Drive.until("the share logged", () -> app.srv.store().find("applogs", l -> Store.lng(l, "userid") == 1003
				&& Store.lng(l, "resid") == 3002 && Store.intv(l, "type") == MainerService.STAT_TYPE_PRESHARE) != null, 20000);
	}
}
