/*
 * Carries one String tag, given directly, taken from Class.getName(), or left null by the no-arg
 * constructor.
 */
package com.valvifen.android.resource.event;

public class SrvDataSyncEvent {
	/**
	 * 作为每一次更新标识区分
	 */
	private String tag;

	public SrvDataSyncEvent() {

	}

	public SrvDataSyncEvent(String _tag) {
		this.tag = _tag;
	}

	public SrvDataSyncEvent(Class<?> cls) {
		this.tag = cls.getName();
	}

	public String getTag() {
		return tag;
	}

}
