/*
 * Reports screen size and density from the DisplayMetrics of the Context's Resources, which are
 * fetched once at construction and kept in _metrics. It also converts dip to pixels and formats
 * size and density for display or debugging.
 */
package cc.zuv.android.manager;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕信息
 */
public class WinMan {

	private final DisplayMetrics _metrics;

	public WinMan(Context context) {
		_metrics = context.getResources().getDisplayMetrics();
	}

	/**
	 * 屏幕宽(px)
	 */
	public int getDefaultWidth() {
		return _metrics.widthPixels;
	}

	/**
	 * 屏幕高(px)
	 */
	public int getDefaultHeight() {
		return _metrics.heightPixels;
	}

	public float getDensity() {
		return _metrics.density;
	}

	public int dip2px(int dip) {
		// Adding 0.5 before the cast rounds to the nearest pixel, e.g. 3 dip at density 1.5 gives
		// 5.0 and so 5, where plain truncation of 4.5 gives 4.
		return (int) (dip * _metrics.density + 0.5f);
	}

	/**
	 * 如 "1080x1920"
	 */
	public String getScreenInfo() {
		return _metrics.widthPixels + "x" + _metrics.heightPixels;
	}

	public String getScreenDebugInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("width=").append(_metrics.widthPixels).append("\n");
		sb.append("height=").append(_metrics.heightPixels).append("\n");
		sb.append("density=").append(_metrics.density).append("\n");
		sb.append("densityDpi=").append(_metrics.densityDpi).append("\n");
		sb.append("xdpi=").append(_metrics.xdpi).append("\n");
		sb.append("ydpi=").append(_metrics.ydpi);
		return sb.toString();
	}
}
