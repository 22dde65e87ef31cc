/*
 * Result event extending EventResult with an optional Version; the two shorter constructors leave
 * version null, so any reader must check it before use.
 */
package com.valvifen.android.common.event;

import com.valvifen.android.resource.persist.Version;

public class EventCheckVersionRes extends EventResult {

	private Version version;
	
	public EventCheckVersionRes() {
		super();
	}

	public EventCheckVersionRes(int result, String message) {
		super(result, message);
	}

	public EventCheckVersionRes(int result, String message,Version ver) {
		super(result, message);
		this.version = ver;
	}
	
	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}


}
