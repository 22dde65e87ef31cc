/*
 * Reads the device ID (IMEI) through TelephonyManager and returns "" instead of null or a
 * SecurityException.
 */
package cc.zuv.android.manager;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 电话信息
 */
public class TeleMan {

	private final TelephonyManager _teleman;

	public TeleMan(Context context) {
		_teleman = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 设备号(IMEI); 无 READ_PHONE_STATE 权限或取不到时为 ""
	 */
	public String getDeviceID() {
		try {
			String id = _teleman.getDeviceId();
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}
}
