package com.valvifen.android.resource.response;

import com.valvifen.android.common.response.Result;
import com.valvifen.android.resource.ui.persist.AccountUserGetData;

/**
 * Reply of the user profile read by the settings screens (legacy envelope).
 */
public class UserInfo extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * The user profile with its credit count.
	 */
	public static class Data extends AccountUserGetData {

		/**
		 * Lower-case creditcnt here, unlike creditCnt of User; copy it across explicitly when
		 * updating a User.
		 */
		private int creditcnt;

		public int getCreditcnt() {
			return creditcnt;
		}

	}

}
