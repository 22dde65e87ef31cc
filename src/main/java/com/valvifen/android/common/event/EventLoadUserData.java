package com.valvifen.android.common.event;

/**
 * Asks to load (action 1) or clear (action 2) the cached data of a user.
 */
public class EventLoadUserData {

	private long userId;

	private int action;

	/**
	 * action 1 loads and 2 clears. Other values are not checked here.
	 */
	public EventLoadUserData(long userId, int action) {
		this.userId = userId;
		this.action = action;
	}

	public long getUserId() {
		return userId;
	}

	public int getAction() {
		return action;
	}

}
