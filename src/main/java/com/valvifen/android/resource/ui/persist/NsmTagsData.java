/*
 * Holds a list of tags with a total count; each tag carries an id, a name and a type.
 */
package com.valvifen.android.resource.ui.persist;

import java.util.List;

/**
 * The tags (grades).
 */
public class NsmTagsData {

	private int totalcnt;

	/**
	 * tags stays null until something writes it, and getTags returns the list itself rather than a
	 * copy.
	 */
	private List<Tag> tags;

	public int getTotalcnt() {
		return totalcnt;
	}

	public List<Tag> getTags() {
		return tags;
	}

	/**
	 * A tag.
	 */
	public static class Tag {

		private int tagid;

		private String name;

		private int type;

		public int getTagid() {
			return tagid;
		}

		public void setTagid(int tagid) {
			this.tagid = tagid;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setType(int type) {
			this.type = type;
		}

	}

}
