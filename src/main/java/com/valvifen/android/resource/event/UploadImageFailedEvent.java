package com.valvifen.android.resource.event;

/**
 * An image upload failed; description is the reason.
 */
public class UploadImageFailedEvent {

	private String description;

	/**
	 * Nothing here checks the description for null or empty.
	 */
	public UploadImageFailedEvent(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

}
