/*
 * Types Result with AccountLoginTokenData; the two constructors either call super() or hand an
 * error code and description upward.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.AccountLoginTokenData;

public class AccountLoginTokenResult extends Result<AccountLoginTokenData> {

	public AccountLoginTokenResult() {
		super();
	}

	public AccountLoginTokenResult(int errorCode, String errorDesc) {
		super(errorCode, errorDesc);
	}

}
