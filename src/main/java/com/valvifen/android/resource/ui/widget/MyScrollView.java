/*
 * ScrollView that reports each scroll position change to one optional listener. The framework
 * calls onScrollChanged, which first runs the normal ScrollView handling and then passes the new
 * and old offsets to the callback set through the setter.
 */
package com.valvifen.android.resource.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 回调滚动位置的 ScrollView
 */
public class MyScrollView extends ScrollView
{
	public interface OnScrollChangedCallback
	{
		void onScroll(int l, int t, int oldl, int oldt);
	}

	/**
	 * Holds at most one listener: setting a new one replaces the old one, and null turns reporting
	 * off.
	 */
	private OnScrollChangedCallback mOnScrollChangedCallback;

	public MyScrollView(Context context)
	{
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public void setmOnScrollChangedCallback(OnScrollChangedCallback callback)
	{
		this.mOnScrollChangedCallback = callback;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedCallback != null)
		{
			mOnScrollChangedCallback.onScroll(l, t, oldl, oldt);
		}
	}
}
