/*
 * Receives a response's status code and headers, plus an error message on failure.
 */
package com.valvifen.android.common.smarthttp;

import org.apache.http.Header;

public interface SmartHeadCallback 
{
	public void onSuccess(int statuscode,Header[] headers);
	public void onFailure(int statuscode,Header[] headers,String error);
}
