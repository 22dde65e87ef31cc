package com.valvifen.android.common.event;

/**
 * Result of publishing a cached topic, tied to its request by eventId.
 */
public class EventCacheTopicChangeRes extends EventResult {

	private String eventId;

	/**
	 * This form leaves eventId null, so the result carries no request id.
	 */
	public EventCacheTopicChangeRes(int code, String msg) {
		super(code, msg);
	}

	public EventCacheTopicChangeRes(String eventid, int code, String msg) {
		super(code, msg);
		this.eventId = eventid;
	}

}
