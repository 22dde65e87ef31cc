/*
 * Binds Result to TagResourcePagerData as its typed payload.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.TagResourcePagerData;

public class TagResourcePagerResult extends Result<TagResourcePagerData> {
    public TagResourcePagerResult() {

    }

    /**
     * Passes code and msg straight to Result's constructor.
     */
    public TagResourcePagerResult(int code, String msg){
        super(code, msg);
    }
}
