/*
 * Request event with no fields; posting an instance is the whole signal.
 */
package com.valvifen.android.common.event;

public class EventResourceGradesReq {

	/**
	 * 获取班级年级信息
	 */
	public EventResourceGradesReq() {
		super();
	}
}
