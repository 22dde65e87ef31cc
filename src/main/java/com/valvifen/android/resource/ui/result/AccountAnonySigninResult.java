/*
 * Specializes Result for AccountAnonySigninData, with a no-argument constructor and one forwarding
 * an error code and description to Result.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.AccountAnonySigninData;

public class AccountAnonySigninResult extends Result<AccountAnonySigninData> {

	public AccountAnonySigninResult() {
		super();
	}

	public AccountAnonySigninResult(int errorCode, String errorDesc) {
		super(errorCode, errorDesc);
	}

}
