/*
 * Stores one advert as a table row: its title, picture address, size and file size, the local copy
 * and its downloaded flag, and two sets of link data. The plain link fields (resid, restype,
 * linktype, weburl, moduletype) and the a-prefixed ones (aresid, arestype, alinktype, atitle) are
 * separate values, each set on its own. Every field has a plain getter and setter with no checks
 * or derived values. Nothing here ties downed to localfile, so either can be set without the
 * other.
 */
package com.valvifen.android.resource.persist;

import cc.zuv.android.database.annotation.Id;
import cc.zuv.android.database.annotation.Table;

/**
 * A full-screen advert whose picture was downloaded to localfile (downed). The a* fields are the
 * resource item carrying the advert, the others its link.
 */
@Table(name = "tbl_framead")
public class FrameAD {

	/**
	 * Row key of the table, separate from adid, the advert's own id.
	 */
	@Id
	private int id;

	private long adid;

	private String title;

	private String photofile;

	/**
	 * Width and height are stored exactly as given; no range or ratio is enforced here.
	 */
	private int width;

	private int height;

	/**
	 * Held as a long, so sizes beyond the int range fit.
	 */
	private long filesize;

	private String localfile;

	/**
	 * False on a new object until setDowned(true) is called.
	 */
	private boolean downed;

	private long resid;

	private int restype;

	private int linktype;

	private String weburl;

	private int moduletype;

	/**
	 * The a-prefixed fields start at 0 or null and stay so unless their setters are called,
	 * independent of the plain link fields.
	 */
	private long aresid;

	private int arestype;

	private int alinktype;

	private String atitle;

	public long getAdid() {
		return adid;
	}

	public void setAdid(long adid) {
		this.adid = adid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPhotofile() {
		return photofile;
	}

	public void setPhotofile(String photofile) {
		this.photofile = photofile;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public String getLocalfile() {
		return localfile;
	}

	public void setLocalfile(String localfile) {
		this.localfile = localfile;
	}

	public boolean isDowned() {
		return downed;
	}

	public void setDowned(boolean downed) {
		this.downed = downed;
	}

	public long getResid() {
		return resid;
	}

	public void setResid(long resid) {
		this.resid = resid;
	}

	public int getRestype() {
		return restype;
	}

	public void setRestype(int restype) {
		this.restype = restype;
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

	public int getModuletype() {
		return moduletype;
	}

	public void setModuletype(int moduletype) {
		this.moduletype = moduletype;
	}

	public long getAresid() {
		return aresid;
	}

	public void setAresid(long aresid) {
		this.aresid = aresid;
	}

	public int getArestype() {
		return arestype;
	}

	public void setArestype(int arestype) {
		this.arestype = arestype;
	}

	public int getAlinktype() {
		return alinktype;
	}

	public void setAlinktype(int alinktype) {
		this.alinktype = alinktype;
	}

	public String getAtitle() {
		return atitle;
	}

	public void setAtitle(String atitle) {
		this.atitle = atitle;
	}

}
