/*
 * Shows a progress spinner with a caption from an inflated layout, lets callers change the caption
 * and the spinner drawable, and toggles the whole view with show and hide.
 */
package com.valvifen.android.resource.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.zuv.android.manager.WinMan;

import com.valvifen.android.resource.R;

public class CLoadingProg extends RelativeLayout implements ILoadingView
{
	private Context _context;

	private ProgressBar _progbar;
	
    private TextView _textview;
    
	public CLoadingProg(Context context) 
	{
		super(context);
		_context = context;
		initView();
	}

	public CLoadingProg(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		_context = context;
		initView();	
	}

	public CLoadingProg(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		_context = context;
		initView();	
	}

	private void initView()
	{
		LayoutInflater.from(_context).inflate(R.layout.common_loading_prog, this);
		
		_progbar = (ProgressBar) findViewById(R.id.pb_loading);
	    _textview = (TextView)findViewById(R.id.tv_loading);
	}
	
	/**
	 * Overridden so one listener is attached to both the spinner and the caption rather than to
	 * this layout.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener listener)
	{
		_progbar.setOnClickListener(listener);
		_textview.setOnClickListener(listener);
	}
	
	public void setText(int resid)
	{
		_textview.setText(resid);
	}
	
	public void setText(String msg)
	{
		_textview.setText(msg);
	}
	
	/**
	 * Scales the drawable to a fixed 30 dp height and keeps its aspect ratio for the width; for
	 * example, if dip2px gives 90 px and the drawable is 60 by 20, the width is 60 * 90 / 20 =
	 * 270.
	 */
	public void setIndeterminateDrawable(int resid)
	{
		int dp_height = 30; //高度
		Drawable d = getResources().getDrawable(resid);
		int height = new WinMan(_context).dip2px(dp_height);
		// Multiplying before dividing keeps integer precision: for a 50 by 20 drawable at 90 px,
		// 50 * 90 / 20 gives 225, while dividing first would give (50 / 20) * 90 = 180.
		int width = (d.getIntrinsicWidth() * height) / d.getIntrinsicHeight();
		d.setBounds(0, 0, width, height);
		_progbar.setIndeterminateDrawable(d);
	}
	
	@Override
	public void hide() 
	{
		setVisibility(GONE);
	}
	
	@Override
	public void show() 
	{
		setVisibility(VISIBLE);
	}
}
