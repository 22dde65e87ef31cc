/*
 * Push engine error type extending ZuvException, taking a message and optionally a cause.
 */
package com.valvifen.engine.push;

import cc.zuv.ZuvException;

public class PushException extends ZuvException {
	private static final long serialVersionUID = -4295602904648678843L;

	public PushException(String msg) {
		super(msg);
	}
	
	public PushException(String msg, Throwable cause){
		super(msg, cause);
	}
}
