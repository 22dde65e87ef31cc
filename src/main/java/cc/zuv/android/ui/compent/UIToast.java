/*
 * Shows toasts through one static Toast. Each call cancels the toast on screen and makes a new one
 * from the application context, so rapid calls replace messages rather than queue them. Overloads
 * take a string or resource id, short or long duration, and an optional gravity.
 */
package cc.zuv.android.ui.compent;

import android.content.Context;
import android.widget.Toast;

/**
 * cc.zuv.android.ui.compent.UIToast<br>
 * Toast 提示，复用同一个 Toast，新提示替换旧提示。
 */
public class UIToast
{
	private static Toast	_toast_;

	private static void show(Context context, CharSequence text, int duration, Integer gravity)
	{
		if (_toast_ != null)
		{
			_toast_.cancel();
		}
		// The application context keeps the static field from holding on to an Activity.
		_toast_ = Toast.makeText(context.getApplicationContext(), text, duration);
		if (gravity != null)
		{
			// Zero offsets place the toast right at the gravity position.
			_toast_.setGravity(gravity, 0, 0);
		}
		_toast_.show();
	}

	public static void showToastShort(Context context, String text)
	{
		show(context, text, Toast.LENGTH_SHORT, null);
	}

	public static void showToastShort(Context context, int resid)
	{
		// The resource id is resolved with the caller's context before show switches to the
		// application context.
		show(context, context.getString(resid), Toast.LENGTH_SHORT, null);
	}

	public static void showToastShort(Context context, String text, int gravity)
	{
		show(context, text, Toast.LENGTH_SHORT, gravity);
	}

	public static void showToastShort(Context context, int resid, int gravity)
	{
		show(context, context.getString(resid), Toast.LENGTH_SHORT, gravity);
	}

	public static void showToastLong(Context context, String text)
	{
		show(context, text, Toast.LENGTH_LONG, null);
	}
}
