/*
 * Stand-in for the easemob IM SDK's com.easemob.chat.EMChat (not served by any registry): the
 * SDK's start. There is no IM service to start here; it keeps the settings the app gives it.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static final EMChat instance = new EMChat();

	private Context context;
	private boolean autoLogin = true;
	private boolean debugMode;

	public static EMChat getInstance() {
		return instance;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}
}
