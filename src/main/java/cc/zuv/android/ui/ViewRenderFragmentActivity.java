/*
 * Gives a fragment-hosting activity a fixed lifecycle skeleton and shared helpers for subclasses.
 * onCreate copies the launching intent's data string, action, scheme, URI and referer extra into
 * protected fields, registers an EventReceiver for six app event actions, then runs prev, find,
 * bind and rend once. The first onResume after that calls post. Timestamps taken in onRestart,
 * onStart and onResume let onPause report how long the page stayed in front, and a private int
 * round-trips through the saved-instance Bundle. The rest wraps FragmentManager transactions,
 * stamps a referer extra on outgoing intents, and offers view lookup, window, toast and
 * weak-reference Handler helpers.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cc.zuv.android.receiver.EventReceiver;
import cc.zuv.android.ui.compent.UIToast;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ViewRenderFragmentActivity extends FragmentActivity implements IViewRender, EventReceiver.Listener {

	/**
	 * Named by this class's simple name, so every subclass logs under "ViewRenderFragmentActivity"
	 * rather than its own name.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ViewRenderFragmentActivity.class.getSimpleName());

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
	 * Intent fields are read after super.onCreate but before _create, so prev, find, bind and rend
	 * can already use them; each one is null when the intent lacks that part, and _referer_ is set
	 * only when the launcher added "_EXTRA_REFERER_", as startActivity below does.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.trace("onCreate");

		super.onCreate(savedInstanceState);

		_container_ = this;
		// The application context outlives this activity, so objects that must not keep the
		// activity alive can hold this one.
		_context_ = this.getApplicationContext();

		_datastr_ = this.getIntent().getDataString();
		_action_ = this.getIntent().getAction();
		_referer_ = this.getIntent().getStringExtra("_EXTRA_REFERER_");
		_scheme_ = this.getIntent().getScheme();
		_datauri_ = this.getIntent().getData();

		// The receiver gets this activity as its listener, so the on_* methods in the event
		// section below are its callbacks.
		_recevier_ = new EventReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("EVENT_NET_CONNECT");
		filter.addAction("EVENT_NET_DISCONN");
		filter.addAction("EVENT_SYS_HEARTBEAT");
		filter.addAction("EVENT_SYS_LOWBAT");
		filter.addAction("EVENT_APP_LAUNCH");
		filter.addAction("EVENT_APP_QUIT");
		// Android 13 (API 33) adds the flags overload; RECEIVER_NOT_EXPORTED stops broadcasts sent
		// by other apps from reaching these actions, while older versions only have the
		// two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			this.registerReceiver(_recevier_, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			this.registerReceiver(_recevier_, filter);
		}

		// Runs last so the intent fields and the receiver are ready before any subclass setup.
		this._create(savedInstanceState);
	}

	/**
	 * The receiver is unregistered before _destroy so no event callback arrives during teardown;
	 * unregistering one that was never registered throws IllegalArgumentException, which the null
	 * check avoids if onCreate never reached the assignment.
	 */
	@Override
	public void onDestroy() {
		logger.trace("onDestroy");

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
	 * Setting _create_ first tells the next onResume that this is a fresh creation, so post runs
	 * once after prev, find, bind and rend have finished.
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

		// onRestart, onStart and onResume each overwrite _remain_, so the value onPause sees is
		// the one set here, and the measured span starts when the page resumes.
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

			// Clearing the flag after post means later resumes call post again only when
			// setRefreshUiOnResume(true) was used.
			this._create_ = false;
		}
	}

	/**
	 * Example: onResume at t=10,000 ms and onPause at t=12,500 ms give on_page_remain(2500); the
	 * checks skip the initial 0 and a clock that has not advanced.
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

		// This no-argument hook is the pause-side lifecycle callback. It is not the Bundle overload.
		on_save_state();

		// 停止刷新数据
		if (this.isStopLoadDataOnPause()) {
			// Runs only after setStopLoadDataOnPause(true); with the default false, loading
			// started by the page keeps going while it is paused.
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

	/**
	 * Bundle key under which the private state value is stored.
	 */
	private final String TAG_STATE = "state";

	/**
	 * Stays -1 until on_restore_state(Bundle) reads a saved value; nothing else in this class
	 * assigns it.
	 */
	private int state = -1;

	/**
	 * on_save_state(outState) runs before super so its entry is in the Bundle the framework keeps;
	 * subclasses that override it should call super to keep the "state" key.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		logger.trace("onSaveInstanceState");

		// bundle save data
		on_save_state(outState);

		super.onSaveInstanceState(outState);
	}

	/**
	 * The framework calls this only when there is saved state, and after onStart, so restored
	 * values arrive after prev has already run inside onCreate.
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
		// The containsKey check keeps -1 when the key is absent, since getInt would otherwise
		// return 0.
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

	/**
	 * The orientation branches all break without action, so the result is the same as the
	 * superclass; the framework calls this only for changes the manifest declares as handled.
	 */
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
	 * 按照 id 查找 fragment
	 * 
	 * @param containid
	 * @return
	 */
	public ViewRenderFragment findFragmentById(int containid) {

		// Returns null when the container holds no fragment; a fragment of another class throws
		// ClassCastException at the return cast.
		Fragment fragment = this.getSupportFragmentManager().findFragmentById(containid);

		if (fragment != null) {
			fragment = (ViewRenderFragment) fragment;
		} else {
			fragment = null;
		}

		return (ViewRenderFragment) fragment;
	}

	/**
	 * 按照 tag 查找 fragment
	 * 
	 * @param tag
	 * @return
	 */
	public ViewRenderFragment findFragmentByTag(String tag) {

		// Finds tags given by the tag overloads of addFragment and replaceFragment; null when no
		// fragment has the tag.
		Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(tag);

		if (fragment != null) {
			fragment = (ViewRenderFragment) fragment;
		} else {
			fragment = null;
		}

		return (ViewRenderFragment) fragment;
	}

	/**
	 * fragment 替换操作
	 * 
	 * @param containerViewId
	 *            待替换容器id
	 * @param fragment
	 *            待替换fragment
	 */
	public void replaceFragment(int containerViewId, ViewRenderFragment fragment) {
		// allowloss=false selects commit(), which throws IllegalStateException once the activity's
		// state has been saved.
		this.replaceFragment(containerViewId, fragment, false);
	}

	/**
	 * fragment 替换操作
	 * 
	 * @param containerViewId
	 *            待替换容器id
	 * @param fragment
	 *            待替换fragment
	 * @param allowloss
	 *            是否允许异常,true会忽略，否则抛出异常
	 */
	public void replaceFragment(int containerViewId, ViewRenderFragment fragment, boolean allowloss) {

		// 切换内容片段
		FragmentManager manager = this.getSupportFragmentManager();

		// 启动体
		FragmentTransaction trans = manager.beginTransaction();
		// Replace removes every fragment currently added to that container before adding this one.
		trans.replace(containerViewId, fragment);

		if (allowloss) {
			// commitAllowingStateLoss does not throw after state is saved, but the change can be
			// missing after recreation; either commit runs later on the main thread, so a lookup
			// right after this call may not yet see the new fragment.
			trans.commitAllowingStateLoss();
		} else {
			trans.commit();
		}
	}

	/**
	 * fragment 替换操作
	 * 
	 * @param containerViewId
	 *            待替换容器id
	 * @param fragment
	 *            待替换fragment
	 * @param allowloss
	 *            是否允许异常,true会忽略，否则抛出异常
	 */
	public void replaceFragment(int containerViewId, ViewRenderFragment fragment, int aenter, int aexit, boolean allowloss) {

		// 切换内容片段
		FragmentManager manager = this.getSupportFragmentManager();

		// 启动体
		FragmentTransaction trans = manager.beginTransaction().setCustomAnimations(aenter, aexit);
		// aenter and aexit are animation resource ids, applied to the incoming and outgoing
		// fragment; they must be set before replace to take effect for it.
		trans.replace(containerViewId, fragment);

		if (allowloss) {
			trans.commitAllowingStateLoss();
		} else {
			trans.commit();
		}
	}

	/**
	 * fragment 替换操作
	 * 
	 * @param containerViewId
	 *            待替换容器id
	 * @param fragment
	 *            待替换fragment
	 * @param tag
	 *            设置fragment标签
	 */
	public void replaceFragment(int containerViewId, ViewRenderFragment fragment, String tag) {
		this.replaceFragment(containerViewId, fragment, tag, false);
	}

	/**
	 * fragment 替换操作
	 * 
	 * @param containerViewId
	 *            待替换容器id
	 * @param fragment
	 *            待替换fragment
	 * @param allowloss
	 *            是否允许异常,true会忽略，否则抛出异常
	 */
	public void replaceFragment(int containerViewId, ViewRenderFragment fragment, String tag, boolean allowloss) {

		// 切换内容片段
		FragmentManager manager = this.getSupportFragmentManager();

		// 启动体
		FragmentTransaction trans = manager.beginTransaction();
		// The tag is what findFragmentByTag matches later.
		trans.replace(containerViewId, fragment, tag);

		if (allowloss) {
			trans.commitAllowingStateLoss();
		} else {
			trans.commit();
		}
	}

	/**
	 * fragment 替换操作
	 * 
	 * @param containerViewId
	 *            待替换容器id
	 * @param fragment
	 *            待替换fragment
	 * @param allowloss
	 *            是否允许异常,true会忽略，否则抛出异常
	 */
	public void replaceFragment(int containerViewId, ViewRenderFragment fragment, String tag, int aenter, int aexit, boolean allowloss) {

		// 切换内容片段
		FragmentManager manager = this.getSupportFragmentManager();

		// 启动体
		FragmentTransaction trans = manager.beginTransaction().setCustomAnimations(aenter, aexit);
		trans.replace(containerViewId, fragment, tag);

		if (allowloss) {
			trans.commitAllowingStateLoss();
		} else {
			trans.commit();
		}
	}

	/**
	 * fragment 附着操作
	 * 
	 * @param fragment
	 *            待替换fragment
	 */
	public void attachFragment(ViewRenderFragment fragment) {

		// 切换内容片段
		FragmentManager manager = this.getSupportFragmentManager();

		// Always uses commit(), so calling this after the state has been saved throws; attach
		// rebuilds the view of a fragment that was detached.
		manager.beginTransaction().attach(fragment).commit();
	}

	/**
	 * fragment 解除附着操作
	 * 
	 * @param fragment
	 *            待替换fragment
	 */
	public void detachFragment(ViewRenderFragment fragment) {

		// 切换内容片段
		FragmentManager manager = this.getSupportFragmentManager();

		// Detach destroys the fragment's view but keeps it in the FragmentManager, so
		// attachFragment can bring it back.
		manager.beginTransaction().detach(fragment).commit();
	}

	/**
	 * fragment 添加操作
	 * 
	 * @param containerViewId
	 *            待添加容器id
	 * @param fragment
	 *            待添加fragment
	 * @param tag
	 *            待添加的fragment的TAG，只有非唯一标签。否则会抛出异常
	 */
	public void addFragment(int containerViewId, ViewRenderFragment fragment, String tag) {
		this.addFragment(containerViewId, fragment, tag, false);
	}

	/**
	 * fragment 添加操作
	 * 
	 * @param containerViewId
	 *            待添加容器id
	 * @param fragment
	 *            待添加fragment
	 * @param tag
	 *            待添加的fragment的TAG，只有非唯一标签。否则会抛出异常
	 * @param allowloss
	 *            是否允许异常,true会忽略，否则抛出异常
	 */
	public void addFragment(int containerViewId, ViewRenderFragment fragment, String tag, boolean allowloss) {

		// 切换内容片段
		FragmentManager manager = this.getSupportFragmentManager();

		// 启动体
		FragmentTransaction trans = manager.beginTransaction().add(containerViewId, fragment, tag);

		// Unlike replace, add leaves existing fragments in the container, so several can stack in
		// one container.
		if (allowloss) {
			trans.commitAllowingStateLoss();
		} else {
			trans.commit();
		}
	}

	/**
	 * fragment 删除操作
	 * 
	 * @param fragment
	 *            待替换fragment
	 */
	public void removeFragment(ViewRenderFragment fragment) {
		this.removeFragment(fragment, false);
	}

	/**
	 * fragment 删除操作
	 * 
	 * @param fragment
	 *            待替换fragment
	 * @param allowloss
	 *            是否允许异常,true会忽略，否则抛出异常
	 */
	public void removeFragment(ViewRenderFragment fragment, boolean allowloss) {

		// 切换内容片段
		FragmentManager manager = this.getSupportFragmentManager();

		// 启动体
		FragmentTransaction trans = manager.beginTransaction().remove(fragment);

		if (allowloss) {
			trans.commitAllowingStateLoss();
		} else {
			trans.commit();
		}
	}

	/**
	 * 显示片段
	 * 
	 * @param fragment
	 *            待替换fragment
	 */
	public void showFragment(ViewRenderFragment fragment) {
		this.showFragment(fragment, false);
	}

	/**
	 * 显示片段
	 * 
	 * @param fragment
	 *            待替换fragment
	 * @param allowloss
	 *            是否允许异常,true会忽略，否则抛出异常
	 */
	public void showFragment(ViewRenderFragment fragment, boolean allowloss) {

		// 切换内容片段
		FragmentManager manager = this.getSupportFragmentManager();

		// 启动体
		FragmentTransaction trans = manager.beginTransaction().show(fragment);

		// Show and hide only change the visibility of the fragment's view; the fragment stays
		// added and keeps its view.
		if (allowloss) {
			trans.commitAllowingStateLoss();
		} else {
			trans.commit();
		}
	}

	/**
	 * 隐藏片段
	 * 
	 * @param fragment
	 *            待替换fragment
	 */
	public void hideFragment(ViewRenderFragment fragment) {
		this.hideFragment(fragment, false);
	}

	/**
	 * 隐藏片段
	 * 
	 * @param fragment
	 *            待替换fragment
	 * @param allowloss
	 *            是否允许异常,true会忽略，否则抛出异常
	 */
	public void hideFragment(ViewRenderFragment fragment, boolean allowloss) {

		// 切换内容片段
		FragmentManager manager = this.getSupportFragmentManager();

		// 启动体
		FragmentTransaction trans = manager.beginTransaction().hide(fragment);

		if (allowloss) {
			trans.commitAllowingStateLoss();
		} else {
			trans.commit();
		}
	}

	/**
	 * getClass() gives the concrete subclass's fully qualified name, not this base class's; the
	 * caller's Intent object is modified in place.
	 */
	@Override
	public void startActivity(Intent intent) {

		intent.putExtra("_EXTRA_REFERER_", getClass().getName());

		super.startActivity(intent);
	}

	/**
	 * Same referer stamping as startActivity, so activities started for a result also receive
	 * _referer_.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {

		intent.putExtra("_EXTRA_REFERER_", getClass().getName());

		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * T is taken from the assignment target, so callers need no cast; the result is null when no
	 * view has the id.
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

	/**
	 * Searches only the subtree under view, which suits inflated layouts not yet attached to this
	 * window.
	 */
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

	/**
	 * The superclass runs first, then the subclass hook.
	 */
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
			// requestWindowFeature must be called before setContentView, or the framework throws;
			// passing true does nothing, so a removed title cannot be brought back here.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}

	/**
	 * Changing the requested orientation can recreate the activity, which runs onCreate and the
	 * _create chain again.
	 */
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
	 * The only event callback with a default effect: an EVENT_APP_QUIT broadcast makes each
	 * registered instance of this class finish itself.
	 */
	@Override
	public void on_app_quit() {
		this.finish();
	}

	/************* 主动回收机制 ******************/
	private boolean refreshUiOnResume = false;

	/**
	 * Both flags default to false: post runs only on the first resume after creation, and
	 * cancel_loaddata is not called on pause.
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
		 * The activity is held weakly so queued messages do not keep it alive; the listener is
		 * held strongly.
		 */
		public SafeHandler(Activity activity, ViewRenderHandlerListener listener) {
			_activity_ = new WeakReference<Activity>(activity);
			_listener_ = listener;
		}

		/**
		 * Messages are dropped once the activity has been garbage collected; a destroyed activity
		 * that has not been collected yet still passes the check.
		 */
		@Override
		public void handleMessage(Message msg) {
			if (_activity_.get() != null) {
				_listener_.handleMessage(msg);
			}
		}

	}
}
