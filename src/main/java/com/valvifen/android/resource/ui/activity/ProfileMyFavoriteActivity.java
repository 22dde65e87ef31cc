/*
 * Shows the user's favorited resources in a pull-to-refresh, paged list and lets a row be swiped
 * to remove that favorite. The prev, find, bind and rend hooks set up the HTTP client, views,
 * adapter and swipe menu, and rend fires the first page load; rend depends on the context from
 * prev and the list view from find. loadData fetches one page from the favors endpoint, or in
 * debug mode adds ten local items, and updates totalCnt, totalPageNum and currentPageNum, which
 * onRefresh and onLoadMore read. A swipe delete goes through proc_del, a confirmation dialog and
 * proc_unfavorite, which sends a DELETE and then reloads the list from page 0.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cc.zuv.android.wspace.widget.swipxlistview.SwipeMenu;
import cc.zuv.android.wspace.widget.swipxlistview.SwipeMenuCreator;
import cc.zuv.android.wspace.widget.swipxlistview.SwipeMenuItem;
import cc.zuv.android.wspace.widget.swipxlistview.SwipeMenuListView;
import cc.zuv.android.wspace.widget.xlistview.XListView;

import com.valvifen.android.common.IConfig;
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
import com.valvifen.android.resource.utility.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 我的收藏
 */
public class ProfileMyFavoriteActivity extends UBaseActivity implements
		XListView.IXListViewListener, IConfig, AdapterView.OnItemClickListener {

	/**
	 * Used both as the request page size and as the divisor for totalPageNum; proc_unfavorite also
	 * falls back to it when the list is empty.
	 */
	private static final int DEFAULT_PAGE_SIZE = 10;

	private static final Logger logger = LoggerFactory
			.getLogger(ProfileMyFavoriteActivity.class);

	private Context context;
	private SwipeMenuListView lv_resource;
	private ResourceAdapter list_adapter;
	private ArrayList<ResourceItem> list_items;

	private LinearLayout ll_favorite;

	private DisplayImageOptions options;

	private SmartClient m_smartclient;
	private MyKidApplication m_application;

	/**
	 * Cleared after the first successful load that returns documents; proc_unfavorite passes it as
	 * isFirst, so its reload advances the page counter only if no page had loaded before.
	 */
	private boolean isFirstRun = true;

	/**
	 * Total favorites reported by the server; loadData compares it with the adapter count to
	 * decide whether pull-to-load stays enabled.
	 */
	private int totalCnt = 0;
	/**
	 * Page count rounded up from totalCnt, for example 23 favorites give 3 pages.
	 */
	private int totalPageNum = 0;
	/**
	 * Number of pages loaded so far, counted from 0, so it is also the 0-based number of the next
	 * page to request.
	 */
	private int currentPageNum = 0;

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_bar_left_txt:
				ProfileMyFavoriteActivity.this.finish();
				break;

			case R.id.btn_user_logon:
				ProfileMyFavoriteActivity.this.startActivity(new Intent(
						ProfileMyFavoriteActivity.this.context,
						UserLogonActivity.class));
				break;
			}
		}
	};

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);

		init(R.layout.activity_profilemyfavorite);
		// rend later reads this field for the adapter and the swipe menu items, so prev has to run
		// before rend.
		context = this;

		m_application = (MyKidApplication) this.getApplication();
		m_smartclient = new SmartClient(m_application);

		setCenterTitle(R.string.label_tv_favorite);
		setLeftImage(R.drawable.ic_main_title_back, onClickListener);

	}

	@Override
	public void find() {

		lv_resource = (SwipeMenuListView) this.findViewById(R.id.lv_resource);
		ll_favorite = (LinearLayout) this.findViewById(R.id.ll_favorite_null);

	}

	@Override
	public void bind() {

		lv_resource.setOnItemClickListener(this);

	}

	@Override
	public void rend() {

		// ========================================================
		// 下拉刷新, 上拉加载更多
		// ========================================================
		lv_resource.setPullLoadEnable(true);
		lv_resource.setPullRefreshEnable(true);
		lv_resource.setXListViewListener(this);

		// ========================================================
		// 初始化 imageloader 如果已经初始化则直接使用
		// ========================================================
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_favorite_null) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icon_favorite_null)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_favorite_null) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.build();

		list_items = new ArrayList<ResourceItem>();
		list_adapter = new ResourceAdapter(context, m_application, options,
				ImageLoader.getInstance(), list_items, 4, true);
		lv_resource.setAdapter(list_adapter);

		// ========================================================
		// 绑定滑动事件
		// ========================================================
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						ProfileMyFavoriteActivity.this.context);
				// Each row gets one red delete item, 90dp wide and converted to pixels, so index 0
				// is the only menu index onMenuItemClick can receive.
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		lv_resource.setMenuCreator(creator);

		// step 2. listener item click event
		lv_resource
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {

						// The swiped row position is used directly as an index into list_items.
						ResourceItem item = list_items.get(position);

						switch (index) {
						case 0:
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

		// The first load asks for page 0 with isMore false so the adapter is replaced, and isFirst
		// true so currentPageNum becomes 1 on success.
		loadData(this.currentPageNum, DEFAULT_PAGE_SIZE, false, true);

	}

	@Override
	public void destroy() {

	}

	@Override
	public void post() {

	}

	// ========================================================
	// 刷新
	// ========================================================
	@Override
	public void onRefresh() {

		// Restarting at page 0 with isMore false makes onSuccess clear the adapter before adding
		// the new page.
		currentPageNum = 0;
		loadData(this.currentPageNum, DEFAULT_PAGE_SIZE, false, true);

	}

	// ========================================================
	// 加载更多数据
	// ========================================================
	@Override
	public void onLoadMore() {

		// Once every page is loaded, for example 3 of 3 when totalCnt is 23, a further pull shows
		// a toast, turns pull-to-load off and ends the loading indicator.
		if (this.currentPageNum >= this.totalPageNum) {

			Toast.makeText(context, "没有更多数据了", Toast.LENGTH_SHORT).show();

			lv_resource.setPullLoadEnable(false);

			lv_resource.stopLoadMore();

		} else {
			// isMore true appends to the list, and currentPageNum already names the next unloaded
			// page.
			loadData(this.currentPageNum, DEFAULT_PAGE_SIZE, true, true);
		}

	}

	// ========================================================
	// dp 转 px
	// ========================================================
	private int dp2px(int dp) {
		// applyDimension scales by screen density, so 90dp at density 2.0 gives 180px, and the
		// cast truncates any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	// ========================================================
	// 拉取收藏接口
	// ========================================================
	private void loadData(final int pageNum, final int pageSize,
			final boolean isMore, final boolean isFirst) {

		// In debug mode no request is sent: ten generated items are appended without clearing the
		// list or touching the paging counters. Only the even-numbered items carry the favorite
		// flag, so only those open the delete dialog in proc_del.
		if (m_application.isDebugMode()) {

			logger.info("debug");

			for (int i = 1; i <= 10; i++) {

				ResourceItem item = new ResourceItem(i, "资讯", "经验|教师素养|小班",
						i % 2 == 0 ? "aaaa" : "", "资源" + i,
						System.currentTimeMillis(), 100, 80, i % 2 == 0,
						"www.baidu.com", "weburl", 1, 1, "",
						"www.baidu.com", new ArrayList<ResourceItem.PicItem>(), 0, 0, "doc", "",
						1, "", "", "", i % 2 == 0, "");

				list_adapter.addResource(item);
			}

			list_adapter.notifyDataSetChanged();
			return;
		}

		String url = m_application.getApisServerURL() + "/pskb/users/favors";

		SmartParams smartparams = new SmartParams();
		// The page number and size go to the server as the pagenum and pagesize query parameters.
		smartparams.put("pagenum", pageNum);
		smartparams.put("pagesize", pageSize);

		m_smartclient.get(url, smartparams,
				new SmartCallback<PSKBResourceList>() {

					public void onSuccess(int statusCode, PSKBResourceList result) {

						logger.info("success");

						// A non-append load clears the list before the result is checked, so a
						// refresh that returns no documents leaves the list empty.
						if (!isMore) {
							// ========================================================
							// 清空,重新拉数据
							// ========================================================
							list_adapter.clearResources();
						}

						list_adapter.notifyDataSetChanged();

						if (result != null && result.getData() != null) {
							// The empty-state view is switched only when the response carries
							// data, and only when its visibility would actually change.
							if (result.getData().getTotalcnt() == 0
									&& ll_favorite.getVisibility() == View.GONE) {
								ll_favorite.setVisibility(View.VISIBLE);
							} else if (result.getData().getTotalcnt() > 0
									&& ll_favorite.getVisibility() == View.VISIBLE) {
								ll_favorite.setVisibility(View.GONE);
							}
						}

						// When there are no documents, the indicators are stopped and pull-to-load
						// is turned off, and the method returns without changing the page
						// counters.
						if (result == null || result.getData() == null
								|| result.getData().getDocs() == null
								|| result.getData().getDocs().isEmpty()) {

							lv_resource.stopLoadMore();
							lv_resource.stopRefresh();
							lv_resource.setRefreshTime(DateUtil.formateDate(
									System.currentTimeMillis(),
									"yyyy-MM-dd HH:mm:ss"));
							lv_resource.setPullLoadEnable(false);
							return;
						}

						// Only loads flagged isFirst advance the page counter.
						if (isFirst) {
							currentPageNum++;
						}

						isFirstRun = false;

						totalCnt = result.getData().getTotalcnt();
						// Ceiling division: 20 gives 2 pages and 21 gives 3.
						totalPageNum = totalCnt % DEFAULT_PAGE_SIZE == 0 ? totalCnt
								/ DEFAULT_PAGE_SIZE
								: totalCnt / DEFAULT_PAGE_SIZE + 1;

						List<PSKBResourceList.DocItem> docs = result.getData().getDocs();

						for (PSKBResourceList.DocItem doc : docs) {

							List<String> allcats = doc.getAllcats();
							String cat = "";
							StringBuffer catstr = new StringBuffer();

							// 第一个分类作为主分类，其后最多三个拼成标签
							if (allcats != null && !allcats.isEmpty()) {
								// Index 0 becomes the main category. Indexes 1 to 3 are appended,
								// each followed by a separator, and the loop stops at index 4. For
								// example, A, B, C, D, E gives cat A and the text "B | C | D |"
								// with its padding.
								for (int i = 0; i < allcats.size(); i++) {

									if (i == 0) {
										cat = allcats.get(0);
									} else {
										if (i == 4) {
											break;
										}
										catstr.append(allcats.get(i) + "   |   ");
									}
								}
							}

							String iconUrl = doc.getIconfile();

							String tag = "";
							// Cutting at the last pipe drops the trailing separator but keeps the
							// spaces before it, so the example above becomes "B | C | D" followed
							// by three spaces.
							if (!"".equals(catstr.toString().trim())) {
								tag = catstr.toString().substring(
										0,
										catstr.toString().lastIndexOf("|"));
							}

							// A non-zero myfavorid marks the item as a favorite and is also stored
							// as its favorite id, which proc_unfavorite later puts in the delete
							// URL.
							ResourceItem item = new ResourceItem(
									doc.getResid(), cat, tag, iconUrl,
									doc.getTitle(), doc.getUpdatetime(),
									doc.getReadcnt(), doc.getFavorcnt(),
									doc.getMyfavorid() != 0, doc.getWeburl(),
									doc.getFormat(), doc.getMyfavorid(),
									doc.getMyflowerid(), doc.getContent(),
									doc.getShareurl(),
									doc.getPictures(), doc.getShowstyle(),
									doc.getDoctype(), doc.getType(),
									doc.getRedirect(), doc.getAuthoruserid(),
									doc.getAuthorname(),
									doc.getAuthordescription(),
									doc.getAuthoriconfile(),
									doc.isIssubscribed(), doc.getAuthorschool());

							list_adapter.addResource(item);

						}

						list_adapter.notifyDataSetChanged();

						lv_resource.stopLoadMore();
						lv_resource.stopRefresh();
						lv_resource.setRefreshTime(DateUtil.formateDate(
								System.currentTimeMillis(),
								"yyyy-MM-dd HH:mm:ss"));
						// Pull-to-load stays on only while fewer items are shown than the server
						// total, for example 10 of 23.
						lv_resource
								.setPullLoadEnable(list_adapter.getCount() < totalCnt);

					}

					public void onFailure(int statusCode, String message) {

						logger.info("fail");

						// Status 1006 fails silently; every other status shows the server message.
						// In both cases the indicators are still stopped so the list does not stay
						// in a loading state.
						if (statusCode != 1006) {
							Toast.makeText(ProfileMyFavoriteActivity.this,
									message, Toast.LENGTH_LONG).show();
						}

						lv_resource.stopLoadMore();
						lv_resource.stopRefresh();
						lv_resource.setRefreshTime(DateUtil.formateDate(
								System.currentTimeMillis(),
								"yyyy-MM-dd HH:mm:ss"));

					}
				}, PSKBResourceList.class, false, true);

	}

	private void proc_del(final ResourceItem resItem) {

		// A user who is signed in by neither method is sent to the logon screen, and nothing is
		// deleted.
		if (!m_application.isUserLogined() && !m_application.isThirdLogined()) {

			startActivity(new Intent(context, UserLogonActivity.class));

		} else {
			// Items without the favorite flag ignore the delete action, and no dialog is shown.
			if (resItem.isFavorite()) {

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("取消收藏");
				builder.setMessage("您要取消该条收藏吗？");
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Only the positive button sends the delete request; the negative
								// button just closes the dialog.
								proc_unfavorite(resItem.getFavoriteId());
							}
						});
				builder.show();

			}
		}

	}

	private void proc_unfavorite(int favoriteId) {

		String url = m_application.getApisServerURL() + "/pskb/users/favors/"
				+ favoriteId;

		m_smartclient.delete(url, new SmartCallback<Result>() {

			@Override
			public void onSuccess(int statusCode, Result result) {

				logger.info("success");

				// After deletion the list reloads from page 0 with a page size equal to the
				// current item count, so 20 shown items trigger one request for 20. An empty list
				// uses the default size instead. isMore false clears the list first.
				loadData(0, list_adapter.getCount() == 0 ? DEFAULT_PAGE_SIZE
						: list_adapter.getCount(), false, isFirstRun);

			}

			@Override
			public void onFailure(int statusCode, String message) {

				logger.info("fail");

				if (statusCode != 1006) {
					Toast.makeText(ProfileMyFavoriteActivity.this, message,
							Toast.LENGTH_LONG).show();
				}

			}
		}, Result.class);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		// The item is looked up through the view's adapter rather than list_items, and positions
		// that yield null are ignored.
		Object obj = arg0.getItemAtPosition(arg2);

		if (obj != null) {

			ResourceItem res = (ResourceItem) obj;

			ResourceClickHandler.proc_resource_click(this, res);

		}

	}

}
