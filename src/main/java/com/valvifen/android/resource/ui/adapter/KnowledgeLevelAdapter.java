/*
 * Feeds an expandable list of catalog items. Each group row shows an item's name and, when the
 * item has more than SHRINK_COUNT subcategories, a more/less toggle. Each group has at most one
 * child row, a grid of those subcategories. The toggle flips the item's isshow flag and calls
 * notifyDataSetChanged, which rebuilds the grid with either all entries or only the first
 * SHRINK_COUNT. Tapping a grid cell starts KnowledgeListActivity with that subcategory's catId and
 * catName.
 */
package com.valvifen.android.resource.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ui.activity.KnowledgeListActivity;
import com.valvifen.android.resource.ui.persist.PskbCatalogData;
import com.valvifen.android.resource.ui.view.MGridView;

import java.util.List;

/**
 * 知识分类：分组为二级分类，分组下为三级分类网格（多于 9 个时先显示 9 个，“更多”展开）；
 * 点三级分类进入该分类的知识列表。
 */
public class KnowledgeLevelAdapter extends BaseExpandableListAdapter {

	/** 收起时显示的分类数 */
	private static final int SHRINK_COUNT = 9;

	private Activity activity;
	private Context context;
	private List<PskbCatalogData.Item> list;

	public KnowledgeLevelAdapter(Activity activity, Context context, List<PskbCatalogData.Item> list) {
		this.activity = activity;
		this.context = context;
		this.list = list;
	}

	/**
	 * Replaces the list without refreshing, so the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setList(List<PskbCatalogData.Item> list) {
		this.list = list;
	}

	/** 设置分组是否展开全部分类 */
	public void setHeadSHowState(int groupPosition, boolean show) {
		// The flag is stored on the item itself, so replacing the list keeps whatever flag the new
		// items carry.
		list.get(groupPosition).setIsshow(show);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<PskbCatalogData.Item> subcats = list.get(groupPosition).getSubcats();
		// One child row holds the whole grid, so the count is 1 for a group with subcategories and
		// 0 when the list is null or empty. This also means getChildView is only reached with a
		// non-empty list.
		return subcats != null && subcats.size() > 0 ? 1 : 0;
	}

	@Override
	public PskbCatalogData.Item getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public List<PskbCatalogData.Item> getChild(int groupPosition, int childPosition) {
		// The child is the whole subcategory list, not a single entry, whatever childPosition is.
		return list.get(groupPosition).getSubcats();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_konwledge_list_group, parent, false);
		}
		final PskbCatalogData.Item item = list.get(groupPosition);
		TextView tv_levelgroup_name = (TextView) convertView.findViewById(R.id.tv_levelgroup_name);
		TextView tv_levelgroup_more = (TextView) convertView.findViewById(R.id.tv_levelgroup_more);
		tv_levelgroup_name.setText(item.getName());

		List<PskbCatalogData.Item> subcats = item.getSubcats();
		// Example: with 12 subcategories the toggle shows; with 9 or fewer it doesn't, since all
		// of them already fit.
		if (subcats != null && subcats.size() > SHRINK_COUNT) {
			tv_levelgroup_more.setVisibility(View.VISIBLE);
			Drawable drawable = ContextCompat.getDrawable(context, item.isshow() ? R.mipmap.public_more_up : R.mipmap.public_more_down);
			if (drawable != null) {
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_levelgroup_more.setCompoundDrawables(null, null, drawable, null);
			}
			// The listener is set again on every bind, so a recycled row always toggles the group
			// it currently shows.
			tv_levelgroup_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setHeadSHowState(groupPosition, !item.isshow());
					notifyDataSetChanged();
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the toggle's space in the row layout.
			tv_levelgroup_more.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_valvifen_level_child, parent, false);
		}
		PskbCatalogData.Item item = list.get(groupPosition);
		List<PskbCatalogData.Item> subcats = item.getSubcats();
		// Collapsed with 12 subcategories, shown is subList(0, 9), a view of the first 9 entries;
		// expanded, or with 9 or fewer, it is the full list.
		final List<PskbCatalogData.Item> shown = item.isshow() || subcats.size() <= SHRINK_COUNT ? subcats : subcats.subList(0, SHRINK_COUNT);

		MGridView gv_level_child = (MGridView) convertView.findViewById(R.id.gv_level_child);
		// A new adapter is built on each bind, so the grid always reflects the current list and
		// flag.
		gv_level_child.setAdapter(new ZuvAdapter<PskbCatalogData.Item>(context, shown, R.layout.item_valvifen_level_child_item) {
			@Override
			public void convert(ZuvViewHolder holder, PskbCatalogData.Item subcat) {
				holder.setText(R.id.tv_level_child_name, subcat.getName());
			}
		});
		gv_level_child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes shown, the list the grid displays, so it maps to the tapped
				// cell whether the grid is collapsed or expanded.
				PskbCatalogData.Item subcat = shown.get(position);
				Intent intent = new Intent(activity, KnowledgeListActivity.class);
				intent.putExtra("catId", subcat.getCatid());
				intent.putExtra("catName", subcat.getName());
				activity.startActivity(intent);
			}
		});
		return convertView;
	}
}
