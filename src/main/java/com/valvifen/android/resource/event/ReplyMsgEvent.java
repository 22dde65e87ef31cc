/*
 * Wraps a single ForumMsg, passed to the constructor and replaceable through setMsg; null is
 * accepted.
 */
package com.valvifen.android.resource.event;

import com.valvifen.android.resource.persist.ForumMsg;

public class ReplyMsgEvent {
	
	private ForumMsg msg;


    public ReplyMsgEvent(ForumMsg msg){
    	this.msg=msg;
    }

	public ForumMsg getMsg() {
		return msg;
	}

	public void setMsg(ForumMsg msg) {
		this.msg = msg;
	}


}
