/*
 * Holds a total count and a list of Fans; getItems returns the stored list itself, which is null
 * until set.
 */
package com.valvifen.android.resource.ui.persist;

import com.valvifen.android.resource.persist.Fans;

import java.util.ArrayList;

public class FansListData {

	private int totalcnt;

	private ArrayList<Fans> items;

	public int getTotalcnt() {
		return totalcnt;
	}

	public void setTotalcnt(int totalcnt) {
		this.totalcnt = totalcnt;
	}

	public ArrayList<Fans> getItems() {
		return items;
	}

	public void setItems(ArrayList<Fans> items) {
		this.items = items;
	}
}
