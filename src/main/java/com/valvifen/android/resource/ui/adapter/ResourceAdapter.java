/*
 * Binds each Resource in the list to one of three row layouts, so a feed can mix plain or video
 * articles, three-picture articles and doctype 2 items. The anonymous ZuvMultiAdapterSupport
 * passed to the superclass picks a layout and a view type for each item from doctype, video count
 * and picture count. convert then fills the views of the chosen layout, using getLayoutId on the
 * holder to pick its branch. It dims the title when the application database holds a ResourceRead
 * row for this resource and the current user. Row images are requested from getImageURL at pixel
 * sizes read once in the constructor.
 */
package com.valvifen.android.resource.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;

import cc.zuv.android.ui.adapter.ZuvMultiAdapter;
import cc.zuv.android.ui.adapter.ZuvMultiAdapterSupport;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.lang.StringUtils;
import cc.zuv.utility.DateUtils;

import com.valvifen.android.resource.MainerConfig;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MainerApplication;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.persist.ResourceRead;

import java.util.List;

public class ResourceAdapter extends ZuvMultiAdapter<Resource> implements MainerConfig {

	private Context _context_;
	private Activity _activity_;
	private MainerApplication _mapp_;
	private List<Resource> _itemdata_;

	/**
	 * Flags fixed at construction that decide whether the date and the source views may appear in
	 * every row.
	 */
	private boolean _showTime_;
	private boolean _showSrc_;
	
	/**
	 * Pixel sizes read from dimension resources, passed to getImageURL so the requested images
	 * match the views.
	 */
	private int item_img_width;
	private int item_img_height;
	private int item_img_height_special;
	private int item_img_width_special;

	public ResourceAdapter(Context context, Activity activity, MainerApplication mapp, List<Resource> itemdata,
			boolean showTime, boolean showSrc) {
		// getLayoutId and getItemViewType apply the same tests in the same order, so each layout
		// always gets the same view type. Doctype 2 gives the special layout and type 3. No video
		// with three or more pictures gives the image layout and type 2. Anything else gives the
		// text/video layout, with type 4 when there is video and type 1 when there is not.
		super(context, itemdata, new ZuvMultiAdapterSupport<Resource>() {

			@Override
			public int getLayoutId(int position, Resource item) {
				int layoutId = R.layout.resource_item_txt_video;
				if (item.getDoctype() == 2) { // 专栏
					layoutId = R.layout.resource_item_special;
				} else if (item.getVideocnt() == 0 && item.getPictures() != null && item.getPictures().size() >= 3) {
					layoutId = R.layout.resource_item_img;
				}
				return layoutId;
			}

			@Override
			public int getViewTypeCount() {
				// Only types 1 to 4 are ever returned, so a count of 5 keeps every returned type
				// below the count.
				return 5;
			}

			@Override
			public int getItemViewType(int postion, Resource item) {
				// A video item keeps type 4 even when it has three or more pictures, matching
				// getLayoutId, which also skips the image layout when videocnt is not 0.
				int type = 4;
				if (item.getDoctype() != 2) {
					if (item.getVideocnt() != 0) {
						type = 4;
					} else {
						if (item.getPictures() != null && item.getPictures().size() >= 3) {
							type = 2;
						} else {
							type = 1;
						}
					}
				} else { // 专栏
					type = 3;
				}
				return type;
			}
		});

		_context_ = context;
		_activity_ = activity;
		_mapp_ = mapp;
		_itemdata_ = itemdata;
		_showTime_ = showTime;
		_showSrc_ = showSrc;

		item_img_width = _context_.getResources().getDimensionPixelSize(R.dimen.resource_index_list_item_image_width);
		item_img_height = _context_.getResources().getDimensionPixelSize(R.dimen.resource_index_list_item_image_height);
		item_img_height_special = _context_.getResources().getDimensionPixelSize(R.dimen.resource_index_list_height);
		// The special cover is 2.5 times as wide as it is tall. For example, a 100px height gives
		// (int)(100 * 2.5) = 250px width.
		item_img_width_special = (int) (item_img_height_special * 2.5);
	}

	/**
	 * Runs once per row bind and does a database query each time. Rows with any ResourceRead match
	 * are drawn in the read color. The shared tag, category and original-tag views are set before
	 * the layout switch, and only the views present in the chosen layout are touched after it.
	 */
	@Override
	public void convert(ZuvViewHolder holder, Resource item) {
		// 阅读
		List<ResourceRead> reades = _mapp_.DbLoadWhere(ResourceRead.class, "resId=" + item.getResid()
				+ " and userId=" + _mapp_.getUserId_2());

		
		// 取第一个 TYPE
		List<String> allcats = item.getAllcats();
		// An empty or null category list leaves an empty string, so the category view shows
		// nothing.
		String cat = "";
		if (allcats != null && allcats.size() != 0) {
			cat = allcats.get(0);
		}

		// 取第一个 TAG
		List<String> showtags = item.getShowtags();
		// The first show tag fills the original label, and the label is hidden when there is no
		// tag.
		String showtag = "";
		if(showtags!=null&&showtags.size()!=0){
			showtag = showtags.get(0);
		}
		// 原创
		holder.setText(R.id.item_original, showtag);
		// tag是否为空
		holder.setVisible(R.id.item_original, StringUtils.NotEmpty(showtag));

		// The holder's layout id is the one returned by getLayoutId for this item, so each case
		// matches the views that were inflated.
		switch (holder.getLayoutId()) {
		case R.layout.resource_item_img: // 文本多图
		{
			// 标题
			holder.setText(R.id.item_bottom_title, item.getTitle());
			// 标题颜色
			if (reades != null && reades.size() != 0) {
				holder.setTextColor(R.id.item_bottom_title, (ContextCompat.getColor(_context_, R.color.res_readed_color)));
			} else {
				holder.setTextColor(R.id.item_bottom_title, (ContextCompat.getColor(_context_, R.color.res_index_type_text_color000000)));
			}

			// 分类
			holder.setText(R.id.item_top_level, cat);
			// 阅读
			holder.setText(R.id.item_bottom_info_redead_num, item.getReadcnt() + " 阅读");

			// 多图的三张
			List<Resource.PicItem> pics = item.getPictures();
			// Takes at most the first three pictures. A null entry or one with an empty file
			// leaves its slot as an empty string, and that image view is not set below.
			String pic1 = "";
			String pic2 = "";
			String pic3 = "";
			if (pics != null && pics.size() != 0) {
				if (pics.size() == 1) {
					Resource.PicItem pic_1 = pics.get(0);
					if (pic_1 != null && StringUtils.NotEmpty(pic_1.getPicfile())) {
						pic1 = pic_1.getPicfile();
					}
				} else if (pics.size() == 2) {
					Resource.PicItem pic_1 = pics.get(0);
					Resource.PicItem pic_2 = pics.get(1);
					if (pic_1 != null && StringUtils.NotEmpty(pic_1.getPicfile())) {
						pic1 = pic_1.getPicfile();
					}
					if (pic_2 != null && StringUtils.NotEmpty(pic_2.getPicfile())) {
						pic2 = pic_2.getPicfile();
					}
				} else if (pics.size() >= 3) {
					Resource.PicItem pic_1 = pics.get(0);
					Resource.PicItem pic_2 = pics.get(1);
					Resource.PicItem pic_3 = pics.get(2);
					if (pic_1 != null && StringUtils.NotEmpty(pic_1.getPicfile())) {
						pic1 = pic_1.getPicfile();
					}
					if (pic_2 != null && StringUtils.NotEmpty(pic_2.getPicfile())) {
						pic2 = pic_2.getPicfile();
					}
					if (pic_3 != null && StringUtils.NotEmpty(pic_3.getPicfile())) {
						pic3 = pic_3.getPicfile();
					}
				}
			}
			// 设置多图
			if (StringUtils.NotEmpty(pic1)) {
				holder.setImageResource(_activity_, R.id.item_bottom_img1,
						_mapp_.getImageURL(pic1, 1, item_img_width, item_img_height), R.mipmap.icon_res_default,
						R.mipmap.icon_res_default);
			}
			if (StringUtils.NotEmpty(pic2)) {
				holder.setImageResource(_activity_, R.id.item_bottom_img2,
						_mapp_.getImageURL(pic2, 1, item_img_width, item_img_height), R.mipmap.icon_res_default,
						R.mipmap.icon_res_default);
			}
			if (StringUtils.NotEmpty(pic3)) {
				holder.setImageResource(_activity_, R.id.item_bottom_img3,
						_mapp_.getImageURL(pic3, 1, item_img_width, item_img_height), R.mipmap.icon_res_default,
						R.mipmap.icon_res_default);
			}
			// 更新时间
			holder.setText(R.id.item_time, DateUtils.format(item.getUpdatetime(), "yyyy/MM/dd"));

			// 是否显示时间
			holder.setVisible(R.id.item_time, _showTime_);
			// 来源
			holder.setVisible(R.id.item_src, _showSrc_ && item.getSrctype() == 2);

			// VIP
			if (item.getViplevel() > 0) {
				// When both VIP and charge are set, the charge icon is applied second and replaces
				// the partner icon. The tag is shown if either is set.
				holder.setImageResource(_activity_, R.id.item_top_tag, Integer.valueOf(R.mipmap.icon_partner));
			}

			// 收费
			if (item.getChargeflag() > 0) {
				holder.setImageResource(_activity_, R.id.item_top_tag, Integer.valueOf(R.mipmap.icon_charge));
			}

			// 可见
			holder.setVisible(R.id.item_top_tag, item.getViplevel() > 0 || item.getChargeflag() > 0);
		}
			break;
		case R.layout.resource_item_txt_video: // 文本 影音
		{
			// 标题
			holder.setText(R.id.item_bottom_title, item.getTitle());
			// 标题颜色
			if (reades != null && reades.size() != 0) {
				holder.setTextColor(R.id.item_bottom_title, (ContextCompat.getColor(_context_, R.color.res_readed_color)));
			} else {
				holder.setTextColor(R.id.item_bottom_title, (ContextCompat.getColor(_context_, R.color.res_index_type_text_color000000)));
			}

			// 分类
			holder.setText(R.id.item_top_level, cat);
			// 阅读
			holder.setText(R.id.item_bottom_info_redead_num, item.getReadcnt() + " 阅读");

			// 图片
			if (StringUtils.NotEmpty(item.getIconfile())) {
				holder.setImageResource(_activity_, R.id.item_bottom_img,
						_mapp_.getImageURL(item.getIconfile(), 1, item_img_width, item_img_height),
						R.mipmap.icon_res_default, R.mipmap.icon_res_default);
			} else {
				// Without an icon file the default icon is set directly, so a recycled row does
				// not keep the previous item's picture.
				holder.setImageResource(_activity_, R.id.item_bottom_img, R.mipmap.icon_res_default);
			}

			// 更新时间
			holder.setText(R.id.item_time, DateUtils.format(item.getUpdatetime(), "yyyy/MM/dd"));

			// 是否显示时间
			holder.setVisible(R.id.item_time, _showTime_);
			// 视频
			holder.setVisible(R.id.ll_icplayer, item.getVideocnt() != 0);
			// 来源
			holder.setVisible(R.id.item_src, _showSrc_ && item.getSrctype() == 2);
			
			// VIP
			if (item.getViplevel() > 0) {
				holder.setImageResource(_activity_, R.id.item_top_tag, Integer.valueOf(R.mipmap.icon_partner));
			}

			// 收费
			if (item.getChargeflag() > 0) {
				holder.setImageResource(_activity_, R.id.item_top_tag, Integer.valueOf(R.mipmap.icon_charge));

			}
			holder.setVisible(R.id.item_top_tag, item.getViplevel() > 0 || item.getChargeflag() > 0);
		}
			break;
		// The special layout uses its own title, cover and read-count views, sized with the
		// special dimensions. The VIP and charge tag is always hidden here.
		case R.layout.resource_item_special: // 专栏
		{
			// 分类
			holder.setText(R.id.item_top_level, cat);

			// 标题
			holder.setText(R.id.item_special_title, item.getTitle());
			// 标题颜色
			if (reades != null && reades.size() != 0) {
				holder.setTextColor(R.id.item_special_title, (ContextCompat.getColor(_context_, R.color.res_readed_color)));
			} else {
				holder.setTextColor(R.id.item_special_title, (ContextCompat.getColor(_context_, R.color.res_index_type_text_color000000)));
			}

			// 封面
			if (StringUtils.NotEmpty(item.getIconfile())) {
				holder.setImageResource(_activity_, R.id.item_special_img,
						_mapp_.getImageURL(item.getIconfile(), 1, item_img_width_special, item_img_height_special),
						R.mipmap.icon_res_default, R.mipmap.icon_res_default);
			}
			// 阅读
			holder.setText(R.id.item_special_num, item.getReadcnt() + " 阅读");
			// 更新时间
			holder.setText(R.id.item_time, DateUtils.format(item.getUpdatetime(), "yyyy/MM/dd"));

			// 是否显示时间
			holder.setVisible(R.id.item_time, _showTime_);
			// 来源
			holder.setVisible(R.id.item_src, _showSrc_ && item.getSrctype() == 2);
			// 专栏永不显示 收费和Vip
			holder.setVisible(R.id.item_top_tag, false);
		}
			break;
		}

	}
}
