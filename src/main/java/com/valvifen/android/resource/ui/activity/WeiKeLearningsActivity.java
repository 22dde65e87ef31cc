/*
 * Shows, for one resource id taken from the launching intent, a list of users with their chapter
 * progress and GPA score. prev reads the id and title, find looks up the views, rend sets up the
 * title bar, the tip text and the adapter, and bind attaches the click and refresh listeners. post
 * gives the message view to the listener and starts the first load. Each load runs a
 * ProviderConnector with lstn_learningpager: preload stores the arguments, loading issues the GET,
 * and render updates m_listView and m_adapter. Pull-to-refresh and the message view's retry start
 * the same load, and _destroy and cancel_loaddata cancel it.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.persist.WKScoreData;
import com.valvifen.android.resource.ui.result.WKScoreResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.widget.clistview.CListView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 微课 学习情况
 */
public class WeiKeLearningsActivity extends CBaseFragmentActivity {

    private static final Logger logger = LoggerFactory.getLogger(WeiKeLearningsActivity.class);

    private TitleBar _titlebar_;
    private CMessageView _messageview_;
    private TextView m_tv_tip;
    /**
     * Set in onStop to the first visible list position.
     */
    private int m_current_pos;

    /**
     * Defaults to 0 when the intent has no "resid" extra, and loads start only when it is
     * positive.
     */
    private long m_resid;
    private String m_weike_title;

    private CListView m_listView;
    private ZuvAdapter<WKScoreData.WeikeScoreInfo> m_adapter;

    //学习情况列表
    private AsyncTask<Object, Void, WKScoreResult> task_learningpager;
    /**
     * One listener instance is reused by every load, so _resid_ and _refresh_ hold the values from
     * the most recent preload call and are read later by loading and render.
     */
    private Listener<WKScoreResult> lstn_learningpager = new Listener<WKScoreResult>() {
        private long _resid_;
        private boolean _refresh_;

        @Override
        public void preload(Object... params) throws ZuvException {
            // Expects exactly the two arguments from execute_postpager, in order: the resid as a
            // Long and the refresh flag as a Boolean. The casts unbox them, so a null argument
            // would throw.
            if (params == null || params.length != 2) {
                throw new ZuvException("参数错误.", 16);
            }

            this._resid_ = (long) params[0];
            this._refresh_ = (boolean) params[1];
        }

        @Override
        public WKScoreResult loading() throws ZuvException {
            // The resid is appended to the path, so a resid of 42 gives
            // /pskb/weike/score/school/42, which getApisURL turns into the full URL.
            String _url = mapp.getApisURL("/pskb/weike/score/school/" + _resid_);
            ProviderCaller<WKScoreResult> caller = mapp.getCaller();
            return caller.get(_url, null, WKScoreResult.class);
        }

        @Override
        public void render(WKScoreResult result) {
            // Only refresh loads end the pull-to-refresh indicator.
            if (_refresh_) {
                m_listView.onRefreshComplete();
            }
            //重置消息框
            if (m_adapter.getCount() > 0) {
                hide();
            }
            if (null != result) {
                // An invalid token logs the user out and skips all rendering.
                if (isTokenInvalid(result)) {
                    _execute_logout();
                    return;
                }

                if (!result.isSuccess()) {
                    message(result.getDescription());
                    return;
                }

                WKScoreData data = result.getData();
                // A null data object or a total count of zero empties the list and shows "暂无数据"
                // (no data).
                if (null == data || data.getTotalcnt() == 0) {
                    m_adapter.clear();
                    m_adapter.notifyDataSetChanged();
                    message("暂无数据");
                    return;
                }
                List<WKScoreData.WeikeScoreInfo> list = data.getScores();
                // A nonzero total with an empty or null score list returns early and leaves the
                // rows already shown.
                if (null == list || list.isEmpty()) {
                    return;
                }
                // A refresh replaces the rows, and any other load appends to them. Every caller in
                // this class passes true, so each load replaces the list.
                if (_refresh_) {
                    m_adapter.clear();
                }
                m_adapter.addAll(list);
                m_adapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * 查看ListView中学习结果的事件监听
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // A null item is ignored. The cast assumes every adapter item is a WeikeScoreInfo.
            Object obj = parent.getAdapter().getItem(position);
            if (null != obj) {
                WKScoreData.WeikeScoreInfo scoreInfo = (WKScoreData.WeikeScoreInfo) obj;
                //学习结果地址
                ViewerShow(scoreInfo.getLearnresulturl(), 12);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the title bar's left button is handled, and it closes the activity.
            switch (v.getId()) {
                case R.id.title_left_btn:
                    finish();
                    break;
            }
        }
    };

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        setStopLoadDataOnPause(true);
        this.m_resid = getIntent().getLongExtra("resid", 0);
        this.m_weike_title = getIntent().getStringExtra("weike_title");
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_weike_scores;
    }

    @Override
    public void find() {
        this._titlebar_ = (TitleBar) this.getView(R.id.title_bar);
        this._messageview_ = (CMessageView) this.getView(R.id.loading);
        this.m_tv_tip = (TextView) this.getView(R.id.tv_tip);
        this.m_listView = (CListView) this.getView(R.id.lv_scores);
    }

    @Override
    public void rend() {
        this._titlebar_.setVisibility(View.VISIBLE, View.GONE);
        this._titlebar_.setTitleText(R.string.wei_class_title);
        this._titlebar_.setBtnLeftImage(R.mipmap.icon_titlebar_back);

        this.m_listView.setCanRefresh(true);
        this.m_listView.setCanLoadMore(false);

        this.m_tv_tip.setText("课程：" + m_weike_title + " 的学习情况");

        // The adapter starts with no data. convert binds each row's avatar, name and score line.
        this.m_adapter = new ZuvAdapter<WKScoreData.WeikeScoreInfo>(_context_, null, R.layout.activity_weike_scores_item) {
            @Override
            public void convert(ZuvViewHolder holder, WKScoreData.WeikeScoreInfo item) {
                WKScoreData.UserBaseInfo userBaseInfo = item.getUserinfo();
                if (userBaseInfo != null) {
                    // With user info, the avatar loads from the head file URL and falls back to
                    // the default icon. Without it, the row shows the default icon and "未知用户"
                    // (unknown user).
                    holder.setImageResource((Activity) _container_, R.id.item_user_logo, (Object) mapp.getImageURL(userBaseInfo.getHeadfile(), 1), R.mipmap.icon_logo_user_default, R.mipmap.icon_logo_user_default);
                    holder.setText(R.id.item_name, userBaseInfo.getNickname());
                } else {
                    holder.setImageResource((Activity) _container_, R.id.item_user_logo, (Object) Integer.valueOf(R.mipmap.icon_logo_user_default));
                    holder.setText(R.id.item_name, "未知用户");
                }

                //学习成绩
                holder.setText(R.id.item_score, "学习进度：" + item.getChapterFinishCnt() + "/" + item.getChapterTotalCnd() + "\t\t" + "GPA成绩：" + item.getGapscore() + "分");
            }
        };
        this.m_listView.setAdapter(m_adapter);
    }

    @Override
    public void bind() {
        this._titlebar_.setBtnLeftOnclickListener(clickListener);
        this.m_listView.setOnItemClickListener(itemClickListener);

        this.m_listView.setOnRefreshListener(new CListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh does nothing when the resid is not positive, so the indicator is not
                // ended in that case.
                if (m_resid > 0) {
                    execute_postpager(m_resid, true);
                }
            }
        });
        this._messageview_.setOnRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_resid > 0) {
                    execute_postpager(m_resid, true);
                }
            }
        });
    }

    @Override
    public void post() {
        // The message view is attached before the first load so the listener can show and hide
        // messages during it.
        this.lstn_learningpager.setMessageView(_messageview_);
        if (m_resid > 0) {
            this.execute_postpager(m_resid, true);
        }
    }

    @Override
    public void _destroy() {
        // Tearing down cancels both the logout task and the learning list task.
        super._destroy();
        this._destroy_logout();
        this.destroy_postpager();
    }

    @Override
    public void cancel_loaddata() {
        super.cancel_loaddata();
        this._destroy_logout();
        this.destroy_postpager();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.m_listView != null) {
            this.m_current_pos = this.m_listView.getFirstVisiblePosition();
        }
    }

    protected void execute_postpager(long resid, boolean refresh) {
        // Each call builds a new connector and overwrites task_learningpager, so destroy_postpager
        // acts on the most recently started task.
        task_learningpager = new ProviderConnector<WKScoreResult>(_context_, lstn_learningpager).execute(resid, refresh);
    }

    protected void destroy_postpager() {
        if (null != this.task_learningpager) {
            // Logs whether the task is still running, then cancels it and allows interruption.
            logger.debug("runing : " + (this.task_learningpager.getStatus() == AsyncTask.Status.RUNNING));
            this.task_learningpager.cancel(true);
        }
    }
}
