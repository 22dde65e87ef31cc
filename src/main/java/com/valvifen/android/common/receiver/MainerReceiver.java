/*
 * Watches for the app's own message action, boot completion, user unlock and connectivity changes,
 * and on any of them checks whether MainerService is running and starts it with the message action
 * if not; any other action does nothing.
 */
package com.valvifen.android.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cc.zuv.android.manager.SrvMan;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.service.MainerService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainerReceiver extends BroadcastReceiver implements IConfig {
	private static final Logger logger = LoggerFactory.getLogger(MainerReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		String actionname = intent.getAction();
		if ("com.valvifen.android.common.action.message".equals(actionname)
				|| Intent.ACTION_BOOT_COMPLETED.equals(actionname)
				|| Intent.ACTION_USER_PRESENT.equals(actionname)
				|| ConnectivityManager.CONNECTIVITY_ACTION.equals(actionname)) {
			// A new SrvMan is built for each qualifying broadcast and queried by the service's
			// class name.
			SrvMan srvman = new SrvMan(context);
			boolean is_deamon_run = srvman
					.isServiceRunning(MainerService.class.getName());
			logger.info(context.getPackageName() + "/" + actionname + ":"
					+ is_deamon_run);
			if (!is_deamon_run) {// 尝试启动残废了的服务
				// The restart intent targets MainerService explicitly and reuses the message
				// action, which this receiver also listens for.
				Intent i = new Intent("com.valvifen.android.common.action.message", null, context,
						MainerService.class);
				try {
					context.startService(i);
				} catch (IllegalStateException e) {
					// From Android O on, the system refuses to start a service while the app is in
					// the background; the receiver then only logs it.
					logger.error(e.getMessage(), e);
				}
			}
		}

	}

}
