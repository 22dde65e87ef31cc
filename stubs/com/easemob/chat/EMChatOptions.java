/*
 * Stand-in for the easemob IM SDK's com.easemob.chat.EMChatOptions (not served by any registry):
 * the chat settings the app sets.
 */
package com.easemob.chat;

public class EMChatOptions {

	private boolean useRoster = true;
	private int numberOfMessagesLoaded = 20;

	public void setUseRoster(boolean useRoster) {
		this.useRoster = useRoster;
	}

	public void setNumberOfMessagesLoaded(int number) {
		this.numberOfMessagesLoaded = number;
	}
}
