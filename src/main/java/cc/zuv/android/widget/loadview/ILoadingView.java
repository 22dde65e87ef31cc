/*
 * Contract for loading indicators that can be shown and hidden.
 */
package cc.zuv.android.widget.loadview;

import cc.zuv.android.ZuvERRCode;

public interface ILoadingView extends ZuvERRCode {
	public void hide();
	public void show();
}
