/*
 * An ImageView whose height follows its width. When the ratio attribute is above zero, the height
 * is the width times that ratio; otherwise it measures as a plain ImageView.
 */
package com.valvifen.android.resource.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valvifen.android.resource.R;

/**
 * 按宽高比显示的 ImageView：高度 = 宽度 × ratio（属性 ratio，为 0 时按普通 ImageView 测量）
 */
public class CRatioImageView extends ImageView
{
	private float ratio;

	public CRatioImageView(Context context)
	{
		this(context, null);
	}

	public CRatioImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CRatioImageView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CRatioImageView);
		// The ratio defaults to 0 when the attribute is absent, which selects plain ImageView
		// measuring.
		ratio = a.getFloat(R.styleable.CRatioImageView_ratio, 0f);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (ratio > 0)
		{
			// The width is taken from the spec size whatever its mode, and the height spec is
			// ignored; a width of 300 with ratio 0.5 gives a height of 150.
			int width = MeasureSpec.getSize(widthMeasureSpec);
			setMeasuredDimension(width, (int) (width * ratio));
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
