/*
 * Serializable record of one shared group post: author id, display name and head file, text
 * contents, creation time, comment and flower counts, the viewer's own flower id and flag, and a
 * list of GroupImageItem photos. Every field is plain state with a direct getter and setter, and
 * toString prints all of them. The iscache value is the last constructor argument and also has its
 * own setter.
 */
package com.valvifen.android.resource.persist;

import java.io.Serializable;
import java.util.List;

/**
 * 小组分享项目bean
 * 缓存标志变量iscache用于区别本地缓存内容和服务器的内容
 */
public class GroupShareItem implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it breaks deserialization of instances
	 * serialized earlier.
	 */
	private static final long serialVersionUID = -9037216544534477865L;
	private long topicid;
	private long userid;
	private String displayname;
	private String headfile;
	private long comments;
	private long flowers;
	private String contents;
	private long createtime;
	/**
	 * myflowerid and hasmyflower are independent fields; setting one here never changes the other.
	 */
	private long myflowerid;
	private boolean hasmyflower;
	/**
	 * Defaults to false, so items from the no-arg constructor count as non-cache until
	 * setIscache(true) is called; the twelve-argument constructor always overwrites it.
	 */
	private boolean iscache=false;
	/**
	 * Stored by reference in both the constructor and setPhotos; serializing this item also needs
	 * the list implementation itself to be serializable, as GroupImageItem already is.
	 */
	private List<GroupImageItem> photos;

	public GroupShareItem() {
		super();
	}

	/**
	 * At the end of the argument list photos comes before iscache, the reverse of a flag-first
	 * reading, so both trailing values must be passed in that order.
	 */
	public GroupShareItem(long topicid, long userid, String displayname,
			String headfile, long comments, long flowers, String contents,
			long createtime, long myflowerid, boolean hasmyflower,
			List<GroupImageItem> photos,boolean iscache) {
		super();
		this.topicid = topicid;
		this.userid = userid;
		this.displayname = displayname;
		this.headfile = headfile;
		this.comments = comments;
		this.flowers = flowers;
		this.contents = contents;
		this.createtime = createtime;
		this.myflowerid = myflowerid;
		this.hasmyflower = hasmyflower;
		this.photos = photos;
		this.iscache = iscache;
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

	public long getComments() {
		return comments;
	}

	public void setComments(long comments) {
		this.comments = comments;
	}

	public long getFlowers() {
		return flowers;
	}

	public void setFlowers(long flowers) {
		this.flowers = flowers;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public long getMyflowerid() {
		return myflowerid;
	}

	public void setMyflowerid(long myflowerid) {
		this.myflowerid = myflowerid;
	}

	public boolean isHasmyflower() {
		return hasmyflower;
	}

	public void setHasmyflower(boolean hasmyflower) {
		this.hasmyflower = hasmyflower;
	}

	public List<GroupImageItem> getPhotos() {
		return photos;
	}

	public void setPhotos(List<GroupImageItem> photos) {
		this.photos = photos;
	}
	

	public boolean isIscache() {
		return iscache;
	}

	public void setIscache(boolean iscache) {
		this.iscache = iscache;
	}

	@Override
	public String toString() {
		return "GroupShareItem [topicid=" + topicid + ", userid=" + userid
				+ ", displayname=" + displayname + ", headfile=" + headfile
				+ ", comments=" + comments + ", flowers=" + flowers
				+ ", contents=" + contents + ", createtime=" + createtime
				+ ", myflowerid=" + myflowerid + ", hasmyflower=" + hasmyflower
				+ ", photos=" + photos +", iscache=" + iscache + "]";
	}

}
