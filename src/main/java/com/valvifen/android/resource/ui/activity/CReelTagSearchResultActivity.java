/*
 * Shows a paged, pull-to-refresh list of resources that match one tag string and sort order taken
 * from the launching intent, and lets the user follow authors, send or withdraw flowers, add or
 * remove favorites, open comments and share the tag page. Each server call runs as a
 * ProviderConnector task whose Listener unpacks the execute arguments in preload, makes the
 * request in loading and applies the reply in render. Successful actions post events, and the
 * onEventMainThread handlers at the end copy the new state into the matching Resource rows and
 * redraw the adapter. rend must run before bind and post, since they rely on m_adapter and m_tags,
 * which rend sets up. _destroy cancels the last task started for each kind of request.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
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

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.RefreshCommentCntEvent;
import com.valvifen.android.resource.event.RefreshFavoritesEvent;
import com.valvifen.android.resource.event.RefreshFavsEvent;
import com.valvifen.android.resource.event.RefreshFlowerEvent;
import com.valvifen.android.resource.event.RefreshSubscribeEvent;
import com.valvifen.android.resource.event.UIHotDotEvent;
import com.valvifen.android.resource.event.UserLogonedEvent;
import com.valvifen.android.resource.persist.PushMsg;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.persist.FavorFolderData;
import com.valvifen.android.resource.ui.persist.SubscribeData;
import com.valvifen.android.resource.ui.persist.TagResourcePagerData;
import com.valvifen.android.resource.ui.result.DelFavoriteResult;
import com.valvifen.android.resource.ui.result.DelPraiseResult;
import com.valvifen.android.resource.ui.result.FavorFolderResult;
import com.valvifen.android.resource.ui.result.FavoriteIDResult;
import com.valvifen.android.resource.ui.result.PraiseIDResult;
import com.valvifen.android.resource.ui.result.SubscribeResult;
import com.valvifen.android.resource.ui.result.TagResourcePagerResult;
import com.valvifen.android.resource.ui.view.CFlowLayout;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.DateUtil;
import com.valvifen.android.resource.utility.ScoreAnimationToast;
import com.valvifen.android.resource.utility.ShareSDKUtils;
import com.valvifen.android.widget.clistview.CListView;
import com.mob.tools.utils.UIHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CReelTagSearchResultActivity extends CBaseCommonActivity {
    private final static Logger logger = LoggerFactory.getLogger(CReelTagSearchResultActivity.class);

    private TitleBar _titlebar_;
    private CMessageView _messageview_;
    private ImageView m_img_top;
    private CListView m_listView;
    private ZuvMultiAdapter<Resource> m_adapter;
    /**
     * Each task field holds only the most recently started task of its kind, so the matching
     * destroy method cancels that one.
     */
    private AsyncTask<Object, Void, FavorFolderResult> task_favdirpager;
    private AsyncTask<Object, Void, PraiseIDResult> task_praise;
    private AsyncTask<Object, Void, DelPraiseResult> task_unpraise;
    private AsyncTask<Object, Void, FavoriteIDResult> task_favorite;
    private AsyncTask<Object, Void, DelFavoriteResult> task_unfavorite;
    private int m_logo_width_height;        //头像宽与高
    private int m_tag_txt_padding;          //标签之间间隔
    private int m_tag_txt_size;
    /**
     * Stays 0 when prev finds no _container_; used as the width passed for the first picture of
     * multi-picture rows.
     */
    private int m_screen_width;
    private int m_pic_height;               //一张图、二张图高
    private int m_pic_width_height1;         //三张图 宽高
    private int m_pic_width_height2;         //四张图 宽高

    private static final int ITEM_ONE_PIC = 1;      //一张图
    private static final int ITEM_TWO_PIC = 2;      //二张图
    private static final int ITEM_THREE_PIC = 3;    //三张图
    private static final int ITEM_FOUR_PIC = 4;     //四张图

    /**
     * Message codes that PlatListener sends through UIHandler so handleMessage can pick the toast
     * text.
     */
    private static final int SHARE_CALLBACK_MSG_CANCEL = 17;
    private static final int SHARE_CALLBACK_MSG_COMPLETE = 18;
    private static final int SHARE_CALLBACK_MSG_ERROR = 19;

    /**
     * Set by the folder listener when the user has at least one favorites folder;
     * action_exec_favorite reads it to choose between the folder chooser and a direct favorite.
     * Keeps its last value when a folder reply has no items list.
     */
    private boolean hasFavDir = false;

    private String m_tags;      //标签
    /**
     * rend replaces this with the intent's sort extra, which is null when absent, so rend restores
     * "new" for a missing or empty value.
     */
    private String m_sort = "new";      //排序类型

    /**
     * Notification id from the launching intent; 0, the default when the extra is absent, makes
     * rend skip cancelling and read-marking.
     */
    private int m_notiid;

    /**
     * Page index sent as pagenum, not a row offset: refresh resets it to 0 and each load-more adds
     * 1, so the third request after a refresh sends pagenum 2 with pagesize 10.
     */
    private int m_rec_start = 0;
    private final int PAGE_SIZE = 10;

    /**
     * Share text, image and link, filled from each successful page reply; proc_share supplies
     * defaults for any that are still empty.
     */
    private String m_title;
    private String m_content;
    private String m_imgurl;
    private String m_url;

    /**
     * Reads the pixel sizes for avatars, tags and pictures and the notification id that convert
     * and rend use later, and initialises ShareSDK before proc_share can call
     * ShareSDKUtils.showShare.
     */
    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        ShareSDK.initSDK(this);
        setStopLoadDataOnPause(true);
        m_logo_width_height = ((int) getResources().getDimensionPixelSize(R.dimen.reel_index_logo_width_height));
        m_tag_txt_padding = ((int) getResources().getDimensionPixelSize(R.dimen.reel_index_spacing14));
        m_tag_txt_size = (int) getResources().getDimensionPixelSize(R.dimen.reel_index_text_size3);

        // The screen width comes from _container_'s default display; without a container
        // m_screen_width stays 0.
        if (_container_ != null) {
            Display display = _container_.getWindowManager().getDefaultDisplay();
            m_screen_width = display.getWidth();
        }
        m_pic_height = (int) getResources().getDimensionPixelSize(R.dimen.reel_index_pic_height1);
        m_pic_width_height1 = (int) getResources().getDimensionPixelSize(R.dimen.reel_index_pic_height2);
        m_pic_width_height2 = (int) getResources().getDimensionPixelSize(R.dimen.reel_index_pic_height3);

        m_notiid = getIntent().getIntExtra("notiid", 0);
    }

    /**
     * Layout for this screen; find looks up its title_bar, loading, img_top and lv_reels views.
     */
    @Override
    protected int layoutResourceId() {
        return R.layout.activity_reels_tag_search_result;
    }

    @Override
    public void find() {
        _titlebar_ = (TitleBar) getView(R.id.title_bar);
        _messageview_ = (CMessageView) getView(R.id.loading);
        m_img_top = (ImageView) getView(R.id.img_top);
        m_listView = (CListView) getView(R.id.lv_reels);
    }

    /**
     * Reads the tag and sort from the intent, sets up the title bar and builds the multi-layout
     * adapter; it loads no data, which post starts.
     */
    @Override
    public void rend() {
        // When opened with a notification id, cancels that notification, marks the stored PushMsg
        // with the same notiid as read (readed = 1) and posts a UIHotDotEvent.
        if (m_notiid > 0) {
            mapp.notifierCancel(m_notiid);
            mapp.DbSave(PushMsg.class, String.format("readed = %s", 1), String.format("notiid = %s", m_notiid));
            postEvent(new UIHotDotEvent(true));
        }
        m_tags = getIntent().getStringExtra("tags");
        m_sort = getIntent().getStringExtra("sort");

        if (StringUtils.IsEmpty(m_sort)) {
            m_sort = "new";
        }

        logger.info("m_tags=" + m_tags + ", m_sort=" + m_sort);

        _titlebar_.setVisibility(View.VISIBLE, View.VISIBLE);
        _titlebar_.setTitleText(m_tags);
        _titlebar_.setBtnLeftImage(R.mipmap.icon_titlebar_back);

        //分享
        _titlebar_.setBtnRight(R.string.share);

        // ZuvMultiAdapter picks a row layout and a view type from the picture count through this
        // support object; the two switches stay in step so each layout id always pairs with the
        // same type.
        m_adapter = new ZuvMultiAdapter<Resource>(_context_, null, new ZuvMultiAdapterSupport<Resource>() {
            @Override
            public int getLayoutId(int position, Resource res) {
                int layoutId = R.layout.activity_reels_one_pic_item;
                List<Resource.PicItem> pics = res.getPictures();
                // A null or empty picture list uses the one-picture layout, where convert shows
                // the default image.
                if (null == pics || pics.size() == 0) return layoutId;

                switch (pics.size()) {
                    case ITEM_ONE_PIC:  //一张图
                        layoutId = R.layout.activity_reels_one_pic_item;
                        break;
                    case ITEM_TWO_PIC:  //二张图
                        layoutId = R.layout.activity_reels_two_pic_item;
                        break;
                    case ITEM_THREE_PIC:  //三张图
                        layoutId = R.layout.activity_reels_three_pic_item;
                        break;
                    case ITEM_FOUR_PIC:   //四张图
                        layoutId = R.layout.activity_reels_four_pic_item;
                        break;
                    // Five or more pictures share the four-picture layout; convert fills only the
                    // first four, so a fifth or later picture is not shown.
                    default:
                        layoutId = R.layout.activity_reels_four_pic_item;
                        break;

                }
                return layoutId;
            }

            // getItemViewType returns 1 to 4, so a count of 5 keeps every type below the count.
            @Override
            public int getViewTypeCount() {
                return 5;
            }

            @Override
            public int getItemViewType(int position, Resource res) {
                // Type 1 for no pictures matches getLayoutId, which also gives the one-picture
                // layout in that case.
                int type = 1;
                List<Resource.PicItem> pics = res.getPictures();
                if (null == pics || pics.size() == 0) return type;

                switch (pics.size()) {
                    case ITEM_ONE_PIC:  //一张图
                        type = ITEM_ONE_PIC;
                        break;
                    case ITEM_TWO_PIC:  //二张图
                        type = ITEM_TWO_PIC;
                        break;
                    case ITEM_THREE_PIC:  //三张图
                        type = ITEM_THREE_PIC;
                        break;
                    case ITEM_FOUR_PIC:   //四张图
                        type = ITEM_FOUR_PIC;
                        break;
                    default:
                        type = ITEM_FOUR_PIC;
                        break;

                }
                return type;
            }
        }


        ) {
            // Binds one row: pictures by layout first, then the author line, follow button, tags
            // and the comment, flower and favorite counters with their click handlers. Rows are
            // recycled, so each view is set on every call rather than only when a value is
            // present.
            @Override
            public void convert(ZuvViewHolder holder, final Resource item) {

                //一张或者的多张图片的情况
                List<Resource.PicItem> pics = item.getPictures() == null ? new ArrayList<Resource.PicItem>() : item.getPictures();
                logger.info("pics size:" + pics.size());
                // The switch is on the layout id chosen by getLayoutId, so the picture count here
                // fits the layout; for example three pictures reach the three-picture branch and
                // read indices 0 to 2.
                switch (holder.getLayoutId()) {
                    case R.layout.activity_reels_one_pic_item:
                        ImageView imageView = holder.getView(R.id.iv_img);
                        // With no pictures the default icon is set and break skips the Glide load,
                        // but the rest of the row is still bound.
                        if (pics.size() == 0) {
                            holder.setImageResource((Activity) _container_, R.id.iv_img, (Object) R.mipmap.icon_res_default);
                            break;
                        }
                        // The single picture is passed to getImageURL without width and height,
                        // unlike the sized requests in the other layouts.
                        Glide.with((Activity) _container_).load(mapp.getImageURL(pics.get(0).getPicfile(), 1)).placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).dontAnimate().into(imageView);

                        break;
                    case R.layout.activity_reels_two_pic_item:
                        ImageView iv_img1_two = holder.getView(R.id.iv_img1);
                        // In every multi-picture layout the first picture is requested at screen
                        // width by m_pic_height; the other pictures use a square size chosen by
                        // layout.
                        Glide.with((Activity) _container_).load(mapp.getImageURL(pics.get(0).getPicfile(), 1, m_screen_width, m_pic_height)).placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).dontAnimate().into(iv_img1_two);
                        ImageView iv_img2_two = holder.getView(R.id.iv_img2);
                        Glide.with((Activity) _container_).load(mapp.getImageURL(pics.get(1).getPicfile(), 1, m_screen_width, m_pic_height)).placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).dontAnimate().into(iv_img2_two);

                        break;
                    case R.layout.activity_reels_three_pic_item:
                        ImageView iv_img1_three = holder.getView(R.id.iv_img1);
                        Glide.with((Activity) _container_).load(mapp.getImageURL(pics.get(0).getPicfile(), 1, m_screen_width, m_pic_height)).placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).dontAnimate().into(iv_img1_three);
                        ImageView iv_img2_three = holder.getView(R.id.iv_img2);
                        // The second and third pictures of the three-picture layout use the square
                        // size m_pic_width_height1.
                        Glide.with((Activity) _container_).load(mapp.getImageURL(pics.get(1).getPicfile(), 1, m_pic_width_height1, m_pic_width_height1)).placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).dontAnimate().into(iv_img2_three);
                        ImageView iv_img3_three = holder.getView(R.id.iv_img3);
                        Glide.with((Activity) _container_).load(mapp.getImageURL(pics.get(2).getPicfile(), 1, m_pic_width_height1, m_pic_width_height1)).placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).dontAnimate().into(iv_img3_three);

                        break;
                    case R.layout.activity_reels_four_pic_item:
                        ImageView iv_img1_four = holder.getView(R.id.iv_img1);
                        Glide.with((Activity) _container_).load(mapp.getImageURL(pics.get(0).getPicfile(), 1, m_screen_width, m_pic_height)).placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).dontAnimate().into(iv_img1_four);
                        ImageView iv_img2_four = holder.getView(R.id.iv_img2);
                        // The three smaller pictures of the four-picture layout use the square
                        // size m_pic_width_height2.
                        Glide.with((Activity) _container_).load(mapp.getImageURL(pics.get(1).getPicfile(), 1, m_pic_width_height2, m_pic_width_height2)).placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).dontAnimate().into(iv_img2_four);
                        ImageView iv_img3_four = holder.getView(R.id.iv_img3);
                        Glide.with((Activity) _container_).load(mapp.getImageURL(pics.get(2).getPicfile(), 1, m_pic_width_height2, m_pic_width_height2)).placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).dontAnimate().into(iv_img3_four);
                        ImageView iv_img4_four = holder.getView(R.id.iv_img4);
                        Glide.with((Activity) _container_).load(mapp.getImageURL(pics.get(3).getPicfile(), 1, m_pic_width_height2, m_pic_width_height2)).placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).dontAnimate().into(iv_img4_four);
                        break;
                    // An unknown layout id returns before the author line, tags and counters are
                    // bound.
                    default:
                        logger.info("非法数据");
                        return;

                }


                // The avatar URL is requested at the square logo size, with the default user icon
                // as fallback.
                holder.setImageResource((Activity) _container_, R.id.iv_logo, (Object) mapp.getImageURL(item.getAuthoriconfile(), 1, m_logo_width_height, m_logo_width_height), R.mipmap.icon_logo_user_default);
                holder.setText(R.id.tv_name, item.getAuthorname());
                // Shows the time since updatetime as formatted by DateUtil.getElapsedTime.
                holder.setText(R.id.tv_time, DateUtil.getElapsedTime(item.getUpdatetime()));
                // The flag shows only when qualitystatus equals 100; INVISIBLE rather than GONE
                // keeps its space in the row.
                holder.getView(R.id.iv_flag).setVisibility(item.getQualitystatus() == 100 ? View.VISIBLE : View.INVISIBLE);
                holder.setText(R.id.tv_title, item.getTitle());
                holder.setVisible(R.id.item_original, item.isSfIsOrig());
                holder.setText(R.id.tv_summary, item.getBrief());
                //关注按钮
                holder.setVisible(R.id.tv_fllow, item.getAuthoruserid() != mapp.getUserId_2());
                // The follow button is hidden on rows whose author id equals mapp.getUserId_2();
                // its text, colour and background all switch on issubscribed, so a row redrawn
                // after a follow or cancel shows the new state.
                holder.setText(R.id.tv_fllow, getString(item.issubscribed() ? R.string.homepage_followed : R.string.homepage_willfollow));
                holder.setTextColor(R.id.tv_fllow, ContextCompat.getColor(_context_, item.issubscribed() ? R.color.subscribe_cancel_textcolor : R.color.subscribe_add_textcolor));
                holder.setBackgroundResource(R.id.tv_fllow, item.issubscribed() ? R.drawable.selector_subscribebutton_default : R.drawable.selector_subscribebutton_pressed);
                // Only a logged-in, non-anonymous user can follow; others get the logon screen.
                // The current issubscribed value chooses between cancel and subscribe, and a new
                // follow also calls postStatSubscribeEvent with the author id as a string.
                holder.setOnClickListener(R.id.tv_fllow, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mapp.isLogin() && !mapp.isAnonyLogin()) {
                            TextView tv_fllow = (TextView) holder.getConvertView().findViewById(R.id.tv_fllow);
                            if (item.issubscribed()) {
                                execute_cancelsubscribe(item.getAuthoruserid(), tv_fllow);
                            } else {
                                execute_subscribe(item.getAuthoruserid(), tv_fllow);
                                postStatSubscribeEvent(item.getAuthoruserid() + "");
                            }
                        } else {
                            UserLogonShow();
                        }
                    }
                });

                CFlowLayout ll_tags = (CFlowLayout) holder.getView(R.id.ll_tags);
                List<String> alltags = item.getAlltags();

                // Rows without tags hide the flow layout entirely.
                if (alltags == null || alltags.size() == 0) {
                    ll_tags.setVisibility(View.GONE);
                } else {
                    ll_tags.setVisibility(View.VISIBLE);
                    // A recycled row still holds the tag views of its previous item, so they are
                    // removed before the new tags are added.
                    ll_tags.removeAllViews();
                    // A leading "#" label uses the same padding, colour and size as the tags; its
                    // click listener does nothing.
                    TextView tv_tag_first = new TextView(_context_);
                    tv_tag_first.setText(String.valueOf("#"));
                    tv_tag_first.setPadding(0, m_tag_txt_padding, m_tag_txt_padding * 2, 0);
                    tv_tag_first.setTextColor(ContextCompat.getColor(_context_, R.color.reel_index_item_color7));
                    tv_tag_first.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_tag_txt_size);

                    tv_tag_first.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

                    ll_tags.addView(tv_tag_first);
                    for (int i = 0; i < alltags.size(); i++) {
                        final TextView tv_tag = new TextView(_context_);
                        tv_tag.setText(String.valueOf(alltags.get(i)));
                        tv_tag.setPadding(0, m_tag_txt_padding, m_tag_txt_padding * 2, 0);
                        tv_tag.setTextColor(ContextCompat.getColor(_context_, R.color.reel_index_item_color7));
                        tv_tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_tag_txt_size);

                        // Tapping a tag opens another instance of this activity for that one tag,
                        // keeping the current sort.
                        tv_tag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(_context_, CReelTagSearchResultActivity.class);
                                intent.putExtra("tags", tv_tag.getText().toString());
                                intent.putExtra("sort", m_sort);
                                startActivity(intent);
                            }
                        });
                        ll_tags.addView(tv_tag);
                    }
                }
                /* 处理评论、鲜花、收藏布局 -Start*/
                TextView tv_reel_comment = (TextView) holder.getView(R.id.tv_reel_comment);
                // Each counter shows an icon to the left of its number; flower and favorite use
                // the pressed icon when the user's own id for that item is non-zero.
                CReelTagSearchResultActivity.this.setLogoAndCount(tv_reel_comment, R.mipmap.icon_reel_comment, item.getCommentcnt());
                TextView tv_reel_flower = (TextView) holder.getView(R.id.tv_reel_flower);
                CReelTagSearchResultActivity.this.setLogoAndCount(tv_reel_flower, 0 != item.getMyflowerid() ? R.mipmap.icon_reel_flower_pressed : R.mipmap.icon_reel_flower_default, item.getFlowercnt());
                TextView tv_reel_favorites = (TextView) holder.getView(R.id.tv_reel_favorites);
                CReelTagSearchResultActivity.this.setLogoAndCount(tv_reel_favorites, 0 != item.getMyfavorid() ? R.mipmap.icon_reel_favorites_pressed : R.mipmap.icon_reel_favorites_default, item.getFavorcnt());
                // A favorite tap first fetches the user's folders; the folder listener then calls
                // action_exec_favorite with this resid and favor id, which checks login and picks
                // add, choose-folder or remove.
                holder.setOnClickListener(R.id.tv_reel_favorites, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        execute_postfavdirs(item.getResid(), item.getMyfavorid());
                    }
                });
                holder.setOnClickListener(R.id.tv_reel_flower, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A non-zero myflowerid is the id of the user's own flower, so the tap
                        // withdraws it; 0 sends a new one.
                        if (mapp.isLogin() && !mapp.isAnonyLogin()) {
                            int flowerid = item.getMyflowerid();
                            if (0 != flowerid) {
                                execute_unpraise(item.getResid(), flowerid);
                            } else {
                                execute_praise(item.getResid());
                            }
                        } else {
                            UserLogonShow();
                        }
                    }
                });

                holder.setOnClickListener(R.id.tv_reel_comment, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mapp.isLogin() && !mapp.isAnonyLogin()) {
                            long itemid = item.getResid();
                            // Comments open only for a positive resid, passed as a long extra
                            // named res_id.
                            if (itemid > 0) {
                                Intent intent_comment = new Intent(context, CResourceCommentActivity.class);
                                intent_comment.putExtra("res_id", itemid);
                                startActivity(intent_comment);
                            }
                        } else {
                            UserLogonShow();
                        }

                    }
                });

                // Both the avatar and the name open the author's home page when the author id is
                // positive.
                holder.setOnClickListener(R.id.iv_logo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.getAuthoruserid() > 0) {
                            UserHomePageShow(item.getAuthoruserid(), false);
                        }
                    }
                });

                holder.setOnClickListener(R.id.tv_name, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.getAuthoruserid() > 0) {
                            UserHomePageShow(item.getAuthoruserid(), false);
                        }
                    }
                });
                /* 处理评论、鲜花、收藏布局 - End*/
            }

        };

        m_listView.setAdapter(m_adapter);

    }

    /**
     * Attaches the title bar, row, refresh, load-more and scroll handlers; every load goes through
     * execute_postpager with the m_tags and m_sort set in rend.
     */
    @Override
    public void bind() {
        _titlebar_.setBtnLeftOnclickListener(clickListener);
        _titlebar_.setBtnRightOnclickListener(clickListener);
        m_listView.setOnItemClickListener(itemClickListener);
        m_listView.setOnRefreshListener(new CListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from page 0 and passes refresh true so render replaces
                // the rows.
                m_rec_start = 0;
                execute_postpager(m_tags, m_sort, m_rec_start, true);
            }
        });

        m_listView.setOnLoadListener(new CListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more asks for the next page and passes refresh false so render appends to
                // the rows already shown.
                m_rec_start++;
                execute_postpager(m_tags, m_sort, m_rec_start, false);
            }
        });

        // The message view's retry behaves like pull-to-refresh.
        _messageview_.setOnRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_rec_start = 0;
                execute_postpager(m_tags, m_sort, m_rec_start, true);
            }
        });

        m_listView.setOnCustomScrollListener(onCustomScrollListener);
        // Back to top: the list is left with stackFromBottom false and the button hidden until the
        // scroll listener shows it again.
        m_img_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //置顶操作
                if (!m_listView.isStackFromBottom()) {
                    m_listView.setStackFromBottom(true);
                }
                m_listView.setStackFromBottom(false);
                m_img_top.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Starts the first load from page 0, after giving lstn_reelpager the message view.
     */
    @Override
    public void post() {
        logger.info("post");
        m_rec_start = 0;
        lstn_reelpager.setMessageView(_messageview_);
        execute_postpager(m_tags, m_sort, m_rec_start, true);
    }

    /**
     * Cancels the logout task and the last task of each of the eight request kinds started here.
     */
    @Override
    public void _destroy() {
        super._destroy();
        _destroy_logout();
        destroy_postpager();
        destory_subscribe();
        destory_cancelsubscribe();
        destroy_praise();
        destroy_unpraise();
        destroy_favorite();
        destroy_unfavorite();
        destroy_postfavdirs();
    }

    /**
     * Only the logout task and the page load are cancelled here; follow, flower and favorite tasks
     * are left running.
     */
    @Override
    public void cancel_loaddata() {
        super.cancel_loaddata();
        _destroy_logout();
        destroy_postpager();
    }

    /**
     * One listener serves every page request, so its fields hold the arguments of the latest
     * execute_postpager call.
     */
    private Listener<TagResourcePagerResult> lstn_reelpager = new Listener<TagResourcePagerResult>() {

        private String _tags_;
        private String _sort_;
        private int _start_;
        private boolean _refresh_;

        @Override
        public void preload(Object... params) throws ZuvException {
            // The arguments must be exactly tags, sort, page index and refresh flag, in the order
            // execute_postpager passes them; any other count throws with code 16.
            if (params == null || params.length != 4) {
                throw new ZuvException("参数错误.", 16);
            }
            _tags_ = (String) params[0];
            _sort_ = (String) params[1];
            _start_ = (Integer)params[2];
            _refresh_ = (Boolean) params[3];
        }

        @Override
        public TagResourcePagerResult loading() throws ZuvException {
            // GETs posts by tag with the tag string, sort, page index and fixed page size; TreeMap
            // keeps the parameters in key order.
            String _url = mapp.getApisURL("/showfield/postsbytag");
            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("tags", _tags_);
            _params.put("sort", _sort_);
            _params.put("pagenum", _start_);
            _params.put("pagesize", PAGE_SIZE);

            ProviderCaller<TagResourcePagerResult> caller = mapp.getCaller();
            return caller.get(_url, _params, TagResourcePagerResult.class);
        }

        @Override
        public void render(TagResourcePagerResult result) {
            // Load-more is switched off first and only switched back on at the end of a successful
            // non-empty reply, so a failed or empty reply leaves it off.
            m_listView.setCanLoadMore(false);
            // Stops whichever indicator started this request: the refresh header for a refresh,
            // the load-more footer otherwise.
            if (_refresh_) {
                m_listView.onRefreshComplete();
            } else {
                m_listView.onLoadMoreComplete();
            }
            // If rows are already shown, the message view is hidden even when this reply turns out
            // to fail.
            if (m_adapter.getCount() > 0) {
                hide();
            }
            // A null reply stops here, after the indicators, leaving the rows as they were.
            if (result == null) return;
            if (!result.isSuccess()) {
                message(result.getDescription());
            } else {
                TagResourcePagerData data = result.getData();
                // A total of zero clears all rows, even on a load-more, and shows the empty
                // message.
                if (data == null || data.getTotalcnt() == 0) {
                    m_adapter.clear();
                    m_adapter.notifyDataSetChanged();
                    message("暂无数据");
                } else {
                    // Refresh replaces the rows; load-more keeps them and appends.
                    if (_refresh_) m_adapter.clear();

                    // The share title falls back to a fixed title and the content to the tag
                    // string; the image falls back to a fixed logo URL and the link to empty,
                    // which proc_share later replaces.
                    m_title = StringUtils.NotEmpty(data.getSharetitle()) ? data.getSharetitle() : "作品秀标签分享";
                    m_content = StringUtils.NotEmpty(data.getSharetitle()) ? data.getSharetitle() : _tags_;
                    // A server share picture is requested at 96 by 96.
                    m_imgurl = StringUtils.NotEmpty(data.getSharepic()) ? mapp.getImageURL(data.getSharepic(), 1, 96, 96) : "http://www.share-site.example/img/logo.png";
                    m_url = StringUtils.NotEmpty(data.getShareurl()) ? data.getShareurl() : "";
                    logger.info("m_title=" + m_title + ", m_content=" + m_content + ", m_imgurl=" + m_imgurl + ", m_url=" + m_url);

                    List<Resource> list = data.getDocs();
                    if (list != null && !list.isEmpty()) {
                        for (Resource resource : list) {
                            m_adapter.add(resource);
                        }
                        m_adapter.notifyDataSetChanged();
                    }
                    if (m_adapter.getCount() > 0) hide();

                    // More pages are allowed while fewer rows are held than the server total. With
                    // a total of 25: page 0 gives 10 rows, page 1 gives 20, page 2 gives 25 and
                    // load-more switches off.
                    m_listView.setCanLoadMore(m_adapter.getCount() < result.getData().getTotalcnt());
                    // After a refresh the list scrolls to its first row.
                    if (_refresh_) m_listView.setSelection(0);
                }

            }
        }

    };

    /**
     * Starts a page request; the four arguments must match what lstn_reelpager.preload unpacks.
     */
    protected void execute_postpager(String tags, String sort, int start, boolean refresh) {
        task_reelpager = new ProviderConnector<TagResourcePagerResult>(_context_, lstn_reelpager).execute(tags, sort, start, refresh);
    }

    protected void destroy_postpager() {
        if (null != task_reelpager) {
            logger.info("runing : " + (task_reelpager.getStatus() == AsyncTask.Status.RUNNING));
            task_reelpager.cancel(true);
        }
    }

    private AsyncTask<Object, Void, TagResourcePagerResult> task_reelpager;

    AsyncTask<Object, Void, SubscribeResult> task_subscribe;

    /**
     * Builds a fresh listener for each follow request, so overlapping follows each keep their own
     * author id and button.
     */
    private Listener<SubscribeResult> newSubscribeListener() {
        return new Listener<SubscribeResult>() {
        private long authoruserid;
        private TextView tv_fllow;

        @Override
        public void preload(Object... params) throws ZuvException {
            // Expects the author id as a Long, then the follow button view.
            if (params == null || params.length != 2) {
                throw new ZuvException("参数错误.", 16);
            }
            authoruserid = (Long) params[0];
            tv_fllow = (TextView) params[1];
        }

        @Override
        public SubscribeResult loading() throws ZuvException {
            // POSTs a JSON body whose authoruseridlist holds only this one author.
            String _url = mapp.getApisURL("/pskb/subscribe/authors");

            Map<String, Object> _params = new TreeMap<String, Object>();
            List<Long> authoruseridlist = new ArrayList<Long>();
            authoruseridlist.add(authoruserid);
            _params.put("authoruseridlist", authoruseridlist);
            ProviderCaller<SubscribeResult> caller = mapp.getCaller();
            return caller.post_json(_url, _params, SubscribeResult.class);
        }

        @Override
        public void render(SubscribeResult result) {
            if (result == null) return;
            // When the token is reported invalid and UserLogonShow returns true, the logout task
            // runs instead of an error toast.
            if (isTokenInvalid(result) && UserLogonShow()) {
                _execute_logout();
            } else if (!result.isSuccess()) {
                toast(result.getDescription());
            } else {
                if(result.getData()!=null) {
                    ArrayList<SubscribeData.subscribeditem> subitem = ((SubscribeData) result.getData()).getItems();
                    for (SubscribeData.subscribeditem item : subitem) {
                        // Only a reply that lists this author changes the rows; every row by that
                        // author is marked, since one author can have several rows.
                        if (item.getAuthoruserid() == authoruserid) {
                            if (m_adapter.getCount() != 0) {
                                for (int i = 0; i < m_adapter.getCount(); i++) {
                                    Resource resource = m_adapter.getItem(i);
                                    if (resource.getAuthoruserid() == authoruserid) {
                                        resource.setIssubscribed(true);
                                    }
                                }
                                m_adapter.notifyDataSetChanged();
                                // The event is posted only when the list has rows; the
                                // RefreshSubscribeEvent handler below sets the same state on
                                // matching rows.
                                postEvent(new RefreshSubscribeEvent(authoruserid, true));
                            }
                            break;
                        }
                    }
                }
            }
        }
        };
    }

    private void execute_subscribe(long authoruserid, TextView tv_fllow) {
        task_subscribe = new ProviderConnector<SubscribeResult>(_context_, newSubscribeListener()).execute(authoruserid, tv_fllow);
    }

    protected void destory_subscribe() {
        if (null != task_subscribe) {
            logger.info("runing : " + (task_subscribe.getStatus() == AsyncTask.Status.RUNNING));
            task_subscribe.cancel(true);
        }
    }

    AsyncTask<Object, Void, SubscribeResult> task_cancelsubscribe;

    /**
     * Works like newSubscribeListener, but removes the follow with a DELETE on the author's path
     * and marks that author's rows as not subscribed.
     */
    private Listener<SubscribeResult> newCancelSubscribeListener() {
        return new Listener<SubscribeResult>() {
        private long authoruserid;
        private TextView tv_fllow;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 2) {
                throw new ZuvException("参数错误.", 16);
            }
            authoruserid = (Long) params[0];
            tv_fllow = (TextView) params[1];
        }

        @Override
        public SubscribeResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/pskb/subscribe/authors/" + authoruserid);

            Map<String, Object> _params = new TreeMap<String, Object>();

            ProviderCaller<SubscribeResult> caller = mapp.getCaller();
            return caller.delete(_url, _params, SubscribeResult.class);
        }

        @Override
        public void render(SubscribeResult result) {
            if (result == null) return;
            if (isTokenInvalid(result) && UserLogonShow()) {
                _execute_logout();
            } else if (!result.isSuccess()) {
                toast(result.getDescription());
            } else {
                // The reply's items are scanned for the author as in the follow listener; rows
                // change only when the author is listed.
                ArrayList<SubscribeData.subscribeditem> subitem = ((SubscribeData) result.getData()).getItems();
                for (SubscribeData.subscribeditem item : subitem) {
                    if (item.getAuthoruserid() == authoruserid) {
                        if (m_adapter.getCount() != 0) {
                            for (int i = 0; i < m_adapter.getCount(); i++) {
                                Resource resource = m_adapter.getItem(i);
                                if (resource.getAuthoruserid() == authoruserid) {
                                    resource.setIssubscribed(false);
                                }
                            }
                            m_adapter.notifyDataSetChanged();
                            postEvent(new RefreshSubscribeEvent(authoruserid, false));
                        }
                        break;
                    }
                }
            }
        }
        };
    }

    private void execute_cancelsubscribe(long authoruserid, TextView tv_fllow) {
        task_cancelsubscribe = new ProviderConnector<SubscribeResult>(_context_, newCancelSubscribeListener()).execute(authoruserid, tv_fllow);
    }

    protected void destory_cancelsubscribe() {
        if (null != task_cancelsubscribe) {
            logger.info("runing : " + (task_cancelsubscribe.getStatus() == AsyncTask.Status.RUNNING));
            task_cancelsubscribe.cancel(true);
        }
    }

    /**
     * Handles only the two title bar buttons: left closes the screen, right shares.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.title_left_btn:
                    finish();
                    break;
                case R.id.title_right_btn:  //分享
                    CReelTagSearchResultActivity.this.proc_share();
                    break;
            }
        }
    };

    /**
     * Fills any share field still empty, for example when sharing before a page has loaded: a
     * fixed title, the title as content, a fixed site link, and a logo image whose scheme follows
     * the link.
     */
    private void proc_share() {
        if (StringUtils.IsEmpty(m_title)) m_title = "幼师宝典";
        if (StringUtils.IsEmpty(m_content)) m_content = m_title;
        if (StringUtils.IsEmpty(m_url)) m_url = "http://www.share-site.example";
        if (StringUtils.IsEmpty(m_imgurl)) {
            m_imgurl = "http://www.share-site.example/img/logo.png";
            if (m_url.startsWith("https://")) {
                m_imgurl = "https://www.share-site.example/img/logo.png";
            }
        }

        ShareSDKUtils.showShare(new PlatListener(), _context_, m_title, m_content, m_imgurl, m_url);
    }

    /**
     * Receives ShareSDK results and sends each as a Message through UIHandler back to itself;
     * handleMessage then maps the code to a toast.
     */
    private class PlatListener implements PlatformActionListener, Handler.Callback {

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
            Message msg = new Message();
            msg.what = SHARE_CALLBACK_MSG_COMPLETE;
            msg.obj = platform;
            UIHandler.sendMessage(msg, this);
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            // The error is logged before the message is sent.
            logger.error(throwable.getMessage());
            Message msg = new Message();
            msg.what = SHARE_CALLBACK_MSG_ERROR;
            msg.obj = platform;
            UIHandler.sendMessage(msg, this);
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Message msg = new Message();
            msg.what = SHARE_CALLBACK_MSG_CANCEL;
            msg.obj = platform;
            UIHandler.sendMessage(msg, this);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SHARE_CALLBACK_MSG_COMPLETE:
                    toast("分享成功");
                    break;
                case SHARE_CALLBACK_MSG_CANCEL:
                    toast("用户取消");
                    break;
                case SHARE_CALLBACK_MSG_ERROR:
                    toast("分享失败");
                    break;
                default:
                    break;
            }
            // Returning true reports every message as handled, including unknown codes.
            return true;
        }
    }

    /**
     * Tapping a row opens its web URL in the viewer with its title and resid; a null item is
     * ignored.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object obj = parent.getAdapter().getItem(position);
            if (obj != null) {
                Resource reel = (Resource) obj;
                String url = reel.getWeburl();
                String title = reel.getTitle();
                long itemid = reel.getResid();

                logger.info("url=" + url + ", title=" + title + ", resid=" + itemid);

                ViewerShow(url, false, title, true, false, itemid, -1, 5);
            }
        }
    };

    private CListView.OnCustomScrollListener onCustomScrollListener = new CListView.OnCustomScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView pView, int pScrollState) {
            // The back-to-top button hides at the first row and shows only once at least PAGE_SIZE
            // rows are loaded; with fewer rows it keeps its current state.
            if (m_listView.getFirstVisiblePosition() == 0) {
                m_img_top.setVisibility(View.GONE);

            } else if (m_adapter.getCount() >= PAGE_SIZE) {
                m_img_top.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * setCompoundDrawables draws nothing without bounds, so they are set to the drawable's minimum
     * size first; the count is shown as plain digits.
     */
    private void setLogoAndCount(TextView textView, int imgid, long count) {
        Drawable logo = ContextCompat.getDrawable(_context_, imgid);
        logo.setBounds(0, 0, logo.getMinimumWidth(), logo.getMinimumHeight());
        textView.setCompoundDrawables(logo, null, null, null);
        textView.setText(String.valueOf(count));
    }

    /**
     * One listener serves all flower requests; _resid_ holds the resid of the latest
     * execute_praise.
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
            // A flower is posted to the comments endpoint with empty content and isflower true.
            String _url = mapp.getApisURL("/pskb/docs/comments");
            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("resid", _resid_);
            _params.put("content", "");
            _params.put("isflower", true);
            ProviderCaller<PraiseIDResult> caller = mapp.getCaller();
            return caller.post_json(_url, _params, PraiseIDResult.class);
        }

        @Override
        public void render(PraiseIDResult result) {
            // A reply without data returns before the token check, so nothing is shown in that
            // case.
            if (result == null || result.getData() == null) return;
            if (isTokenInvalid(result) && UserLogonShow()) {
                _execute_logout();
            } else if (!result.isSuccess()) {
                toast(result.getDescription());
            } else {

                // Earned credits show an animated score toast for 2000 ms. The RefreshFlowerEvent
                // that follows carries the new comment id as the user's flower id; for example
                // comid 7 on resid 42 makes that row's next flower tap call execute_unpraise(42,
                // 7).
                if (result.getData().getCreditcount() > 0) {
                    ScoreAnimationToast.makeText(_context_, result.getData().getCreditcount(), 2000).show();
                }

                //刷新列表
                postEvent(new RefreshFlowerEvent(_resid_, (int) result.getData().getComid(), result.getData().getNewcount()));
            }
        }
    };

    protected void execute_praise(long resid) {
        task_praise = new ProviderConnector<PraiseIDResult>(_context_, lstn_praise).execute(resid);
    }

    protected void destroy_praise() {
        if (null != task_praise) {
            logger.info("runing : " + (task_praise.getStatus() == AsyncTask.Status.RUNNING));
            task_praise.cancel(true);
        }
    }

    /**
     * Takes the resid and flower id as Longs; execute_unpraise's long arguments box to match.
     */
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
            // Deletes the flower by its comment id.
            String _url = mapp.getApisURL("/pskb/docs/comments/" + _flowerid_);
            Map<String, Object> _params = new TreeMap<String, Object>();
            ProviderCaller<DelPraiseResult> caller = mapp.getCaller();
            return caller.delete(_url, _params, DelPraiseResult.class);
        }

        // On success posts RefreshFlowerEvent with flower id 0, which returns the row's icon to
        // default and sets the new count; errors go to message rather than toast.
        @Override
        public void render(DelPraiseResult result) {
            logger.info("render");
            if (result == null) return;
            if (isTokenInvalid(result) && UserLogonShow()) {
                _execute_logout();
            } else if (!result.isSuccess()) {
                message(result.getDescription());
            } else {
                //刷新列表
                postEvent(new RefreshFlowerEvent(_resid_, 0L, result.getData().getNewcount()));
            }
        }
    };

    protected void execute_unpraise(long resid, long flowerid) {
        task_unpraise = new ProviderConnector<DelPraiseResult>(_context_, lstn_unpraise).execute(resid, flowerid);
    }

    protected void destroy_unpraise() {
        if (null != task_unpraise) {
            logger.info("runing : " + (task_unpraise.getStatus() == AsyncTask.Status.RUNNING));
            task_unpraise.cancel(true);
        }
    }

    /**
     * A favoriteId of 0 means not yet a favorite: a user with folders picks one in the chooser,
     * others favorite directly. A non-zero id removes that favorite. Users not logged in, or
     * logged in anonymously, get the logon screen.
     */
    private void action_exec_favorite(int favoriteId, int resId) {
        if (mapp.isLogin() && (!mapp.isAnonyLogin())) {
            if (0 == favoriteId) {
                logger.info("【收藏操作】");
                if (hasFavDir) {
                    logger.info("该用户有新增文件夹");
                    //展示选择收藏夹
                    FavDirsChooserShow(resId, 3, 0L);
                } else {
                    logger.info("该用户无新增文件夹");
                    //直接收藏
                    execute_favorite(resId);
                }
            } else {
                logger.info("【取消收藏操作】");
                //取消收藏
                execute_unfavorite(resId, favoriteId);
            }
        } else {
            UserLogonShow();
        }
    }

    /**
     * One listener serves all direct favorites; _resid_ holds the latest execute_favorite
     * argument.
     */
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
            // POSTs only the resid, with no folder.
            String _url = mapp.getApisURL("/pskb/users/favors");
            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("resid", _resid_);
            ProviderCaller<FavoriteIDResult> caller = mapp.getCaller();
            return caller.post_json(_url, _params, FavoriteIDResult.class);
        }

        @Override
        public void render(FavoriteIDResult result) {
            if (result == null) return;
            if (isTokenInvalid(result) && UserLogonShow()) {
                _execute_logout();
            } else if (!result.isSuccess()) {
                toast(result.getDescription());
            } else {
                // A successful reply without data stops after the error checks.
                if (result.getData() == null) return;
                if (result.getData().getCreditcount() > 0) {
                    ScoreAnimationToast.makeText(_context_, result.getData().getCreditcount(), 2000).show();
                }
                //刷新列表
                postEvent(new RefreshFavsEvent(_resid_, true, result.getData().getFavorid(), result.getData().getNewcount()));
                // RefreshFavsEvent makes this screen reload the folder list, and
                // RefreshFavoritesEvent sets the new favor id and count on matching rows.
                postEvent(new RefreshFavoritesEvent(_resid_, result.getData().getFavorid(), result.getData().getNewcount()));
            }
        }
    };

    protected void execute_favorite(long resid) {
        task_favorite = new ProviderConnector<FavoriteIDResult>(_context_, lstn_favorite).execute(resid);
    }

    protected void destroy_favorite() {
        if (null != task_favorite) {
            logger.info("runing : " + (task_favorite.getStatus() == AsyncTask.Status.RUNNING));
            task_favorite.cancel(true);
        }
    }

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
            if (result == null) return;
            if (isTokenInvalid(result) && UserLogonShow()) {
                _execute_logout();
            } else if (!result.isSuccess()) {
                toast(result.getDescription());
            } else {
                //刷新列表
                postEvent(new RefreshFavsEvent(_resid_, true, 0, result.getData().getNewcount()));
                // Both events carry favor id 0, so the row's icon returns to default and its next
                // tap favorites again.
                postEvent(new RefreshFavoritesEvent(_resid_, 0, result.getData().getNewcount()));
            }
        }
    };

    protected void execute_unfavorite(long resid, long favoriteid) {
        task_unfavorite = new ProviderConnector<DelFavoriteResult>(_context_, lstn_unfavorite).execute(resid, favoriteid);
    }

    protected void destroy_unfavorite() {
        if (null != task_unfavorite) {
            logger.info("runing : " + (task_unfavorite.getStatus() == AsyncTask.Status.RUNNING));
            task_unfavorite.cancel(true);
        }
    }

    /**
     * The folder fetch is also the first step of a favorite tap: resid 0 only refreshes hasFavDir
     * and the stored folders, any other value goes on to action_exec_favorite.
     */
    private Listener<FavorFolderResult> lstn_favdirpager = new Listener<FavorFolderResult>() {
        private int _resid_;
        private int _favorid_;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 2) {
                throw new ZuvException("参数错误.", 16);
            }
            // Takes Integers, matching the int arguments of execute_postfavdirs.
            _resid_ = (Integer) params[0];
            _favorid_ = (Integer) params[1];
        }

        @Override
        public FavorFolderResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/pskb/users/favorfolders");
            Map<String, Object> _params = new TreeMap<String, Object>();
            // Fetches page 0 with up to 200 folders.
            _params.put("pagenum", 0);
            _params.put("pagesize", 200);
            ProviderCaller<FavorFolderResult> caller = mapp.getCaller();
            return caller.get(_url, _params, FavorFolderResult.class);
        }

        @Override
        public void render(FavorFolderResult result) {
            if (result == null) return;
            if (isTokenInvalid(result) && UserLogonShow()) {
                _execute_logout();
            } else if (!result.isSuccess()) {
                toast(result.getDescription());
            } else {
                // A missing items list returns early, leaving hasFavDir unchanged.
                if (result.getData() == null || ((FavorFolderData) result.getData()).getItems() == null) return;
                hasFavDir = ((FavorFolderData) result.getData()).getItems().size() > 0 ? true : false;
                // The folder list is stored with VarSave under fav_dirs and fav_dirs_identity.
                mapp.VarSave("fav_dirs", "fav_dirs_identity", ((FavorFolderData) result.getData()).getItems());

                logger.info("收藏夹列表是否有文件夹" + hasFavDir);
                if (_resid_ != 0) {
                    action_exec_favorite(_favorid_, _resid_);
                }
            }
        }
    };

    protected void execute_postfavdirs(int resid, int favorid) {
        task_favdirpager = new ProviderConnector<FavorFolderResult>(_context_, lstn_favdirpager).execute(resid, favorid);
    }

    protected void destroy_postfavdirs() {
        if (null != task_favdirpager) {
            logger.info("runing : " + (task_favdirpager.getStatus() == AsyncTask.Status.RUNNING));
            task_favdirpager.cancel(true);
        }
    }

    /**
     * Applies the follow state from a RefreshSubscribeEvent to every row by that user.
     */
    public void onEventMainThread(RefreshSubscribeEvent event) {
        if (m_adapter.getCount() != 0) {
            for (int i = 0; i < m_adapter.getCount(); i++) {
                Resource resource = m_adapter.getItem(i);
                if (resource != null && resource.getAuthoruserid() == event.getUserid()) {
                    resource.setIssubscribed(event.isSubscribestate());
                }
            }
            m_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the favor id and count on every row with the event's resid; an id of 0 marks it as not
     * a favorite.
     */
    public void onEventMainThread(RefreshFavoritesEvent event) {
        if (event != null && m_adapter.getCount() != 0) {
            for (int i = 0; i < m_adapter.getCount(); i++) {
                Resource resource = m_adapter.getItem(i);
                if (resource != null && resource.getResid() == event.getResId()) {
                    resource.setMyfavorid((int) event.getMyFavoritesId());
                    resource.setFavorcnt(event.getFavoritesCount());
                }
            }
            m_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Events with resid 0 are ignored; otherwise matching rows get the new flower id and count.
     */
    public void onEventMainThread(RefreshFlowerEvent event) {
        if (event != null && event.getResId() != 0 && m_adapter.getCount() != 0) {
            for (int i = 0; i < m_adapter.getCount(); i++) {
                Resource resource = m_adapter.getItem(i);
                if (resource != null && resource.getResid() == event.getResId()) {
                    resource.setMyflowerid((int) event.getMyFlowerId());
                    resource.setFlowercnt(event.getFlowerCount());
                }
            }
            m_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates the comment count of rows with the event's resid.
     */
    public void onEventMainThread(RefreshCommentCntEvent event) {
        if (event != null && event.getResId() != 0 && m_adapter.getCount() != 0) {
            for (int i = 0; i < m_adapter.getCount(); i++) {
                Resource resource = m_adapter.getItem(i);
                if (resource != null && resource.getResid() == event.getResId()) {
                    resource.setCommentcnt((int) event.getCommentCount());
                }
            }
            m_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each favorite change reloads the folder list with resid 0, so hasFavDir stays current
     * without starting another favorite action; only common or third-party logins do this.
     */
    public void onEventMainThread(RefreshFavsEvent event) {
        if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
            this.execute_postfavdirs(0, 0);
        }
    }

    /**
     * After logon the list reloads from page 0, so the follow, flower and favorite fields come
     * from a request made after logon.
     */
    @Override
    public void onEventMainThread(UserLogonedEvent event) {
        logger.info("user logon");
        m_rec_start = 0;
        execute_postpager(m_tags, m_sort, m_rec_start, true);
    }
}
