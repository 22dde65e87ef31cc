/*
 * Lays children out in rows from left to right, wrapping to a new row when the next child plus its
 * margins would pass the right padding edge. onMeasure and onLayout run the same wrapping walk
 * over the children, so the rows that are measured are the rows that are laid out. Children marked
 * GONE take no space in either pass. The layout-params overrides make every child carry
 * MarginLayoutParams, which both passes cast to.
 */
package com.valvifen.android.resource.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子 View 从左到右排列，一行放不下时换行（支持 margin）
 */
public class CFlowLayout extends ViewGroup
{
	public CFlowLayout(Context context)
	{
		super(context);
	}

	public CFlowLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CFlowLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With an UNSPECIFIED width there is no limit, so every child falls on a single row.
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
			{
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// A child never wraps onto an empty row, so a child wider than the limit still sits
			// alone on its own row. Example: with a limit of 100 and children 60 and 50 wide, the
			// second gives 110 > 100, so it starts row two and usedWidth becomes 60.
			if (lineWidth > 0 && lineWidth + cw > maxLineWidth)
			{
				usedWidth = Math.max(usedWidth, lineWidth);
				height += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += cw;
			lineHeight = Math.max(lineHeight, ch);
		}
		// The last row is closed here because the loop only closes a row when the next child
		// wraps.
		usedWidth = Math.max(usedWidth, lineWidth);
		height += lineHeight;

		// EXACTLY takes the given width. Otherwise the width is the widest row plus horizontal
		// padding, capped at the given size under AT_MOST.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize : usedWidth + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST)
		{
			width = Math.min(width, widthSize);
		}
		setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int maxRight = r - l - getPaddingRight();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
			{
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// This is the same wrap test as in onMeasure, but checked against the laid-out width r
			// - l; when that equals the measured width, the rows match.
			if (left > getPaddingLeft() && left + cw > maxRight)
			{
				left = getPaddingLeft();
				top += lineHeight;
				lineHeight = 0;
			}
			// Each child is placed inside its margins, while the advance cw includes both side
			// margins.
			int cl = left + lp.leftMargin;
			int ct = top + lp.topMargin;
			child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
			left += cw;
			lineHeight = Math.max(lineHeight, ch);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams()
	{
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p)
	{
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p)
	{
		// Params of any other type are replaced through generateLayoutParams(LayoutParams), which
		// keeps the MarginLayoutParams casts in the measure and layout passes from failing.
		return p instanceof MarginLayoutParams;
	}
}
