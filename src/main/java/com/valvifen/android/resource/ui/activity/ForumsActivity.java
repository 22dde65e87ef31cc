/*
 * Builds a two-tab forum screen: a scrollable header with an auto-playing banner carousel, a tab
 * strip pinned once the header scrolls away, and a ViewPager holding an "all" page and a "my"
 * page. post() starts two background loads, one for banners and one for categories. Their render
 * callbacks fill the shared fields banners and m_categoryList, which the carousel click handler
 * and the title bar's category popup later read. Picking a category in the popup relabels the
 * title bar's right button and posts a CheckoutCategoryEvent carrying that category's id. Both
 * loads are cancelled on destroy and on cancel_loaddata.
 */
package com.valvifen.android.resource.ui.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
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
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.CheckoutCategoryEvent;
import com.valvifen.android.resource.event.StatEvent;
import com.valvifen.android.resource.event.UIHotDotEvent;
import com.valvifen.android.resource.persist.Category;
import com.valvifen.android.resource.persist.PushMsg;
import com.valvifen.android.resource.persist.ResourceItemInfo;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.adapter.ViewPagerAdapter;
import com.valvifen.android.resource.ui.fragment.ChatBaseFragment;
import com.valvifen.android.resource.ui.fragment.ForumsAllFragment;
import com.valvifen.android.resource.ui.fragment.ForumsMyFragment;
import com.valvifen.android.resource.ui.result.BannerResult2;
import com.valvifen.android.resource.ui.result.CategoryResult;
import com.valvifen.android.resource.ui.view.TitleBar;
import cc.zuv.android.wspace.widget.imageindicator.AutoPlayManager;
import cc.zuv.android.wspace.widget.imageindicator.ImageIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.noties.scrollable.ScrollableLayout;

public class ForumsActivity extends CBaseFragmentActivity {

	private static final Logger logger = LoggerFactory
			.getLogger(ForumsActivity.class);

	private static final String ARG_LAST_SCROLL_Y = "arg.LastScrollY";

	/**
	 * Last vertical scroll offset of the scrollable layout. It is read from the saved state under
	 * ARG_LAST_SCROLL_Y, stays 0 on a fresh start, and is applied in rend().
	 */
	private int m_y;
	/**
	 * Notification id taken from the launching intent, defaulting to 0. Only a positive value
	 * triggers the push-message handling in rend().
	 */
	private int m_notiid;

	private TitleBar _titlebar_;

	private ImageIndicatorView m_indicate_view;

	private View m_v_tab_all, m_v_tab_my, m_tabs;
	private TextView m_tv_tab_all, m_tv_tab_my;
	private ImageView m_iv_tab_all_line, m_iv_tab_my_line;

	private ScrollableLayout m_scrollableLayout;
	private ViewPager m_view_pager;
	private ViewPagerAdapter m_viewpage_adapter;
	/**
	 * Page order fixes the tab indexes: index 0 is the "all" fragment and index 1 the "my"
	 * fragment, matching the cases in the page and tab handlers.
	 */
	private List<ChatBaseFragment> m_frag_list = new ArrayList<ChatBaseFragment>();
	private ForumsAllFragment m_forums_all_frag;
	private ForumsMyFragment m_forums_my_frag;
	private FragmentManager m_frag_manager = getSupportFragmentManager();

	private PopupWindow popuwindow;

	private List<Category> m_categoryList;
	private ZuvAdapter<Category> m_categroyAdapter;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);

		setRefreshUiOnResume(true);

		// A missing extra yields 0, which rend() treats as "not opened from a notification".
		m_notiid = getIntent().getIntExtra("notiid", 0);

		if (savedInstanceState != null) {
			m_y = savedInstanceState.getInt(ARG_LAST_SCROLL_Y);
		}
		StatEvent stat = new StatEvent();
		stat.setStatid(5);
		stat.setPageid(19);
		stat.setRestype(14);
		stat.setModtype(9);
		postEvent(stat);
		Log.i("statEvent", "[statEvent]:" + stat.toString());
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_forums;
	}

	@Override
	public void find() {
		_titlebar_ = getView(R.id.title_bar);
		
		m_indicate_view = getView(R.id.indicate_view);

		m_tabs = getView(R.id.v_tabs);
		m_v_tab_all = getView(R.id.v_all);
		m_v_tab_my = getView(R.id.v_my);

		m_tv_tab_all = getView(R.id.tv_all);
		m_iv_tab_all_line = getView(R.id.iv_all_line);

		m_tv_tab_my = getView(R.id.tv_my);
		m_iv_tab_my_line = getView(R.id.iv_my_line);

		m_scrollableLayout = getView(R.id.scrollable_layout);
		// Dragging on the tab strip scrolls the whole layout, not just the pager content.
		m_scrollableLayout.setDraggableView(m_tabs);
		m_view_pager = (ViewPager) findViewById(R.id.v_pager);
		// A limit of 2 keeps both pages alive while the other one is shown.
		m_view_pager.setOffscreenPageLimit(2);

		// getFragments() sets m_forums_all_frag and m_forums_my_frag as a side effect, so those
		// fields are usable once find() has run.
		m_viewpage_adapter = new ViewPagerAdapter(getSupportFragmentManager(),
				getResources(), getFragments());

		m_view_pager.setAdapter(m_viewpage_adapter);
	}

	@Override
	public void bind() {

		// bind() dereferences views assigned in find(), so find() must run first.
		m_v_tab_all.setOnClickListener(clickListener);
		m_v_tab_my.setOnClickListener(clickListener);

		// The layout asks the adapter whether the page now on screen can still scroll in the given
		// direction, using that answer to decide whether its own scroll moves.
		m_scrollableLayout
				.setCanScrollVerticallyDelegate((direction) -> m_viewpage_adapter
						.canScrollVertically(m_view_pager.getCurrentItem(),
								direction));

		// A fling that runs past the header is handed to the current page's fragment with the
		// position and velocity, so the fragment can carry the motion on.
		m_scrollableLayout
				.setOnFlingOverListener((y1, vel) -> m_viewpage_adapter
						.getItem(m_view_pager.getCurrentItem()).onFlingOver(
								y1, vel));

		m_indicate_view.setOnItemClickListener((view, position) -> {
			if (banners == null || banners.isEmpty()) {
				return;
			}
			// Carousel views are added in the same order as banners in renderBanner(), so the
			// clicked position indexes the matching item.
			ResourceItemInfo item = banners.get(position);
			resClick(item);
			// 点击事件
			postPageClickEvent(view);
		});

		// When the header is scrolled fully away, y1 exceeds maxY and the tabs are moved down by
		// the excess. For example, y1 = 500 and maxY = 400 gives a translation of 100, which keeps
		// the tabs pinned at the top. The banner moves by half the scroll, so it trails the
		// content.
		m_scrollableLayout.setOnScrollChangedListener((y1, oldY, maxY) -> {
			float tabsTranslationY;
			if (y1 < maxY) {
				tabsTranslationY = 0;
			} else {
				tabsTranslationY = y1 - maxY;
			}
			m_tabs.setTranslationY(tabsTranslationY);
			m_indicate_view.setTranslationY(y1 / 2);
		});

		m_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				logger.info("position=" + position);

				// Tab styling is applied here for swipes as well as tab taps, because
				// setCurrentItem in the click listener also lands here when the page changes. Only
				// the "all" page shows the title bar's right category button.
				switch (position) {
				case 0:

					m_tv_tab_all.setTextColor(ContextCompat.getColor(
							ForumsActivity.this, R.color.discover_class_bg_color1));
					m_iv_tab_all_line.setVisibility(View.VISIBLE);
					m_tv_tab_my.setTextColor(ContextCompat.getColor(
							ForumsActivity.this, R.color.discover_class_txt_color3));
					m_iv_tab_my_line.setVisibility(View.INVISIBLE);
					_titlebar_.setVisibility(View.VISIBLE, View.VISIBLE);// 让右边看得见
					
					break;
				case 1:

					m_tv_tab_all.setTextColor(ContextCompat.getColor(
							ForumsActivity.this,
							R.color.discover_class_txt_color3));
					m_iv_tab_all_line.setVisibility(View.INVISIBLE);
					m_tv_tab_my.setTextColor(ContextCompat.getColor(
							ForumsActivity.this, R.color.discover_class_bg_color1));
					m_iv_tab_my_line.setVisibility(View.VISIBLE);
					_titlebar_.setVisibility(View.VISIBLE, View.GONE);// 让右边看不见
					break;
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/**
	 * One listener serves the two tabs and the title bar's left and right buttons, dispatching on
	 * the clicked view's id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@SuppressLint("ResourceAsColor")
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.v_all: // 全部

				m_tv_tab_all.setTextColor(ContextCompat.getColor(_context_,
						R.color.discover_class_bg_color1));
				m_iv_tab_all_line.setVisibility(View.VISIBLE);
				m_tv_tab_my.setTextColor(ContextCompat.getColor(_context_,
						R.color.discover_class_txt_color3));
				m_iv_tab_my_line.setVisibility(View.INVISIBLE);
				// The pager change then runs onPageSelected, which also sets the title bar's right
				// button visibility.
				m_view_pager.setCurrentItem(0);
				break;
			case R.id.v_my: // 我的
				m_tv_tab_all.setTextColor(ContextCompat.getColor(_context_,
						R.color.discover_class_txt_color3));
				m_iv_tab_all_line.setVisibility(View.INVISIBLE);
				m_tv_tab_my.setTextColor(ContextCompat.getColor(_context_,
						R.color.discover_class_bg_color1));
				m_iv_tab_my_line.setVisibility(View.VISIBLE);
				m_view_pager.setCurrentItem(1);
				break;
			case R.id.title_left_btn:
				finish();
				break;

			case R.id.title_right_btn:
				// The list is seeded in execute_getCategory with one catid-0 entry, so the popup
				// can open before the server list arrives or even when that load fails.
				if (m_categoryList != null && m_categoryList.size() > 0) {
					showPopuWindow(v);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void rend() {

		/* 推送消息进来 */
		if (m_notiid > 0) {
			// The read flag is saved as "readed = 1" for the PushMsg rows matching this notiid.
			// UIHotDotEvent(true) is then posted to other listeners.
			mapp.notifierCancel(m_notiid);
			mapp.DbSave(PushMsg.class, "readed = 1", "notiid = " + m_notiid);
			postEvent(new UIHotDotEvent(true));
		}

		// 标题栏
		_titlebar_.setTitleText(R.string.discover_classroom);
		_titlebar_.setBtnLeftImage(R.mipmap.icon_titlebar_back);
		_titlebar_.setBtnLeftOnclickListener(clickListener);
		// The starting label equals the name of the catid-0 entry in the category list.
		_titlebar_.setBtnRight("全部");
		_titlebar_.setBtnRightImage(R.mipmap.public_popuwindow_menu, true);
		_titlebar_.setBtnRightOnclickListener(clickListener);

		// 页指示器样式
		m_indicate_view.setIndicateStyle(1);
		m_indicate_view.isShowIndicator(true);

		// 状态恢复
		m_scrollableLayout.post(new Runnable() {
			@Override
			public void run() {
				m_scrollableLayout.scrollTo(0, m_y);
			}
		});
	}

	@Override
	public void post() {
		execute_postbanner(2);// 加载轮播图

		execute_getCategory(5);

	}

	@Override
	public void _destroy() {
		super._destroy();

		logger.info("_destroy");

		// Stops the carousel's auto-play before the pending loads are cancelled below.
		if (autoBrocastManager != null) {
			autoBrocastManager.setBroadcastEnable(false);
		}

		destroy_postbanner();
		destroy_getCategory();
	}

	@Override
	public void cancel_loaddata() {
		super.cancel_loaddata();

		destroy_postbanner();
		destroy_getCategory();
	}

	private List<ChatBaseFragment> getFragments() {

		// After recreation the fragment manager may still hold fragments under these tags. Those
		// instances are reused, and new ones are created only when no fragment is found.
		m_forums_all_frag = (ForumsAllFragment) m_frag_manager
				.findFragmentByTag("tag.ForumsAllFragment");
		if (m_forums_all_frag == null) {
			m_forums_all_frag = ForumsAllFragment.newInstance();

		}

		m_forums_my_frag = (ForumsMyFragment) m_frag_manager
				.findFragmentByTag("tag.ForumsMyFragment");
		if (m_forums_my_frag == null) {
			m_forums_my_frag = ForumsMyFragment.newInstance();

		}

		Collections.addAll(m_frag_list, m_forums_all_frag, m_forums_my_frag);
		return m_frag_list;

	}

	private List<ResourceItemInfo> banners;

	private AutoPlayManager autoBrocastManager = null;

	public void renderBanner() {
		// With no banner data the carousel is hidden entirely.
		if (banners == null || banners.isEmpty()) {

			m_indicate_view.setVisibility(View.GONE);

		} else {
			// The earlier auto-play manager is switched off before the view list is rebuilt. A new
			// manager is then created for the new items.
			if (autoBrocastManager != null) {
				autoBrocastManager.setBroadcastEnable(false);
			}

			m_indicate_view.setVisibility(View.VISIBLE);
			m_indicate_view.getViewList().clear();
			for (ResourceItemInfo item : banners) {
				ImageView content = new ImageView(_context_);
				content.setScaleType(ImageView.ScaleType.CENTER_CROP);
				content.setImageResource(R.mipmap.icon_res_default);
				// A null item or any missing link in ad.banner.thumbfile yields an empty path
				// instead of throwing. The default icon is set as both the placeholder and the
				// error image.
				String s = (item != null && item.ad != null
						&& item.ad.banner != null && StringUtils
							.NotEmpty(item.ad.banner.thumbfile)) ? item.ad.banner.thumbfile
						: "";

				Glide.with(_container_).load(mapp.getImageURL(s))
						.placeholder(R.mipmap.icon_res_default)
						.error(R.mipmap.icon_res_default).into(content);

				m_indicate_view.addViewItem(content);
			}

			m_indicate_view.show();
			autoBrocastManager = new AutoPlayManager(m_indicate_view);
			autoBrocastManager.setBroadcastEnable(true);
			// Both interval arguments are 3 * 1000. The count passed just above is kept exactly as
			// given.
			autoBrocastManager.setBroadCastTimes(-1);// 设置轮播次数
			autoBrocastManager.setBroadcastTimeIntevel(3 * 1000, 3 * 1000);// 设置轮播时间间隔
			autoBrocastManager.loop();
		}

	}

	// 轮播图显示
	AsyncTask<Object, Void, BannerResult2> task_banner;

	protected void execute_postbanner(int postype) {

		task_banner = new ProviderConnector<BannerResult2>(_context_,
				lstn_banner).execute(postype);
	}

	/**
	 * The field stays null until execute_postbanner runs, hence the check. cancel(true) also
	 * interrupts the task if it is running.
	 */
	protected void destroy_postbanner() {
		if (task_banner != null) {
			logger.info("runing : "
					+ (task_banner.getStatus() == AsyncTask.Status.RUNNING));
			task_banner.cancel(true);
		}
	}

	private Listener<BannerResult2> lstn_banner = new Listener<BannerResult2>() {
		// Filled by preload and read by loading, so preload must run before loading.
		private int _postype_;

		public void preload(Object... args) throws ZuvException {
			// The task must be started with exactly one argument, and that argument must be an
			// Integer. Any other argument count throws ZuvException with code 16. A non-Integer
			// argument fails at the cast.
			if (null == args || args.length != 1) {
				throw new ZuvException("参数错误.", 16);
			}
			_postype_ = (Integer) args[0];
		}

		public BannerResult2 loading() throws ZuvException {
			final String _url = mapp.getApisURL("/pskb/banners/app");
			// A TreeMap sends the query parameters in sorted key order.
			final Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("postype", _postype_);

			final ProviderCaller<BannerResult2> caller = mapp.getCaller();
			return caller.get(_url, _params, BannerResult2.class);

		}

		public void render(BannerResult2 result) {

			// Any failure or empty list returns early, leaving banners and the carousel as they
			// were. renderBanner() is not called in that case.
			if (result == null || !result.isSuccess() || result.getData() == null
					|| result.getData().items == null
					|| result.getData().items.size() == 0) {
				return;
			}

			banners = result.getData().items;

			logger.info("banner size=" + banners.size());

			renderBanner();
		}
	};

	// 获取分类
	AsyncTask<Object, Void, CategoryResult> task_getCategory;

	protected void execute_getCategory(int catType) {

		// The list is reset to a single catid-0 entry before the request. That entry is what the
		// popup shows if the server reply never replaces it.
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

	/**
	 * Follows the same preload-then-loading pattern as lstn_banner, here with the category type as
	 * the single Integer argument.
	 */
	private Listener<CategoryResult> listener_category = new Listener<CategoryResult>() {
		private int _catType;

		public void preload(Object... args) throws ZuvException {

			if (null == args || args.length != 1) {
				throw new ZuvException("参数错误.", 16);
			}
			_catType = (Integer) args[0];

		}

		public CategoryResult loading() throws ZuvException {

			final String _url = mapp.getApisURL("/pskb/cats/lev2");
			final Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("cattype", _catType);
			final ProviderCaller<CategoryResult> caller = mapp.getCaller();
			return caller.get(_url, _params, CategoryResult.class);

		}

		public void render(CategoryResult result) {

			// m_categoryList is replaced only by a successful, non-empty reply. Every other
			// outcome keeps the seeded single-entry list.
			if (result != null && result.isSuccess()) {
				if (result.getData() == null
						|| result.getData().getCategorys() == null) {
					return;
				}
				if (result.getData().getCategorys().size() == 0) {
					return;
				}

				// A fresh list is built with the catid-0 entry first and the server categories
				// after it. It is then swapped in whole, so the popup never sees a half-built
				// list.
				List<Category> m_list = new ArrayList<Category>();

				Category category = new Category();
				category.setCatid(0);
				category.setName("全部");
				m_list.add(category);

				m_list.addAll(result.getData().getCategorys());

				m_categoryList = m_list;
			}

		}
	};

	private void showPopuWindow(View v) {
		@SuppressLint("InflateParams")
		View mView = LayoutInflater
				.from(_context_)
				.inflate(R.layout.item_category_popuwindow,
						new LinearLayout(_context_), false);

		RelativeLayout rl_category_popuwindow = (RelativeLayout) mView
				.findViewById(R.id.rl_category_popuwindow);
		ListView lv_category_popuwindow = (ListView) mView
				.findViewById(R.id.lv_category_popuwindow);

		// A new adapter is built over the current m_categoryList each time the popup opens, so it
		// reflects the latest category reply.
		m_categroyAdapter = new ZuvAdapter<Category>(_context_, m_categoryList,
				R.layout.item_category_popuwindow_level) {
			@Override
			public void convert(ZuvViewHolder holder, Category item) {
				holder.setText(R.id.tv_category, item.getName());
			}

		};

		lv_category_popuwindow.setAdapter(m_categroyAdapter);
		lv_category_popuwindow.setOnItemClickListener(pop_onItemClickListener);

		// Being focusable and touchable outside lets a tap outside the popup, or the back key,
		// close it.
		popuwindow = new PopupWindow(mView,
				getResources().getDimensionPixelSize(
						R.dimen.category_popuwindow_width),
				ViewGroup.LayoutParams.WRAP_CONTENT);

		popuwindow.setFocusable(true);
		popuwindow.setOutsideTouchable(true);
		popuwindow.update();

		// The x offset right-aligns the popup under the button. For example, a 120 px button and a
		// 300 px popup give an offset of -180. The popup then sits 10 px below the button.
		popuwindow.showAsDropDown(v, (v.getWidth() - popuwindow.getWidth()),
				10);

		// 监听, 监听需要在showAsDropDown之下，PS默认为失去焦点也需要重写
		mView.setOnTouchListener(onTouchListener);
		rl_category_popuwindow.setFocusable(true);
		rl_category_popuwindow.setFocusableInTouchMode(true);
		rl_category_popuwindow.setOnKeyListener(onKeyListener);
	}

	private AdapterView.OnItemClickListener pop_onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The catid is posted even when the name is empty. Only the button label update is
			// skipped in that case. Picking the seeded entry posts catid 0.
			Object obj = parent.getItemAtPosition(position);
			if (obj != null) {
				Category category = (Category) obj;
				if (StringUtils.NotEmpty(category.getName())) {
					_titlebar_.setBtnRight(category.getName());
				}

				// 切换对应类别，请求数据
				postEvent(new CheckoutCategoryEvent(category.getCatid()));

				if (popuwindow != null && popuwindow.isShowing()) {
					popuwindow.dismiss();
				}
			}

		}
	};

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any touch on the popup's root view counts as a click and closes the popup. Returning
			// true consumes the touch.
			v.performClick();
			if (popuwindow != null && popuwindow.isShowing()) {
				popuwindow.dismiss();
			}
			return true;
		}
	};

	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			// Only a back-key press-down closes the popup. Returning false leaves the key event
			// unconsumed, so other handlers still receive it.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (popuwindow != null && popuwindow.isShowing()) {
						popuwindow.dismiss();
					}
				}
			}
			return false;

		}
	};
}
