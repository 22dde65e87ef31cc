/*
 * Shows a portrait-locked, swipeable tour whose pages come from the layout ids in PAGE_RES, with a
 * circle indicator tracking the current page. All setup happens in prev, and the other lifecycle
 * hooks are empty. procStart ends the tour by opening ContainerActivity after a short delay and
 * finishing this activity, so the tour does not stay on the back stack.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cc.zuv.android.wspace.widget.viewpagerindicator.CirclePageIndicator;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ui.fragment.FragmentFeature;
import com.valvifen.android.resource.ui.fragment.FragmentFeatureAdapter;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeatureActivity extends UViewRenderFragmentActivity {

	private static final Logger logger = LoggerFactory.getLogger(FeatureActivity.class);

	/**
	 * Each layout id becomes one page, in array order, so adding an id here adds both a page and
	 * an indicator dot.
	 */
	private int PAGE_RES[] = { R.layout.fragment_layout_feature1, R.layout.fragment_layout_feature6 };

	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private CirclePageIndicator mIndicator;

	@Override
	public void find() {
	}

	@Override
	public void prev(Bundle savedInstanceState) {

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_feature);
		logger.info("prev");

		List<FragmentFeature> pages = new ArrayList<FragmentFeature>();

		FragmentFeature feature = null;
		for (int resid : PAGE_RES) {
			feature = new FragmentFeature(resid);
			pages.add(feature);
		}

		mIndicator = (CirclePageIndicator) findViewById(R.id.id_indicator);
		mViewPager = (ViewPager) findViewById(R.id.id_pager);
		mAdapter = new FragmentFeatureAdapter(getSupportFragmentManager(), pages);
		mViewPager.setAdapter(mAdapter);

		// The adapter must already be set on the pager, since the indicator takes its page count
		// from the pager's adapter; 0 selects the first page.
		mIndicator.setViewPager(mViewPager, 0);

		mIndicator.setPageColor(getResources().getColor(R.color.circle_indicator_page_color));
		mIndicator.setFillColor(getResources().getColor(R.color.circle_indicator_fill_color));
		mIndicator.setStrokeColor(getResources().getColor(R.color.circle_indicator_stroke_color));

	}

	@Override
	public void bind() {
	}

	@Override
	public void rend() {
	}

	@Override
	public void post() {
	}

	@Override
	public void destroy() {
	}

	public void procStart(View view) {
		// A Handler built with no arguments uses the calling thread's looper, so this must be
		// called from a thread that has one, such as the UI thread; the switch happens 100 ms
		// later.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(FeatureActivity.this, ContainerActivity.class);
				startActivity(intent);
				FeatureActivity.this.finish();
			}
		}, 100);
	}
}
