/*
 * Response model that extends Result with one Data payload, which pairs a total count with a list
 * of CommentItem entries.
 */
package com.valvifen.android.resource.persist;

import com.valvifen.android.common.response.Result;

import java.util.List;

/**
 * 用户照片评论item
 */
public class Comment extends Result {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Non-static inner class, so each instance needs an enclosing Comment; comments has a getter
	 * but no setter here.
	 */
	public class Data {
		private int totalcnt;
		private List<CommentItem> comments;

		public int getTotalcnt() {
			return totalcnt;
		}

		public void setTotalcnt(int totalcnt) {
			this.totalcnt = totalcnt;
		}

		public List<CommentItem> getComments() {
			return comments;
		}

		/**
		 * Renders the list through its own toString, so a null list prints as "null".
		 */
		public String toMString() {
			return "Data [totalcnt=" + totalcnt + ", comments=" + comments + "]";
		}

	}
}
