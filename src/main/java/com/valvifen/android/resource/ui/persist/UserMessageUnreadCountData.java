package com.valvifen.android.resource.ui.persist;

import java.util.List;

/**
 * Unread message counts by category.
 */
public class UserMessageUnreadCountData {

	/**
	 * Null until set; each Item holds the unread count of one category.
	 */
	private List<Item> items;

	public List<Item> getItems() {
		return items;
	}

	/**
	 * Unread messages of a category.
	 */
	public static class Item {

		private int unreadcount;

		public int getUnreadcount() {
			return unreadcount;
		}

	}

}
