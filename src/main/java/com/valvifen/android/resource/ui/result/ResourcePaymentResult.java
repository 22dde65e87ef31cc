/*
 * The payload is PaymentResult from the ui.persist package, which is a separate class despite the
 * similar name.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.PaymentResult;

public class ResourcePaymentResult extends Result<PaymentResult> {
    public ResourcePaymentResult() {
    }

    /**
     * Forwards code and msg to Result.
     */
    public ResourcePaymentResult(int code, String msg){
        super(code, msg);
    }
}
