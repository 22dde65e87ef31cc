/*
 * Records a read mark as a row pairing a chapter id, held as a String unlike ResourceRead's long,
 * with a user id.
 */
package com.valvifen.android.resource.persist;

import cc.zuv.android.database.annotation.Id;
import cc.zuv.android.database.annotation.Table;

/**
 * A WeiKe chapter the user has read.
 */
@Table(name = "tbl_weikeresread")
public class WeiKeResRead {

	@Id
	private int id;

	private String resId;

	private long userId;

	public WeiKeResRead() {
	}

	public WeiKeResRead(String resId, long userId) {
		this.resId = resId;
		this.userId = userId;
	}

}
