/*
 * Result event reporting a result code and whether unread messages exist.
 */
package com.valvifen.android.common.event;

public class EventSelectedUnreadMessageRes extends EventResult {

	public EventSelectedUnreadMessageRes(int resultCode, boolean unreadmessage) {
		super();
		this.resultCode = resultCode;
		this.unreadmessage = unreadmessage;
	}
	
	
	/**
	 * The code from the constructor lives in this class's own field, because super() gets no
	 * arguments; the overridden getResultCode and setResultCode below read and write this field.
	 */
	private int resultCode;
	private boolean unreadmessage;
	
	@Override
	public int getResultCode() {
		return resultCode;
	}
	@Override
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	public boolean isUnreadmessage() {
		return unreadmessage;
	}
	public void setUnreadmessage(boolean unreadmessage) {
		this.unreadmessage = unreadmessage;
	}
}
