/*
 * Types Result with ConfigStartPageData; the two constructors either call super() or hand an error
 * code and description upward.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.ConfigStartPageData;

public class ConfigStartPageResult extends Result<ConfigStartPageData> {

	public ConfigStartPageResult() {
		super();
	}

	public ConfigStartPageResult(int errorCode, String errorDesc) {
		super(errorCode, errorDesc);
	}

}
