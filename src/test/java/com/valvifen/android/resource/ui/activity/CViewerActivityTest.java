/*
 * Robolectric tests of the article viewer against the Served rule's server. They open article 3001
 * to check its counts, praise toggling and favouring, open article 3301 with a paid order on file,
 * and check that the page bridge returns the access token only while a page of the app's server is
 * loaded. Each test builds a viewer intent with MainerIntentCaller.getViewerIntent, waits with
 * Drive.until for the screen to show what the store holds, and reads the store back. findWebView
 * walks the view tree depth first to reach the viewer's WebView.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ui.MainerIntentCaller;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Store;

/** Reading an article in the viewer: its page, its counts from the server, praise that toggles, favourite; a bought article opens. */
@RunWith(RobolectricTestRunner.class)
public class CViewerActivityTest {

	@Rule
	public Served app = Served.server();

	@Test
	public void readPraiseAndFavourite() {
		AsUser.logon(app.srv, 1003);
		JsonObject doc = app.srv.store().get("docs", 3001);
		String weburl = app.srv.baseURL() + "/web/docs/3001";
		// as ArticleShow opens an article of a list
		CViewerActivity viewer = app.open(CViewerActivity.class, MainerIntentCaller.getViewerIntent("res", "viewer",
				"verc", "xbd__edu", weburl, "false", Store.str(doc, "title"), "true", "true", 3001, -1, 1));
		View root = viewer.getWindow().getDecorView();
		TextView pcount = viewer.findViewById(R.id.tv_pcount);
		TextView fcount = viewer.findViewById(R.id.tv_fcount);
		// The store's flowercnt is what the praise counter must show once the details load, and
		// favorcnt is checked right after against the favourite counter.
		String flowers = String.valueOf(Store.lng(doc, "flowercnt"));
		Drive.until("counts from the details", () -> flowers.equals(pcount.getText().toString()), 20000);
		assertEquals(String.valueOf(Store.lng(doc, "favorcnt")), fcount.getText().toString());
		WebView web = findWebView(root);
		assertNotNull(web);
		// startsWith lets the loaded URL carry extra text after the article's URL.
		assertEquals(true, String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(weburl));

		// praise, then take it back
		String more = String.valueOf(Store.lng(doc, "flowercnt") + 1);
		Drive.tap(root, R.id.tv_praise);
		Drive.until("praised", () -> more.equals(pcount.getText().toString()), 20000);
		// A praise is stored as a comment by 1003 with isflower set, and taking it back must
		// remove that row.
		assertNotNull(app.srv.store().find("comments", c -> Store.lng(c, "ownerid") == 1003 && Store.bool(c, "isflower")));
		Drive.tap(root, R.id.tv_praise);
		Drive.until("praise taken back", () -> flowers.equals(pcount.getText().toString()), 20000);
		assertNull(app.srv.store().find("comments", c -> Store.lng(c, "ownerid") == 1003 && Store.bool(c, "isflower")));

		// favourite (no folders yet: straight into the default one)
		Drive.tap(root, R.id.tv_favorite);
		// Favouring is checked both as a favors row and as fcount matching favorcnt read from doc
		// at check time.
		Drive.until("favoured", () -> app.srv.store().find("favors", f -> Store.lng(f, "userid") == 1003 && Store.lng(f, "resid") == 3001) != null
				&& String.valueOf(Store.lng(doc, "favorcnt")).equals(fcount.getText().toString()), 20000);
	}

	@Test
	public void paidOrderOpensTheArticle() {
		// the test's own paid order (the stand-in never pays)
		JsonObject order = new JsonObject();
		// The order for user 1003 and resource 3301 is marked paid and stored before log-on.
		order.addProperty("userid", 1003);
		order.addProperty("resid", 3301);
		order.addProperty("restype", 1);
		order.addProperty("paid", true);
		app.srv.store().insert("myorders", order);
		AsUser.logon(app.srv, 1003);
		JsonObject doc = app.srv.store().get("docs", 3301);
		CViewerActivity viewer = app.open(CViewerActivity.class, MainerIntentCaller.getViewerIntent("res", "viewer",
				"verc", "xbd__edu", app.srv.baseURL() + "/web/docs/3301", "false", Store.str(doc, "title"), "true", "true", 3301, -1, 1));
		TextView pcount = viewer.findViewById(R.id.tv_pcount);
		Drive.until("the details", () -> String.valueOf(Store.lng(doc, "flowercnt")).equals(pcount.getText().toString()), 20000);
		// getNextStartedActivity is null, so the viewer started no other screen for this bought
		// article.
		assertNull(shadowOf(viewer).getNextStartedActivity());
	}

	@Test
	public void onlyPagesOfTheAppsServerReadTheToken() {
		// The token of the logged-on session is what the bridge must return on the server's pages.
		String token = AsUser.logon(app.srv, 1003).getTokenKey();
		String weburl = app.srv.baseURL() + "/web/docs/3001";
		// a link of the app's server opened in the viewer, as a tapped web-link resource opens
		CViewerActivity viewer = app.open(CViewerActivity.class, MainerIntentCaller.getViewerIntent("ysbd", "viewer",
				"verc", "xbd__edu", weburl, "false", null, "false", "false", -1, -1, 12));
		WebView web = findWebView(viewer.getWindow().getDecorView());
		// The bridge is the JavaScript interface that the viewer registered under the name
		// webkit_ext.
		CViewerActivity._InterfaceJS bridge = (CViewerActivity._InterfaceJS) shadowOf(web).getJavascriptInterface("webkit_ext");
		// Running the page-load callbacks completes the first load before the test navigates.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();

		// the page links a partner's page, and that one links back to the article
		web.loadUrl("http://www.partner.example/openday");
		Drive.advance(100);
		// While the outside page is loaded, the bridge gives no token.
		assertNull(bridge.get_accesstoken());
		web.loadUrl(weburl);
		Drive.advance(100);
		// Back on the server's page, the bridge gives the same token again.
		assertEquals(token, bridge.get_accesstoken());
	}

	private static WebView findWebView(View v) {
		// Depth first: the first WebView found is returned, and null if the tree has none.
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				WebView w = findWebView(g.getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}
}
