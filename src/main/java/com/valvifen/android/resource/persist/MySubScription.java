/*
 * Plain holder for one subscription: ids for the subscription and its author, icon, author and
 * school names, a description, total and latest counts, and an ArrayList of
 * PSKBResourceList.DocItem. It has only the nine-argument constructor, so every instance starts
 * with all fields given, and setters can replace them afterwards.
 */
package com.valvifen.android.resource.persist;

import com.valvifen.android.resource.response.PSKBResourceList;

import java.util.ArrayList;

/**
 * 订阅
 */
public class MySubScription {
	
	private long subid;
	private long authoruserid;
	private String iconfile;
	private String authorname;
	private String schoolname;
	private String description;
	/**
	 * totalcount and latestcount are separate longs; nothing here ties latestcount to totalcount
	 * or to the size of docs.
	 */
	private long totalcount;
	private long latestcount;
	/**
	 * Typed as ArrayList rather than List, so callers must pass that concrete class; the reference
	 * is stored as given in both the constructor and setDocs.
	 */
	private ArrayList<PSKBResourceList.DocItem> docs;
	
	public MySubScription(long subid, long authoruserid, String iconfile,
			String authorname, String schoolname, String description,
			long totalcount, long latestcount,
			ArrayList<PSKBResourceList.DocItem> docs) {
		super();
		this.subid = subid;
		this.authoruserid = authoruserid;
		this.iconfile = iconfile;
		this.authorname = authorname;
		this.schoolname = schoolname;
		this.description = description;
		this.totalcount = totalcount;
		this.latestcount = latestcount;
		this.docs = docs;
	}
	
	public long getSubid() {
		return subid;
	}
	public void setSubid(long subid) {
		this.subid = subid;
	}
	public long getAuthoruserid() {
		return authoruserid;
	}
	public void setAuthoruserid(long authoruserid) {
		this.authoruserid = authoruserid;
	}
	public String getIconfile() {
		return iconfile;
	}
	public void setIconfile(String iconfile) {
		this.iconfile = iconfile;
	}
	public String getAuthorname() {
		return authorname;
	}
	public void setAuthorname(String authorname) {
		this.authorname = authorname;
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
	public long getTotalcount() {
		return totalcount;
	}
	public void setTotalcount(long totalcount) {
		this.totalcount = totalcount;
	}
	public long getLatestcount() {
		return latestcount;
	}
	public void setLatestcount(long latestcount) {
		this.latestcount = latestcount;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller affect this object.
	 */
	public ArrayList<PSKBResourceList.DocItem> getDocs() {
		return docs;
	}

	public void setDocs(ArrayList<PSKBResourceList.DocItem> docs) {
		this.docs = docs;
	}
	
}
