/*
 * Shows a paged list of category-5 messages; each row with career info is drawn from its owner's
 * nickname, elapsed time and text, and tapping the text opens its web URL. Pages come from
 * /mymsg/msginfo on a background ProviderConnector task that runs through lstn_unreadinfotpager.
 * Results are appended to the adapter. The shared page_num is reset to 0 on refresh, on reload and
 * after a clear, and is incremented on load-more. The clean button deletes the category through
 * /mymsg/clearmsg and then reloads the first page. A positive "notiid" extra cancels that
 * notification and marks its PushMsg rows read.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.UIHotDotEvent;
import com.valvifen.android.resource.event.UIPostEvent;
import com.valvifen.android.resource.persist.PushMsg;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.UserMessageUnreadInfoData;
import com.valvifen.android.resource.ui.result.UserMessageUnreadInfoResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.DateUtil;
import com.valvifen.android.widget.clistview.CListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CUserMessage12Activity extends CBaseCommonActivity 
{
	private static final Logger logger = LoggerFactory.getLogger(CUserMessage12Activity.class);

    private TitleBar _titlebar_ = null;
    private CMessageView messageview = null;
    private CListView itemlistview = null;
    private ZuvAdapter<UserMessageUnreadInfoData.Item> itemadapter;  
    /**
     * Backing list handed to the adapter built in rend, so itemadapter is null until rend has run.
     */
    private List<UserMessageUnreadInfoData.Item> itemdata = new ArrayList<UserMessageUnreadInfoData.Item>();
    
	/**
	 * Notification id from the launching intent; it defaults to 0, and only values above 0 trigger
	 * the cancel and mark-read step in rend.
	 */
	private int m_notiid;
	@Override
	public void prev(Bundle savedInstanceState) 
	{
		super.prev(savedInstanceState);
		logger.trace("prev");
		this.m_notiid = this.getIntent().getIntExtra("notiid", 0);
		logger.info("m_notiid=" + m_notiid);
	}
	
    @Override
	protected int layoutResourceId() 
	{
		return R.layout.activity_usermessage7;
	}	
    
    @Override
    public void find() 
    {    	
    	_titlebar_ = (TitleBar) getView(R.id.title_bar);
    	messageview = (CMessageView) getView(R.id.loading);
    	itemlistview = (CListView) getView(R.id.listview); 
    }

    /**
     * One listener is shared by both title bar buttons and the message view's refresh, and it
     * dispatches on the clicked view's id.
     */
    private View.OnClickListener navbarlistener = new View.OnClickListener()
    {   	
		@Override
		public void onClick(View v) 
		{ 
 			switch(v.getId())
 			{
 			case R.id.title_left_btn:
 				action_exec_back();
 				break;
 			case R.id.title_right_btn:
 				action_exec_clean();
 				break; 			
 			// Reload restarts at page 0 with refresh set, so a successful result replaces the list
 			// instead of appending to it.
 			case R.id.bt_reload:
 				page_num = 0;
 				execute_unreadinfopager(5,page_num,true);
 				break;
 			}
 		} 
	};
		
    @Override
	public void bind() 
	{    	
    	_titlebar_.setBtnLeftOnclickListener(navbarlistener);
    	_titlebar_.setBtnRightOnclickListener(navbarlistener);
    	messageview.setOnRefreshListener(navbarlistener);
	}
	
    @Override
	public void rend() 
	{	
    	//取消通知并标记为已读
    	if(this.m_notiid > 0)
    	{
    		mapp.notifierCancel(this.m_notiid);
    		// Marks every PushMsg row with this notification id as read; the id is an int joined
    		// into the where clause.
    		mapp.DbSave(PushMsg.class, "readed = 1", "notiid = " + this.m_notiid);
    		this.postEvent(new UIHotDotEvent(true));
    	}
    	
		_titlebar_.setVisibility(View.VISIBLE, 0);
		_titlebar_.setBtnLeftImage(R.mipmap.icon_titlebar_back);
		_titlebar_.setBtnRight(R.string.user_setting_clean);
		_titlebar_.setTitleText(R.string.user_message_jobs);
 		
		// convert sets nothing for an item whose careerinfo or owner is null.
		itemadapter = new ZuvAdapter<UserMessageUnreadInfoData.Item>(_context_, itemdata,R.layout.activity_usermessage7_item) 
		{
            @Override
            public void convert(ZuvViewHolder holder, UserMessageUnreadInfoData.Item item) 
            {
            	int cattype = item.cattype;
            	int objtype = item.objtype;
            	long createtime = item.createtime;
            	logger.info("cattype="+cattype+",objtype="+objtype+",createtime="+createtime);

            	final UserMessageUnreadInfoData.MyMsgCareerInfo careerinfo = item.careerinfo;
            	if(careerinfo!=null && careerinfo.owner!=null)
            	{             		
            		final String caremsg = careerinfo.msgtext;                    
            		final String careweburl = careerinfo.weburl; 
            		final long carecreatetime = careerinfo.createtime;
            		final UserMessageUnreadInfoData.RspBaseUserBrief caresowner = careerinfo.owner;                    		
            		long owneruserid = caresowner.userid;
            		String ownernickname = caresowner.nickname;                    		
            		String ownerheadfile = caresowner.headfile;
            		logger.info("Jobs owneruserid="+owneruserid+","+ownerheadfile);
            		  
            		// The avatar is always the fixed jobs icon; the owner's headfile is only
            		// logged.
            		holder.setImageResource((Activity)_container_, R.id.ci_comment_avatar, R.mipmap.ic_message_jobs_headfile);                    		  
            		holder.setText(R.id.tv_comment_from, ownernickname);                              		
            		holder.setText(R.id.tv_comment_time, DateUtil.getElapsedTime(carecreatetime));                  		
            		holder.setText(R.id.tv_comment_content, caremsg);                    		                    		

            		holder.setVisible(R.id.ll_docinfo, false);                    		  
            		holder.setVisible(R.id.tv_comment_feedback, false);                   		
                
            		// The click target is the content text; an empty URL makes the tap do nothing,
            		// and otherwise ViewerShow gets the URL with 12.
            		holder.setOnClickListener(R.id.tv_comment_content, new View.OnClickListener() 
            		{
            			@Override
            			public void onClick(View v) 
            			{
            				if(StringUtils.NotEmpty(careweburl))
            				{
            					ViewerShow(careweburl, 12);
            				}
            			}
            		});
            	}
            }
		};
		itemlistview.setAdapter(itemadapter);

		itemlistview.setOnRefreshListener(new CListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page_num = 0;
                execute_unreadinfopager(5,page_num,true);
            }
        });
		
        // page_num is raised before the request, so after pages 0 and 1 are loaded, the next
        // load-more asks for page 2.
        itemlistview.setOnLoadListener(new CListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            	page_num++;
                execute_unreadinfopager(5,page_num,false);
            }
        });
        
	}

	@Override
	public void post() 
	{
		// The first page is loaded with refresh set, which clears the list and re-enables
		// load-more on success.
		page_num = 0;
		execute_unreadinfopager(5,page_num,true);
	}

 	@Override
	public void _destroy()
	{
		super._destroy();
		
		// Cancels both the page task and the clean task.
		destroy_unreadinfopager();
		destroy_clean();
	} 
	
	@Override
	public void cancel_loaddata()
	{
		destroy_unreadinfopager();
		destroy_clean();
	}
	
	public void action_exec_back()
	{
		// Back posts a UIPostEvent naming MyMessageActivity, shows the container, then finishes;
		// the back key below takes the same path.
		this.postEvent(new UIPostEvent(MyMessageActivity.class));
		this.ContainerShow();
		this.finish();
	}
	
	public void action_exec_clean()
	{
		// Clears category 5, the same category the list loads.
		execute_clean(5);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
        	action_exec_back();
            // Returning true consumes the back key, so the default handling does not run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Holds only the most recently started page task; destroy_unreadinfopager cancels just this
	 * one.
	 */
	AsyncTask<Object, Void, UserMessageUnreadInfoResult> task_unreadinfopager = null;
	
	protected void execute_unreadinfopager(int cattype,int pagenum,boolean refresh)
	{
		lstn_unreadinfotpager.setMessageView(messageview);
		
		// A refresh cancels the page task still in flight and ends any load-more spinner.
		// Load-more calls cancel nothing and overwrite the reference.
		if(refresh)
		{
			destroy_unreadinfopager();
			itemlistview.onLoadMoreComplete();
		}
		// Arguments are boxed in the order cattype, pagenum, refresh, which preload unpacks by
		// position.
		task_unreadinfopager = new ProviderConnector<UserMessageUnreadInfoResult>(_context_,lstn_unreadinfotpager)
						  .execute((Integer)cattype,(Integer)pagenum,(Boolean)refresh); 
	}
	
	protected void destroy_unreadinfopager()
	{
		if(task_unreadinfopager!=null) 
		{
			logger.info("runing : "+(task_unreadinfopager.getStatus()==AsyncTask.Status.RUNNING));
			task_unreadinfopager.cancel(true);
		}
	} 

    /**
     * Rows requested per page; a page shorter than this marks the end of the list.
     */
    int PAGE_SIZE = 8;
    int page_num = 0;
    
	/**
	 * One listener instance serves every page task, so these fields hold the parameters last
	 * passed to preload.
	 */
	private Listener<UserMessageUnreadInfoResult> lstn_unreadinfotpager = new Listener<UserMessageUnreadInfoResult>()
	{ 
		private int _cattype_;
		private int _pagenum_;
		private boolean _refresh_;
		@Override
		public void preload(Object... params) throws ZuvException 
		{
			// Exactly three parameters are required; otherwise it throws ZuvException with code
			// 16.
			if(params==null || params.length!=3)
			{
				throw new ZuvException("参数错误.", 16);
			}
			this._cattype_ = (Integer)params[0];
			this._pagenum_ = (Integer)params[1];
			this._refresh_ = (Boolean)params[2];
		}

		@Override
		public UserMessageUnreadInfoResult loading() throws ZuvException
		{ 
			String _url = mapp.getAuthURL("/mymsg/msginfo");
 			// TreeMap keeps the query parameters sorted by key.
 			Map<String, Object> _params = new TreeMap<String,Object>();
 			_params.put("cattype", _cattype_);
 			_params.put("pagenum", _pagenum_);
 			_params.put("pagesize", PAGE_SIZE);
 			
 			ProviderCaller<UserMessageUnreadInfoResult> caller = mapp.getCaller();
 			return caller.get(_url,_params, UserMessageUnreadInfoResult.class);
		}

		@Override
		public void render(UserMessageUnreadInfoResult result)
		{ 
			// The spinner matching the request kind is stopped first, even when the result is
			// null.
			loading_hide();			
			if(this._refresh_)
			{
				itemlistview.onRefreshComplete();
			}
			else
			{
				itemlistview.onLoadMoreComplete();
			}

			if(result!=null)
			{
				// The logout runs only when the token is invalid and UserLogonShow returns true;
				// if UserLogonShow is false, the list is still updated.
				if(this.isTokenInvalid(result) && UserLogonShow())
				{
					_execute_logout();
				}
				else
				{
					if(result.getData()!=null)
					{
						if(this._refresh_)
						{
							// A refresh empties the list and re-allows load-more before the new
							// page is added.
							itemadapter.clear();
							itemlistview.setCanLoadMore(true);
						}
						
						if(result.getData().msglist!=null &&  result.getData().msglist.size()>0)
						{
							itemadapter.addAll(result.getData().msglist);
							itemadapter.notifyDataSetChanged();//更新数据
														
							// With PAGE_SIZE 8, a page of 5 rows turns load-more off. A page of
							// exactly 8 keeps it on, and if the next page is empty, the branch
							// below turns it off and shows the no-data message.
							if(PAGE_SIZE > result.getData().msglist.size())
							{
								itemlistview.setCanLoadMore(false);
							}
						}
						else
						{
							itemlistview.setCanLoadMore(false);
							message("暂无数据");
						}
					}
					else
					{
						message("暂无数据");
					}

					// The message view is hidden only when rows exist; otherwise the no-data
					// message stays visible.
					if(itemadapter.getCount()>0)
					{   
						hide();
					}
 					
				}
			}
		}
	};
		
	AsyncTask<Object, Void, Result> task_clean = null;
	
	protected void execute_clean(int cattype)
	{
		// cattype is autoboxed to Integer, matching the cast in the clean listener's preload.
		task_clean = new ProviderConnector<Result>(_context_,lstn_clean).execute(cattype);
	}
	
	protected void destroy_clean()
	{
		if(task_clean!=null) 
		{
			logger.info("runing : "+(task_clean.getStatus()==AsyncTask.Status.RUNNING));
			task_clean.cancel(true);
		}
	} 
	
	private Listener<Result> lstn_clean = new Listener<Result>()
	{ 
		private int _cattype_;
		@Override
		public void preload(Object... params) throws ZuvException 
		{
			// Exactly one parameter, the category, is required; otherwise it throws ZuvException
			// with code 16.
			if(params==null || params.length!=1)
			{
				throw new ZuvException("参数错误.", 16);
			}
			this._cattype_ = (Integer)params[0]; 
		}

		@Override
		public Result loading() throws ZuvException
		{
			// The category travels in the query string, so an empty parameter map is sent with the
			// DELETE.
			String _url = mapp.getAuthURL("/mymsg/clearmsg?cattype="+this._cattype_);
 			Map<String, Object> _params = new TreeMap<String,Object>();
 			
 			ProviderCaller<Result> caller = mapp.getCaller();
 			return caller.delete(_url,_params, Result.class);
		}

		@Override
		public void render(Result result)
		{ 
			// A null result does nothing; otherwise, unless the token check leads to a logout, the
			// page counter is reset and the list reloads.
			if(result!=null)
			{
				if(this.isTokenInvalid(result) && UserLogonShow())
				{
					_execute_logout();
				}
				else
				{
					if(result!=null)
					{  
						//成功后刷新页面
	 					page_num = 0;
						execute_unreadinfopager(5,page_num,true);
					} 
				}
			}
		}
	};
	
	
}
