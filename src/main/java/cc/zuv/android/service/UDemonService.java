/*
 * Base class for a sticky background service that turns system events into abstract on_* callbacks
 * and runs work on three executors. onCreate calls initial, register and startup in that order,
 * because register needs the telephony manager and startup needs the alarm manager that initial
 * fetches. onDestroy removes the receiver and listener before stopping the executors and the
 * heartbeat. The single receiver handles network change, low battery, the heartbeat alarm and app
 * launch and quit, calls the matching hook, and for network, battery and heartbeat sends an
 * EVENT_* broadcast to this package.
 */
package cc.zuv.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cc.zuv.android.ZuvConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 守护服务基类.
 * 创建: initial, register, startup; 启动命令: restart; 销毁: unregister, shutdown.
 * 监听网络变化、低电量、心跳(AlarmManager 定时发 ACTION_HEART_BEAT_MESSAGE)、应用启动/退出与电话状态,
 * 回调 on_* 方法, 并把网络/低电量/心跳以 EVENT_* 广播转给界面(EventReceiver).
 * 任务执行: submitFlowCaller 单线程顺序执行, submitSchdCaller 延时(秒)执行, submitCaller 线程池执行.
 */
public abstract class UDemonService extends Service implements ZuvConfig {
	private static final Logger logger = LoggerFactory.getLogger(UDemonService.class);

	/** 心跳间隔 */
	private static final long HEARTBEAT_INTERVAL = 40 * 1000L;

	protected Context _context_;

	/**
	 * Created in initial and stopped in shutdown, so the submit* methods work only between those
	 * two calls.
	 */
	private ExecutorService _flowexecutor_;
	private ScheduledExecutorService _schdexecutor_;
	private ExecutorService _callexecutor_;

	private TelephonyManager _telephony_;
	private AlarmManager _alarm_;
	/**
	 * Null before startup and after shutdown, so shutdown cancels the alarm at most once.
	 */
	private PendingIntent _heartbeat_;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		logger.info(EVENT_STEPTAG_SRV_CREATE);
		this._context_ = this;
		initial();
		register();
		startup();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logger.info(EVENT_STEPTAG_SRV_RESTART);
		restart();
		// START_STICKY asks the system to recreate the service after killing it, which runs
		// onCreate again and so re-registers the receiver and re-arms the heartbeat.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		logger.info(EVENT_STEPTAG_SRV_DESTROY);
		unregister();
		shutdown();
		super.onDestroy();
	}

	// ---------------------------------------- 生命周期 ----------------------------------------

	protected void initial() {
		logger.trace(EVENT_STEPTAG_SRV_INITIAL);
		_flowexecutor_ = Executors.newSingleThreadExecutor();
		// Two threads, so one long delayed task does not hold back every other scheduled one.
		_schdexecutor_ = Executors.newScheduledThreadPool(2);
		_callexecutor_ = Executors.newCachedThreadPool();
		_telephony_ = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		_alarm_ = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	}

	protected void register() {
		logger.trace(EVENT_STEPTAG_SRV_REGISTER);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_BATTERY_LOW);
		filter.addAction(ACTION_HEART_BEAT_MESSAGE);
		filter.addAction(EVENT_APP_LAUNCH);
		filter.addAction(EVENT_APP_QUIT);
		// From API 33 a receiver registered at run time must say whether it is exported; not
		// exported keeps other apps' broadcasts for these actions from reaching it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(_sysreceiver_, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(_sysreceiver_, filter);
		}
		if (_telephony_ != null) {
			try {
				// Listening for call state can throw SecurityException without the phone-state
				// permission, so both modes are tried first.
				_telephony_.listen(_phonelistener_, PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
			} catch (SecurityException e) {
				// 无 READ_PHONE_STATE 权限时只监听数据连接
				_telephony_.listen(_phonelistener_, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
			}
		}
	}

	protected void unregister() {
		logger.trace(EVENT_STEPTAG_SRV_UNREGIST);
		unregisterReceiver(_sysreceiver_);
		if (_telephony_ != null) {
			// LISTEN_NONE stops both the call-state and data-connection callbacks on this listener
			// object.
			_telephony_.listen(_phonelistener_, PhoneStateListener.LISTEN_NONE);
		}
	}

	protected void startup() {
		logger.trace(EVENT_STEPTAG_SRV_STARTUP);
		Intent intent = new Intent(ACTION_HEART_BEAT_MESSAGE);
		// The package restriction makes the heartbeat broadcast reach this app's own receiver,
		// which is registered as not exported.
		intent.setPackage(getPackageName());
		_heartbeat_ = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The first beat falls about 40 s after startup, counted on elapsed time including sleep;
		// being inexact, the system may shift beats to batch them.
		_alarm_.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + HEARTBEAT_INTERVAL,
				HEARTBEAT_INTERVAL, _heartbeat_);
	}

	protected void shutdown() {
		logger.trace(EVENT_STEPTAG_SRV_SHUTDOWN);
		if (_heartbeat_ != null) {
			_alarm_.cancel(_heartbeat_);
			_heartbeat_ = null;
		}
		// shutdownNow interrupts running tasks and drops queued ones; a submit* call after this
		// throws RejectedExecutionException.
		_flowexecutor_.shutdownNow();
		_schdexecutor_.shutdownNow();
		_callexecutor_.shutdownNow();
	}

	protected void restart() {
		logger.trace(EVENT_STEPTAG_SRV_RESTART);
	}

	// ---------------------------------------- 任务 ----------------------------------------

	/**
	 * 顺序执行(单线程)
	 */
	public void submitFlowCaller(Runnable task) {
		// Tasks run one at a time in submission order, so each sees the effects of the ones before
		// it.
		_flowexecutor_.submit(task);
	}

	/**
	 * 延时 delay 秒执行
	 */
	public void submitSchdCaller(Runnable task, int delay) {
		// Delay is in seconds, so 3 means about 3000 ms; zero or a negative delay runs the task as
		// soon as a thread is free.
		_schdexecutor_.schedule(task, delay, TimeUnit.SECONDS);
	}

	/**
	 * 线程池执行
	 */
	public void submitCaller(Runnable task) {
		_callexecutor_.submit(task);
	}

	// ---------------------------------------- 事件 ----------------------------------------

	public abstract void on_sys_heartbeat();

	public abstract void on_net_connect(boolean mobile, boolean wifi);

	public abstract void on_net_disconn();

	public abstract void on_data_connect();

	public abstract void on_data_disconn();

	public abstract void on_phone_ringing();

	public abstract void on_phone_offhook();

	public abstract void on_phone_idle();

	public abstract void on_sys_lowbat(int batval);

	public abstract void on_app_launch();

	public abstract void on_app_quit();

	/**
	 * 应用内广播给界面
	 */
	private void broadcast(Intent intent) {
		// Setting the package makes the broadcast reach receivers in this app alone.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private final BroadcastReceiver _sysreceiver_ = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				ConnectivityManager connman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connman.getActiveNetworkInfo();
				// No active network (null) and a network not yet connected both take the
				// disconnect path.
				if (info != null && info.isConnected()) {
					// A connected network of another type, such as ethernet, gives
					// on_net_connect(false, false).
					boolean mobile = info.getType() == ConnectivityManager.TYPE_MOBILE;
					boolean wifi = info.getType() == ConnectivityManager.TYPE_WIFI;
					on_net_connect(mobile, wifi);
					Intent event = new Intent(EVENT_NET_CONNECT);
					event.putExtra(EVENT_EXTRA_NAME_MOBILE, mobile);
					event.putExtra(EVENT_EXTRA_NAME_WIFI, wifi);
					broadcast(event);
				} else {
					on_net_disconn();
					broadcast(new Intent(EVENT_NET_DISCONN));
				}
			} else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
				int batval = 0;
				// A null receiver reads the sticky battery-changed intent without registering
				// anything.
				Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				if (battery != null) {
					int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
					int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
					// Percentage of the scale: level 3 with scale 20 gives 15; a zero scale leaves
					// the raw level, and a missing battery intent leaves 0.
					batval = scale > 0 ? level * 100 / scale : level;
				}
				on_sys_lowbat(batval);
				Intent event = new Intent(EVENT_SYS_LOWBAT);
				event.putExtra(EVENT_EXTRA_NAME_BATVAL, batval);
				broadcast(event);
			} else if (ACTION_HEART_BEAT_MESSAGE.equals(action)) {
				on_sys_heartbeat();
				broadcast(new Intent(EVENT_SYS_HEARTBEAT));
			} else if (EVENT_APP_LAUNCH.equals(action)) {
				// Launch and quit call their hooks without rebroadcasting anything.
				on_app_launch();
			} else if (EVENT_APP_QUIT.equals(action)) {
				on_app_quit();
			}
		}
	};

	private final PhoneStateListener _phonelistener_ = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String number) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				on_phone_ringing();
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				on_phone_offhook();
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				on_phone_idle();
			}
		}

		@Override
		public void onDataConnectionStateChanged(int state) {
			// Connecting and suspended data states reach no hook.
			if (state == TelephonyManager.DATA_CONNECTED) {
				on_data_connect();
			} else if (state == TelephonyManager.DATA_DISCONNECTED) {
				on_data_disconn();
			}
		}
	};
}
