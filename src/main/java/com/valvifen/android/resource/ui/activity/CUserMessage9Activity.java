/*
 * Shows a paged list of favorite messages for message category 3 and lets the user clear that
 * category on the server. The overridden hooks prev, find, bind, rend and post read the
 * notification id, look up views, attach listeners, build the list adapter and request the first
 * page. Every load goes through execute_unreadinfopager, which runs lstn_unreadinfotpager in an
 * AsyncTask. That listener's preload stores the arguments, loading calls "/mymsg/msginfo", and
 * render fills or appends the list. The shared page_num field is reset to 0 by post,
 * pull-to-refresh, the reload button and a finished clean, and load-more increments it.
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

public class CUserMessage9Activity extends CBaseCommonActivity
{
	private static final Logger logger = LoggerFactory.getLogger(CUserMessage9Activity.class);

	//控件加载
	private TitleBar _titlebar_;
	private CMessageView messageview;
	private CListView itemlistview;
	//列表适配器
	private ZuvAdapter<UserMessageUnreadInfoData.Item> itemadapter;
	//列表数据
	private List<UserMessageUnreadInfoData.Item> itemdata = new ArrayList<>();
	/**
	 * Notification id taken from the "notiid" intent extra, defaulting to 0. Only a positive value
	 * makes rend clear the notification.
	 */
	private int m_notiid;
	
	@Override
	public void prev(Bundle savedInstanceState)
	{
		super.prev(savedInstanceState);
		logger.trace("prev");

		m_notiid = getIntent().getIntExtra("notiid",0);
		logger.info("m_notiid="+m_notiid);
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

		// These pixel sizes serve as both width and height of the thumbnails requested in the
		// adapter's convert, for the favoriting user's avatar and for the resource icon.
		comment_logowidth = getResources().getDimensionPixelSize(R.dimen.user_message_comment_image_size);
		resource_logowidth = getResources().getDimensionPixelSize(R.dimen.user_message_resource_image_size);
	}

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
		//清除用户通知
		if(m_notiid>0) {
			// Removes the system notification, marks the matching PushMsg rows as read in the
			// local database, then posts a UIHotDotEvent so unread badges can refresh.
			mapp.notifierCancel(m_notiid);
			mapp.DbSave(PushMsg.class,"readed = 1","notiid = " + m_notiid);
			postEvent(new UIHotDotEvent(true));//通知用户通知数量的变化
		}
		
		_titlebar_.setVisibility(View.VISIBLE, View.VISIBLE);
		_titlebar_.setBtnLeftImage(R.mipmap.icon_titlebar_back);
		_titlebar_.setBtnRight(R.string.user_setting_clean);
		_titlebar_.setTitleText(R.string.user_message_favorite);
		
		// The adapter wraps itemdata. convert fills a row only when the item has docfavorinfo, and
		// skips any null docinfo, favorinfo or owner, so the views for those parts are not set for
		// that row.
		itemadapter = new ZuvAdapter<UserMessageUnreadInfoData.Item>(_context_, itemdata, R.layout.activity_usermessage7_item)
		{
			public void convert(ZuvViewHolder holder, final UserMessageUnreadInfoData.Item item)
			{
				int cattype = item.cattype;
				int objtype = item.objtype;
				long createtime = item.createtime;
				logger.info("cattype="+cattype+",objtype="+objtype+",createtime="+createtime);

				UserMessageUnreadInfoData.MyMsgDocFavorInfo docfavorinfo = item.docfavorinfo;
				if(docfavorinfo != null)
				{
					final UserMessageUnreadInfoData.DocInfo docinfo = docfavorinfo.resinfo;
					UserMessageUnreadInfoData.DocFavorInfo favorinfo = docfavorinfo.favorinfo;

					if(docinfo != null)
					{
						final int doctype = docinfo.doctype;
						final long resid = docinfo.resid;
						final String restitle = docinfo.restitle;//标题
						String resiconfile = docinfo.resiconfile;//图标路径
						final String url = docinfo.url;//跳转地址

						logger.info("DOC "+resid+","+restitle+","+resiconfile+","+doctype+","+url);

						// With an empty icon path the icon view is not touched in this call.
						if(StringUtils.NotEmpty(resiconfile)){
							String headurl = mapp.getImageURL(resiconfile,1,resource_logowidth,resource_logowidth);//使用缩略图
							holder.setImageResource((Activity) _container_, R.id.iv_doc_icon, headurl,R.mipmap.ic_message_resource_image);
						}
						holder.setText(R.id.tv_doc_title,restitle);
						//绑定事件
						holder.setOnClickListener(R.id.ll_docinfo, new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// Chooses a viewer by doctype: 0 is a document and 5 is an archive
								// (each needs a url or a positive resid), 2 is a series (needs
								// resid > 0), and 3 is a web page (needs a url). For example,
								// doctype 2 with resid 0 matches no branch, and the click does
								// nothing.
								if(doctype == 0 && (StringUtils.NotEmpty(url)||resid > 0)) {//文档
									ViewerShow(url,false,restitle,true,true,resid,-1,1);
								}else if(doctype == 2 && resid > 0){//专题
									SeriesShow(restitle,resid,-1);
								}else if(doctype == 3 && StringUtils.NotEmpty(url)){//网页
									ViewerShow(url,12);
								}else if(doctype == 5 && (StringUtils.NotEmpty(url)||resid > 0)) {//压缩包
									ViewerShow(url,false,restitle,true,false,resid,-1,5);
								}
							}
						});
					}
					if(favorinfo != null){
						if(favorinfo.owner != null)
						{
							UserMessageUnreadInfoData.RspBaseUserBrief comowner = favorinfo.owner;
							long userid = comowner.userid;
							String nickname = comowner.nickname;
							String headfile = comowner.headfile;

							long favorid = favorinfo.favorid;
							long favorcreatetime = favorinfo.createtime;

							logger.info("FAVORITE "+favorid+"  "+userid+","+nickname+","+headfile);

							// An empty head file gives an empty URL, so the default user logo
							// resource is what the avatar view ends up with.
							String commentheadurl = StringUtils.NotEmpty(headfile)?mapp.getImageURL(headfile,1,comment_logowidth,comment_logowidth):"";
							holder.setImageResource((Activity) _container_, R.id.ci_comment_avatar, commentheadurl,R.mipmap.icon_logo_user_default);
							holder.setText(R.id.tv_comment_from,nickname);
							holder.setText(R.id.tv_comment_time,DateUtil.getElapsedTime(favorcreatetime));
							// A favorite row has no text body or feedback, so both are hidden and
							// the favorite icon is shown in the content slot instead.
							holder.setVisible(R.id.tv_comment_content,false);
							holder.setImageResource(R.id.iv_comment_content, R.mipmap.ic_message_content_favorite);
							holder.setVisible(R.id.iv_comment_content,true);
							holder.setVisible(R.id.tv_comment_feedback,false);
						}
					}
				}
			}
		};
		itemlistview.setAdapter(itemadapter);
		itemlistview.setOnRefreshListener(new CListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh goes back to page 0 and turns load-more back on, because render turns it
				// off after a short or empty page.
				page_num = 0;
				itemlistview.setCanLoadMore(true);
				execute_unreadinfopager(3,page_num,true);
			}
		});
		itemlistview.setOnLoadListener(new CListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The page index is advanced before the request is made, so the next page is asked
				// for with the new value.
				page_num++;
				execute_unreadinfopager(3,page_num,false);
			}
		});
	}

	@Override
	public void post()
	{
		page_num = 0;
		execute_unreadinfopager(3,page_num,true);//page_num=0表示第一页
	}

	@Override
	public void _destroy()
	{
		super._destroy();
		// Cancels the latest list task and the latest clean task so their render does not run
		// against a destroyed screen.
		destroy_unreadinfopager();
		destroy_clean();
	}
	@Override
	public void cancel_loaddata() {
		destroy_unreadinfopager();
		destroy_clean();
	}
	
	private int comment_logowidth;
	private int resource_logowidth;

		/**
     * 监听器
     */
	private View.OnClickListener navbarlistener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				// bt_reload comes from the message view's refresh listener set in bind, and it
				// reloads from the first page.
				case R.id.bt_reload :
					page_num = 0;
					execute_unreadinfopager(3,page_num,true);
					break;
				case R.id.title_left_btn :
					action_exec_back();
					break;
				case R.id.title_right_btn :
					action_exec_clean();
					break;
			}
		}
	};
	//数据的监听器
	private Listener<UserMessageUnreadInfoResult> lstn_unreadinfotpager = new Listener<UserMessageUnreadInfoResult>() {
		// These fields hold the arguments from preload so that loading and render know which
		// category, page and mode the task is for.
		private int _cattype_;
		private int _pagenum_;
		private boolean _refresh_;

		@Override
		public void preload(Object... params) throws ZuvException {
			// Arguments must be exactly (cattype, pagenum, refresh) in that order, matching the
			// execute call in execute_unreadinfopager.
			if (params == null || params.length != 3) throw new ZuvException("参数错误.", 16);
			_cattype_ = (int) params[0];
			_pagenum_ = (int) params[1];
			_refresh_ = (boolean) params[2];
		}

		@Override
		public UserMessageUnreadInfoResult loading() throws ZuvException {
			// The query carries category, zero-based page number and PAGE_SIZE. The TreeMap keeps
			// the parameters sorted by key.
			String _url = mapp.getAuthURL("/mymsg/msginfo");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("cattype", _cattype_);
			_params.put("pagenum", _pagenum_);
			_params.put("pagesize", PAGE_SIZE);
			ProviderCaller<UserMessageUnreadInfoResult> caller = mapp.getCaller();
			return caller.get(_url, _params, UserMessageUnreadInfoResult.class);
		}

		@Override
		public void render(UserMessageUnreadInfoResult result) {
			// The refresh or load-more indicator is finished before the result is checked, so it
			// also stops when the result is null.
			loading_hide();
			if(_refresh_){
				itemlistview.onRefreshComplete();//刷新完毕
			}else{
				itemlistview.onLoadMoreComplete();//加载完毕
			}
			if (result != null) {
				// Logs out only when the token is invalid and UserLogonShow returns true.
				if (isTokenInvalid(result) && UserLogonShow()) {//Token过期，重新登录
					_execute_logout();
				} else {
					if (result.getData() != null) {
						// On refresh the old rows are cleared only when data came back, so a
						// refresh without data keeps the current list.
						if (_refresh_) itemadapter.clear();//下拉刷新，清空原有数据
						if (result.getData().msglist != null && result.getData().msglist.size() > 0) {
							itemadapter.addAll(result.getData().msglist);//不去重，直接追加
							itemadapter.notifyDataSetChanged();
							// A page shorter than PAGE_SIZE marks the end. With 8 per page, 5
							// items turn load-more off. A full 8 keeps it on, and if the next page
							// is empty the else branch turns it off and shows the no-data message.
							if(PAGE_SIZE > result.getData().msglist.size()){
								itemlistview.setCanLoadMore(false);//判断数据是否已加载完成
							}
						}else{
							itemlistview.setCanLoadMore(false);//判断数据是否已加载完成
							message("暂无数据");
						}
					} else {
						message("暂无数据");
					}
					// The message view is hidden only when the list has rows, so an empty list
					// keeps the message showing.
					if(itemadapter.getCount()>0) {
						hide();
					}
				}
			}
		}
	};

	//清空
	private Listener<Result> lstn_clean = new Listener<Result>() {
		private int _cattype_;

		@Override
		public void preload(Object... params) throws ZuvException {
			// Expects the category as the single argument, from execute_clean.
			if (params == null || params.length != 1) throw new ZuvException("参数错误.", 16);
			_cattype_ = (int) params[0];
		}

		@Override
		public Result loading() throws ZuvException {
			// The category travels in the query string, so the DELETE is sent with an empty
			// parameter map.
			String _url = mapp.getAuthURL("/mymsg/clearmsg?cattype="+_cattype_);
			Map<String, Object> _params = new TreeMap<String, Object>();
			ProviderCaller<Result> caller = mapp.getCaller();
			return caller.delete(_url, _params, Result.class);
		}

		@Override
		public void render(Result result) {
			if (result != null) {
				if (isTokenInvalid(result) && UserLogonShow()) {//Token过期，重新登录
					_execute_logout();
				} else {
					// Any non-null result that is not an expired token reloads the first page.
					if (result != null) {
						page_num = 0;
						execute_unreadinfopager(3,page_num,true);
					}
				}
			}
		}
	};

	public void action_exec_back()
	{
		// Posts a UIPostEvent naming MyMessageActivity and shows the container before this screen
		// finishes.
		postEvent(new UIPostEvent(MyMessageActivity.class));
		ContainerShow();
		finish();
	}

	public void action_exec_clean()
	{
		execute_clean(3);
	}

			/**
			 * The back key goes through action_exec_back and is consumed. Other keys go to the
			 * default handling.
			 */
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event)
			{
				boolean _bool_ = false;
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					action_exec_back();
					_bool_ = true;
		}else{
					_bool_ = super.onKeyDown(keyCode, event);
		}
		return _bool_;
	}

	//加载服务
	int PAGE_SIZE = 8;//每页8条记录
	/**
	 * Zero-based page index shared by every load path. Each reset path sets it to 0 before
	 * requesting.
	 */
	int page_num = 0;//页码

	//获取消息未读数量服务
	AsyncTask<Object, Void, UserMessageUnreadInfoResult> task_unreadinfopager;
	/**
	 * Each call creates a new task and replaces task_unreadinfopager, so the destroy methods
	 * cancel only the most recent one.
	 */
	protected void execute_unreadinfopager(int cattype,int pagenum,boolean refresh)
	{
		lstn_unreadinfotpager.setMessageView(messageview);
		task_unreadinfopager = new ProviderConnector<UserMessageUnreadInfoResult>(_context_, lstn_unreadinfotpager).execute(cattype,pagenum,refresh);
	}

	protected void destroy_unreadinfopager()
	{
		if (task_unreadinfopager != null)
		{
			logger.info("runing : " + (task_unreadinfopager.getStatus() == AsyncTask.Status.RUNNING));
			// cancel(true) lets the running request thread be interrupted. The status is logged
			// first.
			task_unreadinfopager.cancel(true);
		}
	}

	//清空服务
	AsyncTask<Object, Void, Result> task_clean;
	protected void execute_clean(int cattype)
	{
		// The category is the only execute argument, and lstn_clean's preload requires exactly
		// one.
		task_clean = new ProviderConnector<Result>(_context_, lstn_clean).execute(cattype);
	}

	protected void destroy_clean()
	{
		if (task_clean != null)
		{
			logger.info("runing : " + (task_clean.getStatus() == AsyncTask.Status.RUNNING));
			task_clean.cancel(true);
		}
	}
}
