/*
 * Pages a prepared list of exam fragments, one per question, taking the page count from the list's
 * size.
 */
package com.valvifen.android.resource.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valvifen.android.resource.ui.fragment.CWeikeExamFragment;

import java.util.List;

/**
 * 微课测验：每题一页
 */
public class CWeikeExamAdapter extends FragmentPagerAdapter {

	private List<CWeikeExamFragment> mFragments;

	public CWeikeExamAdapter(FragmentManager fm, List<CWeikeExamFragment> fragments) {
		super(fm);
		this.mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// The list is used as given, so positions map straight to question order.
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
