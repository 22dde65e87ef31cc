/*
 * Pages an ImageIndicatorView on the main looper by reposting one Runnable. Enabling alone posts
 * nothing, so loop() must follow setBroadcastEnable(true).
 */
package cc.zuv.android.wspace.widget.imageindicator;

import android.os.Handler;
import android.os.Looper;

/**
 * cc.zuv.android.wspace.widget.imageindicator.AutoPlayManager<br>
 * ImageIndicatorView 自动轮播：loop() 后等 startMs 翻第一页，之后每 intevelMs 翻一页；
 * 轮播次数按整轮（翻回第一页）计，-1 为不限；setBroadcastEnable(false) 即停止。
 */
public class AutoPlayManager
{
	private final ImageIndicatorView	indicatorView;
	private final Handler				handler		= new Handler(Looper.getMainLooper());

	private boolean						broadcastEnable	= false;
	private int							broadcastTimes	= -1;
	private int							playedTimes		= 0;
	private long						startMs			= 3000;
	private long						intevelMs		= 3000;

	private final Runnable				playRunnable	= new Runnable()
	{
		@Override
		public void run()
		{
			if (!broadcastEnable) return;
			int total = indicatorView.getTotalCount();
			// With one page or none, the runnable just reposts itself and counts no rounds.
			if (total > 1)
			{
				// Each wrap to page 0 ends one round: with 3 pages and 2 rounds the pages go 1, 2,
				// 0, 1, 2, 0 and then stop.
				int next = (indicatorView.getCurrentIndex() + 1) % total;
				indicatorView.setCurrentItem(next);
				if (next == 0)
				{
					playedTimes++;
					if (broadcastTimes >= 0 && playedTimes >= broadcastTimes)
					{
						return;
					}
				}
			}
			handler.postDelayed(this, intevelMs);
		}
	};

	public AutoPlayManager(ImageIndicatorView view)
	{
		this.indicatorView = view;
	}

	public void setBroadcastEnable(boolean enable)
	{
		this.broadcastEnable = enable;
		if (!enable)
		{
			handler.removeCallbacks(playRunnable);
		}
	}

	/**
	 * 轮播整轮次数，-1 不限
	 */
	public void setBroadCastTimes(int times)
	{
		this.broadcastTimes = times;
	}

	public void setBroadcastTimeIntevel(long startMs, long intevelMs)
	{
		this.startMs = startMs;
		// Takes effect at the next post; a delay that is already queued keeps its old timing.
		this.intevelMs = intevelMs;
	}

	public void loop()
	{
		// Dropping any pending post keeps repeated calls from running two chains at once; the
		// round count restarts.
		handler.removeCallbacks(playRunnable);
		playedTimes = 0;
		if (broadcastEnable)
		{
			handler.postDelayed(playRunnable, startMs);
		}
	}
}
