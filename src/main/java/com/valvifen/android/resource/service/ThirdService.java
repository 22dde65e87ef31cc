/*
 * Hosts a push-messaging client inside a sticky foreground service and turns each pass-through
 * message into a stored record, an activity launch or a status-bar notification. onCreate runs
 * initial, register and startup in that order, because startup and the receiver need the context
 * that initial stores; onDestroy undoes the work in reverse and then schedules a broadcast one
 * second later. The push SDK's client id and messages arrive through m_event_receiver, where the
 * message's action field picks a handler and its notify flag picks between starting an activity
 * and posting a notification. Native "catalog" and "cmd" pages need server data first, so they run
 * an asynchronous request through ProviderConnector and lstn_res_item, whose render step builds
 * the intent. The stat helpers wrap data with the current user and device id and post it, like the
 * hot-dot and selector events, to the default EventBus.
 */
package com.valvifen.android.resource.service;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.view.View;

import cc.zuv.ZuvException;
import cc.zuv.android.IntentCaller;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.igexin.sdk.PushManager;
import com.valvifen.android.resource.MainerConfig;
import com.valvifen.android.resource.application.MainerApplication;
import com.valvifen.android.resource.event.ContainerSelctorEvent;
import com.valvifen.android.resource.event.StatDataEvent;
import com.valvifen.android.resource.event.StatPageEvent;
import com.valvifen.android.resource.event.UIHotDotEvent;
import com.valvifen.android.resource.event.UserLogoffedEvent;
import com.valvifen.android.resource.event.UserLogonedEvent;
import com.valvifen.android.resource.persist.PushMsg;
import com.valvifen.android.resource.persist.PushMsgOrigin;
import com.valvifen.android.resource.persist.ResourceItemInfo;
import com.valvifen.android.resource.persist.User;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.MainerIntentCaller;
import com.valvifen.android.resource.ui.activity.CContainerActivity;
import com.valvifen.android.resource.ui.result.ResItemResult;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A started service with no binding; MainerConfig is implemented only as an interface, so the
 * class supplies no bound API of its own.
 */
public class ThirdService extends Service implements MainerConfig {

    /**
     * Lifecycle steps log at trace or debug level, and message contents log at info level.
     */
    private static final Logger logger = LoggerFactory.getLogger(ThirdService.class.getName());
    /**
     * Application context stored by initial(); push SDK calls, intent building and the receiver
     * all use it, so it must be set before startup() or any broadcast.
     */
    private Context _context_;
    /**
     * The running Application, cast once in initial(); it holds the push client id, token, URLs,
     * notifier and storage helpers used below.
     */
    private MainerApplication mapp;
    /**
     * Reference to the most recently started resource-detail request, kept so destroy_res_item()
     * can cancel it.
     */
    private AsyncTask<Object, Void, ResItemResult> task_res_item;

    @Override
    public IBinder onBind(Intent intent) {
        logger.trace("bind");
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        logger.trace("unbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        logger.trace("create");
        // Puts the service in the foreground under notification id 2, with an empty Notification,
        // before any setup work runs.
        startForeground(2, new Notification());
        // Order matters: initial() fills mapp and _context_, register() hooks EventBus and the
        // receiver, and only then does startup() start the push client that feeds the receiver.
        initial();
        register();
        startup();
    }

    @Override
    public void onDestroy() {
        logger.trace("destory");
        // Teardown reverses onCreate: the push client is stopped first, then listeners are
        // removed, and finally a restart broadcast is scheduled.
        shutdown();
        unregister();
        self_restart();
    }

    private void self_restart() {
        // One-shot Timer: after 1000 ms it sends an implicit broadcast with this action, so any
        // component registered for it hears of the service's end one second after destruction.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                logger.trace("startup_thirdservice-run");
                sendBroadcast(new Intent("com.valvifen.android.resource.action.thirdservice.message"));
            }
        }, 1000);
    }

    private void initial() {
        logger.debug("initial");
        // The cast requires the app's Application class to be a MainerApplication; any other class
        // raises ClassCastException here.
        mapp = (MainerApplication) getApplication();
        _context_ = getApplicationContext();
    }

    private void register() {
        logger.debug("register");
        // With the default EventBus, the onEventBackgroundThread methods below receive logon and
        // logoff events on a background thread rather than on the main thread.
        EventBus.getDefault().register(this);
        IntentFilter if_event = new IntentFilter();
        // The two actions the receiver's switch handles: client-id delivery and pass-through
        // message delivery.
        if_event.addAction("GETUI_ACTION_GETCID");
        if_event.addAction("GETUI_ACTION_GETMSG");
        // From Android 13 the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps'
        // broadcasts do not reach it; older versions have no such flag and use the two-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(m_event_receiver, if_event, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(m_event_receiver, if_event);
        }
    }

    private void unregister() {
        logger.debug("unregister");
        EventBus.getDefault().unregister(this);
        // Pairs with register(); unregisterReceiver throws IllegalArgumentException if the
        // receiver was never registered, so this relies on onCreate having run.
        unregisterReceiver(m_event_receiver);
    }

    private void startup() {
        logger.debug("startup");
        // Starts the push SDK with the application context; its client id and messages come back
        // later as the broadcasts registered above.
        PushManager.getInstance().initialize(_context_);
    }

    private void shutdown() {
        logger.debug("shutdown");
        PushManager.getInstance().stopService(_context_);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        logger.trace("start-command");
        // Every start command re-reads the push client id, so a later start can pick up an id the
        // SDK obtained after onCreate.
        restart();
        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, which is harmless because it is not read.
        return START_STICKY;
    }

    protected void restart() {
        logger.debug("restart");
        String cid = PushManager.getInstance().getClientid(_context_);
        // Only a non-empty id is stored, so an empty SDK answer never overwrites an id saved
        // earlier.
        if (StringUtils.NotEmpty(cid)) {
            mapp.setPusherClientId(cid);
        }
    }

    /**
     * The single outlet for stat, hot-dot and selector events; subscribers elsewhere read them
     * from the default EventBus.
     */
    protected void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Stamps a data stat with the current user id as text and the device id; the six wrappers
     * below only fix dataid, e.g. postStatShareEvent(d) posts a StatDataEvent with dataid "share"
     * and data d.
     */
    private void postStatDataEvent(String dataid, String data) {
        String userid = String.valueOf(mapp.getUserId_2());
        String devcid = mapp.getDeviceId_2();
        postEvent(new StatDataEvent(dataid, userid, devcid, data));
    }

    protected void postStatShareEvent(String data) {
        postStatDataEvent("share", data);
    }

    protected void postStatFavoriteEvent(String data) {
        postStatDataEvent("favorite", data);
    }

    protected void postStatPraiseEvent(String data) {
        postStatDataEvent("praise", data);
    }

    protected void postStatCommentEvent(String data) {
        postStatDataEvent("comment", data);
    }

    protected void postStatSubscribeEvent(String data) {
        postStatDataEvent("subscribe", data);
    }

    protected void postStatDownloadEvent(String data) {
        postStatDataEvent("download", data);
    }

    /**
     * Same stamping as postStatDataEvent, but produces a StatPageEvent keyed by a page id.
     */
    private void postPageDataEvent(String pageid, String data) {
        String userid = String.valueOf(mapp.getUserId_2());
        String devcid = mapp.getDeviceId_2();
        postEvent(new StatPageEvent(pageid, userid, devcid, data));
    }

    protected void postPageInterEvent(Activity activity) {
        // Page ids carry a kind prefix: "0_" for entering, "1_" for time spent, "2_" for a click;
        // entering an activity whose class is MainActivity gives "0_MainActivity", with the
        // current epoch milliseconds as data.
        String pageid = "0_" + activity.getClass().getSimpleName();
        String data = String.valueOf(System.currentTimeMillis());
        postPageDataEvent(pageid, data);
    }

    protected void postPageRemainEvent(Activity activity, long remain) {
        String pageid = "1_" + activity.getClass().getSimpleName();
        // remain is passed through unchanged as text, so its unit is whatever the caller measured.
        String data = String.valueOf(remain);
        postPageDataEvent(pageid, data);
    }

    protected void postPageClickEvent(View view) {
        // Uses the view's integer resource id, so the page id is "2_" followed by its decimal
        // digits, with a click timestamp as data.
        String pageid = "2_" + view.getId();
        String data = String.valueOf(System.currentTimeMillis());
        postPageDataEvent(pageid, data);
    }

    protected void postPageClickEvent(String id, String data) {
        // Text-id overload; the receiver uses it with id "notification" and the opened URL, giving
        // page id "2_notification".
        String pageid = "2_" + id;
        postPageDataEvent(pageid, data);
    }

    /**
     * Three outcomes: notify false with an intent starts it at once; notify true hands the intent,
     * possibly null, to the notifier with the title, content and ticker; notify false with a null
     * intent does nothing.
     */
    private void execute(Context context, Intent intent
            , boolean notify, int notiid, String title, String content, String ticker) {
        if (!notify && null != intent) {
            // NEW_TASK is required because the context here is not an Activity, so starting an
            // activity from it needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (notify) {
            mapp.notifierShow(notiid, intent
                    , title, content, ticker, null);
        }
    }

    /**
     * Maps a native page name to its screen intent and returns null for a null page, an unknown
     * name, "about", "config", "comment", and "score" while the token check reports expired; the
     * only caller passes _context_, so context and _context_ match here.
     */
    private Intent getNativeIntent(Context context, String page
            , int notiid, long itemid, String para2, String para3, String para4) {
        Intent _i = null;
        if (null != page) {
            switch (page) {
                case "score": {
                    //포인트가게
                    if (!mapp.isTokenEmpired()) {
                        // URL choice for "score": a non-empty para3 outside the app host is used
                        // as-is; on the app host the token and time are appended with "&" if it
                        // already has "?", else with "?"; an empty para3 falls back to the store
                        // home under getApisURL(""). Example: host/shop?x=1 on the app host
                        // becomes host/shop?x=1&accesstoken=<token>&timestamp=<millis>.
                        String url = StringUtils.NotEmpty(para3) ? !mapp.isAppHost(para3) ? para3 : (para3.indexOf("?") != -1) ? para3 + "&accesstoken=" + mapp.getTokenKey() + "&timestamp=" + System.currentTimeMillis() : para3 + "?accesstoken=" + mapp.getTokenKey() + "&timestamp=" + System.currentTimeMillis() : mapp.getApisURL("") + "/credits/storehome/index?accesstoken=" + mapp.getTokenKey() + "&timestamp=" + System.currentTimeMillis();
                        _i = MainerIntentCaller.getScoreIntent(context, url, notiid);
                    }
                }
                break;
                case "series": {
                    //시리즈
                    _i = MainerIntentCaller.getSeriesIntent(context, para3, itemid, notiid);
                }
                break;

                case "chatroom": {
                    //채팅룸리스트
                    _i = MainerIntentCaller.getChatroomIntent(context, itemid, notiid);
                }
                break;
                case "message": {
                    //메세지함
                    _i = MainerIntentCaller.getMyMessageIntent(context);
                }
                break;
                case "message_c": {
                    //메세지함 코멘트
                    _i = MainerIntentCaller.getMessageCommentIntent(context, itemid, notiid);
                }
                break;
                case "message_p": {
                    //메세지함 좋아요
                    _i = MainerIntentCaller.getMessageApproveIntent(context, itemid, notiid);
                }
                break;
                case "message_f": {
                    //메세지함 즐겨찾기
                    _i = MainerIntentCaller.getMessageFavoriteIntent(context, itemid, notiid);
                }
                break;
                case "message_s": {
                    //메세지함 구독
                    _i = MainerIntentCaller.getMessageSubscribeIntent(context, itemid, notiid);
                }
                break;
                case "message_j": {
                    //메세지함 인재채용
                    _i = MainerIntentCaller.getMessageJobsIntent(context, para2, itemid, notiid);
                }
                break;
                case "weike": {
                    //유위키
                    _i = MainerIntentCaller.getWeiKeIntent(_context_, itemid, notiid);
                }
                break;
                case "dynamicpage": {
                    //대화맵
                    _i = MainerIntentCaller.getDynamicPageIntent(_context_, 10, itemid, notiid);
                }
                break;
                case "chatroomspecial": {
                    //대화방-->회의록
                    _i = MainerIntentCaller.getChatroomSpecialIntent(_context_, itemid, notiid);
                }
                break;
                case "attention": {
                    //구독목록
                    _i = MainerIntentCaller.getSubscribeIntent(_context_, para2, notiid);
                }
                break;
                case "forum": {
                    //토론광장
                    _i = MainerIntentCaller.getForumsIntent(_context_, notiid);
                }
                break;
                case "knowledge": {
                    //지식코너
                    _i = MainerIntentCaller.getKnowledgeIntent(_context_, para2, notiid);
                }
                break;
                case "wkdefault": {
                    //유위키메인
                    _i = MainerIntentCaller.getWeiKesIntent(_context_, notiid);
                }
                break;
                case "about": {
                    //관련소개
                }
                break;
                case "config": {
                    //설정
                }
                break;
                case "comment": {
                    //코멘트
                }
                break;
            }
        }
        return _i;
    }

    @SuppressWarnings("unused")
    public void onEventBackgroundThread(UserLogonedEvent event) {
        logger.trace("user logon");
        User user = event.getData();
        if (notifier_per_user && null != user) {
            mapp.notifierSessionKey(user.getIdentity());
        }
    }

    @SuppressWarnings("unused")
    public void onEventBackgroundThread(UserLogoffedEvent event) {
        logger.debug("user logout");
        User user = event.getData();
        // With per-user notifications, only the logged-off user's notification id is cancelled;
        // otherwise, and so as written, every notification of the app is cancelled.
        if (notifier_per_user) {
            if (null != user) {
                int notifierid = mapp.notifierIdFromKey(user.getIdentity());
                mapp.notifierCancel(notifierid);
            }
        } else {
            mapp.notifierCancelAll();
        }
    }

    protected void execute_res_item(PushMsg pushmsg) {
        // Starts the request with the message as its only parameter, which preload() requires;
        // each call replaces the stored task reference.
        task_res_item = new ProviderConnector<ResItemResult>(_context_, lstn_res_item).execute(pushmsg);
    }

    protected void destroy_res_item() {
        // cancel(true) also interrupts the worker thread if the request is already running.
        if (null != task_res_item) task_res_item.cancel(true);
    }

    /**
     * Chooses between per-user notification keys and one shared set; read by the logon and logoff
     * handlers.
     */
    private boolean notifier_per_user = false;
    /**
     * Callbacks for the resource-detail request; _pushmsg_ and _restype_ carry the message from
     * preload() into loading() and render().
     */
    private Listener<ResItemResult> lstn_res_item = new Listener<ResItemResult>() {
        private PushMsg _pushmsg_;
        private int _restype_;

        @Override
        public void preload(Object... params) throws ZuvException {
            // Exactly one parameter, the PushMsg, is accepted; anything else fails with
            // ZuvException code 16.
            if (params == null || params.length != 1) {
                throw new ZuvException("参数错误.", 16);
            }
            _pushmsg_ = (PushMsg) params[0];
            // para1 "catalog" asks for resource type 13 and "cmd" for type 15; any other value
            // leaves _restype_ as it was, 0 on first use.
            if ("catalog".equals(_pushmsg_.getPara1())) {
                _restype_ = 13;
            } else if ("cmd".equals(_pushmsg_.getPara1())) {
                _restype_ = 15;
            }
        }

        @Override
        public ResItemResult loading() throws ZuvException {
            // Requests the resource details from the authenticated endpoint; the TreeMap sends the
            // parameters in key order, "resid" before "restype".
            final String _url = mapp.getAuthURL("/res/details");
            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("restype", _restype_);
            _params.put("resid", _pushmsg_.getItemid());
            ProviderCaller<ResItemResult> caller = mapp.getCaller();
            return caller.get(_url, _params, ResItemResult.class);
        }

        @Override
        public void render(final ResItemResult result) {
            // Only a successful result with data is handled; a missing misc block then ends
            // rendering silently, while other failures log an error.
            if (null != result && result.isSuccess() && null != result.getData()) {
                ResourceItemInfo res = result.getData();
                ResourceItemInfo.ResSpecMiscInfo resSpecMiscInfo = res.misc;
                if (resSpecMiscInfo == null) return;
                Intent intent;
                // The server-reported type, not _restype_, picks the branch: 13 opens category
                // resources, 15 runs a command, and other types do nothing.
                switch (res.restype) {
                    case 13:
                        intent = MainerIntentCaller.getCataResourcesIntent(_context_, resSpecMiscInfo.catid, res.title, resSpecMiscInfo.tagid, resSpecMiscInfo.l1dist, _pushmsg_.getNotiid());
                        // setFlags replaces any flags the intent already had with NEW_TASK alone,
                        // which starting from the application context needs.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Same rule as execute(): launch now unless the message asks for a
                        // notification, which then carries this intent.
                        if (!_pushmsg_.isNotify()) {
                            startActivity(intent);
                        } else {
                            mapp.notifierShow(_pushmsg_.getNotiid(), intent
                                    , _pushmsg_.getTitle(), _pushmsg_.getContent(), "新消息", null);
                        }
                        break;
                    case 15:
                        // A command needs a non-zero code and non-empty JSON parameters; otherwise
                        // it is logged and dropped.
                        if (resSpecMiscInfo == null || resSpecMiscInfo.cmdcode == 0 || !StringUtils.NotEmpty(resSpecMiscInfo.cmdparams)) {
                            logger.error("非法参数");
                            return;
                        }
                        switch (resSpecMiscInfo.cmdcode) {
                            // Command 1 expects an object with "tags", e.g. {"tags":"a,b"}, whose
                            // value getString returns as "a,b" and which opens the tag reels
                            // screen.
                            case 1:
                                try {
                                    JSONObject jsonObject = new JSONObject(resSpecMiscInfo.cmdparams);
                                    if (jsonObject.has("tags")) {
                                        intent = MainerIntentCaller.getTagReelsIntent(_context_, jsonObject.getString("tags"), "", _pushmsg_.getNotiid());
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        if (!_pushmsg_.isNotify()) {
                                            startActivity(intent);
                                        } else {
                                            mapp.notifierShow(_pushmsg_.getNotiid(), intent
                                                    , _pushmsg_.getTitle(), _pushmsg_.getContent(), "新消息", null);
                                        }
                                    } else {
                                        logger.error("非法参数");
                                    }
                                } catch (JSONException jsone) {
                                    logger.error(jsone.getMessage(), jsone);
                                }
                                break;
                            // Command 2 expects an array "tags" and a "cat" value, e.g.
                            // {"tags":["x","y"],"cat":"news"} gives the list [x, y] and category
                            // "news" for the reel editor; other command codes do nothing.
                            case 2:
                                logger.info("cmdparams=" + resSpecMiscInfo.cmdparams);
                                try {
                                    JSONObject jsonObject = new JSONObject(resSpecMiscInfo.cmdparams);
                                    if (jsonObject.has("tags") && jsonObject.has("cat")) {
                                        // getJSONArray throws JSONException when "tags" is not an
                                        // array; the catch below logs it and the command is
                                        // skipped.
                                        JSONArray jsonArray = jsonObject.getJSONArray("tags");
                                        String cataname = jsonObject.get("cat").toString();
                                        ArrayList<String> tags = new ArrayList<>();
                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                tags.add(jsonArray.get(i).toString());
                                            }
                                        }
                                        // Passed as given: true and -1L, followed by the parsed
                                        // tags, category and the message's notification id.
                                        intent = MainerIntentCaller.getReelEditIntent(_context_, true, -1l, tags, cataname, _pushmsg_.getNotiid());
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        if (!_pushmsg_.isNotify()) {
                                            startActivity(intent);
                                        } else {
                                            mapp.notifierShow(_pushmsg_.getNotiid(), intent
                                                    , _pushmsg_.getTitle(), _pushmsg_.getContent(), "新消息", null);
                                        }
                                    } else {
                                        logger.error("非法参数");
                                    }
                                } catch (JSONException jsone) {
                                    logger.error(jsone.getMessage(), jsone);
                                }
                                break;
                        }
                        break;
                }
            } else {
                logger.error("非法参数");
            }
        }

        @Override
        public void error(int status, String message) {
            // Failures are only logged as "status,message"; no intent or notification follows.
            logger.error(status + "," + message);
        }
    };

    /**
     * Receives the push SDK's broadcasts; the first action stores the client id and the second
     * parses, stores and acts on a pass-through message.
     */
    private BroadcastReceiver m_event_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionname = intent.getAction();
            String datastring = intent.getDataString();
            logger.info("Action : {}, Data : {}", actionname, datastring);
            IntentCaller caller = new IntentCaller();
            switch (actionname) {
                case "GETUI_ACTION_GETCID": {
                    //获取下载服务的cid
                    String cid = intent.getStringExtra("_cid_");
                    logger.info("cid=" + cid);
                    mapp.setPusherClientId(cid);
                }
                break;
                case "GETUI_ACTION_GETMSG": {
                    //获取透传消息
                    String appid = intent.getStringExtra("_appid_");
                    String data = intent.getStringExtra("_data_");
                    logger.info("appid=" + appid + ",data=" + data);
                    PushMsg pushmsg = null;
                    try {
                        // Format detection is a plain substring test: JSON containing "meta":true
                        // with no space parses straight into PushMsg, and anything else, such as
                        // "meta": true, parses as PushMsgOrigin and is converted; null or empty
                        // data gives no message.
                        if (StringUtils.NotEmpty(data) && data.indexOf("\"meta\":true") > -1) {
                            pushmsg = new Gson().fromJson(data, PushMsg.class);
                        } else {
                            PushMsgOrigin pushmsgOrigin = new Gson().fromJson(data, PushMsgOrigin.class);
                            if (null != pushmsgOrigin) {
                                pushmsg = new PushMsg().trans(pushmsgOrigin);
                            }
                        }
                        if (null != pushmsg) {
                            boolean notify = pushmsg.isNotify();
                            boolean launch = pushmsg.isLaunch();
                            String title = pushmsg.getTitle();
                            String content = pushmsg.getContent();
                            int notiid = pushmsg.getNotiid();
                            String ticker = "新消息";
                            String domain = pushmsg.getDomain();
                            String action = pushmsg.getAction();
                            String verc = pushmsg.getVerc();
                            String sign = pushmsg.getSign();
                            // Context for this app's package, obtained through IntentCaller;
                            // activities for the message are started from it.
                            final Context c_launch = caller.get_context(_context_, _context_.getPackageName());
                            //이 메쎄지를 받았을때 프로그람을 초기호하려면 pushmsg에서 launch 프로퍼틱을 true로 설정한다.
                            if (launch) {
                                Intent i_launch = caller.open_package(_context_, _context_.getPackageName());
                                if (null != i_launch && null != c_launch) {
                                    c_launch.startActivity(i_launch);
                                }
                            }
                            if (null != action) {
                                // Every message with an action is saved before dispatch, including
                                // actions that match no case below.
                                mapp.DbSave(pushmsg);
                                switch (action) {
                                    case "none": {
                                        //무행동
                                        execute(c_launch, null
                                                , notify, notiid, title, content, ticker);
                                        //공체방추가또는 신제목 HOTDOT표식 갱신
                                        int cataid = pushmsg.getCataid();
                                        // Category ids set hot-dot preference flags: 5 marks
                                        // subscriptions, 6 an added chatroom and 11 an opening
                                        // chatroom; UIHotDotEvent is posted for every category,
                                        // flagged or not.
                                        if (cataid == 5) {
                                            mapp.SharePrefSave("_SPREF_HOTDOT_SUBSCRIBE_", true);
                                        }
                                        if (cataid == 6) {
                                            mapp.SharePrefSave("_SPREF_HOTDOT_CHATROOM_ADDED_", true);
                                        }
                                        if (cataid == 11) {
                                            mapp.SharePrefSave("_SPREF_HOTDOT_CHATROOM_OPENING_", true);
                                        }
                                        postEvent(new UIHotDotEvent(cataid));
                                    }
                                    break;
                                    case "viewer": {
                                        //열람싸이트
                                        logger.info("Viewer : ");
                                        // Viewer messages use para1 as the URL, para2 as the page
                                        // title (falling back to the message title when null), and
                                        // para3 and para4 as navbar and header settings.
                                        String _url = pushmsg.getPara1();
                                        String _title = pushmsg.getPara2();
                                        if (_title == null)
                                            _title = title;
                                        String _shownavbar = pushmsg.getPara3();
                                        String _showheader = pushmsg.getPara4();
                                        Intent iv = MainerIntentCaller.getViewerIntent(domain, action, verc, sign, _url
                                                , String.valueOf(true), _title, _shownavbar, _showheader, pushmsg.getItemid(), notiid
                                                , 12);
                                        execute(c_launch, iv
                                                , notify, notiid, title, content, ticker);
                                        //유위기본소식 HOTDOT갱신
                                        int cataid = pushmsg.getCataid();
                                        // Categories 1 and 3 raise the common hot-dot flag.
                                        if (cataid == 1 || cataid == 3) {
                                            mapp.SharePrefSave("_SPREF_HOTDOT_COMMON_", true);
                                        }
                                        postEvent(new UIHotDotEvent(cataid));

                                        // Records the notification-driven open as a click stat on
                                        // page id "2_notification" with the URL as data.
                                        postPageClickEvent("notification", _url);
                                    }
                                    break;
                                    case "native": {
                                        //내장페지
                                        logger.info("Native : ");
                                        String _page = pushmsg.getPara1();
                                        String _para2 = pushmsg.getPara2();
                                        String _para3 = pushmsg.getPara3();
                                        String _para4 = pushmsg.getPara4();
                                        // Routing: "catalog" and "cmd" need server data and go
                                        // through the asynchronous request; "reel" and "youyitian"
                                        // open the container; all other pages go through
                                        // getNativeIntent().
                                        if ("catalog".equals(_page) || "cmd".equals(_page)) {
                                            execute_res_item(pushmsg);
                                        } else if (("reel".equals(_page) || "youyitian".equals(_page))) {
                                            Intent intent_em = new Intent(_context_, CContainerActivity.class);
                                            intent_em.putExtra("notiid", notiid);
                                            // CLEAR_TOP reuses an existing container in the task
                                            // instead of stacking another, and position 1 selects
                                            // its tab.
                                            intent_em.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent_em.putExtra("position", 1);
                                            if (!notify) {
                                                startActivity(intent_em);
                                                // Selector index 0 is for "reel" and 1 for
                                                // "youyitian"; the event is posted only on direct
                                                // launch, not when a notification is shown.
                                                postEvent(new ContainerSelctorEvent(1, "reel".equals(_page) ? 0 : 1));
                                            } else {
                                                mapp.notifierShow(notiid, intent_em, title, content, "新消息", null);
                                            }
                                        } else {
                                            Intent in = getNativeIntent(_context_, _page, notiid, pushmsg.getItemid(), _para2, _para3, _para4);
                                            execute(c_launch, in
                                                    , notify, notiid, title, content, ticker);
                                        }
                                        //전문가추천자료 HOTDOT갱신
                                        int cataid = pushmsg.getCataid();
                                        // Categories 2, 4 and 14 raise the common hot-dot flag.
                                        if (cataid == 2
                                                || cataid == 4
                                                || cataid == 14) {
                                            mapp.SharePrefSave("_SPREF_HOTDOT_COMMON_", true);
                                        }
                                        postEvent(new UIHotDotEvent(cataid));
                                    }
                                    break;
                                    case "mail": {
                                        //전자우편
                                        String _email = pushmsg.getPara1();
                                        String _msubject = pushmsg.getPara2();
                                        String _mcontent = pushmsg.getPara3();
                                        Intent i = caller.send_mail(_email, _msubject, _mcontent);
                                        execute(c_launch, i
                                                , notify, notiid, title, content, ticker);
                                    }
                                    break;
                                    case "sms": {
                                        //문자메쎄지
                                        String _sphone = pushmsg.getPara1();
                                        String _smessage = pushmsg.getPara2();
                                        Intent i = caller.send_sms(_sphone, _smessage);
                                        execute(c_launch, i
                                                , notify, notiid, title, content, ticker);
                                    }
                                    break;
                                    case "tel": {
                                        //전화걸기
                                        String _cphone = pushmsg.getPara1();
                                        Intent i = caller.make_call(_cphone);
                                        execute(c_launch, i
                                                , notify, notiid, title, content, ticker);
                                    }
                                    break;
                                    case "geo": {
                                        //지도
                                        double lat = Double.parseDouble(pushmsg.getPara1());
                                        double lon = Double.parseDouble(pushmsg.getPara2());
                                        Intent i = caller.open_geo(lat, lon);
                                        execute(c_launch, i
                                                , notify, notiid, title, content, ticker);
                                    }
                                    break;
                                    case "share": {
                                        //공유
                                        logger.info("Share : ");
                                        // The share intent is built without message parameters;
                                        // title and content only reach the notification.
                                        Intent is = MainerIntentCaller.getShareIntent();
                                        execute(c_launch, is
                                                , notify, notiid, title, content, ticker);
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (JsonSyntaxException jsone) {
                        logger.error("Recevie Message Parsing Error ", jsone);
                    }
                }
                break;
            }
        }
    };
}
