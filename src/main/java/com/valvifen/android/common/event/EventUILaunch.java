/*
 * Event with no fields; posting an instance is the whole signal.
 */
package com.valvifen.android.common.event;

public class EventUILaunch {

	public EventUILaunch() {
		super();
	}
}
