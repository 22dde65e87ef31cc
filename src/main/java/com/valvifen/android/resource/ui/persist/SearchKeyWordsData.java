/*
 * Holds a keyword search result: the keyword list and a total count, each returned exactly as last
 * set.
 */
package com.valvifen.android.resource.ui.persist;

import com.valvifen.android.resource.persist.SearchKeyWord;

import java.util.List;

/**
 * 返回搜索关键词WRAPPER DATA
 * 
 * 
 */
public class SearchKeyWordsData {
	/**
	 * Independent of keywords; a zero count and a null list are both possible defaults.
	 */
	private int totalcnt;
	private List<SearchKeyWord> keywords;

	public int getTotalcnt() {
		return totalcnt;
	}

	public void setTotalcnt(int totalcnt) {
		this.totalcnt = totalcnt;
	}

	public List<SearchKeyWord> getKeywords() {
		return keywords;
	}

	public void setKeywords(List<SearchKeyWord> keywords) {
		this.keywords = keywords;
	}
}
