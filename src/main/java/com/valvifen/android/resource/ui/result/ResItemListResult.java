/*
 * Fixes Result's type parameter to ResourceItemListInfo, giving callers a typed payload.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.persist.ResourceItemListInfo;
import com.valvifen.android.resource.result.Result;

public class ResItemListResult extends Result<ResourceItemListInfo> {
    public ResItemListResult() {

    }

    /**
     * Passes code and msg unchanged to Result.
     */
    public ResItemListResult(int code, String msg){
        super(code, msg);
    }
}
