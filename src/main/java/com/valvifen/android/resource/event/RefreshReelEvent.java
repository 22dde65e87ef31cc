package com.valvifen.android.resource.event;

import java.util.List;

import com.valvifen.android.resource.ui.persist.ReelDetailData;

/**
 * Sends the picked tags (flag 1) or grades (flag 2) back to the reel editor.
 */
public class RefreshReelEvent {

	private int flag;

	private List<ReelDetailData.TagItem> tags;

	private List<String> grades;

	/**
	 * The lists are stored as passed, not copied.
	 */
	public RefreshReelEvent(int flag, List<ReelDetailData.TagItem> tags, List<String> grades) {
		this.flag = flag;
		this.tags = tags;
		this.grades = grades;
	}

	/**
	 * Branch on this first: 1 means read getTags, 2 means read getGrades.
	 */
	public int getFlag() {
		return flag;
	}

	public List<ReelDetailData.TagItem> getTags() {
		return tags;
	}

	public List<String> getGrades() {
		return grades;
	}

}
