/*
 * Provides the list's load-more footer, whose inner content view carries all of its visible state.
 * setState chooses between hint text and a progress bar. The bottom margin is grown by XListView
 * while the user pulls up and is animated back to 0 afterwards. hide and show switch the content
 * height between 0 and wrap-content.
 */
package cc.zuv.android.wspace.widget.xlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.zuv.android.widget.R;

/**
 * XListView 的加载更多尾部：提示文字或进度圈；上拉时以底边距表示拉出的距离。
 */
public class XListViewFooter extends LinearLayout
{
	public final static int	STATE_NORMAL	= 0;
	public final static int	STATE_READY		= 1;
	public final static int	STATE_LOADING	= 2;

	private View			mContentView;
	private View			mProgressBar;
	private TextView		mHintView;

	public XListViewFooter(Context context)
	{
		super(context);
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.zuv_xlistview_footer, null);
		addView(moreView);
		moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mContentView = moreView.findViewById(R.id.zuv_xlistview_footer_content);
		mProgressBar = moreView.findViewById(R.id.zuv_xlistview_footer_progressbar);
		mHintView = (TextView) moreView.findViewById(R.id.zuv_xlistview_footer_hint_textview);
	}

	public void setState(int state)
	{
		// Both indicators are hidden first, so exactly one is visible afterwards. Any state other
		// than READY or LOADING shows the normal hint.
		mHintView.setVisibility(View.INVISIBLE);
		mProgressBar.setVisibility(View.INVISIBLE);
		if (state == STATE_READY)
		{
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(R.string.zuv_xlistview_footer_hint_ready);
		}
		else if (state == STATE_LOADING)
		{
			mProgressBar.setVisibility(View.VISIBLE);
		}
		else
		{
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(R.string.zuv_xlistview_footer_hint_normal);
		}
	}

	public void setBottomMargin(int height)
	{
		// A negative height is ignored and the previous margin stays in place.
		if (height < 0) return;
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.bottomMargin = height;
		mContentView.setLayoutParams(lp);
	}

	public int getBottomMargin()
	{
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		return lp.bottomMargin;
	}

	/**
	 * 隐藏（高度为 0）
	 */
	public void hide()
	{
		// Only the content view's height changes; the footer row itself stays in the list.
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.height = 0;
		mContentView.setLayoutParams(lp);
	}

	public void show()
	{
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mContentView.setLayoutParams(lp);
	}
}
