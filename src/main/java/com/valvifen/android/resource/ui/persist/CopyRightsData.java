/*
 * Holds one URL string and a list of items, each pairing an int with a display name; the accessors
 * only store and return values.
 */
package com.valvifen.android.resource.ui.persist;

import java.util.List;

/**
 * 获取版权信息
 */
public class CopyRightsData {
	private String copyrighturl;
	/**
	 * Starts null; getItems hands back the same list reference that was set, not a copy.
	 */
	private List<Item> items;

	public String getCopyrighturl() {
		return copyrighturl;
	}

	public void setCopyrighturl(String copyrighturl) {
		this.copyrighturl = copyrighturl;
	}

	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}

	public static class Item {
		private int copyright;
		private String showname;

		public int getCopyright() {
			return copyright;
		}

		public void setCopyright(int copyright) {
			this.copyright = copyright;
		}

		public String getShowname() {
			return showname;
		}

		public void setShowname(String showname) {
			this.showname = showname;
		}

	}
}
