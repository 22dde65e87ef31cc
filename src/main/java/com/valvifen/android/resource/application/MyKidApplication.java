/*
 * Application subclass that, once the base application is created, sets analytics options and then
 * broadcasts a fixed action. It also gives the base class a launcher-icon bitmap for notifications
 * and a null component for every notification kind.
 */
package com.valvifen.android.resource.application;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valvifen.android.common.application.MainerApplication;
import com.valvifen.android.resource.R;
import com.umeng.analytics.MobclickAgent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyKidApplication extends MainerApplication {
	
	private static final Logger logger = LoggerFactory.getLogger(MyKidApplication.class);

	@Override
	public void onCreate() {
		super.onCreate();
		initial(getApplicationContext());
		startup();
	}

	private void initial(Context context) {
		logger.info("initial");
		MobclickAgent.setDebugMode(true);
		// Turns off Umeng's automatic activity-duration tracking.
		MobclickAgent.openActivityDurationTrack(false);
	}

	private void startup() {
		logger.info("startup");
		// Sent with no extras; any receiver registered for this action gets it on each application
		// start.
		Intent intent = new Intent("com.valvifen.android.resource.action.message");    	  
    	sendBroadcast(intent);          
	}
	
	@Override
	public Bitmap getNotifierLargeIcon() {
		// Decodes the launcher icon anew on each call.
		return BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.ic_launcher));
	}

	@Override
	public ComponentName getNotifierComponent(byte kind) {
		return null;
	}
}
