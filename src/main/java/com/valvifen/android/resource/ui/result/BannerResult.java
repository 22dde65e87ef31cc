/*
 * Specializes Result for BannerData; one constructor is empty, the other forwards an error code
 * and description.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.BannerData;

public class BannerResult extends Result<BannerData> {

	public BannerResult() {
		super();
	}

	public BannerResult(int errorCode, String errorDesc) {
		super(errorCode, errorDesc);
	}

}
