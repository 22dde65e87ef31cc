/*
 * Builds the popup over a plain activity, with a listener that records the name of each callback,
 * and passes mask 1|2|8. It checks that the grid's adapter holds three cells and that the third is
 * labeled with the video string. It then shows the popup, advances the clock and taps the second
 * shown cell, which must call proc_take_pic and nothing else.
 */
package com.valvifen.android.resource.ui.view;

import android.app.Activity;
import android.app.Application;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The popup's grid is filled by a ZuvAdapter from the permission mask; a tap on a shown cell reaches
 * the listener through the adapter's item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileChooserPopWindowTest
{
	@Test
	public void maskFillsGridAndClickCallsListener()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> calls = new ArrayList<String>();
		FileChooserPopWindow pop = new FileChooserPopWindow(activity, new FileChooserPopWindow.FileChoosePopListener()
		{
			public void proc_pic() { calls.add("pic"); }

			public void proc_take_pic() { calls.add("take_pic"); }

			public void proc_video() { calls.add("video"); }

			public void proc_voice() { calls.add("voice"); }
		}, "", 1 | 2 | 8);

		GridView gv = (GridView) pop.getContentView().findViewById(R.id.gv_options);
		ListAdapter adapter = gv.getAdapter();
		assertEquals(3, adapter.getCount());
		// Builds the cell straight from the adapter, before the popup is shown, only to read its
		// label.
		View cell = adapter.getView(2, null, gv);
		assertEquals(activity.getString(R.string.file_chooser_video),
				((TextView) cell.findViewById(R.id.tv_opt)).getText().toString());

		pop.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		// Lets the shown popup lay out its grid, so getChildAt(1) returns a real child to tap.
		Drive.advance(100);
		Drive.tap(gv.getChildAt(1));
		// Exactly one call, from the tapped cell at index 1.
		assertEquals("[take_pic]", calls.toString());
	}
}
