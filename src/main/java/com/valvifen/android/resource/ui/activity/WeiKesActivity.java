/*
 * Shows a paged list of resources fetched from the weike endpoint, with a banner carousel in the
 * list header and a category filter in a popup opened from the title bar. The lifecycle hooks
 * prev, find, rend, bind and post set up the views and then start three background requests:
 * categories, the first page and banners. Each request pairs a ProviderConnector task with a
 * Listener whose preload, loading and render steps read the arguments, call the API and update the
 * UI. The page request reads the shared fields m_catId and m_rec_start. Refresh and category
 * selection reset it to page 0 and replace the rows, while load-more moves to the next page and
 * appends.
 */
package com.valvifen.android.resource.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.UIHotDotEvent;
import com.valvifen.android.resource.persist.Category;
import com.valvifen.android.resource.persist.PushMsg;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.persist.ResourceItemInfo;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.adapter.WeiKesAdapter;
import com.valvifen.android.resource.ui.persist.BannerData2;
import com.valvifen.android.resource.ui.persist.CategoryData;
import com.valvifen.android.resource.ui.persist.ResourcePagerData;
import com.valvifen.android.resource.ui.result.BannerResult2;
import com.valvifen.android.resource.ui.result.CategoryResult;
import com.valvifen.android.resource.ui.result.ResourcePagerResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.widget.clistview.CListView;
import cc.zuv.android.wspace.widget.imageindicator.AutoPlayManager;
import cc.zuv.android.wspace.widget.imageindicator.ImageIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeiKesActivity extends CBaseFragmentActivity {

	private static final Logger logger = LoggerFactory
			.getLogger(WeiKesActivity.class);

	private TitleBar _titlebar_;
	private CMessageView _messageview_;

	private View m_v_header = null;
	private CListView m_listView = null;
	private ImageIndicatorView m_indicate_view = null;

	private ArrayList<Resource> m_list;// 数据
	private WeiKesAdapter m_adapter;// adapter

	private List<Category> m_categoryList;
	private ZuvAdapter<Category> m_categroyAdapter;

	/**
	 * Category filter for page requests; 0 means no catid parameter is sent, which is what the
	 * seeded all entry selects.
	 */
	private int m_catId = 0;

	/**
	 * Page number, not a row offset: it is sent as pagenum and load-more adds one to it, so page 2
	 * with PAGE_SIZE 10 asks for the third block of ten.
	 */
	private int m_rec_start = 0;
	private final int PAGE_SIZE = 10;

	private int m_current_pos;

	private int m_notiid;

	private PopupWindow popuwindow;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		setRefreshUiOnResume(true);
		setStopLoadDataOnPause(true);
		// Defaults to 0 when the intent has no notiid extra, which rend treats as not opened from
		// a notification.
		m_notiid = getIntent().getIntExtra("notiid", 0);// 通知id
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_weikes;
	}

	@Override
	public void find() {
		_titlebar_ = (TitleBar) getView(R.id.title_bar);
		_messageview_ = (CMessageView) getView(R.id.loading);

		m_v_header = LayoutInflater.from(this).inflate(
				R.layout.activity_forums_header, null);
		m_indicate_view = (ImageIndicatorView) getView(m_v_header,
				R.id.indicate_view);

		m_listView = (CListView) getView(R.id.lv_weikes);
	}

	@Override
	public void rend() {

		// When opened from a notification, the notification is cancelled, the matching PushMsg
		// rows are marked read, and a UIHotDotEvent is posted so other screens can refresh their
		// unread marker.
		if (m_notiid > 0) {
			mapp.notifierCancel(m_notiid);

			mapp.DbSave(PushMsg.class, "readed = 1", "notiid = " + m_notiid);

			postEvent(new UIHotDotEvent(true));
		}

		_titlebar_.setTitleText(R.string.wei_class_title);
		_titlebar_.setBtnLeftImage(R.mipmap.icon_titlebar_back);
		_titlebar_.setBtnRight("全部");
		_titlebar_.setBtnRightImage(R.mipmap.public_popuwindow_menu, true);
		_titlebar_.setBtnRightOnclickListener(clickListener);

		m_indicate_view.setIndicateStyle(1);
		m_indicate_view.isShowIndicator(true);

		m_list = new ArrayList<Resource>();
		m_adapter = new WeiKesAdapter(_context_, mapp, m_list);

		// The banner header is attached before the adapter is set, so it scrolls as the first row
		// above the resources.
		m_listView.addHeaderView(m_v_header);

		m_listView.setAdapter(m_adapter);
	}

	@Override
	public void bind() {

		_titlebar_.setBtnLeftOnclickListener(clickListener);

		// 列表点击
		m_listView.setOnItemClickListener(itemClickListener);

		// 列表下拉刷新
		m_listView.setOnRefreshListener(new CListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				m_rec_start = 0;

				execute_postpager(m_rec_start, true, PAGE_SIZE);
			}
		});

		// 列表底部加载刷新
		m_listView.setOnLoadListener(new CListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// A page request still in flight shares the listener state, so load-more waits.
				if (task_weikepager != null
						&& task_weikepager.getStatus() == AsyncTask.Status.RUNNING) {
					m_listView.onLoadMoreComplete();
					return;
				}

				// Advanced only after the running-task check above, so a skipped load-more does
				// not skip a page number.
				m_rec_start++;

				execute_postpager(m_rec_start, false, PAGE_SIZE);
			}
		});

		// 异常页面刷新按钮
		_messageview_.setOnRefreshListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_rec_start = 0;
				execute_postpager(m_rec_start, true, PAGE_SIZE);
			}
		});

		// 异常页面点击空白
		_messageview_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拦截点击，不做处理
			}
		});

		m_indicate_view
				.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {

					@Override
					public void OnItemClick(View v, int position) {

						// The position indexes banners directly because renderBanner adds one view
						// per banner in list order; the guard covers clicks before any banner data
						// has arrived.
						if (banners != null && !banners.isEmpty()) {
							ResourceItemInfo item = banners.get(position);
							resClick(item);
							postPageClickEvent(v);
						}
					}
				});
	}

	@Override
	public void post() {

		// The message view is handed to the page listener before the first request so that request
		// can already show its loading and error states.
		lstn_weikepager.setMessageView(_messageview_);

		// The two integers are sent as cattype and postype; categories, the first page and banners
		// load in parallel, and render only touches its own views.
		execute_getCategory(4);

		execute_postpager(0, true, PAGE_SIZE);

		execute_postbanner(5);
	}

	@Override
	public void _destroy() {
		super._destroy();

		// The three tasks are cancelled so their render steps do not run against a destroyed
		// activity, and autoplay is switched off so the carousel stops advancing.
		_destroy_logout();

		// 清除加载调用
		destroy_postpager();
		destroy_postbanner();
		destroy_getCategory();

		if (autoBrocastManager != null) {
			autoBrocastManager.setBroadcastEnable(false);
		}
	}

	@Override
	public void cancel_loaddata() {
		super.cancel_loaddata();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Remembers the scroll position when the screen leaves view.
		if (m_listView != null)
			m_current_pos = m_listView.getFirstVisiblePosition();
	}

	/*
	 * 分页微课程
	 */
	protected void execute_postpager(int start, boolean refresh, int count) {
		// start, refresh and count are passed in the same order that preload reads them back, and
		// the new task replaces the field that load-more checks for a running request.
		task_weikepager = new ProviderConnector<ResourcePagerResult>(
				_context_, lstn_weikepager).execute(start, refresh, count);
	}

	protected void destroy_postpager() {
		if (task_weikepager != null) {
			logger.debug("runing : "
					+ (task_weikepager.getStatus() == AsyncTask.Status.RUNNING));

			task_weikepager.cancel(true);
		}
	}

	private AsyncTask<Object, Void, ResourcePagerResult> task_weikepager;
	private Listener<ResourcePagerResult> lstn_weikepager = new Listener<ResourcePagerResult>() {

		// Per-request copies of the execute arguments, overwritten by each preload. They are
		// shared by every task that uses this listener, which is why load-more waits for a running
		// task.
		private int _start_;
		private boolean _refresh_;
		private int _count_;

		@Override
		public void preload(Object... params) throws ZuvException {

			// Anything other than exactly three arguments raises error code 16 instead of a cast
			// failure further on.
			if (params == null || params.length != 3)
				throw new ZuvException("参数错误.", 16);

			_start_ = (int) params[0];
			_refresh_ = (boolean) params[1];
			_count_ = (int) params[2];
		}

		@Override
		public ResourcePagerResult loading() throws ZuvException {

			String _url = mapp.getApisURL("/pskb/weike/app");
			Map<String, Object> _params = new TreeMap<String, Object>();

			// The TreeMap keeps the query keys in sorted order; catid is omitted for the all
			// category.
			if (m_catId > 0)
				_params.put("catid", m_catId);

			_params.put("pagenum", _start_);
			_params.put("pagesize", _count_);

			ProviderCaller<ResourcePagerResult> caller = mapp.getCaller();
			return caller.get(_url, _params, ResourcePagerResult.class);
		}

		@Override
		public void render(ResourcePagerResult result) {

			// Load-more is disabled first and re-enabled only on a successful non-empty page, so a
			// null or failed result leaves the list unable to page further.
			m_listView.setCanLoadMore(false);

			// Ends whichever spinner started this request, based on the refresh flag stored by
			// preload.
			if (_refresh_)
				m_listView.onRefreshComplete();
			else
				m_listView.onLoadMoreComplete();

			if (result == null)
				return;

			if (isTokenInvalid(result))
				_execute_logout();
			else if (result.isSuccess()) {

				// A missing payload or a total of zero clears the rows and flags the adapter as
				// loaded, so it can show its empty state instead of stale data.
				if (result.getData() == null
						|| result.getData().getTotalcnt() == 0) {
					m_adapter.setLoadData(true);
					m_adapter.clear();
					m_adapter.notifyDataSetChanged();

					m_listView.setCanLoadMore(false);
				} else {

					List<Resource> list = ((ResourcePagerData) result.getData())
							.getDocs();

					if (list != null && !list.isEmpty()) {
						// Refresh and category changes replace the rows; load-more appends to
						// them.
						if (_refresh_)
							m_adapter.clear();

						m_adapter.addAll(list);
						m_adapter.notifyDataSetChanged();

						m_current_pos = m_adapter.getCount() - 1;
					}

					if (m_adapter.getCount() > 0)
						hide();

					// More pages are offered while fewer rows are held than the server total. With
					// a total of 25 and pages of 10, the counts 10 and 20 leave it on, and the
					// count of 25 turns it off.
					m_listView.setCanLoadMore(m_adapter.getCount() < result
							.getData().getTotalcnt());
				}
			}
		}

	};

	/*
	 * banner
	 */

	public void renderBanner() {

		if (banners != null && !banners.isEmpty()) {

			// The old autoplay manager is stopped before the indicator's views are rebuilt, so two
			// managers never drive the same view.
			if (autoBrocastManager != null) {
				autoBrocastManager.setBroadcastEnable(false);
			}

			m_indicate_view.setVisibility(View.VISIBLE);
			m_indicate_view.getViewList().clear();

			for (ResourceItemInfo item : banners) {

				ImageView imageView = new ImageView(_context_);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setImageResource(R.mipmap.icon_res_default);

				// Any missing link in item.ad.banner.thumbfile falls back to an empty name, and
				// the default image stays in place as placeholder and error image.
				String thumbfile = item != null && item.ad != null
						&& item.ad.banner != null
						&& StringUtils.NotEmpty(item.ad.banner.thumbfile) ? item.ad.banner
						.thumbfile : "";

				Glide.with(_container_)
						.load(mapp.getImageURL(thumbfile))
						.placeholder(R.mipmap.icon_res_default)
						.error(R.mipmap.icon_res_default).into(imageView);

				m_indicate_view.addViewItem(imageView);
			}

			m_indicate_view.show();

			// A new manager is created on each render, cycling through the freshly added views
			// every 3000 ms.
			autoBrocastManager = new AutoPlayManager(m_indicate_view);
			autoBrocastManager.setBroadcastEnable(true);
			autoBrocastManager.setBroadCastTimes(-1);
			autoBrocastManager.setBroadcastTimeIntevel(3000, 3000);
			autoBrocastManager.loop();
		} else {

			m_indicate_view.setVisibility(View.GONE);
		}
	}

	private AutoPlayManager autoBrocastManager = null;

	/*
	 * category
	 */

	protected void execute_getCategory(int catType) {

		// The list is seeded with the all entry (catid 0) before the request, so the popup already
		// offers it if the category request fails or returns nothing.
		m_categoryList = new ArrayList<Category>();

		Category category = new Category();
		category.setCatid(0);
		category.setName("全部");
		m_categoryList.add(category);

		task_getCategory = new ProviderConnector<CategoryResult>(_context_,
				listener_category).execute(catType);
	}

	protected void destroy_getCategory() {
		if (task_getCategory != null) {
			logger.debug("runing : "
					+ (task_getCategory.getStatus() == AsyncTask.Status.RUNNING));

			task_getCategory.cancel(true);
		}
	}

	AsyncTask<Object, Void, CategoryResult> task_getCategory;
	private Listener<CategoryResult> listener_category = new Listener<CategoryResult>() {

		private int _catType;

		@Override
		public void preload(Object... params) throws ZuvException {

			if (params == null || params.length != 1)
				throw new ZuvException("参数错误.", 16);

			_catType = (int) params[0];
		}

		@Override
		public CategoryResult loading() throws ZuvException {
			String _url = mapp.getApisURL("/pskb/cats/lev2");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("cattype", _catType);

			ProviderCaller<CategoryResult> caller = mapp.getCaller();
			return caller.get(_url, _params, CategoryResult.class);
		}

		// A failed or empty response keeps the current list; a good one replaces it with the all
		// entry followed by the server categories.
		@Override
		public void render(CategoryResult result) {

			if (result == null || !result.isSuccess())
				return;

			if (result.isSuccess()) {

				if (result.getData() == null
						|| ((CategoryData) result.getData()).getCategorys() == null
						|| ((CategoryData) result.getData()).getCategorys()
								.size() == 0) {
					return;
				} else {

					List<Category> m_list = new ArrayList<Category>();

					Category category = new Category();
					category.setCatid(0);
					category.setName("全部");

					m_list.add(category);
					m_list.addAll(((CategoryData) result.getData())
							.getCategorys());

					m_categoryList = m_list;
				}
			}
		}
	};

	/*
	 * banner
	 */
	protected void execute_postbanner(int postype) {

		// postype selects which banners the server returns; the task is kept so _destroy can
		// cancel it.
		task_banner = new ProviderConnector<BannerResult2>(_context_,
				lstn_banner).execute(postype);
	}

	protected void destroy_postbanner() {
		if (task_banner != null) {
			logger.debug("runing : "
					+ (task_banner.getStatus() == AsyncTask.Status.RUNNING));

			task_banner.cancel(true);
		}
	}

	AsyncTask<Object, Void, BannerResult2> task_banner;
	private List<ResourceItemInfo> banners;
	private Listener<BannerResult2> lstn_banner = new Listener<BannerResult2>() {

		private int _postype_;

		@Override
		public void preload(Object... params) throws ZuvException {

			if (params == null || params.length != 1)
				throw new ZuvException("参数错误.", 16);

			_postype_ = (int) params[0];
		}

		@Override
		public BannerResult2 loading() throws ZuvException {
			String _url = mapp.getApisURL("/pskb/banners/app");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("postype", _postype_);

			ProviderCaller<BannerResult2> caller = mapp.getCaller();
			return caller.get(_url, _params, BannerResult2.class);
		}

		@Override
		public void render(BannerResult2 result) {

			// Only a non-empty item list reaches renderBanner, so the header keeps its previous
			// carousel after an empty or failed response.
			if (result == null || !result.isSuccess())
				return;

			if (result.isSuccess()) {

				if (result.getData() == null
						|| ((BannerData2) result.getData()).items == null
						|| ((BannerData2) result.getData()).items.size() == 0) {
					return;
				} else {

					banners = ((BannerData2) result.getData()).items;
					logger.debug("banner size=" + banners.size());

					renderBanner();
				}
			}
		}
	};

	/*
	 * 事件监听
	 */

	/*
	 * 列表项点击事件
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Clicks are ignored while the adapter shows its empty row.
			if (m_adapter.isShowEmpty())
				return;

			// Users who are neither common-logged nor third-party-logged are sent to the login
			// screen instead of the detail screen.
			if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
				UserLogonShow();
				return;
			}

			// The position counts the header row, so the item is read from the list's own adapter
			// rather than m_adapter, and a null item is skipped.
			Object obj = parent.getAdapter().getItem(position);

			if (obj != null) {
				Resource weike = (Resource) obj;

				WeiKeDetailShow(weike.getResid(), -1);
			}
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
				// Once post has run, the list holds at least the all entry, so this check only
				// blocks taps before then.
				if (m_categoryList != null && m_categoryList.size() > 0) {
					showPopuWindow(v);
				}

				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener pop_onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Picking a category puts its name on the title button, then reloads page 0 with the
			// new filter before the popup closes.
			Object obj = parent.getItemAtPosition(position);

			if (obj != null) {
				Category category = (Category) obj;

				if (StringUtils.NotEmpty(category.getName()))
					_titlebar_.setBtnRight(category.getName());

				// The all entry sets this back to 0, which drops catid from the next request.
				m_catId = category.getCatid();

				m_rec_start = 0;
				execute_postpager(0, true, PAGE_SIZE);

				if (popuwindow != null && popuwindow.isShowing())
					popuwindow.dismiss();
			}
		}

	};

	private void showPopuWindow(View v) {

		View mView = LayoutInflater.from(_context_).inflate(
				R.layout.item_category_popuwindow, new LinearLayout(_context_),
				false);

		RelativeLayout rl_category_popuwindow = (RelativeLayout) mView
				.findViewById(R.id.rl_category_popuwindow);

		ListView lv_category_popuwindow = (ListView) mView
				.findViewById(R.id.lv_category_popuwindow);

		// A new adapter is built for each popup over the current m_categoryList, so categories
		// that arrive later show up the next time it opens.
		m_categroyAdapter = new ZuvAdapter<Category>(_context_, m_categoryList,
				R.layout.item_category_popuwindow_level) {

			@Override
			public void convert(ZuvViewHolder holder, Category item) {
				holder.setText(R.id.tv_category, item.getName());
			}
		};

		lv_category_popuwindow.setAdapter(m_categroyAdapter);
		lv_category_popuwindow.setOnItemClickListener(pop_onItemClickListener);

		popuwindow = new PopupWindow(mView,
				getResources().getDimensionPixelSize(
						R.dimen.category_popuwindow_width),
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Focus and outside touch let the popup receive the key events handled below and close
		// when touched outside.
		popuwindow.setFocusable(true);

		popuwindow.setOutsideTouchable(true);
		popuwindow.update();

		// The x offset lines up the right edges of the popup and the button: a 120 px button and a
		// 300 px popup give an offset of -180, and the popup sits 10 px below.
		popuwindow.showAsDropDown(v, v.getWidth() - popuwindow.getWidth(), 10);

		mView.setOnTouchListener(onTouchListener);

		rl_category_popuwindow.setFocusable(true);
		rl_category_popuwindow.setFocusableInTouchMode(true);

		rl_category_popuwindow.setOnKeyListener(onKeyListener);
	}

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touches that reach the popup's root view, rather than a list row, are consumed and
			// close the popup.
			v.performClick();

			if (popuwindow != null && popuwindow.isShowing())
				popuwindow.dismiss();

			return true;
		}

	};

	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			// Back closes the popup on key down; returning false still lets other handlers see the
			// key.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& keyCode == KeyEvent.KEYCODE_BACK) {

				if (popuwindow != null && popuwindow.isShowing())
					popuwindow.dismiss();
			}

			return false;
		}

	};
}
