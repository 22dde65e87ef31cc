/*
 * Shows the fans of the user whose id arrives in the intent's "userid" extra as a paged,
 * pull-to-refresh list, and lets a logged-in viewer follow or unfollow each fan from that fan's
 * row. The find, bind, rend and post hooks locate the views, attach the listeners and the handler,
 * build the adapter over mList, and then start the first page load. Page loads share one Listener
 * guarded by the loading flag, while each follow or unfollow call gets its own listener. Their
 * results become handler messages that update mList, redraw the list and post a
 * RefreshSubscribeEvent. subscribeChanged records any follow change, so leaving the screen posts a
 * UIPostEvent for CUserHomePageActivity.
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
import com.valvifen.android.resource.ui.persist.FansListData;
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

public class CUserFansListActivity extends CBaseCommonActivity {

	private static final Logger logger = LoggerFactory.getLogger(CUserFansListActivity.class);

	private TitleBar tb_fans;

	private CListView lv_fans;
	private CMessageView ld_fans;
	private ImageView iv_fans;

	private ZuvAdapter<Fans> madapter;
	/**
	 * The handler and onEventMainThread find rows by scanning this list, which is the list given
	 * to the ZuvAdapter constructor in rend.
	 */
	private ArrayList<Fans> mList;

	private ViewRenderCommonActivity.SafeHandler safeHandler;
	/**
	 * The id whose fans are listed, sent with every page request; rend reads it from the "userid"
	 * extra and uses 0 when the extra is absent.
	 */
	private long uuserid;
	// page ctrl
	private int pageNum = 0;
	/**
	 * Rows per request, also the threshold for showing the back-to-top image and for deciding
	 * whether another page may exist. pageNum, above it, is the zero-based page to request next
	 * and is recomputed in render from the adapter count.
	 */
	private int pageSize = 10;
	// state
	private boolean subscribeChanged = false;
	//订阅成功、取消订阅成功
	private static final int SUBSCRIBE_SUCCESS = 0x666;
	/**
	 * Handler codes, each carrying the author id boxed as a Long in obj. SUBSCRIBE_SUCCESS marks
	 * rows followed; SUBSCRIBE_FAIL is sent after an unfollow request succeeds and marks rows
	 * unfollowed.
	 */
	private static final int SUBSCRIBE_FAIL = 0x888;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.title_left_btn:
					// The title bar's left button posts the refresh event only when a follow state
					// changed here, as onKeyDown does for the back key.
					if (subscribeChanged) {
						//关注树发生的变化，需要刷新父类界面
						postEvent(new UIPostEvent(CUserHomePageActivity.class));
					}
					finish();
					break;
				case R.id.iv_fans:
					// The tap ends with stack-from-bottom off and the image hidden; only the
					// scroll listener makes the image visible again.
					if (!lv_fans.isStackFromBottom()) {
						lv_fans.setStackFromBottom(true);
					}
					lv_fans.setStackFromBottom(false);
					iv_fans.setVisibility(View.GONE);
					break;
				case R.id.bt_reload:
					// Reload requests the current pageNum with refresh=true, so any rows returned
					// replace the list.
					loadData();
					break;
				default:
					break;
			}
		}
	};

	private CListView.OnCustomScrollListener onScrollListener = new CListView.OnCustomScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView pView, int pScrollState) {
			// The image is hidden at the top of the list. Elsewhere it is shown only once at least
			// pageSize rows are loaded, so a short list never offers it.
			if (lv_fans.getFirstVisiblePosition() == 0) {
				iv_fans.setVisibility(View.GONE);
			} else {
				if (madapter.getCount() >= pageSize) {
					iv_fans.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	private ViewRenderHandlerListener handlerListener = new ViewRenderHandlerListener() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case SUBSCRIBE_SUCCESS: {
					subscribeChanged = true;
					// obj is the long id that obtainMessage boxed into a Long, so this cast
					// matches what the senders put in.
					final long authoruserid = (Long) message.obj;
					int size = mList.size();
					// The loop scans the whole list, so every row with this author id is updated,
					// not just the first.
					for (int i = 0; i < size; i++) {
						if (mList.get(i).getAuthoruserid() == authoruserid) {
							mList.get(i).setSubcribed(true);
						}
					}
					// Broadcasts the new state to other listeners; notifyDataSetChanged then
					// redraws each button from the updated flags.
					postEvent(new RefreshSubscribeEvent(authoruserid, true));
					madapter.notifyDataSetChanged();
				}
				break;
				case SUBSCRIBE_FAIL: {
					// Same path as the success case, but it clears the flag.
					subscribeChanged = true;
					final long authoruserid = (Long) message.obj;
					int size = mList.size();
					for (int i = 0; i < size; i++) {
						if (mList.get(i).getAuthoruserid() == authoruserid) {
							mList.get(i).setSubcribed(false);
						}
					}
					postEvent(new RefreshSubscribeEvent(authoruserid, false));
					madapter.notifyDataSetChanged();
				}
				break;
				default:
					break;
			}
		}
	};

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
		tb_fans = (TitleBar) getView(R.id.title_bar);
		ld_fans = (CMessageView) getView(R.id.loading);
		lv_fans = (CListView) getView(R.id.lv_fans);
		iv_fans = (ImageView) getView(R.id.iv_fans);
	}

	@Override
	public void bind() {
		tb_fans.setBtnLeftOnclickListener(onClickListener);
		iv_fans.setOnClickListener(onClickListener);
		ld_fans.setOnRefreshListener(onClickListener);
		lv_fans.setOnRefreshListener(onRefreshListener);
		lv_fans.setOnLoadListener(onLoadMoreListener);
		lv_fans.setOnCustomScrollListener(onScrollListener);
		// Created here because the subscribe listeners and onEventMainThread send their messages
		// through safeHandler.
		safeHandler = new ViewRenderCommonActivity.SafeHandler(_container_, handlerListener);
	}

	@Override
	public void rend() {
		uuserid = getIntent().getLongExtra("userid", 0L);
		tb_fans.setVisibility(View.VISIBLE, View.GONE);
		// The title depends on whether the listed user equals mapp.getUserId_2().
		tb_fans.setTitleText(uuserid == mapp.getUserId_2() ? R.string.user_fans : R.string.homepage_fansList);

		mList = new ArrayList<Fans>();
		madapter = new ZuvAdapter<Fans>(_context_, mList, R.layout.item_user_fanslist) {
			@Override
			public void convert(ZuvViewHolder zuvViewHolder, final Fans fans) {
				// An empty icon name skips Glide and shows the default avatar; when loading, Glide
				// uses the same drawable as placeholder and error image.
				if (StringUtils.NotEmpty(fans.getIconfile())) {
					CircleImageView imageView = (CircleImageView) zuvViewHolder.getView(R.id.ci_fans_avatar);
					Glide.with((Activity) _container_)
							.load(mapp.getImageURL(fans.getIconfile(),1))
							.placeholder(R.mipmap.icon_logo_user_default)
							.error(R.mipmap.icon_logo_user_default)
							.dontAnimate()
							.into(imageView);
				} else
					zuvViewHolder.setImageResource((Activity) _container_, R.id.ci_fans_avatar, R.mipmap.icon_logo_user_default);
				zuvViewHolder.setText(R.id.tv_fans_name, fans.getAuthorname());
				//set listener for avatar
				zuvViewHolder.setOnClickListener(R.id.ci_fans_avatar, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserHomePageShow(fans.getAuthoruserid(), false);
					}
				});
				zuvViewHolder.setOnClickListener(R.id.tv_fans_name, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserHomePageShow(fans.getAuthoruserid(), false);
					}
				});
				//set background for will_follow
				zuvViewHolder.setBackgroundResource(R.id.tv_fans_will, fans.isSubcribed() ? R.drawable.selector_subscribebutton_default : R.drawable.selector_subscribebutton_pressed);
				zuvViewHolder.setText(R.id.tv_fans_will, getResources().getString(fans.isSubcribed() ? R.string.homepage_followed : R.string.homepage_willfollow));
				// Hides the follow button on the row whose author id equals mapp.getUserId_2().
				zuvViewHolder.setVisible(R.id.tv_fans_will, (fans.getAuthoruserid() != mapp.getUserId_2()));
				// Background, text and colour all follow isSubcribed, so the handler only needs to
				// flip that flag and notify the adapter.
				int color = ContextCompat.getColor(_context_, fans.isSubcribed() ? R.color.subscribe_cancel_textcolor : R.color.subscribe_add_textcolor);
				zuvViewHolder.setTextColor(R.id.tv_fans_will, color);
				//set onclick listener
				zuvViewHolder.setOnClickListener(R.id.tv_fans_will, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Following or unfollowing needs a non-anonymous login; otherwise
						// UserLogonShow is called and no request is sent. Only a new follow posts
						// the stat event.
						if (mapp.isLogin() && !mapp.isAnonyLogin()) {
							if (fans.isSubcribed()) {
								execute_cancelsubscribe(fans.getAuthoruserid());
							} else {
								execute_subscribe(fans.getAuthoruserid());
								//记录Event
								postStatSubscribeEvent("" + fans.getAuthoruserid());
							}
						} else {
							UserLogonShow();
						}
					}
				});
			}
		};
		lv_fans.setAdapter(madapter);
	}

	@Override
	public void post() {
		// The first load uses pageNum 0 with refresh=true.
		loadData();
	}

	private void loadData() {
		execute_getSubscribeAuthorList(uuserid, pageNum, true);
	}

	@Override
	public void _destroy() {
		super._destroy();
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key still goes to super, so back keeps its normal behaviour after the event is
		// posted.
		if (keyCode == KeyEvent.KEYCODE_BACK && subscribeChanged) {
			//关注树发生的变化，需要刷新父类界面
			postEvent(new UIPostEvent(CUserHomePageActivity.class));
		}
		return super.onKeyDown(keyCode, event);
	}

	//*************执行一个内部任务************
	//状态检查
	private boolean loading = false;

	/**
	 * 获取粉丝列表接口
	 */
	AsyncTask<Object, Void, FansListResult> task_getSubscribeAuthorList;

	private void execute_getSubscribeAuthorList(long uuserid, int pagenum, boolean refresh) {
		// Only one page load may run at a time. A refresh arriving during a load still completes
		// the pull-to-refresh indicator so it does not hang.
		if(loading){
			if (refresh) {
				lv_fans.onRefreshComplete();
			}
			return;
		}
		loading = true;
		// One shared listener stores the request arguments in its own fields, which is why the
		// loading guard is needed.
		listener.setMessageView(ld_fans);
		// The argument order and boxed types must match preload: a Long user id, an Integer page
		// and a Boolean refresh. Any other count makes preload throw ZuvException.
		task_getSubscribeAuthorList = new ProviderConnector<FansListResult>(_context_, listener)
				.execute(new Object[]{uuserid, pagenum, refresh});
	}

	protected void destory_getSubscribeAuthorList() {
		if (task_getSubscribeAuthorList != null) {
			// cancel(true) also asks a running task to interrupt; the status is only logged.
			logger.debug("runing : " + (task_getSubscribeAuthorList.getStatus() == AsyncTask.Status.RUNNING));
			task_getSubscribeAuthorList.cancel(true);
		}
	}

	private Listener<FansListResult> listener = new Listener<FansListResult>() {
		private long _uuserid;
		private int _pagenum;
		private boolean _refresh;

		@Override
		public void preload(Object... params) throws ZuvException {
			if (params == null || params.length != 3)
				throw new ZuvException("\u53c2\u6570\u9519\u8bef.", 16);

			this._uuserid = (Long) params[0];
			this._pagenum = (Integer) params[1];
			this._refresh = (Boolean) params[2];
		}

		@Override
		public FansListResult loading() throws ZuvException {
			// A GET request; TreeMap sends the keys in sorted order, and pagesize comes from the
			// activity field, not from preload.
			String _url = mapp.getApisURL("/pskb/subscribe/userfans");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("userid", this._uuserid);
			_params.put("pagenum", this._pagenum);
			_params.put("pagesize", pageSize);

			ProviderCaller<FansListResult> caller = mapp.getCaller();
			return caller.get(_url, _params, FansListResult.class);
		}

		@Override
		public void render(FansListResult result) {
			// Cleared first, so a later refresh or load-more can start even when this result
			// failed or is null.
			loading = false;
			// Checks the count before this result is applied, so hide() runs only when rows were
			// already shown.
			if (madapter.getCount() > 0)
				hide();
			// Stops whichever indicator started this request.
			if (_refresh) {
				lv_fans.onRefreshComplete();
			} else {
				lv_fans.onLoadMoreComplete();
			}
			if (result != null) {
				// An expired token triggers logout; a failed result only shows a toast and keeps
				// the current rows.
				if (isTokenInvalid(result)) {
					_execute_logout();//token过期
				} else if (!result.isSuccess()) {
					toast(result.getDescription());
				} else if (result.getData() == null) {
					// Null data on the first page shows the empty message. On later pages nothing
					// changes, and the early return skips the pageNum update.
					if (this._pagenum == 0)
						message(getString(R.string.homepage_nofans), R.mipmap.icon_emptyview_null);
					return;
				} else {
					ArrayList<Fans> m_list = result.getData().getItems();
					if (this._refresh) {
						// A refresh replaces all rows; load-more appends the new page.
						madapter.replaceAll(m_list);
						madapter.notifyDataSetChanged();
					} else {
						madapter.addAll(m_list);
						madapter.notifyDataSetChanged();
					}
					int listCount = madapter.getCount();
					// Ceiling of listCount / pageSize: 25 rows gives 2 + 1 = 3, and 20 rows gives
					// 2. So the next load-more asks for the page after the ones already held.
					pageNum = (listCount % pageSize == 0) ? listCount / pageSize : listCount / pageSize + 1;
					// A first page that comes back with no rows shows the empty-view message
					// instead of the list.
					if (this._pagenum == 0 && madapter.getCount() == 0) {
						message(getString(R.string.homepage_nofans), R.mipmap.icon_emptyview_null);
					} else {
						// A short page ends loading: 7 rows against a pageSize of 10 turns
						// load-more off. A full page keeps it on, so a list of exactly 20 needs
						// one more request to reach its end.
						lv_fans.setCanLoadMore(m_list.size() < pageSize ? false : true);
					}
				}
			}
		}
	};
	
	private CListView.OnRefreshListener onRefreshListener = new CListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Re-enables load-more and restarts at page 0 with refresh=true, so render replaces
			// the rows.
			lv_fans.setCanLoadMore(true);
			pageNum = 0;
			execute_getSubscribeAuthorList(uuserid, pageNum, true);
		}
	};

	private CListView.OnLoadMoreListener onLoadMoreListener = new CListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			// Uses the pageNum computed in render, with refresh=false, so rows are appended.
			execute_getSubscribeAuthorList(uuserid, pageNum, false);
		}
	};

	/**
	 * 订阅用户
	 */
	AsyncTask<Object, Void, SubscribeResult> task_subscribe;

	private void execute_subscribe(long authoruserid) {
		// Each call gets a new listener, so each author id lives in its own instance.
		// task_subscribe keeps only the latest task, and that is the one destory_subscribe
		// cancels.
		task_subscribe = new ProviderConnector<SubscribeResult>(_context_, newSubscribeListener()).execute(new Object[]{authoruserid});
	}

	protected void destory_subscribe() {
		if (task_subscribe != null) {
			logger.debug("runing : " + (task_subscribe.getStatus() == AsyncTask.Status.RUNNING));
			task_subscribe.cancel(true);
		}
	}

	private Listener<SubscribeResult> newSubscribeListener() {
		return new Listener<SubscribeResult>() {
		private long authoruserid;

		@Override
		public void preload(Object... params) throws ZuvException {
			if (params == null || params.length != 1)
				throw new ZuvException("\u53c2\u6570\u9519\u8bef.", 16);
			this.authoruserid = (Long) params[0];
		}

		@Override
		public SubscribeResult loading() throws ZuvException {
			// POST with a JSON body whose authoruseridlist holds the single requested id.
			String _url = mapp.getApisURL("/pskb/subscribe/authors");
			Map<String, Object> _params = new TreeMap<String, Object>();
			ArrayList<Long> authoruseridlist = new ArrayList<Long>();
			authoruseridlist.add(authoruserid);
			_params.put("authoruseridlist", authoruseridlist);

			ProviderCaller<SubscribeResult> caller = mapp.getCaller();
			return caller.post_json(_url, _params, SubscribeResult.class);
		}

		@Override
		public void render(SubscribeResult result) {
			if (result != null) {
				// Logout runs only when the token is invalid and UserLogonShow() returns true.
				// Otherwise an invalid-token result falls through to the isSuccess check.
				if (isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();//token过期
				} else if (!result.isSuccess()) {
					toast(result.getDescription());
				} else if (result.getData() == null) {
					return;
				} else {
					//通知界面更新订阅状态
					ArrayList<SubscribeData.subscribeditem> subitem = result.getData().getItems();
					// Success counts only for items that echo the requested id; the row update is
					// handed to the handler.
					for (SubscribeData.subscribeditem item : subitem) {
						if (item.getAuthoruserid() == authoruserid) {
							safeHandler.obtainMessage(SUBSCRIBE_SUCCESS, authoruserid).sendToTarget();
						}
					}
				}
			}
		}
		};
	}

	/**
	 * 删除已关注的人
	 */
	AsyncTask<Object, Void, Result> task_cancelsubscribe;

	private void execute_cancelsubscribe(long authoruserid) {
		task_cancelsubscribe = new ProviderConnector<Result>(_context_, newCancelSubscribeListener()).execute(new Object[]{authoruserid});
	}

	protected void destory_cancelsubscribe() {
		if (task_cancelsubscribe != null) {
			logger.debug("runing : " + (task_cancelsubscribe.getStatus() == AsyncTask.Status.RUNNING));
			task_cancelsubscribe.cancel(true);
		}
	}

	private Listener<Result> newCancelSubscribeListener() {
		return new Listener<Result>() {
		private long authoruserid;

		@Override
		public void preload(Object... params) throws ZuvException {
			if (params == null || params.length != 1)
				throw new ZuvException("\u53c2\u6570\u9519\u8bef.", 16);
			this.authoruserid = (Long) params[0];
		}

		@Override
		public Result loading() throws ZuvException {
			// DELETE with the author id in the path and an empty parameter map.
			String _url = mapp.getApisURL("/pskb/subscribe/authors/" + authoruserid);
			Map<String, Object> _params = new TreeMap<String, Object>();
			ProviderCaller<Result> caller = mapp.getCaller();
			return caller.delete(_url, _params, Result.class);
		}

		@Override
		public void render(Result result) {
			if (result != null) {
				// Same token handling as the follow listener.
				if (isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();//token过期
				} else if (!result.isSuccess()) {
					// Any successful result, with or without data, is followed by a SUBSCRIBE_FAIL
					// message that marks the author unfollowed.
					toast(result.getDescription());
				} else {
					//通知界面更新订阅状态
					safeHandler.obtainMessage(SUBSCRIBE_FAIL, authoruserid).sendToTarget();
				}
			}
		}
		};
	}

	/**
	 * Applies follow changes from RefreshSubscribeEvent through the same handler path. The handler
	 * posts this event type itself after flipping the flag, so if this screen receives that event
	 * its rows already match and no message is sent, which prevents a loop.
	 */
	public void onEventMainThread(RefreshSubscribeEvent event) {
		if (event != null) {
			long userid = event.getUserid();
			boolean subscribestate = event.isSubscribestate();
			for (Fans fans : mList) {
				if (fans.getAuthoruserid() == userid) {
					if (fans.isSubcribed() != subscribestate) {
						safeHandler.obtainMessage(subscribestate ? SUBSCRIBE_SUCCESS : SUBSCRIBE_FAIL, userid).sendToTarget();
					}
				}
			}
		}
	}
}
