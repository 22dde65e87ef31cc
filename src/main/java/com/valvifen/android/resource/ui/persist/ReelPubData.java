package com.valvifen.android.resource.ui.persist;

/**
 * Id of a published reel and the credits it earned.
 */
public class ReelPubData {

	/**
	 * Held as a long; narrowing it to int could lose the high bits.
	 */
	private long postid;

	private int creditcount;

	public long getPostid() {
		return postid;
	}

	public int getCreditcount() {
		return creditcount;
	}

}
