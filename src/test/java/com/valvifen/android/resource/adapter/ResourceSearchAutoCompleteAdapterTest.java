package com.valvifen.android.resource.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.response.PSKBKeyWords.KeywordItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The earlier version's search suggestions: a box typed into asks the stand-in server's hot words
 * for the prefix, and the drop-down shows them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyKidApplication.class)
public class ResourceSearchAutoCompleteAdapterTest {

	@Rule
	public Served app = Served.server();

	private ActivityController<Activity> screen;
	private AutoCompleteTextView box;
	private ResourceSearchAutoCompleteAdapter adapter;

	/** A screen holding only a suggestion box with the adapter, the app pointed at the stand-in server. */
	private void openBox() {
		MyKidApplication kid = (MyKidApplication) RuntimeEnvironment.getApplication();
		kid.setServerURL(app.srv.baseURL(), app.srv.baseURL(), app.srv.baseURL(), app.srv.host(), 0);
		screen = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true);
		// the host's window counts as gone until it is told the app is visible, and a box in a gone
		// window shows no drop-down
		ReflectionHelpers.callInstanceMethod(screen.get().getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
				ClassParameter.from(boolean.class, true));
		box = new AutoCompleteTextView(screen.get());
		box.setThreshold(1);
		screen.get().setContentView(box);
		adapter = new ResourceSearchAutoCompleteAdapter(screen.get(), new ArrayList<KeywordItem>(), 10);
		box.setAdapter(adapter);
		box.requestFocus();
		Drive.advance(100);
	}

	@After
	public void closeBox() {
		if (screen != null) {
			screen.pause().stop().destroy();
		}
	}

	/** The drop-down's list. */
	private static ListView dropDown() {
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Names on the drop-down's rows as drawn. */
	private static List<String> shownRows() {
		ListView list = dropDown();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_word)).getText().toString());
		}
		return rows;
	}

	@Test
	public void typedPrefixShowsTheSuggestions() {
		openBox();
		box.setText("绘本");
		Drive.until("suggestions shown", () -> box.isPopupShowing() && !shownRows().isEmpty(), 10000);
		assertTrue(shownRows().toString(), shownRows().contains("绘本共读: 好饿的毛毛虫"));
	}

	@Test
	public void lateAnswerForAnEarlierPrefixLeavesTheNewerSuggestions() {
		openBox();
		// the app's four request threads are held, so both requests wait in its queue
		ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(SmartClient.class, "executor");
		Semaphore held = new Semaphore(0);
		try {
			for (int i = 0; i < 4; i++) {
				requests.execute(held::acquireUninterruptibly);
			}
			Drive.until("request threads held", () -> requests.getActiveCount() == 4, 5000);
			box.setText("小班语言");
			Drive.until("first request queued", () -> requests.getQueue().size() == 1, 5000);
			box.setText("小班语言主题");
			Drive.until("second request queued", () -> requests.getQueue().size() == 2, 5000);
			// one thread let go answers the newer prefix first, then the earlier one
			List<Runnable> queued = new ArrayList<Runnable>();
			requests.getQueue().drainTo(queued);
			Collections.reverse(queued);
			requests.getQueue().addAll(queued);
			long done = requests.getCompletedTaskCount();
			held.release();
			Drive.until("both answered", () -> requests.getCompletedTaskCount() == done + 3, 10000);
			Drive.advance(100);
		} finally {
			held.release(3);
		}
		assertEquals(Arrays.asList("小班语言主题专题"), shownRows());
	}
}
