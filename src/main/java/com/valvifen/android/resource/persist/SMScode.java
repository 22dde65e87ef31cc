package com.valvifen.android.resource.persist;

import com.valvifen.android.common.response.Result;
import com.valvifen.android.resource.ui.persist.SmsCodeData;

/**
 * Reply of the SMS code request (legacy envelope).
 */
public class SMScode extends Result {

	/**
	 * Stays null unless the reply fills it.
	 */
	private SmsCodeData data;

	public SmsCodeData getData() {
		return data;
	}

}
