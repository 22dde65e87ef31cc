/*
 * RecyclerView adapter that wraps a data list with an optional header at position 0 and an
 * optional footer at the last position. getItemViewType gives those two negative types, and
 * onCreateViewHolder wraps the stored views in plain holders. Every other position is shifted down
 * by one when a header exists before it reaches the subclass's create and bind hooks. Setting
 * either view refreshes the whole list.
 */
package cc.zuv.android.ui.viewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * cc.zuv.android.ui.viewadapter.RecyclerAdapter<br>
 * 带头部、尾部视图的 RecyclerView 适配器。头部在位置 0，尾部在最后；
 * 数据行由子类创建与填充（位置已扣除头部）。
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * Negative so they cannot collide with the non-negative types that getDataViewType must
	 * return.
	 */
	private static final int	TYPE_HEADER	= -1;
	private static final int	TYPE_FOOTER	= -2;

	protected List<T>			list;
	protected View				headerView;
	protected View				footerView;

	public RecyclerAdapter(List<T> _list)
	{
		// Keeps the caller's list by reference; null is replaced by a new empty list.
		this.list = _list != null ? _list : new ArrayList<T>();
	}

	public void setHeaderView(View view)
	{
		this.headerView = view;
		notifyDataSetChanged();
	}

	public void setFooterView(View view)
	{
		this.footerView = view;
		notifyDataSetChanged();
	}

	public boolean isHeader(int position)
	{
		return headerView != null && position == 0;
	}

	public boolean isFooter(int position)
	{
		// Example: 3 items with a header and a footer give a count of 5, so the footer is position
		// 4.
		return footerView != null && position == getItemCount() - 1;
	}

	@Override
	public int getItemCount()
	{
		return list.size() + (headerView != null ? 1 : 0) + (footerView != null ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position)
	{
		if (isHeader(position)) return TYPE_HEADER;
		if (isFooter(position)) return TYPE_FOOTER;
		// Example: with a header, position 1 is asked about as data index 0.
		return getDataViewType(position - (headerView != null ? 1 : 0));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// The empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
		if (viewType == TYPE_HEADER) return new RecyclerView.ViewHolder(headerView) {};
		if (viewType == TYPE_FOOTER) return new RecyclerView.ViewHolder(footerView) {};
		return onCreateDataHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// Header and footer views are shown as they were set; nothing is bound into them.
		if (isHeader(position) || isFooter(position)) return;
		int index = position - (headerView != null ? 1 : 0);
		onBindDataHolder(holder, list.get(index), index);
	}

	/**
	 * 数据行的类型，须为非负数
	 */
	public int getDataViewType(int index)
	{
		return 0;
	}

	public abstract RecyclerView.ViewHolder onCreateDataHolder(ViewGroup parent, int viewType);

	public abstract void onBindDataHolder(RecyclerView.ViewHolder holder, T item, int index);
}
