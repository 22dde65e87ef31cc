/*
 * Reads the Wi-Fi connection's MAC and IPv4 address from WifiManager and returns "" when there is
 * no connection info.
 */
package cc.zuv.android.manager;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Locale;

/**
 * WIFI 信息
 */
public class WifiMan {

	private final WifiManager _wifiman;

	public WifiMan(Context context) {
		_wifiman = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 网卡 MAC, 取不到时为 ""
	 */
	public String getMacAddress() {
		WifiInfo info = _wifiman.getConnectionInfo();
		if (info == null || info.getMacAddress() == null) {
			return "";
		}
		return info.getMacAddress();
	}

	/**
	 * 点分十进制 IP, 取不到时为 ""
	 */
	public String getIpAddress() {
		WifiInfo info = _wifiman.getConnectionInfo();
		if (info == null) {
			return "";
		}
		int ip = info.getIpAddress();
		return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
	}
}
