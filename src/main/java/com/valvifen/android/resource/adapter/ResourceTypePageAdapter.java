/*
 * Pages a fixed list of prebuilt views: position n shows the list's n-th view, added to the
 * container on instantiate and removed on destroy.
 */
package com.valvifen.android.resource.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 资源分类分页：每页一个 View
 */
public class ResourceTypePageAdapter extends PagerAdapter {

	private List<View> mViews;

	public ResourceTypePageAdapter(List<View> views) {
		this.mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the view itself as the page
		// key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
