/*
 * Holds a page of Resource docs and a total count that is stored separately from docs.size().
 */
package com.valvifen.android.resource.ui.persist;

import com.valvifen.android.resource.persist.Resource;

import java.util.List;

public class ResourcePagerData {

	private int totalcnt;
	private List<Resource> docs;

	public int getTotalcnt() {
		return totalcnt;
	}

	public void setTotalcnt(int totalcnt) {
		this.totalcnt = totalcnt;
	}

	public List<Resource> getDocs() {
		return docs;
	}

	public void setDocs(List<Resource> docs) {
		this.docs = docs;
	}

}
