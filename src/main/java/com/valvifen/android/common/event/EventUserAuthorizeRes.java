/*
 * Result event extending EventResult with account, encpass, nonce and background; which of these
 * are set depends on the constructor used, and the rest remain null or false.
 */
package com.valvifen.android.common.event;

public class EventUserAuthorizeRes extends EventResult {

	private String account;
	
	private String encpass;
	
	private String nonce;
	
	private boolean background;
	
	/**
	 * Nothing is set; all four fields start null or false.
	 */
	public EventUserAuthorizeRes(){
		
	}
	
	/**
	 * Only result and message; the strings stay null and background false.
	 */
	public EventUserAuthorizeRes(int result, String message) {
		super(result, message);
	}
	
	/**
	 * The fifth argument, named _none, is stored in nonce; background stays false.
	 */
	public EventUserAuthorizeRes(int result, String message,String _account,String _encpass,String _none) {
		super(result, message);
		this.account = _account;
		this.encpass = _encpass;
		this.nonce = _none;
	}
	
	/**
	 * Same as the five-argument form, but also sets background.
	 */
	public EventUserAuthorizeRes(int result, String message,String _account,String _encpass,String _none,boolean _background) {
		super(result, message);
		this.account = _account;
		this.encpass = _encpass;
		this.nonce = _none;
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

	public String getNonce() {
		return nonce;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

	public boolean isBackground() {
		return background;
	}

	public void setBackground(boolean background) {
		this.background = background;
	}

}
