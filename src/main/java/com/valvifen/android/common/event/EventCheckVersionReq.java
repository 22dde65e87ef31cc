/*
 * Request event with no data; the event type alone carries the meaning.
 */
package com.valvifen.android.common.event;

public class EventCheckVersionReq {

	public EventCheckVersionReq(){
	}
}
