/*
 * Carries a long resource id and a long comment count. The no-arg constructor leaves both at 0,
 * the two-argument one sets them, and the setters allow later changes.
 */
package com.valvifen.android.resource.event;

public class RefreshCommentCntEvent {

	private long resId;

	private long commentCount;

	public RefreshCommentCntEvent() {

	}

	public RefreshCommentCntEvent(long resId, long commentCount) {
		this.resId = resId;
		this.commentCount = commentCount;
	}

	public long getResId() {
		return resId;
	}

	public void setResId(long resId) {
		this.resId = resId;
	}

	public long getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(long commentCount) {
		this.commentCount = commentCount;
	}

}
