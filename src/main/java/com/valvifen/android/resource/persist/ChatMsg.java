/*
 * Holds one chat message for display as public fields, with comed as a boolean flag alongside the
 * int constants RECV_MSG and SEND_MSG.
 */
package com.valvifen.android.resource.persist;

public class ChatMsg {

	public int icon;

	public String name;

	public String content;

	public String date;

	public static final int RECV_MSG = 0;
	public static final int SEND_MSG = 1;

	public boolean comed;

	public ChatMsg(int icon, String name, String content, String date, boolean comed) {
		this.icon = icon;
		this.name = name;
		this.content = content;
		this.date = date;
		this.comed = comed;
	}
}
