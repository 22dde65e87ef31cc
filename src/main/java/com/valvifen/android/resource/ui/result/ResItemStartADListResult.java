/*
 * Types Result with ResourceItemStartADListInfo, which is declared in this same package, so it
 * needs no import.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;

public class ResItemStartADListResult extends Result<ResourceItemStartADListInfo> {
    public ResItemStartADListResult() {

    }

    public ResItemStartADListResult(int code, String msg){
        super(code, msg);
    }
}
