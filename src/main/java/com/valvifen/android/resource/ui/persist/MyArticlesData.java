/*
 * Holds an author's profile fields together with a page of Resource docs and a total count. Every
 * member is a stored value with a plain getter and setter, and nothing is derived or checked. The
 * docs list is kept by reference.
 */
package com.valvifen.android.resource.ui.persist;

import com.valvifen.android.resource.persist.Resource;

import java.util.List;

public class MyArticlesData {

	/**
	 * Independent of docs.size(), and no code here keeps the two equal.
	 */
	private int totalcnt;
	/**
	 * Read through isauthor() rather than isIsauthor(), which is not the name JavaBeans
	 * introspection expects for pairing with setIsauthor.
	 */
	private boolean isauthor;
	private String authorshareurl;
	private String nickname;
	private String schoolname;
	private String description;
	/**
	 * yuegaourl and authorshareurl are plain strings, and nothing here checks that they are
	 * well-formed URLs.
	 */
	private String yuegaourl;
	private String iconfile;
	/**
	 * Null until setDocs is called.
	 */
	private List<Resource> docs;

	public String getYuegaourl() {
		return yuegaourl;
	}

	public void setYuegaourl(String yuegaourl) {
		this.yuegaourl = yuegaourl;
	}

	public int getTotalcnt() {
		return totalcnt;
	}

	public void setTotalcnt(int totalcnt) {
		this.totalcnt = totalcnt;
	}

	public boolean isauthor() {
		return isauthor;
	}

	public void setIsauthor(boolean isauthor) {
		this.isauthor = isauthor;
	}

	public String getAuthorshareurl() {
		return authorshareurl;
	}

	public void setAuthorshareurl(String authorshareurl) {
		this.authorshareurl = authorshareurl;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSchoolname() {
		return schoolname;
	}

	public void setSchoolname(String schoolname) {
		this.schoolname = schoolname;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIconfile() {
		return iconfile;
	}

	public void setIconfile(String iconfile) {
		this.iconfile = iconfile;
	}

	public List<Resource> getDocs() {
		return docs;
	}

	public void setDocs(List<Resource> docs) {
		this.docs = docs;
	}

}
