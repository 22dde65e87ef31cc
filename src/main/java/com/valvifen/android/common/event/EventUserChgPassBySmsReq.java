package com.valvifen.android.common.event;

/**
 * Request to set a new password with an SMS code.
 */
public class EventUserChgPassBySmsReq {

	private String mobile;

	private String smsCode;

	private String newPass;

	/**
	 * The SMS code takes the place of the old password. All three strings are kept unchecked.
	 */
	public EventUserChgPassBySmsReq(String mobile, String smsCode, String newPass) {
		this.mobile = mobile;
		this.smsCode = smsCode;
		this.newPass = newPass;
	}

	public String getMobile() {
		return mobile;
	}

	public String getSmsCode() {
		return smsCode;
	}

	public String getNewPass() {
		return newPass;
	}

}
