package com.valvifen.android.resource.ui.persist;

/**
 * Contact to buy a group course.
 */
public class ContactInfoData {

	/**
	 * Both fields read null until something fills them; there are no setters.
	 */
	private String contactname;

	private String contactphone;

	public String getContactname() {
		return contactname;
	}

	public String getContactphone() {
		return contactphone;
	}

}
