/*
 * Listens for changes in the mobile data connection state and logs each new state as both its
 * number and a readable name. The switch branches for the four known states take no action, so
 * logging is the only effect.
 */
package com.valvifen.android.common.ui.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhoneStateChangeListener extends PhoneStateListener {
	private static final Logger logger = LoggerFactory.getLogger(PhoneStateChangeListener.class);

	
    @Override
    public void onDataConnectionStateChanged(int state) {
        super.onDataConnectionStateChanged(state);
        logger.debug("State = " + state + "," + getState(state));
        switch (state) {
        case TelephonyManager.DATA_DISCONNECTED:
        	break;
        case TelephonyManager.DATA_CONNECTING:
        	break;
        case TelephonyManager.DATA_CONNECTED:
        	break;
        case TelephonyManager.DATA_SUSPENDED:
        	break;
        }
    }
    
    /**
     * Maps the TelephonyManager DATA_* constants to their names for logging. Any other value, for
     * example a state added by a later platform, yields DATA_<UNKNOWN>.
     */
    private String getState(int state) {
    	 String stateStr = "DATA_<UNKNOWN>";
    	 switch (state) {
         case TelephonyManager.DATA_DISCONNECTED:
         	stateStr = "DATA_DISCONNECTED";
         	break;
         case TelephonyManager.DATA_CONNECTING:
         	stateStr = "DATA_CONNECTING";
         	break;
         case TelephonyManager.DATA_CONNECTED:
         	stateStr = "DATA_CONNECTED";
         	break;
         case TelephonyManager.DATA_SUSPENDED:
         	stateStr = "DATA_SUSPENDED";
         	break;
         }
    	 return stateStr;
    }
}
