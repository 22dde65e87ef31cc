/*
 * Event object that pairs an int value obj with a flower flag. Note that the constructor takes obj
 * first and the flag second.
 */
package com.valvifen.android.resource.event;

public class EnventGroupCommentFlower {
	
	private boolean flower;
	private int obj;
	
	

	public EnventGroupCommentFlower(int obj,boolean flower) {
		super();
		this.flower = flower;
		this.obj = obj;
	}


	public boolean isFlower() {
		return flower;
	}


	public void setFlower(boolean flower) {
		this.flower = flower;
	}


	public int getObj() {
		return obj;
	}


	public void setObj(int obj) {
		this.obj = obj;
	}
	
	
}
