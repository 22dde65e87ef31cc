/*
 * Holds one banner record as plain private fields with a getter and setter for each, and exposes
 * banid as its cache identity through the Cachable interface. An instance is built either empty,
 * which leaves the ints at 0 and the strings null, or through the twelve-argument constructor.
 * After that every field can be changed on its own, and nothing checks one field against another.
 */
package com.valvifen.android.resource.persist;

import cc.zuv.android.smartcache.Cachable;

public class Banner implements Cachable {

	private int banid;

	private int postype;

	private String title;

	private String thumbfile;

	private int linktype;

	private String weburl;

	private int restype;

	private int resid;

	private String redirect;

	private String resobjid;

	private int dyncode;

	private String dynpara;

	public Banner() {

	}

	/**
	 * Arguments are assigned in declaration order, which puts postype second even though its
	 * accessors come later in the class. Callers passing values by position must follow this
	 * order, because swapping two int arguments such as restype and resid still compiles.
	 */
	public Banner(int banid, int postype, String title, String thumbfile, int linktype, String weburl,
			int restype, int resid, String redirect, String resobjid, int dyncode, String dynpara) {
		this.banid = banid;
		this.postype = postype;
		this.title = title;
		this.thumbfile = thumbfile;
		this.linktype = linktype;
		this.weburl = weburl;
		this.restype = restype;
		this.resid = resid;
		this.redirect = redirect;
		this.resobjid = resobjid;
		this.dyncode = dyncode;
		this.dynpara = dynpara;
	}

	public int getBanid() {
		return banid;
	}

	public void setBanid(int banid) {
		this.banid = banid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbfile() {
		return thumbfile;
	}

	public void setThumbfile(String thumbfile) {
		this.thumbfile = thumbfile;
	}

	public int getLinktype() {
		return linktype;
	}

	public void setLinktype(int linktype) {
		this.linktype = linktype;
	}

	public String getWeburl() {
		return weburl;
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}

	public int getRestype() {
		return restype;
	}

	public void setRestype(int restype) {
		this.restype = restype;
	}

	public int getResid() {
		return resid;
	}

	public void setResid(int resid) {
		this.resid = resid;
	}

	public String getRedirect() {
		return redirect;
	}

	public void setRedirect(String redirect) {
		this.redirect = redirect;
	}

	public int getPostype() {
		return postype;
	}

	public void setPostype(int postype) {
		this.postype = postype;
	}

	public String getResobjid() {
		return resobjid;
	}

	public void setResobjid(String resobjid) {
		this.resobjid = resobjid;
	}

	public int getDyncode() {
		return dyncode;
	}

	public void setDyncode(int dyncode) {
		this.dyncode = dyncode;
	}

	public String getDynpara() {
		return dynpara;
	}

	public void setDynpara(String dynpara) {
		this.dynpara = dynpara;
	}

	/**
	 * Converts the numeric banid to text, so banid 42 yields "42". Two banners with the same banid
	 * give equal identities whatever their other fields hold.
	 */
	@Override
	public String getIdentity() {
		return String.valueOf(this.banid);
	}
}
