/*
 * Represents a page of ratings: a long total count, myrating and compositedrating integers, a
 * canreply flag, and an ArrayList of Rating items. Each Rating carries its author as an Owner,
 * text, an integer score, a creation time and a nested Reply, which itself holds an id, an Owner
 * and text. All accessors only read or write one field, so nested objects and lists are shared
 * rather than copied.
 */
package com.valvifen.android.resource.ui.persist;

import com.valvifen.android.resource.persist.Owner;

import java.util.ArrayList;

public class WeikeseEvaluateData {
	/**
	 * Stored independently of items; nothing here keeps it equal to the list size.
	 */
	private long totalcnt;
	private int myrating;
	private int compositedrating;
	private boolean canreply;
	private ArrayList<Rating> items;

	public long getTotalcnt() {
		return totalcnt;
	}

	public void setTotalcnt(long totalcnt) {
		this.totalcnt = totalcnt;
	}

	public int getMyrating() {
		return myrating;
	}

	public void setMyrating(int myrating) {
		this.myrating = myrating;
	}

	public int getCompositedrating() {
		return compositedrating;
	}

	public void setCompositedrating(int compositedrating) {
		this.compositedrating = compositedrating;
	}

	public boolean isCanreply() {
		return canreply;
	}

	public void setCanreply(boolean canreply) {
		this.canreply = canreply;
	}

	public ArrayList<Rating> getItems() {
		return items;
	}

	public void setItems(ArrayList<Rating> items) {
		this.items = items;
	}

	public static final class Rating {

		private long ratingid;
		private Owner user;
		private String content;
		private int rating;
		private long createtime;
		/**
		 * Null until setReplyinfo runs, so readers of getReplyinfo() must handle a missing reply.
		 */
		private Reply replyinfo;

		public long getRatingid() {
			return ratingid;
		}

		public void setRatingid(long ratingid) {
			this.ratingid = ratingid;
		}

		public Owner getUser() {
			return user;
		}

		public void setUser(Owner user) {
			this.user = user;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public int getRating() {
			return rating;
		}

		public void setRating(int rating) {
			this.rating = rating;
		}

		public long getCreatetime() {
			return createtime;
		}

		public void setCreatetime(long createtime) {
			this.createtime = createtime;
		}

		public Reply getReplyinfo() {
			return replyinfo;
		}

		public void setReplyinfo(Reply replyinfo) {
			this.replyinfo = replyinfo;
		}
	}

	/**
	 * Same shape as Rating minus score, time and nesting, so a reply cannot itself hold a reply.
	 */
	public static final class Reply {

		private long replyid;
		private Owner user;
		private String content;

		public long getReplyid() {
			return replyid;
		}

		public void setReplyid(long replyid) {
			this.replyid = replyid;
		}

		public Owner getUser() {
			return user;
		}

		public void setUser(Owner user) {
			this.user = user;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
