/*
 * Shows the user's credit total and task lists in an expandable list with a header row. find
 * inflates the header, rend sets up the title bar, attaches the header and an empty adapter, and
 * bind adds the click handlers. post starts the credit-task request, whose render writes the score
 * and rebuilds two groups, daily then one-time, each expanded. m_is_loaded lets only one request
 * start until the previous one is rendered, and _destroy and cancel_loaddata cancel the pending
 * task.
 */
package com.valvifen.android.resource.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.StatEvent;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.adapter.IntegralAdapter;
import com.valvifen.android.resource.ui.persist.TaskInfoData;
import com.valvifen.android.resource.ui.result.TaskInfoResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * function 积分--我的积分
 */
public class CMyIntegralAcivity extends CBaseFragmentActivity {

    private static final Logger logger = LoggerFactory.getLogger(CMyIntegralAcivity.class);
    private TitleBar _titlebar_;
    private CMessageView _messageview_;
    private View m_header;//listView 头部信息
    private TextView m_tv_header_score, m_tv_header_link;
    private ExpandableListView m_lv_score_eapand;
    private IntegralAdapter m_adapter;

    /**
     * Starts true so the first request can run; execute_posttaskinfos sets it false, and render
     * sets it back to true.
     */
    private boolean m_is_loaded = true;


    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        setStopLoadDataOnPause(true);

        // Posts a stat event with statid 1 and pageid 23 each time prev runs.
        StatEvent statEvent = new StatEvent();
        statEvent.setStatid(1);
        statEvent.setPageid(23);
        postEvent(statEvent);
        Log.i("statEvent", "[statEvent]:" + statEvent.toString());
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_my_integral;
    }

    @Override
    public void find() {
        _titlebar_ = (TitleBar) getView(R.id.title_bar);
        _messageview_ = (CMessageView) getView(R.id.loading);
        m_lv_score_eapand = (ExpandableListView) getView(R.id.lv_integral_expand);
        // Inflated against the list for its layout params but not attached; rend adds it through
        // addHeaderView.
        m_header = LayoutInflater.from(_context_).inflate(R.layout.activity_my_integral_header, m_lv_score_eapand, false);
        m_tv_header_score = (TextView) getView(m_header, R.id.tv_header_score);
        m_tv_header_link = (TextView) getView(m_header, R.id.tv_header_link);

    }

    @Override
    public void rend() {
        //title
        _titlebar_.setVisibility(View.VISIBLE, View.GONE);
        _titlebar_.setTitleText(R.string.score_my);
        _titlebar_.setBtnLeftImage(R.mipmap.icon_titlebar_back);
        m_lv_score_eapand.setGroupIndicator(null);//去默认指示器
        // The adapter starts with empty group and child lists, and render fills them after the
        // request returns.
        m_adapter = new IntegralAdapter(_context_, mapp, _container_, new ArrayList<String>(), new ArrayList<List<IntegralAdapter.IntegralItem>>());
        // The header is added before setAdapter because older platform versions reject
        // addHeaderView after an adapter is set.
        m_lv_score_eapand.addHeaderView(m_header);
        m_lv_score_eapand.setAdapter(m_adapter);
    }

    @Override
    public void bind() {

        _titlebar_.setBtnLeftOnclickListener(clickListener);

        /**
         * 防止点击Group 收缩
         */
        m_lv_score_eapand.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the group click, so the groups that render expands
                // cannot be collapsed.
                return true;
            }
        });

        //查看积分订单
        m_tv_header_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaidOrderShow();
            }
        });


    }

    @Override
    public void post() {
        // The message view is attached before the request so the listener can show messages such
        // as the empty-data text.
        lstn_taskinfos.setMessageView(_messageview_);
        execute_posttaskinfos();
    }


    @Override
    public void _destroy() {
        super._destroy();
        _destroy_logout();
        destroy_posttaskinfos();
    }

    @Override
    public void cancel_loaddata() {
        super.cancel_loaddata();
        _destroy_logout();
        destroy_posttaskinfos();

    }

    /* 我的积分 */
    private AsyncTask<Object, Void, TaskInfoResult> task_taskinfos;

    private Listener<TaskInfoResult> lstn_taskinfos = new Listener<TaskInfoResult>() {
        @Override
        public void preload(Object... params) throws ZuvException {
        }

        @Override
        public TaskInfoResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/credits/usercredittaskinfo");
            ProviderCaller<TaskInfoResult> caller = mapp.getCaller();
            return caller.get(_url, null, TaskInfoResult.class);
        }

        @Override
        public void render(TaskInfoResult result) {
            m_is_loaded = true;//加载完成
            if (null != result) {
                // Logout and finish happen only when the token is invalid and UserLogonShow
                // returns true; otherwise an invalid-token result falls through to the success
                // check below.
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                    finish();
                } else if (!result.isSuccess()) {
                    toast(result.getDescription());
                } else if (null == result.getData()) {
                    // A success with no data shows the message and keeps the previous score and
                    // list.
                    message("暂无数据");
                } else {

                    int score = result.getData().getCredits();
                    m_tv_header_score.setText(String.valueOf(score));//总分

                    // Clearing both lists first keeps a repeated load from adding the groups a
                    // second time.
                    m_adapter.clearGroups();
                    m_adapter.clearChilds();
                    // Groups are always added as daily first, then one-time. Children are added in
                    // the same order, with an empty list when a group has no tasks, so each group
                    // keeps its own children.
                    m_adapter.addGroupItem(getString(R.string.score_task_everyday));
                    m_adapter.addGroupItem(getString(R.string.score_task_onetime));

                    //每日活动
                    List<TaskInfoData.TaskInfoItem> everydays = result.getData().getPerdaytasks();
                    //新手福利
                    List<TaskInfoData.TaskInfoItem> onetimes = result.getData().getOnetimetasks();

                    //填充每日活动
                    if (null != everydays && !everydays.isEmpty()) {
                        List<IntegralAdapter.IntegralItem> list = new ArrayList<>();
                        for (TaskInfoData.TaskInfoItem everydayItem : everydays) {
                            // Daily items carry win and max counts, while one-time items below use
                            // the shorter constructor without them.
                            IntegralAdapter.IntegralItem item = new IntegralAdapter.IntegralItem(everydayItem.getIconfile(), everydayItem.getTaskname(),
                                    everydayItem.getTaskcredits(), everydayItem.isIsfinished(), everydayItem.getWincount(), everydayItem.getMaxcount());
                            list.add(item);
                        }
                        m_adapter.addChildItem(list);
                    } else {
                        m_adapter.addChildItem(new ArrayList<IntegralAdapter.IntegralItem>());
                    }
                    //填充新手福利
                    if (null != onetimes && !onetimes.isEmpty()) {
                        List<IntegralAdapter.IntegralItem> list = new ArrayList<>();
                        for (TaskInfoData.TaskInfoItem onetimeItem : onetimes) {
                            IntegralAdapter.IntegralItem item = new IntegralAdapter.IntegralItem(onetimeItem.getIconfile(), onetimeItem.getTaskname(),
                                    onetimeItem.getTaskcredits(), onetimeItem.isIsfinished());
                            list.add(item);
                        }
                        m_adapter.addChildItem(list);
                    } else {
                        m_adapter.addChildItem(new ArrayList<IntegralAdapter.IntegralItem>());
                    }

                    if (m_adapter.getGroupCount() != 0) {
                        // Both groups added above are expanded, so their children show without a
                        // tap.
                        for (int i = 0; i < m_adapter.getGroupCount(); i++) {
                            m_lv_score_eapand.expandGroup(i);  // 默认展开每一项
                        }
                    }
                    m_adapter.notifyDataSetChanged();

                    // Since two groups were just added, hide is always called on a successful load
                    // with data.
                    if (m_adapter.getGroupCount() > 0) hide();
                }
            }
        }
    };

    protected void execute_posttaskinfos() {
        // A call made while a request is still out is ignored rather than queued.
        if (m_is_loaded) {//数据未加载完成不允请求
            m_is_loaded = false;
            task_taskinfos = new ProviderConnector<TaskInfoResult>(
                    _context_, lstn_taskinfos).execute();
        }
    }

    protected void destroy_posttaskinfos() {
        if (null != task_taskinfos) {
            logger.debug("runing : " + (task_taskinfos.getStatus() == AsyncTask.Status.RUNNING));
            // cancel(true) also interrupts the task if it is already running.
            task_taskinfos.cancel(true);
        }
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the title bar's left button is handled, and it closes the screen.
            switch (v.getId()) {
                case R.id.title_left_btn:
                    finish();
                    break;
            }
        }
    };


}
