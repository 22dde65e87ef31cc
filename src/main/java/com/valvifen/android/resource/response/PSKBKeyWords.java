package com.valvifen.android.resource.response;

import com.valvifen.android.common.response.Result;
import com.valvifen.android.resource.persist.SearchKeyWord;
import java.util.List;

/**
 * Reply of the hot key words (legacy envelope).
 */
public class PSKBKeyWords extends Result {

	/**
	 * Stays null unless the reply fills it.
	 */
	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * The key words.
	 */
	public static class Data {

		/**
		 * Stays null when the reply omits the list; check before iterating.
		 */
		private List<KeywordItem> keywords;

		public List<KeywordItem> getKeywords() {
			return keywords;
		}

	}

	/**
	 * A key word.
	 */
	public static class KeywordItem extends SearchKeyWord {

	}

}
