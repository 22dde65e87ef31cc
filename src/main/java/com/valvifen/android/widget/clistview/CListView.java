/*
 * ListView subclass with a pull-to-refresh row added as its header and a load-more row added as
 * its footer. Touch moves while the list is at its top drive a state machine through DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, revealing the header by changing its top
 * padding. Releasing in RELEASE_TO_REFRESH calls OnRefreshListener, and the owner must call
 * onRefreshComplete to collapse it. Load more fires when scrolling stops on the last row or the
 * footer is tapped, and stays locked until onLoadMoreComplete. The list is its own scroll listener
 * and forwards events to OnCustomScrollListener.
 */
package com.valvifen.android.widget.clistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvifen.android.resource.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 下拉刷新、上拉（滚动到底部或点击底部）加载更多的列表。
 * 列表头部第一个 HeaderView 为下拉刷新提示，尾部 FooterView 为加载更多提示。
 */
public class CListView extends ListView implements AbsListView.OnScrollListener
{
	private final static Logger		logger				= LoggerFactory.getLogger(CListView.class);

	/** 下拉距离与头部露出距离之比 */
	private final static float		RATIO				= 2.0f;

	/**
	 * DONE keeps the header hidden, PULL_TO_REFRESH is partly pulled, RELEASE_TO_REFRESH is pulled
	 * past the header height, and REFRESHING stays open until onRefreshComplete.
	 */
	private final static int		DONE				= 0;
	private final static int		PULL_TO_REFRESH		= 1;
	private final static int		RELEASE_TO_REFRESH	= 2;
	private final static int		REFRESHING			= 3;

	/** 下拉刷新 */
	public interface OnRefreshListener
	{
		void onRefresh();
	}

	/** 加载更多 */
	public interface OnLoadMoreListener
	{
		void onLoadMore();
	}

	/** 滚动监听（列表自身占用了 OnScrollListener） */
	public interface OnCustomScrollListener
	{
		void onScrollStateChanged(AbsListView view, int scrollState);

		void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private LinearLayout			mHeadView;
	private ProgressBar				mHeadProgress;
	private TextView				mHeadText;
	/**
	 * Natural header height, measured once in init; used both as the collapsed negative padding
	 * and as the pull threshold.
	 */
	private int						mHeadHeight;

	private LinearLayout			mFootView;
	private LinearLayout			mFootContent;
	private ProgressBar				mFootProgress;
	private TextView				mFootText;

	private int						mState				= DONE;
	/**
	 * Whether mStartY holds a drag start for the current gesture; set only while the first row is
	 * visible.
	 */
	private boolean					mIsRecorded;
	private int						mStartY;

	private boolean					mCanRefresh			= true;
	private boolean					mCanLoadMore		= true;
	/**
	 * True from loadMore until onLoadMoreComplete; blocks new load-more calls and also
	 * pull-to-refresh moves.
	 */
	private boolean					mIsLoadingMore;

	private OnRefreshListener		mRefreshListener;
	private OnLoadMoreListener		mLoadMoreListener;
	private OnCustomScrollListener	mCustomScrollListener;

	public CListView(Context context)
	{
		super(context);
		init(context);
	}

	public CListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public CListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		int padding = dp(context, 12);

		// 头部：外层以负的 paddingTop 收起，内层为提示
		mHeadView = new LinearLayout(context);
		LinearLayout headContent = new LinearLayout(context);
		headContent.setGravity(Gravity.CENTER);
		headContent.setPadding(0, padding, 0, padding);
		mHeadProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeadText = newTipText(context);
		headContent.addView(mHeadProgress);
		headContent.addView(mHeadText);
		mHeadView.addView(headContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mHeadView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measured with unspecified specs because the view is not attached yet; the result is the
		// full content height including its padding.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		// Added as non-selectable. It occupies list position 0, which onTouchEvent tests through
		// getFirstVisiblePosition.
		addHeaderView(mHeadView, null, false);

		mFootView = new LinearLayout(context);
		mFootContent = new LinearLayout(context);
		mFootContent.setGravity(Gravity.CENTER);
		mFootContent.setPadding(0, padding, 0, padding);
		mFootProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFootText = newTipText(context);
		mFootContent.addView(mFootProgress);
		mFootContent.addView(mFootText);
		mFootView.addView(mFootContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mFootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Only the inner content takes taps; it is GONE while load more is disabled, so it cannot
		// be tapped then.
		mFootContent.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadMore();
			}
		});
		addFooterView(mFootView, null, false);

		// The list listens to its own scrolling for load more. Outside code should use
		// setOnCustomScrollListener, because setOnScrollListener is not overridden and would
		// replace this listener.
		super.setOnScrollListener(this);

		// Starts collapsed, with the header hidden by negative top padding.
		updateHeader();
		updateFooter();
	}

	private TextView newTipText(Context context)
	{
		TextView text = new TextView(context);
		text.setTextColor(Color.GRAY);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		text.setPadding(dp(context, 8), 0, 0, 0);
		return text;
	}

	private static int dp(Context context, int dp)
	{
		// Rounds to the nearest pixel: 12 dp at density 1.5 gives 18.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	// ------------------------------------------------------------------------

	public void setOnRefreshListener(OnRefreshListener listener)
	{
		this.mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener)
	{
		this.mLoadMoreListener = listener;
	}

	public void setOnCustomScrollListener(OnCustomScrollListener listener)
	{
		this.mCustomScrollListener = listener;
	}

	/** 是否允许下拉刷新 */
	public void setCanRefresh(boolean canRefresh)
	{
		// When false, onTouchEvent skips the pull logic entirely, and the list still scrolls.
		this.mCanRefresh = canRefresh;
	}

	/** 是否允许加载更多，不允许时隐藏底部提示 */
	public void setCanLoadMore(boolean canLoadMore)
	{
		this.mCanLoadMore = canLoadMore;
		// The footer content is hidden at once, but the footer row stays in the list's count.
		updateFooter();
	}

	/** 下拉刷新结束 */
	public void onRefreshComplete()
	{
		// updateHeader sets the padding back to -mHeadHeight, hiding the header.
		mState = DONE;
		updateHeader();
	}

	/** 加载更多结束 */
	public void onLoadMoreComplete()
	{
		mIsLoadingMore = false;
		updateFooter();
	}

	// ------------------------------------------------------------------------

	private void refresh()
	{
		logger.debug("refresh");
		// Reached only after the state is already REFRESHING, so further pulls are ignored until
		// onRefreshComplete.
		if (mRefreshListener != null)
		{
			mRefreshListener.onRefresh();
		}
	}

	private void loadMore()
	{
		// Ignored while disabled, already loading, refreshing, or with no listener, so repeated
		// scroll stops or taps start a single load.
		if (!mCanLoadMore || mIsLoadingMore || mState == REFRESHING || mLoadMoreListener == null)
		{
			return;
		}
		logger.debug("load more");
		// Set before the listener runs, so a listener that calls onLoadMoreComplete synchronously
		// still leaves the flag and footer consistent.
		mIsLoadingMore = true;
		updateFooter();
		mLoadMoreListener.onLoadMore();
	}

	private void updateHeader()
	{
		switch (mState)
		{
			// The pull states leave the padding to onTouchEvent, which sets it from the drag
			// offset.
			case PULL_TO_REFRESH:
				mHeadProgress.setVisibility(View.INVISIBLE);
				mHeadText.setText(R.string.clistview_pull_to_refresh);
				break;
			case RELEASE_TO_REFRESH:
				mHeadProgress.setVisibility(View.INVISIBLE);
				mHeadText.setText(R.string.clistview_release_to_refresh);
				break;
			case REFRESHING:
				mHeadProgress.setVisibility(View.VISIBLE);
				mHeadText.setText(R.string.clistview_refreshing);
				// Zero padding shows the whole header while refreshing.
				mHeadView.setPadding(0, 0, 0, 0);
				break;
			case DONE:
			default:
				mHeadProgress.setVisibility(View.INVISIBLE);
				mHeadText.setText(R.string.clistview_pull_to_refresh);
				mHeadView.setPadding(0, -mHeadHeight, 0, 0);
				break;
		}
	}

	private void updateFooter()
	{
		mFootContent.setVisibility(mCanLoadMore ? View.VISIBLE : View.GONE);
		// The progress bar is GONE rather than INVISIBLE, so it takes no space while idle.
		mFootProgress.setVisibility(mIsLoadingMore ? View.VISIBLE : View.GONE);
		mFootText.setText(mIsLoadingMore ? R.string.clistview_loading : R.string.clistview_load_more);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (mCanRefresh)
		{
			int y = (int) ev.getY();
			switch (ev.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					// A drag is recorded only when the first row, the header, is on screen.
					if (getFirstVisiblePosition() == 0)
					{
						mIsRecorded = true;
						mStartY = y;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Catches gestures that began lower down and scrolled back to the top; the
					// start point is where the top was reached.
					if (!mIsRecorded && getFirstVisiblePosition() == 0)
					{
						mIsRecorded = true;
						mStartY = y;
					}
					if (mIsRecorded && mState != REFRESHING && !mIsLoadingMore)
					{
						// Example: a header of 120 px and a 301 px drag give offset 150, which is
						// at least 120, so the state is RELEASE_TO_REFRESH and the padding becomes
						// 30, leaving a gap above the header.
						int offset = (int) ((y - mStartY) / RATIO);
						int state = mState;
						if (offset <= 0)
						{
							state = DONE;
						}
						else if (offset >= mHeadHeight)
						{
							state = RELEASE_TO_REFRESH;
						}
						else
						{
							state = PULL_TO_REFRESH;
						}
						// The text changes only on a state change; the padding below updates on
						// every move.
						if (state != mState)
						{
							mState = state;
							updateHeader();
						}
						// In DONE the padding set by updateHeader stays, keeping the header hidden
						// while dragging upward.
						if (mState != DONE)
						{
							mHeadView.setPadding(0, offset - mHeadHeight, 0, 0);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (mState == PULL_TO_REFRESH)
					{
						// Released before the threshold, so the header collapses without a
						// refresh.
						mState = DONE;
						updateHeader();
					}
					else if (mState == RELEASE_TO_REFRESH)
					{
						mState = REFRESHING;
						updateHeader();
						refresh();
					}
					// Each gesture needs a fresh start point.
					mIsRecorded = false;
					break;
				default:
					break;
			}
		}
		// Always passed on, so normal scrolling continues during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// getCount includes the header and footer, so the last position is the footer row; if it
		// is visible when scrolling stops, load more is triggered.
		if (scrollState == SCROLL_STATE_IDLE && getCount() > 0 && getLastVisiblePosition() == getCount() - 1)
		{
			loadMore();
		}
		if (mCustomScrollListener != null)
		{
			mCustomScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (mCustomScrollListener != null)
		{
			mCustomScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
