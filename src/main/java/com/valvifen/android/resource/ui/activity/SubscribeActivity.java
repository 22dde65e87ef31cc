/*
 * Shows the signed-in user's subscribed authors in a paged list with pull-to-refresh, where each
 * row holds a nested list of that author's resources. The base activity's hooks run find, bind,
 * rend and post: they look up views, attach listeners, build the adapter and start the first load.
 * Each load goes through execute_getSubscribeList, which runs the shared listener on an AsyncTask.
 * preload stores the page and refresh flag, loading fetches one page, and render replaces or
 * appends rows. render then recomputes pageNum from the adapter count, and load-more requests use
 * that value. The reload button, pull-to-refresh and the three events each reset pageNum to 0 and
 * reload.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.RefreshSubscribeListEvent;
import com.valvifen.android.resource.event.StatEvent;
import com.valvifen.android.resource.event.UIHotDotEvent;
import com.valvifen.android.resource.event.UserLogoffedEvent;
import com.valvifen.android.resource.event.UserLogonedEvent;
import com.valvifen.android.resource.persist.PushMsg;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.adapter.ResourceAdapter;
import com.valvifen.android.resource.ui.persist.SubscribedListData;
import com.valvifen.android.resource.ui.result.SubscribedListResult;
import com.valvifen.android.resource.ui.view.CEmptyView;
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

//我的订阅
public class SubscribeActivity extends CBaseCommonActivity {

    private static final Logger logger = LoggerFactory.getLogger(SubscribeActivity.class);

    private CMessageView ld_subscribe;
    private CEmptyView ev_subscribe_list;
    private TitleBar tb_subscribe;
    private CListView lv_subscribe;
    private ImageView iv_subscribe_top;
    private LinearLayout ll_subscribe_add;

    private ZuvAdapter<SubscribedListData.Subscribe> madapter;

    /**
     * Zero-based index of the page to request next. render recomputes it from how many rows the
     * adapter holds.
     */
    private int pageNum = 0;
    /**
     * Sent as pagesize. It is also the row count needed before the back-to-top button may appear,
     * and the page length that keeps load-more enabled.
     */
    private int pageSize = 4;

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_subscribe;
    }

    @Override
    public void find() {
        ld_subscribe = (CMessageView) getView(R.id.loading);
        tb_subscribe = (TitleBar) getView(R.id.title_bar);
        lv_subscribe = (CListView) getView(R.id.lv_subscribe);
        iv_subscribe_top = (ImageView) getView(R.id.iv_subscribe_top);
        ev_subscribe_list = (CEmptyView) getView(R.id.ev_subscribe_list);

        // The header is inflated against the list with attach set to false, so it takes the list's
        // layout params. addHeaderView then makes the add-subscription row scroll with the list.
        View hv_subscribe = getLayoutInflater().inflate(R.layout.head_subscribe, lv_subscribe, false);
        ll_subscribe_add = (LinearLayout) hv_subscribe.findViewById(R.id.ll_subscribe_add);

        lv_subscribe.addHeaderView(hv_subscribe);
    }

    /**
     * One listener is shared by the title back button, back-to-top, the header add row, the
     * loading view and the empty view. It dispatches on the clicked view's id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left_btn:
                    finish();
                    break;
                // Restarts from page 0. loadData loads as a refresh, so the rows are replaced
                // rather than appended.
                case R.id.bt_reload:
                    pageNum = 0;
                    loadData();
                    break;
                case R.id.bt_login:
                    startActivity(new Intent(_context_, CUserLogonActivity.class));
                    break;
                case R.id.iv_subscribe_top:
                    // Turning stack-from-bottom on and then off forces the list to lay itself out
                    // again, and this is used to bring it back to its first row. The button is
                    // hidden afterwards.
                    if (!lv_subscribe.isStackFromBottom()) {
                        lv_subscribe.setStackFromBottom(true);
                    }
                    lv_subscribe.setStackFromBottom(false);
                    iv_subscribe_top.setVisibility(View.GONE);
                    break;
                // The header add row and the empty view's link lead to the same screen.
                case R.id.ll_subscribe_add://添加订阅源
                case R.id.tv_emptyview_click://添加订阅源
                    startActivity(new Intent(_context_, SubscribeAddActivity.class));
                    break;
            }
        }
    };

    @Override
    public void bind() {
        tb_subscribe.setBtnLeftOnclickListener(onClickListener);
        lv_subscribe.setOnRefreshListener(onRefreshListener);
        lv_subscribe.setOnLoadListener(onLoadMoreListener);
        lv_subscribe.setOnCustomScrollListener(onCustomScrollListener);
        iv_subscribe_top.setOnClickListener(onClickListener);
        ll_subscribe_add.setOnClickListener(onClickListener);
        // The loading and empty views get the same click listener. Their buttons are told apart by
        // id in onClick.
        ld_subscribe.setOnRefreshListener(onClickListener);
        ev_subscribe_list.setOnRefreshListener(onClickListener);
    }

    private CListView.OnCustomScrollListener onCustomScrollListener = new CListView.OnCustomScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        // The back-to-top button is hidden while the first position is visible. Otherwise it is
        // shown only once the adapter holds at least pageSize rows, so with 3 rows it never
        // appears.
        @Override
        public void onScrollStateChanged(AbsListView pView, int pScrollState) {
            if (lv_subscribe.getFirstVisiblePosition() == 0) {
                iv_subscribe_top.setVisibility(View.GONE);
            } else {
                if (madapter.getCount() >= pageSize) {
                    iv_subscribe_top.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private CListView.OnRefreshListener onRefreshListener = new CListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Load-more is enabled again because an earlier short page may have turned it off in
            // render.
            lv_subscribe.setCanLoadMore(true);
            pageNum = 0;
            execute_getSubscribeList(pageNum, true);
        }
    };

    private CListView.OnLoadMoreListener onLoadMoreListener = new CListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Requests the pageNum left by the last render. refresh is false, so the rows are
            // appended.
            execute_getSubscribeList(pageNum, false);
        }
    };

    @Override
    public void rend() {
        String title = getIntent().getStringExtra("title");
        // A positive notiid is read as opening from a notification: the notification is cancelled,
        // matching PushMsg rows are marked read, and a UIHotDotEvent is posted.
        int notiid = getIntent().getIntExtra("notiid", 0);

        // Falls back to the default title when the intent carries no title or an empty one.
        if (StringUtils.IsEmpty(title))
            title = getString(R.string.mysubscribe);

        if (notiid > 0) {
            mapp.notifierCancel(notiid);
            mapp.DbSave(PushMsg.class, "readed = 1", "notiid = " + notiid);
            postEvent(new UIHotDotEvent(true));
        }

        tb_subscribe.setVisibility(View.VISIBLE, View.GONE);
        tb_subscribe.setTitleText(title);
        tb_subscribe.setBtnLeftImage(R.mipmap.public_title_back);

        ev_subscribe_list.setMessage(
                getString(R.string.mysubscribe_nodata),
                getString(R.string.subscribe_nowsubscribe),
                getString(R.string.subscribeadd));

        // The adapter starts with no rows, and render fills it after each fetch.
        List<SubscribedListData.Subscribe> mlist = new ArrayList<SubscribedListData.Subscribe>();
        madapter = new ZuvAdapter<SubscribedListData.Subscribe>(_context_, mlist, R.layout.item_subscribe) {
            @Override
            public void convert(ZuvViewHolder zuvViewHolder, final SubscribedListData.Subscribe subscribe) {
                // Tapping an author block opens that author's screen, passing the author's name
                // and user id.
                zuvViewHolder.setOnClickListener(R.id.ll_subscribe_author, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(_context_, SubscribeAuthorActivity.class);
                        intent.putExtra("authorname", subscribe.getAuthorname());
                        intent.putExtra("authoruserid", subscribe.getAuthoruserid());
                        startActivity(intent);
                    }
                });

                // With an icon file, Glide loads the image URL and uses the default avatar as
                // placeholder and on error. Without one, the default avatar is set directly.
                if (StringUtils.NotEmpty(subscribe.getIconfile())) {
                    CircleImageView imageView = (CircleImageView) zuvViewHolder.getView(R.id.ci_subscribe_authoravatar);
                    Glide.with((Activity) _container_)
                            .load(mapp.getImageURL(subscribe.getIconfile(), 1))
                            .placeholder(R.mipmap.icon_logo_user_default)
                            .error(R.mipmap.icon_logo_user_default)
                            .dontAnimate()
                            .into(imageView);
                } else {
                    zuvViewHolder.setImageResource((Activity) _container_, R.id.ci_subscribe_authoravatar, (Object) R.mipmap.icon_logo_user_default);
                }

                zuvViewHolder.setText(R.id.tv_subscribe_authorname, subscribe.getAuthorname());
                zuvViewHolder.setText(R.id.tv_subscribe_description, subscribe.getDescription());

                // A new nested adapter is built on each convert call from this author's docs. It
                // is shown in the inner list view.
                ResourceAdapter m_ResAdapter = new ResourceAdapter(_context_, _container_, mapp, subscribe.getDocs(), false, false);
                zuvViewHolder.setListViewAdapter(R.id.lv_subscribe_authorres, m_ResAdapter);
                zuvViewHolder.setViewOnItemClickListener(R.id.lv_subscribe_authorres, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // A click marks the resource read for the current user and recolors the
                        // row. It then opens the resource by doctype and posts a StatEvent with
                        // statid 5 and pageid 11. The event's restype matches the doctype, except
                        // in the default branch, where it is 12.
                        Object object = adapterView.getItemAtPosition(i);
                        if (object != null) {
                            Resource resource = (Resource) object;
                            setResRead(resource.getResid(), mapp.getUserId_2());
                            setReadedColor(_context_, view, resource);
                            switch (resource.getDoctype()) {
                                case 0:
                                    // The fifth argument is true only when the resource has a
                                    // nonzero author user id.
                                    ViewerShow(resource.getWeburl(), false, resource.getTitle(), true, resource.getAuthoruserid() != 0, resource.getResid(), -1, 1);

                                    StatEvent statEvent_news = new StatEvent();
                                    statEvent_news.setStatid(5);
                                    statEvent_news.setPageid(11);
                                    statEvent_news.setRestype(1);
                                    statEvent_news.setResid(resource.getResid());
                                    postEvent(statEvent_news);
                                    Log.i("statEvent", "[statEvent]:" + statEvent_news.toString());

                                    break;
                                case 5:
                                    // The same viewer as doctype 0, but that flag is always false
                                    // and the trailing type argument is 5.
                                    ViewerShow(resource.getWeburl(), false, resource.getTitle(), true, false, resource.getResid(), -1, 5);

                                    StatEvent statEvent_webgame = new StatEvent();
                                    statEvent_webgame.setStatid(5);
                                    statEvent_webgame.setPageid(11);
                                    statEvent_webgame.setRestype(5);
                                    statEvent_webgame.setResid(resource.getResid());
                                    postEvent(statEvent_webgame);
                                    Log.i("statEvent", "[statEvent]:" + statEvent_webgame.toString());
                                    break;
                                case 2:
                                    // Series resources open a series screen by title and id
                                    // instead of a web viewer.
                                    SeriesShow(resource.getTitle(), resource.getResid(), -1);

                                    StatEvent statEvent = new StatEvent();
                                    statEvent.setStatid(5);
                                    statEvent.setPageid(11);
                                    statEvent.setRestype(2);
                                    statEvent.setResid(resource.getResid());
                                    postEvent(statEvent);
                                    Log.i("statEvent", "[statEvent]:" + statEvent.toString());

                                    break;
                                default:
                                    // Other doctypes open only when a web URL is present. Without
                                    // one, nothing opens and no stat is posted.
                                    if (StringUtils.NotEmpty(resource.getWeburl())) {

                                        StatEvent statEvent_Default = new StatEvent();
                                        statEvent_Default.setStatid(5);
                                        statEvent_Default.setPageid(11);
                                        statEvent_Default.setRestype(12);
                                        statEvent_Default.setResid(resource.getResid());
                                        postEvent(statEvent_Default);
                                        Log.i("statEvent", "[statEvent]:" + statEvent_Default.toString());

                                        ViewerShow(resource.getWeburl(), 12);
                                    }
                                    break;
                            }
                            // This runs for every non-null clicked item, whatever branch was
                            // taken.
                            postPageClickEvent(view);
                        }
                    }
                });

                // The no-resources placeholder shows when the author's docs give the nested
                // adapter zero items.
                zuvViewHolder.setVisible(R.id.ll_subscribe_noresurce, m_ResAdapter.getCount() == 0 ? true : false);
            }
        };
        lv_subscribe.setAdapter(madapter);
    }

    @Override
    public void post() {
        loadData();
    }

    @Override
    public void _destroy() {
        // Cancels the pending list fetch and the logout task when the activity is torn down.
        super._destroy();
        destory_getSubscribeList();
        _destroy_logout();
    }

    @Override
    public void cancel_loaddata() {
        super.cancel_loaddata();
        // Cancelling loading stops the same two tasks as destruction.
        destory_getSubscribeList();
        _destroy_logout();
    }

    private void loadData() {
        // Always loads as a refresh, so the result replaces the list. Callers reset pageNum to 0
        // first, except the first load, where pageNum still holds its initial 0.
        execute_getSubscribeList(pageNum, true);
    }

    /**
     * One listener instance serves every request. Its pagenum and refresh fields are overwritten
     * by each preload.
     */
    private Listener<SubscribedListResult> listener = new Listener<SubscribedListResult>() {

        private int pagenum;

        private boolean refresh;

        @Override
        public void preload(Object... args) throws ZuvException {
            // Expects exactly the page number and refresh flag passed by execute_getSubscribeList,
            // in that order. Anything else throws ZuvException with code 0x00000010.
            if (args == null || args.length != 2)
                throw new ZuvException("参数错误.", 0x00000010);

            this.pagenum = (int) args[0];
            this.refresh = (boolean) args[1];
        }

        @Override
        public SubscribedListResult loading() throws ZuvException {
            // Sends a GET for the user's subscribed authors with pagenum and pagesize. The TreeMap
            // keeps the parameter keys sorted.
            String _url = mapp.getApisURL("/pskb/subscribe/authors/mine");
            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("pagenum", pagenum);
            _params.put("pagesize", pageSize);
            ProviderCaller<SubscribedListResult> caller = mapp.getCaller();
            return caller.get(_url, _params, SubscribedListResult.class);
        }

        @Override
        public void render(SubscribedListResult arg0) {
            // The empty and message views are hidden first, then the refresh or load-more
            // indicator is ended, so the list never stays stuck in a loading state, even on a null
            // result.
            ev_subscribe_list.hide();
            this.hide();

            if (refresh) {//刷新进来的
                lv_subscribe.onRefreshComplete();
            } else {
                lv_subscribe.onLoadMoreComplete();
            }

            if (arg0 != null) {
                // An invalid token triggers logout and leaves the list unchanged.
                if (this.isTokenInvalid(arg0)) {//重新登录
                    _execute_logout();
                } else {
                    if (!arg0.isSuccess()) {
                        toast(arg0.getDescription());
                    } else {
                        this.hide();
                        if (arg0.getData() == null) {
                            // A null data block shows the empty view only for page 0. On later
                            // pages the existing rows stay.
                            if (pagenum == 0)
                                ev_subscribe_list.show();
                        } else {
                            ArrayList<SubscribedListData.Subscribe> m_list = arg0.getData().getItems();
                            // A refresh replaces all rows, and a load-more appends the new page
                            // after the existing rows.
                            if (refresh) {    //刷新进来的
                                madapter.replaceAll(m_list);
                                madapter.notifyDataSetChanged();
                            } else {    //列表滑动时加载进来的
                                madapter.addAll(m_list);
                                madapter.notifyDataSetChanged();
                            }

                            int listCount = madapter.getCount();
                            // pageNum is the row count divided by pageSize, rounded up. With 8
                            // rows and size 4 it is 2, and with 9 rows it is 9/4 + 1 = 3.
                            pageNum = listCount % pageSize == 0 ? listCount / pageSize : listCount / pageSize + 1;

                            // An empty first page shows the empty view. Otherwise load-more stays
                            // enabled only when this page came back full: 4 rows keep it on, 3
                            // turn it off.
                            if (pagenum == 0 && madapter.getCount() == 0) {
                                ev_subscribe_list.show();
                            } else {
                                lv_subscribe.setCanLoadMore(m_list.size() >= pageSize);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Holds only the most recently started fetch. This is the task that destory_getSubscribeList
     * cancels.
     */
    AsyncTask<Object, Void, SubscribedListResult> task_getSubscribed;

    private void execute_getSubscribeList(int pagenum, boolean refresh) {
        // The loading view is set as the listener's message view before each run. The two
        // arguments reach preload in order.
        listener.setMessageView(ld_subscribe);
        task_getSubscribed = new ProviderConnector<SubscribedListResult>(_context_, listener).execute(pagenum, refresh);
    }

    protected void destory_getSubscribeList() {
        if (task_getSubscribed != null) {
            logger.debug("runing : " + (task_getSubscribed.getStatus() == AsyncTask.Status.RUNNING));
            // Cancels with interruption allowed. The debug line logs whether the task was still
            // running.
            task_getSubscribed.cancel(true);
        }
    }

    /**
     * An external request to refresh subscriptions reloads from the first page.
     */
    public void onEventMainThread(RefreshSubscribeListEvent refresh) {
        pageNum = 0;
        loadData();
    }

    @Override
    public void onEventMainThread(UserLogonedEvent event) {
        // Logging in or out changes whose subscriptions apply, so both events reload from page 0.
        pageNum = 0;
        loadData();
    }

    @Override
    public void onEventMainThread(UserLogoffedEvent event) {
        pageNum = 0;
        loadData();
    }
}
