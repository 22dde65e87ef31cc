/*
 * Request event for one MessageItem; the no-argument constructor leaves message null, so
 * setMessage must run before anything reads it.
 */
package com.valvifen.android.common.event;

import com.valvifen.android.common.persist.MessageItem;

public class EventMessageSendReq {
	

	public EventMessageSendReq(){
	}
	
	public EventMessageSendReq(MessageItem _message){
		this.message = _message;
	}
	
	private MessageItem message;

	public MessageItem getMessage() {
		return message;
	}

	public void setMessage(MessageItem message) {
		this.message = message;
	}

}
