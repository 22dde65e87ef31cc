/*
 * Wraps one inflated text view shown as an underlined link, and exposes only a text setter and a
 * click hook, both acting on that inner view.
 */
package com.valvifen.android.resource.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvifen.android.resource.R;

public class CLinkText extends LinearLayout {
	
	private Context _context;
	
	private TextView url;

	public CLinkText(Context context) {
		super(context);
		initialView(context);
	}

	public CLinkText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialView(context);
	}

	private void initialView(Context context) {
		_context = context;
		LayoutInflater.from(_context).inflate(R.layout.common_linktext, this);
		url = (TextView) findViewById(R.id.tv_url_view);
	}

	public void setText(int txtRes) {
		// setFlags replaces the paint's whole flag set, so the underline flag is the only one left
		// on.
		url.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); //下划线
		url.setText(txtRes);
	}
	
	/**
	 * Overridden so the listener goes to the inner text view instead of this layout.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		url.setOnClickListener(listener);
	}

}
