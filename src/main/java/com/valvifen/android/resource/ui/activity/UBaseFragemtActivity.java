/*
 * Gives fragment-based screens the same title bar helpers as UBaseActivity: a centre title, left
 * and right text or image buttons, and a processing overlay that blocks touches. init looks up the
 * views that every other method uses, so it must run first. Unlike UBaseActivity, hiding applies
 * only when a view is currently shown, and there is no custom centre view or extra sized image
 * variant.
 */
package com.valvifen.android.resource.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvifen.android.resource.R;

public abstract class UBaseFragemtActivity extends UViewRenderFragmentActivity {

	private View mProcStatus;	
	
	protected RelativeLayout layout;
	protected FrameLayout titleContainer;
	protected TextView titleTxt;
	protected TextView leftTxt;
	protected TextView rightTxt;
	
	@Override
	public void prev(Bundle savedInstanceState) {
		// Removes only the window title; the screen orientation is not fixed here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * If resid is 0 or less the current content is searched; if an id is absent, its field is null
	 * and later calls that use it fail.
	 */
	protected void init(int resid){
		if(resid > 0){
			setContentView(resid);
		}
		
		mProcStatus 	= findViewById(R.id.layout_processing_status);
		layout 			= (RelativeLayout) findViewById(R.id.layout_main_title_bar);
		titleContainer 	= (FrameLayout) findViewById(R.id.container_title);
		titleTxt 		= (TextView) findViewById(R.id.label_tv_title);
		leftTxt 		= (TextView) findViewById(R.id.main_title_bar_left_txt);
		rightTxt 		= (TextView) findViewById(R.id.main_title_bar_right_txt);
	}
		
	protected void hideTitleBar() {
		layout.setVisibility(View.INVISIBLE);
	}
	
	protected void showTitleBar(boolean visible) {
		if (visible && !layout.isShown()) {
			layout.setVisibility(View.VISIBLE);
		}
		// isShown is false if any ancestor is hidden, and in that case GONE is not applied.
		if (!visible && layout.isShown()) {
			layout.setVisibility(View.GONE);
		}
	}
	
	protected void showProgress(boolean visible) {
		if (visible) {
			// Consuming every touch keeps the views behind the overlay from reacting while it
			// shows.
			mProcStatus.setOnTouchListener( new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true; //不向下传递
				}
			});
			mProcStatus.setVisibility(View.VISIBLE);
		} else {
			mProcStatus.setVisibility(View.GONE);
		}
	}
	
	public String getCenterTitle() {
		return titleTxt.getText().toString();
	}
	
	protected void setCenterTitle(String title) {
		showTitleBar(true);
		// titleContainer is left as it is, since this class has no custom centre view to hide.
		titleTxt.setText(title);
		titleTxt.setVisibility(View.VISIBLE);
	}
	
	protected void setCenterTitle(int resid) {
		setCenterTitle(getResources().getString(resid));
	}
	
	protected void showLeft(boolean visible){
		if(visible && !leftTxt.isShown()){
			leftTxt.setVisibility(View.VISIBLE);
		}
		
		if(!visible && leftTxt.isShown()){
			leftTxt.setVisibility(View.GONE);
		}
	}
	
	protected void showRight(boolean visible){
		if(visible && !rightTxt.isShown()){
			rightTxt.setVisibility(View.VISIBLE);
		}
		
		if(!visible && rightTxt.isShown()){
			rightTxt.setVisibility(View.GONE);
		}
	}
	
	protected void setLeftTitle(String title) {
		setLeftTitle(title, null);
	}

	protected void setLeftTitle(String title, View.OnClickListener listener) {		
		showTitleBar(true);
		leftTxt.setText(title);
		leftTxt.setVisibility(View.VISIBLE);
		leftTxt.setOnClickListener(listener);
	}
	
	protected void setLeftImage(int resid) {
		setLeftImage(resid, null);
	}
	
	protected void setLeftImage(int resid, View.OnClickListener listener) {
		showTitleBar(true);
		Drawable leftimg = getResources().getDrawable(resid);
		// Explicit bounds are needed for setCompoundDrawables to draw the image at its minimum
		// size.
		leftimg.setBounds(0, 0, leftimg.getMinimumWidth(), leftimg.getMinimumHeight());
		leftTxt.setCompoundDrawables(leftimg, null, null, null);
		leftTxt.setVisibility(View.VISIBLE);
		leftTxt.setOnClickListener(listener);
	}
	
	protected void setRightTitle(String title, View.OnClickListener listener) {
		showTitleBar(true);
		// Removes any earlier right-side image so only the new text shows.
		rightTxt.setCompoundDrawables(null, null, null, null);
		rightTxt.setText(title);
		rightTxt.setVisibility(View.VISIBLE);
		rightTxt.setOnClickListener(listener);
	}
	
	protected void setRightImage(int resid, View.OnClickListener listener) {
		showTitleBar(true);
		rightTxt.setText("");
		Drawable rightimg = getResources().getDrawable(resid);
		rightimg.setBounds(0, 0, rightimg.getMinimumWidth(), rightimg.getMinimumHeight());
		rightTxt.setCompoundDrawables(null, null, rightimg, null);
		rightTxt.setVisibility(View.VISIBLE);
		rightTxt.setOnClickListener(listener);
	}
	
}
