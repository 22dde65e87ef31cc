/*
 * Holds the reply to an anonymous log-on: the user id and name, the access token with its expiry
 * time, and the role type, each exposed through a getter with no setter.
 */
package com.valvifen.android.resource.ui.persist;

/**
 * Data of the anonymous log-on reply.
 */
public class AccountAnonySigninData {

	private long userid;

	private String username;

	private String accesstoken;

	private long expiretime;

	private int roletype;

	public long getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getAccesstoken() {
		return accesstoken;
	}

	public long getExpiretime() {
		return expiretime;
	}

	public int getRoletype() {
		return roletype;
	}

}
