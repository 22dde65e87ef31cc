/*
 * Lists articles written by the signed-in user, in pages, with a placeholder when there are none,
 * a back-to-top button and a link to a submission page. loadData adds ten sample items in debug
 * mode. Otherwise it sends a GET to the by-author docs endpoint with userid, sort, pagenum and
 * pagesize, and the callback turns each returned doc into a ResourceItem for ResourceAdapter.
 * pagenum is shared by the paging handlers: refresh sets it to zero, load more raises it, and a
 * failed request lowers it again. Each successful response also stores the submission address,
 * which the detail text opens later.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.wspace.widget.xlistview.XListView;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.persist.User;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ResourceClickHandler;
import com.valvifen.android.resource.adapter.ResourceAdapter;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.persist.ResourceItem;
import com.valvifen.android.resource.response.RspGetAuthorDocList;
import com.valvifen.android.resource.utility.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileMyArticleAcivity extends UBaseActivity implements
		XListView.IXListViewListener, IConfig {

	private static final Logger logger = LoggerFactory
			.getLogger(ProfileMyArticleAcivity.class);

	private Context context;

	private int pagenum = 0;
	private int pagesize = 10;
	/**
	 * Total article count from the last successful response; it decides whether pull-up loading
	 * stays enabled.
	 */
	private int totalCnt = 0;

	private User m_user;
	/**
	 * Null until a response with data arrives. After that it is the web URL opened when
	 * tv_show_detail is clicked.
	 */
	private String m_zhenggao_addr;

	private MyKidApplication m_application;
	private SmartClient m_smartclient;

	private LinearLayout ll_myarticle_null;
	private ImageView img_myartice_top;
	private XListView lv_myarticle;
	private TextView tv_show_detail;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private ArrayList<ResourceItem> items;
	private ResourceAdapter m_adapter;

	@Override
	public void prev(Bundle saveInstance) {
		super.prev(saveInstance);
		init(R.layout.activity_profilemyarticle);
		context = this;
		m_application = (MyKidApplication) getApplication();
		m_smartclient = new SmartClient(m_application);
		// When this is null, non-debug loads send no request and the list indicators are left as
		// they were.
		m_user = m_application.getUser_2();
		imageLoader = ImageLoader.getInstance();
		// The same placeholder drawable is used while loading, for an empty URI and on failure,
		// and images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_favorite_null)
				.showImageForEmptyUri(R.drawable.icon_favorite_null)
				.showImageOnFail(R.drawable.icon_favorite_null).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	@Override
	public void find() {
		ll_myarticle_null = (LinearLayout) findViewById(R.id.ll_myarticle_null);
		lv_myarticle = (XListView) findViewById(R.id.lv_myarticle);
		img_myartice_top = (ImageView) findViewById(R.id.img_myartice_top);
		tv_show_detail = (TextView) findViewById(R.id.tv_show_detail);
	}

	@Override
	public void bind() {
		lv_myarticle.setPullLoadEnable(true);
		// Both pull directions start enabled; each successful page then sets pull-up again.
		lv_myarticle.setPullRefreshEnable(true);
		lv_myarticle.setXListViewListener(this);
		lv_myarticle.setOnScrollListener(onScrollListener);
		lv_myarticle.setOnItemClickListener(onItemClickListener);
		img_myartice_top.setOnClickListener(onClickListener);
		tv_show_detail.setOnClickListener(onClickListener);
	}

	@Override
	public void rend() {
		setCenterTitle(R.string.profile_myarticle);
		setLeftImage(R.drawable.ic_main_title_back, onClickListener);

		items = new ArrayList<ResourceItem>();
		m_adapter = new ResourceAdapter(context, m_application, options,
				imageLoader, items, 4, true);
		lv_myarticle.setAdapter(m_adapter);

		loadData();
	}

	@Override
	public void destroy() {
	}

	@Override
	public void post() {

	}

	// 从数据源填充信息
	private void loadData() {

		// Debug loads ignore pagenum and never clear, so every refresh or pull-up appends ten more
		// sample items.
		if (m_application.isDebugMode()) {
			logger.info("debug");

			for (int i = 1; i <= 10; i++) {
				ResourceItem item = new ResourceItem(
						i, "资讯", "经验|教师素养|小班", 
						i % 2 == 0 ? "aaaa" : "",
						"资源" + i, System.currentTimeMillis(), 100,
						80, i % 2 == 0, "www.baidu.com", "weburl", 1, 1,
						"","www.baidu.com",
						new ArrayList<ResourceItem.PicItem>(), 
						0, 0, "doc", "", 1, "", "", "", i%2==0,"");
				m_adapter.addResource(item);
			}
			
			m_adapter.notifyDataSetChanged();
		} else {

			if (m_user != null) {
				// Request is sorted by newest, with the current page number and size.
				String url = m_application.getApisServerURL()+"/pskb/docs/byauthor";
				SmartParams params = new SmartParams();
				params.put("userid", m_user.getUserId());
				params.put("sort", "new");
				params.put("pagenum", pagenum);
				params.put("pagesize", pagesize);
				m_smartclient.get(url, params,
						new SmartCallback<RspGetAuthorDocList>() {

							@Override
							public void onSuccess(int statusCode,
									RspGetAuthorDocList result) {
								// With no data, the callback skips to stopping the indicators and
								// leaves the list unchanged.
								RspGetAuthorDocList.Data data = result.getData();
								if (data != null) {

									m_zhenggao_addr = data.getYuegaourl();
									logger.info("征稿地址:" + m_zhenggao_addr);
									totalCnt = data.getTotalcnt();
									// An empty result clears the list, shows the placeholder,
									// stops the list indicators and returns early.
									if (totalCnt == 0) {
										ll_myarticle_null
												.setVisibility(View.VISIBLE);
										m_adapter.clearResources();
										m_adapter.notifyDataSetChanged();
										lv_myarticle.stopLoadMore();
										lv_myarticle.stopRefresh();
										return;
									}

									List<RspGetAuthorDocList.DocItem> docs = data.getDocs();
									if (docs != null) {
										ll_myarticle_null
												.setVisibility(View.GONE);
										// 1.清理所有的数据
										if (pagenum == 0) {
											// Only the first page clears the adapter, so later
											// pages are appended after the loaded items.
											m_adapter.clearResources();
										}

										// Each doc becomes one item. After the loop, pull-up stays
										// enabled only while fewer items are loaded than totalCnt;
										// e.g. 20 of 25 keeps it on and 25 of 25 turns it off.
										for (RspGetAuthorDocList.DocItem docItem : docs) {
											// category
											List<String> allcats = docItem
													.getAllcats();
											// Category is the first of the doc's categories, or
											// empty when the list is null or empty.
											String category = "";
											if (allcats != null
													&& !allcats.isEmpty()) {
												category = allcats.get(0);
											}

											// icon url
											String iconUrl = docItem
													.getIconfile();

											ResourceItem item = new ResourceItem(
													docItem.getResid(),
													category, "",
													iconUrl,
													docItem.getTitle(),
													docItem.getUpdatetime(),
													docItem.getReadcnt(),
													docItem.getFavorcnt(),
													docItem.getMyfavorid() != 0,
													docItem.getWeburl(),
													// format 就是原来的resource format
													docItem.getFormat(),
													docItem.getMyfavorid(),
													docItem.getMyflowerid(),
													docItem.getContent(),
													docItem.getShareurl(),
													docItem.getPictures(),
													// 设置显示风格
													docItem.getShowstyle(),
													docItem.getDoctype(),
													docItem.getType(),
													docItem.getRedirect(),
													docItem.getAuthoruserid(),
													docItem.getAuthorname(),
													docItem.getAuthordescription(),
													docItem.getAuthoriconfile(),
													docItem.isIssubscribed(),
													docItem.getAuthorschool());

											m_adapter.addResource(item);
										}
								// 设置可以上拉加载
										lv_myarticle
												.setPullLoadEnable(m_adapter
														.getCount() < totalCnt);
										
										m_adapter.notifyDataSetChanged();
									}
								}
								// Reached whether or not data or docs were present, so the
								// indicators always stop after a response.
								lv_myarticle.stopLoadMore();
								lv_myarticle.stopRefresh();
								lv_myarticle.setRefreshTime(DateUtil.formateDate(
										System.currentTimeMillis(),
										"yyyy-MM-dd HH:mm:ss"));
							}

							@Override
							public void onFailure(int errorCode, String msg) {
								logger.info("fail");
								// Undoes the increment from onLoadMore so the next pull-up asks
								// for the same page again; a failed refresh keeps zero.
								if (pagenum > 0) {
									pagenum--;
								}
								// Every failure except error code 1006 shows the message as a long
								// toast.
								if (errorCode != 1006) {
									Toast.makeText(ProfileMyArticleAcivity.this, msg,
											Toast.LENGTH_LONG).show();
								}
								lv_myarticle.stopLoadMore();
								lv_myarticle.stopRefresh();
								lv_myarticle.setRefreshTime(DateUtil.formateDate(
										System.currentTimeMillis(),
										"yyyy-MM-dd HH:mm:ss"));
							}
						}, RspGetAuthorDocList.class, false,
						true);

			}
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long nrid) {

			final Object object = parent.getItemAtPosition(position);
			if (object != null) {
			    // The read colour is set with position - 1, while the item itself is looked up
			    // with the raw position through the parent.
			    ResourceClickHandler.setReadedColor(ProfileMyArticleAcivity.this, view, m_adapter, position-1);
				ResourceItem resource_item = (ResourceItem) object;
				ResourceClickHandler.proc_resource_click(ProfileMyArticleAcivity.this, resource_item);
			}
		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The top button hides at the first position. Further down, it appears only once at
			// least pagesize (10) items are loaded; with fewer, its visibility is left as it is.
			if (lv_myarticle.getFirstVisiblePosition() == 0) {
				img_myartice_top.setVisibility(View.GONE);
			} else if (m_adapter.getCount() >= pagesize) {
				img_myartice_top.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_bar_left_txt:
				finish();
				break;
			case R.id.img_myartice_top:
				// 滑动到顶部
				if (!lv_myarticle.isStackFromBottom()) {
					lv_myarticle.setStackFromBottom(true);
				}
				lv_myarticle.setStackFromBottom(false);
				img_myartice_top.setVisibility(View.GONE);
				break;

			case R.id.tv_show_detail:
				// A blank item carrying only the submission address and show style -1 is passed to
				// the shared click handler.
				ResourceItem item = new ResourceItem();
				item.setWebUrl(m_zhenggao_addr);
				item.setShowstyle(-1);
				ResourceClickHandler
						.proc_resource_click(ProfileMyArticleAcivity.this, item);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		// Page zero makes the next successful response clear the adapter before adding items.
		pagenum = 0;
		loadData();
	}

	@Override
	public void onLoadMore() {
		// Raised before the request; onFailure lowers it again if the request fails.
		pagenum++;
		loadData();
	}

}
