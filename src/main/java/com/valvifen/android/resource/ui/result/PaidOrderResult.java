/*
 * Specializes Result for PaidOrderData; constructors either call super() or forward an error code
 * and description.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.PaidOrderData;

public class PaidOrderResult extends Result<PaidOrderData> {

	public PaidOrderResult() {
		super();
	}

	public PaidOrderResult(int errorCode, String errorDesc) {
		super(errorCode, errorDesc);
	}

}
