/*
 * Records a read mark as a row pairing a resource id with a user id; the empty constructor leaves
 * both zero.
 */
package com.valvifen.android.resource.persist;

import cc.zuv.android.database.annotation.Id;
import cc.zuv.android.database.annotation.Table;

/**
 * A resource the user has read.
 */
@Table(name = "tbl_resourceread")
public class ResourceRead {

	@Id
	private int id;

	private long resId;

	private long userId;

	public ResourceRead() {
	}

	public ResourceRead(long resId, long userId) {
		this.resId = resId;
		this.userId = userId;
	}

}
