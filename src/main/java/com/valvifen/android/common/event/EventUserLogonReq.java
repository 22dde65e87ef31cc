/*
 * Request event carrying a nonce, an account, encpass and a background flag.
 */
package com.valvifen.android.common.event;

public class EventUserLogonReq {

	/**
	 * The argument order is nonce, account, encpass, unlike the authorize events, where account
	 * comes first; background stays false here.
	 */
	public EventUserLogonReq(String _nonce,String _account,String _encpass){
		this.nonce = _nonce;
		this.account = _account;
		this.encpass = _encpass;
	}
	
	/**
	 * Same order as the three-argument form, with background last.
	 */
	public EventUserLogonReq(String _nonce,String _account,String _encpass,boolean _background){
		this.nonce = _nonce;
		this.account = _account;
		this.encpass = _encpass;
		this.background = _background;
	}
	
	/**
	 * None of the strings is checked; null values are stored as given.
	 */
	private String nonce;
	
	private String account;
	
	private String encpass;
	
	private boolean background;

	public String getNonce() {
		return nonce;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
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
}
