package com.valvifen.android.common.event;

/**
 * IM connection change; error is the IM error code of a disconnection.
 */
public class EventIMConnection {

	private int error;

	/**
	 * The IM error code is kept unchanged. No mapping is done here.
	 */
	public EventIMConnection(int error) {
		this.error = error;
	}

	public int getError() {
		return error;
	}

}
