/*
 * Types Result with AccountUserGetData; the two constructors either call super() or hand an error
 * code and description upward.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.AccountUserGetData;

public class AccountUserGetResult extends Result<AccountUserGetData> {

	public AccountUserGetResult() {
		super();
	}

	public AccountUserGetResult(int errorCode, String errorDesc) {
		super(errorCode, errorDesc);
	}

}
