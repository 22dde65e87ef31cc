/*
 * Displays a status message with an image and a reload link inside this RelativeLayout, as the
 * on-screen form of IMessageView. Each constructor inflates the layout into this view and caches
 * its three children. The message overloads route through setText and setImage, and show and hide
 * switch the whole view between VISIBLE and GONE.
 */
package cc.zuv.android.widget.loadview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.zuv.android.widget.R;

/**
 *  带图片的class
 */
public class CMessageView extends RelativeLayout implements IMessageView {
	private Context		_context;
	private TextView	_textview;
	private ImageView	_imageview;
	private TextView	_reloadview;

	public CMessageView(Context context) {
		super(context);
		_context = context;
		initView();
	}

	public CMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		initView();
	}

	public CMessageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(_context).inflate(R.layout.common_message_view, this);
		_imageview = (ImageView) findViewById(R.id.iv_loading);
		_textview = (TextView) findViewById(R.id.tv_loading);
		_reloadview = (TextView) findViewById(R.id.tv_reload);
	}

	/**
	 * Only the reload label gets the listener, so taps elsewhere on the view do nothing.
	 */
	public void setOnRefreshListener(OnClickListener listener) {
		_reloadview.setOnClickListener(listener);
	}

	public void setText(int resid) {
		_textview.setText(resid);
	}

	public void setText(String msg) {
		_textview.setText(msg);
	}

	public void setImage(int resid) {
		_imageview.setImageResource(resid);
	}

	@Override
	public void message(String message) {
		// Leaves the current image unchanged.
		setText(message);
	}

	@Override
	public void message(String message, int imageid) {
		setText(message);
		setImage(imageid);
	}

	@Override
	public void message(int textid, int imageid) {
		setText(textid);
		setImage(imageid);
	}

	@Override
	public void hide() {
		// GONE rather than INVISIBLE, so the view also gives up its layout space.
		this.setVisibility(View.GONE);
	}

	@Override
	public void show() {
		this.setVisibility(View.VISIBLE); 
	}
}
