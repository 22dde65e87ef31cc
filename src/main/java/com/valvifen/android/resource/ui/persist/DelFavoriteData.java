/*
 * Carries a single int count, 0 until set, through one getter and setter.
 */
package com.valvifen.android.resource.ui.persist;

public class DelFavoriteData {
	private int newcount;

	public int getNewcount() {
		return newcount;
	}

	public void setNewcount(int newcount) {
		this.newcount = newcount;
	}

}
