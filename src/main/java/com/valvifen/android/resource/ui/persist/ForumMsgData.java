/*
 * Holds one page of ForumMsg items with a total count and a hasmore flag; all three are set
 * independently, and none is computed from the list.
 */
package com.valvifen.android.resource.ui.persist;

import com.valvifen.android.resource.persist.ForumMsg;

import java.util.List;

public class ForumMsgData {

	private int totalcnt;
	private boolean hasmore;
	private List<ForumMsg> items;

	public int getTotalcnt() {
		return totalcnt;
	}

	public void setTotalcnt(int totalcnt) {
		this.totalcnt = totalcnt;
	}

	public boolean isHasmore() {
		return hasmore;
	}

	public void setHasmore(boolean hasmore) {
		this.hasmore = hasmore;
	}

	public List<ForumMsg> getItems() {
		return items;
	}

	public void setItems(List<ForumMsg> items) {
		this.items = items;
	}

}
