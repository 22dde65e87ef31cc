/*
 * Serializable item pairing an image id and a text id with an optional extra string, built through
 * one of three constructors.
 */
package com.valvifen.android.resource.persist;

import java.io.Serializable;

/**
 * 广场、发现索引项目bean
 */
public class DiscoverIndexItem implements Serializable {
	private static final long serialVersionUID = -6089533747018164603L;
	private int imgId;
	private int txtId;
	/**
	 * Starts as the empty string rather than null under the no-arg and two-argument constructors;
	 * the three-argument constructor and setExtra can still store null.
	 */
	private String extra = "";

	public DiscoverIndexItem() {
		super();
	}

	public DiscoverIndexItem(int imgId, int txtId) {
		super();
		this.imgId = imgId;
		this.txtId = txtId;
	}

	public DiscoverIndexItem(int imgId, int txtId, String extra) {
		this(imgId, txtId);
		this.extra = extra;
	}

	public int getImgId() {
		return imgId;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public int getTxtId() {
		return txtId;
	}

	public void setTxtId(int txtId) {
		this.txtId = txtId;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

}
