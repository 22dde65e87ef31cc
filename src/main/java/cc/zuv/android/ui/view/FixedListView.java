/*
 * ListView that measures to the full height of all its rows, so it can sit inside a ScrollView
 * with nothing left to scroll internally.
 */
package cc.zuv.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * cc.zuv.android.ui.view.FixedListView<br>
 * 展开全部行的 ListView，用于 ScrollView 内。
 */
public class FixedListView extends ListView
{
	public FixedListView(Context context)
	{
		super(context);
	}

	public FixedListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FixedListView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// AT_MOST with a very large limit makes the list report the total height of its rows; the
		// shift keeps the value clear of the mode bits MeasureSpec packs into the top of the int.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
