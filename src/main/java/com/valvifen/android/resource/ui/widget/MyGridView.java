/*
 * A second name for MGridView: each of the three standard view constructors passes its arguments
 * unchanged to the matching super constructor, so layouts can inflate it under this class name.
 */
package com.valvifen.android.resource.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.valvifen.android.resource.ui.view.MGridView;

/**
 * 同 MGridView
 */
public class MyGridView extends MGridView
{
	public MyGridView(Context context)
	{
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
}
