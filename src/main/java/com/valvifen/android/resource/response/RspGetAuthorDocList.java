package com.valvifen.android.resource.response;

import com.valvifen.android.common.response.Result;

import java.util.List;

/**
 * Reply of the resources of an author (legacy envelope).
 */
public class RspGetAuthorDocList extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * A page of resources and the address to submit articles.
	 */
	public static class Data {

		/**
		 * totalcnt counts all resources of the author, docs only this page.
		 */
		private int totalcnt;

		private List<DocItem> docs;

		/**
		 * Kept beside the page, not per resource.
		 */
		private String yuegaourl;

		public int getTotalcnt() {
			return totalcnt;
		}

		public List<DocItem> getDocs() {
			return docs;
		}

		public String getYuegaourl() {
			return yuegaourl;
		}

	}

	/**
	 * A resource of the author: the fields of a listed resource.
	 */
	public static class DocItem extends PSKBResourceList.DocItem {

		/**
		 * Every inherited field starts as 0 or null, as in PSKBResourceItem.Data.
		 */
		public DocItem() {
			super(0, 0, 0, null, 0, 0, null, 0L, null, null, null, null, null, null, 0, 0, null, null, 0, 0, null, null, null);
		}

	}

}
