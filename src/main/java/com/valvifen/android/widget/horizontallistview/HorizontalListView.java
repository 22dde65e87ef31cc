/*
 * A horizontal AdapterView that lays its children out left to right. It loads them from the
 * adapter only while they are on screen and reuses views that scroll off. Drags add to mNextX and
 * flings run mScroller; both then request a layout. onLayout clamps the target position into
 * 0..mMaxX and works out dx from the last applied position. It then removes children that left the
 * screen, fills gaps on both sides, and places the children from mDisplayOffset. Scroll state is
 * guarded by the view's own lock, and an adapter change only sets a flag that the next layout
 * handles.
 */
package com.valvifen.android.widget.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 横向滚动的列表：子项按适配器顺序从左到右排列，可拖动、快速滑动，点击子项回调 OnItemClickListener。
 * 移出屏幕的子项回收复用。
 */
public class HorizontalListView extends AdapterView<ListAdapter>
{
	private ListAdapter			mAdapter;
	/** 屏幕上最左一项的前一项 */
	private int					mLeftViewIndex	= -1;
	/** 屏幕上最右一项的后一项 */
	private int					mRightViewIndex	= 0;
	/**
	 * Scroll position applied at the last layout, while mNextX is the target. For example,
	 * mCurrentX 100 and mNextX 130 give dx -30, moving every child 30 px left.
	 */
	private int					mCurrentX;
	private int					mNextX;
	/**
	 * Stays MAX_VALUE, so scrolling is not limited on the right until the last adapter item has
	 * been added.
	 */
	private int					mMaxX			= Integer.MAX_VALUE;
	/**
	 * Left x of the first child. Each child removed on the left adds its width, each child added
	 * on the left subtracts it, and positionItems adds dx.
	 */
	private int					mDisplayOffset;
	private boolean				mDataChanged;
	/**
	 * Removed views come back as the convertView for any adapter position.
	 */
	private final Queue<View>	mRemovedViews	= new LinkedList<View>();
	private Scroller			mScroller;
	private GestureDetector		mGesture;

	private final DataSetObserver mDataObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			synchronized (HorizontalListView.this)
			{
				// Only sets a flag; onLayout then resets and keeps the current scroll position.
				// onInvalidated resets to the start instead.
				mDataChanged = true;
			}
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated()
		{
			reset();
			invalidate();
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				// A touch stops a running fling. Returning true lets the detector keep receiving
				// the rest of the gesture.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				synchronized (HorizontalListView.this)
				{
					// Velocity is negated because a leftward swipe has negative velocityX but must
					// increase the scroll position. The fling is bounded to 0..mMaxX.
					mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				}
				requestLayout();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				synchronized (HorizontalListView.this)
				{
					// distanceX is the old finger x minus the new one, so dragging 20 px left adds
					// 20 to mNextX.
					mNextX += (int) distanceX;
				}
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++)
				{
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY()))
					{
						// mLeftViewIndex is the position just before the first child, so child i
						// shows adapter position mLeftViewIndex + 1 + i.
						int position = mLeftViewIndex + 1 + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						break;
					}
				}
				return true;
			}
		});
	}

	private synchronized void reset()
	{
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		mScroller.forceFinished(true);
		removeAllViewsInLayout();
		mRemovedViews.clear();
	}

	@Override
	public ListAdapter getAdapter()
	{
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		if (mAdapter != null)
		{
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null)
		{
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView()
	{
		return null;
	}

	@Override
	public void setSelection(int position)
	{
	}

	private void addAndMeasureChild(View child, int viewPos)
	{
		LayoutParams params = child.getLayoutParams();
		if (params == null)
		{
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, viewPos, params, true);
		// Children without layout params get wrap-content width and full height. They are measured
		// at most the size of this view.
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null)
		{
			return;
		}
		if (mDataChanged)
		{
			// After the reset the list rebuilds from position 0 with mNextX set to the old
			// position. dx then shifts the new children so the same part of the list is shown.
			int oldCurrentX = mCurrentX;
			reset();
			mNextX = oldCurrentX;
			mDataChanged = false;
		}
		// While a fling runs, the scroller supplies the position for this frame.
		if (mScroller.computeScrollOffset())
		{
			mNextX = mScroller.getCurrX();
		}
		// Clamping at either end also stops a fling.
		if (mNextX <= 0)
		{
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX)
		{
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}

		// Removal tests children at their shifted positions before the gaps are filled. mCurrentX
		// is updated last, so the next dx is relative to this layout.
		int dx = mCurrentX - mNextX;
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		mCurrentX = mNextX;

		if (!mScroller.isFinished())
		{
			// One layout per posted frame moves the fling forward until the scroller finishes.
			post(new Runnable()
			{
				@Override
				public void run()
				{
					requestLayout();
				}
			});
		}
	}

	private void fillList(int dx)
	{
		int edge = 0;
		// With no children, getChildAt returns null and the fill starts from edge 0.
		View child = getChildAt(getChildCount() - 1);
		if (child != null)
		{
			edge = child.getRight();
		}
		fillListRight(edge, dx);

		edge = 0;
		child = getChildAt(0);
		if (child != null)
		{
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, int dx)
	{
		// Adds items while the right edge, after the dx shift, is left of this view's right edge
		// and adapter items remain.
		while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount())
		{
			View child = mAdapter.getView(mRightViewIndex, mRemovedViews.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			if (mRightViewIndex == mAdapter.getCount() - 1)
			{
				// For example, mCurrentX 0, items totalling 1500 px and a view 1000 px wide give
				// mMaxX 500. Lists narrower than the view get 0 and cannot scroll.
				mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
			}
			mRightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, int dx)
	{
		// Stops at adapter position 0 because mLeftViewIndex then drops to -1.
		while (leftEdge + dx > 0 && mLeftViewIndex >= 0)
		{
			View child = mAdapter.getView(mLeftViewIndex, mRemovedViews.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			mLeftViewIndex--;
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(int dx)
	{
		View child = getChildAt(0);
		// A right edge at or left of 0 after the shift means the child is fully off screen.
		while (child != null && child.getRight() + dx <= 0)
		{
			mDisplayOffset += child.getMeasuredWidth();
			mRemovedViews.offer(child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		// mRightViewIndex steps back so the item is loaded again when scrolled back into view.
		while (child != null && child.getLeft() + dx >= getWidth())
		{
			mRemovedViews.offer(child);
			removeViewInLayout(child);
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(int dx)
	{
		if (getChildCount() > 0)
		{
			// Children are placed end to end from the shifted offset, at top 0 and their measured
			// height.
			mDisplayOffset += dx;
			int left = mDisplayOffset;
			for (int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Children get the event first, but the detector sees every event too. The result is true
		// if either handled it.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}
}
