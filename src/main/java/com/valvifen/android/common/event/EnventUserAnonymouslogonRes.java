/*
 * Result event with no fields of its own; the result code and message go to EventResult.
 */
package com.valvifen.android.common.event;

public class EnventUserAnonymouslogonRes extends EventResult{


	public EnventUserAnonymouslogonRes() {
		super();
	}

	public EnventUserAnonymouslogonRes(int result, String message) {
		super(result, message);
	}

}
