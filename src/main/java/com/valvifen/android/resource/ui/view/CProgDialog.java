/*
 * A progress dialog without a title bar that shows a message and a progress bar. The caller sets
 * the maximum and then updates the progress and the message through the setters.
 */
package com.valvifen.android.resource.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvifen.android.resource.R;

/**
 * 进度对话框（下载更新）
 */
public class CProgDialog extends Dialog
{
	private TextView	tv_message;
	private ProgressBar	pb_progress;

	public CProgDialog(Context context)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_valvifen_prog, null, false);
		setContentView(view);
		tv_message = (TextView) view.findViewById(R.id.tv_cprog_message);
		pb_progress = (ProgressBar) view.findViewById(R.id.pb_cprog);
	}

	public void setCMax(int max)
	{
		pb_progress.setMax(max);
	}

	/**
	 * Progress is drawn relative to the max set through setCMax; with max 200, a progress of 50
	 * fills a quarter of the bar.
	 */
	public void setCProgress(int progress)
	{
		pb_progress.setProgress(progress);
	}

	public void setCMessage(String message)
	{
		tv_message.setText(message);
	}
}
