/*
 * Lets the user pick grades from a tag list fetched from the server and sends the picks back
 * through an event. The grades passed in the "grades" intent extra seed m_list_selected_grades,
 * which is shared state: the grid adapter reads it to color each tag, and the item-click listener
 * adds or removes entries. The right title button runs proc_confirm, which posts a
 * RefreshReelEvent of type 2 with that list and closes the screen; the left button closes without
 * posting.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.android.ui.view.FixedGridView;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.RefreshReelEvent;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.persist.NsmTagsData;
import com.valvifen.android.resource.ui.result.NsmTagsResult;
import com.valvifen.android.resource.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CReelGradesActivity extends CBaseCommonActivity {
	private static final Logger logger = LoggerFactory.getLogger(CReelGradesActivity.class);
	
	private TitleBar _titlebar_;
	
	private FixedGridView m_gv_grades;
	
	/**
	 * Built in rend with no initial items and filled only by render after the tag request
	 * succeeds.
	 */
	private ZuvAdapter<String> m_grades_adapter;
	
	private List<String> m_reel_grades;
	
	/**
	 * Grades currently marked as selected, matched by string equality against adapter items, so
	 * the tag name is the key.
	 */
	private List<String> m_list_selected_grades;
	
	private AsyncTask<Object,Void,NsmTagsResult> task_grades;
	
	private View.OnClickListener clicklistener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				// 关闭
				finish();
				break;
			case R.id.title_right_btn:
				// 确定
				proc_confirm();
				break;
			}
		}
	};
	
	
	private Listener<NsmTagsResult> lstn_grades = new Listener<NsmTagsResult>(){

		@Override
		public void preload(Object... params) throws ZuvException {
			
		}

		@Override
		public NsmTagsResult loading() throws ZuvException {
			// Queries the tags endpoint with type 1.
			String _url = mapp.getApisURL("/pskb/tags");
			Map<String,Object> _params = new TreeMap<String,Object>();
			_params.put("type", 1);
			ProviderCaller<NsmTagsResult> caller = mapp.getCaller();
			return caller.get(_url,_params,NsmTagsResult.class);
		}

		@Override
		public void render(NsmTagsResult result) {
			if (result != null && result.isSuccess()) {
				 // A missing payload or a total count of zero leaves the grid as it was, and no
				 // message is shown.
				 if(result.getData() == null || result.getData().getTotalcnt() == 0){
					 
				 }else{
					 // Cleared first so that a repeated load replaces the tags instead of adding
					 // them again.
					 m_grades_adapter.clear();
					 for (NsmTagsData.Tag grade : result.getData().getTags()) {
						m_grades_adapter.add(grade.getName());
					}
					m_grades_adapter.notifyDataSetChanged();
				 }
			}
		}
		
	};
	
	
	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		// The selection is a fresh list filled from the passed grades, so toggling never changes
		// m_reel_grades; without the extra, the selection starts empty.
		m_list_selected_grades = new ArrayList<String>();
		m_reel_grades = getIntent().getStringArrayListExtra("grades");
		if (m_reel_grades != null) {
			for (String reel_grade : m_reel_grades) {
				m_list_selected_grades.add(reel_grade);
			}
		}
	}
	
	@Override
	protected int layoutResourceId() {
		return R.layout.activity_reel_grades;
	}

	@Override
	public void find() {
		_titlebar_ = getView(R.id.title_bar);
		m_gv_grades = getView(R.id.gv_grades);
	}
	
	@Override
	public void bind() {
		_titlebar_.setBtnLeftOnclickListener(clicklistener);
		_titlebar_.setBtnRightOnclickListener(clicklistener);
		m_gv_grades.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles the tapped tag and recolors its view in place instead of rebinding the
				// grid; the colors mirror those in convert, so a later rebind shows the same
				// state.
				TextView tv_grade = (TextView) getView(view,R.id.tv_tag);
				String grade = m_grades_adapter.getItem(position);
				if (StringUtils.NotEmpty(grade) && m_list_selected_grades.contains(grade)) {
					m_list_selected_grades.remove(grade);
					tv_grade.setTextColor(ContextCompat.getColor(_context_, R.color.reel_edit_color5));
					tv_grade.setBackgroundResource(R.drawable.bg_reel_tag_white);
				} else {
					m_list_selected_grades.add(grade);
					tv_grade.setTextColor(ContextCompat.getColor(_context_, R.color.reel_edit_color3));
					tv_grade.setBackgroundResource(R.drawable.bg_reel_tag_red);
				}
			}
		});
	}
	
	@Override
	public void rend() {
		_titlebar_.setVisibility(View.VISIBLE,View.VISIBLE);
		_titlebar_.setTitleText(R.string.reel_edit_grades_title);
		_titlebar_.setBtnRight(R.string._determine_);
		_titlebar_.setBtnLeftImage(R.mipmap.public_title_back);
		
		m_grades_adapter = new ZuvAdapter<String>(_context_,null,R.layout.activity_reel_edit_tag_item) {
			@Override
			public void convert(ZuvViewHolder holder, String grade) {
				// Hides the delete and add icons of the tag item layout so only the tag text
				// shows.
				holder.setVisible(R.id.iv_del, false);
				holder.setVisible(R.id.iv_add_new, false);
				holder.setVisible(R.id.tv_tag, true);
				holder.setText(R.id.tv_tag, grade);
				// Selected tags get color3 on a red background, and unselected ones get color5 on
				// white.
				holder.setTextColor(R.id.tv_tag, ContextCompat.getColor(_context_, !(m_list_selected_grades.contains(grade)) ? R.color.reel_edit_color5 : R.color.reel_edit_color3));
				holder.setBackgroundResource(R.id.tv_tag, !(m_list_selected_grades.contains(grade)) ? R.drawable.bg_reel_tag_white : R.drawable.bg_reel_tag_red);
			}
		};
		m_gv_grades.setAdapter(m_grades_adapter);
	}
	
	@Override
	public void post() {
		execute_posttags();
	}
	
	@Override
	public void _destroy() {
		super._destroy();
		destroy_posttags();
	}
	
	@Override
	public void cancel_loaddata() {
		destroy_posttags();
	}
	
	private void proc_confirm() {
		// With nothing picked, the user must confirm; cancelling only dismisses the dialog and
		// keeps the screen open.
		if (m_list_selected_grades == null || m_list_selected_grades.size() == 0) {
			new AlertDialog.Builder(_container_).setMessage("当前没有选择任何年级，确认退出吗？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						m_list_selected_grades.add("");
						postEvent(new RefreshReelEvent(2,null,m_list_selected_grades));
						finish();
					}
				}).create().show();
		} else {
			// An empty string is appended before posting, so picking A and B sends [A, B, ""], and
			// confirming with none sends [""].
			m_list_selected_grades.add("");
			postEvent(new RefreshReelEvent(2,null,m_list_selected_grades));
			finish();
		}
	}
	
	
	protected void execute_posttags(){
		// Keeps the task so destroy_posttags can cancel it; each call starts a new request and
		// overwrites the reference.
		task_grades = new ProviderConnector<NsmTagsResult>(_context_, lstn_grades).execute();
	}
	
	protected void destroy_posttags(){
		// Does nothing when no load was started; otherwise it logs whether the task is still
		// running, and cancel(true) asks it to stop and may interrupt its worker thread.
		if(task_grades != null){
			logger.debug("runing : " + (AsyncTask.Status.RUNNING == task_grades.getStatus()));
			task_grades.cancel(true);
		}
	}
	
	
}
