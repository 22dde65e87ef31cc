/*
 * Base class that animates a visible list row off to the right while fading it out, then hands the
 * row to subclass hooks. fling finds the row through AdapterViewUtil and asks
 * willLeaveDataSetOnFling before animating. When the animation ends, afterViewFling is called for
 * a row that leaves; otherwise the row is restored and afterCancelSwipe is called.
 * mActiveSwipeCount tracks animations still running.
 */
package com.valvifen.android.resource.utility.deletelistviewitemutil;

import android.support.annotation.NonNull;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * 列表项滑出 : 将列表项向右滑出并淡出, 结束后交由子类处理
 */
public abstract class SwipeTouchListener {

	@NonNull
	private final ListViewWrapper mListViewWrapper;

	private final long mAnimationTime;

	/** 正在滑出的列表项数 */
	private int mActiveSwipeCount;

	protected SwipeTouchListener(@NonNull ListViewWrapper listViewWrapper) {
		mListViewWrapper = listViewWrapper;
		// The duration is the platform's short animation time.
		mAnimationTime = listViewWrapper.getListView().getContext().getResources()
				.getInteger(android.R.integer.config_shortAnimTime);
	}

	@NonNull
	public ListViewWrapper getListViewWrapper() {
		return mListViewWrapper;
	}

	public int getActiveSwipeCount() {
		return mActiveSwipeCount;
	}

	/**
	 * 滑出某一位置的列表项
	 *
	 * @return 该项可见并开始滑出时为true
	 */
	protected boolean fling(final FlingDismissListener.DeleteItemWrapper position) {
		final View view = AdapterViewUtil.getViewForPosition(mListViewWrapper, position.position);
		// A row scrolled off screen has no view, so nothing is animated and false is returned.
		if (view == null) {
			return false;
		}
		// Decided before the animation starts, so the end-of-animation branch is fixed at this
		// point.
		final boolean leave = willLeaveDataSetOnFling(view, position);

		// Slides by exactly the row's width, so the row ends just past the list's right edge.
		ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, "translationX", view.getWidth());
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(xAnimator, alphaAnimator);
		animatorSet.setDuration(mAnimationTime);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mActiveSwipeCount--;
				if (leave) {
					afterViewFling(view, position);
				} else {
					restoreViewPresentation(view);
					afterCancelSwipe(view, position);
				}
			}
		});
		// Incremented before start and decremented in onAnimationEnd, so the count covers rows
		// between those two points.
		mActiveSwipeCount++;
		animatorSet.start();
		return true;
	}

	/** 恢复列表项的位置与透明度 */
	protected void restoreViewPresentation(@NonNull View view) {
		// Undoes both animated properties so a kept row is drawn normally again.
		ViewHelper.setAlpha(view, 1);
		ViewHelper.setTranslationX(view, 0);
	}

	/** 滑出后该项是否离开数据集 */
	protected abstract boolean willLeaveDataSetOnFling(@NonNull View view, FlingDismissListener.DeleteItemWrapper position);

	/** 滑出完成 */
	protected abstract void afterViewFling(@NonNull View view, FlingDismissListener.DeleteItemWrapper position);

	/** 滑出取消 */
	protected abstract void afterCancelSwipe(@NonNull View view, FlingDismissListener.DeleteItemWrapper position);
}
