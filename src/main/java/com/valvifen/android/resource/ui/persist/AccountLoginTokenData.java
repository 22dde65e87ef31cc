package com.valvifen.android.resource.ui.persist;

/**
 * Data of the token renewal reply; empiretime is the expiry time.
 */
public class AccountLoginTokenData {

	private String accesstoken;

	/**
	 * Spelled empiretime, not expiretime. Renaming the field changes the key it maps from.
	 */
	private long empiretime;

	public String getAccesstoken() {
		return accesstoken;
	}

	public long getEmpiretime() {
		return empiretime;
	}

}
