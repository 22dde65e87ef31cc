/*
 * Holds three values, a comid and two counters, as private fields with plain getters and setters.
 */
package com.valvifen.android.resource.ui.persist;

@SuppressWarnings("All")
public class PraiseIDData {

	/**
	 * A long here, whereas ResourceCommentPubData keeps comid as an int.
	 */
	private long comid;
	private int creditcount;
	private int newcount;

	public int getNewcount() {
		return newcount;
	}

	public void setNewcount(int newcount) {
		this.newcount = newcount;
	}

	public long getComid() {
		return comid;
	}

	public void setComid(long comid) {
		this.comid = comid;
	}

	public int getCreditcount() {
		return creditcount;
	}

	public void setCreditcount(int creditcount) {
		this.creditcount = creditcount;
	}

}
