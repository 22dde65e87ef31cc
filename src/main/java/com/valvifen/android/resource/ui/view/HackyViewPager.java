/*
 * A ViewPager that logs and ignores IllegalArgumentException thrown while intercepting touches.
 * When enabled, it also draws one dot per page along its bottom edge if there are at least two
 * pages, with the current page's dot in white.
 */
package com.valvifen.android.resource.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 图片浏览用 ViewPager：吞掉 PhotoView 缩放时多指触摸引起的 IllegalArgumentException；
 * 默认在底部画页码圆点，setIsShowIndicator(false) 关闭。
 */
public class HackyViewPager extends ViewPager
{
	private final static Logger	logger			= LoggerFactory.getLogger(HackyViewPager.class);

	private boolean				isShowIndicator	= true;
	private final Paint			paint			= new Paint(Paint.ANTI_ALIAS_FLAG);

	public HackyViewPager(Context context)
	{
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setIsShowIndicator(boolean isShowIndicator)
	{
		this.isShowIndicator = isShowIndicator;
		// Redraws at once so the dots appear or vanish without waiting for the next draw.
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		try
		{
			return super.onInterceptTouchEvent(ev);
		}
		catch (IllegalArgumentException e)
		{
			logger.warn("intercept touch : " + e.getMessage());
			// Returning false leaves the event to the children instead of starting a page drag.
			return false;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if (!isShowIndicator || getAdapter() == null || getAdapter().getCount() <= 1)
		{
			return;
		}
		int count = getAdapter().getCount();
		float density = getResources().getDisplayMetrics().density;
		float radius = 3 * density;
		float space = 12 * density;
		// The dots are centered as a group, and adding getScrollX keeps them on screen while the
		// pager scrolls. With 3 pages at density 2 and a width of 720, the spacing is 24 px and
		// the first dot sits at scrollX + 336.
		float cx = getScrollX() + (getWidth() - space * (count - 1)) / 2f;
		float cy = getHeight() - 12 * density;
		for (int i = 0; i < count; i++)
		{
			paint.setColor(i == getCurrentItem() ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(cx + i * space, cy, radius, paint);
		}
	}
}
