/*
 * Contract for message displays that take text by string or resource id, plus an image id.
 */
package cc.zuv.android.widget.loadview;

import cc.zuv.android.ZuvERRCode;

public interface IMessageView extends ZuvERRCode {
	public void message(String message);

	public void message(String message, int imageid);

	public void message(int textid, int imageid);

	public void hide();

	public void show();
}
