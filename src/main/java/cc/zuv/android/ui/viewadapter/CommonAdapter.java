/*
 * BaseAdapter for lists with one row layout. getView gets a holder, either new or recycled from
 * the convert view's tag, passes it and the item to the abstract convert, and returns the holder's
 * root view. Subclasses may supply their own holder type by overriding getViewHolder. setAll and
 * addAll change the data without refreshing, so the caller must call notifyDataSetChanged
 * afterwards.
 */
package cc.zuv.android.ui.viewadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cc.zuv.android.ui.viewholder.CommonViewHolder;

/**
 * cc.zuv.android.ui.viewadapter.CommonAdapter<br>
 * 单一布局的通用列表适配器，数据由 setAll/addAll 填入，
 * 在 convert(holder, item, position) 中填充一行。
 */
public abstract class CommonAdapter<T> extends BaseAdapter
{
	protected Context	context;
	protected List<T>	list	= new ArrayList<T>();
	protected int		layoutId;

	public CommonAdapter(Context _context, int _layoutId)
	{
		this.context = _context;
		this.layoutId = _layoutId;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public T getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The item id is the position, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CommonViewHolder holder = getViewHolder(convertView, parent, position);
		convert(holder, getItem(position), position);
		return holder.getConvertView();
	}

	/**
	 * 取一行的持有者（子类可换成自己的持有者类型）
	 */
	protected CommonViewHolder getViewHolder(View convertView, ViewGroup parent, int position)
	{
		return CommonViewHolder.get(context, convertView, parent, layoutId, position);
	}

	public abstract void convert(CommonViewHolder holder, T item, int position);

	/**
	 * 替换全部数据
	 */
	public void setAll(List<T> items)
	{
		// Copying first means passing the adapter's own list keeps its items instead of clearing
		// them away.
		List<T> copy = new ArrayList<T>(items);
		list.clear();
		list.addAll(copy);
	}

	/**
	 * 追加数据
	 */
	public void addAll(List<T> items)
	{
		// No refresh here; ZuvAdapter overrides this to add one.
		list.addAll(items);
	}

	public int indexOf(T item)
	{
		return list.indexOf(item);
	}

	/**
	 * 只重绘一行：该行在 listView 中可见时，用它现有的视图重新填充
	 */
	public void notifyDataItemChanged(int position, ListView listView)
	{
		// Example: position 5 with one header row and first visible position 3 gives child index
		// 3.
		int index = position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
		// Rows outside the visible range have no child view, so they are skipped and get bound
		// when they next scroll into view.
		if (index < 0 || index >= listView.getChildCount())
		{
			return;
		}
		// Passing the existing child as convertView makes getView reuse its holder and rebind it
		// in place.
		getView(position, listView.getChildAt(index), listView);
	}
}
