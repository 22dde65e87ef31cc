/*
 * Holds a single String tag, supplied as text or as Class.getName(), or null by default.
 */
package com.valvifen.android.resource.event;

public class UIRendEvent {
	
	private String tag;

	
    public UIRendEvent() {
		
	}
	
	public UIRendEvent(String _tag) {
		this.tag = _tag;
	}
	
	public UIRendEvent(Class<?> cls) {
		this.tag = cls.getName();
	}
	
	public String getTag() {
		return tag;
	}
	


}
