/*
 * Shows the intro page of an exam paper and moves to the exam runner on a leftward fling. prev
 * reads the paper id and stat fields from the intent, finishes at once when the id is 0, and
 * otherwise creates the gesture detector and posts a stat event. post runs a ProviderConnector
 * with lstn_getexampaper: preload checks login and arguments, loading fetches the paper, and
 * render fills the title, subtitle and description or closes the page. The task handle is
 * cancelled in _destroy and cancel_loaddata, and stay time is reported through on_page_remain.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.collections.CollectionUtils;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.StatEvent;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.persist.ExamPaperData;
import com.valvifen.android.resource.ui.result.ExamPaperResult;
import com.valvifen.android.resource.ui.view.CMessageToast;
import com.valvifen.android.resource.ui.view.TitleBar;

import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CWeikeExamLauncerActivity extends CBaseCommonActivity {
	private static final Logger logger = LoggerFactory.getLogger(CWeikeExamLauncerActivity.class);
	/**
	 * DESC takes the total score; TITLE_SUB takes the question count and the duration, and both
	 * are formatted with Locale.CHINA.
	 */
	private static final String DESC = "欢迎参加单元测试,本次考试类型分为单选题、多选题和判断题,总分%d分";
	private static final String TITLE_SUB = "总题量%d题,考试时长%d分钟（警告：仅允许提交一次答卷）";

	private TitleBar _titlebar_;
	private CMessageToast _message_;

	private long paperid;
	private int restype;
	private long resid;
	private long chapterid;
	/**
	 * Kept so destroy_getexampaper can cancel it; stays null until post starts a fetch.
	 */
	AsyncTask<Object, Void, ExamPaperResult> task_getexampaper;

	private TextView tv_title;
	private TextView tv_title_sub;
	private TextView tv_desc;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		paperid = getIntent().getLongExtra("_weike_exam_pageid_", 0);
		restype = getIntent().getIntExtra("fromrestype", 0);
		resid = getIntent().getLongExtra("resid", 0);
		chapterid = getIntent().getLongExtra("chapterid", 0);
		logger.info("PaperId : " + paperid);

		// 0 is the default when the extra is missing; post also checks paperid > 0, so no fetch
		// starts on this path.
		if (paperid == 0) {
			toast("非法调用");
			finish();
		} else {
			gesturedetector = new GestureDetector(_container_, onGestureListener);
			StatEvent stat = new StatEvent();
			stat.setStatid(5);
			stat.setPageid(24);
			stat.setRestype(restype);
			stat.setResid(resid);
			stat.setChapterid(chapterid);
			stat.setPaperid(paperid);
			this.postEvent(stat);
			Log.i("statEvent", "[statEvent]:" + stat.toString());
		}
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_weike_examlauncher;
	}

	@Override
	public void find() {
		_titlebar_ = (TitleBar) getView(R.id.title_bar);
		_message_ = new CMessageToast(_context_);
		tv_title = (TextView) getView(R.id.tv_title);
		tv_title_sub = (TextView) getView(R.id.tv_title_sub);
		tv_desc = (TextView) getView(R.id.tv_desc);
	}

	@Override
	public void bind() {
		_titlebar_.setBtnLeftOnclickListener(listener);
	}

	@Override
	public void rend() {
		_titlebar_.setVisibility(View.VISIBLE, View.GONE);
		_titlebar_.setTitleText(R.string.wei_class_exam_title);
		_titlebar_.setBtnLeftImage(R.mipmap.public_title_back);
	}

	@Override
	public void post() {
		if (paperid > 0) {
			execute_getexampaper(paperid);
		}
	}

	@Override
	public void _destroy() {
		super._destroy();
		destroy_getexampaper();
	}

	@Override
	public void cancel_loaddata() {
		destroy_getexampaper();
	}

	@Override
	protected void on_page_remain(long remain) {
		// The stay-time stat carries only the page, paper and time, not the resource fields sent
		// in prev.
		StatEvent stat = new StatEvent();
		stat.setStatid(3);
		stat.setPageid(24);
		stat.setPaperid(paperid);
		stat.setStaytime(remain);
		this.postEvent(stat);
		Log.i("statEvent", "[statEvent]:" + stat.toString());
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 手势操作
	 */
	private GestureDetector gesturedetector;
	/**
	 * Action codes for doResult; only LEFT leads anywhere.
	 */
	private final int RIGHT = 0;
	private final int LEFT = 1;
	/**
	 * Minimum horizontal travel, in pixels, before a fling counts.
	 */
	private final int step = 5; // 滑动距离阈值

	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Positive means the finger moved right. Start x 100 and end x 40 give -60, which is
			// below -5, so LEFT opens the runner.
			float x = e2.getX() - e1.getX(); // X轴距离

			// Any distance above 5 pixels counts as right; any distance below -5 pixels counts
			// as left, and smaller horizontal moves are ignored.
			if (x > step) {
				// 前
				doResult(RIGHT);
			} else if (x < -step) {
				// 后
				doResult(LEFT);
			}
			return true;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the detector, and its return value replaces the default handling.
		return gesturedetector.onTouchEvent(event);
	}

	/**
	 * LEFT opens CWeikeExamRunnerActivity with the same paper id and finishes this page, so back
	 * from the runner does not return here; RIGHT and other values do nothing.
	 */
	public void doResult(int action) {
		switch (action) {
		case LEFT:
			// 跳至test
			Intent intent = new Intent();
			intent.setClass(_container_, CWeikeExamRunnerActivity.class);
			intent.putExtra("_weike_exam_pageid_", paperid);
			startActivity(intent);
			this.finish();
			// Called right after startActivity and finish so the slide animation applies to this
			// switch.
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		default:
			break;
		}
	}

	// ============================================== NETWORK CALL
	// 调用
	// ============================================== //

	private Listener<ExamPaperResult> lstn_getexampaper = new Listener<ExamPaperResult>() {
		// Shadows the activity's paperid; set in preload from the argument passed to execute and
		// used by loading to build the URL.
		private long paperid;

		@Override
		public void preload(Object... params) throws ZuvException {
			// Fails with code 20737 when no user is logged in, and with 16 unless exactly one
			// argument is given.
			if (mapp.getUser_2() == null) {
				throw new ZuvException("用户尚未登录.", 20737);
			}
			if (params == null || params.length != 1) {
				throw new ZuvException("参数错误.", 16);
			}
			// The long passed to execute arrives boxed as a Long and is unboxed here; any other
			// type would throw ClassCastException.
			paperid = (long) params[0];
		}

		@Override
		public ExamPaperResult loading() throws ZuvException {
			// Paper 42 requests the path "/pskb/exam/paper/42" through getApisURL.
			String _url = mapp.getApisURL("/pskb/exam/paper/" + paperid);
			ProviderCaller<ExamPaperResult> caller = mapp.getCaller();
			return caller.get(_url, null, ExamPaperResult.class);
		}

		@Override
		public void render(ExamPaperResult result) {
			loading_hide();
			// Needs a non-null result, a valid token, a success flag and data; otherwise a message
			// is shown and the page closes.
			if (result != null && !isTokenInvalid(result) && result.isSuccess() && result.getData() != null) {
				ExamPaperData data = result.getData();
				String title = data.title;
				String desc = data.description;
				long duration = data.duration;
				long score = data.score;
				List<ExamPaperData.ExamPaperQuestion> judges = data.judgeQuestions;
				List<ExamPaperData.ExamPaperQuestion> singles = data.singleOptionQuestions;
				List<ExamPaperData.ExamPaperQuestion> multis = data.multiOptionQuestions;
				// The total counts all three kinds, e.g. 5 judge, 10 single and 5 multi questions
				// give 20.
				int sum = CollectionUtils.size(judges) + CollectionUtils.size(singles) + CollectionUtils.size(multis);

				tv_title.setText(title);
				tv_title_sub.setText(String.format(Locale.CHINA, TITLE_SUB, sum, duration));
				// A non-empty server description wins; otherwise DESC is filled with the score.
				tv_desc.setText(StringUtils.NotEmpty(desc) ? desc : String.format(Locale.CHINA, DESC, score));
			} else {
				message("数据获取出现问题,请稍后重试!");
				CWeikeExamLauncerActivity.this.finish();
			}
		}

		@Override
		public void cancel(ExamPaperResult result) {
			// On cancellation the loading view is only hidden and the fields keep their layout
			// values.
			loading_hide();
		}
	};

	protected void execute_getexampaper(long paperid) {
		lstn_getexampaper.setMessageView(_message_);
		task_getexampaper = new ProviderConnector<ExamPaperResult>(_context_, lstn_getexampaper).execute(paperid);
	}

	protected void destroy_getexampaper() {
		if (task_getexampaper != null) {
			// cancel(true) also allows the worker thread to be interrupted if the request is still
			// running.
			task_getexampaper.cancel(true);
		}
	}
	// ============================================== //
}
