/*
 * Base activity built on the plain platform Activity, with no fragment helpers, that maps
 * lifecycle events onto subclass hooks. onCreate reads the intent, registers a receiver for six
 * app-defined actions, and runs prev, find, bind and rend once; onResume calls post on the first
 * resume or on every resume when refreshUiOnResume is set. onPause reports time on screen, runs
 * the no-argument save hook and may cancel loading, and onDestroy unregisters the receiver before
 * _destroy. Started activities get this class's name as a referer extra, and an app-quit broadcast
 * finishes the screen.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cc.zuv.android.receiver.EventReceiver;
import cc.zuv.android.ui.compent.UIToast;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * cc.zuv.android.ui.ViewRenderCommonActivity<br>
 * 通用Activity<br>
 * 不带任何fragment引用，最低化声明依赖。
 */
public abstract class ViewRenderCommonActivity extends Activity
		implements IViewRender, EventReceiver.Listener
{
	/**
	 * Uses this base class's simple name, so every subclass shares one logger name.
	 */
	private static final Logger	logger			= LoggerFactory
														.getLogger(ViewRenderCommonActivity.class
																.getSimpleName());

	protected Activity			_container_;
	protected Context			_context_;
	protected String			_datastr_;
	protected Uri				_datauri_;
	protected String			_referer_;
	protected String			_scheme_;
	protected String			_action_;

	/**
	 * Set by _create and cleared after the first post or at pause, so post runs at least once
	 * after creation.
	 */
	private boolean				_create_		= false;

	/**
	 * Start time in milliseconds of the current visible stretch; the onResume value is the one
	 * onPause measures from.
	 */
	private long				_remain_		= 0L;

	/**
	 * Held so that onDestroy can unregister exactly this instance.
	 */
	private BroadcastReceiver	_recevier_;								// 广播注册

    private boolean refreshUiOnResume = false;  // 视图重新渲染时是否重新UI绘制
    private boolean stopLoadDataOnPause = false; // 视图暂停时是否取消数据加载

	private String TAG_STATE = "state";
	private int	state = -1 ;

	/**
	 * Holds the activity weakly and has no implicit outer reference, so pending messages do not
	 * pin a finished screen.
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
			// Messages arriving after the activity has been collected are dropped.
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

		super.onCreate(savedInstanceState);

		_container_ = this;
		_context_ = getApplicationContext();
		// Each of these is null when the launching intent has no such part.
		_datastr_ = this.getIntent().getDataString();
		_action_ = this.getIntent().getAction();
		_referer_ = this.getIntent().getStringExtra(EXTRA_REFERER);
		_scheme_ = this.getIntent().getScheme();
		_datauri_ = this.getIntent().getData();

		// 注册广播
		_recevier_ = new EventReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("EVENT_NET_CONNECT");
		filter.addAction("EVENT_NET_DISCONN");
		filter.addAction("EVENT_SYS_HEARTBEAT");
		filter.addAction("EVENT_SYS_LOWBAT");
		filter.addAction("EVENT_APP_LAUNCH");
		filter.addAction("EVENT_APP_QUIT");
		// On TIRAMISU and later the exported flag is required; NOT_EXPORTED accepts only this
		// app's broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			registerReceiver(_recevier_, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(_recevier_, filter);
		}

		_create(savedInstanceState); // 创建

	}

	@Override
	public void onDestroy()
	{
		logger.trace("onDestroy");

		// Guards against unregistering a receiver that was never registered, which would throw.
		if (_recevier_ != null)
		{
			unregisterReceiver(_recevier_);
		}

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
     * The order matters: prev sees the saved bundle (null on a fresh start), find locates views,
     * bind attaches data, rend draws, and the flag makes the next onResume call post.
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
		// This reset wins over those in onRestart and onStart, so the reported stay starts at
		// resume.
		_remain_ = System.currentTimeMillis();
		super.onResume();
		this.on_restore_state();
		// With refreshUiOnResume false, post runs only on the first resume after creation; with it
		// true, post runs on every resume.
		if (_create_ || isRefreshUiOnResume())
		{
			post(); // 提交数据绑等定
			_create_ = false;
		}
	}

    @Override
    protected void onPause()
	{
		logger.trace("onPause");

		super.onPause();

		// Example: resuming at 2,000 ms and pausing at 9,000 ms reports 7,000; a zero or negative
		// gap reports nothing.
		if ((_remain_ > 0L)
                && (System.currentTimeMillis() - _remain_) > 0L)
		{
            on_page_remain(System.currentTimeMillis() - _remain_);
		}
        // Runs on every pause, even when the system skips onSaveInstanceState.
        this.on_save_state();

        if (isStopLoadDataOnPause()) {
            cancel_loaddata();
        }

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
		// Saves state before super, so subclasses overriding on_save_state(Bundle) must call super
		// to keep it.
		this.on_save_state(outState);
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		logger.trace("onRestoreInstanceState");
		this.on_restore_state(state);

		super.onRestoreInstanceState(state);

	}

	protected void on_save_state(Bundle savedInstanceState)
	{
		 savedInstanceState.putInt(TAG_STATE, state);
	}

	protected void on_restore_state(Bundle savedInstanceState)
	{
		// A null bundle, or one without the key, leaves state unchanged.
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

	@Override
	public void startActivity(Intent intent)
	{
		// Modifies the caller's intent in place; a started screen extending one of these bases
		// stores the value in _referer_.
		intent.putExtra(EXTRA_REFERER, getClass().getName());
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		intent.putExtra(EXTRA_REFERER, getClass().getName());
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The cast is erased to View, so a wrong type fails at the caller's assignment; a missing id
	 * returns null.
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

	/**
	 * Looks only inside the given view's subtree.
	 */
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
		on_low_memory();
	}

	protected void on_low_memory()
	{

	}

	/**
	 * Either adds or clears the fullscreen flag, so it works in both directions.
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
	 * Only removes the title, and only before content is set; passing true does nothing.
	 */
	protected void toggleTitleVisible(boolean visiable)
	{
		if (!visiable)
		{
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}

	/**
	 * Changing the requested orientation can make the platform recreate the activity.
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
	 * Receiver callbacks default to doing nothing; subclasses override the ones they need.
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
		// An app-quit broadcast closes this screen unless a subclass overrides this.
		finish();
	}

    /**
     * onResume and onPause read these flags, so a change applies from the next resume or pause.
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
