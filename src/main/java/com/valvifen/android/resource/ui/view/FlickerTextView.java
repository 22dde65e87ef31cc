/*
 * Text view whose left compound drawable alternates between two icons about every 500 ms. A
 * java.util.Timer thread posts an empty message on each tick to a static Handler. The Handler
 * forwards it to the listener, which swaps the drawable and flips the change flag. The timer
 * starts in every constructor, is cancelled with its pending messages cleared on detach, and
 * restarts on attach once it has been cleared.
 */
package com.valvifen.android.resource.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valvifen.android.resource.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class FlickerTextView extends TextView {

	private Context _context;
	private MHandler mHandler = null;
	private Timer mTimer = null;

	// 传递消息
	private MHandlerListener listener = new MHandlerListener() {
		@Override
		public void handleMessage(Message message) {
			if (change) {
				change = false;
				Drawable drawable = ContextCompat.getDrawable(_context, R.mipmap.icon_recing_visable);
				if (drawable != null) {
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					FlickerTextView.this.setCompoundDrawables(drawable, null, null, null);
				}
			} else {
				change = true;
				Drawable drawable = ContextCompat.getDrawable(_context, R.mipmap.icon_recing_gone);
				if (drawable != null) {
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					FlickerTextView.this.setCompoundDrawables(drawable, null, null, null);
				}
			}
		}
	};

	// 弱引用
	private static class MHandler extends Handler {
		WeakReference<FlickerTextView> view;
		MHandlerListener listener;

		MHandler(FlickerTextView tView, MHandlerListener listener) {
			view = new WeakReference<FlickerTextView>(tView);
			this.listener = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			if (view.get() != null) {
				listener.handleMessage(msg);
			}
		}
	}

	/**
	 * Read and flipped on each tick: when false the visible icon is shown next, when true the
	 * hidden one.
	 */
	boolean change = false;

	public FlickerTextView(Context context) {
		super(context);
		_context = context;
		startFlicker();
	}

	public FlickerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		startFlicker();
	}

	public FlickerTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
		startFlicker();
	}

	public void startFlicker() {
		// A new Handler on each call, bound to the calling thread's Looper, replacing the previous
		// one.
		mHandler = new MHandler(this, listener);
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				mHandler.obtainMessage().sendToTarget();
			}
		};
		// First tick after 1 ms, then one every 500 ms; calling this again replaces the running
		// Timer.
		mTimer.schedule(task, 1, 500);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mTimer == null) {
			startFlicker();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Nulling the timer lets onAttachedToWindow restart the flicker on reattach; removing
		// messages drops ticks that are already queued.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDetachedFromWindow();
	}

	interface MHandlerListener {
		void handleMessage(Message message);
	}
}
