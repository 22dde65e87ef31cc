/*
 * Request event carrying one mobile string, stored as given; null or empty values are not
 * rejected.
 */
package com.valvifen.android.common.event;

public class EventFindPassSmsReq {

	public EventFindPassSmsReq(String _mobile) {
		super();
		this.mobile = _mobile;
	}
	private String mobile;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
