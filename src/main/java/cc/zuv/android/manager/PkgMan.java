/*
 * Looks up installed packages through PackageManager. Every public method goes through info, which
 * turns NameNotFoundException into null, so a missing package shows as false, null or 0.
 */
package cc.zuv.android.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用包信息
 */
public class PkgMan {

	private final PackageManager _pkgman;

	public PkgMan(Context context) {
		_pkgman = context.getPackageManager();
	}

	private PackageInfo info(String pkgname) {
		try {
			// Flags 0 fetch only the basic PackageInfo, which already holds versionName and
			// versionCode.
			return _pkgman.getPackageInfo(pkgname, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public boolean isInstalled(String pkgname) {
		return info(pkgname) != null;
	}

	/**
	 * 未安装时为 null
	 */
	public String getVerName(String pkgname) {
		PackageInfo info = info(pkgname);
		return info == null ? null : info.versionName;
	}

	/**
	 * 未安装时为 0
	 */
	public int getVerCode(String pkgname) {
		PackageInfo info = info(pkgname);
		return info == null ? 0 : info.versionCode;
	}
}
