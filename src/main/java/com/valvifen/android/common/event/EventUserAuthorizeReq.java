/*
 * Request event carrying account and encpass strings plus a background flag.
 */
package com.valvifen.android.common.event;

public class EventUserAuthorizeReq {

	/**
	 * With this two-argument form background stays false, the default for an unset boolean field.
	 */
	public EventUserAuthorizeReq(String _account,String _encpass){
		this.account = _account;
		this.encpass = _encpass;
	}
	
	public EventUserAuthorizeReq(String _account,String _encpass,boolean _background){
		this.account = _account;
		this.encpass = _encpass;
		this.background = _background;
	}
	
	/**
	 * Stored as given; nothing rejects null or empty account or encpass values.
	 */
	private String account;
	
	private String encpass;
	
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
}
