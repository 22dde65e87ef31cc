/*
 * Bridges Easemob connection callbacks to EventBus: each connect or disconnect is logged and then
 * republished as an EventIMConnection on the default bus.
 */
package com.valvifen.android.common.ui.listener;

import com.easemob.EMConnectionListener;
import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.event.EventIMConnection;

import de.greenrobot.event.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IMConnectionListener implements EMConnectionListener,IConfig{

	private static final Logger logger = LoggerFactory.getLogger(IMConnectionListener.class);

	@Override
	public void onConnected() {
		logger.info("onConnected");
		// A successful connection is reported with the code 1, while a disconnect carries the
		// SDK's own error code.
		EventIMConnection event = new EventIMConnection(1);
		EventBus.getDefault().post(event);
	}

	@Override
	public void onDisconnected(int error) {
		logger.info("onDisconnected");
		EventIMConnection event = new EventIMConnection(error);
		EventBus.getDefault().post(event);
	}
}
