/*
 * Request event describing an upload: a user id, an event id string, a file type code and a list
 * of file paths.
 */
package com.valvifen.android.common.event;

import java.util.List;

public class EventUploadFileReq {

	/**
	 * Leaves userId and fileType at 0 and eventId and filePaths null until the setters run.
	 */
	public EventUploadFileReq(){
	}
	
	public EventUploadFileReq(long userid, String eventid, List<String> paths ,int filetype){
		this.userId = userid;
		this.eventId = eventid;
		// The list reference is stored, not copied, so later changes the caller makes to the list
		// are visible through getFilePaths.
		this.filePaths = paths;
		this.fileType = filetype;
	}

	private long userId; 		//用户ID
	private String eventId; 	//事件ID
	/**
	 * A plain int code; nothing here limits which values are allowed.
	 */
	private int fileType;
	private List<String> filePaths;
	
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getEventId() {
		return eventId;
	}
	public void setEventId(String eventid) {
		this.eventId = eventid;
	}
	public List<String> getFilePaths() {
		return filePaths;
	}
	public void setFilePaths(List<String> filepaths) {
		this.filePaths = filepaths;
	}
	public int getFileType() {
		return fileType;
	}
	public void setFileType(int filetype) {
		this.fileType = filetype;
	}
	
}
