package com.valvifen.android.resource.event;

/**
 * Tells the tab bar to redraw its red dots: fresh re-reads them all, type names the message
 * category that changed.
 */
public class UIHotDotEvent {

	private boolean fresh;

	private int type;

	/**
	 * Each constructor sets one field; the other keeps false or 0.
	 */
	public UIHotDotEvent() {
	}

	public UIHotDotEvent(boolean fresh) {
		this.fresh = fresh;
	}

	public UIHotDotEvent(int type) {
		this.type = type;
	}

	public boolean isFresh() {
		return fresh;
	}

	public int getType() {
		return type;
	}

}
