/*
 * Result event adding nothing to EventResult beyond its two constructors.
 */
package com.valvifen.android.common.event;

public class EventUserChgPassRes extends EventResult {

	public EventUserChgPassRes() {
		super();
	}

	public EventUserChgPassRes(int result, String message) {
		super(result, message);
	}
	
}
