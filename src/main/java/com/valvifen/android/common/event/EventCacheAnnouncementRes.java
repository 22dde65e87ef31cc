package com.valvifen.android.common.event;

/**
 * Result of publishing a cached announcement, tied to its request by eventId.
 */
public class EventCacheAnnouncementRes extends EventResult {

	private String eventId;

	/**
	 * The code and msg are held by EventResult. Only the id is kept here.
	 */
	public EventCacheAnnouncementRes(String eventid, int code, String msg) {
		super(code, msg);
		this.eventId = eventid;
	}

}
