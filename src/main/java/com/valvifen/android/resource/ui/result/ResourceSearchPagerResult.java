/*
 * Binds Result to ResourceSearchPagerData for typed search-page payloads.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.ResourceSearchPagerData;

public class ResourceSearchPagerResult extends Result<ResourceSearchPagerData> {
    public ResourceSearchPagerResult() {

    }

    /**
     * Passes code and msg unchanged to Result's constructor.
     */
    public ResourceSearchPagerResult(int code, String msg){
        super(code, msg);
    }
}
