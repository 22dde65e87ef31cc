/*
 * Runs the search screens against the server of the Served rule, with user 1003 logged on.
 * searchByKey collects the Resource items of the results list and checks them against the docs in
 * the store. It then sends a feedback, opens the search page to find the key among its hot words,
 * and searches its authors tab by name. The author-result tests count searches of type 3 to show
 * that only Enter starts a search. They also use a paused AsyncTask executor to hold server calls,
 * so that two subscribe taps, or a new search and a pending page, overlap. position and author
 * find a SubscribeAuthor row by its author user id.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.persist.SearchKeyWord;
import com.valvifen.android.resource.persist.SubscribeAuthor;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.Store;

/** Searching resources by a key: the results are the resources holding it, each once, a feedback sent from them is stored, and the key becomes a hot word of the search page, whose authors tab finds an author by name. */
@RunWith(RobolectricTestRunner.class)
public class CResourceSearchResultActivityTest {

	@Rule
	public Served app = Served.server();

	@Test
	public void searchByKey() {
		// Searches are recorded under this user, which is checked against userid 1003 below.
		AsUser.logon(app.srv, 1003);
		// as CResourceSearchActivity.toResult opens the results
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CResourceSearchResultActivity.class);
		intent.putExtra("res_search_key", "绘本");
		intent.putExtra("searchtype", 1);
		CResourceSearchResultActivity screen = app.open(CResourceSearchResultActivity.class, intent);
		ListView list = screen.findViewById(R.id.lv_resource);
		List<Resource> shown = new ArrayList<Resource>();
		Drive.until("results", () -> {
			// Each poll rebuilds the list from scratch so that no item is counted twice, and it
			// keeps only the Resource items of the adapter.
			shown.clear();
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (list.getAdapter().getItem(i) instanceof Resource) {
					shown.add((Resource) list.getAdapter().getItem(i));
				}
			}
			return !shown.isEmpty();
		}, 20000);

		// every doc titled with the key is found, and every result holds the key in its text, tags, category or author
		Set<String> titles = new HashSet<String>();
		for (Resource r : shown) {
			titles.add(r.getTitle());
			// The key may sit in any one of these fields, so they are joined and searched as one
			// string.
			String text = r.getTitle() + r.getBrief() + r.getContent() + r.getAlltags() + r.getAllcats() + r.getAuthorname();
			assertTrue(r.getTitle(), text.contains("绘本"));
		}
		// Any doc whose title holds the key must be among the shown titles.
		for (JsonObject d : app.srv.store().all("docs")) {
			if (Store.str(d, "title").contains("绘本")) {
				assertTrue(Store.str(d, "title"), titles.contains(Store.str(d, "title")));
			}
		}
		// Since titles is a set, a result shown twice would make shown larger than titles.
		assertEquals(titles.size(), shown.size());
		assertTrue(app.srv.store().find("searches", s -> "绘本".equals(Store.str(s, "keyword")) && Store.lng(s, "userid") == 1003) != null);

		// a feedback typed in the box that 意见反馈 opens and sent by finger is stored
		View root = screen.getWindow().getDecorView();
		Drive.tap(root, R.id.tv_feedback);
		Drive.type(root, R.id.et_content, "搜不到绘本的教案");
		Drive.tap(root, R.id.tv_send);
		Drive.until("stored feedback", () -> app.srv.store().find("feedbacks", f -> "搜不到绘本的教案".equals(Store.str(f, "content"))) != null, 10000);

		// the search page now offers the key among the hot words
		CResourceSearchActivity search = app.open(CResourceSearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CResourceSearchActivity.class));
		ListView words = search.findViewById(R.id.lv_search_words);
		// Builds the first row of the words list and polls the hot-word grid inside it until the
		// key comes first.
		GridView hots = words.getAdapter().getView(0, null, words).findViewById(R.id.gv_hots);
		Drive.until("hot words", () -> hots.getAdapter() != null && hots.getAdapter().getCount() > 0
				&& "绘本".equals(((SearchKeyWord) hots.getAdapter().getItem(0)).getKwname()), 20000);

		// the authors tab lists the author whose name was typed
		Drive.type(search.getWindow().getDecorView(), R.id.title_center_search_text, "王晓");
		Drive.tap(search.getWindow().getDecorView(), R.id.rb_search_contacts);
		ListView authors = search.findViewById(R.id.lv_search_contacts);
		List<Long> found = new ArrayList<Long>();
		Drive.until("matching author", () -> {
			found.clear();
			for (int i = 0; i < authors.getAdapter().getCount(); i++) {
				if (authors.getAdapter().getItem(i) instanceof SubscribeAuthor) {
					found.add(((SubscribeAuthor) authors.getAdapter().getItem(i)).getAuthoruserid());
				}
			}
			return authors.getVisibility() == View.VISIBLE && !found.isEmpty();
		}, 20000);
		// Of the authors in the store, only user 1001 matches the name.
		assertEquals("[1001]", found.toString());
	}

	@Test
	public void typingInTheAuthorSearchBoxSearchesOnlyOnEnter() {
		AsUser.logon(app.srv, 1003);
		// as CResourceSearchActivity's authors tab opens the author results
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CResourceSearchAuthorResultActivity.class);
		intent.putExtra("res_search_key", "王晓");
		CResourceSearchAuthorResultActivity screen = app.open(CResourceSearchAuthorResultActivity.class, intent);
		ListView authors = screen.findViewById(R.id.lv_asearch_author);
		// Counts in this file run 2 above the number of authors, as the 8 + 2 and 1 + 2 below
		// show, so a count above 2 means at least one author is listed.
		Drive.until("authors", () -> authors.getAdapter() != null && authors.getAdapter().getCount() > 2, 20000);
		// Opening the screen has made exactly one search of type 3.
		assertEquals(1, app.srv.store().where("searches", s -> Store.intv(s, "searchtype") == 3).size());

		// keys typed into the box start no search; one press of Enter starts one
		TextView box = screen.findViewById(R.id.title_center_search_text);
		box.requestFocus();
		for (int key : new int[] { KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_ENTER }) {
			box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
			// A second of driven time after each key lets any search that the key started reach
			// the server before the next key is sent.
			Drive.advance(1000);
		}
		Drive.until("search on Enter", () -> app.srv.store().where("searches", s -> Store.intv(s, "searchtype") == 3).size() > 1, 10000);
		// The extra 2 seconds would let a late third search show up, so the list must hold exactly
		// two entries.
		Drive.advance(2000);
		assertEquals("[王晓, 王晓]", app.srv.store().where("searches", s -> Store.intv(s, "searchtype") == 3).stream()
				.map(s -> Store.str(s, "keyword")).collect(java.util.stream.Collectors.toList()).toString());
	}

	@Test
	public void subscribeTwoAuthorsOneRightAfterTheOther() {
		AsUser.logon(app.srv, 1003);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CResourceSearchAuthorResultActivity.class);
		intent.putExtra("res_search_key", "幼儿园");
		ListView list = app.open(CResourceSearchAuthorResultActivity.class, intent).findViewById(R.id.lv_asearch_author);
		Drive.until("both authors", () -> author(list, 1001) != null && author(list, 1002) != null, 20000);

		// both subscribe taps come before the server answers the first
		PausedExecutorService calls = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(calls);
		for (long id : new long[] { 1001, 1002 }) {
			Drive.tap(list.getChildAt(position(list, id) - list.getFirstVisiblePosition()).findViewById(R.id.tv_subscribeadd_subscribe));
		}
		Drive.until("both subscribed", () -> {
			calls.runAll();
			return author(list, 1001).issubscribed() && author(list, 1002).issubscribed();
		}, 10000);
	}

	@Test
	public void newSearchWhileAPageIsLoadingLeavesTheListFreeToPull() {
		// Ten authors match the key, more than the first page of 8 holds, so a next page exists to
		// be asked for.
		for (int i = 0; i < 10; i++) {
			JsonObject a = new JsonObject();
			a.addProperty("nickname", "星星老师" + i);
			a.addProperty("isauthor", true);
			app.srv.store().insert("users", a);
		}
		AsUser.logon(app.srv, 1003);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CResourceSearchAuthorResultActivity.class);
		intent.putExtra("res_search_key", "星星");
		CResourceSearchAuthorResultActivity screen = app.open(CResourceSearchAuthorResultActivity.class, intent);
		ListView list = screen.findViewById(R.id.lv_asearch_author);
		Drive.until("first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 8 + 2, 20000);

		// the next page is asked for, and before it comes a new name is searched from the box
		PausedExecutorService calls = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(calls);
		// The page request waits in the paused executor and is not run, so it is still pending
		// when the new search starts.
		Drive.loadMore("next page asked", list, calls::hasQueuedTasks, 10000);
		TextView box = screen.findViewById(R.id.title_center_search_text);
		box.setText("王晓");
		box.requestFocus();
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Drive.until("the name's authors", () -> {
			calls.runAll();
			// The new name yields one author, shown as a count of 1 + 2.
			return author(list, 1001) != null && list.getAdapter().getCount() == 1 + 2;
		}, 10000);

		// a pull then searches the name again
		int searched = app.srv.store().where("searches", s -> "王晓".equals(Store.str(s, "keyword"))).size();
		Drive.pullDown(list);
		Drive.until("searched again", () -> {
			calls.runAll();
			return app.srv.store().where("searches", s -> "王晓".equals(Store.str(s, "keyword"))).size() > searched;
		}, 10000);
	}

	/**
	 * Returns -1 when the adapter is not set yet or no row holds the id.
	 */
	private static int position(ListView list, long userid) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof SubscribeAuthor && ((SubscribeAuthor) adapter.getItem(i)).getAuthoruserid() == userid) {
				return i;
			}
		}
		return -1;
	}

	private static SubscribeAuthor author(ListView list, long userid) {
		int i = position(list, userid);
		// Gives null for a missing author, which the waits above treat as not yet shown.
		return i < 0 ? null : (SubscribeAuthor) list.getAdapter().getItem(i);
	}
}
