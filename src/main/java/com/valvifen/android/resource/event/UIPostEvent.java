/*
 * Carries one String tag, set directly, set from a class's fully qualified name, or left null.
 */
package com.valvifen.android.resource.event;

public class UIPostEvent {
	
	private String tag;

	
    public UIPostEvent() {
		
	}
	
	public UIPostEvent(String _tag) {
		this.tag = _tag;
	}
	
	public UIPostEvent(Class<?> cls) {
		this.tag = cls.getName();
	}
	
	public String getTag() {
		return tag;
	}
	


}
