/*
 * Non-serializable holder for the details of one photo: its id and file name, flower and comment
 * counts, the viewer's own flower and favor ids with matching flags, and the topic, user, display
 * name, head file and creation time it belongs to. Each field has a plain getter and setter, and
 * none is checked or derived from another.
 */
package com.valvifen.android.resource.persist;

/**
 * 小组单张照片信息
 */
public class GroupSinglePhotoInformation {
	private long photoid;
	private long flowerscnt;
	private long commentscnt;
	/**
	 * myfavorid and hasmyfavor, like myflowerid and hasmyflower, are separate fields; a setter on
	 * one leaves the other as it was.
	 */
	private long myfavorid;
	private long myflowerid;
	private String filename;
	private boolean hasmyflower;
	private boolean hasmyfavor;
	private long topicid;
	private long userid;
	private String displayname;
	private String headfile;
	/**
	 * Unset longs stay 0, strings null and booleans false, so a partly filled instance still
	 * returns values without throwing.
	 */
	private long createtime;

	public long getPhotoid() {
		return photoid;
	}

	public void setPhotoid(long photoid) {
		this.photoid = photoid;
	}

	public long getFlowerscnt() {
		return flowerscnt;
	}

	public void setFlowerscnt(long flowerscnt) {
		this.flowerscnt = flowerscnt;
	}

	public long getCommentscnt() {
		return commentscnt;
	}

	public void setCommentscnt(long commentscnt) {
		this.commentscnt = commentscnt;
	}

	public long getMyfavorid() {
		return myfavorid;
	}

	public void setMyfavorid(long myfavorid) {
		this.myfavorid = myfavorid;
	}

	public long getMyflowerid() {
		return myflowerid;
	}

	public void setMyflowerid(long myflowerid) {
		this.myflowerid = myflowerid;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public boolean isHasmyflower() {
		return hasmyflower;
	}

	public void setHasmyflower(boolean hasmyflower) {
		this.hasmyflower = hasmyflower;
	}

	public boolean isHasmyfavor() {
		return hasmyfavor;
	}

	public void setHasmyfavor(boolean hasmyfavor) {
		this.hasmyfavor = hasmyfavor;
	}

	public long getTopicid() {
		return topicid;
	}

	public void setTopicid(long topicid) {
		this.topicid = topicid;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	public String getHeadfile() {
		return headfile;
	}

	public void setHeadfile(String headfile) {
		this.headfile = headfile;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

}
