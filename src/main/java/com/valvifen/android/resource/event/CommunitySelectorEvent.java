package com.valvifen.android.resource.event;

/**
 * Selects a page of the community tab.
 */
public class CommunitySelectorEvent {

	private int select;

	/**
	 * Immutable: the page value is fixed at construction.
	 */
	public CommunitySelectorEvent(int select) {
		this.select = select;
	}

	public int getSelect() {
		return select;
	}

}
