/*
 * Event object that carries one topic id, set in the constructor and changeable later.
 */
package com.valvifen.android.resource.event;

public class EnventCommentBack {
	
	private long topicid;
	
	public EnventCommentBack(long topicid){
		this.topicid = topicid;
	}

	public long getTopicid() {
		return topicid;
	}

	public void setTopicid(long topicid) {
		this.topicid = topicid;
	}

}
