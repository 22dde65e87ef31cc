package com.valvifen.android.resource.event;

import com.valvifen.android.resource.persist.User;

/**
 * The user logged off; data is the user who left, or null.
 */
public class UserLogoffedEvent {

	private User data;

	/**
	 * Use this when the departing user is unknown; getData then returns null.
	 */
	public UserLogoffedEvent() {
	}

	public UserLogoffedEvent(User data) {
		this.data = data;
	}

	public User getData() {
		return data;
	}

}
