package com.valvifen.android.resource.ui.persist;

/**
 * Data of the SMS code reply.
 */
public class SmsCodeData {

	/**
	 * Null until something fills it; there is no setter.
	 */
	private String smscode;

	public String getSmscode() {
		return smscode;
	}

}
