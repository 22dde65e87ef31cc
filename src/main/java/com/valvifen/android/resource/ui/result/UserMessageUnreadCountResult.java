/*
 * Binds Result to UserMessageUnreadCountData, which is separate from the unread-info payload type.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.UserMessageUnreadCountData;

public class UserMessageUnreadCountResult extends Result<UserMessageUnreadCountData> {

    public UserMessageUnreadCountResult() {

    }

    /**
     * Hands code and msg to Result's constructor unchanged.
     */
    public UserMessageUnreadCountResult(int code, String msg){
        super(code, msg);
    }

}
