/*
 * Builds and posts system notifications from settings stored on the instance: icons, sound,
 * vibration, auto-cancel and a session key. The short notify overloads derive the notification id
 * from the session key, using 0 when none is set, and pass everything to the full overload. That
 * overload configures one shared NotificationCompat.Builder and posts through NotificationManager,
 * so posting again under the same id replaces the earlier notification. cancel and cancelAll
 * remove notifications by id or all at once.
 */
package cc.zuv.android.ui.notifier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import cc.zuv.android.ZuvConfig;
import cc.zuv.lang.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotifierManager implements ZuvConfig {

	private static final Logger logger = LoggerFactory
			.getLogger(NotifierManager.class.getSimpleName());

	private Context mcontext;
	private NotificationManager notifyMgr;

	private Uri sounduri;
	private boolean usevibra = false;
	private boolean autocancel = true;

	/**
	 * One builder is reused across calls, so values set only conditionally, such as content info,
	 * sound or icons, keep whatever an earlier notify left in it.
	 */
	private NotificationCompat.Builder builder;

	private Bitmap largeicon;
	private int smalliconid;

	/**
	 * Notifications sharing a session key share an id, so a new message replaces the previous one
	 * for that session.
	 */
	private String sessionkey;

	public NotifierManager(Context context) {
		logger.trace("construct");
		mcontext = context;
		notifyMgr = (NotificationManager) mcontext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(mcontext);
	}

	public void setSmallIcon(int resid) {
		smalliconid = resid;
	}

	public void setLargeIcon(Bitmap bmp) {
		largeicon = bmp;
	}

	public void setUseVibra(boolean vibra) {
		usevibra = vibra;
	}

	public void setAutoCancel(boolean auto) {
		autocancel = auto;
	}

	public void setSoundUri(Uri uri) {
		sounduri = uri;
	}

	public void setSessionKey(String key) {
		sessionkey = key;
	}

	public int getNotifieridBySession(String key) {
		// A null key throws NullPointerException inside hashBKDR; the cast keeps only the low 32
		// bits of the hash.
		return (int) hashBKDR(key);
	}

	public void notify(Intent intent, String contenttitle, String contenttext) {
		int notifierid = 0;
		if (StringUtils.NotEmpty(sessionkey)) {
			notifierid = (int) hashBKDR(sessionkey);
		}
		notify(notifierid, intent, contenttitle, contenttext, "新消息", null);
	}

	public void notify(Intent intent, String contenttitle, String contenttext,
			String ticker) {
		int notifierid = 0;
		if (StringUtils.NotEmpty(sessionkey)) {
			notifierid = (int) hashBKDR(sessionkey);
		}
		notify(notifierid, intent, contenttitle, contenttext, ticker, null);
	}

	public void notify(Intent intent, String contenttitle, String contenttext,
			String ticker, String info) {
		int notifierid = 0;
		if (StringUtils.NotEmpty(sessionkey)) {
			notifierid = (int) hashBKDR(sessionkey);
		}
		notify(notifierid, intent, contenttitle, contenttext, ticker, info);
	}

	public void notify(int notifierid, Intent intent, String contenttitle,
			String contenttext, String ticker, String info) {

		if (notifyMgr != null) {
			// default vibrate, lights and sound
			int defaultType = 0;
			defaultType |= Notification.DEFAULT_LIGHTS
					| Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			// Default lights, sound and vibration are requested on every notification.
			builder.setDefaults(defaultType);

			builder.setContentTitle(contenttitle);
			builder.setContentText(contenttext);
			builder.setTicker(ticker);
			builder.setWhen(System.currentTimeMillis());
			builder.setAutoCancel(autocancel);

			if (info != null) {
				builder.setContentInfo(info);
			}
			if (sounduri != null) {
				builder.setSound(sounduri);
			}
			if (usevibra) {
				// Vibrates with no delay for 200 ms, pauses 250 ms, then vibrates 200 ms.
				long[] pattern = { 0, 200, 250, 200 };
				builder.setVibrate(pattern);
			}
			// An id of 0 or less leaves the builder's small icon unchanged.
			if (smalliconid > 0) {
				builder.setSmallIcon(smalliconid);
			}
			if (largeicon != null) {
				builder.setLargeIcon(largeicon);
			}

			if (intent != null) {
				// The notification id doubles as the request code, and FLAG_UPDATE_CURRENT makes a
				// matching pending intent take the new intent's extras.
				PendingIntent pendingIntent = PendingIntent.getActivity(
						mcontext, notifierid, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentIntent(pendingIntent);
			}

			// Posting under an id already shown replaces that notification.
			notifyMgr.notify(notifierid, builder.build());
		}
	}

	public void cancel(int notifierid) {
		if (notifyMgr != null) {
			notifyMgr.cancel(notifierid);
		}
	}

	public void cancelAll() {
		if (notifyMgr != null) {
			notifyMgr.cancelAll();
		}
	}

	private long hashBKDR(String str) {
		long seed = 131;
		long hash = 0;

		for (int i = 0; i < str.length(); i++) {
			// The multiplication overflows silently for long strings; for example "ab" gives 97 *
			// 131 + 98 = 12805.
			hash = (hash * seed) + str.charAt(i);
		}
		return hash;
	}

}
