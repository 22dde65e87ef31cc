/*
 * Lists the authors the user subscribes to, fetched from the server four at a time, with
 * pull-to-refresh and pull-to-load-more. pagenum, pagesize and totalCnt are shared by the list
 * callbacks, the click handlers, the EventBus handlers and loadData. Every refresh path resets
 * pagenum to 0 before loading, load-more advances it, and the success callback compares totalCnt
 * with the loaded rows to decide whether more pages can be pulled. A header row and an empty-state
 * button open the add-subscription screen. A floating image brings the list back to its top.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cc.zuv.android.wspace.widget.xlistview.XListView;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.adapter.MySubScriptionAdapter;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.event.EnventSubScribeRefresh;
import com.valvifen.android.resource.event.EnventSubScribeState;
import com.valvifen.android.resource.persist.MySubScription;
import com.valvifen.android.resource.persist.ResourceItem;
import com.valvifen.android.resource.response.MySubscribedList;
import com.valvifen.android.resource.response.PSKBResourceList;
import com.valvifen.android.resource.utility.DateUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 我的订阅
 */
public class ProfileMySubscriptionActivity extends UBaseActivity implements XListView.IXListViewListener, IConfig {
	private static final Logger logger = LoggerFactory.getLogger(ProfileMySubscriptionActivity.class);
	private MyKidApplication m_application;
	private Context context;
	private ArrayList<MySubScription> subscriptions;
	private MySubScriptionAdapter m_adapter;
	private SmartClient m_smartclient;
	/**
	 * Zero-based page index sent to the server; a value of 0 also tells the success callback to
	 * replace the rows rather than append to them.
	 */
	private int pagenum = 0;
	/**
	 * Used both as the request page size and as the row count the adapter must reach before the
	 * back-to-top image can appear.
	 */
	private int pagesize = 4;
	/**
	 * Total number of subscriptions last reported by the server; compared with the adapter count
	 * to turn load-more on or off.
	 */
	private int totalCnt = 0;

	private XListView lv_mysubscription;
	private ImageView img_mysubscription;
	private LinearLayout ll_addsubscription;
	private Button bt_addsubscription;
	private Button bt_addsubscription_refresh;
	private LinearLayout ll_mysubscription_null;
	private LinearLayout ll_mysubscription_nonetwork;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		this.init(R.layout.activity_profilemysubscription);
		// Registered here and unregistered in destroy, so the two onEventMainThread handlers
		// receive refresh events only between those calls.
		EventBus.getDefault().register(this);

		m_application = ((MyKidApplication) getApplication());
		m_smartclient = new SmartClient(m_application);
		context = this;
	}

	@Override
	public void find() {
		lv_mysubscription = (XListView) this.findViewById(R.id.lv_mysubscription);
		img_mysubscription = (ImageView) this.findViewById(R.id.img_mysubscription);
		bt_addsubscription = (Button) this.findViewById(R.id.bt_addsubscription);
		bt_addsubscription_refresh = (Button) this.findViewById(R.id.bt_addsubscription_refresh);
		ll_mysubscription_null = (LinearLayout) this.findViewById(R.id.ll_mysubscription_null);
		ll_mysubscription_nonetwork = (LinearLayout) this.findViewById(R.id.ll_mysubscription_nonetwork);
	}

	@Override
	public void bind() {
		lv_mysubscription.setPullLoadEnable(true);
		lv_mysubscription.setPullRefreshEnable(true);
		lv_mysubscription.setXListViewListener(this);
		lv_mysubscription.setOnScrollListener(onScrollListener);

		img_mysubscription.setOnClickListener(onClickListener);
		bt_addsubscription.setOnClickListener(onClickListener);
		bt_addsubscription_refresh.setOnClickListener(onClickListener);
	}

	@Override
	public void rend() {
		this.setCenterTitle(R.string.profile_mysubscription);
		this.setLeftImage(R.drawable.ic_main_title_back, onClickListener);
		// Inflated against the list but not attached to it, so that addHeaderView can add it. Its
		// add-subscription row shares the click listener with the other buttons.
		View headview = getLayoutInflater().inflate(R.layout.head_profilemysubscription, lv_mysubscription, false);
		lv_mysubscription.addHeaderView(headview);
		ll_addsubscription = (LinearLayout) headview.findViewById(R.id.ll_addsubscription);
		ll_addsubscription.setOnClickListener(onClickListener);
		subscriptions = new ArrayList<MySubScription>();
		m_adapter = new MySubScriptionAdapter(context, subscriptions, m_application);
		lv_mysubscription.setAdapter(m_adapter);

		loadData();
	}

	@Override
	public void post() {

	}

	@Override
	public void destroy() {
		EventBus.getDefault().unregister(this);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The retry button on the no-network layout reloads from the first page.
			case R.id.bt_addsubscription_refresh:
				pagenum = 0;
				loadData();
				break;
			case R.id.img_mysubscription:
				// Switching stack-from-bottom on and then off is how this button brings the list
				// back to its first rows; the image is hidden because the list is then at its top.
				if (!lv_mysubscription.isStackFromBottom()) {
					lv_mysubscription.setStackFromBottom(true);
				}
				lv_mysubscription.setStackFromBottom(false);
				img_mysubscription.setVisibility(View.GONE);
				break;
			case R.id.ll_addsubscription:
			case R.id.bt_addsubscription:
				Intent intent = new Intent(context, ProfileAddSubscriptionActivity.class);
				startActivity(intent);
				break;
			case R.id.main_title_bar_left_txt:
				finish();
				break;
			}
		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// At the top the image is always hidden. Away from the top it is shown only once at
			// least pagesize (4) rows are loaded. With fewer rows it keeps whatever visibility it
			// had.
			if (lv_mysubscription.getFirstVisiblePosition() == 0) {
				img_mysubscription.setVisibility(View.GONE);
			} else {
				if (m_adapter.getCount() >= pagesize) {
					img_mysubscription.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	private void loadData() {
		// Debug mode skips the network and appends five sample subscriptions, each holding two
		// sample documents. It then stops both pull indicators as a real load would. Nothing is
		// cleared first and pagenum is ignored, so each refresh or load-more adds five more rows.
		if (m_application.isDebugMode()) {
			logger.info("debug");
			ArrayList<MySubScription> m_subscriptions = new ArrayList<MySubScription>();

			ArrayList<ResourceItem> list = new ArrayList<ResourceItem>();
			for (int i = 1; i <= 2; i++) {
				ResourceItem item = new ResourceItem(i, "资讯", "经验|教师素养|小班", i % 2 == 0 ? "aaaa" : "",
						"资源" + i, System.currentTimeMillis(), 100, 80, i % 2 == 0,
						"http://c.hiphotos.baidu.com/image/pic/item/eaf81a4c510fd9f98db59264272dd42a2834a419.jpg",
						"weburl", 1, 1, "", "www.baidu.com", new ArrayList(), 0, 0, "doc", "", 1,
						"", "", "", i % 2 == 0, "");
				list.add(item);
			}

			String imageurl = "http://c.hiphotos.baidu.com/image/pic/item/eaf81a4c510fd9f98db59264272dd42a2834a419.jpg";
			for (int i = 0; i < 5; i++) {
				ArrayList<String> alltags = new ArrayList<String>();
				alltags.add("测试数据");

				List<ResourceItem.PicItem> pictures = new ArrayList<ResourceItem.PicItem>();
				pictures.add(new ResourceItem.PicItem("http://www.baidu.com", "测试"));
				List<String> allcats = new ArrayList<String>();
				allcats.add("测试数据");

				ArrayList<PSKBResourceList.DocItem> docitems = new ArrayList<PSKBResourceList.DocItem>();
				for (int j = 0; j < 2; j++) {
					PSKBResourceList.DocItem docitem = new PSKBResourceList.DocItem(1, 1, 1, alltags, 1, 1, "标题",
							new Date().getTime(), "http://www.baidu.com", "测试", allcats, "http://www.baidu.com", "",
							"", 1, 1, "doc", "http://www.baidu.com", 0, 0, "", pictures, "");
					docitems.add(docitem);
				}
				MySubScription mysubscription = new MySubScription(1, 1, imageurl, "小板凳", "小板凳实验幼儿园", "这家伙很懒，什么也没留下",
						2, 0, docitems);
				m_subscriptions.add(mysubscription);
			}

			m_adapter.addSubscriptions(m_subscriptions);
			m_adapter.notifyDataSetChanged();
			lv_mysubscription.stopLoadMore();
			lv_mysubscription.stopRefresh();
			lv_mysubscription.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
			return;
		}
		// The banner changes only when the connection state and its current visibility disagree;
		// the request below is sent either way.
		if (!m_application.isConnected() && ll_mysubscription_nonetwork.getVisibility() == View.GONE) {
			ll_mysubscription_nonetwork.setVisibility(View.VISIBLE);
		} else if (m_application.isConnected() && ll_mysubscription_nonetwork.getVisibility() == View.VISIBLE) {
			ll_mysubscription_nonetwork.setVisibility(View.GONE);
		}
		String url = new StringBuilder().append(m_application.getApisServerURL()).append("/pskb/subscribe/authors/mine")
				.toString();

		SmartParams params = new SmartParams();
		params.put("pagenum", pagenum);
		params.put("pagesize", pagesize);
		m_smartclient.get(url, params, new SmartCallback<MySubscribedList>() {

			@Override
			public void onSuccess(int statusCode, MySubscribedList result) {
				MySubscribedList.Data data = result.getData();
				// Only a response whose data and item list are both present updates the rows, the
				// total and the pull indicators.
				if (data != null && data.getItems() != null) {
					totalCnt = data.getTotalcnt();
					// A total count of 0 shows the empty state, turns off load-more and clears
					// earlier adapter rows.
					if (totalCnt == 0) {
						if (ll_mysubscription_null.getVisibility() == View.GONE) {
							ll_mysubscription_null.setVisibility(View.VISIBLE);
						}
						m_adapter.clearSubscriptions();
						m_adapter.notifyDataSetChanged();
						lv_mysubscription.setPullLoadEnable(false);

					} else {
						if (ll_mysubscription_null.getVisibility() == View.VISIBLE) {
							ll_mysubscription_null.setVisibility(View.GONE);
						}
						// A first-page load clears the old rows so that a refresh replaces the
						// list instead of appending to it.
						if (pagenum == 0) {
							m_adapter.clearSubscriptions();
						}

						ArrayList<MySubScription> m_subscriptions = data.getItems();
						m_adapter.addSubscriptions(m_subscriptions);

						// Example: with totalCnt 10, pages 0 and 1 give 8 rows, and 8 < 10 keeps
						// load-more on. Page 2 then adds 2 more, and since 10 is not < 10,
						// load-more is turned off.
						lv_mysubscription.setPullLoadEnable(m_adapter.getCount() < totalCnt ? true : false);
						m_adapter.notifyDataSetChanged();
					}

					lv_mysubscription.stopLoadMore();
					lv_mysubscription.stopRefresh();
					lv_mysubscription.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(),
							"yyyy-MM-dd HH:mm:ss"));
				}
			}

			@Override
			public void onFailure(int statusCode, String message) {
				logger.info("fail");
				// Page 0 is never decremented, so a failed refresh stays on the first page.
				if (pagenum > 0) {
					pagenum--;
				}
				// Status 1006 is only logged; any other failure also shows the server message in a
				// toast.
				if (statusCode != 1006) {
					Toast.makeText(ProfileMySubscriptionActivity.this, message, Toast.LENGTH_LONG).show();
				}
				// The indicators are stopped on failure too, so a pull never stays stuck in its
				// loading state after an error.
				lv_mysubscription.stopLoadMore();
				lv_mysubscription.stopRefresh();
				lv_mysubscription.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
			}

		}, MySubscribedList.class, false, true);
	}

	@Override
	public void onRefresh() {
		pagenum = 0;
		loadData();
	}

	@Override
	public void onLoadMore() {
		// The page number is advanced before loading and rolled back on failure, so a failed
		// page is asked for again on the next pull.
		pagenum++;
		loadData();
	}

	public void onEventMainThread(EnventSubScribeRefresh res) {
		// A refresh event always restarts from the first page, which also clears the old rows on
		// success.
		pagenum = 0;
		loadData();
	}

	public void onEventMainThread(EnventSubScribeState res) {
		// A null event or an author user id of 0 is ignored; any other id reloads the list from
		// the first page.
		if (res != null && res.getAuthoruserid() != 0) {
			pagenum = 0;
			loadData();
		}
	}

}
