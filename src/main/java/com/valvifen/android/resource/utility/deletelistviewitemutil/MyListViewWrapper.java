/*
 * Adapts a CListView to ListViewWrapper by passing each call straight to the wrapped list.
 */
package com.valvifen.android.resource.utility.deletelistviewitemutil;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ListView;

import com.valvifen.android.widget.clistview.CListView;

/**
 * CListView 的列表包装
 */
public class MyListViewWrapper implements ListViewWrapper {

	@NonNull
	private final CListView mListView;

	public MyListViewWrapper(@NonNull CListView listView) {
		mListView = listView;
	}

	@NonNull
	@Override
	public ListView getListView() {
		return mListView;
	}

	@Override
	public int getFirstVisiblePosition() {
		return mListView.getFirstVisiblePosition();
	}

	@Override
	public int getLastVisiblePosition() {
		return mListView.getLastVisiblePosition();
	}

	@Override
	public int getChildCount() {
		return mListView.getChildCount();
	}

	@Override
	public View getChildAt(int index) {
		return mListView.getChildAt(index);
	}

	@Override
	public int getHeaderViewsCount() {
		// Includes the pull-to-refresh header that CListView adds when constructed, so
		// AdapterViewUtil's subtraction skips that row when matching data positions.
		return mListView.getHeaderViewsCount();
	}

	@Override
	public int getPositionForView(@NonNull View view) {
		return mListView.getPositionForView(view);
	}

	@Override
	public void smoothScrollBy(int distance, int duration) {
		mListView.smoothScrollBy(distance, duration);
	}
}
