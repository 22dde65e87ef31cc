/*
 * Base preference screen that runs a fixed setup and refresh sequence for subclasses on top of the
 * Android lifecycle. onCreate records the launching intent's data, registers an EventReceiver for
 * six app-level broadcast actions, then calls _create, which runs prev, find, bind and rend in
 * that order. onResume calls post once after creation, and again on later resumes only when
 * refreshUiOnResume is set. onPause reports how long the page was visible, calls the save hook,
 * and can cancel loading. The startActivity overrides stamp every outgoing intent with this
 * class's name, which the next screen reads back as its referer.
 */
package cc.zuv.android.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cc.zuv.android.receiver.EventReceiver;
import cc.zuv.android.ui.compent.UIToast;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * prev, find, bind, rend, post, cancel_loaddata and _destroy are not implemented here, so each
 * concrete subclass supplies them.
 */
public abstract class ViewRenderPreferenceActivity extends PreferenceActivity
		implements IViewRender, EventReceiver.Listener {

	private static final Logger logger = LoggerFactory
			.getLogger(ViewRenderPreferenceActivity.class.getSimpleName());

	/**
	 * Created and registered in onCreate and unregistered in onDestroy, so it lives exactly as
	 * long as the activity.
	 */
	private BroadcastReceiver _recevier_;

	protected Activity _container_;
	protected Context _context_;
	// 参数引用
	protected String _datastr_;
	protected String _action_;
	/**
	 * Filled from the extra that the startActivity overrides add, so it is null when the launcher
	 * was not one of these screens.
	 */
	protected String _referer_;
	protected String _scheme_;
	protected Uri _datauri_;

	/**
	 * True from _create until the first onResume or onPause, so post runs once after creation even
	 * when refreshUiOnResume is false.
	 */
	private boolean _create_ = false;
	/**
	 * Reset on restart, start and resume; onPause subtracts it, so a resume at 1000 ms and a pause
	 * at 4500 ms report 3500.
	 */
	private long _remain_ = 0; // 访问时间

	private String TAG_STATE = "state";

	/**
	 * Stays -1 unless a saved bundle holding the "state" key restores it.
	 */
	private int state = -1;

	private boolean refreshUiOnResume = false;
	private boolean stopLoadDataOnPause = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.trace("onCreate");

		super.onCreate(savedInstanceState);

		_container_ = this;
		// The application context outlives this activity, so holding it does not keep the screen
		// alive.
		_context_ = getApplicationContext();

		_datastr_ = getIntent().getDataString();
		_action_ = getIntent().getAction();
		_referer_ = getIntent().getStringExtra("_EXTRA_REFERER_");
		_scheme_ = getIntent().getScheme();
		_datauri_ = getIntent().getData();

		// The receiver gets this activity as its listener.
		_recevier_ = new EventReceiver(ViewRenderPreferenceActivity.this);

		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("EVENT_NET_CONNECT");
		intentfilter.addAction("EVENT_NET_DISCONN");
		intentfilter.addAction("EVENT_SYS_HEARTBEAT");
		intentfilter.addAction("EVENT_SYS_LOWBAT");
		intentfilter.addAction("EVENT_APP_LAUNCH");
		intentfilter.addAction("EVENT_APP_QUIT");

		// From API 33 a runtime receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(_recevier_, intentfilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(_recevier_, intentfilter);
		}

		// Runs after registration, so broadcasts arriving during setup already reach the listener
		// callbacks.
		_create(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		logger.trace("onDestroy");

		if (_recevier_ != null) {
			unregisterReceiver(_recevier_);
		}

		// Subclass teardown runs after the receiver is gone, so no event callback can reach a
		// half-destroyed screen.
		_destroy();

		super.onDestroy();
	}

	@Override
	public void finish() {
		logger.trace("finish");

		super.finish();
	}

	@Override
	public void _create(Bundle savedInstanceState) {

		_create_ = true;

		// Each step can rely on the ones before it having finished.
		prev(savedInstanceState);
		find();
		bind();
		rend();
	}

	@Override
	protected void onRestart() {
		logger.trace("onRestart");
		_remain_ = System.currentTimeMillis();
		super.onRestart();
	}

	@Override
	protected void onStart() {
		logger.trace("onStart");
		_remain_ = System.currentTimeMillis();
		super.onStart();
	}

	@Override
	protected void onResume() {
		logger.trace("onResume");
		_remain_ = System.currentTimeMillis();
		super.onResume();
		on_restore_state();
		// post runs after super.onResume and on_restore_state, so subclass UI work sees a resumed
		// activity.
		if (_create_ || isRefreshUiOnResume()) {
			post();
			// Clearing the flag makes later resumes depend on isRefreshUiOnResume alone.
			_create_ = false;
		}
	}

	@Override
	protected void onPause() {
		logger.trace("onPause");
		super.onPause();
		// Skips the report when no start or resume has stamped the time, or when the clock has not
		// moved forward.
		if (_remain_ > 0 && System.currentTimeMillis() - _remain_ > 0) {
			on_page_remain(System.currentTimeMillis() - _remain_);
		}
		on_save_state();
		if (this.isStopLoadDataOnPause()) {
			cancel_loaddata();
		}
		// Also cleared here so that a pause never leaves the create flag set for a later resume.
		_create_ = false;
	}

	@Override
	protected void onStop() {
		logger.trace("onStop");
		super.onStop();
	}

	protected void on_page_remain(long millis) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		logger.trace("onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		logger.trace("onSaveInstanceState");
		// Subclasses overriding on_save_state(Bundle) must call super, or the state field is lost
		// across recreation.
		on_save_state(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		logger.trace("onRestoreInstanceState");
		on_restore_state(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void on_save_state(Bundle outState) {
		outState.putInt(TAG_STATE, state);
	}

	protected void on_restore_state(Bundle savedInstanceState) {
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(TAG_STATE)) {
			// Without the key the current value, -1 by default, is kept.
			state = savedInstanceState.getInt(TAG_STATE);
		}
	}

	protected void on_save_state() {
	}

	protected void on_restore_state() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			break;
		default:
			break;
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// The receiving screen reads this fully qualified class name into its _referer_ in
		// onCreate.
		intent.putExtra("_EXTRA_REFERER_", getClass().getName());
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		intent.putExtra("_EXTRA_REFERER_", getClass().getName());
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取view实例
	 * 
	 * @param id
	 */
	@SuppressWarnings("unchecked")
	public final <T extends View> T getView(int id) {
		try {
			// Returns null when no view in the content has this id.
			return (T) findViewById(id);
		} catch (ClassCastException ex) {
			logger.error("fail find view : {}", ex.getMessage());
			throw ex;
		}
	}

	/**
	 * 获取view实例
	 * 
	 * @param parent
	 * @param id
	 */
	@SuppressWarnings("unchecked")
	public final <T extends View> T getView(View parent, int id) {
		try {
			// parent must not be null; only its subtree is searched.
			return (T) parent.findViewById(id);
		} catch (ClassCastException ex) {
			logger.error("fail find view : {}", ex.getMessage());
			throw ex;
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// The subclass hook runs after the platform has handled the low-memory callback.
		on_low_memory();
	}

	protected void on_low_memory() {
	}

	/**
	 * 全屏控制
	 * 
	 * @param enable
	 */
	protected void toggleFullScreen(boolean enable) {

		if (enable) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * 标题栏显示控制,仅在setContentView前使用
	 * 
	 * @param visiable
	 */
	protected void toggleTitleVisible(boolean visiable) {
		if (!visiable) {
			// Passing true changes nothing; the title is only ever hidden, and only if called
			// before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}

	/**
	 * 竖屏设置
	 */
	protected void setScreenPortait() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * 横屏设置
	 */
	protected void setScreenLandscape() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * 显示 SHORT TOAST
	 */
	protected void toast(String msg) {
		UIToast.showToastShort(ViewRenderPreferenceActivity.this, msg);
	}

	protected void toast(int msg) {
		UIToast.showToastShort(ViewRenderPreferenceActivity.this, msg);
	}

	protected void toast(String msg, int gravity) {
		UIToast.showToastShort(ViewRenderPreferenceActivity.this, msg, gravity);
	}

	protected void toast(int msg, int gravity) {
		UIToast.showToastShort(ViewRenderPreferenceActivity.this, msg, gravity);
	}

	@Override
	public void on_net_connect(boolean wan, boolean wifi) {
	}

	@Override
	public void on_net_disconn() {
	}

	@Override
	public void on_sys_heartbeat() {
	}

	@Override
	public void on_sys_lowbat(int batval) {
	}

	@Override
	public void on_app_launch() {
	}

	/**
	 * An EVENT_APP_QUIT broadcast from this app closes every live screen that extends this class.
	 */
	@Override
	public void on_app_quit() {
		finish();
	}

	@Override
	public void setRefreshUiOnResume(boolean refresh) {
		// Read in onResume to decide whether post runs again.
		this.refreshUiOnResume = refresh;
	}

	@Override
	public boolean isRefreshUiOnResume() {
		return refreshUiOnResume;
	}

	@Override
	public void setStopLoadDataOnPause(boolean stop) {
		// Read in onPause to decide whether cancel_loaddata runs.
		this.stopLoadDataOnPause = stop;
	}

	@Override
	public boolean isStopLoadDataOnPause() {
		return stopLoadDataOnPause;
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a closed screen in memory; the
	 * listener itself is held strongly.
	 */
	public static class SafeHandler extends Handler {

		private final WeakReference<Activity> _activity_;
		private final ViewRenderHandlerListener _listener_;

		public SafeHandler(Activity activity, ViewRenderHandlerListener listener) {
			_activity_ = new WeakReference<Activity>(activity);
			_listener_ = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages are dropped only once the activity has been garbage-collected, not when it
			// has merely finished.
			if (_activity_.get() != null) {
				_listener_.handleMessage(msg);
			}
		}

	}

}
