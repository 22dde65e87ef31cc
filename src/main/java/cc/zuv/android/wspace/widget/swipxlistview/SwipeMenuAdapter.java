/*
 * Forwards every ListAdapter call to the wrapped adapter except getView, which puts the caller's
 * row inside a SwipeMenuLayout. Menu-item clicks are routed back to the owning SwipeMenuListView.
 */
package cc.zuv.android.wspace.widget.swipxlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * 包装调用方的适配器：每行外包一层 SwipeMenuLayout，并按行的视图类型建菜单。
 */
class SwipeMenuAdapter implements WrapperListAdapter, SwipeMenuView.OnSwipeItemClickListener
{
	private ListAdapter			mAdapter;
	private Context				mContext;
	private SwipeMenuListView	mListView;

	public SwipeMenuAdapter(Context context, ListAdapter adapter, SwipeMenuListView listView)
	{
		mAdapter = adapter;
		mContext = context;
		mListView = listView;
	}

	@Override
	public int getCount()
	{
		return mAdapter.getCount();
	}

	@Override
	public Object getItem(int position)
	{
		return mAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position)
	{
		return mAdapter.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SwipeMenuLayout layout;
		// A new row builds its menu once through the list's creator; recycled rows keep the menu
		// they were built with.
		if (convertView == null)
		{
			View contentView = mAdapter.getView(position, null, parent);
			SwipeMenu menu = new SwipeMenu(mContext);
			// Set before createMenu so the creator can choose items by view type.
			menu.setViewType(mAdapter.getItemViewType(position));
			mListView.createMenu(menu);
			SwipeMenuView menuView = new SwipeMenuView(menu);
			menuView.setOnSwipeItemClickListener(this);
			layout = new SwipeMenuLayout(contentView, menuView);
		}
		else
		{
			// Recycling is keyed on getItemViewType, which is passed through unchanged, so a
			// reused layout carries a menu built for the same type.
			layout = (SwipeMenuLayout) convertView;
			// Snaps shut so a menu opened on the old row does not show on the new one.
			layout.closeMenu();
			// Rebinds the inner content view; the returned view is discarded, so the wrapped
			// adapter must fill the view it is given.
			mAdapter.getView(position, layout.getContentView(), parent);
		}
		// Refreshed on every bind so clicks report the current data position.
		layout.setPosition(position);
		return layout;
	}

	@Override
	public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index)
	{
		// The position comes from the menu view, which setPosition keeps up to date.
		mListView.onMenuItemClick(view.getPosition(), menu, index);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{
		mAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		mAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return mAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position)
	{
		return mAdapter.isEnabled(position);
	}

	@Override
	public boolean hasStableIds()
	{
		return mAdapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position)
	{
		return mAdapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount()
	{
		return mAdapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty()
	{
		return mAdapter.isEmpty();
	}

	@Override
	public ListAdapter getWrappedAdapter()
	{
		return mAdapter;
	}
}
