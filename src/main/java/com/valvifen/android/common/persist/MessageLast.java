/*
 * Database row that sums up the latest message for a user and holder pair. The setters overwrite
 * the type, data, time and comed fields, and unreadNum holds a count that the caller keeps.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Id;
import cc.zuv.android.database.annotation.Table;

/**
 * The last message of each contact with its unread count.
 */
@Table(name = "tbl_messagelast")
public class MessageLast {

	@Id
	private int id;

	private long userId;

	private long holderId;

	private byte type;

	private String data;

	private long time;

	private boolean comed;

	/**
	 * Starts at 0 on a new instance. setUnreadNum replaces the value and does not add to it, so
	 * raising 2 to 3 means reading getUnreadNum and then setting the sum.
	 */
	private int unreadNum;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getHolderId() {
		return holderId;
	}

	public void setHolderId(long holderId) {
		this.holderId = holderId;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setComed(boolean comed) {
		this.comed = comed;
	}

	public int getUnreadNum() {
		return unreadNum;
	}

	public void setUnreadNum(int unreadNum) {
		this.unreadNum = unreadNum;
	}

}
