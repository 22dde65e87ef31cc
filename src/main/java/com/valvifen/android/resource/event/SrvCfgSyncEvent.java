package com.valvifen.android.resource.event;

public class SrvCfgSyncEvent {
	/**
	 * 作为每一次更新标识区分
	 */
	private String tag;

	/**
	 * Leaves tag null, so a receiver comparing tags must handle null.
	 */
	public SrvCfgSyncEvent() {

	}

	public SrvCfgSyncEvent(String _tag) {
		this.tag = _tag;
	}

	/**
	 * The tag becomes the fully qualified class name, for example
	 * "com.valvifen.android.resource.event.SrvCfgSyncEvent"; a null cls throws.
	 */
	public SrvCfgSyncEvent(Class<?> cls) {
		this.tag = cls.getName();
	}

	public String getTag() {
		return tag;
	}

}
