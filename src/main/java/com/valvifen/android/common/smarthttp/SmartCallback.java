/*
 * Receives a request's status code with either its parsed Result or an error message.
 */
package com.valvifen.android.common.smarthttp;

import com.valvifen.android.common.response.Result;

public interface SmartCallback<T extends Result>
{
	public void onSuccess(int status, T result);
	public void onFailure(int status, String error);
}
