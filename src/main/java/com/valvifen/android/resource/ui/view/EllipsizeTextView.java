/*
 * A TextView that ends over-long text with an ellipsis. Both shorter constructors pass through to
 * the three-argument one, which sets the truncation point.
 */
package com.valvifen.android.resource.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 超出行数（maxLines）时末尾省略
 */
public class EllipsizeTextView extends TextView
{
	public EllipsizeTextView(Context context)
	{
		this(context, null);
	}

	public EllipsizeTextView(Context context, AttributeSet attrs)
	{
		// Passing textViewStyle as the default style keeps the platform's text appearance.
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public EllipsizeTextView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
