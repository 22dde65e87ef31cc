/*
 * Binds a list of image file paths to item views that each show a thumbnail and a checkbox,
 * keeping check state in the MyKidApplication selection instead of in the adapter. getView loads
 * thumbnails through the shared ImageLoader and treats position 0 as a fixed entry with no
 * checkbox. For other positions, the checkbox adds or removes that path in the application and
 * then sends message 0 to the given Handler. The list is held by reference, so setList, addItem
 * and clearItems change what getCount and getView return without calling notifyDataSetChanged.
 */
package com.valvifen.android.resource.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraAlbumAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String> mimagelist;

	private MyKidApplication m_application;
	private Handler mHandler;
	/**
	 * Keyed by image path, so a path that appears twice in the list yields one entry and the map
	 * can hold fewer keys than getCount.
	 */
	public Map<String, Boolean> isSelected;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public CameraAlbumAdapter(Context context, MyKidApplication m_application, Handler mHandler, List<String> imagelist) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mimagelist = imagelist;
		this.m_application = m_application;
		this.mHandler = mHandler;

		imageLoader = ImageLoader.getInstance();
		// One placeholder covers loading, empty URI and failure; RGB_565 stores 2 bytes per pixel
		// instead of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_hp).showImageForEmptyUri(R.drawable.icon_default_hp)
				.showImageOnFail(R.drawable.icon_default_hp).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		init();
	}

	/**
	 * Runs from the constructor, so it reflects the list as given then; with a null list getCount
	 * is 0 and the map stays empty.
	 */
	private void init() {
		isSelected = new HashMap<String, Boolean>();
		for (int i = 0; i < getCount(); i++) {
			isSelected.put(mimagelist.get(i), false);
		}
	}

	@Override
	public int getCount() {
		return mimagelist != null ? mimagelist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mimagelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_cameraalbum, parent, false);

			viewHolder.cb_cameraalbum_check = (CheckBox) convertView.findViewById(R.id.cb_cameraalbum_check);
			viewHolder.img_cameraalbum_localimg = (ImageView) convertView.findViewById(R.id.img_cameraalbum_localimg);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Position 0 hides the checkbox, so a recycled view must have it shown again before
			// another position is bound to it.
			viewHolder.cb_cameraalbum_check.setVisibility(View.VISIBLE);
		}

		final String imageurl = (String) getItem(position);

		// The first position is always a fixed drawable entry with no checkbox, whatever path the
		// list holds there.
		if (position == 0) {
			imageLoader.displayImage("drawable://2130838032", viewHolder.img_cameraalbum_localimg,
					options);
			viewHolder.cb_cameraalbum_check.setVisibility(View.GONE);
		} else {
			String url = StringUtils.NotEmpty(imageurl) ? ImageDownloader.Scheme.FILE.wrap(imageurl) : "drawable://2130837775";
			imageLoader.displayImage(url, viewHolder.img_cameraalbum_localimg, options);

			// The listener is replaced before setChecked below, so a check change caused by
			// rebinding a recycled view reaches this position's imageurl rather than the path the
			// view showed before.
			viewHolder.cb_cameraalbum_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Log.i("AAA", "[imageurl_onCheckedChanged]:" + imageurl);
					if (isChecked) {
						// The containsSysImgs guard keeps a path from being added twice when the
						// box is checked again or rebound as checked.
						if (!m_application.containsSysImgs(imageurl))
							m_application.addSysImg(imageurl);
					} else {
						m_application.removeSysImg(imageurl);
					}

					// Sent on every change, including changes triggered by setChecked while
					// binding.
					mHandler.sendEmptyMessage(0);
				}
			});

			// Check state comes only from the application's selection, so it survives scrolling
			// and view reuse.
			boolean isSaved = m_application.containsSysImgs(imageurl);
			viewHolder.cb_cameraalbum_check.setChecked(isSaved);
		}

		return convertView;
	}

	public void setList(List<String> imagelist) {
		this.mimagelist = imagelist;
	}

	public List<String> getPhotoList() {
		return mimagelist;
	}

	/**
	 * 添加单个元素
	 */
	public void addItem(String item) {
		// Null items are dropped; the views refresh only after the owner calls
		// notifyDataSetChanged.
		if (item != null) {
			mimagelist.add(item);
		}
	}

	/**
	 * Clears the referenced list in place, so the caller's list is emptied too.
	 */
	public void clearItems() {
		if (mimagelist != null)
			mimagelist.clear();
	}

	public final class ViewHolder {
		public CheckBox cb_cameraalbum_check;
		public ImageView img_cameraalbum_localimg;
	}
}
