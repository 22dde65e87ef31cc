/*
 * Shows one author's profile: a header with the author's details and a subscribe toggle, then a
 * paged, pull-to-refresh list of that author's documents. The author id and name arrive as intent
 * extras, and rend starts two independent requests: one for the author info, which builds and adds
 * the header view, and one for the first page of documents. pagenum, totalCnt and the adapter's
 * item list work together across refresh and load-more, with page 0 replacing the list and later
 * pages appending to it. Subscription changes update subscribestate and subchanged, and leaving
 * through the title back button or the BACK key broadcasts the new state on EventBus. The activity
 * also listens for those events from other screens.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.wspace.widget.imagemask.CircleImageView;
import cc.zuv.android.wspace.widget.ui.extextview.ExpandableTextView;
import cc.zuv.android.wspace.widget.xlistview.XListView;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.persist.User;
import com.valvifen.android.common.response.Result;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ResourceClickHandler;
import com.valvifen.android.resource.adapter.ResourceAdapter;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.event.EnventSubScribeState;
import com.valvifen.android.resource.persist.ResourceItem;
import com.valvifen.android.resource.response.AuthorInfo;
import com.valvifen.android.resource.response.PSKBResourceList;
import com.valvifen.android.resource.response.SubScribeResult;
import com.valvifen.android.resource.utility.DateUtil;
import com.valvifen.android.resource.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own XListView refresh and load-more listener, so onRefresh and onLoadMore below
 * drive loadData.
 */
public class ProfileAuthorActivity extends UBaseActivity implements XListView.IXListViewListener, IConfig {

	private static final Logger logger = LoggerFactory.getLogger(ProfileMyArticleAcivity.class);
	
	private XListView lv_author;
	private ImageView img_author_top;
	private LinearLayout ll_author_null;
	private MyKidApplication m_application;
	private SmartClient m_smartclient;
	
	private ResourceAdapter m_adapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private DisplayImageOptions options_head;
	private ArrayList<ResourceItem> items;
	private TextView tv_author_name;
	private TextView tv_subscribe;
	private ExpandableTextView expand_text_view;
	
	private Context context;
	/**
	 * Zero-based page index sent to the server; 0 means the next successful response replaces the
	 * list instead of appending.
	 */
	private int pagenum = 0;
	private int pagesize = 10;
	/**
	 * Author whose profile is shown; stays 0 if the intent carries no WEBVIEW.AUTHOR_ID extra.
	 */
	private long authoruserid = 0;
	private boolean subscribestate = false;
	/**
	 * Set once a subscribe or cancel succeeds, or a matching event arrives, so the back paths know
	 * to broadcast the state.
	 */
	private boolean subchanged = false;
	private String authorname;
	private CircleImageView ci_headportrait;
	/**
	 * Created only when the author info loads, in the same step that attaches the subscribe click
	 * listener, so the subscription callbacks that use it can only run after it exists.
	 */
	private Handler handler;
	private static final int SUBSCRIBE_SUCCESS = 0x666;
	private static final int SUBSCRIBE_FAIL = 0x888;
	
	/**
	 * Server-reported total number of the author's documents, used to decide whether load-more
	 * stays enabled.
	 */
	private int totalCnt = 0;
	
	@Override
	public void prev(final Bundle savedInstanceState) 
	{
		super.prev(savedInstanceState);
		
		init(R.layout.activity_profileauthor);
		// Paired with the unregister in destroy; the subscription must exist for onEventMainThread
		// to receive state changes.
		EventBus.getDefault().register(this);
		
		m_application = (MyKidApplication)getApplication();
		m_smartclient = new SmartClient(m_application);
		context = this;
	}
	
	@Override
	public void find() 
	{
		lv_author = (XListView)findViewById(R.id.lv_author);
		img_author_top = (ImageView)findViewById(R.id.img_author_top);
		ll_author_null = (LinearLayout)findViewById(R.id.ll_author_null);
	}

	@Override
	public void bind() 
	{
		// Relies on the views looked up in find.
		lv_author.setPullLoadEnable(true);
        lv_author.setPullRefreshEnable(true);
        lv_author.setXListViewListener(this);
        lv_author.setOnScrollListener(onScrollListener);
        lv_author.setOnItemClickListener(onItemClickListener);
        img_author_top.setOnClickListener(onClickListener);
	}

	@Override
	public void rend() 
	{
		// Must run before the requests below, which build their URLs and parameters from
		// authoruserid.
		getIntentData();
		setCenterTitle(authorname);
		
		setLeftImage(R.drawable.ic_main_title_back, onClickListener);
		
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_favorite_null)
			.showImageForEmptyUri(R.drawable.icon_favorite_null)
			.showImageOnFail(R.drawable.icon_favorite_null)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
		options_head = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_logon_usernull)
		.showImageForEmptyUri(R.drawable.ic_logon_usernull)
		.showImageOnFail(R.drawable.ic_logon_usernull)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		items = new ArrayList<ResourceItem>();
		// The adapter shares the items list and both image settings, so items loaded later appear
		// through the adapter's own add and clear calls.
		m_adapter = new ResourceAdapter(context, m_application, options, imageLoader, items, 4, true);
		lv_author.setAdapter(m_adapter);
		// The author header and the document page load in parallel; either may finish first.
		loadAuthorData();
		loadData();
		
	}

	private void getIntentData()
	{
		authoruserid = getIntent().getLongExtra("WEBVIEW.AUTHOR_ID", 0);
		authorname = getIntent().getStringExtra("WEBVIEW.AUTHOR_NAME");
	}
	
	@Override
	public void post() 
	{
	}

	@Override
	public void destroy() 
	{
		EventBus.getDefault().unregister(this);
	}
	
	private void loadData() 
	{

		// Debug mode skips the network and fills ten local sample items; even-numbered samples get
		// an icon and are flagged as favorites.
		if (m_application.isDebugMode())
		{
			logger.info("debug");
			for (int i = 1; i <= 10; i++) 
			{
				ResourceItem item = new ResourceItem(i, "资讯", 
						"经验|教师素养|小班",
						(i%2 == 0)? "aaaa":"", 
						"资源" + i, 
						System.currentTimeMillis(),
						100,
						80,
						i%2 == 0 ? true : false,
						"www.baidu.com",
						"weburl",
						1,
						1,
						"",
						"www.baidu.com",
						new ArrayList<ResourceItem.PicItem>(),
						0, 
						0, 
						"doc",
						"", 
						1,
						"", 
						"", 
						"", 
						(i%2 == 0)? true:false,
						"");			//"authorschool"
				m_adapter.addResource(item);
			}
			m_adapter.notifyDataSetChanged();
			lv_author.stopLoadMore();
			lv_author.stopRefresh();
			lv_author.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
		} 
		else
		{
			String url = m_application.getApisServerURL() + "/pskb/docs/byauthor";
			SmartParams params = new SmartParams();
			params.put("userid", authoruserid);
			params.put("sort", "new");	//new：按最新排序
			params.put("pagenum", pagenum);
			params.put("pagesize", pagesize);
			
			m_smartclient.get(url, params, new SmartCallback<PSKBResourceList>() 
			{
				
				@Override
				public void onSuccess(int statusCode, PSKBResourceList result) 
				{
					// A response with no data or no docs leaves the list unchanged and only ends
					// the refresh or load-more animation below.
					if((result.getData() != null) && (result.getData().getDocs() != null))
					{
						totalCnt = result.getData().getTotalcnt();
						if(totalCnt != 0)
						{
							if(ll_author_null.getVisibility() == View.VISIBLE)
							{
								ll_author_null.setVisibility(View.GONE);
							}
							
							// Page 0 comes from the first load or a refresh, so the old list is
							// cleared before the new page is added.
							if(pagenum == 0)
								m_adapter.clearResources();
							
							List<PSKBResourceList.DocItem> docs = result.getData().getDocs();
							for(PSKBResourceList.DocItem doc:docs)
							{
								String firstCatName = "";
								List<String> allcats = doc.getAllcats();
								// Only the first category of each document is kept, as its top
								// category; a document with none gets an empty string.
								if(allcats!=null&&!allcats.isEmpty())
								{
									firstCatName = allcats.get(0);
								}
								
								String iconUrl = doc.getIconfile();
								
								ResourceItem item = new ResourceItem(doc.getResid(),
										firstCatName,	//"topcat"
										"",	//"tagcats"
										iconUrl, //"iconfile"
										doc.getTitle(), //"title"
										doc.getUpdatetime(), //"updatetime"
										doc.getReadcnt(),	//"readcnt"
										doc.getFavorcnt(),//"favorcnt"
										(doc.getMyfavorid() == 0)? false : true,//"isfavor"
										doc.getWeburl(),	//"weburl"
										doc.getFormat(),	//"format"
										doc.getMyfavorid(),//myfavorid 非零说明该文档已经收藏
										doc.getMyflowerid(), //"myflowerid"
										doc.getContent(),//"content"
										doc.getShareurl(),//"shareurl"
										doc.getPictures(),//"pictures"
										doc.getShowstyle(),
										doc.getDoctype(),
										doc.getType(),
										doc.getRedirect(),
										doc.getAuthoruserid(), //"authoruserid"
										doc.getAuthorname(), //"authorname"
										doc.getAuthordescription(), //"authordescription"
										doc.getAuthoriconfile(), 
										doc.isIssubscribed(),
										doc.getAuthorschool());
										m_adapter.addResource(item);
							}
							
							// Load-more stays on while fewer items are shown than the server
							// total, e.g. totalCnt 23 with pagesize 10 gives 10, 20, then 23
							// items, and load-more turns off after the third page.
							lv_author.setPullLoadEnable(m_adapter.getCount() < totalCnt);
	
							m_adapter.notifyDataSetChanged();
						}
						else
						{
							// A zero total shows the empty-state layout and turns off load-more,
							// since there is nothing further to page through.
							if(ll_author_null.getVisibility() == View.GONE)
							{
								ll_author_null.setVisibility(View.VISIBLE);
							}
							lv_author.setPullLoadEnable(false);
						}
						
					}
					
					lv_author.stopLoadMore();
					lv_author.stopRefresh();
					lv_author.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
				}
				
				@Override
				public void onFailure(int statusCode, String message) {
					logger.info("fail");
					if(pagenum > 0)
						pagenum--;
					// Failures with status 1006 are logged but not shown to the user; every other
					// status is shown as a toast.
					if(statusCode != 1006)
					{
						Toast.makeText(context, message, Toast.LENGTH_LONG).show();
					}
					lv_author.stopLoadMore();
					lv_author.stopRefresh();
					lv_author.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
				}
			}, PSKBResourceList.class, false, true);
		
		}
	}
	
	private void loadAuthorData()
	{
		String url = m_application.getApisServerURL() + "/um/users/" + authoruserid + "/authorinfo";
		m_smartclient.get(url,new SmartCallback<AuthorInfo>()
		{

			@Override
			public void onSuccess(int statusCode, AuthorInfo result)
			{
				// A null data block leaves the list without an author header and the subscribe
				// button never appears.
				AuthorInfo.Data data = result.getData();
				if(data != null)
				{
					// The header is inflated with the list as parent but not attached, then added
					// as a list header at the end of this block.
					View headview = getLayoutInflater().inflate(R.layout.head_author, lv_author,false);
					ci_headportrait = (CircleImageView)headview.findViewById(R.id.ci_headportrait);
					tv_subscribe = (TextView) headview.findViewById(R.id.tv_author_subscribe);
					expand_text_view = (ExpandableTextView) headview.findViewById(R.id.expand_text_view);
					tv_author_name = (TextView)headview.findViewById(R.id.tv_author_name);
					
					User m_user = m_application.getUser_2();
					if(m_user != null)
					{	
						tv_subscribe.setVisibility(m_user.getUserId() == (data.getUserid()) ? View.GONE : View.VISIBLE);
					}
					
					// The expandable text is built as an optional school line, the description or
					// a fallback string, and, only when the author's contacts are public, one line
					// per non-empty QQ, WeChat and e-mail value.
					StringBuffer sb = new StringBuffer();
					
					if(!StringUtil.isNullOrEmpty(data.getSchoolname()))
					{
						sb.append(data.getSchoolname() + "\n");
					}
					
					String description = !StringUtil.isNullOrEmpty(data.getDescription()) ? data.getDescription(): getString(R.string.author_description_bull);
					sb.append(description);
					
					if(data.isIspub())
					{
						sb.append("\n");
						if(!StringUtil.isNullOrEmpty(data.getQq()))
							sb.append("QQ: " + data.getQq() + "\n");
						if(!StringUtil.isNullOrEmpty(data.getWx()))
							sb.append("微信: " + data.getWx() + "\n");
						if(!StringUtil.isNullOrEmpty(data.getEmail()))
							sb.append("E-mail: " + data.getEmail());
					}
					expand_text_view.setText(sb.toString());
					
					String nickname = !StringUtil.isNullOrEmpty(data.getNickname()) ? data.getNickname() : "";
					tv_author_name.setText(nickname);
					
					// With no icon file the placeholder is set as the background; otherwise the
					// icon URL is resolved through the application and loaded with the head image
					// settings.
					if(StringUtil.isNullOrEmpty(data.getIconfile()))
					{
						ci_headportrait.setBackgroundResource(R.drawable.ic_logon_usernull);
					}
					else
					{
						String imageurl =  m_application.getFileURL(data.getIconfile(), 1);
						imageLoader.displayImage(imageurl, ci_headportrait, options_head);
					}
					
					// Starts from the server's subscription state; the label and colour always
					// follow subscribestate.
					subscribestate = data.isIssubscribed();
					tv_subscribe.setText((!subscribestate)?"订阅":"取消订阅");
					tv_subscribe.setTextColor(getResources().getColor((!subscribestate)?R.color.subscribe_true:R.color.subscribe_false));
					tv_subscribe.setOnClickListener(onClickListener);
					// This later call sets the final visibility: hidden but still taking space
					// when the author id equals the application's getUserId_2 value.
					tv_subscribe.setVisibility(authoruserid != (m_application.getUserId_2()) ? View.VISIBLE : View.INVISIBLE);
					
					// Runs on the thread that created it, which is the thread running this
					// callback, so each subscription result re-applies the label and colour there.
					handler = new Handler()
					{
						@Override
						public void handleMessage(Message msg) 
						{
							switch (msg.what) 
							{
								case SUBSCRIBE_SUCCESS:
									subscribestate = true;
									break;
								case SUBSCRIBE_FAIL:
									subscribestate = false;
									break;
							}
							tv_subscribe.setText((!subscribestate)?"订阅":"取消订阅");
							tv_subscribe.setTextColor(getResources().getColor((!subscribestate)?R.color.subscribe_true:R.color.subscribe_false));
						}
					};
					
					lv_author.addHeaderView(headview);
				}				
			}
			
			@Override
			public void onFailure(int statusCode, String message) 
			{
				logger.info("fail");
				if(statusCode != 1006)
				{
					Toast.makeText(context, "获取作者信息失败：" + message, Toast.LENGTH_LONG).show();
				}
			}
		},AuthorInfo.class, false);
	}
	
	/**
	 * Sends a one-element author id list; success counts only if the returned items include this
	 * same id.
	 */
	private void subscribe(final long authoruserid)
	{
		String url = m_application.getApisServerURL() + "/pskb/subscribe/authors";
		SmartParams params = new SmartParams();
		ArrayList<Long> authoruseridlist = new ArrayList<Long>();
		authoruseridlist.add(authoruserid);
		params.put("authoruseridlist", authoruseridlist);
		
		m_smartclient.post(url, params, new SmartCallback<SubScribeResult>() {
			
			@Override
			public void onSuccess(int statusCode, SubScribeResult result) 
			{
				if(result.getData() != null)
				{
					ArrayList<SubScribeResult.subscribeitem> subitem = result.getData().getItems();
					for(SubScribeResult.subscribeitem subscribeItem:subitem)
					{
						if(subscribeItem.getAuthoruserid() == authoruserid)
						{
							subchanged = true;
							subscribestate = true;
							// The author id is attached to the message but the handler reads only
							// msg.what.
							handler.obtainMessage(SUBSCRIBE_SUCCESS, authoruserid).sendToTarget();
						}
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, String message) 
			{
				logger.info("fail");
				if(statusCode != 1006)
				{
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				}
				
			}
		} ,SubScribeResult.class, false, true);
	}
	
	private void cancelsubscribe(final long authoruserid)
	{
		// Cancelling uses a DELETE on the author's path; any successful response is taken as
		// unsubscribed.
		String url = m_application.getApisServerURL() + "/pskb/subscribe/authors/" + authoruserid;
		m_smartclient.delete(url, new SmartCallback<Result>() {
			@Override
			public void onSuccess(int statusCode, Result result) 
			{
				subchanged = true;
				subscribestate = false;
				handler.obtainMessage(SUBSCRIBE_FAIL, authoruserid).sendToTarget();
			}
		
			@Override
			public void onFailure(int statusCode, String message) 
			{
				logger.info("fail");
				if(statusCode != 1006)
				{
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				}
			}
		}, Result.class);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Object obj = parent.getItemAtPosition(position);
			if (obj == null)
			{
				return;
			}
			
			//未读变已读
			ResourceClickHandler.setReadedColor(ProfileAuthorActivity.this, view, m_adapter, position-2);
			
			ResourceItem res = (ResourceItem) obj;
			ResourceClickHandler.proc_resource_subscribe_click(ProfileAuthorActivity.this, res);
		}
	};
	
	//listview 停止滚动时，根据位置显示或隐藏回到顶部按钮
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() 
	{
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// 如果已经显示第一条数据，应该隐藏 button
				if(lv_author.getFirstVisiblePosition() == 0)
				{
					img_author_top.setVisibility(View.GONE);
				}
				else
				{
					// The top button is shown only once at least a full page (10 items) is loaded;
					// with fewer it keeps whatever visibility it had.
					if(m_adapter.getCount() >= pagesize)
					{
						img_author_top.setVisibility(View.VISIBLE);
					}
				}				
				break;
	
			default:
				break;
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) 
		{
			
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			switch (v.getId()) 
			{
				case R.id.main_title_bar_left_txt:
					// Broadcasts only when the state changed here, so other screens showing this
					// author can refresh their subscribe state.
					if(subchanged)
					{
						EventBus.getDefault().post(new EnventSubScribeState(authoruserid, subscribestate));
					}
					finish();
					break;
				case R.id.img_author_top:
					// Toggling stack-from-bottom on and off makes the list lay itself out again
					// from its first row, which jumps back to the top.
					if(!lv_author.isStackFromBottom())
					{
						lv_author.setStackFromBottom(true);
					}
					lv_author.setStackFromBottom(false);
					img_author_top.setVisibility(View.GONE);
					break;
				case R.id.tv_author_subscribe:
					// Visitors who are neither logged in nor logged in through a third party are
					// sent to the logon screen instead of toggling.
					if(!m_application.isUserLogined() && !m_application.isThirdLogined())
					{
						startActivity(new Intent(context, UserLogonActivity.class));
         			}
         			else
         			{
         				// The current state picks the request: subscribed means cancel, otherwise
         				// subscribe.
         				if(subscribestate)
            			{
         					cancelsubscribe(authoruserid);
            			}
            			else
            			{
            				subscribe(authoruserid);
            			}
         			}
					
					break;
			}
			
		}
	};


	@Override
	public void onRefresh() {
		// Resetting to page 0 makes the success handler clear the list before adding the fresh
		// first page.
		pagenum = 0;
		loadData();
	}

	@Override
	public void onLoadMore() {
		// pagenum is increased before the request and is rolled back if the request fails, so
		// the next load-more asks for the same page again.
		pagenum++;
		loadData();
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Mirrors the title back button so the hardware BACK key also broadcasts a changed
		// subscription state before the default handling closes the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(subchanged)
			{
				EventBus.getDefault().post(new EnventSubScribeState(authoruserid, subscribestate));
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@SuppressWarnings("unused")
	public void onEventMainThread(EnventSubScribeState res) 
	{
		if(res != null)
		{
			// Ignores events for other authors, id 0, or a state already held; the last check also
			// drops this activity's own broadcast, whose state always equals its current one.
			if((res.getAuthoruserid() != 0) && (res.getAuthoruserid() == authoruserid) && (res.isSubscribestate() != subscribestate))
			{
				// Marking the change means this screen re-broadcasts the new state when the user
				// leaves it.
				subchanged = true;
				subscribestate = res.isSubscribestate();
				// handler exists only once the author info has been loaded
				if(handler != null)
				{
					handler.obtainMessage(!subscribestate ? SUBSCRIBE_FAIL:SUBSCRIBE_SUCCESS, authoruserid).sendToTarget();
				}
			}
		}
	}
}
