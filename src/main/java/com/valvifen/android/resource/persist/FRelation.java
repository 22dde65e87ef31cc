package com.valvifen.android.resource.persist;

/**
 * A relation to a child offered for choice; relationImg is a drawable id.
 */
public class FRelation {

	private String relationName;

	/**
	 * A drawable resource id, not a file path or URL.
	 */
	private int relationImg;

	public String getRelationName() {
		return relationName;
	}

	public int getRelationImg() {
		return relationImg;
	}

}
