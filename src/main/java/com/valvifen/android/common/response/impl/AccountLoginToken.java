package com.valvifen.android.common.response.impl;

import com.valvifen.android.common.response.Result;
import com.valvifen.android.resource.ui.persist.AccountLoginTokenData;

/**
 * Reply of the token renewal (legacy envelope).
 */
public class AccountLoginToken extends Result {

	/**
	 * The name matches the envelope's "data" key; the type holds the renewed token data.
	 */
	private AccountLoginTokenData data;

	public AccountLoginTokenData getData() {
		return data;
	}

}
