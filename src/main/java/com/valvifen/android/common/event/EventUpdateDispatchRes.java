/*
 * Result event extending EventResult that carries account, encpass, anonymous and background; the
 * constructor chosen decides which of them are filled, and the rest keep null or false.
 */
package com.valvifen.android.common.event;

public class EventUpdateDispatchRes extends EventResult {

	private String account;
	
	private String encpass;
	
	private boolean anonymous;
	
	private boolean background;
	
	/**
	 * Sets no fields; EventResult's no-argument constructor runs implicitly.
	 */
	public EventUpdateDispatchRes(){
		
	}
	
	/**
	 * Only result and message are passed on; account and encpass stay null and both flags false.
	 */
	public EventUpdateDispatchRes(int result, String message) {
		super(result, message);
	}
	
	/**
	 * Fills the credentials, but anonymous and background stay false.
	 */
	public EventUpdateDispatchRes(int result, String message,String _account,String _encpass) {
		super(result, message);
		this.account = _account;
		this.encpass = _encpass;
	}
	
	public EventUpdateDispatchRes(int result, String message,String _account,String _encpass,boolean _anonymous,boolean _background) {
		super(result, message);
		this.account = _account;
		this.encpass = _encpass;
		this.anonymous = _anonymous;
		this.background = _background;
	}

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
