/*
 * Maps a forum message id to the local path of its downloaded copy, stored as one table row.
 */
package com.valvifen.android.resource.persist;

import cc.zuv.android.database.annotation.Id;
import cc.zuv.android.database.annotation.Table;

/**
 * A forum voice message downloaded to localurl.
 */
@Table(name = "tbl_forummsgcache")
public class ForumMsgCache {

	/**
	 * Row key of the table, kept apart from msgid, which names the message.
	 */
	@Id
	private int id;

	private long msgid;

	private String localurl;

	public String getLocalurl() {
		return localurl;
	}

	public long getMsgid() {
		return msgid;
	}

	public void setMsgid(long msgid) {
		this.msgid = msgid;
	}

	public void setLocalurl(String localurl) {
		this.localurl = localurl;
	}
}
