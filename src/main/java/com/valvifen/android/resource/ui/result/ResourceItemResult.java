/*
 * Types Result with Resource from the persist package as its payload.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.result.Result;

public class ResourceItemResult extends Result<Resource> {
    public ResourceItemResult() {

    }

    /**
     * Hands code and msg to Result unchanged.
     */
    public ResourceItemResult(int code, String msg){
        super(code, msg);
    }
}
