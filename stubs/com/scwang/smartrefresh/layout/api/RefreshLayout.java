/*
 * Stand-in for SmartRefreshLayout 1.1.x's com.scwang.smartrefresh.layout.api.RefreshLayout (not
 * served by any registry): the calls the app makes on a refresh layout.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public interface RefreshLayout {

	RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener);

	RefreshLayout finishRefresh(int delayed);

	RefreshLayout finishLoadMore(int delayed);

	RefreshLayout setEnableLoadMore(boolean enabled);
}
