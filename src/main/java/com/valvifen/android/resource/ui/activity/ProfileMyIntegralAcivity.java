/*
 * Shows the user's total credits in a list header above two credit-task groups, daily and
 * one-time, which always stay expanded. prev creates the client and an adapter over the shared
 * group and child lists, find inflates the header, rend attaches the header and adapter and starts
 * the load, and bind stops groups from collapsing. A successful response clears the adapter and
 * refills both groups, with their child lists added in the same order, then expands every group.
 */
package com.valvifen.android.resource.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.adapter.ProfileScoresAdapter;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.response.RspUserCreditTaskInfo;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 我的积分
 */
public class ProfileMyIntegralAcivity extends UBaseActivity implements
        View.OnClickListener, IConfig {

    private static final Logger logger = LoggerFactory
            .getLogger(ProfileMyIntegralAcivity.class);

    private MyKidApplication m_application;

    private View m_header;
    private ExpandableListView m_lv_score_eapand;
    private TextView m_tv_header_score;

    private ProfileScoresAdapter m_adapter;

    private SmartClient m_smartclient;

    private List<String> mGroups;

    /**
     * Holds one inner list per group, where outer index i belongs to the group name at mGroups
     * index i.
     */
    private List<List<ProfileScoresAdapter.ScoreItem>> mGroupChilds;

    @Override
    public void prev(Bundle savedInstanceState) {

        super.prev(savedInstanceState);

        init(R.layout.activity_profile_my_integral);

        // rend later replaces this title with the score title.
        setCenterTitle(R.string.setting_edit_user_info);
        setLeftImage(R.drawable.ic_main_title_back, this);

        m_application = (MyKidApplication) this.getApplication();
        m_smartclient = new SmartClient(m_application);

        mGroups = new ArrayList<String>();
        mGroupChilds = new ArrayList<List<ProfileScoresAdapter.ScoreItem>>();
        // The adapter receives both lists; loadData then fills it through the adapter's clear and
        // add methods.
        m_adapter = new ProfileScoresAdapter(this, mGroups, mGroupChilds);

    }

    @Override
    public void find() {

        m_lv_score_eapand = (ExpandableListView) findViewById(R.id.lv_score_expand);
        // A null indicator hides the expand arrow, since groups cannot be collapsed.
        m_lv_score_eapand.setGroupIndicator(null);

        // The header is inflated with no parent and only added to the list in rend, so find must
        // run before rend.
        m_header = LayoutInflater.from(this).inflate(
                R.layout.activity_profile_my_integral_header, null);

        m_tv_header_score = (TextView) m_header
                .findViewById(R.id.tv_header_score);

    }

    @Override
    public void rend() {

        this.setCenterTitle(R.string.score_my);
        this.setLeftImage(R.drawable.ic_main_title_back, this);

        // On older Android releases a header must be added before setAdapter is called, so this
        // order is kept.
        m_lv_score_eapand.addHeaderView(m_header);
        m_lv_score_eapand.setAdapter(m_adapter);

        loadData();

    }

    @Override
    public void bind() {

        // 分组始终展开，屏蔽点击收起
        m_lv_score_eapand.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                // Returning true consumes the click, so a group never toggles and stays expanded.
                return true;
            }
        });

    }

    @Override
    public void destroy() {
    }

    @Override
    public void post() {
    }

    private void loadData() {

        String url = m_application.getApisServerURL()
                + "/credits/usercredittaskinfo";
        // The request is sent with no query parameters.
        SmartParams smartparams = new SmartParams();

        m_smartclient.get(url, smartparams,
                new SmartCallback<RspUserCreditTaskInfo>() {

                    public void onSuccess(int statusCode, RspUserCreditTaskInfo result) {

                        logger.info("success");

                        // If the result or its data is null, nothing changes, including the header
                        // score.
                        if (result != null && result.getData() != null) {

                            // ========================================================
                            // 设置总积分
                            // ========================================================
                            int score = result.getData().getCredits();
                            // Concatenating with an empty string passes text to setText; passing
                            // the int directly would be read as a resource id.
                            m_tv_header_score.setText("" + score);

                            // ========================================================
                            // 清空
                            // ========================================================
                            m_adapter.clearGroups();
                            // Both lists are cleared so a repeated load does not duplicate groups
                            // and the group and child counts stay equal.
                            m_adapter.clearChilds();

                            // ========================================================
                            // 设置显示数据
                            // ========================================================
                            m_adapter
                                    .addGroupItem(getString(R.string.score_task_everyday));
                            // Groups are added daily first, then one-time, and the child lists
                            // below follow the same order.
                            m_adapter
                                    .addGroupItem(getString(R.string.score_task_onetime));

                            List<RspUserCreditTaskInfo.RspUserCreditTaskInfoItem> everydays = result
                                    .getData().getPerdaytasks();

                            List<RspUserCreditTaskInfo.RspUserCreditTaskInfoItem> onetimes = result
                                    .getData().getOnetimetasks();

                            // Each non-empty branch creates a new list, so the two groups never
                            // share one child list.
                            List<ProfileScoresAdapter.ScoreItem> items = null;
                            ProfileScoresAdapter.ScoreItem item = null;

                            // An empty or missing list still adds an empty child list, so each
                            // group keeps its own child index.
                            if (everydays != null && !everydays.isEmpty()) {

                                items = new ArrayList<ProfileScoresAdapter.ScoreItem>();

                                for (RspUserCreditTaskInfo.RspUserCreditTaskInfoItem everydayItem : everydays) {

                                    // Each task becomes a row holding its icon, name, credit value
                                    // and finished flag.
                                    item = new ProfileScoresAdapter.ScoreItem(
                                            everydayItem.getIconfile(),
                                            everydayItem.getTaskname(),
                                            everydayItem.getTaskcredits(),
                                            everydayItem.isIsfinished());

                                    items.add(item);

                                }

                                m_adapter.addChildItem(items);

                            } else {
                                m_adapter.addChildItem(new ArrayList<ProfileScoresAdapter.ScoreItem>());
                            }

                            if (onetimes != null && !onetimes.isEmpty()) {

                                items = new ArrayList<ProfileScoresAdapter.ScoreItem>();

                                for (RspUserCreditTaskInfo.RspUserCreditTaskInfoItem onetimeItem : onetimes) {

                                    item = new ProfileScoresAdapter.ScoreItem(
                                            onetimeItem.getIconfile(),
                                            onetimeItem.getTaskname(),
                                            onetimeItem.getTaskcredits(),
                                            onetimeItem.isIsfinished());

                                    items.add(item);

                                }

                                m_adapter.addChildItem(items);

                            } else {
                                m_adapter.addChildItem(new ArrayList<ProfileScoresAdapter.ScoreItem>());
                            }

                            // ========================================================
                            // 设置展开
                            // ========================================================
                            if (m_adapter.getGroupCount() != 0) {
                                // Every group is expanded after the data is added; with two groups
                                // this expands indexes 0 and 1.
                                for (int i = 0; i < m_adapter.getGroupCount(); i++)
                                    m_lv_score_eapand.expandGroup(i);
                            }

                            // Notifying after clearing and refilling redraws both groups in one
                            // pass.
                            m_adapter.notifyDataSetChanged();

                        }

                    }

                    public void onFailure(int statusCode, String message) {

                        logger.info("fail");

                        // Status 1006 fails silently; other failures show the server message and
                        // keep the previously shown data.
                        if (statusCode != 1006) {
                            Toast.makeText(ProfileMyIntegralAcivity.this, message,
                                    Toast.LENGTH_LONG).show();
                        }

                    }
                }, RspUserCreditTaskInfo.class, false, true);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        // Only the title bar's back control is handled, and it closes the screen.
        case R.id.main_title_bar_left_txt:
            this.finish();
            break;

        default:
            break;

        }

    }

}
