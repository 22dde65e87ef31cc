/*
 * Shows a chat room's messages in a list and keeps it current by polling. A timer fires every 2–3
 * seconds and posts HANDLER_REFRSH_LISTENER_MESSES to _handler_, whose listener starts a fetch
 * task; MessesGetListener appends newer messages (renderAfterMsgs) or, on pull-to-refresh,
 * prepends older ones (renderBeforeMsgs) into the shared adapter. New type-3 messages with no
 * cached local file start a DownloadFileListener task that writes to a temporary file, renames it,
 * and reports through the same handler. The timer task uses _handler_, so rend must have created
 * it before post starts polling, and the tip listener must be set before any new message is
 * rendered.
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

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.ViewRenderHandlerListener;
import cc.zuv.ios.support.HttpFileListener;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.ios.support.provider.impl.ResultFile;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatListenerFragment extends ChatBaseFragment implements ForumChatRoomActivity.ChatListener{
    public static final String TAG = "tag.ChatListenerFragment";
    private final static Logger logger = LoggerFactory.getLogger(ChatListenerFragment.class);

    /**
     * Page size sent as maxnum with every fetch, both for timer polls and for pull-to-refresh.
     */
    private static final int MAX_MESSES_COUNT = 10;

    public static final int TAG_MESSES_CHAT = 2;        //聊天室

    /**
     * Poll flags select the direction: AFTER asks for messages newer than lastmsgid, BEFORE asks
     * for messages older than it; render uses the same flag to decide which list spinner to stop
     * and where items go.
     */
    private static final int TAG_POLL_FLAG_AFTER = 1;   //取最后一条
    private static final int TAG_POLL_FLAG_BEFORE = 2;  //取第一条

    private CListView m_lv_listener;
    private View _rootview_;
    protected Handler _handler_;

    //计时器
    private Timer m_listener_messes_timer = new Timer();
    private TimerTask m_listener_messes_timer_task;
    /**
     * nextInt(1001) returns 0..1000, so the polling period is 2000–3000 ms; for example a draw of
     * 437 gives a period of 2437 ms. It is chosen once per instance and reused whenever the timer
     * is recreated.
     */
    private long listener_random_period = new Random().nextInt(1001) + 2000;
    /**
     * Id of the last item from the most recent appended batch; 0 means nothing has been appended
     * yet, and the next poll then sends poll flag 0 instead of AFTER.
     */
    private long m_listener_lastmess_id = 0;
    private ChatRoomAdapter m_listener_msg_adapter;
    /**
     * Static, so all instances share one forum and speaker id; newInstance and setM_forumid
     * overwrite them, and the last write wins for every open fragment.
     */
    public static long m_forumid;
    public static long m_speakerid;
    public void setM_mess_tip_listener(ChatMessTipListener m_mess_tip_listener) {
        this.m_mess_tip_listener = m_mess_tip_listener;
    }
    /**
     * Called without a null check in both render paths, so it must be set before messages are
     * rendered.
     */
    private ChatMessTipListener m_mess_tip_listener;

    public static void setM_forumid(long m_forumid) {
        ChatListenerFragment.m_forumid = m_forumid;
    }

    /**
     * Handler codes are chained from 4097: PROGRESS 4098, ERROR 4099, SUCCESS 4100, CANCEL 4101
     * and the poll refresh 4102. They share one handler, so they must stay distinct.
     */
    private static final int MSG_LENGTH = 4096 + 1;
    private static final int MSG_PROGRESS = MSG_LENGTH + 1;
    private static final int MSG_ERROR = MSG_PROGRESS + 1;
    private static final int MSG_SUCCESS = MSG_ERROR + 1;
    private static final int MSG_CANCEL = MSG_SUCCESS + 1;
    private static final int HANDLER_REFRSH_LISTENER_MESSES = MSG_CANCEL + 1;

    public void execute_download(String url, String path, ForumMsg forummsg) {
        // The three execute arguments must match DownloadFileListener.preload, which requires
        // exactly three and reads them back by position. Each call overwrites task_download, so
        // destroy_download can cancel only the most recent download.
        task_download = new ProviderConnector<Result>(_context_, new DownloadFileListener(url, path, forummsg)).execute(url, path, forummsg);
    }

    public void destroy_download() {
        if (null != task_download) {
            task_download.cancel(true);
        }
    }

    /**
     * Joins the filename onto the audio cache directory and returns the path only when its
     * canonical form lies strictly inside that directory. A name such as "../x" resolves outside
     * the directory and yields null. An IOException also yields null, and callers skip the
     * download when they get null.
     */
    private String audio_cache_path(String filename) {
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
        return null;
    }
    /**
     * Besides putting both ids into the arguments bundle, it writes them into the static fields
     * that the adapter and every fetch read.
     */
    public static ChatListenerFragment newInstance(long forumid, long speakerid) {
        m_forumid = forumid;
        m_speakerid = speakerid;
        Bundle args = new Bundle();
        args.putLong("forum_id", forumid);
        args.putLong("forum_speaker_id", speakerid);
        ChatListenerFragment fragment = new ChatListenerFragment();
        fragment.setArguments(args);
        return fragment;
    }
    public ChatRoomAdapter getM_listener_msg_adapter() {
        return m_listener_msg_adapter;
    }
    public ChatListenerFragment() {
        // Required empty public constructor
    }

    @Override
    public View create_view(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _rootview_ = inflater.inflate(R.layout.fragment_forum_chat_list, container, false);
        return _rootview_;
    }

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);

        this.setRefreshUiOnResume(true);
    }

    @Override
    public void find() {
        m_lv_listener = (CListView) getView(_rootview_, R.id.list_view);
        m_lv_listener.setVisibility(View.VISIBLE);
        // Load-more is turned off, so older history comes only from pull-to-refresh. Newer
        // messages come from the timer.
        m_lv_listener.setCanLoadMore(false);
    }

    @Override
    public void bind() {
        m_lv_listener.setOnRefreshListener(new CListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                logger.debug("refresh listener messes");
                // Asks for up to 10 messages older than the first item in the adapter. When the
                // list is empty it passes 0 as the anchor id.
                execute_get_messes(m_forumid, TAG_MESSES_CHAT, TAG_POLL_FLAG_BEFORE,
                        (m_listener_msg_adapter.getCount() != 0) ? m_listener_msg_adapter.getItem(0).getId() : 0,
                        MAX_MESSES_COUNT);
            }
        });
    }

    @Override
    public void rend() {
        // The adapter starts empty. Every render path and the download success handler add to or
        // refresh this one instance.
        m_listener_msg_adapter = new ChatRoomAdapter(_context_, _container_, mapp, null, m_lv_listener, new ArrayList<ForumMsg>(), m_forumid, m_speakerid, TAG_MESSES_CHAT);

        m_lv_listener.setAdapter(m_listener_msg_adapter);

        // Created here, and the timer task started in post dereferences it. rend must therefore
        // have run before post.
        _handler_ = new SafeHandler(_container_, _handlerlistener_);
    }

    @Override
    public void post() {
        proc_get_listener_messes();
    }

    @Override
    public void _destroy() {
        super._destroy();

        logger.debug("ChatListenerFragment destroy");

        // Cancels the fetch and the latest download before stopping the timer.
        destroy_get_messes();
        destroy_download();
        _destroy_logout();

        if (null != m_listener_messes_timer) {
            // A cancelled Timer cannot be scheduled again, so both fields are nulled. This lets
            // proc_get_listener_messes build a fresh Timer and task on its next call.
            m_listener_messes_timer.cancel();
            m_listener_messes_timer_task = null;
            m_listener_messes_timer = null;
        }
    }

    @Override
    public void cancel_loaddata() {
        destroy_get_messes();
        destroy_download();
        _destroy_logout();

        // Same teardown as _destroy, without the super call.
        if(null!=m_listener_messes_timer){
            m_listener_messes_timer.cancel();
            m_listener_messes_timer_task = null;
            m_listener_messes_timer = null;
        }
    }

    @Override
    public CharSequence getTitle(Resources r) {
        return "聊天室";
    }

    @Override
    public String getSelfTag() {
        return TAG;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return (null != m_lv_listener) ? m_lv_listener.canScrollVertically(direction) : false;
    }

    @Override
    public void onFlingOver(int y, long duration) {
        if (null != m_lv_listener) {
            m_lv_listener.smoothScrollBy(y, (int) duration);
        }
    }

    /**
     * Idempotent while a task exists: the timer is scheduled only when
     * m_listener_messes_timer_task is null, so repeated calls do not stack extra polls.
     */
    private void proc_get_listener_messes() {
        logger.debug("proc_get_listener_messes");
        if (null == m_listener_messes_timer) m_listener_messes_timer = new Timer();
        if (null == m_listener_messes_timer_task) {
            m_listener_messes_timer_task = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's thread and only posts a message. The fetch itself is
                    // started from the handler's thread.
                    Message msg = new Message();
                    msg.what = HANDLER_REFRSH_LISTENER_MESSES;
                    _handler_.sendMessage(msg);
                }
            };
            // With an initial delay of 0, the first fetch starts at once, and fetches repeat every
            // listener_random_period ms.
            m_listener_messes_timer.scheduleAtFixedRate(m_listener_messes_timer_task, 0, listener_random_period);
        }
    }

    protected void execute_get_messes(long forumid, int posfilter, int pollflag, long lastmsgid, int maxnum) {
        logger.info("ChatListenerFragment messes");
        // The values are autoboxed to Long and Integer in this order, which is the order and the
        // types MessesGetListener.preload casts back.
        task_get_messes = new ProviderConnector<ForumMsgResult>(_context_,
                new MessesGetListener(posfilter, pollflag)).execute(forumid, posfilter, pollflag, lastmsgid, maxnum);
    }

    protected void destroy_get_messes() {
        if (null != task_get_messes) {
            task_get_messes.cancel(true);
        }
    }

    /**
     * 更新数据列表
     * @param lastAdapterUpdates
     * @param pollflag
     * @param pos
     */
    @Override
    public void refreshMessList(final ForumMsg lastAdapterUpdates, int pollflag, final int pos) {
        // Passing null only refreshes the list; both render paths do this after changing the
        // adapter themselves.
        if(null != lastAdapterUpdates) {
            m_listener_msg_adapter.add(lastAdapterUpdates);
        }
        m_listener_msg_adapter.notifyDataSetChanged();
        // The selection is delayed 500 ms so it is applied after the list has laid out the changed
        // data. pos is the number of prepended items for BEFORE and the adapter size for AFTER,
        // which scrolls to the bottom.
        m_lv_listener.postDelayed(new Runnable() {
            @Override
            public void run() {
                m_lv_listener.setSelection(pos);
            }
        }, 500L);
    }

    @Override
    public void checkForumStatus(int mystatus) {

    }

    private ViewRenderHandlerListener _handlerlistener_ = new ViewRenderHandlerListener() {
        private long length;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LENGTH:
                    // The total length is only stored and logged here.
                    this.length = (Long) msg.obj;
                    logger.debug("length " + this.length);
                    break;
                case MSG_ERROR:
                    toast("下载失败");
                    String error = (String) msg.obj;
                    logger.debug("error " + error);
                    break;
                case MSG_SUCCESS:
                // Success is reported only if the file at the message's local url really exists.
                // Only then is the message recorded as downloaded and the list redrawn.
                if (null != msg.obj) {
                    ForumMsg forummsg = (ForumMsg) msg.obj;
                    String path = forummsg.getLocalurl();
                    logger.debug("path " + path);
                    File file = new File(path);
                    if (file.exists()) {
                        toast("下载成功");
                        mapp.saveDownloadedForumMsg(forummsg);
                        m_listener_msg_adapter.notifyDataSetChanged();
                    } else {
                        toast("下载失败");
                    }
                } else {
                    toast("下载失败");
                }
                break;
                case MSG_CANCEL:
                toast("下载取消");
                break;
                case HANDLER_REFRSH_LISTENER_MESSES:
                // The first poll sends flag 0 with id 0. render treats flag 0 like AFTER, so the
                // initial batch is appended and sets m_listener_lastmess_id. Later polls use AFTER
                // with that id.
                execute_get_messes(m_forumid, TAG_MESSES_CHAT, (m_listener_lastmess_id != 0) ? TAG_POLL_FLAG_AFTER : 0, m_listener_lastmess_id, MAX_MESSES_COUNT);
                break;
            }
        }
    };

    AsyncTask<Object, Void, Result> task_download;

    private class DownloadFileListener extends Listener<Result> {
        private String _url_;
        private String _path_;
        private File _tmp_;
        private ForumMsg _msg_;

        public DownloadFileListener(String url, String path, ForumMsg forummsg) {
            this._url_ = url;
            this._path_ = path;
            this._msg_ = forummsg;
        }

        @Override
        public void preload(Object... params) throws ZuvException {
            // Reassigns the constructor's fields from the task parameters. execute_download passes
            // the same three values in url, path, message order.
            if (null == params || params.length != 3) throw new ZuvException("参数错误.", 16);
            _url_ = (String) params[0];
            _path_ = (String) params[1];
            _msg_ = (ForumMsg) params[2];
            // The download goes to "<path>.tmp" first, so a partial file never sits at the final
            // path.
            _tmp_ = new File(_path_ + ".tmp");
        }

        @Override
        public Result loading() throws ZuvException {
            // Removes any leftover temporary file from an earlier attempt before the new download
            // writes to it.
            delete_tmp();

            ProviderCaller<ResultFile> caller = mapp.getCaller(false);
            ResultFile fileResult = caller.download_get(_url_, null, _tmp_.getAbsolutePath(), new HttpFileListener() {
                @Override
                public void onLength(String name, long length) {
                    // Progress callbacks post to _handler_, so they reach the fragment's handler
                    // listener rather than this listener.
                    _handler_.obtainMessage(MSG_LENGTH, length).sendToTarget();
                }

                @Override
                public void onProgess(String name, long progress) {
                    _handler_.obtainMessage(MSG_PROGRESS, progress).sendToTarget();
                }

                @Override
                public void onError(String name, Throwable t) {
                    logger.error("download error", t);
                    _handler_.obtainMessage(MSG_ERROR, t.getMessage()).sendToTarget();
                }
            });

            Result result = new Result();
            // Result 1 with the file path in the description means a file was produced; otherwise
            // the result is 0.
            if (null != fileResult && null != fileResult.file()) {
                result.setResult(1);
                result.setDescription(fileResult.file().getAbsolutePath());
            } else {
                result.setResult(0);
            }
            return result;
        }

        @Override
        public void render(Result result) {
            // A result of 0 posts nothing from here; the failure is reported only by onError or
            // error.
            if (null != result && result.getResult() == 1) {
                // Only after the rename does the file appear at the final path; if the rename
                // fails, the outcome is reported as a cancel rather than an error.
                boolean state = rename_tmp();
                if (state) {
                    _msg_.setLocalurl(_path_);
                    _handler_.obtainMessage(MSG_SUCCESS, _msg_).sendToTarget();
                } else {
                    _handler_.obtainMessage(MSG_CANCEL).sendToTarget();
                }
            }
        }

        @Override
        public void cancel(Result result) {
            delete_tmp();
            if (null != _handler_) _handler_.obtainMessage(MSG_CANCEL).sendToTarget();
        }

        @Override
        public void error(int code, String desc) {
            delete_tmp();
            if (null != _handler_) _handler_.obtainMessage(MSG_ERROR, desc).sendToTarget();
        }

        private boolean delete_tmp() {
            // Short-circuits, so it returns false when there is no temporary file, when it does
            // not exist, or when deletion fails.
            return ((null != _tmp_) && _tmp_.exists() && _tmp_.delete());
        }

        private boolean rename_tmp() {
            File file = new File(_path_);
            // An existing file at the final path is deleted first so renameTo can take its place.
            if (file.exists()) {
                logger.info("delete " + file.delete());
            }
            return ((null != _tmp_) && _tmp_.exists() && _tmp_.renameTo(file));
        }
    }

    private AsyncTask<Object, Void, ForumMsgResult> task_get_messes;

    private class MessesGetListener extends Listener<ForumMsgResult> {
        private long _forumid_;
        private int _posfilter_;
        private int _pollflag_;
        private long _lastmsgid_;
        private int _maxnum_;

        public MessesGetListener(int posfilter, int pollflag) {
            _posfilter_ = posfilter;
            _pollflag_ = pollflag;
        }

        @Override
        public void preload(Object... params) throws ZuvException {
            // Expects exactly forumid, posfilter, pollflag, lastmsgid and maxnum in that order, as
            // Long, Integer, Integer, Long, Integer.
            if (null == params || params.length != 5) throw new ZuvException("参数错误.", 16);
            _forumid_ = (Long) params[0];
            _posfilter_ = (Integer) params[1];
            _pollflag_ = (Integer) params[2];
            _lastmsgid_ = (Long) params[3];
            _maxnum_ = (Integer) params[4];
        }

        @Override
        public ForumMsgResult loading() throws ZuvException {
            // For forum 12 the path is "/forum/12/msg". The TreeMap keeps the query parameters
            // sorted by key: lastmsgid, maxnum, pollflag, posfilter.
            String _url = mapp.getAuthURL("/forum/" + _forumid_ + "/msg");
            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("posfilter", _posfilter_);
            _params.put("pollflag", _pollflag_);
            _params.put("lastmsgid", _lastmsgid_);
            _params.put("maxnum", _maxnum_);

            ProviderCaller<ForumMsgResult> caller = mapp.getCaller();
            return caller.get(_url, _params, ForumMsgResult.class);
        }

        @Override
        public void render(ForumMsgResult result) {
            // 关闭正在刷新
            switch (_pollflag_) {
                // The spinner is stopped before the result is checked, so it is cleared on both
                // success and failure.
                case TAG_POLL_FLAG_AFTER:
                    m_lv_listener.onLoadMoreComplete();
                    break;
                case TAG_POLL_FLAG_BEFORE:
                    m_lv_listener.onRefreshComplete();
                    break;
                default:
                    m_lv_listener.onLoadMoreComplete();
                    break;
            }

            if (null != result) {
                if (result.isSuccess()) {
                    if (null == result.getData()) {
                        message("暂无数据");
                    } else {
                        List<ForumMsg> items = result.getData().getItems();
                        boolean hasmore = result.getData().isHasmore();
                        logger.info("render result size:" + (null != items ? items.size() : 0));
                        // An empty item list changes nothing and shows no message, unlike a
                        // missing data object.
                        if (null != items && items.size() != 0) {
                            switch (_pollflag_) {
                                case TAG_POLL_FLAG_AFTER:
                                    logger.info("renderafter");
                                    renderAfterMsgs(items, m_listener_msg_adapter, _forumid_, _posfilter_, hasmore, _maxnum_);
                                    break;
                                case TAG_POLL_FLAG_BEFORE:
                                    logger.info("renderbefore");
                                    renderBeforeMsgs(items, m_listener_msg_adapter);
                                    break;
                                default:
                                    renderAfterMsgs(items, m_listener_msg_adapter, _forumid_, _posfilter_, hasmore, _maxnum_);
                                    break;
                            }
                        }
                    }
                } else {
                    message(result.getDescription());
                }
            }
        }

        @Override
        public void error(int code, String desc) {

        }
    }

    /**
     * Walks the batch from last to first and inserts each message at index 0, so the batch keeps
     * its order at the top. For example, items [a,b,c] onto [d] give [c,d], then [b,c,d], then
     * [a,b,c,d].
     */
    private void renderBeforeMsgs(List<ForumMsg> items, ChatRoomAdapter adapter) {
        if (null != items && items.size() != 0) {
            boolean is_has_flower = false;
            boolean is_has_money = false;
            for (int i = items.size() - 1; i >= 0; i--) {
                // Status is set even on items that are skipped as already present.
                items.get(i).setStatus(2);
                if (!adapter.contains(items.get(i))) {
                    ForumMsg msg = items.get(i);
                    adapter.add(0, msg);
                    if (msg.getMsgtype() == 3) {
                        ForumMsgCache cache_msg = mapp.getDownloadForumMsgById(msg.getId());
                        // A type-3 message is downloaded when it has no cache record, its cached
                        // path is empty, or the cached file no longer exists.
                        if (null == cache_msg
                                || StringUtils.IsEmpty(cache_msg.getLocalurl())
                                || !new File(cache_msg.getLocalurl()).exists()) {
                            logger.debug("下载语音：" + msg.getId());
                            String fileurl = mapp.getVideoURL(msg.getFilename());
                            String filepath = audio_cache_path(msg.getFilename());
                            if (null != filepath) {
                                execute_download(fileurl, filepath, msg);
                            }
                        }
                    }
                    if(msg.getMsgtype() == 9){
                        is_has_flower = true;
                    }
                    if(msg.getMsgtype() == 1001){
                        is_has_money = true;
                    }
                }
            }
            // Each animation plays at most once per batch, however many matching messages arrived.
            if(is_has_flower){
                m_mess_tip_listener.showAdmireAnim(R.mipmap.icon_chat_room_flower);
            }
            if(is_has_money){
                m_mess_tip_listener.showAdmireAnim(R.mipmap.icon_chat_room_money);
            }
            // items.size() counts skipped duplicates as well, so the selected position can be past
            // the newly inserted block.
            refreshMessList(null, TAG_POLL_FLAG_BEFORE, items.size());
        }
    }

    private void renderAfterMsgs(List<ForumMsg> items, ChatRoomAdapter adapter, long forumid, int speakfilter, boolean hasmore, int maxnum) {
        boolean is_has_flower = false;
        boolean is_has_money = false;
        for (ForumMsg msg : items) {
            // Matches each server message against local entries by the mess_local_id in their JSON
            // extras, skipping "0" on either side. On a match the local entry takes the server id,
            // create time and status 2, and the scan stops.
            for(int i = 0; i < adapter.getCount(); i++){
                ForumMsg localmsg = adapter.getItem(i);
                if(null != localmsg && StringUtils.NotEmpty(localmsg.getJsonext()) && StringUtils.NotEmpty(msg.getJsonext())){
                    try {
                        JSONObject jobj_local = new JSONObject(localmsg.getJsonext());
                        JSONObject jobj_remote = new JSONObject(msg.getJsonext());
                        // get throws JSONException when either object lacks mess_local_id; it is
                        // caught below and the scan moves on to the next local entry.
                        if(!"0".equals(jobj_local.get("mess_local_id")) && !"0".equals(jobj_remote.get("mess_local_id"))
                                && jobj_local.get("mess_local_id").equals(jobj_remote.get("mess_local_id"))) {
                            localmsg.setId(msg.getId());
                            localmsg.setCreatetime(msg.getCreatetime());
                            localmsg.setStatus(2);
                            break;
                        }
                    } catch (JSONException e) {
                        logger.error(e.getMessage(), e);
                    }
                }
            }
            // Appended only when adapter.contains reports it absent; a message merged into a local
            // entry above is checked against that entry's updated id.
            if (!adapter.contains(msg)) {
                msg.setStatus(2);
                adapter.add(msg);
                if (msg.getMsgtype() == 3) {
                    ForumMsgCache cache_msg = mapp.getDownloadForumMsgById(msg.getId());
                    if (null == cache_msg
                            || StringUtils.IsEmpty(cache_msg.getLocalurl())
                            || !new File(cache_msg.getLocalurl()).exists()) {
                        logger.debug("下载语音：" + msg.getId());
                        String fileurl = mapp.getVideoURL(msg.getFilename());
                        String filepath = audio_cache_path(msg.getFilename());
                        if (null != filepath) {
                            execute_download(fileurl, filepath, msg);
                        }
                    }
                }
                if(msg.getMsgtype() == 9){
                    is_has_flower = true;
                }
                if(msg.getMsgtype() == 1001){
                    is_has_money = true;
                }
                // Fires once for each newly appended message, not once per batch.
                m_mess_tip_listener._mess_tip_(TAG_POLL_FLAG_AFTER);
            }
        }
        if(is_has_flower){
            m_mess_tip_listener.showAdmireAnim(R.mipmap.icon_chat_room_flower);
        }
        if(is_has_money){
            m_mess_tip_listener.showAdmireAnim(R.mipmap.icon_chat_room_money);
        }

        // The ternary always equals getCount(), so the list scrolls to the last position.
        refreshMessList(null, TAG_POLL_FLAG_AFTER, (adapter.getCount() > 0) ? adapter.getCount() : 0);

        // Keeps the last item's id as the anchor for the next AFTER poll; for items with ids 101,
        // 102 and 103, the next poll asks for messages after 103.
        m_listener_lastmess_id = (items.size() != 0) ? items.get(items.size()-1).getId() : 0; //取最后id
    }
}
