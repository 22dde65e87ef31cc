/*
 * Specializes Result for BannerData2; one constructor is empty, the other forwards an error code
 * and description.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.BannerData2;

public class BannerResult2 extends Result<BannerData2> {

	public BannerResult2() {
		super();
	}

	public BannerResult2(int errorCode, String errorDesc) {
		super(errorCode, errorDesc);
	}

}
