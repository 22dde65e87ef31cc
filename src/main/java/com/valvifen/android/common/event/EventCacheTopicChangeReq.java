/*
 * Request event holding one CacheTopic; the no-argument constructor leaves the topic null until
 * setTopic runs, while the other constructor stores the given topic directly.
 */
package com.valvifen.android.common.event;

import com.valvifen.android.common.persist.CacheTopic;

public class EventCacheTopicChangeReq {

	private CacheTopic topic;
	
	public EventCacheTopicChangeReq(){
		
	}
	
	public EventCacheTopicChangeReq(CacheTopic _topic){
		this.topic = _topic;
	}

	public CacheTopic getTopic() {
		return topic;
	}

	public void setTopic(CacheTopic topic) {
		this.topic = topic;
	}

}
