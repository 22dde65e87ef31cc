/*
 * Database row of one chat message, keyed by an @Id int. userId and holderId link it to a contact
 * and to the holder, type is a byte code for its kind, data is its payload string and time is a
 * long stamp. It is read only through getters.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Id;
import cc.zuv.android.database.annotation.Table;

/**
 * A chat message kept in the database; type is 1 text, 2 audio, 3 image, 4 video, 9 public.
 */
@Table(name = "tbl_messageitem")
public class MessageItem {

	@Id
	private int id;

	private String eventId;

	private long userId;

	private long holderId;

	private byte type;

	private String data;

	private long time;

	private boolean comed;

	private boolean readed;

	public String getEventId() {
		return eventId;
	}

	public long getUserId() {
		return userId;
	}

	public long getHolderId() {
		return holderId;
	}

	public byte getType() {
		return type;
	}

	public String getData() {
		return data;
	}

	public long getTime() {
		return time;
	}

	public boolean isComed() {
		return comed;
	}

}
