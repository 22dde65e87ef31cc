/*
 * Shows a paged, pull-to-refresh list of resources for one knowledge category, fetched from the
 * "/pskb/knowledgedocs" API with sort "recom". The overrides find, bind and rend look up the
 * views, attach listeners and install an empty ResourceAdapter, and post starts the first load.
 * Every fetch goes through ProviderConnector with the single shared listener: preload stores the
 * (category, page, refresh) arguments, loading issues the GET, and render merges the rows into the
 * adapter. Refresh resets pageNum to 0 and replaces the rows, load-more appends them, and render
 * recomputes pageNum from the adapter's row count after each non-empty page.
 */
package com.valvifen.android.resource.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.StatEvent;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.adapter.ResourceAdapter;
import com.valvifen.android.resource.ui.result.ResourcePagerResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.widget.clistview.CListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KnowledgeListActivity extends CBaseCommonActivity {
	private static final Logger logger = LoggerFactory.getLogger(KnowledgeListActivity.class);
	private CMessageView ld_knowledgelist;
	private CListView lv_knowledgelist;
	private TitleBar tb_knowledgelist;
	private ImageView iv_knowledgelist_top;
	private int catId;
	/**
	 * Zero-based index of the next page to request; set to 0 by onRefresh and recomputed from the
	 * adapter count in render.
	 */
	private int pageNum = 0;
	/**
	 * Rows per request; also the threshold that keeps load-more enabled and lets the back-to-top
	 * button appear.
	 */
	private int pageSize = 10;
	private ResourceAdapter madapter;
	/**
	 * Keeps only the most recently started fetch, which destory_getResources cancels.
	 */
	AsyncTask<Object, Void, ResourcePagerResult> task_getResources;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_knowledgelist;
	}

	@Override
	public void find() {
		ld_knowledgelist = (CMessageView) getView(R.id.loading);
		tb_knowledgelist = (TitleBar) getView(R.id.title_bar);
		lv_knowledgelist = (CListView) getView(R.id.lv_knowledgelist);
		iv_knowledgelist_top = (ImageView) getView(R.id.iv_knowledgelist_top);
	}

	@Override
	public void bind() {
		tb_knowledgelist.setBtnLeftOnclickListener(onClickListener);
		tb_knowledgelist.setBtnRightOnclickListener(onClickListener);
		ld_knowledgelist.setOnRefreshListener(onClickListener);
		lv_knowledgelist.setOnItemClickListener(onItemClickListener);
		lv_knowledgelist.setOnRefreshListener(onRefreshListener);
		lv_knowledgelist.setOnLoadListener(onLoadMoreListener);
		lv_knowledgelist.setOnCustomScrollListener(onCustomScrollListener);
		iv_knowledgelist_top.setOnClickListener(onClickListener);
	}

	@Override
	public void rend() {
		String catName = getIntent().getStringExtra("catName");
		// Falls back to category 0 when the intent carries no "catId".
		catId = getIntent().getIntExtra("catId", 0);

		tb_knowledgelist.setVisibility(View.VISIBLE, View.GONE);
		tb_knowledgelist.setTitleText(catName);
		tb_knowledgelist.setBtnLeftImage(R.mipmap.public_title_back);

		List<Resource> mList = new ArrayList<Resource>();
		// The adapter starts empty and render fills it.
		madapter = new ResourceAdapter(_context_, _container_, this.mapp, mList, false, false);
		lv_knowledgelist.setAdapter(madapter);
	}

	@Override
	public void post() {
		loadData();
	}

	@Override
	public void _destroy() {
		super._destroy();
		destory_getResources();
		_destroy_logout();
	}

	@Override
	public void cancel_loaddata() {
		super.cancel_loaddata();
		destory_getResources();
		_destroy_logout();
	}

	private void loadData() {
		// The local copy shadows the field, so a reload requests whatever page the field holds,
		// always with refresh=true.
		int pageNum = this.pageNum;
		execute_getResources(catId, pageNum, true);
	}

	protected void execute_getResources(int knowCatid, int pageNum, boolean refresh) {
		// The one listener serves every request, so the message view is set again before each
		// execute.
		listener.setMessageView(ld_knowledgelist);
		// The argument order and types must match the Integer, Integer, Boolean casts in preload.
		task_getResources = new ProviderConnector<>(_context_, listener).execute(knowCatid, pageNum, refresh);
	}

	protected void destory_getResources() {
		if (task_getResources != null) {
			// Only logs whether the task was still running; cancel is called either way.
			logger.debug("runing : " + (task_getResources.getStatus() == AsyncTask.Status.RUNNING));
			task_getResources.cancel(true);
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				KnowledgeListActivity.this.finish();
				break;
			case R.id.bt_reload:
				loadData();
				break;
			case R.id.iv_knowledgelist_top:
				// toggling stack-from-bottom jumps the list back to the top
				if (!lv_knowledgelist.isStackFromBottom()) {
					lv_knowledgelist.setStackFromBottom(true);
				}
				lv_knowledgelist.setStackFromBottom(false);
				// The list is now at the top, so the button is hidden until onScrollStateChanged
				// shows it again.
				iv_knowledgelist_top.setVisibility(View.GONE);
				break;
			}
		}
	};
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object object = parent.getItemAtPosition(position);
			if (object != null) {

				Resource resource = (Resource) object;
				// 添加已读阅读记录
				setResRead(resource.getResid(), mapp.getUserId_2());
				// 设置已读字体颜色
				setReadedColor(_context_, view, resource);

				// Doctype 0 passes whether an author id is set, 5 passes false there, 2 opens a
				// series, and any other type opens its web URL only when it is non-empty.
				switch (resource.getDoctype()) {
				case 0:
					ViewerShow(resource.getWeburl(), false, resource.getTitle(), true, resource.getAuthoruserid() != 0,
							resource.getResid(), -1, 1);
					break;
				case 5:
					ViewerShow(resource.getWeburl(), false, resource.getTitle(), true, false, resource.getResid(), -1,
							5);
					break;
				case 2: // 系列
					SeriesShow(resource.getTitle(), resource.getResid(), -1);
					break;
				default:
					if (StringUtils.NotEmpty(resource.getWeburl()))
						ViewerShow(resource.getWeburl(), 12);
					break;
				}
				
				// The click is reported as a StatEvent tagged with this category and resource.
				postPageClickEvent(view);
				StatEvent statEvent = new StatEvent();
				statEvent.setStatid(5);
				statEvent.setPageid(8);
				statEvent.setCatid(catId);
				statEvent.setResid(resource.getResid());
				postEvent(statEvent);
				Log.i("statEvent", "[statEvent]:" + statEvent.toString());
				
			}
		}
	};

	private CListView.OnCustomScrollListener onCustomScrollListener = new CListView.OnCustomScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView pView, int pScrollState) {
			// The button shows only past the first row and once a full page is loaded; with 7 rows
			// it stays hidden.
			if (lv_knowledgelist.getFirstVisiblePosition() == 0) {
				iv_knowledgelist_top.setVisibility(View.GONE);
			} else if (madapter.getCount() >= pageSize) {
				iv_knowledgelist_top.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};
	private CListView.OnRefreshListener onRefreshListener = new CListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// A previous short page may have turned load-more off, so a refresh turns it back on.
			lv_knowledgelist.setCanLoadMore(true);
			pageNum = 0;
			execute_getResources(catId, pageNum, true);
		}
	};

	private CListView.OnLoadMoreListener onLoadMoreListener = new CListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			// Requests the page that the last render computed.
			execute_getResources(catId, pageNum, false);
		}
	};

	private Listener<ResourcePagerResult> listener = new Listener<ResourcePagerResult>() {
		// Copied from the execute arguments in preload and read by loading and render; a later
		// execute on the shared listener overwrites them.
		private int knowCatid;
		private int pagenum;
		private boolean refresh;
		@Override
		public void preload(Object... params) throws ZuvException {
			// Exactly three arguments are required; anything else throws ZuvException with code
			// 16.
			if (params == null || params.length != 3)
				throw new ZuvException("参数错误.", 16);
			knowCatid = (Integer)params[0];
			pagenum = (Integer)params[1];
			refresh = (Boolean)params[2];
		}
		@Override
		public ResourcePagerResult loading() throws ZuvException {
			String _url = KnowledgeListActivity.this.mapp.getApisURL("/pskb/knowledgedocs");
			// A TreeMap hands the query parameters to the caller in key order.
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("knowcatid", knowCatid);
			_params.put("pagenum", pagenum);
			_params.put("pagesize", pageSize);
			_params.put("sort", "recom");
			ProviderCaller<ResourcePagerResult> caller = KnowledgeListActivity.this.mapp.getCaller();
			return caller.get(_url, _params, ResourcePagerResult.class);
		}
		@Override
		public void render(ResourcePagerResult result) {
			// The loading view is hidden once the adapter has rows. A first load that
			// fails keeps the message view up, so its reload button can call loadData again.
			if (madapter.getCount() > 0)
				hide();
			// Ends whichever list indicator matches the kind of request that produced this result.
			if (refresh)
				lv_knowledgelist.onRefreshComplete();
			else
				lv_knowledgelist.onLoadMoreComplete();
			if (result != null) {
				// An invalid token logs the user out; any other failure shows the server's
				// description as a toast.
				if(isTokenInvalid(result)){
					KnowledgeListActivity.this._execute_logout();
				}else if(!result.isSuccess())
					KnowledgeListActivity.this.toast(result.getDescription());
				else if (result.getData() == null || result.getData().getDocs().size() == 0) {
					// 没有更多啦
					if (pagenum == 0) {
						message(KnowledgeListActivity.this.getString(R.string.knowledge_catgory_resouce_nodata),
								R.mipmap.icon_emptyview_null);
					}
				}else{
					List<Resource> m_list = result.getData().getDocs();
					if (refresh) {
						// Refresh swaps in the new rows, while load-more appends them to the rows
						// already shown.
						madapter.replaceAll(m_list);
						madapter.notifyDataSetChanged();
					} else {
						madapter.addAll(m_list);
						madapter.notifyDataSetChanged();
					}
					hide();
					int listCount = madapter.getCount();
					// Ceiling division of the row count by pageSize, e.g. 10 rows gives 1 and 23
					// rows gives 3.
					pageNum = listCount % pageSize == 0 ? listCount / pageSize : listCount / pageSize + 1;
					// A page shorter than pageSize means the server has no more rows, so load-more
					// is switched off.
					lv_knowledgelist.setCanLoadMore(m_list.size() >= pageSize ? true : false);
				}
			}
		}
	};
}
