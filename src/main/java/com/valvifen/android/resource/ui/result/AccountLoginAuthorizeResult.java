/*
 * Specializes Result for AccountLoginAuthorizeData; one constructor calls super() and the other
 * passes an error code and description up.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.AccountLoginAuthorizeData;

public class AccountLoginAuthorizeResult extends Result<AccountLoginAuthorizeData> {

	public AccountLoginAuthorizeResult() {
		super();
	}

	public AccountLoginAuthorizeResult(int errorCode, String errorDesc) {
		super(errorCode, errorDesc);
	}

}
