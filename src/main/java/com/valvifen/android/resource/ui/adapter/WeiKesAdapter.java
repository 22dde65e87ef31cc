/*
 * Shows a list of Resource items with a title, a cover image loaded through Glide and a price or
 * purchase label. When the list is empty after loading, it shows a single "no data" row instead.
 * getCount sets isShowEmpty from the list size and the isLoadData flag, and getItemViewType and
 * getItem read that flag. Callers must therefore set the load flag before the list asks for its
 * count. clear and addAll change the list passed to the constructor, which the caller shares.
 */
package com.valvifen.android.resource.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zuv.lang.StringUtils;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MainerApplication;
import com.valvifen.android.resource.persist.Resource;

import java.util.List;

public class WeiKesAdapter extends BaseAdapter {

	private Context m_context;
	private MainerApplication m_app;
	private List<Resource> m_list;

	/**
	 * Recomputed on every getCount call, so a value set through setShowEmpty lasts only until the
	 * next count.
	 */
	private boolean isShowEmpty = false; // 是否显示空列表
	/**
	 * Until this is true, an empty list reports zero rows, so no empty-data message appears while
	 * loading is still in progress.
	 */
	private boolean isLoadData = false; // 是否加载完数据

	public WeiKesAdapter(Context context, MainerApplication app, List<Resource> list) {
		m_context = context;
		m_app = app;
		m_list = list;
	}

	@Override
	public int getCount() {
		// Empty and loaded gives 1, for the placeholder row. Empty and not yet loaded gives 0.
		// Otherwise the list size is returned.
		int i = 0;
		if (m_list == null || m_list.size() == 0) {
			if (isLoadData) { // 加载完数据
				isShowEmpty = true;
				i = 1;
			} else {
				isShowEmpty = false;
			}
			
		} else {
			isShowEmpty = false;
			if (m_list != null) {
				i = m_list.size();
			}
		}
		return i;
	}

	@Override
	public Object getItem(int position) {
		// While the placeholder is shown, a blank Resource is returned, so position 0 never
		// indexes the empty list.
		if (m_list == null || isShowEmpty) {
			return new Resource();
		} else {
			return m_list.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 条目类型的数量
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 0;
		// Only position 0 of the placeholder state uses the empty layout. Every other row uses
		// type 0, the item layout.
		if (isShowEmpty && position == 0 && isLoadData) {
			type = 1;
		} else {
			type = 0;
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		// Each type keeps its own holder class in the view tag. With two view types, ListView
		// recycles a view only into the same type, so the casts below match.
		if (type == 1) {
			WeiKesNullDataViewHolder nullDataViewHolder;
			if (convertView == null) {
				nullDataViewHolder = new WeiKesNullDataViewHolder();
				convertView = LayoutInflater.from(m_context).inflate(R.layout.emptyview_weikes, parent, false);
				nullDataViewHolder.tv_empty_data = (TextView) convertView.findViewById(R.id.tv_empty_data);

				convertView.setTag(nullDataViewHolder);
			} else {
				nullDataViewHolder = (WeiKesNullDataViewHolder) convertView.getTag();
			}
			nullDataViewHolder.tv_empty_data.setText("没有查询到相关数据");
		} else {
			WeiKesViewHolder viewHolder;
			// 1.复用缓存的item布局，2.创建新的item布局
			if (convertView == null) {
				viewHolder = new WeiKesViewHolder();
				convertView = LayoutInflater.from(m_context).inflate(R.layout.activity_weikes_item, parent, false);
				viewHolder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
				viewHolder.item_title = (TextView) convertView.findViewById(R.id.item_title);
				viewHolder.item_pay_state = (TextView) convertView.findViewById(R.id.item_pay_state);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (WeiKesViewHolder) convertView.getTag();
			}

			// getItem returns the list entry here because type 0 is only used while isShowEmpty is
			// false.
			Resource resource = (Resource) getItem(position);

			viewHolder.item_title.setText(resource.getTitle());

			// 微课头像
			String iconfile = "";
			if (StringUtils.NotEmpty(resource.getIconfile())) {
				iconfile = m_app.getImageURL(resource.getIconfile(), 1);
			}
			// The same default icon serves as placeholder and error image, so a missing or failed
			// cover shows that icon.
			Glide.with(m_context).load(iconfile).placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default)
					.into(viewHolder.item_img);
			// 购买状态
			if (resource.getChargeflag() == 0) {
				viewHolder.item_pay_state.setText("免费");
				viewHolder.item_pay_state.setTextColor(ContextCompat.getColor(m_context, R.color.discover_class_bg_color1));
			} else {
				// 判断是否购买
				if (resource.getMybuyid() != 0) {
					viewHolder.item_pay_state.setText("已购买");
					viewHolder.item_pay_state.setTextColor(ContextCompat.getColor(m_context, R.color.record_line_color));
				} else {
					// A charged item that has not been bought is labeled by the chargeflag bits.
					// Bit 1 shows a credit price and takes precedence over bit 2, which shows a
					// money price. If neither bit is set, the text is left as it was.
					viewHolder.item_pay_state.setTextColor(ContextCompat.getColor(m_context, R.color.discover_class_txt_color2));
					if ((resource.getChargeflag() & 1) == 1) {
						viewHolder.item_pay_state.setText(String.format("%d积分", resource.getCreditprice()));
					} else if ((resource.getChargeflag() & 2) == 2) {
						// rmbprice is divided by 100 and printed with two decimals. For example,
						// 1990 gives 19.90 followed by 元.
						viewHolder.item_pay_state.setText(String.format("%.2f元", resource.getRmbprice() / 100f));
					}
				}
			}
		}
		return convertView;
	}

	/**
	 * Empties the caller's list. Together with a cleared load flag, getCount then reports 0 rows.
	 */
	public void clear() {
		m_list.clear();
	}

	public void addAll(List<Resource> list) {
		m_list.addAll(list);
	}

	/**
	 * 是否显示空列表
	 */
	public boolean isShowEmpty() {
		return isShowEmpty;
	}

	/**
	 * getCount overwrites this value on its next call.
	 */
	public void setShowEmpty(Boolean isShowEmpty) {
		this.isShowEmpty = isShowEmpty;
	}

	/**
	 * 是否加载完成
	 */
	public void setLoadData(Boolean isLoadData) {
		this.isLoadData = isLoadData;
	}

	class WeiKesViewHolder {
		ImageView item_img;
		TextView item_title, item_pay_state;

	}

	class WeiKesNullDataViewHolder {
		TextView tv_empty_data;

	}
}
