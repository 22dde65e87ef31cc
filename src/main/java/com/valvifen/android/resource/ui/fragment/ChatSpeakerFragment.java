/*
 * Shows the speaker's message stream for one forum chat room. The list, tips and buy prompt are
 * switched on the forum status and on whether the viewer must pay first. While the forum is live,
 * a repeating timer posts to a handler that fetches newer messages; once it has ended, the list is
 * cleared and reloaded once. Refresh and load-more gestures fetch older or newer pages. Each
 * fetched voice message that has no cached local file is downloaded to a temporary file, renamed
 * into place, recorded, and may trigger an autoplay event. All fetch and download results come
 * back through `_handler_` and its listener.
 */
package com.valvifen.android.resource.ui.fragment;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.ViewRenderFragment;
import cc.zuv.android.ui.ViewRenderHandlerListener;
import cc.zuv.ios.support.HttpFileListener;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.ios.support.provider.impl.ResultFile;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.AutoPlayHisVoiceEvent;
import com.valvifen.android.resource.event.AutoPlayVoiceEvent;
import com.valvifen.android.resource.persist.ForumMsg;
import com.valvifen.android.resource.persist.ForumMsgCache;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.activity.ForumChatRoomActivity;
import com.valvifen.android.resource.ui.adapter.ChatRoomAdapter;
import com.valvifen.android.resource.ui.result.ForumMsgResult;
import com.valvifen.android.widget.clistview.CListView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Also acts as the activity's ChatListener: `refreshMessList` and `checkForumStatus` are entry
 * points called from outside this fragment.
 */
public class ChatSpeakerFragment extends ChatBaseFragment implements ForumChatRoomActivity.ChatListener{
	
	public static final String TAG = "tag.ChatSpeakerFragment";
	private static final Logger logger = LoggerFactory.getLogger(ChatSpeakerFragment.class);

	/**
	 * The forum settings are static, so every instance and inner listener reads the values from
	 * the latest `newInstance` call. `m_status` uses 1/4/100 for not started or notice, 2 for live
	 * and 3 for ended.
	 */
	public static long m_forumid;
	public static long m_speakerid;
	public static int m_status;
	public static long m_start_time;
	public static long m_end_time;
	public static int m_unparten_days;
	public static String m_parten_url;
	public static boolean m_viewer_auth;
	public static int m_chargeflag;
	public static int m_creditprice;
	public static int m_rmbprice;
	public static int m_mybuyid;
	public static boolean m_ismine;
	
	/**
	 * Used together in `rend` to build a "month-day start-end" time range for forums that have not
	 * started.
	 */
	private SimpleDateFormat m_sdf_md = new SimpleDateFormat("MM-dd",Locale.CHINA);
	private SimpleDateFormat m_sdf_hm = new SimpleDateFormat("HH:mm",Locale.CHINA);
	
	/**
	 * Hold only the most recently started task of each kind; the destroy methods cancel that one.
	 */
	private AsyncTask<Object, Void, ForumMsgResult> task_get_messes;
	AsyncTask<Object, Void, Result> task_download;
	
	private View _rootview_;
	/**
	 * Page size for every message fetch. A page this full also decides whether load-more stays
	 * enabled.
	 */
	public static final int MAX_MESSES_COUNT = 10;
	private CListView m_lv_speaker;
	private ChatRoomAdapter m_speaker_msg_adapter;
	
	private View m_v_tips ;
	private View m_v_forum_unstart ;
	private TextView m_tv_time ;
	private TextView m_btn_forum_detail ;
	private TextView m_btn_forum_ask ;
	
	private TextView m_tv_tip_buy ;
	
	/**
	 * These `what` codes, through 4103 below, share one handler. They only need to be distinct
	 * from each other.
	 */
	private static final int MSG_LENGTH = 4097;

	private static final int MSG_PROGRESS = 4098;
	
	private static final int MSG_ERROR = 4099;
	
	private static final int MSG_SUCCESS = 4100;
	
	private static final int MSG_CANCEL = 4101;
	
	private static final int HANDLER_REFRSH_DIRECTING_MESSES = 4102;
	
	private static final int HANDLER_REFRSH_DIRECTING_HISTORY_MESSES = 4103;
	
	/**
	 * 处理listener回传过来的数据
	 */
	protected Handler _handler_;
	
	/**
	 * Receives tab switches, message-tip calls and video toggles. It is dereferenced without null
	 * checks, so it must be set before clicks, renders or status checks happen.
	 */
	private ChatMessTipListener m_mess_tip_listener;
	
	public void setM_mess_tip_listener(ChatMessTipListener m_mess_tip_listener) {
		this.m_mess_tip_listener = m_mess_tip_listener;
	}

	public ChatRoomAdapter getM_speaker_msg_adapter() {
		return m_speaker_msg_adapter;
	}

	/**
	 * Load-more is offered only for ended forums (status 3). Every other status turns it off.
	 */
	public void setCanLoadMore(int status) {
		switch (status) {
		case 3:
			m_lv_speaker.setCanLoadMore(true);
			break;
		default:
			m_lv_speaker.setCanLoadMore(false);
			break;
		}
	}

	/**
	 * Stores all arguments in the static fields and returns a new fragment that carries no
	 * arguments Bundle.
	 */
	public static ChatSpeakerFragment newInstance(
								long forumid, 
								long speakerid, 
								int status, 
								long start_time,
								long end_time, 
								int unparten_days, 
								String parten_url, 
								boolean viewer_auth, 
								int chargeflag, 
								int creditprice, 
								int rmbprice, 
								int mybuyid, 
								boolean ismine) {
		m_forumid = forumid;
		m_speakerid = speakerid;
		m_status = status;
		m_start_time = start_time;
		m_end_time = end_time;
		m_unparten_days = unparten_days;
		m_parten_url = parten_url;
		m_viewer_auth = viewer_auth;
		m_chargeflag = chargeflag;
		m_creditprice = creditprice;
		m_rmbprice = rmbprice;
		m_mybuyid = mybuyid;
		m_ismine = ismine;
		
		ChatSpeakerFragment f = new ChatSpeakerFragment();
		return f;
	}
	
	
	@Override
	public View create_view(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_rootview_ = inflater.inflate(R.layout.fragment_forum_chat_list, container, false);
		return _rootview_;
	}
	
	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		// Requests that `setRefreshUiOnResume` be applied before views are found and bound.
		setRefreshUiOnResume(true);
	}

	@Override
	public void find() {
		m_lv_speaker = (CListView) this.getView(_rootview_, R.id.list_view);
		// Load-more starts disabled. `rend` and fetch results enable it later.
		m_lv_speaker.setCanLoadMore(false);
		
		m_v_tips = this.getView(_rootview_, R.id.v_tips);
		m_v_forum_unstart = this.getView(_rootview_, R.id.v_forum_unstart);
		m_tv_time = (TextView) this.getView(_rootview_,R.id.tv_time);
		m_btn_forum_detail = (TextView) this.getView(_rootview_, R.id.btn_forum_detail);
		m_btn_forum_ask = (TextView) this.getView(_rootview_, R.id.btn_forum_ask);
		
		m_tv_tip_buy = (TextView)this.getView(_rootview_, R.id.tv_tip_buy);
	}

	@Override
	public void bind() {
		m_lv_speaker.setOnRefreshListener(new CListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				logger.info("refresh speaker messes");
				execute_get_messes(
						m_forumid,
						1,
						2,
						m_speaker_msg_adapter.getCount() != 0 ? m_speaker_msg_adapter.getItem(0).getId() : 0,
						MAX_MESSES_COUNT
						);
			}
		});
		m_lv_speaker.setOnLoadListener(new CListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {	
				logger.info("load more speaker messes");
				if (m_speaker_msg_adapter != null 
					&& m_speaker_msg_adapter.getCount() > 0
					) {
					ForumMsg msg = m_speaker_msg_adapter.getItem(m_speaker_msg_adapter.getCount() - 1);
					if (msg != null && msg.getId() > 0) {
						execute_get_messes(
								m_forumid,
								1,
								1,
								msg.getId(),
								MAX_MESSES_COUNT
								);
					}
				}
			}
		});
		
		m_btn_forum_detail.setOnClickListener(clicklistener);
		m_btn_forum_ask.setOnClickListener(clicklistener);
	}
	
	private View.OnClickListener clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_forum_detail:
				// The detail button switches to tab 2 and the ask button to tab 1 through the tip
				// listener.
				m_mess_tip_listener.toSepcTab(2);
				break;
			case R.id.btn_forum_ask:
				m_mess_tip_listener.toSepcTab(1);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Builds the adapter and the handler before anything else. The handler must exist before any
	 * timer or fetch posts to it.
	 */
	@Override
	public void rend() {
		
		setCanLoadMore(m_status);
		m_speaker_msg_adapter = new ChatRoomAdapter(_context_, _container_, 
				mapp,null,m_lv_speaker, 
				new ArrayList<ForumMsg>(), m_forumid, m_speakerid, 1);
		m_lv_speaker.setAdapter(m_speaker_msg_adapter);
		
		_handler_ = new ViewRenderFragment.SafeHandler(_container_, _handlerlistener_);
		
		/* tip和listview的显隐控制逻辑 */
		// 1.需要去购买直播
		if (m_chargeflag>0 && m_mybuyid==0 && !m_ismine && (m_creditprice>0||m_rmbprice>0) 
				&& m_speakerid != mapp.getUserId_2()
				&& !isManager(mapp.getUserId_2())
				&& !isGuest(mapp.getUserId_2())
				) {
			// The buy prompt is shown when the forum is charged, the viewer has not bought it, the
			// viewer is not the owner, a price is set, and the viewer is neither the speaker, a
			// manager nor a guest. Returning here leaves the list and tips in their layout state.
			m_tv_tip_buy.setVisibility(View.VISIBLE);
			return ;
		} else {
			m_tv_tip_buy.setVisibility(View.GONE);
		}
		// 2.取决于状态
		switch (m_status) {
		// Statuses not listed here leave every view unchanged. Example range: start 09:30 and end
		// 11:00 on 5 March give "03-05 09:30-11:00".
		case 1:		// 未开始
		case 4:		// 延期
		case 100:	// notice
			m_tv_time.setText(
    				m_sdf_md.format(new Date(m_start_time))+" "+
					m_sdf_hm.format(new Date(m_start_time))+"-"+
					m_sdf_hm.format(new Date(m_end_time)));
			m_v_forum_unstart.setVisibility(View.VISIBLE);
			m_lv_speaker.setVisibility(View.GONE);
			m_v_tips.setVisibility(View.VISIBLE);
			break;
		// Live and ended show the same views. They differ only in the load-more setting made at
		// the top of `rend`.
		case 2:		// 直播中
			m_v_forum_unstart.setVisibility(View.GONE);
			m_v_tips.setVisibility(View.GONE);
			m_lv_speaker.setVisibility(View.VISIBLE);
			break;
		case 3:		// 已结束
			m_v_forum_unstart.setVisibility(View.GONE);
			m_v_tips.setVisibility(View.GONE);
			m_lv_speaker.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@Override
	public void post() {
		logger.info("post status:"+m_status);
	}
	
	/**
	 * Cancels the current fetch and download and stops both timers. A cancelled Timer cannot be
	 * rescheduled, so the fields are nulled and the `proc_*` methods create new ones.
	 */
	@Override
	public void _destroy() {
		super._destroy();
		logger.info("ChatSpeakerFragment destroy");
		destroy_get_messes();
		destroy_download();
		_destroy_logout();
		
		if(m_directing_messes_timer != null){
			m_directing_messes_timer.cancel();
			m_directing_messes_timer_task = null;
			m_directing_messes_timer = null;
		}
		
		if(m_directing_history_messes_timer != null){
			m_directing_history_messes_timer.cancel();
			m_directing_history_messes_timer_task = null;
			m_directing_history_messes_timer = null;
		}
	}
	
	/**
	 * Performs the same teardown as `_destroy`, but without calling the superclass.
	 */
	@Override
	public void cancel_loaddata() {
		logger.info("Speaker cancle_loaddata");
		destroy_get_messes();
		destroy_download();
		_destroy_logout();
		
		if(m_directing_messes_timer != null){
			m_directing_messes_timer.cancel();
			m_directing_messes_timer_task = null;
			m_directing_messes_timer = null;
		}
		
		if(m_directing_history_messes_timer != null){
			m_directing_history_messes_timer.cancel();
			m_directing_history_messes_timer_task = null;
			m_directing_history_messes_timer = null;
		}
	}
	
	@Override
	public CharSequence getTitle(Resources r) {
		return "直播";
	}
	
	@Override
	public String getSelfTag() {
		return TAG;
	}

	/**
	 * Scrolling questions and fling distances are passed on to the list. Both are ignored until
	 * `find` has set `m_lv_speaker`.
	 */
	@Override
	public boolean canScrollVertically(int direction) {
		return m_lv_speaker != null && m_lv_speaker.canScrollVertically(direction);
	}
	
	@Override
	public void onFlingOver(int y, long duration) {
		if (m_lv_speaker != null) {
			m_lv_speaker.smoothScrollBy(y, (int)duration);
		}
	}
	
    /**
     * 是否是管理者
     */
    private boolean isManager(long userid) {
		boolean is_manager = false;
		// The manager ids are loaded from `mapp` as an int array. A null or empty array means no
		// one is a manager. Each int id is widened to long for the comparison.
		int[] mangerids = (int[]) mapp.VarLoad("class_managers", "managers");
		if(!(mangerids == null || mangerids.length == 0)){
			for(int managerid : mangerids){
				if (managerid == userid) {
					return true;
				}
			}
		} else {
			return is_manager;
		}
		return is_manager;
	}
    
    /**
     * 是否是嘉宾
     */
    private boolean isGuest(long userid) {
		boolean is_guest = false;
		// Uses the same lookup and rules as `isManager`, applied to the guest id array.
		int[] guestids = (int[]) mapp.VarLoad("guests", "guests");
		if(!(guestids == null || guestids.length == 0)){
			for(int guestid : guestids){
				if (guestid == userid) {
					return true;
				}
			}
		} else {
			return is_guest;
		}
		return is_guest;
	}
    
    private Timer m_directing_messes_timer = new Timer();
    private TimerTask m_directing_messes_timer_task;
    /**
     * The poll period is picked once per instance, between 2000 and 3000 ms. For example, nextInt
     * returning 450 gives 2450 ms.
     */
    private long directing_random_period = new Random().nextInt(1001)+2000;
    
    private Timer m_directing_history_messes_timer = new Timer();
    private TimerTask m_directing_history_messes_timer_task;
    /**
     * Id of the last message in the latest appended batch. 0 means nothing has been fetched yet,
     * which makes the next poll use pollflag 0.
     */
    private long m_directing_lastmess_id = 0;
    
    /**
     * Starting the timer again is a no-op while a task exists. The fixed-rate schedule with delay
     * 0 fetches at once and then every period. The task runs on the Timer thread and only posts to
     * `_handler_`.
     */
    private void proc_get_directing_messes() {
		if(m_directing_messes_timer == null) m_directing_messes_timer = new Timer();
		if(m_directing_messes_timer_task == null){
			m_directing_messes_timer_task = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
		        	message.what = HANDLER_REFRSH_DIRECTING_MESSES;
		        	_handler_.sendMessage(message);
				}
			};
			m_directing_messes_timer.scheduleAtFixedRate(m_directing_messes_timer_task, 0, directing_random_period);
		}
    }
    
    /**
     * Clears the list and schedules a single immediate fetch of the full history from id 0. As
     * with the live timer, a task that already exists blocks a second run.
     */
    private void proc_get_directing_history_messes() {
    	if(m_directing_history_messes_timer == null) m_directing_history_messes_timer = new Timer();
    	if(m_directing_history_messes_timer_task == null) {
    		if (m_speaker_msg_adapter != null) {
    			m_speaker_msg_adapter.clear();
    			m_speaker_msg_adapter.notifyDataSetChanged();
    		}
    		m_directing_history_messes_timer_task = new TimerTask() {
    			@Override
    			public void run() {
    				Message message = new Message();
    				message.what = HANDLER_REFRSH_DIRECTING_HISTORY_MESSES;
    				_handler_.sendMessage(message);
    			}
    		};
    		m_directing_history_messes_timer.schedule(m_directing_history_messes_timer_task, 0);
    	}
    }
	
	/**
	 * 下载资源任务
	 */
	private class DownloadFileListener extends Listener<Result> {

		/**
		 * Downloads one voice file to a ".tmp" sibling of the target path. The temp file is
		 * renamed into place only after a successful download, so a partial file never sits at the
		 * final path.
		 */
		private String _url_ = null;

		private String _path_ = null;

		private File _tmp_ = null;
		
		private ForumMsg _msg_;

		public DownloadFileListener(String url, String path, ForumMsg msg) {
			_url_ = url;
			_path_ = path;
			_msg_ = msg;
		}

		@Override
		public void preload(Object... params) throws ZuvException {
			if (params == null || params.length != 3)
				throw new ZuvException("参数错误.", 16);

			_url_ = (String) params[0];
			_path_ = (String) params[1];
			_msg_ = (ForumMsg) params[2];
			_tmp_ = new File(_path_ + ".tmp");
		}

		@Override
		public Result loading() throws ZuvException {
			// Removes any leftover temp file from an earlier attempt before downloading.
			delete_tmp();

			@SuppressWarnings("unchecked")
			ProviderCaller<ResultFile> caller = (ProviderCaller<ResultFile>) mapp
					.getCaller(false);

			// Length, progress and errors are reported as handler messages while the download
			// runs. Only length and error are acted on.
			ResultFile rs_file = caller.download_get(_url_, null,
					_tmp_.getAbsolutePath(), new HttpFileListener() {

						@Override
						public void onLength(String title, long total) {
							_handler_.obtainMessage(MSG_LENGTH, total)
									.sendToTarget();
						}

						@Override
						public void onProgess(String title, long progress) {
							_handler_.obtainMessage(MSG_PROGRESS, progress)
									.sendToTarget();
						}

						@Override
						public void onError(String title, Throwable e) {
							logger.error("download error", e);
							_handler_.obtainMessage(MSG_ERROR, e.getMessage())
									.sendToTarget();
						}
					});

			// Result 1 carries the downloaded file's absolute path. A null result or a missing
			// file gives 0.
			Result result = new Result();
			if (rs_file != null && rs_file.file() != null) {
				result.setResult(1);
				result.setDescription(rs_file.file().getAbsolutePath());
			} else {
				result.setResult(0);
			}

			return result;
		}

		@Override
		public void render(Result result) {
			if (result != null && result.getResult() == 1) {
				boolean state = rename_tmp();
				if(state){
					_msg_.setLocalurl(_path_);
					_handler_.obtainMessage(MSG_SUCCESS, _msg_)
						.sendToTarget();
				} else {
					_handler_.obtainMessage(MSG_CANCEL)
					.sendToTarget();
				}
			} else {
				_handler_.obtainMessage(MSG_ERROR)
						.sendToTarget();
			}
		}

		@Override
		public void cancel(Result result) {
			delete_tmp();
			if (_handler_ != null) {
				_handler_.obtainMessage(MSG_CANCEL)
						.sendToTarget();
			}
		}

		@Override
		public void error(int status, String message) {
			delete_tmp();
			if (_handler_ != null) {
				_handler_.obtainMessage(MSG_ERROR,
						message).sendToTarget();
			}
		}

		private boolean delete_tmp() {
			if (_tmp_ != null && _tmp_.exists())
				return _tmp_.delete();
			return false;
		}

		private boolean rename_tmp() {
			// Deletes any file already at the target path so that `renameTo` can replace it.
			// Returns false when no temp file exists.
			boolean rt = false;
			File file = new File(_path_);
			if(file.exists()){
				logger.info("delete "+file.delete());
			}
			if (_tmp_ != null && _tmp_.exists())
				rt = _tmp_.renameTo(file);
			return rt;
		}
	}
	
	/**
	 * Listener : 拉取消息回调
	 */
	private class MessesGetListener extends Listener<ForumMsgResult> {

		private long _forumid_; //话题ID
		private int _posfilter_;    //消息流向过滤
		private int _pollflag_;     //增量拉取标记，1表示向下拉取,2表示向上拉取
		private long _lastmsgid_;   //最后拉取的消息ID
		private int _maxnum_;       //最大拉取数量
		
		/**
		 * The constructor values matter for `render` before `preload` runs. `preload` then
		 * overwrites them with the same values passed to execute.
		 */
		public MessesGetListener(int posfilter, int pollflag){
			this._posfilter_ = posfilter;
			this._pollflag_ = pollflag;
		}

		@Override
		public void preload(Object... params) throws ZuvException {
			if (params == null || params.length != 5)
				throw new ZuvException("参数错误.", 16);

			this._forumid_ = (Long) params[0];
			this._posfilter_ = (Integer) params[1];
			this._pollflag_ = (Integer) params[2];
			this._lastmsgid_ = (Long) params[3];
			this._maxnum_ = (Integer) params[4];
		}

		@Override
		public ForumMsgResult loading() throws ZuvException {
			String _url = mapp.getAuthURL("/forum/"+_forumid_+"/msg");

			// The TreeMap keeps the query parameters in key order.
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("posfilter", this._posfilter_);
			_params.put("pollflag",this._pollflag_);
			_params.put("lastmsgid", this._lastmsgid_);
			_params.put("maxnum", this._maxnum_);
			
			@SuppressWarnings("unchecked")
			ProviderCaller<ForumMsgResult> caller = (ProviderCaller<ForumMsgResult>) mapp.getCaller();
			return (ForumMsgResult) caller.get(_url, _params,
					ForumMsgResult.class);
		}

		@Override
		public void render(ForumMsgResult result) {
			// Stops the spinner that matches the request. Pollflag 2 was a refresh; 1 and 0 were
			// load-more or polling.
			switch (_pollflag_) {
			case 1:
				m_lv_speaker.onLoadMoreComplete();
				break;
			case 2:
				m_lv_speaker.onRefreshComplete();
				break;
			default:
				m_lv_speaker.onLoadMoreComplete();
				break;
			}
			if (result != null) {
				if (!result.isSuccess()) {
					message(result.getDescription());
				} else if (result.getData() == null) {
					message("暂无数据");
				} else {
					List<ForumMsg> items = result.getData().getItems();
					// Refresh results leave load-more unchanged. Otherwise it stays enabled only
					// for an ended forum with a full page: 10 items keep it on, 7 turn it off.
					if(items != null && _pollflag_ != 2){
						m_lv_speaker.setCanLoadMore(
								m_status == 3 && items.size() >= MAX_MESSES_COUNT
								);
					}
					
					if (items != null && items.size() != 0) {
						switch(_pollflag_) {
						case 1:
							renderAfterMsgs(items, m_speaker_msg_adapter);
							break;
						case 2:
							renderBeforeMsgs(items, m_speaker_msg_adapter);
							break;
						// Pollflag 0 is the first live poll. Its batch is appended like pollflag
						// 1, and continuous playing is also switched on.
						default:
							renderAfterMsgs(items, m_speaker_msg_adapter);
							mapp.SharePrefSave("is_continuous_playing", true);
							break;
						}
					}
				}
			}
		}

		@Override
		public void error(int status, String message) {
			
		}
	}
	
	private void renderBeforeMsgs(List<ForumMsg> items, ChatRoomAdapter adapter) {
		// Walks the older messages from last to first, inserting each at index 0, so the batch
		// keeps its order above the existing rows. For example, [a,b,c] inserts c, then b, then a.
		if (items == null || items.size() == 0) {
			return ;
		}
		for (int i=items.size()-1; i>=0; i--) {
			items.get(i).setStatus(2);
			if (!adapter.contains(items.get(i))) {
				ForumMsg msg = items.get(i);
				adapter.add(0,msg);
				//如果是音频type=3，下载音频
		        if(msg.getMsgtype()==3){
		        	// A voice message is downloaded only when it has no cache record, or when the
		        	// record has an empty path or a missing file.
		        	ForumMsgCache cache_msg = mapp.getDownloadForumMsgById(msg.getId());
		        	if(cache_msg == null || StringUtils.IsEmpty(cache_msg.getLocalurl()) || !(new File(cache_msg.getLocalurl()).exists())){
		        		logger.info("before下载语音："+msg.getId());
			        	String fileurl = mapp.getVideoURL(msg.getFilename());
			        	String filepath = resolveAudioPath(msg.getFilename());
			        	if (filepath != null) {
			        		execute_download(fileurl, filepath, msg);
			        	}
		        	}
		        }
			}
		}
		// Selects row `items.size()`, which keeps the row that was on top before the insert in
		// view.
		refreshMessList(null, 2, items.size());
	}
	
	/**
	 * Appends newer messages in three steps. It merges server copies of locally sent messages,
	 * starts downloads for voice messages, and repositions the list. It also records the poll
	 * anchor and schedules autoplay.
	 */
	private void renderAfterMsgs(
			final List<ForumMsg> items, 
			final ChatRoomAdapter adapter) {
		logger.info("renderAfterMsgs");
		ForumMsg localmsg;
		for (ForumMsg msg : items) {
			// A local message and a server message match when both JSON extras have the same
			// "mess_local_id". The local row then takes the server id and time instead of a
			// duplicate row being added.
			for (int i=0; i<adapter.getCount(); i++) {
				localmsg = (ForumMsg) adapter.getItem(i);
				// 如果本地msg.getJsonext().mess_local_id本地生成的messid==服务器返回的messid
				// 更新msg并跳出，避免创建新的ForumMsg
				if (localmsg != null && StringUtils.NotEmpty(localmsg.getJsonext()) 
						&& StringUtils.NotEmpty(msg.getJsonext())) {
					try {
						JSONObject jobj_local = new JSONObject(localmsg.getJsonext());
						JSONObject jobj_remote = new JSONObject(msg.getJsonext());
						if (jobj_local.get("mess_local_id").equals(jobj_remote.get("mess_local_id"))) {
							localmsg.setId(msg.getId());
							localmsg.setCreatetime(msg.getCreatetime());
							localmsg.setStatus(2);
							break;
						}
					} catch (JSONException e) {
						// A malformed extra, or one without "mess_local_id", is logged and
						// skipped, and the scan moves on to the next row.
						logger.error(e.getMessage(),e);
					}
				}
			}
			
			/* 设置所有成功 */
			if (!adapter.contains(msg)) {
				// Only messages the adapter does not already contain are marked as sent (status 2)
				// and appended.
				msg.setStatus(2);
				adapter.add(msg);
				//如果是音频type=3，下载音频
		        if(msg.getMsgtype()==3){
		        	ForumMsgCache cache_msg = mapp.getDownloadForumMsgById(msg.getId());
		        	if(cache_msg == null || StringUtils.IsEmpty(cache_msg.getLocalurl()) || !(new File(cache_msg.getLocalurl()).exists())){
		        		logger.info("after下载语音："+msg.getId());
			        	String fileurl = mapp.getVideoURL(msg.getFilename());
			        	String filepath = resolveAudioPath(msg.getFilename());
			        	if (filepath != null) {
			        		execute_download(fileurl, filepath, msg);
			        	}
		        	}
		        }
		        // Called once for each newly appended message.
		        m_mess_tip_listener._mess_tip_(0);
			}
		}
		// An ended forum scrolls to the first row of the new batch. For example, 25 rows after
		// appending 10 gives position 15, and 8 rows after appending 10 gives 0. Other statuses
		// scroll to the bottom.
		refreshMessList(null, 1, m_status == 3 ?
				(adapter.getCount()-items.size()>0 ? adapter.getCount()-items.size() : 0) : adapter.getCount());
		// Becomes the `lastmsgid` for the next live poll.
		m_directing_lastmess_id = items.size() != 0 ? items.get(items.size()-1).getId() : 0;
		
		// After 2 s, finds the first voice message in the batch and its adapter position; the
		// position is 0 when not found. It then posts the history or live autoplay event.
		m_lv_speaker.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				logger.info("run");
				ForumMsg item_msg = null;
				boolean is_items_has_voice = false;
				int item_first_voice_pos = 0;
				for (int i=0; i<items.size(); i++) {
					item_msg = items.get(i);
					if (item_msg != null && item_msg.getMsgtype() == 3 ) {
						is_items_has_voice = true;
						for (int j=0; j<adapter.getCount(); j++) {
	        				if (item_msg.getId() == ((ForumMsg) adapter.getItem(j)).getId()) {
	        					item_first_voice_pos = j;
	        					break;
	        				}
	        			}
						break;
					}
				}
				
        		if (m_status == 3) {
        			if (is_items_has_voice) {
        				postEvent(new AutoPlayHisVoiceEvent(
                				item_msg,
                				item_first_voice_pos,
                				m_speaker_msg_adapter));
        			}
        		} else if (m_status == 2) {
        			// `m_is_auto_play` is false until the first delayed run finishes. Because of
        			// this, the first live batch never autoplays, but later batches do.
        			if (is_items_has_voice && m_is_auto_play) {
        				postEvent(new AutoPlayVoiceEvent(
                				item_msg,
                				item_first_voice_pos,
                				m_speaker_msg_adapter));
        			}
        		}
        		m_is_auto_play = true;
			}
		}, 2000);
	}
    private boolean m_is_auto_play = false;

	/**
	 * Returns the path under the audio cache only if its canonical form lies inside the cache
	 * directory. For example, "a.amr" is accepted, but "../a.amr" resolves outside it and gives
	 * null, so no download starts.
	 */
	private String resolveAudioPath(String filename) {
		String base = mapp.getStoragePath(getActivity(), "/cache/audios");
		String path = base + "/" + filename;
		try {
			String basecanon = new File(base).getCanonicalPath();
			String canon = new File(path).getCanonicalPath();
			if (canon.startsWith(basecanon + File.separator)) {
				return path;
			}
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		logger.info("invalid audio filename: " + filename);
		return null;
	}
	
	/**
	 * Each call starts a new task and replaces the tracked one. The argument order must match
	 * `MessesGetListener.preload`.
	 */
	public void execute_get_messes(
			long forumid,
			int posfilter,
			int pollflag,
			long lastmsgid,
			int maxnum) {
		task_get_messes = new ProviderConnector<ForumMsgResult>(_context_,
				new MessesGetListener(posfilter,pollflag)).execute(forumid,posfilter,
						pollflag,lastmsgid,maxnum);

	}
	
	protected void destroy_get_messes() {
		if (task_get_messes != null)
			task_get_messes.cancel(true);
	}
	
	/**
	 * The three execute arguments are unpacked by `DownloadFileListener.preload`.
	 */
	public void execute_download(String url, String path, ForumMsg msg) {
		task_download = new ProviderConnector<Result>(_context_,
				new DownloadFileListener(url, path, msg)).execute(url,
				path,msg);
	}

	public void destroy_download() {
		if (task_download != null)
			task_download.cancel(true);
	}

	@Override
	public void refreshMessList(ForumMsg msg, int pollflag, int pos) {
		if (msg != null) {
			m_speaker_msg_adapter.add(msg);
		}
		m_speaker_msg_adapter.notifyDataSetChanged();
		m_lv_speaker.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				m_lv_speaker.setSelection(pos);
			}
		}, 500);
	}

	@Override
	public void checkForumStatus(int mystatus) {
        if (m_chargeflag > 0 && m_mybuyid == 0 && !m_ismine && (m_creditprice > 0 || m_rmbprice > 0)
                && m_speakerid != mapp.getUserId_2()
                && !isManager(mapp.getUserId_2())
                && !isGuest(mapp.getUserId_2())) {

            m_tv_tip_buy.setVisibility(View.VISIBLE);
        } else {
        	m_tv_tip_buy.setVisibility(View.GONE);
            switch (mystatus) {
            case 0: // 未开始
                m_v_forum_unstart.setVisibility(View.VISIBLE);
        		m_lv_speaker.setVisibility(View.GONE);
        		m_v_tips.setVisibility(View.VISIBLE);
        		m_mess_tip_listener.showVideo(false);
                break;
            case 1: // 直播中
                m_v_forum_unstart.setVisibility(View.GONE);
        		m_v_tips.setVisibility(View.GONE);
        		m_lv_speaker.setVisibility(View.VISIBLE);
        		m_mess_tip_listener.showVideo(true);
        		// Starts the live poll. It must not run before `rend`, because the timer task
        		// posts to `_handler_`.
        		proc_get_directing_messes();
                break;
            case 2: // 已结束
            	// Stops live polling before the one-time history reload, so the two cannot fill
            	// the list together.
            	if(m_directing_messes_timer != null){
        			m_directing_messes_timer.cancel();
        			m_directing_messes_timer_task = null;
        			m_directing_messes_timer = null;
        		}
                m_v_forum_unstart.setVisibility(View.GONE);
        		m_v_tips.setVisibility(View.GONE);
        		m_lv_speaker.setVisibility(View.VISIBLE);
        		m_mess_tip_listener.showVideo(true);
        		proc_get_directing_history_messes();
                break;
            }
        }
	}
	
	/**
	 * 处理listener回传过来的数据
	 */
	private ViewRenderHandlerListener _handlerlistener_ = new ViewRenderHandlerListener() {

		// Holds the total size from the latest MSG_LENGTH, which is only logged.
		private long length;

		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			// The first live poll sends pollflag 0 with id 0. Later polls send pollflag 1 with the
			// last appended id.
			case HANDLER_REFRSH_DIRECTING_MESSES:
				execute_get_messes(
						m_forumid,
						1,
						m_directing_lastmess_id != 0 ? 1 : 0,
						m_directing_lastmess_id,
						MAX_MESSES_COUNT
						);
				break;
			// Loads the ended forum's history from id 0 with pollflag 1, so results are appended
			// and load-more can be enabled.
			case HANDLER_REFRSH_DIRECTING_HISTORY_MESSES:
				execute_get_messes(
						m_forumid,
						1,
						1,
						0,
						MAX_MESSES_COUNT
						);
				break;
			case MSG_LENGTH:
				length = (Long) msg.obj;
				logger.info("length " + length);
				break;

			// The text may be null when `render` sent MSG_ERROR without an object. MSG_PROGRESS
			// and MSG_CANCEL are ignored.
			case MSG_ERROR: {
				String message = (String) msg.obj;
				logger.info("error " + message);
			}
				break;
			case MSG_SUCCESS: {
				if (msg.obj != null) {
					ForumMsg forummsg = (ForumMsg) msg.obj;
					String path = forummsg.getLocalurl();
					logger.info("path " + path);
					File file = new File(path);
					// The message is saved as downloaded only if the renamed file exists. The list
					// is then redrawn to show the local copy.
					if (file.exists()) {
						logger.info("下载成功:"+ forummsg.getId());
	                    mapp.saveDownloadedForumMsg(forummsg);
						m_speaker_msg_adapter.notifyDataSetChanged();
					} else {
						logger.info("下载失败:"+ forummsg.getId());
					}

				} else {
					logger.info("下载失败");
				}
			}
				break;
			case MSG_CANCEL:
				break;
			default:
				break;
			}
		}
	};

}
