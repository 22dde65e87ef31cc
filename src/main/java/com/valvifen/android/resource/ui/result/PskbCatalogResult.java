/*
 * Types Result with PskbCatalogData; the two constructors either call super() or hand an error
 * code and description upward.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.PskbCatalogData;

public class PskbCatalogResult extends Result<PskbCatalogData> {

    public PskbCatalogResult() {
        super();
    }

    public PskbCatalogResult(int errorCode, String errorDesc) {
        super(errorCode, errorDesc);
    }
}
