/*
 * Feeds a caller-built list of FragmentFeature pages to a view pager. The page at each position is
 * the list element at that index, and the page count is the list size.
 */
package com.valvifen.android.resource.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 功能介绍页：每页一个 FragmentFeature
 */
public class FragmentFeatureAdapter extends FragmentPagerAdapter {

	private List<FragmentFeature> mPages;

	public FragmentFeatureAdapter(FragmentManager fm, List<FragmentFeature> pages) {
		super(fm);
		// The list is kept by reference, not copied, and it must not be null because getCount
		// calls size on it.
		this.mPages = pages;
	}

	@Override
	public Fragment getItem(int position) {
		return mPages.get(position);
	}

	@Override
	public int getCount() {
		return mPages.size();
	}
}
