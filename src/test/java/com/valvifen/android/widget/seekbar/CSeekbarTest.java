/*
 * Creates the font popup on a plain activity, with a listener that records both callbacks, and
 * sets its indicator to tick 1. It measures and lays out the content 480 px wide, so the seekbar
 * gets a real size without the popup being shown. It then runs two drags. The first ends close to
 * where it started and must report nothing. The second goes to the right edge and must report save
 * 3, then LARGEST.
 */
package com.valvifen.android.widget.seekbar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ui.view.FontPopWindow;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The font-size popup's seekbar: dragging the thumb to the last tick reaches the popup's listener
 * as index 3 (largest); a drag that ends on the same tick reports nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CSeekbarTest {

	@Test
	public void dragToLastTickSetsLargestFont() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> calls = new ArrayList<String>();
		FontPopWindow pop = new FontPopWindow(activity);
		pop.setListener(new FontPopWindow.Listener() {
			public void save_text_size(int index) { calls.add("save " + index); }

			public void set_web_font_size(WebSettings.TextSize textSize) { calls.add("web " + textSize); }
		});
		// Starting tick; the drags begin at x 160, which the test takes to lie on this tick.
		pop.setIndicator(1);
		View content = pop.getContentView();
		// Exactly 480 px wide, with the height left unspecified so the content takes its natural
		// height.
		content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		content.layout(0, 0, 480, content.getMeasuredHeight());
		CSeekbar bar = (CSeekbar) content.findViewById(R.id.csb_textsize);

		// A 10 px move that is expected to stay on the same tick, so no callback fires.
		drag(bar, 160, 170);
		assertEquals(0, calls.size());
		// x 479 is the last pixel inside the 480 px width, expected to snap to the last tick,
		// index 3.
		drag(bar, 160, 479);
		assertEquals("[save 3, web LARGEST]", calls.toString());
	}

	/**
	 * Sends down, move and up at the bar's vertical center, timed 0, 50 and 100 ms after now,
	 * through dispatchTouchEvent so the bar's own touch handling runs.
	 */
	private static void drag(View bar, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
	}
}
