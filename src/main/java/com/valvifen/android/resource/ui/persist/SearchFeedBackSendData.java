/*
 * Holds the single feedback id returned after a search feedback is sent.
 */
package com.valvifen.android.resource.ui.persist;

/**
 * 搜索反馈返回数据
 * 
 * 
 */
public class SearchFeedBackSendData {

	public int getFeedbackid() {
		return feedbackid;
	}

	public void setFeedbackid(int feedbackid) {
		this.feedbackid = feedbackid;
	}

	private int feedbackid;
}
