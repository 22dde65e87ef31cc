/*
 * Describes one entry on a discover list. It is built either with a local icon id or with a web
 * icon, link and group number, and its values are reachable both as public fields and through
 * getters and setters.
 */
package com.valvifen.android.resource.persist;

import cc.zuv.android.smartcache.Cachable;

public class DiscoverItem implements Cachable {

	public int type;

	public String title;

	public int style;

	public int iconid;

	public String webicon;

	public String weblink;

	public int groupno;

	public DiscoverItem() {
	}

	/**
	 * Leaves webicon and weblink null and groupno at 0. The other constructor leaves iconid at 0
	 * instead.
	 */
	public DiscoverItem(int type, int style, String title, int iconid) {
		this.type = type;
		this.style = style;
		this.title = title;
		this.iconid = iconid;
	}

	public DiscoverItem(int type, int style, String title, String webicon, String weblink, int groupno) {
		this.type = type;
		this.style = style;
		this.title = title;
		this.webicon = webicon;
		this.weblink = weblink;
		this.groupno = groupno;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public int getIconid() {
		return iconid;
	}

	public void setIconid(int iconid) {
		this.iconid = iconid;
	}

	public String getWebicon() {
		return webicon;
	}

	public void setWebicon(String webicon) {
		this.webicon = webicon;
	}

	public String getWeblink() {
		return weblink;
	}

	public void setWeblink(String weblink) {
		this.weblink = weblink;
	}

	public int getGroupno() {
		return groupno;
	}

	public void setGroupno(int groupno) {
		this.groupno = groupno;
	}

	/**
	 * Identity comes from type rather than a unique id, so two items that share type 3 both report
	 * "3".
	 */
	@Override
	public String getIdentity() {
		return String.valueOf(this.type);
	}
}
