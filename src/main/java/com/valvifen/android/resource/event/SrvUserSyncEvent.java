/*
 * Holds one String tag: the no-arg constructor leaves it null, one constructor stores it directly,
 * and another uses cls.getName().
 */
package com.valvifen.android.resource.event;

public class SrvUserSyncEvent {
	/**
	 * 作为每一次更新标识区分
	 */
	private String tag;

	public SrvUserSyncEvent() {

	}

	public SrvUserSyncEvent(String _tag) {
		this.tag = _tag;
	}

	public SrvUserSyncEvent(Class<?> cls) {
		this.tag = cls.getName();
	}

	public String getTag() {
		return tag;
	}

}
