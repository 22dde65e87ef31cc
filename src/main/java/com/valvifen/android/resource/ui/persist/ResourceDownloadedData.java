/*
 * Holds a list of ResourceCache items and a total count that is kept independently of the list's
 * size.
 */
package com.valvifen.android.resource.ui.persist;

import com.valvifen.android.common.persist.ResourceCache;

import java.util.List;

public class ResourceDownloadedData {

	private int totalcnt;
	private List<ResourceCache> items;

	public int getTotalcnt() {
		return totalcnt;
	}

	public void setTotalcnt(int totalcnt) {
		this.totalcnt = totalcnt;
	}

	public List<ResourceCache> getItems() {
		return items;
	}

	public void setItems(List<ResourceCache> items) {
		this.items = items;
	}

}
