package com.valvifen.android.widget.clistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScratchCListViewTmpTest {
	@Test
	public void t() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> calls = new ArrayList<String>();
		final CListView list = new CListView(a);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < 30; i++) items.add("row " + i);
		list.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, items));
		list.setOnRefreshListener(() -> calls.add("refresh"));
		list.setOnLoadListener(() -> calls.add("load"));
		a.setContentView(list);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		System.out.println("count=" + list.getCount() + " children=" + list.getChildCount() + " h=" + list.getHeight() + " head h=" + list.getChildAt(0).getHeight());
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		for (int y = 60; y <= 620; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		System.out.println("head h during pull=" + list.getChildAt(0).getHeight());
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, 620, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		System.out.println("calls " + calls + " head h=" + list.getChildAt(0).getHeight());
		list.onRefreshComplete();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		System.out.println("after complete head h=" + list.getChildAt(0).getHeight());
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		ViewGroup footer = (ViewGroup) list.getChildAt(list.getChildCount() - 1);
		footer.getChildAt(0).performClick();
		System.out.println("calls " + calls);
		footer.getChildAt(0).performClick();
		System.out.println("calls (2nd click while loading) " + calls);
		list.onLoadMoreComplete();
		list.setCanLoadMore(false);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		System.out.println("footer h after canLoadMore false=" + footer.getHeight());
	}
}
