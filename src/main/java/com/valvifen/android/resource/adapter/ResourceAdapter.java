/*
 * Binds a list of ResourceItem entries to list rows in one of three layouts: a text row with one
 * thumbnail, a picture row with up to three images, and a special row with a wide banner image.
 * getItemViewType picks the layout from the item's doctype and picture list, and getView uses the
 * same value twice: once to inflate a layout and cache its views in a holder, and once to fill
 * title, read-state colour, optional category tag, read count and images through the shared
 * ImageLoader. Image pixel sizes are worked out once in the constructor and passed to the
 * application's getFileURL. The adapter keeps the caller's list by reference, and none of its
 * mutators call notifyDataSetChanged.
 */
package com.valvifen.android.resource.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.persist.ResourceItem;
import com.valvifen.android.resource.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ResourceAdapter extends BaseAdapter implements IConfig {

	/**
	 * Values returned by getItemViewType and matched by both switch statements in getView;
	 * changing one means changing every case label that relies on it.
	 */
	public static final int TYPE_TEXT = 0x1; // 无图类型

	public static final int TYPE_PIC = 0x2; // 有图文章

	public static final int TYPE_SPECIAL = 0x3; // 专题


	private Context m_context;

	private MyKidApplication m_application; // 全局的Application

	private DisplayImageOptions m_options; // 初始化加载图片

	private ImageLoader m_imgLoader;

	private List<ResourceItem> list;

	/**
	 * Returned as-is by getViewTypeCount, so the caller decides how many recycled-view pools the
	 * list keeps.
	 */
	private int typeCount = 0;

	/**
	 * When false, every row type hides its category tag view with GONE instead of filling it.
	 */
	private boolean isShowTag = true;

	/**
	 * Special rows use a single placeholder drawable while loading, for an empty URI and on
	 * failure, with memory and disk caching, separate from the caller-supplied m_options.
	 */
	private DisplayImageOptions options_special;

	public ResourceAdapter(Context context, final MyKidApplication application, DisplayImageOptions options,
			ImageLoader imgLoader, List<ResourceItem> list, int typeCount, final boolean isShowTag) {
		super();
		this.m_context = context;
		this.m_application = application;
		this.m_options = options;
		this.m_imgLoader = imgLoader;
		this.list = list;
		this.typeCount = typeCount;
		this.isShowTag = isShowTag;
		this.options_special = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.bg_special_default)
		.showImageForEmptyUri(R.drawable.bg_special_default)
		.showImageOnFail(R.drawable.bg_special_default)
		.cacheInMemory(true).cacheOnDisk(true).build();

		// These thumbnail sizes in pixels are sent to getFileURL for text and picture rows, so the
		// requested image matches the row's image slot.
		item_img_width = m_context.getResources()
				.getDimensionPixelSize(R.dimen.resource_index_list_item_image_width);

		item_img_height = m_context.getResources()
				.getDimensionPixelSize(R.dimen.resource_index_list_item_image_height);

        // The banner width is derived as 2.5 times the list height; for example, a height of 120
        // px gives a width of 300 px, and the int cast drops any fraction.
        item_img_height_special =  m_context.getResources().getDimensionPixelSize(R.dimen.resource_index_list_height);
        item_img_width_special = (int) (item_img_height_special*2.5);

	}

	/**
	 * contains relies on ResourceItem.equals, so an equal item already in the list is not added a
	 * second time.
	 */
	public void addResource(ResourceItem resource) {
		if (!list.contains(resource))
			list.add(resource);
	}

	public void removeResource(ResourceItem resource) {
		if (list.contains(resource))
			list.remove(resource);
	}

	public void clearResources() {
		list.clear();
	}

	/**
	 * Swaps the list reference rather than copying, so later add, remove and clear calls change
	 * the caller's new list.
	 */
	public void setResources(List<ResourceItem> list) {
		this.list = list;
	}

	public List<ResourceItem> getResources() {
		return list;
	}

	private class ViewHolderTxt {

		public TextView item_title; // 新闻标题

		public TextView item_top_tag; // 新闻顶部的标签

		public TextView item_readed_num; // 新闻阅读数

		public ImageView item_img; // 显示的一张图片

		public TextView item_special;
	}

	private class ViewHolderImg {

		public TextView item_title; // 新闻标题

		public TextView item_top_tag; // 新闻顶部的标签

		public TextView item_readed_num; // 新闻阅读数

		public ImageView item_img1; // 显示的第一张图片

		public ImageView item_img2; // 显示的第二张图片

		public ImageView item_img3; // 显示的第三张图片

	}

	@Override
	public int getCount() {
		// A null list yields zero rows, but getItem, getItemViewType and getView call list.get
		// without this check.
		return (list != null ? list.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so an item's id changes when items before it are
		// added or removed.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return typeCount;
	}

	@Override
	public int getItemViewType(int position) {
		// Doctype 2 wins over pictures: a doctype-2 item with pictures is still TYPE_SPECIAL.
		// Otherwise a null or empty picture list gives TYPE_TEXT, and a doctype-1 item with two
		// pictures gives TYPE_PIC.
		ResourceItem item = list.get(position);
		int type = 0;
		if (item.getDoctype()==2) {
			type = TYPE_SPECIAL;
		}else{
			if (null == item.getPics() || item.getPics().isEmpty()) {
				type = TYPE_TEXT;
			} else {
				type = TYPE_PIC;
			}

		}
		return type;
	}

	private int item_img_width;

	private int item_img_height;


	private int item_img_height_special;
	private int item_img_width_special;

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderTxt holderTxt = null;
		ViewHolderImg holderImg = null;

		ResourceItem resource = list.get(position);

		final int type = getItemViewType(position);

		// Holders are built only for fresh views; a recycled convertView already carries the
		// holder that was set as its tag when it was inflated.
		if (null == convertView) {

			switch (type) {
			case TYPE_TEXT:

				holderTxt = new ViewHolderTxt();
				// inflate against a detached ListView parent
				ListView listView = new ListView(m_context);

				convertView = LayoutInflater.from(m_context).inflate(
						R.layout.fragment_layout_resource_list_item, listView, false);

				holderTxt.item_title = (TextView) convertView.findViewById(R.id.item_bottom_title);
				holderTxt.item_top_tag = (TextView) convertView.findViewById(R.id.item_top_level);
				holderTxt.item_readed_num = (TextView) convertView
						.findViewById(R.id.item_bottom_info_redead_num);
				holderTxt.item_img = (ImageView) convertView.findViewById(R.id.item_bottom_img);
				// Only the text layout looks up item_special, so holders built for special rows
				// leave it null and the special binding never touches it.
				holderTxt.item_special= (TextView) convertView.findViewById(R.id.item_top_special);
				convertView.setTag(holderTxt);

				break;

			case TYPE_PIC:

				holderImg = new ViewHolderImg();

				ListView listView2 = new ListView(m_context);

				convertView = LayoutInflater.from(m_context).inflate(
						R.layout.fragment_layout_resource_list_img_item, listView2, false);

				holderImg.item_title = (TextView) convertView.findViewById(R.id.item_bottom_title);
				holderImg.item_top_tag = (TextView) convertView.findViewById(R.id.item_top_level);
				holderImg.item_readed_num = (TextView) convertView
						.findViewById(R.id.item_bottom_info_redead_num);
				holderImg.item_img1 = (ImageView) convertView.findViewById(R.id.item_bottom_img1);
				holderImg.item_img2 = (ImageView) convertView.findViewById(R.id.item_bottom_img2);
				holderImg.item_img3 = (ImageView) convertView.findViewById(R.id.item_bottom_img3);

				convertView.setTag(holderImg);

				break;
			case TYPE_SPECIAL:
			    // Special rows reuse ViewHolderTxt but take title, image and count from the
			    // special layout's own view ids.
			    holderTxt = new ViewHolderTxt();
                final ListView listView3 = new ListView(m_context);
                convertView = LayoutInflater.from(m_context).inflate(
                        R.layout.item_resource_special, listView3, false);
                holderTxt.item_top_tag = (TextView) convertView.findViewById(R.id.item_top_level);
                holderTxt.item_title=(TextView) convertView.findViewById(R.id.item_special_title);
                holderTxt.item_img=(ImageView) convertView.findViewById(R.id.item_special_img);
                holderTxt.item_readed_num=(TextView) convertView.findViewById(R.id.item_special_num);
                convertView.setTag(holderTxt);
			    break;
			default:
				break;
			}
		}

		// This binding runs for both new and recycled views and sets every shown field each time,
		// so values left from the previous item are overwritten.
		switch (type) {
		case TYPE_TEXT:
			holderTxt = (ViewHolderTxt) convertView.getTag();
			holderTxt.item_title.setText(resource.getTitle());
			// isResReaded is checked by resource id: read items get the separator-line colour and
			// unread ones the other colour.
			holderTxt.item_title.setTextColor(m_context.getResources().getColor(
					m_application.isResReaded(resource.getId()) ? R.color.user_info_sep_line
							: R.color.res_index_type_text_color000000));

			if (isShowTag) {
				holderTxt.item_top_tag.setVisibility(View.VISIBLE);
				holderTxt.item_top_tag.setBackgroundResource(getTypeTagBgResId(resource
						.getTopLevel()));
				holderTxt.item_top_tag.setText(resource.getTopLevel());
			} else {
				holderTxt.item_top_tag.setVisibility(View.GONE);
			}
			// The count is followed by four spaces and the label; for example, 12 becomes "12
			// 阅读".
			String readedAdd = new StringBuilder().append(resource.getReadedNum()).append("    阅读")
					.toString();
			holderTxt.item_readed_num.setText(readedAdd);

			// A null or empty image URL falls back to a bundled drawable URI; otherwise getFileURL
			// is called with mode 1 and the thumbnail size.
			final String urlTxt = StringUtil.isNullOrEmpty(resource.getImgUrl()) ? "drawable://2130837786"
					: m_application.getFileURL(resource.getImgUrl(), 1, item_img_width, item_img_height);

            // The tag marks doctype-2 items and is hidden for everything else, so a recycled row
            // does not keep a stale marker.
            if(resource.getDoctype()==2){
                holderTxt.item_special.setVisibility(View.VISIBLE);
            }else{
                holderTxt.item_special.setVisibility(View.GONE);
            }
			holderTxt.item_img.setVisibility(View.VISIBLE);
			m_imgLoader.displayImage(urlTxt, holderTxt.item_img, m_options);

			break;
		case TYPE_PIC:
			holderImg = (ViewHolderImg) convertView.getTag();
			holderImg.item_title.setText(resource.getTitle());
			holderImg.item_title.setTextColor(m_context.getResources().getColor(
					m_application.isResReaded(resource.getId()) ? R.color.user_info_sep_line
							: R.color.res_index_type_text_color000000));

			if (isShowTag) {
				holderImg.item_top_tag.setVisibility(View.VISIBLE);
				holderImg.item_top_tag.setBackgroundResource(getTypeTagBgResId(resource
						.getTopLevel()));
				holderImg.item_top_tag.setText(resource.getTopLevel());
			} else {
				holderImg.item_top_tag.setVisibility(View.GONE);
			}
			String readedNewsAdd = new StringBuilder().append(resource.getReadedNum())
					.append("    阅读").toString();
			holderImg.item_readed_num.setText(readedNewsAdd);

			// Picture rows read up to the first three pictures; a missing second or third picture
			// gets the empty-URL image.
			List<ResourceItem.PicItem> pls = resource.getPics();
			// get(0) cannot fail here, because getItemViewType returns TYPE_PIC only for a
			// non-empty picture list.
			m_imgLoader.displayImage(
					m_application.getFileURL(pls.get(0).getPicfile(), 1, item_img_width,
							item_img_height), holderImg.item_img1, m_options);
			// For example, with two pictures img2 gets a URL and img3 gets null, so the loader
			// shows m_options' empty-URI image there.
			m_imgLoader.displayImage(
					pls.size() > 1 ? m_application.getFileURL(pls.get(1).getPicfile(), 1, item_img_width,
							item_img_height) : null, holderImg.item_img2, m_options);
			m_imgLoader.displayImage(
					pls.size() > 2 ? m_application.getFileURL(pls.get(2).getPicfile(), 1, item_img_width,
							item_img_height) : null, holderImg.item_img3, m_options);

			break;
			case TYPE_SPECIAL:
			    holderTxt=(ViewHolderTxt) convertView.getTag();
                // The tag is handled before the title, in the same way as the other row types.
                if (isShowTag) {
                    holderTxt.item_top_tag.setVisibility(View.VISIBLE);
                    holderTxt.item_top_tag.setBackgroundResource(getTypeTagBgResId(resource
                            .getTopLevel()));
                    holderTxt.item_top_tag.setText(resource.getTopLevel());
                } else {
                    holderTxt.item_top_tag.setVisibility(View.GONE);
                }
			    holderTxt =(ViewHolderTxt) convertView.getTag();
                holderTxt.item_title.setText(resource.getTitle());
                holderTxt.item_title.setTextColor(m_context.getResources().getColor(
                        m_application.isResReaded(resource.getId()) ? R.color.user_info_sep_line
                                : R.color.res_index_type_text_color000000));

                String readedNewsAdd1 = new StringBuilder().append(resource.getReadedNum())
                        .append("    阅读").toString();
                holderTxt.item_readed_num.setText(readedNewsAdd1);

                // Special rows have their own fallback drawable and request the wide banner size
                // instead of the thumbnail size.
                final String urlTxt_= StringUtil.isNullOrEmpty(resource.getImgUrl()) ? "drawable://2130837581"
                        : m_application.getFileURL(resource.getImgUrl(), 1, item_img_width_special, item_img_height_special);
             
                m_imgLoader.displayImage(urlTxt_, holderTxt.item_img, options_special);

			    break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Compares the tag text with localized category strings, so the match depends on the device's
	 * string resources. Two categories share the jingyan background, and a null or unmatched name
	 * gets the default background, because equals(null) is false.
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
