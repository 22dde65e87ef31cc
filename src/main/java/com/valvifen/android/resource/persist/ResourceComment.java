/*
 * Holds one comment row whose five values are set once by the constructor; id has no getter, and
 * the text is read through getConent.
 */
package com.valvifen.android.resource.persist;

/**
 * A comment row of the comment list.
 */
public class ResourceComment {

	private String id;

	private String from;

	private String fromLogo;

	private String content;

	private long time;

	public ResourceComment(String id, String from, String fromLogo, String content, long time) {
		this.id = id;
		this.from = from;
		this.fromLogo = fromLogo;
		this.content = content;
		this.time = time;
	}

	public String getFrom() {
		return from;
	}

	public String getFromLogo() {
		return fromLogo;
	}

	public long getTime() {
		return time;
	}

	public String getConent() {
		return content;
	}

}
