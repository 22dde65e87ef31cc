/*
 * Types Result with the persist Version class; constructors either call super() or forward an
 * error code and description.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.persist.Version;
import com.valvifen.android.resource.result.Result;

public class AppVersionLatestResult extends Result<Version> {

	public AppVersionLatestResult() {
		super();
	}

	public AppVersionLatestResult(int errorCode, String errorDesc) {
		super(errorCode, errorDesc);
	}

}
