/*
 * Wraps a single long resource id, set at construction and replaceable through setResid.
 */
package com.valvifen.android.resource.event;

public class OpenResEvent {
	
	private long resid;

	
	public OpenResEvent(long resid) {
		super();
		this.resid = resid;
	}

	public long getResid() {
		return resid;
	}

	public void setResid(long resid) {
		this.resid = resid;
	}

	

	

}
