/*
 * Holds the records returned after adding follows, one nested subscribeditem per author, each with
 * its subscription id and fan count.
 */
package com.valvifen.android.resource.ui.persist;

import java.util.ArrayList;

/**
 * 新增关注返回数据
 * 
 * 
 */
public class SubscribeData {

	/**
	 * Package-private, so other classes in this package can read or replace the list without going
	 * through the accessors.
	 */
	ArrayList<subscribeditem> items;

	public ArrayList<subscribeditem> getItems() {
		return items;
	}

	public void setItems(ArrayList<subscribeditem> items) {
		this.items = items;
	}

	/**
	 * A static nested class, so it can be created without an outer SubscribeData instance.
	 */
	public static class subscribeditem {
		private long subscribeid;
		private long authoruserid;
		private long fanscount;

		public long getSubscribeid() {
			return subscribeid;
		}

		public void setSubscribeid(long subscribeid) {
			this.subscribeid = subscribeid;
		}

		public long getAuthoruserid() {
			return authoruserid;
		}

		public void setAuthoruserid(long authoruserid) {
			this.authoruserid = authoruserid;
		}

		public long getFanscount() {
			return fanscount;
		}

		public void setFanscount(long fanscount) {
			this.fanscount = fanscount;
		}

	}

}
