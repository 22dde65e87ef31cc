/*
 * Handles connectivity broadcasts by logging the details of the mobile, Wi-Fi and active networks,
 * then posting one EventConnectivityChange that summarises them on the default EventBus. A flag is
 * set only for a network the ConnectivityManager actually reports, and other flags keep the
 * event's defaults.
 */
package com.valvifen.android.common.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valvifen.android.common.event.EventConnectivityChange;

import de.greenrobot.event.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectivityReceiver extends BroadcastReceiver {

	private static final Logger logger = LoggerFactory.getLogger(ConnectivityReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		logger.debug("Action=" + action);
		final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		final NetworkInfo mobNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		final NetworkInfo wifiNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mobNetInfo != null) {
			NetworkInfo("Mobile ",mobNetInfo);
		}
		if (wifiNetInfo != null) {
			NetworkInfo("Wifi ",wifiNetInfo);
		}
		if (activeInfo != null) {
			NetworkInfo("Active ",activeInfo);
		}
		
		EventConnectivityChange event = new EventConnectivityChange();
		if (mobNetInfo != null) {
			// Only the CONNECTED state counts, so CONNECTING or SUSPENDED gives false.
			event.setMobile(mobNetInfo.getState() == NetworkInfo.State.CONNECTED ? true : false);
		}
		if (wifiNetInfo != null) {
			event.setWifi(wifiNetInfo.getState() == NetworkInfo.State.CONNECTED ? true : false);
		}
		if (activeInfo != null) {
			// Active is false only when both mobile and Wi-Fi info exist and both are
			// DISCONNECTED. For example, Wi-Fi CONNECTING with mobile DISCONNECTED still gives
			// true, and with no active network setActive is not called at all.
			boolean isNotConnect = mobNetInfo != null&& wifiNetInfo != null
					&& mobNetInfo.getState() == NetworkInfo.State.DISCONNECTED
					&& wifiNetInfo.getState() == NetworkInfo.State.DISCONNECTED;
			event.setActive(isNotConnect?false:true);
		}
		EventBus.getDefault().post(event);
	}
	
	/**
	 * Logs the type, subtype, reason, extra info and state of one network, each line prefixed by
	 * the tag.
	 */
	private void NetworkInfo(String tag,NetworkInfo nwInfo){

		logger.info(tag+"Network Type="+nwInfo.getTypeName()+"-"+nwInfo.getType());
		logger.info(tag+"Network SubType="+nwInfo.getSubtypeName()+"-"+nwInfo.getSubtype());
		logger.info(tag+"Network Reason="+nwInfo.getReason()+", Extra="+nwInfo.getExtraInfo());
		logger.info(tag+"Network State="+nwInfo.getState()+", DetailState="+nwInfo.getDetailedState());
	}
	
}
