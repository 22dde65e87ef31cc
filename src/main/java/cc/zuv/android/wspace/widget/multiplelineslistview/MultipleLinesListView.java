/*
 * Adds nothing to FixedListView; its three constructors pass straight through, so the same
 * behaviour is available under this package name in code and in layout XML.
 */
package cc.zuv.android.wspace.widget.multiplelineslistview;

import android.content.Context;
import android.util.AttributeSet;

import cc.zuv.android.ui.view.FixedListView;

/**
 * cc.zuv.android.wspace.widget.multiplelineslistview.MultipleLinesListView<br>
 * 嵌在列表或 ScrollView 中、展开全部行的 ListView（即 FixedListView）。
 */
public class MultipleLinesListView extends FixedListView
{
	public MultipleLinesListView(Context context)
	{
		super(context);
	}

	public MultipleLinesListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MultipleLinesListView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
}
