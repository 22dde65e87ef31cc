/*
 * Implements the start hooks of DemonReceiver by launching services that are not already running.
 * start_demon starts MainerService and start_extra starts ThirdService, each with its own action
 * string, while start_pusher only logs. Each hook first asks SrvMan.isServiceRunning by class
 * name, so repeated calls do not start a second request to a running service.
 */
package com.valvifen.android.resource.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cc.zuv.android.manager.SrvMan;
import cc.zuv.android.receiver.DemonReceiver;

import com.valvifen.android.resource.MainerConfig;
import com.valvifen.android.resource.service.MainerService;
import com.valvifen.android.resource.service.ThirdService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainerReceiver extends DemonReceiver implements MainerConfig {
	private static final Logger logger = LoggerFactory.getLogger(MainerReceiver.class.getName());

	@Override
	protected void start_demon(final Context context, final String actionname, final String datastring) {
		logger.trace("start_demon");
		final String servname = MainerService.class.getName();
		SrvMan srvman = new SrvMan(context);
		boolean isrunning = srvman.isServiceRunning(servname);
		if (!isrunning) {
			final Intent srv_intent = new Intent("cc.zuv.android.action.demonservice.message", null, context, MainerService.class);
			// From Android 8.0 (API 26) an app in the background may not call startService, so the
			// foreground variant is used there; the started service must then call startForeground
			// within the platform's time limit.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(srv_intent);
			} else {
				context.startService(srv_intent);
			}
			logger.trace("start_demon - done");
		}
	}

	@Override
	protected void start_pusher(final Context context, final String actionname, final String datastring) {
		logger.trace("start_pusher");
	}

	@Override
	protected void start_extra(final Context context, final String actionname, final String datastring) {
		logger.trace("start_extra");
		final String servname = ThirdService.class.getName();
		SrvMan srvman = new SrvMan(context);
		boolean isrunning = srvman.isServiceRunning(servname);
		if (!isrunning) {
			final Intent srv_intent = new Intent("com.valvifen.android.resource.action.thirdservice.message", null, context, ThirdService.class);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(srv_intent);
			} else {
				context.startService(srv_intent);
			}
			logger.trace("start_extra - done");
		}
	}

	@Override
	protected String get_extra_name() {
		// Same action string as the ThirdService intent built in start_extra.
		return "com.valvifen.android.resource.action.thirdservice.message";
	}
}
