/*
 * Carries one folder id as an int, which stays 0 until it is set.
 */
package com.valvifen.android.resource.ui.persist;

public class CreateFavFolderData {
	private int folderid;

	public int getFolderid() {
		return folderid;
	}

	public void setFolderid(int folderid) {
		this.folderid = folderid;
	}

}
