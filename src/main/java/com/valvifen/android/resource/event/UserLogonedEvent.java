package com.valvifen.android.resource.event;

import com.valvifen.android.resource.persist.User;

/**
 * The user logged on; data is the new user.
 */
public class UserLogonedEvent {

	private User data;

	/**
	 * Listeners receive the same User instance that was passed in.
	 */
	public UserLogonedEvent(User data) {
		this.data = data;
	}

	public User getData() {
		return data;
	}

}
