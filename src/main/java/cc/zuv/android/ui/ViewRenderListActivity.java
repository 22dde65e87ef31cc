/*
 * Gives a ListActivity the same lifecycle skeleton as the fragment-based base activity, without
 * the fragment helpers. onCreate copies intent fields and the referer extra, registers an
 * EventReceiver for six app actions and runs prev, find, bind and rend; the first onResume then
 * calls post, and onPause reports how long the page stayed in front. Helpers cover referer
 * stamping on started intents, typed view lookup, window flags, orientation, toasts and a Handler
 * that drops messages once its activity is collected.
 */
package cc.zuv.android.ui;

import android.app.Activity;
import android.app.ListActivity;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cc.zuv.android.receiver.EventReceiver;
import cc.zuv.android.ui.compent.UIToast;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ViewRenderListActivity extends ListActivity implements IViewRender, EventReceiver.Listener {

	/**
	 * Every subclass logs under the fixed name "ViewRenderListActivity".
	 */
	private static final Logger logger = LoggerFactory.getLogger(ViewRenderListActivity.class.getSimpleName());

	/**
	 * Context Activity
	 */
	protected Activity _container_;

	/**
	 * Context
	 */
	protected Context _context_;

	/**
	 * scheme data string
	 */
	protected String _datastr_;

	/**
	 * intent action
	 */
	protected String _action_;

	/**
	 * referer's class name ?
	 */
	protected String _referer_;

	/**
	 * target scheme name ?
	 */
	protected String _scheme_;

	/**
	 * target scheme uri ?
	 */
	protected Uri _datauri_;

	/**
	 * 判断是否为当前类被创建
	 */
	private boolean _create_ = false;
	/**
	 * 判断是否从其他页面返回当前页面,记录停留的时间
	 */
	private long _remain_ = 0L;

	/**
	 * 程序事件广播接收器
	 */
	private BroadcastReceiver _recevier_;

	/**
	 * Fields are read from the launching intent before _create runs; any part missing from the
	 * intent leaves its field null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.trace("onCreate");

		super.onCreate(savedInstanceState);

		_container_ = this;
		_context_ = this.getApplicationContext();

		_datastr_ = this.getIntent().getDataString();
		_action_ = this.getIntent().getAction();
		_referer_ = this.getIntent().getStringExtra("_EXTRA_REFERER_");
		_scheme_ = this.getIntent().getScheme();
		_datauri_ = this.getIntent().getData();

		_recevier_ = new EventReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("EVENT_NET_CONNECT");
		filter.addAction("EVENT_NET_DISCONN");
		filter.addAction("EVENT_SYS_HEARTBEAT");
		filter.addAction("EVENT_SYS_LOWBAT");
		filter.addAction("EVENT_APP_LAUNCH");
		filter.addAction("EVENT_APP_QUIT");
		// On API 33 and above the receiver is registered as not exported, so only broadcasts from
		// this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(_recevier_, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(_recevier_, filter);
		}

		// Runs last so subclass setup sees the intent fields and a registered receiver.
		this._create(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		logger.trace("onDestroy");

		// Unregistering happens before _destroy, so the event callbacks cannot fire while subclass
		// teardown runs.
		if (_recevier_ != null) {
			this.unregisterReceiver(_recevier_);
		}

		// 销毁操作
		this._destroy();

		super.onDestroy();
	}

	@Override
	public void finish() {

		logger.trace("finish");

		super.finish();
	}

	/**
	 * The call order is fixed: prev receives savedInstanceState, then find, bind and rend run with
	 * no arguments.
	 */
	@Override
	public void _create(Bundle savedInstanceState) {

		_create_ = true;

		// 首先准备数据
		this.prev(savedInstanceState);

		// 查找UI组件
		this.find();

		// 绑定响应事件
		this.bind();

		// 渲染前端
		this.rend();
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

		// This reset is the start of the span that onPause measures.
		_remain_ = System.currentTimeMillis();

		super.onResume();

		// 1.fragment 切换
		// 2.页面屏幕方向切换
		// 以上两种操作会进行恢复UI，这里根据生命周期恢复数据状态
		this.on_restore_state();

		// 如果是重新创建的，默认执行UI操作
		if (_create_ || this.isRefreshUiOnResume()) {
			// 开始任务
			this.post();

			// After the first post, a later resume calls post again only if isRefreshUiOnResume
			// returns true.
			this._create_ = false;
		}
	}

	/**
	 * Example: resumed at t=4,000 ms and paused at t=9,000 ms gives on_page_remain(5000); the
	 * no-argument on_save_state hook runs after that report.
	 */
	@Override
	protected void onPause() {
		logger.trace("onPause");

		super.onPause();

		// 手机长时间操作会暂停屏幕时间
		// 从应用外界返回当前操作，返回的操作不在当前界面的activity中
		// 执行后期操作行为
		if (this._remain_ > 0 && System.currentTimeMillis() - this._remain_ > 0L) {

			// 更新当前页停留时间
			this.on_page_remain(System.currentTimeMillis() - this._remain_);
		}

		// This is the no-argument pause hook, not the Bundle save.
		on_save_state();

		// 停止刷新数据
		if (this.isStopLoadDataOnPause()) {
			// Called only when stopLoadDataOnPause was set to true.
			this.cancel_loaddata();
		}

		_create_ = false;
	}

	@Override
	protected void onStop() {
		logger.trace("onStop");

		super.onStop();
	}

	/**
	 * 返回当前界面停留的时间
	 * 
	 * @param remain
	 */
	protected void on_page_remain(long remain) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		logger.trace("onWindowFocusChanged");

		super.onWindowFocusChanged(hasFocus);

	}

	private final String TAG_STATE = "state";

	/**
	 * -1 is what gets saved unless a restore replaced it.
	 */
	private int state = -1;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		logger.trace("onSaveInstanceState");

		// bundle save data
		on_save_state(outState);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs only when saved state exists, between onStart and onResume, so restored values come
	 * after prev has run.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		logger.trace("onRestoreInstanceState");

		// restore bundle data
		on_restore_state(savedInstanceState);

		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * androidTactivity onSaveInstance 机制
	 *
	 * @param outState
	 */
	protected void on_save_state(Bundle outState) {
		outState.putInt(TAG_STATE, this.state);
	}

	/**
	 * androidTactivity onSaveInstance 机制
	 *
	 * @param savedInstanceState
	 */
	protected void on_restore_state(Bundle savedInstanceState) {
		// A Bundle without the key leaves state unchanged.
		if (null != savedInstanceState && savedInstanceState.containsKey(TAG_STATE)) {
			this.state = savedInstanceState.getInt(TAG_STATE);

		}
	}

	/**
	 * 页面生命周期回调机制
	 *
	 * onPause
	 *
	 */
	protected void on_save_state() {

	}

	/**
	 * 页面生命周期回调机制
	 *
	 * onResume
	 *
	 */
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

	/**
	 * Adds the subclass's fully qualified name as "_EXTRA_REFERER_", which onCreate of the started
	 * activity reads into _referer_ if it extends one of these base classes.
	 */
	@Override
	public void startActivity(Intent intent) {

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
	 * The result is null when no view has the id; T is inferred from the caller's assignment.
	 */
	@SuppressWarnings("unchecked")
	public final <T extends View> T getView(int id) {
		try {
			return (T) findViewById(id);
		} catch (ClassCastException e) {
			logger.error("fail find view : {}", e.getMessage());
			throw e;
		}
	}

	@SuppressWarnings("unchecked")
	public final <T extends View> T getView(View view, int id) {
		try {
			return (T) view.findViewById(id);
		} catch (ClassCastException e) {
			logger.error("fail find view : {}", e.getMessage());
			throw e;
		}
	}

	protected void on_low_memory() {

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		this.on_low_memory();
	}

	// 设置全屏
	protected void toggleFullScreen(boolean fullscreen) {

		if (fullscreen) {
			// 设置全屏显示
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		} else {
			// 去除全屏显示
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	// 设置标题栏是否显示
	protected void toggleTitleVisible(boolean visiable) {
		// 取消标题栏
		if (!visiable) {
			// Must run before setContentView; calling it later makes the framework throw.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}

	protected void setScreenPortait() {
		// 竖屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	protected void setScreenLandscape() {
		// 横屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * 快速创建 Toast 提示
	 *
	 * @param text
	 */
	protected void toast(String text) {
		UIToast.showToastShort(this, text);
	}

	/**
	 * 快速创建 Toast 提示
	 *
	 * @param textid
	 */
	protected void toast(int textid) {
		UIToast.showToastShort(this, textid);
	}

	/**
	 * 快速创建 Toast 提示
	 *
	 * @param text
	 * @param gravity
	 * 
	 */
	protected void toast(String text, int gravity) {
		UIToast.showToastShort(this, text, gravity);
	}

	/**
	 * 快速创建 Toast 提示
	 *
	 * @param textid
	 * @param gravity
	 * 
	 */
	protected void toast(int textid, int gravity) {
		UIToast.showToastShort(this, textid, gravity);
	}

	/************* EVENT SYSTEM ******************/

	@Override
	public void on_net_connect(boolean mobile, boolean wifi) {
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
	 * Finishing here means an EVENT_APP_QUIT broadcast closes this activity unless a subclass
	 * overrides the callback.
	 */
	@Override
	public void on_app_quit() {
		this.finish();
	}

	/************* 主动回收机制 ******************/
	private boolean refreshUiOnResume = false;

	/**
	 * With both flags false, post runs once per creation and loading is not cancelled on pause.
	 */
	private boolean stopLoadDataOnPause = false;

	/**
	 * 设置使用默认启动后刷新UI生命周期的状态值
	 * 
	 * @param state
	 *            true表示刷新，否则不刷新
	 */
	@Override
	public void setRefreshUiOnResume(boolean state) {
		refreshUiOnResume = state;
	}

	/**
	 * 判断是否使用默认启动后刷新UI生命周期
	 * 
	 * @return
	 */
	@Override
	public boolean isRefreshUiOnResume() {
		return refreshUiOnResume;
	}

	/**
	 * 设置pause后停止加载数据的状态值
	 * 
	 * @param state
	 *            true表示停止刷新
	 */
	@Override
	public void setStopLoadDataOnPause(boolean state) {
		stopLoadDataOnPause = state;
	}

	/**
	 * 判断pause后state的状态值
	 * 
	 * @return
	 */
	@Override
	public boolean isStopLoadDataOnPause() {
		return stopLoadDataOnPause;
	}

	/************* 安全机制 Handler ******************/

	public static class SafeHandler extends Handler {
		private final WeakReference<Activity> _activity_;
		private final ViewRenderHandlerListener _listener_;

		/**
		 * The weak reference lets the activity be collected while messages are still queued for
		 * this handler.
		 */
		public SafeHandler(Activity activity, ViewRenderHandlerListener listener) {
			_activity_ = new WeakReference<Activity>(activity);
			_listener_ = listener;
		}

		/**
		 * The listener is called only while the activity object has not been garbage collected.
		 */
		@Override
		public void handleMessage(Message msg) {
			if (_activity_.get() != null) {
				_listener_.handleMessage(msg);
			}
		}

	}
}
