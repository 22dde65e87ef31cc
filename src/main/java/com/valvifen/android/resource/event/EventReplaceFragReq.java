/*
 * Event object that carries one replace flag, which is false unless set.
 */
package com.valvifen.android.resource.event;

public class EventReplaceFragReq {

	private boolean isReplace = false;

	/**
	 * Keeps the field's default value of false.
	 */
	public EventReplaceFragReq(){
	}
	public EventReplaceFragReq(boolean isReplace){
		this.isReplace = isReplace;
	}

	public boolean isReplace() {
		return isReplace;
	}

	public void setReplace(boolean isReplace) {
		this.isReplace = isReplace;
	}
}
