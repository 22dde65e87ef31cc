/*
 * A confirmation dialog without a title bar. It inflates its own layout and keeps its message,
 * cancel and submit text views. Callers set the message and a click listener for each button
 * through the setters.
 */
package com.valvifen.android.resource.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valvifen.android.resource.R;

/**
 * 确认对话框：消息、取消、确定
 */
public class COptionDialog extends Dialog
{
	private TextView	tv_message;
	private TextView	tv_cancel;
	private TextView	tv_submit;

	public COptionDialog(Context context)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout is inflated with a null parent and then set as content, so the constructor
		// can look up the three text views before the setters use them.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_valvifen_option, null, false);
		setContentView(view);
		tv_message = (TextView) view.findViewById(R.id.tv_coption_message);
		tv_cancel = (TextView) view.findViewById(R.id.tv_coption_cancel);
		tv_submit = (TextView) view.findViewById(R.id.tv_coption_submit);
	}

	public void setCMessage(String message)
	{
		tv_message.setText(message);
	}

	/**
	 * Setting a listener does not dismiss the dialog; the listener itself must close it if that is
	 * wanted.
	 */
	public void setCCanelListener(View.OnClickListener listener)
	{
		tv_cancel.setOnClickListener(listener);
	}

	public void setCSubmitListener(View.OnClickListener listener)
	{
		tv_submit.setOnClickListener(listener);
	}
}
