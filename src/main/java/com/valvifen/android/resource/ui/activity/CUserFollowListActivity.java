/*
 * Shows one user's paged list of followed authors, and lets the signed-in user follow or unfollow
 * each author from the row. find must run before bind and rend, which use the looked-up views;
 * rend must run before post, because the first page request reads the uuserid that rend stores.
 * List pages go through one shared listener, whose render replaces or appends rows and recomputes
 * pageNum. Each follow or unfollow request gets its own listener, which posts a message to
 * safeHandler; the handler updates the matching rows and broadcasts the change. subscribeChanged
 * remembers any such change, so leaving the screen notifies CUserHomePageActivity.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.ViewRenderCommonActivity;
import cc.zuv.android.ui.ViewRenderHandlerListener;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.RefreshSubscribeEvent;
import com.valvifen.android.resource.event.UIPostEvent;
import com.valvifen.android.resource.persist.Fans;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.SubscribeData;
import com.valvifen.android.resource.ui.result.FansListResult;
import com.valvifen.android.resource.ui.result.SubscribeResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.widget.clistview.CListView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CUserFollowListActivity extends CBaseCommonActivity {

	private static final Logger logger = LoggerFactory
			.getLogger(CUserFollowListActivity.class);

	private TitleBar tb_fans;

	/** 加载框 */
	private CMessageView ld_fans;

	/** 关注列表 */
	private CListView lv_fans;

	/** 回到顶部 */
	private ImageView iv_fans;

	/**
	 * Next page index to request; render recomputes it from the row count after every successful
	 * page, and pull-to-refresh resets it to 0.
	 */
	private int pageNum = 0;
	/**
	 * Sent as the request page size, and also the threshold for the load-more decision and for
	 * showing the back-to-top button.
	 */
	private int pageSize = 10;

	/**
	 * User whose follow list is shown; it is 0 when the intent carries no "userid" extra.
	 */
	private long uuserid;

	private ArrayList<Fans> mList;

	private ZuvAdapter<Fans> madapter;

	/**
	 * Set by the handler on any follow-state change, including ones that arrive through
	 * RefreshSubscribeEvent. It is read when leaving via the title button or the back key.
	 */
	private boolean subscribeChanged = false;

	/**
	 * SUBSCRIBE_FAIL is the message sent after a successful unfollow, and it marks rows as not
	 * subscribed.
	 */
	private static final int SUBSCRIBE_SUCCESS = 0x666;
	private static final int SUBSCRIBE_FAIL = 0x888;
	/**
	 * Created in bind; the follow listeners and onEventMainThread post to it, so bind must have
	 * run before any follow request or event.
	 */
	private ViewRenderCommonActivity.SafeHandler safeHandler;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_user_fanslist;
	}

	@Override
	public void find() {
		tb_fans = (TitleBar) this.getView(R.id.title_bar);
		ld_fans = (CMessageView) this.getView(R.id.loading);
		lv_fans = (CListView) this.getView(R.id.lv_fans);
		iv_fans = (ImageView) this.getView(R.id.iv_fans);
	}

	@Override
	public void bind() {
		tb_fans.setBtnLeftOnclickListener(onClickListener);
		iv_fans.setOnClickListener(onClickListener);
		ld_fans.setOnRefreshListener(onClickListener);
		lv_fans.setOnRefreshListener(onRefreshListener);
		lv_fans.setOnLoadListener(onLoadMoreListener);
		lv_fans.setOnCustomScrollListener(onScrollListener);

		safeHandler = new ViewRenderCommonActivity.SafeHandler(_container_, handlerListener);
	}

	@Override
	public void rend() {
		// Without the extra, 0 is used and the request asks for user 0's list.
		uuserid = this.getIntent().getLongExtra("userid", 0);

		tb_fans.setVisibility(View.VISIBLE, View.GONE);
		// The own-account title is used when the shown user is the signed-in user, the follow-list
		// title otherwise.
		tb_fans.setTitleText(uuserid == mapp.getUserId_2() ? R.string.user_follow
				: R.string.homepage_followlist);

		mList = new ArrayList<Fans>();

		madapter = new ZuvAdapter<Fans>(_context_, mList,
				R.layout.item_user_fanslist) {
			@Override
			public void convert(ZuvViewHolder helper, final Fans fans) {

				// A non-empty icon file is loaded through Glide, with the default avatar used as
				// placeholder and on error. Otherwise the default drawable is set directly.
				if (StringUtils.NotEmpty(fans.getIconfile())) {
					CircleImageView fansImageView = (CircleImageView) helper
							.getView(R.id.ci_fans_avatar);
					Glide.with((Activity) _container_)
							.load(mapp.getImageURL(fans.getIconfile(), 1))
							.placeholder(R.mipmap.icon_logo_user_default)
							.error(R.mipmap.icon_logo_user_default)
							.dontAnimate().into(fansImageView);
				} else {
					helper.setImageResource((Activity) _container_,
							R.id.ci_fans_avatar,
							(Object) R.mipmap.icon_logo_user_default);
				}

				helper.setText(R.id.tv_fans_name, fans.getAuthorname());

				helper.setOnClickListener(R.id.ci_fans_avatar,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								UserHomePageShow(fans.getAuthoruserid(), false);
							}
						});

				helper.setOnClickListener(R.id.tv_fans_name,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								UserHomePageShow(fans.getAuthoruserid(), false);
							}
						});

				// the follow button is hidden on the current user's own entry
				helper.setVisible(R.id.tv_fans_will,
						fans.getAuthoruserid() == mapp.getUserId_2() ? false
								: true);

				// Background, label and text colour are all chosen by isSubcribed, so they change
				// together when the handler flips the flag and redraws.
				helper.setBackgroundResource(R.id.tv_fans_will, fans
						.isSubcribed() ? R.drawable.selector_subscribebutton_default
						: R.drawable.selector_subscribebutton_pressed);

				helper.setText(R.id.tv_fans_will, getResources().getString(
						(fans.isSubcribed()) ? R.string.homepage_followed
								: R.string.homepage_willfollow));

				int textcolor = ContextCompat.getColor(_context_,
						(fans.isSubcribed()) ? R.color.subscribe_cancel_textcolor
								: R.color.subscribe_add_textcolor);
				helper.setTextColor(R.id.tv_fans_will, textcolor);
				helper.setOnClickListener(R.id.tv_fans_will,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A signed-out or anonymous user is sent to the login screen and
								// no request is made.
								if (!mapp.isLogin() || mapp.isAnonyLogin()) {
									UserLogonShow();
									return;
								}
								// The row is not changed here; its flag flips only after the
								// server confirms, through the handler. A subscribed row cancels
								// the follow, any other row follows and records a stat event.
								if (fans.isSubcribed()) {
									execute_cancelsubscribe(fans
											.getAuthoruserid());
								} else {
									execute_subscribe(fans.getAuthoruserid());
									postStatSubscribeEvent(fans
											.getAuthoruserid() + "");
								}
							}
						});
			}
		};
		lv_fans.setAdapter(madapter);
	}

	@Override
	public void post() {
		loadData();
	}

	/**
	 * Always a refresh request at the current pageNum; used by post and by the reload button.
	 */
	private void loadData() {
		execute_getSubscribeAuthorList(uuserid, pageNum, true);
	}

	@Override
	public void _destroy() {
		super._destroy();
		// Each destory method null-checks its task, so this is harmless before any request has
		// started.
		destory_getSubscribeAuthorList();
		destory_subscribe();
		destory_cancelsubscribe();
	}

	@Override
	public void cancel_loaddata() {
		super.cancel_loaddata();
		destory_getSubscribeAuthorList();
		destory_subscribe();
		destory_cancelsubscribe();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.title_left_btn:
				// CUserHomePageActivity is notified only when a follow state changed on this
				// screen.
				if (subscribeChanged)
					postEvent(new UIPostEvent(CUserHomePageActivity.class));
				CUserFollowListActivity.this.finish();
				break;

			case R.id.iv_fans:
				// Back to top: stackFromBottom is set to true if it is not already, then set back
				// to false, and the button is hidden.
				if (!lv_fans.isStackFromBottom()) {
					lv_fans.setStackFromBottom(true);
				}
				lv_fans.setStackFromBottom(false);
				iv_fans.setVisibility(View.GONE);
				break;

			case R.id.bt_reload:
				loadData();
				break;

			default:
				break;

			}
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Same notification as the title button; the key then falls through to the default
			// back handling.
			if (subscribeChanged)
				postEvent(new UIPostEvent(CUserHomePageActivity.class));
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	private CListView.OnCustomScrollListener onScrollListener = new CListView.OnCustomScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The button hides at the first row, and shows once scrolled away from it only if at
			// least a full page (10 rows) is loaded.
			if (lv_fans.getFirstVisiblePosition() == 0) {
				iv_fans.setVisibility(View.GONE);
			} else {
				if (madapter.getCount() >= pageSize) {
					iv_fans.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	};

	private CListView.OnRefreshListener onRefreshListener = new CListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Load-more is re-enabled and the list restarts from page 0, replacing the existing
			// rows.
			lv_fans.setCanLoadMore(true);
			pageNum = 0;
			execute_getSubscribeAuthorList(uuserid, pageNum, true);
		}

	};

	private CListView.OnLoadMoreListener onLoadMoreListener = new CListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			// Appends using the pageNum computed by the previous render.
			execute_getSubscribeAuthorList(uuserid, pageNum, false);
		}

	};

	private ViewRenderHandlerListener handlerListener = new ViewRenderHandlerListener() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Every row with this author id is marked subscribed, then the change is broadcast and
			// the list is redrawn. If this activity receives its own event, onEventMainThread
			// finds no mismatch and sends nothing further.
			case SUBSCRIBE_SUCCESS:
				subscribeChanged = true;
				long authoruserid_succ = (long) msg.obj;
				int m_size_succ = mList.size();
				for (int i = 0; i < m_size_succ; i++) {
					if (mList.get(i).getAuthoruserid() == authoruserid_succ) {
						mList.get(i).setSubcribed(true);
					}
				}
				postEvent((new RefreshSubscribeEvent(authoruserid_succ, true)));
				madapter.notifyDataSetChanged();
				break;

			// The unfollow counterpart: matching rows become not subscribed, and the change is
			// broadcast and redrawn in the same way.
			case SUBSCRIBE_FAIL:
				subscribeChanged = true;
				long authoruserid_fail = (long) msg.obj;
				int m_size_fail = mList.size();
				for (int i = 0; i < m_size_fail; i++) {
					if (mList.get(i).getAuthoruserid() == authoruserid_fail) {
						mList.get(i).setSubcribed(false);
					}
				}
				postEvent((new RefreshSubscribeEvent(authoruserid_fail, false)));
				madapter.notifyDataSetChanged();
				break;

			default:
				break;

			}
		}

	};

	private AsyncTask<Object, Void, FansListResult> task_getSubscribeAuthorList;

	/**
	 * Allows only one list request in flight; set in execute_getSubscribeAuthorList and cleared at
	 * the start of render.
	 */
	private boolean loading = false;

	/**
	 * 获取关注作者列表
	 */
	private void execute_getSubscribeAuthorList(long uuserid, int pagenum,
			final boolean refresh) {
		// A second request while one is running is dropped, for example a load-more fired during a
		// refresh.
		if (loading) {
			return;
		}
		loading = true;
		listener.setMessageView(ld_fans);
		// The argument order (user id, page, refresh) must match the casts in preload.
		task_getSubscribeAuthorList = new ProviderConnector<FansListResult>(
				_context_, listener).execute(uuserid, pagenum, refresh);
	}

	/**
	 * Logs whether the task was still running, then cancels it with interruption.
	 */
	protected void destory_getSubscribeAuthorList() {
		if (task_getSubscribeAuthorList != null) {
			logger.debug("runing : "
					+ (task_getSubscribeAuthorList.getStatus() == AsyncTask.Status.RUNNING));
			task_getSubscribeAuthorList.cancel(true);
		}
	}

	private AsyncTask<Object, Void, SubscribeResult> task_subscribe;

	private void execute_subscribe(long authoruserid) {
		task_subscribe = new ProviderConnector<SubscribeResult>(_context_,
				newSubscribeListener()).execute(authoruserid);
	}

	protected void destory_subscribe() {
		if (task_subscribe != null) {
			logger.debug("runing : "
					+ (task_subscribe.getStatus() == AsyncTask.Status.RUNNING));
			task_subscribe.cancel(true);
		}
	}

	private AsyncTask<Object, Void, Result> task_cancelsubscribe;

	private void execute_cancelsubscribe(long authoruserid) {
		task_cancelsubscribe = new ProviderConnector<Result>(_context_,
				newCancelSubscribeListener()).execute(authoruserid);
	}

	protected void destory_cancelsubscribe() {
		if (task_cancelsubscribe != null) {
			logger.debug("runing : "
					+ (task_cancelsubscribe.getStatus() == AsyncTask.Status.RUNNING));
			task_cancelsubscribe.cancel(true);
		}
	}

	/**
	 * The underscore fields keep the parameters of the current request for loading and render.
	 * Because the loading guard allows one request at a time, they are not overwritten
	 * mid-request.
	 */
	private Listener<FansListResult> listener = new Listener<FansListResult>() {

		private long _uuserid;
		private int _pagenum;
		private boolean _refresh;

		@Override
		public void preload(Object... params) throws ZuvException {
			// Exactly three arguments are required. Each cast unboxes, so the first must be a
			// Long, the second an Integer and the third a Boolean, or a ClassCastException
			// follows.
			if (params == null || params.length != 3) {
				throw new ZuvException("参数错误.", 16);
			}
			_uuserid = (long) params[0];
			_pagenum = (int) params[1];
			_refresh = (boolean) params[2];
		}

		@Override
		public FansListResult loading() throws ZuvException {

			String _url = mapp.getApisURL("/pskb/subscribe/usersubs");
			// The query parameters are kept in a TreeMap, so they are ordered by key.
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("userid", _uuserid);
			_params.put("pagenum", _pagenum);
			_params.put("pagesize", pageSize);

			ProviderCaller<FansListResult> caller = mapp.getCaller();
			FansListResult result = caller.get(_url, _params,
					FansListResult.class);
			return result;
		}

		@Override
		public void render(FansListResult result) {
			loading = false;
			// The loading view is hidden only when rows already exist; on an empty list it stays
			// up to show the empty or error state.
			if (madapter.getCount() > 0) {
				this.hide();
			}
			// Completes whichever gesture started this request, refresh or load-more.
			if (_refresh) {
				lv_fans.onRefreshComplete();
			} else {
				lv_fans.onLoadMoreComplete();
			}
			if (result != null) {
				// An invalid token logs out, a failed result shows its description, and null data
				// shows the empty message only on page 0.
				if (isTokenInvalid(result)) {
					_execute_logout();
				} else if (!result.isSuccess()) {
					toast(result.getDescription());
				} else if (result.getData() == null) {
					if (_pagenum == 0) {
						message(getString(R.string.homepage_nofllow),
								R.mipmap.icon_emptyview_null);
					}
				} else {
					ArrayList<Fans> m_list = result.getData().getItems();
					if (_refresh) {
						madapter.replaceAll(m_list);
						madapter.notifyDataSetChanged();
					} else {
						madapter.addAll(m_list);
						madapter.notifyDataSetChanged();
					}
					// Rounds the row count up to whole pages. For example, 20 rows gives 20 / 10 =
					// 2; 25 rows gives 25 % 10 = 5, so 25 / 10 + 1 = 3.
					int listCount = madapter.getCount();
					pageNum = listCount % pageSize == 0 ? (listCount / pageSize)
							: (listCount / pageSize + 1);

					// An empty first page shows the empty message. Otherwise load-more stays
					// enabled only when this page came back full; 7 items out of 10 disables it.
					if (_pagenum == 0 && madapter.getCount() == 0) {
						message(getString(R.string.homepage_nofllow),
								R.mipmap.icon_emptyview_null);
					} else {
						lv_fans.setCanLoadMore(m_list.size() >= pageSize);
					}
				}
			}
		}

	};

	/**
	 * A new listener for each call, so every follow request keeps its own authoruserid.
	 */
	private Listener<SubscribeResult> newSubscribeListener() {
		return new Listener<SubscribeResult>() {

		private long authoruserid;

		@Override
		public void preload(Object... params) throws ZuvException {
			// Exactly one argument, the author id, given as a Long.
			if (params == null || params.length != 1) {
				throw new ZuvException("参数错误.", 16);
			}
			authoruserid = (long) params[0];
		}

		@Override
		public SubscribeResult loading() throws ZuvException {

			String _url = mapp.getApisURL("/pskb/subscribe/authors");
			Map<String, Object> _params = new TreeMap<String, Object>();
			// The follow endpoint takes a list of author ids, so the single id is wrapped in one.
			ArrayList<Long> authoruseridlist = new ArrayList<Long>();
			authoruseridlist.add(authoruserid);
			_params.put("authoruseridlist", authoruseridlist);
			ProviderCaller<SubscribeResult> caller = mapp.getCaller();
			SubscribeResult result = caller.post_json(_url, _params,
					SubscribeResult.class);
			return result;
		}

		@Override
		public void render(SubscribeResult result) {
			if (result != null) {
				// Because of &&, UserLogonShow runs only for an invalid token, and logout follows
				// only when it returns true. Otherwise the isSuccess check applies.
				if (isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();
				} else if (!result.isSuccess()) {
					toast(result.getDescription());
				} else if (result.getData() != null) {
					ArrayList<SubscribeData.subscribeditem> subitem = result
							.getData().getItems();
					// SUBSCRIBE_SUCCESS is posted only if the response items include this author,
					// so a successful reply without the id leaves the row unchanged.
					for (SubscribeData.subscribeditem item : subitem) {
						if (item.getAuthoruserid() == authoruserid) {
							Message.obtain(safeHandler, SUBSCRIBE_SUCCESS,
									authoruserid).sendToTarget();
						}
					}
				}
			}
		}

		};
	}

	private Listener<Result> newCancelSubscribeListener() {
		return new Listener<Result>() {

		private long authoruserid;

		@Override
		public void preload(Object... params) throws ZuvException {
			if (params == null || params.length != 1) {
				throw new ZuvException("参数错误.", 16);
			}
			authoruserid = (long) params[0];
		}

		@Override
		public Result loading() throws ZuvException {

			// The unfollow is a DELETE with the author id in the path and no parameters.
			String _url = mapp
					.getApisURL("/pskb/subscribe/authors/" + authoruserid);
			Map<String, Object> _params = new TreeMap<String, Object>();
			ProviderCaller<Result> caller = mapp.getCaller();
			Result result = caller.delete(_url, _params, Result.class);
			return result;
		}

		@Override
		public void render(Result result) {
			if (result != null) {
				if (isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();
				} else if (!result.isSuccess()) {
					toast(result.getDescription());
				} else {

					// Sent only on success; the handler then marks the author's rows as
					// unfollowed.
					Message.obtain(safeHandler, SUBSCRIBE_FAIL, authoruserid)
							.sendToTarget();
				}
			}
		}

		};
	}

	/**
	 * For each row whose state differs from the event, a message is posted instead of editing the
	 * row directly, so the handler path also sets subscribeChanged and redraws. Several rows for
	 * the same author post several messages, and each message updates them all.
	 */
	public void onEventMainThread(RefreshSubscribeEvent event) {

		if (event != null) {
			long userid = event.getUserid();
			boolean subscribestate = event.isSubscribestate();
			for (Fans fans : mList) {
				if (fans.getAuthoruserid() == userid
						&& fans.isSubcribed() != subscribestate) {
					Message.obtain(safeHandler,
							subscribestate ? SUBSCRIBE_SUCCESS : SUBSCRIBE_FAIL,
							userid).sendToTarget();
				}
			}
		}
	}

}
