/*
 * Reports whether the active network is available, connected, or connected over Wi-Fi. Each check
 * reads ConnectivityManager's current NetworkInfo and returns false when there is no active
 * network.
 */
package cc.zuv.android.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接管理
 */
public class ConnMan {

	private final ConnectivityManager _connman;

	public ConnMan(Context context) {
		_connman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * 当前网络可用
	 */
	public boolean isActiveAvailable() {
		NetworkInfo info = _connman.getActiveNetworkInfo();
		// Available means a connection is possible; it need not be established, which
		// isActiveConnected checks.
		return info != null && info.isAvailable();
	}

	/**
	 * 当前网络已连接
	 */
	public boolean isActiveConnected() {
		NetworkInfo info = _connman.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络为已连接的 WIFI
	 */
	public boolean isWifiConnected() {
		NetworkInfo info = _connman.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
