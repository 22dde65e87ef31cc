/*
 * Standalone result event, not derived from EventResult, that keeps its own result code and
 * message string, both set by the single constructor.
 */
package com.valvifen.android.common.event;

public class EventLoadResourceTypeRes {
	private int resultCode;
	private String mess;
	
	public EventLoadResourceTypeRes(int resultCode, String mess) {
		super();
		this.resultCode = resultCode;
		this.mess = mess;
	}
	public int getResultCode() {
		return resultCode;
	}
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	public String getMess() {
		return mess;
	}
	public void setMess(String mess) {
		this.mess = mess;
	}

}
