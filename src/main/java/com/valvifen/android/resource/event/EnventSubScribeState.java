/*
 * Event object that pairs an author user id with a subscription flag.
 */
package com.valvifen.android.resource.event;

/**
 * 订阅状态 event
 */

public class EnventSubScribeState {
	
	private long  authoruserid;
	private boolean subscribestate;
	
	/**
	 * Leaves authoruserid at 0 and subscribestate false until the setters are called.
	 */
	public EnventSubScribeState() {
    }



	public EnventSubScribeState(long authoruserid, boolean subscribestate) {
		super();
		this.authoruserid = authoruserid;
		this.subscribestate = subscribestate;
	}

	public long getAuthoruserid() {
		return authoruserid;
	}

	public void setAuthoruserid(long authoruserid) {
		this.authoruserid = authoruserid;
	}

	public boolean isSubscribestate() {
		return subscribestate;
	}

	public void setSubscribestate(boolean subscribestate) {
		this.subscribestate = subscribestate;
	}

	@Override
	public String toString() {
		return "EnventSubScribeState [authoruserid=" + authoruserid
				+ ", subscribestate=" + subscribestate + "]";
	}
	
	

}
