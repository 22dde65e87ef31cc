/*
 * Holds a new count, a long id and a credit count, each read and written unchanged through its own
 * accessor pair; the ints read 0 until set.
 */
package com.valvifen.android.resource.ui.persist;

public class FavoriteIDData {

	private int newcount;
	private long favorid;
	private int creditcount;

	public int getNewcount() {
		return newcount;
	}

	public void setNewcount(int newcount) {
		this.newcount = newcount;
	}

	public long getFavorid() {
		return favorid;
	}

	public void setFavorid(long favorid) {
		this.favorid = favorid;
	}

	public int getCreditcount() {
		return creditcount;
	}

	public void setCreditcount(int creditcount) {
		this.creditcount = creditcount;
	}
}
