/*
 * Plain carrier of four String fields for a data statistics record: data id, user id, device id
 * and a JSON payload. A getter and setter expose each field, and nothing here parses or validates
 * the JSON.
 */
package com.valvifen.android.resource.event;

/**
 * 数据事件统计
 */
public class StatDataEvent {
	/**
	 * 数据id
	 */
	private String dataid;

	/**
	 * 用户id
	 */
	private String userid;

	/**
	 * 设备
	 */
	private String devcid;

	/**
	 * 格式为 json [{"k":"value","k":"value"}]
	 */
	private String data;

	public StatDataEvent() {
	}

	/**
	 * The first parameter, named data, goes to dataid, and the fourth, _data, goes to the JSON
	 * data field, so callers must keep the argument order straight.
	 */
	public StatDataEvent(String data, String user, String devc, String _data) {
		this.dataid = data;
		this.userid = user;
		this.devcid = devc;
		this.data = _data;
	}

	public String getDataid() {
		return dataid;
	}

	public void setDataid(String dataid) {
		this.dataid = dataid;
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
