package com.valvifen.android.common.event;

/**
 * Result of the IM log-on; its message is read through getResultMess.
 */
public class EventLoginHuanXinRes {

	private int resultCode;

	private String resultMess;

	/**
	 * This does not extend EventResult, so handlers of EventResult do not receive it. Use its own
	 * getters.
	 */
	public EventLoginHuanXinRes(int resultCode, String resultMess) {
		this.resultCode = resultCode;
		this.resultMess = resultMess;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMess() {
		return resultMess;
	}

}
