/*
 * Result event adding nothing to EventResult beyond its two constructors.
 */
package com.valvifen.android.common.event;

public class EventUser3rdLogonRes extends EventResult{


	public EventUser3rdLogonRes() {
		super();
	}

	public EventUser3rdLogonRes(int result, String message) {
		super(result, message);
	}

}
