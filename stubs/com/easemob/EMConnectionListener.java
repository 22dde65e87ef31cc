/*
 * Stand-in for the easemob IM SDK's com.easemob.EMConnectionListener (not served by any
 * registry): the IM connection going up or down.
 */
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}
