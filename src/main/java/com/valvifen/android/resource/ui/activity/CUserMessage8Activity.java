/*
 * Shows a paged list of praise messages for category 2, fetched from "/mymsg/msginfo", and lets
 * the user clear them through "/mymsg/clearmsg". prev reads a notification id from the intent,
 * find looks up views and image sizes, bind attaches the title-bar listener, and rend cancels that
 * notification and builds the list adapter. post starts the first page load. Each request runs
 * through a ProviderConnector with a single listener instance whose preload stores the arguments,
 * loading performs the call and render updates the shared itemadapter, page_num and load-more
 * state. A finished clear request triggers a fresh reload of page 0.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.MainerConfig;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.UIHotDotEvent;
import com.valvifen.android.resource.event.UIPostEvent;
import com.valvifen.android.resource.persist.PushMsg;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.UserMessageUnreadInfoData;
import com.valvifen.android.resource.ui.result.UserMessageUnreadInfoResult;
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
 * 消息点赞
 */
public class CUserMessage8Activity extends CBaseCommonActivity implements MainerConfig {
    private final static Logger logger = LoggerFactory.getLogger(CUserMessage8Activity.class);

    private TitleBar _titlebar_;
    private CMessageView messageview;
    private CListView itemlistview;
    private ZuvAdapter<UserMessageUnreadInfoData.Item> itemadapter;
    private List<UserMessageUnreadInfoData.Item> itemdata = new ArrayList<UserMessageUnreadInfoData.Item>();

    /**
     * Pixel sizes read in find from dimension resources. Avatar URLs use the comment size and
     * cover URLs use the resource size, each passed as both width and height.
     */
    private int comment_logowidth;
    private int resource_logowidth;

    /**
     * Notification id from the launching intent; it is 0 when the extra is absent, which makes
     * rend skip the notification cleanup.
     */
    private int m_notiid;

    @Override
    public void prev(Bundle bundle) {
        super.prev(bundle);
        logger.trace("prev");
        Intent iit = getIntent();
        m_notiid = iit.getIntExtra("notiid", 0);
        logger.info("m_notiid=" + m_notiid);
    }

    @Override
    protected int layoutResourceId() {
        // Uses the usermessage7 layout, and rend uses its matching item layout, so every view id
        // looked up below must exist in those layouts.
        return R.layout.activity_usermessage7;
    }

    @Override
    public void find() {
        // The casts depend on the layout declaring these ids with these view classes; a mismatch
        // fails here at runtime.
        _titlebar_ = (TitleBar) getView(R.id.title_bar);
        messageview = (CMessageView) getView(R.id.loading);
        itemlistview = (CListView) getView(R.id.listview);

        comment_logowidth = getResources().getDimensionPixelSize(R.dimen.user_message_comment_image_size);
        resource_logowidth = getResources().getDimensionPixelSize(R.dimen.user_message_resource_image_size);
    }

    @Override
    public void bind() {
        // One listener serves both title buttons and the message view's refresh callback; it tells
        // them apart only by the clicked view's id.
        _titlebar_.setBtnLeftOnclickListener(navbarlistener);
        _titlebar_.setBtnRightOnclickListener(navbarlistener);
        messageview.setOnRefreshListener(navbarlistener);
    }

    @Override
    public void rend() {
        //消除通知
        if (m_notiid > 0) {
            mapp.notifierCancel(m_notiid);
            //设置已读
            mapp.DbSave(PushMsg.class, "readed = 1", "notiid = " + m_notiid);
            postEvent(new UIHotDotEvent(true));
        }

        _titlebar_.setVisibility(View.VISIBLE, View.VISIBLE);
        _titlebar_.setBtnLeftImage(R.mipmap.icon_titlebar_back);
        _titlebar_.setBtnRight(R.string.user_setting_clean);
        _titlebar_.setTitleText(R.string.user_message_praise);

        // Rows are recycled, so each convert call must set or reset every view it depends on
        // before filling in the data for this item.
        itemadapter = new ZuvAdapter<UserMessageUnreadInfoData.Item>(_context_, itemdata, R.layout.activity_usermessage7_item) {
            @Override
            public void convert(ZuvViewHolder holder, final UserMessageUnreadInfoData.Item item) {
                final int cattype = item.cattype;
                final int objtype = item.objtype;
                long createtime = item.createtime;

                logger.info("cattype=" + cattype + ",objtype=" + objtype + ",createtime=" + createtime);
                // Reset first: a recycled row could still show the quoted text or cover image of
                // an earlier item. Each row therefore starts with the feed content hidden and the
                // default cover, and a branch below replaces them only when it has data.
                holder.setVisible(R.id.tv_comment_feedcontent, false);
                holder.setImageResource((Activity) _container_, R.id.iv_doc_icon, (Object) "", R.mipmap.ic_message_resource_image);
                {
                    UserMessageUnreadInfoData.MyMsgDocComInfo doccominfo = item.doccominfo;
                    UserMessageUnreadInfoData.MyMsgForumQuesComInfo quescominfo = item.quescominfo;
                    UserMessageUnreadInfoData.MyMsgEmotionFlowerInfo emopraiseinfo = item.emotionflowerinfo;

                    // One of three branches runs, chosen by objtype, and each also needs its own
                    // info object to be non-null. An item with any other objtype, or with the
                    // matching info missing, keeps only the reset state from above.
                    if (doccominfo != null && objtype == UserMessageUnreadInfoData.OBJTYPE_PRAISE_RESOURCE) {
                        UserMessageUnreadInfoData.DocInfo docinfo = doccominfo.resinfo;
                        UserMessageUnreadInfoData.DocFlowerInfo flowerinfo = doccominfo.flowerinfo;
                        UserMessageUnreadInfoData.DocCommentInfo pcominfo = doccominfo.pcominfo;

                        if (docinfo != null) {
                            // These locals are final because the click listener below captures
                            // them.
                            final int doctype = docinfo.doctype;
                            final long resid = docinfo.resid;
                            final String restitle = docinfo.restitle;
                            String resiconfile = docinfo.resiconfile;
                            final String url = docinfo.url;

                            //文档封面
                            logger.info("DOC " + resid + "," + restitle + "," + resiconfile + "," + doctype + "," + url);
                            if (StringUtils.NotEmpty(resiconfile)) {
                                // Asks for a square cover of resource_logowidth on each side. The
                                // mipmap is the default if the image is not available.
                                String headurl = mapp.getImageURL(resiconfile, 1, resource_logowidth, resource_logowidth);
                                holder.setImageResource((Activity) _container_, R.id.iv_doc_icon, (Object) headurl, R.mipmap.ic_message_resource_image);
                            }
                            //文档标题
                            holder.setText(R.id.tv_doc_title, restitle);
                            holder.setOnClickListener(R.id.ll_docinfo, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Click routing by doctype. Types 0 and 5 open the viewer when
                                    // a url or a positive resid exists, and differ in one flag and
                                    // the last argument (1 vs 5). Type 2 opens a series by resid,
                                    // 3 opens the url with code 12, and 6 opens a detail view by
                                    // resid. Any other doctype, or a missing id or url, does
                                    // nothing.
                                    if (doctype == 0 && (StringUtils.NotEmpty(url) || resid > 0)) {
                                        ViewerShow(url, false, restitle, true, true, resid, -1, 1);
                                    } else if (doctype == 2 && resid > 0) {
                                        SeriesShow(restitle, resid, -1);
                                    } else if (doctype == 3 && StringUtils.NotEmpty(url)) {
                                        ViewerShow(url, 12);
                                    } else if (doctype == 5 && (StringUtils.NotEmpty(url) || resid > 0)) {
                                        ViewerShow(url, false, restitle, true, false, resid, -1, 5);
                                    } else if (doctype == 6 && resid > 0) {
                                        WeiKeDetailShow(resid, -1);
                                    }
                                }
                            });
                        }
                        // The praiser row is filled only when the owner is present; otherwise the
                        // avatar, name and time views keep whatever the recycled row held.
                        if (flowerinfo != null && flowerinfo.owner != null) {
                            UserMessageUnreadInfoData.RspBaseUserBrief comowner = flowerinfo.owner;
                            long userid = comowner.userid;
                            String nickname = comowner.nickname;
                            String headfile = comowner.headfile;

                            long flowerid = flowerinfo.flowerid;
                            long flowercreatetime = flowerinfo.createtime;

                            logger.info("PRAISE " + flowerid + "  " + userid + "," + nickname + "," + headfile);
                            // With no headfile an empty string is passed, leaving the
                            // icon_logo_user_default argument as what the avatar falls back to.
                            String s = StringUtils.NotEmpty(headfile) ? mapp.getImageURL(headfile, 1, comment_logowidth, comment_logowidth) : "";
                            holder.setImageResource((Activity) _container_, R.id.ci_comment_avatar, (Object) s, R.mipmap.icon_logo_user_default);
                            holder.setText(R.id.tv_comment_from, nickname);
                            // The time is shown as elapsed time relative to the flower's
                            // createtime, not the item's createtime logged above.
                            holder.setText(R.id.tv_comment_time, DateUtil.getElapsedTime(flowercreatetime));

                            // A praise has no text, so the text view is hidden and the praise icon
                            // is shown in its place. The feedback view is hidden as well.
                            holder.setVisible(R.id.tv_comment_content, false);
                            holder.setImageResource(R.id.iv_comment_content, Integer.valueOf(R.mipmap.icon_res_praise_click));
                            holder.setVisible(R.id.iv_comment_content, true);

                            holder.setVisible(R.id.tv_comment_feedback, false);
                        }
                        // The quoted comment is shown only when it has non-empty content. It is
                        // hidden at the start of each bind.
                        if (pcominfo != null && StringUtils.NotEmpty(pcominfo.content)) {
                            long pcomid = pcominfo.comid;
                            String pcomcontent = pcominfo.content;
                            boolean pcomisdel = pcominfo.isdel;
                            long pcomcreatetime = pcominfo.createtime;

                            logger.info("PCOMMENT " + pcomid + "," + pcomisdel + "," + pcomcreatetime);

                            holder.setText(R.id.tv_comment_feedcontent, pcomcontent);
                            holder.setVisible(R.id.tv_comment_feedcontent, true);
                        }
                    }
                    // Praise on an emotion post: the title, cover and click target come from
                    // postinfo, and the praiser comes from flowerinfo.
                    if (emopraiseinfo != null && objtype == UserMessageUnreadInfoData.OBJTYPE_PRAISE_EMOTION) {

                        UserMessageUnreadInfoData.EmotionPostInfo postinfo = emopraiseinfo.postinfo;
                        UserMessageUnreadInfoData.EmotionFlowerInfo flowerinfo = emopraiseinfo.flowerinfo;

                        final long postid = postinfo.postid;
                        String posttitle = postinfo.postcontent;
                        String[] postpics = postinfo.postpics;
                        // Title rule: if the content is empty, a fixed placeholder is used.
                        // Otherwise the first line is taken and cut to 20 characters. For example,
                        // "Good morning everyone, have a nice day\nsecond line" becomes its first
                        // 20 characters of the first line.
                        if (StringUtils.IsEmpty(posttitle)) {
                            posttitle = "此贴没有文字";
                        } else {
                            posttitle = posttitle.split("\\n")[0];
                            posttitle = StringUtils.substring(posttitle, 0, 20);
                        }
                        holder.setText(R.id.tv_doc_title, posttitle);
                        // Only the first picture becomes the cover; posts without pictures keep
                        // the default cover set at the top of convert.
                        if (postpics != null && postpics.length > 0) {
                            String headurl = mapp.getImageURL(postpics[0], 1, resource_logowidth, resource_logowidth);
                            holder.setImageResource((Activity) _container_, R.id.iv_doc_icon, (Object) headurl, R.mipmap.ic_message_resource_image);
                        }
                        holder.setOnClickListener(R.id.ll_docinfo, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the single post by the captured postid.
                                EmotionalCornerSingleShow(postid);
                            }
                        });

                        UserMessageUnreadInfoData.RspBaseUserBrief flwowner = flowerinfo.owner;
                        long flowerid = flowerinfo.flowerid;
                        long flowercreatetime = flowerinfo.createtime;
                        if (flwowner != null) {
                            long userid = flwowner.userid;
                            String nickname = flwowner.nickname;
                            String headfile = flwowner.headfile;
                            logger.info("PRAISE " + flowerid + "  " + userid + "," + nickname + "," + headfile);

                            String s = StringUtils.NotEmpty(headfile) ? mapp.getImageURL(headfile, 1, comment_logowidth, comment_logowidth) : "";
                            holder.setImageResource((Activity) _container_, R.id.ci_comment_avatar, (Object) s, R.mipmap.icon_logo_user_default);
                            holder.setText(R.id.tv_comment_from, nickname);
                            holder.setText(R.id.tv_comment_time, DateUtil.getElapsedTime(flowercreatetime));

                            holder.setVisible(R.id.tv_comment_content, false);
                            holder.setImageResource(R.id.iv_comment_content, Integer.valueOf(R.mipmap.icon_res_praise_click));
                            holder.setVisible(R.id.iv_comment_content, true);

                            holder.setVisible(R.id.tv_comment_feedback, false);
                        }
                    }
                    // Praise on a forum question. The cover comes from the question picture, the
                    // title and click come from the forum, and the reply content is shown as
                    // quoted text.
                    if (quescominfo != null && objtype == UserMessageUnreadInfoData.OBJTYPE_PRAISE_FORUM) {
                        final int forumid = quescominfo.forumid;
                        String forumtitle = quescominfo.forumtitle;
                        String bcquestionpic = quescominfo.bcquestionpic;
                        if (StringUtils.NotEmpty(bcquestionpic)) {
                            String headurl = mapp.getImageURL(bcquestionpic, 1, resource_logowidth, resource_logowidth);
                            holder.setImageResource((Activity) _container_, R.id.iv_doc_icon, (Object) headurl, R.mipmap.ic_message_resource_image);
                        }
                        holder.setText(R.id.tv_doc_title, forumtitle);
                        holder.setOnClickListener(R.id.ll_docinfo, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ForumDetailShow(forumid, -1);
                            }
                        });
                        // quesid and quescreatetime are only logged; neither affects what the row
                        // shows.
                        int quesid = quescominfo.quesid;    //问答id
                        String quescontent = quescominfo.quescontent;   //问答回复内容
                        long quescreatetime = quescominfo.quescreatetime;   //回复时间

                        logger.info("Question quesid=" + quesid + ",quescreatetime=" + quescreatetime);
                        // The reply text is shown only when non-empty; otherwise the feed content
                        // stays hidden from the reset.
                        if (StringUtils.NotEmpty(quescontent)) {
                            holder.setText(R.id.tv_comment_feedcontent, quescontent);
                            holder.setVisible(R.id.tv_comment_feedcontent, true);
                        }
                        UserMessageUnreadInfoData.QuestionFlowerInfo flowerinfo = quescominfo.flowerinfo;
                        // Same praiser layout as the other branches: avatar, nickname, elapsed
                        // time and the praise icon in place of comment text.
                        if (flowerinfo != null && flowerinfo.owner != null) {
                            UserMessageUnreadInfoData.RspBaseUserBrief comowner = flowerinfo.owner;
                            long userid = comowner.userid;
                            String nickname = comowner.nickname;
                            String headfile = comowner.headfile;

                            long flowerid = flowerinfo.flowerid;
                            long flowercreatetime = flowerinfo.createtime;

                            logger.info("PRAISE " + flowerid + "  " + userid + "," + nickname + "," + headfile);
                            String s = StringUtils.NotEmpty(headfile) ? mapp.getImageURL(headfile, 1, comment_logowidth, comment_logowidth) : "";
                            holder.setImageResource((Activity) _container_, R.id.ci_comment_avatar, (Object) s, R.mipmap.icon_logo_user_default);
                            holder.setText(R.id.tv_comment_from, nickname);
                            holder.setText(R.id.tv_comment_time, DateUtil.getElapsedTime(flowercreatetime));

                            holder.setVisible(R.id.tv_comment_content, false);
                            holder.setImageResource(R.id.iv_comment_content, Integer.valueOf(R.mipmap.icon_res_praise_click));
                            holder.setVisible(R.id.iv_comment_content, true);

                            holder.setVisible(R.id.tv_comment_feedback, false);
                        }

                    }
                }
            }
        };

        itemlistview.setAdapter(itemadapter);
        // Pull-to-refresh starts over at page 0 with refresh=true, so render clears the list
        // before adding the new page.
        itemlistview.setOnRefreshListener(new CListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page_num = 0;
                execute_unreadinfopager(2, 0, true);
            }
        });
        itemlistview.setOnLoadListener(new CListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The pre-increment moves page_num before the request. After the first load of
                // page 0, the first load-more asks for page 1, the next for page 2, and so on.
                execute_unreadinfopager(2, ++page_num, false);
            }
        });
    }

    @Override
    public void post() {
        // The first load uses the same path as a pull-to-refresh: page 0 with refresh=true.
        page_num = 0;
        execute_unreadinfopager(2, 0, true);
    }

    @Override
    public void _destroy() {
        // Both background tasks are cancelled so neither render runs against a destroyed activity.
        super._destroy();
        destroy_unreadinfopager();
        destroy_clean();
    }

    @Override
    public void cancel_loaddata() {
        destroy_unreadinfopager();
        destroy_clean();
    }

    private View.OnClickListener navbarlistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Left button goes back, bt_reload restarts from page 0, and the right button clears
            // all praise messages; other ids are ignored.
            switch (v.getId()) {
                case R.id.title_left_btn:
                    action_exec_back();
                    break;
                case R.id.bt_reload:
                    page_num = 0;
                    execute_unreadinfopager(2, 0, true);
                    break;
                case R.id.title_right_btn:
                    action_exec_clean();
                    break;
            }
        }

    };

    /**
     * Posts an event addressed to MyMessageActivity, shows the container, then finishes this
     * activity. The hardware back key uses the same path.
     */
    public void action_exec_back() {
        postEvent(new UIPostEvent(MyMessageActivity.class));
        ContainerShow();
        finish();
    }

    public void action_exec_clean() {
        execute_clean(2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            action_exec_back();
            // Returning true consumes the back key so the default handling does not also finish
            // the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Used both as the request's pagesize and as the threshold in render that ends paging when a
     * page comes back shorter.
     */
    int PAGE_SIZE = 8;
    int page_num = 0;

    /**
     * Kept so destroy_unreadinfopager can cancel the latest request; each new execute call
     * replaces it.
     */
    AsyncTask<Object, Void, UserMessageUnreadInfoResult> task_unreadinfopager;
    private Listener<UserMessageUnreadInfoResult> lstn_unreadinfotpager = new Listener<UserMessageUnreadInfoResult>() {

        // One listener instance serves every request, so these hold the values from the most
        // recent preload, and loading and render read them from there.
        private int _cattype_;
        private int _pagenum_;
        private boolean _refresh_;

        @Override
        public void preload(Object... args) throws ZuvException {

            // Expects exactly cattype, pagenum and refresh, in the order execute_unreadinfopager
            // passes them. Any other count throws ZuvException with code 16.
            if (args != null && args.length == 3) {
                _cattype_ = (Integer) args[0];
                _pagenum_ = (Integer) args[1];
                _refresh_ = (Boolean) args[2];
            } else {
                throw new ZuvException("参数错误.", 16);
            }

        }

        @Override
        public UserMessageUnreadInfoResult loading() throws ZuvException {

            String _url = mapp.getAuthURL("/mymsg/msginfo");

            // The TreeMap keeps parameters in key order: cattype, pagenum, pagesize.
            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("cattype", _cattype_);
            _params.put("pagenum", _pagenum_);
            _params.put("pagesize", PAGE_SIZE);

            ProviderCaller<UserMessageUnreadInfoResult> caller = mapp.getCaller();
            // Returns the parsed result, or null, which render treats as "do nothing beyond
            // stopping the indicators".
            return caller.get(_url, _params, UserMessageUnreadInfoResult.class);
        }

        @Override
        public void render(UserMessageUnreadInfoResult result) {
            // The loading view and the pull or load-more indicator are stopped first, so they end
            // even when the result is null or the token is invalid.
            loading_hide();

            if (_refresh_) {
                itemlistview.onRefreshComplete();
            } else {
                itemlistview.onLoadMoreComplete();
            }

            if (result == null) {
                return;
            }
            // Logs out only when the token is invalid and UserLogonShow returns true. Otherwise
            // the result is applied to the list.
            if (isTokenInvalid(result) && UserLogonShow()) {
                _execute_logout();
            } else {
                //第一页清空
                if (result.getData() != null) {
                    // A refresh clears the old rows and re-enables load-more, which an earlier
                    // short page may have turned off.
                    if (_refresh_) {
                        itemadapter.clear();
                        itemlistview.setCanLoadMore(true);
                    }

                    if (result.getData().msglist != null && result.getData().msglist.size() > 0) {
                        itemadapter.addAll(result.getData().msglist);
                        itemadapter.notifyDataSetChanged();
                        // Last-page check. With PAGE_SIZE 8, a page of 5 items turns load-more
                        // off. A full page of 8 leaves it on, and if nothing follows, the next
                        // call returns an empty list and hits the else branch below.
                        if (PAGE_SIZE > result.getData().msglist.size()) {
                            itemlistview.setCanLoadMore(false);
                        }
                    } else {
                        // An empty page ends paging and shows the empty-data message, even on a
                        // later page where earlier rows are still listed.
                        itemlistview.setCanLoadMore(false);
                        message("暂无数据");
                    }
                } else {
                    message("暂无数据");
                }

                // The message view is hidden only when the list has rows, so an empty first page
                // keeps the empty-data message visible.
                if (itemadapter.getCount() > 0) {
                    hide();
                }
            }
        }

    };

    protected void execute_unreadinfopager(int cattype, int pagenum, boolean refresh) {
        // The message view is attached before each execute so the listener can show loading and
        // messages in it.
        lstn_unreadinfotpager.setMessageView(messageview);
        // Arguments are passed as cattype, pagenum, refresh, the order preload reads them back.
        task_unreadinfopager = new ProviderConnector<UserMessageUnreadInfoResult>(_context_, lstn_unreadinfotpager).execute(cattype, pagenum, refresh);
    }

    protected void destroy_unreadinfopager() {
        if (task_unreadinfopager != null) {
            // Logs whether the task is still running, then cancel(true) asks it to stop and may
            // interrupt it. Cancelling an already finished task has no effect.
            logger.info("runing : " + (task_unreadinfopager.getStatus() == android.os.AsyncTask.Status.RUNNING));
            task_unreadinfopager.cancel(true);
        }
    }

    AsyncTask<Object, Void, Result> task_clean;
    /**
     * Listener for the clear request; its render starts a fresh list load once the server has
     * answered.
     */
    private Listener<Result> lstn_clean = new Listener<Result>() {

        private int _cattype_;

        @Override
        public void preload(Object... args) throws ZuvException {

            // Requires exactly one argument, the cattype; otherwise ZuvException with code 16 is
            // thrown.
            if (args != null && args.length == 1) {
                _cattype_ = (Integer) args[0];
            } else {
                throw new ZuvException("参数错误.", 16);
            }

        }

        @Override
        public Result loading() throws ZuvException {

            // The category travels in the query string, so the parameter map below stays empty.
            String _url = mapp.getAuthURL("/mymsg/clearmsg?cattype=" + _cattype_);

            Map<String, Object> _params = new TreeMap<String, Object>();

            ProviderCaller<Result> caller = mapp.getCaller();
            // The clear request is sent as an HTTP DELETE through the same caller used for
            // loading.
            return caller.delete(_url, _params, Result.class);
        }

        @Override
        public void render(Result result) {
            // A null result leaves the list unchanged.
            if (result == null) {
                return;
            }

            if (isTokenInvalid(result) && UserLogonShow()) {
                _execute_logout();
            } else if (result != null) {
                // After a clear, the list reloads page 0 with refresh=true so the cleared rows are
                // removed and load-more is re-enabled.
                page_num = 0;
                execute_unreadinfopager(2, 0, true);
            }
        }

    };

    protected void execute_clean(int cattype) {
        // Stored so destroy_clean can cancel it; a second clear replaces the reference.
        task_clean = new ProviderConnector<Result>(_context_, lstn_clean).execute(cattype);
    }

    protected void destroy_clean() {
        if (task_clean != null) {
            // Same cancellation pattern as destroy_unreadinfopager: log the running state, then
            // cancel(true).
            logger.info("runing : " + (task_clean.getStatus() == android.os.AsyncTask.Status.RUNNING));
            task_clean.cancel(true);
        }
    }
}
