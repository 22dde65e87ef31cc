/*
 * Response whose Data holds a long totalcnt and an ArrayList of SubscribeAuthorItem entries, each
 * with an author id, name, school, description, icon file and subscribed flag. SubscribeAuthorItem
 * is a non-static inner class, so each instance is bound to an enclosing SubscribeAuthor and must
 * be created through one, as outer.new SubscribeAuthorItem(...).
 */
package com.valvifen.android.resource.response;

import com.valvifen.android.common.response.Result;

import java.util.ArrayList;

public class SubscribeAuthor extends Result {
	
	private Data data;
	
	public Data getData() {
		return data;
	}
	public void setData(Data data) {
		this.data = data;
	}

	public static class Data{
		/**
		 * Stored apart from items, so it need not equal items.size(); nothing here links the two.
		 */
		private long totalcnt;
		private ArrayList<SubscribeAuthorItem> items;
		
		public long getTotalcnt() {
			return totalcnt;
		}
		public void setTotalcnt(long totalcnt) {
			this.totalcnt = totalcnt;
		}
		public ArrayList<SubscribeAuthorItem> getItems() {
			return items;
		}
		public void setItems(ArrayList<SubscribeAuthorItem> items) {
			this.items = items;
		}
	}
	
	public class SubscribeAuthorItem{
		private long authoruserid;
		private String authorname;
		private String schoolname;
		private String description;
		private String iconfile ;
		private boolean issubscribed;
		
		
		public SubscribeAuthorItem() {
			super();
		}
		/**
		 * Assigns all six fields in parameter order; the four String parameters share a type, so
		 * passing them in the wrong order still compiles.
		 */
		public SubscribeAuthorItem(long authoruserid, String authorname, String schoolname, String description,
				String iconfile, boolean issubscribed) {
			super();
			this.authoruserid = authoruserid;
			this.authorname = authorname;
			this.schoolname = schoolname;
			this.description = description;
			this.iconfile = iconfile;
			this.issubscribed = issubscribed;
		}
		public long getAuthoruserid() {
			return authoruserid;
		}
		public void setAuthoruserid(long authoruserid) {
			this.authoruserid = authoruserid;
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
		public String getIconfile() {
			return iconfile;
		}
		public void setIconfile(String iconfile) {
			this.iconfile = iconfile;
		}
		public boolean isIssubscribed() {
			return issubscribed;
		}
		public void setIssubscribed(boolean issubscribed) {
			this.issubscribed = issubscribed;
		}
		@Override
		public String toString() {
			// Lists every field for debugging; null Strings print as the text null.
			return "SubscribeAuthorItem [authoruserid=" + authoruserid + ", authorname=" + authorname + ", schoolname="
					+ schoolname + ", description=" + description + ", iconfile=" + iconfile + ", issubscribed="
					+ issubscribed + "]";
		}
		
	}

}
