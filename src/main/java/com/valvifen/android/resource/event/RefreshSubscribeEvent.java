/*
 * Carries a user id and a subscribe state. The no-arg constructor leaves them at 0 and false, the
 * two-argument constructor sets both, and the setters can overwrite either.
 */
package com.valvifen.android.resource.event;

public class RefreshSubscribeEvent {
	
    private long userid;
	
	private boolean subscribestate;

	public RefreshSubscribeEvent(){
		
    }
	
	public RefreshSubscribeEvent(long userid, boolean subscribestate) {
		super();
		this.userid = userid;
		this.subscribestate = subscribestate;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public boolean isSubscribestate() {
		return subscribestate;
	}

	public void setSubscribestate(boolean subscribestate) {
		this.subscribestate = subscribestate;
	}






}
