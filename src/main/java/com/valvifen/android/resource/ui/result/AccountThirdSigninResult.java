/*
 * Specializes Result for AccountThirdSigninData, with a no-argument constructor and one forwarding
 * an error code and description to Result.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.AccountThirdSigninData;

public class AccountThirdSigninResult extends Result<AccountThirdSigninData> {

	public AccountThirdSigninResult() {
		super();
	}

	public AccountThirdSigninResult(int errorCode, String errorDesc) {
		super(errorCode, errorDesc);
	}

}
