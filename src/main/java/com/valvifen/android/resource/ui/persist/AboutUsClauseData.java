package com.valvifen.android.resource.ui.persist;

/**
 * Address of the legal documents.
 */
public class AboutUsClauseData {

	/**
	 * There is no setter, so this is null unless the reply deserialiser fills it.
	 */
	private String legalurl;

	public String getLegalurl() {
		return legalurl;
	}

}
