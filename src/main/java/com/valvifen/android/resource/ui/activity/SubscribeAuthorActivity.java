/*
 * Shows an author's page: a list header with avatar, name, subscriber count, expandable bio and a
 * subscribe toggle, above a paged, pull-to-refresh list of that author's resources. Each network
 * call runs through a ProviderConnector task driven by a Listener, whose preload reads the execute
 * arguments, loading makes the HTTP request and render updates the views. Two such listeners fetch
 * author info and resource pages, and two more subscribe or unsubscribe. Subscription outcomes
 * reach the header through subscribeHandler messages, which update the shared flags subscribestate
 * and subscribeChanged. When the user leaves by the back key or the title back button with
 * subscribeChanged set, refresh events are posted so other screens can update.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.ViewRenderCommonActivity;
import cc.zuv.android.ui.ViewRenderHandlerListener;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.RefreshAuthorInfoEvent;
import com.valvifen.android.resource.event.RefreshAuthorListEvent;
import com.valvifen.android.resource.event.RefreshSubscribeListEvent;
import com.valvifen.android.resource.event.StatEvent;
import com.valvifen.android.resource.event.UIPostEvent;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.persist.User;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.adapter.ResourceAdapter;
import com.valvifen.android.resource.ui.persist.ResourcePagerData;
import com.valvifen.android.resource.ui.persist.SubscribeAuthorInfoData;
import com.valvifen.android.resource.ui.persist.SubscribeData;
import com.valvifen.android.resource.ui.result.ResourcePagerResult;
import com.valvifen.android.resource.ui.result.SubscribeAuthorInfoResult;
import com.valvifen.android.resource.ui.result.SubscribeResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.ShareSDKUtils;
import com.valvifen.android.widget.clistview.CListView;
import cc.zuv.android.wspace.widget.ui.extextview.ExpandableTextView;
import com.mob.tools.utils.UIHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 作者订阅页面
 */
public class SubscribeAuthorActivity extends CBaseCommonActivity {

    private static final Logger logger = LoggerFactory
            .getLogger(SubscribeAuthorActivity.class);

    private TitleBar tb_subscribeauthor;
    private CListView lv_subscribeauthor;
    private ImageView iv_subscribeauthor_top;
    private CMessageView ld_subscribeauthor;
    /**
     * Task references are kept so _destroy and cancel_loaddata can cancel whichever requests were
     * started.
     */
    AsyncTask<Object, Void, SubscribeAuthorInfoResult> task_getSubscribeAuthorInfo;
    AsyncTask<Object, Void, ResourcePagerResult> task_getAuthorResources;
    AsyncTask<Object, Void, SubscribeResult> task_subscribe;
    AsyncTask<Object, Void, Result> task_cancelsubscribe;
    private ResourceAdapter madapter;
    /**
     * Index of the next page to request; it is recomputed from the adapter's row count after each
     * successful page load, so after a first page of 10 rows it becomes 1.
     */
    private int pageNum = 0;
    /**
     * Sent as the page size, and also used to decide whether more pages may exist and whether the
     * back-to-top button may appear.
     */
    private int pageSize = 10;
    /**
     * True when the current user follows this author; seeded from the author info response and
     * then overwritten by subscribeHandler messages.
     */
    private boolean subscribestate = false;//订阅状态
    /**
     * Set by subscribeHandler and by RefreshAuthorInfoEvent, and never cleared in this class, so
     * once set every exit through back or the title button posts the refresh events.
     */
    private boolean subscribeChanged = false;//订阅状态是否有改变
    /**
     * Share fields are filled by the author-info render; action_exec_share substitutes defaults
     * for any that are still empty at click time.
     */
    private String _share_title;
    private String _share_content;
    private String _share_imageurl;
    private String _share_url;

    //head view
    private CircleImageView ci_subscribeauthor_avatar;
    private TextView tv_subscribeauthor_name;
    private TextView tv_subscribeauthor_subcount;
    private ExpandableTextView expand_text_view;
    private TextView tv_subscribeauthor_subscribe;
    /**
     * Read from the intent in rend; defaults to 0 when the extra is absent, and that 0 is then
     * used in every request URL and parameter.
     */
    private long authoruserid;

    //订阅结果消息
    private ViewRenderCommonActivity.SafeHandler subscribeHandler;
    /**
     * Message codes for subscribeHandler; SUBSCRIBE_FAIL is what a successful unsubscribe sends,
     * and the handler reads it as "not subscribed".
     */
    private static final int SUBSCRIBE_SUCCESS = 1638;
    private static final int SUBSCRIBE_FAIL = 2184;

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        // ShareSDK is initialised with this activity before any share dialog is opened from
        // action_exec_share.
        ShareSDK.initSDK(this);
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_subscribeauthor;
    }

    @Override
    public void find() {
        tb_subscribeauthor = (TitleBar) getView(R.id.title_bar);
        lv_subscribeauthor = (CListView) getView(R.id.lv_subscribeauthor);
        iv_subscribeauthor_top = (ImageView) getView(R.id.iv_subscribeauthor_top);
        ld_subscribeauthor = (CMessageView) getView(R.id.loading);

        // Inflating against the list with attachToRoot false gives the header list layout params
        // without attaching it; addHeaderView then places it as row 0.
        View headview = getLayoutInflater().inflate(R.layout.head_subscribeauthor, lv_subscribeauthor, false);
        ci_subscribeauthor_avatar = (CircleImageView) getView(headview, R.id.ci_subscribeauthor_avatar);
        tv_subscribeauthor_subcount = (TextView) getView(headview, R.id.tv_subscribeauthor_subcount);
        tv_subscribeauthor_subscribe = (TextView) getView(headview, R.id.tv_subscribeauthor_subscribe);
        tv_subscribeauthor_name = (TextView) getView(headview, R.id.tv_subscribeauthor_name);
        expand_text_view = (ExpandableTextView) getView(headview, R.id.expand_text_view);
        lv_subscribeauthor.addHeaderView(headview);

    }

    @Override
    public void bind() {
        // The right button gets its listener here and again when a share URL arrives in the
        // author-info render.
        tb_subscribeauthor.setBtnLeftOnclickListener(onClickListener);
        tb_subscribeauthor.setBtnRightOnclickListener(onClickListener);
        lv_subscribeauthor.setOnItemClickListener(onItemClickListener);
        lv_subscribeauthor.setOnRefreshListener(onRefreshListener);
        lv_subscribeauthor.setOnLoadListener(onLoadMoreListener);
        lv_subscribeauthor.setOnCustomScrollListener(onCustomScrollListener);
        iv_subscribeauthor_top.setOnClickListener(onClickListener);
        ld_subscribeauthor.setOnRefreshListener(onClickListener);
        // The handler is created here, so subscribe results can only be delivered after bind has
        // run.
        subscribeHandler = new ViewRenderCommonActivity.SafeHandler(_container_, subscribehandlerListener);

    }

    @Override
    public void rend() {
        String authorname = getIntent().getStringExtra("authorname");
        // The title is truncated by action_exec_title before being shown.
        authoruserid = (getIntent().getLongExtra("authoruserid", 0));

        tb_subscribeauthor.setVisibility(View.VISIBLE, View.VISIBLE);
        action_exec_title(authorname);
        tb_subscribeauthor.setBtnLeftImage(R.mipmap.public_title_back);

        List<Resource> list = new ArrayList<Resource>();
        // The adapter starts with an empty list; reslistener.render later replaces or appends
        // rows, and it must exist before any page result renders.
        madapter = new ResourceAdapter(_context_, _container_, mapp, list, false, false);
        lv_subscribeauthor.setAdapter(madapter);
    }

    @Override
    public void post() {
        // Starts the author info request and the first resource page together.
        loadData();
    }


    /**
     * 销毁 可以去处理一些业务
     */
    @Override
    public void _destroy() {
        // Each destory_ helper skips a task that was never started and cancels the rest with
        // interruption.
        super._destroy();
        destory_getSubscribeAuthorInfo();
        destory_getAuthorResources();
        destory_subscribe();
        destory_cancelsubscribe();
        _destroy_logout();
    }

    @Override
    public void cancel_loaddata() {
        super.cancel_loaddata();
        destory_getSubscribeAuthorInfo();
        destory_getAuthorResources();
        destory_subscribe();
        destory_cancelsubscribe();
        _destroy_logout();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Passes the current pageNum with refresh true, so the returned page replaces the adapter
        // contents; on the first call pageNum is 0.
        execute_getSubscribeAuthorInfo();
        execute_getAuthorResources(authoruserid, pageNum, true);
    }

    /**
     * 标题内容处理
     * @param title 作者名称
     */
    private void action_exec_title(String title) {
        if (StringUtils.NotEmpty(title)) {
            if (title.length() > MAX_TITLE_LEN) {
                title = title.substring(0, MAX_TITLE_LEN - 3) + "...";
            }
            tb_subscribeauthor.setTitleText(title);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Posts the same three refresh events as the title back button, then lets the superclass
        // handle the key as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && subscribeChanged) {//订阅状态有改变 发送刷新事件
            postEvent(new RefreshAuthorListEvent(authoruserid, subscribestate, false));
            postEvent(new RefreshSubscribeListEvent());
            postEvent(new UIPostEvent(CViewerActivity.class));
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Relays each ShareSDK callback as a Message through UIHandler, with this object as the
     * callback, so the result toast is shown from handleMessage rather than inside the SDK
     * callback.
     */
    private class PlatListener implements PlatformActionListener, Handler.Callback {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            logger.info("onComplete");
            Message msg = new Message();
            msg.what = SHARE_CALLBACK_MSG_COMPLETE;
            msg.obj = platform;
            UIHandler.sendMessage(msg, this);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            logger.info("onError");
            // The throwable is dereferenced directly, so its message is what gets logged.
            logger.error(throwable.getMessage());
            Message msg = new Message();
            msg.what = SHARE_CALLBACK_MSG_ERROR;
            msg.obj = platform;
            UIHandler.sendMessage(msg, this);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            logger.info("onCancel");
            Message msg = new Message();
            msg.what = SHARE_CALLBACK_MSG_CANCEL;
            msg.obj = platform;
            UIHandler.sendMessage(msg, this);
        }

        @Override
        public boolean handleMessage(Message msg) {
            logger.info("handleMessage");
            switch (msg.what) {
                case SHARE_CALLBACK_MSG_CANCEL: {
                    toast("用户取消");
                }
                break;
                case SHARE_CALLBACK_MSG_COMPLETE: {
                    //分享成功
                    toast("分享成功");
                }
                break;
                case SHARE_CALLBACK_MSG_ERROR: {
                    //分享失败
                    toast("分享失败");
                }
                break;
            }
            return true;
        }
    }

    /**
     * 按钮点击监听类
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view id, because the title buttons, the top button and the message
            // view's reload button all share this listener.
            switch (v.getId()) {
                case R.id.iv_subscribeauthor_top:
                    // Switching stackFromBottom on and then off is how the list is sent back to
                    // its top here; the button then hides until a later scroll event shows it
                    // again.
                    if (!lv_subscribeauthor.isStackFromBottom()) {
                        lv_subscribeauthor.setStackFromBottom(true);
                    }
                    lv_subscribeauthor.setStackFromBottom(false);
                    iv_subscribeauthor_top.setVisibility(View.GONE);
                    break;
                // bt_reload comes from the loading/message view, whose refresh listener is this
                // same listener, and reloads both the author info and the list.
                case R.id.bt_reload:
                    loadData();
                    break;
                case R.id.title_left_btn:
                    // Refresh events are posted only when the subscription changed, and always
                    // before finish so they are sent while the activity is still alive.
                    if (subscribeChanged) {//订阅状态有改变 插入属性并发送刷新事件
                        postEvent(new RefreshAuthorListEvent(authoruserid, subscribestate, false));
                        postEvent(new RefreshSubscribeListEvent());
                        postEvent(new UIPostEvent(CViewerActivity.class));
                    }
                    finish();
                    break;
                case R.id.title_right_btn:// 分享
                    action_exec_share();
                    break;
            }
        }
    };

    /**
     * 列表点击监听类 打开查看页面
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // With a header added, position 0 is the header row, whose item is null, so the null
            // check skips it.
            Object object = parent.getItemAtPosition(position);
            if (object != null) {
                Resource res = (Resource) object;
                // Marks the resource read for the current user and recolours the row before
                // opening it.
                setResRead(res.getResid(), mapp.getUserId_2());
                setReadedColor(_context_, view, res);
                StatEvent statEvent = null;//上报阅读信息

                // Each branch opens a viewer and posts a StatEvent with statid 5 and pageid 10.
                // restype equals the doctype for 0, 2 and 5 and is 12 for every other type; for
                // example a doctype 2 item opens the image series and reports restype 2.
                switch (res.getDoctype()) {
                    case 0:// 网络图文
                        // The fifth argument is true only when the resource carries a nonzero
                        // author user id.
                        ViewerShow(res.getWeburl(), false, res.getTitle(), true, (res.getAuthoruserid() != 0), res.getResid(), -1, 1);
                        statEvent = new StatEvent();
                        statEvent.setStatid(5);
                        statEvent.setPageid(10);
                        statEvent.setRestype(1);
                        statEvent.setResid(res.getResid());
                        postEvent(statEvent);
                        Log.i("statEvent", "[statEvent]:" + statEvent.toString());
                        break;
                    case 2:// 图片
                        SeriesShow(res.getTitle(), res.getResid(), -1);
                        statEvent = new StatEvent();
                        statEvent.setStatid(5);
                        statEvent.setPageid(10);
                        statEvent.setRestype(2);
                        statEvent.setResid(res.getResid());
                        postEvent(statEvent);
                        Log.i("statEvent", "[statEvent]:" + statEvent.toString());
                        break;
                    case 5:// 投票
                        ViewerShow(res.getWeburl(), false, res.getTitle(), true, false, res.getResid(), -1, 5);
                        statEvent = new StatEvent();
                        statEvent.setStatid(5);
                        statEvent.setPageid(10);
                        statEvent.setRestype(5);
                        statEvent.setResid(res.getResid());
                        postEvent(statEvent);
                        Log.i("statEvent", "[statEvent]:" + statEvent.toString());
                        break;
                    default:// 默认网络图文
                        // Other doc types open only when a web URL is present; without one,
                        // nothing opens and no stat is posted, but the page click event below is
                        // still sent.
                        if (StringUtils.NotEmpty(res.getWeburl())) {// 网址不为空
                            ViewerShow(res.getWeburl(), 12);
                            statEvent = new StatEvent();
                            statEvent.setStatid(5);
                            statEvent.setPageid(10);
                            statEvent.setRestype(12);
                            statEvent.setResid(res.getResid());
                            postEvent(statEvent);
                            Log.i("statEvent", "[statEvent]:" + statEvent.toString());
                        }
                        break;
                }
                // Sent for every non-null item, whichever branch ran.
                postPageClickEvent(view);
            }
        }

    };

    /**
     * 列表滚动监听类
     */
    private CListView.OnCustomScrollListener onCustomScrollListener = new CListView.OnCustomScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView pView, int pScrollState) {
            // Row 0 is the header, so the button hides whenever the header is the first visible
            // row. Otherwise it is shown only when at least pageSize rows are loaded; with 7 rows
            // and the list scrolled, its visibility stays as it was.
            if (lv_subscribeauthor.getFirstVisiblePosition() == 0) {
                iv_subscribeauthor_top.setVisibility(View.GONE);
            } else if (madapter.getCount() >= pageSize) {
                iv_subscribeauthor_top.setVisibility(View.VISIBLE);
            }
        }
    };

    private CListView.OnRefreshListener onRefreshListener = new CListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh re-enables load-more, which the last page result may have turned off, and
            // restarts at page 0 with refresh true so render replaces the rows.
            lv_subscribeauthor.setCanLoadMore(true);
            pageNum = 0;
            execute_getAuthorResources(authoruserid, pageNum, true);
        }
    };

    private CListView.OnLoadMoreListener onLoadMoreListener = new CListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // pageNum here is the value computed by the previous page render, and refresh false
            // makes render append.
            execute_getAuthorResources(authoruserid, pageNum, false);
        }
    };

    private ViewRenderHandlerListener subscribehandlerListener = new ViewRenderHandlerListener() {

        @Override
        public void handleMessage(Message msg) {
            // Both codes set subscribestate; any other code still marks the state changed and
            // restyles the button.
            switch (msg.what) {
                case SUBSCRIBE_SUCCESS:
                    subscribestate = true;
                    break;
                case SUBSCRIBE_FAIL:
                    subscribestate = false;
                    break;
            }
            subscribeChanged = true;
            // This button styling repeats the author-info render, so text, colour and background
            // should be changed in both places together.
            tv_subscribeauthor_subscribe.setText(getString(!subscribestate ? R.string.subscribe_add : R.string.subscribe_cancel));
            int color = ContextCompat.getColor(_context_, !subscribestate ? R.color.subscribe_add_textcolor : R.color.subscribe_cancel_textcolor);
            tv_subscribeauthor_subscribe.setTextColor(color);
            tv_subscribeauthor_subscribe.setBackgroundResource(subscribestate ? R.drawable.selector_subscribebutton_default : R.drawable.selector_subscribebutton_pressed);
        }
    };

    private void execute_getSubscribeAuthorInfo() {
        // No arguments are passed, so the listener's preload has nothing to read; the field is
        // pointed at the new task.
        task_getSubscribeAuthorInfo = new ProviderConnector<SubscribeAuthorInfoResult>(_context_, listener).execute();
    }

    /**
     * 获取作者信息
     */
    private Listener<SubscribeAuthorInfoResult> listener = new Listener<SubscribeAuthorInfoResult>() {

        @Override
        public void preload(Object... args) throws ZuvException {

        }

        @Override
        public SubscribeAuthorInfoResult loading() throws ZuvException {
            // A plain GET on the author's authorinfo path, with no query parameters.
            String _url = mapp.getApisURL("/um/users/" + authoruserid + "/authorinfo");
            ProviderCaller<SubscribeAuthorInfoResult> caller = mapp.getCaller();
            return caller.get(_url, null, SubscribeAuthorInfoResult.class);
        }

        @Override
        public void render(final SubscribeAuthorInfoResult result) {
            // A null result is ignored. An invalid token logs the user out, a failed result shows
            // its description, and only a successful result with data fills the header.
            if (result != null) {
                if (isTokenInvalid(result)) {
                    _execute_logout();
                } else {
                    if (!result.isSuccess()) {
                        toast(result.getDescription());
                    } else {
                        if (result.getData() != null) {
                            final SubscribeAuthorInfoData authorInfo = result.getData();
                            // The share button is added only when the response carries a share
                            // URL.
                            if (StringUtils.NotEmpty(authorInfo.getShareurl())) {
                                tb_subscribeauthor.setBtnRight(getString(R.string.public_share));
                                tb_subscribeauthor.setBtnRightOnclickListener(onClickListener);
                                hide();
                            }
                            // Share title falls back to a generic page title without a nickname;
                            // share content prefers the school name and otherwise uses the
                            // description, which may itself be empty.
                            _share_title = StringUtils.NotEmpty(authorInfo.getNickname()) ? authorInfo.getNickname() + "的个人主页" : "TA的个人主页";
                            _share_content = StringUtils.NotEmpty(authorInfo.getSchoolname()) ? authorInfo.getSchoolname() : authorInfo.getDescription();
                            if (StringUtils.NotEmpty(authorInfo.getIconfile())) {
                                // A 96×96 image variant is requested for sharing, while the avatar
                                // below uses the other getImageURL overload.
                                _share_imageurl = mapp.getImageURL(authorInfo.getIconfile(), 1, 96, 96);
                            }
                            _share_url = authorInfo.getShareurl();

                            boolean showSUbscribeButton = true;
                            if (StringUtils.NotEmpty(authorInfo.getIconfile())) {
                                // On a load failure the default user icon is shown; without an
                                // icon file the default is loaded directly.
                                Glide.with((Activity) _container_).load(mapp.getImageURL(authorInfo.getIconfile(), 1)).error(R.mipmap.icon_logo_user_default).into(ci_subscribeauthor_avatar);
                            } else {
                                Glide.with((Activity) _container_).load(R.mipmap.icon_logo_user_default).into(ci_subscribeauthor_avatar);
                            }
                            tv_subscribeauthor_name.setText(authorInfo.getNickname());
                            tv_subscribeauthor_subcount.setText(String.valueOf(authorInfo.getSubcount()));
                            // Bio text is built from the school name plus a newline only when
                            // ispub is true, then the description or a placeholder, then QQ,
                            // WeChat and email lines that appear only when ispub is true and the
                            // value is non-empty. For example, with ispub true, school "A", no
                            // description and QQ "1" the result is "A\n<placeholder>\nQQ: 1".
                            StringBuilder sb = new StringBuilder();
                            String schoolname = authorInfo.getSchoolname();
                            if (StringUtils.NotEmpty(schoolname) && authorInfo.ispub()) {
                                sb.append(schoolname);
                                sb.append("\n");
                            }
                            String description = authorInfo.getDescription();
                            if (StringUtils.NotEmpty(description)) {
                                sb.append(description);
                            } else {
                                sb.append(getString(R.string.subscribe_author_description_null));
                            }
                            if (authorInfo.ispub()) {
                                if (StringUtils.NotEmpty(authorInfo.getQq())) {
                                    sb.append("\n");
                                    sb.append("QQ: ").append(authorInfo.getQq());
                                }
                                if (StringUtils.NotEmpty(authorInfo.getWx())) {
                                    sb.append("\n");
                                    sb.append("微信: ").append(authorInfo.getWx());
                                }
                                if (StringUtils.NotEmpty(authorInfo.getEmail())) {
                                    sb.append("\n");
                                    sb.append("E-mail: ").append(authorInfo.getEmail());
                                }
                            }
                            expand_text_view.setText(sb.toString());

                            //当用户id与作者id相等的时候都隐藏订阅键
                            User mUser = mapp.getUser_2();
                            // The subscribe button is hidden when the author is the logged-in
                            // user; INVISIBLE keeps its space in the header layout.
                            if (authorInfo.getUserid() == mUser.getUserId()) {
                                showSUbscribeButton = false;
                            }
                            if (showSUbscribeButton) {//设置订阅
                                // Seeds the state from the server only when the button is shown,
                                // so a page showing the user's own profile keeps the previous
                                // value.
                                subscribestate = authorInfo.issubscribed();
                                tv_subscribeauthor_subscribe.setText(getString(!subscribestate ? R.string.subscribe_add : R.string.subscribe_cancel));
                                int color = ContextCompat.getColor(_context_, !subscribestate ? R.color.subscribe_add_textcolor : R.color.subscribe_cancel_textcolor);
                                tv_subscribeauthor_subscribe.setTextColor(color);
                                tv_subscribeauthor_subscribe.setBackgroundResource(subscribestate ? R.drawable.selector_subscribebutton_default : R.drawable.selector_subscribebutton_pressed);
                                tv_subscribeauthor_subscribe.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Anonymous or logged-out users are sent to the login
                                        // screen instead. subscribestate is read at click time, so
                                        // the button follows handler updates; only subscribing
                                        // also posts a stat event.
                                        if (mapp.isLogin() && !mapp.isAnonyLogin()) {//已经登陆
                                            if (subscribestate) {//订阅了
                                                logger.info("execute_cancelsubscribe");
                                                execute_cancelsubscribe(authorInfo.getUserid());
                                            } else {
                                                logger.info("execute_subscribe");
                                                execute_subscribe(authorInfo.getUserid());
                                                postStatSubscribeEvent("" + authorInfo.getUserid());
                                            }
                                        } else {
                                            UserLogonShow();
                                        }
                                    }
                                });
                            }
                            tv_subscribeauthor_subscribe.setVisibility(showSUbscribeButton ? View.VISIBLE : View.INVISIBLE);
                        }
                    }
                }
            }
        }
    };

    protected void destory_getSubscribeAuthorInfo() {
        if (task_getSubscribeAuthorInfo != null) {
            // Logs whether the task is still running, then cancels it with interruption whatever
            // its state.
            logger.debug("runing : "+(task_getSubscribeAuthorInfo.getStatus() == AsyncTask.Status.RUNNING));
            task_getSubscribeAuthorInfo.cancel(true);
        }
    }

    /**
     * Inflated lazily from the ViewStub the first time a page load leaves the list empty; a
     * ViewStub can be inflated only once, so later empty results just make this view visible
     * again.
     */
    private View noDataView = null;

    protected void execute_getAuthorResources(long authoruserid, int pagenum,
                                              boolean refresh) {
        // The message view is attached on each call so the connector can use it for this request's
        // loading state.
        reslistener.setMessageView(ld_subscribeauthor);
        // Argument order and types must match reslistener.preload: a long id, an int page and a
        // boolean refresh flag.
        task_getAuthorResources = new ProviderConnector<ResourcePagerResult>(_context_, reslistener).execute(authoruserid, pagenum, refresh);
    }

    protected void destory_getAuthorResources() {
        if (task_getAuthorResources != null) {
            logger.debug("runing : "+(task_getAuthorResources.getStatus() == AsyncTask.Status.RUNNING));
            task_getAuthorResources.cancel(true);
        }
    }

    /**
     * 获取作者所有资源信息
     */
    private Listener<ResourcePagerResult> reslistener = new Listener<ResourcePagerResult>() {

        // One listener instance serves every page request, so these fields hold the arguments of
        // the most recent execute.
        private long authoruserid;
        private int pagenum;
        private boolean refresh;

        @Override
        public void preload(Object... args) throws ZuvException {
            // Anything other than exactly three arguments raises ZuvException with code 0x10; the
            // casts then unbox in the order long, int, boolean.
            if (args == null || args.length != 3) {
                throw new ZuvException("参数错误.", 0x10);
            }
            authoruserid = (long) args[0];
            pagenum = (int) args[1];
            refresh = (boolean) args[2];
        }

        @Override
        public ResourcePagerResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/pskb/docs/byauthor");
            // TreeMap keeps the query parameter keys in sorted order; sort is fixed to newest
            // first.
            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("userid", authoruserid);
            _params.put("pagenum", pagenum);
            _params.put("pagesize", pageSize);
            _params.put("sort", "new");

            ProviderCaller<ResourcePagerResult> caller = mapp.getCaller();
            return caller.get(_url, _params, ResourcePagerResult.class);
        }

        @Override
        public void render(ResourcePagerResult result) {
            // Uses the row count from before this page is merged, so an already populated list
            // hides the empty view and the message view even if this request failed.
            if (madapter.getCount() > 0) {
                if (noDataView != null) {
                    noDataView.setVisibility(View.GONE);
                }
                hide();
            }
            // The refresh or load-more spinner is stopped before the result is checked, so it also
            // stops on null or failed results.
            if (refresh) {
                lv_subscribeauthor.onRefreshComplete();
            } else {
                lv_subscribeauthor.onLoadMoreComplete();
            }
            if (result != null) {
                if (isTokenInvalid(result)) {
                    _execute_logout();
                } else {
                    if (!result.isSuccess()) {
                        toast(result.getDescription());
                    } else {
                        // A successful result without data only toasts and leaves the rows and
                        // pageNum unchanged.
                        if (result.getData() == null) {
                            toast(getString(R.string.subscribe_author_nodata));
                        } else {
                            ResourcePagerData data = result.getData();
                            List<Resource> list = data.getDocs();
                            if (refresh) {
                                madapter.replaceAll(list);
                                madapter.notifyDataSetChanged();
                            } else {
                                madapter.addAll(list);
                                madapter.notifyDataSetChanged();
                            }
                            //计算页数
                            int listCount = madapter.getCount();
                            // Ceiling of rows divided by pageSize: 25 rows give 3 and 20 rows give
                            // 2, and that value is the page index sent by the next load-more.
                            pageNum = (listCount) % (pageSize) == 0 ? (listCount) / (pageSize) : (listCount) / (pageSize) + 1;
                            if (madapter.getCount() == 0) {//没有数据的情况
                                if (noDataView == null) {
                                    ViewStub ev = (ViewStub) getView(R.id.ev_subscribeauthor_list);
                                    noDataView = ev.inflate();
                                } else {
                                    noDataView.setVisibility(View.VISIBLE);
                                }
                                // The empty-state text view is looked up from the activity layout
                                // after the stub has been inflated.
                                TextView tv_emptyview = (TextView) getView(R.id.tv_emptyview);
                                tv_emptyview.setText(getString(R.string.subscribe_author_nodata));
                            }
                            // More pages are assumed only when this page came back full: 10 rows
                            // keep load-more on, while 4 rows turn it off.
                            lv_subscribeauthor.setCanLoadMore(list.size() >= pageSize);
                        }
                    }
                }
            }
        }
    };

    private void execute_subscribe(long authoruserid) {
        // The single long argument must match subscribelistener.preload.
        task_subscribe = new ProviderConnector<SubscribeResult>(_context_, subscribelistener).execute(authoruserid);
    }

    protected void destory_subscribe() {
        if (task_subscribe != null) {
            logger.debug("runing : "+(task_subscribe.getStatus() == AsyncTask.Status.RUNNING));
            task_subscribe.cancel(true);
        }
    }

    /**
     * 订阅
     */
    private Listener<SubscribeResult> subscribelistener = new Listener<SubscribeResult>() {
        private long authoruserid;

        @Override
        public void preload(Object... args) throws ZuvException {
            // Anything other than exactly one argument raises ZuvException with code 0x10.
            if (args == null || args.length != 1) {
                throw new ZuvException("参数错误.", 0x10);
            }
            authoruserid = (long) args[0];
        }

        @Override
        public SubscribeResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/pskb/subscribe/authors");
            Map<String, Object> _params = new TreeMap<String, Object>();
            // The endpoint takes a list of author ids in a JSON body; this call always sends a
            // one-element list.
            List<Long> authoruseridlist = new ArrayList<Long>();
            authoruseridlist.add(authoruserid);
            _params.put("authoruseridlist", authoruseridlist);
            ProviderCaller<SubscribeResult> caller = mapp.getCaller();
            return caller.post_json(_url, _params, SubscribeResult.class);
        }

        @Override
        public void render(SubscribeResult result) {
            if (result != null) {
                // Because && short-circuits, UserLogonShow runs only for an invalid token, and
                // logout happens only when it also returns true; otherwise the result falls
                // through to the success check.
                if (isTokenInvalid(result) && UserLogonShow()) {// 当用户被命在其它设备登录时要求重新登录
                    _execute_logout();
                } else {
                    if (!result.isSuccess()) {
                        toast(result.getDescription());
                    } else {
                        if (result.getData() != null) {
                            SubscribeData data = result.getData();
                            ArrayList<SubscribeData.subscribeditem> subitem = data.getItems();
                            // The state flips to subscribed only if a returned item matches this
                            // author id; a success response without a match leaves the button
                            // unchanged.
                            for (SubscribeData.subscribeditem item : subitem) {
                                //判断是收藏的是同一个作者
                                if (item.getAuthoruserid() == authoruserid) {
                                    // The message is sent to the handler rather than changing the
                                    // views directly from render.
                                    subscribeHandler.obtainMessage(SUBSCRIBE_SUCCESS, authoruserid).sendToTarget();
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    protected void destory_cancelsubscribe() {
        if (task_cancelsubscribe != null) {
            logger.debug("runing : "+(task_cancelsubscribe.getStatus() == AsyncTask.Status.RUNNING));
            task_cancelsubscribe.cancel(true);
        }
    }

    private void execute_cancelsubscribe(long authoruserid) {
        // The single long argument must match cancelsuscribelistener.preload.
        task_cancelsubscribe = new ProviderConnector<Result>(_context_, cancelsuscribelistener).execute(authoruserid);
    }

    /**
     * 取消订阅
     */
    private Listener<Result> cancelsuscribelistener = new Listener<Result>() {
        private long authoruserid;

        @Override
        public void preload(Object... args) throws ZuvException {
            if (args == null || args.length != 1) {
                throw new ZuvException("参数错误.", 0x10);
            }
            authoruserid = (long) args[0];

        }

        @Override
        public Result loading() throws ZuvException {
            // The author id goes in the path of a DELETE request, and the parameter map is left
            // empty.
            String _url = mapp.getApisURL("/pskb/subscribe/authors/" + authoruserid);
            Map<String, Object> _params = new TreeMap<String, Object>();
            ProviderCaller<Result> caller = mapp.getCaller();
            return caller.delete(_url, _params, Result.class);
        }

        @Override
        public void render(Result result) {
            if (result != null) {
                // Same token check as subscribe: UserLogonShow is called only for an invalid
                // token.
                if (isTokenInvalid(result) && UserLogonShow()) {// 当用户被命在其它设备登录时要求重新登录
                    _execute_logout();
                } else {
                    if (!result.isSuccess()) {
                        toast(result.getDescription());
                    } else {
                        // Any successful response sends SUBSCRIBE_FAIL, which the handler reads as
                        // "not subscribed".
                        subscribeHandler.obtainMessage(SUBSCRIBE_FAIL, authoruserid).sendToTarget();
                    }
                }
            }
        }
    };

    /**
     * Receives RefreshAuthorInfoEvent, marks the state changed so leaving posts the refresh
     * events, and refetches the author info, which resets subscribestate from the server.
     */
    public void onEventMainThread(RefreshAuthorInfoEvent refresh) {
        subscribeChanged = true;
        execute_getSubscribeAuthorInfo();
    }

    private static final int MAX_TITLE_LEN = 10;
    /**
     * Message codes used between PlatListener's callbacks and its handleMessage.
     */
    private static final int SHARE_CALLBACK_MSG_CANCEL = 17;
    private static final int SHARE_CALLBACK_MSG_COMPLETE = 18;
    private static final int SHARE_CALLBACK_MSG_ERROR = 19;

    /**
     * 分享窗口弹出
     */
    private void action_exec_share() {
        // Defaults are applied at click time, so they also cover a share before the author info
        // has arrived.
        if (StringUtils.IsEmpty(_share_title)) _share_title = "TA的个人主页";
        if (StringUtils.IsEmpty(_share_content)) _share_content = "幼师宝典作者";
        if (StringUtils.IsEmpty(_share_url)) _share_url = "http://www.share.example";
        if (StringUtils.IsEmpty(_share_imageurl)) {
            // The default image URL takes the same scheme as the share URL: an https share URL
            // gets the https image, and any other URL gets the http one.
            _share_imageurl = _share_url.startsWith("https://") ? "https://img.share.example/2015/11/DBCC044F-A2E6-3C8A-7A3E-FB179B66FBB7.png" : "http://img.share.example/2015/11/DBCC044F-A2E6-3C8A-7A3E-FB179B66FBB7.png";
        }
        // A new PlatListener is created for each share, so toasts refer only to that share's
        // outcome.
        ShareSDKUtils.showShare(new PlatListener(), _context_, _share_title, _share_content, _share_imageurl, _share_url);
    }
}
