/*
 * Abstracts the list calls that the swipe-to-delete code needs, so AdapterViewUtil and
 * SwipeTouchListener work through this interface instead of a concrete list class.
 */
package com.valvifen.android.resource.utility.deletelistviewitemutil;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ListView;

/**
 * 列表视图包装 : 删除动画所需的列表操作
 */
public interface ListViewWrapper {

	@NonNull
	ListView getListView();

	int getFirstVisiblePosition();

	int getLastVisiblePosition();

	int getChildCount();

	View getChildAt(int index);

	int getHeaderViewsCount();

	int getPositionForView(@NonNull View view);

	void smoothScrollBy(int distance, int duration);
}
