/*
 * Binds Result to ResourcePagerData so paged responses carry a typed payload.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.ResourcePagerData;

public class ResourcePagerResult extends Result<ResourcePagerData> {
    public ResourcePagerResult() {

    }

    /**
     * Passes code and msg to Result.
     */
    public ResourcePagerResult(int code, String msg){
        super(code, msg);
    }
}
