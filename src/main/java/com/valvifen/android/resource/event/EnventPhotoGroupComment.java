/*
 * Event object that carries a column count together with a GroupShareItem. Both are set in the
 * constructor and can be replaced through setters.
 */
package com.valvifen.android.resource.event;

import com.valvifen.android.resource.persist.GroupShareItem;

public class EnventPhotoGroupComment {
	
	private int numColumns;
	private GroupShareItem groupShareItem;

	
	
	
	public EnventPhotoGroupComment(int numColumns, GroupShareItem groupShareItem) {
		super();
		this.numColumns = numColumns;
		this.groupShareItem = groupShareItem;
	}

	
	
	public int getNumColumns() {
		return numColumns;
	}

	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
	}

	public GroupShareItem getGroupShareItem() {
		return groupShareItem;
	}

	public void setGroupShareItem(GroupShareItem groupShareItem) {
		this.groupShareItem = groupShareItem;
	}

	/**
	 * Builds its text from groupShareItem's own toString, and prints "null" when the item is
	 * absent.
	 */
	@Override
	public String toString() {
		return "EnventPhotoGroupComment [numColumns=" + numColumns
				+ ", groupShareItem=" + groupShareItem + "]";
	}

	
	
}
