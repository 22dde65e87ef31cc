/*
 * Hosts a ViewPager filling the layout and a row of dots pinned to the bottom. Pages collected
 * with addViewItem appear only after show(), which builds one dot per page and gives the pager a
 * copy of the list, so later additions need another show(). The pager's page-change listener
 * updates currentIndex and recolours the dots. AutoPlayManager reads getTotalCount and
 * getCurrentIndex and changes pages through setCurrentItem.
 */
package cc.zuv.android.wspace.widget.imageindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * cc.zuv.android.wspace.widget.imageindicator.ImageIndicatorView<br>
 * 图片轮播：addViewItem 加入页面后 show() 显示，底部圆点指示当前页，点击页面回调 OnItemClick。
 * 指示样式：0 圆点靠右，1 圆点居中。
 */
public class ImageIndicatorView extends RelativeLayout
{
	public static final int		INDICATE_STYLE_RIGHT	= 0;
	public static final int		INDICATE_STYLE_CENTER	= 1;

	private static final int	DOT_COLOR_NORMAL		= 0x88FFFFFF;
	private static final int	DOT_COLOR_SELECTED		= Color.WHITE;

	private ViewPager			viewPager;
	private LinearLayout		indicateLayout;
	private final List<View>	viewList				= new ArrayList<View>();
	private OnItemClickListener	onItemClickListener;
	/**
	 * Updated from the page-change listener, not by setCurrentItem.
	 */
	private int					currentIndex			= 0;

	public ImageIndicatorView(Context context)
	{
		super(context);
		init(context);
	}

	public ImageIndicatorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		viewPager = new ViewPager(context);
		// Added first so that the dot row, added next, draws on top of it.
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		indicateLayout = new LinearLayout(context);
		indicateLayout.setOrientation(LinearLayout.HORIZONTAL);
		indicateLayout.setGravity(Gravity.CENTER_VERTICAL);
		int pad = dp2px(8);
		indicateLayout.setPadding(pad, pad, pad, pad);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(indicateLayout, lp);

		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				currentIndex = position;
				refreshIndicator();
			}
		});
	}

	/**
	 * 指示样式：0 圆点靠右，1 圆点居中
	 */
	public void setIndicateStyle(int style)
	{
		LayoutParams lp = (LayoutParams) indicateLayout.getLayoutParams();
		if (style == INDICATE_STYLE_CENTER)
		{
			// A rule value of 0 removes that rule, so the two placements never combine; any style
			// other than 1 is right-aligned.
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		else
		{
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		indicateLayout.setLayoutParams(lp);
	}

	/**
	 * 是否显示圆点指示
	 */
	public void isShowIndicator(boolean show)
	{
		indicateLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns the list itself, not a copy; views added to it directly get no click listener.
	 */
	public List<View> getViewList()
	{
		return viewList;
	}

	public void addViewItem(View view)
	{
		// The index is fixed at add time and reported to OnItemClick; it matches the pager
		// position as long as show() is built from this same list.
		final int position = viewList.size();
		viewList.add(view);
		view.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (onItemClickListener != null)
				{
					onItemClickListener.OnItemClick(v, position);
				}
			}
		});
	}

	public void setOnItemClickListener(OnItemClickListener listener)
	{
		this.onItemClickListener = listener;
	}

	/**
	 * 按当前页面列表重建并显示第一页
	 */
	public void show()
	{
		indicateLayout.removeAllViews();
		// At density 2, dots are 12px wide with 6px margins on each side.
		int size = dp2px(6);
		int margin = dp2px(3);
		for (int i = 0; i < viewList.size(); i++)
		{
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(margin, 0, margin, 0);
			indicateLayout.addView(dot, lp);
		}
		// A copy, so addViewItem after show() does not change the count the adapter reports.
		viewPager.setAdapter(new ViewListAdapter(new ArrayList<View>(viewList)));
		// Set directly instead of waiting for the listener, so the first dot is lit even if no
		// page-change callback fires.
		currentIndex = 0;
		viewPager.setCurrentItem(0, false);
		refreshIndicator();
	}

	public int getTotalCount()
	{
		// 0 before the first show().
		return viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	public int getCurrentIndex()
	{
		return currentIndex;
	}

	public void setCurrentItem(int index)
	{
		// Animated; currentIndex changes only once the pager reports the page as selected.
		viewPager.setCurrentItem(index, true);
	}

	private void refreshIndicator()
	{
		for (int i = 0; i < indicateLayout.getChildCount(); i++)
		{
			// A new oval is made for each dot on every refresh: white for the current page and
			// translucent white for the rest.
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == currentIndex ? DOT_COLOR_SELECTED : DOT_COLOR_NORMAL);
			((ImageView) indicateLayout.getChildAt(i)).setImageDrawable(dot);
		}
	}

	private int dp2px(int dp)
	{
		// The result is truncated: 6dp at density 1.5 gives 9px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private static class ViewListAdapter extends PagerAdapter
	{
		private final List<View>	views;

		ViewListAdapter(List<View> views)
		{
			this.views = views;
		}

		@Override
		public int getCount()
		{
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// Each page is its own key, since instantiateItem returns the view itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View view = views.get(position);
			// The stored view itself is added, not a new one made for this position.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}
	}

	/**
	 * 页面点击
	 */
	public interface OnItemClickListener
	{
		void OnItemClick(View view, int position);
	}
}
