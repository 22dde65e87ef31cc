/*
 * Binds a list of Favorite records to four row layouts: a three-picture row, a text/video row, a
 * wide "special" row and a plain folder row. The anonymous ZuvMultiAdapterSupport chooses each
 * row's layout and view type from doctype, video count, picture count and the directory flag.
 * convert then switches on the layout the holder was built with and fills only the views that
 * layout has. Image sizes are read from dimension resources once, in the constructor, and are
 * reused for every image URL built through the application object. The adapter also keeps its own
 * reference to the item list for removal and lookup.
 */
package com.valvifen.android.resource.ui.adapter;

import android.app.Activity;
import android.content.Context;

import cc.zuv.android.ui.adapter.ZuvMultiAdapter;
import cc.zuv.android.ui.adapter.ZuvMultiAdapterSupport;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.lang.StringUtils;
import cc.zuv.utility.DateUtils;

import com.valvifen.android.resource.MainerConfig;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MainerApplication;
import com.valvifen.android.resource.persist.Favorite;
import com.valvifen.android.resource.persist.Resource;

import java.util.List;

public class FavoriteAdapter extends ZuvMultiAdapter<Favorite> implements MainerConfig {

	/**
	 * Builds image URLs from stored picture names for every row type.
	 */
	private MainerApplication _mapp_;

	private Activity _activity;
	private Context _context_;
	private List<Favorite> _itemdata_;

	private int item_img_width;
	private int item_img_height;

	/**
	 * Height of the special row's image, read from the list-height dimension; the width below is
	 * derived from it.
	 */
	private int item_img_height_special;

	private int item_img_width_special;

	public FavoriteAdapter(Context context, Activity activity, MainerApplication mapp, List<Favorite> itemdata) {
		super(context, itemdata, new ZuvMultiAdapterSupport<Favorite>() {
			@Override
			public int getLayoutId(int position, Favorite item) { // 根据指定位置返回对应类型的Item布局
				int flag = R.layout.resource_item_txt_video;
				if (item.getDoctype() == 2) {
					flag = R.layout.resource_item_special;
				} else {
					if (item.getVideocnt() == 0) {
						if (item.getPics() != null && item.getPics().size() >= 3) {
							flag = R.layout.resource_item_img;
						} else {
							if (item.isDir()) {
								flag = R.layout.resource_item_favdir;
							}
						}
					}
				}
				return flag;
			}

			@Override
			public int getViewTypeCount() { // 返回列表Item类型的总数
				// Types returned below run from 1 to 5, so this count must stay above 5 if another
				// type is added.
				return 6;
			}

			@Override
			public int getItemViewType(int postion, Favorite item) { // 根据指定位置返回对应类型的Item布局标识
				// Mirrors getLayoutId, but splits the text/video layout into two types: 1 for
				// items with no video and 4 for items with videos. Both types use the same layout,
				// and convert tells them apart only through the player icon's visibility.
				int flag = 1;
				if (item.getDoctype() == 2) {
					flag = 3;
				} else {
					if (item.getVideocnt() == 0) {
						if (item.getPics() != null && item.getPics().size() >= 3) {
							flag = 2;
						} else {
							if (item.isDir()) {
								flag = 5;
							}
						}
					} else {
						flag = 4;
					}
				}
				return flag;
			}
		});
		this._context_ = context;
		this._activity = activity;
		this._mapp_ = mapp;
		this._itemdata_ = itemdata;
		// Pixel sizes are resolved here once so that convert does not query resources for every
		// row.
		item_img_width = _context_.getResources().getDimensionPixelSize(R.dimen.resource_index_list_item_image_width);
		item_img_height = _context_.getResources().getDimensionPixelSize(R.dimen.resource_index_list_item_image_height);

		item_img_height_special = _context_.getResources().getDimensionPixelSize(R.dimen.resource_index_list_height);
		// The cast truncates, so a 101 px height gives a 252 px width (252.5 cut down).
		item_img_width_special = (int) (item_img_height_special * 2.5);
	}

	@Override
	public void convert(ZuvViewHolder holder, Favorite item) {

		// Branches on the layout chosen by getLayoutId, so each case touches only the view ids
		// that its layout contains.
		switch (holder.getLayoutId()) {
		case R.layout.resource_item_img:
			// Only the first show tag is displayed; the tag view is hidden when there are no tags
			// or the first one is empty.
			List<String> showtags_img = item.getShowtags();
			String showtag_img = "";
			if ((showtags_img != null) && (showtags_img.size() != 0)) {
				showtag_img = showtags_img.get(0);
			}
			holder.setText(R.id.item_original, showtag_img);
			holder.setVisible(R.id.item_original, StringUtils.NotEmpty(showtag_img));

			holder.setText(R.id.item_bottom_title, item.getTitle());
			holder.setText(R.id.item_top_level, item.getTopLevel());
			holder.setText(R.id.item_bottom_info_redead_num, item.getReadedNum() + " 阅读");
			List<Resource.PicItem> pics = item.getPics();
			// Takes the file names of at most the first three pictures. A null picture or an empty
			// file name leaves its slot as "", and no image is requested for that slot below.
			String pic1 = "", pic2 = "", pic3 = "";
			if ((pics != null) && (pics.size() != 0)) {
				if (pics.size() == 1) {
					Resource.PicItem pic_1 = pics.get(0);
					if ((pic_1 != null) && StringUtils.NotEmpty(pic_1.getPicfile())) {
						pic1 = pic_1.getPicfile();
					} else {
						pic1 = "";
					}
				} else if (1 < pics.size() && pics.size() < 3) {
					Resource.PicItem pic_1 = pics.get(0);
					Resource.PicItem pic_2 = pics.get(1);
					if ((pic_1 != null) && StringUtils.NotEmpty(pic_1.getPicfile())) {
						pic1 = pic_1.getPicfile();
					} else {
						pic1 = "";
					}
					if ((pic_2 != null) && StringUtils.NotEmpty(pic_2.getPicfile())) {
						pic2 = pic_2.getPicfile();
					} else {
						pic2 = "";
					}
				} else if (2 < pics.size()) {
					Resource.PicItem pic_1 = pics.get(0);
					Resource.PicItem pic_2 = pics.get(1);
					Resource.PicItem pic_3 = pics.get(2);
					if ((pic_1 != null) && StringUtils.NotEmpty(pic_1.getPicfile())) {
						pic1 = pic_1.getPicfile();
					} else {
						pic1 = "";
					}
					if ((pic_2 != null) && StringUtils.NotEmpty(pic_2.getPicfile())) {
						pic2 = pic_2.getPicfile();
					} else {
						pic2 = "";
					}
					if ((pic_3 != null) && StringUtils.NotEmpty(pic_3.getPicfile())) {
						pic3 = pic_3.getPicfile();
					} else {
						pic3 = "";
					}
				}
			}
			if (StringUtils.NotEmpty(pic1))
				holder.setImageResource(_activity, R.id.item_bottom_img1, _mapp_.getImageURL(pic1, 1, item_img_width, item_img_height), R.mipmap.icon_res_default, R.mipmap.icon_res_default);
			if (StringUtils.NotEmpty(pic2))
				holder.setImageResource(_activity, R.id.item_bottom_img2, _mapp_.getImageURL(pic2, 1, item_img_width, item_img_height), R.mipmap.icon_res_default, R.mipmap.icon_res_default);
			if (StringUtils.NotEmpty(pic3))
				holder.setImageResource(_activity, R.id.item_bottom_img3, _mapp_.getImageURL(pic3, 1, item_img_width, item_img_height), R.mipmap.icon_res_default, R.mipmap.icon_res_default);
			holder.setText(R.id.item_time, DateUtils.format(item.getTime(), "yyyy/MM/dd"));

			// The charge icon is set after the partner icon, so an item with both viplevel and
			// chargeflag above zero shows the charge icon. The tag is hidden only when both are
			// zero.
			if (item.getViplevel() > 0) {
				holder.setImageResource(_activity, R.id.item_top_tag, R.mipmap.icon_partner);
			}
			if (item.getChargeflag() > 0) {
				holder.setImageResource(_activity, R.id.item_top_tag, R.mipmap.icon_charge);
			}
			holder.setVisible(R.id.item_top_tag, (item.getViplevel() > 0 || item.getChargeflag() > 0));

			break;

		case R.layout.resource_item_txt_video:
			List<String> showtags_txt = item.getShowtags();
			String showtag_txt = "";
			if ((showtags_txt != null) && (showtags_txt.size() != 0)) {
				showtag_txt = showtags_txt.get(0);
			}
			holder.setText(R.id.item_original, showtag_txt);
			holder.setVisible(R.id.item_original, StringUtils.NotEmpty(showtag_txt));

			holder.setText(R.id.item_bottom_title, item.getTitle());
			holder.setText(R.id.item_top_level, item.getTopLevel());

			holder.setText(R.id.item_bottom_info_redead_num, item.getReadedNum() + " 阅读");
			// With no image URL the default icon is set directly, so a recycled row never keeps an
			// earlier item's picture here.
			if (StringUtils.NotEmpty(item.getImgUrl())) {
				holder.setImageResource(_activity, R.id.item_bottom_img, _mapp_.getImageURL(item.getImgUrl(), 1, item_img_width, item_img_height), R.mipmap.icon_res_default, R.mipmap.icon_res_default);
			} else {
				holder.setImageResource(_activity, R.id.item_bottom_img, R.mipmap.icon_res_default);
			}

			holder.setText(R.id.item_time, DateUtils.format(item.getTime(), "yyyy/MM/dd"));
			// The player icon is what separates view type 4 (has videos) from type 1 on the shared
			// layout.
			holder.setVisible(R.id.ll_icplayer, (item.getVideocnt() != 0));
			if (item.getViplevel() > 0) {
				holder.setImageResource(_activity, R.id.item_top_tag, R.mipmap.icon_partner);
			}
			if (item.getChargeflag() > 0) {
				holder.setImageResource(_activity, R.id.item_top_tag, R.mipmap.icon_charge);
			}
			holder.setVisible(R.id.item_top_tag, (item.getViplevel() > 0 || item.getChargeflag() > 0));
			break;
		case R.layout.resource_item_special:

			List<String> showtags_special = item.getShowtags();
			String showtag_special = "";
			if ((showtags_special != null) && (showtags_special.size() != 0)) {
				showtag_special = showtags_special.get(0);
			}
			holder.setText(R.id.item_original, showtag_special);
			holder.setVisible(R.id.item_original, StringUtils.NotEmpty(showtag_special));

			holder.setText(R.id.item_top_level, item.getTopLevel());
			holder.setText(R.id.item_special_title, item.getTitle());
			if (StringUtils.NotEmpty(item.getImgUrl())) {
				// Uses the wider special dimensions instead of the regular row size.
				holder.setImageResource(_activity, R.id.item_special_img, _mapp_.getImageURL(item.getImgUrl(), 1, item_img_width_special, item_img_height_special), R.mipmap.icon_res_default, R.mipmap.icon_res_default);
			}
			holder.setText(R.id.item_special_num, item.getReadedNum() + " 阅读");

			holder.setText(R.id.item_time, DateUtils.format(item.getTime(), "yyyy/MM/dd"));

			if (item.getViplevel() > 0) {
				holder.setImageResource(_activity, R.id.item_top_tag, R.mipmap.icon_partner);
			}
			if (item.getChargeflag() > 0) {
				holder.setImageResource(_activity, R.id.item_top_tag, R.mipmap.icon_charge);
			}
			holder.setVisible(R.id.item_top_tag, (item.getViplevel() > 0 || item.getChargeflag() > 0));
			break;

		case R.layout.resource_item_favdir:
			// Folder rows show only the title; no image, tag or date is bound.
			holder.setText(R.id.item_dir_title, item.getTitle());
			break;

		default:
			break;
		}

	}

	/**
	 * Removes the first element that equals fav and does nothing if there is none. No change
	 * notification is sent, so the caller must refresh the list itself.
	 */
	public void removeFav(Favorite fav) {
		if (this._itemdata_.contains(fav))
			this._itemdata_.remove(fav);
	}

	/**
	 * Returns the adapter's own list object, so changes made by the caller affect this adapter's
	 * data.
	 */
	public List<Favorite> getList() {
		return _itemdata_;
	}

	/**
	 * Replaces only this class's reference; the list passed to the superclass constructor is not
	 * reassigned here.
	 */
	public void setList(List<Favorite> _itemdata_) {
		this._itemdata_ = _itemdata_;
	}

}
