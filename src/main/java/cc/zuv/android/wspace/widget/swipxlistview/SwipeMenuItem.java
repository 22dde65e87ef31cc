/*
 * Plain holder for a menu entry's drawables and width; the context is kept only so setIcon can
 * resolve a resource id.
 */
package cc.zuv.android.wspace.widget.swipxlistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * 侧滑菜单的一项：背景、图标、宽度（px）
 */
public class SwipeMenuItem
{
	private Context		mContext;
	private Drawable	icon;
	private Drawable	background;
	private int			width;

	public SwipeMenuItem(Context context)
	{
		mContext = context;
	}

	public Drawable getIcon()
	{
		return icon;
	}

	public void setIcon(int resId)
	{
		// Resolved once here from the stored context.
		this.icon = ContextCompat.getDrawable(mContext, resId);
	}

	public Drawable getBackground()
	{
		return background;
	}

	public void setBackground(Drawable background)
	{
		this.background = background;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}
}
