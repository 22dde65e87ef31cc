package com.valvifen.android.common.response.impl;

import com.valvifen.android.common.response.Result;
import com.valvifen.android.resource.ui.persist.AccountUserGetData;

/**
 * Reply of the user profile (legacy envelope).
 */
public class AccountUserGet extends Result {

	/**
	 * The field name data must match the key of the reply envelope.
	 */
	private AccountUserGetData data;

	public AccountUserGetData getData() {
		return data;
	}

}
