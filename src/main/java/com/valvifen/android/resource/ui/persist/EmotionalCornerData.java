/*
 * Holds a total count and a list of items; totalcnt is set on its own and not checked against
 * items.size(), and items is null until set.
 */
package com.valvifen.android.resource.ui.persist;

import com.valvifen.android.resource.persist.EmotionalCorner;

import java.util.ArrayList;

/**
 * 心灵探测数据
 */
public class EmotionalCornerData {

	private int totalcnt;
	private ArrayList<EmotionalCorner> items;

	public int getTotalcnt() {
		return totalcnt;
	}

	public void setTotalcnt(int totalcnt) {
		this.totalcnt = totalcnt;
	}

	public ArrayList<EmotionalCorner> getItems() {
		return items;
	}

	public void setItems(ArrayList<EmotionalCorner> items) {
		this.items = items;
	}

}
