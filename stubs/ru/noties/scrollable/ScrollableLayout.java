/*
 * Stand-in for ru.noties.scrollable.ScrollableLayout (Scrollable, not served by any registry): a
 * header-collapsing container. Its first child is the header; the layout scrolls itself from 0 to
 * the header's height (maxScroll) and lays its children out in a frame that much taller than
 * itself, so content placed below the header fills the screen once the header is scrolled away.
 * Vertical drags scroll it first (collapse) or last (expand, once the delegate says the inner
 * content is at its top); drags that start on the draggable view always move it. The rest of an
 * upward fling that passes maxScroll goes to the OnFlingOverListener. No XML attributes.
 */
package ru.noties.scrollable;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class ScrollableLayout extends FrameLayout {

	private final Scroller scroller;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private VelocityTracker velocityTracker;

	private View draggableView;
	private CanScrollVerticallyDelegate canScrollVerticallyDelegate;
	private OnFlingOverListener onFlingOverListener;
	private OnScrollChangedListener onScrollChangedListener;

	private int maxScroll;
	private float downX;
	private float downY;
	private float lastY;
	private boolean downOnDraggable;
	private boolean dragging;

	public ScrollableLayout(Context context) {
		this(context, null);
	}

	public ScrollableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
	}

	public void setDraggableView(View view) {
		this.draggableView = view;
	}

	public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
		this.canScrollVerticallyDelegate = delegate;
	}

	public void setOnFlingOverListener(OnFlingOverListener listener) {
		this.onFlingOverListener = listener;
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.onScrollChangedListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		maxScroll = getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : 0;
		if (maxScroll > 0) {
			int height = getMeasuredHeight();
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + maxScroll, MeasureSpec.EXACTLY));
			setMeasuredDimension(getMeasuredWidth(), height);
		}
		if (getScrollY() > maxScroll) {
			scrollTo(0, maxScroll);
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, Math.max(0, Math.min(y, maxScroll)));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged(t, oldt, maxScroll);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			scrollTo(0, y);
			int end = scroller.getFinalY();
			if ((y <= 0 && end <= 0) || (y >= maxScroll && end >= maxScroll)) {
				scroller.abortAnimation();
			} else {
				postInvalidateOnAnimation();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			return false;
		case MotionEvent.ACTION_MOVE:
			track(ev);
			return startDrag(ev);
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endTracking();
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			track(ev);
			if (dragging || startDrag(ev)) {
				float y = ev.getY();
				scrollTo(0, getScrollY() + (int) (lastY - y));
				lastY = y;
			}
			return true;
		case MotionEvent.ACTION_UP:
			track(ev);
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocity) >= minFlingVelocity) {
					fling(-velocity);
				}
			}
			endTracking();
			return true;
		case MotionEvent.ACTION_CANCEL:
			endTracking();
			return true;
		default:
			return true;
		}
	}

	private void down(MotionEvent ev) {
		scroller.forceFinished(true);
		downX = ev.getX();
		downY = lastY = ev.getY();
		dragging = false;
		downOnDraggable = draggableView != null && isOnView(draggableView, ev);
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		} else {
			velocityTracker.clear();
		}
		velocityTracker.addMovement(ev);
	}

	private void track(MotionEvent ev) {
		if (velocityTracker != null) {
			velocityTracker.addMovement(ev);
		}
	}

	private void endTracking() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private boolean startDrag(MotionEvent ev) {
		if (dragging) {
			return true;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return false;
		}
		int y = getScrollY();
		if (downOnDraggable) {
			dragging = true;
		} else if (dy < 0) {
			// finger up: collapse the header before the content scrolls
			dragging = y < maxScroll;
		} else {
			// finger down: expand the header once the content is at its top
			dragging = y > 0 && (canScrollVerticallyDelegate == null || !canScrollVerticallyDelegate.canScrollVertically(-1));
		}
		if (dragging) {
			lastY = ev.getY();
		}
		return dragging;
	}

	private void fling(int velocityY) {
		int start = getScrollY();
		scroller.fling(0, start, 0, velocityY, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
		int end = scroller.getFinalY();
		if (velocityY > 0 && end > maxScroll && onFlingOverListener != null) {
			onFlingOverListener.onFlingOver(end - Math.max(start, maxScroll), scroller.getDuration());
		}
		postInvalidateOnAnimation();
	}

	private boolean isOnView(View view, MotionEvent ev) {
		Rect rect = new Rect();
		if (!view.getGlobalVisibleRect(rect)) {
			return false;
		}
		return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
	}
}
