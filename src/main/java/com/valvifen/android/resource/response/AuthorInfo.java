/*
 * Wraps the author data in the result envelope; the nested Data adds isIspub and isIssubscribed,
 * which return the inherited ispub() and issubscribed() under is-prefixed names.
 */
package com.valvifen.android.resource.response;

import com.valvifen.android.common.response.Result;
import com.valvifen.android.resource.ui.persist.SubscribeAuthorInfoData;

/**
 * Reply of the author information (legacy envelope).
 */
public class AuthorInfo extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * The author information.
	 */
	public static class Data extends SubscribeAuthorInfoData {

		public boolean isIspub() {
			return ispub();
		}

		public boolean isIssubscribed() {
			return issubscribed();
		}

	}

}
