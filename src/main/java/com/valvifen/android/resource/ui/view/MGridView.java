/*
 * A GridView that measures tall enough to show all its rows, so it can sit inside another
 * scrolling container.
 */
package com.valvifen.android.resource.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动、按内容撑开高度的 GridView（放在 ListView/ScrollView 中使用）
 */
public class MGridView extends GridView
{
	public MGridView(Context context)
	{
		super(context);
	}

	public MGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MGridView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// An AT_MOST spec with a very large size makes the grid take the full height of its rows.
		// Shifting right by two keeps the size within the bits a MeasureSpec leaves for size,
		// since the top two bits carry the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
