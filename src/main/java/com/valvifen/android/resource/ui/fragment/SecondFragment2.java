/*
 * Shows the same two child fragments as pages of a ViewPager with a TabLayout above it; each tab
 * uses a custom title view with a text label and an indicator view. rend builds a PagerAdapter
 * with the reel fragment at page 0 and the emotional fragment at page 1, adds the tabs in the same
 * order, and moves to the stored selection index. The listeners from bind keep pager and tabs in
 * step in both directions and paint the indicator of the selected tab white. A
 * CommunitySelectorEvent switches pages and posts a matching success event.
 */
package com.valvifen.android.resource.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.zuv.android.ui.ViewRenderFragment;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.CommunitySelectorEvent;
import com.valvifen.android.resource.event.SendEmotionalSuccessEvent;
import com.valvifen.android.resource.event.SendReelSuccessEvent;

import java.util.ArrayList;
import java.util.List;

public class SecondFragment2 extends CBaseFragment {

	private View rootView;
	
	/**
	 * The tab title views are inflated alongside the root but are not part of it. find reads the
	 * tab labels and indicators from them, so create_view must run before find.
	 */
	private View titleView1;
	private View titleView2;
	
	private LinearLayout ll_second2;
	private ViewPager vp_second2;
	private TabLayout tl_second2;

	private TextView tv_tab_em;
	private View vv_tab_em;
	
	private TextView tv_tab_re;
	private View vv_tab_re;
	
	private int position = 0;
	private ViewRenderFragment fragment_em;
	private ViewRenderFragment fragment_re;

	@Override
	public void prev(Bundle bundle) {
		super.prev(bundle);
	}

	@Override
	public View create_view(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		rootView = inflater.inflate(R.layout.fragment_second2, container, false);
		titleView1 = inflater.inflate(R.layout.title_tab_view1, container, false);
		titleView2 = inflater.inflate(R.layout.title_tab_view2, container, false);
		
		return rootView;
	}

	@Override
	public void find() {
		ll_second2 = (LinearLayout)getView(rootView, R.id.ll_second2);
		
		vp_second2 = (ViewPager)getView(rootView, R.id.vp_second2);
		tl_second2 = (TabLayout)getView(rootView, R.id.tl_second2);

		tv_tab_re = (TextView)getView(titleView1, R.id.tv_tab_re);
		vv_tab_re = getView(titleView1, R.id.vv_tab_re);
		
		tv_tab_em = (TextView)getView(titleView2, R.id.tv_tab_em);
		vv_tab_em = getView(titleView2, R.id.vv_tab_em);
	}

	@Override
	public void bind() {
		vp_second2.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onPageSelected(int i) {
				// Page index and tab index are the same number because pages and tabs are added in
				// the same order. Swiping to a page therefore selects its tab, whose listener then
				// calls setCurrentItem with the page already showing.
				tl_second2.getTabAt(i).select();
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});

		tl_second2.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				vp_second2.setCurrentItem(tab.getPosition());
				// Position 0 is titleView1, the reel indicator, and 1 is titleView2, the emotional
				// one. TabLayout runs onTabUnselected for the old tab before this, so both
				// indicators were just cleared and only the new one turns white.
				switch (tab.getPosition()) {
					case 0:
						vv_tab_re.setBackgroundColor(ContextCompat.getColor(_context_, android.R.color.white));
						break;
					case 1:
						vv_tab_em.setBackgroundColor(ContextCompat.getColor(_context_, android.R.color.white));
						break;
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				// Clears both indicators no matter which tab is leaving; onTabSelected then
				// repaints the new one.
				vv_tab_re.setBackgroundColor(ContextCompat.getColor(_context_, android.R.color.transparent));
				vv_tab_em.setBackgroundColor(ContextCompat.getColor(_context_, android.R.color.transparent));
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

	}

	@Override
	public void rend() {
		fragment_re = ReelFragment.getInstance(ll_second2);
		fragment_em = EmotionalCornerFragment.getInstance(ll_second2);
		
		// The adapter order fixes the page numbers: reel is page 0 and emotional is page 1. This
		// matches the tab order below and the 0/1 values of the selection index.
		PagerAdapter pagerAdapter = new PagerAdapter(getFragmentManager());
		pagerAdapter.addFragment(fragment_re, getString(R.string.discover_reel));
		pagerAdapter.addFragment(fragment_em, getString(R.string.discover_emotional));
		vp_second2.setAdapter(pagerAdapter);
		
		tl_second2.addTab(tl_second2.newTab().setCustomView(titleView1));
		tl_second2.addTab(tl_second2.newTab().setCustomView(titleView2));

		position = mapp.getSecondfragment_selectedindex();
		// Values other than 0 or 1 leave the pager on its current page.
		switch (position) {
		case 0:
			vp_second2.setCurrentItem(0);
			break;
		case 1:
			vp_second2.setCurrentItem(1);
			break;
		default:
			break;
		}

	}

	@Override
	public void post() {

	}

	
	public void onEventMainThread(CommunitySelectorEvent event) {
		if (event == null) {
			return;
		}
		position = event.getSelect();
		// When the page actually changes, setCurrentItem also fires onPageSelected and so moves
		// the tab. The reel success event follows for 0 and the emotional one for 1; other values
		// change nothing and post nothing.
		switch (position) {
		case 0:
			vp_second2.setCurrentItem(0);
			postEvent(new SendReelSuccessEvent());
			break;
		case 1:
			vp_second2.setCurrentItem(1);
			postEvent(new SendEmotionalSuccessEvent());
			break;
		default:
			break;
		}

	}

	
	/**
	 * PagerAdapter
	 */
	static class PagerAdapter extends FragmentPagerAdapter {

		/**
		 * These are parallel lists: the fragment and title added by one addFragment call share an
		 * index. getCount follows fragmentList, so the pager only asks getItem for indexes that
		 * were added.
		 */
		private final List<Fragment> fragmentList = new ArrayList<Fragment>();
		private final List<String> fragmentTitleList = new ArrayList<String>();

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void addFragment(Fragment fragment, String title) {
			fragmentList.add(fragment);
			fragmentTitleList.add(title);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return super.getPageTitle(position);
		}
	}

}
