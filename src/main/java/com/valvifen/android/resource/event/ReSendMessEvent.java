/*
 * Holds a ForumMsg with two int positions, currpos and posfilter, all three set by the single
 * constructor. The setters replace them individually, and no relation between the two positions is
 * enforced.
 */
package com.valvifen.android.resource.event;

import com.valvifen.android.resource.persist.ForumMsg;

public class ReSendMessEvent {
	
	private ForumMsg message;
	private int currpos;
	private int posfilter;  //同等位置filter;
	
	public ReSendMessEvent(ForumMsg message,int currpos,int posfilter) {
		this.message=message;
		this.currpos=currpos;
		this.posfilter=posfilter;
	}
	public ForumMsg getMessage() {
		return message;
	}
	public void setMessage(ForumMsg message) {
		this.message = message;
	}
	public int getCurrpos() {
		return currpos;
	}
	public void setCurrpos(int currpos) {
		this.currpos = currpos;
	}
	public int getPosfilter() {
		return posfilter;
	}
	public void setPosfilter(int posfilter) {
		this.posfilter = posfilter;
	}
	

}
