/*
 * Shows the score of a submitted exam paper. It reads a paper id from the launching intent and
 * fetches the result from the score API on a background task. It then fills the avatar, title,
 * comment and score views. The listener's preload checks login and the single task argument,
 * loading issues the GET request with that id, and render or cancel hides the loading indicator.
 * The running task is kept in a field so the destroy and cancel paths can stop it, and the button
 * closes the screen.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.persist.ExamPaperSubmitResData;
import com.valvifen.android.resource.ui.result.ExamPaperSubmitResResult;
import com.valvifen.android.resource.ui.view.CMessageToast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CWeikeExamResultActivity extends CBaseCommonActivity {
	private static final Logger logger = LoggerFactory.getLogger(CWeikeExamResultActivity.class);
	private CMessageToast _message_;
	private CircleImageView ci_result_headfile;
	private TextView tv_result_score;
	private TextView tv_result_title;
	private TextView tv_result_comment;
	private Button bt_result_submit;
	private long paperid;
	@Override
	public void prev(Bundle bundle) {
		super.prev(bundle);	
		// A missing extra yields 0, which the check below treats as invalid, showing a toast and
		// finishing.
		paperid=getIntent().getLongExtra("_weike_exam_pageid_", 0);
		logger.info("PaperId : "+paperid);
		if(paperid<=0){
			toast("非法调用");
			finish();
		}
	}
	@Override
	protected int layoutResourceId() {
		return R.layout.activity_weike_examresult;
	}
	@Override
	public void find() {
		_message_=new CMessageToast(_context_);
		ci_result_headfile=(CircleImageView) getView(R.id.ci_result_headfile);
		tv_result_score=(TextView) getView(R.id.tv_result_score);
		tv_result_title=(TextView) getView(R.id.tv_result_title);
		tv_result_comment=(TextView) getView(R.id.tv_result_comment);
		bt_result_submit=(Button) getView(R.id.bt_result_submit);
	}
	@Override
	public void bind() {
		bt_result_submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}});
	}
	@Override
	public void rend() {
	
	}
	@Override
	public void post() {
		// Uses the id read in prev; the listener receives it as params[0], boxed to Long.
		execute_getexamresult(paperid);
	}
	@Override
	public void _destroy() {
		super._destroy();
		destroy_getexamresult();
	}
	@Override
	public void cancel_loaddata() {
		destroy_getexamresult();
	}
	/******************execute_getexamresult******************/
	AsyncTask<Object,Void,ExamPaperSubmitResResult> task_getexamresult;
	private Listener<ExamPaperSubmitResResult> lstn_getexamresult=new Listener<ExamPaperSubmitResResult>() {
		// Separate from the activity's paperid field; preload sets it from the task arguments and
		// loading reads it.
		private long paperid;
		@Override
		public void preload(Object... params) throws ZuvException {
			if(mapp.getUser_2()==null){
				throw new ZuvException("用户尚未登录.",20737);
			}
			if(params==null||params.length!=1){
				throw new ZuvException("参数错误.",16);
			}
			// The cast holds because execute passes a long that autoboxes to Long; any other
			// argument type would throw ClassCastException.
			paperid=(Long) params[0];
		}
		@Override
		public ExamPaperSubmitResResult loading() throws ZuvException {
			String _url=mapp.getApisURL("/pskb/exam/paper/score");
			// TreeMap keeps the request parameters ordered by key.
			Map<String, Object> _params=new TreeMap<String, Object>();
			_params.put("paperid", paperid);
			ProviderCaller<ExamPaperSubmitResResult> caller=mapp.getCaller();
			return caller.get(_url, _params, ExamPaperSubmitResResult.class);
		}
		@Override
		public void render(ExamPaperSubmitResResult result) {
			loading_hide();
			// A null result, an invalid token, a failed flag or missing data each show an error
			// message and close the screen, so no partial values are shown.
			if(result==null||isTokenInvalid(result)||!result.isSuccess()||result.getData()==null){
				message("数据获取出现问题,请稍后重试!");
				finish();
				return;
			}
			ExamPaperSubmitResData data=result.getData();
			String title=data.papertitle;
			String comment=data.scorecomment;
			// A score of 85 becomes "85分". The score is set unconditionally, while an empty title
			// or comment leaves the layout's existing text.
			String score=data.score+"分";
			if(StringUtils.NotEmpty(title)){
				tv_result_title.setText(title);
			}
			if(StringUtils.NotEmpty(comment)){
				tv_result_comment.setText(comment);
			}
			tv_result_score.setText(score);
			if(data.userinfo!=null){
				String headfile=data.userinfo.headfile;
				// The avatar loads only when user info and a non-empty head file are both present;
				// getImageURL turns the stored path into the address Glide loads.
				if(StringUtils.NotEmpty(headfile))Glide.with((Activity) _container_).load(mapp.getImageURL(headfile))
				.into(ci_result_headfile);
			}
		}
		@Override
		public void cancel(ExamPaperSubmitResResult result) {
			loading_hide();
		}
	};
	protected void execute_getexamresult(long paperid){
		lstn_getexamresult.setMessageView(_message_);
		// The toast view is attached before the task starts, and the returned task is stored so
		// destroy_getexamresult can cancel it.
		task_getexamresult=new ProviderConnector<ExamPaperSubmitResResult>(_context_ ,lstn_getexamresult).execute(paperid);
	}
	protected void destroy_getexamresult(){
		// The field stays null until a task has been started, hence the guard; cancel(true) also
		// allows the running worker thread to be interrupted.
		if(task_getexamresult!=null)task_getexamresult.cancel(true);
	}
}
