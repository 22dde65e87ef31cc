/*
 * Shows the user's own questions in a list that supports pull-to-refresh and load-more. rend
 * builds an adapter over mList that fills each row with the question text, a formatted answer date
 * and the reply count, then calls loadData. onRefresh resets pagenum to 0 and onLoadMore
 * increments it before reloading. loadData fills a page of pagesize sample entries only when the
 * application is not in debug mode, replacing the rows on page 0 and appending on later pages.
 * Tapping a row opens ProfileMyquestionInfoActivity without extras.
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
import com.valvifen.android.resource.persist.ProfileMyquestion;
import com.valvifen.android.resource.utility.DateUtil;
import com.valvifen.android.resource.util.UIProgressUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 个人中心-我的提问
 * 
 */
public class ProfileMyquestionActivity extends UBaseActivity implements
		XListView.IXListViewListener {

	/** 数据适配器 */
	private ZuvAdapter<ProfileMyquestion> mAdapter;

	/** 数据实例化 */
	private List<ProfileMyquestion> mList;

	/** 页码、页面容量 */
	private int pagenum = 0;
	/**
	 * pagesize sets how many entries each loadData call produces, and pagenum counts pages loaded
	 * since the last refresh.
	 */
	private int pagesize = 10;

	private MyKidApplication m_application;

	/***************************************************************************
	 * UI样式控件定义
	 **************************************************************************/
	private XListView xlv_question; // xListView 对象列表

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);

		// 加载布局
		this.init(R.layout.activity_profilemyquestion);
		this.setCenterTitle(getString(R.string.setting_myquestion));
		setLeftImage(R.drawable.ic_main_title_back);
		setLeftTitle(getString(R.string.label_action_mainbar_back), listener);

		// 将全局类传递给MyKidApplication.初始化
		m_application = (MyKidApplication) getApplication();
	}

	@Override
	public void find() {
		xlv_question = (XListView) this.findViewById(R.id.xlv_question);
	}

	@Override
	public void bind() {
		xlv_question.setOnItemClickListener(onItemClickListener);
		xlv_question.setPullLoadEnable(true);
		xlv_question.setXListViewListener(this);
	}

	@Override
	public void rend() {
		// 初始化数据
		this.mList = new ArrayList<ProfileMyquestion>();
		// 初始化数据适配器
		this.mAdapter = new ZuvAdapter<ProfileMyquestion>(this, mList,
				R.layout.item_myquestion) {

			@Override
			public void convert(ZuvViewHolder helper, ProfileMyquestion item,
					int position) {
				// 自定义模板内容：在此添加控件赋值。 保存的数据为ProfileMyquestion实现类，item为当前项

				helper.setText(R.id.tv_myquestion, item.getMyQuestion());

				helper.setText(R.id.tv_answerdate,
						DateUtil.getNormalDate(this.context, item.getAnswerDate()));
				helper.setText(R.id.tv_answercount, item.getAnswerCount()+"人回复");

			}
		};
		// 指定数据视图集xListView的适配器
		xlv_question.setAdapter(this.mAdapter);

		// mAdapter must already exist here, because loadData calls its replaceAll or addAll.
		this.loadData();

	}

	@Override
	public void destroy() {
	}

	@Override
	public void post() {
	}

	@Override
	public void onRefresh() {
		// Resetting to 0 makes loadData replace the rows instead of appending, so after two
		// load-mores pagenum goes from 2 back to 0.
		this.pagenum = 0;
		this.loadData();

		// Pull-load is switched back on after each refresh.
		xlv_question.setPullLoadEnable(true);
	}

	@Override
	public void onLoadMore() {
		this.pagenum++;
		this.loadData();
	}

	private void loadData() {

		UIProgressUtil.showProgress(this);

		
		// Sample rows are built only when isDebugMode returns false; in debug mode no rows change,
		// but the indicators below are still stopped.
		if (!this.m_application.isDebugMode()) {
			
			// 模拟数据
			mList = new ArrayList<ProfileMyquestion>();
			
			for (int i = 0; i < pagesize; i++) {
				ProfileMyquestion mquestion = new ProfileMyquestion();
				mquestion.setMyQuestion("我的模拟提问，显示下效果？");
				
				String pattern = "yyyy-MM-dd HH:mm:ss";
				SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
				Date d = null;
				try {
					// Every entry gets the same fixed timestamp, parsed with the pattern above in
					// Locale.CHINA.
					d = format.parse("2015-06-18 15:00:00");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				mquestion.setAnswerDate(d.getTime());
				
				mquestion.setAnswerCount(10L);
				mList.add(mquestion);
			}

			if (mList != null ) {
				// With pagenum 0, replaceAll leaves 10 rows; each load-more then has pagenum of 1
				// or more and appends another 10, giving 20 after the first.
				if (this.pagenum > 0) {
					this.mAdapter.addAll(mList);
				} else {
					this.mAdapter.replaceAll(mList);
				}
			}
		}

		// This runs in both branches, so the progress dialog and the list's refresh and load-more
		// spinners always stop and the refresh time is updated.
		UIProgressUtil.cancelProgress();
		xlv_question.stopRefresh();
		xlv_question.stopLoadMore();
		xlv_question.setRefreshTime(DateUtil.formatDateDT(System
				.currentTimeMillis()));
		return;
	}

	// 点击
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Only the back text in the title bar is handled, and clicks on any other view are
			// ignored.
			case R.id.main_title_bar_left_txt:
				finish();
				break;
			}
		}
	};

	// 启动ItemClick 操作
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			
			// position and id are not used, so every row opens the same screen.
			Intent intent = new Intent(ProfileMyquestionActivity.this,ProfileMyquestionInfoActivity.class);
			startActivity(intent);

		}
	};
}
