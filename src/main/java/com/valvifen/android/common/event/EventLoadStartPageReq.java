/*
 * Request event with no data; the constructor only calls the Object constructor.
 */
package com.valvifen.android.common.event;

public class EventLoadStartPageReq {

	public EventLoadStartPageReq() {
		super();
	}
}
