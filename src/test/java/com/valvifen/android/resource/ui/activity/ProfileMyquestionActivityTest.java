package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import cc.zuv.android.wspace.widget.xlistview.XListView;

import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** My questions, in the earlier version's app (debug mode, as its manifest runs it): the screen doesn't hang loading. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyKidApplication.class)
public class ProfileMyquestionActivityTest {

	@Test
	public void stopsLoadingWhenOpenedAndWhenMoreIsAsked() {
		ProfileMyquestionActivity screen = Robolectric.buildActivity(ProfileMyquestionActivity.class).setup().get();
		assertFalse("the progress dialog closes", ShadowDialog.getLatestDialog().isShowing());

		XListView list = screen.findViewById(R.id.xlv_question);
		Drive.advance(100);
		Drive.tap(list.getChildAt(list.getChildCount() - 1));
		assertFalse("the progress dialog closes", ShadowDialog.getLatestDialog().isShowing());
		TextView hint = list.findViewById(R.id.zuv_xlistview_footer_hint_textview);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals(screen.getString(R.string.zuv_xlistview_footer_hint_normal), hint.getText().toString());
	}
}
