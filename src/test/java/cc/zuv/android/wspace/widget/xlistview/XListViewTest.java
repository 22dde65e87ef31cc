/*
 * Checks XListView's pull-to-refresh and load-more under Robolectric. Each test gets a fresh list
 * of two rows, whose listener counts the refresh and load-more calls into fields. Drags go
 * straight to onTouchEvent as DOWN, one MOVE and UP. Settle then runs the clock on so that header
 * or footer animations finish before the next step.
 */
package cc.zuv.android.wspace.widget.xlistview;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.time.Duration;

import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import com.valvifen.android.resource.Drive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XListViewTest
{
	private XListView	list;
	/**
	 * Raised by the listener and read after each gesture; JUnit makes a new instance per test, so
	 * both start at zero.
	 */
	private int			refreshes;
	private int			loads;

	@Before
	public void setUp()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new XListView(activity);
		list.setAdapter(new ZuvAdapter<String>(activity, new ArrayList<String>(Arrays.asList("a", "b")),
				android.R.layout.simple_list_item_1)
		{
			@Override
			public void convert(ZuvViewHolder holder, String item)
			{
				holder.setText(android.R.id.text1, item);
			}
		});
		list.setXListViewListener(new XListView.IXListViewListener()
		{
			public void onRefresh() { refreshes++; }

			public void onLoadMore() { loads++; }
		});
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A vertical drag at x 100: the one MOVE jumps straight from fromY to toY, so the whole
	 * distance counts as a single pull.
	 */
	private void drag(float fromY, float toY)
	{
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, toY, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, toY, 0));
		settle();
	}

	/** lets the header/footer scroll back (a frame after the animation time) */
	private void settle()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// computeScroll is called directly so that the list takes the scroller's latest position,
		// which a draw pass would otherwise apply.
		list.computeScroll();
	}

	@Test
	public void adapterRowsPullRefreshAndLoadMore()
	{
		// pull header + 2 rows + load-more footer
		assertEquals(4, list.getCount());

		// a short pull does not refresh, a long one does
		drag(10, 40);
		// A 30-pixel pull (10 to 40) is too short to start a refresh.
		assertEquals(0, refreshes);
		// A 390-pixel pull is long enough, so onRefresh runs once.
		drag(10, 400);
		assertEquals(1, refreshes);

		// pulling up loads more only once load-more is enabled, and not again until stopLoadMore
		list.stopRefresh();
		// Resets the header and lets it scroll back before the footer is dragged.
		settle();
		// Pulling up from 300 to 100 while load-more is still off calls no onLoadMore.
		drag(300, 100);
		assertEquals(0, loads);
		list.setPullLoadEnable(true);
		// Idles so the footer change is laid out before the next drags.
		shadowOf(Looper.getMainLooper()).idle();
		drag(300, 100);
		// The second pull-up comes while the first load has not been stopped, so the count stays
		// at 1.
		drag(300, 100);
		assertEquals(1, loads);
		list.stopLoadMore();
		// After stopLoadMore a pull-up loads again, bringing the count to 2.
		drag(300, 100);
		assertEquals(2, loads);
	}

	@Test
	public void tappingTheFooterAgainWhileLoadingLoadsOnce()
	{
		list.setPullLoadEnable(true);
		shadowOf(Looper.getMainLooper()).idle();
		// The footer is taken as the list's last child view.
		View footer = list.getChildAt(list.getChildCount() - 1);
		Drive.tap(footer);
		// The second tap comes before stopLoadMore, so onLoadMore is not called again.
		Drive.tap(footer);
		assertEquals(1, loads);
	}
}
