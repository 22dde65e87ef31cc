/*
 * Request event carrying account and encpass strings plus anonymous and background flags, built
 * through three overloaded constructors, each setting one field more than the previous.
 */
package com.valvifen.android.common.event;

public class EventUpdateDispatchReq {

	/**
	 * Two-argument form: anonymous and background stay false, the Java default for boolean fields.
	 */
	public EventUpdateDispatchReq(String _account,String _encpass){
		this.account = _account;
		this.encpass = _encpass;
	}
	
	/**
	 * background stays false here; only the four-argument form sets it.
	 */
	public EventUpdateDispatchReq(String _account,String _encpass,boolean _anonymous){
		this.account = _account;
		this.encpass = _encpass;
		this.anonymous = _anonymous;
	}
	
	public EventUpdateDispatchReq(String _account,String _encpass,boolean _anonymous,boolean _background){
		this.account = _account;
		this.encpass = _encpass;
		this.anonymous = _anonymous;
		this.background = _background;
	}
	
	/**
	 * Strings are stored as given; nothing here rejects null or empty values.
	 */
	private String account;
	
	private String encpass;
	
	private boolean anonymous;
	
	private boolean background;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getEncpass() {
		return encpass;
	}

	public void setEncpass(String encpass) {
		this.encpass = encpass;
	}

	public boolean isBackground() {
		return background;
	}

	public void setBackground(boolean background) {
		this.background = background;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}
}
