/*
 * Binds downloaded ResourceCache entries to list rows in either a text layout or a three-image
 * layout, chosen by how many picture names an entry holds. getView inflates and caches a holder
 * once per fresh view, then fills title, optional category tag and images on every call. Images
 * come from files under the application's resource cache path, decoded through ImageTools into
 * bitmaps. The shared ImageLoader is used only for the bundled fallback drawable when an entry has
 * no pictures. As in the other adapter, the list is held by reference and changes do not notify
 * the view.
 */
package com.valvifen.android.resource.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.persist.ResourceCache;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.util.ImageTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ResourceDownLoadAdapter extends BaseAdapter implements IConfig {

	/**
	 * Instance constants, not static, that are returned by getItemViewType and used as the case
	 * labels in getView.
	 */
	private final int TYPE_TEXT = 0x1; // 无图类型

	private final int TYPE_PIC = 0x2; // 有图文章

	private Context m_context;

	private MyKidApplication m_application; // 全局的Application

	private DisplayImageOptions m_options; // 初始化加载图片

	private ImageLoader m_imgLoader;

	private List<ResourceCache> list;

	/**
	 * Passed straight through by getViewTypeCount, so the caller sets the number of recycled-view
	 * pools.
	 */
	private int typeCount = 0;

	private boolean isShowTag = true;

	public ResourceDownLoadAdapter(Context context, final MyKidApplication application, DisplayImageOptions options,
			ImageLoader imgLoader, List<ResourceCache> list, int typeCount, final boolean isShowTag) {
		super();
		this.m_context = context;
		this.m_application = application;
		this.m_options = options;
		this.m_imgLoader = imgLoader;
		this.list = list;
		this.typeCount = typeCount;
		this.isShowTag = isShowTag;

		// Pixel bounds handed to ImageTools when decoding local files, for both row types.
		item_img_width = m_context.getResources()
				.getDimensionPixelSize(R.dimen.resource_index_list_item_image_width);

		item_img_height = m_context.getResources()
				.getDimensionPixelSize(R.dimen.resource_index_list_item_image_height);
	}

	/**
	 * Duplicates are detected with ResourceCache.equals, so an equal entry is not added twice.
	 */
	public void addResource(ResourceCache resource) {
		if (!list.contains(resource))
			list.add(resource);
	}

	public void removeResource(ResourceCache resource) {
		if (list.contains(resource))
			list.remove(resource);
	}

	public void clearResources() {
		list.clear();
	}

	/**
	 * Replaces the reference without copying, so later mutations act on the caller's list.
	 */
	public void setResources(List<ResourceCache> list) {
		this.list = list;
	}

	public List<ResourceCache> getResources() {
		return list;
	}

	private class ViewHolderTxt {

		public TextView item_title; // 新闻标题

		public TextView item_top_tag; // 新闻顶部的标签

		public ImageView item_img; // 显示的一张图片

	}

	private class ViewHolderImg {

		public TextView item_title; // 新闻标题

		public TextView item_top_tag; // 新闻顶部的标签

		public ImageView item_img1; // 显示的第一张图片

		public ImageView item_img2; // 显示的第二张图片

		public ImageView item_img3; // 显示的第三张图片

	}

	@Override
	public int getCount() {
		// Unlike a null-guarded count, this reads list.size() directly, so the list must be set
		// before the view asks for rows.
		return list.size();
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
	public int getViewTypeCount() {
		return typeCount;
	}

	@Override
	public int getItemViewType(int position) {
		ResourceCache item = list.get(position);
		int type = 0;
		// Three or more pictures select the three-image layout; fewer, such as two, select the
		// text layout, which shows only the first picture.
		if (item.getPics().size() >= 3) {
			type = TYPE_PIC;
		} else {
			type = TYPE_TEXT;
		}
		return type;
	}

	private int item_img_width;

	private int item_img_height;

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderTxt holderTxt = null;
		ViewHolderImg holderImg = null;

		ResourceCache resource = list.get(position);

		// The same type value drives inflation for fresh views and the binding switch for all
		// views.
		int type = getItemViewType(position);

		if (null == convertView) {

			switch (type) {
			case TYPE_TEXT:

				holderTxt = new ViewHolderTxt();
				// inflate against a detached ListView parent
				ListView listView = new ListView(m_context);

				convertView = LayoutInflater.from(m_context).inflate(
						R.layout.activity_layout_profile_download_list_item, listView, false);

				holderTxt.item_title = (TextView) convertView.findViewById(R.id.item_bottom_title);
				holderTxt.item_top_tag = (TextView) convertView.findViewById(R.id.item_top_level);
				holderTxt.item_img = (ImageView) convertView.findViewById(R.id.item_bottom_img);

				convertView.setTag(holderTxt);

				break;

			case TYPE_PIC:

				holderImg = new ViewHolderImg();

				ListView listView2 = new ListView(m_context);

				convertView = LayoutInflater.from(m_context).inflate(
						R.layout.activity_layout_profile_download_list_img_item, listView2, false);

				holderImg.item_title = (TextView) convertView.findViewById(R.id.item_bottom_title);
				holderImg.item_top_tag = (TextView) convertView.findViewById(R.id.item_top_level);
				holderImg.item_img1 = (ImageView) convertView.findViewById(R.id.item_bottom_img1);
				holderImg.item_img2 = (ImageView) convertView.findViewById(R.id.item_bottom_img2);
				holderImg.item_img3 = (ImageView) convertView.findViewById(R.id.item_bottom_img3);

				convertView.setTag(holderImg);

				break;

			default:
				break;
			}
		}

		// Read once and shared by both branches; only the text branch checks it for null or empty.
		List<String> pics = resource.getPics();

		switch (type) {
		case TYPE_TEXT:

			holderTxt = (ViewHolderTxt) convertView.getTag();
			holderTxt.item_title.setText(resource.getTitle());

			if (isShowTag) {
				holderTxt.item_top_tag.setVisibility(View.VISIBLE);
				holderTxt.item_top_tag.setBackgroundResource(getTypeTagBgResId(resource
						.getTopLevel()));
				holderTxt.item_top_tag.setText(resource.getTopLevel());
			} else {
				holderTxt.item_top_tag.setVisibility(View.GONE);
			}

			String urlTxt = null;

			// With no pictures the row shows a bundled drawable URI; otherwise the first picture's
			// file name is used.
			if (null == pics || pics.isEmpty()) {
				urlTxt = "drawable://2130837786";
			} else {
				urlTxt = pics.get(0);
			}
			holderTxt.item_img.setVisibility(View.VISIBLE);
			if (!urlTxt.startsWith("drawable://")) {
				// SDCard path

				Bitmap btBitmap = ImageTools.getImgFromSDCard(m_application.getResourceCachePath()+"/"
						+resource.getLocalPath().substring(0, resource.getLocalPath().lastIndexOf("/")), urlTxt, item_img_width,
						item_img_height);

				// The bitmap is decoded on every bind, because nothing here caches it between
				// calls.
				holderTxt.item_img.setImageBitmap(btBitmap);
			} else {
				// The loader only handles the drawable fallback here, using the caller's
				// m_options.
				m_imgLoader.displayImage(urlTxt, holderTxt.item_img, m_options);
			}

			break;

		case TYPE_PIC:

			holderImg = (ViewHolderImg) convertView.getTag();
			holderImg.item_title.setText(resource.getTitle());

			if (isShowTag) {
				holderImg.item_top_tag.setVisibility(View.VISIBLE);
				holderImg.item_top_tag.setBackgroundResource(getTypeTagBgResId(resource
						.getTopLevel()));
				holderImg.item_top_tag.setText(resource.getTopLevel());
			} else {
				holderImg.item_top_tag.setVisibility(View.GONE);
			}

			// Indices 0 to 2 exist because getItemViewType returns TYPE_PIC only when there are at
			// least three pictures; any pictures past the third are not shown.
			String bt1 = pics.get(0);
			Bitmap btBitmap1 = ImageTools.getImgFromSDCard(m_application.getResourceCachePath()+"/"
					+resource.getLocalPath().substring(0, resource.getLocalPath().lastIndexOf("/")), bt1, item_img_width,
					item_img_height);
			holderImg.item_img1.setImageBitmap(btBitmap1);
			String bt2 = pics.get(1);
			Bitmap btBitmap2 = ImageTools.getImgFromSDCard(m_application.getResourceCachePath()+"/"
					+resource.getLocalPath().substring(0, resource.getLocalPath().lastIndexOf("/")), bt2, item_img_width,
					item_img_height);
			holderImg.item_img2.setImageBitmap(btBitmap2);
			String bt3 = pics.get(2);
			Bitmap btBitmap3 = ImageTools.getImgFromSDCard(m_application.getResourceCachePath()+"/"
					+resource.getLocalPath().substring(0, resource.getLocalPath().lastIndexOf("/")), bt3, item_img_width,
					item_img_height);
			holderImg.item_img3.setImageBitmap(btBitmap3);

			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Maps the localized category name to a tag background. Unknown or null names get the default
	 * background, and the initial jingyan value is always overwritten by one of the branches.
	 */
	public int getTypeTagBgResId(String typeName) {
		int resId = R.drawable.bg_res_tag_jingyan;
		if (m_context.getString(R.string.resource_type_jiankanganquan).equals(typeName)) {
			resId = R.drawable.bg_res_tag_jiankanganquan;
		} else if (m_context.getString(R.string.resource_type_huodong).equals(typeName)) {
			resId = R.drawable.bg_res_tag_huodong;
		} else if (m_context.getString(R.string.resource_type_jiaoan).equals(typeName)) {
			resId = R.drawable.bg_res_tag_jiaoan;
		} else if (m_context.getString(R.string.resource_type_huanchuang).equals(typeName)) {
			resId = R.drawable.bg_res_tag_huanchuang;
		} else if (m_context.getString(R.string.resource_type_qujiao).equals(typeName)) {
			resId = R.drawable.bg_res_tag_qujiao;
		} else if (m_context.getString(R.string.resource_type_sucai).equals(typeName)) {
			resId = R.drawable.bg_res_tag_sucai;
		} else if (m_context.getString(R.string.resource_type_jingyanfenxiang).equals(typeName)) {
			resId = R.drawable.bg_res_tag_jingyan;
		} else if (m_context.getString(R.string.resource_type_zixun).equals(typeName)) {
			resId = R.drawable.bg_res_tag_jingyan;
		}else{
			resId=R.drawable.bg_res_tag_default;
		}
		return resId;
	}
	
}
