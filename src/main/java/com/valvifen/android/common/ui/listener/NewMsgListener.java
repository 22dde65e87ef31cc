/*
 * Logs and forwards every Easemob notifier event unchanged to the default EventBus, so subscribers
 * receive the SDK's own event objects.
 */
package com.valvifen.android.common.ui.listener;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.valvifen.android.common.IConfig;

import de.greenrobot.event.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewMsgListener implements EMEventListener,IConfig{
	private static final Logger logger = LoggerFactory.getLogger(ContactListener.class);

	
	@Override
	public void onEvent(EMNotifierEvent event) {
		logger.info("onEvent");
		EventBus.getDefault().post(event);
	}
}
