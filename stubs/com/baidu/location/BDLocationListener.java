/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocationListener (not served by any
 * registry): receives the location fixes of a LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
