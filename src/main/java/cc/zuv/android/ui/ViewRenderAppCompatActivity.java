/*
 * Base activity that maps the platform lifecycle onto a fixed sequence of subclass hooks. onCreate
 * copies the launching intent's fields, registers an event receiver for six app-defined actions,
 * then runs prev, find, bind and rend once; onResume calls post on the first resume after creation
 * or on every resume when refreshUiOnResume is set. onPause reports how long the screen stayed
 * visible, runs the no-argument save hook and may cancel loading, while onDestroy unregisters the
 * receiver before _destroy. It also wraps support-library fragment transactions, stamps outgoing
 * intents with its class name as referer, and finishes itself on the app-quit event.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cc.zuv.android.receiver.EventReceiver;
import cc.zuv.android.ui.compent.UIToast;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * cc.zuv.android.ui.ViewRenderAppCompatActivity<br>
 * 视图继承基类
 */
public abstract class ViewRenderAppCompatActivity extends AppCompatActivity
		implements IViewRender, EventReceiver.Listener
{
	/**
	 * Named by this base class's simple name, so subclasses log under the same name rather than
	 * their own.
	 */
	private static final Logger	logger			= LoggerFactory
														.getLogger(ViewRenderAppCompatActivity.class
																.getSimpleName());

	/**
	 * Refers to this activity itself; set at the start of onCreate.
	 */
	protected Activity			_container_;
	/**
	 * The application context rather than the activity, so holding it does not keep this screen
	 * alive.
	 */
	protected Context			_context_;
	/**
	 * These intent fields are copied once in onCreate and are not refreshed by a later intent;
	 * each is null when the launching intent lacks that part.
	 */
	protected String			_datastr_;
	protected Uri				_datauri_;
	protected String			_referer_;
	protected String			_scheme_;
	protected String			_action_;

	/**
	 * True from _create until onResume has run post, or until onPause; this lets post run once
	 * after creation even when refreshUiOnResume is false.
	 */
	private boolean				_create_		= false;

	/**
	 * Wall-clock start, in milliseconds, of the current visible stretch; 0 means no start has been
	 * recorded, and onPause then reports nothing.
	 */
	private long				_remain_		= 0L;

	/**
	 * Kept so that onDestroy unregisters the same instance that onCreate registered.
	 */
	private BroadcastReceiver	_recevier_;								// 广播注册

    private boolean refreshUiOnResume = false;  // 视图重新渲染时是否重新UI绘制
    private boolean stopLoadDataOnPause = false; // 视图暂停时是否取消数据加载

	/**
	 * The int value below is written under this key in onSaveInstanceState and read back in
	 * onRestoreInstanceState; -1 is its starting value, and nothing else in this class changes it.
	 */
	private String TAG_STATE = "state";
	private int	state = -1 ;

	/**
	 * Static, so it holds no implicit reference to an enclosing activity; it holds the activity
	 * only weakly, so queued messages do not keep a finished screen in memory.
	 */
	public static class SafeHandler extends Handler
	{
		private final WeakReference<Activity>	_activity_;
		private final ViewRenderHandlerListener	_listener_;

		public SafeHandler(Activity activity, ViewRenderHandlerListener listener)
		{
			_activity_ = new WeakReference<Activity>(activity);
			_listener_ = listener;
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Once the activity has been garbage collected the weak reference returns null and the
			// message is dropped without calling the listener.
			if (_activity_.get() != null)
			{
				_listener_.handleMessage(msg);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		logger.trace("onCreate");

		// The framework requires super.onCreate; the hooks in _create run after it, so a subclass
		// can call setContentView inside them.
		super.onCreate(savedInstanceState);

		// The intent fields are set before _create, so prev, find, bind and rend can already read
		// them.
		_container_ = this;
		_context_ = getApplicationContext();
		_datastr_ = this.getIntent().getDataString();
		_action_ = this.getIntent().getAction();
		_referer_ = this.getIntent().getStringExtra(EXTRA_REFERER);
		_scheme_ = this.getIntent().getScheme();
		_datauri_ = this.getIntent().getData();

		// 注册广播
		_recevier_ = new EventReceiver(this);
		// Only broadcasts carrying one of these six action strings reach the receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("EVENT_NET_CONNECT");
		filter.addAction("EVENT_NET_DISCONN");
		filter.addAction("EVENT_SYS_HEARTBEAT");
		filter.addAction("EVENT_SYS_LOWBAT");
		filter.addAction("EVENT_APP_LAUNCH");
		filter.addAction("EVENT_APP_QUIT");
		// On TIRAMISU and later, a receiver registered at runtime must say whether other apps may
		// send to it; NOT_EXPORTED limits delivery to this app's own broadcasts, and older
		// versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(_recevier_, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(_recevier_, filter);
		}

		// Runs last, so the subclass hooks run only after the intent fields are set and the
		// receiver is registered.
		_create(savedInstanceState); // 创建

	}

	@Override
	public void onDestroy()
	{
		logger.trace("onDestroy");

		// Null only if onCreate failed before registering; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		if (_recevier_ != null)
		{
			unregisterReceiver(_recevier_);
		}

		// Runs before super.onDestroy, so subclasses release their resources while the activity is
		// still being torn down rather than after.
		_destroy(); // 销毁

		super.onDestroy();

	}

	@Override
	public void finish()
	{
		logger.trace("finish");
		super.finish();
	}

    /**
     * Called once from onCreate, where the bundle is null on a fresh start; find comes before bind
     * so that views exist before data is bound to them, and the flag set first makes the next
     * onResume call post.
     */
    @Override
    public void _create(Bundle bundle)
    {
        this._create_ = true;
        prev(bundle); // 预加载数据
        find(); // 元素查找
        bind(); // 数据绑等定
        rend(); // 界面渲染

    }

    @Override
    protected void onRestart()
	{
		logger.trace("onRestart");
		_remain_ = System.currentTimeMillis();
		super.onRestart();
	}

    @Override
    protected void onStart()
	{
		logger.trace("onStart");
		_remain_ = System.currentTimeMillis();
		super.onStart();
	}

    @Override
    protected void onResume()
	{
		logger.trace("onResume");
		// Set again here, so onPause measures from the last onResume; the values stored in
		// onRestart and onStart are always overwritten before pause.
		_remain_ = System.currentTimeMillis();
		super.onResume();
		// The no-argument restore hook runs on every resume, before post.
		this.on_restore_state();
		// Example with refreshUiOnResume false: create, resume, pause, resume calls post only
		// once. With the flag true, every resume calls post.
		if (_create_ || isRefreshUiOnResume())
		{
			post(); // 提交数据绑等定
			// Cleared so that later resumes count as repeats and depend only on the flag.
			_create_ = false;
		}
	}

    @Override
    protected void onPause()
	{
		logger.trace("onPause");

		super.onPause();

		// Reports only when a start time exists and the clock has moved forward; for example,
		// resuming at 10,000 ms and pausing at 13,500 ms reports 3,500. If the clock was set
		// backwards, the gap is not positive and nothing is reported.
		if ((_remain_ > 0L)
                && (System.currentTimeMillis() - _remain_) > 0L)
		{
            on_page_remain(System.currentTimeMillis() - _remain_);
		}
        // Unlike onSaveInstanceState, which the system may skip, this no-argument hook runs on
        // every pause.
        this.on_save_state();

        // What cancel_loaddata stops is up to the subclass; it runs only when stopLoadDataOnPause
        // is true.
        if (isStopLoadDataOnPause()) {
            cancel_loaddata();
        }

		// Ensures that no later resume is treated as the first one after creation.
		_create_ = false;

	}

	/**
	 * 停留时长
	 * 
	 * @param remain
	 */
	protected void on_page_remain(long remain)
	{

	}

	@Override
	protected void onStop()
	{
		logger.trace("onStop");
		super.onStop();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		logger.trace("onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		logger.trace("onSaveInstanceState");
		// Writes state before super, so it lands in the same bundle the system keeps; an override
		// of on_save_state(Bundle) that skips super drops the value.
		this.on_save_state(outState);
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		logger.trace("onRestoreInstanceState");
		// Reads state back before super restores the view hierarchy.
		this.on_restore_state(state);

		super.onRestoreInstanceState(state);

	}

	protected void on_save_state(Bundle savedInstanceState)
	{
		 savedInstanceState.putInt(TAG_STATE, state);
	}

	protected void on_restore_state(Bundle savedInstanceState)
	{
		// A null bundle, or one without the key, leaves state unchanged, which is -1 if it was
		// never restored.
		if (savedInstanceState != null && savedInstanceState.containsKey(TAG_STATE))
		{
			state = savedInstanceState.getInt(TAG_STATE);
		}
	}

	protected void on_save_state()
	{

	}

	protected void on_restore_state()
	{

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		switch (newConfig.orientation)
		{
			case Configuration.ORIENTATION_LANDSCAPE:
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				break;
		}

	}

	/**
	 * 查找Fragment
	 * 
	 * @param resid
	 * @return
	 */
	public ViewRenderFragment findFragmentById(int resid)
	{
		// Returns null when no fragment has this id; a fragment of any other class makes the cast
		// throw ClassCastException.
		ViewRenderFragment fragment = null;
		Fragment f = getSupportFragmentManager().findFragmentById(resid);
		if (f != null)
			fragment = (ViewRenderFragment) f;
		return fragment;
	}

	/**
	 * 查找Fragment
	 * 
	 * @param tag
	 * @return
	 */
	public ViewRenderFragment findFragmentByTag(String tag)
	{
		// Same as the id lookup, but matches the tag given when the fragment was added or
		// replaced.
		ViewRenderFragment fragment = null;
		Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
		if (f != null)
			fragment = (ViewRenderFragment) f;
		return fragment;
	}

	/**
	 * 替换Fragment
	 */
	public void replaceFragment(int resid, ViewRenderFragment fragment)
	{
		// Delegates with allowloss false, so calling this after the state has been saved throws.
		this.replaceFragment(resid, fragment, false);
	}

	/**
	 * 替换Fragment
	 */
	public void replaceFragment(int resid, ViewRenderFragment fragment,
			boolean allowloss)
	{
		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		trans.replace(resid, fragment);
		// commit throws IllegalStateException if it runs after the activity saved its state;
		// commitAllowingStateLoss goes ahead, but the change can be lost if the activity is later
		// restored.
		if (allowloss)
		{
			trans.commitAllowingStateLoss();
		}
		else
		{
			trans.commit();
		}
	}

	/**
	 * 替换Fragment
	 */
	public void replaceFragment(int resid, ViewRenderFragment fragment,
			int enter, int exit, boolean allowloss)
	{
		FragmentManager manager = this.getSupportFragmentManager();
		// setCustomAnimations applies only to operations added after it, which is why it comes
		// before replace; enter and exit are animation resource ids.
		FragmentTransaction trans = manager.beginTransaction()
				.setCustomAnimations(enter, exit);
		trans.replace(resid, fragment);
		if (allowloss)
		{
			trans.commitAllowingStateLoss();
		}
		else
		{
			trans.commit();
		}
	}

	/**
	 * 替换Fragment
	 */
	public void replaceFragment(int resid, ViewRenderFragment fragment,
			String tag)
	{
		this.replaceFragment(resid, fragment, tag, false);
	}

	/**
	 * 替换Fragment
	 */
	public void replaceFragment(int resid, ViewRenderFragment fragment,
			String tag, boolean allowloss)
	{
		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		// The tag lets findFragmentByTag find this fragment later.
		trans.replace(resid, fragment, tag);
		if (allowloss)
		{
			trans.commitAllowingStateLoss();
		}
		else
		{
			trans.commit();
		}
	}

	/**
	 * 替换Fragment
	 */
	public void replaceFragment(int resid, ViewRenderFragment fragment,
			String tag, int enter, int exit, boolean allowloss)
	{
		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction()
				.setCustomAnimations(enter, exit);
		trans.replace(resid, fragment, tag);
		if (allowloss)
		{
			trans.commitAllowingStateLoss();
		}
		else
		{
			trans.commit();
		}
	}

	/**
	 * 切换Fragment
	 * 
	 * @param fragment
	 */
	public void attachFragment(ViewRenderFragment fragment)
	{
		FragmentManager manager = this.getSupportFragmentManager();
		// Uses plain commit, so it throws if called after the state has been saved; attach
		// rebuilds the view of a fragment that was detached earlier.
		manager.beginTransaction().attach(fragment).commit();
	}

	/**
	 * 切换Fragment
	 * 
	 * @param fragment
	 */
	public void detachFragment(ViewRenderFragment fragment)
	{
		FragmentManager manager = this.getSupportFragmentManager();
		// Detach destroys the fragment's view but keeps the fragment in the manager, so
		// attachFragment can bring it back.
		manager.beginTransaction().detach(fragment).commit();
	}

	/**
	 * 增加Fragment
	 */
	public void addFragment(int resid, ViewRenderFragment fragment, String tag)
	{
		this.addFragment(resid, fragment, tag, false);
	}

	/**
	 * 增加Fragment
	 */
	public void addFragment(int resid, ViewRenderFragment fragment,
			String tag, boolean allowloss)
	{
		FragmentManager manager = this.getSupportFragmentManager();
		// Unlike replace, add leaves any fragments already in the container in place, so several
		// can share it.
		FragmentTransaction trans = manager.beginTransaction().add(resid,
				fragment, tag);
		if (allowloss)
		{
			trans.commitAllowingStateLoss();
		}
		else
		{
			trans.commit();
		}
	}

	/**
	 * 移除Fragment
	 * 
	 * @param fragment
	 */
	public void removeFragment(ViewRenderFragment fragment)
	{
		removeFragment(fragment, false);
	}

	/**
	 * 移除Fragment
	 * 
	 * @param fragment
	 * @param allowloss
	 */
	public void removeFragment(ViewRenderFragment fragment, boolean allowloss)
	{
		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction().remove(fragment);
		if (allowloss)
		{
			trans.commitAllowingStateLoss();
		}
		else
		{
			trans.commit();
		}
	}

	/**
	 * 显示Fragment
	 * 
	 * @param fragment
	 */
	public void showFragment(ViewRenderFragment fragment)
	{
		showFragment(fragment, false);
	}

	/**
	 * 显示Fragment
	 * 
	 * @param fragment
	 * @param allowloss
	 */
	public void showFragment(ViewRenderFragment fragment, boolean allowloss)
	{
		FragmentManager manager = this.getSupportFragmentManager();
		// show and hide change only visibility; the fragment keeps its view and state.
		FragmentTransaction trans = manager.beginTransaction().show(fragment);
		if (allowloss)
		{
			trans.commitAllowingStateLoss();
		}
		else
		{
			trans.commit();
		}
	}

	/**
	 * 隐藏Fragment
	 * 
	 * @param fragment
	 */
	public void hideFragment(ViewRenderFragment fragment)
	{
		hideFragment(fragment, false);
	}

	/**
	 * 隐藏Fragment
	 * 
	 * @param fragment
	 * @param allowloss
	 */
	public void hideFragment(ViewRenderFragment fragment, boolean allowloss)
	{
		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction().hide(fragment);
		if (allowloss)
		{
			trans.commitAllowingStateLoss();
		}
		else
		{
			trans.commit();
		}
	}

	@Override
	public void startActivity(Intent intent)
	{
		// Changes the caller's intent in place, so reusing that intent carries the extra along;
		// the started screen reads it into _referer_ if it extends one of these base classes.
		intent.putExtra(EXTRA_REFERER, getClass().getName());
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		// Applies the same referer stamping to result requests.
		intent.putExtra(EXTRA_REFERER, getClass().getName());
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * T is erased, so the cast checks only View; a mismatched type throws ClassCastException where
	 * the caller assigns the result. Returns null when no view has this id.
	 */
	@SuppressWarnings("unchecked")
	public final <T extends View> T getView(int id)
	{
		try
		{
			return (T) findViewById(id);
		}
		catch (ClassCastException e)
		{
			logger.error("fail find view : ", e.getMessage());
			throw e;
		}
	}

	@SuppressWarnings("unchecked")
	public final <T extends View> T getView(View view, int id)
	{
		try
		{
			return (T) view.findViewById(id);
		}
		catch (ClassCastException e)
		{
			logger.error("fail find view : ", e.getMessage());
			throw e;
		}
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		// The framework handler runs first, then the subclass hook.
		on_low_memory();
	}

	protected void on_low_memory()
	{

	}

	/**
	 * Adds or clears the fullscreen flag, so it can switch either way at any time.
	 */
	protected void toggleFullScreen(boolean fullscreen)
	{
		if (fullscreen)
		{
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
		{
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * It can only hide the title: passing true leaves the window unchanged. The platform accepts
	 * window features only before content is set, so it has to be called before setContentView.
	 */
	protected void toggleTitleVisible(boolean visiable)
	{
		if (!visiable)
		{
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}

	/**
	 * Locks the orientation; if the current orientation differs, the platform may recreate the
	 * activity and run onCreate again.
	 */
	protected void setScreenPortait()
	{
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	protected void setScreenLandscape()
	{
		this.setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * All four variants show a short toast through UIToast with this activity as context; the
	 * gravity variants also set its position.
	 */
	protected void toast(String message)
	{
		UIToast.showToastShort(this, message);
	}

	protected void toast(int resid)
	{
		UIToast.showToastShort(this, resid);
	}

	protected void toast(String message, int gravity)
	{
		UIToast.showToastShort(this, message, gravity);
	}

	protected void toast(int resid, int gravity)
	{
		UIToast.showToastShort(this, resid, gravity);
	}

	/**
	 * Receiver callbacks are empty by default; subclasses override the ones they need.
	 */
	@Override
	public void on_net_connect(boolean isMobile, boolean isWifi)
	{
	}

	@Override
	public void on_net_disconn()
	{
	}

	@Override
	public void on_sys_heartbeat()
	{
	}

	@Override
	public void on_sys_lowbat(int level)
	{
	}

	@Override
	public void on_app_launch()
	{
	}

	@Override
	public void on_app_quit()
	{
		// The only callback here that does something by default: an app-quit broadcast finishes
		// this screen.
		finish();
	}

    /**
     * These flags are read only in onResume and onPause, so a change takes effect at the next
     * resume or pause.
     */
    @Override
    public void setRefreshUiOnResume(boolean state) {
        this.refreshUiOnResume = state;
    }

    @Override
    public boolean isRefreshUiOnResume() {
        return refreshUiOnResume;
    }

    @Override
    public void setStopLoadDataOnPause(boolean state) {
        this.stopLoadDataOnPause = state;
    }

    @Override
    public boolean isStopLoadDataOnPause() {
        return this.stopLoadDataOnPause;
    }


}
