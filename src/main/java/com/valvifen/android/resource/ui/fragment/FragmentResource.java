/*
 * A fragment that shows a paged feed of recommended resources under a header with a poster
 * carousel, a paged grid of resource categories and a recommended/hot tab switch. onCreateView
 * inflates the list and adapter, and onActivityCreated builds the header and starts the first
 * loads: categories, posters and page 0 of the feed. Feed pages come from SmartClient callbacks
 * that append to the shared ResourceAdapter and advance currentPageNum. Category data goes out on
 * the EventBus and comes back as an EventLoadResourceTypeRes, which triggers a rebuild of the grid
 * pages from the application's stored type list.
 */
package com.valvifen.android.resource.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.ui.ViewStack;
import cc.zuv.android.wspace.widget.imageindicator.AutoPlayManager;
import cc.zuv.android.wspace.widget.imageindicator.ImageIndicatorView;
import cc.zuv.android.wspace.widget.viewpagerindicator.CirclePageIndicator;
import cc.zuv.android.wspace.widget.xlistview.XListView;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.event.EventLoadResourceTypeRes;
import com.valvifen.android.common.event.EventResourceTypeReq;
import com.valvifen.android.common.persist.ResourceType;
import com.valvifen.android.common.response.PSKBResourceType;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ResourceClickHandler;
import com.valvifen.android.resource.adapter.ResourceAdapter;
import com.valvifen.android.resource.adapter.ResourceTypePageAdapter;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.persist.ResourceItem;
import com.valvifen.android.resource.response.PSKBResourceList;
import com.valvifen.android.resource.response.ResourcePostersLasest;
import com.valvifen.android.resource.ui.activity.ResourceSearchActivity;
import com.valvifen.android.resource.ui.activity.ResourceTypeActivity2;
import com.valvifen.android.resource.ui.widget.ResourceGridView;
import com.valvifen.android.resource.utility.DateUtil;
import com.valvifen.android.resource.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentResource extends UBaseFragment implements IConfig, XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private static final Logger logger = LoggerFactory.getLogger(FragmentResource.class);

	/**
	 * Number of feed rows asked for per request; the scroll listener also uses it as the row count
	 * needed before the back-to-top button appears.
	 */
	private static final int DEFAULT_PAGE_SIZE = 10;
	/**
	 * Number of category cells placed on each ViewPager page of the header grid.
	 */
	private final int DEFAULT_VIEWPAGER_PAGE_SIZE = 8;

	private View root;
	private XListView lv_resource;
	private ImageView img_resource_top;
	private ResourceAdapter list_adapter;
	private List<ResourceItem> list_items;

	private LayoutInflater m_inflater;
	private MyKidApplication m_application;
	private SmartClient m_smartclient;

	private LinearLayout headerView;
	private ResourceTypePageAdapter typePageAdapter;
	private ViewPager page_type;
	private List<View> pager_views;
	private LinearLayout search;
	private CirclePageIndicator page_indicator;
	/**
	 * Sort key sent with feed requests: empty for the recommended tab, where the parameter is
	 * omitted, and "hot" for the hot tab.
	 */
	private String m_sort = "";
	private View view_recommon, view_hot;
	private TextView tv_recommon, tv_hot;
	private ImageView iv_recommon_line, iv_hot_line;
	private View type_view;

	private List<ResourceType> grid_items;
	/**
	 * Number of pager pages built by the last refreshTypesUI call; the indicator is shown only
	 * when it exceeds one.
	 */
	private int vpages;

	private int totalCnt = 0;
	/**
	 * Index of the next feed page to request. It is reset to 0 on refresh or a tab switch and
	 * incremented after each non-empty page is received.
	 */
	private int currentPageNum = 0;

	private DisplayImageOptions options;
	private DisplayImageOptions options_list_img;

	/**
	 * Gate for category requests: true means a request may be sent. loadRemoteTypes clears it, and
	 * it is set again on request failure or when an EventLoadResourceTypeRes arrives, so only one
	 * request is in flight at a time.
	 */
	private boolean isTypesLoaded = true;

	private ImageIndicatorView indicate_view;
	/**
	 * Banner items from the last non-empty poster response; refreshBanner builds one view per
	 * item, and click positions index into this list.
	 */
	private List<ResourcePostersLasest.Item> bannerlist = null;
	/**
	 * Carousel driver from the last refreshBanner call, kept so it can be stopped before a
	 * replacement is created.
	 */
	private AutoPlayManager autoBrocastManager = null;
	/**
	 * Placeholder view in the header that is shown when the feed has no rows.
	 */
	private View ll_recommon_null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		logger.info("onCreateView");
		m_inflater = inflater;
		m_application = (MyKidApplication) getActivity().getApplication();

		m_smartclient = new SmartClient(m_application);

		// ADJUST_PAN makes the window pan rather than resize when the soft keyboard opens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		View root = initView(container);
		// Registration comes after initView, so event handlers never run before the list, adapter
		// and header fields exist; onDestroy undoes it.
		EventBus.getDefault().register(this);
		return root;
	}

	/**
	 * Builds the list and its adapter but not the header, because initHeaderUI needs lv_resource
	 * and list_adapter to exist first.
	 */
	private View initView(ViewGroup container) {
		root = m_inflater.inflate(R.layout.fragment_layout_resource, container, false);
		lv_resource = (XListView) root.findViewById(R.id.lv_resource);
		img_resource_top = (ImageView) root.findViewById(R.id.img_resource_top);
		lv_resource.setPullLoadEnable(true);
		lv_resource.setPullRefreshEnable(true);
		lv_resource.setXListViewListener(this);
		lv_resource.setOnItemClickListener(this);
		lv_resource.setOnScrollListener(onScrollListener);
		img_resource_top.setOnClickListener(this);

		// Plain cached options used for category icons and banner images.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

		// Options for list thumbnails, which show the same placeholder drawable while loading, for
		// an empty URI and on failure.
		options_list_img = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_favorite_null).showImageForEmptyUri(R.drawable.icon_favorite_null).showImageOnFail(R.drawable.icon_favorite_null).cacheInMemory(true).cacheOnDisk(true).build();

		list_items = new ArrayList<ResourceItem>();
		// list_items is handed to the adapter, and later additions and clears go through the
		// adapter's own methods.
		list_adapter = new ResourceAdapter(getActivity(), m_application, options_list_img, ImageLoader.getInstance(), list_items, 4, true);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		logger.info("onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// init search
		search = (LinearLayout) getActivity().findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_search = new Intent(getActivity(), ResourceSearchActivity.class);
				startActivity(intent_search);
			}
		});
		// Builds the header and issues the first network loads; it relies on lv_resource and
		// list_adapter from onCreateView.
		initHeaderUI();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page-view statistics: onPageStart here is paired with onPageEnd in onPause under the
		// same class name.
		MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Inflates the list header and wires the tabs, category pager and carousel, then attaches it
	 * to the list. It finishes by drawing any stored categories and requesting categories, posters
	 * and the first feed page.
	 */
	private void initHeaderUI() {
		pager_views = new ArrayList<View>();

		headerView = (LinearLayout) m_inflater.inflate(R.layout.fragment_layout_resource_list_type_header, lv_resource, false);
		view_recommon = headerView.findViewById(R.id.v_recommon);
		view_hot = headerView.findViewById(R.id.v_hot);
		tv_recommon = (TextView) headerView.findViewById(R.id.tv_recommon);
		tv_hot = (TextView) headerView.findViewById(R.id.tv_hot);
		iv_recommon_line = (ImageView) headerView.findViewById(R.id.iv_recommon_line);
		iv_hot_line = (ImageView) headerView.findViewById(R.id.iv_hot_line);
		// The recommended tab starts selected, matching the initial empty m_sort.
		tv_recommon.setTextColor(getResources().getColor(R.color.red));
		iv_recommon_line.setVisibility(View.VISIBLE);

		view_recommon.setOnClickListener(this);
		view_hot.setOnClickListener(this);

		ll_recommon_null = headerView.findViewById(R.id.ll_recommon_null);
		type_view = headerView.findViewById(R.id.type_view);
		page_type = (ViewPager) headerView.findViewById(R.id.page_type);
		page_indicator = (CirclePageIndicator) headerView.findViewById(R.id.cpi_page_indicator);
		page_indicator.setPageColor(getResources().getColor(R.color.circle_indicator_page_color));
		page_indicator.setFillColor(getResources().getColor(R.color.circle_indicator_fill_color));
		page_indicator.setStrokeColor(getResources().getColor(R.color.circle_indicator_stroke_color));

		// top ad
		indicate_view = (ImageIndicatorView) headerView.findViewById(R.id.indicate_view);
		indicate_view.setIndicateStyle(1);

		// The header is added before setAdapter, since older ListView versions reject
		// addHeaderView once an adapter is set.
		lv_resource.addHeaderView(headerView);
		lv_resource.setAdapter(list_adapter);
		// Draws whatever category list the application already holds, so the grid can appear
		// before the remote request returns.
		refreshTypesUI();
		loadRemoteTypes();
		loadPosters();
		loadData(currentPageNum, DEFAULT_PAGE_SIZE, false, m_sort);
	}

	/**
	 * Requests the category tree with vtype=layer. A non-empty result is not drawn here; it is
	 * posted as an EventResourceTypeReq, and the grid is redrawn only when onEventMainThread
	 * receives the matching result event.
	 */
	private void loadRemoteTypes() {
		if (isTypesLoaded) {
			isTypesLoaded = false;

			String url = m_application.getApisServerURL() + "/pskb/cats";
			SmartParams params = new SmartParams();
			params.put("vtype", "layer");
			m_smartclient.get(url, params, new SmartCallback<PSKBResourceType>() {
				@Override
				public void onSuccess(int code, PSKBResourceType pskbres) {
					// An empty or missing category list leaves type_view as it is and
					// isTypesLoaded false.
					if (pskbres == null || pskbres.getData() == null || pskbres.getData().getCategorys() == null || pskbres.getData().getCategorys().isEmpty()) {
					} else {
						type_view.setVisibility(View.VISIBLE);
						List<PSKBResourceType.CatItem> cats = pskbres.getData().getCategorys();
						EventBus.getDefault().post(new EventResourceTypeReq(cats));
					}
				}

				@Override
				public void onFailure(int statusCode, String error_msg) {
					logger.info("fail");
					isTypesLoaded = true;
					// Failures show the server message as a toast except for status 1006. The
					// toast is skipped when the fragment is detached, because getActivity() is
					// then null.
					if (statusCode != 1006) {
						if (getActivity() != null)
							Toast.makeText(getActivity(), error_msg, Toast.LENGTH_LONG).show();
					}
				}
			}, PSKBResourceType.class, false, true);
		}
	}

	/**
	 * Rebuilds the category pager from m_application.getResTypeList(), splitting the list into
	 * pages of DEFAULT_VIEWPAGER_PAGE_SIZE and giving each page its own grid adapter and click
	 * handler. An empty list hides the whole category section.
	 */
	private void refreshTypesUI() {
		grid_items = m_application.getResTypeList();
		logger.info("type size=" + grid_items.size());
		if (grid_items == null || grid_items.isEmpty()) {
			type_view.setVisibility(View.GONE);
		} else {
			type_view.setVisibility(View.VISIBLE);
			pager_views.clear();
			// Ceiling division. For example, 17 types give 17 % 8 = 1, so 17 / 8 + 1 = 3 pages,
			// while 16 types give exactly 2.
			vpages = grid_items.size() % DEFAULT_VIEWPAGER_PAGE_SIZE == 0 ? grid_items.size() / DEFAULT_VIEWPAGER_PAGE_SIZE : grid_items.size() / DEFAULT_VIEWPAGER_PAGE_SIZE + 1;
			for (int i = 1; i <= vpages; i++) {
				// Each page takes the half-open slice [start, end) clamped to the list size. With
				// 17 types, page 3 covers indices 16 to 17, so it holds one cell.
				int start = (i - 1) * DEFAULT_VIEWPAGER_PAGE_SIZE;
				int end = i * DEFAULT_VIEWPAGER_PAGE_SIZE;
				if (end >= grid_items.size()) {
					end = grid_items.size();
				}
				List<ResourceType> types = new ArrayList<ResourceType>();
				for (int j = start; j < end; j++) {
					types.add(grid_items.get(j));
				}

				ZuvAdapter<ResourceType> grid_adapter = new ZuvAdapter<ResourceType>(getActivity(), types, R.layout.fragment_layout_resource_header_grid_item) {
					@Override
					public void convert(ZuvViewHolder holder, ResourceType item, int position) {
						String iconurl = item.getTypeIcon();
						// Types without an icon path use a bundled default; otherwise the path is
						// turned into a full URL by the application.
						if (StringUtil.isNullOrEmpty(iconurl)) {
							holder.setImageResource(R.id.iv_type_icon, R.drawable.icon_res_type_default);
						} else {
							String type_icon_url = m_application.getFileURL(iconurl);
							holder.setImageResource(R.id.iv_type_icon, type_icon_url, options);
						}
						holder.setText(R.id.tv_type_item, item.getTypeName());

					}
				};
				// A throwaway LinearLayout is passed as parent only so layout params resolve; the
				// page is not attached to it.
				View typePage = m_inflater.inflate(R.layout.fragment_layout_resource_list_header_page, new LinearLayout(getActivity()), false);
				ResourceGridView gv_type = (ResourceGridView) typePage.findViewById(R.id.gv_type);
				gv_type.setAdapter(grid_adapter);
				gv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Object obj = parent.getItemAtPosition(position);
						if (obj != null) {
							ResourceType type = (ResourceType) obj;
							Intent intent = new Intent(getActivity(), ResourceTypeActivity2.class);
							intent.putExtra("isHasGrade", type.getHasgrade());
							// The category id is stored as a string but passed as an int, so
							// Integer.parseInt throws NumberFormatException for a non-numeric id.
							intent.putExtra("catId", Integer.parseInt(type.getId()));
							intent.putExtra("catName", type.getTypeName());
							startActivity(intent);
						}

					}
				});
				pager_views.add(typePage);
			}

			typePageAdapter = new ResourceTypePageAdapter(pager_views);
			page_type.setAdapter(typePageAdapter);
			// With a single page the indicator is made INVISIBLE rather than GONE, so the header
			// keeps its height.
			if (vpages > 1) {
				page_indicator.setVisibility(View.VISIBLE);
				page_indicator.setViewPager(page_type, 0);
			} else {
				page_indicator.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 
	 * @param pageNum
	 * @param pageSize
	 * @param isMore
	 *            是否加载更多的方式
	 * @param sort
	 */
	private void loadData(int pageNum, int pageSize, final boolean isMore, String sort) {

		// Debug mode skips the network and appends ten generated items on every call, whatever the
		// page or sort.
		if (m_application.isDebugMode()) {
			logger.info("debug");
			for (int i = 1; i <= 10; i++) {
				ResourceItem item = new ResourceItem(i, "资讯", "经验|教师素养|小班", (i % 2 == 0 ? "aaaa" : ""), "资源" + i, System.currentTimeMillis(), 100, 80, (i % 2 == 0), "www.baidu.com", "weburl", 1, 1, "", "www.baidu.com", new ArrayList(), 0, 0, "doc", "", 1, "", "", "", (i % 2 == 0), "");
				list_adapter.addResource(item);
			}
			list_adapter.notifyDataSetChanged();
		} else {
			String url = m_application.getApisServerURL() + "/pskb/docs/recoms";
			SmartParams params = new SmartParams();
			if (!StringUtil.isNullOrEmpty(sort)) {
				params.put("sort", sort);
			}
			params.put("pagenum", pageNum);
			params.put("pagesize", pageSize);
			m_smartclient.get(url, params, new SmartCallback<PSKBResourceList>() {
				@Override
				public void onSuccess(int code, PSKBResourceList res) {
					// An empty page still ends the pull animations. The list is cleared only when
					// the server reports totalcnt 0, so an empty load-more page keeps existing
					// rows, and the placeholder appears only if nothing is left to show.
					if (res == null || res.getData() == null || res.getData().getDocs() == null || res.getData().getDocs().isEmpty()) {
						lv_resource.stopLoadMore();
						lv_resource.stopRefresh();
						lv_resource.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
						if (res != null && res.getData() != null && res.getData().getTotalcnt() == 0) {
							if (list_adapter != null) {
								list_adapter.clearResources();
								list_adapter.notifyDataSetChanged();
							}
						}
						if (list_adapter == null || list_adapter.isEmpty()) {
							ll_recommon_null.setVisibility(View.VISIBLE);
						}
					} else {
						ll_recommon_null.setVisibility(View.GONE);
						// A refresh or tab switch (isMore false) replaces the rows, while
						// load-more appends to them.
						if (!isMore) {
							list_adapter.clearResources();
						}
						// The counter advances only on a non-empty page, so a failed or empty
						// load-more asks for the same page number again next time.
						currentPageNum++;
						logger.info("loadRes cp=" + currentPageNum);
						totalCnt = res.getData().getTotalcnt();
						List<PSKBResourceList.DocItem> docs = res.getData().getDocs();
						for (PSKBResourceList.DocItem doc : docs) {
							List<String> allcats = doc.getAllcats();
							// Only the first of a document's categories is shown; documents
							// without categories get an empty label.
							String cat = "";
							if (allcats != null && !allcats.isEmpty()) {
								cat = allcats.get(0);
							}
							String iconUrl = doc.getIconfile();
							// A non-zero favourite id is what marks the item as already
							// favourited.
							ResourceItem item = new ResourceItem(doc.getResid(), cat, "", iconUrl, doc.getTitle(), doc.getUpdatetime(), doc.getReadcnt(), doc.getFavorcnt(), doc.getMyfavorid() != 0, doc.getWeburl(), doc.getFormat(), doc.getMyfavorid(), doc.getMyflowerid(), doc.getContent(), doc.getShareurl(), doc.getPictures(), doc.getShowstyle(), doc.getDoctype(), doc.getType(), doc.getRedirect(), doc.getAuthoruserid(), doc.getAuthorname(), doc.getAuthordescription(), doc.getAuthoriconfile(), doc.isIssubscribed(),doc.getAuthorschool());
							list_adapter.addResource(item);
						}

						lv_resource.stopLoadMore();
						lv_resource.stopRefresh();
						lv_resource.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
						// Load-more stays enabled only while fewer rows are held than the server
						// total. For example, 10 rows of 25 keeps it on, and after the third page
						// 25 of 25 turns it off.
						lv_resource.setPullLoadEnable(list_adapter.getCount() < totalCnt);
						list_adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFailure(int statusCode, String error_msg) {
					logger.info("fail");
					if (statusCode != 1006) {
						if (getActivity() != null)
							Toast.makeText(getActivity(), error_msg, Toast.LENGTH_LONG).show();
					}
					// The pull animations end on failure as well, so the list does not stay stuck
					// in its loading state.
					lv_resource.stopLoadMore();
					lv_resource.stopRefresh();
					lv_resource.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
				}
			}, PSKBResourceList.class, false, true);
		}
	}

	// 轮播
	private void loadPosters() {

		String url = m_application.getApisServerURL() + "/pskb/banners";
		SmartParams params = new SmartParams();
		params.put("rawdoc", Boolean.valueOf(true));

		m_smartclient.get(url, params, new SmartCallback<ResourcePostersLasest>() {

			@Override
			public void onSuccess(int code, ResourcePostersLasest res) {
				if (res == null || res.getData() == null || res.getData().getBanners() == null || res.getData().getBanners().isEmpty()) {
					indicate_view.setVisibility(View.GONE);
				} else {
					indicate_view.setVisibility(View.VISIBLE);
					indicate_view.getViewList().clear();
					bannerlist = res.getData().getBanners();
					refreshBanner();
				}
			}

			@Override
			public void onFailure(int statusCode, String error_msg) {
				logger.error("failure : " + statusCode + "," + error_msg);
				if (statusCode != 1006) {
					if (getActivity() != null)
						Toast.makeText(getActivity(), error_msg, Toast.LENGTH_LONG).show();
				}
			}
		}, ResourcePostersLasest.class, false, true);

	}

	/**
	 * Rebuilds the carousel from bannerlist and starts a new AutoPlayManager on it. Nothing
	 * happens when the list is null or empty.
	 */
	public void refreshBanner() {
		if (bannerlist != null && (bannerlist.size() > 0)) {
			Activity activity;
			// When the fragment is detached, the current activity from ViewStack supplies the
			// Context for the new ImageViews.
			if (getActivity() == null) {
				activity = ViewStack.instance().currentActivity();
			} else {
				activity = getActivity();
			}

			// The previous manager is switched off before a new one replaces it, so two managers
			// do not keep driving the same indicator.
			if (autoBrocastManager != null) {
				autoBrocastManager.setBroadcastEnable(false);
			}

			indicate_view.setVisibility(View.VISIBLE);
			indicate_view.getViewList().clear();

			for (ResourcePostersLasest.Item item : bannerlist) {
				ImageView content = new ImageView(activity);
				content.setScaleType(ImageView.ScaleType.CENTER_CROP);

				String photofile = item.getThumbfile();
				String photourl = m_application.getFileURL(photofile);
				// Banners without a thumbnail path still get an ImageView, which keeps view
				// positions aligned with bannerlist indices for click lookup.
				if (!StringUtil.isNullOrEmpty(photofile)) {
					ImageLoader.getInstance().displayImage(photourl, content, options);
				}
				indicate_view.addViewItem(content);
			}

			indicate_view.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
				@Override
				public void OnItemClick(View v, int position) {
					// The position reported by the indicator is used directly as an index into
					// bannerlist, relying on the views having been added in list order.
					ResourcePostersLasest.Item item = bannerlist.get(position);
					if (item != null) {
						ResourceClickHandler.proc_banner_click(getActivity(), item);
					}
				}
			});

			indicate_view.show();

			// auto broadcast
			autoBrocastManager = new AutoPlayManager(indicate_view);
			autoBrocastManager.setBroadcastEnable(true);
			autoBrocastManager.setBroadCastTimes(-1);
			autoBrocastManager.setBroadcastTimeIntevel(3 * 1000, 3 * 1000);
			autoBrocastManager.loop();
		}
	}

	/**
	 * 加载数据
	 */
	@Override
	public void onRefresh() {
		// A pull-to-refresh restarts paging at page 0 and reloads categories and posters too; the
		// category request is skipped while an earlier one is still pending.
		currentPageNum = 0;
		loadRemoteTypes();
		loadPosters();
		loadData(currentPageNum, DEFAULT_PAGE_SIZE, false, m_sort);
	}

	@Override
	public void onLoadMore() {
		logger.info("currentPageNum=" + currentPageNum);
		// Requests the page after the last one received and appends it.
		loadData(currentPageNum, DEFAULT_PAGE_SIZE, true, m_sort);
	}

	/**
	 * Result of the category exchange started in loadRemoteTypes. It always reopens the request
	 * gate, and a result code of 1 redraws the grid from the application's stored list.
	 */
	public void onEventMainThread(EventLoadResourceTypeRes res) {
		isTypesLoaded = true;
		if (res.getResultCode() == 1) {
			refreshTypesUI();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		if (obj != null) {
			// The list position counts rows above the adapter's items, including the header added
			// in initHeaderUI, and is shifted by two before being used as an adapter index.
			ResourceClickHandler.setReadedColor(getActivity(), view, list_adapter, position - 2);
			ResourceItem res = (ResourceItem) obj;
			ResourceClickHandler.proc_resource_click(getActivity(), res);
		}
	}

	@TargetApi(11)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_resource_top:
			// Flipping stack-from-bottom on and back off forces the list to lay out again from its
			// first row, which is how it is returned to the top here.
			if (!lv_resource.isStackFromBottom()) {
				lv_resource.setStackFromBottom(true);
			}
			lv_resource.setStackFromBottom(false);

			img_resource_top.setVisibility(View.GONE);
			break;
		case R.id.v_recommon:
			// Switching tabs resets paging and reloads page 0 with isMore false, so the new sort's
			// rows replace the old ones.
			m_sort = "";
			currentPageNum = 0;
			tv_recommon.setTextColor(getResources().getColor(R.color.red));
			tv_hot.setTextColor(getResources().getColor(R.color.res_comment_list_sep));
			iv_recommon_line.setVisibility(View.VISIBLE);
			iv_hot_line.setVisibility(View.INVISIBLE);
			// The underline slides horizontally from the hot tab's x to the recommended tab's x
			// over 50 ms. View.getX needs API 11, hence @TargetApi(11) on this method.
			TranslateAnimation recommon_anim = new TranslateAnimation(iv_hot_line.getX(), iv_recommon_line.getX(), iv_recommon_line.getY(), iv_recommon_line.getY());
			recommon_anim.setDuration(50);
			iv_recommon_line.startAnimation(recommon_anim);
			loadData(currentPageNum, DEFAULT_PAGE_SIZE, false, m_sort);
			break;
		case R.id.v_hot:
			m_sort = "hot";
			currentPageNum = 0;
			tv_recommon.setTextColor(getResources().getColor(R.color.res_comment_list_sep));
			tv_hot.setTextColor(getResources().getColor(R.color.red));
			iv_recommon_line.setVisibility(View.INVISIBLE);
			iv_hot_line.setVisibility(View.VISIBLE);
			TranslateAnimation hot_anim = new TranslateAnimation(iv_recommon_line.getX(), iv_hot_line.getX(), iv_hot_line.getY(), iv_hot_line.getY());
			hot_anim.setDuration(50);
			iv_hot_line.startAnimation(hot_anim);
			loadData(currentPageNum, DEFAULT_PAGE_SIZE, false, m_sort);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows or hides the back-to-top button whenever the scroll state changes.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// At the top of the list the button is hidden. Elsewhere it is shown only once the
			// adapter holds at least DEFAULT_PAGE_SIZE rows; otherwise its visibility is left
			// unchanged.
			if (lv_resource.getFirstVisiblePosition() == 0) {
				img_resource_top.setVisibility(View.GONE);
			} else if (list_adapter.getCount() >= DEFAULT_PAGE_SIZE) {
				img_resource_top.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

}
