/*
 * Shows the same kind of message panel as the four-view message view, but on its own layout with
 * only image, message and reload views; IMessageView calls set the text and image, and show and
 * hide toggle the whole panel.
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

public class CMessageView2 extends RelativeLayout implements IMessageView 
{
	private Context _context;

	private ImageView _imageview;

	private TextView _textview;

	private TextView _reloadview;

	public CMessageView2(Context context) 
	{
		super(context);
		_context = context;
		initView();
	}
	
	public CMessageView2(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		_context = context;
		initView();
	}

	public CMessageView2(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		_context = context;
		initView();
	}
	
	/**
	 * Called by every constructor; it looks up the same view ids as the four-view panel, so both
	 * layouts share those ids.
	 */
	private void initView()
	{
		LayoutInflater.from(_context).inflate(R.layout.common_message_view2, this);
		
		_imageview = (ImageView) findViewById(R.id.iv_loading);
		_textview = (TextView) findViewById(R.id.tv_loading);
		_reloadview = (TextView) findViewById(R.id.bt_reload);
	}
	
	/**
	 * Only the reload view gets this listener, and no getter exposes that view.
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
	 * Changes only the text; the image from an earlier call stays.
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
