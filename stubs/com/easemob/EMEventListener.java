/*
 * Stand-in for the easemob IM SDK's com.easemob.EMEventListener (not served by any registry):
 * receives IM events (new messages, ...).
 */
package com.easemob;

public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
