package com.valvifen.android.common.event;

/**
 * Marks the messages of a user as read.
 */
public class EventMessageReadedClear {

	private long userId;

	/**
	 * Only the user id is carried. No holder id is part of this event.
	 */
	public EventMessageReadedClear(long userId) {
		this.userId = userId;
	}

	public long getUserId() {
		return userId;
	}

}
