/*
 * Runs one timed exam paper. It loads the paper named by the intent's id and builds one page per
 * question: judgement questions first, then single-choice, then multiple-choice. A shared listener
 * records each option tick in one of three maps keyed by question id. A countdown measured from
 * activity start shows the time left. On submit the code checks elapsed time and that every
 * question has a ticked option, then posts the answers and opens the result screen.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.collections.CollectionUtils;
import cc.zuv.collections.MapUtils;
import cc.zuv.ios.support.provider.ProviderCaller;

import com.google.gson.Gson;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.MainerIntentCaller;
import com.valvifen.android.resource.ui.adapter.CWeikeExamAdapter;
import com.valvifen.android.resource.ui.fragment.CWeikeExamFragment;
import com.valvifen.android.resource.ui.persist.ExamPaperData;
import com.valvifen.android.resource.ui.persist.ExamPaperSubmitReqData;
import com.valvifen.android.resource.ui.result.ExamPaperResult;
import com.valvifen.android.resource.ui.result.ExamPaperSubmitResResult;
import com.valvifen.android.resource.ui.view.CMessageToast;
import com.valvifen.android.resource.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @类功能说明 : 解题
 */
public class CWeikeExamRunnerActivity extends CBaseFragmentActivity {

    private static final Logger logger = LoggerFactory.getLogger(CWeikeExamRunnerActivity.class);

    /**
     * Bundle key under which the paper's duration, in minutes, survives an instance-state save and
     * restore.
     */
    private static final String KEY_DURATION = "_KEY_DUR_";
    /**
     * Minutes and zero-padded seconds, for example 125 seconds renders as "2:05".
     */
    private static final String FORMAT_DURATION = "%d:%02d";
    /**
     * Title text filled with the one-based current page and the total page count, for example
     * "(3/10)".
     */
    private static final String FORMAT_TITLE = "单元测试(%d/%d)";

    /**
     * User-facing texts for an unanswered question, the quit confirmation, submitting after time
     * ran out, and one minute remaining.
     */
    private static final String NOT_COMPLETE = "还有题目未作答,请检查后再提交!";
    private static final String QUIT_CONFIRM = "答题未完成，返回则此次答题作废，确定返回吗？";
    private static final String TIME_OFFLOAD = "您的考试超时交卷，此次答题作废";
    private static final String TIME_REACHING = "您的考试时间还剩一分钟结束，请尽快提交答案";

    /**
     * Task handles are kept so they can be cancelled from _destroy and cancel_loaddata.
     */
    AsyncTask<Object, Void, ExamPaperResult> task_getexampaper;
    AsyncTask<Object, Void, ExamPaperSubmitResResult> task_postexampaper;
    /**
     * Stays null until a paper has been rendered, so the cancel in _destroy checks for null first.
     */
    private ExamCountDownTimer examtimer;

    private TitleBar _titlebar_;
    private CMessageToast _message_;

    private TextView tv_title;
    private TextView tv_escape;
    private ViewPager viewpager;

    private CWeikeExamAdapter adapter;

    /**
     * Paper id read from the intent; 0 or less means the activity was started without a valid id.
     */
    private long paperid;
    /**
     * Paper duration in minutes as returned by the server; it is multiplied by 60 for on-screen
     * seconds and by 60*1000 for the submit time check.
     */
    private long questionduration;
    /**
     * Total number of question pages, used as the denominator of the title counter.
     */
    private int questionnumber;

    @Override
    public void prev(Bundle bundle) {
        super.prev(bundle);
        // A missing extra defaults to 0, which falls into the rejection branch below.
        paperid = getIntent().getLongExtra("_weike_exam_pageid_", 0);
        logger.info("PaperId : " + paperid);
        if (paperid <= 0) {
            toast("非法调用");
            finish();
        } else {
            // Start instant for the exam; both the submit time check and the countdown measure
            // elapsed time from here, not from when the paper finishes loading.
            currtime = System.currentTimeMillis();
        }
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_weike_examrunner;
    }

    @Override
    public void find() {
        _titlebar_ = (TitleBar) getView(R.id.title_bar);
        _message_ = new CMessageToast(_context_);

        tv_title = (TextView) getView(R.id.tv_title);
        tv_escape = (TextView) getView(R.id.tv_escape);
        viewpager = (ViewPager) getView(R.id.id_viewpager);
    }

    @Override
    public void bind() {
        _titlebar_.setBtnLeftOnclickListener(listener);
        _titlebar_.setBtnRightOnclickListener(listener);
    }

    @Override
    public void rend() {
        /** 标题区 */
        _titlebar_.setVisibility(View.VISIBLE, View.VISIBLE);
        /** 标题文字 */
        _titlebar_.setTitleText(R.string.wei_class_exam_title);
        /** 左按键图标 */
        _titlebar_.setBtnLeftImage(R.mipmap.public_title_back);

        _titlebar_.setBtnRight(R.string._submit_);

        // ViewPager positions are zero-based while the title counter is one-based, so page 0 shows
        // as 1.
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffestPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                renderIndicate(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    public void post() {
        // Loading is skipped when prev rejected the id.
        if (paperid > 0) {
            execute_getexampaper(paperid);
        }
    }

    @Override
    public void _destroy() {
        super._destroy();

        if (examtimer != null) {
            examtimer.cancel();
        }

        // Cancelling both tasks stops a pending load or submit from delivering its result after
        // the screen is gone.
        destroy_getexampaper();

        destroy_postexampaper();
    }

    @Override
    public void cancel_loaddata() {
        destroy_getexampaper();

        destroy_postexampaper();
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left_btn: {
                    proc_back();
                }
                break;
                case R.id.title_right_btn: {
                    logger.info("判断: " + map_judges.size());
                    logger.info("单选: " + map_singles.size());
                    logger.info("多选: " + map_multis.size());

                    // Despite its name this holds milliseconds, for example a 30-minute paper
                    // gives 30*60*1000 = 1,800,000.
                    long secs = (questionduration * 60 * 1000);
                    // Past the limit the answers are not sent: the dialog only closes the screen,
                    // and the break leaves the switch before any submit data is built.
                    if ((System.currentTimeMillis() - currtime) > secs) {
                        new AlertDialog.Builder(_container_).setTitle(TIME_OFFLOAD)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }).show();
                        break;
                    }
                    // Each of the three maps is checked in turn, and the first question with no
                    // ticked option stops the whole submit with a toast; questions that pass are
                    // copied into the request as the loop goes.
                    ExamPaperSubmitReqData submitdata = new ExamPaperSubmitReqData();
                    submitdata.paperid = paperid;
                    for (long qid : map_judges.keySet()) {
                        Map<String, Boolean> x = map_judges.get(qid);
                        if (isAllFalse(x)) {
                            toast(NOT_COMPLETE);
                            return;
                        } else {
                            submitdata.addJudgeQuestions(qid, x);
                        }
                    }
                    for (long qid : map_singles.keySet()) {
                        Map<String, Boolean> x = map_singles.get(qid);
                        if (isAllFalse(x)) {
                            toast(NOT_COMPLETE);
                            return;
                        } else {
                            submitdata.addSingleQuestions(qid, x);
                        }
                    }
                    for (long qid : map_multis.keySet()) {
                        Map<String, Boolean> x = map_multis.get(qid);
                        if (isAllFalse(x)) {
                            toast(NOT_COMPLETE);
                            return;
                        } else {
                            submitdata.addMultiQuestions(qid, x);
                        }
                    }
                    execute_postexampaper(submitdata);
                }
                break;
            }
        }
    };

    /**
     * Returns true only for a non-empty map whose values are all false, for example {A:false,
     * B:false}; {A:false, B:true} returns false, and an empty map also returns false, so a
     * question with no options never blocks submit.
     */
    private boolean isAllFalse(Map<String, Boolean> options) {
        if (!MapUtils.IsEmpty(options)) {
            for (boolean x : options.values()) {
                if (x == true) return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event goes to the quit dialog; repeats and other keys use the
        // default handling, and the back press is always reported as consumed.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            proc_back();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Asks for confirmation before leaving; confirming closes the screen and the answers are
     * discarded, while cancelling just closes the dialog.
     */
    private void proc_back() {
        new AlertDialog.Builder(_container_).setTitle(QUIT_CONFIRM)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        logger.info("[onSaveInstanceState]");
        // A duration of 0 is not saved, and the restore below then reads 0 because getLong returns
        // 0 for a missing key.
        if (questionduration > 0) {
            outState.putLong(KEY_DURATION, questionduration);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        logger.info("[onRestoreInstanceState]");
        questionduration = savedInstanceState.getLong(KEY_DURATION);
    }

    protected void execute_getexampaper(long paperid) {
        lstn_getexampaper.setMessageView(_message_);
        // The listener gets the message view before the task starts; the id is passed as the
        // single argument that the listener's preload expects.
        task_getexampaper = new ProviderConnector<>(_context_, lstn_getexampaper).execute(Long.valueOf(paperid));
    }

    protected void destroy_getexampaper() {
        if (task_getexampaper != null) {
            task_getexampaper.cancel(true);
        }
    }

    protected void execute_postexampaper(ExamPaperSubmitReqData submitdata) {
        lstn_postexampaper.setMessageView(_message_);
        // The request object is the single argument that lstn_postexampaper's preload casts back.
        task_postexampaper = new ProviderConnector<>(_context_, lstn_postexampaper).execute(submitdata);
    }

    protected void destroy_postexampaper() {
        if (task_postexampaper != null) {
            task_postexampaper.cancel(true);
        }
    }

    /**
     * Fetches a paper: preload requires a logged-in user and exactly one argument, loading issues
     * a GET for that paper id, and render builds the pages and starts the timer.
     */
    private Listener<ExamPaperResult> lstn_getexampaper = new Listener<ExamPaperResult>() {
        // This listener's own copy of the id, set in preload; it shadows the activity field of the
        // same name.
        private long paperid;

        @Override
        public void preload(Object... values) throws ZuvException {
            if (mapp.getUser_2() == null) {
                throw new ZuvException("用户尚未登录.", 20737);
            }
            if (values == null || values.length != 1) {
                throw new ZuvException("参数错误.", 16);
            }
            paperid = (Long) values[0];
        }

        @Override
        public ExamPaperResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/pskb/exam/paper/" + paperid);
            ProviderCaller<ExamPaperResult> caller = mapp.getCaller();
            return caller.get(_url, null, ExamPaperResult.class);
        }

        @Override
        public void render(ExamPaperResult result) {
            loading_hide();
            // Any failed load, whether no result, a rejected token, an unsuccessful reply or empty
            // data, shows a message and closes the screen, because there is nothing to answer.
            if (result == null || isTokenInvalid(result) || !result.isSuccess()
                    || result.getData() == null) {
                message("数据获取出现问题,请稍后重试!");
                finish();
                return;
            }

            ExamPaperData data = result.getData();

            List<ExamPaperData.ExamPaperQuestion> judges = data.judgeQuestions;
            List<ExamPaperData.ExamPaperQuestion> singles = data.singleOptionQuestions;
            List<ExamPaperData.ExamPaperQuestion> multis = data.multiOptionQuestions;

            // One index runs across all three question types, so numbering is continuous; with 2
            // judgement and 3 single-choice questions, the single-choice pages get 2, 3 and 4.
            int indx = 0;
            List<CWeikeExamFragment> fragments = new ArrayList<CWeikeExamFragment>();

            if (CollectionUtils.NotEmpty(judges)) {
                for (ExamPaperData.ExamPaperQuestion x : judges) {
                    CWeikeExamFragment fragment = new CWeikeExamFragment();
                    fragment.setQuestion(indx++, x, checklistener);
                    fragments.add(fragment);

                    // Every option is seeded as false so a question the user never touches counts
                    // as unanswered at submit; a question without options gets an empty map, which
                    // passes the submit check.
                    Map<String, Boolean> m = new HashMap<String, Boolean>();
                    List<ExamPaperData.ExamQuestionOption> options = x.options;
                    if (CollectionUtils.NotEmpty(options)) {
                        for (ExamPaperData.ExamQuestionOption y : options) {
                            m.put(y.key, false);
                        }
                    }
                    // Keyed by question id, so a repeated id replaces the earlier map while both
                    // pages remain in the list.
                    map_judges.put(x.questionid, m);
                }
            }
            if (CollectionUtils.NotEmpty(singles)) {
                for (ExamPaperData.ExamPaperQuestion x : singles) {
                    CWeikeExamFragment fragment = new CWeikeExamFragment();
                    fragment.setQuestion(indx++, x, checklistener);
                    fragments.add(fragment);

                    Map<String, Boolean> m = new HashMap<String, Boolean>();
                    List<ExamPaperData.ExamQuestionOption> options = x.options;
                    if (CollectionUtils.NotEmpty(options)) {
                        for (ExamPaperData.ExamQuestionOption y : options) {
                            m.put(y.key, false);
                        }
                    }
                    map_singles.put(x.questionid, m);
                }
            }
            if (CollectionUtils.NotEmpty(multis)) {
                for (ExamPaperData.ExamPaperQuestion x : multis) {
                    CWeikeExamFragment fragment = new CWeikeExamFragment();
                    fragment.setQuestion(indx++, x, checklistener);
                    fragments.add(fragment);

                    Map<String, Boolean> m = new HashMap<String, Boolean>();
                    List<ExamPaperData.ExamQuestionOption> options = x.options;
                    if (CollectionUtils.NotEmpty(options)) {
                        for (ExamPaperData.ExamQuestionOption y : options) {
                            m.put(y.key, false);
                        }
                    }
                    map_multis.put(x.questionid, m);
                }
            }

            // Duration and page count must be set before renderIndicate and the timer below, which
            // read them.
            questionduration = data.duration;
            questionnumber = fragments.size();

            adapter = new CWeikeExamAdapter(getSupportFragmentManager(), fragments);
            viewpager.setAdapter(adapter);

            tv_title.setText(data.title);
            // Minutes become seconds here, for example 30 becomes 1800 and shows as "30:00".
            renderDuration(questionduration * 60);
            renderIndicate(1);
            (examtimer = new ExamCountDownTimer(questionduration * 60)).start();
        }
    };

    /**
     * Submits answers: preload requires a logged-in user and one request argument, and loading
     * serialises the request with Gson and posts it as the body.
     */
    private Listener<ExamPaperSubmitResResult> lstn_postexampaper = new Listener<ExamPaperSubmitResResult>() {
        private ExamPaperSubmitReqData submitdata;

        @Override
        public void preload(Object... values) throws ZuvException {
            if (mapp.getUser_2() == null) {
                throw new ZuvException("用户尚未登录.", 20737);
            }
            if (values == null || values.length != 1) {
                throw new ZuvException("参数错误.", 16);
            }
            submitdata = (ExamPaperSubmitReqData) values[0];
        }

        @Override
        public ExamPaperSubmitResResult loading() throws ZuvException {
            Gson gson = new Gson();
            String data = gson.toJson(submitdata);
            logger.info("" + data);

            String _url = mapp.getApisURL("/pskb/exam/paper/submit");
            ProviderCaller<ExamPaperSubmitResResult> caller = mapp.getCaller();
            return caller.post(_url, data, ExamPaperSubmitResResult.class);
        }

        @Override
        public void render(ExamPaperSubmitResResult result) {
            loading_hide();
            // Outcomes in order: no result gives a generic message; a rejected token logs out only
            // when UserLogonShow agrees, otherwise the success check decides; a server failure
            // shows its description; success opens the result screen and closes this one.
            if (result == null) {
                message("数据提交出现问题,请稍后重试!");
            } else if (isTokenInvalid(result) && UserLogonShow()) {
                _execute_logout();
            } else if (!result.isSuccess()) {
                message(result.getDescription());
            } else {
                // paperid here is the activity field, since this listener declares no field of
                // that name.
                Intent intent = MainerIntentCaller.getWeikeExamResultIntent(_container_, paperid);
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * Callback from each question page when an option is ticked or unticked; type 1 is judgement,
     * 2 single-choice and 3 multiple-choice.
     */
    public interface CheckListener {
        public void onCheck(long questionid, int type, String optionkey, boolean ischecked);
    }

    /**
     * Writes the tick state into the map for the given type, creating a question's map if it was
     * not seeded at load; any other type value is ignored.
     */
    private CheckListener checklistener = new CheckListener() {
        @Override
        public void onCheck(long questionid, int type, String optionkey, boolean ischecked) {
            Map<String, Boolean> m;
            switch (type) {
                case 1:
                    if (map_judges.containsKey(questionid)) {
                        m = map_judges.get(questionid);
                    } else {
                        m = new HashMap<String, Boolean>();
                    }
                    m.put(optionkey, ischecked);
                    map_judges.put(questionid, m);
                    break;
                case 2:
                    if (map_singles.containsKey(questionid)) {
                        m = map_singles.get(questionid);
                    } else {
                        m = new HashMap<String, Boolean>();
                    }
                    m.put(optionkey, ischecked);
                    map_singles.put(questionid, m);
                    break;
                case 3:
                    if (map_multis.containsKey(questionid)) {
                        m = map_multis.get(questionid);
                    } else {
                        m = new HashMap<String, Boolean>();
                    }
                    m.put(optionkey, ischecked);
                    map_multis.put(questionid, m);
                    break;
            }
        }
    };

    /**
     * Question id to option key to ticked state, one map per question type; filled at load and
     * updated by checklistener.
     */
    private Map<Long, Map<String, Boolean>> map_judges = new HashMap<Long, Map<String, Boolean>>();
    private Map<Long, Map<String, Boolean>> map_singles = new HashMap<Long, Map<String, Boolean>>();
    private Map<Long, Map<String, Boolean>> map_multis = new HashMap<Long, Map<String, Boolean>>();

    private long currtime;

    /**
     * Splits seconds into minutes and remainder, for example 1675 seconds gives 27 and 55, shown
     * as "27:55".
     */
    private void renderDuration(long secs) {
        long cmin = secs / 60;
        long csec = secs % 60;
        String format = String.format(Locale.CHINA, FORMAT_DURATION, cmin, csec);
        tv_escape.setText(format);
    }

    private void renderIndicate(int position) {
        String format = String.format(Locale.CHINA, FORMAT_TITLE, position, questionnumber);
        _titlebar_.setTitleText(format);
    }

    /**
     * Countdown that shows time left; it runs 5 seconds beyond the paper length and ticks once a
     * second.
     */
    class ExamCountDownTimer extends CountDownTimer {
        private long countsecs = 0;

        ExamCountDownTimer(long countsecs) {
            // The extra 5 seconds keep ticks running until the displayed value has reached 0.
            super((countsecs + 5) * 1000, 1 * 1000);
            this.countsecs = countsecs;
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Remaining time comes from the wall clock since currtime rather than
            // millisUntilFinished, so time spent loading the paper also counts; for example
            // countsecs 1800 with 125,000 ms elapsed leaves 1675 seconds.
            long escape = (System.currentTimeMillis() - currtime);
            // A negative elapsed time is clamped to 0 so the display never exceeds the full
            // duration.
            if (escape <= 0) escape = 0;
            long secs = countsecs - (escape / 1000);
            if (secs <= 0) secs = 0;
            renderDuration(secs);
            // The one-minute warning is shown on the tick where the remaining seconds equal
            // exactly 60.
            if (secs == 60) {
                toast(TIME_REACHING);
            }
        }
    }
}
