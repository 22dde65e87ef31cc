package com.valvifen.android.common.response.impl;

import com.valvifen.android.common.response.Result;
import com.valvifen.android.resource.ui.persist.AccountAnonySigninData;

/**
 * Reply of the anonymous log-on (legacy envelope).
 */
public class AnonymSignin extends Result {

	/**
	 * The field name data must match the key of the reply envelope.
	 */
	private AccountAnonySigninData data;

	public AccountAnonySigninData getData() {
		return data;
	}

}
