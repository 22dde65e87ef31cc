/*
 * Turns fitsSystemWindows on or off for the root view the Activity set as its content.
 */
package com.android.ysbd.common.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 状态栏工具.
 */
public class StatusBarUtils {

	/** 设置页面根布局是否为系统栏(状态栏)留出空间 */
	public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The content container's first child is the layout set as content; if none is set yet,
		// nothing happens.
		View root = content.getChildAt(0);
		if (root != null) {
			root.setFitsSystemWindows(fitSystemWindows);
		}
	}
}
