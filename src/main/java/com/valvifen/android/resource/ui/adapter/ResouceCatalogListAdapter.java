/*
 * Feeds an expandable list of top-level Catalog entries whose children come from the locally
 * stored Catalog table. Each group row shows the entry's name, an icon loaded with Picasso and a
 * more/less toggle. Its single child row is a grid whose first cell, 全部, stands for the entry
 * itself, followed by the stored catalogs whose parentId matches. The toggle flips the entry's
 * showAll flag and refreshes, switching the grid between all cells and the first SHRINK_COUNT.
 * Tapping a cell opens that catalog's resource list through MainerIntentCaller.
 */
package com.valvifen.android.resource.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.lang.StringUtils;

import com.squareup.picasso.Picasso;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MainerApplication;
import com.valvifen.android.resource.persist.Catalog;
import com.valvifen.android.resource.ui.MainerIntentCaller;
import com.valvifen.android.resource.ui.view.MGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源分类：分组为一级分类，分组下为“全部”加其二级分类（本地库）的网格，多于 9 个时先显示 9 个，
 * “更多”展开；点分类进入该分类的资源列表。
 */
public class ResouceCatalogListAdapter extends BaseExpandableListAdapter {

	/** 收起时显示的分类数 */
	private static final int SHRINK_COUNT = 9;

	private Activity activity;
	private Context context;
	private MainerApplication mapp;
	private List<Catalog> list;

	public ResouceCatalogListAdapter(Activity activity, Context context, MainerApplication mapp, ArrayList<Catalog> list) {
		this.activity = activity;
		this.context = context;
		this.mapp = mapp;
		// The list is kept by reference, so clear() empties the caller's list as well.
		this.list = list;
	}

	public List<Catalog> getList() {
		return list;
	}

	public void clear() {
		list.clear();
	}

	/** 设置分组是否展开全部分类 */
	public void setHeadSHowState(int groupPosition, boolean show) {
		list.get(groupPosition).setShowAll(show);
	}

	/** “全部”（一级分类本身）加其二级分类 */
	private List<Catalog> getSubCatalogs(Catalog parent) {
		List<Catalog> subs = new ArrayList<Catalog>();
		// The 全部 cell copies the parent's id and hasGrade, so opening it lists the parent catalog
		// itself.
		Catalog all = new Catalog();
		all.setCatalogId(parent.getCatalogId());
		all.setHasGrade(parent.isHasGrade());
		all.setCatalogName("全部");
		subs.add(all);
		// Reads the whole stored Catalog table and keeps only the rows whose parentId equals this
		// entry's id. Both getGroupView and getChildView call this, so each bind of either row
		// reloads the table.
		List<Catalog> stored = mapp.DbLoad(Catalog.class);
		// With no stored rows, the result is only the 全部 cell.
		if (stored != null) {
			for (Catalog catalog : stored) {
				if (catalog.getParentId() == parent.getCatalogId()) {
					subs.add(catalog);
				}
			}
		}
		return subs;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child row, the grid, even when the grid holds only 全部.
		return 1;
	}

	@Override
	public Catalog getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Catalog getChild(int groupPosition, int childPosition) {
		// The child is represented by the group's own Catalog; the grid builds its cells from
		// getSubCatalogs.
		return list.get(groupPosition);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_resource_catalog_group_item, parent, false);
		}
		final Catalog catalog = list.get(groupPosition);
		ImageView iv_levelgroup_icon = (ImageView) convertView.findViewById(R.id.iv_levelgroup_icon);
		TextView tv_levelgroup_name = (TextView) convertView.findViewById(R.id.tv_levelgroup_name);
		TextView tv_levelgroup_more = (TextView) convertView.findViewById(R.id.tv_levelgroup_more);

		tv_levelgroup_name.setText(catalog.getCatalogName());
		if (StringUtils.NotEmpty(catalog.getCatalogIconFile())) {
			// A failed load shows the default type icon; with no icon file name, no load starts.
			Picasso.with(activity).load(mapp.getImageURL(catalog.getCatalogIconFile())).error(R.mipmap.icon_res_type_default).into(iv_levelgroup_icon);
		}

		// The count includes 全部: 8 stored subcategories give 9 cells and no toggle, while 9 give
		// 10 cells and the toggle appears.
		if (getSubCatalogs(catalog).size() > SHRINK_COUNT) {
			Drawable drawable = ContextCompat.getDrawable(context, catalog.isShowAll() ? R.mipmap.more_up : R.mipmap.more_down);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_levelgroup_more.setCompoundDrawables(null, null, drawable, null);
			tv_levelgroup_more.setVisibility(View.VISIBLE);
			tv_levelgroup_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setHeadSHowState(groupPosition, !catalog.isShowAll());
					notifyDataSetChanged();
				}
			});
		} else {
			// GONE drops the toggle from the row layout entirely.
			tv_levelgroup_more.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_valvifen_level_child, parent, false);
		}
		final Catalog catalog = list.get(groupPosition);
		List<Catalog> subs = getSubCatalogs(catalog);
		// Collapsed with 10 cells, shown is 全部 plus the first 8 stored subcategories; expanded, or
		// with 9 cells or fewer, it is the whole list.
		final List<Catalog> shown = catalog.isShowAll() || subs.size() <= SHRINK_COUNT ? subs : subs.subList(0, SHRINK_COUNT);

		MGridView gv_level_child = (MGridView) convertView.findViewById(R.id.gv_level_child);
		gv_level_child.setAdapter(new ZuvAdapter<Catalog>(context, shown, R.layout.item_valvifen_level_child_item) {
			@Override
			public void convert(ZuvViewHolder holder, Catalog sub) {
				holder.setText(R.id.tv_level_child_name, sub.getCatalogName());
			}
		});
		gv_level_child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes shown, so it matches the tapped cell whether the grid is
				// collapsed or expanded.
				Catalog sub = shown.get(position);
				// “全部”即一级分类本身，标题用一级分类名
				String catname = position == 0 ? catalog.getCatalogName() : sub.getCatalogName();
				// For 全部, the id passed is the parent's, copied in getSubCatalogs.
				activity.startActivity(MainerIntentCaller.getCataResourcesIntent(activity, sub.getCatalogId(), catname, 0, null, 0));
			}
		});
		return convertView;
	}
}
