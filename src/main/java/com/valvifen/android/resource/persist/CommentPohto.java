/*
 * Extends Result with a single GroupShareItem payload, held in data and exposed through getData
 * and setData.
 */
package com.valvifen.android.resource.persist;

import com.valvifen.android.common.response.Result;

/**
 * 上传评论的结果
 */
public class CommentPohto extends Result {

	private GroupShareItem data;

	public GroupShareItem getData() {
		return data;
	}

	public void setData(GroupShareItem data) {
		this.data = data;
	}

}
