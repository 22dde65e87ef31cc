/*
 * Runs a SwipeMenuListView under Robolectric with three rows and a one-item menu. It swipes one
 * row left with hand-built touch events, then taps the menu item that the swipe revealed and
 * checks that the listener got the data position and the menu index. The menu creator, click
 * listener and adapter are all set before the list goes on screen and the main looper is idled.
 * That idle lays out the rows the swipe then reads.
 */
package cc.zuv.android.wspace.widget.swipxlistview;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.valvifen.android.resource.Drive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeMenuListViewTest
{
	@Test
	public void swipeOpensMenuAndItemClickGivesDataPosition()
	{
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SwipeMenuListView list = new SwipeMenuListView(activity);
		list.setMenuCreator(new SwipeMenuCreator()
		{
			public void create(SwipeMenu menu)
			{
				SwipeMenuItem item = new SwipeMenuItem(activity);
				item.setBackground(new ColorDrawable(0xFFF93F25));
				item.setWidth(90);
				menu.addMenuItem(item);
			}
		});
		// Holds the position and menu index the listener reports; the -1 start values show up in
		// the assertion if no click arrives.
		final int[] clicked = { -1, -1 };
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
		{
			public void onMenuItemClick(int position, SwipeMenu menu, int index)
			{
				clicked[0] = position;
				clicked[1] = index;
			}
		});
		list.setAdapter(new ZuvAdapter<String>(activity, new ArrayList<String>(Arrays.asList("a", "b", "c")),
				android.R.layout.simple_list_item_1)
		{
			@Override
			public void convert(ZuvViewHolder holder, String item)
			{
				holder.setText(android.R.id.text1, item);
			}
		});
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();

		// swipe the second data row (list child 2, after the pull header) to the left
		ViewGroup row = (ViewGroup) list.getChildAt(2);
		// Every event uses the row's vertical middle, so the whole gesture stays on that same row.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// DOWN at x 250, then MOVEs to 200 and 150, drag 100 pixels left in two steps, and the UP
		// at 150 ends the swipe.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 200, y, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 150, y, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 150, y, 0));

		// The row's child 1 is cast to a ViewGroup and its child 0 tapped as the single menu item.
		// Drive.tap sends a real DOWN/UP at its centre, so the item must be shown after the swipe.
		Drive.tap(((ViewGroup) row.getChildAt(1)).getChildAt(0));
		// Expects position 1, the second data row (list child 2 less the pull header), and index
		// 0, the only menu item.
		assertArrayEquals(new int[] { 1, 0 }, clicked);
	}
}
