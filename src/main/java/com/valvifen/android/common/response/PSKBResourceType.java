/*
 * Describes a result whose data block holds a category tree: a total count, a data version and a
 * list of top-level categories, each of which may nest further categories through its own subcats
 * list. All classes here are plain beans whose getters and setters store and return values
 * unchanged.
 */
package com.valvifen.android.common.response;

import java.util.List;

public class PSKBResourceType extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {
		/**
		 * "totalcnt": 0, "dataversion": 0, "categorys": [ {
		 * "upid": 0, "catid": 0, "iconfile": "", "level": 1, "name": "string",
		 * "hasgrade": true, "subcats": [ { "upid": 0, "catid": 0, "iconfile":
		 * "", "level": 2, "name": "string", "hasgrade": true, "subcats": [] } ]
		 * } ]
		 */

		private int totalcnt;
		private int dataversion;
		/**
		 * Top-level entries of the tree; the sample above shows level 1 entries whose subcats hold
		 * level 2 entries with empty subcats.
		 */
		private List<CatItem> categorys;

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

		public List<CatItem> getCategorys() {
			return categorys;
		}

		public void setCategorys(List<CatItem> categorys) {
			this.categorys = categorys;
		}
	}

	public static class CatItem {
		private int upid;
		private int catid;
		private String iconfile;
		private int level;
		private String name;
		private boolean hasgrade;
		/**
		 * Same type as the enclosing item, so the tree can nest to any depth; a leaf in the sample
		 * carries an empty list.
		 */
		private List<CatItem> subcats;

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

		public List<CatItem> getSubcats() {
			return subcats;
		}

		public void setSubcats(List<CatItem> subcats) {
			this.subcats = subcats;
		}

	}
}
