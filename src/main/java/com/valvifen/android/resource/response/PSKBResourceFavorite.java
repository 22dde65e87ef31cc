package com.valvifen.android.resource.response;

import com.valvifen.android.common.response.Result;

/**
 * Reply of adding a favorite (legacy envelope).
 */
public class PSKBResourceFavorite extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * Id of the new favorite.
	 */
	public static class Data {

		/**
		 * An int here; 0 when the reply omits it.
		 */
		private int favorid;

		public int getFavorid() {
			return favorid;
		}

	}

}
