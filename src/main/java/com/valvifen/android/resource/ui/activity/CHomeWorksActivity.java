/*
 * Shows the works submitted for one assignment, whose id comes from the "assignment_id" intent
 * extra. On post, pull-to-refresh or a retry tap in the message view, execute_postpager starts a
 * ProviderConnector task driven by lstn_pager. That listener's preload stores the parameters,
 * loading fetches the school results, and render fills the adapter or shows a message. Tapping a
 * row opens its web page in a viewer, and the right title button opens CReelShowCatsActivity.
 * Running tasks are cancelled in both _destroy and cancel_loaddata.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.persist.ResourcePagerData;
import com.valvifen.android.resource.ui.result.ResourcePagerResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.DateUtil;
import com.valvifen.android.widget.clistview.CListView;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 微课作业作品列表
 */
public class CHomeWorksActivity extends CBaseFragmentActivity {

	private static final Logger logger = LoggerFactory.getLogger(CHomeWorksActivity.class);
	private CListView m_listView;
	private TitleBar _titlebar_;
	private CMessageView _messageview_;
	private int m_img_width;
	private ZuvAdapter<Resource> m_adapter;
	/**
	 * This is 0 when the extra is missing, and every load is guarded by a value greater than 0, so
	 * nothing is then fetched.
	 */
	private long m_assignment_id;// 作业ID

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		this.setStopLoadDataOnPause(true);
		m_img_width = getResources().getDimensionPixelSize(R.dimen.personal_reel_img_width_height);
		m_assignment_id = getIntent().getLongExtra("assignment_id", 0);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_weike_works;
	}

	@Override
	public void find() {
		_titlebar_ = (TitleBar) getView(R.id.title_bar);
		_messageview_ = (CMessageView) getView(R.id.loading);
		m_listView = (CListView) getView(R.id.lv_reels);
	}

	@Override
	public void rend() {
		_titlebar_.setVisibility(View.VISIBLE, View.VISIBLE);
		_titlebar_.setTitleText(R.string.wei_class_works_title);
		_titlebar_.setBtnLeftImage(R.mipmap.icon_titlebar_back);
		_titlebar_.setBtnRight(R.string.__release_);

		m_listView.setCanRefresh(true);
		// Only refresh is enabled, because each request fetches the whole result list with no page
		// parameter.
		m_listView.setCanLoadMore(false);
		// The adapter starts with no data, and its rows are added only by render.
		m_adapter = new ZuvAdapter<Resource>(this, null, R.layout.activity_weike_works_item) {

			@Override
			public void convert(ZuvViewHolder holder, Resource item) {

				// The same default icon serves as both the placeholder and the error image.
				holder.setImageResource((Activity) _container_, R.id.item_img, mapp
						.getImageURL(item.getIconfile(), 1),
						R.mipmap.icon_res_default, R.mipmap.icon_res_default);

				holder.setText(R.id.item_title, item.getTitle());
				holder.setText(R.id.item_state, item.getSfAssignmentscore());
				holder.setText(R.id.item_time, DateUtil.getElapsedTime(item.getUpdatetime()));
				holder.setVisible(R.id.item_icplayer, item.getVideocnt() > 0);
				// For example, 5 reads shows as "5", two tabs, then the label.
				holder.setText(R.id.item_read, item.getReadcnt() + "\t\t阅读");
			}
		};
		m_listView.setAdapter(m_adapter);
	}

	@Override
	public void bind() {
		_titlebar_.setBtnLeftOnclickListener(clickListener);
		_titlebar_.setBtnRightOnclickListener(clickListener);
		m_listView.setOnItemClickListener(itemClickListener);
		m_listView.setOnRefreshListener(new CListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (m_assignment_id > 0) {
					execute_postpager(m_assignment_id, true);
				}
			}
		});
		_messageview_.setOnRefreshListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_assignment_id > 0) {
					execute_postpager(m_assignment_id, true);
				}
			}
		});
	}

	@Override
	public void post() {
		// The message view is attached before the first request starts.
		lstn_pager.setMessageView(_messageview_);
		if (m_assignment_id > 0) {
			execute_postpager(m_assignment_id, true);
		}
	}

	@Override
	public void _destroy() {
		super._destroy();
		_destroy_logout();
		destroy_postpager();
		if (m_adapter != null) {
			m_adapter.clear();
		}
	}

	@Override
	public void cancel_loaddata() {
		super.cancel_loaddata();
		_destroy_logout();
		destroy_postpager();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				finish();
				break;
			case R.id.title_right_btn:
				startActivity(new Intent(_context_, CReelShowCatsActivity.class));
				break;
			default:
				break;
			}
		}

	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions that yield no item are ignored.
			Object t_obj = parent.getAdapter().getItem(position);
			if (t_obj == null)
				return;
			Resource t_item = (Resource) t_obj;
			// 链接WEB地址
			String weburl = t_item.getWeburl();
			boolean asyn_post = false;
			String sharetitle = t_item.getTitle();
			// Comments are fully enabled only when poststatus is 4. The opuid of -1 and viewer
			// type 12 are fixed for every row.
			boolean allcomments = t_item.getPoststatus() == 4;
			boolean quanzi_tap = false;
			int share_resid = t_item.getResid();
			int share_opuid = -1;
			int viewertype = 12;
			ViewerShow(weburl, asyn_post, sharetitle, allcomments, quanzi_tap, share_resid, share_opuid, viewertype);
		}
	};

	private AsyncTask<Object, Void, ResourcePagerResult> task_pager;

	/**
	 * One listener instance is shared by all loads, and its fields carry the id and refresh flag
	 * from preload to loading and render.
	 */
	private Listener<ResourcePagerResult> lstn_pager = new Listener<ResourcePagerResult>() {

		private long _assignmentid_;
		private boolean _refresh_;

		@Override
		public void preload(Object... params) throws ZuvException {
			// It expects exactly two params in the order execute_postpager passes them. The long
			// id is autoboxed to Long, so the casts succeed.
			if (params == null || params.length != 2) {
				throw new ZuvException("参数错误.", 16);
			}
			_assignmentid_ = (Long) params[0];
			_refresh_ = (Boolean) params[1];
		}

		@Override
		public ResourcePagerResult loading() throws ZuvException {
			// For example, id 7 builds the path "/pskb/weike/assignment/7/result/school" before
			// getApisURL resolves it.
			String _url = mapp.getApisURL("/pskb/weike/assignment/" + _assignmentid_ + "/result/school");
			ProviderCaller<ResourcePagerResult> caller = mapp.getCaller();
			return caller.get(_url, null, ResourcePagerResult.class);
		}

		@Override
		public void render(ResourcePagerResult result) {
			// The refresh indicator is closed first, so every early return below still leaves it
			// closed.
			if (_refresh_) {
				m_listView.onRefreshComplete();
			}
			// If rows are already shown, the message view is hidden before the result is
			// inspected.
			if (m_adapter.getCount() > 0) {
				hide();
			}
			if (result == null) {
				return;
			}
			// An invalid token triggers logout, and the list is left untouched.
			if (isTokenInvalid(result)) {
				_execute_logout();
				return;
			}
			if (!result.isSuccess()) {
				message(result.getDescription());
				return;
			}
			// When there is no data or the total count is 0, the list is emptied and a "no data"
			// message is shown.
			if (result.getData() == null || result.getData().getTotalcnt() == 0) {
				m_adapter.clear();
				m_adapter.notifyDataSetChanged();
				message("暂无数据");
				return;
			}
			List<Resource> list = ((ResourcePagerData) result.getData()).getDocs();
			// When the total is nonzero but the docs are empty, the current rows stay as they are.
			if (list == null || list.isEmpty()) {
				return;
			}
			// A refresh replaces the rows, and any other load appends to them.
			if (_refresh_) {
				m_adapter.clear();
			}
			m_adapter.addAll(list);
			m_adapter.notifyDataSetChanged();
			hide();
		}
	};

	protected void execute_postpager(long assignmentid, boolean refresh) {
		// The task is kept so destroy_postpager can cancel it. A new call overwrites the reference
		// without cancelling the earlier task.
		task_pager = new ProviderConnector<ResourcePagerResult>(_context_, lstn_pager).execute(assignmentid, refresh);
	}

	protected void destroy_postpager() {
		if (task_pager != null) {
			logger.debug("runing : " + (task_pager.getStatus() == AsyncTask.Status.RUNNING));
			// Passing true allows the worker thread to be interrupted if it is mid-request.
			task_pager.cancel(true);
		}
	}
}
