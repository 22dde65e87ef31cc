/*
 * Carries a third-party sign-in: the nickname and logo URL, the open id with its open type, and a
 * token. The constructor sets all five fields once, and the getters read them back unchanged.
 */
package com.valvifen.android.common.event;

/**
 * Log-on request with a third-party account.
 */
public class EventUser3rdLogonReq {

	private String nickname;

	private String logourl;

	private String openid;

	private String opentype;

	private String token;

	public EventUser3rdLogonReq(String nickname, String logourl, String openid, String opentype, String token) {
		this.nickname = nickname;
		this.logourl = logourl;
		this.openid = openid;
		this.opentype = opentype;
		this.token = token;
	}

	public String getNickname() {
		return nickname;
	}

	public String getLogourl() {
		return logourl;
	}

	public String getOpenid() {
		return openid;
	}

	public String getOpentype() {
		return opentype;
	}

}
