/*
 * Reports each scroll of the WebView to one optional callback, passing the new offsets and how
 * much they changed since the previous ones.
 */
package cc.zuv.android.wspace.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * cc.zuv.android.wspace.widget.webview.ObservableWebView<br>
 * 回调滚动位置与滚动增量的 WebView
 */
public class ObservableWebView extends WebView
{
	public interface OnScrollChangedCallback
	{
		void onScroll(int x, int y, int dx, int dy);
	}

	private OnScrollChangedCallback mOnScrollChangedCallback;

	public ObservableWebView(Context context)
	{
		super(context);
	}

	public ObservableWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ObservableWebView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public void setmOnScrollChangedCallback(OnScrollChangedCallback callback)
	{
		this.mOnScrollChangedCallback = callback;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedCallback != null)
		{
			// Example: moving from y 100 to y 160 reports t 160 and dy 60; dy is negative when
			// scrolling back up.
			mOnScrollChangedCallback.onScroll(l, t, l - oldl, t - oldt);
		}
	}
}
