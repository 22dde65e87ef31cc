/*
 * Stand-in for ConvenientBanner 2.0.x's com.bigkoo.convenientbanner.ConvenientBanner (not served
 * by any registry): a support ViewPager whose pages come from the creator's holders (createView,
 * then UpdateUI), with a row of indicator dots that shows the current page. Its views are built in
 * code; it neither loops nor turns by itself.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends RelativeLayout {

	public enum PageIndicatorAlign {
		ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
	}

	private final ViewPager viewPager;
	private final LinearLayout indicator;
	private final List<ImageView> dots = new ArrayList<>();
	private int[] indicatorRes;
	private List<T> datas = new ArrayList<>();
	private boolean canLoop;

	public ConvenientBanner(Context context) {
		this(context, null);
	}

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		indicator = new LinearLayout(context);
		indicator.setOrientation(LinearLayout.HORIZONTAL);
		int margin = dp(10);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(CENTER_HORIZONTAL);
		lp.setMargins(margin, margin, margin, margin);
		addView(indicator, lp);

		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showCurrent(position);
			}
		});
	}

	public ConvenientBanner setPages(final CBViewHolderCreator<Holder<T>> holderCreator, List<T> datas) {
		this.datas = datas;
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return ConvenientBanner.this.datas.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Holder<T> holder = holderCreator.createHolder();
				View view = holder.createView(getContext());
				holder.UpdateUI(getContext(), position, ConvenientBanner.this.datas.get(position));
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		buildDots();
		return this;
	}

	/** Looping is not offered by this stand-in; the flag is kept. */
	public void setCanLoop(boolean canLoop) {
		this.canLoop = canLoop;
	}

	/** Pages never turn by themselves here, so there is nothing to stop. */
	public void stopTurning() {
	}

	/** {unselected dot, selected dot} drawable ids. */
	public ConvenientBanner setPageIndicator(int[] page_indicatorId) {
		this.indicatorRes = page_indicatorId;
		buildDots();
		return this;
	}

	public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
		LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
		lp.addRule(ALIGN_PARENT_LEFT, align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? TRUE : 0);
		lp.addRule(ALIGN_PARENT_RIGHT, align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? TRUE : 0);
		lp.addRule(CENTER_HORIZONTAL, align == PageIndicatorAlign.CENTER_HORIZONTAL ? TRUE : 0);
		indicator.setLayoutParams(lp);
		return this;
	}

	private void buildDots() {
		indicator.removeAllViews();
		dots.clear();
		if (indicatorRes == null) {
			return;
		}
		int pad = dp(5);
		for (int i = 0; i < datas.size(); i++) {
			ImageView dot = new ImageView(getContext());
			dot.setPadding(pad, 0, pad, 0);
			indicator.addView(dot);
			dots.add(dot);
		}
		showCurrent(viewPager.getCurrentItem());
	}

	private void showCurrent(int position) {
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setImageResource(i == position ? indicatorRes[1] : indicatorRes[0]);
		}
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
