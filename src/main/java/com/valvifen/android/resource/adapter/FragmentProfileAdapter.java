/*
 * Builds a profile menu list from ItemProfile entries whose ShowType decides both the layout and
 * the background of each row. getItemViewType returns the ShowType ordinal, so ListView only hands
 * back a recycled view of the same type and the holder fields match the layout. Ordinals 0 to 3
 * are menu rows whose background marks a lone item or the top, middle or bottom of a group.
 * Ordinals 4 and 5 inflate a divider and an empty spacer with no bound data.
 */
package com.valvifen.android.resource.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.ItemProfile;

import java.util.ArrayList;

public class FragmentProfileAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<ItemProfile> itemlist;
	private Context context;

	public FragmentProfileAdapter(Context context, ArrayList<ItemProfile> saves) {
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.itemlist = saves;
		this.context = context;
	}

	@Override
	public int getCount() {
		return itemlist != null ? itemlist.size() : 0;
	}

	@Override
	public ItemProfile getItem(int position) {
		return itemlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// ListView requires every value returned by getItemViewType to be below this count, so it
		// must exceed the largest ShowType ordinal.
		return 7;
	}

	@Override
	public int getItemViewType(int position) {
		ItemProfile item = getItem(position);
		ItemProfile.ShowType type = item.getType();
		// Ties view types to enum order, so reordering the ShowType constants changes which layout
		// each item gets.
		return type.ordinal();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Types 4 and 5 still get an empty holder as their tag, so the getTag cast on reuse
			// works for them as well.
			viewHolder = new ViewHolder();

			// 按分割线类型初始化UI页面布局
			switch (type) {
			case 0:
			case 1:
			case 2:
			case 3:
				convertView = mInflater.inflate(R.layout.item_profile_row, parent, false);
				viewHolder.ll_profile_position = (RelativeLayout) convertView.findViewById(R.id.ll_profile_position);
				viewHolder.tv_profile_itemname = (TextView) convertView.findViewById(R.id.tv_profile_itemname);
				viewHolder.tv_profile_score = (TextView) convertView.findViewById(R.id.tv_profile_score);
				viewHolder.img_profile_tip = (ImageView) convertView.findViewById(R.id.img_profile_tip);
				break;
			case 4:
				convertView = mInflater.inflate(R.layout.item_profile_line, parent, false);
				break;
			case 5:
				convertView = mInflater.inflate(R.layout.item_profile_empty, parent, false);
				break;
			}

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Only row types have ll_profile_position; types 4 and 5 fall through both switches
		// because their holder fields are null.
		switch (type) {
		case 0:
			viewHolder.ll_profile_position.setBackgroundResource(R.drawable.bg_button_all); // 单个条目
			break;
		case 1:
			viewHolder.ll_profile_position.setBackgroundResource(R.drawable.bg_button_upperport); // 分组首项
			break;
		case 2:
			viewHolder.ll_profile_position.setBackgroundResource(R.drawable.bg_button_middle); // 分组中间项
			break;
		case 3:
			viewHolder.ll_profile_position.setBackgroundResource(R.drawable.bg_button_lowerport); // 分组底部项
			break;
		}

		// 设置数据
		switch (type) {
		case 0:
		case 1:
		case 2:
		case 3:
			ItemProfile item = getItem(position);

			viewHolder.tv_profile_itemname.setText(item.getItemName());

			// setCompoundDrawables draws nothing without bounds, so the bounds are first set to
			// the drawable's minimum size.
			Drawable drawable = context.getResources().getDrawable(item.getIamegResid());
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			viewHolder.tv_profile_itemname.setCompoundDrawables(drawable, null, null, null);

			// Matched by label text, so only the item whose name equals the profile_myintegral
			// string shows its score; other rows clear the text so a recycled view keeps no stale
			// score.
			if (item.getItemName().equals(context.getString(R.string.profile_myintegral))) {
				viewHolder.tv_profile_score.setText(String.valueOf(item.getScoreCount()));
			} else {
				viewHolder.tv_profile_score.setText("");
			}

			// The unread marker is set in both directions for the same recycling reason.
			viewHolder.img_profile_tip.setVisibility(item.isUnRead() ? View.VISIBLE : View.GONE);

			break;
		}

		return convertView;
	}

	class ViewHolder {
		private RelativeLayout ll_profile_position;
		private TextView tv_profile_itemname, tv_profile_score;
		private ImageView img_profile_tip;
	}
}
