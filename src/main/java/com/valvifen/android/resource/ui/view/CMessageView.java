/*
 * Shows a status image, a message, a reload action and an extra text line from an inflated layout;
 * IMessageView calls set the text and image, and show and hide toggle the whole view.
 */
package com.valvifen.android.resource.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvifen.android.resource.R;

public class CMessageView extends RelativeLayout implements IMessageView 
{
	private Context _context;

	private ImageView _imageview;

	private TextView _textview;

	private TextView _reloadview;

	private TextView _extraview;

	public CMessageView(Context context) 
	{
		super(context);
		_context = context;
		initView();
	}
	
	public CMessageView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		_context = context;
		initView();
	}

	public CMessageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
		initView();
	}
	
	/**
	 * Every constructor calls this before any setter, so the four fields are filled before use.
	 */
	private void initView()
	{
		LayoutInflater.from(_context).inflate(R.layout.common_message_view, this);
		
		_imageview = (ImageView) findViewById(R.id.iv_loading);
		_textview = (TextView) findViewById(R.id.tv_loading);
		_reloadview = (TextView) findViewById(R.id.bt_reload);
		_extraview = (TextView) findViewById(R.id.tv_extra);
	}
	
	/**
	 * Returns the inner views so callers can change them directly; the extra line has no setter of
	 * its own, so its getter is the only way to reach it.
	 */
	public TextView getReloadView()
	{
		return _reloadview;
	}
	
	public TextView getExtraView()
	{
		return _extraview;
	}
	
	/**
	 * Only the reload view gets this listener.
	 */
	public void setOnRefreshListener(View.OnClickListener listener) 
	{
		_reloadview.setOnClickListener(listener);
	}
	
	public void setText(int resid)
	{
		_textview.setText(resid);
	}
	
	public void setText(String msg)
	{
		_textview.setText(msg);
	}
	
	public void setImage(int resid)
	{
		_imageview.setImageResource(resid);
	}

	/**
	 * Changes the text only; an image set earlier stays.
	 */
	@Override
	public void message(String message) 
	{
		setText(message);
	}

	@Override
	public void message(String message, int imageid) 
	{
		setText(message);
		setImage(imageid);
	}

	/**
	 * Both are resource ids, resolved by the text view and the image view.
	 */
	@Override
	public void message(int textid, int imageid) 
	{
		setText(textid);
		setImage(imageid);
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
