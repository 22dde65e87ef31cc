/*
 * GridView that measures to the full height of all its rows, so it can sit inside a ScrollView and
 * show every row.
 */
package cc.zuv.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * cc.zuv.android.ui.view.FixedGridView<br>
 * 展开全部行的 GridView，用于 ScrollView 内。
 */
public class FixedGridView extends GridView
{
	public FixedGridView(Context context)
	{
		super(context);
	}

	public FixedGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FixedGridView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// AT_MOST with a very large limit lets the grid report the summed height of its rows; the
		// shift keeps the size out of the two top bits where MeasureSpec stores the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
