package com.valvifen.android.common.event;

/**
 * Tells the screens to refresh.
 */
public class EventNotifyUI {

	private String tag;

	/**
	 * tag is stored as given and has no getter. Receivers react to the event type.
	 */
	public EventNotifyUI(String tag) {
		this.tag = tag;
	}

}
