/*
 * Records one resource id per row. The one-argument constructor sets it; the empty one leaves
 * resid at 0.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Id;
import cc.zuv.android.database.annotation.Table;

/**
 * A resource the user has read.
 */
@Table(name = "tbl_resourceinfo")
public class ResourceInfo {

	@Id
	private int id;

	private int resid;

	public ResourceInfo() {
	}

	public ResourceInfo(int resid) {
		this.resid = resid;
	}

}
