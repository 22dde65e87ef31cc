/*
 * Binds Result to SmsCodeData as its payload type.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.SmsCodeData;

public class SmsCodeResult extends  Result<SmsCodeData> {

    public SmsCodeResult() {

    }

    /**
     * Passes code and msg to Result unchanged.
     */
    public SmsCodeResult(int code, String msg){
        super(code, msg);
    }
}
