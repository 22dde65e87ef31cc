/*
 * Event pairing a school id with an action code, both required by the only constructor.
 */
package com.valvifen.android.common.event;

public class EventLoadSchoolData {

	public final static int LOAD_INITIAL = 1;
	
	//销毁资源
	public final static int LOAD_DESTROY = 2;
	
	public EventLoadSchoolData(long schoolid, int _action){
		this.schoolId = schoolid;
		this.action = _action;
	}
	
	private long schoolId;
	
	/**
	 * Any int is accepted here; only LOAD_INITIAL (1) and LOAD_DESTROY (2) are defined as named
	 * values, and nothing checks the action against them.
	 */
	private int action;

	public long getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(long schoolId) {
		this.schoolId = schoolId;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}
}
