/*
 * Turns EVENT_* broadcasts into calls on the one Listener given at construction. Each recognised
 * action maps to exactly one listener method, and other actions are dropped. Network connect reads
 * two boolean extras and low battery reads one int extra, each with a default when the extra is
 * absent.
 */
package cc.zuv.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cc.zuv.android.ZuvConfig;

/**
 * 界面事件广播接收: 把 EVENT_* 广播转给监听者
 */
public class EventReceiver extends BroadcastReceiver implements ZuvConfig {

	/**
	 * 事件监听
	 */
	public interface Listener {
		void on_net_connect(boolean mobile, boolean wifi);

		void on_net_disconn();

		void on_sys_heartbeat();

		void on_sys_lowbat(int level);

		void on_app_launch();

		void on_app_quit();
	}

	/**
	 * Never replaced after construction; a null listener fails on the first recognised event.
	 */
	private final Listener _listener;

	public EventReceiver(Listener listener) {
		this._listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (EVENT_NET_CONNECT.equals(action)) {
			// Missing extras read as false, so a connect event without them reports neither mobile
			// nor wifi.
			_listener.on_net_connect(intent.getBooleanExtra(EVENT_EXTRA_NAME_MOBILE, false),
					intent.getBooleanExtra(EVENT_EXTRA_NAME_WIFI, false));
		} else if (EVENT_NET_DISCONN.equals(action)) {
			_listener.on_net_disconn();
		} else if (EVENT_SYS_HEARTBEAT.equals(action)) {
			_listener.on_sys_heartbeat();
		} else if (EVENT_SYS_LOWBAT.equals(action)) {
			// A missing battery extra reports level 0.
			_listener.on_sys_lowbat(intent.getIntExtra(EVENT_EXTRA_NAME_BATVAL, 0));
		} else if (EVENT_APP_LAUNCH.equals(action)) {
			_listener.on_app_launch();
		} else if (EVENT_APP_QUIT.equals(action)) {
			_listener.on_app_quit();
		}
	}
}
