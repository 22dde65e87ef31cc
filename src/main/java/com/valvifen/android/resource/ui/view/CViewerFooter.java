/*
 * A bottom toolbar that inflates widget_viewer_toolbar into itself and keeps references to its
 * text views. Clicks on the comment, praise, favorite, share and admire views go through one
 * shared handler to the Listener, which may be null. The count setters format numbers through
 * getCount, and the toggle methods swap each view's top icon between its checked and normal
 * drawable. The views are looked up once while constructing, so the layout must contain every id
 * used here.
 */
package com.valvifen.android.resource.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvifen.android.resource.R;

public class CViewerFooter extends LinearLayout {

	private Context					_context;
	private LinearLayout			ll_bottom;
	private FrameLayout				fl_admire;
	private TextView				tv_bottom_ccount;

	private TextView				tv_bottom_pcount;
	private TextView				tv_bottom_fcount;
	private TextView				tv_bottom_admire;
	private TextView				tv_bottom_comment;
	private TextView				tv_bottom_favorite;

	private TextView				tv_bottom_share;
	private TextView				tv_bottom_acount;
	private TextView				tv_bottom_scount;
	private TextView				tv_bottom_praise;

	private CViewerFooter.Listener	listener;

	public CViewerFooter(Context context) {
		super(context);
		initialView(context);
	}

	public CViewerFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialView(context);
	}

	private void initialView(Context context) {
		_context = context;

		// Passing this as root attaches the inflated views directly under this LinearLayout.
		LayoutInflater.from(_context).inflate(R.layout.widget_viewer_toolbar, this);

		ll_bottom = (LinearLayout) this.findViewById(R.id.ll_bottom);
		fl_admire = (FrameLayout) this.findViewById(R.id.fl_admire);
		tv_bottom_comment = (TextView) this.findViewById(R.id.tv_comment);
		tv_bottom_praise = (TextView) this.findViewById(R.id.tv_praise);
		tv_bottom_favorite = (TextView) this.findViewById(R.id.tv_favorite);
		tv_bottom_share = (TextView) this.findViewById(R.id.tv_share);
		tv_bottom_admire = (TextView) this.findViewById(R.id.tv_admire);
		tv_bottom_ccount = (TextView) this.findViewById(R.id.tv_ccount);
		tv_bottom_pcount = (TextView) this.findViewById(R.id.tv_pcount);
		tv_bottom_fcount = (TextView) this.findViewById(R.id.tv_fcount);
		tv_bottom_scount = (TextView) this.findViewById(R.id.tv_scount);
		tv_bottom_acount = (TextView) this.findViewById(R.id.tv_acount);

		// All views share one listener, which tells them apart by view id.
		tv_bottom_comment.setOnClickListener(click);
		tv_bottom_praise.setOnClickListener(click);
		tv_bottom_favorite.setOnClickListener(click);
		tv_bottom_share.setOnClickListener(click);

		tv_bottom_admire.setOnClickListener(click);
		ll_bottom.setOnClickListener(click);
	}

	public void setListener(CViewerFooter.Listener _listener) {
		listener = _listener;
	}

	/**
	 * Comment count; 0 clears the label and values above 999 show as "999", per getCount.
	 */
	public void setCCount(int count) {
		tv_bottom_ccount.setText(getCount(count));
	}

	public void setPCount(int count) {
		tv_bottom_pcount.setText(getCount(count));
	}

	public void setFCount(int count) {
		tv_bottom_fcount.setText(getCount(count));
	}

	public void setSCount(int count) {
		tv_bottom_scount.setText(getCount(count));
	}

	public void setACount(int count) {
		tv_bottom_acount.setText(getCount(count));
	}

	public void toggle_praise(boolean checked) {
		int drawable_id = checked ? R.mipmap.icon_res_praise_click : R.mipmap.icon_res_praise_normal;
		setTextViewIcon(tv_bottom_praise, drawable_id);
	}

	public void toggle_favorite(boolean checked) {
		int drawable_id = checked ? R.mipmap.icon_res_favorite_click : R.mipmap.icon_res_favorite_normal;
		setTextViewIcon(tv_bottom_favorite, drawable_id);
	}

	public void toggle_admire(boolean checked) {
		int drawable_id = checked ? R.mipmap.icon_res_admire_red : R.mipmap.icon_res_admire_gray;
		setTextViewIcon(tv_bottom_admire, drawable_id);
	}

	public void show_admire(boolean show) {
		fl_admire.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * setCompoundDrawables draws nothing without bounds, so the drawable is sized to its minimum
	 * width and height first. It is placed above the text, and the left, right and bottom
	 * drawables are cleared.
	 */
	private void setTextViewIcon(TextView tv, int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv.setCompoundDrawables(null, drawable, null, null);
	}

	private OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any other id, such as ll_bottom, matches no case, so the click is taken and no
			// callback runs. The Listener's boolean results are not read here.
			switch (v.getId()) {
				case R.id.tv_comment:
					if (listener != null) {
						listener.on_comment();
					}
					break;
				case R.id.tv_praise:
					if (listener != null) {
						listener.on_praise();
					}
					break;
				case R.id.tv_favorite:
					if (listener != null) {
						listener.on_favorite();
					}
					break;
				case R.id.tv_share:
					if (listener != null) {
						listener.on_share();
					}
					break;
				case R.id.tv_admire:
					if (listener != null) {
						listener.on_admire();
					}
					break;
			}
		}
	};

	/**
	 * Maps 0 to "" so no badge shows, caps at "999", and prints other values as they are, e.g. 42
	 * to "42", 1500 to "999", -3 to "-3".
	 */
	private String getCount(int count) {
		String scount = "";
		if (count == 0) {
			scount = "";
		} else {
			if (count > 999) {
				scount = "999";
			} else {
				scount = String.valueOf(count);
			}
		}
		return scount;
	}

	/**
	 * on_download is declared but this class never calls it; the other five match the click cases.
	 */
	public interface Listener {

		public boolean on_admire();

		public boolean on_comment();

		public boolean on_download();

		public boolean on_share();

		public boolean on_praise();

		public boolean on_favorite();
	}
}
