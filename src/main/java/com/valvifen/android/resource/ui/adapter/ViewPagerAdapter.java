/*
 * Serves a fixed list of ChatBaseFragment pages to a ViewPager, taking page titles from each
 * page's getTitle and answering vertical-scroll questions with the page at a given position.
 * instantiateItem is overridden so that pages are placed in the FragmentManager under their own
 * tags.
 */
package com.valvifen.android.resource.ui.adapter;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.valvifen.android.resource.ui.fragment.ChatBaseFragment;

import java.util.List;

/**
 * 可联动滚动的分页：标题取自各页 getTitle，纵向可否滚动交给当前页判断
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	private final FragmentManager mFragmentManager;
	private final Resources mResources;
	private final List<ChatBaseFragment> mFragments;

	public ViewPagerAdapter(FragmentManager fm, Resources resources, List<ChatBaseFragment> fragments) {
		super(fm);
		this.mFragmentManager = fm;
		this.mResources = resources;
		this.mFragments = fragments;
	}

	@Override
	public ChatBaseFragment getItem(int position) {
		return mFragments.get(position);
	}

	// 各页按其 getSelfTag 加入与查找，与页面恢复时 findFragmentByTag 所用的标签一致
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ChatBaseFragment page = getItem(position);
		// Looks up whatever fragment the manager holds under this page's tag, which after a
		// restore can be a different instance from the one in the list.
		Fragment held = mFragmentManager.findFragmentByTag(page.getSelfTag());
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// The same instance is only reattached. A different holder of the tag is removed first, so
		// the listed page takes its place and the tag stays unique.
		if (held == page) {
			transaction.attach(page);
		} else {
			if (held != null) {
				transaction.remove(held);
			}
			transaction.add(container.getId(), page, page.getSelfTag());
		}
		// Commits synchronously so the page is in the manager before this returns, and allows
		// state loss so the commit still runs after the activity has saved its state.
		transaction.commitNowAllowingStateLoss();
		return page;
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mFragments.get(position).getTitle(mResources);
	}

	/**
	 * Lets a caller ask the page at position whether it can scroll further in the given direction.
	 */
	public boolean canScrollVertically(int position, int direction) {
		return getItem(position).canScrollVertically(direction);
	}
}
