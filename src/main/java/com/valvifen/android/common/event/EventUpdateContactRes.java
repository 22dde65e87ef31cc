/*
 * Event, not derived from EventResult, pairing a user id with a needUpdate flag; the no-argument
 * constructor leaves them at 0 and false until the setters run.
 */
package com.valvifen.android.common.event;

public class EventUpdateContactRes {

	public EventUpdateContactRes(){
		
	}
	
	public EventUpdateContactRes(long userid,boolean needupdate){
		this.userId = userid;
		this.needUpdate = needupdate;
	}
	
	private long userId;
	
	private boolean needUpdate;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

}
