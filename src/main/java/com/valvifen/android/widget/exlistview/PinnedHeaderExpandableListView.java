/*
 * ExpandableListView that draws a floating group header on top of its rows. The header view comes
 * once from OnHeaderUpdateListener and is measured and laid out by this list without being added
 * as a child. dispatchDraw paints it after the rows, and dispatchTouchEvent consumes touches
 * inside its bounds. Each scroll calls refreshHeader, which repositions the header and asks the
 * listener to refresh it for the first visible group.
 */
package com.valvifen.android.widget.exlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 分组标题悬停的 ExpandableListView：顶部始终画出当前第一个可见分组的标题（由 OnHeaderUpdateListener
 * 提供和刷新），下一分组标题上来时把它顶上去。悬停标题里可点击的子 View 照常响应点击，
 * 点在其它地方时（setOnGroupClickListener 第二个参数为 true）展开/收起该分组。
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener
{
	public interface OnHeaderUpdateListener
	{
		/** 悬停标题 View，只取一次 */
		View getPinnedHeader();

		/** 按第一个可见分组（-1 为无）刷新悬停标题 */
		void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
	}

	private View					mHeaderView;
	private int						mHeaderWidth;
	private int						mHeaderHeight;
	/**
	 * Innermost header view under the last ACTION_DOWN inside the header.
	 */
	private View					mTouchTarget;
	/**
	 * Whether ACTION_DOWN landed on the header; a group toggle needs both the down and the up
	 * there.
	 */
	private boolean					mActionDownHappened;
	private boolean					mIsHeaderGroupClickable	= true;
	private OnScrollListener		mScrollListener;
	private OnHeaderUpdateListener	mHeaderUpdateListener;

	public PinnedHeaderExpandableListView(Context context)
	{
		super(context);
		init();
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		setFadingEdgeLength(0);
		// The list stays its own scroll listener; the override below stores outside listeners
		// instead of replacing it.
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l)
	{
		// Stored and called from onScroll and onScrollStateChanged.
		mScrollListener = l;
	}

	/**
	 * @param isHeaderGroupClickable 点击悬停标题（可点击的子 View 以外）时是否展开/收起分组
	 */
	public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener, boolean isHeaderGroupClickable)
	{
		mIsHeaderGroupClickable = isHeaderGroupClickable;
		super.setOnGroupClickListener(onGroupClickListener);
	}

	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener)
	{
		mHeaderUpdateListener = listener;
		if (listener == null)
		{
			mHeaderView = null;
			mHeaderWidth = mHeaderHeight = 0;
			return;
		}
		mHeaderView = listener.getPinnedHeader();
		// Fills the header for the current first visible group at once, before any scroll.
		int firstVisibleGroupPos = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
		listener.updatePinnedHeader(mHeaderView, firstVisibleGroupPos);
		// The relayout runs onMeasure, which measures the new header.
		requestLayout();
		postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView == null)
		{
			return;
		}
		// measureChild reads the header's layout params, so the header view needs them set.
		measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		mHeaderWidth = mHeaderView.getMeasuredWidth();
		mHeaderHeight = mHeaderView.getMeasuredHeight();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView == null)
		{
			return;
		}
		// Keeps the header's current top, which refreshHeader may have made negative, so a
		// relayout does not undo the push-up.
		int delta = mHeaderView.getTop();
		mHeaderView.layout(0, delta, mHeaderWidth, mHeaderHeight + delta);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if (mHeaderView != null && getChildCount() > 0)
		{
			// Drawn after the rows so it covers them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		// Touches within the header's vertical span are handled here and never reach the list, so
		// rows under the header cannot be scrolled or tapped through it.
		if (mHeaderView != null && getChildCount() > 0 && y >= mHeaderView.getTop() && y <= mHeaderView.getBottom())
		{
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_DOWN)
			{
				// y is shifted into header coordinates; x is not, because the header is laid out
				// from left 0.
				mTouchTarget = getTouchTarget(mHeaderView, x, y - mHeaderView.getTop());
				mActionDownHappened = true;
			}
			else if (action == MotionEvent.ACTION_UP)
			{
				View touchTarget = getTouchTarget(mHeaderView, x, y - mHeaderView.getTop());
				// A tap on a clickable child: the same view must be under both the down and the
				// up.
				if (touchTarget == mTouchTarget && mTouchTarget != null && mTouchTarget.isClickable())
				{
					mTouchTarget.performClick();
					invalidate();
				}
				else if (mIsHeaderGroupClickable && mActionDownHappened)
				{
					// pointToPosition finds the list row lying under the header at this point, and
					// that row's group is toggled.
					int groupPosition = getPackedPositionGroup(getExpandableListPosition(pointToPosition(x, y)));
					if (groupPosition != INVALID_POSITION)
					{
						if (isGroupExpanded(groupPosition))
						{
							collapseGroup(groupPosition);
						}
						else
						{
							expandGroup(groupPosition);
						}
					}
				}
				mActionDownHappened = false;
			}
			// Moves and other actions inside the header are swallowed as well.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** view 中坐标 (x, y)（相对 view 左上角）处最里层的子 View */
	private View getTouchTarget(View view, int x, int y)
	{
		if (!(view instanceof ViewGroup))
		{
			return view;
		}
		ViewGroup parent = (ViewGroup) view;
		// Walks children from last to first so the one drawn on top wins; right and bottom edges
		// are exclusive. Example: a child at left 20, top 10 receives point (25, 15) as (5, 5).
		for (int i = parent.getChildCount() - 1; i >= 0; i--)
		{
			View child = parent.getChildAt(i);
			if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom())
			{
				return getTouchTarget(child, x - child.getLeft(), y - child.getTop());
			}
		}
		return view;
	}

	protected void refreshHeader()
	{
		if (mHeaderView == null)
		{
			return;
		}
		int firstVisiblePos = getFirstVisiblePosition();
		int firstVisibleGroupPos = getPackedPositionGroup(getExpandableListPosition(firstVisiblePos));
		int nextGroupPos = getPackedPositionGroup(getExpandableListPosition(firstVisiblePos + 1));
		// getChildAt(1) is the row for firstVisiblePos + 1. The header is pushed only when that
		// row starts the next group and its top has reached the header's height.
		if (nextGroupPos == firstVisibleGroupPos + 1 && getChildAt(1) != null && getChildAt(1).getTop() <= mHeaderHeight)
		{
			// 下一分组标题把悬停标题顶上去
			int delta = mHeaderHeight - getChildAt(1).getTop();
			mHeaderView.layout(0, -delta, mHeaderWidth, mHeaderHeight - delta);
		}
		else
		{
			// Otherwise the header is pinned at the top.
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
		}
		if (mHeaderUpdateListener != null)
		{
			mHeaderUpdateListener.updatePinnedHeader(mHeaderView, firstVisibleGroupPos);
		}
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
		// Skipped for an empty list, where there is no first group to show.
		if (totalItemCount > 0)
		{
			refreshHeader();
		}
		if (mScrollListener != null)
		{
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
