/*
 * Provides a shared title bar for activities on top of UViewRenderActivity: a centre title or
 * custom view, left and right text or image buttons, and a processing overlay. init must run after
 * the window setup in prev and before any title bar method, because every such method uses the
 * views init looks up. The class also maps resource type strings to tag background drawables and
 * numeric action codes to readable names.
 */
package com.valvifen.android.resource.ui.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvifen.android.resource.R;

/**
 * title bar layout.
 *
 */
public abstract class UBaseActivity extends UViewRenderActivity {	
	/**
	 * Overlay view looked up by init and toggled by showProgress.
	 */
	private View mProcStatus;		
	
	protected RelativeLayout layout;
	protected FrameLayout titleContainer;
	protected TextView titleTxt;
	protected TextView leftTxt;
	protected TextView rightTxt;
	
	public UBaseActivity() {
		
	}
	
	@Override
	public void prev(Bundle savedInstanceState) {		
		// requestWindowFeature only works before content is added, so subclasses call super.prev
		// before init.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
	}

	/**
	 * If resid is 0 or less the content view is left unchanged and the lookups search whatever
	 * content is already set; if an id is missing from the layout, its field is null.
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
		
	/**
	 * INVISIBLE keeps the bar's space in the layout, while showTitleBar(false) uses GONE and frees
	 * it.
	 */
	protected void hideTitleBar() {
		layout.setVisibility(View.INVISIBLE);
	}
	
	protected void showTitleBar(boolean visible) {
		if (visible && !layout.isShown()) {
			layout.setVisibility(View.VISIBLE);
		}
		if (!visible) {
			layout.setVisibility(View.GONE);
		}
	}
	
	protected void showProgress(boolean visible) {
		if (visible) {
			// The listener consumes every touch, so views under the overlay get none while it is
			// visible.
			mProcStatus.setOnTouchListener( new View.OnTouchListener() {
				@Override
				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {
					return true; //不向下传递
				}
			});
			mProcStatus.setVisibility(View.VISIBLE);
		} else {
			mProcStatus.setVisibility(View.GONE);
		}
	}
	
	protected void setBackgroundColor(int color) {
		layout.setBackgroundColor(color);
	}
	
	protected void setBackgroundResource(int resid) {
		layout.setBackgroundResource(resid);
	}
	
	public String getCenterTitle() {
		return titleTxt.getText().toString();
	}
	
	protected void setCenterTitle(String title) {
		showTitleBar(true);
		// The text title and the custom container exclude each other: this hides the container,
		// and setCenterView hides the text.
		titleContainer.setVisibility(View.GONE);
		titleTxt.setText(title);
		titleTxt.setVisibility(View.VISIBLE);
	}
	
	protected void setCenterTitle(int resid) {
		setCenterTitle(getResources().getString(resid));
	}
	
	/**
	 * 设置自定义titleView
	 * @param view the titleView
	 */
	protected void setCenterView(View view) {
		showTitleBar(true);
		titleTxt.setVisibility(View.GONE);
		// Removing the old children first leaves only the latest custom view in the container.
		titleContainer.removeAllViews();
		titleContainer.addView(view);
		titleContainer.setVisibility(View.VISIBLE);
	}
	
	protected void showLeft(boolean visible){
		if(visible && !leftTxt.isShown()){
			leftTxt.setVisibility(View.VISIBLE);
		}
		
		if(!visible){
			leftTxt.setVisibility(View.GONE);
		}
	}
	
	protected void showRight(boolean visible){
		if(visible && !rightTxt.isShown()){
			rightTxt.setVisibility(View.VISIBLE);
		}
		
		if(!visible){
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
		// setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is set
		// explicitly.
		leftimg.setBounds(0, 0, leftimg.getMinimumWidth(), leftimg.getMinimumHeight());
		leftTxt.setCompoundDrawables(leftimg, null, null, null);
		leftTxt.setVisibility(View.VISIBLE);
		leftTxt.setOnClickListener(listener);
	}
	
	protected void setRightTitle(String title, View.OnClickListener listener) {
		showTitleBar(true);
		// Clears any image set earlier by setRightImage so text and image do not show together;
		// setRightImage clears the text in the same way.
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
	
	protected void setRightImage(int resid, int width, int height, View.OnClickListener listener) {
		showTitleBar(true);
		rightTxt.setText("");
		rightTxt.setWidth(width);
		rightTxt.setHeight(height);
		Drawable rightimg = getResources().getDrawable(resid);
		// The drawable is scaled to the same width and height given to the view.
		rightimg.setBounds(0, 0, width, height);
		rightTxt.setCompoundDrawables(null, null, rightimg, null);
		rightTxt.setVisibility(View.VISIBLE);
		rightTxt.setOnClickListener(listener);
	}
	
    protected void setViewVisible(int viewId, boolean isVisible) {
        View view = findViewById(viewId);
        if (view != null)
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
    
	
	/**
	 * Compares type with localized string resources; for example, the huodong string gives
	 * bg_res_tag_huodong, jingyanfenxiang and zixun both give bg_res_tag_jingyan, and any other
	 * value, null included, gives bg_res_tag_default.
	 */
	public int getTypeTagBgResId(String type){
		int resource = R.drawable.bg_res_tag_jingyan;
		
		if(getString(R.string.resource_type_jiankanganquan).equals(type)){
			resource = R.drawable.bg_res_tag_jiankanganquan;
		}
		
		else if(getString(R.string.resource_type_huodong).equals(type)){
			resource = R.drawable.bg_res_tag_huodong;
		}
		
		else if(getString(R.string.resource_type_jiaoan).equals(type)){
			resource = R.drawable.bg_res_tag_jiaoan;
		}
		
		else if(getString(R.string.resource_type_huanchuang).equals(type)){
			resource = R.drawable.bg_res_tag_huanchuang;
		}
		
		else if(getString(R.string.resource_type_qujiao).equals(type)){
			resource = R.drawable.bg_res_tag_qujiao;
		}
		
		else if(getString(R.string.resource_type_sucai).equals(type)){
			resource = R.drawable.bg_res_tag_sucai;
		}
		
		else if(getString(R.string.resource_type_jingyanfenxiang).equals(type)){
			resource = R.drawable.bg_res_tag_jingyan;
		}
		
		else if(getString(R.string.resource_type_zixun).equals(type)){
			resource = R.drawable.bg_res_tag_jingyan;
		}
		
		else{
			resource = R.drawable.bg_res_tag_default;
		}
		
		return resource;
	}
	
	/**
	 * Codes 3, 4 and any code not listed return "UNKNOWN".
	 */
	public static String actionToString(int action) {
		String str;
		
		switch (action) {
			case 1:
				str = "ACTION_AUTHORIZING";
				break;
			case 2:
				str = "ACTION_GETTING_FRIEND_LIST";	
				break;
			case 5:
				str = "ACTION_SENDING_DIRECT_MESSAGE";	
				break;
			case 6:
				str = "ACTION_FOLLOWING_USER";	
				break;		
			case 7:
				str = "ACTION_TIMELINE";	
				break;
			case 8:
				str = "ACTION_USER_INFOR";								
				break;
			case 9:
				str = "ACTION_SHARE";
				break;
			default:
				str = "UNKNOWN";
				break;
		}
		return str;
	}
}
