/*
 * A LinearLayout that, from KitKat on, sets its top padding to the status bar height so content
 * starts below the bar.
 */
package com.valvifen.android.widget.statusbar;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 页面公共容器：全屏（沉浸状态栏）显示时，内容从状态栏下方开始，
 * 顶部留出状态栏高度的内边距。
 */
public class StatusBarHeightView extends LinearLayout
{
	public StatusBarHeightView(Context context)
	{
		this(context, null);
	}

	public StatusBarHeightView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public StatusBarHeightView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		// The top padding replaces any top padding from XML rather than adding to it; the other
		// sides are kept.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			setPadding(getPaddingLeft(), getStatusBarHeight(context), getPaddingRight(), getPaddingBottom());
		}
	}

	private static int getStatusBarHeight(Context context)
	{
		// Looks up the platform dimension by name and returns 0 if it is not found.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}
}
