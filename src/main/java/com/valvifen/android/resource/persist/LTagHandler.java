/*
 * Bundles a tag string with the colour, size and MTextView.OnLClickListener to use for it, as one
 * value object. The only constructor requires all four, and setters can replace any of them later.
 * Nothing is checked, so the listener may be stored as null.
 */
package com.valvifen.android.resource.persist;

import com.valvifen.android.resource.ui.view.MTextView;

public class LTagHandler {
	
	private String tagStr;
	
	private int color;
	
	private int size;
	
	private MTextView.OnLClickListener onLClickListener;

	public LTagHandler(String tagStr, int color, int size, MTextView.OnLClickListener onLClickListener) {
		this.tagStr = tagStr;
		this.color = color;
		this.size = size;
		this.onLClickListener = onLClickListener;
	}

	public String getTagStr() {
		return tagStr;
	}

	public void setTagStr(String tagStr) {
		this.tagStr = tagStr;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public MTextView.OnLClickListener getOnLClickListener() {
		return onLClickListener;
	}

	public void setOnLClickListener(MTextView.OnLClickListener onLClickListener) {
		this.onLClickListener = onLClickListener;
	}
	
}
