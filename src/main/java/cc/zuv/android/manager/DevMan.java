/*
 * Reads device identity and build information. It gets ANDROID_ID from Settings.Secure through the
 * stored Context's content resolver and formats several Build fields into display strings.
 */
package cc.zuv.android.manager;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 设备信息
 */
public class DevMan {

	private final Context _context;

	public DevMan(Context context) {
		_context = context;
	}

	public String getAndroidID() {
		// Settings.Secure.getString returns null when the value is absent.
		return Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 厂商/品牌
	 */
	public String getVendorInfo() {
		// Manufacturer and brand joined by one space.
		return Build.MANUFACTURER + " " + Build.BRAND;
	}

	/**
	 * 型号
	 */
	public String getDeviceInfo() {
		return Build.MODEL;
	}

	/**
	 * 系统版本
	 */
	public String getVersionInfo() {
		// The release string and the API level, e.g. release 9 at API 28 gives "Android 9 (API
		// 28)".
		return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
	}

	/**
	 * One KEY=value pair per line, with no newline after the last SDK_INT entry.
	 */
	public String getDeviceDebugInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("BOARD=").append(Build.BOARD).append("\n");
		sb.append("BRAND=").append(Build.BRAND).append("\n");
		sb.append("DEVICE=").append(Build.DEVICE).append("\n");
		sb.append("DISPLAY=").append(Build.DISPLAY).append("\n");
		sb.append("FINGERPRINT=").append(Build.FINGERPRINT).append("\n");
		sb.append("HARDWARE=").append(Build.HARDWARE).append("\n");
		sb.append("MANUFACTURER=").append(Build.MANUFACTURER).append("\n");
		sb.append("MODEL=").append(Build.MODEL).append("\n");
		sb.append("PRODUCT=").append(Build.PRODUCT).append("\n");
		sb.append("RELEASE=").append(Build.VERSION.RELEASE).append("\n");
		sb.append("SDK_INT=").append(Build.VERSION.SDK_INT);
		return sb.toString();
	}
}
