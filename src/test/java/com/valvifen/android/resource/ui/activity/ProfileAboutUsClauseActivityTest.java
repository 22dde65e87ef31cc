/*
 * Starts ProfileAboutUsClauseActivity with a legalurl extra and checks, through the WebView
 * shadow, that the page's web view was asked to load exactly that address.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.valvifen.android.resource.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The legal text of the earlier version's copyright screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAboutUsClauseActivityTest {

	@Test
	public void showsTheLegalPage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileAboutUsClauseActivity.class);
		// Robolectric's WebView fetches nothing; it only records the URL passed to loadUrl, so any
		// address can be used here.
		intent.putExtra("legalurl", "http://127.0.0.1:1/legal.html");
		ProfileAboutUsClauseActivity clause = Robolectric.buildActivity(ProfileAboutUsClauseActivity.class, intent).setup().get();
		WebView page = clause.findViewById(R.id.wv_clause);
		assertEquals("http://127.0.0.1:1/legal.html", shadowOf(page).getLastLoadedUrl());
	}
}
