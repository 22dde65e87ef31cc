/*
 * Adds a pull-down header and a pull-up footer to a ListView through its own touch handling. While
 * the finger moves, the header's height or the footer's bottom margin grows by the move divided by
 * OFFSET_RADIO. Each is marked ready or normal against its threshold. On release the pending
 * refresh or load is fired, and one shared Scroller animates the header or footer back;
 * mScrollBack tells computeScroll which one to update. onScroll records the total item count,
 * which decides whether the footer is in view.
 */
package cc.zuv.android.wspace.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cc.zuv.android.widget.R;

/**
 * cc.zuv.android.wspace.widget.xlistview.XListView<br>
 * 下拉刷新、上拉加载更多的 ListView。
 * 头部拉过自身高度后松手触发 onRefresh，尾部拉出超过 PULL_LOAD_MORE_DELTA 后松手
 * 或点击尾部触发 onLoadMore；调用方完成后调用 stopRefresh / stopLoadMore。
 * 它自己要监听滚动，setOnScrollListener 设入的监听器由它转发。
 */
public class XListView extends ListView implements OnScrollListener
{
	private final static int	SCROLLBACK_HEADER		= 0;
	private final static int	SCROLLBACK_FOOTER		= 1;
	private final static int	SCROLL_DURATION			= 400;
	// 上拉超过此距离（px）松手即加载更多
	private final static int	PULL_LOAD_MORE_DELTA	= 50;
	// 手指移动与头部/尾部伸长之比
	private final static float	OFFSET_RADIO			= 1.8f;

	private float				mLastY					= -1;
	private Scroller			mScroller;
	private OnScrollListener	mScrollListener;
	private IXListViewListener	mListViewListener;

	private XListViewHeader		mHeaderView;
	private RelativeLayout		mHeaderViewContent;
	private TextView			mHeaderTimeView;
	private int					mHeaderViewHeight;
	private boolean				mEnablePullRefresh		= true;
	private boolean				mPullRefreshing			= false;

	private XListViewFooter		mFooterView;
	private boolean				mEnablePullLoad			= false;
	private boolean				mPullLoading			= false;
	private boolean				mIsFooterReady			= false;

	private int					mTotalItemCount;
	private int					mScrollBack;

	public XListView(Context context)
	{
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context)
	{
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// Registers this view as the platform listener so onScroll can record the item count. A
		// caller's listener is stored by the overridden setOnScrollListener and receives forwarded
		// events.
		super.setOnScrollListener(this);

		mHeaderView = new XListViewHeader(context);
		mHeaderViewContent = (RelativeLayout) mHeaderView.findViewById(R.id.zuv_xlistview_header_content);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.zuv_xlistview_header_time);
		addHeaderView(mHeaderView);

		mFooterView = new XListViewFooter(context);
		// The footer starts at zero height until setPullLoadEnable(true) shows it.
		mFooterView.hide();

		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener()
		{
			@Override
			@SuppressWarnings("deprecation")
			public void onGlobalLayout()
			{
				// The refresh threshold is the header content's laid-out height, read once on the
				// first global layout; until then it is 0.
				mHeaderViewHeight = mHeaderViewContent.getHeight();
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		// 尾部只加一次，且在最后
		if (!mIsFooterReady)
		{
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable)
	{
		mEnablePullRefresh = enable;
		// INVISIBLE keeps the content laid out, so the header can still be dragged open while
		// refresh is off.
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable)
	{
		mEnablePullLoad = enable;
		if (!mEnablePullLoad)
		{
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		}
		else
		{
			// Re-enabling clears any leftover loading flag and returns the footer to its normal
			// hint. From then on, a tap on the footer starts a load.
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startLoadMore();
				}
			});
		}
	}

	public void stopRefresh()
	{
		if (mPullRefreshing)
		{
			mPullRefreshing = false;
			// Once the flag is cleared, resetHeaderHeight animates the header from its refreshing
			// height down to 0.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore()
	{
		if (mPullLoading)
		{
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time)
	{
		mHeaderTimeView.setText(time);
	}

	public void setXListViewListener(IXListViewListener l)
	{
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l)
	{
		mScrollListener = l;
	}

	private void updateHeaderHeight(float delta)
	{
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		if (mEnablePullRefresh && !mPullRefreshing)
		{
			// READY means that letting go now would refresh; the state is left alone while a
			// refresh is running.
			if (mHeaderView.getVisiableHeight() > mHeaderViewHeight)
			{
				mHeaderView.setState(XListViewHeader.STATE_READY);
			}
			else
			{
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		// Keeps the list pinned to the top row while the header grows.
		setSelection(0);
	}

	/**
	 * 头部收回：刷新中收回到头部高度，否则收回到 0
	 */
	private void resetHeaderHeight()
	{
		int height = mHeaderView.getVisiableHeight();
		if (height == 0) return;
		// While refreshing, a header at or below its full height stays where it is, and only the
		// overpull above it is animated away. Example: with a header height of 100, a drag to 150
		// during a refresh scrolls from 150 down to 100. At 80 with no refresh running, it scrolls
		// from 80 to 0.
		if (mPullRefreshing && height <= mHeaderViewHeight) return;
		int finalHeight = 0;
		if (mPullRefreshing && height > mHeaderViewHeight)
		{
			finalHeight = mHeaderViewHeight;
		}
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta)
	{
		// setBottomMargin ignores a negative result, so the margin stays at its last value instead
		// of going below 0.
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading)
		{
			if (height > PULL_LOAD_MORE_DELTA)
			{
				mFooterView.setState(XListViewFooter.STATE_READY);
			}
			else
			{
				mFooterView.setState(XListViewFooter.STATE_NORMAL);
			}
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight()
	{
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0)
		{
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore()
	{
		// A tap or a release during a running load does nothing until stopLoadMore clears the
		// flag.
		if (mPullLoading) return;
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null)
		{
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// -1 means no previous Y is known, so the first event of a gesture yields a zero delta.
		if (mLastY == -1)
		{
			mLastY = ev.getRawY();
		}

		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Example: a 90 px downward move at the top grows the header by 90 / 1.8 = 50 px.
				final float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// The header is pulled when the first row is visible and either it is already open
				// or the finger moves down. Moving back up while it is open shrinks it.
				if (getFirstVisiblePosition() == 0 && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0))
				{
					// 在顶部：下拉头部
					updateHeaderHeight(deltaY / OFFSET_RADIO);
				}
				else if (getLastVisiblePosition() == mTotalItemCount - 1
						&& (mFooterView.getBottomMargin() > 0 || deltaY < 0))
				{
					// 在底部：上拉尾部
					updateFooterHeight(-deltaY / OFFSET_RADIO);
				}
				break;
			default:
				// Every other action, including up and cancel, ends the drag. It clears mLastY and
				// may start a refresh or a load before animating back.
				mLastY = -1;
				if (getFirstVisiblePosition() == 0)
				{
					if (mEnablePullRefresh && mHeaderView.getVisiableHeight() > mHeaderViewHeight)
					{
						mPullRefreshing = true;
						mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
						if (mListViewListener != null)
						{
							mListViewListener.onRefresh();
						}
					}
					resetHeaderHeight();
				}
				// The total count includes the header and footer rows, so this holds when the
				// footer row is the last visible one.
				if (getLastVisiblePosition() == mTotalItemCount - 1)
				{
					// Example: with PULL_LOAD_MORE_DELTA at 50 and the ratio at 1.8, the finger
					// must move up more than 90 px to start a load on release.
					if (mEnablePullLoad && !mPullLoading && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA)
					{
						startLoadMore();
					}
					resetFooterHeight();
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll()
	{
		if (mScroller.computeScrollOffset())
		{
			if (mScrollBack == SCROLLBACK_HEADER)
			{
				// Each frame applies the Scroller's current value to whichever view mScrollBack
				// names, then schedules another frame until the animation ends.
				mHeaderView.setVisiableHeight(mScroller.getCurrY());
			}
			else
			{
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (mScrollListener != null)
		{
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// 记下总数，用来判断是否已到底部
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null)
		{
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 刷新与加载更多回调
	 */
	public interface IXListViewListener
	{
		void onRefresh();

		void onLoadMore();
	}
}
