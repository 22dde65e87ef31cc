/*
 * Describes a tags result whose data block holds a total count and a list of tags, each with an
 * id, a name, a usersel selection flag and a numeric type.
 */
package com.valvifen.android.common.response.impl;

import com.valvifen.android.common.response.Result;

import java.util.ArrayList;

public class UserTags extends Result {

	/**
	 * The field is public as well as exposed through getData and setData, so callers can read or
	 * replace it without the accessors.
	 */
	public Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * totalcnt here is a long, unlike the int totalcnt in the other result classes, and tags is a
	 * concrete ArrayList.
	 */
	public static class Data {
		/**
		 * { "totalcnt": 0, "tags":[ { "utid": 79625383, "tagname": "我的儿子",
		 * "usersel": true, "type": 1 } ] }
		 */
		private long totalcnt;
		private ArrayList<Tag> tags;

		public long getTotalcnt() {
			return totalcnt;
		}

		public void setTotalcnt(long totalcnt) {
			this.totalcnt = totalcnt;
		}

		public ArrayList<Tag> getTags() {
			return tags;
		}

		public void setTags(ArrayList<Tag> tags) {
			this.tags = tags;
		}

	}

	public static class Tag {
		/**
		 * { "utid": 79625383, "tagname": "我的儿子", "usersel": true, "type": 1 }
		 */

		private long utid;
		private String tagname;
		private boolean usersel;
		private long type;

		public long getUtid() {
			return utid;
		}

		public void setUtid(long utid) {
			this.utid = utid;
		}

		public String getTagname() {
			return tagname;
		}

		public void setTagname(String tagname) {
			this.tagname = tagname;
		}

		public boolean isUsersel() {
			return usersel;
		}

		public void setUsersel(boolean usersel) {
			this.usersel = usersel;
		}

		public long getType() {
			return type;
		}

		public void setType(long type) {
			this.type = type;
		}

	}

}
