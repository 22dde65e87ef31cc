/*
 * Shows a paged list of forum and lecture resources, with pull-to-refresh, load-more and a
 * category filter, and opens a detail screen on tap. Lifecycle hooks inflate the layout, look up
 * the views, attach listeners and the adapter, and then start the first fetch. Every fetch goes
 * through execute_get_forums, which runs a ProviderConnector with the shared lstn_forums listener:
 * preload stores the page and mode, loading calls /forum/all, and render merges the rows. The
 * fields pageNum, listCount, m_catId and m_taskRefresh carry paging state between those calls.
 */
package com.valvifen.android.resource.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.utility.DateUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.CheckoutCategoryEvent;
import com.valvifen.android.resource.persist.Forum;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.activity.ForumsSpecialActivity;
import com.valvifen.android.resource.ui.result.ResourcePagerResult;
import com.valvifen.android.resource.ui.view.CMessageView2;
import com.valvifen.android.widget.clistview.CListView;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForumsAllFragment extends ChatBaseFragment {
    public static final String TAG = "tag.ForumsAllFragment";

    private static final Logger logger = LoggerFactory.getLogger(ForumsAllFragment.class);

    public static ForumsAllFragment newInstance() {
        return new ForumsAllFragment();
    }

    private View _rootview_;
    private ZuvAdapter<Resource> m_adapter;
    private CMessageView2 _messageview_;
    private CListView m_listview;
    private AsyncTask<Object, Void, ResourcePagerResult> task_get_forums;
    /**
     * Records whether the task in task_get_forums is a refresh (true) or a load-more (false), so a
     * replaced task's indicator can be closed.
     */
    private boolean m_taskRefresh = false;
    private int m_catId = 0;
    /**
     * Index of the next page to request; render sets it to listCount / pageSize after each
     * successful load.
     */
    private int pageNum = 0;
    private int pageSize = 10;
    /**
     * Number of rows held after the last render; a refresh asks for this many rows so the list
     * keeps its length.
     */
    private int listCount = 0;

    @Override
    public View create_view(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _rootview_ = inflater.inflate(R.layout.forums_list, container, false);
        return _rootview_;
    }

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        this.setRefreshUiOnResume(true);
    }

    @Override
    public void find() {
        _messageview_ = getView(_rootview_, R.id.loading);
        this.m_listview = getView(_rootview_,R.id.lv_forums);
        // Must run before bind, because bind attaches listeners to m_listview and _messageview_.
        this.m_listview.setCanLoadMore(true);
    }

    @Override
    public void bind() {
        this.m_listview.setOnRefreshListener(new CListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                logger.info("refresh datas");
                // Pull-to-refresh always restarts from page 0; render then recomputes pageNum from
                // the new row count.
                pageNum = 0;
                execute_get_forums(0, true);
            }
        });
        this.m_listview.setOnLoadListener(new CListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                logger.info("load more datas");
                // Load-more requests pageNum as computed by the previous render, in append mode.
                execute_get_forums(pageNum, false);
            }
        });
        _messageview_.setOnRefreshListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pageNum = 0;
                execute_get_forums(pageNum, true);
            }
        });
        _messageview_.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        this.m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against an empty or missing adapter before the position lookup and the
                // cast to Resource.
                if (parent != null && parent.getAdapter() != null && parent.getCount() > 0) {
                    Object obj = parent.getAdapter().getItem(position);
                    if (obj != null) {
                        Resource item = (Resource) obj;
                        // Items with doctype 7 open ForumsSpecialActivity with resid as a Long
                        // extra, and need no login check.
                        if (item.getDoctype() == 7) {
                            Intent intent = new Intent(_context_, ForumsSpecialActivity.class);
                            intent.putExtra("resid", Long.valueOf(item.getResid()));
                            startActivity(intent);
                        } else {
                            // Other items need either login check to pass; otherwise the logon
                            // screen is shown instead of the detail.
                            if (!mapp.isThirdLogin() && !mapp.isCommonLogin()) {
                                UserLogonShow();
                            } else {
                                // A resid of zero or below is rejected with a toast rather than
                                // opening a detail screen.
                                if (item.getResid() > 0) {
                                    ForumDetailShow(item.getResid(), -1);
                                } else {
                                    toast("非法的讲堂资源");
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void rend() {
        this.m_adapter = new ZuvAdapter<Resource>(_context_, null, R.layout.forums_item) {
            @Override
            public void convert(ZuvViewHolder holder, Resource item) {
                if (item != null) {
                    // Holders can be reused between rows, so the pay flag is reset here and shown
                    // again only for a bought resource.
                    holder.setVisible(R.id.iv_pay_flag, false);
                    if (item.getDoctype() == 7) {
                        /**加载专辑*/
                        holder.setVisible(R.id.item_time, false);
                        holder.setVisible(R.id.item_special_tag, true);
                        holder.setVisible(R.id.item_charge_tip, false);
                        // Doctype 7 rows show a sub-document count and a read count instead of
                        // price and schedule fields.
                        holder.setText(R.id.item_state, "本专辑共有" + item.getSubdocscnt() + "个内容");
                        holder.setTextColor(R.id.item_state, ContextCompat.getColor(_context_, R.color.discover_class_txt_color3));
                        holder.setImageResource((Activity) _container_, R.id.item_img, (Object) mapp.getImageURL(item.getIconfile(), 1), R.mipmap.icon_res_default, R.mipmap.icon_res_default);
                        holder.setText(R.id.item_title, item.getTitle());
                        holder.setVisible(R.id.item_icplayer, item.getVideocnt() > 0);
                        holder.setText(R.id.item_num, item.getReadcnt() + "人感兴趣");
                    } else {
                        /**加载讲堂*/
                        Forum forum = item.getForuminfo();
                        // If the resource has no forum info, the row's views are left as they
                        // were.
                        if (forum != null) {
                            holder.setImageResource((Activity) _container_, R.id.item_img, (Object) mapp.getImageURL(forum.getBcpicfile(), 1), R.mipmap.icon_res_default, R.mipmap.icon_res_default);
                            holder.setText(R.id.item_title, forum.getName());
                            holder.setVisible(R.id.item_icplayer, forum.isHasvideo());
                            holder.setVisible(R.id.item_special_tag, false);
                            holder.setVisible(R.id.item_charge_tip, true);
                            int chargeflag = item.getChargeflag();
                            int creditprice = item.getCreditprice();
                            int rmbprice = item.getRmbprice();
                            int mybuyid = item.getMybuyid();
                            boolean ismine = item.ismine();
                            // 是否收费
                            if (chargeflag > 0) {
                                // An owned resource shows its price. A resource the user has
                                // bought (mybuyid above 0) shows the pay flag and leaves the
                                // charge text unset.
                                if (ismine) {
                                    if ((chargeflag & 1) == 1) {
                                        holder.setText(R.id.item_charge_tip, String.valueOf(String.format("%d 积分", creditprice)));
                                    } else if ((chargeflag & 2) == 2) {
                                        // rmbprice is divided by 100 for display; for example 1250
                                        // is formatted as "12.50 元".
                                        holder.setText(R.id.item_charge_tip, String.valueOf(String.format("%.2f 元", rmbprice / 100f)));
                                    }
                                } else {
                                    // 是否购买了此资源，已购买不需要显示费用
                                    if (mybuyid > 0) {
                                        holder.setVisible(R.id.iv_pay_flag, true);
                                    } else {
                                        if ((chargeflag & 1) == 1) {
                                            holder.setText(R.id.item_charge_tip, String.valueOf(String.format("%d 积分", creditprice)));
                                        } else if ((chargeflag & 2) == 2) {
                                            holder.setText(R.id.item_charge_tip, String.valueOf(String.format("%.2f 元", rmbprice / 100f)));
                                        }
                                    }
                                }
                            } else {
                                holder.setText(R.id.item_charge_tip, "免费");
                            }
                            // Status 2 shows the current listener count and hides the time; status
                            // 3 shows interest and learn counts; any other status shows the start
                            // date with a start–end time range.
                            switch (forum.getStatus()) {
                                case 2:
                                    holder.setText(R.id.item_state, "正在直播");
                                    holder.setTextColor(R.id.item_state, ContextCompat.getColor(_context_, R.color.disocver_class_chat_txt_color1));
                                    holder.setVisible(R.id.item_time, false);
                                    holder.setText(R.id.item_num, forum.getCurrusers() + "人正在听课");
                                    break;
                                case 3:
                                    holder.setText(R.id.item_state, "回顾");
                                    holder.setTextColor(R.id.item_state, ContextCompat.getColor(_context_, R.color.discover_class_txt_color3));
                                    holder.setVisible(R.id.item_time, false);
                                    holder.setText(R.id.item_num, forum.getInterestcnt() + "人感兴趣  |  " + forum.getLearncnt() + "人学习过");
                                    break;
                                default:
                                    holder.setText(R.id.item_state, "直播");
                                    holder.setTextColor(R.id.item_state, ContextCompat.getColor(_context_, R.color.disocver_class_chat_txt_color1));
                                    holder.setText(R.id.item_time, DateUtils.format(forum.getStarttime(), "yyyy/MM/dd") + "  " + DateUtils.format(forum.getStarttime(), "HH:mm") + "-" + DateUtils.format(forum.getEndtime(), "HH:mm"));
                                    holder.setVisible(R.id.item_time, true);
                                    holder.setText(R.id.item_num, forum.getInterestcnt() + "人感兴趣");
                                    break;
                            }
                        }
                    }
                }
            }
        };
        this.m_listview.setAdapter(this.m_adapter);
    }

    @Override
    public void post() {
        logger.info("post");
        // Passes the message view to the listener before the first fetch starts.
        this.lstn_forums.setMessageView(_messageview_);
        pageNum = 0;
        execute_get_forums(pageNum, true);
    }

    @Override
    public void _destroy() {
        super._destroy();
        logger.info("_destroy");
        // Cancels any fetch still running, so render does not touch views after destruction.
        destroy_get_forums();
    }

    @Override
    public void cancel_loaddata() {
        logger.info("cancle_loaddata");
        destroy_get_forums();
    }

    @Override
    public CharSequence getTitle(Resources r) {
        return "全部课程";
    }

    @Override
    public String getSelfTag() {
        return TAG;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // m_listview is null until find runs, so scrolling is reported as impossible before then.
        return this.m_listview != null && this.m_listview.canScrollVertically(direction);
    }

    @Override
    public void onFlingOver(int y, long duration) {
        if (this.m_listview != null) {
            // The fling length in pixels is passed through directly, and the long duration is
            // narrowed to int milliseconds.
            this.m_listview.smoothScrollBy(y, (int) duration);
        }
    }

    // ========== Listener
    private Listener<ResourcePagerResult> lstn_forums = new Listener<ResourcePagerResult>() {

        // One listener instance serves every task. preload overwrites these fields on each run,
        // and render reads them to choose between refresh and append.
        private int _pageNum;
        private boolean _refresh;

        @Override
        public void preload(Object... params) throws ZuvException {
            // Expects exactly two params, the page number and the refresh flag, in the order
            // execute_get_forums passes them.
            if (params == null || params.length != 2)
                throw new ZuvException("参数错误.", 16);
            _pageNum = (int) params[0];
            _refresh = (boolean) params[1];
        }

        @Override
        public ResourcePagerResult loading() throws ZuvException {
            String _url = mapp.getAuthURL("/forum/all");
            // ----- params
            Map<String, Object> _params = new TreeMap<String, Object>();
            // 栏目
            if (m_catId > 0) {
                _params.put("catid", m_catId);
            }
            _params.put("pagenum", _pageNum);
            // In refresh mode the page is enlarged to cover the rows already shown. With listCount
            // 25 and pageSize 10, page 0 is requested with pagesize 25; with listCount 7, pagesize
            // stays 10.
            _params.put("pagesize", _refresh == true? (listCount>pageSize?listCount: pageSize):pageSize);
            // 网络访问
            ProviderCaller<ResourcePagerResult> caller = mapp.getCaller();
            ResourcePagerResult jobj = caller.get(_url, _params, ResourcePagerResult.class);
            return jobj;
        }

        @Override
        public void render(ResourcePagerResult result) {
            // The matching indicator is closed first, before any result check, so a failed or null
            // result does not leave it spinning.
            if (_refresh)
                m_listview.onRefreshComplete();
            else
                m_listview.onLoadMoreComplete();
            if (result != null) {
                if (result.isSuccess() == false) {
                    message(result.getDescription());
                } else {
                    // A missing data block or empty doc list shows the no-data message, in append
                    // mode as well as refresh mode.
                    if (result.getData() == null || result.getData().getDocs() == null || result.getData().getDocs().size() == 0) {
                        message("暂无数据");
                    } else {
                        List<Resource> items = result.getData().getDocs();
                        logger.info("data size:" + items.size());
                        // Refresh replaces all rows. Append skips rows the adapter already
                        // contains, which matters when a page overlaps rows loaded by an enlarged
                        // refresh.
                        if (_refresh)
                            m_adapter.replaceAll(items);
                        else {
                            for (Resource resource : items) {
                                if (!m_adapter.contains(resource)) {
                                    m_adapter.add(resource);
                                }
                            }
                        }
                        m_adapter.notifyDataSetChanged();
                        if (m_adapter.getCount() > 0)
                            hide();
                        listCount = m_adapter.getCount();
                        // 更新结束后确定下次page
                        pageNum = listCount / pageSize;
                        // Load-more stays enabled only while fewer rows are held than the server's
                        // total count.
                        m_listview.setCanLoadMore(m_adapter.getCount() < result.getData().getTotalcnt());
                    }
                }
            }
        }

        @Override
        public void error(int status, String message) {
            toast(message);
        }
    };

    public void execute_get_forums(int pageNum, boolean refresh) {
        // Only one fetch runs at a time: a task that has not finished is cancelled before the new
        // one starts.
        if (task_get_forums != null && task_get_forums.getStatus() != AsyncTask.Status.FINISHED) {
            task_get_forums.cancel(true);
            // The new task's render closes only its own kind of indicator. When the cancelled task
            // was of the other kind, its indicator is closed here instead.
            if (m_taskRefresh != refresh) {
                if (m_taskRefresh)
                    m_listview.onRefreshComplete();
                else
                    m_listview.onLoadMoreComplete();
            }
        }
        m_taskRefresh = refresh;
        // pageNum and refresh are the two params that preload in lstn_forums reads back.
        task_get_forums = new ProviderConnector<ResourcePagerResult>(
                _context_, lstn_forums).execute(pageNum, refresh);
    }

    protected void destroy_get_forums() {
        // cancel(true) also interrupts a running load. Both _destroy and cancel_loaddata use this.
        if (task_get_forums != null)
            task_get_forums.cancel(true);
    }

    public void onEventMainThread(CheckoutCategoryEvent event) {
        if (event != null) {
            // A category change stores the new id, which loading sends as catid, and reloads from
            // page 0 in refresh mode.
            this.m_catId = event.getCatId();
            pageNum = 0;
            execute_get_forums(pageNum, true);
        }
    }
}
