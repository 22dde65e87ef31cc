package com.valvifen.android.common.event;

/**
 * Asks to report a share of a resource.
 */
public class EventShareStatisticsReq {

	private int type;

	private int resId;

	/**
	 * type and resId are passed on as given. Neither is range-checked here.
	 */
	public EventShareStatisticsReq(int type, int resId) {
		this.type = type;
		this.resId = resId;
	}

	public int getType() {
		return type;
	}

	public int getResId() {
		return resId;
	}

}
