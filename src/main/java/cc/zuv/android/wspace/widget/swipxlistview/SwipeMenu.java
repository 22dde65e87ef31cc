/*
 * Holds one row's menu items in insertion order, plus the wrapped adapter's view type for that
 * row. SwipeMenuAdapter sets the view type before the creator runs, so menus can differ by type.
 */
package cc.zuv.android.wspace.widget.swipxlistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单，按加入顺序排列，点击回调中的 index 即其序号
 */
public class SwipeMenu
{
	private Context				mContext;
	private List<SwipeMenuItem>	mItems;
	private int					mViewType;

	public SwipeMenu(Context context)
	{
		mContext = context;
		mItems = new ArrayList<SwipeMenuItem>();
	}

	public Context getContext()
	{
		return mContext;
	}

	public void addMenuItem(SwipeMenuItem item)
	{
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems()
	{
		return mItems;
	}

	public int getViewType()
	{
		return mViewType;
	}

	public void setViewType(int viewType)
	{
		this.mViewType = viewType;
	}
}
