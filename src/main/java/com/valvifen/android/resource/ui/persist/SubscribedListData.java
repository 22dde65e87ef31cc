/*
 * Holds a page of followed authors: a total count plus one Subscribe record per author, each
 * carrying that author's profile text and a list of their resources. The outer holder and the
 * nested records are plain fields whose getters return exactly what the setters stored.
 */
package com.valvifen.android.resource.ui.persist;

import com.valvifen.android.resource.persist.Resource;

import java.util.ArrayList;

/**
 * 已关注的作者列表返回数据
 * 
 * 
 */
public class SubscribedListData {

	private int totalcnt;
	/**
	 * The list object passed to setItems is kept by reference and is null until set.
	 */
	private ArrayList<Subscribe> items;

	public int getTotalcnt() {
		return totalcnt;
	}

	public void setTotalcnt(int totalcnt) {
		this.totalcnt = totalcnt;
	}

	public ArrayList<Subscribe> getItems() {
		return items;
	}

	public void setItems(ArrayList<Subscribe> items) {
		this.items = items;
	}

	/**
	 * One followed author together with a sample of their resources; static, so it can be built
	 * without an outer instance.
	 */
	public static class Subscribe {
		/**
		 * The subscription record's id, separate from authoruserid, which names the followed
		 * author.
		 */
		private long subid;
		private long authoruserid;
		private String iconfile;
		private String authorname;
		private String schoolname;
		private String description;
		/**
		 * Both counts are longs stored as given; no rule here ties latestcount to totalcount or to
		 * the size of docs.
		 */
		private long totalcount;
		private long latestcount;
		/**
		 * The author's resources as a list of the shared Resource type, null until setDocs is
		 * called.
		 */
		private ArrayList<Resource> docs;

		public long getSubid() {
			return subid;
		}

		public void setSubid(long subid) {
			this.subid = subid;
		}

		public long getAuthoruserid() {
			return authoruserid;
		}

		public void setAuthoruserid(long authoruserid) {
			this.authoruserid = authoruserid;
		}

		public String getIconfile() {
			return iconfile;
		}

		public void setIconfile(String iconfile) {
			this.iconfile = iconfile;
		}

		public String getAuthorname() {
			return authorname;
		}

		public void setAuthorname(String authorname) {
			this.authorname = authorname;
		}

		public String getSchoolname() {
			return schoolname;
		}

		public void setSchoolname(String schoolname) {
			this.schoolname = schoolname;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public long getTotalcount() {
			return totalcount;
		}

		public void setTotalcount(long totalcount) {
			this.totalcount = totalcount;
		}

		public long getLatestcount() {
			return latestcount;
		}

		public void setLatestcount(long latestcount) {
			this.latestcount = latestcount;
		}

		public ArrayList<Resource> getDocs() {
			return docs;
		}

		public void setDocs(ArrayList<Resource> docs) {
			this.docs = docs;
		}

	}
}
