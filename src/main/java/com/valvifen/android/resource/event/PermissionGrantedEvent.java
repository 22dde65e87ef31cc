package com.valvifen.android.resource.event;

/**
 * A runtime permission the user granted, with the request code that asked for it.
 */
public class PermissionGrantedEvent {

	private int requestCode;

	private String permission;

	/**
	 * The request code lets a listener tell which of its own requests this grant answers.
	 */
	public PermissionGrantedEvent(int requestCode, String permission) {
		this.requestCode = requestCode;
		this.permission = permission;
	}

	public int getRequestCode() {
		return requestCode;
	}

}
