/*
 * Holds a banner record in public fields and uses banid as its cache identity. In place of
 * Banner's redirect and dynamic fields it carries moduletype and dispref.
 */
package com.valvifen.android.resource.persist;

import cc.zuv.android.smartcache.Cachable;

public class Banner2 implements Cachable {
	public int banid;

	public int postype;

	public String title;

	public String thumbfile;

	public int restype;

	public int resid;

	public int linktype;

	public String weburl;

	public int moduletype;

	public int dispref;

	public Banner2() {

	}

	/**
	 * Unlike Banner's constructor, this one takes restype and resid before linktype and weburl.
	 */
	public Banner2(int banid, int postype, String title, String thumbfile, int restype, int resid,
			int linktype, String weburl, int moduletype, int dispref) {
		this.banid = banid;
		this.postype = postype;
		this.title = title;
		this.thumbfile = thumbfile;
		this.restype = restype;
		this.resid = resid;
		this.linktype = linktype;
		this.weburl = weburl;
		this.moduletype = moduletype;
		this.dispref = dispref;
	}

	@Override
	public String getIdentity() {
		return String.valueOf(this.banid);
	}
}
