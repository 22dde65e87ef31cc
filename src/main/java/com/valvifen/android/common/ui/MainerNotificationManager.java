/*
 * Posts and cancels status-bar notifications through the system NotificationManager, reusing one
 * NotificationCompat builder for every post. The icon setters store values that notify uses; when
 * they are unset, notify falls back to library drawables and keeps them in the fields.
 * getSessionNotificationId turns a session token and direction into an int id, so the same pair
 * always maps to the same notification slot and replaces it.
 */
package com.valvifen.android.common.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.valvifen.android.common.R;

import java.util.Locale;

public class MainerNotificationManager {
	private Context mcontext;
	private NotificationManager notifyMgr;
	/**
	 * A single builder is shared by all notify calls, so settings from one call, such as a content
	 * intent, carry over into later calls unless they are overwritten.
	 */
	private NotificationCompat.Builder builder; 
	/**
	 * 0 means unset, and notify then substitutes ic_notifier and stores it here.
	 */
	private int smalliconid;
	/**
	 * Null means unset, and notify then decodes ic_notifier_default once and keeps the bitmap here
	 * for later calls.
	 */
	private Bitmap largeicon;
	
	public MainerNotificationManager(Context context){
		this.mcontext = context;
		this.notifyMgr = (NotificationManager) mcontext.getSystemService(Context.NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(mcontext);
	}
	
	public void setSmallIcon(int resid){
		this.smalliconid = resid;
	}
	
	public void setLargeIcon(Bitmap bmp){
		this.largeicon = bmp;
	}

	public void notify(int notifierid,String title,String text,ComponentName component){
		if(null != notifyMgr){
			int defaults = 0;
			//设置使用声音.
			defaults |= Notification.DEFAULT_SOUND;
        	//设置使用灯光
        	defaults |= Notification.DEFAULT_LIGHTS;
        	//设置使用默认震动
        	defaults |= Notification.DEFAULT_VIBRATE;
        	
			builder.setContentTitle(title);
			builder.setContentText(text);
			builder.setTicker("新消息");
			builder.setWhen(System.currentTimeMillis());
			builder.setAutoCancel(true);
			builder.setDefaults(defaults);
			
			if(shouldUseVibration()){
				//设置使用震动.
				long[] pattern = {0, 200, 250, 200};
				// The pattern is in milliseconds: wait 0, vibrate 200, pause 250, vibrate 200.
				builder.setVibrate(pattern);
            }
			if(smalliconid == 0){
				smalliconid = R.drawable.ic_notifier;
			}
			builder.setSmallIcon(smalliconid);
			
			if(largeicon == null){
				largeicon = BitmapFactory.decodeStream(mcontext.getResources().openRawResource(R.drawable.ic_notifier_default));
			}
			builder.setLargeIcon(largeicon);
			
			if(component != null){
				
				Intent intent = new Intent();
				intent.setComponent(component);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				// notifierid doubles as the request code, so each notification id gets its own
				// PendingIntent, and FLAG_UPDATE_CURRENT updates an existing one for the same id.
				PendingIntent pintent = PendingIntent.getActivity(mcontext, notifierid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentIntent(pintent);
			}

			Notification n = builder.build();
			notifyMgr.notify(notifierid, n);
		}  
	}
	
	public void cancel(int notifierid){
		if(null != notifyMgr){
			notifyMgr.cancel(notifierid);
		}
	}
	
	public void cancelAll(){
		if(null != notifyMgr){
			notifyMgr.cancelAll();
		}
	}
	
    private boolean shouldUseVibration(){
        return true;
    }
    
	/**
	 * For example, token a with direction 1 gives the key a_1, and the hash runs 97, then
	 * 97*131+95=12802, then 12802*131+49=1677111.
	 */
	public int getSessionNotificationId(String sessiontoken,int sessiondirection) {
		String key = getSessionKey(sessiontoken,sessiondirection);
		int id = (int)hashBKDR(key);
		return id;
	}
	
	/**
	 * The hash multiplies by 131 and adds each char. Long arithmetic wraps on overflow for long
	 * keys, and the int cast keeps only the low 32 bits.
	 */
	private long hashBKDR(final String s){
		 long seed = 131;     // 31 131 1313 13131 131313 etc..
		 long hash = 0;	
		 for (int i=0; i<s.length(); i++){
		     hash = (hash * seed) + s.charAt(i); 
		 }
		 return hash ;
	}
	
	private String getSessionKey(String sessiontoken,int sessiondirection)
	{
		// A fixed locale keeps the digit formatting the same on every device, so the same session
		// always yields the same key.
		return String.format(Locale.CHINESE, "%s_%d", sessiontoken,sessiondirection);
	}
}
