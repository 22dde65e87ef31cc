/*
 * Stand-in for the easemob IM SDK's com.easemob.chat.EMContactManager (not served by any
 * registry): holds the contact listener. No IM server is reachable here, so no contact event
 * ever arrives.
 */
package com.easemob.chat;

public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();

	private EMContactListener listener;

	public static EMContactManager getInstance() {
		return instance;
	}

	public void setContactListener(EMContactListener listener) {
		this.listener = listener;
	}
}
