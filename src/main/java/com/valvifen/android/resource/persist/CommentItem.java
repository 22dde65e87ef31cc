/*
 * Carries one comment's author display name, head file, text and creation time, readable through
 * getters; nothing here sets the fields.
 */
package com.valvifen.android.resource.persist;

/**
 * A comment on a photo.
 */
public class CommentItem {

	private String displayname;

	private String headfile;

	private String contents;

	private long createtime;

	public String getDisplayname() {
		return displayname;
	}

	public String getHeadfile() {
		return headfile;
	}

	public String getContents() {
		return contents;
	}

	public long getCreatetime() {
		return createtime;
	}

}
