/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb (not served by any registry): the
 * stored account of a platform. Nothing is stored (every value is null) unless a test has set the
 * platform as installed and it has authorised (see Platform).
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

	void putAll(HashMap<String, String> account) {
		values.putAll(account);
	}

	void clear() {
		values.clear();
	}
}
