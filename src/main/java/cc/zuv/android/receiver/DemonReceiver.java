/*
 * Routes incoming broadcasts to abstract hooks that a subclass implements. The keep-alive set
 * (demon message, heartbeat, boot completed, user present and connectivity change) calls
 * start_demon and then start_extra. The pusher message calls only start_pusher, and an action
 * equal to get_extra_name() calls only start_extra. Any other action, including a null one, is
 * ignored.
 */
package cc.zuv.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cc.zuv.android.ZuvConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 守护广播接收: 守护/心跳/开机/解锁/网络变化启动守护服务及扩展服务(未运行时), 推送消息启动推送, 扩展动作启动扩展服务
 */
public abstract class DemonReceiver extends BroadcastReceiver implements ZuvConfig {
	private static final Logger logger = LoggerFactory.getLogger(DemonReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		String actionname = intent.getAction();
		// getDataString gives null when the intent carries no data; it is passed on to the hooks
		// unchanged.
		String datastring = intent.getDataString();
		logger.trace("onReceive : " + actionname);
		// The constants are the receivers of equals, so a null action falls through every branch
		// without throwing.
		if (ACTION_DEMON_SERVICE_MESSAGE.equals(actionname)
				|| ACTION_HEART_BEAT_MESSAGE.equals(actionname)
				|| Intent.ACTION_BOOT_COMPLETED.equals(actionname)
				|| Intent.ACTION_USER_PRESENT.equals(actionname)
				|| ConnectivityManager.CONNECTIVITY_ACTION.equals(actionname)) {
			start_demon(context, actionname, datastring);
			start_extra(context, actionname, datastring);
		} else if (ACTION_PUSHER_SERVICE_MESSAGE.equals(actionname)) {
			start_pusher(context, actionname, datastring);
		} else if (actionname != null && actionname.equals(get_extra_name())) {
			// This branch is reached only when the action is not in the keep-alive set, so
			// start_extra runs at most once per broadcast.
			start_extra(context, actionname, datastring);
		}
	}

	/**
	 * 启动守护服务
	 */
	protected abstract void start_demon(Context context, String actionname, String datastring);

	/**
	 * 启动推送
	 */
	protected abstract void start_pusher(Context context, String actionname, String datastring);

	/**
	 * 启动扩展服务
	 */
	protected abstract void start_extra(Context context, String actionname, String datastring);

	/**
	 * 扩展动作名
	 */
	protected abstract String get_extra_name();
}
