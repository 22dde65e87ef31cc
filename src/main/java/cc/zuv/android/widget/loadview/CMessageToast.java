/*
 * Shows a short message as a centered toast with a custom layout. One Toast and its text view are
 * built in the constructor and reused for every message, so each call only swaps the text and
 * shows the same toast again.
 */
package cc.zuv.android.widget.loadview;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.widget.R;

/**
 *  带文本内容的 class
 */
public class CMessageToast implements IMessageView{
	
	private Context _context;
	private Toast toast;
	
	private TextView content;
	
	public CMessageToast(Context context) {
		_context = context;
		initalize(context); 
	}
	private void initalize(Context context) {
		toast = new Toast(_context);

		LayoutInflater inflator = LayoutInflater.from(_context);
		View view = inflator.inflate(R.layout.common_message_toast, null, false);

		content = (TextView) view.findViewById(android.R.id.message);

		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);

	}
	public void message(String message) {
		// A null or empty string shows nothing and leaves the previous text in place.
		if (!TextUtils.isEmpty(message)) {
			content.setText(message);
			toast.show();
		}
	}
	@Override
	public void message(String message, int imageid) {
		if (!TextUtils.isEmpty(message)) {
			content.setText(message);
			toast.show();
		}
	}
	@Override
	public void message(int textid, int imageid) {
		// Unlike the string overloads, no emptiness check is made here.
		String message = _context.getString(textid);
		content.setText(message);
		toast.show();
	}
	public void hide() {
		toast.cancel();
	}
	public void show() {
		toast.show();
	}
}
