package cc.zuv.android.ui;

import android.os.Message;

/**
 * cc.zuv.android.ui.ViewRenderHandlerListener<br>
 * SafeHandler 的消息回调，只在所属 Activity 仍存活时被调用。
 */
public interface ViewRenderHandlerListener
{
	/**
	 * Called with each message the handler delivers, and only while its Activity is alive.
	 */
	void handleMessage(Message msg);
}
