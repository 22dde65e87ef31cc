package com.valvifen.android.resource.persist;

/**
 * A sort filter of the resource list: its shown name and the tag sent to the server.
 */
public class ResourceOther {

	private String id;

	private String otherName;

	/**
	 * Send tag, not otherName, to the server.
	 */
	private String tag;

	/**
	 * Values are fixed here; there are no setters.
	 */
	public ResourceOther(String id, String otherName, String tag) {
		this.id = id;
		this.otherName = otherName;
		this.tag = tag;
	}

	public String getOtherName() {
		return otherName;
	}

	public String getTag() {
		return tag;
	}

}
