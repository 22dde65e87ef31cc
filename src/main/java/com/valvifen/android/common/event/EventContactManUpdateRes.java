/*
 * Result event adding nothing to EventResult beyond its two constructors.
 */
package com.valvifen.android.common.event;

public class EventContactManUpdateRes extends EventResult {

	public EventContactManUpdateRes() {
		super();
	}

	public EventContactManUpdateRes(int result, String message) {
		super(result, message);
	}
	
}
