/*
 * Result event adding nothing to EventResult beyond its two constructors.
 */
package com.valvifen.android.common.event;

public class EventUserLogoutRes extends EventResult {

	public EventUserLogoutRes() {
		super();
	}

	public EventUserLogoutRes(int result, String message) {
		super(result, message);
	}
}
