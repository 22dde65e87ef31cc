/*
 * Builds FeatureActivity with no intent. It checks that the pager holds two guide pages and that
 * the first fragment in the fragment manager is a FragmentFeature with its view already created.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ui.fragment.FragmentFeature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The earlier version's feature guide: one FragmentFeature page per guide layout. */
@RunWith(RobolectricTestRunner.class)
public class FeatureActivityTest {

	@Test
	public void showsTheGuidePages() {
		FeatureActivity guide = Robolectric.buildActivity(FeatureActivity.class).setup().get();
		ViewPager pager = guide.findViewById(R.id.id_pager);
		assertEquals(2, pager.getAdapter().getCount());
		// Assumes the first page's fragment is first in the manager after setup; the cast fails if
		// another fragment comes first.
		FragmentFeature first = (FragmentFeature) guide.getSupportFragmentManager().getFragments().get(0);
		assertTrue(first.getView() != null);
	}
}
