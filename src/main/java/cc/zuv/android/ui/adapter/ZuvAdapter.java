package cc.zuv.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * cc.zuv.android.ui.adapter.ZuvAdapter<br>
 * 单一布局的通用列表适配器。数据列表与调用方共用（不复制），为 null 时新建空列表。
 * 子类覆盖 convert(holder, item) 或 convert(holder, item, position) 填充一行。
 */
public abstract class ZuvAdapter<T> extends BaseAdapter
{
	protected Context	context;
	protected List<T>	list;
	protected int		layoutId;

	public ZuvAdapter(Context _context, List<T> _list, int _layoutId)
	{
		this.context = _context;
		this.list = _list != null ? _list : new ArrayList<T>();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ZuvViewHolder holder = ZuvViewHolder.get(context, convertView, parent, layoutId, position);
		convert(holder, getItem(position), position);
		return holder.getConvertView();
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

	public void addAll(List<T> items)
	{
		list.addAll(items);
		notifyDataSetChanged();
	}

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
		list.clear();
		list.addAll(items);
		notifyDataSetChanged();
	}

	public void clear()
	{
		list.clear();
		notifyDataSetChanged();
	}
}
