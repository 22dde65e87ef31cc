/*
 * Robolectric tests, run with MyKidApplication as the application, that open the my-answers and
 * my-questions screens. They check that the progress dialog is closed after the first load and
 * again after the list's last child is tapped. Both tests share one helper, which finally checks
 * that the list footer's hint is visible with its normal text.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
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

/** My answers and my questions, in the earlier version's app (debug mode, as its manifest runs it): neither screen hangs loading. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyKidApplication.class)
public class ProfileMyAnswerQuestionActivityTest {

	@Test
	public void myAnswersStopLoadingWhenOpenedAndWhenMoreIsAsked() {
		stopsLoadingWhenOpenedAndWhenMoreIsAsked(ProfileMyAnswerActivity.class);
	}

	@Test
	public void myQuestionsStopLoadingWhenOpenedAndWhenMoreIsAsked() {
		stopsLoadingWhenOpenedAndWhenMoreIsAsked(ProfileMyquestionActivity.class);
	}

	private static void stopsLoadingWhenOpenedAndWhenMoreIsAsked(Class<? extends Activity> screenClass) {
		// setup takes the screen through resume, and the latest dialog is then expected to be
		// closed.
		Activity screen = Robolectric.buildActivity(screenClass).setup().get();
		assertFalse("the progress dialog closes", ShadowDialog.getLatestDialog().isShowing());

		XListView list = screen.findViewById(R.id.xlv_question);
		Drive.advance(100);
		// The tap goes to the last child of the XListView, and the dialog must be closed again
		// afterwards.
		Drive.tap(list.getChildAt(list.getChildCount() - 1));
		assertFalse("the progress dialog closes", ShadowDialog.getLatestDialog().isShowing());
		TextView hint = list.findViewById(R.id.zuv_xlistview_footer_hint_textview);
		assertEquals(View.VISIBLE, hint.getVisibility());
		// The footer must show the normal hint string, not a loading one.
		assertEquals(screen.getString(R.string.zuv_xlistview_footer_hint_normal), hint.getText().toString());
	}
}
