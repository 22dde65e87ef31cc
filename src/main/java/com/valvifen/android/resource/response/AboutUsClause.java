package com.valvifen.android.resource.response;

import com.valvifen.android.common.response.Result;
import com.valvifen.android.resource.ui.persist.AboutUsClauseData;

/**
 * Reply of the legal documents (legacy envelope).
 */
public class AboutUsClause extends Result {

	/**
	 * Stays null unless the reply fills it; check before use.
	 */
	private AboutUsClauseData data;

	public AboutUsClauseData getData() {
		return data;
	}

}
