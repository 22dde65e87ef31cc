/*
 * Maps a data position to its on-screen row by scanning only the wrapper's visible children.
 */
package com.valvifen.android.resource.utility.deletelistviewitemutil;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * 列表项视图查找
 */
public class AdapterViewUtil {

	/** 可见子视图中处于某一数据位置(不计表头)的视图, 不可见时为null */
	public static View getViewForPosition(@NonNull ListViewWrapper listViewWrapper, int position) {
		int childCount = listViewWrapper.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = listViewWrapper.getChildAt(i);
			// getPositionForView counts header rows, so they are subtracted: with one header, the
			// child at list position 4 matches data position 3.
			if (child != null && listViewWrapper.getPositionForView(child) - listViewWrapper.getHeaderViewsCount() == position) {
				return child;
			}
		}
		return null;
	}
}
