package com.valvifen.android.common.event;

/**
 * Request to log on to the IM server.
 */
public class EventLoginHuanXinReq {

	private String userName;

	private String passwrod;

	/**
	 * The name and password are kept as given. Nothing is validated or encoded here.
	 */
	public EventLoginHuanXinReq(String userName, String passwrod) {
		this.userName = userName;
		this.passwrod = passwrod;
	}

	public String getUserName() {
		return userName;
	}

	public String getPasswrod() {
		return passwrod;
	}

}
