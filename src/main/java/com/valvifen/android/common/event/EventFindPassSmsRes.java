package com.valvifen.android.common.event;

/**
 * Result of asking an SMS code to retrieve the password; mobile and smsCode are set on success.
 */
public class EventFindPassSmsRes extends EventResult {

	private String mobile;

	private String smsCode;

	/**
	 * Failure form: mobile and smsCode stay null, so getSmsCode returns null.
	 */
	public EventFindPassSmsRes(int code, String msg) {
		super(code, msg);
	}

	/**
	 * Success form: the code to verify is read back through getSmsCode.
	 */
	public EventFindPassSmsRes(int code, String msg, String mobile, String smscode) {
		super(code, msg);
		this.mobile = mobile;
		this.smsCode = smscode;
	}

	public String getSmsCode() {
		return smsCode;
	}

}
