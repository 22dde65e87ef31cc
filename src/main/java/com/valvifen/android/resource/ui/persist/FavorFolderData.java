/*
 * Holds the user's favorite folders as a total count plus a list of items, each giving a folder's
 * id, name and number of documents. Unlike the outer class, the nested item has setters, so
 * callers can edit a folder in place.
 */
package com.valvifen.android.resource.ui.persist;

import java.util.List;

/**
 * The favorite folders of the user.
 */
public class FavorFolderData {

	/**
	 * totalcnt is stored as given and is not derived from items, so the two can differ.
	 */
	private int totalcnt;

	private List<FavorFolderItem> items;

	public int getTotalcnt() {
		return totalcnt;
	}

	public List<FavorFolderItem> getItems() {
		return items;
	}

	/**
	 * A favorite folder and its number of documents.
	 */
	public static class FavorFolderItem {

		private int id;

		private String name;

		private int doccount;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getDoccount() {
			return doccount;
		}

		public void setDoccount(int doccount) {
			this.doccount = doccount;
		}

	}

}
