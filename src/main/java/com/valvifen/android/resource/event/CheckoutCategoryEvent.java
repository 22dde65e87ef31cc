package com.valvifen.android.resource.event;

/**
 * Switches the forum list to another category.
 */
public class CheckoutCategoryEvent {

	private int catId;

	/**
	 * Immutable: the category id is fixed at construction.
	 */
	public CheckoutCategoryEvent(int catId) {
		this.catId = catId;
	}

	public int getCatId() {
		return catId;
	}

}
