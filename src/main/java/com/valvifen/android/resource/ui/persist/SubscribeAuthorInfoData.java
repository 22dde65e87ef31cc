/*
 * Holds an author's home page: identity, description, icon, contact handles, school and share
 * link, plus two flags read through ispub() and issubscribed(). It also holds counters for
 * documents, posts and subscriptions. Only speakercount is a long; the other counters are int, and
 * all fields have getters only.
 */
package com.valvifen.android.resource.ui.persist;

/**
 * Home page of an author: profile, subscription and counters.
 */
public class SubscribeAuthorInfoData {

	private long userid;

	private String nickname;

	private String description;

	private String iconfile;

	private String email;

	private String qq;

	private String wx;

	private String schoolname;

	private String shareurl;

	private boolean ispub;

	private boolean issubscribed;

	private int cmsdoccount;

	private int ezpostcount;

	private int showfielddoccount;

	private long speakercount;

	private int subcount;

	private int subtocount;

	public long getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getDescription() {
		return description;
	}

	public String getIconfile() {
		return iconfile;
	}

	public String getEmail() {
		return email;
	}

	public String getQq() {
		return qq;
	}

	public String getWx() {
		return wx;
	}

	public String getSchoolname() {
		return schoolname;
	}

	public String getShareurl() {
		return shareurl;
	}

	public boolean ispub() {
		return ispub;
	}

	public boolean issubscribed() {
		return issubscribed;
	}

	public int getCmsdoccount() {
		return cmsdoccount;
	}

	public int getEzpostcount() {
		return ezpostcount;
	}

	public int getShowfielddoccount() {
		return showfielddoccount;
	}

	public long getSpeakercount() {
		return speakercount;
	}

	public int getSubcount() {
		return subcount;
	}

	public int getSubtocount() {
		return subtocount;
	}

}
