/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform (not served by any registry). No
 * platform client (WeChat, QQ, Weibo, ...) can be reached here: every platform reports itself as
 * not installed and not authorised, and authorize() reports an error to its listener on the main
 * thread.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public class Platform {

	public static final int ACTION_AUTHORIZING = 1;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The platform's client app is not installed. */
	public boolean isClientValid() {
		return false;
	}

	/** No token is stored. */
	public boolean isAuthValid() {
		return false;
	}

	public void removeAccount(boolean removeCookie) {
		db.clear();
	}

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
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onError(Platform.this, ACTION_AUTHORIZING, new Throwable(name + " client not installed"));
			}
		});
	}

	public PlatformDb getDb() {
		return db;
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
