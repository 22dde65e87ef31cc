/*
 * Declares what a list view with pull-to-refresh and load-more support must provide: three boolean
 * switches with matching getters, and setters for two single-method listener interfaces. Each
 * listener receives a View when its event fires. Only the contract is here, so when each switch is
 * checked and when each listener is invoked is decided by the implementing view.
 */
package cc.zuv.android.ui;

import android.view.View;

public interface IViewDataLoader
{
	/**
	 * 设置是否自动加载更多列表内容
	 */
	public void setAutoLoadMore(boolean flag);

	/**
	 * 设置是否可以继续加载列表内容
	 */
	public void setCanLoadMore(boolean flag);

	/**
	 * 设置是否可以刷新列表内容
	 */
	public void setCanRefresh(boolean flag);

	/**
	 * 获取是否自动加载更多列表内容
	 */
	public boolean getAutoLoadMore();

	/**
	 * 获取是否可以继续加载列表内容
	 */
	public boolean isCanLoadMore();

	/**
	 * 获取是否可以刷新列表内容
	 */
	public boolean isCanRefresh();

	/**
	 * 设置列表内容刷新处理
	 */
	public void setOnRefreshListener(OnRefreshListener listener);

	/**
	 * 设置列表更多刷新处理
	 */
	public void setOnLoadMoreListener(OnLoadMoreListener listener);

	/**
	 * 视图列表刷新事件处理接口
	 */
	public static interface OnRefreshListener
	{
		/**
		 * 刷新事件处理
		 */
		public void onRefresh(View lastOrFirstView);
	}

	/**
	 * 视图列表更多刷新事件处理接口
	 */
	public static interface OnLoadMoreListener
	{
		/**
		 * 更多刷新事件处理
		 */
		public void onLoadMore(View lastOrFirstView);
	}
}
