/*
 * Binds Result to UserMessageUnreadInfoData, which is separate from the unread-count payload type.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.UserMessageUnreadInfoData;

public class UserMessageUnreadInfoResult extends Result<UserMessageUnreadInfoData> {

    public UserMessageUnreadInfoResult() {

    }

    /**
     * Hands code and msg to Result's constructor unchanged.
     */
    public UserMessageUnreadInfoResult(int code, String msg){
        super(code, msg);
    }

}
