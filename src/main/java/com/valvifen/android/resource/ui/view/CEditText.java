/*
 * An EditText used as a search input. It forwards each of the three standard view constructors to
 * its parent and adds no behavior of its own.
 */
package com.valvifen.android.resource.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 搜索输入框
 */
public class CEditText extends EditText
{
	public CEditText(Context context)
	{
		super(context);
	}

	public CEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CEditText(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
}
