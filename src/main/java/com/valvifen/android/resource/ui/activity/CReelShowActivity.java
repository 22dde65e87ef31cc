/*
 * Shows a paged feed of posts, each rendered as a row with one to four pictures, author info, a
 * follow button, tags and counters, and lets the user open a post, an author page or a tag search.
 * find looks up the views that rend and bind then use: rend builds the multi-layout adapter, bind
 * wires refresh, load-more, retry and back-to-top, and post starts the first page fetch. Page
 * fetches and follow/unfollow calls each go through a ProviderConnector task driven by a shared
 * listener whose preload, loading and render hooks receive the arguments, call the API and update
 * the adapter. The page counter m_rec_start and the adapter contents are the state those pieces
 * share.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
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

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.RefreshSubscribeEvent;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.persist.SubscribeData;
import com.valvifen.android.resource.ui.result.ResourcePagerResult;
import com.valvifen.android.resource.ui.result.SubscribeResult;
import com.valvifen.android.resource.ui.view.CFlowLayout;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.DateUtil;
import com.valvifen.android.widget.clistview.CListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Page state lives in m_rec_start and m_sort, rows live in m_adapter, and each background task is
 * kept in its task_ field so the destroy_ and destory_ methods can cancel it.
 */
public class CReelShowActivity extends CBaseCommonActivity {
    private static final Logger logger = LoggerFactory.getLogger(CReelShowActivity.class);
    private TitleBar _titlebar_;
    private CMessageView _messageview_;
    private ImageView m_img_top;
    private int m_logo_width_height;
    private int m_title_right_img_width_height;
    private int m_tag_txt_padding;
    private int m_tag_txt_size;
    /**
     * Page number sent as "pagenum". It is reset to 0 on every refresh and incremented by one on
     * each load-more, so it counts pages, not records.
     */
    private int m_rec_start = 0;
    /**
     * Rows requested per page. It is also the minimum adapter count before the back-to-top button
     * may appear.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Sort key sent with every page request and forwarded to the tag search screen. Nothing in
     * this class changes it.
     */
    private String m_sort = "new";
    /**
     * Picture-count constants. They double as the adapter's view type values, so a row's type
     * equals its picture count, capped at four.
     */
    private static final int ITEM_ONE_PIC = 1;
    private static final int ITEM_TWO_PIC = 2;
    private static final int ITEM_THREE_PIC = 3;
    private static final int ITEM_FOUR_PIC = 4;

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);

        setStopLoadDataOnPause(true);

        // Pixel sizes are read once here and reused by convert for every row rather than resolved
        // on each bind.
        m_logo_width_height = getResources().getDimensionPixelSize(R.dimen.reel_index_logo_width_height);
        m_title_right_img_width_height = getResources().getDimensionPixelSize(R.dimen.reel_title_right_img_width_height);
        m_tag_txt_padding = getResources().getDimensionPixelSize(R.dimen.reel_index_spacing14);
        m_tag_txt_size = getResources().getDimensionPixelSize(R.dimen.reel_index_text_size3);
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_reels;
    }

    @Override
    public void find() {
        _titlebar_ = (TitleBar) getView(R.id.title_bar);
        _messageview_ = (CMessageView) getView(R.id.loading);
        m_img_top = (ImageView) getView(R.id.img_top);
        m_listView = (CListView) getView(R.id.lv_reels);
    }

    private CListView m_listView;

    @Override
    public void rend() {
        // The caller may pass a "title" extra. A null or empty value falls back to the default
        // reel title string.
        String title = getIntent().getStringExtra("title");
        if (StringUtils.IsEmpty(title)) {
            title = getString(R.string.reel_title);
        }
        _titlebar_.setVisibility(View.VISIBLE, View.GONE);
        _titlebar_.setTitleText(title);
        _titlebar_.setBtnLeftImage(R.mipmap.icon_titlebar_back);

        // Each row's layout is chosen from its picture count. getLayoutId and getItemViewType
        // apply the same mapping, so a recycled view always has the layout convert expects for
        // that type.
        m_adapter = new ZuvMultiAdapter<Resource>(_context_, null,
                new ZuvMultiAdapterSupport<Resource>() {

                    @Override
                    public int getLayoutId(int position, Resource item) {
                        int layoutId = R.layout.activity_reels_one_pic_item;
                        List<Resource.PicItem> pics = item.getPictures();
                        // No pictures keeps the one-picture layout, and convert then shows the
                        // default image.
                        if (pics == null || pics.size() == 0) {
                        } else {
                            switch (pics.size()) {
                                case ITEM_ONE_PIC:
                                    layoutId = R.layout.activity_reels_one_pic_item;
                                    break;
                                case ITEM_TWO_PIC:
                                    layoutId = R.layout.activity_reels_two_pic_item;
                                    break;
                                case ITEM_THREE_PIC:
                                    layoutId = R.layout.activity_reels_three_pic_item;
                                    break;
                                case ITEM_FOUR_PIC:
                                    layoutId = R.layout.activity_reels_four_pic_item;
                                    break;
                                // Five or more pictures use the four-picture layout, which binds
                                // only the first four. For example, six pictures map to
                                // iv_img1..iv_img4 with pictures 0 to 3.
                                default:
                                    layoutId = R.layout.activity_reels_four_pic_item;
                                    break;
                            }
                        }
                        return layoutId;
                    }

                    @Override
                    public int getViewTypeCount() {
                        // The types returned by getItemViewType range from 1 to 4, each below this
                        // count of 5.
                        return 5;
                    }

                    @Override
                    public int getItemViewType(int position, Resource item) {
                        // Mirrors getLayoutId: null or empty gives 1, sizes 1 to 4 give
                        // themselves, and anything larger gives 4.
                        int viewType = ITEM_ONE_PIC;
                        List<Resource.PicItem> pics = item.getPictures();
                        if (pics == null || pics.size() == 0) {
                            viewType = ITEM_ONE_PIC;
                        } else {
                            switch (pics.size()) {
                                case ITEM_ONE_PIC:
                                    viewType = ITEM_ONE_PIC;
                                    break;
                                case ITEM_TWO_PIC:
                                    viewType = ITEM_TWO_PIC;
                                    break;
                                case ITEM_THREE_PIC:
                                    viewType = ITEM_THREE_PIC;
                                    break;
                                case ITEM_FOUR_PIC:
                                    viewType = ITEM_FOUR_PIC;
                                    break;
                                default:
                                    viewType = ITEM_FOUR_PIC;
                                    break;
                            }
                        }
                        return viewType;
                    }
                }) {
            @Override
            public void convert(final ZuvViewHolder holder, final Resource item) {
                List<Resource.PicItem> pics = item.getPictures();
                logger.debug("pics size:" + (pics == null ? 0 : pics.size()));
                // Branches on the layout that getLayoutId picked for this item. Every
                // picture-indexed branch therefore assumes at least as many pictures as the layout
                // has slots, and only the one-picture branch handles an empty list.
                switch (holder.getLayoutId()) {
                    case R.layout.activity_reels_four_pic_item:
                        // Each image is loaded by Glide without animation, with the default
                        // resource shown while loading and on error.
                        Glide.with((Context) _context_).load(mapp.getImageURL(pics.get(0).getPicfile())).dontAnimate().placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).into((ImageView) holder.getView(R.id.iv_img1));
                        Glide.with((Context) _context_).load(mapp.getImageURL(pics.get(1).getPicfile())).dontAnimate().placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).into((ImageView) holder.getView(R.id.iv_img2));
                        Glide.with((Context) _context_).load(mapp.getImageURL(pics.get(2).getPicfile())).dontAnimate().placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).into((ImageView) holder.getView(R.id.iv_img3));
                        Glide.with((Context) _context_).load(mapp.getImageURL(pics.get(3).getPicfile())).dontAnimate().placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).into((ImageView) holder.getView(R.id.iv_img4));
                        logger.debug("4张图");
                        break;
                    case R.layout.activity_reels_one_pic_item:
                        if (pics == null || pics.size() == 0) {
                            holder.setImageResource((Activity) _container_, R.id.iv_img, (Object) R.mipmap.icon_res_default);
                        } else {
                            Glide.with((Context) _context_).load(mapp.getImageURL(pics.get(0).getPicfile())).dontAnimate().placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).into((ImageView) holder.getView(R.id.iv_img));
                        }
                        logger.debug("1张图");
                        break;
                    case R.layout.activity_reels_three_pic_item:
                        Glide.with((Context) _context_).load(mapp.getImageURL(pics.get(0).getPicfile())).dontAnimate().placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).into((ImageView) holder.getView(R.id.iv_img1));
                        Glide.with((Context) _context_).load(mapp.getImageURL(pics.get(1).getPicfile())).dontAnimate().placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).into((ImageView) holder.getView(R.id.iv_img2));
                        Glide.with((Context) _context_).load(mapp.getImageURL(pics.get(2).getPicfile())).dontAnimate().placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).into((ImageView) holder.getView(R.id.iv_img3));
                        logger.debug("3张图");
                        break;
                    case R.layout.activity_reels_two_pic_item:
                        Glide.with((Context) _context_).load(mapp.getImageURL(pics.get(0).getPicfile())).dontAnimate().placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).into((ImageView) holder.getView(R.id.iv_img1));
                        Glide.with((Context) _context_).load(mapp.getImageURL(pics.get(1).getPicfile())).dontAnimate().placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).into((ImageView) holder.getView(R.id.iv_img2));
                        logger.debug("2张图");
                        break;
                    default:
                        // A layout id outside the four known ones stops binding here, so none of
                        // the shared fields below are set.
                        logger.debug("非法数据");
                        return;
                }

                // Author avatar is requested at the logo size in both dimensions, with a default
                // user icon.
                holder.setImageResource((Activity) _container_, R.id.iv_logo, (Object) mapp.getImageURL(item.getAuthoriconfile(), 1, m_logo_width_height, m_logo_width_height), R.mipmap.icon_logo_user_default);
                holder.setText(R.id.tv_name, item.getAuthorname());
                holder.setText(R.id.tv_time, DateUtil.getElapsedTime(item.getUpdatetime()));
                // The quality flag shows only when qualitystatus is exactly 100. INVISIBLE rather
                // than GONE keeps its space in the layout.
                holder.getView(R.id.iv_flag).setVisibility(item.getQualitystatus() == 100 ? View.VISIBLE : View.INVISIBLE);
                holder.setText(R.id.tv_title, item.getTitle());
                holder.setText(R.id.tv_summary, item.getBrief());
                // The follow button is hidden on the current user's own posts, where the author id
                // equals getUserId_2().
                holder.setVisible(R.id.tv_fllow, item.getAuthoruserid() != mapp.getUserId_2());
                // Label, colour and background all switch on the same issubscribed flag, so all
                // three change together when the flag is updated and the adapter is notified.
                holder.setText(R.id.tv_fllow, getString(item.issubscribed() ? R.string.homepage_followed : R.string.homepage_willfollow));
                holder.setTextColor(R.id.tv_fllow, ContextCompat.getColor(_context_, item.issubscribed() ? R.color.subscribe_cancel_textcolor : R.color.subscribe_add_textcolor));
                holder.setBackgroundResource(R.id.tv_fllow, item.issubscribed() ? R.drawable.selector_subscribebutton_default : R.drawable.selector_subscribebutton_pressed);
                holder.setOnClickListener(R.id.tv_fllow, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Following requires a real login, and anonymous sessions are sent to the
                        // login screen. Subscribed rows trigger an unsubscribe, others a subscribe
                        // plus a statistics event carrying the author id as a string.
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
                // The tag row is rebuilt on every bind. removeAllViews clears tags left from the
                // item this recycled view showed before, otherwise they would pile up.
                CFlowLayout ll_tags = (CFlowLayout) holder.getView(R.id.ll_tags);
                List<String> alltags = item.getAlltags();
                if (alltags != null && alltags.size() != 0) {
                    ll_tags.setVisibility(View.VISIBLE);
                    ll_tags.removeAllViews();
                    // A leading "#" label with the same styling as the tags. Its click handler
                    // does nothing.
                    TextView tv_tag_first = new TextView(_context_);
                    tv_tag_first.setText(String.valueOf("#"));
                    // Padding is top = m_tag_txt_padding and right = twice that, with none on left
                    // and bottom. Text size is applied in raw pixels because the stored value is
                    // already a pixel size.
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
                        TextView tv_tag = new TextView(_context_);
                        tv_tag.setText(String.valueOf(alltags.get(i)));
                        tv_tag.setPadding(0, m_tag_txt_padding, m_tag_txt_padding * 2, 0);
                        tv_tag.setTextColor(ContextCompat.getColor(_context_, R.color.reel_index_item_color7));
                        tv_tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_tag_txt_size);
                        tv_tag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping a tag opens the tag search screen with that tag's text
                                // and the current sort key.
                                Intent intent = new Intent(_context_, CReelTagSearchResultActivity.class);
                                intent.putExtra("tags", tv_tag.getText().toString());
                                intent.putExtra("sort", m_sort);
                                startActivity(intent);
                            }
                        });
                        ll_tags.addView(tv_tag);
                    }
                } else {
                    // Rows without tags hide the tag row entirely, which also covers a recycled
                    // view that showed tags before.
                    ll_tags.setVisibility(View.GONE);
                }
                // Counters are joined into one string separated by double tabs, in the order
                // reads, favourites, likes, comments.
                holder.setText(R.id.tv_bottom_info, "阅读 " + item.getReadcnt() + "\t\t收藏 " + item.getFavorcnt() + "\t\t点赞 " + item.getFlowercnt() + "\t\t评论 " + item.getCommentcnt());
                holder.setOnClickListener(R.id.iv_logo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Avatar and name taps open the author's home page only for positive
                        // author ids. Other ids do nothing.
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
            }
        };

        m_listView.setAdapter(m_adapter);
    }

    @Override
    public void bind() {
        _titlebar_.setBtnLeftOnclickListener(clickListener);
        m_listView.setOnItemClickListener(itemClickListener);
        m_listView.setOnRefreshListener(new CListView.OnRefreshListener() {
            public void onRefresh() {
                // Pull-to-refresh restarts at page 0 with refresh=true, so render clears the list
                // before adding the new page.
                m_rec_start = 0;
                execute_postpager(m_sort, m_rec_start, true);
            }
        });
        m_listView.setOnLoadListener(new CListView.OnLoadMoreListener() {
            public void onLoadMore() {
                // Load-more advances to the next page first, then fetches with refresh=false, so
                // render appends. For example, after pages 0 and 1 the next request sends pagenum
                // 2 with pagesize 10.
                m_rec_start++;
                execute_postpager(m_sort, m_rec_start, false);
            }
        });
        // The message view's retry tap behaves like a pull-to-refresh.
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
                // Toggling stackFromBottom on and then off makes the list lay itself out again
                // from the top. The button is hidden straight away because the list is back at the
                // start.
                if (!m_listView.isStackFromBottom())
                    m_listView.setStackFromBottom(true);
                m_listView.setStackFromBottom(false);
                m_img_top.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void post() {
        logger.debug("post");
        //加载数据

        m_rec_start = 0;
        // The page listener reports messages through this view, so it is attached before the first
        // fetch.
        lstn_reelpager.setMessageView(_messageview_);
        execute_postpager(m_sort, m_rec_start, true);
    }

    @Override
    public void _destroy() {
        super._destroy();
        //取消登录
        _destroy_logout();
        //销毁任务
        destroy_postpager();
        // Closing the screen cancels the page task and both follow tasks. cancel_loaddata below
        // cancels only the page task.
        destory_subscribe();
        destory_cancelsubscribe();
    }

    @Override
    public void cancel_loaddata() {
        // Stops the page fetch and the logout work, but leaves any follow or unfollow task
        // running.
        super.cancel_loaddata();
        _destroy_logout();
        destroy_postpager();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_left_btn:
                    finish();
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is taken from the list's own adapter so position is resolved by the same
            // adapter the list reports. A null item is skipped.
            Object obj = parent.getAdapter().getItem(position);

            if (obj != null) {
                Resource reel = (Resource) obj;
                String url = reel.getWeburl();
                String title = reel.getTitle();
                long itemid = reel.getResid();
                logger.debug("url=" + url + ", title=" + title + ", resid=" + itemid);
                // Opens the post's web URL in the viewer with its title and resource id. The other
                // arguments are fixed for this screen.
                ViewerShow(url, false, title, true, false, itemid, -1, 5);
            }
        }
    };


    private ZuvMultiAdapter<Resource> m_adapter;


    private CListView.OnCustomScrollListener onCustomScrollListener = new CListView.OnCustomScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView pView, int pScrollState) {
            // At the top of the list the back-to-top button hides. Elsewhere it shows only after
            // at least one full page of rows is loaded, and with fewer rows its visibility is left
            // as it was.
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


    //--------------------------------------------执行任务开始---------------------------------------------
    private AsyncTask<Object, Void, ResourcePagerResult> task_reelpager;
    /**
     * One listener instance serves every page task. Its fields are overwritten by each task's
     * preload and read later by loading and render.
     */
    private Listener<ResourcePagerResult> lstn_reelpager = new Listener<ResourcePagerResult>() {
        private String _sort_;
        private int _start_;
        private boolean _refresh_;

        @Override
        public void preload(Object... param) throws ZuvException {
            // Expects exactly the three values execute_postpager passes: sort, page number and
            // refresh flag, in that order. Any other count raises a ZuvException with code 16.
            if (null == param || param.length != 3) throw new ZuvException("参数错误.", 16);
            _sort_ = (String) param[0];
            _start_ = (int) param[1];
            _refresh_ = (boolean) param[2];
        }

        @Override
        public ResourcePagerResult loading() throws ZuvException {
            // GET request with sort, pagenum and pagesize parameters, deserialized into
            // ResourcePagerResult.
            String _url = mapp.getApisURL("/showfield/posts");
            Map<String, Object> _params = new TreeMap<>();
            _params.put("sort", _sort_);
            _params.put("pagenum", _start_);
            _params.put("pagesize", PAGE_SIZE);

            ProviderCaller<ResourcePagerResult> caller = mapp.getCaller();
            return caller.get(_url, _params, ResourcePagerResult.class);
        }

        @Override
        public void render(ResourcePagerResult result) {
            // Load-more starts disabled. Only a successful, non-empty result turns it back on
            // below, so a null or failed response leaves it off.
            m_listView.setCanLoadMore(false);
            // Ends whichever indicator started this fetch, based on the refresh flag from preload.
            if (_refresh_) {
                m_listView.onRefreshComplete();
            } else {
                m_listView.onLoadMoreComplete();
            }
            // Existing rows hide the message view before the result is checked, so a failed
            // refresh or load-more over loaded rows keeps them on screen.
            if (m_adapter.getCount() > 0) {
                hide();
            }
            if (null != result) {
                if (!result.isSuccess()) {
                    message(result.getDescription());
                } else {
                    if (null != result.getData() && result.getData().getTotalcnt() != 0) {
                        // A refresh replaces the rows with the new page, while load-more appends
                        // to them.
                        if (_refresh_) {
                            m_adapter.clear();
                        }
                        List<Resource> list = result.getData().getDocs();
                        if (null != list && !list.isEmpty()) {
                            for (Resource resource : list) {
                                m_adapter.add(resource);
                            }
                            m_adapter.notifyDataSetChanged();
                        }
                        if (m_adapter.getCount() > 0) {
                            hide();
                        }
                        // More pages remain while fewer rows are loaded than the server total. For
                        // example, 20 loaded of 25 enables load-more, and 25 of 25 disables it.
                        boolean haveMore = m_adapter.getCount() < result.getData().getTotalcnt();
                        m_listView.setCanLoadMore(haveMore);
                        if (_refresh_) {
                            m_listView.setSelection(0);
                        }
                    } else {
                        // A total of 0 or missing data clears every row, including any from
                        // earlier pages, and shows the empty-data message.
                        m_adapter.clear();
                        m_adapter.notifyDataSetChanged();
                        message("暂无数据");
                    }
                }
            }
        }

    };

    /**
     * Each call starts a new task and replaces task_reelpager, so destroy_postpager cancels only
     * the most recent one.
     */
    protected void execute_postpager(String sort, int start, boolean refresh) {
        task_reelpager = new ProviderConnector<ResourcePagerResult>(_context_, lstn_reelpager).execute(sort, start, refresh);
    }

    protected void destroy_postpager() {
        if (null != task_reelpager) {
            logger.debug("runing : " + (task_reelpager.getStatus() == AsyncTask.Status.RUNNING));
            // cancel(true) also allows the running background work to be interrupted.
            task_reelpager.cancel(true);
        }
    }

    //--------------------------------------------执行任务结束---------------------------------------------

    AsyncTask<Object, Void, SubscribeResult> task_subscribe;
    /**
     * Shared by every subscribe task. preload stores the author id that loading sends and render
     * matches against.
     */
    private Listener<SubscribeResult> subscribelistener = new Listener<SubscribeResult>() {
        private long authoruserid;
        private TextView tv_fllow;

        @Override
        public void preload(Object... objects) throws ZuvException {
            if (null == objects || objects.length != 2)
                throw new ZuvException("参数错误.", 16);
            // The first argument must be a boxed Long, matching the long passed by
            // execute_subscribe. Any other type fails this cast.
            authoruserid = (long) objects[0];
            tv_fllow = (TextView) objects[1];
        }

        @Override
        public SubscribeResult loading() throws ZuvException {
            // POSTs a JSON body whose authoruseridlist holds the single author id.
            String _url = mapp.getApisURL("/pskb/subscribe/authors");
            Map<String, Object> _params = new TreeMap<>();
            ArrayList<Long> authoruseridlist = new ArrayList<Long>();
            authoruseridlist.add(authoruserid);
            _params.put("authoruseridlist", authoruseridlist);
            ProviderCaller<SubscribeResult> caller = mapp.getCaller();
            return caller.post_json(_url, _params, SubscribeResult.class);
        }

        @Override
        public void render(SubscribeResult subscribeResult) {
            if (null != subscribeResult) {
                // An invalid token that leads to the login screen also triggers the logout task.
                // Other failures show the server description as a toast.
                if (isTokenInvalid(subscribeResult) && UserLogonShow()) {
                    _execute_logout();
                } else if (!subscribeResult.isSuccess()) {
                    toast(subscribeResult.getDescription());
                } else {
                    if (subscribeResult.getData() != null) {
                        SubscribeData subscribeData = subscribeResult.getData();
                        ArrayList<SubscribeData.subscribeditem> subitem = subscribeData.getItems();
                        for (SubscribeData.subscribeditem item : subitem) {
                            // Rows are marked subscribed only when the response lists this author.
                            // Every loaded row by that author is updated, not just the tapped one,
                            // so all their buttons change together.
                            if (item.getAuthoruserid() == authoruserid) {
                                if (m_adapter.getCount() != 0) {
                                    for (int i = 0; i < m_adapter.getCount(); i++) {
                                        Resource resource = m_adapter.getItem(i);
                                        if(resource.getAuthoruserid()==authoruserid){
                                            resource.setIssubscribed(true);
                                        }
                                    }
                                    m_adapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    AsyncTask<Object, Void, SubscribeResult> task_cancelsubscribe;
    /**
     * Unsubscribe counterpart of subscribelistener, with the same preload contract and
     * shared-field behaviour.
     */
    private Listener<SubscribeResult> cancelsuscribelistener = new Listener<SubscribeResult>() {
        private long authoruserid;
        private TextView tv_fllow;

        @Override
        public void preload(Object... objects) throws ZuvException {
            if (null == objects || objects.length != 2)
                throw new ZuvException("参数错误.", 16);
            authoruserid = (long) objects[0];
            tv_fllow = (TextView) objects[1];
        }

        @Override
        public SubscribeResult loading() throws ZuvException {
            // Sends a DELETE to a path ending in the author id, with no parameters.
            String _url = mapp.getApisURL("/pskb/subscribe/authors/" + authoruserid);
            Map<String, Object> _params = new TreeMap<>();
            ProviderCaller<SubscribeResult> caller = mapp.getCaller();
            return caller.delete(_url, _params, SubscribeResult.class);
        }

        @Override
        public void render(SubscribeResult subscribeResult) {
            if (null != subscribeResult) {
                if (isTokenInvalid(subscribeResult) && UserLogonShow()) {
                    _execute_logout();
                } else if (subscribeResult.isSuccess()) {
                    // A successful response must carry data with an items list. Matching rows are
                    // marked unsubscribed in the same way subscribe marks them subscribed.
                    SubscribeData subscribeData = subscribeResult.getData();
                    ArrayList<SubscribeData.subscribeditem> subitem = subscribeData.getItems();
                    for (SubscribeData.subscribeditem item : subitem) {
                        if (item.getAuthoruserid() == authoruserid) {
                            if (m_adapter.getCount() != 0) {
                                for (int i = 0; i < m_adapter.getCount(); i++) {
                                    Resource resource = m_adapter.getItem(i);
                                    if(resource.getAuthoruserid()==authoruserid){
                                        resource.setIssubscribed(false);
                                    }
                                }
                                m_adapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                } else {
                    toast(subscribeResult.getDescription());
                }
            }
        }
    };

    /**
     * Arguments are boxed into the varargs in the order preload reads them: author id, then the
     * button view.
     */
    private void execute_subscribe(long userid, TextView tv_fllow) {
        task_subscribe = new ProviderConnector<SubscribeResult>(
                _context_, subscribelistener).execute(userid, tv_fllow);
    }

    protected void destory_subscribe() {
        if (null != task_subscribe) {
            logger.debug("runing : " + (task_subscribe.getStatus() == AsyncTask.Status.RUNNING));
            task_subscribe.cancel(true);
        }
    }


    /**
     * Same argument order as execute_subscribe, handled by the unsubscribe listener.
     */
    private void execute_cancelsubscribe(long authoruserid, TextView tv_fllow) {
        task_cancelsubscribe = new ProviderConnector<SubscribeResult>(
                _context_, cancelsuscribelistener).execute(authoruserid, tv_fllow);
    }

    protected void destory_cancelsubscribe() {
        if (null != task_cancelsubscribe) {
            logger.debug("runing : " + (task_cancelsubscribe.getStatus() == AsyncTask.Status.RUNNING));
            task_cancelsubscribe.cancel(true);
        }
    }

    /**
     * Only common or third-party logins may open the category screen. Any other session is sent to
     * login instead.
     */
    private void proc_to_pub() {
        if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
            UserLogonShow();
        } else {
            startActivity(new Intent(_context_, CReelShowCatsActivity.class));
        }
    }

    /**
     * Applies a follow-state change for one author, reported elsewhere, to every loaded row by
     * that author, skipping null rows, then redraws the list.
     */
    public void onEventMainThread(RefreshSubscribeEvent event) {
        if (m_adapter.getCount() != 0) {
            for (int i = 0; i < m_adapter.getCount(); i++) {
                Resource resource = m_adapter.getItem(i);
                if(resource==null) continue;
                if(resource.getAuthoruserid()==event.getUserid()){
                    resource.setIssubscribed(event.isSubscribestate());
                }
            }
            m_adapter.notifyDataSetChanged();
        }
    }
}
