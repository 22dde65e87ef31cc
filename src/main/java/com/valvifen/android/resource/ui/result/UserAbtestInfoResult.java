/*
 * Binds Result to UserAbtestInfoData as its payload type.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.UserAbtestInfoData;

public class UserAbtestInfoResult extends  Result<UserAbtestInfoData> {

    public UserAbtestInfoResult() {

    }

    /**
     * Forwards code and msg to Result without change.
     */
    public UserAbtestInfoResult(int code, String msg){
        super(code, msg);
    }

}
