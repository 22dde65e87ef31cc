/*
 * Types Result with GslbServersData; the two constructors either call super() or hand an error
 * code and description upward.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.GslbServersData;

public class GslbServersResult extends Result<GslbServersData> {

    public GslbServersResult() {
        super();
    }

    public GslbServersResult(int errorCode, String errorDesc) {
        super(errorCode, errorDesc);
    }
}
