/*
 * Event payload holding one background flag, set by the constructor and changeable later through
 * its setter.
 */
package com.valvifen.android.common.event;

public class EnventUserAnonymouslogonReq {

	private boolean background;
	
	public EnventUserAnonymouslogonReq(boolean _background){
		this.background = _background;
	}

	public boolean isBackground() {
		return background;
	}

	public void setBackground(boolean background) {
		this.background = background;
	}
}
