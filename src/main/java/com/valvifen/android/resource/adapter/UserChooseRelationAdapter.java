/*
 * Shows a list of relations, each row with an image, a name and a checkbox. Selection is kept in
 * the public isSelected array, keyed by position. The constructor seeds it with false for each
 * relation present at that time. getView sets each checkbox from isSelected on every bind, so a
 * recycled row never keeps another position's checked state. Positions with no entry read as
 * false, because SparseBooleanArray.get returns false for missing keys.
 */
package com.valvifen.android.resource.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.FRelation;

import java.util.List;

public class UserChooseRelationAdapter extends BaseAdapter {

	// 关系列表
	private List<FRelation> relationList;

	/**
	 * Read on every getView, so a caller that changes an entry must refresh the list before the
	 * change shows.
	 */
	public SparseBooleanArray isSelected;

	private LayoutInflater mInflater;

	public UserChooseRelationAdapter(Context context, List<FRelation> relationList) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.relationList = relationList;
		init();
	}

	private void init() {
		isSelected = new SparseBooleanArray();
		for (int i = 0; i < getCount(); i++) {
			isSelected.put(i, false);
		}
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of a NullPointerException.
		return relationList != null ? relationList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return relationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_firstchooserelation, parent, false);
			viewHolder.img_fcr_childimg = (ImageView) convertView.findViewById(R.id.img_fcr_childimg);
			viewHolder.cb_fcr_choose = (CheckBox) convertView.findViewById(R.id.cb_fcr_choose);
			viewHolder.tv_fcr_childname = (TextView) convertView.findViewById(R.id.tv_fcr_childname);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		FRelation frelation = (FRelation) getItem(position);
		// The relation supplies a drawable resource id, not a bitmap.
		viewHolder.img_fcr_childimg.setImageResource(frelation.getRelationImg());
		
		viewHolder.cb_fcr_choose.setChecked(isSelected.get(position));
		viewHolder.tv_fcr_childname.setText(frelation.getRelationName());

		return convertView;
	}

	public class ViewHolder {
		public ImageView img_fcr_childimg;

		public CheckBox cb_fcr_choose;

		public TextView tv_fcr_childname;
	}

}
