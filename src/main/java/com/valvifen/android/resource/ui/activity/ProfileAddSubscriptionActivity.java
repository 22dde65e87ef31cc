/*
 * Shows a paged, pull-to-refresh list of authors from the server and lets the user subscribe to or
 * unsubscribe from each one. loadData requests page pagenum of size pagesize and either replaces
 * or appends to the adapter's rows; onRefresh and onLoadMore only set pagenum before calling it.
 * Subscribe and cancel requests report success through the handler, which changes the matching
 * items' flag, redraws the list and sets subchanged. subchanged is also set by subscription-state
 * events, and when it is set, leaving by the back key or the title back button posts an
 * EnventSubScribeRefresh event on the EventBus.
 */
package com.valvifen.android.resource.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cc.zuv.android.wspace.widget.xlistview.XListView;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.persist.User;
import com.valvifen.android.common.response.Result;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.event.EnventSubScribeRefresh;
import com.valvifen.android.resource.event.EnventSubScribeState;
import com.valvifen.android.resource.response.SubScribeResult;
import com.valvifen.android.resource.response.SubscribeAuthor;
import com.valvifen.android.resource.utility.DateUtil;
import com.valvifen.android.resource.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 添加订阅关注列表
 */
public class ProfileAddSubscriptionActivity extends UBaseActivity implements
		XListView.IXListViewListener, IConfig {

	private static final Logger logger = LoggerFactory
			.getLogger(ProfileMySubscriptionActivity.class);

	private MyKidApplication m_application;
	private SmartClient m_smartclient;
	private User m_user;
	private Context context;

	private XListView lv_addsubscription;
	private ImageView img_myartice_top;
	private ZuvAdapter<SubscribeAuthor.SubscribeAuthorItem> adapter;
	private LinearLayout ll_addsubscription_null;
	private DisplayImageOptions options;
	/**
	 * List passed to the adapter's constructor in rend; the handler and onEventMainThread search
	 * it by author id and change the subscribed flag in place.
	 */
	private ArrayList<SubscribeAuthor.SubscribeAuthorItem> items;
	// 分页
	private int pagenum = 0;
	/**
	 * Page size sent with every list request, with pagenum as the zero-based page index; the
	 * scroll listener also uses it as the minimum item count before showing the top image.
	 */
	private int pagesize = 10;

	/**
	 * Handler message codes: SUBSCRIBE_SUCCESS marks an author subscribed, and SUBSCRIBE_FAIL
	 * marks it unsubscribed and is sent after a cancel succeeds.
	 */
	private static final int SUBSCRIBE_SUCCESS = 1638;
	private static final int SUBSCRIBE_FAIL = 2184;
	/**
	 * Set once any subscription flag in this list changes; read when leaving the screen to decide
	 * whether to post EnventSubScribeRefresh.
	 */
	private boolean subchanged = false;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case SUBSCRIBE_SUCCESS:
				subchanged = true;
				// msg.obj carries the boxed author id; every item with that id is updated, so
				// duplicate rows for one author all change.
				long authoruserid = (Long) msg.obj;
				int size = items.size();
				for (int i = 0; i < size; i++) {
					if (items.get(i).getAuthoruserid() == authoruserid) {
						items.get(i).setIssubscribed(true);
					}
				}
				adapter.notifyDataSetChanged();
				break;
			case SUBSCRIBE_FAIL:
				subchanged = true;
				long m_authoruserid = (Long) msg.obj;
				int m_size = items.size();
				for (int i = 0; i < m_size; i++) {
					if (items.get(i).getAuthoruserid() == m_authoruserid) {
						items.get(i).setIssubscribed(false);
					}
				}
				adapter.notifyDataSetChanged();
				break;
			}

		};
	};

	/**
	 * Total reported by the server on the last successful list load; compared with
	 * adapter.getCount() to decide whether loading more stays enabled.
	 */
	private long totalCnt = 0;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_profileaddsubscription);
		// Pairs with the unregister in destroy; while registered, onEventMainThread receives
		// EnventSubScribeState events.
		EventBus.getDefault().register(this);

		m_application = (MyKidApplication) this.getApplication();
		m_smartclient = new SmartClient(m_application);

		// m_user may be null, in which case convert leaves the subscribe button's visibility
		// unchanged.
		m_user = m_application.getUser_2();
		context = this;
	}

	@Override
	public void find() {
		lv_addsubscription = (XListView) findViewById(R.id.lv_addsubscription);
		img_myartice_top = (ImageView) findViewById(R.id.img_myartice_top);
		ll_addsubscription_null = (LinearLayout) findViewById(R.id.ll_addsubscription_null);

	}

	@Override
	public void bind() {
		lv_addsubscription.setPullLoadEnable(true);
		lv_addsubscription.setPullRefreshEnable(true);
		lv_addsubscription.setXListViewListener(this);
		lv_addsubscription.setOnScrollListener(onScrollListener);
		img_myartice_top.setOnClickListener(onClickListener);
		lv_addsubscription.setOnItemClickListener(onItemClickListener);
	}

	@Override
	public void rend() {
		setCenterTitle(R.string.profile_addsubscription);
		setLeftImage(R.drawable.ic_main_title_back, onClickListener);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_logon_usernull)
				.showImageForEmptyUri(R.drawable.ic_logon_usernull)
				.showImageOnFail(R.drawable.ic_logon_usernull).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		items = new ArrayList<SubscribeAuthor.SubscribeAuthorItem>();
		adapter = new ZuvAdapter<SubscribeAuthor.SubscribeAuthorItem>(context, items,
				R.layout.item_profileaddsubscription) {

			// Fills one row: an avatar URL from the icon file name or the default avatar, then the
			// name, the description or a fallback string, the school name or an empty string, and
			// the subscribe button.
			@Override
			public void convert(final ZuvViewHolder helper,
					final SubscribeAuthor.SubscribeAuthorItem item, int position) {
				if (!StringUtil.isNullOrEmpty(item.getIconfile())) {
					String imageurl = m_application.getFileURL(item.getIconfile(), 1);
					helper.setImageResource(R.id.img_addsrc_iconfile, imageurl, options);
				} else
					helper.setImageResource(R.id.img_addsrc_iconfile,
							R.drawable.ic_logon_usernull);

				helper.setText(R.id.tv_addsrc_name, item.getAuthorname());
				String description ;
				if (!StringUtil.isNullOrEmpty(item.getDescription())) {
					description = item.getDescription();
				}else {
					description = getString(R.string.author_description_bull);
				}
				
			
				
				helper.setText(R.id.tv_aaddsrc_description,description);
				helper
						.setText(
								R.id.tv_aaddsrc_schoolname,
								item.getSchoolname() != null ? item.getSchoolname()
										: "");

				// Hides the subscribe button on the row whose author id equals the logged-in
				// user's id.
				if (m_user != null) {
					helper.setVisible(R.id.tv_addsrc_subscribe,
							item.getAuthoruserid() != m_user.getUserId());
				}
				// Subscribed rows show 取消订阅 (cancel subscription) in subscribe_false color; the
				// others show 订阅 (subscribe) in subscribe_true color.
				helper.setText(R.id.tv_addsrc_subscribe,
						item.isIssubscribed() ? "取消订阅" : "订阅");
				helper.setTextColor(
						R.id.tv_addsrc_subscribe,
						getResources().getColor(
								!item.isIssubscribed() ? R.color.subscribe_true
										: R.color.subscribe_false));

				helper.setOnClickListener(R.id.tv_addsrc_subscribe,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// With neither a normal nor a third-party login, the logon screen
								// opens and no request is sent. Otherwise the current flag picks
								// cancel or subscribe, and the flag changes only after the server
								// answers.
								if (!m_application.isUserLogined()
										&& !m_application.isThirdLogined()) {
									startActivity(new Intent(context,
											UserLogonActivity.class));
								} else if (item.isIssubscribed()) {
									cancelsubscribe(item.getAuthoruserid());
								} else {
									subscribe(item.getAuthoruserid());
								}
							}
						});
			}
		};

		lv_addsubscription.setAdapter(adapter);
		// pagenum is still 0 here, so this first load replaces the adapter's contents.
		loadData();
	}

	@Override
	public void post() {

	}

	@Override
	public void destroy() {
		EventBus.getDefault().unregister(this);
	}

	private void loadData() {
		// In debug mode no request is sent and only a log line is written.
		if (m_application.isDebugMode()) {
			logger.info("debug");
		} else {

			String url = new StringBuilder().append(m_application.getApisServerURL())
				.append("/pskb/subscribe/authors/all").toString();
			SmartParams params = new SmartParams();
			params.put("pagenum", pagenum);
			params.put("pagesize", pagesize);
			m_smartclient.get(url, params, new SmartCallback<SubscribeAuthor>() {

				@Override
				public void onSuccess(int statusCode, SubscribeAuthor result) {
					SubscribeAuthor.Data data = result.getData();
					if (data != null && data.getItems() != null) {
						totalCnt = data.getTotalcnt();
						// An empty result set shows the empty view and turns off loading more.
						if (totalCnt == 0) {
							if (ll_addsubscription_null.getVisibility() == View.GONE)
								ll_addsubscription_null.setVisibility(View.VISIBLE);
							lv_addsubscription.setPullLoadEnable(false);
						} else {
							if (ll_addsubscription_null.getVisibility() == View.VISIBLE)
								ll_addsubscription_null.setVisibility(View.GONE);

							ArrayList<SubscribeAuthor.SubscribeAuthorItem> m_items = data
									.getItems();

							// Page 0 replaces the rows and later pages append. For example, with
							// pagesize 10 and totalCnt 25, pages 0, 1 and 2 give 10, 20 and 25
							// items. Load more stays on after the first two pages and turns off
							// once 25 < 25 is false.
							if (pagenum == 0) {
								adapter.replaceAll(m_items);
								lv_addsubscription
										.setPullLoadEnable(adapter.getCount() < totalCnt);
							} else {
								adapter.addAll(m_items);
								lv_addsubscription
										.setPullLoadEnable(adapter.getCount() < totalCnt);
							}
						}
					}
					// Both indicators are stopped whichever gesture started the load, and the
					// refresh time is stamped with the current time.
					lv_addsubscription.stopLoadMore();
					lv_addsubscription.stopRefresh();
					lv_addsubscription
							.setRefreshTime(DateUtil.formateDate(
									System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
				}

				@Override
				public void onFailure(int statusCode, String message) {
					logger.info("fail");
					if (pagenum > 0)
						pagenum--;
					// Status 1006 fails without a message; every other failure shows the server
					// message as a toast.
					if (statusCode != 1006)
						Toast.makeText(context, message, Toast.LENGTH_LONG).show();
					lv_addsubscription.stopLoadMore();
					lv_addsubscription.stopRefresh();
					lv_addsubscription
							.setRefreshTime(DateUtil.formateDate(
									System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
				}
			}, SubscribeAuthor.class, false, true);
		}
	}

	//订阅
	private void subscribe(final long authoruserid){
		// Posts the single author id as a one-element authoruseridlist. Success is signalled only
		// when the returned items include that id, so a response without it, or with null data,
		// leaves the row unchanged.
		String url = new StringBuilder().append(m_application.getApisServerURL())
				.append("/pskb/subscribe/authors").toString();
		SmartParams params = new SmartParams();
		ArrayList<Long> authoruseridlist = new ArrayList<Long>();
		authoruseridlist.add(authoruserid);
		params.put("authoruseridlist", authoruseridlist);
		m_smartclient.post(url, params, new SmartCallback<SubScribeResult>() {
			
			@Override
			public void onSuccess(int statusCode, SubScribeResult result) {
				if(result.getData()!=null){
					ArrayList<SubScribeResult.subscribeitem> subitem = result.getData().getItems();
					for (SubScribeResult.subscribeitem subscribeitem2 : subitem) {
						if(subscribeitem2.getAuthoruserid() == authoruserid){
							handler.obtainMessage(SUBSCRIBE_SUCCESS, authoruserid).sendToTarget();
						}
					}
				} 
			}
			
			@Override
			public void onFailure(int statusCode, String message) {
				logger.info("fail");
				if (statusCode != 1006)
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		}, SubScribeResult.class, false, true);
	}
	
	//取消订阅
	private void cancelsubscribe(final long authoruserid){
		// Sends a DELETE with the author id appended to the path; any success response marks the
		// author unsubscribed, without checking the body.
		String url = new StringBuilder().append(m_application.getApisServerURL())
				.append("/pskb/subscribe/authors/").append(authoruserid).toString();
		
		m_smartclient.delete(url, new SmartCallback<Result>() {
			
			@Override
			public void onSuccess(int statusCode, Result result) {
				handler.obtainMessage(SUBSCRIBE_FAIL, authoruserid).sendToTarget();
			}
			
			@Override
			public void onFailure(int statusCode, String message) {
				logger.info("fail");
				if (statusCode != 1006)
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		}, Result.class);
	}
	
	@Override
	public void onRefresh() {
		// Resetting to page 0 makes loadData replace the list rather than append to it.
		pagenum = 0;
		loadData();
	}

	@Override
	public void onLoadMore() {
		// The page number is advanced before the request, and a failed load rolls it back.
		pagenum = pagenum + 1;
		loadData();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Title back button: posts the refresh event first if anything changed, then finishes.
			case R.id.main_title_bar_left_txt:
				if (subchanged) {
					EventBus.getDefault().post(new EnventSubScribeRefresh());
				}
				ProfileAddSubscriptionActivity.this.finish();
				break;
			case R.id.img_myartice_top:
				// Turns stackFromBottom on and then off, and hides the image; the scroll listener
				// shows the image again when the list is scrolled away from the first row.
				if (!lv_addsubscription.isStackFromBottom()) {
					lv_addsubscription.setStackFromBottom(true);
				}
				lv_addsubscription.setStackFromBottom(false);
				img_myartice_top.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Object obj = parent.getItemAtPosition(position);
			if (obj != null) {
				SubscribeAuthor.SubscribeAuthorItem res = (SubscribeAuthor.SubscribeAuthorItem) obj;

				// Rows with author id 0 do not open the author page; otherwise the id and name are
				// passed as extras.
				if (res != null && res.getAuthoruserid() != 0) {
					Intent intent = new Intent(context, ProfileAuthorActivity.class);
					intent.putExtra("WEBVIEW.AUTHOR_ID", res.getAuthoruserid());
					intent.putExtra("WEBVIEW.AUTHOR_NAME", res.getAuthorname());
					context.startActivity(intent);
				}
			}
		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The top image hides while the first row is visible. It appears only when the list
			// holds at least pagesize items, so a list shorter than one page never shows it.
			if (lv_addsubscription.getFirstVisiblePosition() == 0) {
				img_myartice_top.setVisibility(View.GONE);
			} else {
				if (adapter.getCount() >= pagesize) {
					img_myartice_top.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key: posts the refresh event if anything changed, then lets the default handling
		// close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& subchanged) {
			EventBus.getDefault().post(new EnventSubScribeRefresh());
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * EventBus calls this on the main thread for each posted EnventSubScribeState. Only items
	 * whose flag differs from the event's state are changed, so an event that matches the current
	 * state does not set subchanged.
	 */
	public void onEventMainThread(EnventSubScribeState res) {
		if (res != null && res.getAuthoruserid() != 0) {
			for (SubscribeAuthor.SubscribeAuthorItem subscribeAuthorItem : items) {
				if(subscribeAuthorItem.getAuthoruserid()==res.getAuthoruserid() 
						&& subscribeAuthorItem.isIssubscribed() != res.isSubscribestate()){
					subchanged = true;
					subscribeAuthorItem.setIssubscribed(res.isSubscribestate());
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
}
