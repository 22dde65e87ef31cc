/*
 * Removes a batch of list rows with animation and reports them through an OnDismissCallback once
 * the animations settle. fling sorts each wrapper by the visible range. Rows on screen go to the
 * superclass fling, and afterViewFling then collapses them in performDismiss. Rows below the
 * screen are queued at once, and rows above it cause a scroll down and back before they are
 * queued. Queued wrappers collect in mDismissedPositions, and finalizeDismiss reports them only
 * when no collapse or swipe is active. directDismiss also requires isFlingover and
 * isScrollingover, which the last collapse and the scroll-restore runnable set back to true.
 */
package com.valvifen.android.resource.utility.deletelistviewitemutil;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class FlingDismissListener extends SwipeTouchListener {

	@NonNull
	private final OnDismissCallback mCallback;

	@NonNull
	private final Collection<View> mDismissedViews = new LinkedList<View>();
	
	@NonNull
	private final List<DeleteItemWrapper> mDismissedPositions = new LinkedList<DeleteItemWrapper>();

	@NonNull
	private final Handler mHandler = new Handler();

	/**
	 * The platform's short animation time, used both as the collapse duration and as the delay
	 * before the scroll is restored.
	 */
	private final long mDismissAnimationTime;

	/**
	 * Counts collapse animations started by performDismiss that have not ended yet;
	 * finalizeDismiss waits for it to reach zero.
	 */
	private int mActiveDismissCount;
	
	private boolean isFlingover = true;// 是否全部是可见项删除结束，恰好前面没有需要下滚的项
	
	private boolean isScrollingover = true;// 滚动是否完毕
	
	/**
	 * Pairs an adapter position with the item removed there, so the callback receives each item
	 * with its position.
	 */
	public static class DeleteItemWrapper<DeleteItem> {
		
		public DeleteItemWrapper(int position, DeleteItem item) {
			this.position = position;
			this.item = item;
		}
		
		public int position = -1;
		
		public DeleteItem item;
	}

	/**
	 * Constructs a new swipe-to-dismiss touch listener for the given list view.
	 *
	 * @param listViewWrapper The list view whose items should be dismissable.
	 * @param callback        The callback to trigger when the user has indicated that she would like to
	 *                        dismiss one or more list items.
	 */
	public FlingDismissListener(@NonNull ListViewWrapper listViewWrapper,
								@NonNull OnDismissCallback callback) {
		super(listViewWrapper);
		mCallback = callback;

		mDismissAnimationTime = listViewWrapper.getListView().getContext()
				.getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	public void dismiss(List<DeleteItemWrapper> positions) {
		fling(positions);
	}

	public void dismissOne(int position, Object item) {
		List<DeleteItemWrapper> positions = new ArrayList<DeleteItemWrapper>();
		positions.add(new DeleteItemWrapper(position, item));
		dismiss(positions);
	}

	/**
	 * Positions are classified against the visible range read once before the loop; e.g. with rows
	 * 10 to 20 visible, 15 is flung, 25 is queued directly and 5 takes the scroll path.
	 */
	public void fling(List<DeleteItemWrapper> positions) {
		int newPosition;
		
		// 可见项的第一项位置
		int firstVisiblePosition = getListViewWrapper().getFirstVisiblePosition();
		// 可见项的最后一项位置
		int lastVisiblePosition = getListViewWrapper().getLastVisiblePosition();
		
		List<DeleteItemWrapper> directDismissPosition = new ArrayList<DeleteItemWrapper>();
		List<DeleteItemWrapper> abovePosition = new ArrayList<DeleteItemWrapper>();
		
		for(int i=0; i<positions.size(); i++) {
			newPosition = positions.get(i).position;
			
			if(firstVisiblePosition <= newPosition 
												&& newPosition <= lastVisiblePosition) {
				// Cleared once a fling starts; only DismissAnimatorListener sets it back, when the
				// last collapse ends.
				if(!super.fling(positions.get(i))) {
					//可见项最后一项以内的删除项,adapter删除已经执行，直接动画
					directDismissPosition.add(positions.get(i));
				} else {
					isFlingover = false;
				}
			}else if(newPosition > lastVisiblePosition){
				//可见项最后一项以下的删除项,adapter删除已经执行，直接动画
				directDismissPosition.add(positions.get(i));
			}else {
				//可见项第一项以上的删除项，直接删除使得很难看，先下滚，再删除
				isScrollingover = false;
				abovePosition.add(positions.get(i));
			}
		}
		
		// Direct wrappers are handled before the above-screen ones; if a flag is still pending
		// they only wait in mDismissedPositions for a later finalize.
		if(directDismissPosition.size() != 0) {
			directDismiss(directDismissPosition);
		}
		
		if(abovePosition.size() != 0) {
			dismissAbove(abovePosition);
		}
	}
	
	/**
	 * Queues the wrappers and finalizes at once only when no fling or scroll is still pending.
	 */
	protected void directDismiss(List<DeleteItemWrapper> position) {
		mDismissedPositions.addAll(position);
		if(isFlingover && isScrollingover) {
			finalizeDismiss();
		}
	}
	/**
	 * 可见第一项以上有删除项，先扩增约那么大，再回退这么大
	 */
	private void dismissAbove(List<DeleteItemWrapper> position) {
		// The first visible row's height under an unspecified measure is the per-item estimate,
		// e.g. 3 rows above at 120 px scroll 360 px; with no such view nothing is scrolled or
		// scheduled.
		View view = AdapterViewUtil.getViewForPosition(getListViewWrapper(), getListViewWrapper().getFirstVisiblePosition());
		if(view != null) {
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
	                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int scrollDistance = view.getMeasuredHeight() * position.size();
			getListViewWrapper()
			.smoothScrollBy(scrollDistance, (int) mDismissAnimationTime);
			// Runs once the scroll has had its full duration, to scroll back and release the held
			// wrappers.
			mHandler.postDelayed(new RestoreScrollRunnable(scrollDistance, position), mDismissAnimationTime);
		}
	}
	
	private class RestoreScrollRunnable implements Runnable {

		private int mScrollDistance;
		private List<DeleteItemWrapper> positions;
		
		RestoreScrollRunnable(int scrollDistance, List<DeleteItemWrapper> positions) {
			mScrollDistance = scrollDistance;
			this.positions = positions;
		}
		
		@Override
		public void run() {
			getListViewWrapper()
					.smoothScrollBy(-mScrollDistance, 1);
			// Must be set before directDismiss, which checks this flag to decide whether to
			// finalize.
			isScrollingover = true;
			directDismiss(positions);
		}

	}

	@Override
	protected boolean willLeaveDataSetOnFling(@NonNull View view, DeleteItemWrapper position) {
		return true;
	}

	@Override
	protected void afterViewFling(@NonNull View view, DeleteItemWrapper position) {
		performDismiss(view, position);
	}

	@Override
	protected void afterCancelSwipe(@NonNull View view, DeleteItemWrapper position) {
		// A cancelled swipe may be the last pending activity, so finalizing is tried again.
		finalizeDismiss();
	}

	protected void performDismiss(View view, final DeleteItemWrapper position) {
		// Animate the dismissed list item to zero-height and fire the dismiss callback when
		// all dismissed list item animations have completed. This triggers layout on each animation
		// frame.

		mDismissedViews.add(view);
		// Kept with its view so that finalizeDismiss reports it only after the collapse finishes.
		mDismissedPositions.add(position);
		// Collapses to a height of 1 rather than 0; restoreViewPresentation later sets the layout
		// height to 0.
		final ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), 1)
				.setDuration(mDismissAnimationTime);
		animator.addUpdateListener(new DismissAnimatorUpdateListener(view));
		animator.addListener(new DismissAnimatorListener());
		animator.start();
		++mActiveDismissCount;
	}
	
	protected void notifyCallback(@NonNull List<DeleteItemWrapper> dismissedPositions) {
		if (!dismissedPositions.isEmpty()) {

			// Sort by ascending position
			Collections.sort(dismissedPositions, new ReverseComparator());

			// Copied into an array because the callback takes an array of wrappers.
			DeleteItemWrapper[] dismissPositions = new DeleteItemWrapper[dismissedPositions.size()];

			int i = 0;
			for (DeleteItemWrapper dismissedPosition : dismissedPositions) {
				dismissPositions[i] = dismissedPosition;
				i++;
			}
			mCallback.onDismiss(getListViewWrapper().getListView(), dismissPositions);
		}
	}
	
	protected void finalizeDismiss() {
		// Both this class's collapse count and the superclass's active swipe count must be zero;
		// otherwise wrappers keep piling up and a later call reports them together.
		if (mActiveDismissCount == 0 && getActiveSwipeCount() == 0) {
			// All dismiss animations have completed and all swipe animations have
			// returned to their initial positions.

			restoreViewPresentations(mDismissedViews);

			// Notify the callback.
			notifyCallback(mDismissedPositions);

			// Cleared after the callback so each batch is reported only once.
			mDismissedViews.clear();
			mDismissedPositions.clear();
		}
	}

	protected void restoreViewPresentations(@NonNull Iterable<View> views) {
		for (View view : views) {
			restoreViewPresentation(view);
		}
	}

	@Override
	protected void restoreViewPresentation(@NonNull View view) {
		super.restoreViewPresentation(view);
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		// After the superclass resets the presentation, the view is left with height 0.
		layoutParams.height = 0;
		view.setLayoutParams(layoutParams);
	}
	
	
	private class DismissAnimatorListener extends AnimatorListenerAdapter {
		
		@Override
		public void onAnimationEnd(@NonNull Animator animation) {
			// Every collapse end lowers the count; only the last one sets isFlingover back before
			// finalizing.
			--mActiveDismissCount;
			if(mActiveDismissCount == 0) {
				isFlingover = true;
			}
			finalizeDismiss();
		}

	}
	
	private static class DismissAnimatorUpdateListener
			implements ValueAnimator.AnimatorUpdateListener {

		@NonNull
		private final View mView;

		DismissAnimatorUpdateListener(@NonNull View view) {
			mView = view;
		}

		@Override
		public void onAnimationUpdate(@NonNull ValueAnimator animation) {
			ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
			// Applies each animated height, from the view's starting height down to 1, to the
			// layout params.
			layoutParams.height = (Integer) animation.getAnimatedValue();
			mView.setLayoutParams(layoutParams);
		}

	}
	
	private static final class ReverseComparator
			implements Comparator<DeleteItemWrapper>, Serializable {

		@Override
		public int compare(DeleteItemWrapper lhs, DeleteItemWrapper rhs) {
			// Orders by position, smallest first, e.g. 7, 2, 5 sorts to 2, 5, 7.
			return lhs.position < rhs.position ? -1 : (lhs.position == rhs.position ? 0 : 1);
		}

	}

	protected int getActiveDismissCount() {
		return mActiveDismissCount;
	}

	public long getDismissAnimationTime() {
		return mDismissAnimationTime;
	}
}
