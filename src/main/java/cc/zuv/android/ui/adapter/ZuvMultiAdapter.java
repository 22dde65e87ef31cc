/*
 * Adapter whose rows can each use a different layout, chosen per position by a
 * ZuvMultiAdapterSupport; with no support it falls back to the single-layout behaviour of
 * ZuvAdapter.
 */
package cc.zuv.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class ZuvMultiAdapter<T> extends ZuvAdapter<T> {

	protected ZuvMultiAdapterSupport<T> support;

	public ZuvMultiAdapter(Context _context, List<T> _list,
			ZuvMultiAdapterSupport<T> _support) {
		// -1 stands in for the single layout id, since each row gets its layout from support.
		super(_context, _list, -1);
		support = _support;
	}

	@Override
	public int getViewTypeCount() {
		return support != null ? support.getViewTypeCount() : super
				.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		// The returned type must lie in 0 to getViewTypeCount() - 1, because Android indexes
		// recycled views by it.
		return support != null ? support.getItemViewType(position,
				list.get(position)) : super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (support == null) {
			view = super.getView(position, convertView, parent);
		} else {
			int layoutid = support.getLayoutId(position, getItem(position));
			// ListView recycles views per view type, so convertView here came from a row of the
			// same type as this one.
			ZuvViewHolder holder = ZuvViewHolder.get(context, convertView,
					parent, layoutid, position);
			convert(holder, getItem(position));
			view = holder.getConvertView();
		}
		return view;
	}
}
