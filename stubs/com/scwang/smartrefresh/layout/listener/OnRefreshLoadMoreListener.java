/*
 * Stand-in for SmartRefreshLayout 1.1.x's
 * com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener (not served by any registry):
 * told when the user pulls to refresh (down at the top) or to load more (up at the end).
 */
package com.scwang.smartrefresh.layout.listener;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshLoadMoreListener {

	void onRefresh(@NonNull RefreshLayout refreshLayout);

	void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
