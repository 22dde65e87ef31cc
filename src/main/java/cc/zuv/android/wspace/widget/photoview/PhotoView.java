/*
 * Only forwards its two constructors to the uk.co.senab PhotoView, exposing it under this package
 * name.
 */
package cc.zuv.android.wspace.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * cc.zuv.android.wspace.widget.photoview.PhotoView<br>
 * 可缩放图片视图，由 uk.co.senab.photoview 完成。
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView
{
	public PhotoView(Context context)
	{
		super(context);
	}

	public PhotoView(Context context, AttributeSet attr)
	{
		super(context, attr);
	}
}
