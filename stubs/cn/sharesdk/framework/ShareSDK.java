/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (not served by any registry): keeps one
 * Platform per name, each of them not installed (see Platform). Only a test's own call to
 * setInstalled marks a platform as installed with the account it authorises; reset puts every
 * platform back to not installed.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

	private static Context context;
	private static final HashMap<String, Platform> platforms = new HashMap<>();

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}

	public static Platform getPlatform(Context ctx, String name) {
		return getPlatform(name);
	}

	/** For a test's own call only: the platform counts as installed and authorises this account. */
	public static synchronized void setInstalled(String name, String openid, String nickname, String icon, String token, String unionid) {
		HashMap<String, String> account = new HashMap<>();
		account.put("userID", openid);
		account.put("nickname", nickname);
		account.put("icon", icon);
		account.put("token", token);
		account.put("unionid", unionid);
		getPlatform(name).setAccount(account);
	}

	/** For a test's own call only: every platform not installed and not authorised again. */
	public static synchronized void reset() {
		platforms.clear();
	}
}
