/*
 * Serializable pairing of a photo id with its file name; it is the element type of the photos list
 * in GroupShareItem.
 */
package com.valvifen.android.resource.persist;

import java.io.Serializable;

/**
 * 小组分享带图照片中的照片bean
 */
public class GroupImageItem implements Serializable {

	private static final long serialVersionUID = -6960512954173411813L;
	private long photoid;
	private String filename;

	public GroupImageItem() {
		super();
	}

	/**
	 * The int photoid argument widens to the long field, so ids outside int range can only be set
	 * through setPhotoid.
	 */
	public GroupImageItem(int photoid, String filename) {
		super();
		this.photoid = photoid;
		this.filename = filename;
	}

	public long getPhotoid() {
		return photoid;
	}

	public void setPhotoid(long photoid) {
		this.photoid = photoid;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	@Override
	public String toString() {
		return "GroupImageItem [photoid=" + photoid + ", filename=" + filename
				+ "]";
	}

}
