/*
 * Result event extending EventResult with needChgPass and background flags.
 */
package com.valvifen.android.common.event;

public class EventUserLogonRes extends EventResult{

	private boolean needChgPass;
	
	private boolean background;
	
	/**
	 * Both flags are false; EventResult's no-argument constructor runs implicitly.
	 */
	public EventUserLogonRes(){
	}
	
	/**
	 * Only result and message are passed on; both flags stay false.
	 */
	public EventUserLogonRes(int result, String message) {
		super(result, message);
	}
	
	/**
	 * needChgPass is taken from need, and background stays false.
	 */
	public EventUserLogonRes(int result, String message,boolean need) {
		super(result, message);
		this.needChgPass = need;
	}
	
	public EventUserLogonRes(int result, String message,boolean need,boolean _background) {
		super(result, message);
		this.needChgPass = need;
		this.background = _background;
	}

	public boolean isNeedChgPass() {
		return needChgPass;
	}

	public void setNeedChgPass(boolean needChgPass) {
		this.needChgPass = needChgPass;
	}

	public boolean isBackground() {
		return background;
	}

	public void setBackground(boolean background) {
		this.background = background;
	}

}
