/*
 * Holds a catalog tree: a count and a data version alongside a list of top-level Items, each of
 * which can nest further Items through subcats. Items compare by catid alone. equals and hashCode
 * ignore every other field, so two Items with the same catid but different names are equal and
 * collapse to one entry in a HashSet or as a HashMap key.
 */
package com.valvifen.android.resource.ui.persist;

import java.util.List;

public class PskbCatalogData {

	private int totalcnt;
	/**
	 * Only stored: no comparison between versions happens in this class.
	 */
	private int dataversion;
	private List<Item> categorys;

	public int getTotalcnt() {
		return totalcnt;
	}

	public void setTotalcnt(int totalcnt) {
		this.totalcnt = totalcnt;
	}

	public int getDataversion() {
		return dataversion;
	}

	public void setDataversion(int dataversion) {
		this.dataversion = dataversion;
	}

	public List<Item> getCategorys() {
		return categorys;
	}

	public void setCategorys(List<Item> categorys) {
		this.categorys = categorys;
	}

	public static class Item {

		private int catid;
		private String iconfile;
		/**
		 * Set independently of how deep the Item actually sits in subcats, so the two can
		 * disagree.
		 */
		private int level;
		private String name;
		private boolean hasgrade;
		/**
		 * May be null or empty for a leaf. The tree is built only from these references, and
		 * nothing here guards against cycles.
		 */
		private List<Item> subcats;
		private boolean isshow;
		private String keywords;
		private String description;
		private int cattype;
		/**
		 * Not checked against the Item whose subcats list contains this one.
		 */
		private int upid;

		public int getUpid() {
			return upid;
		}

		public void setUpid(int upid) {
			this.upid = upid;
		}

		public int getCatid() {
			return catid;
		}

		public void setCatid(int catid) {
			this.catid = catid;
		}

		public String getIconfile() {
			return iconfile;
		}

		public void setIconfile(String iconfile) {
			this.iconfile = iconfile;
		}

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean isHasgrade() {
			return hasgrade;
		}

		public void setHasgrade(boolean hasgrade) {
			this.hasgrade = hasgrade;
		}

		public List<Item> getSubcats() {
			return subcats;
		}

		public void setSubcats(List<Item> subcats) {
			this.subcats = subcats;
		}

		public boolean isshow() {
			return isshow;
		}

		public void setIsshow(boolean isshow) {
			this.isshow = isshow;
		}

		public String getKeywords() {
			return keywords;
		}

		public void setKeywords(String keywords) {
			this.keywords = keywords;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public int getCattype() {
			return cattype;
		}

		public void setCattype(int cattype) {
			this.cattype = cattype;
		}

		/**
		 * Returns catid directly, so catid 12 hashes to 12. This is consistent with equals, which
		 * also uses catid alone.
		 */
		@Override
		public int hashCode() {
			return catid;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			// Comparing getClass() rather than using instanceof means a subclass instance never
			// equals a plain Item, even when catid matches.
			if (obj == null || getClass() != obj.getClass()) {
				return false;
			}
			return (catid == ((Item) obj).catid);
		}

	}
}
