/*
 * Shows an empty-state panel inflated from a layout with three text views: a main message, a
 * secondary hint and a clickable action line. Callers fill it through the setMessage forms, attach
 * a click listener to the action line, and toggle the whole panel with show and hide.
 */
package com.valvifen.android.resource.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvifen.android.resource.R;

public class CEmptyView extends LinearLayout implements IEmptyview 
{
	/**
	 * Kept because initView and the image form of setMessage need a Context after construction.
	 */
	private Context _context;

	private TextView tv_emptyview_more;

	private TextView tv_emptyview_hint;

	private TextView tv_emptyview_click;

	public CEmptyView(Context context) 
	{
		super(context);
		_context = context;
		initView();
	}
	
	public CEmptyView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		_context = context;
		initView();
	}

	public CEmptyView(Context context, AttributeSet attrs, int defStyleAttr) 
	{
		super(context, attrs, defStyleAttr);
		_context = context;
		initView();
	}
	
	/**
	 * Inflates into this layout itself, so the three views become children of the panel; every
	 * constructor calls it before any setter can run.
	 */
	private void initView()
	{
		LayoutInflater.from(_context).inflate(R.layout.public_emptyview_moreline, this);
		
		tv_emptyview_more = (TextView) findViewById(R.id.tv_emptyview_more);
		tv_emptyview_hint = (TextView) findViewById(R.id.tv_emptyview_hint);
		tv_emptyview_click = (TextView) findViewById(R.id.tv_emptyview_click);
	}
	
	public void setOnRefreshListener(View.OnClickListener listener) 
	{
		tv_emptyview_click.setOnClickListener(listener);
	}
	
	/**
	 * Fills all three texts and puts the drawable above the main message; setCompoundDrawables
	 * draws nothing unless bounds are set, so setBounds gives the drawable its minimum size first.
	 */
	@Override
	public void setMessage(String hint1, String hint2, String buttonname, int imageid) 
	{
		tv_emptyview_more.setText(hint1);
		tv_emptyview_hint.setText(hint2);
		tv_emptyview_click.setText(buttonname);
		
		Drawable drawable = ContextCompat.getDrawable(_context, imageid);
		if (drawable != null) 
		{
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_emptyview_more.setCompoundDrawables(null, drawable, null, null);
		}
	}
	
	/**
	 * Neither this form nor the image form resets visibility, so once the one-argument form has
	 * hidden the hint and action line they stay hidden; an image set earlier also stays in place
	 * here.
	 */
	@Override
	public void setMessage(String hint1, String hint2, String buttonname) 
	{
		tv_emptyview_more.setText(hint1);
		tv_emptyview_hint.setText(hint2);
		tv_emptyview_click.setText(buttonname);
	}
	@Override
	public void setMessage(String hint1) 
	{
		tv_emptyview_more.setText(hint1);
		tv_emptyview_hint.setVisibility(GONE);
		tv_emptyview_click.setVisibility(GONE);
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
