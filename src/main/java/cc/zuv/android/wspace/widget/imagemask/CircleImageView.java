/*
 * Adds nothing to the de.hdodenhof CircleImageView; its three constructors forward unchanged so
 * the view can be used under this package's name in code and layouts.
 */
package cc.zuv.android.wspace.widget.imagemask;

import android.content.Context;
import android.util.AttributeSet;

/**
 * cc.zuv.android.wspace.widget.imagemask.CircleImageView<br>
 * 圆形图片视图，由 de.hdodenhof.circleimageview 完成。
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView
{
	public CircleImageView(Context context)
	{
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
