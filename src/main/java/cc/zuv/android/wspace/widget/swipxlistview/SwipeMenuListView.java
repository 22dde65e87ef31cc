/*
 * Decides for each gesture whether a touch is a horizontal swipe for a row or ordinary list
 * handling. A down picks the touched SwipeMenuLayout. Moves within MAX_Y and MAX_X leave the
 * gesture undecided, and the first limit exceeded decides it. Once the gesture is horizontal, the
 * row gets every event while the list receives cancels, so the list neither scrolls nor clicks.
 * Only one row stays open, because a down elsewhere closes it.
 */
package cc.zuv.android.wspace.widget.swipxlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import cc.zuv.android.wspace.widget.xlistview.XListView;

/**
 * cc.zuv.android.wspace.widget.swipxlistview.SwipeMenuListView<br>
 * 行可左滑出菜单的 XListView。菜单由 SwipeMenuCreator 按行建立，
 * 点击菜单项回调 onMenuItemClick(数据位置, 菜单, 菜单项序号) 后菜单收起。
 */
public class SwipeMenuListView extends XListView
{
	private static final int	TOUCH_STATE_NONE	= 0;
	private static final int	TOUCH_STATE_X		= 1;
	private static final int	TOUCH_STATE_Y		= 2;

	/**
	 * Given in dp and turned into px once by init.
	 */
	private int					MAX_Y				= 5;
	private int					MAX_X				= 3;
	private float				mDownX;
	private float				mDownY;
	private int					mTouchState;
	/**
	 * Data position of the row under the last down, or -1 after a swipe that ended closed.
	 */
	private int					mTouchPosition;
	private SwipeMenuLayout		mTouchView;
	private OnSwipeListener		mOnSwipeListener;

	private SwipeMenuCreator	mMenuCreator;
	private OnMenuItemClickListener	mOnMenuItemClickListener;

	public SwipeMenuListView(Context context)
	{
		super(context);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		MAX_X = dp2px(MAX_X);
		MAX_Y = dp2px(MAX_Y);
		mTouchState = TOUCH_STATE_NONE;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		// Wrapped so that each adapter row view is a SwipeMenuLayout carrying its menu.
		super.setAdapter(new SwipeMenuAdapter(getContext(), adapter, this));
	}

	void createMenu(SwipeMenu menu)
	{
		if (mMenuCreator != null)
		{
			mMenuCreator.create(menu);
		}
	}

	void onMenuItemClick(int position, SwipeMenu menu, int index)
	{
		if (mOnMenuItemClickListener != null)
		{
			mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
		}
		if (mTouchView != null)
		{
			// The open row is closed after the listener has been notified.
			mTouchView.smoothCloseMenu();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// With no row in play, only a new down can start a swipe; every other event goes to the
		// list.
		if (ev.getAction() != MotionEvent.ACTION_DOWN && mTouchView == null)
		{
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				int oldPos = mTouchPosition;
				mDownX = ev.getX();
				mDownY = ev.getY();
				mTouchState = TOUCH_STATE_NONE;

				mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());

				// A down on the row that is already open keeps swiping it and counts as horizontal
				// right away.
				if (mTouchPosition == oldPos && mTouchView != null && mTouchView.isOpen())
				{
					// 在已打开的行上再按下：继续横向滑动
					mTouchState = TOUCH_STATE_X;
					mTouchView.onSwipe(ev);
					return true;
				}

				// pointToPosition can give -1; getChildAt then returns null and no row is taken.
				View view = getChildAt(mTouchPosition - getFirstVisiblePosition());

				// A down anywhere else closes the open row and is handled as a plain list touch.
				if (mTouchView != null && mTouchView.isOpen())
				{
					// 按在别处：收起已打开的菜单
					mTouchView.smoothCloseMenu();
					mTouchView = null;
					return super.onTouchEvent(ev);
				}
				mTouchView = view instanceof SwipeMenuLayout ? (SwipeMenuLayout) view : null;
				if (mTouchView != null)
				{
					mTouchView.onSwipe(ev);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = Math.abs(ev.getY() - mDownY);
				float dx = Math.abs(ev.getX() - mDownX);
				if (mTouchState == TOUCH_STATE_X)
				{
					if (mTouchView != null)
					{
						mTouchView.onSwipe(ev);
					}
					// Clears the pressed highlight the list started on down.
					getSelector().setState(new int[] { 0 });
					ev.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(ev);
					return true;
				}
				else if (mTouchState == TOUCH_STATE_NONE)
				{
					// Vertical movement is checked first, so a move past both limits scrolls. At
					// density 2 the limits are 10px and 6px, so dx 8 with dy 4 starts a swipe.
					if (dy > MAX_Y)
					{
						mTouchState = TOUCH_STATE_Y;
					}
					else if (dx > MAX_X)
					{
						mTouchState = TOUCH_STATE_X;
						if (mOnSwipeListener != null)
						{
							mOnSwipeListener.onSwipeStart(mTouchPosition);
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mTouchState == TOUCH_STATE_X)
				{
					if (mTouchView != null)
					{
						mTouchView.onSwipe(ev);
						// A row that ended closed is forgotten, so onSwipeEnd then receives -1.
						if (!mTouchView.isOpen())
						{
							mTouchPosition = -1;
							mTouchView = null;
						}
					}
					if (mOnSwipeListener != null)
					{
						mOnSwipeListener.onSwipeEnd(mTouchPosition);
					}
					// Sent as a cancel rather than an up, so the list ends its touch without an
					// item click.
					ev.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(ev);
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private int dp2px(int dp)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getContext().getResources().getDisplayMetrics());
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator)
	{
		this.mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener)
	{
		this.mOnMenuItemClickListener = onMenuItemClickListener;
	}

	public void setOnSwipeListener(OnSwipeListener onSwipeListener)
	{
		this.mOnSwipeListener = onSwipeListener;
	}

	public interface OnMenuItemClickListener
	{
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener
	{
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}
}
