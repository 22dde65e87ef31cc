/*
 * Stand-in for the easemob IM SDK's com.easemob.EMCallBack (not served by any registry): the
 * outcome of an asynchronous IM call.
 */
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
