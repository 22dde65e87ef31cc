/*
 * Specializes Result for PingpluspPayData; constructors either call super() or forward an error
 * code and description.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.PingpluspPayData;

public class PingpluspPayResult extends Result<PingpluspPayData> {

	public PingpluspPayResult() {
		super();
	}

	public PingpluspPayResult(int errorCode, String errorDesc) {
		super(errorCode, errorDesc);
	}

}
