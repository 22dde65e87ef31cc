/*
 * Shows the signed-in user's downloaded resources from the local database and lets the user open
 * or delete them. prev reads the user and database helper from the application and builds the
 * image options and swipe menu; find looks up the views, bind attaches the listeners, and rend
 * creates the adapter and runs the first loadData, so rend depends on fields set by prev and find.
 * Each download's cache directory supplies up to three thumbnail file names. Tapping a row opens
 * the cached page through a file URL. Swiping a row and confirming the dialog removes the
 * directory and then the database row.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cc.zuv.android.database.SmartRecord;
import cc.zuv.android.wspace.widget.swipxlistview.SwipeMenu;
import cc.zuv.android.wspace.widget.swipxlistview.SwipeMenuCreator;
import cc.zuv.android.wspace.widget.swipxlistview.SwipeMenuItem;
import cc.zuv.android.wspace.widget.swipxlistview.SwipeMenuListView;
import cc.zuv.android.wspace.widget.xlistview.XListView;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.persist.ResourceCache;
import com.valvifen.android.common.persist.User;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ResourceClickHandler;
import com.valvifen.android.resource.adapter.ResourceDownLoadAdapter;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.persist.ResourceItem;
import com.valvifen.android.resource.utility.DateUtil;
import com.valvifen.android.resource.util.HtmlParserUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileDownloadActivity extends UBaseActivity implements IConfig,
		XListView.IXListViewListener, AdapterView.OnItemClickListener,
		View.OnClickListener {
	private static final Logger logger = LoggerFactory
			.getLogger(ProfileDownloadActivity.class);

	private SwipeMenuListView lv_resource;
	private SwipeMenuCreator creator;

	private LinearLayout ll_download;
	/**
	 * This is the same list passed to the adapter in rend, and the swipe-menu handler indexes it
	 * by row position, so it must stay in step with what the adapter shows.
	 */
	private List<ResourceCache> list_items;
	private ResourceDownLoadAdapter list_adapter;
	private DisplayImageOptions options;

	private MyKidApplication m_application;
	private User m_user;
	private SmartRecord m_smartRecord;

	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		init(R.layout.activity_profile_resource_download);

		// --------------data----------------
		m_application = (MyKidApplication) getApplication();
		// Every query and delete filters by this user's id, so the screen only lists rows saved
		// for the current user.
		m_user = m_application.getUser_2();
		m_smartRecord = m_application.getDbHelper();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_favorite_null)
				.showImageForEmptyUri(R.drawable.icon_favorite_null)
				.showImageOnFail(R.drawable.icon_favorite_null)
				.cacheInMemory(true).cacheOnDisk(true).build();

		// The menu has one item, so its index is always 0, which is the index the click handler in
		// bind matches.
		creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				SwipeMenuItem deleteItem = new SwipeMenuItem(
						ProfileDownloadActivity.this);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// The 90 dp width is converted to pixels for the current screen density.
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};

	}

	public void find() {
		lv_resource = (SwipeMenuListView) findViewById(R.id.lv_resource);
		ll_download = (LinearLayout) findViewById(R.id.ll_download_empty);
	}

	public void bind() {
		lv_resource.setXListViewListener(this);
		lv_resource.setOnItemClickListener(this);

		lv_resource
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// Position is used directly as an index into list_items.
						ResourceCache item = list_items.get(position);
						switch (index) {
						// Index 0 is the delete item built by creator; any other index is ignored.
						case 0:
							logger.info(item.getTitle());

							proc_del(item);
							break;
						}
						return;
					}
				});
		lv_resource.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) { // swipe start
			}

			@Override
			public void onSwipeEnd(int position) { // swipe end
			}
		});

	}

	public void destroy() {

	}

	public void post() {

	}

	public void rend() {
		showTitleBar(true);
		setCenterTitle(R.string.seting_mydownload);
		setLeftImage(R.drawable.ic_main_title_back, this);

		list_items = new ArrayList<ResourceCache>();
		list_adapter = new ResourceDownLoadAdapter(this, m_application,
				options, ImageLoader.getInstance(), list_items, 3, true);
		lv_resource.setAdapter(list_adapter);

		// Load-more is off because loadData fetches every row at once; pull-to-refresh goes to
		// onRefresh.
		lv_resource.setPullLoadEnable(false);
		lv_resource.setPullRefreshEnable(true);

		lv_resource.setMenuCreator(creator);

		loadData();

	}

	public void onResume() {
		super.onResume();
		// The page is tracked under the activity's simple class name, and onPause ends it under
		// the same name.
		MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	private void proc_del(final ResourceCache resItem) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除下载");
		builder.setMessage("您要删除该下载吗？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (resItem != null) {
					// The directory is the local path up to its last slash, under the cache root;
					// for a local path of "123/index.html" it is "<cache>/123". The local path
					// must contain a slash, because substring(0, -1) throws.
					File del_dir = new File(m_application.getResourceCachePath()
							+ "/"
							+ resItem.getLocalPath().substring(0,
									resItem.getLocalPath().lastIndexOf("/")));
					boolean isDelSuccess = true;
					if (del_dir.exists()) {
						isDelSuccess = HtmlParserUtil.deleteDir(del_dir);
						logger.info("删除资源" + resItem.getResId()
								+ "的缓存目录成功?" + isDelSuccess);
					}
					// The database row is removed once the directory is deleted or found missing,
					// so a failed deletion leaves the entry listed and the user can retry.
					if (isDelSuccess) {
						// The where clause matches on both resource id and user id, so the same
						// resource downloaded by another user is kept.
						m_smartRecord.deleteByWhere(ResourceCache.class,
								"resId=" + resItem.getResId()
										+ " and userId="
										+ m_user.getUserId());
						logger.info("删除缓存" + resItem.getResId() + "成功");
					}

					// 刷新
					loadData();

				}
			}
		});
		builder.show();
	}

	private void loadData() {
		// The adapter is cleared before the results are checked, so an empty query also empties
		// the list.
		List<ResourceCache> caches = m_smartRecord.findAllByWhere(
				ResourceCache.class, "userId=" + m_user.getUserId());
		list_adapter.clearResources();
		if (caches != null && !caches.isEmpty()) {
			ll_download.setVisibility(View.GONE);
			lv_resource.setVisibility(View.VISIBLE);
			int cache_size = caches.size();
			// The loop runs backwards, so rows are shown in the reverse of the order
			// findAllByWhere returns them.
			for (int i = cache_size - 1; i >= 0; i--) {
				ResourceCache cache = caches.get(i);
				// Thumbnails come from the same directory that proc_del deletes.
				List<String> pics = getDirectorImgs(
						3,
						m_application.getResourceCachePath()
								+ "/"
								+ cache.getLocalPath().substring(0,
										cache.getLocalPath().lastIndexOf("/")));
				cache.setPics(pics);
				list_adapter.addResource(cache);
			}
			list_adapter.notifyDataSetChanged();
		} else {
			ll_download.setVisibility(View.VISIBLE);
			lv_resource.setVisibility(View.GONE);
		}
		// The refresh header is stopped on both branches, so a pull always finishes.
		lv_resource.stopRefresh();
		lv_resource.setRefreshTime(DateUtil.formateDate(
				System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
	}

	/**
	 * Returns bare file names, not full paths. An unlisted or missing directory makes dir.list
	 * return null, which gives an empty list. With fewer images than maxCount only the first is
	 * kept: with maxCount 3, two images give one name and five give three. The files come in
	 * dir.list order.
	 */
	private List<String> getDirectorImgs(int maxCount, String dirPath) {
		List<String> pics = new ArrayList<String>();

		File dir = new File(dirPath);
		String[] imgs = dir.list(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				// Lowercasing lets ".JPG" and ".Png" pass the filter too.
				final String lowernamme = filename
						.toLowerCase(Locale.getDefault());
				return lowernamme.endsWith(".png")
						|| lowernamme.endsWith(".jpg")
						|| lowernamme.endsWith(".jpeg")
						|| lowernamme.endsWith(".bmp");
			}
		});
		if (imgs == null || imgs.length == 0) {
			;
		} else {
			if (imgs.length < maxCount) {
				pics.add(imgs[0]);
			} else {
				for (int i = 0; i < maxCount; i++) {
					pics.add(imgs[i]);
				}
			}
		}

		return pics;

	}

	public void onRefresh() {
		// The list reloads only when the user is signed in, either directly or through a
		// third-party login.
		if (m_application.isUserLogined() || m_application.isThirdLogined())
			loadData();
	}

	public void onLoadMore() {

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		// A position with no item, such as a header row, is ignored.
		if (obj == null) {
			return;
		}
		ResourceCache res = (ResourceCache) obj;
		ResourceItem item = new ResourceItem();
		item.setTitle(res.getTitle());
		item.setShowstyle(-1);
		item.setWebUrl("file://" + m_application.getResourceCachePath() + "/"
				+ res.getLocalPath());
		ResourceClickHandler.proc_resource_click(this, item);
	}

	/**
	 * Converts a dp value to pixels for the current display.
	 */
	private int dp2px(int dp) {
		// At a density of 2.0, 90 dp gives 180 px; the cast to int drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only this title-bar view closes the activity; clicks from any other view do nothing.
		case R.id.main_title_bar_left_txt:
			finish();
			break;

		default:
			break;
		}
	}

}
