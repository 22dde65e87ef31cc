package com.valvifen.android.resource.event;

/**
 * Outcome of a payment made in the payment app.
 */
public class PayResultEvent {

	private boolean success;

	/**
	 * Immutable: the outcome is fixed at construction.
	 */
	public PayResultEvent(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

}
