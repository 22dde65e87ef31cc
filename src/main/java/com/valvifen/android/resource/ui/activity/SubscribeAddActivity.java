/*
 * Lists authors that can be subscribed to, one page at a time, and lets the user subscribe or
 * unsubscribe from each row. Each list load and each subscribe or unsubscribe call runs as a
 * ProviderConnector task driven by a Listener whose preload, loading and render steps take the
 * execute arguments, make the HTTP call and update the screen. Subscription results reach the list
 * through safeHandler messages, which flip the matching rows and set subscribeChanged. When the
 * user leaves with subscribeChanged set, a RefreshSubscribeListEvent is posted. bind uses the
 * views looked up in find, and post starts the first load into the adapter that rend creates.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.ViewRenderCommonActivity;
import cc.zuv.android.ui.ViewRenderHandlerListener;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.RefreshAuthorListEvent;
import com.valvifen.android.resource.event.RefreshSubscribeListEvent;
import com.valvifen.android.resource.event.UserLogoffedEvent;
import com.valvifen.android.resource.event.UserLogonedEvent;
import com.valvifen.android.resource.persist.SubscribeAuthor;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.SubscribeAuthorListData;
import com.valvifen.android.resource.ui.persist.SubscribeData;
import com.valvifen.android.resource.ui.result.SubscribeAuthorListResult;
import com.valvifen.android.resource.ui.result.SubscribeResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.widget.clistview.CListView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubscribeAddActivity extends CBaseCommonActivity {

    private static final Logger logger = LoggerFactory.getLogger(SubscribeAddActivity.class);

    /**
     * Message code sent after a successful subscribe; the handler marks every row with that author
     * id as subscribed.
     */
    private static final int SUBSCRIBE_SUCCESS = 1638;
    /**
     * Message code sent after a successful unsubscribe; the handler marks the matching rows as not
     * subscribed.
     */
    private static final int SUBSCRIBE_FAIL = 2184;

    private CMessageView ld_subacribeadd;
    private TitleBar tb_subscribeadd;
    private CListView lv_subscribeadd;
    private ImageView iv_subscribeadd_top;
    private ZuvAdapter<SubscribeAuthor> madapter;
    private List<SubscribeAuthor> m_list;
    //控制列表加载
    private int pageNum = 0;
    /**
     * Page size sent with each list request; it is also the row threshold for showing the
     * back-to-top button and for allowing load-more.
     */
    private int pageSize = 10;
    /**
     * Current user's id, read once in rend; 0 leaves the subscribe button's visibility unchanged
     * in convert.
     */
    private long userId;
    /**
     * Set once any subscription state changes on this screen; leaving with it set posts
     * RefreshSubscribeListEvent so other lists reload.
     */
    private boolean subscribeChanged = false;
    /**
     * Created in bind, after the listeners are attached; the subscribe and cancel listeners send
     * their result messages through it to handlerListener.
     */
    private ViewRenderCommonActivity.SafeHandler safeHandler;

    /**
     * Kept so destory_getSubscribeAuthorList can cancel the latest list load; each new load
     * replaces the reference.
     */
    AsyncTask<Object, Void, SubscribeAuthorListResult> task_getSubscribeAuthorList;
    AsyncTask<Object, Void, SubscribeResult> task_subscribe;
    AsyncTask<Object, Void, Result> task_cancelsubscribe;

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_subscribeadd;
    }

    @Override
    public void find() {
        ld_subacribeadd = (CMessageView) getView(R.id.loading);
        tb_subscribeadd = (TitleBar) getView(R.id.title_bar);
        lv_subscribeadd = (CListView) getView(R.id.lv_subscribeadd);
        iv_subscribeadd_top = (ImageView) getView(R.id.iv_subscribeadd_top);
    }



    /**
     * The message view gets the same click listener as the title bar, so its reload button reaches
     * the bt_reload case and calls loadData.
     */
    @Override
    public void bind() {
        tb_subscribeadd.setBtnLeftOnclickListener(onClickListener);
        tb_subscribeadd.setBtnRightOnclickListener(onClickListener);
        lv_subscribeadd.setOnRefreshListener(onRefreshListener);
        lv_subscribeadd.setOnLoadListener(onLoadMoreListener);
        lv_subscribeadd.setOnItemClickListener(onItemClickListener);
        lv_subscribeadd.setOnCustomScrollListener(onCustomScrollListener);
        iv_subscribeadd_top.setOnClickListener(onClickListener);
        ld_subacribeadd.setOnRefreshListener(onClickListener);
        safeHandler = new ViewRenderCommonActivity.SafeHandler(_container_, handlerListener);
    }


    /**
     * Applies subscription results on the handler's side; both cases set subscribeChanged, update
     * every row in m_list with the author id in message.obj, and redraw the adapter.
     */
    private ViewRenderHandlerListener handlerListener = new ViewRenderHandlerListener() {
        @Override
        public void handleMessage(Message message) {


            switch (message.what) {
                case SUBSCRIBE_SUCCESS:
                    logger.info("SUBSCRIBE_SUCCESS");
                    subscribeChanged = true;
                    // obj holds the id boxed by obtainMessage, so the cast unboxes it back to
                    // long.
                    long authoruserid = (long) message.obj;

                    int size = m_list.size();
                    for (int i = 0; i < size; i++) {
                        if (m_list.get(i).getAuthoruserid() == authoruserid) {
                            m_list.get(i).setIssubscribed(true);
                        }
                    }
                    madapter.notifyDataSetChanged();
                    break;
                case SUBSCRIBE_FAIL:
                    logger.info("SUBSCRIBE_FAIL");
                    subscribeChanged = true;

                    long m_authoruserid = (long) message.obj;
                    int m_size = m_list.size();
                    for (int i = 0; i < m_size; i++) {
                        if (m_list.get(i).getAuthoruserid() == m_authoruserid) {
                            m_list.get(i).setIssubscribed(false);
                        }
                    }
                    madapter.notifyDataSetChanged();
                    break;

            }

        }
    };




    /**
     * Sets up the title bar, reads the user id and builds the row adapter over m_list, then
     * attaches it to the list view.
     */
    @Override
    public void rend() {

        tb_subscribeadd.setVisibility(View.VISIBLE, View.VISIBLE);
        tb_subscribeadd.setTitleText(R.string.subscribeadd);
        tb_subscribeadd.setBtnLeftImage(R.mipmap.public_title_back);
        tb_subscribeadd.setBtnRightImage(R.mipmap.icon_subscribe_search, true);
        userId = mapp.getUserId_2();
        m_list = new ArrayList<>();
        // convert fills one row per author: avatar, name, school, description, subscriber count
        // and a subscribe button whose look and action depend on issubscribed.
        madapter = new ZuvAdapter<SubscribeAuthor>(_context_, m_list, R.layout.item_subscribeadd) {

            @Override
            public void convert(ZuvViewHolder zuvViewHolder, final SubscribeAuthor subscribeAuthor) {
                //设置用户头像
                if (StringUtils.NotEmpty(subscribeAuthor.getIconfile())) {
                    // A non-empty icon file is loaded with Glide, using the default user icon both
                    // as the placeholder and on error.
                    CircleImageView imageView = (CircleImageView) zuvViewHolder.getView(R.id.ci_subscribeadd_avatar);
                    //如果存在则显示
                    Glide.with((Activity) _container_).load(mapp.getImageURL(subscribeAuthor.getIconfile(), 1)).placeholder(R.mipmap.icon_logo_user_default).error(R.mipmap.icon_logo_user_default).dontAnimate().into(imageView);
                } else {
                    // Without an icon file the default user icon is set directly.
                    zuvViewHolder.setImageResource((Activity) _container_, R.id.ci_subscribeadd_avatar, (Object) Integer.valueOf(R.mipmap.icon_logo_user_default));
                }
                zuvViewHolder.setText(R.id.tv_subscribeadd_authorname, subscribeAuthor.getAuthorname());
                zuvViewHolder.setText(R.id.tv_subscribeadd_schoolname, subscribeAuthor.getSchoolname());
                // An empty description falls back to the stock "no description" string.
                final String description = StringUtils.NotEmpty(subscribeAuthor.getDescription()) ? subscribeAuthor.getDescription() : getResources().getString(R.string.subscribe_author_description_null);
                zuvViewHolder.setText(R.id.tv_subscribeadd_description, description);
                //判断是否是本人，如果自己加，隐藏添加按钮
                if (userId != 0) {
                    // Hides the subscribe button on the current user's own row; for example, with
                    // userId 42, the row whose author id is 42 shows no button.
                    zuvViewHolder.setVisible(R.id.tv_subscribeadd_subscribe,subscribeAuthor.getAuthoruserid() == userId ? false : true);
                }
                //判断是否已订阅，改变按钮背景
                zuvViewHolder.setBackgroundResource(R.id.tv_subscribeadd_subscribe, subscribeAuthor.issubscribed() ? R.drawable.selector_subscribebutton_default : R.drawable.selector_subscribebutton_pressed);
                // A subscribed row shows the cancel text, cancel text color and the default
                // selector; an unsubscribed row shows the add text, add color and the pressed
                // selector.
                zuvViewHolder.setText(R.id.tv_subscribeadd_subscribe,getResources().getString(subscribeAuthor.issubscribed() ? R.string.subscribe_cancel : R.string.subscribe_add));
                int color = ContextCompat.getColor(_context_, subscribeAuthor.issubscribed() ? R.color.subscribe_cancel_textcolor : R.color.subscribe_add_textcolor);
                zuvViewHolder.setTextColor(R.id.tv_subscribeadd_subscribe, color);

                //判断登陆
                zuvViewHolder.setOnClickListener(R.id.tv_subscribeadd_subscribe, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (mapp.isLogin() && !mapp.isAnonyLogin()) {
                            if (subscribeAuthor.issubscribed()) {
                                //订阅用户便取消订阅
                                logger.info("execute_cancelsubscribe");
                                execute_cancelsubscribe(subscribeAuthor.getAuthoruserid());
                            } else {
                                //取消用户便订阅
                                logger.info("execute_subscribe");
                                execute_subscribe(subscribeAuthor.getAuthoruserid());
                                // Only the subscribe action also posts a statistics event, with
                                // the author id as a string.
                                postStatSubscribeEvent(subscribeAuthor.getAuthoruserid()+"");
                            }

                        } else {
                            //跳转到登录
                            UserLogonShow();
                        }

                    }
                });

                //设置订阅人数
                zuvViewHolder.setText(R.id.tv_subscribeadd_subcount, String.valueOf(subscribeAuthor.getSubcount()));
            }
        };

        lv_subscribeadd.setAdapter(madapter);
    }




    /**
     * Loads the first page once the screen is set up.
     */
    @Override
    public void post() {
        loadData();
    }

    /**
     * Cancels all three tasks and the logout work on teardown so no render runs against a
     * destroyed screen.
     */
    @Override
    public void _destroy() {
        super._destroy();
        destory_getSubscribeAuthorList();
        destory_subscribe();
        destory_cancelsubscribe();
        _destroy_logout();

    }

    /**
     * Stops the same tasks as _destroy when loading is cancelled.
     */
    @Override
    public void cancel_loaddata() {
        super.cancel_loaddata();
        destory_getSubscribeAuthorList();
        destory_subscribe();
        destory_cancelsubscribe();
        _destroy_logout();

    }

    //获取订阅作者列表
    private void loadData() {
        // Loads pageNum with refresh set, so the adapter's rows are replaced rather than appended.
        execute_getSubscribeAuthorList(pageNum, true);
    }



    /**
     * Routes clicks from the title bar, the back-to-top image and the message view's reload
     * button.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left_btn:
                    // Leaving through the title back button posts the refresh event first, like
                    // the hardware back key in onKeyDown.
                    if (subscribeChanged) {
                        postEvent(new RefreshSubscribeListEvent());
                    }
                    //关闭当前页
                    finish();
                    break;
                case R.id.title_right_btn:
                    //跳转到搜索页面
                    startActivity(new Intent(_context_, SubscribeSearchActivity.class));
                    break;
                case R.id.iv_subscribeadd_top:
                    // Turns stack-from-bottom on if it is off, then always turns it off again, and
                    // hides the back-to-top image.
                    if(!lv_subscribeadd.isStackFromBottom()){
                        lv_subscribeadd.setStackFromBottom(true);
                    }
                    lv_subscribeadd.setStackFromBottom(false);
                    iv_subscribeadd_top.setVisibility(View.GONE);
                    break;
                case R.id.bt_reload:
                    loadData();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key with a changed subscription posts the event; every key is still passed
        // on to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && subscribeChanged) {
            postEvent(new RefreshSubscribeListEvent());
        }
        return super.onKeyDown(keyCode, event);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the author detail screen with the author's name and id for a non-null item at
            // the tapped position.
            Object obj = parent.getItemAtPosition(position);
            if (obj != null) {
                SubscribeAuthor author = (SubscribeAuthor) obj;
                //跳转到作者详情
                Intent intent = new Intent(_context_, SubscribeAuthorActivity.class);
                intent.putExtra("authorname", author.getAuthorname());
                intent.putExtra("authoruserid", author.getAuthoruserid());
                startActivity(intent);

            }
        }
    };

    /**
     * The shared list listener gets the message view and the task is started with the page number
     * and refresh flag that its preload reads.
     */
    private void execute_getSubscribeAuthorList(int pagenum, boolean refresh) {
        listener.setMessageView(ld_subacribeadd);
        task_getSubscribeAuthorList = new ProviderConnector<SubscribeAuthorListResult>(_context_, listener).execute(pagenum, refresh);
    }

    /**
     * Cancels the list task with interruption allowed; the running status is only logged.
     */
    protected void destory_getSubscribeAuthorList() {
        if (task_getSubscribeAuthorList != null) {
            logger.debug("runing : " + (task_getSubscribeAuthorList.getStatus() == AsyncTask.Status.RUNNING));
            task_getSubscribeAuthorList.cancel(true);
        }
    }

    /**
     * Each subscribe call gets a new listener, so each task keeps its own author id.
     */
    private void execute_subscribe(long authoruserid) {

        task_subscribe = new ProviderConnector<SubscribeResult>(_context_, newSubscribeListener()).execute(authoruserid);
    }

    protected void destory_subscribe() {
        if (task_subscribe != null) {
            logger.debug("runing : " + (task_subscribe.getStatus() == AsyncTask.Status.RUNNING));
            task_subscribe.cancel(true);
        }
    }

    /**
     * Each unsubscribe call also gets a new listener holding its own author id.
     */
    private void execute_cancelsubscribe(long authoruserid) {

        task_cancelsubscribe = new ProviderConnector<Result>(_context_, newCancelSubscribeListener()).execute(authoruserid);
    }

    protected void destory_cancelsubscribe() {
        if (task_cancelsubscribe != null) {
            logger.debug("runing : " + (task_cancelsubscribe.getStatus() == AsyncTask.Status.RUNNING));
            task_cancelsubscribe.cancel(true);
        }
    }


    //自定义滚动事件，显示滚动到顶部按钮
    private CListView.OnCustomScrollListener onCustomScrollListener = new CListView.OnCustomScrollListener() {

        // Hides the back-to-top image when the first row is visible; otherwise shows it only when
        // the adapter holds at least pageSize rows, and leaves it unchanged for shorter lists.
        @Override
        public void onScrollStateChanged(AbsListView pView, int pScrollState) {

            if (lv_subscribeadd.getFirstVisiblePosition() == 0) {
                //如果滑动到第一项则隐藏顶部按钮
                iv_subscribeadd_top.setVisibility(View.GONE);
            } else if (madapter.getCount() >= pageSize) {
                //如果滑动超过一屏，则显示顶部按钮
                iv_subscribeadd_top.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Pull-to-refresh re-enables load-more, which render may have turned off, and reloads page 0
     * with the rows replaced.
     */
    private CListView.OnRefreshListener onRefreshListener = new CListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            lv_subscribeadd.setCanLoadMore(true);
            pageNum = 0;
            execute_getSubscribeAuthorList(pageNum, true);
        }
    };

    /**
     * Requests pageNum as last set by render, with refresh false so the new rows are appended.
     */
    private CListView.OnLoadMoreListener onLoadMoreListener = new CListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // 加载下一页数据
            execute_getSubscribeAuthorList(pageNum, false);
        }
    };

    /**
     * One shared listener serves all list loads; preload stores the page number and refresh flag
     * that loading and render read later.
     */
    private Listener<SubscribeAuthorListResult> listener = new Listener<SubscribeAuthorListResult>() {

        private int pagenum;
        private boolean refresh;

        @Override
        public void preload(Object... args) throws ZuvException {

            // Exactly two arguments are required, page number then refresh flag, otherwise a
            // ZuvException with code 16 is thrown.
            if (args == null || args.length != 2) {
                throw new ZuvException("参数错误.", 16);
            }

            this.pagenum = (int) args[0];
            this.refresh = (boolean) args[1];

        }

        @Override
        public SubscribeAuthorListResult loading() throws ZuvException {

            // Fetches one page with a GET whose params hold pagenum and pagesize.
            final String _url = mapp.getApisURL("/pskb/subscribe/authors/all");
            final Map<String, Object> _params = new TreeMap<>();
            _params.put("pagenum", pagenum);
            _params.put("pagesize", pageSize);
            ProviderCaller<SubscribeAuthorListResult> caller = mapp.getCaller();

            return caller.get(_url, _params, SubscribeAuthorListResult.class);
        }

        @SuppressWarnings({
                "unchecked",
                "rawtypes"
        })

        @Override
        public void render(final SubscribeAuthorListResult result) {

            // hide is called only when the adapter already has rows, counted before this result is
            // added.
            if (madapter.getCount() > 0) {
                hide();
            }

            // Ends the pull-to-refresh or the load-more indicator to match the kind of request,
            // even when the result is null or failed.
            if (refresh) {
                lv_subscribeadd.onRefreshComplete();
            } else {
                lv_subscribeadd.onLoadMoreComplete();
            }

            if (result != null) {

                // An invalid token logs out; any other failure shows the server's description as a
                // toast and leaves the rows unchanged.
                if (isTokenInvalid(result)) {
                    _execute_logout();
                } else if (!result.isSuccess()) {
                    toast(result.getDescription());
                } else {

                    // A success with no data shows the no-data message only for the first page;
                    // later pages change nothing.
                    if (result.getData() == null) {
                        if (pagenum == 0) {
                            message(getString(R.string.subscribe_add_nodata), R.mipmap.icon_emptyview_null);
                        }

                    } else {

                        // This local m_list holds only the new page's items and shadows the field
                        // of the same name.
                        ArrayList<SubscribeAuthor> m_list = ((SubscribeAuthorListData) result.getData()).getItems();

                        //加载数据
                        if (refresh) {
                            // A refresh replaces all rows; a load-more appends the new page.
                            madapter.replaceAll(m_list);

                            madapter.notifyDataSetChanged();

                        } else {
                            madapter.addAll(m_list);

                            madapter.notifyDataSetChanged();
                        }
                        int listCount = madapter.getCount();
                        // Rounds the row count up to whole pages: 20 rows gives page 2 and 25 rows
                        // gives page 3, the page number the next load-more requests.
                        pageNum = listCount % pageSize == 0 ? (listCount / pageSize) : (int) (listCount / pageSize + 1);

                        // An empty first page shows the no-data message; otherwise load-more stays
                        // enabled only when this page was full, so 10 items keep it on and 5 turn
                        // it off.
                        if ((pagenum == 0 && madapter.getCount() == 0)) {
                            message(getString(R.string.subscribe_add_nodata), R.mipmap.icon_emptyview_null);
                        } else {
                            lv_subscribeadd.setCanLoadMore((m_list.size() >= pageSize));
                        }
                    }
                }
            }

        }

    };


    private Listener<SubscribeResult> newSubscribeListener() {
        return new Listener<SubscribeResult>() {

        private long authoruserid;

        @Override
        public void preload(Object... args) throws ZuvException {

            // Exactly one argument, the author id, is required, otherwise a ZuvException with code
            // 16 is thrown.
            if (args == null || args.length != 1) {
                throw new ZuvException("参数错误.", 16);
            }

            this.authoruserid = (long) args[0];

        }

        @Override
        public SubscribeResult loading() throws ZuvException {

            // Posts a JSON body whose authoruseridlist holds just this one author id.
            final String _url = mapp.getApisURL("/pskb/subscribe/authors");
            final Map<String, Object> _params = new TreeMap<>();
            final ArrayList<Long> authoruseridlist = new ArrayList<>();
            authoruseridlist.add(authoruserid);
            _params.put("authoruseridlist", authoruseridlist);

            ProviderCaller<SubscribeResult> caller = mapp.getCaller();

            return caller.post_json(_url, _params, SubscribeResult.class);
        }

        @SuppressWarnings({
                "unchecked",
                "rawtypes"
        })

        @Override
        public void render(final SubscribeResult result) {


            if (result != null) {

                // UserLogonShow is called only when the token is invalid, and logout runs only if
                // it returns true.
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                } else if (!result.isSuccess()) {
                    toast(result.getDescription());
                } else {

                    // A row is marked subscribed only when the returned items list this author id;
                    // each match sends one SUCCESS message.
                    if (result.getData() != null) {
                        ArrayList<SubscribeData.subscribeditem> subitem = result.getData().getItems();
                        for (SubscribeData.subscribeditem item : subitem) {
                            if (item.getAuthoruserid() == authoruserid) {
                                safeHandler.obtainMessage(SUBSCRIBE_SUCCESS, authoruserid).sendToTarget(); //发送展示最新数据
                            }
                        }
                    }


                }
            }

        }

        };
    }


    /**
     * Builds the unsubscribe listener, whose successful result sends SUBSCRIBE_FAIL to clear the
     * row's subscribed flag.
     */
    private Listener<Result> newCancelSubscribeListener() {
        return new Listener<Result>() {
        private long authoruserid;

        @Override
        public void preload(Object... args) throws ZuvException {

            if (args == null || args.length != 1) {
                throw new ZuvException("参数错误.", 16);
            }

            this.authoruserid = (long) args[0];

        }

        @Override
        public Result loading() throws ZuvException {


            // Unsubscribes with a DELETE on the author's own path and an empty param map.
            final String _url = mapp.getApisURL("/pskb/subscribe/authors/" + authoruserid);
            final Map<String, Object> _params = new TreeMap<>();

            ProviderCaller<Result> caller = mapp.getCaller();

            return caller.delete(_url, _params, Result.class);
        }

        @SuppressWarnings({
                "unchecked",
                "rawtypes"
        })

        @Override
        public void render(final Result result) {


            if (result != null) {

                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                } else if (!result.isSuccess()) {
                    toast(result.getDescription());
                } else {
                    // Any successful response clears the subscription for the stored author id
                    // through the handler.
                    safeHandler.obtainMessage(SUBSCRIBE_FAIL, authoruserid).sendToTarget(); //发送展示最新数据
                }
            }

        }

        };
    }

    /**
     * Handles subscription changes made on other screens: a full refresh reloads page 0, otherwise
     * rows are updated in place.
     */
    public void onEventMainThread(RefreshAuthorListEvent refresh) {

        if (refresh == null) {
            return;
        }


        if (refresh.isAllrefresh()) {
            pageNum = 0;
            loadData();
        } else {
            // An author id of 0 skips the in-place update.
            if (refresh.getAuthoruserid() != 0) {
                for (SubscribeAuthor author : m_list) {
                    // Only rows whose state differs from the event are changed, so an event
                    // matching the current state leaves subscribeChanged as it is.
                    if (author.getAuthoruserid() == refresh.getAuthoruserid() && (author.issubscribed() != refresh.isSubscribestate())) {
                        subscribeChanged = true;
                        author.setIssubscribed(refresh.isSubscribestate());
                        madapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Logging in reloads from page 0 so the subscribed flags match the new user.
     */
    @Override
    public void onEventMainThread(UserLogonedEvent event) {
        pageNum = 0;
        execute_getSubscribeAuthorList(pageNum, true);
    }

    /**
     * Logging out also reloads from page 0.
     */
    @Override
    public void onEventMainThread(UserLogoffedEvent event) {
        pageNum = 0;
        execute_getSubscribeAuthorList(pageNum, true);
    }

}
