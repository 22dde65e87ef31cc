package com.valvifen.android.common.response.impl;

import com.valvifen.android.common.response.Result;
import com.valvifen.android.resource.ui.persist.AccountLoginAuthorizeData;

/**
 * Reply of the authorize step of the log-on (legacy envelope).
 */
public class AccountLoginAuthorize extends Result {

	/**
	 * The field name must match the envelope's "data" key.
	 */
	private AccountLoginAuthorizeData data;

	public AccountLoginAuthorizeData getData() {
		return data;
	}

}
