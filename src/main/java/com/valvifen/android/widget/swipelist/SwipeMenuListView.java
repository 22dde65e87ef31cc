/*
 * Subclass of CListView that adds nothing; each constructor passes its arguments to the matching
 * CListView constructor.
 */
package com.valvifen.android.widget.swipelist;

import android.content.Context;
import android.util.AttributeSet;

import com.valvifen.android.widget.clistview.CListView;

/**
 * 收藏夹资源列表：下拉刷新、加载更多同 CListView。
 */
public class SwipeMenuListView extends CListView
{
	public SwipeMenuListView(Context context)
	{
		super(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
