/*
 * Turns provider request callbacks into UI feedback. prepare shows an optional loading view, and
 * cancel and error hide it and push text, or text with an image, to an optional message view. Both
 * views are injected through setters and may be left unset, in which case every helper does
 * nothing. Subclasses supply the success handling and reuse the protected helpers and the
 * null-safe token check.
 */
package com.valvifen.android.resource.provider;

import cc.zuv.android.provider.ProviderListener;

import com.valvifen.android.resource.MainerConfig;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.view.ILoadingView;
import com.valvifen.android.resource.ui.view.IMessageView;

public abstract class Listener<T extends Result> implements ProviderListener<T>, MainerConfig {

	private ILoadingView _loading_;

	private IMessageView _message_;

	public void setLoadingView(ILoadingView view) {
		this._loading_ = view;
	}

	public void setMessageView(IMessageView view) {
		this._message_ = view;
	}

	@Override
	public void prepare() {
		loading_show();
	}

	@Override
	public void cancel(T result) {
		loading_hide();
		message("请求取消");
	}

	@Override
	public void error(int statcode, String statmesg) {
		// Every branch hides the loading view first. Code 20481 shows a string resource with its
		// own image. Codes 16, 20482, 20483 and 20737 show the caller's statmesg. Any other code,
		// for example 500, falls to a fixed text.
		switch (statcode) {
		case 20481:
			loading_hide();
			message(R.string._nonetwork, R.mipmap.public_nonetwork);
			break;
		case 16:
		case 20482:
		case 20483:
		case 20737:
			loading_hide();
			message(statmesg, R.mipmap.icon_emptyview_null);
			break;
		default:
			loading_hide();
			message("请求失败", R.mipmap.icon_emptyview_null);
			break;
		}
	}

	protected void loading_show() {
		if (null != _loading_) {
			_loading_.show();
		}
	}

	protected void loading_hide() {
		if (null != _loading_) {
			_loading_.hide();
		}
	}

	protected void message(String mesg) {
		if (null != _message_) {
			_message_.show();
			_message_.message(mesg);
		}
	}

	protected void message(String mesg, int imageid) {
		if (null != _message_) {
			_message_.show();
			_message_.message(mesg, imageid);
		}
	}

	protected void message(int mesg, int imageid) {
		if (null != _message_) {
			_message_.show();
			_message_.message(mesg, imageid);
		}
	}

	/**
	 * These two affect only the message view, not the loading view.
	 */
	protected void show() {
		if (null != _message_) {
			_message_.show();
		}
	}

	protected void hide() {
		if (null != _message_) {
			_message_.hide();
		}
	}

	protected boolean isTokenInvalid(T result) {
		return null != result && result.isTokenInvalid();
	}
}
