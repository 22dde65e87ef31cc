package com.valvifen.android.resource;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.valvifen.android.resource.application.MainerApplication;
import com.valvifen.android.resource.service.MainerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import server.Store;
import server.StubServer;

/**
 * Drives the app under Robolectric against the stand-in server: server calls run on real
 * threads, their results come back through the main looper, which is idled here while waiting.
 */
public class Drive {

	/** Idles the main looper until the condition holds; fails after the timeout (real time). */
	public static void until(String what, BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for: " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Whether the receiver that the app registered for this action takes no broadcasts from other apps. */
	public static boolean notExported(Application app, String action) {
		ShadowApplication.Wrapper registered = null;
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.intentFilter.hasAction(action)) {
				registered = w;
			}
		}
		if (registered == null) {
			throw new AssertionError("no receiver registered for " + action);
		}
		return (registered.flags & Context.RECEIVER_NOT_EXPORTED) != 0;
	}

	/** Lets the app's clock run on by ms (delayed posts fall due). */
	public static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The next activity the app starts, waiting for it while the clock runs on. */
	public static Intent nextActivity(String what, long timeoutMs) {
		Application app = RuntimeEnvironment.getApplication();
		until(what, () -> {
			advance(100);
			return shadowOf(app).peekNextStartedActivity() != null;
		}, timeoutMs);
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Starts MainerService as the launcher does and waits for its anonymous sign-in: the state in
	 * which the app reaches its screens. Destroy the returned service after the test.
	 */
	public static ServiceController<MainerService> startService() {
		MainerApplication mapp = (MainerApplication) RuntimeEnvironment.getApplication();
		ServiceController<MainerService> service = buildService();
		until("anonymous sign-in", mapp::isAnonyLogin, 10000);
		return service;
	}

	/** Starts MainerService as the launcher does, for a user already logged on (no sign-in to wait for). */
	public static ServiceController<MainerService> buildService() {
		MainerApplication mapp = (MainerApplication) RuntimeEnvironment.getApplication();
		Intent intent = new Intent("cc.zuv.android.action.demonservice.message", null, mapp, MainerService.class);
		return Robolectric.buildService(MainerService.class, intent).create().startCommand(0, 1);
	}

	/** Text of the latest toast, plain or with the app's own toast view. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		String text = ShadowToast.getTextOfLatestToast();
		if (text == null && toast.getView() != null) {
			View message = toast.getView().findViewById(android.R.id.message);
			if (message instanceof TextView) {
				text = ((TextView) message).getText().toString();
			}
		}
		return text;
	}

	public static void reset() {
		ShadowToast.reset();
	}

	/** Sets an edit field's text. */
	public static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/** A finger tap on the control with this id: see {@link #tap(View)}. */
	public static void tap(View root, int id) {
		tap(root.findViewById(id));
	}

	/**
	 * A finger tap: DOWN then UP at the view's centre, sent to its window (an activity's through the
	 * activity), so that a control that is hidden, of no size, off the window or covered is not reached.
	 */
	public static void tap(View view) {
		if (!tapIfShown(view)) {
			throw new AssertionError("not shown, can't be tapped: " + view);
		}
	}

	/**
	 * {@link #tap(View)} where the view may go while the looper runs first (a load-more footer that
	 * a page coming in hides): false, and no tap, when it is no longer shown.
	 */
	public static boolean tapIfShown(View view) {
		for (int i = 0; i < 5; i++) {
			advance(17);
		}
		if (!view.isShown()) {
			return false;
		}
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		View root = view.getRootView();
		Context context = view.getContext();
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		Activity activity = context instanceof Activity && ((Activity) context).getWindow().getDecorView() == root ? (Activity) context : null;
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0);
			if (activity != null) {
				activity.dispatchTouchEvent(event);
			} else {
				root.dispatchTouchEvent(event);
			}
			event.recycle();
			advance(100);
		}
		// a list runs a tapped row's click once its pressed state has shown
		advance(100);
		return true;
	}

	/** A finger pulling the list down from its top, far enough to start its refresh. */
	public static void pullDown(ListView list) {
		list.setSelection(0);
		advance(50);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		for (int y = 60; y <= 620; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, 620, 0));
	}

	/** Scrolls to the list's end and taps its load-more footer, while it shows, until the condition holds. */
	public static void loadMore(String what, ListView list, BooleanSupplier condition, long timeoutMs) {
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list);
		until(what, () -> {
			list.setSelection(list.getCount() - 2);
			advance(50);
			tapIfShown(footer.getChildAt(0));
			return condition.getAsBoolean();
		}, timeoutMs);
	}

	/** On a phone screen (register, retrieve): types the phone, asks for the code, returns the code the server sent. */
	public static JsonObject smsCode(StubServer srv, View root, String phone) {
		type(root, R.id.et_phonenum, phone);
		tap(root, R.id.bt_validate);
		until("SMS code", () -> srv.store().find("smscodes", c -> phone.equals(Store.str(c, "mobilephone"))) != null, 10000);
		return srv.store().find("smscodes", c -> phone.equals(Store.str(c, "mobilephone")));
	}
}
