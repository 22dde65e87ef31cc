/*
 * Result event for an upload that adds an event id and a string-to-string file map to
 * EventResult's code and message.
 */
package com.valvifen.android.common.event;

import java.util.Map;

public class EventUploadFileRes extends EventResult {

	public EventUploadFileRes(){
	}
	
	public EventUploadFileRes(int code, String msg){
		super(code,msg);
	}
	
	/**
	 * The argument order differs from the two-argument form: event id and map come before code and
	 * message.
	 */
	public EventUploadFileRes(String eventid, Map<String,String> map,int code, String msg){
		super(code,msg);
		this.eventId = eventid;
		this.fileMap = map;
	}
	
	private String eventId; 	//事件ID
	/**
	 * Stays null with the first two constructors; readers must check it before iterating.
	 */
	private Map<String,String> fileMap;
	
	public String getEventId() {
		return eventId;
	}
	public void setEventId(String eventid) {
		this.eventId = eventid;
	}
	public Map<String, String> getFileMap() {
		return fileMap;
	}
	public void setFileMap(Map<String, String> filemap) {
		this.fileMap = filemap;
	}
	
}
