/*
 * Specializes Result for AccountLoginSigninData, with a no-argument constructor and one forwarding
 * an error code and description to Result.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.AccountLoginSigninData;

public class AccountLoginSigninResult extends Result<AccountLoginSigninData> {

	public AccountLoginSigninResult() {
		super();
	}

	public AccountLoginSigninResult(int errorCode, String errorDesc) {
		super(errorCode, errorDesc);
	}

}
