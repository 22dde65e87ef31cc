/*
 * Shows a paged feed of posts in a pull-to-refresh list, with an auto-playing banner carousel as
 * the list header, and handles follow, flower, favorite and comment actions on each row. Every
 * network call goes through a Listener whose preload, loading and render steps are run by a
 * ProviderConnector task, and the task is kept in a field so _destroy can cancel it. Follow and
 * unfollow results update rows directly. Flower and favorite results post an event instead, and
 * the onEventMainThread handlers find every adapter row with the matching resource id, update it
 * and redraw the list. The hooks prev, create_view, find, bind, rend and post depend on each other
 * in that order, because each uses fields that the earlier ones set.
 */
package com.valvifen.android.resource.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvMultiAdapter;
import cc.zuv.android.ui.adapter.ZuvMultiAdapterSupport;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.RefreshCommentCntEvent;
import com.valvifen.android.resource.event.RefreshFavoritesEvent;
import com.valvifen.android.resource.event.RefreshFavsEvent;
import com.valvifen.android.resource.event.RefreshFlowerEvent;
import com.valvifen.android.resource.event.RefreshSubscribeEvent;
import com.valvifen.android.resource.event.SendReelSuccessEvent;
import com.valvifen.android.resource.event.StatEvent;
import com.valvifen.android.resource.event.UserLogonedEvent;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.persist.ResourceItemInfo;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.activity.CResourceCommentActivity;
import com.valvifen.android.resource.ui.persist.BannerData2;
import com.valvifen.android.resource.ui.persist.FavorFolderData;
import com.valvifen.android.resource.ui.persist.ResourcePagerData;
import com.valvifen.android.resource.ui.persist.SubscribeData;
import com.valvifen.android.resource.ui.result.BannerResult2;
import com.valvifen.android.resource.ui.result.DelFavoriteResult;
import com.valvifen.android.resource.ui.result.DelPraiseResult;
import com.valvifen.android.resource.ui.result.FavorFolderResult;
import com.valvifen.android.resource.ui.result.FavoriteIDResult;
import com.valvifen.android.resource.ui.result.PraiseIDResult;
import com.valvifen.android.resource.ui.result.ResourcePagerResult;
import com.valvifen.android.resource.ui.result.SubscribeResult;
import com.valvifen.android.resource.ui.view.CFlowLayout;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.utility.DateUtil;
import com.valvifen.android.resource.utility.ScoreAnimationToast;
import com.valvifen.android.widget.clistview.CListView;
import cc.zuv.android.wspace.widget.imageindicator.AutoPlayManager;
import cc.zuv.android.wspace.widget.imageindicator.ImageIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReelFragment extends CBaseFragment {

	private static final Logger logger = LoggerFactory.getLogger(ReelFragment.class);
	private View _rootview_;
	private CMessageView _messageview_;
	private ImageView m_img_top;//滑动列表时出现且点击事件回到顶部并初始化默认位置
	private CListView m_listView;
	private ZuvMultiAdapter<Resource> m_adapter;
	/**
	 * Pixel sizes are read once in prev from dimension resources and passed as the requested sizes
	 * to getImageURL. m_screen_width stays 0 when prev finds no container.
	 */
	private int m_logo_width_height;
	private int m_pic_height;
	private int m_pic_width_height1;
	private int m_pic_width_height2;
	private int m_tag_txt_padding;//文字加图标的间距
	private int m_tag_txt_size;//文字加图标的大小
	private int m_screen_width;
	/**
	 * View types are chosen by picture count and run from 1 to 4, so getViewTypeCount has to
	 * return at least 5 for every one of them to be a valid index.
	 */
	private static final int ITEM_ONE_PIC = 1;// icon + 0张图
	private static final int ITEM_TWO_PIC = 2;// icon +  2张图
	private static final int ITEM_THREE_PIC = 3;// icon + 3张图
	private static final int ITEM_FOUR_PIC = 4;// icon + 4张图
	private ImageIndicatorView ic_second_head;//自定义组件
	private AutoPlayManager autoBrocastManager;
	private View headView;
	private View titleView;
	/**
	 * Banner items behind the carousel. Index i matches the i-th view added in renderBanner, which
	 * is why the carousel click can index this list by position. renderBanner replaces it with the
	 * cached copy each time it runs.
	 */
	private List<ResourceItemInfo> bannerdata = new ArrayList<ResourceItemInfo>();
	/**
	 * Set by the folder-list render step and read by action_exec_favorite to choose between the
	 * folder chooser and a direct favorite, so it is only current once execute_postfavdirs has
	 * finished.
	 */
	private boolean hasFavDir = false;//是否有收藏分组

	public ReelFragment() {
	}

	/**
	 * The title view is handed in here rather than through arguments. onScroll and the
	 * SendReelSuccessEvent handler show and hide it.
	 */
	public static ReelFragment getInstance(View titleView){
		ReelFragment reelFragment = new ReelFragment();
		reelFragment.titleView = titleView;
		return reelFragment;
	}

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		m_logo_width_height = getResources().getDimensionPixelSize(R.dimen.reel_index_logo_width_height);
		m_tag_txt_padding = getResources().getDimensionPixelSize(R.dimen.reel_index_spacing14);
		m_tag_txt_size = getResources().getDimensionPixelSize(R.dimen.reel_index_text_size3);
		if(_container_ != null){
			Display display = ((Activity)_container_).getWindowManager().getDefaultDisplay();
			m_screen_width = display.getWidth();
		}
		m_pic_height = getResources().getDimensionPixelSize(R.dimen.reel_index_pic_height1);
		m_pic_width_height1 = getResources().getDimensionPixelSize(R.dimen.reel_index_pic_height2);
		m_pic_width_height2 = getResources().getDimensionPixelSize(R.dimen.reel_index_pic_height3);
	}

	@Override
	public View create_view(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_rootview_ = inflater.inflate(R.layout.fragment_reel, container, false);
		headView = inflater.inflate(R.layout.head_second,new CListView(_context_), false);
		return _rootview_;
	}

	@Override
	public void find() {
		_messageview_ = getView(_rootview_, R.id.loading);
		m_img_top = getView(_rootview_,R.id.img_top);
		m_listView = getView(_rootview_, R.id.lv_reels);
		ic_second_head = getView(headView, R.id.ic_second_head);
	}

	@Override
	public void bind() {
		m_listView.setOnItemClickListener(itemClickListener);
		m_listView.setOnRefreshListener(new CListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Page 0 with refresh true makes the render step clear the adapter before it adds
				// the new rows.
				m_rec_start = 0;
				execute_postpager(m_sort, m_rec_start, true);
				execute_postbanner(3);
			}
		});
		m_listView.setOnLoadListener(new CListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// m_rec_start is a page number sent as pagenum, not a row offset. After the first
				// page it goes 1, 2 and so on, and each request asks for PAGE_SIZE rows.
				m_rec_start += 1;
				execute_postpager(m_sort, m_rec_start,false);
			}
		});
		_messageview_.setOnRefreshListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_rec_start = 0;
				execute_postpager(m_sort, m_rec_start, true);
			}
		});
		m_listView.setOnCustomScrollListener(onCustomScrollListener);
		m_img_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setStackFromBottom only lays the list out again when the value actually changes.
				// Forcing it to true first makes the following false a real change, so the list is
				// laid out again stacking from the top.
				if(!m_listView.isStackFromBottom()){
					m_listView.setStackFromBottom(true);
				}
				m_listView.setStackFromBottom(false);
				m_img_top.setVisibility(View.GONE);
			}
		});
		ic_second_head.setOnItemClickListener(onItemClickListener);
	}

	private ImageIndicatorView.OnItemClickListener onItemClickListener = new ImageIndicatorView.OnItemClickListener() {
		@Override
		public void OnItemClick(View view, int position) {
			if(bannerdata !=null && !bannerdata.isEmpty()){
				ResourceItemInfo item = bannerdata.get(position);
				resClick(item);
				// 轮播图点击
				postPageClickEvent(view);
			}

		}
	};

	@Override
	public void rend() {
		ic_second_head.setIndicateStyle(1);//设置一种显示风格
		ic_second_head.isShowIndicator(true);
		// The adapter starts with no data; the pager render step fills it. The support object
		// picks a layout and a view type from each row's picture count.
		m_adapter = new ZuvMultiAdapter<Resource>(_context_, null, new ZuvMultiAdapterSupport<Resource>()
		{
			@Override
			public int getLayoutId(int position,Resource item)
			{
				// Zero or one picture share the one-picture layout, and more than four fall back
				// to the four-picture layout. For example, 6 pictures give the four-picture
				// layout, showing pictures 0 to 3.
				int layout = R.layout.activity_reels_one_pic_item;

				List<Resource.PicItem> pics = item.getPictures();
				if(pics == null || pics.size() == 0)
				{
					layout = R.layout.activity_reels_one_pic_item;
				}else{
					switch (pics.size()) {
						case 1:
							layout = R.layout.activity_reels_one_pic_item;
							break;
						case 2:
							layout = R.layout.activity_reels_two_pic_item;
							break;
						case 3:
							layout = R.layout.activity_reels_three_pic_item;
							break;
						case 4:
							layout = R.layout.activity_reels_four_pic_item;
							break;
						default:
							layout = R.layout.activity_reels_four_pic_item;
							break;
					}
				}
				return layout;
			}

			@Override
			public int getViewTypeCount(){
				// The view types returned below run from 1 to 4, and an adapter's view types must
				// be below this count. So 5 leaves 0 unused but keeps type 4 valid.
				return 5;
			}

			@Override
			public int getItemViewType(int position, Resource item){
				// Mirrors getLayoutId case by case, so a recycled row is only reused for the same
				// layout.
				int type = ITEM_ONE_PIC;

				List<Resource.PicItem> pics = item.getPictures();
				if(pics == null || pics.size() == 0)
				{
					type = ITEM_ONE_PIC;
				}else{
					switch (pics.size()) {
						case 1:
							type = ITEM_ONE_PIC;
							break;
						case 2:
							type = ITEM_TWO_PIC;
							break;
						case 3:
							type = ITEM_THREE_PIC;
							break;
						case 4:
							type = ITEM_FOUR_PIC;
							break;
						default:
							type = ITEM_FOUR_PIC;
							break;
					}
				}
				return type;
			}
		})
		{
			@Override
			public void convert(ZuvViewHolder holder, final Resource item)
			{
				List<Resource.PicItem> pics = item.getPictures();
				ImageView iv_img, iv_logo;
				// The layout id tells which of the four layouts this row uses. Each branch reads
				// exactly as many pictures as that layout was chosen for, so pics.get(n) stays in
				// range.
				int layoutId = holder.getLayoutId();
				switch(layoutId){
					case R.layout.activity_reels_one_pic_item:
						iv_img = holder.getView(R.id.iv_img);
						// A row with no pictures shows the default icon without loading anything.
						// Otherwise the first picture is loaded through getImageURL with no size
						// given.
						if(pics == null || pics.size() == 0)
							holder.setImageResource(_container_,R.id.iv_img,R.mipmap.icon_res_default);
						else
							Glide.with(_container_).load(mapp.getImageURL(pics.get(0).getPicfile(),1)).
									placeholder(R.mipmap.icon_res_default).
									error(R.mipmap.icon_res_default).
									dontAnimate().
									into(iv_img);

						break;

					case R.layout.activity_reels_two_pic_item:

						ImageView iv_img1_two = holder.getView(R.id.iv_img1);
						// In every multi-picture layout the first picture is requested at screen
						// width by m_pic_height. The rest are requested as squares:
						// m_pic_width_height1 in three-picture rows and m_pic_width_height2 in
						// four-picture rows.
						Glide.with(_container_).load(mapp.getImageURL(pics.get(0).getPicfile(),1,m_screen_width,m_pic_height)).
								placeholder(R.mipmap.icon_res_default).
								error(R.mipmap.icon_res_default).
								dontAnimate().
								into(iv_img1_two);
						ImageView iv_img2_two = holder.getView(R.id.iv_img2);
						Glide.with(_container_).load(mapp.getImageURL(pics.get(1).getPicfile(),1,m_screen_width,m_pic_height)).
								placeholder(R.mipmap.icon_res_default).
								error(R.mipmap.icon_res_default).
								dontAnimate().
								into(iv_img2_two);
						break;

					case R.layout.activity_reels_three_pic_item:

						ImageView iv_img1_three = holder.getView(R.id.iv_img1);
						Glide.with(_container_).load(mapp.getImageURL(pics.get(0).getPicfile(),1,m_screen_width,m_pic_height)).
								placeholder(R.mipmap.icon_res_default).
								error(R.mipmap.icon_res_default).
								dontAnimate().
								into(iv_img1_three);
						ImageView iv_img2_three = holder.getView(R.id.iv_img2);
						Glide.with(_container_).load(mapp.getImageURL(pics.get(1).getPicfile(),1,m_pic_width_height1,m_pic_width_height1)).
								placeholder(R.mipmap.icon_res_default).
								error(R.mipmap.icon_res_default).
								dontAnimate().
								into(iv_img2_three);
						ImageView iv_img3_three = holder.getView(R.id.iv_img3);
						Glide.with(_container_).load(mapp.getImageURL(pics.get(2).getPicfile(),1,m_pic_width_height1,m_pic_width_height1)).
								placeholder(R.mipmap.icon_res_default).
								error(R.mipmap.icon_res_default).
								dontAnimate().
								into(iv_img3_three);
						break;

					case R.layout.activity_reels_four_pic_item:

						ImageView iv_img1_four = holder.getView(R.id.iv_img1);
						Glide.with(_container_).load(mapp.getImageURL(pics.get(0).getPicfile(),1,m_screen_width,m_pic_height)).
								placeholder(R.mipmap.icon_res_default).
								error(R.mipmap.icon_res_default).
								dontAnimate().
								into(iv_img1_four);
						ImageView iv_img2_four = holder.getView(R.id.iv_img2);
						Glide.with(_container_).load(mapp.getImageURL(pics.get(1).getPicfile(),1,m_pic_width_height2,m_pic_width_height2)).
								placeholder(R.mipmap.icon_res_default).
								error(R.mipmap.icon_res_default).
								dontAnimate().
								into(iv_img2_four);
						ImageView iv_img3_four = holder.getView(R.id.iv_img3);
						Glide.with(_container_).load(mapp.getImageURL(pics.get(2).getPicfile(),1,m_pic_width_height2,m_pic_width_height2)).
								placeholder(R.mipmap.icon_res_default).
								error(R.mipmap.icon_res_default).
								dontAnimate().
								into(iv_img3_four);
						ImageView iv_img4_four = holder.getView(R.id.iv_img4);
						// Only pictures 0 to 3 are shown, even when the list holds more.
						Glide.with(_container_).load(mapp.getImageURL(pics.get(3).getPicfile(),1,m_pic_width_height2,m_pic_width_height2)).
								placeholder(R.mipmap.icon_res_default).
								error(R.mipmap.icon_res_default).
								dontAnimate().
								into(iv_img4_four);
						break;
					default:
						// A layout outside the four returns before any of the shared bindings
						// below run.
						return;
				}

				// The bindings shared by every layout start here: author icon, text fields, follow
				// button, tags, counters and click handlers.
				iv_logo = holder.getView(R.id.iv_logo);
				Glide.with(_container_).load(mapp.getImageURL(item.getAuthoriconfile(),1, m_logo_width_height, m_logo_width_height)).
						placeholder(R.mipmap.icon_logo_user_default).
						error(R.mipmap.icon_logo_user_default).
						dontAnimate().
						into(iv_logo);
				// Only the first show tag is displayed. With none, the label is emptied and
				// hidden, so a recycled row does not keep an old tag.
				final List<String> showtags = item.getShowtags();
				String showtag= "";
				if(showtags == null || showtags.size() == 0){
					showtag = "";
				}else{
					showtag = showtags.get(0);
				}
				holder.setText(R.id.item_original,showtag);
				holder.setVisible(R.id.item_original, StringUtils.NotEmpty(showtag));
				holder.setText(R.id.tv_name,item.getAuthorname());
				holder.setText(R.id.tv_time, DateUtil.getElapsedTime(item.getUpdatetime()));
				// The flag is shown only for a quality status of exactly 100. INVISIBLE keeps the
				// flag's space in the row.
				holder.getView(R.id.iv_flag).setVisibility(item.getQualitystatus() == 100 ? View.VISIBLE:View.INVISIBLE);
				holder.setText(R.id.tv_title,item.getTitle());
				holder.setText(R.id.tv_summary,item.getBrief());
				// The follow button is hidden on the current user's own posts, compared by user
				// id.
				holder.setVisible(R.id.tv_fllow, item.getAuthoruserid()!= mapp.getUserId_2());
				// Text, color and background all switch on issubscribed. The subscribe render
				// steps and the RefreshSubscribeEvent handler update that value before redrawing.
				holder.setText(R.id.tv_fllow, getString(item.issubscribed() ? R.string.homepage_followed : R.string.homepage_willfollow));

				holder.setTextColor(R.id.tv_fllow, ContextCompat.getColor(_context_,item.issubscribed() ? R.color.subscribe_cancel_textcolor : R.color.subscribe_add_textcolor));
				holder.setBackgroundResource(R.id.tv_fllow, item.issubscribed() ? R.drawable.selector_subscribebutton_default: R.drawable.selector_subscribebutton_pressed);

				holder.setOnClickListener(R.id.tv_fllow, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Following needs a non-anonymous login; otherwise the login screen is
						// shown. A subscribed author is unfollowed; any other author is followed,
						// and a subscribe stat event is posted with the author id as text.
						if(mapp.isLogin() && !mapp.isAnonyLogin()){
							if(item.issubscribed()){
								execute_cancelsubscribe(item.getAuthoruserid());
							}else{
								execute_subscribe(item.getAuthoruserid());
								// 订阅事件
								postStatSubscribeEvent(item.getAuthoruserid()+"");
							}
						} else {
							UserLogonShow();
						}
					}
				});

				CFlowLayout ll_tags = holder.getView(R.id.ll_tags);
				List<String> alltags = item.getAlltags();
				TextView tv_tag_first;
				if(alltags == null || alltags.size() == 0){
					ll_tags.setVisibility(View.GONE);
				}else{
					ll_tags.setVisibility(View.VISIBLE);
					// Tags are rebuilt from scratch on every bind, and the old children are
					// removed first so a recycled row does not keep the previous row's tags. A
					// leading "#" label comes first, then one label per tag, each with top padding
					// m_tag_txt_padding and a right gap twice that size.
					ll_tags.removeAllViews();
					tv_tag_first = new TextView(_context_);
					tv_tag_first.setText(String.valueOf("#"));
					tv_tag_first.setPadding(0, m_tag_txt_padding, m_tag_txt_padding * 2, 0);
					tv_tag_first.setTextColor(ContextCompat.getColor(_context_, R.color.reel_index_item_color7));
					tv_tag_first.setTextSize( TypedValue.COMPLEX_UNIT_PX,m_tag_txt_size);
					tv_tag_first.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
					ll_tags.addView(tv_tag_first);
					for(int i=0;i<alltags.size();i++){
						final TextView tv_tag = new TextView(_context_);
						tv_tag.setText(String.valueOf(alltags.get(i)));
						tv_tag.setPadding(0, m_tag_txt_padding, m_tag_txt_padding * 2, 0);
						tv_tag.setTextColor(ContextCompat.getColor(_context_, R.color.reel_index_item_color7));
						tv_tag.setTextSize( TypedValue.COMPLEX_UNIT_PX,m_tag_txt_size);
						tv_tag.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The tag's own text is read at click time and searched with the
								// current sort. The last argument is passed as given.
								TagsReelSearchShow(tv_tag.getText().toString(),m_sort,-1);
							}
						});
						ll_tags.addView(tv_tag);
					}
				}

				//评论
				final TextView tv_reel_comment = holder.getView(R.id.tv_reel_comment);
				// Each counter shows an icon to the left of its number. The flower and favorite
				// icons use their pressed form when the user's own flower or favorite id is
				// non-zero.
				setLogoAndCount(tv_reel_comment,R.mipmap.icon_reel_comment,item.getCommentcnt());

				//点赞
				final TextView tv_reel_praise = holder.getView(R.id.tv_reel_flower);
				setLogoAndCount(tv_reel_praise,item.getMyflowerid() != 0 ? R.mipmap.icon_reel_flower_pressed : R.mipmap.icon_reel_flower_default,item.getFlowercnt());

				//收藏
				final TextView tv_reel_favorites = holder.getView(R.id.tv_reel_favorites);
				setLogoAndCount(tv_reel_favorites,item.getMyfavorid() != 0 ? R.mipmap.icon_reel_favorites_pressed : R.mipmap.icon_reel_favorites_default,item.getFavorcnt());

				holder.setOnClickListener(R.id.tv_reel_favorites, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Favoriting first refetches the folder list. That render step then calls
						// action_exec_favorite with these ids, so login is only checked there.
						execute_postfavdirs(item.getResid(), item.getMyfavorid());
					}
				});

				holder.setOnClickListener(R.id.tv_reel_flower, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mapp.isLogin() && !mapp.isAnonyLogin()){
							int flowerid = item.getMyflowerid();
							// A non-zero flower id means the user already gave one, so the click
							// removes it by that id; zero sends a new flower.
							if(flowerid != 0){
								execute_unpraise(item.getResid(), flowerid);
							}else{
								execute_praise(item.getResid());
							}
						} else {
							UserLogonShow();
						}
					}
				});

				//打开comment列表页面
				holder.setOnClickListener(R.id.tv_reel_comment, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(mapp.isLogin() && !mapp.isAnonyLogin()){
							long itemid = item.getResid();
							// The comment screen opens only for a positive resource id, which is
							// passed as the long extra res_id.
							if(itemid > 0){
								Intent intent_comment = new Intent(context, CResourceCommentActivity.class);
								intent_comment.putExtra("res_id",itemid);
								startActivity(intent_comment);
							}

						} else {
							UserLogonShow();
						}
					}
				});
				//打开user home
				holder.setOnClickListener(R.id.iv_logo, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The author's home page opens only for a positive user id. The name label
						// below does the same.
						if(item.getAuthoruserid() > 0)
							UserHomePageShow(item.getAuthoruserid(), false);
					}
				});
				//打开user home 用户信息
				holder.setOnClickListener(R.id.tv_name, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(item.getAuthoruserid() > 0)
							UserHomePageShow(item.getAuthoruserid(), false);
					}
				});

			}
		};

        // The header is added before setAdapter, which older platform versions require. It is
        // added with null data, so itemClickListener receives null for it and ignores the click.
        m_listView.addHeaderView(headView, null, true);
		m_listView.setHeaderDividersEnabled(false);
		m_listView.setAdapter(m_adapter);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// parent's adapter is the header-wrapping adapter, so position counts the header and
			// getItem maps it to the right Resource, while the header itself gives null.
			Object item = parent.getAdapter().getItem(position);
			if (item != null) {
				Resource reel = (Resource) item;
				String url = reel.getWeburl();
				String title = reel.getTitle();
				long itemid = reel.getResid();
				logger.debug("url=" + url + ", title=" + title
						+ ", resid=" + itemid);
				// Opens the post's web page with its title and id. The remaining arguments are
				// passed as given.
				ViewerShow(url, false, title,true,false,itemid,-1,5);
			}
		}
	};
	/**
	 * setCompoundDrawables draws a drawable with its current bounds, so the bounds are first set
	 * to the drawable's minimum size; without this the icon would not appear. The count is shown
	 * as a plain decimal number.
	 */
	private void setLogoAndCount(TextView textView,int imgid,long count){
		Drawable logo = ContextCompat.getDrawable(_context_,imgid);
		logo.setBounds(0, 0, logo.getMinimumWidth(), logo.getMinimumHeight());
		textView.setCompoundDrawables(logo, null, null, null);
		textView.setText(String.valueOf(count));
	}

	/**
	 * Page index for the pager request. Every refresh path resets it to 0, and each load-more
	 * raises it by one.
	 */
	private int m_rec_start = 0;// 推荐的增量开始
	/**
	 * Also the row count from which the back-to-top button may appear.
	 */
	private final int PAGE_SIZE = 10;// 每次拉取条数
	/**
	 * The last first-visible position seen by onScroll, used to tell the scroll direction.
	 */
	private int oldVisibleItem = 0;

	@Override
	public void post() {

		// Gives the pager listener the message view before the first load, then requests page 0
		// and the type 3 banners.
		logger.debug("post");
		m_rec_start = 0;
		lstn_reelpager.setMessageView(_messageview_);
		execute_postpager(m_sort, m_rec_start, true);
		execute_postbanner(3);
	}

	@Override
	public void onResume() {
		// Posts a page-shown stat event every time the fragment resumes. The ids are fixed values
		// for this page.
		super.onResume();

		// 页面显示事件
		StatEvent stat = new StatEvent();
		stat.setStatid(5);
		stat.setPageid(17);
		stat.setRestype(14);
		stat.setModtype(6);
		postEvent(stat);
		Log.i("statEvent", "[statEvent]:"+stat.toString());
	}

	@Override
	public void _destroy() {
		// Each task field holds only the task most recently started for it, so that task is the
		// one cancelled. The banner autoplay is stopped last.
		super._destroy();
		_destroy_logout();
		destroy_postpager();
		destory_subscribe();
		destory_cancelsubscribe();
		destroy_postbanner();
		destroy_praise();
		destroy_unpraise();
		destroy_favorite();
		destroy_unfavorite();
		destroy_postfavdirs();
		if (autoBrocastManager != null) {
			autoBrocastManager.setBroadcastEnable(false);
		}

	}

	@Override
	protected void on_page_remain(long remain) {
		// 页面停留时长事件-用户
		StatEvent stat = new StatEvent();
		stat.setStatid(3);
		stat.setPageid(17);
		stat.setRestype(14);
		stat.setModtype(6);
		stat.setStaytime(remain);
		postEvent(stat);
		Log.i("statEvent", "[statEvent]:"+stat.toString());
	}

	/**
	 * Only "new" is set here. It is sent as the sort query value and passed on to tag searches.
	 */
	private String m_sort = "new";// new最新 hot最热
	private AsyncTask<Object, Void, ResourcePagerResult> task_reelpager;
	/**
	 * One shared listener serves every page request. preload copies the task's arguments into its
	 * fields, loading sends them as query parameters, and render uses _refresh_ to choose between
	 * replacing and appending rows.
	 */
	private Listener<ResourcePagerResult> lstn_reelpager = new Listener<ResourcePagerResult>() {

		private int _start_;
		private String _sort_;
		private boolean _refresh_;

		@Override
		public void preload(Object... params) throws ZuvException {

			// Every execute_postpager call passes exactly sort, page and refresh, in that order,
			// boxed as String, Integer and Boolean.
			if (params == null || params.length != 3) {
				throw new ZuvException("参数错误.", 16);
			}
			_sort_ = (String) params[0];
			_start_ = (Integer) params[1];
			_refresh_ = (Boolean) params[2];
		}

		@Override
		public ResourcePagerResult loading() throws ZuvException {

			String _url = mapp.getApisURL("/showfield/posts");
			// A TreeMap keeps the query parameters in key order.
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("sort", _sort_);
			_params.put("pagenum", _start_);
			_params.put("pagesize", PAGE_SIZE);
			ProviderCaller<ResourcePagerResult> caller = mapp.getCaller();
			return caller.get(_url, _params, ResourcePagerResult.class);
		}

		@Override
		public void render(ResourcePagerResult result) {

			// Load-more is switched off first, so every failure path leaves it off. Only a
			// successful page with data turns it back on below.
			m_listView.setCanLoadMore(false);// 无更多数据
			if (_refresh_)// 结束下拉刷新
			{
				m_listView.onRefreshComplete();
			} else {// 结束加载更多
				m_listView.onLoadMoreComplete();
			}
			// Hides the message view as soon as rows exist, before the new result is checked.
			if (m_adapter.getCount() > 0) {
				hide();
			}
			if (result != null) {
				if (!result.isSuccess()) {
					message(result.getDescription());
				} else if (result.getData()!=null && result.getData().getTotalcnt() != 0) {
					if (_refresh_) {
						m_adapter.clear();// 刷新时需清空适配器,加载更多时无需清空适配器
					}
					List<Resource> list = result.getData().getDocs();
					if (list != null && !list.isEmpty()) {
						for (Resource resource : list) {
							m_adapter.add(resource);// 刷新时此行代码完成逐条添加至适配器，因此执行clear函数
						}
						m_adapter.notifyDataSetChanged();// 加载数据后需更新适配器
					}
					if (m_adapter.getCount() > 0) {
						hide();
					}
					// More pages remain while the adapter holds fewer rows than the server's
					// total. With a total of 25 and 10 per page, the counts go 10, 20, 25, and
					// load-more turns off after the third page.
					m_listView.setCanLoadMore(m_adapter.getCount() < result.getData().getTotalcnt());
					if (_refresh_) {
						// A refresh jumps back to the first row.
						m_listView.setSelection(0);
					}
				} else {
					// With no data or a zero total, the list is emptied and a no-data message is
					// shown, on load-more as well as on refresh.
					m_adapter.clear();
					m_adapter.notifyDataSetChanged();
					message("暂无数据");
				}
			}

		}
	};

	/**
	 * Each call starts a new task, and task_reelpager keeps only the latest one.
	 */
	protected void execute_postpager(String sort, int start, boolean refresh) {
		/**
		 * Params: sort 资讯排序方式:最新new, 最热hot
		 * Params: start 开始页面索引
		 * Params: refresh 刷新资讯列表
		 */

		task_reelpager = new ProviderConnector<ResourcePagerResult>(_context_, lstn_reelpager).execute(sort,
				start,refresh);
	}

	protected void destroy_postpager() {

		if (task_reelpager != null) {
			logger.debug("runing : " + (task_reelpager.getStatus() == AsyncTask.Status.RUNNING));
			task_reelpager.cancel(true);
		}
	}
	AsyncTask<Object, Void, SubscribeResult> task_subscribe;
	/**
	 * A new listener per request gives each task its own authoruserid, so render compares against
	 * the author that this request was for.
	 */
	private Listener<SubscribeResult> newSubscribeListener() {
		return new Listener<SubscribeResult>() {

		private long authoruserid;

		@Override
		public void preload(Object... params) throws ZuvException {

			if (params == null || params.length != 1) {
				throw new ZuvException("参数错误.", 16);
			}

			// The id must arrive boxed as Long. execute_subscribe passes a long, which autoboxes
			// to Long.
			authoruserid = (Long) params[0];
			}

		@Override
		public SubscribeResult loading() throws ZuvException {

			// Sends a JSON body containing a one-element list of author ids.
			String _url = mapp.getApisURL("/pskb/subscribe/authors");
			Map<String, Object> _params = new TreeMap<String, Object>();
			ArrayList<Long> authoruseridlist = new ArrayList<Long>();
			authoruseridlist.add(authoruserid);
			_params.put("authoruseridlist",authoruseridlist);
			ProviderCaller<SubscribeResult> caller = mapp.getCaller();
			return caller.post_json(_url, _params, SubscribeResult.class);
		}

		@Override
		public void render(SubscribeResult result) {

			if (result != null) {
//			     token失效后首页也要到 登录页面
				if (isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();
				} else if (!result.isSuccess()) {
					toast(result.getDescription());
				} else if (result.getData() != null) {

					ArrayList<SubscribeData.subscribeditem> subitem = result.getData().getItems();
					// The response lists subscribed authors. Only if it includes the requested
					// author are all rows by that author marked subscribed, after which the loop
					// stops; with an empty adapter nothing changes.
					for(SubscribeData.subscribeditem item : subitem){
						if(item.getAuthoruserid() == authoruserid){
							if(m_adapter.getCount() != 0){
								for(int i=0;i<m_adapter.getCount();i++){
									Resource resource = m_adapter.getItem(i);
									if(resource.getAuthoruserid() ==  authoruserid){
										resource.setIssubscribed(true);
									}
								}
								m_adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			}
		}
		};
	}
	AsyncTask<Object, Void, SubscribeResult> task_cancelsubscribe;
	private Listener<SubscribeResult> newCancelSubscribeListener() {
		return new Listener<SubscribeResult>() {

		private long authoruserid;

		@Override
		public void preload(Object... params) throws ZuvException {

			if (params == null || params.length != 1) {
				throw new ZuvException("参数错误.", 16);
			}

			authoruserid = (Long) params[0];
		}

		@Override
		public SubscribeResult loading() throws ZuvException {

			// Unfollowing is a DELETE on the author's own path, with no parameters.
			String _url = mapp.getApisURL("/pskb/subscribe/authors/" + authoruserid);
			Map<String, Object> _params = new TreeMap<String, Object>();
			ProviderCaller<SubscribeResult> caller = mapp.getCaller();
			return caller.delete(_url, _params, SubscribeResult.class);// 取消关注
		}

		@Override
		public void render(SubscribeResult result) {
			if (result != null) {
//			    token失效后首页也要到 登录页面
				if (isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();
				} else if (!result.isSuccess()) {
					toast(result.getDescription());
				} else if (result.isSuccess()) {
					// Matches the same way as the subscribe render step but marks rows
					// unsubscribed. The response still has to list the author for any row to
					// change.
					ArrayList<SubscribeData.subscribeditem> subitem = result.getData().getItems();
					for(SubscribeData.subscribeditem item : subitem){
						if(item.getAuthoruserid() == authoruserid){
							if(m_adapter.getCount() != 0){
								for(int i=0;i<m_adapter.getCount();i++){
									Resource resource = m_adapter.getItem(i);
									if(resource.getAuthoruserid() ==  authoruserid){
										resource.setIssubscribed(false);
									}
								}
								m_adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			}
		}
		};
	}
	private void execute_subscribe(long authoruserid){

		task_subscribe = new ProviderConnector<SubscribeResult>(_context_, newSubscribeListener()).execute(authoruserid);
	}
	protected void destory_subscribe() {

		if (task_subscribe != null) {
			logger.debug("runing : " + (task_subscribe.getStatus() == AsyncTask.Status.RUNNING));
			task_subscribe.cancel(true);
		}
	}
	private void execute_cancelsubscribe(long authoruserid){

		task_cancelsubscribe = new ProviderConnector<SubscribeResult>(_context_, newCancelSubscribeListener()).execute(authoruserid);
	}
	protected void destory_cancelsubscribe() {

		if (task_cancelsubscribe != null) {
			logger.debug("runing : " + (task_cancelsubscribe.getStatus() == AsyncTask.Status.RUNNING));
			task_cancelsubscribe.cancel(true);
		}
	}

	AsyncTask<Object, Void, BannerResult2> task_banner;
	private Listener<BannerResult2> lstn_banner = new Listener<BannerResult2>() {

		private int _postype_;

		@Override
		public void preload(Object... params) throws ZuvException {

			if (params == null || params.length != 1) {
				throw new ZuvException("参数错误.", 16);
			}

			_postype_ = (Integer) params[0];
		}

		@Override
		public BannerResult2 loading() throws ZuvException {

			String _url = mapp.getApisURL("/pskb/banners/app");
			Map<String, Object> _params = new TreeMap<String, Object>();
			// postype comes from execute_postbanner, and every call in this class passes 3.
			_params.put("postype", _postype_);
			ProviderCaller<BannerResult2> caller = mapp.getCaller();
			return caller.get(_url, _params, BannerResult2.class);
		}

		@Override
		public void render(BannerResult2 result) {
			// Failures and empty lists are ignored, so the carousel keeps whatever it showed
			// before.
			if (result != null && result.isSuccess()) // 执行成功
			{
				if (result.getData() != null && result.getData().items!=null && result.getData().items.size()!=0) // 获取数据成功
				{
					// Items are saved to the cache before renderBanner, which reads them back from
					// that cache key rather than from this result.
					mapp.CacheSave("_CACHE_CATALOG_BANNER3", result.getData().items);
					bannerdata = result.getData().items;
					renderBanner();
				}
			}
		}
	};
	private void renderBanner() {

		bannerdata = mapp.CacheLoad("_CACHE_CATALOG_BANNER3", ResourceItemInfo.class);
		if (bannerdata != null && !bannerdata.isEmpty())
			{
			if(autoBrocastManager!=null)
			{
				// The old manager is stopped before a new one is made, so it no longer drives the
				// carousel.
				autoBrocastManager.setBroadcastEnable(false);//取消循环播放，释放资源
			}
			ic_second_head.setVisibility(View.VISIBLE);
			// Old views are cleared so that each banner item maps to exactly one view by index.
			ic_second_head.getViewList().clear();
			for (ResourceItemInfo item : bannerdata) {
				ImageView content = new ImageView(_context_);
				content.setScaleType(ImageView.ScaleType.CENTER_CROP);
				content.setImageResource(R.mipmap.icon_res_default);
				// Each view shows the default icon until its thumbnail loads. An item missing any
				// part of ad.banner.thumbfile is loaded with an empty path.
				String s =item != null && item.ad!=null && item.ad.banner!=null && StringUtils.NotEmpty(item.ad.banner.thumbfile) ? item.ad.banner.thumbfile : "";
				Glide.with(_container_).load(mapp.getImageURL(s)).
						placeholder(R.mipmap.icon_res_default).
						error(R.mipmap.icon_res_default).
						into(content);
				ic_second_head.addViewItem(content);
			}
			ic_second_head.show();
			// A fresh manager starts looping only after all views are added and shown. Its numbers
			// are passed as given.
			autoBrocastManager = new AutoPlayManager(ic_second_head);
			autoBrocastManager.setBroadcastEnable(true);
			autoBrocastManager.setBroadCastTimes(-1);
			autoBrocastManager.setBroadcastTimeIntevel(3000, 3000);
			autoBrocastManager.loop();
		}
	}
	protected void execute_postbanner(int postype) {

		task_banner = new ProviderConnector<BannerResult2>(_context_, lstn_banner).execute(postype);
	}

	protected void destroy_postbanner() {
		if (task_banner != null) {
			logger.debug("runing : " + (task_banner.getStatus() == AsyncTask.Status.RUNNING));
			task_banner.cancel(true);
		}
	}

	private AsyncTask<Object, Void, PraiseIDResult> task_praise;
	private AsyncTask<Object, Void, DelPraiseResult> task_unpraise;
	/**
	 * Sending a flower posts a comment with empty content and isflower set to true.
	 */
	private Listener<PraiseIDResult> lstn_praise = new Listener<PraiseIDResult>() {

		private long _resid_;

		@Override
		public void preload(Object... params) throws ZuvException {

			if (params == null || params.length != 1) {
				throw new ZuvException("参数错误.", 16);
			}

			_resid_ = (Long) params[0];
		}

		@Override
		public PraiseIDResult loading() throws ZuvException {

			String _url = mapp.getApisURL("/pskb/docs/comments");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("resid", _resid_);
			_params.put("content","");
			_params.put("isflower",true);
			ProviderCaller<PraiseIDResult> caller = mapp.getCaller();
			return caller.post_json(_url, _params, PraiseIDResult.class);
		}

		@Override
		public void render(PraiseIDResult result) {

			// Nothing happens unless the response carries data, even for a failure that has a
			// description.
			if (result != null && result.getData() != null) {
//				token失效后首页也要到 登录页面
				if (isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();
				} else if (!result.isSuccess()) {
					toast(result.getDescription());
				} else {
					// Any credits earned are shown in a score toast.
					if(result.getData().getCreditcount() > 0){
						ScoreAnimationToast.makeText(_context_, result.getData().getCreditcount(), 2000).show();
					}
					// The new flower id and count go out as an event, and this fragment's
					// RefreshFlowerEvent handler then updates every row with this resource id.
					postEvent(new RefreshFlowerEvent(_resid_, (int)result.getData().getComid(), result.getData().getNewcount()));
				}
			}
		}
	};
	private Listener<DelPraiseResult> lstn_unpraise = new Listener<DelPraiseResult>() {

		private long _resid_;
		private long _flowerid_;

		@Override
		public void preload(Object... params) throws ZuvException {

			if (params == null || params.length != 2) {
				throw new ZuvException("参数错误.", 16);
			}

			_resid_ = (Long) params[0];
			_flowerid_ = (Long) params[1];
		}

		@Override
		public DelPraiseResult loading() throws ZuvException {

			// Removing a flower deletes the flower comment by its id.
			String _url = mapp.getApisURL("/pskb/docs/comments/" + _flowerid_);
			Map<String, Object> _params = new TreeMap<String, Object>();
			ProviderCaller<DelPraiseResult> caller = mapp.getCaller();
			return caller.delete(_url, _params, DelPraiseResult.class);
		}

		@Override
		public void render(DelPraiseResult result) {
			logger.info("render");
			if (result != null) {
//				token失效后首页也要到 登录页面
				if (isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();
				} else if (!result.isSuccess()) {
					// Failures here go to the message view instead of a toast.
					message(result.getDescription());
				} else {
					// A flower id of 0 in the event makes the row show the default flower icon,
					// and the next click sends a new flower.
					postEvent(new RefreshFlowerEvent(_resid_,0L,result.getData().getNewcount()));
				}
			}
		}
	};

	protected void execute_praise(long resid) {

		task_praise = new ProviderConnector<PraiseIDResult>(_context_, lstn_praise).execute(resid);
	}
	protected void destroy_praise() {

		if (task_praise != null) {
			logger.debug("runing : " + (task_praise.getStatus() == AsyncTask.Status.RUNNING));
			task_praise.cancel(true);
		}
	}
	protected void execute_unpraise(long resid, long flowerid){

		// Both ids are boxed as Long, matching the casts in lstn_unpraise's preload.
		task_unpraise = new ProviderConnector<DelPraiseResult>(_context_, lstn_unpraise).execute(resid, flowerid);
	}
	protected void destroy_unpraise(){

		if (task_unpraise != null) {
			logger.debug("runing : " + (task_unpraise.getStatus() == AsyncTask.Status.RUNNING));
			task_unpraise.cancel(true);
		}
	}
	private AsyncTask<Object, Void, FavoriteIDResult> task_favorite;
	private AsyncTask<Object, Void, DelFavoriteResult> task_unfavorite;
	/**
	 * favoriteId 0 means not yet favorited. If the user has at least one folder, the chooser lets
	 * them pick one; otherwise the post is favorited directly. A non-zero id removes that
	 * favorite, and anonymous or logged-out users get the login screen.
	 */
	private void action_exec_favorite(int favoriteId, int resId){
		if(mapp.isLogin() && !mapp.isAnonyLogin()){
			if(favoriteId == 0 ) {
				logger.info("【收藏操作】");
				if(hasFavDir) {
					logger.info("该用户有新增文件夹");
					FavDirsChooserShow(resId, 3, 0L);
				} else {
					logger.info("该用户无新增文件夹");
					execute_favorite(resId);
				}
			} else{
				logger.info("【取消收藏操作】");
				execute_unfavorite(resId, favoriteId);
			}
		} else {
			UserLogonShow();
		}
	}
	private Listener<FavoriteIDResult> lstn_favorite = new Listener<FavoriteIDResult>() {

		private long _resid_;

		@Override
		public void preload(Object... params) throws ZuvException {
			if (params == null || params.length != 1) {
				throw new ZuvException("参数错误.", 16);
			}

			_resid_ = (Long) params[0];

		}

		@Override
		public FavoriteIDResult loading() throws ZuvException {

			String _url = mapp.getApisURL("/pskb/users/favors");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("resid",_resid_);
			ProviderCaller<FavoriteIDResult> caller = mapp.getCaller();
			return caller.post_json(_url, _params, FavoriteIDResult.class);
		}

		@Override
		public void render(FavoriteIDResult result) {
			if (result != null) {
//				token失效后首页也要到 登录页面
				if (isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();
				} else if (!result.isSuccess()) {
					toast(result.getDescription());
				} else if (result.getData() != null ) {
					// Two events carry the new favorite id and count. RefreshFavoritesEvent
					// updates matching rows here, and RefreshFavsEvent makes this fragment refetch
					// the folder list.
					postEvent(new RefreshFavsEvent(_resid_, true, result.getData().getFavorid(), result.getData().getNewcount()));
					postEvent(new RefreshFavoritesEvent(_resid_, result.getData().getFavorid(), result.getData().getNewcount()));
				}
			}
		}
	};

	private Listener<DelFavoriteResult> lstn_unfavorite = new Listener<DelFavoriteResult>() {

		private long _resid_;
		private long _favoriteid_;

		@Override
		public void preload(Object... params) throws ZuvException {
			if (params == null || params.length != 2) {
				throw new ZuvException("参数错误.", 16);
			}

			_resid_ = (Long) params[0];
			_favoriteid_ = (Long) params[1];

		}

		@Override
		public DelFavoriteResult loading() throws ZuvException {
			String _url = mapp.getApisURL("/pskb/users/favors/" + _favoriteid_);
			Map<String, Object> _params = new TreeMap<String, Object>();
			ProviderCaller<DelFavoriteResult> caller = mapp.getCaller();
			return caller.delete(_url, _params, DelFavoriteResult.class);
		}

		@Override
		public void render(DelFavoriteResult result) {
			if (result != null) {
//				token失效后首页也要到 登录页面
				if (isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();
				} else if (!result.isSuccess()) {
					toast(result.getDescription());
				}else {
					// A favorite id of 0 resets matching rows to not favorited, so the next click
					// favorites again.
					postEvent(new RefreshFavsEvent(_resid_, true, 0, result.getData().getNewcount()));
					postEvent(new RefreshFavoritesEvent(_resid_, 0, result.getData().getNewcount()));
				}
			}
		}
	};
	protected void execute_favorite(long resid){

		task_favorite = new ProviderConnector<FavoriteIDResult>(_context_, lstn_favorite).execute(resid);
	}
	protected void destroy_favorite(){

		if (task_favorite != null) {
			logger.debug("runing : " + (task_favorite.getStatus() == AsyncTask.Status.RUNNING));
			task_favorite.cancel(true);
		}
	}
	protected void execute_unfavorite(long resid, long favoriteid){

		task_unfavorite = new ProviderConnector<DelFavoriteResult>(_context_, lstn_unfavorite).execute(resid, favoriteid);
	}
	protected void destroy_unfavorite(){

		if (task_unfavorite != null) {
			logger.debug("runing : " + (task_unfavorite.getStatus() == AsyncTask.Status.RUNNING));
			task_unfavorite.cancel(true);
		}
	}
	// 获取收藏目录列表
	private AsyncTask<Object, Void, FavorFolderResult> task_favdirpager;
	/**
	 * Fetches up to 200 folders in one page, caches them and updates hasFavDir. A non-zero
	 * resource id then carries on into action_exec_favorite.
	 */
	private Listener<FavorFolderResult> lstn_favdirpager = new Listener<FavorFolderResult>() {

		private int _resid_;
		private int _favorid_;

		@Override
		public void preload(Object... params) throws ZuvException {
			if (params == null || params.length != 2) {
				throw new ZuvException("参数错误.", 16);
			}
			// Both values must arrive boxed as Integer. execute_postfavdirs takes ints, and
			// autoboxing provides that.
			_resid_ = (Integer) params[0];
			_favorid_ = (Integer) params[1];
		}

		@Override
		public FavorFolderResult loading() throws ZuvException {
			String _url = mapp.getApisURL("/pskb/users/favorfolders");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("pagenum", 0);
			_params.put("pagesize", 200);
			ProviderCaller<FavorFolderResult> caller = mapp.getCaller();
			return caller.get(_url, _params, FavorFolderResult.class);
		}

		@Override
		public void render(FavorFolderResult result) {
			if (result != null) {
//				token失效后首页也要到 登录页面
				if (isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();
				} else if (!result.isSuccess()) {
					toast(result.getDescription());
				}else if (result.getData() != null && result.getData().getItems()!=null) {
					hasFavDir = result.getData().getItems().size() > 0;
					mapp.VarSave("fav_dirs", "fav_dirs_identity", result.getData().getItems());
					logger.info("收藏夹列表是否有文件夹"+hasFavDir);

					// Calls from the RefreshFavsEvent handler pass 0, 0 and stop here after
					// refreshing hasFavDir. A row click passes its resource id and goes on to
					// favorite or unfavorite.
					if(_resid_ != 0)
					{
						action_exec_favorite(_favorid_, _resid_);
					}

				}
			}
		}
	};
	protected void execute_postfavdirs(int resid, int favorid) {
		task_favdirpager = new ProviderConnector<FavorFolderResult>(_context_, lstn_favdirpager)
				.execute(resid, favorid);
	}

	protected void destroy_postfavdirs() {
		if (task_favdirpager != null) {
			logger.debug("runing : " + (task_favdirpager.getStatus() == AsyncTask.Status.RUNNING));
			task_favdirpager.cancel(true);
		}
	}

	private CListView.OnCustomScrollListener onCustomScrollListener = new CListView.OnCustomScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView pView, int pScrollState) {
			//如果滑动到最顶端
			if(m_listView.getFirstVisiblePosition() == 0){
				// At the top, the back-to-top button is hidden. Anywhere else it is shown only
				// once at least PAGE_SIZE rows are loaded.
				m_img_top.setVisibility(View.GONE);
			}else{
				if(m_adapter.getCount() >= PAGE_SIZE){
					m_img_top.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Scrolling down, for example first visible 3 to 5, hides the title. Scrolling up, 5
			// to 4, shows it. No change leaves it as it is.
			if(firstVisibleItem > oldVisibleItem){
				titleView.setVisibility(View.GONE);
			}
			if(firstVisibleItem < oldVisibleItem){
				titleView.setVisibility(View.VISIBLE);
			}
			oldVisibleItem = firstVisibleItem;
		}
	};

	public void onEventMainThread(RefreshSubscribeEvent event) {
		// Applies a follow-state change made elsewhere to every row by that author.
		if(m_adapter.getCount() != 0){
			Resource resource;
			for(int i=0;i<m_adapter.getCount();i++){
				resource = m_adapter.getItem(i);
				if(resource != null){
					if(resource.getAuthoruserid() == event.getUserid()){
						resource.setIssubscribed(event.isSubscribestate());
					}
				}
			}
			m_adapter.notifyDataSetChanged();
		}
	}

	public void onEventMainThread(SendReelSuccessEvent event) {
		// After a new post, shows the title, reloads page 0 and returns the list to its top with
		// the same stack-from-bottom toggle the back-to-top button uses.
		if (event != null) {
			titleView.setVisibility(View.VISIBLE);
			m_rec_start = 0;
			execute_postpager(m_sort, m_rec_start, true);
			if(!m_listView.isStackFromBottom()){
				m_listView.setStackFromBottom(true);
			}
			m_listView.setStackFromBottom(false);
		}
	}

	public void onEventMainThread(RefreshFavoritesEvent event) {
		// Copies the favorite id and count into every row whose resource id matches the event's.
		if(event != null && !(m_adapter.getCount() == 0)) {
			Resource resource;
			for(int i=0;i<m_adapter.getCount();i++){
				resource = m_adapter.getItem(i);
				if(resource != null){
					if(resource.getResid() == event.getResId()){
						resource.setMyfavorid((int)event.getMyFavoritesId());
						resource.setFavorcnt(event.getFavoritesCount());
					}
				}
			}

			m_adapter.notifyDataSetChanged();
		}
	}

	public void onEventMainThread(RefreshFlowerEvent event) {
		// Events for resource id 0 are ignored, as is an empty list.
		if(event != null && event.getResId() != 0 && !(m_adapter.getCount() == 0)) {
			Resource resource;
			for(int i=0;i<m_adapter.getCount();i++){
				resource = m_adapter.getItem(i);
				if(resource != null){
					if(resource.getResid() == event.getResId()){
						resource.setMyflowerid((int)event.getMyFlowerId());
						resource.setFlowercnt(event.getFlowerCount());
					}
				}
			}

			m_adapter.notifyDataSetChanged();
		}
	}

	public void onEventMainThread(RefreshCommentCntEvent event) {
		// Updates the comment count of every row whose resource id matches the event's.
		if(event != null && event.getResId() != 0 && !(m_adapter.getCount() == 0)) {
			Resource resource;
			for(int i=0;i<m_adapter.getCount();i++){
				resource = m_adapter.getItem(i);
				if(resource != null){
					if(resource.getResid() == event.getResId()){
						resource.setCommentcnt((int)event.getCommentCount());
					}
				}
			}

			m_adapter.notifyDataSetChanged();
		}
	}

	public void onEventMainThread(RefreshFavsEvent event) {
		// Refetches folders only for common or third-party logins. Passing 0, 0 keeps the folder
		// render step from starting a favorite action.
		if(mapp.isCommonLogin() || mapp.isThirdLogin()) {
			execute_postfavdirs(0, 0);
		}
	}

	@Override
	public void onEventMainThread(UserLogonedEvent event) {

		logger.info("user logon");
		m_rec_start = 0;
		execute_postpager(m_sort, m_rec_start, true);
	}
}
