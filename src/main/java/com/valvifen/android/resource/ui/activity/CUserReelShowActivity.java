/*
 * Lists the works posted by the user whose id arrives in the intent extra "userid". They are
 * pulled page by page from the "/showfield/userposts" service into a pull-to-refresh list; tapping
 * a row opens the work, and on the viewer's own list a long press offers edit or delete. Every
 * page load goes through execute_postpager, which starts a ProviderConnector task whose shared
 * listener receives (userid, page, refresh) in preload, fetches in loading and fills the adapter
 * in render. m_rec_start is the page counter shared by the refresh, load-more, retry, event and
 * delete paths: each refresh resets it to 0 and each load-more adds one. Pausing or destroying the
 * screen cancels both the paging task and the delete task.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.UIRendEvent;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.ResourcePagerData;
import com.valvifen.android.resource.ui.result.ResourcePagerResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.DateUtil;
import com.valvifen.android.widget.clistview.CListView;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 个人作品集合 Activity
 */
public class CUserReelShowActivity extends CBaseCommonActivity {

	private static final Logger logger = LoggerFactory.getLogger(CUserReelShowActivity.class);

	private TitleBar         _titlebar_;
	private CMessageView     _messageview_;   
	/**
	 * Stays 0 until rend reads the extra; it is compared with mapp.getUserId_2() to choose the
	 * own-list title, the empty-list text and whether long-press management is offered.
	 */
	private long             uuserid  = 0;    //用户id
	
	private CListView           m_listView;    //资源列表
	private ZuvAdapter<Resource> m_adapter;    //展示适配器
	/**
	 * Sent as "pagenum", so it counts pages, not records: with PAGE_SIZE 10, the second load-more
	 * after a refresh requests page 2.
	 */
	private int                m_rec_start = 0; 
	private final int          PAGE_SIZE = 10;	

	/**
	 * Kept so a later refresh can cancel a request still running, and so pause and destroy can
	 * cancel it.
	 */
	private AsyncTask<Object,Void, ResourcePagerResult>    task_pager;
	/**
	 * Records whether the newest pager request was a refresh, so that cancelling it closes the
	 * matching refresh or load-more indicator.
	 */
	private boolean                                        m_pager_refresh = false;
	/**
	 * One listener instance serves every paging task; preload copies the call arguments into these
	 * fields, and loading and render read them back.
	 */
	private Listener<ResourcePagerResult>                  lstn_pager = new Listener<ResourcePagerResult>() {

		private long    _userid;
		private int     _start_;
		private boolean _refresh_;

		@Override
		public void preload(Object... params) throws ZuvException {
			// Exactly the three values execute_postpager passes are required, in the order Long
			// userid, Integer page, Boolean refresh, or the casts below fail.
			if (params == null || params.length != 3) {
				throw new ZuvException("参数错误.", 16);
			}

			_userid   = (Long)params[0];
			_start_   = (Integer)params[1];
			_refresh_ = (Boolean)params[2];
		}

		@Override
		public ResourcePagerResult loading() throws ZuvException {
			String               _url    = mapp.getApisURL("/showfield/userposts");
			Map<String,Object>   _params = new TreeMap<String,Object>();     
			_params.put("userid", _userid);
			_params.put("pagenum", _start_);
			_params.put("pagesize", PAGE_SIZE);

			ProviderCaller<ResourcePagerResult> caller =  mapp.getCaller();
			return caller.get(_url, _params, ResourcePagerResult.class);
		}   

		@Override
		public void render(ResourcePagerResult result) {
			// The indicator for this request kind is closed and load-more switched off before
			// anything else, so both happen even when the result is null or failed.
			m_listView.setCanLoadMore(false);
			if(_refresh_) {
				m_listView.onRefreshComplete();
			}
			else {
				m_listView.onLoadMoreComplete();
			}

			if(m_adapter.getCount() > 0) hide();

			if(result == null) return;

			// An invalid token logs the user out instead of showing the page.
			if (isTokenInvalid(result)) { 
				_execute_logout();
			}
			else if(!result.isSuccess()) {
				message(result.getDescription());
			}    
			else {
				// A missing or zero total empties the list and shows "no data" text that depends
				// on whether the list is the viewer's own.
				if(result.getData() == null || result.getData().getTotalcnt() == 0) {
					m_adapter.clear();
					m_adapter.notifyDataSetChanged();

					message(getString(uuserid==mapp.getUserId_2()?R.string.reel_mywork_nodata:R.string.reel_nodata));
					return;
				}

				// A refresh replaces the rows; a load-more appends the new page after the rows
				// already shown.
				if(_refresh_) {
					m_adapter.clear();
				}

				List<Resource>  list = ((ResourcePagerData)result.getData()).getDocs();
				if(list != null && !list.isEmpty()){
					for(Resource res:list) {
						m_adapter.add(res);
					}
					m_adapter.notifyDataSetChanged();
				}

				if(m_adapter.getCount() > 0) hide();

				// Example: with a total of 23, the adapter holds 20 rows after pages 0 and 1, so
				// load-more stays on; after page 2 it holds 23 and load-more turns off.
				m_listView.setCanLoadMore(m_adapter.getCount() < result.getData().getTotalcnt());

				if(_refresh_) {
					m_listView.setSelection(0);
				}
			}    
		}       

	};

	/**
	 * Kept so pause and destroy can cancel a delete still running.
	 */
	private AsyncTask<Object,Void, Result>    task_delreel;
	private Listener<Result>                  lstn_delreel = new Listener<Result>() {
		
		private Resource _resource_;

		@Override
		public void preload(Object... params) throws ZuvException {
			// Expects the single Resource that execute_delreel passes.
			if (params == null || params.length != 1) {
				throw new ZuvException("参数错误.", 16);
			}

			_resource_ = (Resource)params[0];
		}

		@Override
		public Result loading() throws ZuvException {
			// Issues a DELETE on the post path built from the resource id, with no parameters.
			String               _url    = mapp.getApisURL("/showfield/posts/" + _resource_.getResid());
			Map<String,Object>   _params = new TreeMap<String,Object>();     
			
			ProviderCaller<Result> caller =  mapp.getCaller();
			return caller.delete(_url, _params, Result.class);
		}
		
		@Override
		public void render(Result result) {
			if(result == null) return;

			// Unlike the pager, logout here also requires UserLogonShow() to return true.
			if (isTokenInvalid(result) && UserLogonShow()) {
				_execute_logout();
			}
			else if(!result.isSuccess()) {
				message(result.getDescription());
			}    
			else {
				// On success the list reloads from page 0, so the deleted row disappears and the
				// total used for load-more is read again.
				m_rec_start = 0;
				execute_postpager(uuserid, m_rec_start, true);    //重新处理一次
			}    
		}       

	};

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		setRefreshUiOnResume(true);
		setStopLoadDataOnPause(true);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_personal_reels;
	}

	@Override
	public void find() {
		_titlebar_   = (TitleBar) getView(R.id.title_bar);
		_messageview_= (CMessageView) getView(R.id.loading);
		m_listView   = (CListView) getView(R.id.lv_reels);
		               
	}

	@Override
	public void rend() {
		// Yields 0 when the extra is absent.
		uuserid = getIntent().getLongExtra("userid", 0);

		_titlebar_.setVisibility(View.VISIBLE, View.VISIBLE);
		_titlebar_.setTitleText(uuserid==mapp.getUserId_2()?R.string.personal_reel_title:R.string.homepage_item_work);
		_titlebar_.setBtnLeftImage(R.mipmap.icon_titlebar_back);
		_titlebar_.setBtnRight(R.string.__release_);

		// The adapter starts with no rows; rows are added only by the pager's render.
		m_adapter  = new ZuvAdapter<Resource>(this, null, R.layout.activity_personal_reels_item) {  

			//实现接口
			@Override
			public void convert(ZuvViewHolder helper, Resource item) {

				helper.setText(R.id.item_state, "["+item.getPoststatus()+"]");
				// Statuses 1 to 3 each get their own colour, while 4 and any other value share
				// personal_reel_color2.
				switch(item.getPoststatus()){
				case 1:  
					helper.setTextColor(R.id.item_state, ContextCompat.getColor(_context_, R.color.personal_reel_color6)); 
					
					break; 
				case 2: 
					helper.setTextColor(R.id.item_state, ContextCompat.getColor(_context_, R.color.personal_reel_color5)); 
				
					break; 
				case 3: 
					helper.setTextColor(R.id.item_state, ContextCompat.getColor(_context_ ,R.color.personal_reel_color4)); 
				
					break; 
				case 4: 
					helper.setTextColor(R.id.item_state, ContextCompat.getColor(_context_, R.color.personal_reel_color2)); 
				  
					break;   
				default:																	  				 
					helper.setTextColor(R.id.item_state, ContextCompat.getColor(_context_, R.color.personal_reel_color2)); 
					 
					break;                                                                                               
				}                                                                                                     

				// Loads the icon from the URL mapp builds for the item's icon file, with the
				// default resource image given for both fallback arguments.
				helper.setImageResource((Activity)_container_, R.id.item_img, (Object) mapp.getImageURL(item.getIconfile(),1), R.mipmap.icon_res_default,R.mipmap.icon_res_default);
				helper.setText(R.id.item_title,item.getTitle());   
				helper.setText(R.id.item_state, "");   
				helper.setText(R.id.item_time,DateUtil.getElapsedTime(item.getUpdatetime()));
				// The original marker shows only when isSfIsOrig() is true.
				helper.setVisible(R.id.item_original,item.isSfIsOrig());     
				helper.setText(R.id.item_read,item.getReadcnt()+"\t\t阅读");
			}
		}; 
		
		m_listView.setAdapter(m_adapter);

	}

	@Override
	public void bind() {
		_titlebar_.setBtnLeftOnclickListener(clickListener);
		_titlebar_.setBtnRightOnclickListener(clickListener);

		m_listView.setOnItemClickListener(itemClickListener);
		m_listView.setOnItemLongClickListener(itemLongClickListener);

		// Pull-to-refresh restarts from page 0 and replaces the list.
		m_listView.setOnRefreshListener(new CListView.OnRefreshListener() {        	
			@Override
			public void onRefresh() {
				m_rec_start = 0;
				execute_postpager(uuserid, m_rec_start, true);
			}
		});

		m_listView.setOnLoadListener(new CListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The counter is advanced before the request, so it always holds the page last
				// asked for.
				m_rec_start += 1;
				execute_postpager(uuserid, m_rec_start, false);
			}
		});

		// Retrying from the message view reloads the same way as a refresh.
		_messageview_.setOnRefreshListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				m_rec_start = 0;
				execute_postpager(uuserid, m_rec_start, true);
			}
		});    

	}

	@Override
	public void post() {
		// The first load of the screen starts at page 0 as a refresh.
		m_rec_start = 0;
		execute_postpager(uuserid, m_rec_start, true);
	}    

	@Override
	public void _destroy() {
		super._destroy();     

		// Cancels pending logout and both tasks so that no callback touches the views after
		// destruction.
		_destroy_logout();
		destroy_postpager();
		destroy_delreel();  
		
		if(m_adapter != null) {
			m_adapter.clear();
		}

	}

	@Override
	public void cancel_loaddata() {
		super.cancel_loaddata();

		_destroy_logout();
		destroy_postpager();
		destroy_delreel();
	} 

	protected void execute_postpager(long uuserid, int start, boolean refresh) {
		// The message view is attached again on every call because one listener serves all paging
		// tasks.
		lstn_pager.setMessageView(_messageview_);
		// A refresh cancels a request still in flight, which shares lstn_pager, and closes its spinner.
		if(refresh && task_pager != null && task_pager.getStatus() != AsyncTask.Status.FINISHED) {
			task_pager.cancel(true);
			if(m_pager_refresh) {
				m_listView.onRefreshComplete();
			}
			else {
				m_listView.onLoadMoreComplete();
			}
		}
		// Set only after any cancel, so the flag describes the new request; a load-more does not
		// cancel one already running.
		m_pager_refresh = refresh;
		// The argument order must match what preload reads.
		task_pager = new ProviderConnector<ResourcePagerResult>(_context_,lstn_pager).execute(uuserid,start,refresh);    	
	}

	protected void destroy_postpager(){
		if(task_pager != null){
			// Logs whether the task was running; cancel(true) also allows interrupting its
			// background work.
			logger.debug("runing : "+ (task_pager.getStatus() == AsyncTask.Status.RUNNING));
			task_pager.cancel(true);
		}
	}

	protected void execute_delreel(com.valvifen.android.resource.persist.Resource resource) {
		task_delreel = new ProviderConnector<Result>(_context_,lstn_delreel).execute(resource);    	
	}

	protected void destroy_delreel(){
		if(task_delreel != null){
			logger.debug("runing : "+ (task_delreel.getStatus() == AsyncTask.Status.RUNNING));
			task_delreel.cancel(true);
		}
	}
	
	private void proc_to_edit_reel(com.valvifen.android.resource.persist.Resource resource) {
		// A non-null resource with a nonzero id is required; the edit screen gets the first entry
		// of getAllcats as its category and is told the work is not new.
		if(resource != null && resource.getResid() != 0) {
			Intent intent = new Intent(_context_, CReelEditActivity.class); 
			intent.putExtra("reel_cat", (String)resource.getAllcats().get(0));
			intent.putExtra("reel_id",  (long) resource.getResid());
			intent.putExtra("reel_is_new",  false);
			startActivity(intent);
		}
		else {
			toast("待编辑的作品不存在");
		}
	}
	
	private void proc_del_reel(com.valvifen.android.resource.persist.Resource resource) {
		if(resource == null || resource.getResid() == 0) {
			toast("待删除的作品不存在");
            return;
		}
		
		// Deletion starts only after the user confirms; the negative button just dismisses the
		// dialog.
		new AlertDialog.Builder(_container_)
		.setTitle("删除作品")
		.setMessage("确认要删除吗？")
		.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						execute_delreel(resource);
					}
				}).create().show();   
	}
	
	private View.OnClickListener                clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The left button closes the screen; the right button opens the category screen.
			case R.id.title_left_btn: 
				finish();
				break;
			case R.id.title_right_btn: 
				startActivity(new Intent(_context_,CReelShowCatsActivity.class)); 
				break;	
			default:
				break;
			}
		}
	}; 

	private AdapterView.OnItemClickListener     itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The row is looked up through the parent's adapter at the given position, and null
			// rows are ignored.
			Object obj = parent.getAdapter().getItem(position);
			if(obj == null) {
				return;
			}

			Resource item = (Resource)obj;

			String  url    = item.getWeburl();
			boolean cover  = false;
			String  title  = item.getTitle();
			// Only a post status of 4 sets toflag; cover, appnew and notiid are fixed for every
			// row.
			boolean toflag = (item.getPoststatus()==4);
			boolean appnew = false;
			int     itemid = item.getResid();
			int     notiid = -1;

			ViewerShow(url, cover, title, toflag, appnew, itemid, notiid, 5);
		}
	}; 
	
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			boolean deal = false;

			// Returning false on another user's list leaves the long press unhandled, so no
			// management menu appears.
			if(uuserid != mapp.getUserId_2())                   return deal;
			
			Object obj = parent.getItemAtPosition(position);
			// Rows that are not a Resource are consumed without any action.
			if(obj == null || !(obj instanceof Resource)) {
				deal = true;
				return deal;
			}

			final Resource resource = (Resource)obj; 

			final String[] opts = {"编辑","删除"};
			new AlertDialog.Builder(_container_)
			.setTitle("管理作品")
			.setItems(opts, new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The choice is matched by label text, so the strings in opts and in these
					// comparisons must stay identical.
					if(opts[which].equals("编辑")) {
						proc_to_edit_reel(resource);
					}
					else if(opts[which].equals("删除")) {
						proc_del_reel(resource);
					}
				}
			})
			.create().show();

			deal = true;
			return deal;
		}
	};  

	@Override
	public void onEventMainThread(UIRendEvent event) {
		// Only the "refresh_my_reels" tag reloads the list from page 0; other tags are ignored.
		if("refresh_my_reels".equals(event.getTag())) {
			m_rec_start = 0;
			execute_postpager(uuserid, m_rec_start, true);
		}
	}
}
