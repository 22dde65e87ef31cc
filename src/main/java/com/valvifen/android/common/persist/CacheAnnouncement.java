/*
 * Holds one cached announcement as plain mutable state: title and content text, photo references,
 * receiving group ids, school and holder ids, a creation time, a type string, courseware ids and
 * an int reader type. No logic runs here, since each getter returns the stored value and each
 * setter overwrites it. Callers fill it field by field and read it back.
 */
package com.valvifen.android.common.persist;

import java.util.List;

public class CacheAnnouncement {
	// ------------------ ava object -----------------------------------
	private String eventId;
	private String AnnounTitle;
	private String AnnounContent;
	/**
	 * The photo and courseware lists are stored and returned by reference, and a list that was
	 * never set stays null.
	 */
	private List<String> AnnounPhotos;
	/**
	 * Primitive fields such as this count and the ids start at 0 until their setters run.
	 */
	private int submitNum;
	/**
	 * The same array reference is stored and returned, so editing the array a caller passed in or
	 * got back also changes this object.
	 */
	private long[] recvgroupids;
	private long schoolId;
	private long holderId;
	private long createDate;

	private String AnnounType;
	private List<Long> AnnounCourseware;
	private int readertype;

	// ------------------ setter getter -----------------------------------

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public int getSubmitNum() {
		return submitNum;
	}

	public void setSubmitNum(int submitNum) {
		this.submitNum = submitNum;
	}

	public String getAnnounTitle() {
		return AnnounTitle;
	}

	public void setAnnounTitle(String announTitle) {
		AnnounTitle = announTitle;
	}

	public String getAnnounContent() {
		return AnnounContent;
	}

	public void setAnnounContent(String announContent) {
		AnnounContent = announContent;
	}

	public List<String> getAnnounPhotos() {
		return AnnounPhotos;
	}

	public void setAnnounPhotos(List<String> announPhotos) {
		AnnounPhotos = announPhotos;
	}

	public long[] getRecvgroupids() {
		return recvgroupids;
	}

	public void setRecvgroupids(long[] recvgroupids) {
		this.recvgroupids = recvgroupids;
	}

	public long getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(long schoolId) {
		this.schoolId = schoolId;
	}

	public long getHolderId() {
		return holderId;
	}

	public void setHolderId(long holderId) {
		this.holderId = holderId;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public String getAnnounType() {
		return AnnounType;
	}

	public void setAnnounType(String announType) {
		AnnounType = announType;
	}

	public List<Long> getAnnounCourseware() {
		return AnnounCourseware;
	}

	public void setAnnounCourseware(List<Long> announCourseware) {
		AnnounCourseware = announCourseware;
	}

	public int getReadertype() {
		return readertype;
	}

	public void setReadertype(int readertype) {
		this.readertype = readertype;
	}

}
