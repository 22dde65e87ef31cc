package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.CopyRightsData;

/**
 * Both constructors only call the matching Result constructor.
 */
public class CopyRightsResult extends Result<CopyRightsData> {
	
	public CopyRightsResult() {
		super();
	}

	public CopyRightsResult(int errorCode, String errorDesc) {
		super(errorCode, errorDesc);
	}

}
