/*
 * Reads the app's own version name from the package manager, and returns an empty string when the
 * package lookup fails.
 */
package com.valvifen.android.resource.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 设备及应用信息
 */
public class DeviceInfo {

	/** 应用版本名称 */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
