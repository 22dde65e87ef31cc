/*
 * Declares the hooks a screen implements and the order the base activities in this package drive
 * them: _create calls prev with the saved-state bundle, then find, bind and rend once. post runs
 * on resume, and two flags control whether post repeats on every resume and whether
 * cancel_loaddata runs on pause.
 */
package cc.zuv.android.ui;

import android.os.Bundle;

public interface IViewRender
{
	/**
	 * 来源页面的Intent参数名
	 */
	public static final String	EXTRA_REFERER			= "_EXTRA_REFERER_";

	/**
	 * 视图创建
	 */
	public void _create(Bundle bundle);

	/**
	 * 视图销毁
	 */
	public void _destroy();

	/**
	 * 视图过程数据准备（单一处理）
	 */
	public void prev(Bundle bundle);

	/**
	 * 视图数据绑定（单一处理）
	 */
	public void bind();
	/**
	 * 视图查找（单一处理）
	 */
	public void find();

	/**
	 * 提交视图修改（循环处理）
	 */
	public void post();

	/**
	 * 视图渲染数据（单一处理）
	 */
	public void rend();

	/**
	 * 视图重新渲染时是否重新UI绘制
	 */
	public void setRefreshUiOnResume(boolean state);
    /**
     * 视图暂停时是否取消数据加载
     */
    public void setStopLoadDataOnPause(boolean state);

	/**
	 * 取消数据加载
	 */
	public void cancel_loaddata();


	/**
	 * 视图重新渲染时是否重新UI绘制
	 */
	public boolean isRefreshUiOnResume();
    /**
     * 视图暂停时是否取消数据加载
     */
    public boolean isStopLoadDataOnPause();
}
