/*
 * Specializes Result for PingppPayData; constructors either call super() or forward an error code
 * and description.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.PingppPayData;

public class PingppPayResult extends Result<PingppPayData> {

	public PingppPayResult() {
		super();
	}

	public PingppPayResult(int errorCode, String errorDesc) {
		super(errorCode, errorDesc);
	}
}
