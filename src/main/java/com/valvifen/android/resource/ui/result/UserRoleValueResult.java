/*
 * Binds Result to UserRoleValueData as its payload type.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.UserRoleValueData;

public class UserRoleValueResult extends Result<UserRoleValueData> {
    public UserRoleValueResult() {

    }

    /**
     * Passes code and msg unchanged to Result.
     */
    public UserRoleValueResult(int code, String msg){
        super(code, msg);
    }
}
