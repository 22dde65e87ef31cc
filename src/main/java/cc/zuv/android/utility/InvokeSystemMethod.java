/*
 * Reads the platform's status_bar_height dimension by name; getIdentifier returns 0 when the
 * resource is absent, which here gives a height of 0.
 */
package cc.zuv.android.utility;

import android.content.Context;

/**
 * 系统参数读取
 */
public class InvokeSystemMethod {

	/**
	 * 状态栏高度(px), 取不到时为 0
	 */
	public static int getStatusbarHeight(Context context) {
		int resid = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resid > 0 ? context.getResources().getDimensionPixelSize(resid) : 0;
	}
}
