/*
 * Holds a comment id and two counters as int fields with plain getters and setters.
 */
package com.valvifen.android.resource.ui.persist;

public class ResourceCommentPubData {

	/**
	 * An int here, whereas PraiseIDData stores comid as a long.
	 */
	private int comid;
	private int newcount;
	private int creditcount;

	public int getComid() {
		return comid;
	}

	public void setComid(int comid) {
		this.comid = comid;
	}

	public int getNewcount() {
		return newcount;
	}

	public void setNewcount(int newcount) {
		this.newcount = newcount;
	}

	public int getCreditcount() {
		return creditcount;
	}

	public void setCreditcount(int creditcount) {
		this.creditcount = creditcount;
	}

}
