/*
 * Shows a loading indicator by inflating a progress bar and a text label into this RelativeLayout.
 * Callers can then set the label, the bar's indeterminate drawable, a shared click listener and
 * the view's visibility. Every constructor runs initView, so both child fields are set before any
 * other method can use them.
 */
package cc.zuv.android.widget.loadview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.zuv.android.manager.WinMan;
import cc.zuv.android.widget.R;

public class CLoadingProg extends RelativeLayout implements ILoadingView {
	private Context		_context;
	private TextView	_textview;
	private ProgressBar _progbar;

	public CLoadingProg(Context context) {
		super(context);
		_context = context;
		initView();
	}

	public CLoadingProg(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		initView();
	}

	public CLoadingProg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
		initView();
	}

	private void initView() {
		// Passing this as the root attaches the inflated children to this view, which is why
		// findViewById on this finds them.
		LayoutInflater.from(_context).inflate(R.layout.common_loading_prog, this);
		_progbar = (ProgressBar) findViewById(R.id.pb_loading);
		_textview = (TextView) findViewById(R.id.tv_loading);
	}

	/**
	 * The listener goes to both children rather than to this layout, so taps on either the bar or
	 * the label reach it.
	 */
	public void setOnClickListener(OnClickListener listener) {
		_progbar.setOnClickListener(listener);
		_textview.setOnClickListener(listener);
	}

	public void setText(int resid) {
		_textview.setText(resid);
	}

	public void setText(String msg) {
		_textview.setText(msg);
	}

	/**
	 * 设置进度条样式
	 * 
	 * @param resid
	 */
	public void setIndeterminateDrawable(int resid) {
		int dp_height = 30;
		// 图片转换为Drawable
		Drawable d = getResources().getDrawable(resid);
		// dp转像素
		int height = new WinMan(_context).dip2px(dp_height);
		// Width keeps the image's aspect ratio at the fixed height, and multiplying before
		// dividing keeps integer precision: a 60x40 image at 45 px height gets 60*45/40 = 67 px.
		int width = d.getIntrinsicWidth() * height / d.getIntrinsicHeight();
		d.setBounds(0, 0, width, height);
		_progbar.setIndeterminateDrawable(d);
	}

	public void hide() {
		this.setVisibility(View.GONE);
	}

	public void show() {
		this.setVisibility(View.VISIBLE);
	}
}
