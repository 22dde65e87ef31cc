/*
 * Binds Result to UserNotifySettingData as its payload type.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.UserNotifySettingData;

public class UserNotifySettingResult extends Result<UserNotifySettingData> {

    public UserNotifySettingResult() {

    }

    /**
     * Passes code and msg through to Result unchanged.
     */
    public UserNotifySettingResult(int code, String msg){
        super(code, msg);
    }

}
