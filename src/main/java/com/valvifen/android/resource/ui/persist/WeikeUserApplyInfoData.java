/*
 * Holds a count and an ArrayList of WeikeUserApplyInfo; the count is stored on its own and is
 * never derived from the list.
 */
package com.valvifen.android.resource.ui.persist;

import java.util.ArrayList;

public class WeikeUserApplyInfoData {

	private int totalcnt;
	private ArrayList<WeikeUserApplyInfo> items;

	public int getTotalcnt() {
		return totalcnt;
	}

	public void setTotalcnt(int totalcnt) {
		this.totalcnt = totalcnt;
	}

	public ArrayList<WeikeUserApplyInfo> getItems() {
		return items;
	}

	public void setItems(ArrayList<WeikeUserApplyInfo> items) {
		this.items = items;
	}

}
