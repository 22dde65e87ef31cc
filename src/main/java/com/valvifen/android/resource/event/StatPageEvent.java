/*
 * Carries four String values for a page statistic: page id, user id, device id and a JSON payload
 * string. The no-arg constructor leaves all four null, the full constructor sets them, and the
 * setters change any one of them later.
 */
package com.valvifen.android.resource.event;

public class StatPageEvent {
	
	 /**
     * 页面id
     */
    private String pageid;

    /**
     * 用户id
     */
    private String userid;

    /**
     * 设备
     */
    private String devcid;
    
    /**
     * 格式为 json  [{"k":"value","k":"value"}]
     */
    private String data;
    
    public StatPageEvent(){}
    
	/**
	 * Arguments map in order to pageid, userid, devcid and data; nothing is trimmed or checked.
	 */
	public StatPageEvent(String page, String user, String devc, String _data) {
		this.pageid=page;
		this.userid=user;
		this.devcid=devc;
		this.data=_data;
	}
	public String getPageid() {
		return pageid;
	}
	public void setPageid(String pageid) {
		this.pageid = pageid;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getDevcid() {
		return devcid;
	}
	public void setDevcid(String devcid) {
		this.devcid = devcid;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
    
    
	
}
