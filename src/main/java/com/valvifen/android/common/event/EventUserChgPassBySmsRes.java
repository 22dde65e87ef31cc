/*
 * Result event adding nothing to EventResult beyond its two constructors.
 */
package com.valvifen.android.common.event;

public class EventUserChgPassBySmsRes extends EventResult {

	public EventUserChgPassBySmsRes() {
		super();
	}

	public EventUserChgPassBySmsRes(int result, String message) {
		super(result, message);
	}

}
