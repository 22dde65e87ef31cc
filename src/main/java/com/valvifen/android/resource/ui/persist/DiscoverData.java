/*
 * Holds a data version and a list of Dynfeatures entries, each a bundle of strings and ints
 * describing one item. All members are plain accessors with no checks or derived values.
 */
package com.valvifen.android.resource.ui.persist;

import java.util.ArrayList;

/**
 * 天下吧数据
 */
public class DiscoverData {
	private int dataversion;
	/**
	 * Null until set, and the getter returns the stored list itself, not a copy.
	 */
	private ArrayList<Dynfeatures> dynfeatures;

	
	
	public int getDataversion() {
		return dataversion;
	}

	public void setDataversion(int dataversion) {
		this.dataversion = dataversion;
	}

	public ArrayList<Dynfeatures> getDynfeatures() {
		return dynfeatures;
	}

	public void setDynfeatures(ArrayList<Dynfeatures> dynfeatures) {
		this.dynfeatures = dynfeatures;
	}

	/**
	 * Static nested class, so entries can be created without a DiscoverData instance.
	 */
	public static class Dynfeatures {
		private int modtype;
		private String page;
		private String name;
		private String iconfile;
		private int showstyle;
		/**
		 * Kept as a raw string; nothing here checks its format or whether it is null.
		 */
		private String weburl;
		/**
		 * Int fields default to 0, so an unset groupno cannot be told apart from an explicit 0.
		 */
		private int groupno;

		public int getModtype() {
			return modtype;
		}

		public void setModtype(int modtype) {
			this.modtype = modtype;
		}

		public String getPage() {
			return page;
		}

		public void setPage(String page) {
			this.page = page;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIconfile() {
			return iconfile;
		}

		public void setIconfile(String iconfile) {
			this.iconfile = iconfile;
		}

		public int getShowstyle() {
			return showstyle;
		}

		public void setShowstyle(int showstyle) {
			this.showstyle = showstyle;
		}

		public String getWeburl() {
			return weburl;
		}

		public void setWeburl(String weburl) {
			this.weburl = weburl;
		}
		
		public int getGroupno() {
			return groupno;
		}

		public void setGroupno(int groupno) {
			this.groupno = groupno;
		}
	}

}
