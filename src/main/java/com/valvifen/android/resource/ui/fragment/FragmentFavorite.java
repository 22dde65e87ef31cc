/*
 * Shows the signed-in user's favourite resources in a pull-to-refresh, load-more list, and a row
 * can be swiped open to remove a favourite. onCreateView picks a sign-in prompt layout or the list
 * layout according to login state. onResume, onRefresh, onLoadMore, EventBus notifications and a
 * successful removal all funnel into loadData, which fetches a page from the favours endpoint and
 * then either rebuilds or extends the adapter. currentPageNum, totalCnt and isFirstRun carry
 * paging state between those calls. A swipe delete passes through a confirmation dialog and an
 * HTTP DELETE before the list reloads.
 */
package com.valvifen.android.resource.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.wspace.widget.swipxlistview.SwipeMenu;
import cc.zuv.android.wspace.widget.swipxlistview.SwipeMenuCreator;
import cc.zuv.android.wspace.widget.swipxlistview.SwipeMenuItem;
import cc.zuv.android.wspace.widget.swipxlistview.SwipeMenuListView;
import cc.zuv.android.wspace.widget.xlistview.XListView;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.event.EventNotifyUI;
import com.valvifen.android.common.response.Result;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ResourceClickHandler;
import com.valvifen.android.resource.adapter.ResourceAdapter;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.persist.ResourceItem;
import com.valvifen.android.resource.response.PSKBResourceList;
import com.valvifen.android.resource.ui.activity.UserLogonActivity;
import com.valvifen.android.resource.utility.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own refresh/load-more listener, row click listener and click listener for the
 * jump-to-top button.
 */
public class FragmentFavorite extends UBaseFragment implements IConfig,
		XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private static final Logger logger = LoggerFactory
			.getLogger(FragmentFavorite.class);
	private SwipeMenuListView lv_resource;
	private ResourceAdapter list_adapter;
	private List<ResourceItem> list_items;
	private MyKidApplication m_application;
	private SmartClient m_smartclient;
	private DisplayImageOptions options;
	private TextView tv_edit;
	private LayoutInflater m_inflater;
	/**
	 * Page size for every request except the reload after a removal, which asks for as many rows
	 * as are already shown.
	 */
	private static final int DEFAULT_PAGE_SIZE = 10;
	private boolean isEditing = false;
	/**
	 * Stays true until the first non-empty page arrives; onResume passes it as isFirst, so a later
	 * resume does not advance currentPageNum.
	 */
	private boolean isFirstRun = true;
	private LinearLayout ll_favorite;
	private ImageView img_favorite_top;
	/**
	 * Total favourite count from the last non-empty response; load-more stays enabled while fewer
	 * rows than this are shown.
	 */
	private int totalCnt = 0;
	/**
	 * Null when the fragment is built through the no-argument constructor, and then the favourite
	 * tip is skipped.
	 */
	private FavoriteListener m_favFavoriteListener;

	public FragmentFavorite() {

	}

	public FragmentFavorite(FavoriteListener listener) {
		this.m_favFavoriteListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		logger.error("onCreateView");
		// The application and HTTP client must be set before initView, because initView reads the
		// login state from m_application.
		m_application = (MyKidApplication) this.getActivity().getApplication();
		m_smartclient = new SmartClient(m_application);
		m_inflater = inflater;
		View fragmentLayout = initView(container);
		return fragmentLayout;
	}

	/**
	 * Next page to request on load-more. Trace: onRefresh sets it to 0 and loads page 0; on
	 * success it becomes 1, so the next load-more asks for page 1 and then moves it to 2.
	 */
	private int currentPageNum = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		logger.error("onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		init();
		this.showTitleBar(true);
		this.setCenterTitle(R.string.label_tv_favorite);
		// 注册订阅者
		EventBus.getDefault().register(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		logger.info("onResume");
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		// Only full or third-party logins reload here, while refresh, load-more and delete also
		// accept anonymous login.
		if (m_application.isUserLogined() || m_application.isThirdLogined()) {
			// Reloads page 0 and replaces the rows; passing isFirstRun means only the first
			// successful load from here advances currentPageNum.
			loadData(0, DEFAULT_PAGE_SIZE, false, isFirstRun);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		logger.error("onPause");
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		logger.error("onDestroy");
		// 取消订阅者
		EventBus.getDefault().unregister(this);
	}

	private View initView(ViewGroup container) {
		View v;
		// With neither login the sign-in prompt is inflated, and none of the list fields are
		// assigned for this view.
		if (!m_application.isUserLogined() && !m_application.isThirdLogined()) {
			v = m_inflater.inflate(
					R.layout.fragment_layout_pre_logon, container, false);
			v.findViewById(R.id.btn_user_logon)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(getActivity(),
									UserLogonActivity.class));
						}
					});
		} else {
			v = m_inflater.inflate(
					R.layout.fragment_layout_resource_fav, container, false);
			View title = v.findViewById(R.id.layout_main_title_bar);
			// Forces the title bar to the height from the dimension resource, overriding whatever
			// the layout declares.
			title.getLayoutParams().height = getResources()
					.getDimensionPixelSize(R.dimen.main_title_bar_height);
			lv_resource = (SwipeMenuListView) v.findViewById(R.id.lv_resource);
			ll_favorite = (LinearLayout) v
					.findViewById(R.id.ll_favorite_null);
			img_favorite_top=(ImageView) v
					.findViewById(R.id.img_favorite_top);
			tv_edit = (TextView) title
					.findViewById(R.id.main_title_bar_right_txt);
			lv_resource.setPullLoadEnable(true);
			lv_resource.setPullRefreshEnable(true);
			lv_resource.setXListViewListener(this);
			lv_resource.setOnItemClickListener(this);
			lv_resource.setOnScrollListener(onScrollListener);
			img_favorite_top.setOnClickListener(this);
			
			// One placeholder image covers loading, an empty URI and a failed load, and the images
			// are cached both in memory and on disk.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.icon_favorite_null)
					.showImageForEmptyUri(R.drawable.icon_favorite_null)
					.showImageOnFail(R.drawable.icon_favorite_null)
					.cacheInMemory(true).cacheOnDisk(true).build();

			list_items = new ArrayList<ResourceItem>();
			// The adapter is built over list_items, which the swipe menu handler indexes by row
			// position.
			list_adapter = new ResourceAdapter(getActivity(), m_application,
					options, ImageLoader.getInstance(), this.list_items,
					4, true);

			lv_resource.setAdapter(list_adapter);

			// Each row gets exactly one swipe menu item, so menu index 0 always means delete.
			SwipeMenuCreator creator = new SwipeMenuCreator() {
				@Override
				public void create(SwipeMenu menu) {
					// create "delete" item
					SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
					// set item background
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
							0x3F, 0x25)));
					// set item width
					deleteItem.setWidth(dp2px(90));
					// set a icon
					deleteItem.setIcon(R.drawable.ic_delete);
					// add to menu
					menu.addMenuItem(deleteItem);
				}
			};
			// set creator
			lv_resource.setMenuCreator(creator);

			// listen for menu item click events
			lv_resource
					.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
						@Override
						public void onMenuItemClick(int position, SwipeMenu menu,
								int index) {
							ResourceItem item = list_items.get(position);
							switch (index) {
							case 0:
								// delete
								logger.info(item.getTitle());
								proc_del(item);
								break;
							}
						}
					});

			// set SwipeListener
			lv_resource.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

				@Override
				public void onSwipeStart(int position) {
				}

				@Override
				public void onSwipeEnd(int position) {
				}
			});
		}
		return v;
	}

	
	/**
	 * Accepts any of three login kinds and opens the sign-in screen when none applies. Only items
	 * already marked as favourite get the confirmation dialog; other items are ignored.
	 */
	private void proc_del(final ResourceItem resItem) {
		if (!m_application.isUserLogined() && !m_application.isThirdLogined()&&!m_application.isAnonymLogined()) {
			startActivity(new Intent(getActivity(), UserLogonActivity.class));
		} else {
			if (resItem.isFavorite()) {// 取消收藏
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("取消收藏");
				builder.setMessage("您要取消该条收藏吗？");
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming sends the delete with the item's favourite id, not
								// its resource id.
								proc_unfavorite(resItem.getFavoriteId());
								
							}
						});
				builder.show();
			
			}
		}

	}
	private void proc_unfavorite(int favoriteId) {
		// The favourite id is appended as the last path segment of the favours endpoint.
		String apiurl = m_application.getApisServerURL()
				+ "/pskb/users/favors/" + favoriteId;
		// 调用取消收藏
		m_smartclient.delete(apiurl, new SmartCallback<Result>() {
			@Override
			public void onSuccess(int statusCode, Result result) {
				// 相当于refresh
				logger.info("success");
				// Reloads everything shown in one request. For example, with 23 rows it asks for
				// page 0 with size 23, and with 0 rows it falls back to 10.
				loadData(0, list_adapter.getCount() == 0 ? DEFAULT_PAGE_SIZE
						: list_adapter.getCount(), false, isFirstRun);
			}

			@Override
			public void onFailure(int statusCode, String errorMsg) {
				logger.error("fail:" + errorMsg);
				
				// Status 1006 is only logged. For other codes the toast also needs getActivity()
				// to be non-null, because the callback can arrive after the fragment has detached.
				if (statusCode != 1006) {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), errorMsg,
								Toast.LENGTH_LONG).show();
					}
				}
			}

		}, Result.class);
	}
	/**
	 * Sends pagenum and pagesize as query parameters. isMore false clears the adapter before
	 * adding the page and true appends to it; isFirst true advances currentPageNum after a
	 * non-empty page.
	 */
	private void loadData(int pagenum, int pagesize, final boolean isMore,
			final boolean isFirst) {
		if (m_application.isDebugMode()) {
			logger.info("debug");
			// Debug mode ignores the paging arguments and appends ten generated items without
			// clearing, so each call adds ten more rows.
			for (int i = 1; i <= 10; i++) {
				ResourceItem item = new ResourceItem(i, "资讯","经验|教师素养|小班",
								i % 2 == 0 ? "aaaa" : "", "资源" + i,
								System.currentTimeMillis(), 100, 80, i % 2 == 0,
								"www.baidu.com", "weburl", 1, 1,"", "www.baidu.com", new ArrayList<ResourceItem.PicItem>(),0 ,0,"doc", "",1,"","","",i % 2 == 0,"");
				list_adapter.addResource(item);
			}
			list_adapter.notifyDataSetChanged();
		} else {
			String apiurl = m_application.getApisServerURL()
					+ "/pskb/users/favors";
			SmartParams params = new SmartParams();
			params.put("pagenum", pagenum);
			params.put("pagesize", pagesize);
			m_smartclient.get(apiurl, params, new SmartCallback<PSKBResourceList>() {
				@Override
				public void onSuccess(int statusCode, PSKBResourceList result) {
					logger.info("success");
					// A null result, null data, or null or empty docs all count as an empty page,
					// which still stops both loaders and stamps the refresh time.
					if (result == null
							|| result.getData() == null
							|| result.getData().getDocs() == null
							|| result.getData().getDocs().isEmpty()) {

						lv_resource.stopLoadMore();
						lv_resource.stopRefresh();
						lv_resource
								.setRefreshTime(DateUtil.formateDate(
										System.currentTimeMillis(),
										"yyyy-MM-dd HH:mm:ss"));
						// Only a reported total of zero clears the rows, so an empty page during
						// load-more keeps what is already shown.
						if (result != null && result.getData() != null
								&& result.getData().getTotalcnt() == 0 && list_adapter!=null) {
							list_adapter.clearResources();
						}
						// The empty placeholder replaces the list only when no rows remain.
						if(list_adapter==null || list_adapter.isEmpty()){
							ll_favorite.setVisibility(View.VISIBLE);
							lv_resource.setVisibility(View.GONE);
						}
						return;
					}
					// The tip needs a listener, the application's first-open flag and the fragment
					// being visible.
					if (m_favFavoriteListener != null && m_application.isFistOpenFav() && isVisible()) {
						m_favFavoriteListener.showFavTip();
					}
					ll_favorite.setVisibility(View.GONE);
					lv_resource.setVisibility(View.VISIBLE);
					if (!isMore) {
						// refresh
						list_adapter.clearResources();
					}
					if (isFirst) {
						currentPageNum++;
					}
					// Any non-empty load ends the first-run state, whichever caller started it.
					isFirstRun = false;
					totalCnt = result.getData().getTotalcnt();
					List<PSKBResourceList.DocItem> docs = result.getData().getDocs();
					for (PSKBResourceList.DocItem doc : docs) {
						 // The category is the first entry of allcats, or an empty string when
						 // allcats is absent or empty.
						 List<String> allcats =doc.getAllcats();
						 String cateName ="";
						 if(allcats!=null && !allcats.isEmpty()){
							 cateName =allcats.get(0) ;
						 }
						String iconUrl = doc.getIconfile();
						// The favourite flag is true when myfavorid is non-zero, and that same id
						// is what proc_unfavorite later deletes.
						ResourceItem item = new ResourceItem(
								doc.getResid(),
								cateName,
								"",
								iconUrl,
								doc.getTitle(),
								doc.getUpdatetime(),
								doc.getReadcnt(),
								doc.getFavorcnt(),
								(doc.getMyfavorid() != 0)? true : false,
								doc.getWeburl(),
								doc.getFormat(),
								doc.getMyfavorid(),doc.getMyflowerid(),
								doc.getContent(), 
								doc.getShareurl(),
								doc.getPictures(),
								doc.getShowstyle(), 
								doc.getDoctype(),doc.getType(),doc.getRedirect(),
								doc.getAuthoruserid(),doc.getAuthorname(),
								doc.getAuthordescription(),
								doc.getAuthoriconfile(),
								doc.isIssubscribed(),doc.getAuthorschool());
						list_adapter.addResource(item);
					}
					list_adapter.notifyDataSetChanged();
					lv_resource.stopLoadMore();
					lv_resource.stopRefresh();
					lv_resource.setRefreshTime(DateUtil.formateDate(
							System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
					// Example: with 20 rows shown and totalCnt 25, load-more stays on; once 25
					// rows are shown it turns off.
					lv_resource.setPullLoadEnable(list_adapter.getCount() < totalCnt);

				}

				@Override
				public void onFailure(int statusCode, String errorMsg) {
					logger.info("fail");
					if (statusCode != 1006) {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), errorMsg,
									Toast.LENGTH_LONG).show();
						}
					}
					// The loaders are stopped on failure too, so both pull gestures end even when
					// the request fails.
					lv_resource.stopLoadMore();
					lv_resource.stopRefresh();
					lv_resource.setRefreshTime(DateUtil.formateDate(
							System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
				}

			}, PSKBResourceList.class, false, true);
		}
	}

	@Override
	public void onRefresh() {
		if (m_application.isUserLogined() || m_application.isThirdLogined() || m_application.isAnonymLogined()) {
			// Refresh always restarts at page 0 and replaces the rows.
			currentPageNum = 0;
			loadData(currentPageNum, DEFAULT_PAGE_SIZE, false, true);
		}
	}

	@Override
	public void onLoadMore() {
		if (m_application.isUserLogined() || m_application.isThirdLogined() || m_application.isAnonymLogined()) {
			// isFirst is true, so a non-empty page moves currentPageNum forward, while an empty
			// page leaves it unchanged and the same page is requested next time.
			loadData(currentPageNum, DEFAULT_PAGE_SIZE, true, true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Looks the row up through the parent rather than list_items, and null entries are
		// skipped.
		Object objectItem = parent.getItemAtPosition(position);
		if (objectItem != null) {
			ResourceItem res = (ResourceItem) objectItem;
			ResourceClickHandler.proc_resource_click(getActivity(), res);
		}
	}

	// Called on the main thread when an EventNotifyUI is posted
	public void onEventMainThread(EventNotifyUI event) {
		// Any EventNotifyUI resets paging and reloads page 0; the lv_resource check skips this
		// when the sign-in prompt layout is showing.
		logger.info("OnEventMainThread:" + currentPageNum);
		if (lv_resource != null) {
			currentPageNum = 0;
			loadData(currentPageNum, DEFAULT_PAGE_SIZE, false, true);
		}
	}

	/**
	 * Flips isEditing, swaps the title text between edit and complete, and redraws the rows;
	 * onClick reaches it through the title bar's right text.
	 */
	private void proc_edit() {
		if (isEditing) {//转为完成
			isEditing = false;
			tv_edit.setText(R.string.label_tv_favorite_edit);
		} else {//转为编辑
			isEditing = true;
			tv_edit.setText(R.string.label_tv_favorite_complete);
		}
		list_adapter.notifyDataSetChanged();
		
	}
	/**
	 * Converts density-independent pixels with the screen metrics, so 90 at density 2.0 gives 180
	 * pixels.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
	/**
	 * Lets the host show the favourite tip; loadData calls it after a non-empty page.
	 */
	public interface FavoriteListener {

		void showFavTip();

	}
//滚动至顶部
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.main_title_bar_right_txt:
			proc_edit();
			break;
		case R.id.img_favorite_top:
			// Switching stack-from-bottom on and back off leaves the flag false, and the button
			// stays hidden until a later scroll shows it again.
			if(!lv_resource.isStackFromBottom()){
				lv_resource.setStackFromBottom(true);
			}
			lv_resource.setStackFromBottom(false);
			img_favorite_top.setVisibility(View.GONE);
			break;
		}
		
	}
	//滚动监听
	private AbsListView.OnScrollListener onScrollListener =new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The top button hides at the first row and appears once scrolled past it, but only
			// when at least a full page of rows is loaded.
			if (lv_resource.getFirstVisiblePosition()==0) {
				img_favorite_top.setVisibility(View.GONE);
			}else{
				if (list_adapter.getCount() >= DEFAULT_PAGE_SIZE) {
					img_favorite_top.setVisibility(View.VISIBLE);
				}
			}
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

}
