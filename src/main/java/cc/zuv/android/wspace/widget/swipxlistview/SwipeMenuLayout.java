/*
 * Slides a row's content left to reveal a menu laid out just past its right edge. An offset from 0
 * (closed) to the menu width (open) is applied by swipe(): during drags through onSwipe, and
 * during animation through computeScroll, driven by two Scrollers. The state field records which
 * scroller computeScroll reads.
 */
package cc.zuv.android.wspace.widget.swipxlistview;

import android.support.v4.view.GestureDetectorCompat;
import android.util.TypedValue;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 一行：内容视图在上，菜单视图在其右侧；左滑超过菜单一半宽度（或快速左滑）松手即打开菜单。
 */
class SwipeMenuLayout extends FrameLayout
{
	private static final int	STATE_CLOSE		= 0;
	private static final int	STATE_OPEN		= 1;
	private static final int	ANIM_DURATION	= 350;

	private View				mContentView;
	private SwipeMenuView		mMenuView;
	private int					mDownX;
	private int					state			= STATE_CLOSE;
	private GestureDetectorCompat	mGestureDetector;
	private boolean				isFling;
	/**
	 * Minimum leftward travel for a fling: 15dp, in px.
	 */
	private int					MIN_FLING;
	/**
	 * Negative because leftward velocity is negative; a fling counts only when it is faster than
	 * 500dp per second to the left.
	 */
	private int					MAX_VELOCITYX;
	private Scroller			mOpenScroller;
	private Scroller			mCloseScroller;
	/**
	 * Offset at the start of a close animation, which computeScroll counts down from.
	 */
	private int					mBaseX;
	private int					position;

	public SwipeMenuLayout(View contentView, SwipeMenuView menuView)
	{
		super(contentView.getContext());
		mContentView = contentView;
		mMenuView = menuView;
		mMenuView.setLayout(this);
		MIN_FLING = dp2px(15);
		MAX_VELOCITYX = -dp2px(500);

		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mGestureDetector = new GestureDetectorCompat(getContext(), new SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				isFling = false;
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				if (e1 != null && e1.getX() - e2.getX() > MIN_FLING && velocityX < MAX_VELOCITYX)
				{
					isFling = true;
				}
				return super.onFling(e1, e2, velocityX, velocityY);
			}
		});
		mOpenScroller = new Scroller(getContext());
		mCloseScroller = new Scroller(getContext());

		mContentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mMenuView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mContentView);
		addView(mMenuView);
	}

	public View getContentView()
	{
		return mContentView;
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
		mMenuView.setPosition(position);
	}

	public boolean isOpen()
	{
		return state == STATE_OPEN;
	}

	/**
	 * 由 SwipeMenuListView 转来的触摸事件
	 */
	public boolean onSwipe(MotionEvent event)
	{
		mGestureDetector.onTouchEvent(event);
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				mDownX = (int) event.getX();
				isFling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Positive when the finger moved left. When the row is open, the menu width is
				// added so the drag starts from the open offset: with a 200px menu, moving the
				// finger 50px right gives 150.
				int dis = (int) (mDownX - event.getX());
				if (state == STATE_OPEN)
				{
					dis += mMenuView.getWidth();
				}
				swipe(dis);
				break;
			case MotionEvent.ACTION_UP:
				// Opens on a qualifying fling or a left drag past half the menu width: with a
				// 200px menu, 101px opens and 100px closes. From an open row, anything short of
				// that closes it.
				if (isFling || (mDownX - event.getX()) > (mMenuView.getWidth() / 2))
				{
					smoothOpenMenu();
				}
				else
				{
					smoothCloseMenu();
					return false;
				}
				break;
		}
		return true;
	}

	private void swipe(int dis)
	{
		// Clamped so the content never moves right of its home position or further left than the
		// menu width.
		if (dis > mMenuView.getWidth()) dis = mMenuView.getWidth();
		if (dis < 0) dis = 0;
		// Content and menu shift together, keeping the menu flush against the content's right
		// edge.
		mContentView.layout(-dis, mContentView.getTop(), mContentView.getWidth() - dis, getMeasuredHeight());
		mMenuView.layout(mContentView.getWidth() - dis, mMenuView.getTop(),
				mContentView.getWidth() + mMenuView.getWidth() - dis, mMenuView.getBottom());
	}

	@Override
	public void computeScroll()
	{
		if (state == STATE_OPEN)
		{
			if (mOpenScroller.computeScrollOffset())
			{
				// The open scroller's x value is the offset itself.
				swipe(mOpenScroller.getCurrX());
				postInvalidate();
			}
		}
		else
		{
			if (mCloseScroller.computeScrollOffset())
			{
				// The close scroller runs from 0 to mBaseX, so mBaseX minus its value counts the
				// offset down: with mBaseX 120 the offset goes 120, 60, 0.
				swipe(mBaseX - mCloseScroller.getCurrX());
				postInvalidate();
			}
		}
	}

	public void smoothCloseMenu()
	{
		state = STATE_CLOSE;
		// The current offset, since the content's left edge sits at minus the offset.
		mBaseX = -mContentView.getLeft();
		mCloseScroller.startScroll(0, 0, mBaseX, 0, ANIM_DURATION);
		postInvalidate();
	}

	public void smoothOpenMenu()
	{
		state = STATE_OPEN;
		int from = -mContentView.getLeft();
		// Starts from wherever the drag left the row, so a half-open row travels only the rest of
		// the way.
		mOpenScroller.startScroll(from, 0, mMenuView.getWidth() - from, 0, ANIM_DURATION);
		postInvalidate();
	}

	/**
	 * 立即关闭（行被复用时）
	 */
	public void closeMenu()
	{
		// Stops an unfinished close so its computeScroll steps cannot move the rebound row.
		if (!mCloseScroller.isFinished())
		{
			mCloseScroller.abortAnimation();
		}
		if (state == STATE_OPEN)
		{
			state = STATE_CLOSE;
			// Snaps to offset 0 with no animation.
			swipe(0);
		}
	}

	private int dp2px(int dp)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getContext().getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The menu takes its natural width and exactly the row's height.
		mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		mContentView.layout(0, 0, getMeasuredWidth(), mContentView.getMeasuredHeight());
		// The menu is placed just beyond the right edge, off-screen until swipe shifts it.
		mMenuView.layout(getMeasuredWidth(), 0, getMeasuredWidth() + mMenuView.getMeasuredWidth(),
				mContentView.getMeasuredHeight());
	}
}
