/*
 * Shows a round image, a message and a login button from an inflated layout, and lets the generic
 * IMessageView calls drive it: each message form goes through the text and image setters, while
 * hide and show toggle the whole view.
 */
package com.valvifen.android.resource.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvifen.android.resource.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class CLoginView extends RelativeLayout implements IMessageView 
{
	/**
	 * Stored for initView, which needs it to inflate the layout.
	 */
	private Context _context;

	private CircleImageView _imageview;

	private TextView _textview;

	private Button _loginview;

	public CLoginView(Context context) 
	{
		super(context);
		_context = context;
		initView();
	}
	
	public CLoginView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		_context = context;
		initView();
	}

	public CLoginView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
		initView();
	}
	
	private void initView()
	{
		LayoutInflater.from(_context).inflate(R.layout.common_login_view, this);
		
		_imageview = (CircleImageView) findViewById(R.id.ci_login);
		_textview = (TextView) findViewById(R.id.tv_login);
		_loginview = (Button) findViewById(R.id.bt_login);
	}
	
	/**
	 * Attaches the listener to the login button alone.
	 */
	public void setOnLoginListener(View.OnClickListener listener)
	{
		_loginview.setOnClickListener(listener);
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
	 * Changes only the text; an image set by an earlier call stays.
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
	 * Both are resource ids: textid is resolved by the text view and imageid by the image view.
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
