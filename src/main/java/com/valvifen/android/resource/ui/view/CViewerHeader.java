/*
 * An author header that inflates widget_author_info and fills its logo, name, description and
 * follow button. Each setter ignores empty input, so the earlier content stays, except the
 * description, which hides instead. A click on the follow view reaches on_subscribe, and any other
 * click on the header reaches on_click.
 */
package com.valvifen.android.resource.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.zuv.lang.StringUtils;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class CViewerHeader extends LinearLayout {

	private Context					_context;
	private Listener				listener;
	private CircleImageView			ci_author_logo;
	private TextView				tv_author_name;
	private TextView				tv_author_desc;
	private TextView				tv_author_subscribe;

	public CViewerHeader(Context context) {
		super(context);
		initialView(context);
	}

	public CViewerHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialView(context);
	}

	private void initialView(Context context) {
		_context = context;

		LayoutInflater.from(_context).inflate(R.layout.widget_author_info, this);

		ci_author_logo = (CircleImageView) this.findViewById(R.id.iv_author_icon);
		tv_author_name = (TextView) this.findViewById(R.id.tv_author_name);
		tv_author_desc = (TextView) this.findViewById(R.id.tv_author_desc);
		tv_author_subscribe = (TextView) this.findViewById(R.id.tv_author_subscribe);

		tv_author_subscribe.setOnClickListener(click);
		// The child's own listener consumes clicks on the follow view, so those never reach this
		// header-level handler.
		setOnClickListener(click);
	}

	public void setListener(Listener _listener) {
		listener = _listener;
	}

	/**
	 * The cast requires a LinearLayout parent whose params are already set, so call this only
	 * after the header is attached.
	 */
	public void setHeight(int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
		params.height = height;
		setLayoutParams(params);
	}

	public void setAuthorLogo(String logourl) {
		if (StringUtils.NotEmpty(logourl)) {
			// An empty url keeps the current image; a failed load shows the default user icon.
			Glide.with(_context).load(logourl).error(R.mipmap.icon_logo_user_default).into(ci_author_logo);
		}
	}

	public void setAuthorName(String name) {
		if (StringUtils.NotEmpty(name)) {
			tv_author_name.setText(name);
		}
	}

	public void setAuthorDesc(String desc) {
		if (StringUtils.NotEmpty(desc)) {
			tv_author_desc.setText(desc);
			tv_author_desc.setVisibility(View.VISIBLE);
		} else {
			tv_author_desc.setVisibility(View.GONE);
		}
	}

	public void setAuthorSubscribe(boolean checked, boolean visible) {
		// checked picks both the "followed" text and color1 together; visibility is set on its
		// own, so a followed state can be hidden.
		tv_author_subscribe.setText(checked ? R.string.homepage_followed : R.string.homepage_willfollow);
		tv_author_subscribe.setTextColor(ContextCompat.getColor(_context,
				checked ? R.color.webview_author_info_text_color1 : R.color.webview_author_info_text_color2));
		tv_author_subscribe.setVisibility(visible ? View.VISIBLE : View.GONE);
	}


	private OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The switch uses ids, so every view without the subscribe id, including the header
			// itself, falls to default.
			switch (v.getId()) {
				case R.id.tv_author_subscribe:
					if (listener != null) {
						listener.on_subscribe();
					}
					break;
				default:
					if (listener != null) {
						listener.on_click();
					}
					break;
			}
		}
	};

	public interface Listener {

		public boolean on_click();

		public boolean on_subscribe();
	}
}
