/*
 * Lists the documents saved in one favourites folder, whose id and name come from the launching
 * intent, in a list with refresh and load-more callbacks. Pages are fetched by execute_postpager
 * through lstn_favresourcepager, which turns each returned Resource into a Favorite for
 * FavoriteAdapter. m_is_res_loaded lets only one page request run at a time, and m_rec_start holds
 * the last page number that loaded. A long press offers moving or deleting an entry; deletions go
 * through lstn_delres, and both deletions and RefreshFavsEvent handling lower this folder's
 * document count in dirs_cache.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.RefreshFavsEvent;
import com.valvifen.android.resource.persist.Favorite;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.adapter.FavoriteAdapter;
import com.valvifen.android.resource.ui.persist.FavorFolderData;
import com.valvifen.android.resource.ui.persist.ResourcePagerData;
import com.valvifen.android.resource.ui.result.ResourcePagerResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.widget.clistview.CListView;
import com.valvifen.android.widget.swipelist.SwipeMenuListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 我的收藏夹进入的文档列表
 */
public class CFavoriteDirResourcesActivity extends CBaseFragmentActivity {

	private static final Logger logger = LoggerFactory.getLogger(CFavoriteDirResourcesActivity.class);

	private CMessageView _messageview_;
	private TitleBar _titlebar_;
	private SwipeMenuListView m_lv_fav;
	private ImageView img_favorite_top;// 返回顶部按钮

	private FavoriteAdapter m_adapter;
	/**
	 * True means no page request is in flight; execute_postpager sets it false, which also makes
	 * load-more return at once, and only render or cancel_loaddata set it back to true.
	 */
	private boolean m_is_res_loaded = true;

	private AsyncTask<Object, Void, ResourcePagerResult> task_favresourcepager;
	/**
	 * Sent to the server as pagesize, and also the item count the list must reach before the
	 * back-to-top button may appear.
	 */
	private int PAGE_SIZE = 10;
	/**
	 * Zero-based page number of the last page that loaded with data; load-more asks for
	 * m_rec_start + 1 and render stores the new number only after that page arrives.
	 */
	private int m_rec_start = 0;
	private long m_folderId;
	private String m_folderName;

	private AsyncTask<Object, Void, Result> task_delres;

	/**
	 * Folder list read by proc_pre_move_res; updateCacheFavDirDocCount edits the counts of this
	 * same list object.
	 */
	private List<FavorFolderData.FavorFolderItem> dirs_cache;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		logger.trace("prev");
		setStopLoadDataOnPause(true);
		Intent intent = this.getIntent();
		if (intent != null) {
			// A missing extra leaves the folder id at 0 and the title null.
			m_folderId = intent.getLongExtra("fav_dir_id", 0);
			m_folderName = intent.getStringExtra("fav_dir_name");
		}
		logger.info(m_folderId + "," + m_folderName);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_favorite_dir_resources;
	}

	@Override
	public void find() {
		img_favorite_top = (ImageView) getView(R.id.img_favorite_top);
		_titlebar_ = (TitleBar) getView(R.id.title_bar);
		_messageview_ = (CMessageView) getView(R.id.loading);
		m_lv_fav = (SwipeMenuListView) findViewById(R.id.lv_fav);
	}

	@Override
	public void rend() {
		_titlebar_.setVisibility(View.VISIBLE, View.GONE);
		_titlebar_.setTitleText(m_folderName);
		_titlebar_.setBtnLeftImage(R.mipmap.icon_titlebar_back);
		m_adapter = new FavoriteAdapter(_context_, _container_, mapp,
				new ArrayList<Favorite>());
		m_lv_fav.setAdapter(m_adapter);
		setRefreshUiOnResume(true);
	}

	@Override
	public void bind() {
		m_lv_fav.setOnCustomScrollListener(onCustomScrollListener);
		img_favorite_top.setOnClickListener(clickListener);
		_titlebar_.setBtnLeftOnclickListener(clickListener);
		m_lv_fav.setOnItemClickListener(itemClickListener);

		m_lv_fav.setOnRefreshListener(new CListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh restarts at page 0, and the true flag makes render clear the adapter
				// before adding the first page.
				m_rec_start = 0;
				execute_postpager(m_folderId, m_rec_start, true);
			}
		});

		m_lv_fav.setOnLoadListener(new CListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// The next page is requested, and the page number only advances once that page
				// has been loaded successfully in render.
				if (!m_is_res_loaded) {
					m_lv_fav.onLoadMoreComplete();
					return;
				}
				execute_postpager(m_folderId, m_rec_start + 1, false);
			}
		});

		m_lv_fav.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			/**
			 * 长按事件处理
			 */
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {

				// Only rows backed by a Favorite get the dialog; the long press is consumed either
				// way.
				Object obj = parent.getItemAtPosition(position);

				if (obj != null && obj instanceof Favorite) {
					final Favorite favoriteitem = (Favorite) obj;
					final String[] resopts = new String[] { "\u79fb\u52a8\u5230", "\u5220\u9664" };
					new AlertDialog.Builder(_container_).setTitle("\u6587\u7ae0\u7ba1\u7406")
							.setItems(resopts,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialogg, int which) {
											// The first of the two options goes to
											// proc_pre_move_res and the second to execute_delres,
											// matching the order of resopts.
											if (resopts[which].equals("\u79fb\u52a8\u5230")) {
												// 移动收藏夹
												proc_pre_move_res(favoriteitem);
											} else if (resopts[which].equals("\u5220\u9664")) {
												// 移除收藏
												execute_delres(favoriteitem);
											}
										}
									}).create().show();
				}

				// Returning true marks the long press as handled, so the list does not also
				// deliver an item click for it.
				return true;
			}
		});

	}

	@Override
	public void post() {
		// Wires the message view into the page listener before the first request, then loads page
		// 0 as a refresh.
		m_rec_start = 0;
		lstn_favresourcepager.setMessageView(_messageview_);
		execute_postpager(m_folderId, m_rec_start, true);
	}

	@Override
	public void _destroy() {
		super._destroy();
		// Cancels both the page task and the delete task so no render runs on a destroyed
		// activity.
		_destroy_logout();
		destroy_postpager();
		destroy_delres();
	}

	@Override
	public void cancel_loaddata() {
		super.cancel_loaddata();
		_destroy_logout();
		destroy_postpager();
		// Without this reset, a cancelled page request would leave the guard false and every later
		// refresh or load-more would be dropped.
		m_is_res_loaded = true;
	}

	/**
	 * 事件处理
	 */
	private CListView.OnCustomScrollListener onCustomScrollListener = new CListView.OnCustomScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView pView, int pScrollState) {
			// At the top the back-to-top button hides; elsewhere it is shown only once the adapter
			// holds at least PAGE_SIZE items, e.g. 10 or more.
			if (m_lv_fav.getFirstVisiblePosition() == 0) {
				img_favorite_top.setVisibility(View.GONE);
			} else {
				if (m_adapter.getCount() >= PAGE_SIZE) {
					img_favorite_top.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_favorite_top:
				// Turning stack-from-bottom on and then off makes the list lay itself out again
				// from the first item, which brings the view back to the top.
				if (!m_lv_fav.isStackFromBottom()) {
					m_lv_fav.setStackFromBottom(true);
				}
				m_lv_fav.setStackFromBottom(false);

				img_favorite_top.setVisibility(View.GONE);
				break;
			case R.id.title_left_btn: {
				// Posts a full-refresh event (resid 0, refresh true) before finishing, the case
				// that onEventMainThread here answers by reloading page 0.
				EventBus.getDefault().post(new RefreshFavsEvent(0, true));

				finish();
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 展示文章事件
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Object _itemobj_ = parent.getItemAtPosition(position);
			// Rows with no item behind them are ignored.
			if (_itemobj_ == null)
				return;

			Favorite item = (Favorite) _itemobj_;
			String page = "viewer";
			String url = item.getWebUrl();
			boolean pre = false;
			String title = item.getTitle();
			boolean shownavbar = true;
			boolean showheader = false;
			long itemid = item.getId();
			int notiid = -1;
			int showstyle = item.getShowstyle();
			int doctype = item.getDoctype();

			// Picks the target screen from showstyle and doctype; e.g. showstyle 0 with doctype 5
			// stays on "viewer" with the nav bar but no header, doctype 2 goes to "series", and
			// showstyle 2 goes to "score" whatever the doctype.
			if (showstyle == 0) {
				if (doctype == 0) {
					shownavbar = true;
					showheader = true;
				} else if (doctype == 1) {

				} else if (doctype == 2) {
					page = "series";
				} else if (doctype == 3) {
					shownavbar = false;
					showheader = false;
				} else if (doctype == 5) {
					shownavbar = true;
					showheader = false;
				} else {
					shownavbar = false;
					showheader = false;
				}
			} else if (showstyle == 1) {
				shownavbar = false;
				showheader = false;
			} else if (showstyle == 2) {
				page = "score";
			}

			if (page.equals("viewer")) {
				// The list type handed to the viewer is 1 for doctype 0, 5 for doctype 5, and 12
				// for every other doctype.
				int _ltype_ = doctype == 0 ? 1 : doctype == 5 ? 5 : 12;
				ViewerShow(url, pre, title, shownavbar, showheader, itemid, notiid, _ltype_);
			} else if (page.equals("series")) {
				SeriesShow(title, itemid, notiid);
			} else if (page.equals("score")) {
				ScoreShow(item.getWebUrl(), notiid);
			}

			// 记录点击事件
			postPageClickEvent(view);
		}
	};

	/**
	 * 获取收藏夹内的文档列表
	 */
	protected void execute_postpager(long folderid, int start, boolean refresh) {
		// Acts as a single-flight guard: while a page request is in flight, further refresh or
		// load-more calls are dropped rather than queued. The flag is reset in render, or when
		// loading is cancelled.
		if (m_is_res_loaded) {
			m_is_res_loaded = false;
			// The three arguments must stay in this order and type, since
			// lstn_favresourcepager.preload reads them back by position as Long, Integer and
			// Boolean.
			task_favresourcepager = new ProviderConnector<ResourcePagerResult>(
					_context_, lstn_favresourcepager).execute(folderid, start,
					refresh);
		}
	}

	protected void destroy_postpager() {
		if (task_favresourcepager != null) {
			logger.debug("runing : "
					+ (task_favresourcepager.getStatus() == AsyncTask.Status.RUNNING));
			// Cancelling with interruption also covers a request still waiting on the network.
			task_favresourcepager.cancel(true);
		}
	}

	private Listener<ResourcePagerResult> lstn_favresourcepager = new Listener<ResourcePagerResult>() {

		private long _folderid_;
		private int _start_;
		private boolean _refresh_;

		@Override
		public void preload(Object... objs) throws ZuvException {
			// Anything other than exactly three arguments fails with code 16 before any request is
			// made.
			if (objs == null || objs.length != 3) {
				throw new ZuvException("\u53c2\u6570\u9519\u8bef.", 16);
			}
			_folderid_ = (Long) objs[0];
			_start_ = (Integer) objs[1];
			_refresh_ = (Boolean) objs[2];
		}

		@Override
		public ResourcePagerResult loading() throws ZuvException {
			String _url_ = mapp.getApisURL("/pskb/users/favors");
			// Page number and size go as query parameters of a GET; the TreeMap keeps them in key
			// order.
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("folderid", _folderid_);
			_params.put("pagenum", _start_);
			_params.put("pagesize", PAGE_SIZE);
			ProviderCaller<ResourcePagerResult> _caller_ = mapp.getCaller();
			return _caller_.get(_url_, _params, ResourcePagerResult.class);
		}

		@Override
		public void render(ResourcePagerResult result) {
			if (_refresh_) {
				m_lv_fav.onRefreshComplete();
			} else {
				m_lv_fav.onLoadMoreComplete();
			}

			// The loading view is hidden only when the list already shows items; an empty result
			// instead leaves a message there.
			if (m_adapter.getCount() > 0) {
				hide();
			}

			// The guard is released before the null check, so a null result still lets the next
			// request run.
			m_is_res_loaded = true;
			if (result == null)
				return;
			if (isTokenInvalid(result) && UserLogonShow()) {
				_execute_logout();
			} else if (!result.isSuccess()) {
				message(result.getDescription());
			} else {
				// A missing payload or a total of 0 empties the list and shows a message instead
				// of keeping stale rows.
				if (result.getData() == null
						|| result.getData().getTotalcnt() == 0) {
					m_adapter.clear();
					m_adapter.notifyDataSetChanged();
					message("\u6682\u65e0\u6570\u636e");
				} else {
					if (_refresh_) {
						m_adapter.clear();
					}
					// The page number is committed only here, after the server returned data, so a
					// failed load-more retries the same page.
					m_rec_start = _start_;

					List<Resource> docs = ((ResourcePagerData) result.getData()).getDocs();
					if (docs != null && !docs.isEmpty()) {
						// Each Favorite takes the first of the document's categories as its
						// category id, or an empty string when it has none.
						String catid = "";
						String iconUrl = "";
						for (Resource doc : docs) {
							List<String> allcats = doc.getAllcats();
							catid = "";
							if (allcats != null && !allcats.isEmpty()) {
								catid = allcats.get(0);
							}
							// The Favorite built below counts as favourited whenever myfavorid is
							// non-zero.
							iconUrl = doc.getIconfile();
							// 遍历生成收藏对象
							Favorite fav = new Favorite(doc.getResid(), catid,
									"", iconUrl, doc.getTitle(),
									doc.getUpdatetime(), doc.getReadcnt(),
									doc.getFavorcnt(),
									doc.getMyfavorid() != 0,
									doc.getWeburl(), doc.getFormat(),
									doc.getMyfavorid(), doc.getMyflowerid(),
									doc.getContent(), doc.getShareurl(),
									doc.getPictures(), doc.getShowstyle(),
									doc.getDoctype(), doc.getType(),
									doc.getRedirect(), doc.getAuthoruserid(),
									doc.getAuthorname(),
									doc.getAuthordescription(),
									doc.getAuthoriconfile(),
									doc.issubscribed(), doc.getAuthorschool(),
									doc.getVideocnt(), false, 0,
									doc.getViplevel(), doc.getChargeflag(),
									doc.getCreditprice(), doc.getRmbprice(),
									doc.getMybuyid(), doc.getGoodsbrief(),
									doc.isSfIsOrig(), doc.getShowtags());
							m_adapter.add(fav);
						}
						m_adapter.notifyDataSetChanged();
					}

					// Load-more stays on while fewer items are shown than the server total; e.g.
					// with a total of 25, after page 0 the adapter holds 10 and more can load, and
					// after page 2 it holds 25 and load-more turns off.
					m_lv_fav.setCanLoadMore(m_adapter.getCount() < result
							.getData().getTotalcnt());
				}
			}
		}
	};

	/**
	 * 删除收藏
	 */
	protected void execute_delres(Favorite favorite) {
		// The chosen Favorite is the single argument that lstn_delres.preload expects.
		task_delres = new ProviderConnector<Result>(_context_,
				lstn_delres).execute(favorite);
	}

	protected void destroy_delres() {
		if (task_delres != null) {
			logger.debug("runing : "
					+ (task_delres.getStatus() == AsyncTask.Status.RUNNING));
			task_delres.cancel(true);
		}
	}

	private Listener<Result> lstn_delres = new Listener<Result>() {

		private Favorite _favorite_;

		@Override
		public void preload(Object... objs) throws ZuvException {
			// Exactly one argument is required, otherwise it fails with code 16.
			if (objs == null || objs.length != 1) {
				throw new ZuvException("\u53c2\u6570\u9519\u8bef.", 16);
			}
			_favorite_ = (Favorite) objs[0];
		}

		@Override
		public Result loading() throws ZuvException {
			// Sends a DELETE to the favourites path ending in the entry's favourite id, with no
			// parameters.
			String _url_ = mapp.getApisURL("/pskb/users/favors/"
					+ _favorite_.getFavoriteId());
			Map<String, Object> _params = new TreeMap<String, Object>();
			ProviderCaller<Result> _caller_ = mapp.getCaller();
			return _caller_.delete(_url_, _params, Result.class);
		}

		@Override
		public void render(Result result) {
			if (result == null)
				return;
			if (isTokenInvalid(result) && UserLogonShow()) {
				_execute_logout();
			} else if (!result.isSuccess()) {
				message(result.getDescription());
			} else {
				// The row is removed from the adapter only after the server reports success.
				m_adapter.removeFav(_favorite_);
				m_adapter.notifyDataSetChanged();

				updateCacheFavDirDocCount(); // 收藏夹本地缓存中的文档数量动态更新
			}
		}
	};

	/**
	 * 移加到收藏临时处理
	 */
	private void proc_pre_move_res(Favorite favorite) {
		// Moving needs a logged-in user; otherwise only the logon screen is shown.
		if ((mapp.isCommonLogin() || mapp.isThirdLogin())) {
			dirs_cache = (List<FavorFolderData.FavorFolderItem>) mapp.VarLoad("fav_dirs",
					"fav_dirs_identity");
			if (dirs_cache != null && !dirs_cache.isEmpty()) {
				// The chooser opens only when a folder list exists under "fav_dirs"; with none the
				// user is asked by toast to create a folder first.
				FavDirsChooserShow(favorite.getId(), 2, m_folderId);
			} else {
				toast("\u8bf7\u5148\u521b\u5efa\u4e00\u4e2a\u6536\u85cf\u5939\u5427\uff5e");
			}
		} else {
			UserLogonShow();
		}
	}

	/**
	 * Handles RefreshFavsEvent on the main thread; a non-zero resid removes that one entry, and
	 * resid 0 reloads the list from page 0.
	 */
	public void onEventMainThread(RefreshFavsEvent event) {
		if (event.isRefresh()) {
			long resid = event.getResid();
			if (resid != 0) {
				// A Favorite carrying only the resid is built just to tell removeFav which entry
				// to drop.
				Favorite favorite_res = new Favorite();
				favorite_res.setId(resid);
				m_adapter.removeFav(favorite_res);
				m_adapter.notifyDataSetChanged();
			} else {
				m_rec_start = 0;
				execute_postpager(m_folderId, m_rec_start, true);
			}

			// Both branches lower this folder's cached document count by one.
			updateCacheFavDirDocCount(); // 收藏夹本地缓存中的文档数量动态更新
		}
	}

	/**
	 * 收藏夹本地缓存中的文档数量动态更新
	 */
	private void updateCacheFavDirDocCount() {
		// Does nothing until proc_pre_move_res has filled dirs_cache with a non-empty list.
		if (dirs_cache != null && !dirs_cache.isEmpty()) {
			// 收藏夹缓存中刷新:删除的时候-1
			for (FavorFolderData.FavorFolderItem dir_cache : dirs_cache) {
				if (dir_cache.getId() == m_folderId) {
					// The count drops by one but never below zero, e.g. 3 becomes 2 and 0 stays 0;
					// the loop stops at the first folder whose id matches m_folderId.
					dir_cache.setDoccount((dir_cache.getDoccount() - 1) >= 0 ? dir_cache.getDoccount() - 1 : 0);
					break;
				}
			}
		}
	}

}
