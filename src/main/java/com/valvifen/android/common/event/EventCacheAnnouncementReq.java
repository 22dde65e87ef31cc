/*
 * Request event wrapping one CacheAnnouncement; the no-argument constructor sets nothing, so the
 * announcement stays null until setCacheAnnouncement is called.
 */
package com.valvifen.android.common.event;

import com.valvifen.android.common.persist.CacheAnnouncement;

public class EventCacheAnnouncementReq {

	public EventCacheAnnouncementReq(){
	}
	
	private CacheAnnouncement cacheAnnouncement;

	public CacheAnnouncement getCacheAnnouncement() {
		return cacheAnnouncement;
	}

	public void setCacheAnnouncement(CacheAnnouncement cacheAnnouncement) {
		this.cacheAnnouncement = cacheAnnouncement;
	}

}
