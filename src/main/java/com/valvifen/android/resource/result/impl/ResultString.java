/*
 * Result with a String payload, passing the empty and error-code constructors through.
 */
package com.valvifen.android.resource.result.impl;

import com.valvifen.android.resource.result.Result;

public class ResultString extends Result<String> {

	public ResultString() {
		super();
	}

	public ResultString(int errcode, String message) {
		super(errcode, message);
	}
}
