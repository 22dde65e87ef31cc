/*
 * Drives a scrolling feed of posts with a banner carousel at the top of the list. Each post shows
 * its author, text, image grid, praise count, a delete link and its comments, and taps open
 * profiles, an image viewer, reply screens or confirm dialogs. Every network action is a
 * ProviderConnector run with a Listener: preload takes the execute arguments, loading builds and
 * sends the request, and render applies the result. Every successful delete or praise change
 * reloads the feed from page 0 as a refresh. The paging fields pageNum and listCount are shared by
 * all of these paths.
 */
package com.valvifen.android.resource.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.RefreshEMEvent;
import com.valvifen.android.resource.event.SendEmotionalSuccessEvent;
import com.valvifen.android.resource.event.StatEvent;
import com.valvifen.android.resource.event.UploadImageFailedEvent;
import com.valvifen.android.resource.event.UserLogoffedEvent;
import com.valvifen.android.resource.event.UserLogonedEvent;
import com.valvifen.android.resource.persist.EmotionalCorner;
import com.valvifen.android.resource.persist.LTagHandler;
import com.valvifen.android.resource.persist.Owner;
import com.valvifen.android.resource.persist.ResourceItemInfo;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.activity.CImgsViewerActivity;
import com.valvifen.android.resource.ui.persist.EmotionalCornerData;
import com.valvifen.android.resource.ui.result.BannerResult2;
import com.valvifen.android.resource.ui.result.EmotionalCornerResult;
import com.valvifen.android.resource.ui.result.PraiseIDResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.MTextView;
import com.valvifen.android.resource.utility.DateUtil;
import com.valvifen.android.resource.utility.PlayerTimeUtils;
import com.valvifen.android.resource.utility.ScoreAnimationToast;
import com.valvifen.android.widget.clistview.CListView;
import cc.zuv.android.wspace.widget.imageindicator.AutoPlayManager;
import cc.zuv.android.wspace.widget.imageindicator.ImageIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment whose lifecycle hooks (find, bind, rend, post) build the views, wire listeners, create
 * the adapter and start the first loads; later hooks cancel every pending task.
 */
public class EmotionalCornerFragment extends CBaseFragment {

    private final static Logger logger = LoggerFactory.getLogger(EmotionalCornerFragment.class);

    private View rootView;
    private View headView_banner;
    private CMessageView ld_em;
    private CListView lv_em;
    private ImageView iv_em_top;
    private ImageIndicatorView ic_second_head;
    private AutoPlayManager autoBrocastManager;
    private ZuvAdapter<EmotionalCorner> madapter;
    private View titleView;
    /**
     * Banner items behind the carousel; renderBanner refills it from the cache and the banner
     * click handler indexes into it.
     */
    private List<ResourceItemInfo> bannerdata = new ArrayList<>();

    /**
     * Avatar size in pixels, set in rend and used by fiterOwner to request avatar URLs of that
     * size, so it must be set before any row is bound.
     */
    private int logowidth;
    /**
     * Next page index to request on load more, recomputed from listCount after every successful
     * load and reset to 0 by refresh and by login and logout.
     */
    private int pageNum = 0;
    /**
     * Items per page; also the threshold that decides whether load more stays enabled and whether
     * the back-to-top button may show.
     */
    private int pageSize = 5;
    /**
     * Number of items in the adapter after the last successful load; a refresh uses it to size the
     * request so that already loaded items stay visible.
     */
    private int listCount = 0;

    /**
     * Id of the current user, read on every feed load; a comment's delete link is shown only when
     * its author id equals this.
     */
    private long muserid;

    /**
     * Factory that keeps the caller's title bar view, which the scroll listener hides and shows
     * and the post-sent event makes visible, so it must not be null.
     */
    public static EmotionalCornerFragment getInstance(View titleView){
        EmotionalCornerFragment emotionalCornerFragment = new EmotionalCornerFragment();
        emotionalCornerFragment.titleView = titleView;
        return emotionalCornerFragment;
    }

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
    }

    @Override
    public View create_view(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_emotionalcorner, container, false);
        // A throwaway CListView is passed as parent only so the header gets list layout params;
        // attachToRoot is false, so nothing is added to it.
        headView_banner = inflater.inflate(R.layout.head_second, new CListView(_context_), false);
        return rootView;
    }

    @Override
    public void find() {
        // Finds the loading view, the list and the back-to-top button in rootView, and the
        // carousel in the separately inflated header, so create_view must have run first.
        ld_em = (CMessageView) getView(rootView, R.id.loading);
        lv_em = (CListView) getView(rootView,R.id.lv_em);
        iv_em_top = (ImageView)getView(rootView, R.id.iv_em_top);

        //headView_banner
        ic_second_head = (ImageIndicatorView)getView(headView_banner,R.id.ic_second_head);
    }

    @Override
    public void bind() {
        // Relies on the views from find; the loading view's refresh click and the back-to-top
        // button share one click listener, which switches on the view id.
        iv_em_top.setOnClickListener(onClickListener);
        ld_em.setOnRefreshListener(onClickListener);

        lv_em.setOnRefreshListener(onRefreshListener);
        lv_em.setOnLoadListener(onLoadMoreListener);

        lv_em.setOnCustomScrollListener(onCustomScrollListener);

        ic_second_head.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void rend() {
        // Read before the adapter is created so fiterOwner sees the final width when rows are
        // first bound.
        logowidth = getResources().getDimensionPixelSize(R.dimen.emotional_avatar_width_height);
        ic_second_head.setIndicateStyle(1);
        ic_second_head.isShowIndicator(true);

        List<EmotionalCorner> mlist = new ArrayList<>();
        // Row adapter for posts; convert binds one post to its row and creates fresh adapters and
        // click listeners for the nested image grid and comment list on each call.
        madapter = new ZuvAdapter<EmotionalCorner>(_context_, mlist, R.layout.item_emotionalcorner) {
            @Override
            public void convert(ZuvViewHolder zuvViewHolder, final EmotionalCorner emotionalCorner) {

                final boolean _anonymous = emotionalCorner.isAnonymous();
                // fiterOwner never returns null, so the name, avatar and user id below can be read
                // even when the post has no owner.
                final Owner owner = fiterOwner(emotionalCorner.getOwnuser());

                //显示发帖人姓名
                zuvViewHolder.setText(R.id.tv_emotional_authorname,owner.getNickname());

                //显示发帖人头像
                CircleImageView imageView = (CircleImageView) zuvViewHolder.getView(R.id.ci_emotional_authoravatar);
                // Loads the sized avatar URL built by fiterOwner, with the default user icon as
                // both placeholder and error image.
                Glide.with((Activity) _container_).load(owner.getHeadfile()).placeholder(R.mipmap.icon_logo_user_default).error(R.mipmap.icon_logo_user_default).dontAnimate().into(imageView);
                // Name and avatar taps both open the author's home page, and both do nothing for
                // an anonymous post.
                zuvViewHolder.setOnClickListener(R.id.tv_emotional_authorname, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转到个人主页
                        if (!_anonymous)
                            UserHomePageShow(owner.getUserid(),false);
                    }
                });
                zuvViewHolder.setOnClickListener(R.id.ci_emotional_authoravatar,new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        //跳转到个人主页
                        if (!_anonymous)
                            UserHomePageShow(owner.getUserid(),false);
                    }
                });

                //显示发帖内容
                zuvViewHolder.setText(R.id.tv_emotional_content,emotionalCorner.getContent());
                // The text view is hidden when the post has no content, so an image-only post
                // leaves no empty gap.
                zuvViewHolder.setVisible(R.id.tv_emotional_content,StringUtils.NotEmpty(emotionalCorner.getContent()));

                //显示图片
                ArrayList<String> images = new ArrayList<>();
                // A null picture list falls back to the empty list above, so the grid adapter
                // always gets a list and simply reports zero items.
                ArrayList<String> pictures = emotionalCorner.getPictures();
                if (pictures != null)
                    images = pictures;
                ZuvAdapter<String> imageadapter = new ZuvAdapter<String>(_context_, images, R.layout.item_image) {
                    @Override
                    public void convert(ZuvViewHolder viewHolder, String img) {
                        if (StringUtils.NotEmpty(img)) {
                            // Thumbnails ask getImageURL for a 150 by 150 version, with the
                            // default post icon as placeholder and error image; an empty entry
                            // shows that icon directly.
                            viewHolder.setImageResource((Activity) _container_, R.id.iv_image, (Object) mapp.getImageURL(img,1,150,150), R.mipmap.icon_em_default, R.mipmap.icon_em_default);
                        } else {
                            viewHolder.setImageResource((Activity) _container_, R.id.iv_image, (Object)R.mipmap.icon_em_default);
                        }
                    }
                };
                zuvViewHolder.setGridViewAdapter(R.id.gv_emotional,imageadapter);
                // The grid is hidden when the post has no pictures.
                zuvViewHolder.setVisible(R.id.gv_emotional,imageadapter.getCount() != 0);
                zuvViewHolder.setViewOnItemClickListener(R.id.gv_emotional, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Rebuilds the full image URLs for every picture, without the thumbnail
                        // size arguments, and opens the viewer with the whole array and the tapped
                        // position, so swiping in the viewer covers all the post's images.
                        ArrayList<String> pictures = emotionalCorner.getPictures();
                        if (pictures != null) {
                            int size = pictures.size();
                            String[] imgs = new String[size];
                            for (int i = 0; i < size; i++) {
                                imgs[i] = mapp.getImageURL(pictures.get(i));
                            }
                            Intent intent = new Intent(_context_, CImgsViewerActivity.class);
                            intent.putExtra("imgs", imgs);
                            intent.putExtra("index", position);
                            startActivity(intent);
                        }
                    }
                });

                //显示发帖时间
                zuvViewHolder.setText(R.id.tv_emotional_time,DateUtil.getElapsedTime(emotionalCorner.getCreatetime()));

                //显示"删除"
                zuvViewHolder.setVisible(R.id.tv_emotional_delete,emotionalCorner.ismine());
                // The delete link is only visible on the user's own posts; a tap first checks
                // login, then asks for confirmation before deleting.
                zuvViewHolder.setOnClickListener(R.id.tv_emotional_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //判断用户是否登录
                        logger.info("删除帖子");
                        // A user is treated as logged in if either the common or the third-party
                        // login is active; otherwise the login screen opens instead of the dialog.
                        if(!mapp.isCommonLogin() && !mapp.isThirdLogin()){
                            UserLogonShow();
                        }else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(_container_);
                            builder.setTitle(getString(R.string.emotional_delete_hint));
                            builder.setPositiveButton(getString(R.string._delete_), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    execute_deletepost(emotionalCorner.getId());
                                }
                            });
                            builder.setNegativeButton(getString(R.string._cancel_), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    }
                });

                //显示"点赞"
                zuvViewHolder.setImageResource((Activity) _container_, R.id.iv_emotional_praise, (Object) (emotionalCorner.getMyflowerid() > 0 ? R.mipmap.icon_comment_like_selected : R.mipmap.icon_comment_like_default));
                // Shows a blank count for zero praises and caps the shown number at 999.
                zuvViewHolder.setText(R.id.tv_emotional_praisecount, getPCount(emotionalCorner.getFlowercnt()));
                zuvViewHolder.setOnClickListener(R.id.iv_emotional_praise, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //判断用户是否登录

                        logger.info("点赞");
                        // A positive myflowerid means the user has already praised this post, so
                        // the tap removes that praise by its own id; otherwise it adds a praise
                        // for the post id.
                        if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
                            UserLogonShow();
                        } else {
                            //已赞执行删除点赞操作，未赞执行添加点赞操作
                            if(emotionalCorner.getMyflowerid() > 0){
                                execute_deletepraise(emotionalCorner.getMyflowerid());
                            }else{
                                execute_addpraise(emotionalCorner.getId());
                            }
                        }
                    }
                });

                //显示"回复"
                zuvViewHolder.setOnClickListener(R.id.iv_emotional_reply, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //判断用户是否登录
                        logger.info("回复");
                        // Opens the comment screen for this post; unlike a tap on a comment, no
                        // parent comment is passed.
                        if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
                            UserLogonShow();
                        } else {
                            EmotionalCornerCommentShow(emotionalCorner.getId());
                        }
                    }
                });

                //显示评论
                ArrayList<EmotionalCorner.PostComItem> comments = emotionalCorner.getComments();
                // The comment block is shown only when the post has at least one comment.
                zuvViewHolder.setVisible(R.id.ll_emotional_comments,comments != null && comments.size() > 0);

                //软件绘制
                zuvViewHolder.getView(R.id.iv_emotional_line).setLayerType(View.LAYER_TYPE_SOFTWARE,null);

                // Each comment row is drawn as one marked-up string in which custom tags mark the
                // clickable parts, handled by the LTagHandler list below.
                ZuvAdapter<EmotionalCorner.PostComItem> commnetAdapter = new ZuvAdapter<EmotionalCorner.PostComItem>(_context_, comments, R.layout.item_emotionalcorner_comments) {
                    @Override
                    public void convert(ZuvViewHolder commentholder, final EmotionalCorner.PostComItem postComItem) {

                        // Both the author and the replied-to user are normalised, so a comment
                        // without a reply target still yields an Owner with empty name and id 0.
                        final Owner m_owner = fiterOwner(postComItem.getOwnuser());
                        final Owner r_owner = fiterOwner(postComItem.getReply2ownuser());

                        StringBuilder stringBuilder = new StringBuilder();
                        // Nicknames are HTML-encoded so characters in them cannot open or close
                        // markup; the homepage tag marks the author name as a link.
                        stringBuilder.append("<a>")
                                     .append("<homepage>").append(TextUtils.htmlEncode(m_owner.getNickname())).append("</homepage>")
                                     .append("</a>");
                        // Comment type 2 adds a reply label and the replied-to user's name in a
                        // reply tag between the author and the text.
                        if(postComItem.getComtype() == 2) {
                            stringBuilder.append("&ensp;").append(getString(R.string._reply_)).append("&ensp;")
                                         .append("<a>")
                                         .append("<reply>").append(TextUtils.htmlEncode(r_owner.getNickname()))
                                         .append("</reply>").append("</a>");
                        }
                        // The comment text is HTML-encoded and its newlines become br tags so line
                        // breaks survive the markup.
                        stringBuilder.append(" ").append(getString(R.string._colon_)).append(" ")
                                     .append(TextUtils.htmlEncode(postComItem.getContent()).replaceAll("\n","<br>"));
                        // A delete link in a delete tag is appended only to comments written by
                        // the current user, as stored in muserid by the last feed load.
                        if(muserid == m_owner.getUserid()) {
                            stringBuilder.append("&ensp;&ensp;")
                                         .append("<a>")
                                         .append("<delete>").append("删除").append("</delete>")
                                         .append("</a>").append(" ");

                        }

                        MTextView tv_reply = (MTextView) commentholder.getView(R.id.tv_emotional_reply);
                        ArrayList<LTagHandler> tags = new ArrayList<>();
                        // Tag handlers pair each tag name with a colour, a text size and a click
                        // action; homepage and reply both open a profile, and both are ignored on
                        // anonymous posts.
                        tags.add(new LTagHandler("homepage", R.color.emotional_comment_nikename_textcolor, R.dimen.emotional_reply_textsize, new MTextView.OnLClickListener(){
                            @Override
                            public void setOnLClickListener() {
                                //跳转到个人主页
                                if (!_anonymous)
                                    UserHomePageShow(m_owner.getUserid(),true);
                            }
                        }));

                        tags.add(new LTagHandler("reply", R.color.emotional_comment_nikename_textcolor,R.dimen.emotional_reply_textsize,new MTextView.OnLClickListener(){
                            @Override
                            public void setOnLClickListener() {
                                //跳转到个人主页
                                if (!_anonymous)
                                    UserHomePageShow(r_owner.getUserid(),true);
                            }
                        }));

                        // Deleting a comment needs login and a confirmation, then removes it by
                        // its comment id.
                        tags.add(new LTagHandler("delete", R.color.resource_comment_delete_textcolor,R.dimen.emotional_time_textsize,new MTextView.OnLClickListener(){
                            @Override
                            public void setOnLClickListener() {
                                //判断用户是否登录
                                logger.info("删除回复");
                                if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
                                    UserLogonShow(true);
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(_container_);
                                    builder.setTitle(getString(R.string.emotional_deletecomment_hint));
                                    builder.setPositiveButton(getString(R.string._delete_), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            execute_deletecommnet(postComItem.getComid());
                                        }
                                    });
                                    builder.setNegativeButton(getString(R.string._cancel_), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                            }
                        }));

                        // Passes the marked-up string and the three handlers together, so each tag
                        // in the string gets its style and click action.
                        tv_reply.setMTextView(_context_,stringBuilder.toString(),tags);
                    }
                };
                zuvViewHolder.setListViewAdapter(R.id.lv_emotional_comments,commnetAdapter);
                // A tap on a comment row starts a reply to that comment, passing the post id, the
                // comment id and a prefilled label with the comment author's name.
                zuvViewHolder. setViewOnItemClickListener(R.id.lv_emotional_comments, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //回复的回复

                        logger.info("回复的回复");
                        if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
                            UserLogonShow();
                        } else {
                            // The item is read from the tapped list itself and cast back to a
                            // comment; a null item is skipped.
                            Object item = parent.getItemAtPosition(position);
                            if (item != null) {
                                EmotionalCorner.PostComItem postComItem = (EmotionalCorner.PostComItem) item;
                                EmotionalCornerCommentShow(emotionalCorner.getId(),postComItem.getComid(),"回复 " + fiterOwner(postComItem.getOwnuser()).getNickname(),true);
                            }
                        }
                    }
                });
            }
        };

        // The banner header becomes list position 0, so the first post is at position 1 and
        // position 0 means the banner is in view.
        lv_em.addHeaderView(headView_banner);
        lv_em.setAdapter(madapter);
    }

    /**
     * Turns a praise count into display text. Example: 0 gives an empty string, 42 gives "42",
     * 1500 gives "999".
     */
    private String getPCount(long count){
        String scount = "";
        if (count != 0) {
            if (count > 999)
                scount = "999";
            else
                scount = String.valueOf(count);
        }
        return scount;
    }

    /**
     * First load of the feed and of the banner; both run as separate tasks.
     */
    @Override
    public void post() {
        loadData();
        loadBannerData();
    }

    /**
     * Posts a stat event with fixed codes on every resume and logs it.
     */
    @Override
    public void onResume(){
        super.onResume();

        StatEvent statEvent = new StatEvent();
        statEvent.setStatid(5);
        statEvent.setPageid(18);
        statEvent.setRestype(14);
        statEvent.setModtype(7);

        postEvent(statEvent);
        Log.i("statEvent","[statEvent]:" + statEvent.toString());
    }

    /**
     * Cancels all six tasks and turns off carousel auto play so nothing keeps cycling after the
     * fragment is gone.
     */
    @Override
    public void _destroy() {
        super._destroy();
        destory_getEmotionalCorner();
        destroy_deletepost();
        destroy_deletecomment();
        destroy_addpraise();
        destroy_deletepraise();

        destroy_postbanner();
        if (autoBrocastManager != null) {
            autoBrocastManager.setBroadcastEnable(false);
        }
    }

    /**
     * Cancels the same six tasks as _destroy but leaves the carousel playing.
     */
    @Override
    public void cancel_loaddata() {
        super.cancel_loaddata();
        destory_getEmotionalCorner();
        destroy_deletepost();
        destroy_deletecomment();
        destroy_addpraise();
        destroy_deletepraise();

        destroy_postbanner();
    }

    /**
     * Reports how long the page stayed open through a stat event that carries the remain value as
     * its stay time.
     */
    @Override
    protected void on_page_remain(long remain) {
        StatEvent statEvent = new StatEvent();

        statEvent.setStatid(3);
        statEvent.setPageid(18);
        statEvent.setRestype(14);
        statEvent.setModtype(7);
        statEvent.setStaytime(remain);

        postEvent(statEvent);
        Log.i("statEvent","[statEvent]:" + statEvent.toString());
    }

    /**
     * Starts the feed as a refresh from the current pageNum, which is 0 on first load.
     */
    private void loadData(){
        execute_getEmotionalCorner(pageNum,true);
    }

    /**
     * Asks for banners of post type 4, the same type the pull-to-refresh uses.
     */
    private void loadBannerData(){
        execute_postbanner(4);
    }

    /**
     * Rebuilds the carousel from the cached banner list rather than from a passed list, so callers
     * must save to the cache first; an empty or missing cache leaves the carousel unchanged.
     */
    private void renderBanner() {
        bannerdata = mapp.CacheLoad("_CACHE_CATALOG_BANNER4", ResourceItemInfo.class);
        if (bannerdata != null && !bannerdata.isEmpty()) {
            // The old auto play manager is stopped before its views are cleared, since a new
            // manager replaces it below.
            if(autoBrocastManager != null) {
                autoBrocastManager.setBroadcastEnable(false);
            }
            ic_second_head.setVisibility(View.VISIBLE);
            ic_second_head.getViewList().clear();
            for (ResourceItemInfo item : bannerdata) {
                ImageView content = new ImageView(_context_);
                content.setScaleType(ImageView.ScaleType.CENTER_CROP);
                content.setImageResource(R.mipmap.icon_res_default);
                // s stays empty when the item, its ad, the banner or the thumbnail is missing; the
                // default icon is set first and also used as placeholder and error image.
                String s = "";
                if (item != null) {
                    if (item.ad != null) {
                        if (item.ad.banner != null) {
                            if (StringUtils.NotEmpty(item.ad.banner.thumbfile)) {
                                s = item.ad.banner.thumbfile;
                            }
                        }
                    }
                }
                Glide.with(_container_).load(mapp.getImageURL(s)).placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).into(content);
                ic_second_head.addViewItem(content);
            }
            ic_second_head.show();

            // A new manager is built for the refilled carousel and started with the fixed play
            // count and interval values set here.
            autoBrocastManager = new AutoPlayManager(ic_second_head);
            autoBrocastManager.setBroadcastEnable(true);
            autoBrocastManager.setBroadCastTimes(-1);
            autoBrocastManager.setBroadcastTimeIntevel(3000L, 3000L);
            autoBrocastManager.loop();
        }
    }

    /**
     * Copies an owner into a new Owner with a sized avatar URL; a null owner yields user id 0,
     * empty avatar and empty name, and a missing avatar or name becomes an empty string.
     */
    private Owner fiterOwner(Owner owner){
        Owner m_owner = new Owner();
        long userid = 0;
        String headfile = "";
        String nikename = "";
        if (owner != null) {
            userid = owner.getUserid();
            headfile = owner.getHeadfile();
            nikename = owner.getNickname();

            if (StringUtils.NotEmpty(headfile))
                headfile = mapp.getImageURL(headfile,1,logowidth,logowidth);
            else
                headfile = "";

            if (StringUtils.IsEmpty(nikename))
                nikename = "";
        }
        m_owner.setUserid(userid);
        m_owner.setHeadfile(headfile);
        m_owner.setNickname(nikename);
        return m_owner;
    }

    private void execute_getEmotionalCorner(int pagenum,boolean refresh){
        // Refreshes the current user id before each load so delete links in comments follow the
        // latest login.
        muserid = mapp.getUserId_2();
        Listener<EmotionalCornerResult> listener = newListener();
        listener.setMessageView(ld_em);
        // Each load gets its own listener and task; the task field keeps only the latest so cancel
        // can stop it.
        task_getEmotionalCorner = new ProviderConnector<EmotionalCornerResult>(_context_,listener).execute(pagenum,refresh);
    }

    /**
     * Latest feed task, kept only so it can be cancelled.
     */
    AsyncTask<Object,Void,EmotionalCornerResult> task_getEmotionalCorner;

    // A new listener per load, so overlapping loads keep their own page and refresh flag.
    private Listener<EmotionalCornerResult> newListener() {
        return new Listener<EmotionalCornerResult>() {

        private int pagenum;
        private boolean refresh;

        @Override
        public void preload(Object... params) throws ZuvException {
            logger.trace("preload");
            if (params == null || params.length != 2) {
                throw new ZuvException("参数错误.", 16);
            }
            pagenum = (int)params[0];
            refresh = (boolean)params[1];
        }

        @Override
        public EmotionalCornerResult loading() throws ZuvException {
            logger.trace("loading");

            // GET request for one page of posts, with page index and page size as parameters.
            final String _url = mapp.getApisURL("/emotionzone/post");
            Map<String, Object> _params = new TreeMap<>();
            _params.put("pagenum", pagenum);
            // On a refresh the page size grows to cover everything already loaded, rounded up to
            // whole pages, so a reload after delete or praise returns the whole visible list in one
            // call instead of shrinking it to one page. Example: with 12 items loaded and pageSize
            // 5, a refresh asks for pagenum 0 with pagesize 15.
            _params.put("pagesize", refresh ? listCount > pageSize ? (listCount + pageSize - 1) / pageSize * pageSize : pageSize : pageSize);
            ProviderCaller<EmotionalCornerResult> caller = mapp.getCaller();
            return caller.get(_url, _params, EmotionalCornerResult.class);

        }

        @Override
        public void render(EmotionalCornerResult result) {
            logger.trace("render");
            // Hides the loading view first when posts are already listed, so a later failure does
            // not cover the existing list.
            if(madapter.getCount() > 0){
                hide();
            }
            // Ends whichever list indicator started this load: the pull-to-refresh header for a
            // refresh, the load-more footer otherwise.
            if(refresh)
                lv_em.onRefreshComplete();
            else
                lv_em.onLoadMoreComplete();

            if (result != null) {
                // An invalid token logs the user out instead of showing results; other failures
                // only show the server's description.
                if (isTokenInvalid(result)) {
                    _execute_logout();
                } else {
                    if (!result.isSuccess()) {
                        toast(result.getDescription());
                    } else {
                        // Only a non-empty page changes the list; an empty or missing page leaves
                        // the current items as they are.
                        if (result.getData() != null && ((EmotionalCornerData)result.getData()).getItems().size() != 0) {
                            ArrayList<EmotionalCorner> mList = ((EmotionalCornerData)result.getData()).getItems();

                            // A refresh replaces the whole list, since its request already covers
                            // everything that was loaded; load more appends the new page.
                            if (refresh) {
                                madapter.replaceAll(mList);
                                madapter.notifyDataSetChanged();
                            } else {
                                madapter.addAll(mList);
                                madapter.notifyDataSetChanged();
                            }
                            // Page count rounded up. Example: 10 items give pageNum 2 and 12 items
                            // give pageNum 3.
                            listCount = madapter.getCount();
                            pageNum = listCount % pageSize == 0 ? listCount / pageSize : (listCount / pageSize) + 1;
                            // Load more stays enabled only while a full page came back; with
                            // pageSize 5, a page of 3 posts turns it off.
                            lv_em.setCanLoadMore(mList.size() >= pageSize);

                            if (madapter.getCount() > 0) {
                                hide();
                            }
                        }else if (pagenum == 0) {
                            // An empty first page shows the no-data message with the empty icon;
                            // an empty later page shows nothing and keeps the list.
                            message(getString(R.string.emotional_nodata),R.mipmap.icon_emptyview_null);
                        }
                    }
                }
            }
        }
        };
    }

    /**
     * Deletes a post by id through the shared lstn_deletepost listener.
     */
    protected void execute_deletepost(long postid){
        task_deletepost = new ProviderConnector<Result>(_context_,lstn_deletepost).execute(postid);
    }

    private AsyncTask<Object,Void,Result> task_deletepost;

    /**
     * Single listener reused by every post delete; preload stores the id from execute for the
     * request URL.
     */
    private Listener<Result> lstn_deletepost = new Listener<Result>() {

        private long _postid;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 1) {
                throw new ZuvException("参数错误.", 16);
            }
            _postid = (long)params[0];
        }

        @Override
        public Result loading() throws ZuvException {
            final String _url = mapp.getApisURL("/emotionzone/post/" + _postid);
            Map<String, Object> _params = new TreeMap<>();
            ProviderCaller<Result> caller = mapp.getCaller();
            return caller.delete(_url, _params, Result.class);
        }

        @Override
        public void render(Result result) {
            if(result != null){
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                } else {
                    if (!result.isSuccess()) {
                        toast(result.getDescription());
                    } else {
                        // On success the feed reloads from page 0 as a refresh, so the list keeps
                        // its loaded size without the deleted post.
                        execute_getEmotionalCorner(0,true);
                    }
                }
            }
        }
    };

    /**
     * Cancels the latest feed task if one was started; cancel(true) also interrupts a running
     * background step.
     */
    protected void destory_getEmotionalCorner(){
        if(task_getEmotionalCorner != null){
            logger.debug("runing : " + (task_getEmotionalCorner.getStatus() == AsyncTask.Status.RUNNING));
            task_getEmotionalCorner.cancel(true);
        }
    }

    protected void destroy_deletepost(){
        if(task_deletepost != null){
            logger.debug("runing : " + (task_deletepost.getStatus() == AsyncTask.Status.RUNNING));
            task_deletepost.cancel(true);
        }
    }

    /**
     * Deletes a comment by its comment id through the shared lstn_deletecomment listener.
     */
    protected void execute_deletecommnet(long comid){
        task_deletecomment = new ProviderConnector<Result>(_context_,lstn_deletecomment).execute(comid);
    }

    private AsyncTask<Object,Void,Result> task_deletecomment;

    private Listener<Result> lstn_deletecomment = new Listener<Result>() {

        private long _comid;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 1) {
                throw new ZuvException("参数错误.", 16);
            }
            _comid = (long)params[0];
        }

        @Override
        public Result loading() throws ZuvException {
            final String _url = mapp.getApisURL("/emotionzone/post/comment/" + _comid);
            Map<String, Object> _params = new TreeMap<>();
            ProviderCaller<Result> caller = mapp.getCaller();
            return caller.delete(_url, _params, Result.class);
        }

        @Override
        public void render(Result result) {
            if(result != null){
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                } else {
                    if (!result.isSuccess()) {
                        toast(result.getDescription());
                    } else {
                        // A deleted comment is removed from view by reloading the whole feed, as
                        // with post deletes.
                        execute_getEmotionalCorner(0,true);
                    }
                }
            }
        }
    };

    protected void destroy_deletecomment(){
        if(task_deletecomment != null){
            logger.debug("runing : " + (task_deletecomment.getStatus() == AsyncTask.Status.RUNNING));
            task_deletecomment.cancel(true);
        }
    }

    /**
     * Adds a praise to the post with this id; the post id goes in the JSON body, not the URL.
     */
    protected void execute_addpraise(long postid){
        task_addpraise = new ProviderConnector<PraiseIDResult>(_context_,lstn_addpraise).execute(postid);
    }

    private AsyncTask<Object,Void,PraiseIDResult> task_addpraise;

    private Listener<PraiseIDResult> lstn_addpraise = new Listener<PraiseIDResult>() {

        private long _postid;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 1) {
                throw new ZuvException("参数错误.", 16);
            }
            _postid = (long)params[0];
        }

        @Override
        public PraiseIDResult loading() throws ZuvException {
            final String _url = mapp.getApisURL("/emotionzone/post/flower");
            Map<String, Object> _params = new TreeMap<>();
            _params.put("postid", _postid);
            ProviderCaller<PraiseIDResult> caller = mapp.getCaller();
            return caller.post_json(_url, _params, PraiseIDResult.class);
        }

        @Override
        public void render(PraiseIDResult result) {
            if(result != null){
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                } else {
                    if (!result.isSuccess()) {
                        toast(result.getDescription());
                    } else {
                        //分数动画
                        if (result.getData().getCreditcount() > 0) {
                            // A positive credit count from the server plays the score animation
                            // with that count.
                            ScoreAnimationToast.makeText(_context_, result.getData().getCreditcount(), 2000).show();
                        }
                        // Reloads the feed so the praise icon and count show the new state,
                        // including the new praise id used for undo.
                        execute_getEmotionalCorner(0,true);

                    }
                }
            }
        }
    };

    protected void destroy_addpraise(){
        if(task_addpraise != null){
            logger.debug("runing : " + (task_addpraise.getStatus() == AsyncTask.Status.RUNNING));
            task_addpraise.cancel(true);
        }
    }

    /**
     * Removes a praise by the praise id stored on the post, not by the post id.
     */
    protected void execute_deletepraise(long praiseid){
        task_deletepraise = new ProviderConnector<Result>(_context_,lstn_deletepraise).execute(praiseid);
    }

    private AsyncTask<Object,Void,Result> task_deletepraise;

    private Listener<Result> lstn_deletepraise = new Listener<Result>() {
        private long _praise;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 1) {
                throw new ZuvException("参数错误.", 16);
            }
            _praise = (long)params[0];
        }

        @Override
        public Result loading() throws ZuvException {
            final String _url = mapp.getApisURL("/emotionzone/post/flower/" + _praise);
            Map<String, Object> _params = new TreeMap<>();
            ProviderCaller<Result> caller = mapp.getCaller();
            return caller.delete(_url, _params, Result.class);
        }

        @Override
        public void render(Result result) {
            if(result != null){
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                } else {
                    if (!result.isSuccess()) {
                        toast(result.getDescription());
                    } else {
                        execute_getEmotionalCorner(0,true);
                    }
                }
            }
        }
    };

    protected void destroy_deletepraise(){
        if(task_deletepraise != null){
            logger.debug("runing : " + (task_deletepraise.getStatus() == AsyncTask.Status.RUNNING));
            task_deletepraise.cancel(true);
        }
    }

    /**
     * Starts a banner request for the given post type through lstn_banner.
     */
    protected void execute_postbanner(int postype) {
        task_banner = new ProviderConnector<BannerResult2>(_context_, lstn_banner).execute(postype);
    }

    AsyncTask<Object, Void, BannerResult2> task_banner;

    /**
     * Listener for banner requests; it reads the post type from execute, sends it as a GET
     * parameter and only acts on a successful, non-empty result.
     */
    private Listener<BannerResult2> lstn_banner = new Listener<BannerResult2>() {

        private int _postype_;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 1) {
                throw new ZuvException("参数错误.", 16);
            }
            _postype_ = (int) params[0];
        }

        @Override
        public BannerResult2 loading() throws ZuvException {

            final String _url = mapp.getApisURL("/pskb/banners/app");
            Map<String, Object> _params = new TreeMap<>();
            _params.put("postype", _postype_);
            ProviderCaller<BannerResult2> caller = mapp.getCaller();
            return caller.get(_url, _params, BannerResult2.class);
        }

        @Override
        public void render(BannerResult2 result) {

            if (result != null) {
                if (result.isSuccess()) {
                    if (result.getData() != null) {
                        if (result.getData().items != null && result.getData().items.size() != 0) {
                            // The items are cached first because renderBanner reads the banner
                            // list back from this cache key.
                            mapp.CacheSave("_CACHE_CATALOG_BANNER4", result.getData().items);

                            bannerdata = result.getData().items;
                            renderBanner();
                        }
                    }
                }
            }
        }
    };

    protected void destroy_postbanner() {
        if (task_banner != null) {
            logger.debug("runing : " + (task_banner.getStatus() == AsyncTask.Status.RUNNING));
            task_banner.cancel(true);
        }
    }

    /**
     * Maps a carousel tap to its banner item by index, opens it and records the click; an empty
     * banner list ignores the tap.
     */
    private ImageIndicatorView.OnItemClickListener onItemClickListener = new ImageIndicatorView.OnItemClickListener() {
        @Override
        public void OnItemClick(View v, int index) {
            if (bannerdata == null || bannerdata.isEmpty()) {
                return;
            }
            ResourceItemInfo resourceItemInfo = bannerdata.get(index);
            resClick(resourceItemInfo);
            postPageClickEvent(v);
        }
    };


    /**
     * Click handler shared by the loading view's reload button and the back-to-top button; fast
     * double clicks are ignored.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!PlayerTimeUtils.isFastDoubleClick(v)) {

                switch (v.getId()) {
                    case R.id.bt_reload:
                        execute_getEmotionalCorner(0, true);
                        break;
                    case R.id.iv_em_top:
                        // The list is switched to stack from the bottom and back, then the
                        // back-to-top button is hidden.
                        if(!lv_em.isStackFromBottom()){
                            lv_em.setStackFromBottom(true);
                        }
                        lv_em.setStackFromBottom(false);
                        iv_em_top.setVisibility(View.GONE);
                        break;
                }
            }
        }
    };

    /**
     * Pull-to-refresh re-enables load more, resets pageNum to 0 and reloads both the feed and the
     * banner.
     */
    private CListView.OnRefreshListener onRefreshListener = new CListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            lv_em.setCanLoadMore(true);
            pageNum = 0;
            execute_getEmotionalCorner(pageNum, true);

            execute_postbanner(4);
        }
    };

    //加载更多
    private CListView.OnLoadMoreListener onLoadMoreListener = new CListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Asks for the page at pageNum, which the last successful render set to the count of
            // pages already loaded.
            execute_getEmotionalCorner(pageNum, false);
        }
    };

    //视图滚动状态改变时触发
    private int oldVisibleItem = 0;
    /**
     * Scroll handler that toggles the back-to-top button and hides or shows the title bar by
     * scroll direction.
     */
    private CListView.OnCustomScrollListener onCustomScrollListener = new CListView.OnCustomScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView pView, int pScrollState) {

            //滑到ListView第一个条目时，隐藏"回到顶部"按钮
            if(lv_em.getFirstVisiblePosition() == 0){
                // The button hides while position 0, the banner header, is first visible, and
                // shows elsewhere only once at least a full page of posts is loaded.
                iv_em_top.setVisibility(View.GONE);
            }else{
                if (madapter.getCount() >= pageSize)
                    iv_em_top.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // A growing first visible index means scrolling down and hides the title; a shrinking
            // one shows it; an equal index leaves it as it is.
            if(firstVisibleItem > oldVisibleItem){
                titleView.setVisibility(View.GONE);
            }
            if(firstVisibleItem < oldVisibleItem) {
                titleView.setVisibility(View.VISIBLE);
            }
            oldVisibleItem = firstVisibleItem;
        }
    };

    /**
     * On login, listCount is reset to 0 so the refresh asks for a single page of 5 instead of the
     * size of the old list.
     */
    @Override
    public void onEventMainThread(UserLogonedEvent event) {
        logger.info("user logon");
        pageNum = 0;
        listCount = 0;
        execute_getEmotionalCorner(pageNum,true);
    }

    /**
     * Logout resets paging the same way, so the list reloads as one page for the logged-out state.
     */
    @Override
    public void onEventMainThread(UserLogoffedEvent event) {
        logger.info("user logout");
        pageNum = 0;
        listCount = 0;
        execute_getEmotionalCorner(pageNum,true);
    }

    public void onEventMainThread(UploadImageFailedEvent event) {
        if (event != null) {
            toast(event.getDescription());
        }
    }

    /**
     * After the user posts, the title is shown again and the feed refreshes from page 0; listCount
     * is kept, so the refresh still covers all loaded items.
     */
    public void onEventMainThread(SendEmotionalSuccessEvent event){
        if (event != null) {
            titleView.setVisibility(View.VISIBLE);
            pageNum = 0;
            execute_getEmotionalCorner(pageNum, true);

            if(!lv_em.isStackFromBottom()){
                lv_em.setStackFromBottom(true);
            }
            lv_em.setStackFromBottom(false);
        }
    }

    /**
     * Reloads the feed as a refresh from page 0 when any other screen asks for it.
     */
    public void onEventMainThread(RefreshEMEvent event){
        if (event != null) {
            execute_getEmotionalCorner(0,true);
        }
    }

}
