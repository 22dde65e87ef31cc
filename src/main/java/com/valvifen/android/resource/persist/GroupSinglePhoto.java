/*
 * Extends Result with one GroupSinglePhotoInformation payload, held in data and read or replaced
 * through getData and setData.
 */
package com.valvifen.android.resource.persist;

import com.valvifen.android.common.response.Result;

/**
 * 小组单张照片结构
 */
public class GroupSinglePhoto extends Result {
	private GroupSinglePhotoInformation data;

	public GroupSinglePhotoInformation getData() {
		return data;
	}

	public void setData(GroupSinglePhotoInformation data) {
		this.data = data;
	}

}
