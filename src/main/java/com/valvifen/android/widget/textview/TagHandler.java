/*
 * Passes the tag string, color, size and click listener unchanged to LTagHandler and adds no
 * behavior of its own.
 */
package com.valvifen.android.widget.textview;

import com.valvifen.android.resource.persist.LTagHandler;
import com.valvifen.android.resource.ui.view.MTextView;

/**
 * 同 LTagHandler，供 TagTextView 使用
 */
public class TagHandler extends LTagHandler
{
	public TagHandler(String tagStr, int color, int size, MTextView.OnLClickListener onLClickListener)
	{
		super(tagStr, color, size, onLClickListener);
	}
}
