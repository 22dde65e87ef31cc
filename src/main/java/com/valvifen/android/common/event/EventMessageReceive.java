/*
 * Event wrapping one received MessageItem; the reference passed in is stored and returned as is,
 * not copied.
 */
package com.valvifen.android.common.event;

import com.valvifen.android.common.persist.MessageItem;

public class EventMessageReceive {
	private MessageItem message;
	
	public EventMessageReceive(MessageItem message){
		this.message = message;
	}

	public MessageItem getMessage() {
		return message;
	}

	public void setMessage(MessageItem message) {
		this.message = message;
	}

}
