/*
 * Binds Result to UserPositionData as its payload.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.UserPositionData;

public class UserPositionResult extends Result<UserPositionData> {
    public UserPositionResult() {

    }

    /**
     * Forwards code and msg to Result.
     */
    public UserPositionResult(int code, String msg){
        super(code, msg);
    }
}
