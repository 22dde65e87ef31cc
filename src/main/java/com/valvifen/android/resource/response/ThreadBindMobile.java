package com.valvifen.android.resource.response;

import com.valvifen.android.common.response.Result;

/**
 * Reply of binding a mobile number to a third-party account (legacy envelope).
 */
public class ThreadBindMobile extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * The account and its token.
	 */
	public static class Data {

		/**
		 * A String here, while User keeps userId as a long.
		 */
		private String userid;

		/**
		 * Keep the token together with expiretime; nothing here checks expiry.
		 */
		private String accesstoken;

		private long expiretime;

		private String mobilephone;

		public String getUserid() {
			return userid;
		}

		public String getAccesstoken() {
			return accesstoken;
		}

		public long getExpiretime() {
			return expiretime;
		}

		public String getMobilephone() {
			return mobilephone;
		}

	}

}
