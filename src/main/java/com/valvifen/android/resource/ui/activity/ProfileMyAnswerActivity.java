/*
 * Shows the user's answers in a paged list with pull-to-refresh and pull-up loading. The rows are
 * not fetched: outside debug mode, loadData builds one page of fixed sample answers, and in debug
 * mode it adds no rows. pagenum is the shared state. onRefresh resets it and onLoadMore raises it,
 * and loadData reads it to decide whether the new page replaces the shown rows or is appended.
 * rend calls loadData through xlv_question, so find must have run before rend. Tapping any row
 * opens the answer detail screen.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cc.zuv.android.wspace.widget.xlistview.XListView;

import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.persist.ProfileMyAnswer;
import com.valvifen.android.resource.utility.DateUtil;
import com.valvifen.android.resource.util.UIProgressUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProfileMyAnswerActivity extends UBaseActivity implements
        XListView.IXListViewListener {

    /**
     * Page counter starting at zero; loadData only checks whether it is above zero, so it picks
     * append or replace and never picks which rows are made.
     */
    private int pagenum = 0;
    /**
     * Rows generated per call to loadData.
     */
    private int pagesize = 10;

    private XListView xlv_question;
    private ZuvAdapter<ProfileMyAnswer> mAdapter;
    /**
     * Rebuilt on every non-debug load and handed to mAdapter, so it holds only the latest page and
     * not everything shown.
     */
    private List<ProfileMyAnswer> mList;

    /**
     * Only the title bar's left text reacts, closing the screen; other ids fall through.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.main_title_bar_left_txt:
                finish();
                break;
            default:
                break;
            }
        }
    };

    private MyKidApplication m_application;

    @Override
    public void prev(Bundle saveInstance) {
        super.prev(saveInstance);
        init(R.layout.activity_profilemyquestion);
        setCenterTitle(getString(R.string.setting_myanswer));
        setLeftImage(R.drawable.ic_main_title_back);
        setLeftTitle(getString(R.string.label_action_mainbar_back), listener);

        // Kept so loadData can check debug mode on each load.
        m_application = (MyKidApplication) getApplication();
    }

    @Override
    public void find() {
        xlv_question = (XListView) findViewById(R.id.xlv_question);
    }

    @Override
    public void bind() {
        // Pull-up loading starts enabled, and nothing here ever turns it off.
        xlv_question.setPullLoadEnable(true);
        xlv_question.setXListViewListener(this);
        xlv_question.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void rend() {
        mList = new ArrayList<ProfileMyAnswer>();
        // Each row shows the question, the answer, the formatted answer date and the reply count
        // followed by "人回复".
        mAdapter = new ZuvAdapter<ProfileMyAnswer>(this, mList,
                R.layout.item_myanswer) {

            @Override
            public void convert(ZuvViewHolder helper, ProfileMyAnswer item,
                    int position) {
                helper.setText(R.id.tv_question, item.getQuestion());
                helper.setText(R.id.tv_myanswer, item.getMyanswer());
                helper.setText(R.id.tv_answerdate,
                        DateUtil.getNormalDate(context, item.getAnswerDate()));
                helper.setText(R.id.tv_answercount,
                        item.getAnswerCount() + "人回复");
            }
        };

        xlv_question.setAdapter(mAdapter);

        // 加载我的回答
        loadData();
    }

    @Override
    public void destroy() {

    }

    @Override
    public void post() {

    }

    @Override
    public void onRefresh() {
        // Going back to page zero makes loadData replace the rows instead of appending them.
        pagenum = 0;
        loadData();
        xlv_question.setPullLoadEnable(true);

    }

    @Override
    public void onLoadMore() {
        // Raised before loading so that pagenum > 0 and the new page is appended; e.g. a first
        // load and two pull-ups leave 30 rows.
        pagenum++;
        loadData();
    }

    private void loadData() {

        // The progress dialog and the list indicators are closed after the branch, in debug mode
        // too, where no rows are filled in.
        UIProgressUtil.showProgress(this);

        // 非调试模式下填充示例数据
        if (!m_application.isDebugMode()) {
            // A fresh list for this page only; earlier pages live only in the adapter.
            mList = new ArrayList<ProfileMyAnswer>();
            for (int i = 0; i < pagesize; i++) {
                ProfileMyAnswer myanswer = new ProfileMyAnswer();
                myanswer.setQuestion("XXX老师的提问: 培训班是否适合低年级学生？");
                myanswer.setMyanswer("我的回答: 可以的，只是选择上要有区别！");
                // 根据时间获得时间戳
                String date = "yyyy-MM-dd HH:mm:ss";
                // Every row is stamped with the same parsed time, so all rows show one date.
                SimpleDateFormat format = new SimpleDateFormat(date,
                        Locale.CHINA);

                Date d = null;
                try {
                    d = format.parse("2015-06-18 15:00:00");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                myanswer.setAnswerDate(d.getTime());
                myanswer.setAnswerCount(10L);
                mList.add(myanswer);
            }

            if (mList != null) {
                // Page zero replaces the adapter contents; later pages are added after the
                // existing rows.
                if (pagenum > 0) {
                    mAdapter.addAll(mList);
                } else {
                    mAdapter.replaceAll(mList);
                }
            }
        }
        UIProgressUtil.cancelProgress();
        xlv_question.stopRefresh();
        xlv_question.stopLoadMore();
        // Shows the current time as the list's last refresh time.
        xlv_question.setRefreshTime(DateUtil.formatDateDT(System
                .currentTimeMillis()));
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // No position or item data goes into the intent, so every row opens the same detail
            // screen.
            startActivity(new Intent(ProfileMyAnswerActivity.this,
                    ProfileMyAnswerInfoActivity.class));
        }
    };

}
