/*
 * Holds a search-feedback listing: the feedback items, a total count and a home URL, each returned
 * as last set.
 */
package com.valvifen.android.resource.ui.persist;

import com.valvifen.android.resource.persist.SearchFeedbackItem;

import java.util.ArrayList;

/**
 * 搜索反馈列表返回数据
 * 
 * 
 */
public class SearchFeedbackData {

	public int getTotalcnt() {
		return totalcnt;
	}

	public void setTotalcnt(int totalcnt) {
		this.totalcnt = totalcnt;
	}

	public ArrayList<SearchFeedbackItem> getFeedbacks() {
		return feedbacks;
	}

	public void setFeedbacks(ArrayList<SearchFeedbackItem> feedbacks) {
		this.feedbacks = feedbacks;
	}

	public String getHomeurl() {
		return homeurl;
	}

	public void setHomeurl(String homeurl) {
		this.homeurl = homeurl;
	}

	/**
	 * A count kept separately from feedbacks, so it need not equal feedbacks.size(); both stay at
	 * their defaults until set.
	 */
	private int totalcnt;
	private String homeurl;
	private ArrayList<SearchFeedbackItem> feedbacks;

}
