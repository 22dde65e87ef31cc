package com.valvifen.android.resource.ui.persist;

/**
 * Data of the authorize reply: the nonce the password digest is salted with.
 */
public class AccountLoginAuthorizeData {

	/**
	 * Null when the reply omits it.
	 */
	private String nonce;

	public String getNonce() {
		return nonce;
	}

}
