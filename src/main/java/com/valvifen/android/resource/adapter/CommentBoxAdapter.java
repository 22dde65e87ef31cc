/*
 * Shows a list of CommentItem entries, each with an avatar, display name, formatted send time and
 * message text, and uses a view holder so recycled rows skip findViewById. Avatars load through
 * the shared ImageLoader. MyKidApplication.getFileURL turns a non-empty headfile into a URL, and a
 * bundled drawable is used when it is empty. The list is held by reference, and addheadCommentItem
 * appends to it without refreshing the views.
 */
package com.valvifen.android.resource.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.zuv.android.wspace.widget.imagemask.PorterShapeImageView;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.persist.CommentItem;
import com.valvifen.android.resource.utility.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentBoxAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<CommentItem> list;

	private MyKidApplication m_application;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Caches the four child views of one inflated row; it is stored as the row's tag and read back
	 * when the row is recycled.
	 */
	class ViewHolder {
		PorterShapeImageView psimg_leavemessagelist;
		TextView tv_teahcername_leavemessagelist;
		TextView tv_sendtime_leavemessagelist;
		TextView tv_message_leavemessagelist;
	}

	public CommentBoxAdapter(Context context, List<CommentItem> list, MyKidApplication m_application) {
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.list = list;
		this.m_application = m_application;

		imageLoader = ImageLoader.getInstance();
		// The same placeholder serves loading, missing URI and failed loads; images are cached in
		// memory and on disk so avatars scrolled back into view are not fetched again.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_logon_usernull).showImageForEmptyUri(R.drawable.ic_logon_usernull)
				.showImageOnFail(R.drawable.ic_logon_usernull).cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means no row is available for reuse, so the layout is inflated and
		// its children are looked up once.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.item_leavemessage_list, parent, false);
			viewHolder.psimg_leavemessagelist = (PorterShapeImageView) convertView.findViewById(R.id.psimg_leavemessagelist);
			viewHolder.tv_teahcername_leavemessagelist = (TextView) convertView.findViewById(R.id.tv_teahcername_leavemessagelist);
			viewHolder.tv_sendtime_leavemessagelist = (TextView) convertView.findViewById(R.id.tv_sendtime_leavemessagelist);
			viewHolder.tv_message_leavemessagelist = (TextView) convertView.findViewById(R.id.tv_message_leavemessagelist);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CommentItem commentitem = (CommentItem) getItem(position);

		// An empty or null headfile takes the bundled default drawable instead of a URL built by
		// the application.
		String url = StringUtils.NotEmpty(commentitem.getHeadfile()) ? m_application.getFileURL(commentitem.getHeadfile(), 1) : "drawable://2130837719";
		imageLoader.displayImage(url, viewHolder.psimg_leavemessagelist, options);
		viewHolder.tv_teahcername_leavemessagelist.setText(commentitem.getDisplayname());

		// Formatting of the raw creation time is left to DateUtil.getDate, which is given the
		// context for it.
		viewHolder.tv_sendtime_leavemessagelist.setText(DateUtil.getDate(context, commentitem.getCreatetime()));
		viewHolder.tv_message_leavemessagelist.setText(commentitem.getContents());

		return convertView;
	}

	/**
	 * Appends the item at the end of the list, not the front; the ListView updates only after the
	 * owner calls notifyDataSetChanged.
	 */
	public void addheadCommentItem(CommentItem commentitem) {
		list.add(commentitem);
	}
}
