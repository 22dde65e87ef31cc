/*
 * Makes an Activity window full screen with a transparent status bar. On Android P and later,
 * content is also laid out into the display cutout.
 */
package com.android.ysbd.common.notch;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 刘海屏适配: 全屏显示, 状态栏透明, 内容延伸到状态栏和刘海区域.
 */
public class NotchTools {

	/**
	 * A single shared instance; the class keeps no state, so every caller can use it.
	 */
	private static final NotchTools fullScreenTools = new NotchTools();

	public static NotchTools getFullScreenTools() {
		return fullScreenTools;
	}

	/** 全屏并保留透明状态栏, 布局从屏幕顶部(含刘海区域)开始 */
	public void fullScreenUseStatus(Activity activity) {
		Window window = activity.getWindow();
		// Cutout mode SHORT_EDGES lets the window draw into the cutout area along the short screen
		// edges.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			window.setAttributes(lp);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Translucent status must be cleared and bar backgrounds enabled for setStatusBarColor
			// to take effect.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			View decor = window.getDecorView();
			// The existing flags are ORed so earlier UI visibility settings survive; the two
			// layout flags place content under the status bar.
			decor.setSystemUiVisibility(decor.getSystemUiVisibility()
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		} else {
			// Before Lollipop the bar color cannot be set, so a translucent status bar is used
			// instead.
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
