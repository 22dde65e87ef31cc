/*
 * Holds one page of search results: the matched resources in docs, a total count and a search id,
 * each returned exactly as last set.
 */
package com.valvifen.android.resource.ui.persist;

import com.valvifen.android.resource.persist.Resource;

import java.util.List;

/**
 * 资源搜索返回数据包装类
 * 
 * 
 */
public class ResourceSearchPagerData {
	/**
	 * A whole-result count kept apart from docs, so it can exceed docs.size() and nothing here
	 * keeps the two in step.
	 */
	private int totalcnt;
	private long searchid;
	private List<Resource> docs;

	public int getTotalcnt() {
		return totalcnt;
	}

	public void setTotalcnt(int totalcnt) {
		this.totalcnt = totalcnt;
	}

	public long getSearchid() {
		return searchid;
	}

	public void setSearchid(long searchid) {
		this.searchid = searchid;
	}

	public List<Resource> getDocs() {
		return docs;
	}

	public void setDocs(List<Resource> docs) {
		this.docs = docs;
	}
}
