/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb (not served by any registry): the
 * stored account of a platform. No platform can be authorised here, so nothing is ever stored and
 * every value is null.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {

	private final HashMap<String, String> values = new HashMap<>();

	public String get(String key) {
		return values.get(key);
	}

	public String getUserId() {
		return values.get("userID");
	}

	public String getToken() {
		return values.get("token");
	}

	public String getUserName() {
		return values.get("nickname");
	}

	public String getUserIcon() {
		return values.get("icon");
	}

	void clear() {
		values.clear();
	}
}
