/*
 * Holds a result code and a message. The two-argument constructor sets both at once; the empty one
 * leaves them at 0 and null until the setters fill them in.
 */
package com.valvifen.android.common.event;

/**
 * Base of the *Res events: a result code and its message.
 */
public class EventResult {

	private int resultCode;

	private String resultMsg;

	public EventResult() {
	}

	public EventResult(int resultCode, String resultMsg) {
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

}
