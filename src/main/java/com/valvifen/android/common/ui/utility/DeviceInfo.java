/*
 * Static helpers that read device identifiers from system services: the telephony device id and
 * the Wi-Fi MAC address.
 */
package com.valvifen.android.common.ui.utility;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class DeviceInfo {
	public static String getDeviceId(Context context) {  
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
		String device_id = tm.getDeviceId();  
		// A null device id becomes an empty string, so callers can use the result without a null
		// check.
		if(device_id == null){
			device_id = "";
		}
		return device_id;  
	}  
	
	public static String getMacAddress(Context context) {  
		
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
		  
        WifiInfo wifiinfo = wifi.getConnectionInfo();  
        
        // Without connection info the result is an empty string, but a non-null info's MAC is
        // returned as the platform gives it.
        if(wifiinfo != null){
        	return wifiinfo.getMacAddress();  
        }
        return "";
	}  
}
