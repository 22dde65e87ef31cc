package com.valvifen.android.resource.response;

import com.valvifen.android.common.response.Result;

/**
 * Reply of the details of a resource (legacy envelope).
 */
public class PSKBResourceItem extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * A resource: the fields of a listed resource, with the school of its author.
	 */
	public static class Data extends PSKBResourceList.DocItem {

		private String schoolname;

		/**
		 * Calls the parent with 0 or null for every argument, so all inherited fields start empty.
		 */
		public Data() {
			super(0, 0, 0, null, 0, 0, null, 0L, null, null, null, null, null, null, 0, 0, null, null, 0, 0, null, null, null);
		}

		public String getSchoolname() {
			return schoolname;
		}

	}

}
