/*
 * Single-layout list adapter built on CommonAdapter. It produces ZuvViewHolder rows and forwards
 * CommonAdapter's convert to the ZuvViewHolder overloads, so a subclass overrides whichever of the
 * two convert forms it needs. Every mutation helper changes the shared list and then calls
 * notifyDataSetChanged, so callers do not refresh the view themselves.
 */
package cc.zuv.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import cc.zuv.android.ui.viewadapter.CommonAdapter;
import cc.zuv.android.ui.viewholder.CommonViewHolder;

/**
 * cc.zuv.android.ui.adapter.ZuvAdapter<br>
 * 单一布局的通用列表适配器。数据列表与调用方共用（不复制），为 null 时新建空列表。
 * 子类覆盖 convert(holder, item) 或 convert(holder, item, position) 填充一行。
 * 行的持有者为 ZuvViewHolder；增删数据后即刷新列表。
 */
public abstract class ZuvAdapter<T> extends CommonAdapter<T>
{
	public ZuvAdapter(Context _context, List<T> _list, int _layoutId)
	{
		super(_context, _layoutId);
		// Replaces the base class's own empty list; the caller's list is kept by reference, so
		// changes made to it elsewhere show up after the next refresh.
		this.list = _list != null ? _list : new ArrayList<T>();
	}

	@Override
	protected ZuvViewHolder getViewHolder(View convertView, ViewGroup parent, int position)
	{
		return ZuvViewHolder.get(context, convertView, parent, layoutId, position);
	}

	/**
	 * 持有者总是 ZuvViewHolder，转到 convert(ZuvViewHolder, item, position)
	 */
	@Override
	public void convert(CommonViewHolder holder, T item, int position)
	{
		// The cast holds because getViewHolder above returns only ZuvViewHolder instances.
		convert((ZuvViewHolder) holder, item, position);
	}

	/**
	 * 填充一行
	 */
	public void convert(ZuvViewHolder holder, T item)
	{
	}

	/**
	 * 填充一行（带位置），默认转到 convert(holder, item)
	 */
	public void convert(ZuvViewHolder holder, T item, int position)
	{
		// A subclass that overrides neither convert form leaves every row as inflated, because the
		// two-argument version is empty.
		convert(holder, item);
	}

	public boolean contains(T item)
	{
		return list.contains(item);
	}

	public void add(T item)
	{
		list.add(item);
		notifyDataSetChanged();
	}

	public void add(int index, T item)
	{
		list.add(index, item);
		notifyDataSetChanged();
	}

	@Override
	public void addAll(List<T> items)
	{
		super.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Removes by index; when T is Integer, a call with an int argument picks this overload, not
	 * remove(T).
	 */
	public void remove(int index)
	{
		list.remove(index);
		notifyDataSetChanged();
	}

	public void remove(T item)
	{
		list.remove(item);
		notifyDataSetChanged();
	}

	public void replaceAll(List<T> items)
	{
		// setAll copies the incoming items before clearing, so passing the adapter's own list
		// keeps its contents.
		setAll(items);
		notifyDataSetChanged();
	}

	public void clear()
	{
		list.clear();
		notifyDataSetChanged();
	}
}
