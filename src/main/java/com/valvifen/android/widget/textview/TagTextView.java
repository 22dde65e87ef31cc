/*
 * Subclass of MTextView that adds nothing; each constructor passes its arguments unchanged to the
 * matching MTextView constructor.
 */
package com.valvifen.android.widget.textview;

import android.content.Context;
import android.util.AttributeSet;

import com.valvifen.android.resource.ui.view.MTextView;

/**
 * 同 MTextView（标签 TagHandler 即 LTagHandler）
 */
public class TagTextView extends MTextView
{
	public TagTextView(Context context)
	{
		super(context);
	}

	public TagTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public TagTextView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
}
