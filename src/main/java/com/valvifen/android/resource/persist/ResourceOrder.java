package com.valvifen.android.resource.persist;

/**
 * A sort order of the search results.
 */
public class ResourceOrder {

	/**
	 * Getter only: the name is filled by reflection or stays null.
	 */
	private String orderName;

	public String getOrderName() {
		return orderName;
	}

}
