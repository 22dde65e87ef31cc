/*
 * Runs the micro-course screens against a stub server that is started fresh for each test, with
 * user 1003 logged on and storage write permission granted. The first test matches the course list
 * against the store's docs of type 6 and opens course 3101. It drives WeiClassResActivity through
 * its lifecycle one step at a time, so the course details land before the first frame, and then
 * recreates it. It finally switches to the chapter tab and opens the first unit's second chapter,
 * expecting one weikefinish record. The second test removes the first chapter's video file from
 * the store and expects a tap on that chapter's title to give an error toast.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MainerApplication;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.ui.MainerIntentCaller;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.Store;
import server.StubServer;

/**
 * J13 WeiKe micro-course: the course list shows the server's courses, a tap opens the course
 * page with its units and chapters, and opening a chapter marks it finished for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class WeiKesActivityTest {

	private static final long USER = 1003;

	private StubServer srv;
	private MainerApplication mapp;

	@Before
	public void up() throws Exception {
		srv = StubServer.start();
		mapp = AsUser.logon(srv, USER);
		// The permission is granted before any screen is built, so the screens see it from their
		// first check.
		shadowOf(mapp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void down() {
		// Stopping the server after each test lets the next test start its own.
		srv.stop();
	}

	@Test
	public void browseACourseAndFinishAChapter() {
		// Courses are the store's docs with doctype 6; the list must show one titled row for each
		// of them.
		List<JsonObject> courses = srv.store().where("docs", d -> Store.intv(d, "doctype") == 6);
		WeiKesActivity weikes = Robolectric.buildActivity(WeiKesActivity.class).setup().get();
		ListView list = weikes.findViewById(R.id.lv_weikes);
		Drive.until("course list", () -> titles(list).size() == courses.size(), 5000);

		JsonObject course = srv.store().get("docs", 3101);
		// The index in titles skips header rows, so the header count is added back before asking
		// the list for the row.
		int pos = titles(list).indexOf(Store.str(course, "title"));
		Drive.tap(row(list, pos + list.getHeaderViewsCount()));
		// The tap only records the started intent, which is then built into its own controller by
		// hand.
		Intent next = Drive.nextActivity("course page", 5000);
		assertEquals(WeiClassResActivity.class.getName(), next.getComponent().getClassName());

		// the course's details come before the first frame builds the pages: 章节 lists the units all the same
		ActivityController<WeiClassResActivity> ctl = Robolectric.buildActivity(WeiClassResActivity.class, next).create().start().postCreate(null).resume();
		TextView name = ctl.get().findViewById(R.id.title_center_txt);
		Drive.until("course details", () -> Store.str(course, "title").equals(name.getText().toString()), 5000);
		ctl.visible();
		// Units are the course's segs array: a course with three segs must show three groups.
		int units = Store.arr(course, "segs").size();
		ExpandableListView first = ctl.get().findViewById(R.id.lv_chapter);
		Drive.until("units on the first open", () -> first.getExpandableListAdapter().getGroupCount() == units, 5000);
		// The description is the URL last loaded into the page's WebView, kept to compare with the
		// recreated page.
		String desc = description(ctl.get());
		// a recreated page (as on a rotation) shows its description again
		ctl.recreate();
		assertEquals(desc, description(ctl.get()));
		// ctl.get() now returns the new instance, so views are looked up again; the earlier
		// references belong to the destroyed page.
		WeiClassResActivity page = ctl.get();
		ExpandableListView chapters = page.findViewById(R.id.lv_chapter);
		Drive.until("units and chapters", () -> chapters.getExpandableListAdapter() != null
				&& chapters.getExpandableListAdapter().getGroupCount() == units, 5000);
		assertEquals(Store.str(course, "title"), ((TextView) page.findViewById(R.id.title_center_txt)).getText().toString());

		// the unit's second chapter: a recommended article
		JsonObject chapter = Store.arr(Store.arr(course, "segs").get(0).getAsJsonObject(), "chapters").get(1).getAsJsonObject();
		// The chapter is the second entry of the first seg's chapters, which matches child (0, 1)
		// of the expandable list.
		long chapterid = Store.lng(chapter, "chapterid");
		Drive.tap(page.findViewById(R.id.v_chapter));
		ViewPager pager = page.findViewById(R.id.view_pager);
		// Tapping the chapter tab moves the pager to page 1.
		assertEquals(1, pager.getCurrentItem());
		// Advancing the clock lets the tab's smooth scroll run its full course.
		Drive.advance(1000);
		pager.computeScroll(); // as a drawn frame does, ends the tab's smooth scroll
		// The packed position of group 0, child 1 becomes a flat list index, which counts the
		// group rows and any expanded children before it.
		int flat = chapters.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
		Drive.tap(row(chapters, flat));
		// Opening the chapter marks it finished in the adapter's data; the store must then hold
		// exactly one weikefinish record for the user, naming this chapter and course 3101.
		Drive.until("marked finished", () -> ((Resource.ChatpterInfo) chapters.getExpandableListAdapter().getChild(0, 1)).isFinished(), 5000);
		List<JsonObject> done = srv.store().where("weikefinish", f -> Store.lng(f, "userid") == USER);
		assertEquals(1, done.size());
		assertEquals(chapterid, Store.lng(done.get(0), "chapterid"));
		assertEquals(3101, Store.lng(done.get(0), "resid"));
	}

	@Test
	public void aVideoChapterWithoutItsVideoYetSaysSo() {
		// the unit's first chapter is a video whose file isn't up yet: the server sends no videourl
		JsonObject course = srv.store().get("docs", 3101);
		// Removing videofile from the store's copy of the course leaves the first chapter with no
		// video for the server to send.
		Store.arr(Store.arr(course, "segs").get(0).getAsJsonObject(), "chapters").get(0).getAsJsonObject().remove("videofile");
		// Here the page is built straight from the app's intent for course 3101, without going
		// through the list.
		WeiClassResActivity page = Robolectric.buildActivity(WeiClassResActivity.class,
				MainerIntentCaller.getWeiKeIntent(mapp, 3101, 0)).setup().get();
		ExpandableListView chapters = page.findViewById(R.id.lv_chapter);
		Drive.until("units and chapters", () -> chapters.getExpandableListAdapter() != null
				&& chapters.getExpandableListAdapter().getGroupCount() == Store.arr(course, "segs").size(), 5000);
		Drive.tap(page.findViewById(R.id.v_chapter));
		Drive.advance(1000);
		((ViewPager) page.findViewById(R.id.view_pager)).computeScroll();
		// Drive.reset runs right before the tap, so the toast checked below follows this tap
		// rather than the page's loading.
		Drive.reset();
		// the chapter's title: the rest of the row holds its homework
		Drive.tap(row(chapters, chapters.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0))).findViewById(R.id.tv_title));
		// With no video URL the chapter cannot open, and the page reports this with a toast.
		assertEquals("资源不存在", Drive.toast());
	}

	/** The row the list shows at this position, scrolled to the top. */
	private static View row(ListView list, int position) {
		// setSelection puts the row at the top and the short advance lets the list lay it out; the
		// offset from the first visible position is needed because child indexes cover only
		// laid-out rows.
		list.setSelection(position);
		Drive.advance(100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String description(WeiClassResActivity page) {
		WebView viewer = page.findViewById(R.id.viewer);
		// Waits until the WebView has been asked to load something, then returns that URL so that
		// two page instances can be compared.
		Drive.until("description", () -> shadowOf(viewer).getLastLoadedUrl() != null, 5000);
		return shadowOf(viewer).getLastLoadedUrl();
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Items that are not a Resource are skipped, and a missing adapter yields an empty list,
		// so callers can poll before loading ends.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Resource) {
				titles.add(((Resource) adapter.getItem(i)).getTitle());
			}
		}
		return titles;
	}
}
