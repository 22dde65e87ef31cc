/*
 * Carries the current password and the new one, both set by the constructor and read back
 * unchanged.
 */
package com.valvifen.android.common.event;

/**
 * Request to change the password.
 */
public class EventUserChgPassReq {

	private String oldPass;

	private String newPass;

	public EventUserChgPassReq(String oldPass, String newPass) {
		this.oldPass = oldPass;
		this.newPass = newPass;
	}

	public String getOldPass() {
		return oldPass;
	}

	public String getNewPass() {
		return newPass;
	}

}
