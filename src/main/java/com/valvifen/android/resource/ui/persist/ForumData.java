/*
 * Holds a list of Forum items with a total count that is stored apart from the list and never
 * checked against it.
 */
package com.valvifen.android.resource.ui.persist;

import com.valvifen.android.resource.persist.Forum;

import java.util.List;

public class ForumData {
	private int totalcnt;
	private List<Forum> items;

	public int getTotalcnt() {
		return totalcnt;
	}

	public void setTotalcnt(int totalcnt) {
		this.totalcnt = totalcnt;
	}

	public List<Forum> getItems() {
		return items;
	}

	public void setItems(List<Forum> items) {
		this.items = items;
	}
}
