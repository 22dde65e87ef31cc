/*
 * Two-tab toggle built from an inflated layout that holds a left and a right TextView. Each
 * constructor stores the context and inflates the layout; after that, setLeft and setRight give
 * each tab its text and click listener. select marks one tab as current with white text and an
 * underline drawable, while the other tab reverts to the normal colour with no drawable.
 */
package com.valvifen.android.resource.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvifen.android.resource.R;

/**
 * 左右两个可切换选中状态的文本标签
 * 
 */
public class TwinTextView extends FrameLayout {
	
	/**
	 * Used only to get the inflater in initView.
	 */
	private Context context = null;
	private TextView tabLeft = null;
	private TextView tabRight = null;
	
	public TwinTextView(Context cxt) {
		super(cxt);
		this.context = cxt;
		initView();
	}
	
	public TwinTextView(Context cxt, AttributeSet attrs) {
		super(cxt, attrs);
		this.context = cxt;
		initView();
	}
	
	public TwinTextView(Context cxt, AttributeSet attrs, int defStyle) {
		super(cxt, attrs, defStyle);
		this.context = cxt;
		initView();
	}
	
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's views as children, so findViewById
		// below finds them.
		inflater.inflate(R.layout.widget_layout_twintextview, this);
		
		tabLeft = (TextView)findViewById(R.id.tv_twintv_left);
		tabRight = (TextView)findViewById(R.id.tv_twintv_right);
	}
	
	public void setLeft(String title, View.OnClickListener listener) {
		tabLeft.setText(title);
		tabLeft.setOnClickListener(listener);
	}
	
	public void setRight(String title, View.OnClickListener listener) {
		tabRight.setText(title);
		tabRight.setOnClickListener(listener);
	}
	
	/**
	 * The tabs must already be measured: getMeasuredWidth is 0 before layout, which would give the
	 * underline zero width.
	 */
	public void select(boolean isleft) {
		// A fresh drawable is loaded on each call; its width is set to the chosen tab's width and
		// its height to the drawable's minimum.
		Drawable bottomimg = getResources().getDrawable(R.drawable.bg_twinbutton_bottom);
		if (isleft) {
			bottomimg.setBounds(0, 0, tabLeft.getMeasuredWidth(), bottomimg.getMinimumHeight());
			tabLeft.setTextColor(getResources().getColor(android.R.color.white));
			tabRight.setTextColor(getResources().getColor(R.color.tab_nav_bar_title_normal));
			tabLeft.setCompoundDrawables(null, null, null, bottomimg);
			tabRight.setCompoundDrawables(null, null, null, null);
		}else {
			bottomimg.setBounds(0, 0, tabRight.getMeasuredWidth(), bottomimg.getMinimumHeight());
			tabRight.setTextColor(getResources().getColor(android.R.color.white));
			tabLeft.setTextColor(getResources().getColor(R.color.tab_nav_bar_title_normal));
			tabRight.setCompoundDrawables(null, null, null, bottomimg);
			tabLeft.setCompoundDrawables(null, null, null, null);
		}
	}

}
