/*
 * Show and hide contract for a loading indicator, which also extends ZuvERRCode.
 */
package com.valvifen.android.resource.ui.view;

import cc.zuv.android.ZuvERRCode;

public interface ILoadingView extends ZuvERRCode {

	public void show();

	public void hide();
}
