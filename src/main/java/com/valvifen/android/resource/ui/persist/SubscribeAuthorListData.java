/*
 * Holds one page of followed-author records with a total count and a search id, each returned as
 * last set.
 */
package com.valvifen.android.resource.ui.persist;

import com.valvifen.android.resource.persist.SubscribeAuthor;

import java.util.ArrayList;

/**
 * 作者关注返回数据
 * 
 * 
 */
public class SubscribeAuthorListData {
	/**
	 * A long, unlike totalcnt; stays 0 until set, and nothing here checks it.
	 */
	private long searchid;
	private int totalcnt;
	private ArrayList<SubscribeAuthor> items;

	public long getSearchid() {
		return searchid;
	}

	public void setSearchid(long searchid) {
		this.searchid = searchid;
	}

	public int getTotalcnt() {
		return totalcnt;
	}

	public void setTotalcnt(int totalcnt) {
		this.totalcnt = totalcnt;
	}

	public ArrayList<SubscribeAuthor> getItems() {
		return items;
	}

	public void setItems(ArrayList<SubscribeAuthor> items) {
		this.items = items;
	}

}
