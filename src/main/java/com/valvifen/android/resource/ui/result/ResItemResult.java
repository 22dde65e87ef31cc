/*
 * Fixes Result's type parameter to ResourceItemInfo for a single-item payload.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.persist.ResourceItemInfo;
import com.valvifen.android.resource.result.Result;

public class ResItemResult extends Result<ResourceItemInfo> {
    public ResItemResult() {

    }

    /**
     * Forwards code and msg straight to Result.
     */
    public ResItemResult(int code, String msg){
        super(code, msg);
    }
}
