/*
 * Adds the sign-in payload to the Result envelope fields. data stays null when the reply carries
 * no data object.
 */
package com.valvifen.android.common.response.impl;

import com.valvifen.android.common.response.Result;
import com.valvifen.android.resource.ui.persist.AccountLoginSigninData;

/**
 * Reply of the third-party log-on (legacy envelope).
 */
public class Account3rdLoginSignin extends Result {

	private AccountLoginSigninData data;

	public AccountLoginSigninData getData() {
		return data;
	}

}
