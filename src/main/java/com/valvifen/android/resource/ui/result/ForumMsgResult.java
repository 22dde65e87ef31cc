/*
 * Specializes Result for ForumMsgData; one constructor is empty, the other forwards an error code
 * and description.
 */
package com.valvifen.android.resource.ui.result;

import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.ForumMsgData;

public class ForumMsgResult extends Result<ForumMsgData> {
	
	public ForumMsgResult() {
		super();
	}

	public ForumMsgResult(int errorCode, String errorDesc) {
		super(errorCode, errorDesc);
	}
	
}
