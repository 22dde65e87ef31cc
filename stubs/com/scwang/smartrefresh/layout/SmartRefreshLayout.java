/*
 * Stand-in for SmartRefreshLayout 1.1.x's com.scwang.smartrefresh.layout.SmartRefreshLayout (not
 * served by any registry). It hosts one content view: pulling it down while it is at its top calls
 * onRefresh, pulling it up while it is at its end calls onLoadMore (if enabled); past the trigger
 * distance the content stays pulled until finishRefresh/finishLoadMore(delay) lets it back.
 * No header or footer views and no XML attributes.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

	private final int touchSlop;
	private final float trigger;
	private OnRefreshLoadMoreListener listener;
	private boolean enableLoadMore = true;
	private boolean refreshing;
	private boolean loading;
	private float downY;
	private int dragDirection; // 1 pull down, -1 pull up, 0 none

	public SmartRefreshLayout(Context context) {
		this(context, null);
	}

	public SmartRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		trigger = 60 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public RefreshLayout finishRefresh(int delayed) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (refreshing) {
					refreshing = false;
					moveContent(0);
				}
			}
		}, delayed);
		return this;
	}

	@Override
	public RefreshLayout finishLoadMore(int delayed) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (loading) {
					loading = false;
					moveContent(0);
				}
			}
		}, delayed);
		return this;
	}

	@Override
	public RefreshLayout setEnableLoadMore(boolean enabled) {
		this.enableLoadMore = enabled;
		return this;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			return startDrag(ev.getY() - downY);
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View content = getChildAt(0);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragDirection = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (dragDirection == 0 && !startDrag(dy)) {
				return true;
			}
			float offset = dy / 2;
			offset = dragDirection > 0 ? Math.max(0, Math.min(offset, trigger * 2)) : Math.min(0, Math.max(offset, -trigger * 2));
			content.setTranslationY(offset);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragDirection != 0) {
				release(Math.abs(content.getTranslationY()) >= trigger && ev.getActionMasked() == MotionEvent.ACTION_UP);
			}
			dragDirection = 0;
			return true;
		default:
			return true;
		}
	}

	private boolean startDrag(float dy) {
		View content = getChildAt(0);
		// Without a listener no drag starts at all in this stub. The library still lets the user
		// pull to refresh, and with no listener it closes the refresh by itself after a few
		// seconds.
		if (content == null || listener == null || refreshing || loading) {
			return false;
		}
		if (dy > touchSlop && !content.canScrollVertically(-1)) {
			dragDirection = 1;
		} else if (dy < -touchSlop && enableLoadMore && !content.canScrollVertically(1)) {
			dragDirection = -1;
		}
		return dragDirection != 0;
	}

	private void release(boolean triggered) {
		if (!triggered) {
			moveContent(0);
			return;
		}
		if (dragDirection > 0) {
			refreshing = true;
			moveContent(trigger);
			listener.onRefresh(this);
		} else {
			loading = true;
			moveContent(-trigger);
			listener.onLoadMore(this);
		}
	}

	private void moveContent(float y) {
		View content = getChildAt(0);
		if (content != null) {
			content.animate().translationY(y).setDuration(200).start();
		}
	}
}
