/*
 * Shows messages in one reused toast with a custom layout, centered on screen; each message call
 * puts text in the layout's message view and shows the same toast again.
 */
package com.valvifen.android.resource.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valvifen.android.resource.R;

public class CMessageToast implements IMessageView 
{
	private Context _context;

	private Toast toast;

	private TextView content;
	
	public CMessageToast(Context context)
	{
		_context = context;
		initalize(context);
	}
	
	private void initalize(Context context)
	{
		toast = new Toast(_context);
		// Inflated without a parent, since the toast, not a view group, holds this view.
		View view = LayoutInflater.from(_context).inflate(R.layout.common_message_toast, null, false);
		content = (TextView)view.findViewById(android.R.id.message);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0); //中间
	}
	
	@Override
	public void message(String message) 
	{
		// TextUtils.isEmpty is true for null or "", so such input shows nothing and leaves the
		// last text in place.
		if (!TextUtils.isEmpty(message)) 
		{
			content.setText(message);
			toast.show();
		}
	}
	
	@Override
	public void message(String message, int imageid) 
	{
		if (!TextUtils.isEmpty(message)) 
		{
			content.setText(message);
			toast.show();
		}
	}

	@Override
	public void message(int textid, int imageid) 
	{
		// Unlike the string forms, this one has no emptiness check and always shows the toast.
		String message = _context.getString(textid);
		content.setText(message);
		toast.show();
	}

	@Override
	public void hide() 
	{
		// Cancels the toast if it is showing; show redisplays whatever text was set last.
		toast.cancel();
	}

	@Override
	public void show() 
	{
		toast.show();
	}
}
