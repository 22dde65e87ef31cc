/*
 * Base fragment that drives a shared title bar and a processing overlay found in the subclass's
 * layout. init looks up the bar, its centre, left and right text views and the overlay once the
 * fragment's view exists. The title-bar and progress helpers work on those cached fields, so init
 * has to run before any of them. Each slot setter makes the bar visible before changing its slot.
 * getTypeTagBgResId separately maps a resource-type label to a tag background drawable.
 */
package com.valvifen.android.resource.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvifen.android.resource.R;

public class UBaseFragment extends Fragment {

	protected TextView titleTxt;
	protected TextView leftTxt;
	protected TextView rightTxt;
	/**
	 * Hosts a caller-supplied centre view; setCenterView and setCenterTitle switch between it and
	 * titleTxt.
	 */
	protected FrameLayout titleContainer;;
	/**
	 * Root of the title bar; hiding or showing it hides or shows all three slots together.
	 */
	protected RelativeLayout layout;
	/**
	 * Processing overlay toggled by showProgress.
	 */
	private View mProcStatus;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Needs getView() to be non-null, so call it from onActivityCreated or later, not from
	 * onCreate. The layout must contain every id looked up here, or the later helpers fail on a
	 * null field.
	 */
	protected void init() {
		mProcStatus = getView().findViewById(R.id.layout_processing_status);
	    layout = (RelativeLayout) getView().findViewById(R.id.layout_main_title_bar);
	    titleContainer = (FrameLayout) getView().findViewById(R.id.container_title);
	    titleTxt = (TextView) getView().findViewById(R.id.label_tv_title);
	    leftTxt = (TextView) getView().findViewById(R.id.main_title_bar_left_txt);
	    rightTxt = (TextView) getView().findViewById(R.id.main_title_bar_right_txt);
	}
	
	/**
	 * INVISIBLE keeps the bar's space in the layout, unlike showTitleBar(false), which uses GONE
	 * and lets the content move up.
	 */
	protected void hideTitleBar() {
		layout.setVisibility(View.INVISIBLE);
	}
	
	protected void showTitleBar(boolean show) {
		// isShown also checks ancestors, so when a parent is hidden, show=true still sets VISIBLE
		// while show=false changes nothing.
		if (show && !layout.isShown()) {
			layout.setVisibility(View.VISIBLE);
		}
		
		if (!show && layout.isShown()) {
			layout.setVisibility(View.GONE);
		}
	}
	
	protected void showProgress(boolean show) {
	    if(show) {
		  // Returning true consumes every touch on the overlay, so taps don't reach views beneath
		  // it while processing is shown; the listener is replaced on each call.
		  mProcStatus.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			  v.performClick();
			  return true;
			}
		  });
		  mProcStatus.setVisibility(View.VISIBLE);
	    }else {
	      mProcStatus.setVisibility(View.GONE);
		}
	}
	
	protected void setBackgroundColor(int color) {
	    layout.setBackgroundColor(color);
	}
	
	protected void setBackgroundResource(int resid) {
	    layout.setBackgroundResource(resid);
	}
	
	/**
	 * Reads titleTxt even when setCenterView has hidden it, so this returns the last text title.
	 */
	public String getCenterTitle() {
	    return titleTxt.getText().toString();
	}
	
	protected void setCenterTitle(String title) {
		showTitleBar(true);
		// Hides any custom centre view so that only the text title shows.
		titleContainer.setVisibility(View.GONE);
		titleTxt.setText(title);
		titleTxt.setVisibility(View.VISIBLE);
	}
	
	protected void setCenterTitle(int resid) {
		setCenterTitle(getResources().getString(resid));
	}
	
	protected void setCenterView(View view) {
		showTitleBar(true);
		titleTxt.setVisibility(View.GONE);
		FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layParams.gravity = Gravity.CENTER;
		// Clearing first keeps at most one custom view in the container, and that view is centred
		// at its natural size.
		titleContainer.removeAllViews();
		titleContainer.addView(view, layParams);
		titleContainer.setVisibility(View.VISIBLE);
	}
	
	protected void showLeft(boolean show) {
		if (show && !leftTxt.isShown()) {
			leftTxt.setVisibility(View.VISIBLE);
		}
		
		if (!show && leftTxt.isShown()) {
			leftTxt.setVisibility(View.GONE);
		}
	}
	
	protected void showRight(boolean show) {
		if (show && !rightTxt.isShown()) {
			rightTxt.setVisibility(View.VISIBLE);
		}
		
		if (!show && rightTxt.isShown()) {
			rightTxt.setVisibility(View.GONE);
		}
	}
	
	/**
	 * setLeftTitle and setLeftImage don't clear each other's content, so calling both shows text
	 * and icon together; passing null as the listener removes any earlier one.
	 */
	protected void setLeftTitle(String title) {
		setLeftTitle(title, null);
	}
	
	protected void setLeftTitle(String title, OnClickListener listener) {
		showTitleBar(true);
		leftTxt.setText(title);
		leftTxt.setVisibility(View.VISIBLE);
		leftTxt.setOnClickListener(listener);
	}
	
	protected void setLeftImage(int resid) {
		setLeftImage(resid, null);
	}
	
	protected void setLeftImage(int resid, OnClickListener listener) {
		showTitleBar(true);
		Drawable leftimg = getResources().getDrawable(resid);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set here to its
		// minimum size.
		leftimg.setBounds(0, 0, leftimg.getMinimumWidth(), leftimg.getMinimumHeight());
		leftTxt.setCompoundDrawables(leftimg, null, null, null);
		leftTxt.setVisibility(View.VISIBLE);
		leftTxt.setOnClickListener(listener);
	}
	
	protected void setRightTitle(String title, OnClickListener listener) {
		showTitleBar(true);
		// Text and icon are exclusive on the right: this clears the icon, and setRightImage clears
		// the text.
		rightTxt.setCompoundDrawables(null, null, null, null);
		rightTxt.setText(title);
		rightTxt.setVisibility(View.VISIBLE);
		rightTxt.setOnClickListener(listener);
	}
	
	protected void setRightImage(int resid, OnClickListener listener) {
		showTitleBar(true);
		rightTxt.setText("");
		Drawable rightimg = getResources().getDrawable(resid);
		rightimg.setBounds(0, 0, rightimg.getMinimumWidth(), rightimg.getMinimumHeight());
		rightTxt.setCompoundDrawables(null, null, rightimg, null);
		rightTxt.setVisibility(View.VISIBLE);
		rightTxt.setOnClickListener(listener);
	}
	
    public int getTypeTagBgResId(String typeName) {
      int resId = R.drawable.bg_res_tag_jingyan;
      // Labels are checked in order against localized strings, and the first match wins. A null or
      // unknown label gets the default background, so the initial value is always replaced by some
      // branch. getString needs the fragment to be attached.
      if(getString(R.string.resource_type_jiankanganquan).equals(typeName)) {
        resId = R.drawable.bg_res_tag_jiankanganquan;
      }else if(getString(R.string.resource_type_huodong).equals(typeName)) {
        resId = R.drawable.bg_res_tag_huodong;
      }else if(getString(R.string.resource_type_jiaoan).equals(typeName)) {
        resId = R.drawable.bg_res_tag_jiaoan;
      }else if(getString(R.string.resource_type_huanchuang).equals(typeName)) {
        resId = R.drawable.bg_res_tag_huanchuang;
      }else if(getString(R.string.resource_type_qujiao).equals(typeName)) {
        resId = R.drawable.bg_res_tag_qujiao;
      }else if(getString(R.string.resource_type_sucai).equals(typeName)) {
        resId = R.drawable.bg_res_tag_sucai;
      }else if(getString(R.string.resource_type_jingyanfenxiang).equals(typeName)
          || getString(R.string.resource_type_zixun).equals(typeName)) {
        resId = R.drawable.bg_res_tag_jingyan;
      }else {
        resId = R.drawable.bg_res_tag_default;
      }
      return resId;
    }
	
}
