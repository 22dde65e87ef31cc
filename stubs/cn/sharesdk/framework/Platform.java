/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform (not served by any registry). No
 * platform client (WeChat, QQ, Weibo, ...) can be reached here: by default every platform reports
 * itself as not installed and not authorised, and authorize() reports an error to its listener on
 * the main thread. Only a test's own call (ShareSDK.setInstalled) marks a platform as installed
 * with the account it authorises; authorize() then stores that account (openid as the user id,
 * nickname, icon, token, unionid) and reports completion on the main thread.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_AUTHORIZING = 1;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;
	private HashMap<String, String> account;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The platform's client app is installed only when a test has set it so. */
	public boolean isClientValid() {
		return account != null;
	}

	/** A token is stored once the platform has authorised. */
	public boolean isAuthValid() {
		return db.getToken() != null;
	}

	public void removeAccount(boolean removeCookie) {
		db.clear();
	}

	/**
	 * The argument is ignored in this stub. In ShareSDK, true turns off authorisation through the
	 * client app in favour of web authorisation.
	 */
	public void SSOSetting(boolean disabled) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		final HashMap<String, String> authorised = account;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (authorised == null) {
					l.onError(Platform.this, ACTION_AUTHORIZING, new Throwable(name + " client not installed"));
					return;
				}
				db.putAll(authorised);
				l.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>(authorised));
			}
		});
	}

	public PlatformDb getDb() {
		return db;
	}

	/** Set by ShareSDK.setInstalled (a test's call): the account the installed client authorises. */
	void setAccount(HashMap<String, String> account) {
		this.account = account;
	}

	public static class ShareParams {
		private String text;
		private String imageUrl;

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
	}
}
