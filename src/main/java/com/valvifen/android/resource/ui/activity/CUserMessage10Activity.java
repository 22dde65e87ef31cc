/*
 * Shows a paged list of subscription messages (category 4) fetched from the server, with
 * pull-to-refresh, load-more, reload and a clear-all action. rend builds the adapter over itemdata
 * and wires the list listeners, and post requests page 0. Page requests go through a
 * ProviderConnector task driven by lstn_unreadinfotpager: preload stores the arguments, loading
 * performs the GET and render updates the list. Clearing runs a DELETE through lstn_clean and then
 * reloads page 0. The field page_num is shared by refresh, load-more, reload and clean, and each
 * of them resets or advances it.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.UIHotDotEvent;
import com.valvifen.android.resource.event.UIPostEvent;
import com.valvifen.android.resource.persist.PushMsg;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.UserMessageUnreadInfoData;
import com.valvifen.android.resource.ui.result.UserMessageUnreadInfoResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.DateUtil;
import com.valvifen.android.widget.clistview.CListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 订阅消息
 * */
public class CUserMessage10Activity extends CBaseCommonActivity {
	private static final Logger logger = LoggerFactory.getLogger(CUserMessage10Activity.class);

	private TitleBar _titlebar_;
	private CMessageView messageview;
	private CListView itemlistview;
	private ZuvAdapter<UserMessageUnreadInfoData.Item> itemadapter;
	private List<UserMessageUnreadInfoData.Item> itemdata = new ArrayList<UserMessageUnreadInfoData.Item>();
	/**
	 * Notification id taken from the launching intent; 0 means none was passed.
	 */
	private int m_notiid;
	/**
	 * Pixel size used as both width and height when requesting owner avatars in convert.
	 */
	private int comment_logowidth;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		logger.trace("prev");
		this.m_notiid = this.getIntent().getIntExtra("notiid", 0);
		logger.info("m_notiid=" + m_notiid);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_usermessage7;
	}

	@Override
	public void find() {
		_titlebar_ = (TitleBar) this.getView(R.id.title_bar);
		messageview = (CMessageView) this.getView(R.id.loading);
		itemlistview = (CListView) this.getView(R.id.listview);

		// Read once here because convert needs it for every row.
		comment_logowidth = this.getResources().getDimensionPixelSize(R.dimen.user_message_comment_image_size);
	}

	@Override
	public void bind() {
		// One shared listener handles all three buttons and tells them apart by view id.
		_titlebar_.setBtnLeftOnclickListener(navbarlistener);
		_titlebar_.setBtnRightOnclickListener(navbarlistener);
		messageview.setOnRefreshListener(navbarlistener);
	}

	@Override
	public void rend() {
		// Only a positive id has a notification to cancel; its PushMsg rows are marked read and a
		// hot-dot event is posted.
		if (m_notiid > 0) {
			this.mapp.notifierCancel(m_notiid);
			this.mapp.DbSave(PushMsg.class, "readed = 1", "notiid = " + m_notiid);
			this.postEvent(new UIHotDotEvent(true));
		}
		_titlebar_.setVisibility(View.VISIBLE, View.VISIBLE);
		_titlebar_.setBtnLeftImage(R.mipmap.icon_titlebar_back);
		_titlebar_.setBtnRight(R.string.user_setting_clean);
		_titlebar_.setTitleText(R.string.user_message_subscribe);

		// The adapter wraps itemdata, so the clear and addAll calls in render change the rows it
		// shows.
		this.itemadapter = new ZuvAdapter<UserMessageUnreadInfoData.Item>(_context_, itemdata, R.layout.activity_usermessage7_item) {
			@Override
			public void convert(ZuvViewHolder holder, final UserMessageUnreadInfoData.Item item) {
				int cattype = item.cattype;
				int objtype = item.objtype;
				long createtime = item.createtime;
				logger.info("cattype=" + cattype + ",objtype=" + objtype + ",createtime=" + createtime);

				final UserMessageUnreadInfoData.MyMsgUserSubsInfo subsinfo = item.subsinfo;
				// A row is filled only when subsinfo, owner and author are all present; otherwise
				// convert sets nothing on the holder.
				if (subsinfo != null && subsinfo.owner != null && subsinfo.author != null) {
					int subsid = subsinfo.subsid;
					String subsmsg = subsinfo.msg;
					long subscreatetime = subsinfo.createtime;

					final UserMessageUnreadInfoData.RspBaseUserBrief subsowner = subsinfo.owner;
					final long owneruserid = subsowner.userid;
					String ownernickname = subsowner.nickname;
					String ownerheadfile = subsowner.headfile;

					logger.info("Subscribe subsid=" + subsid + ",owneruserid=" + owneruserid);
					// Stays empty when the owner has no head file, and the default user logo
					// resource is passed alongside it.
					String avatarurl = "";
					if (StringUtils.NotEmpty(ownerheadfile)) {
						avatarurl = mapp.getImageURL(ownerheadfile, 1, comment_logowidth, comment_logowidth);
					}
					holder.setImageResource((Activity) _container_, R.id.ci_comment_avatar, avatarurl, R.mipmap.icon_logo_user_default);
					holder.setOnClickListener(R.id.ci_comment_avatar, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// An owner id of 0 or less opens nothing.
							if (owneruserid > 0) {
								UserHomePageShow(owneruserid, false);
							}
						}
					});
					holder.setText(R.id.tv_comment_from, ownernickname);
					// Uses the subscription's own creation time, not the item's createtime logged
					// above.
					holder.setText(R.id.tv_comment_time, DateUtil.getElapsedTime(subscreatetime));
					holder.setText(R.id.tv_comment_content, subsmsg);
					holder.setVisible(R.id.ll_docinfo, false);

					holder.setVisible(R.id.tv_comment_feedback, false);
				}
			}
		};
		itemlistview.setAdapter(itemadapter);

		itemlistview.setOnRefreshListener(new CListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to 0 means a later load-more asks for page 1.
				CUserMessage10Activity.this.page_num = 0;
				CUserMessage10Activity.this.execute_unreadinfopager(4, 0, true);
			}
		});
		itemlistview.setOnLoadListener(new CListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Pre-increment advances page_num before the request: after a refresh at 0, the
				// first load-more asks for page 1 and the next asks for page 2.
				CUserMessage10Activity.this.execute_unreadinfopager(4, ++CUserMessage10Activity.this.page_num, false);
			}
		});
	}

	@Override
	public void post() {
		page_num = 0;
		execute_unreadinfopager(4, 0, true);
	}

	@Override
	public void _destroy() {
		super._destroy();
		// Cancels both the page task and the clean task if they exist.
		destroy_unreadinfopager();
		destroy_clean();
	}

	@Override
	public void cancel_loaddata() {
		this.destroy_unreadinfopager();
		this.destroy_clean();
	}

	private View.OnClickListener navbarlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// Reload from the message view does the same reset and refresh as pulling the
				// list.
				case R.id.bt_reload: {
					page_num = 0;
					execute_unreadinfopager(4, 0, true);
					break;
				}
				case R.id.title_left_btn: {
					action_exec_back();
					break;
				}
				case R.id.title_right_btn: {
					action_exec_clean();
					break;
				}
				default:
					break;
			}
		}
	};

	public void action_exec_back() {
		// Posts an event naming MyMessageActivity, calls ContainerShow, then closes this screen.
		this.postEvent(new UIPostEvent(MyMessageActivity.class));
		this.ContainerShow();
		this.finish();
	}

	public void action_exec_clean() {
		execute_clean(4);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back is consumed by returning true and routed through action_exec_back. Any other key
		// goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.action_exec_back();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Sent to the server as pagesize, and also used as the threshold that marks the last page.
	 */
	int PAGE_SIZE = 8;
	int page_num = 0;

	/**
	 * Holds only the most recent page task, so destroy_unreadinfopager can cancel only that one.
	 */
	AsyncTask<Object, Void, UserMessageUnreadInfoResult> task_unreadinfopager;

	protected void execute_unreadinfopager(int cattype, int pagenum, boolean refresh) {
		// Attaches the message view to the listener before each run.
		lstn_unreadinfotpager.setMessageView(messageview);
		// Arguments go in the order cattype, pagenum, refresh, and preload reads them back by
		// position.
		task_unreadinfopager = new ProviderConnector<UserMessageUnreadInfoResult>(_context_, lstn_unreadinfotpager).execute(cattype, pagenum, refresh);
	}

	protected void destroy_unreadinfopager() {
		if (task_unreadinfopager != null) {
			logger.info("runing : " + (task_unreadinfopager.getStatus() == AsyncTask.Status.RUNNING));
			// cancel(true) allows a running task to be interrupted.
			task_unreadinfopager.cancel(true);
		}
	}

	/**
	 * The fields keep the arguments of the latest preload, so render knows whether the request was
	 * a refresh or a load-more.
	 */
	private Listener<UserMessageUnreadInfoResult> lstn_unreadinfotpager = new Listener<UserMessageUnreadInfoResult>() {
		private int _cattype_;
		private int _pagenum_;
		private boolean _refresh_;

		@Override
		public void preload(Object... args) throws ZuvException {
			// Exactly three arguments are required; any other count fails with code 16.
			if (args == null || args.length != 3) {
				throw new ZuvException("参数错误.", 16);
			}
			_cattype_ = (int) args[0];
			_pagenum_ = (int) args[1];
			_refresh_ = (boolean) args[2];
		}

		@Override
		public UserMessageUnreadInfoResult loading() throws ZuvException {
			String _url = mapp.getAuthURL("/mymsg/msginfo");
			// TreeMap keeps the query parameters ordered by key.
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("cattype", _cattype_);
			_params.put("pagenum", _pagenum_);
			_params.put("pagesize", PAGE_SIZE);
			ProviderCaller<UserMessageUnreadInfoResult> caller = mapp.getCaller();
			return caller.get(_url, _params, UserMessageUnreadInfoResult.class);
		}

		@Override
		public void render(UserMessageUnreadInfoResult result) {
			this.loading_hide();
			// Ends whichever indicator matches the kind of request.
			if (_refresh_) {
				itemlistview.onRefreshComplete();
			} else {
				itemlistview.onLoadMoreComplete();
			}
			if (result != null) {
				// An invalid token logs the user out when UserLogonShow returns true, and the list
				// is left untouched.
				if (isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();
				} else {
					if (result.getData() != null) {
						// On refresh the old rows are cleared and load-more is enabled again
						// before the new rows are added.
						if (_refresh_) {
							itemadapter.clear();
							itemlistview.setCanLoadMore(true);
						}
						if (result.getData().msglist != null && result.getData().msglist.size() > 0) {
							itemadapter.addAll(result.getData().msglist);
							itemadapter.notifyDataSetChanged();

							// A short page is taken as the last one. For example, 5 rows is less
							// than 8, so load-more stops. Exactly 8 rows keeps it on, and an empty
							// next page then turns it off and shows the no-data message.
							if (PAGE_SIZE > result.getData().msglist.size()) {
								itemlistview.setCanLoadMore(false);
							}
						} else {
							itemlistview.setCanLoadMore(false);
							this.message("暂无数据");
						}
					} else {
						// With no data object, load-more is left as it was.
						this.message("暂无数据");
					}
					// hide runs only when rows exist, so an empty list keeps its message showing.
					if (itemadapter.getCount() > 0) {
						this.hide();
					}
				}
			}
		}
	};

	AsyncTask<Object, Void, Result> task_clean;

	protected void execute_clean(int cattype) {
		// The single argument is the category, which preload checks.
		task_clean = new ProviderConnector<Result>(_context_, lstn_clean).execute(cattype);
	}

	protected void destroy_clean() {
		if (task_clean != null) {
			logger.info("runing : " + (task_clean.getStatus() == AsyncTask.Status.RUNNING));
			task_clean.cancel(true);
		}
	}

	private Listener<Result> lstn_clean = new Listener<Result>() {
		private int _cattype_;

		@Override
		public void preload(Object... args) throws ZuvException {
			if (args == null || args.length != 1) {
				throw new ZuvException("参数错误.", 16);
			}
			_cattype_ = (int) args[0];
		}

		@Override
		public Result loading() throws ZuvException {
			// The category travels in the query string, so the parameter map stays empty.
			String _url = mapp.getAuthURL("/mymsg/clearmsg?cattype=" + _cattype_);
			Map<String, Object> _params = new TreeMap<String, Object>();
			ProviderCaller<Result> caller = mapp.getCaller();
			return caller.delete(_url, _params, Result.class);
		}

		@Override
		public void render(Result result) {
			if (result != null) {
				if (isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();
				} else {
					if (result != null) {
						// After a clear, page 0 is reloaded as a refresh, so the adapter is
						// emptied and refilled from the server.
						page_num = 0;
						execute_unreadinfopager(4, 0, true);
					}
				}
			}
		}
	};
}
