package com.valvifen.android.resource.response;

import com.valvifen.android.common.response.Result;
import java.util.List;

/**
 * Reply of the comments of a resource (legacy envelope).
 */
public class PSKBResourceComments extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * A page of comments.
	 */
	public static class Data {

		/**
		 * totalcnt is the full count; comments holds only this page.
		 */
		private int totalcnt;

		private List<CommItem> comments;

		public int getTotalcnt() {
			return totalcnt;
		}

		public List<CommItem> getComments() {
			return comments;
		}

	}

	/**
	 * A comment and its writer.
	 */
	public static class CommItem {

		private long comid;

		private String content;

		private long createtime;

		/**
		 * Resolves to the nested Owner below, which adds nothing to persist.Owner.
		 */
		private Owner ownuser;

		public long getComid() {
			return comid;
		}

		public String getContent() {
			return content;
		}

		public long getCreatetime() {
			return createtime;
		}

		/**
		 * Null if the reply omits the writer.
		 */
		public Owner getOwnuser() {
			return ownuser;
		}

	}

	/**
	 * The writer of a comment.
	 */
	public static class Owner extends com.valvifen.android.resource.persist.Owner {

	}

}
