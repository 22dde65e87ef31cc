/*
 * A list row with a logo, a title and an optional tip icon, inflated into itself. addItem fills
 * the row and calls setBackground with the row's index and the group size. setBackground chooses
 * top, bottom, both or no rounded corners, and adds a bottom margin after the group's last row.
 */
package com.valvifen.android.resource.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;

public class LinearLayoutListItem extends LinearLayout {

	private Context mcontext;
	private View mrootview;
	private ImageView itemlogo;
	private ImageView itemtip;
	private TextView itemtitle;
	private float m_space;

	/**
	 * 构造函数
	 */
	public LinearLayoutListItem(Context context) {
		super(context);

		mcontext = context;

		// attachToRoot is true, so the returned root is this layout itself, and the background and
		// params set later apply to the row.
		mrootview = LayoutInflater.from(context).inflate(R.layout.linearlayout_list_item, this, true);

		this.itemtitle = (TextView) mrootview.findViewById(R.id.tvItemTitle);
		this.itemlogo = (ImageView) mrootview.findViewById(R.id.ivItemLogo);
		this.itemtip = (ImageView) mrootview.findViewById(R.id.ivItemTip);

		// Gap in pixels below a group's last row; it is truncated to int when applied.
		m_space = context.getResources().getDimension(R.dimen.discover_zone_space);
	}

	public void addItem(String title, String logo, boolean showtip, OnClickListener listener, int currid, int count) {
		this.itemtip.setVisibility(showtip ? VISIBLE : GONE);

		// Glide loads the logo URL asynchronously and shows the default icon if loading fails.
		Glide.with(mcontext).load(logo).error(R.mipmap.icon_discover_default).into(itemlogo);
		itemtitle.setText(title);

		this.setOnClickListener(listener);

		this.setBackground(currid, count);
	}

	/**
	 * With count 3, index 0 gets top corners, index 1 gets none, and index 2 gets bottom corners
	 * plus the margin. A single-row group gets both corners and the margin whatever currid is. The
	 * new layout params use wrap content in both directions.
	 */
	protected void setBackground(int currid, int count) {
		if (count == 1) {
			mrootview.setBackgroundResource(R.drawable.listitem_corner_both);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = (int) m_space;
			mrootview.setLayoutParams(lp);
		} else if (currid == 0) {
			mrootview.setBackgroundResource(R.drawable.listitem_corner_top);
		} else if (currid == count - 1) {
			mrootview.setBackgroundResource(R.drawable.listitem_corner_bottom);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = (int) m_space;
			mrootview.setLayoutParams(lp);
		} else {
			mrootview.setBackgroundResource(R.drawable.listitem_corner_none);
		}
	}
}
