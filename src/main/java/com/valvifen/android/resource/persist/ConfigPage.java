/*
 * Persists one configured page entry in the tbl_configpage_5 table, keyed by the @Id field id.
 * Each entry has a picture file, a begin and end time, link and resource fields, a downed flag and
 * a module type. No constructor is declared, so Java supplies a no-argument one that leaves
 * numbers at 0, strings null and downed false. Every value therefore arrives through setters.
 */
package com.valvifen.android.resource.persist;

import cc.zuv.android.database.annotation.Id;
import cc.zuv.android.database.annotation.Table;

@Table(name = "tbl_configpage_5")
public class ConfigPage {

	@Id
	private long id;

	private String photofile;

	/**
	 * begintime and endtime are stored as given; nothing in this class compares them or checks
	 * that one comes before the other.
	 */
	private long begintime;

	private long endtime;

	private String title;

	private String weburl;

	private int linktype;

	private int restype;

	/**
	 * resid is a long here, while Banner and Banner2 hold it as an int.
	 */
	private long resid;

	private String resobjid;

	private boolean downed;

	private int moduletype;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPhotofile() {
		return photofile;
	}

	public void setPhotofile(String photofile) {
		this.photofile = photofile;
	}

	public long getBegintime() {
		return begintime;
	}

	public void setBegintime(long begintime) {
		this.begintime = begintime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWeburl() {
		return weburl;
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}

	public int getLinktype() {
		return linktype;
	}

	public void setLinktype(int linktype) {
		this.linktype = linktype;
	}

	public int getRestype() {
		return restype;
	}

	public void setRestype(int restype) {
		this.restype = restype;
	}

	public long getResid() {
		return resid;
	}

	public void setResid(long resid) {
		this.resid = resid;
	}

	public String getResobjid() {
		return resobjid;
	}

	public void setResobjid(String resobjid) {
		this.resobjid = resobjid;
	}

	public boolean isDowned() {
		return downed;
	}

	public void setDowned(boolean downed) {
		this.downed = downed;
	}

	public int getModuletype() {
		return moduletype;
	}

	public void setModuletype(int moduletype) {
		this.moduletype = moduletype;
	}
}
