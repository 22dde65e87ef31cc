/*
 * Stand-in for the Getui push SDK's com.igexin.sdk.PushManager (not served by any registry). There
 * is no Getui service here: initialize/stopService do nothing, there is no client id, and no
 * receipt can be sent. (Payloads reach the app through its own GETUI_ACTION_GETMSG broadcast,
 * which GetuiReceiver sends.)
 */
package com.igexin.sdk;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushManager {
	private static final Logger logger = LoggerFactory.getLogger(PushManager.class);

	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		logger.info("initialize: no Getui push service");
	}

	public void stopService(Context context) {
	}

	public String getClientid(Context context) {
		return null;
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		return false;
	}
}
