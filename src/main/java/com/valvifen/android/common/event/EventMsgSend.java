/*
 * Event carrying an EMMessage plus an isReSend flag, both set together by the only constructor, so
 * a first send and a resend share one event type.
 */
package com.valvifen.android.common.event;

import com.easemob.chat.EMMessage;

public class EventMsgSend {

	public EventMsgSend(EMMessage mess, boolean isReSend) {
		this.mess = mess;
		this.isReSend = isReSend;
	}
	
	private EMMessage mess;
	private boolean isReSend;
	
	public EMMessage getMess() {
		return mess;
	}
	public void setMess(EMMessage mess) {
		this.mess = mess;
	}
	public boolean isReSend() {
		return isReSend;
	}
	public void setReSend(boolean isReSend) {
		this.isReSend = isReSend;
	}
}
