/*
 * Contract for a message view: show, hide, and display text given as a string or resource id,
 * optionally with a color.
 */
package com.valvifen.android.resource.ui.view;

import cc.zuv.android.ZuvERRCode;

public interface IMessageView extends ZuvERRCode {

	public void show();

	public void hide();

	public void message(String message);

	public void message(String message, int color);

	public void message(int resid, int color);
}
