/*
 * Shows a paged list of one user's articles, seeded from a per-user cache and then refreshed from
 * the server. Each request goes through execute_getResources, which starts a ProviderConnector
 * task that feeds the listener's preload, loading and render steps in turn. render merges the page
 * into the adapter, works out the next page number and fills the share fields. Sharing resolves
 * the avatar image's redirect on a worker thread, then passes the result to safeHandler so the
 * share dialog opens from handlerlistener.
 */
package com.valvifen.android.resource.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.ViewRenderCommonActivity;
import cc.zuv.android.ui.ViewRenderHandlerListener;
import cc.zuv.ios.support.httpconn.HttpConn;
import cc.zuv.ios.support.httpconn.IHttpConn;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.adapter.ResourceAdapter;
import com.valvifen.android.resource.ui.persist.MyArticlesData;
import com.valvifen.android.resource.ui.result.MyArticlesResult;
import com.valvifen.android.resource.ui.view.CEmptyView;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.ShareSDKUtils;
import com.valvifen.android.widget.clistview.CListView;
import com.mob.tools.utils.UIHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//我的文章页面
public class MyArticlesActivity extends CBaseCommonActivity {
	private static final Logger logger = LoggerFactory.getLogger(MyArticlesActivity.class); 

	/**
	 * Prefix for the cache key; the user id is appended, so each user's list is stored under its
	 * own key.
	 */
	private static final String CACAHE_NAME = "my_articles"; // 缓存名称
	
	private TitleBar tb_myarticles;
	private CListView lv_myarticles;
	private CMessageView ld_myarticles;
	private CEmptyView ev_myarticles_list;
	private ImageView iv_myarticles_top;

	/**
	 * Stays 0 when the intent has no "userid" extra, and every load path skips the request in that
	 * case.
	 */
	private long userId;
	
	/**
	 * Codes handled by PlatListener.handleMessage; the image codes below go to handlerlistener
	 * instead, so each set only needs distinct values within itself.
	 */
	private static final int SHARE_CALLBACK_MSG_CANCEL = 0x11;
	private static final int SHARE_CALLBACK_MSG_COMPLETE = 0x12;
	private static final int SHARE_CALLBACK_MSG_ERROR = 0x13;

	private static final int SHARE_IMAGE_CALLBACK_MSG_SUCCESS = 0x1011;
	private static final int SHARE_IMAGE_CALLBACK_MSG_FAILURE = 0x1012;

	private ResourceAdapter madapter;

	/**
	 * Zero-based index of the next page to request; pull-to-refresh resets it and render
	 * recomputes it from the adapter count.
	 */
	private int pageNum = 0;
	private int pageSize = 10;

	/**
	 * Filled from the last successful response, so the empty-view link does nothing until a page
	 * has loaded.
	 */
	private String m_zhenggao_addr = "";
	
	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		
		// The SDK is initialised here so it is ready before any share dialog is shown.
		ShareSDK.initSDK(this); // 初始化分享sdk
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_myarticles;
	}
	
	@Override
	public void find(){
		tb_myarticles = (TitleBar) getView(R.id.title_bar);
		ld_myarticles = (CMessageView) getView(R.id.loading);
		lv_myarticles = (CListView) getView(R.id.lv_myarticles);
		iv_myarticles_top = (ImageView) getView(R.id.iv_myarticles_top);
		ev_myarticles_list = (CEmptyView) getView(R.id.ev_myarticles_list);
	}
	
	@Override
	public void bind(){
		tb_myarticles.setBtnLeftOnclickListener(onClickListener);

		lv_myarticles.setOnItemClickListener(onItemClickListener);
		lv_myarticles.setOnRefreshListener(onRefreshListener);
		lv_myarticles.setOnLoadListener(onLoadMoreListener);	
		lv_myarticles.setOnCustomScrollListener(onCustomScrollListener);

		iv_myarticles_top.setOnClickListener(onClickListener);
		ld_myarticles.setOnRefreshListener(onClickListener);
		ev_myarticles_list.setOnRefreshListener(onClickListener);

		// action_exec_share's worker thread posts to this handler, so a share only works once bind
		// has run.
		safeHandler = new ViewRenderCommonActivity.SafeHandler(_container_, handlerlistener);
	}
	
	@Override
	public void rend(){
		userId = getIntent().getLongExtra("userid", 0);
		
		tb_myarticles.setVisibility(View.VISIBLE, View.GONE);
		// Comparing with the logged-in user's id chooses both the title and which empty-state
		// message is shown.
		tb_myarticles.setTitleText((userId == mapp.getUserId_2()) ? R.string.user_articles : R.string.homepage_item_article);
		tb_myarticles.setBtnLeftImage(R.mipmap.public_title_back);
		
		if(userId == mapp.getUserId_2()){
			ev_myarticles_list.setMessage(getString(R.string.user_myarticles_nodata), getString(R.string.user_myarticles_hint), getString(R.string.user_myarticles_click));
		}else{
			ev_myarticles_list.setMessage(getString(R.string.user_otherarticles_nodata));
		}

		// The cached list is shown at once so the screen is not blank while the first page loads;
		// with userId 0 it stays empty.
		List<Resource> mlist = new ArrayList<Resource>();
		if (userId != 0) {
			mlist = mapp.CacheLoad(CACAHE_NAME + userId, Resource.class);
		}
		
		madapter = new ResourceAdapter(_context_, _container_, mapp, mlist, true, false);
		lv_myarticles.setAdapter(madapter);	
	}

	@Override
	public void post(){
		loadData();
	}

	@Override
	public void _destroy() {
		super._destroy();
		// Cancels the running page task and the logout task; cancel_loaddata does the same.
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
		if (userId != 0) {
			// refresh is true here, so the result replaces the adapter contents rather than
			// appending to them.
			execute_getResources(userId, pageNum, true);
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.title_left_btn: // 标题事件
				MyArticlesActivity.this.finish();
				break;
			case R.id.title_right_btn:
				action_exec_share();
				break;
			case R.id.iv_myarticles_top: // 回到头部
				// Switching the stack direction on and then off makes the list lay out again from
				// its first item, which brings it back to the top.
				if(!lv_myarticles.isStackFromBottom()){
					lv_myarticles.setStackFromBottom(true);
				}
				lv_myarticles.setStackFromBottom(false);
				iv_myarticles_top.setVisibility(View.GONE);
				break;
			case R.id.bt_reload: // 重新加载
				loadData();
				break;
			case R.id.tv_emptyview_click: // 空数据点击事件
				if(StringUtils.NotEmpty(m_zhenggao_addr)){
					ViewerShow(m_zhenggao_addr, false, "", false, false, -1, -1, 12);
				}
				break;
			default:
				break;
			}
		}		
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object object = parent.getItemAtPosition(position);
			if(object != null){
				final Resource resource = (Resource) object;			
				// The item is marked read and its row recoloured before the matching viewer is
				// opened.
				setResRead(resource.getResid(), mapp.getUserId_2()); 
				setReadedColor(_context_, view, resource); // 设置已读
				switch(resource.getDoctype()) {
					case 0://文章
						ViewerShow(resource.getWeburl(), false, resource.getTitle(), true, (resource.getAuthoruserid() != 0), resource.getResid(), -1, 1);
						break;
					case 2://专辑
						SeriesShow(resource.getTitle(), resource.getResid(), -1);
						break;
					case 5://链接
						ViewerShow(resource.getWeburl(), false, resource.getTitle(), true, false, resource.getResid(), -1, 5);
						break;
					case 6://微课
						WeiKeDetailShow(resource.getResid(), -1);
						break;	
					default:
						// Unknown doctypes open only when the item has a web url.
						if(StringUtils.NotEmpty(resource.getWeburl())){
							ViewerShow(resource.getWeburl(), 12);
						}
						break;
				}
				postPageClickEvent(view);
			}
		}
	};

	// 滚动listview事件
	private CListView.OnCustomScrollListener onCustomScrollListener = new CListView.OnCustomScrollListener(){
		@Override
		public void onScrollStateChanged(AbsListView pView, int pScrollState) {
			// The button hides at the top and appears only once the list holds at least pageSize
			// items, so a list shorter than one page never shows it.
			if(lv_myarticles.getFirstVisiblePosition() ==0){
				iv_myarticles_top.setVisibility(View.GONE);
			} else if(madapter.getCount() >= pageSize){
				iv_myarticles_top.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	// 下拉刷新监听器
	private CListView.OnRefreshListener onRefreshListener = new CListView.OnRefreshListener(){
		@Override
		public void onRefresh() {
			if(userId != 0){
				// Load-more is enabled again because a short page may have turned it off earlier.
				lv_myarticles.setCanLoadMore(true);
				pageNum = 0;
				execute_getResources(userId, pageNum, true); // 执行加载
			}
		}
	};

	// 加载更多监听器
	private CListView.OnLoadMoreListener onLoadMoreListener = new CListView.OnLoadMoreListener(){
		@Override
		public void onLoadMore() {
			if(userId != 0){
				// refresh is false, so render appends the page to the list.
				execute_getResources(userId, pageNum, false); // 执行加载
			}
		}
	};

	// 获取数据任务监听器
	private boolean loading = false;
	/**
	 * The loading flag above is set in execute_getResources and cleared only at the start of
	 * render, so it stops requests from overlapping.
	 */
	private Listener<MyArticlesResult> listener = new Listener<MyArticlesResult>() {
		// These are per-request copies set in preload, so render works with the page and mode of
		// its own request and not the outer pageNum.
		private int pagenum;
		private boolean refresh;
		private long userid;

		@Override
		public void preload(Object... args) throws ZuvException {
			// Expects exactly (Long, Integer, Boolean) in the order execute_getResources passes
			// them; any other order fails the casts below.
			if (args == null || args.length != 3)
				throw new ZuvException("参数错误.", 16);

			userid = (Long) args[0];
			pagenum = (Integer) args[1];
			refresh = (Boolean) args[2];
		}

		@Override
		public MyArticlesResult loading() throws ZuvException {
			String _url = mapp.getApisURL("/pskb/docs/byauthor");
			// A TreeMap keeps the parameters sorted by key; pagesize is read from the activity's
			// field.
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("userid", userid);
			_params.put("pagenum", pagenum);
			_params.put("pagesize", pageSize);
			_params.put("sort", "new");

			ProviderCaller<MyArticlesResult> caller = mapp.getCaller();
			return caller.get(_url, _params, MyArticlesResult.class);
		}

		@Override
		public void render(MyArticlesResult result) {
			loading = false;
			// When items are already present from the cache or earlier pages, the empty view and
			// message view are hidden before the result is handled.
			if (madapter.getCount() > 0) {
				ev_myarticles_list.hide();
				hide();
			}
			
			// 加载完成刷新视图
			if (refresh) {
				lv_myarticles.onRefreshComplete();
			} else {
				lv_myarticles.onLoadMoreComplete();
			}
			
			if (null != result) {
				// An invalid token logs out only if the login screen is shown; any other failure
				// toasts the server's description.
				if (isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();
				} else if (!result.isSuccess()) {
					toast(result.getDescription());
				} else {
					hide();
					if (result.getData() == null) {
						if (pagenum == 0) {
							ev_myarticles_list.show();
						}
					} else {
						MyArticlesData data = result.getData();
						m_zhenggao_addr = data.getYuegaourl();
						// Each share field falls back to generic text, or to a fixed image, when
						// the response leaves it empty.
						_share_title = StringUtils.NotEmpty(data.getNickname()) ? data.getNickname() + "的个人主页" : "TA的个人主页";
						_share_content = StringUtils.NotEmpty(data.getSchoolname()) ? data.getSchoolname() : !TextUtils.isEmpty(data.getDescription()) ? data.getDescription() : "幼师宝典作者";
						_share_url = data.getAuthorshareurl();
						_share_imageurl = StringUtils.NotEmpty(data.getIconfile()) ? mapp.getImageURL(data.getIconfile(), 1, 96, 96)
								: "http://img.portal.example/2015/11/DBCC044F-A2E6-3C8A-7A3E-FB179B66FBB7.png";
						// 准备数据
						List<Resource> docs = data.getDocs();
						// Only non-empty pages are cached, and each one overwrites the same key,
						// so the cache holds the most recently fetched page.
						if (docs.size() > 0) {
							mapp.CacheSave(CACAHE_NAME + userid, docs); // 保存个人文章缓存
						} else if (pagenum == 0) {
							ev_myarticles_list.show();
						}
						if (refresh) {
							madapter.replaceAll(docs);
							madapter.notifyDataSetChanged();
						} else {
							madapter.addAll(docs);
							madapter.notifyDataSetChanged();
						}

						// 保存下一页页码值
						int listCount = madapter.getCount();
						// Rounds up to the next page index, e.g. 25 items with pageSize 10 gives
						// 25%10=5, so 2+1=3, and 20 items gives 2.
						pageNum = (listCount % pageSize == 0 ? listCount / pageSize : listCount / pageSize + 1);
						// A page shorter than pageSize turns off load-more; a full page keeps it
						// on even if the next request comes back empty.
						lv_myarticles.setCanLoadMore(docs.size() >= pageSize);
					}
				}
			}
		}
	};

	AsyncTask<Object, Void, MyArticlesResult> task_getResources;
	protected void execute_getResources(long userid, int pageNum, boolean refresh) {
		// While a request is running, a new one is dropped, not queued.
		if(!loading){
			loading = true;
			listener.setMessageView(ld_myarticles);		
			task_getResources = new ProviderConnector<MyArticlesResult>(_context_, listener).execute(userid, pageNum, refresh);
		}
	}

	protected void destory_getResources() {
		if (task_getResources != null) {
			logger.debug("runing : " + (task_getResources.getStatus() == AsyncTask.Status.RUNNING));
			// cancel(true) lets the running task be interrupted as well as stopped from
			// delivering.
			task_getResources.cancel(true);
		}
	}

	private String _share_title;
	private String _share_content;
	private String _share_url;
	private String _share_imageurl;

	private ViewRenderCommonActivity.SafeHandler safeHandler;
	private ViewRenderHandlerListener handlerlistener = new ViewRenderHandlerListener(){
		@Override
		public void handleMessage(Message msg) {
			// On success the redirect target becomes the share image; on failure the share url is
			// passed in the image argument.
			switch (msg.what) {
			case SHARE_IMAGE_CALLBACK_MSG_SUCCESS:
				String imageurl = (String) msg.obj;
				ShareSDKUtils.showShare(new PlatListener(), _context_, _share_title, _share_content, imageurl, _share_url);
				break;
			case SHARE_IMAGE_CALLBACK_MSG_FAILURE:
				ShareSDKUtils.showShare(new PlatListener(), _context_, _share_title, _share_content, _share_url, _share_url);
				break;
			default:
				break;
			}
		}
	};

	private void action_exec_share() {
		// Users who are logged out or anonymous are sent to the login screen instead of sharing.
		if (mapp.isLogin() && !mapp.isAnonyLogin()) {
			if (StringUtils.IsEmpty(_share_title)) {
				_share_title = "我的分享";
			}
			if (StringUtils.IsEmpty(_share_content)) {
				_share_content = _share_title;
			}
			if (StringUtils.IsEmpty(_share_url)) {
				_share_url = "http://www.portal.example";
			}
			if (StringUtils.IsEmpty(_share_imageurl)) {
				_share_imageurl = "http://www.portal.example/img/logo.png";
			}
			new Thread() {
				public void run() {
					try {
						// A HEAD request that does not follow redirects, so the Location header of
						// the image url can be read.
						IHttpConn.Response response = HttpConn.connect(_share_imageurl).followRedirects(false).head();
						int status = response.statusCode();
						// Only 301 and 302 count as success; any other status or an IOException
						// takes the failure path.
						if (status == 301 || status == 302) { // 默认不跟随 location 跳转
							String url = response.header("Location");
							safeHandler.obtainMessage(SHARE_IMAGE_CALLBACK_MSG_SUCCESS, url).sendToTarget();
						} else {
							safeHandler.obtainMessage(SHARE_IMAGE_CALLBACK_MSG_FAILURE).sendToTarget();
						}
					} catch (IOException e) {
						safeHandler.obtainMessage(SHARE_IMAGE_CALLBACK_MSG_FAILURE).sendToTarget();
					}
				}
			}.start();
		} else {
			UserLogonShow();
		}
	}

	// *************************分享监听******************************/
	private class PlatListener implements PlatformActionListener, Handler.Callback {
		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
			logger.info("onComplete");
			Message msg = new Message();
			msg.what = SHARE_CALLBACK_MSG_COMPLETE;
			msg.obj = platform;
			UIHandler.sendMessage(msg, this);
		}

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			logger.info("onError");
			// Logs the failure's message before the error toast is posted.
			logger.error(throwable.getMessage());
			Message msg = new Message();
			msg.what = SHARE_CALLBACK_MSG_ERROR;
			msg.obj = platform;
			UIHandler.sendMessage(msg, this);
		}

		@Override
		public void onCancel(Platform platform, int action) {
			logger.info("onCancel");
			Message msg = new Message();
			msg.what = SHARE_CALLBACK_MSG_CANCEL;
			msg.obj = platform;
			UIHandler.sendMessage(msg, this);
		}

		@Override
		public boolean handleMessage(Message msg) {
			logger.info("handleMessage");
			switch (msg.what) {
			case SHARE_CALLBACK_MSG_CANCEL:
				toast("用户取消");
				break;
			case SHARE_CALLBACK_MSG_COMPLETE:
				toast("分享成功");
				break;
			case SHARE_CALLBACK_MSG_ERROR:
				toast("分享失败");
				break;
			default:
				break;
			}
			// Returns true for every message, marking it handled.
			return true;
		}
	}

}
