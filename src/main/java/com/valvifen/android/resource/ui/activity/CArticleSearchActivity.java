/*
 * Searches articles by keyword, shows the results in a paged pull-to-refresh list, and hands the
 * chosen article back to the calling screen through setResult. Searches go through
 * execute_postpager, which passes keyword, page, refresh flag and search id to a ProviderConnector
 * in the order lstn_resourcepager.preload unpacks them; loading builds the query, and render fills
 * the adapter and keeps the returned search id in firstsid for later pages. When both forumid and
 * speakerid are nonzero, a Timer sends a message to the handler every 5 seconds, and
 * handlerlistener runs execute_members. That member check can close the screen for a muted or
 * kicked user, and _destroy stops the timer and both tasks.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.ViewRenderFragmentActivity;
import cc.zuv.android.ui.ViewRenderHandlerListener;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.adapter.ResourceAdapter;
import com.valvifen.android.resource.ui.persist.CurrUsersData;
import com.valvifen.android.resource.ui.persist.ResourceSearchPagerData;
import com.valvifen.android.resource.ui.result.CurrUsersResult;
import com.valvifen.android.resource.ui.result.ResourceSearchPagerResult;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.widget.clistview.CListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 高级文章查询
 *
 */
public class CArticleSearchActivity extends CBaseCommonActivity  {

	private static final Logger logger = LoggerFactory.getLogger(CArticleSearchActivity.class);
	private ImageView img_resource_top;
	private TextView tv_tip;
	private TitleBar _titlebar_;
	private EditText et_search;
	private ImageView iv_clear;
	private InputMethodManager imm;
	private CListView lv_resource;
	private ZuvAdapter<Resource> resource_adapter;

	/**
	 * 用户参数
	 */
	private long forumid;
	/**
	 * User id that the member check never forces out; 0 (the default extra) stops polling from
	 * starting in post().
	 */
	private long speakerid;

	/**
	 * Both title buttons close without a result; the clear icon only empties the field, so the
	 * stored keyword stays until the next search action.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
			case R.id.title_right_btn: {
				finish();
				break;
			}
			case R.id.iv_clear: {
				et_search.setText("");
				break;
			}
			}
		}
	};

	private CListView.OnCustomScrollListener onCustomScrollListener = new CListView.OnCustomScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView pView, int pScrollState) {
			// The back-to-top icon hides at the first row and shows only once the adapter holds at
			// least PAGE_SIZE (10) items; with fewer it keeps its current visibility.
			if (lv_resource.getFirstVisiblePosition() == 0) {
				img_resource_top.setVisibility(View.GONE);
			} else if (resource_adapter.getCount() >= PAGE_SIZE) {
				img_resource_top.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * 处理消息
	 */
	protected Handler handler;
	/**
	 * 刷新成员用的消息类型
	 */
	private final static int HANDLER_REFRESH_MEMBERS = 0x01;
	/**
	 * Turns HANDLER_REFRESH_MEMBERS messages, sent from the Timer's thread, into execute_members
	 * calls; other message codes are ignored.
	 */
	private ViewRenderHandlerListener handlerlistener = new ViewRenderHandlerListener() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESH_MEMBERS: {
				execute_members();
				break;
			}
			default: {
				break;
			}
			}
		}
	};
	/**
	 * 定时轮询成员状态,每5秒一次
	 */
	private Timer m_show_member_cnt_timer = new Timer();

	/**
	 * 轮询任务
	 */
	private TimerTask m_show_member_cnt_timer_task;

	/**
	 * 成员listener
	 */
	@SuppressWarnings("unchecked")
	private Listener<CurrUsersResult> lstn_members = new Listener<CurrUsersResult>() {
		@Override
		public CurrUsersResult loading() throws ZuvException {
			// The member status is fetched per forum, e.g. forumid 12 gives the path
			// /forum/12/currusers.
			String _url = mapp.getApisURL("/forum/" + forumid + "/currusers");

			ProviderCaller<CurrUsersResult> caller = mapp.getCaller();
			return caller.get(_url, null, CurrUsersResult.class);
		}

		@Override
		public void render(CurrUsersResult result) {
			// A null result or missing data is ignored silently; a failed result only shows its
			// description.
			if (result == null || result.getData() == null) {
				return;
			}
			if (result.isSuccess() == false) {
				toast(result.getDescription());
				return;
			}
			CurrUsersData data = result.getData();
			// Only users who are neither the speaker, a guest nor a manager are checked, and any
			// one of the three flags closes the screen.
			if (mapp.getUserId_2() != speakerid && !isGuest(mapp.getUserId_2()) && !isManager(mapp.getUserId_2())) {
				boolean disableAllTalk = data.isDisableAllTalk();
				boolean disableTalk = data.isDisableTalk();
				boolean kickout = data.isKickout();
				if (disableAllTalk || disableTalk || kickout) {
					finish();
				}
			}

		}

		@Override
		public void preload(Object... params) throws ZuvException {
		}
	};
	/**
	 * 成员task,用于异步获取成员状态
	 */
	private AsyncTask<Object, Void, CurrUsersResult> task_members;
	/**
	 * Keyword of the last search action, reused by pull-to-refresh and load-more.
	 */
	private String keyword;
	/**
	 * Search id from the last successful response; sent only with load-more requests.
	 */
	private long firstsid;
	/**
	 * Zero-based page number sent as pagenum.
	 */
	private int rec_start;
	private int PAGE_SIZE = 10;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		setStopLoadDataOnPause(true);
		// Missing extras default to 0, which disables the member polling in post().
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		forumid = getIntent().getLongExtra("forumid", 0);
		speakerid = getIntent().getLongExtra("speakerid", 0);
		rec_start = 0;
		firstsid = 0L;
		// The handler must exist before post() schedules the timer, since the timer task posts to
		// it.
		this.handler = new ViewRenderFragmentActivity.SafeHandler(_container_, handlerlistener);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_article_search;
	}

	@Override
	public void find() {
		img_resource_top = getView(R.id.img_search_top);
		tv_tip = getView(R.id.tv_tip);
		_titlebar_ = getView(R.id.title_bar);
		et_search = getView(R.id.et_search);
		iv_clear = getView(R.id.iv_clear);
		lv_resource = getView(R.id.lv_articles);
	}

	@Override
	public void rend() {
		//标题
		_titlebar_.setVisibility(View.VISIBLE, View.GONE);
		_titlebar_.setTitleText(getString(R.string.tab_label_second));
		_titlebar_.setBtnRight(getString(R.string.close));
		//适配器
		resource_adapter = new ResourceAdapter(_context_, _container_, mapp, new ArrayList<Resource>(), false, true);
		lv_resource.setAdapter(resource_adapter);
		lv_resource.setVisibility(View.GONE);
		tv_tip.setVisibility(View.VISIBLE);
		tv_tip.setText("");
	}

	@Override
	public void bind() {
		// 左上角关闭，右上角关闭
		_titlebar_.setBtnLeftOnclickListener(clickListener);
		_titlebar_.setBtnRightOnclickListener(clickListener);
		iv_clear.setOnClickListener(clickListener);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts either the IME search action or an Enter key event, and consumes both by
				// returning true.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					keyword = et_search.getText().toString();
					logger.debug("keyword:" + keyword);
					// An empty keyword only shows a toast and sends no request, but it is still
					// stored, so a later pull-to-refresh searches without a keyword.
					if (StringUtils.NotEmpty(keyword)) {
						rec_start = 0;
						// A new search restarts at page 0 with refresh true, so execute_postpager
						// sends search id 0.
						execute_postpager(keyword, firstsid, rec_start, true);
					} else {
						toast("请输入关键字搜索");
					}
					return true;
				}
				return false;
			}
		});
		/** 给列表添加滑动监听器 **/
		lv_resource.setOnCustomScrollListener(onCustomScrollListener);
		/** 回到顶部 **/
		img_resource_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whatever its current state, the list ends with stackFromBottom false, and the
				// icon hides.
				if (!lv_resource.isStackFromBottom()) {
					lv_resource.setStackFromBottom(true);
				}
				lv_resource.setStackFromBottom(false);
				img_resource_top.setVisibility(View.GONE);
			}
		});
		lv_resource.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				new AlertDialog.Builder(_container_).setTitle("是否发送此文章？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Object obj = parent.getItemAtPosition(position);
						if (obj != null) {
							Resource item = (Resource) obj;
							Intent data = new Intent(_context_, ForumChatRoomActivity.class);
							data.putExtra("resid", item.getResid());
							data.putExtra("restitle", item.getTitle());
							// Uses the item's iconfile if non-empty, else the first picture's
							// picfile, else "".
							data.putExtra("resiconfile",
									StringUtils.NotEmpty(item.getIconfile())
											? item.getIconfile()
											: (item.getPictures() == null || item.getPictures().size() == 0) ? "" : item.getPictures().get(0).getPicfile());
							data.putExtra("showstyle", item.getShowstyle());
							data.putExtra("doctype", item.getDoctype());
							setResult(RESULT_OK, data);
							finish();
						}
					}
				}).create().show();
			}
		});


		lv_resource.setOnRefreshListener(new CListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads page 0 of the current keyword.
				rec_start = 0;
				execute_postpager(keyword, firstsid, rec_start, true);
			}
		});

		lv_resource.setOnLoadListener(new CListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The page is advanced before the request, so the first load-more after a search
				// asks for page 1 with the stored firstsid.
				rec_start++;
				execute_postpager(keyword, firstsid, rec_start, false);
			}
		});
	}

	@Override
	public void post() {
		// Both ids must be nonzero; otherwise no member check runs for this screen.
		if (forumid != 0 && speakerid != 0) {
			//启用获取成员列表
			proc_updatemembers();
		}
	}

	@Override
	public void _destroy() {
		// Stops the search task first, then the timer and the member task.
		super._destroy();
		//停止获取文章
		destroy_postpager();
		destroy_members();
	}

	@Override
	public void cancel_loaddata() {
		// Only the search request is cancelled here; the member timer keeps running until
		// _destroy.
		destroy_postpager();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setResult, so the caller receives RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/*
	    * 开启轮询加载成员状态
	    */
	private void proc_updatemembers() {
		// The timer is recreated if destroy_members nulled it, and the task null check stops a
		// second schedule on the same timer.
		if (m_show_member_cnt_timer == null) {
			m_show_member_cnt_timer = new Timer();
		}
		if (m_show_member_cnt_timer_task == null) {
			m_show_member_cnt_timer_task = new TimerTask() {
				public void run() {
					handler.obtainMessage(HANDLER_REFRESH_MEMBERS).sendToTarget();
				}
			};
			// A delay of 0 runs the first check at once, then every 5000 ms.
			m_show_member_cnt_timer.scheduleAtFixedRate(m_show_member_cnt_timer_task, 0, 5 * 1000);
		}
	}

	/*
	    * 获取会员列表
	    */
	protected void execute_members() {
		// A zero forumid skips the request, so the timer keeps firing without effect.
		if (forumid != 0) {
			task_members = new ProviderConnector<CurrUsersResult>(_context_, lstn_members).execute();
		}
	}

	/*
	    * 停止载入数据
	    */
	protected void destroy_members() {
		// Cancelling the timer also drops its scheduled task, and both references are cleared so
		// proc_updatemembers could start again.
		if (m_show_member_cnt_timer != null) {
			m_show_member_cnt_timer.cancel();
			m_show_member_cnt_timer = null;
			m_show_member_cnt_timer_task = null;
		}
		if (task_members != null) {
			task_members.cancel(true);
		}
	}

	@SuppressWarnings("unchecked")
	private boolean isManager(long userid) {
		// Manager ids are ints and are widened to long for the comparison; a null or empty array
		// means no managers.
		int[] mangerids = (int[]) mapp.VarLoad("class_managers", "managers");
		if (mangerids == null || mangerids.length == 0) {
			return false;
		} else {
			for (int managerid : mangerids) {
				if (managerid == userid) {
					return true;
				}
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private boolean isGuest(long userid) {
		// Same linear scan as isManager, over the cached guest id array.
		int[] guestids = (int[]) mapp.VarLoad("guests", "guests");
		if (guestids == null || guestids.length == 0) {
			return false;
		} else {
			for (int guestid : guestids) {
				if (guestid == userid) {
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * These fields hold the parameters from preload so that loading and render see the request
	 * they belong to.
	 */
	private Listener<ResourceSearchPagerResult> lstn_resourcepager = new Listener<ResourceSearchPagerResult>() {
		private int _start_;
		private String _keyword_;
		private boolean _refresh_;
		private long _firstsid_;

		@Override
		public ResourceSearchPagerResult loading() throws ZuvException {
			String _url = mapp.getApisURL("/pskb/docs/search");

			// srctypelist is always "1"; keyword is added only when non-empty and firstsid only
			// when nonzero.
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("srctypelist", "1");
			if (StringUtils.NotEmpty(_keyword_)) {
				_params.put("keyword", _keyword_);
			}

			if (_firstsid_ != 0L) {
				_params.put("firstsid", _firstsid_);
			}

			_params.put("pagenum", _start_);
			_params.put("pagesize", PAGE_SIZE);

			ProviderCaller<ResourceSearchPagerResult> caller = mapp.getCaller();
			return caller.get(_url, _params, ResourceSearchPagerResult.class);
		}

		@Override
		public void render(ResourceSearchPagerResult result) {
			//下拉刷新，上拉加载,复位成刷新前的状态
			if (_refresh_) {
				lv_resource.onRefreshComplete();
			} else {
				lv_resource.onLoadMoreComplete();
			}
			if (resource_adapter.getCount() > 0) {
				//隐藏下拉加载更多
				hide();
			}
			imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0); //强制隐藏键盘
			et_search.clearFocus();
			if (result == null) {
				return;
			}
			// A failed response replaces the list with its description, even when earlier pages
			// were showing.
			if (!result.isSuccess()) {
				lv_resource.setVisibility(View.GONE);
				tv_tip.setVisibility(View.VISIBLE);
				tv_tip.setText(result.getDescription());
				return;
			}
			if (result.getData() != null) {
				// Every successful response updates the search id that the next load-more will
				// send.
				firstsid = result.getData().getSearchid();
			}
			if (_refresh_) {
				// A refresh drops old items before adding the new page, so results never mix
				// across searches.
				resource_adapter.clear();
				resource_adapter.notifyDataSetChanged();
			}
			// The empty hint appears only when nothing is left; a load-more page with no docs
			// keeps the existing items and just disables load-more.
			if (resource_adapter.getCount() == 0 && (result.getData() == null || result.getData().getDocs() == null || result.getData().getDocs().isEmpty())) {
				lv_resource.setVisibility(View.GONE);
				tv_tip.setVisibility(View.VISIBLE);
				tv_tip.setText(getString(R.string.chat_room_more_article_hint_empty));
			} else {
				lv_resource.setVisibility(View.VISIBLE);
				tv_tip.setVisibility(View.GONE);
				List<Resource> list = result.getData().getDocs();
				if (list != null && !list.isEmpty()) {
					resource_adapter.addAll(list);
					resource_adapter.notifyDataSetChanged();
					// A full page of 10 docs allows another load-more; a page of 7 marks the end.
					lv_resource.setCanLoadMore(list.size() >= PAGE_SIZE);//当前页小于PAGE_SIZE 禁止上拉加载更多
				} else {
					lv_resource.setCanLoadMore(false);
				}
				if (resource_adapter.getCount() > 0) {
					//隐藏下拉加载更多
					hide();
				}
				if (_refresh_ && resource_adapter.getCount() > 0) {
					// After a refresh the list jumps back to the first result.
					lv_resource.setSelection(0);
				}
			}
		}

		@Override
		public void preload(Object... params) throws ZuvException {
			// Exactly four parameters are required, cast in the order String, Integer, Boolean,
			// Long; anything else throws error code 16.
			if (params == null || params.length != 4) {
				throw new ZuvException("参数错误.", 16);
			}
			_keyword_ = (String) params[0];
			_start_ = (Integer) params[1];
			_refresh_ = (Boolean) params[2];
			_firstsid_ = (Long) params[3];
		}

		@Override
		public void error(int status, String message) {
			toast(message);
		}
	};
	private AsyncTask<Object, Void, ResourceSearchPagerResult> task_resourcepager;

	protected void execute_postpager(String keyword, long firstsid, int start, boolean refresh) {
		// A refresh sends search id 0 so the server starts a new search; e.g. load-more with
		// firstsid 55 sends 55 with the next page.
		long sid = refresh ? 0L : firstsid;
		//列表数据刷新
		task_resourcepager = new ProviderConnector<ResourceSearchPagerResult>(_context_, lstn_resourcepager).execute(keyword, start, refresh, sid);
	}

	/*
	* 停止载入数据
	*/
	protected void destroy_postpager() {
		if (task_resourcepager != null) {
			// Logs whether the task was running, then requests cancellation with interruption.
			logger.debug("runing : " + (task_resourcepager.getStatus() == AsyncTask.Status.RUNNING ? true : false));
			task_resourcepager.cancel(true);
		}
	}
}
