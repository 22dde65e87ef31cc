/*
 * Shows a paged list of resources for one category taken from the launching intent, and opens the
 * tapped item in a view chosen by its show style and document type. prev reads the intent extras,
 * find looks up the views, bind attaches the listeners, rend builds the adapter and title bar, and
 * post starts the first load. Initial load, pull-to-refresh, load-more and the message view's
 * retry all go through execute_postpager. Each call starts a ProviderConnector task driven by the
 * shared listener lstn_resourcepager, which unpacks the arguments, fetches one page and merges it
 * into the adapter. rec_start is the shared page counter: refresh sets it to 0 and load-more
 * increments it.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.StatEvent;
import com.valvifen.android.resource.event.UIHotDotEvent;
import com.valvifen.android.resource.persist.PushMsg;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.adapter.ResourceAdapter;
import com.valvifen.android.resource.ui.result.ResourcePagerResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.widget.clistview.CListView;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CCataResActivity extends CBaseFragmentActivity {
	private static final Logger logger = LoggerFactory.getLogger(CCataResActivity.class);
	private ZuvAdapter<Resource> m_adapter;
	private CListView m_lv_resource;
	private ImageView m_iv_top;
	private long m_catid, m_tagid;
	private String m_catname, m_l1dist;
	private int m_notiid;
	private TitleBar _titlebar_;
	private CMessageView _messageview_;
	
	/**
	 * Hides the back-to-top image whenever the first row is visible. It shows the image only when
	 * the adapter holds at least PAGE_SIZE items. Otherwise it leaves the visibility unchanged, so
	 * a short list never shows the button.
	 */
	private CListView.OnCustomScrollListener onCustomScrollListener = new CListView.OnCustomScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (m_lv_resource.getFirstVisiblePosition() == 0) {
				m_iv_top.setVisibility(View.GONE);
			} else if (m_adapter.getCount() >= PAGE_SIZE) {
				m_iv_top.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				finish();
				break;
			case R.id.title_right_btn:
				Intent intent_search = new Intent(_context_, CResourceSearchActivity.class);
				intent_search.putExtra("res_type_cat_id", m_catid);
				startActivity(intent_search);
				break;
			case R.id.res_restype_top:
				// Setting stackFromBottom and then clearing it makes the list lay its rows out
				// again from the top, which brings it back to its first row.
				if (!m_lv_resource.isStackFromBottom()) {
					m_lv_resource.setStackFromBottom(true);
				}
				m_lv_resource.setStackFromBottom(false);
				m_iv_top.setVisibility(View.GONE);
				break;
			}
		}
		
	};
	
	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		setStopLoadDataOnPause(true);
		// Missing extras default to 0. With a catid of 0, every load path shows a toast instead of
		// requesting. With a tagid of 0, the tagid parameter is left out of the request.
		m_catid = getIntent().getLongExtra("res_type_cat_id", 0);
		m_catname = getIntent().getStringExtra("res_type_cat_name");
		m_tagid = getIntent().getLongExtra("tagid", 0);
		m_l1dist = getIntent().getStringExtra("l1dist");
		// A positive notiid makes rend cancel that notification and mark its push message as read.
		m_notiid = getIntent().getIntExtra("notiid", 0);
		logger.info("m_catid=" + m_catid + ", m_catname=" + m_catname + ", m_notiid=" + m_notiid +
				",m_tagid=" + m_tagid + ", m_l1dist=" + m_l1dist);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_cata_resources;
	}

	@Override
	public void find() {
		_titlebar_ = (TitleBar) getView(R.id.title_bar);
		_messageview_ = (CMessageView) getView(R.id.loading);
		
		m_lv_resource = (CListView) getView(R.id.lv_resource);
		m_iv_top = (ImageView) getView(R.id.res_restype_top);
	}

	@Override
	public void bind() {
		_titlebar_.setBtnLeftOnclickListener(clickListener);
		_titlebar_.setBtnRightOnclickListener(clickListener);

		m_lv_resource.setOnCustomScrollListener(onCustomScrollListener);				
		m_lv_resource.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object obj = parent.getItemAtPosition(position);
					if (obj == null) {
						return;
					}
					Resource item = (Resource) obj;
					
					// The item is marked read for the current user and recoloured before it is
					// opened, whichever page it opens.
					setResRead(item.getResid(), mapp.getUserId_2());
					setReadedColor(_context_, view, item);

					String page = "viewer";
					String url = item.getWeburl();
					boolean pre = false;
					String title = item.getTitle();
					boolean shownavbar = true,
							showheader = false;
					int itemid = item.getResid();
					int notiid = -1;
					
					int showstyle = item.getShowstyle();
					int doctype = item.getDoctype();
					
					// Defaults: the page is viewer with the nav bar shown and the header hidden.
					// Showstyle 2 always goes to score; other showstyle values keep the defaults.
					// For example, showstyle 0 with doctype 4 opens chatroom, while showstyle 1
					// with doctype 4 opens viewer with no nav bar and no header.
					if(showstyle == 0){
						if(doctype == 0){
							shownavbar = true;
							showheader = true;
						}else if(doctype == 1){
							logger.debug("");
						}else if(doctype == 2){//系列课程
							page = "series";
						}else if(doctype == 3){
							shownavbar = false;
							showheader = false;
						}else if(doctype == 4){//讨论区
							page = "chatroom";
						}else if(doctype == 5){
							shownavbar = true;
							showheader = false;
						}else if(doctype == 6){//打开微课程
							page = "weike";
						}else{
							shownavbar = false;
							showheader = false;
						}
					}else if(showstyle == 1){
						shownavbar = false;
						showheader = false;
					}else if(showstyle == 2){//积分跳转
						page = "score";
					}
					

					
					if(page.equals("viewer")){
						
						
						// A doctype not listed below keeps resType 12. For example, showstyle 1
						// with doctype 3 gives 11, and showstyle 1 with doctype 2 gives 12.
						int resType = 12;
						switch(doctype){
						case 0:
							if(showstyle == 2){
								resType = 12;
							}else{
								resType = 1;
							}
							break;
						case 1:
							resType = 12;
							break;
						case 3:
							resType = 11;
							break;
						case 5:
							resType = 5;
							break;
						}
						
						if(showstyle == 2){
							resType = 8;
						}
						// Only the viewer and series branches post a click StatEvent carrying this
						// category and the resource id; score, chatroom and weike do not.
						StatEvent stat = new StatEvent();
						stat.setStatid(5);
						stat.setPageid(7);
						stat.setCatid((int)m_catid);
						stat.setResid(itemid);
						postEvent(stat);
						
						Log.i("statEvent", "[statEvent]:" + stat.toString());
						
						ViewerShow(url, pre , title , shownavbar , showheader ,itemid ,notiid	,resType);
					}else if(page.equals("series")){
						StatEvent stat = new StatEvent();
						stat.setStatid(5);
						stat.setPageid(7);
						stat.setCatid((int)m_catid);
						stat.setResid(itemid);
						postEvent(stat);
						
						Log.i("statEvent", "[statEvent]:" + stat.toString());
						
						SeriesShow(title , itemid , notiid);
					}else if(page.equals("score")){
						// Score, chatroom and weike need a third-party or common login. Without
						// one, the user is sent to the logon screen instead.
						if(!mapp.isThirdLogin() && !mapp.isCommonLogin()){
							UserLogonShow();
						}else{
							ScoreShow(item.getWeburl(),notiid);
						}
					}else if(page.equals("chatroom")){
						if(!mapp.isThirdLogin() && !mapp.isCommonLogin()){
							UserLogonShow();
						}else{
							// A chatroom is opened only for a positive resource id; otherwise the
							// user gets a toast.
							if(item.getResid() > 0)
								ForumDetailShow(item.getResid(),notiid);
							else
								toast("非法的讲堂资源");
						}
					}else if(page.equals("weike")){
						if(!mapp.isThirdLogin() && !mapp.isCommonLogin()){
							UserLogonShow();
						}else{
							WeiKeDetailShow(itemid, notiid);
						}
					}
					
					//用户点击阅读量统计
					postPageClickEvent(view);
			}
			
		});
		
		m_lv_resource.setOnRefreshListener(new CListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts from page 0 with refresh true, so render clears the adapter
				// before adding the new page.
				if (m_catid > 0) {
					rec_start = 0;
					execute_postpager(m_catid, m_tagid, m_l1dist, rec_start, true);
				} else {
					toast("非法参数");
				}
			}
		});
		
		m_lv_resource.setOnLoadListener(new CListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (m_catid > 0) {
					// The counter is incremented before the request. After the first load, the
					// next load asks for pagenum 1. It stays incremented even when that request
					// returns nothing.
					rec_start++;
					execute_postpager(m_catid, m_tagid, m_l1dist, rec_start, false);
				} else {
					toast("非法参数");
				}
			}
		});
		
		_messageview_.setOnRefreshListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message view's retry behaves exactly like pull-to-refresh.
				if (m_catid > 0) {
					rec_start = 0;
					execute_postpager(m_catid, m_tagid, m_l1dist, rec_start, true);
				} else {
					toast("非法参数");
				}
			}
		});
	}	

	@Override
	public void rend() {
		// Only a launch from a notification cancels it, marks the matching PushMsg rows as read
		// and posts a hot-dot UI event.
		if (m_notiid > 0) {
			mapp.notifierCancel(m_notiid);
			mapp.DbSave(PushMsg.class, "readed = 1", "notiid = " + m_notiid);
			postEvent(new UIHotDotEvent(true));
		}
		_titlebar_.setVisibility(View.VISIBLE, View.VISIBLE);
		_titlebar_.setBtnLeftImage(R.mipmap.icon_titlebar_back);
		_titlebar_.setBtnRightImage(R.mipmap.icon_search_title, true);
		_titlebar_.setTitleText(StringUtils.NotEmpty(m_catname)? m_catname:"栏目资源");
		// m_adapter is first assigned here. The scroll listener and render dereference it, so they
		// rely on this having run.
		m_adapter = new ResourceAdapter(_context_, _container_, mapp, null, false, false);
		m_lv_resource.setAdapter(m_adapter);
	}

	@Override
	public void post() {
		if (m_catid > 0) {
			rec_start = 0;
			// The listener gets the message view before the first load, so the messages that
			// render passes to message() and hide() can use it.
			lstn_resourcepager.setMessageView(_messageview_);
			execute_postpager(m_catid, m_tagid, m_l1dist, rec_start, true);
		} else {
			toast("非法参数");
		}
	}
	
	AsyncTask<Object, Void, ResourcePagerResult> task_resourcepager; 
	/**
	 * PAGE_SIZE is both the requested page size and the threshold for enabling load-more and
	 * showing the back-to-top image.
	 */
	int PAGE_SIZE = 10, rec_start = 0;
	private Listener<ResourcePagerResult> lstn_resourcepager = new Listener<ResourcePagerResult>() {
		// Filled by preload from the execute arguments, so loading and render use the values of
		// the run in progress.
		private long _catid_, _tagid_;
		private String _l1dist_;
		private int _start_;
		private boolean _refresh_;
		
		@Override
		public void preload(Object... params) throws ZuvException {
	    	// Expects exactly five arguments in the order catid, tagid, l1dist, start, refresh.
	    	// The casts require Long, Long, String, Integer and Boolean, which the autoboxing in
	    	// execute_postpager supplies.
	    	if (params == null || params.length != 5) {
	    		throw new ZuvException("参数错误.", 16);
	    	}
			_catid_ = (Long) params[0];
			_tagid_ = (Long) params[1];
			_l1dist_ = (String) params[2];
			_start_ = (Integer) params[3];
			_refresh_ = (Boolean) params[4];
		}

		@Override
		public ResourcePagerResult loading() throws ZuvException {
			String _url = mapp.getApisURL("/pskb/docs/recoms");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("catid", _catid_);
			// tagid is sent only when positive, and l1dist only when non-empty; catid, pagenum and
			// pagesize are always sent.
			if (_tagid_ > 0)
				_params.put("tagid", _tagid_);
			if (StringUtils.NotEmpty(_l1dist_))
				_params.put("l1dist", _l1dist_);
			_params.put("pagenum", _start_);
			_params.put("pagesize", PAGE_SIZE);
			ProviderCaller<ResourcePagerResult> caller = mapp.getCaller();
			return caller.get(_url, _params, ResourcePagerResult.class);
		}

		@Override
		public void render(ResourcePagerResult result) {
			// Load-more is switched off first and switched back on only when a full page arrives.
			// With PAGE_SIZE 10, 10 docs enable it again, while 7 docs leave it off. A null or
			// failed result leaves it off.
			m_lv_resource.setCanLoadMore(false);
			if (_refresh_) {
				m_lv_resource.onRefreshComplete();
			} else {
				m_lv_resource.onLoadMoreComplete();
			}
			// If rows are already shown, the loading view is hidden before the result is examined.
			if (m_adapter.getCount() > 0)
				hide();
			if (result != null) {
				if (!result.isSuccess()) {
					// A failed result only shows its description; the current rows are kept.
					message(result.getDescription());
				} else {
					if (_refresh_) {
						m_adapter.clear();
						m_adapter.notifyDataSetChanged();
					}
					// "No data" appears only when the list is empty and no docs came back. A
					// load-more that returns nothing just stops further loading.
					if (m_adapter.getCount() == 0 && (result.getData()==null 
							|| result.getData().getDocs() == null || result.getData().getDocs().isEmpty())) {
						message("暂无数据");
					} else {
						List<Resource> docs = result.getData().getDocs();
						if (docs == null || docs.isEmpty()) {
							m_lv_resource.setCanLoadMore(false);
						} else {
							m_adapter.addAll(docs);
							m_lv_resource.setCanLoadMore(docs.size() >= PAGE_SIZE);
						}
						m_adapter.notifyDataSetChanged();
						if (m_adapter.getCount() > 0) {
							hide();
						}
						// After a refresh that produced rows, the list jumps back to the first
						// row.
						if (_refresh_ && m_adapter.getCount() > 0) {
							m_lv_resource.setSelection(0);
						}
					}
				}
			}
		} 
	};

	@Override
	public void _destroy() {
		super._destroy();
		// Cancels any pending page task when the activity is torn down, so render does not run on
		// released views.
		destroy_postpager();
	}

	@Override
	public void cancel_loaddata() {
		super.cancel_loaddata();
		// Loading is cancelled here too, which is also the path used when loading stops on pause.
		destroy_postpager();
	}
	
	@Override
	protected void on_page_remain(long remain) {
		// Reports the time spent on this page together with the category id.
		StatEvent stat = new StatEvent();
		stat.setStatid(3);
		stat.setPageid(7);
		stat.setCatid((int)m_catid);
		stat.setRestype(13);
		stat.setStaytime(remain);
		postEvent(stat);
		Log.i("statEvent", "[statEvent]:" + stat.toString());
	}

	protected void execute_postpager(long catid, long tagid, String l1dist, int start, boolean refresh) {
		// Each call creates a new task and replaces the stored reference, so only the latest task
		// can be cancelled by destroy_postpager.
		task_resourcepager = new ProviderConnector<ResourcePagerResult>(
				_context_, lstn_resourcepager).execute(catid, tagid, l1dist, start, refresh);
	}
	
	protected void destroy_postpager() {
		if (task_resourcepager != null) {
			logger.debug("runing : " + (task_resourcepager.getStatus() == AsyncTask.Status.RUNNING));
			// cancel(true) lets the worker thread be interrupted. AsyncTask then calls onCancelled
			// instead of onPostExecute.
			task_resourcepager.cancel(true);
		}
	}
}
