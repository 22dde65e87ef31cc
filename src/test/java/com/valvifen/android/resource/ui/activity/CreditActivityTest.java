/*
 * Opens CreditActivity with an intent built by MainerIntentCaller.getScoreIntent from a store URL.
 * It then checks the URL the WebView was asked to load, the title bar's background and text
 * colours, and that the left title button closes the screen.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.TextView;

import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ui.MainerIntentCaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The points store opened the way the score links open it. */
@RunWith(RobolectricTestRunner.class)
public class CreditActivityTest {

	@Test
	public void opensTheStorePageInTheGivenColours() {
		// The test only checks, through the Robolectric shadow, that the WebView was asked to load
		// exactly this URL, so no page content is needed.
		String url = "http://127.0.0.1:1/credits/storehome/index?accesstoken=tk&timestamp=1";
		Intent intent = MainerIntentCaller.getScoreIntent(RuntimeEnvironment.getApplication(), url, 0);
		CreditActivity credit = Robolectric.buildActivity(CreditActivity.class, intent).setup().get();

		WebView page = credit.findViewById(R.id.wv_credit);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		// The title bar's background must be a ColorDrawable for this cast to work; the expected
		// colour and the white title text are those the intent built with 0 produces.
		assertEquals(Color.parseColor("#0acbc1"), ((ColorDrawable) credit.findViewById(R.id.title_bar).getBackground()).getColor());
		assertEquals(Color.WHITE, ((TextView) credit.findViewById(R.id.title_center_txt)).getCurrentTextColor());

		// Tapping the left title button must finish the activity.
		Drive.tap(credit.findViewById(R.id.title_left_btn));
		assertTrue(credit.isFinishing());
	}
}
