package com.valvifen.android.common.response.impl;

import com.valvifen.android.common.response.Result;
import com.valvifen.android.resource.persist.ConfigPage;
import java.util.List;

/**
 * Reply of the start pages (legacy envelope).
 */
public class ConfigStartPageRsp extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * Version of the start page set and its pages.
	 */
	public static class Data {

		/**
		 * Versions the whole page set, not a single page.
		 */
		private int dataversion;

		/**
		 * Each page has the ConfigPage fields, as StartPage does for the stored copy.
		 */
		private List<CfgStartPage> pages;

		public int getDataversion() {
			return dataversion;
		}

		public List<CfgStartPage> getPages() {
			return pages;
		}

	}

	/**
	 * A start page: the fields of a config page.
	 */
	public static class CfgStartPage extends ConfigPage {

	}

}
