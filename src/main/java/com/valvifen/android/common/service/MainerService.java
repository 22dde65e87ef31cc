/*
 * Runs as a sticky Android service that subscribes to EventBus and turns request events from the
 * app into HTTP calls, local database updates and reply events. It handles logons (password,
 * third-party, anonymous), logout, token refresh, password changes, file uploads, topic and
 * announcement posting, pushed messages, contacts, school data and version checks. On creation it
 * calls initial, register and startup, in that order. It keeps several timers: an alarm that fires
 * a heartbeat broadcast, executors that retry cached uploads and topics, one that refreshes start
 * pages, and a keepalive executor that connectivity changes start and stop. All handlers share
 * state through the MainerApplication and SmartClient held in fields, and most results reach
 * callers only as posted events.
 */
package com.valvifen.android.common.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cc.zuv.android.manager.DevMan;
import cc.zuv.android.manager.TeleMan;
import cc.zuv.android.manager.WifiMan;
import cc.zuv.android.manager.WinMan;
import cc.zuv.android.remote.core.Arrays;
import cc.zuv.lang.StringUtils;
import cc.zuv.utility.DigestCoder;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.igexin.sdk.PushManager;
import com.valvifen.android.common.EventIdRender;
import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.application.MainerApplication;
import com.valvifen.android.common.event.EnventUserAnonymouslogonReq;
import com.valvifen.android.common.event.EnventUserAnonymouslogonRes;
import com.valvifen.android.common.event.EventCacheAnnouncementReq;
import com.valvifen.android.common.event.EventCacheAnnouncementRes;
import com.valvifen.android.common.event.EventCacheTopicChangeReq;
import com.valvifen.android.common.event.EventCacheTopicChangeRes;
import com.valvifen.android.common.event.EventCheckVersionReq;
import com.valvifen.android.common.event.EventCheckVersionRes;
import com.valvifen.android.common.event.EventConnectivityChange;
import com.valvifen.android.common.event.EventContactManUpdateReq;
import com.valvifen.android.common.event.EventContactManUpdateRes;
import com.valvifen.android.common.event.EventFindPassSmsReq;
import com.valvifen.android.common.event.EventFindPassSmsRes;
import com.valvifen.android.common.event.EventLoadResourceTypeRes;
import com.valvifen.android.common.event.EventLoadSchoolData;
import com.valvifen.android.common.event.EventLoadUserData;
import com.valvifen.android.common.event.EventLoginHuanXinReq;
import com.valvifen.android.common.event.EventLoginHuanXinRes;
import com.valvifen.android.common.event.EventMessageReadedClear;
import com.valvifen.android.common.event.EventMessageReceive;
import com.valvifen.android.common.event.EventMessageSendReq;
import com.valvifen.android.common.event.EventPushAttend;
import com.valvifen.android.common.event.EventPushInform;
import com.valvifen.android.common.event.EventPushTopic;
import com.valvifen.android.common.event.EventPushTopicAttach;
import com.valvifen.android.common.event.EventRefreshTokenReq;
import com.valvifen.android.common.event.EventResourceGradesReq;
import com.valvifen.android.common.event.EventResourceTypeReq;
import com.valvifen.android.common.event.EventSelectedUnreadMessageReq;
import com.valvifen.android.common.event.EventSelectedUnreadMessageRes;
import com.valvifen.android.common.event.EventShareStatisticsReq;
import com.valvifen.android.common.event.EventTokenInvalid;
import com.valvifen.android.common.event.EventUpdateClientId;
import com.valvifen.android.common.event.EventUpdateContactReq;
import com.valvifen.android.common.event.EventUpdateContactRes;
import com.valvifen.android.common.event.EventUpdateDispatchReq;
import com.valvifen.android.common.event.EventUpdateDispatchRes;
import com.valvifen.android.common.event.EventUploadFileReq;
import com.valvifen.android.common.event.EventUploadFileRes;
import com.valvifen.android.common.event.EventUser3rdLogonReq;
import com.valvifen.android.common.event.EventUser3rdLogonRes;
import com.valvifen.android.common.event.EventUserAuthorizeReq;
import com.valvifen.android.common.event.EventUserAuthorizeRes;
import com.valvifen.android.common.event.EventUserChgPassBySmsReq;
import com.valvifen.android.common.event.EventUserChgPassBySmsRes;
import com.valvifen.android.common.event.EventUserChgPassReq;
import com.valvifen.android.common.event.EventUserChgPassRes;
import com.valvifen.android.common.event.EventUserLogonReq;
import com.valvifen.android.common.event.EventUserLogonRes;
import com.valvifen.android.common.event.EventUserLogoutReq;
import com.valvifen.android.common.event.EventUserLogoutRes;
import com.valvifen.android.common.persist.CacheAnnouncement;
import com.valvifen.android.common.persist.CacheTopic;
import com.valvifen.android.common.persist.CacheUpload;
import com.valvifen.android.common.persist.Clazz;
import com.valvifen.android.common.persist.ContactItem;
import com.valvifen.android.common.persist.Grade;
import com.valvifen.android.common.persist.MessageItem;
import com.valvifen.android.common.persist.MessageLast;
import com.valvifen.android.common.persist.MyMessage;
import com.valvifen.android.common.persist.PushAttend;
import com.valvifen.android.common.persist.PushInform;
import com.valvifen.android.common.persist.PushTopic;
import com.valvifen.android.common.persist.PushTopicAttach;
import com.valvifen.android.common.persist.ResourceType;
import com.valvifen.android.common.persist.School;
import com.valvifen.android.common.persist.StartPage;
import com.valvifen.android.common.persist.User;
import com.valvifen.android.resource.persist.Version;
import com.valvifen.android.common.response.PSKBResourceType;
import com.valvifen.android.common.response.Result;
import com.valvifen.android.common.response.impl.Account3rdLoginSignin;
import com.valvifen.android.common.response.impl.AccountLoginAuthorize;
import com.valvifen.android.common.response.impl.AccountLoginRequestSmscode;
import com.valvifen.android.common.response.impl.AccountLoginSignin;
import com.valvifen.android.common.response.impl.AccountLoginToken;
import com.valvifen.android.common.response.impl.AccountUserGet;
import com.valvifen.android.common.response.impl.AnonymSignin;
import com.valvifen.android.common.response.impl.AppUpdateLatest;
import com.valvifen.android.common.response.impl.ConfigStartPageRsp;
import com.valvifen.android.common.response.impl.GslbServers;
import com.valvifen.android.common.response.impl.NsmSchoolsClazzesGet;
import com.valvifen.android.common.response.impl.NsmSchoolsGet;
import com.valvifen.android.common.response.impl.NsmTags;
import com.valvifen.android.common.response.impl.NsmUsersContacts;
import com.valvifen.android.common.response.impl.PushCommon;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartFileCallback;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.common.ui.listener.PhoneStateChangeListener;
import com.valvifen.android.common.ui.receiver.ConnectivityReceiver;
import com.valvifen.android.common.ui.utility.ImageUtils;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every public onEventMainThread, onEventBackgroundThread and onEventAsync method below is an
 * EventBus 2 subscriber. MainThread handlers run on the UI thread. BackgroundThread handlers run
 * on the posting thread when posted off the main thread, and otherwise on EventBus's single
 * background thread. Async handlers run on a pool thread.
 */
public class MainerService extends Service implements IConfig {
	private static final Logger logger = LoggerFactory.getLogger(MainerService.class);

	/**
	 * The single-thread executor is created here, before onCreate, so start_command can queue work
	 * even on the first start. It is only assigned in this constructor.
	 */
	public MainerService() {
		logger.info("construct");
		m_executorservice = Executors.newSingleThreadExecutor();
	}

	/**
	 * Lock held by onEventAsync(EventResourceTypeReq), so two deliveries on different pool threads
	 * cannot interleave clearing and rebuilding the resource-type tree.
	 */
	private Object objlock = new Object();

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, never bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		logger.info("create");
		// The order matters: register needs the receiver, listener and application set by initial,
		// and startup builds the heartbeat action from m_application.getAppType().
		this.initial();
		this.register();
		this.startup();
	}

	@Override
	public void onDestroy() {
		logger.info("destory");
		// Only the alarm and the cache executor are stopped here; receivers and the bus
		// subscription are released afterwards in unregister.
		this.shutdown();
		this.unregister();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logger.info("startcommand");
		this.start_command();
		// START_STICKY asks the system to recreate the service after it is killed. Each start,
		// including a restart, calls start_command, which reloads the token and user.
		return START_STICKY;
	}

	private void initial() {
		logger.info("initial");
		m_telephonymanager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		m_connectivityreceiver = new ConnectivityReceiver();
		m_phonestatelistener = new PhoneStateChangeListener();
		m_application = (MainerApplication) this.getApplication();
		// One SmartClient is shared by every handler; it is bound to the application so requests
		// can read its server URLs and token.
		m_smartclient = new SmartClient(m_application);
		// 获取个推 SDK 服务
		PushManager.getInstance().initialize(this.getApplicationContext());
	}

	private void register() {
		logger.info("register");
		// Registers this object with EventBus, which turns every onEvent method below into a
		// subscriber; from here on, posted request events reach this service.
		EventBus.getDefault().register(this);
		// 注册接收  网络状态变化广播接收器
		final IntentFilter if_connupdate = new IntentFilter();
		if_connupdate.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(m_connectivityreceiver, if_connupdate);

		// 注册心跳广播接收器
		IntentFilter if_keepalive = new IntentFilter();
		// This action string must equal the one the PendingIntent in startup_keepalive_am
		// broadcasts; both are built from getAppType, so a change to either side must be mirrored.
		if_keepalive.addAction("ACTION_HEARTBEAT_" + m_application.getAppType());
		// From API 33 the registration takes an explicit export flag; RECEIVER_NOT_EXPORTED keeps
		// other apps' broadcasts out, and the alarm's broadcast comes from this app's own
		// PendingIntent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(keepalive_recevier, if_keepalive, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(keepalive_recevier, if_keepalive);
		}

		// 注册电话状态监听器
		m_telephonymanager.listen(m_phonestatelistener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
	}

	private void unregister() {
		logger.info("unregister");
		// unregisterReceiver throws if the receiver was never registered, so this relies on
		// register having run in onCreate.
		this.unregisterReceiver(m_connectivityreceiver);
		this.unregisterReceiver(keepalive_recevier);
		// LISTEN_NONE detaches the listener that register attached.
		m_telephonymanager.listen(m_phonestatelistener, PhoneStateListener.LISTEN_NONE);
		EventBus.getDefault().unregister(this);
	}

	private void startup() {
		logger.info("startup");
		// Only the alarm heartbeat starts here; the executor-based keepalive starts later, when an
		// active EventConnectivityChange arrives.
		this.startup_keepalive_am();
		this.startup_cache();
		this.startup_load_grades();
		this.startup_load_startpage();
	}

	private void shutdown() {
		logger.info("shutdown");
		this.shutdown_keepalive_am();
		this.shutdown_cache();
	}

	protected void start_command() {
		logger.info("start_command");
		// Loading runs on the single executor, off the main thread, and queued loads run one at a
		// time in submission order.
		this.submitExecutor(caller_reload);
	}

	public void startup_keepalive_am() {
		mAlarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		// Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent, so
		// shutdown_keepalive_am cancels the same alarm that was set.
		mPendingIntentBeatHart = PendingIntent.getBroadcast(this, 0, new Intent("ACTION_HEARTBEAT_" + m_application.getAppType()), PendingIntent.FLAG_UPDATE_CURRENT);
		// 20 * 2 * 1000 = 40000 ms, a 40 second beat. The same figure appears in KeepAlive's
		// expiry margin and in startup_keepalive's period.
		long HEARTBEAT_INTERVAL = 20 * 2 * 1000L;
		long triggerAtTime = SystemClock.elapsedRealtime() + HEARTBEAT_INTERVAL;
		// ELAPSED_REALTIME_WAKEUP counts time spent asleep and wakes the device. The first beat
		// comes about 40 s from now, and the inexact repeat lets the system shift later beats.
		mAlarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, HEARTBEAT_INTERVAL, mPendingIntentBeatHart);
	}

	public void shutdown_keepalive_am() {
		// Both fields stay null until startup_keepalive_am runs, so this check lets shutdown run
		// even if startup did not.
		if (mAlarmManager != null && mPendingIntentBeatHart != null) {
			mAlarmManager.cancel(mPendingIntentBeatHart);
		}
	}

	public void Beep(int beepid) {
		// Builds a tone generator on the system stream at volume 100 on each call.
		final ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
		// A beepid of 1 plays one tone; any other value, including 0 or a negative, plays the
		// other.
		if (beepid == 1) {
			generator.startTone(97);
		} else {
			generator.startTone(24);
		}
	}

	public void startup_keepalive() {
		// A new executor is built only when none exists or the old one has stopped, so repeated
		// connectivity events cannot stack several keepalive loops. The shutdown_keepalive call
		// first discards a stopped instance.
		if (m_keepaliveservice == null || m_keepaliveservice.isShutdown() || m_keepaliveservice.isTerminated()) {
			this.shutdown_keepalive();
			m_keepaliveservice = Executors.newSingleThreadScheduledExecutor();
			// The first run is after 30 s, then every 40 s; each run calls KeepAlive, like the
			// alarm receiver does.
			m_keepaliveservice.scheduleAtFixedRate(keepalive, 30, 20 * 2, TimeUnit.SECONDS);
		}
	}

	public void shutdown_keepalive() {
		if (m_keepaliveservice != null) {
			// shutdownNow interrupts a running KeepAlive, and the field is nulled so the next
			// startup_keepalive builds a fresh executor.
			m_keepaliveservice.shutdownNow();
			m_keepaliveservice = null;
		}
	}

	public void startup_cache() {
		if (m_cacheservice == null || m_cacheservice.isShutdown() || m_cacheservice.isTerminated()) {
			// A pool of three threads for the two periodic tasks. Both first run after 30 s;
			// cache_upload then repeats every 15 s and cache_topic every 20 s.
			m_cacheservice = Executors.newScheduledThreadPool(3);
			m_cacheservice.scheduleAtFixedRate(cache_upload, 30, 15, TimeUnit.SECONDS);
			m_cacheservice.scheduleAtFixedRate(cache_topic, 30, 20, TimeUnit.SECONDS);
		}
	}

	public void startup_load_grades() {
		// Runs on a plain thread because getc appears to block until the response arrives; its
		// result is checked for null directly.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = m_application.getApisServerURL() + "/pskb/tags";
				SmartParams smartParams = new SmartParams();
				smartParams.put("type", 1);
				NsmTags result = m_smartclient.getc(url, smartParams, NsmTags.class);
				// Grades are replaced only when a non-empty tag list comes back; a failed call or
				// an empty list keeps the current grade list.
				if (null != result && null != result.getData() && null != result.getData().getTags() && !result.getData().getTags().isEmpty()) {
					NsmTags.Data data = result.getData();
					m_application.clearGrads();
					// A synthetic "all" tag with tagid 0 and type 1 is added first, so it heads
					// the list before the server's tags.
					NsmTags.Tag allGrade = new NsmTags.Tag();
					allGrade.setName("全部");
					allGrade.setType(1);
					allGrade.setTagid(0);
					m_application.addGrade(allGrade);
					m_application.addAllGrades(data.getTags());
				}
			}
		}).start();
	}

	public void startup_load_startpage() {
		if (m_loadstartpageservice == null || m_loadstartpageservice.isShutdown() || m_loadstartpageservice.isTerminated()) {
			m_loadstartpageservice = Executors.newSingleThreadScheduledExecutor();
			// The first run is immediate (delay 0), then every 3600 s. This executor is not tied
			// to connectivity, unlike the keepalive and cache executors.
			m_loadstartpageservice.scheduleAtFixedRate(loadstartpage, 0, 60 * 60, TimeUnit.SECONDS);
		}
	}

	public void shutdown_cache() {
		if (m_cacheservice != null) {
			// shutdown lets a running task finish, but a scheduled pool's default policy cancels
			// the periodic tasks, so neither cache task runs again until startup_cache builds a
			// new pool.
			m_cacheservice.shutdown();
			m_cacheservice = null;
		}
	}

	/**
	 * Receives the alarm's heartbeat broadcast on the main thread; KeepAlive only posts an event,
	 * so the receiver returns quickly.
	 */
	private BroadcastReceiver keepalive_recevier = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			KeepAlive();
		}
	};

	/**
	 * The keepalive executor's task; it does the same work as the alarm receiver on an executor
	 * thread.
	 */
	public Runnable keepalive = new Runnable() {
		public void run() {
			KeepAlive();
		}
	};

	/**
	 * Shared by both heartbeat paths. Whether a refresh is actually sent is decided again in the
	 * EventRefreshTokenReq handler.
	 */
	private void KeepAlive() {
		long now = System.currentTimeMillis();
		logger.info("keepalive : " + now);
		// A refresh is requested on every beat while a token is set, and also when the stored ttl
		// falls within the next 40 s. Example: now = 1000 and ttl = 30000 gives 30000 < 41000, so
		// a refresh is posted even with an empty token.
		if (StringUtils.NotEmpty(m_application.getToken()) || m_application.getTtl() < (40000L + now)) {
			logger.info("Apis KeepAlive running...");
			EventBus.getDefault().post(new EventRefreshTokenReq());
		}
	}

	public Runnable caller_reload = new Runnable() {
		public void run() {
			// The token is loaded before the user, in that order, on the service's single
			// executor.
			m_application.load_token();
			m_application.load_user();
		}
	};

	private Runnable loadstartpage = new Runnable() {
		public void run() {
			String url = m_application.getApisServerURL() + "/config/startpages";
			SmartParams smartParams = new SmartParams();
			ConfigStartPageRsp result = m_smartclient.getc(url, smartParams, ConfigStartPageRsp.class);
			// Nothing happens unless the response holds at least one page; an empty page list
			// keeps the stored start pages.
			if (result != null && null != result.getData() && result.getData().getPages() != null && !result.getData().getPages().isEmpty()) {
				final int newVersion = result.getData().getDataversion();
				final int oldVersion = m_application.getStartPageVersion();
				logger.info("oldVersion=" + oldVersion + ", newVersion=" + newVersion);
				// Pages are replaced only when the server's dataversion is higher. Example: stored
				// 3, server 4 replaces them; server 3 or 2 leaves them.
				if (oldVersion < newVersion) {
					m_application.deleteStartPages();
					// The new version is stored before any image downloads, so a failed download
					// is not retried by later hourly runs unless the server version rises again.
					m_application.setStartPageVersion(newVersion);
					List<ConfigStartPageRsp.CfgStartPage> pages = result.getData().getPages();
					List<StartPage> starts = new ArrayList<StartPage>();
					for (final ConfigStartPageRsp.CfgStartPage page : pages) {
						StartPage sp = new StartPage(page.getPhotofile(), page.getBegintime(), page.getEndtime(), page.getTitle());
						starts.add(sp);
					}
					// Images are saved under the start-page cache path; the directory is created
					// on first use.
					File startDir = new File(m_application.getStartPageCachePath());
					if (!startDir.exists()) {
						startDir.mkdirs();
					}
					for (final StartPage temp : starts) {
						// photofile comes from the server response, so the joined path is checked
						// before any file is written.
						File imgFile = new File(startDir, temp.getPhotofile());
						// Rejects names that resolve outside startDir, for example "../x.jpg";
						// such pages are logged and never saved.
						if (!isInsideDir(startDir, imgFile)) {
							logger.error("invalid photofile : " + temp.getPhotofile());
							continue;
						}
						logger.info("imgPath=" + imgFile.getAbsolutePath());
						// The StartPage row is saved only in onSuccess, so pages whose image
						// failed to download are left out of the database.
						m_smartclient.file(m_application.getFileURL(temp.getPhotofile()), imgFile, new SmartFileCallback() {
							@Override
							public void onSuccess(File result) {
								m_application.getDbHelper().save(temp);
							}

							@Override
							public void onProgress(long count) {
							}

							@Override
							public void onLength(long length) {
								logger.info("file size:" + length);
							}

							@Override
							public void onFailure(String message) {
								logger.error(message);
							}
						}, false);
					}
				}
			}
		}
	};

	private Runnable cache_upload = new Runnable() {
		public void run() {
			logger.debug("cache_upload");
			long userid = m_application.getUserId_2();
			User user = m_application.getUser_2();
			// A user with the wifi limit set uploads nothing while on mobile data without wifi;
			// otherwise one pending upload is posted per 15 s tick.
			if (m_application.isMobile() && (!m_application.isWifi()) && (null != user) && (user.isWifiLimit())) {
				logger.debug("User " + user.getUserAccount() + " Enable Wifi Limit");
			} else {
				// Takes at most one pending upload for the current user on each run.
				CacheUpload item = m_application.getUnCacheUpload(userid);
				if (item != null) {
					List<String> files = Arrays.asList(new String[] { item.getFilePath() });
					// A fresh event id is stamped on each retry. Because this post comes from a
					// cache-executor thread, the upload handler runs on that same thread, so the
					// tick waits for the upload to finish.
					EventUploadFileReq req = new EventUploadFileReq(userid, EventIdRender.renderStamp(), files, item.getFileType());
					EventBus.getDefault().post(req);
				} else {
					logger.debug("User " + (user != null ? user.getUserAccount() : null) + " No CacheUpload");
				}
			}
		}
	};

	public Runnable cache_message = new Runnable() {
		public void run() {
			logger.debug("cache_message");
			long userid = m_application.getUserId_2();
			List<MessageItem> list = m_application.getCacheMessage(userid);
			// An empty or null cache returns without posting anything.
			if (list == null || list.size() == 0) {
				return;
			}
			// Only the first cached message is posted per run, because of the break.
			for (MessageItem item : list) {
				logger.debug("cache_message : " + item.getEventId());
				EventBus.getDefault().post(new EventMessageSendReq(item));
				break;
			}
		}
	};

	private Runnable cache_topic = new Runnable() {
		public void run() {
			logger.debug("cache_topic");
			long userid = m_application.getUserId_2();
			List<CacheTopic> list = m_application.getCacheTopic(userid);
			if (list == null || list.size() == 0) {
				return;
			}
			for (CacheTopic item : list) {
				logger.debug("cache_topic : " + item.getEventId());
				// Topics with submitNum 0 are skipped. The topic handler raises submitNum when the
				// server rejects a post, so this tick resends only topics with a recorded failure.
				if (item.getSubmitNum() == 0)
					continue;

				// At most one topic is resent per run; the break stops after the first eligible
				// item.
				EventBus.getDefault().post(new EventCacheTopicChangeReq(item));
				break;
			}
		}
	};

	public MainerApplication getMainerApplication() {
		return m_application;
	}

	public ExecutorService getExecutorService() {
		return m_executorservice;
	}

	public void submitExecutor(Runnable task) {
		// The executor is set in the constructor and never cleared, so the check only guards calls
		// made before construction ends.
		if (m_executorservice != null) {
			m_executorservice.submit(task);
		}
	}

	/**
	 * A non-null loginTimer marks a chat-login retry loop as running; the task clears both fields
	 * when it succeeds or when retries run out.
	 */
	private LoginHuanXinTask loginTask;
	private Timer loginTimer;

	/**
	 * An invalid token drops both the token and the current user, so later token refreshes fail
	 * the isTokenValid check until a new logon.
	 */
	public void onEventBackgroundThread(EventTokenInvalid event) {
		m_application.clearToken();
		m_application.clearUser();
	}

	public void onEventBackgroundThread(EventConnectivityChange event) {
		logger.info("EventConnectivityChange");

		// In debug mode connectivity changes are ignored entirely, so the keepalive executor never
		// starts there.
		if ((null == event) || (m_application.isDebugMode()))
			return;

		boolean isactive = event.isActive();
		boolean ismobile = event.isMobile();
		boolean iswifi = event.isWifi();

		// The network type is stored before the active check; cache_upload reads it through
		// isMobile and isWifi for the wifi-limit rule.
		m_application.setNetState(iswifi, ismobile);

		// While connected, both the keepalive executor and the cache executor run, and the alarm
		// heartbeat keeps running alongside them. Losing the network stops only those two
		// executors.
		if (isactive) {
			m_application.setConnected(true);
			this.startup_keepalive();
			this.startup_cache();
		} else {
			m_application.setConnected(false);

			this.shutdown_keepalive();
			this.shutdown_cache();
		}
	}

	public void onEventMainThread(final EventRefreshTokenReq event) {
		logger.info("EventRefreshTokenReq");

		// No request is made in debug mode or when the application reports no valid token.
		if ((null == event) || (m_application.isDebugMode()) || (!m_application.isTokenValid()))
			return;

		SmartParams params = new SmartParams();
		params.put("username", m_application.getUserAccount());
		params.put("usertype", m_application.getAppType());

		String url = m_application.getAuthServerURL() + "/um/login/token";
		// The server returns a new access token for the stored account; the reply is received
		// through the callback.
		m_smartclient.post(url, params, new SmartCallback<AccountLoginToken>() {
			@Override
			public void onSuccess(int statuscode, AccountLoginToken result) {
				if (result.getData() != null) {
					String token = result.getData().getAccesstoken();
					long ttl = result.getData().getEmpiretime();
					// An empty token from the server is ignored, so the old token and ttl stay in
					// place; a failure is only logged, and the next beat tries again.
					if (StringUtils.NotEmpty(token)) {
						m_application.setToken(token, ttl);
					}
				}
			}

			@Override
			public void onFailure(int statuscode, String message) {
				logger.error("failure : " + statuscode + "," + message);
			}
		}, AccountLoginToken.class, false, false);
	}

	/*
	 * 网关数据
	 */
	public void onEventMainThread(final EventUpdateDispatchReq event) {
		logger.info("EventUpdateDispatchReq");

		// Both account and encpass are required; otherwise code 0 is posted without the account
		// fields.
		if ((null == event) || (StringUtils.IsEmpty(event.getAccount())) ||

				(StringUtils.IsEmpty(event.getEncpass()))) {
			EventBus.getDefault().post(new EventUpdateDispatchRes(0, "参数错误"));
			return;
		}

		final String account = event.getAccount();
		final String encpass = event.getEncpass();
		final boolean anonymous = event.isAnonymous();
		final boolean background = event.isBackground();
		final String dispurl = m_application.getDispServerURL();

		// The inner channel switches the chat configuration before any branch runs.
		if (m_application.isInnerChannel()) {
			m_application.setHuanxin_config("xbdedutest");
		}

		// Branch order matters. Offline answers success at once with the stored server URLs. A
		// background request skips the server lookup and goes straight to authorize or anonymous
		// logon. Debug mode answers success. Only a foreground, online, non-debug request queries
		// the dispatch server.
		if (!m_application.isConnected()) {
			EventBus.getDefault().post(new EventUpdateDispatchRes(1, "请求成功", account, encpass, anonymous, background));
		} else if (background && !anonymous) {
			EventBus.getDefault().post(new EventUserAuthorizeReq(account, encpass, background));
		} else if (background && anonymous) {
			EventBus.getDefault().post(new EnventUserAnonymouslogonReq(background));
		} else if (m_application.isDebugMode()) {
			EventBus.getDefault().post(new EventUpdateDispatchRes(1, "请求成功", account, encpass, anonymous, background));
		} else {
			SmartParams params = new SmartParams();
			params.put("username", account);
			params.put("apptype", m_application.getAppType());
			params.put("appvercode", m_application.getAppVerCode());
			String url = dispurl + "/gslb/servers";
			// Asks the dispatch server for the auth, apis, file and push endpoints for this
			// account, app type and app version.
			m_smartclient.get(url, params, new SmartCallback<GslbServers>() {
				@Override
				public void onSuccess(int statuscode, GslbServers result) {
					if (result.getData() != null) {
						String auth = result.getData().getAuthURL();
						String apis = result.getData().getApisURL();
						String file = result.getData().getFileURL();
						String pushhost = result.getData().getPushHost();
						int pushport = result.getData().getPushPort();

						// Server URLs are replaced only when all four strings are non-empty and
						// the port is positive. Example: pushport 0 keeps the old URLs, yet
						// success is still posted below.
						if (StringUtils.NotEmpty(auth) && StringUtils.NotEmpty(apis) && StringUtils.NotEmpty(file) && StringUtils.NotEmpty(pushhost) && pushport > 0) {
							m_application.setServerURL(apis, auth, file, pushhost, pushport);
						}

						// If the response has no data, no reply event is posted at all.
						EventBus.getDefault().post(new EventUpdateDispatchRes(1, "请求成功", account, encpass, anonymous, background));
					}
				}

				@Override
				public void onFailure(int statuscode, String message) {
					logger.error("failure : " + statuscode + "," + message);
					EventBus.getDefault().post(new EventUpdateDispatchRes(0, message, account, encpass, anonymous, background));
				}
			}, GslbServers.class, null, false, false);
		}
	}

	/*
	 * 用户授权
	 */
	public void onEventMainThread(final EventUserAuthorizeReq event) {
		logger.info("EventUserAuthorizeReq");

		// Account and encpass are required; a failed check posts code 0.
		if ((null == event) || (StringUtils.IsEmpty(event.getAccount())) ||

				(StringUtils.IsEmpty(event.getEncpass()))) {
			EventBus.getDefault().post(new EventUserAuthorizeRes(0, "参数错误"));
			return;
		}

		final String account = event.getAccount();
		final String encpass = event.getEncpass();
		final boolean background = event.isBackground();

		if (!m_application.isConnected()) {
			// Offline and debug modes both answer success with the fixed nonce "1000" and skip the
			// server.
			EventBus.getDefault().post(new EventUserAuthorizeRes(1, "请求成功", account, encpass, "1000", background));
		} else if (m_application.isDebugMode()) {
			EventBus.getDefault().post(new EventUserAuthorizeRes(1, "请求成功", account, encpass, "1000", background));
		} else {
			SmartParams params = new SmartParams();
			params.put("username", account);
			params.put("usertype", m_application.getAppType());
			params.put("apptype", m_application.getAppType());
			String url = m_application.getAuthServerURL() + "/um/login/authorize";
			// Fetches a nonce for the account; the logon step hashes it together with the account
			// and encpass.
			m_smartclient.post(url, params, new SmartCallback<AccountLoginAuthorize>() {
				@Override
				public void onSuccess(int statuscode, AccountLoginAuthorize result) {
					if (result.getData() != null) {
						String nonce = result.getData().getNonce();

						// A background request chains straight into the logon request and posts no
						// authorize reply. An empty nonce then fails the logon handler's check,
						// and that handler posts the failure.
						if (background) {
							EventBus.getDefault().post(new EventUserLogonReq(nonce, account, encpass, background));
						} else {
							if (StringUtils.NotEmpty(nonce)) {
								EventBus.getDefault().post(new EventUserAuthorizeRes(1, "请求成功", account, encpass, nonce, background));
							} else {
								EventBus.getDefault().post(new EventUserAuthorizeRes(0, "返回数据错误", account, encpass, null, background));
							}
						}
					}
				}

				@Override
				public void onFailure(int statuscode, String message) {
					logger.error("failure : " + statuscode + "," + message);
					EventBus.getDefault().post(new EventUserAuthorizeRes(0, message, account, encpass, null, background));
				}
			}, AccountLoginAuthorize.class, null, false, false);
		}
	}

	public void onEventMainThread(EventLoginHuanXinReq event) {
		// Both user name and password must be non-empty; otherwise a failure is posted and no
		// timer starts.
		if ((null == event) || (StringUtils.IsEmpty(event.getUserName())) || (StringUtils.IsEmpty(event.getPasswrod()))) {
			EventBus.getDefault().post(new EventLoginHuanXinRes(0, "登录环信失败:账号或密码为空"));
			return;
		}
		final String userName = event.getUserName();
		final String password = event.getPasswrod();
		logger.info("EventLoginHuanXinReq:" + userName);

		// A request that arrives while a retry loop is running is dropped, along with its
		// credentials; the running loop keeps its own.
		if (loginTimer == null) {
			loginTimer = new Timer();
			loginTask = new LoginHuanXinTask(userName, password);
			// The first attempt is immediate (delay 0), then one every 10 s.
			loginTimer.scheduleAtFixedRate(loginTask, 0, 10000);
		}
	}

	/**
	 * A chat-login attempt run by loginTimer; count is only touched on the timer thread and in the
	 * chat SDK's callbacks.
	 */
	private class LoginHuanXinTask extends TimerTask {

		private String userName;
		private String password;
		private int count;

		public LoginHuanXinTask(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}

		@Override
		public void run() {
			logger.error("count=" + count);
			// Post-increment allows three attempts. count is 0, 1 and 2 on the first three runs
			// and 3 after them, so the fourth run returns without trying.
			if (count++ >= 3) {
				return;
			}
			EMChatManager.getInstance().login(userName, password, new EMCallBack() {

				@Override
				public void onSuccess() {
					logger.info("登录环信成功");
					// Success stops the retry loop and clears both fields, so a later
					// EventLoginHuanXinReq can start a new loop.
					if (loginTimer != null) {
						loginTimer.cancel();
						loginTimer = null;
						loginTask = null;
					}
					EMChatManager.getInstance().loadAllConversations();
					// Conversations are loaded before the success event is posted, so listeners
					// can read them.
					EventBus.getDefault().post(new EventLoginHuanXinRes(1, "登录环信成功"));
				}

				@Override
				public void onProgress(int progress, String status) {

				}

				@Override
				public void onError(int code, String message) {
					// Each failed attempt posts its own failure event, so listeners may see up to
					// three failures before a success.
					EventBus.getDefault().post(new EventLoginHuanXinRes(0, "登录环信失败:" + message));
					// The timer is cancelled only once three attempts have been counted; earlier
					// errors leave it running for the next 10 s attempt.
					if (count >= 3) {
						if (loginTimer != null) {
							loginTimer.cancel();
							loginTimer = null;
							loginTask = null;
							logger.error("已经重试3次，定时器结束");
						}
					}
				}
			});

		}

	};

	public void onEventMainThread(final EventUserLogonReq event) {
		logger.info("EventUserLogonReq");

		// A logon needs account, encpass and nonce; a background authorize with an empty nonce
		// ends here with code 0.
		if ((null == event) || (StringUtils.IsEmpty(event.getAccount())) ||

				(StringUtils.IsEmpty(event.getEncpass())) ||

				(StringUtils.IsEmpty(event.getNonce()))) {
			EventBus.getDefault().post(new EventUserLogonRes(0, "参数错误"));
			return;
		}

		final String account = event.getAccount();
		final String encpass = event.getEncpass();
		final String nonce = event.getNonce();
		final boolean background = event.isBackground();

		// Offline logon checks the encpass given against the locally stored user record for the
		// account; it needs an earlier online logon that saved that record.
		if (!m_application.isConnected()) {
			User userLocal = m_application.getUserByAccount(account);
			if (userLocal != null && encpass.equals(userLocal.getUserEncpass())) {
				userLocal.setActive(true);
				m_application.setUser(userLocal);
				m_application.setUserLogined(true);
				EventBus.getDefault().post(new EventUserLogonRes(1, "登录成功", false, background));
			} else {
				EventBus.getDefault().post(new EventUserLogonRes(0, "登陆失败,请检查网络", false, background));
			}
		} else if (m_application.isDebugMode()) {
			// Debug mode uses a fixed local user with id 999999. If none is stored it is created,
			// and needchgpass is true only in that case.
			final long dftuserid = 999999;
			final String dftaccount = "123";
			final String dftpassword = DigestCoder.getHexString(DigestCoder.Digest("MD5", "123"));
			final String dftmobile = "13000000000";
			boolean needchgpass = false;
			User user = m_application.getUser(dftuserid);
			if (user == null) {
				user = new User();
				user.setUserId(dftuserid);
				user.setUserAccount(dftaccount);
				user.setUserEncpass(dftpassword);
				user.setUserMobile(dftmobile);
				needchgpass = true;
			}
			if (account.equals(user.getUserAccount()) && encpass.equals(user.getUserEncpass())) {
				user.setNeedChgPass(needchgpass);
				user.setActive(true);
				user.setFreshman(false);
				m_application.setUser(user);
				m_application.setUserLogined(true);
				// Debug mode posts success only for foreground requests; failure is posted either
				// way.
				if (!background)
					EventBus.getDefault().post(new EventUserLogonRes(1, "登录成功", needchgpass, background));
			} else {
				EventBus.getDefault().post(new EventUserLogonRes(0, "账号或密码错误,请检查错误", background));
			}
		} else {
			// The server gets hex MD5 of "account:nonce:encpass" as credentials, never encpass
			// itself. Example: account "a", nonce "n" and encpass "e" send MD5("a:n:e").
			String key = account + ":" + nonce + ":" + encpass;
			String cred = DigestCoder.getHexString(DigestCoder.Digest("MD5", key));
			String clientId = m_application.getGtClientId();
			logger.info("clientId" + clientId);
			SmartParams params = new SmartParams();
			params.put("username", account);
			params.put("usertype", m_application.getAppType());
			params.put("apptype", m_application.getAppType());
			params.put("ostype", "android");
			params.put("credentials", cred);
			// The push client id is sent only when both StringUtils checks pass; otherwise the
			// parameter is left out.
			if (!StringUtils.IsEmpty(clientId) && !StringUtils.IsNull(clientId))
				params.put("getuiclientid", clientId);
			String url = m_application.getAuthServerURL() + "/um/login/signin";
			m_smartclient.post(url, params, new SmartCallback<AccountLoginSignin>() {
				@Override
				public void onSuccess(int statuscode, AccountLoginSignin result) {
					if (result.getData() != null) {
						long userid = result.getData().getUserid();
						String token = result.getData().getAccesstoken();
						String mobile = result.getData().getMobilephone();
						String logourl = result.getData().getHeadfile();
						boolean chgpass = result.getData().isChangepasswd();
						long ttl = result.getData().getExpiretime();
						String realname = result.getData().getRealname();
						String nickname = result.getData().getNickname();
						String gender = result.getData().getGender();
						int credit = result.getData().getCredits();
						String schoolname = result.getData().getSchoolname();
						String introduce = result.getData().getIntroduce();
						String qq = result.getData().getQq();
						String wx = result.getData().getWx();
						String email = result.getData().getEmail();
						boolean ispub = result.getData().isIspub();
						String qrcodefile = result.getData().getQrcodefile();
						int creditcnt = result.getData().getCreditcnt();
						String appshareurl = result.getData().getAppshareurl();

						// The reply is accepted only with a positive userid, a non-empty token and
						// an expiretime still in the future; expiretime is compared with
						// currentTimeMillis, so it is an absolute time in milliseconds.
						if (userid > 0 && StringUtils.NotEmpty(token) && ttl > System.currentTimeMillis()) {
							// An existing local record is reused, so local fields not set below
							// survive the logon.
							User user = m_application.getUser(userid);

							if (user == null) {
								user = new User();
							}

							user.setUserId(userid);
							user.setUserAccount(account);
							// encpass is stored so a later offline logon and the debug password
							// change can compare against it.
							user.setUserEncpass(encpass);
							user.setUserMobile(mobile);
							user.setUserLogoURL(logourl);
							user.setNeedChgPass(chgpass);
							user.setUserRealName(realname);
							user.setUserNickName(nickname);
							user.setUserGender(gender);
							user.setUserCredits(credit);
							user.setUserToken(token);
							user.setActive(true);
							user.setFreshman(false);
							user.setThirdLogin(false);
							user.setAnonymousLogin(false);
							user.setUserLogin(true);
							user.setSchoolName(schoolname);
							user.setIntroduce(introduce);
							user.setQq(qq);
							user.setWeixin(wx);
							user.setEmail(email);
							user.setPub(ispub);
							user.setQrcodefile(qrcodefile);
							user.setCreditcnt(creditcnt);
							user.setAppshareurl(appshareurl);
							m_application.setUser(user);
							m_application.setToken(token, ttl);
							m_application.setUserLogined(true);

							// Foreground logons also load the user's data, post the reply and
							// start the chat logon; background logons only update the stored user
							// and token.
							if (!background) {
								EventBus.getDefault().post(new EventLoadUserData(userid, 1));
								EventBus.getDefault().post(new EventUserLogonRes(1, "登录成功", chgpass, background));

								final String userId = String.valueOf(user.getUserId());
								// The chat password is the hex MD5 of the user id followed by a
								// fixed suffix; the third-party and anonymous paths build it the
								// same way.
								final String userPwd = DigestCoder.getHexString(DigestCoder.Digest("MD5", (String.valueOf(user.getUserId()) + "HUANXIN_PASSWORD_SALT")));
								Timer timer = new Timer();
								timer.schedule(new TimerTask() {
									@Override
									public void run() {
										EventBus.getDefault().post(new EventLoginHuanXinReq(userId, userPwd));
									}
								}, 5 * 1000);
							}
						} else {
							EventBus.getDefault().post(new EventUserLogonRes(0, "返回数据错误", background));
						}
					}
				}

				@Override
				public void onFailure(int statuscode, String message) {
					logger.error("failure : " + statuscode + "," + message);
					EventBus.getDefault().post(new EventUserLogonRes(0, message, background));
				}
			}, AccountLoginSignin.class, null, false, false);
		}
	}

	public void onEventMainThread(EventUserLogoutReq event) {
		logger.info("EventUserLogoutReq");

		if (null == event) {
			EventBus.getDefault().post(new EventUserLogoutRes(0, "参数错误"));
			return;
		}

		// Notifications are cancelled first, in every mode.
		m_application.notifierCancelAll();

		if (m_application.isDebugMode()) {
			EventBus.getDefault().post(new EventUserLogoutRes(1, "注销成功"));
		} else {
			// The chat session is closed before the local state is cleared.
			EMChatManager.getInstance().logout();
			User user = m_application.getUser_2();
			if (user != null) {
				final long userid = user.getUserId();
				// The account is read before clearToken and clearUser run, because the signout
				// request still needs the username.
				final String username = m_application.getUserAccount();
				m_application.clearToken();
				m_application.clearUser();
				SmartParams params = new SmartParams();
				params.put("username", username);
				params.put("apptype", m_application.getAppType());
				String url = m_application.getAuthServerURL() + "/um/login/signout";
				// The signout goes out after local credentials are cleared. With no current user,
				// nothing is sent and no logout reply is posted.
				m_smartclient.post(url, params, new SmartCallback<Result>() {
					@Override
					public void onSuccess(int statuscode, Result result) {
						if (userid > 0) {
							// Action 2 asks EventLoadUserData to clear the per-user caches.
							EventBus.getDefault().post(new EventLoadUserData(userid, 2));
						}
						EventBus.getDefault().post(new EventUserLogoutRes(1, "注销成功"));
					}

					@Override
					public void onFailure(int statuscode, String message) {
						logger.error("failure : " + statuscode + "," + message);
						EventBus.getDefault().post(new EventUserLogoutRes(0, message));
					}
				}, Result.class);
			}
		}
	}

	public void onEventMainThread(final EventUser3rdLogonReq event) {
		logger.info("EventUser3rdLogonReq");

		if ((null == event) || (StringUtils.IsEmpty(event.getNickname())) ||

				(StringUtils.IsEmpty(event.getOpenid())) ||

				(StringUtils.IsEmpty(event.getOpentype()))) {
			EventBus.getDefault().post(new EventUser3rdLogonRes(0, "参数错误"));
			return;
		}

		final String nickname = event.getNickname();
		final String logourl = event.getLogourl();
		final String openid = event.getOpenid();
		final String opentype = event.getOpentype();

		logger.info("logourl=" + logourl);

		// The third-party type is stored before the connection check, so it is set even when the
		// logon fails.
		m_application.setThirdType(opentype);

		// Third-party logon has no offline path: offline fails, and debug mode returns without
		// posting anything.
		if (!m_application.isConnected()) {
			EventBus.getDefault().post(new EventUser3rdLogonRes(0, "登陆失败,请检查网络"));
		} else if (m_application.isDebugMode()) {
		} else {
			String clientId = m_application.getGtClientId();
			SmartParams params = new SmartParams();
			params.put("nickname", nickname);
			params.put("usertype", m_application.getAppType());
			params.put("apptype", m_application.getAppType());
			params.put("ostype", "android");
			params.put("openid", openid);
			params.put("opentype", opentype);
			if (!StringUtils.IsEmpty(clientId) && !StringUtils.IsNull(clientId))
				params.put("getuiclientid", clientId);
			String url = m_application.getAuthServerURL() + "/um/login/third/signin";
			m_smartclient.post(url, params, new SmartCallback<Account3rdLoginSignin>() {
				@Override
				public void onSuccess(int statuscode, Account3rdLoginSignin result) {
					if (result.getData() != null) {
						long userid = result.getData().getUserid();
						String username = result.getData().getUsername();
						String token = result.getData().getAccesstoken();
						String mobile = result.getData().getMobilephone();
						String logourl = result.getData().getHeadfile();
						boolean chgpass = result.getData().isChangepasswd();
						long ttl = result.getData().getExpiretime();
						String realname = result.getData().getRealname();
						String nickname = result.getData().getNickname();
						String gender = result.getData().getGender();
						int credit = result.getData().getCredits();
						String schoolname = result.getData().getSchoolname();
						String introduce = result.getData().getIntroduce();
						String qq = result.getData().getQq();
						String wx = result.getData().getWx();
						String email = result.getData().getEmail();
						boolean ispub = result.getData().isIspub();
						String qrcodefile = result.getData().getQrcodefile();
						int creditcnt = result.getData().getCreditcnt();
						String appshareurl = result.getData().getAppshareurl();
						// Unlike password logon, only userid and token are checked here;
						// expiretime is not compared with the clock.
						if (userid > 0 && StringUtils.NotEmpty(token)) {
							User user = m_application.getUser(userid);
							if (user == null) {
								user = new User();
							}

							user.setUserId(userid);
							user.setUserAccount(username);
							user.setUserMobile(mobile);
							user.setUserLogoURL(logourl);
							user.setNeedChgPass(chgpass);
							user.setUserRealName(realname);
							user.setUserNickName(nickname);
							user.setUserGender(gender);
							user.setUserCredits(credit);
							user.setUserToken(token);
							user.setActive(true);
							user.setFreshman(false);
							// These flags mark the user as a third-party logon rather than a
							// password or anonymous one.
							user.setUserLogin(false);
							user.setAnonymousLogin(false);
							user.setThirdLogin(true);
							user.setSchoolName(schoolname);
							user.setIntroduce(introduce);
							user.setQq(qq);
							user.setWeixin(wx);
							user.setEmail(email);
							user.setPub(ispub);
							user.setQrcodefile(qrcodefile);
							user.setCreditcnt(creditcnt);
							user.setAppshareurl(appshareurl);
							m_application.setUser(user);
							m_application.setToken(token, ttl);
							m_application.setThirdLogined(true);
							final String userId = String.valueOf(user.getUserId());
							final String userPwd = DigestCoder.getHexString(DigestCoder.Digest("MD5", (String.valueOf(user.getUserId()) + "HUANXIN_PASSWORD_SALT")));
							Timer timer = new Timer();
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									EventBus.getDefault().post(new EventLoginHuanXinReq(userId, userPwd));
								}
							}, 5 * 1000);
							// The third-party path has no background flag, so it always loads user
							// data and always schedules the chat logon.
							EventBus.getDefault().post(new EventLoadUserData(userid, 1));
							EventBus.getDefault().post(new EventUser3rdLogonRes(1, "登录成功"));
						} else
							EventBus.getDefault().post(new EventUser3rdLogonRes(0, "返回数据错误"));
					}
				}

				@Override
				public void onFailure(int statuscode, String message) {
					logger.error("failure : " + statuscode + "," + message);
					EventBus.getDefault().post(new EventUser3rdLogonRes(0, message));
				}
			}, Account3rdLoginSignin.class, null, false, false);
		}
	}

	public void onEventMainThread(EnventUserAnonymouslogonReq event) {
		// Offline, the current user is reused or a new one is made and marked anonymous under the
		// device's anonymous id; no token is stored.
		if (!m_application.isConnected()) {
			User user = m_application.getUser_2();
			if (user == null) {
				user = new User();
			}
			user.setAnonymousLogin(true);
			user.setUserLogin(false);
			user.setThirdLogin(false);
			user.setUserAccount(m_application.getAnonyId());
			user.setUserEncpass("e10adc3949ba59abbe56e057f20f883e");
			user.setActive(true);
			m_application.setAnonymLogined(true);
			m_application.setUser(user);
			EventBus.getDefault().post(new EnventUserAnonymouslogonRes(1, "匿名登录成功"));
		} else {
			// Online in debug mode returns without posting a reply.
			if (m_application.isDebugMode()) {
				return;
			} else {
				SmartParams params = new SmartParams();
				params.put("usertype", m_application.getAppType());
				params.put("apptype", m_application.getAppType());
				params.put("ostype", "android");
				params.put("anonydevid", m_application.getAnonyId());
				String clientid = m_application.getGtClientId();
				if (StringUtils.NotEmpty(clientid)) {
					params.put("getuiclientid", clientid);
				}
				// Anonymous logon goes to the apis server, while the other logons go to the auth
				// server.
				String url = m_application.getApisServerURL() + "/um/login/anonym";
				m_smartclient.post(url, params, new SmartCallback<AnonymSignin>() {
					@Override
					public void onSuccess(int statuscode, AnonymSignin result) {
						if (result.getData() != null) {
							long userid = result.getData().getUserid();
							String username = result.getData().getUsername();
							String token = result.getData().getAccesstoken();
							long expiretime = result.getData().getExpiretime();
							String encpass = "e10adc3949ba59abbe56e057f20f883e";
							// The reply is accepted only with a positive userid and a non-empty
							// token.
							if (userid > 0 && StringUtils.NotEmpty(token)) {
								User user = m_application.getUser(userid);
								if (user == null) {
									user = new User();
								}
								user.setUserId(userid);
								user.setUserAccount(username);
								user.setUserRealName(username);
								user.setUserNickName(username);
								user.setUserEncpass(encpass);
								user.setUserToken(token);
								user.setActive(true);
								user.setFreshman(false);
								user.setThirdLogin(false);
								user.setUserLogin(false);
								user.setAnonymousLogin(true);
								m_application.setUser(user);
								m_application.setToken(token, expiretime);
								m_application.setAnonymLogined(true);
								EventBus.getDefault().post(new EventLoadUserData(userid, 1));
								EventBus.getDefault().post(new EnventUserAnonymouslogonRes(1, "匿名登录成功"));
								final String userId = String.valueOf(user.getUserId());
								final String userPwd = DigestCoder.getHexString(DigestCoder.Digest("MD5", (String.valueOf(user.getUserId()) + "HUANXIN_PASSWORD_SALT")));
								Timer timer = new Timer();
								timer.schedule(new TimerTask() {
									@Override
									public void run() {
										EventBus.getDefault().post(new EventLoginHuanXinReq(userId, userPwd));
									}
								}, 5 * 1000);
							} else
								EventBus.getDefault().post(new EnventUserAnonymouslogonRes(0, "返回数据错误"));
						}
					}

					@Override
					public void onFailure(int statuscode, String message) {
						logger.error("Anonymouslogin : " + statuscode + "," + message);
						EventBus.getDefault().post(new EnventUserAnonymouslogonRes(0, message));
					}
				}, AnonymSignin.class, null, true, false);
			}
		}
	}

	public void onEventMainThread(EventUserChgPassReq event) {
		logger.info("EventUserChgPassReq");

		if ((null == event) || (StringUtils.IsEmpty(event.getOldPass())) ||

				(StringUtils.IsEmpty(event.getNewPass()))) {
			EventBus.getDefault().post(new EventUserChgPassRes(0, "参数错误"));
			return;
		}

		final String oldpass = event.getOldPass();
		// Only the new password is hashed here; oldpass is used as given, so callers must pass it
		// already hashed, in the stored encpass form.
		final String newpass = DigestCoder.getHexString(DigestCoder.Digest("MD5", event.getNewPass()));

		if (m_application.isDebugMode()) {
			final User user = m_application.getUser_2();
			if (user != null) {
				// Debug mode compares oldpass with the stored encpass locally and needs a current
				// user.
				if (!oldpass.equals(user.getUserEncpass()))
					EventBus.getDefault().post(new EventUserChgPassRes(0, "原有密码错误"));
				else {
					user.setUserEncpass(newpass);
					m_application.setUser(user);
					EventBus.getDefault().post(new EventUserChgPassRes(1, "修改成功"));
				}
			} else
				EventBus.getDefault().post(new EventUserChgPassRes(0, "用户尚未登录,不能修改密码"));
		} else {
			SmartParams params = new SmartParams();
			params.put("username", m_application.getUserAccount());
			params.put("oldpassword", oldpass);
			params.put("newpassword", newpass);
			String url = m_application.getAuthServerURL() + "/um/login/updatePassword";
			m_smartclient.post(url, params, new SmartCallback<Result>() {
				@Override
				public void onSuccess(int statuscode, Result result) {
					User user = m_application.getUser_2();
					// The local record gets the new hash, so later offline logons compare against
					// the new password.
					user.setUserEncpass(newpass);
					m_application.setUser(user);
					EventBus.getDefault().post(new EventUserChgPassRes(1, "修改成功"));
				}

				@Override
				public void onFailure(int statuscode, String message) {
					logger.error("failure : " + statuscode + "," + message);
					EventBus.getDefault().post(new EventUserChgPassRes(0, message));
				}
			}, Result.class);
		}
	}

	public void onEventMainThread(final EventFindPassSmsReq event) {
		logger.info("EventFindPassSmsReq");

		if ((null == event) || (StringUtils.IsEmpty(event.getMobile()))) {
			EventBus.getDefault().post(new EventFindPassSmsRes(0, "参数错误"));
			return;
		}

		final String mobile = event.getMobile();

		if (m_application.isDebugMode()) {
			// Debug mode answers with the fixed code "1234" and no SMS is sent.
			final String smscode = "1234";
			EventBus.getDefault().post(new EventFindPassSmsRes(1, "发送成功", mobile, smscode));
		} else {
			SmartParams params = new SmartParams();
			params.put("usertype", m_application.getAppType());
			params.put("mobilephone", mobile);
			params.put("reason", "resetpwd");
			String url = m_application.getAuthServerURL() + "/sms/smscode";
			m_smartclient.post(url, params, new SmartCallback<AccountLoginRequestSmscode>() {
				@Override
				public void onSuccess(int statuscode, AccountLoginRequestSmscode result) {
					if (result.getData() != null) {
						// The reply passes on the code from the server response; a reply without
						// data counts as a failed send.
						String smscode = result.getData().getSmscode();
						EventBus.getDefault().post(new EventFindPassSmsRes(1, "发送成功", mobile, smscode));
					} else
						EventBus.getDefault().post(new EventFindPassSmsRes(0, "短信发送失败"));
				}

				@Override
				public void onFailure(int statuscode, String message) {
					logger.error("failure : " + statuscode + "," + message);
					EventBus.getDefault().post(new EventFindPassSmsRes(0, message));
				}
			}, AccountLoginRequestSmscode.class);
		}
	}

	public void onEventMainThread(EventUserChgPassBySmsReq event) {
		logger.info("EventUserChgPassBySmsReq");

		// A null event or an empty new password returns with no reply posted at all.
		if ((null == event) || (StringUtils.IsEmpty(event.getNewPass()))) {
		} else {
			if ((null == event) || (StringUtils.IsEmpty(event.getMobile())) ||

					(StringUtils.IsEmpty(event.getNewPass()))) {
				EventBus.getDefault().post(new EventUserChgPassBySmsRes(0, "参数错误"));
				return;
			}

			final String smscode = event.getSmsCode();
			final String mobile = event.getMobile();
			final String newpass = DigestCoder.getHexString(DigestCoder.Digest("MD5", event.getNewPass()));

			// Debug mode updates the local user with that mobile number and posts no reply.
			if (m_application.isDebugMode()) {
				final User user = m_application.getUserByMobile(mobile);
				if (null != user) {
					user.setUserEncpass(newpass);
					user.setUseGesture(false);
					m_application.setUser(user);
				}
			} else {
				SmartParams params = new SmartParams();
				params.put("mobilephone", mobile);
				params.put("usertype", m_application.getAppType());
				params.put("smscode", smscode);
				params.put("newpassword", newpass);
				String url = m_application.getAuthServerURL() + "/um/login/resetpwd";
				m_smartclient.post(url, params, new SmartCallback<Result>() {
					@Override
					public void onSuccess(int statuscode, Result result) {
						// After a server reset the local user is marked inactive, with auto-login
						// and gesture turned off; a mobile with no local user still posts success.
						final User user = m_application.getUserByMobile(mobile);
						if (null != user) {
							user.setUserEncpass(newpass);
							user.setActive(false);
							user.setAutoLogin(false);
							user.setUseGesture(false);
							m_application.setUser(user);
						}
						EventBus.getDefault().post(new EventUserChgPassBySmsRes(1, "修改成功"));
					}

					@Override
					public void onFailure(int statuscode, String message) {
						logger.error("failure : " + statuscode + "," + message);
						EventBus.getDefault().post(new EventUserChgPassBySmsRes(0, message));
					}
				}, Result.class);

			}
		}
	}

	/**
	 * Posted from cache_upload, this runs on that cache thread; posted from the UI thread, it runs
	 * on EventBus's background thread. It waits for all its uploads before posting the reply.
	 */
	public void onEventBackgroundThread(EventUploadFileReq event) {
		logger.info("EventUploadFileReq");

		// Needs an event id, a non-zero user id and at least one path.
		if ((null == event) || (null == event.getEventId()) ||

				(0 == event.getUserId()) ||

				(null == event.getFilePaths()) ||

				(0 == event.getFilePaths().size())) {
			EventBus.getDefault().post(new EventUploadFileRes(0, "参数错误"));
			return;
		}

		final long userid = event.getUserId();
		final String eventid = event.getEventId();
		final int filetype = event.getFileType();

		final List<String> filepaths = event.getFilePaths();
		final int filenum = filepaths.size();
		logger.info("userid=" + userid + ",eventid=" + eventid + ",filetype=" + filetype + ",filenum=" + filenum);

		final Map<String, String> resultmap = new HashMap<String, String>();

		for (final String path : filepaths) {
			final CacheUpload cache = m_application.getCacheUpload(path);

			// The first pass splits the paths. A cached path whose file is gone is dropped from
			// the cache and skipped. A cached path with a server name reuses that name. A path
			// with no cache record but an existing file is recorded so cache_upload can retry it
			// later.
			if (null != cache) {
				if (!new File(path).exists()) {
					m_application.removeCacheUpload(path);
					new File(path).delete();
					continue;
				}

				if (StringUtils.NotEmpty(cache.getFileName()))
					resultmap.put(path, cache.getFileName());
			} else {

				if (new File(path).exists()) {
					final CacheUpload _upload = new CacheUpload();
					_upload.setCreateDate(System.currentTimeMillis());
					_upload.setHolderId(userid);
					_upload.setFileType(filetype);
					_upload.setFilePath(path);
					m_application.updateCacheUpload(_upload);
				}
			}
		}

		// Debug mode reports each remaining path under its local file name and uploads nothing.
		if (m_application.isDebugMode()) {
			for (final String path : filepaths) {
				if (!resultmap.containsKey(path))
					resultmap.put(path, new File(path).getName());
			}
			EventBus.getDefault().post(new EventUploadFileRes(eventid, resultmap, 1, "上传成功"));
			return;
		}

		// A cached pool runs one UploadCaller per path that still lacks a server name, all in
		// parallel; this pool is local and is shut down below.
		final ExecutorService exec = Executors.newCachedThreadPool();
		final CompletionService<CacheUpload> execcomp = new ExecutorCompletionService<CacheUpload>(exec);

		logger.info("submit");
		int callernum = 0;
		for (final String path : filepaths) {
			if (!resultmap.containsKey(path)) {
				// Only paths without an entry in resultmap are uploaded, so a reused server name
				// is never uploaded again.
				execcomp.submit(new UploadCaller(userid, path, filetype));
				callernum++;
			}
		}

		logger.info("future");
		boolean iscompleted = true;
		// take() hands back results in the order they finish, not the order of the paths; exactly
		// callernum results are awaited.
		for (int i = 0; i < callernum; i++) {
			try {
				final Future<CacheUpload> future = execcomp.take();
				final CacheUpload result = future.get();
				if (null != result) {
					final String filename = result.getFileName();
					// iscompleted stays true only while every returned result has a non-empty
					// name. Example: names "a" then "" make it false, and it stays false.
					if (iscompleted && StringUtils.NotEmpty(filename))
						iscompleted = true;
					else
						iscompleted = false;
					resultmap.put(result.getFilePath(), filename);
				}
			} catch (InterruptedException e) {
				logger.error("Upload file interrupt error");
			} catch (ExecutionException e) {
				logger.error("Upload file execution error");
			}
		}

		logger.info("shutdown");
		exec.shutdown();

		// The reply holds a map from each path to its server name, with code 1 only if iscompleted
		// held.
		final int errcode = iscompleted ? 1 : 0;
		final String s = iscompleted ? "上传成功" : "上传失败";
		EventBus.getDefault().post(new EventUploadFileRes(eventid, resultmap, errcode, s));
	}

	/**
	 * Uploads one file and stores the server's name for it in a CacheUpload record; the record
	 * keeps the caller's original path.
	 */
	class UploadCaller implements Callable<CacheUpload> {
		private CacheUpload cacheupload = new CacheUpload();

		UploadCaller(long userid, String path, int filetype) {
			cacheupload.setCreateDate(System.currentTimeMillis());
			cacheupload.setFilePath(path);
			cacheupload.setHolderId(userid);
			cacheupload.setFileType(filetype);
		}

		@Override
		public CacheUpload call() throws Exception {
			String filepath = cacheupload.getFilePath();
			// 240 * 1024 = 245760 bytes; larger files are compressed before upload.
			final int COMPRESS_SIZE = 240 * 1024;
			if (new File(filepath).length() > COMPRESS_SIZE) {
				String newfilepath = m_application.getUserImageFilePath();
				// Compression writes to the user image path, limited to 1280x720 and the same byte
				// target; if it fails, the original file is uploaded.
				boolean result = ImageUtils.compress(filepath, newfilepath, 1280F, 720F, COMPRESS_SIZE);
				if (result)
					filepath = newfilepath;
			}

			File file = new File(filepath);
			// filelen is the length of the file actually sent, which may be the compressed copy.
			String url = m_application.getFileServerURL() + "/file/?filetype=" + cacheupload.getFileType() + "&filelen=" + file.length();
			String filename = m_smartclient.upload(url, file, m_application.getToken());
			// The record keeps the original path, not the compressed one, so callers can key
			// resultmap by the paths they passed in.
			cacheupload.setFileName(filename);
			m_application.updateCacheUpload(cacheupload);

			return cacheupload;
		}
	}

	public void onEventMainThread(EventLoadUserData event) {
		logger.info("EventLoadUserData");

		// Action 2 clears caches before any user check; any other action loads data for the
		// current user, and the event's user id only has to be non-zero.
		if ((null == event) || (0 == event.getUserId()))
			return;

		// 清当前用户的数据
		if (2 == event.getAction()) {
			m_application.clearCacheUpload(false);
			m_application.clearMessageLastList(false);
			m_application.clearCacheUnread();
			m_application.clearHisWords();
			return;
		}

		// 载入新用户的数据
		final User user = m_application.getUser_2();
		if ((null == user) || (0 == user.getUserId()))
			return;

		final long userid = user.getUserId();

		// 上传任务
		List<CacheUpload> uploads = m_application.getDbHelper().findAllByWhere(CacheUpload.class, "holderId=" + userid);
		m_application.setCacheUploadList(uploads, false);

		// 消息列表
		List<MessageLast> lasts = m_application.getDbHelper().findAllByWhere(MessageLast.class, "holderId=" + userid);
		m_application.setMessageLastList(lasts, false);

		// 通知消息
		List<PushInform> informs = m_application.getDbHelper().findAllByWhere(PushInform.class, "holderId=" + userid + " AND readed=0");
		// The unread category keys 3, 1 and 2 (informs, topics, attachments) match the ones
		// increCacheUnread uses in EventMessageReceive.
		m_application.putCacheUnread((byte) 3, informs == null ? 0 : informs.size());

		// 发布帖子
		List<PushTopic> topics = m_application.getDbHelper().findAllByWhere(PushTopic.class, "holderId=" + userid + " AND readed=0");
		m_application.putCacheUnread((byte) 1, topics == null ? 0 : topics.size());

		// 回复评论
		List<PushTopicAttach> attachs = m_application.getDbHelper().findAllByWhere(PushTopicAttach.class, "holderId=" + userid + " AND readed=0");
		m_application.putCacheUnread((byte) 2, attachs == null ? 0 : attachs.size());

		// 设备信息
		DevMan devman = new DevMan(this);
		TeleMan teleman = new TeleMan(this);
		WifiMan wifiman = new WifiMan(this);
		WinMan winman = new WinMan(this);

		String url = m_application.getApisServerURL() + "/app/rpts/devinfos";
		SmartParams params = new SmartParams();
		params.put("userid", userid);
		params.put("apptype", m_application.getAppType());
		params.put("appvercode", m_application.getAppVerCode());
		params.put("appvername", m_application.getAppVerName());
		params.put("devicecode", teleman.getDeviceID());
		params.put("emulatecode", devman.getAndroidID());
		params.put("deviceinfo", devman.getDeviceInfo());
		params.put("vendorinfo", devman.getVendorInfo());
		params.put("systeminfo", devman.getVersionInfo());
		params.put("screeninfo", winman.getScreenInfo());
		params.put("netcardmac", wifiman.getMacAddress());
		params.put("netcardip", wifiman.getIpAddress());

		String exfile = m_application.getExceptionFile();
		// A saved exception log is attached only when it has not been reported yet and the file
		// exists and is non-empty.
		if (!m_application.isExceptionDone() && StringUtils.NotEmpty(exfile)) {
			File file = new File(exfile);
			if (file.exists()) {
				String content = readFile(file);
				if (StringUtils.NotEmpty(content)) {
					params.put("debuginfo", content);
				}
			}
		}

		m_smartclient.post(url, params, new SmartCallback<Result>() {
			@Override
			public void onSuccess(int statuscode, Result result) {
				logger.error("success : " + statuscode);

				// Any successful report clears the exception state, so a log is sent at most once.
				m_application.setException(null, true);
				m_application.saveException(null, true);
			}

			@Override
			public void onFailure(int statuscode, String message) {
				logger.error("failure : " + statuscode + "," + message);
			}
		}, Result.class);
	}

	public void onEventMainThread(EventLoadSchoolData event) {
		logger.info("EventLoadSchoolData");
		if ((null == event) || (0 == event.getSchoolId()))
			return;

		// Action 2 does nothing for school data, and debug mode skips the network.
		if (2 == event.getAction())
			return;

		if (!m_application.isDebugMode()) {
			final long schoolid = event.getSchoolId();
			final long holderid = m_application.getUserId_2();
			// The app type picks the request: "master" loads grades and classes, "parent" and
			// "teacher" load the school record, and any other type loads nothing.
			if ("master".equalsIgnoreCase(m_application.getAppType())) {
				String url = m_application.getApisServerURL() + "/nsm/schools/" + schoolid + "/classes";
				m_smartclient.get(url, new SmartCallback<NsmSchoolsClazzesGet>() {
					@Override
					public void onSuccess(int statuscode, NsmSchoolsClazzesGet result) {
						if (null == result.getData())
							return;

						List<NsmSchoolsClazzesGet.GradeItem> gradelist = result.getData().getGrades();
						// Each class copies its grade's id and name, so the lists come out flat.
						// Both lists are replaced only when the grade list is non-empty.
						if (null != gradelist && gradelist.size() > 0) {
							List<Grade> grades = new ArrayList<Grade>();
							List<Clazz> classes = new ArrayList<Clazz>();
							for (NsmSchoolsClazzesGet.GradeItem gradeitem : gradelist) {
								final long gradeid = gradeitem.getGradeid();
								final String gradename = gradeitem.getGradename();
								Grade grade = new Grade();
								grade.setHolderId(holderid);
								grade.setSchoolId(schoolid);
								grade.setGradeId(gradeid);
								grade.setGradeName(gradename);
								grades.add(grade);
								List<NsmSchoolsClazzesGet.ClazzItem> classlist = gradeitem.getClasses();
								if (null != classlist && classlist.size() > 0) {
									for (NsmSchoolsClazzesGet.ClazzItem clazzitem : classlist) {
										Clazz clazz = new Clazz();
										clazz.setHolderId(holderid);
										clazz.setSchoolId(schoolid);
										clazz.setGradeId(gradeid);
										clazz.setGradeName(gradename);
										clazz.setClassId(clazzitem.getClassid());
										clazz.setGroupId(clazzitem.getGroupid());
										clazz.setClassName(clazzitem.getClassname());
										classes.add(clazz);
									}
								}
							}
							m_application.setGradeList(grades);
							m_application.setClazzList(classes);
						}
					}

					@Override
					public void onFailure(int statuscode, String message) {
						logger.error("failure : " + statuscode + "," + message);
					}
				}, NsmSchoolsClazzesGet.class);
			} else if ("parent".equalsIgnoreCase(m_application.getAppType()) || "teacher".equalsIgnoreCase(m_application.getAppType())) {
				String url = m_application.getApisServerURL() + "/nsm/schools/" + schoolid;

				m_smartclient.get(url, new SmartCallback<NsmSchoolsGet>() {
					@Override
					public void onSuccess(int statuscode, NsmSchoolsGet result) {
						if (null == result.getData())
							return;

						List<NsmSchoolsGet.Item> schoollist = result.getData().getSchools();
						if (null != schoollist && schoollist.size() > 0) {
							for (final NsmSchoolsGet.Item item : schoollist) {
								// Of the returned schools, only the one whose id matches the
								// request is stored.
								if (item.getSchoolid() == schoolid) {
									School school = m_application.getSchool(schoolid);

									if (school == null)
										school = new School();

									school.setSchoolId(schoolid);
									school.setSchoolName(item.getName());
									school.setSchoolAddr(item.getAddress());
									school.setSchoolSite(item.getSiteurl());
									school.setSchoolPhone(item.getPhone());
									school.setWholeGroupId(item.getWholegroupid());
									school.setParentGroupId(item.getParentgroupid());
									school.setTeacherGroupId(item.getTeachergroupid());
									school.setHolderId(holderid);

									List<NsmSchoolsGet.FeatureItem> features = item.getFeatures();
									// With no feature list, all three switches are turned on.
									if (null == features || 0 == features.size()) {
										school.setShowParentContact(true);
										school.setShowTeachPlan(true);
										school.setShowCocComment(true);
									} else {
										for (NsmSchoolsGet.FeatureItem feature : features) {
											String apptype = feature.getApptype();
											boolean enable = feature.isEnableflag();
											String name = feature.getName();

											// Only features whose apptype matches this app's type
											// change a switch; names not listed leave that switch
											// as stored, or at a new School's defaults.
											if (null != apptype && apptype.equalsIgnoreCase(m_application.getAppType())) {
												if ("parentcontact".equalsIgnoreCase(name))
													school.setShowParentContact(enable);
												if ("teachplan".equalsIgnoreCase(name))
													school.setShowTeachPlan(enable);
												if ("coccomment".equalsIgnoreCase(name))
													school.setShowCocComment(enable);
											}
										}
									}

									m_application.updateSchool(school);
								}
							}
						}
					}

					@Override
					public void onFailure(int statuscode, String message) {
						logger.error("failure : " + statuscode + "," + message);
					}
				}, NsmSchoolsGet.class);

			}
		}
	}

	public void onEventAsync(EventResourceTypeReq event) {

		synchronized (objlock) {
			// Clearing first means an empty or null category list leaves the tree empty, and no
			// reply is posted then.
			m_application.clearResType();
			List<PSKBResourceType.CatItem> firstcats = event.getCats();
			if (null == firstcats || firstcats.isEmpty())
				return;

			for (PSKBResourceType.CatItem firstcat : firstcats) {

				ResourceType firstType = new ResourceType(String.valueOf(firstcat.getCatid()), firstcat.getName(), firstcat.getIconfile(), (firstcat.isHasgrade() ? 1 : 0));
				// Key 0 holds the top-level categories. Each category id is a key holding an "all"
				// entry first, then that category's children. Example: category 5 with children 7
				// and 8, where 7 has child 9, gives key 0 [5], key 5 [all, 7, 8], key 7 [all, 9]
				// and key 8 [all].
				m_application.addSingleResType(0, firstType);

				ResourceType all_sencond = new ResourceType(String.valueOf(firstcat.getCatid()), "全部", "", (firstcat.isHasgrade() ? 1 : 0));
				// The keys are read back with Integer.parseInt, so every catid with children must
				// fit in an int.
				m_application.addSingleResType(Integer.parseInt(firstType.getId()), all_sencond);

				List<PSKBResourceType.CatItem> secondcats = firstcat.getSubcats();

				if (null == secondcats || secondcats.isEmpty())
					continue;

				for (PSKBResourceType.CatItem secondcat : secondcats) {

					ResourceType secondType = new ResourceType(String.valueOf(secondcat.getCatid()), secondcat.getName(), secondcat.getIconfile(), (secondcat.isHasgrade() ? 1 : 0));
					m_application.addSingleResType(Integer.parseInt(firstType.getId()), secondType);

					ResourceType all_third = new ResourceType(String.valueOf(secondcat.getCatid()), "全部", "", (secondcat.isHasgrade() ? 1 : 0));
					m_application.addSingleResType(Integer.parseInt(secondType.getId()), all_third);

					List<PSKBResourceType.CatItem> thirdcats = secondcat.getSubcats();

					if (null == thirdcats || thirdcats.isEmpty())
						continue;

					for (PSKBResourceType.CatItem thirdcat : thirdcats) {

						ResourceType thirdType = new ResourceType(String.valueOf(thirdcat.getCatid()), thirdcat.getName(), thirdcat.getIconfile(), (thirdcat.isHasgrade() ? 1 : 0));
						m_application.addSingleResType(Integer.parseInt(secondType.getId()), thirdType);
					}
				}
			}

			EventBus.getDefault().post(new EventLoadResourceTypeRes(1, ""));
		}
	}

	public void onEventMainThread(EventResourceGradesReq event) {
		String url = m_application.getApisServerURL() + "/pskb/tags";
		SmartParams smartParams = new SmartParams();
		smartParams.put("type", 1);
		// Does the same grade reload as startup_load_grades, but through an async callback; an
		// empty tag list keeps the current grades.
		m_smartclient.get(url, smartParams, new SmartCallback<NsmTags>() {
			@Override
			public void onSuccess(int statuscode, NsmTags result) {
				NsmTags.Data data = result.getData();
				if (null == data || null == data.getTags() || data.getTags().isEmpty()) {
					return;
				}
				m_application.clearGrads();
				NsmTags.Tag allGrade = new NsmTags.Tag();
				allGrade.setName("全部");
				allGrade.setType(1);
				allGrade.setTagid(0);
				m_application.addGrade(allGrade);
				m_application.addAllGrades(data.getTags());
			}

			@Override
			public void onFailure(int statuscode, String message) {
				logger.error(message);
			}
		}, NsmTags.class);
	}

	public void onEventMainThread(EventCacheAnnouncementReq event) {
		logger.info("EventCacheAnnouncementReq");

		if ((null == event) || (null == event.getCacheAnnouncement()) ||

				(StringUtils.IsEmpty(event.getCacheAnnouncement().getEventId()))) {
			EventBus.getDefault().post(new EventCacheTopicChangeRes(0, "参数错误"));
			return;
		}

		final CacheAnnouncement announcement = event.getCacheAnnouncement();
		final String eventid = announcement.getEventId();
		final long userid = announcement.getHolderId();
		final long schoolid = announcement.getSchoolId();

		// Debug mode reports success without uploading or posting.
		if (m_application.isDebugMode()) {
			EventBus.getDefault().post(new EventCacheAnnouncementRes(eventid, 1, "发布成功"));
		} else {
			final List<String> filepaths = announcement.getAnnounPhotos();
			// At most four photos are allowed per announcement.
			if (filepaths.size() > 4) {
				EventBus.getDefault().post(new EventCacheTopicChangeRes(eventid, 0, "最多只能发布4张图片"));
			} else {
				// The announcement is stored locally before any upload.
				m_application.updateCacheAnnouncement(announcement);

				final Map<String, String> resultmap = new HashMap<String, String>();
				// Photos that already have a server name are reused; the rest are uploaded with
				// filetype 2.
				for (final String path : filepaths) {
					final CacheUpload cache = m_application.getCacheUpload(path);
					if (null != cache && StringUtils.NotEmpty(cache.getFileName()))
						resultmap.put(path, cache.getFileName());
				}

				final ExecutorService exec = Executors.newCachedThreadPool();
				final CompletionService<CacheUpload> execcomp = new ExecutorCompletionService<CacheUpload>(exec);
				logger.info("submit");
				int callernum = 0;
				for (final String path : filepaths) {
					if (!resultmap.containsKey(path)) {
						execcomp.submit(new UploadCaller(userid, path, 2));
						callernum++;
					}
				}

				logger.info("future");
				boolean iscompleted = true;
				// This handler runs on the main thread and waits here until every upload finishes.
				for (int i = 0; i < callernum; i++) {
					try {
						final Future<CacheUpload> future = execcomp.take();
						final CacheUpload result = future.get();
						if (null != result) {
							final String filename = result.getFileName();
							if (iscompleted && StringUtils.NotEmpty(filename))
								iscompleted = true;
							else
								iscompleted = false;
							resultmap.put(result.getFilePath(), filename);
						}
					} catch (InterruptedException e) {
						logger.error("Upload file interrupt error");
					} catch (ExecutionException e) {
						logger.error("Upload file execution error");
					}
				}
				logger.info("shutdown");
				exec.shutdown();

				// The notice is posted only if every upload returned a name; the photo list is
				// built from resultmap's values, whose order HashMap does not fix.
				if (iscompleted) {
					List<Photo> photos = new ArrayList<Photo>();
					List<Long> coursewares = new ArrayList<Long>();

					for (String filename : resultmap.values())
						photos.add(new Photo(filename));

					SmartParams params = new SmartParams();
					params.put("noticetype", announcement.getAnnounType());
					params.put("title", announcement.getAnnounTitle());
					params.put("contents", announcement.getAnnounContent());
					params.put("photos", photos);
					// An empty courseware list is always sent.
					params.put("coursewares", coursewares);
					params.put("recvgroupids", announcement.getRecvgroupids());
					params.put("readertype", announcement.getReadertype());

					String url = m_application.getApisServerURL() + "/nsm/schools/" + schoolid + "/notices";
					m_smartclient.post(url, params, new SmartCallback<Result>() {
						@Override
						public void onSuccess(int statuscode, Result result) {
							m_application.removeCacheTopic(eventid);
							EventBus.getDefault().post(new EventCacheAnnouncementRes(eventid, 1, "发布成功"));
						}

						@Override
						public void onFailure(int statuscode, String message) {
							logger.error("failure : " + statuscode + "," + message);
							EventBus.getDefault().post(new EventCacheAnnouncementRes(eventid, 0, message));
						}
					}, Result.class);
				} else {
					EventBus.getDefault().post(new EventCacheAnnouncementRes(eventid, 0, "发送失败"));
				}
			}
		}
	}

	/**
	 * Posted from cache_topic, this runs on that executor thread; otherwise it runs on EventBus's
	 * background thread.
	 */
	public void onEventBackgroundThread(EventCacheTopicChangeReq event) {
		logger.info("EventCacheTopicChangeReq");

		if ((null == event) || (null == event.getTopic()) ||

				(StringUtils.IsEmpty(event.getTopic().getEventId())) ||

				(null == event.getTopic().getTopicPhotos())) {
			EventBus.getDefault().post(new EventCacheTopicChangeRes(0, "参数错误"));
			return;
		}

		final CacheTopic topic = event.getTopic();
		final String eventid = topic.getEventId();
		final long userid = topic.getHolderId();

		if (m_application.isDebugMode()) {
			EventBus.getDefault().post(new EventCacheTopicChangeRes(eventid, 1, "发布成功"));
		} else {
			final List<String> filepaths = topic.getTopicPhotos();
			// Parent apps may attach 12 images and other app types 16; more than that is refused
			// before anything is stored.
			int image_num_limit = 16;
			if ("parent".equalsIgnoreCase(m_application.getAppType()))
				image_num_limit = 12;

			if (filepaths.size() > image_num_limit) {
				EventBus.getDefault().post(new EventCacheTopicChangeRes(eventid, 0, "最多只能发布" + image_num_limit + "张图片"));
			} else {
				// The topic is stored before uploading, so it stays cached when a later step
				// fails.
				m_application.updateCacheTopic(topic);

				final Map<String, String> resultmap = new HashMap<String, String>();
				for (final String path : filepaths) {
					final CacheUpload cache = m_application.getCacheUpload(path);
					if (null != cache && StringUtils.NotEmpty(cache.getFileName()))
						resultmap.put(path, cache.getFileName());
				}

				final ExecutorService exec = Executors.newCachedThreadPool();
				final CompletionService<CacheUpload> execcomp = new ExecutorCompletionService<CacheUpload>(exec);
				logger.info("submit");
				int callernum = 0;
				for (final String path : filepaths) {
					if (!resultmap.containsKey(path)) {
						execcomp.submit(new UploadCaller(userid, path, 2));
						callernum++;
					}
				}

				logger.info("future");
				for (int i = 0; i < callernum; i++) {
					try {
						final Future<CacheUpload> future = execcomp.take();
						final CacheUpload result = future.get();
						if (null != result) {
							final String filename = result.getFileName();
							// Only non-empty names enter resultmap, so a failed upload leaves its
							// path without an entry.
							if (StringUtils.NotEmpty(filename))
								resultmap.put(result.getFilePath(), filename);
						}
					} catch (InterruptedException e) {
						logger.error("Upload file interrupt error");
					} catch (ExecutionException e) {
						logger.error("Upload file execution error");
					}
				}
				logger.info("shutdown");
				exec.shutdown();

				// The topic is posted only when every path has a name. Example: 3 paths and 2
				// names fails here, keeping the topic cached without raising submitNum.
				if (filepaths.size() > resultmap.size()) {
					EventBus.getDefault().post(new EventCacheTopicChangeRes(eventid, 0, "网络不给力,部分图片发送失败,请重试"));
				} else {
					List<Photo> photos = new ArrayList<Photo>();

					for (final String filename : resultmap.values())
						photos.add(new Photo(filename));

					SmartParams params = new SmartParams();
					params.put("userid", userid);
					params.put("contents", topic.getTopicContent());
					params.put("photos", photos);

					String url = m_application.getApisServerURL() + "/coc/groups/" + topic.getGroupId() + "/topics";
					// postc blocks for the result; a result code of 0 counts as success.
					Result result = m_smartclient.postc(url, params);
					if (result.getResult() == 0) {
						m_application.removeCacheTopic(eventid);

						TimerTask task = new TimerTask() {
							public void run() {
								EventBus.getDefault().post(new EventCacheTopicChangeRes(eventid, 1, "发布成功"));
							}
						};
						// The success reply is posted 1 s later from a one-shot Timer thread.
						new Timer().schedule(task, 1000);
					} else {
						logger.error("failure : " + result.getResult() + "," + result.getDescription());
						// Raising submitNum makes the topic eligible for cache_topic's retry,
						// which skips topics at 0.
						topic.setSubmitNum(topic.getSubmitNum() + 1);
						m_application.updateCacheTopic(topic);
						EventBus.getDefault().post(new EventCacheTopicChangeRes(eventid, 0, result.getDescription()));
					}
				}
			}
		}
	}

	public void onEventMainThread(EventMessageReceive event) {
		logger.info("EventMessageReceive");

		if ((null == event) || (null == event.getMessage()))
			return;

		MessageItem item = event.getMessage();
		// Every incoming message is stored before anything else, whatever its type.
		m_application.addMessageItem(item);

		long fromuserid = item.getUserId();
		long holderid = item.getHolderId();
		byte type = item.getType();
		String data = item.getData();

		// Type 9 carries a JSON push payload; every other type is a chat message that gets a
		// notification.
		if (type != 9) {
			String title = "新消息";
			User user = m_application.getUser_2();
			if (null != user) {
				long groupid = user.getLastGroupId();
				// The sender's display name is looked up in the user's last group; if none is
				// found, the title stays "新消息".
				ContactItem contact = m_application.getContactItem(holderid, groupid, fromuserid, true);
				if (null != contact) {
					title = contact.getUserDisplay();
				}
			}

			String text = "";
			// Types 1 to 4 pick the notification text (1 shows the message itself); any other type
			// shows an empty text.
			if (type == 1)
				text = data;
			else if (type == 2)
				text = "音频";
			else if (type == 4)
				text = "视频";
			else if (type == 3)
				text = "图片";

			MessageLast last = new MessageLast();
			last.setUserId(fromuserid);
			last.setHolderId(holderid);
			last.setType(item.getType());
			last.setData(item.getData());
			last.setTime(item.getTime());
			last.setComed(item.isComed());

			MessageLast l = m_application.getMessageLast(fromuserid);
			// Unread count is the previous count plus one, or 1 for a new conversation. Example: a
			// stored count of 2 gives 3, and the text gets a "(3条)" prefix.
			final int i = l == null ? 1 : (l.getUnreadNum() + 1);

			last.setUnreadNum(i);
			m_application.updateMessageLast(last);

			if (i > 1)
				text = "(" + i + "条)" + text;

			// The notification id is the sender id cast to int, the same value
			// EventMessageReadedClear cancels.
			m_application.notifierShow((int) fromuserid, title, text, type);
		} else if (!StringUtils.IsEmpty(data)) {
			PushCommon pushcommon = null;
			try {
				// Malformed JSON is logged and leaves pushcommon null, so nothing further happens.
				pushcommon = new Gson().fromJson(data, PushCommon.class);
			} catch (JsonSyntaxException e) {
				logger.error("PushCommon Error Json Format : " + data);
			}

			// Payloads with obj 0 or without data are ignored.
			if (pushcommon != null && pushcommon.getObj() != 0 && pushcommon.getData() != null) {
				PushCommon.Data pushdata = pushcommon.getData();
				long fuid = pushdata.getFuid();
				String funame = pushdata.getFuname();
				String fuicon = pushdata.getFuicon();
				long gid = pushdata.getGid();
				long tid = pushdata.getTid();
				long nid = pushdata.getNid();
				long pid = pushdata.getPid();
				long aid = pushdata.getAid();
				String ntitle = pushdata.getNoticetitle();
				String content = pushdata.getContent();
				int ntype = pushdata.getNoticetype();
				String pfile = pushdata.getPhotofile();
				long cdate = pushdata.getCrttime();
				long sid = pushdata.getStuid();
				String sname = pushdata.getStuname();
				long babyid = pushdata.getBabyid();
				boolean isenter = pushdata.isIsenter();
				long stamp = pushdata.getTimestamp();

				long hid = m_application.getUserId_2();

				// 启用系统消息会要求显示窗口提醒
				int pdisp = pushcommon.getDisp();
				String ptitle = pushcommon.getTitle();
				String pmsg = pushcommon.getMsg();

				// A system notice is shown only when disp is 1 and both title and message are
				// non-empty; it uses message type 0.
				if (pdisp == 1 && StringUtils.NotEmpty(pmsg) && StringUtils.NotEmpty(ptitle)) {
					m_application.notifierShow((int) fromuserid, ptitle, pmsg, (byte) 0);
				}

				final int obj = pushcommon.getObj();
				// obj picks the record type: 1 topic, 2, 3, 18 or 19 reply or comment, 33 notice,
				// 34 attendance. Only the first three raise unread counters, and other obj values
				// store nothing.
				switch (obj) {
				case 1:
					PushTopic pt = new PushTopic(fuid, gid, tid, pfile, cdate, hid);
					m_application.getDbHelper().save(pt);
					m_application.increCacheUnread((byte) 1);
					EventBus.getDefault().post(new EventPushTopic());
					break;
				case 2:
				case 3:
				case 18:
				case 19:
					PushTopicAttach pta = new PushTopicAttach(obj, fuid, funame, fuicon, gid, tid, content, pid, pfile, cdate, hid);
					m_application.getDbHelper().save(pta);
					m_application.increCacheUnread((byte) 2);
					EventBus.getDefault().post(new EventPushTopicAttach());
					break;
				case 33:
					PushInform pi = new PushInform(fuid, funame, fuicon, gid, nid, ntitle, content, ntype, pfile, cdate, hid);
					m_application.getDbHelper().save(pi);
					m_application.increCacheUnread((byte) 3);
					// Notices also raise a counter for their own notice type.
					m_application.increCacheInformUnread(ntype);
					EventBus.getDefault().post(new EventPushInform());
					break;
				case 34:
					PushAttend pa = new PushAttend(fuid, funame, fuicon, aid, sid, sname, babyid, isenter, stamp, hid);
					m_application.getDbHelper().save(pa);
					EventBus.getDefault().post(new EventPushAttend());
					break;
				}
			}
		}
	}

	public void onEventMainThread(EventMessageReadedClear event) {
		logger.info("EventMessageReadedClear");

		long userid = event.getUserId();

		if ((null == event) || (0 == userid))
			return;

		if (!m_application.isDebugMode()) {
			final MessageLast last = m_application.getMessageLast(userid);
			// Only conversations with a stored MessageLast are cleared; debug mode clears nothing.
			if (null != last) {
				last.setUnreadNum(0);
				m_application.updateMessageLast(last);
				// Every stored message from that user is marked read, and the notification with
				// the same int id is cancelled.
				m_application.getDbHelper().update(MessageItem.class, "readed=1", "userId=" + userid);
				m_application.notifierCancel((int) userid);
			}
		}
	}

	public void onEventMainThread(EventUpdateContactReq event) {
		logger.info("EventUpdateContactReq");

		final long userid = event.getUserId();
		final long groupid = event.getGroupId();
		final long holderid = event.getHolderId();

		// All three ids must be non-zero; otherwise no reply is posted.
		if ((null == event) || (0 == userid) || (0 == groupid) || (0 == holderid))
			return;

		if (m_application.isDebugMode()) {
			EventBus.getDefault().post(new EventUpdateContactRes(userid, false));
		} else {
			String url = m_application.getAuthServerURL() + "/um/users/" + userid;
			SmartParams params = new SmartParams();
			params.put("groupid", groupid);
			m_smartclient.get(url, params, new SmartCallback<AccountUserGet>() {
				@Override
				public void onSuccess(int statuscode, AccountUserGet result) {
					if (null == result.getData())
						return;

					String userrole = result.getData().getUsertype();
					String displayname = result.getData().getDisplayname();
					String headfile = result.getData().getHeadfile();
					String mobile = result.getData().getMobilephone();

					boolean needupdate = false;

					ContactItem contact = m_application.getContactItem(holderid, groupid, userid, true);
					// An update is reported when no local contact exists, or when the server's
					// display name or head file differs from the stored one. Example: server "A"
					// with stored "B" reports true.
					if (contact == null || (displayname != null && !displayname.equals(contact.getUserDisplay())) || (headfile != null && !headfile.equals(contact.getUserLogoURL())))
						needupdate = true;

					if (contact == null)
						contact = new ContactItem();

					contact.setUserId(userid);
					contact.setGroupId(groupid);
					contact.setHolderId(holderid);

					// Null server fields leave the stored values unchanged.
					if (StringUtils.NotNulL(displayname))
						contact.setUserDisplay(displayname);

					if (StringUtils.NotNulL(headfile))
						contact.setUserLogoURL(headfile);

					if (StringUtils.NotNulL(mobile))
						contact.setUserMobile(mobile);

					if (StringUtils.NotNulL(userrole))
						contact.setUserRole("parent".equalsIgnoreCase(userrole) ? 1 : 2);

					m_application.updateContactItem(contact);

					EventBus.getDefault().post(new EventUpdateContactRes(userid, needupdate));
				}

				@Override
				public void onFailure(int statuscode, String message) {
					logger.error("failure : " + statuscode + "," + message);
					EventBus.getDefault().post(new EventUpdateContactRes(userid, false));
				}
			}, AccountUserGet.class);
		}
	}

	public void onEventBackgroundThread(EventContactManUpdateReq event) {
		logger.info("EventContactManUpdateReq");

		if ((null == event) || (event.getGroupId() <= 0) || (event.getHolderId() <= 0))
			return;

		final long holderid = event.getHolderId();
		final long groupid = event.getGroupId();

		if (m_application.isDebugMode()) {
			EventBus.getDefault().post(new EventContactManUpdateRes(0, "请重试"));
		} else {
			SmartParams params = new SmartParams();
			params.put("groupid", groupid);
			String url = m_application.getApisServerURL() + "/nsm/users/" + holderid + "/contacts";

			// getc blocks for the result; a missing response, data or user list posts "请重试" and
			// stores nothing.
			NsmUsersContacts result = m_smartclient.getc(url, params, NsmUsersContacts.class);
			if (null == result || null == result.getData() || null == result.getData().getUsers()) {
				EventBus.getDefault().post(new EventContactManUpdateRes(0, "请重试"));
				return;
			}

			List<NsmUsersContacts.Item> users = result.getData().getUsers();
			// Every returned user is saved as a new ContactItem for this holder and group, so only
			// the fields set here are written.
			for (NsmUsersContacts.Item user : users) {
				ContactItem contact = new ContactItem();
				contact.setUserDisplay(user.getDisplayname());
				contact.setUserId(user.getUserid());
				contact.setHolderId(holderid);
				contact.setGroupId(groupid);
				contact.setUserLogoURL(user.getHeadfile());
				contact.setUserMobile(user.getMobilephone());
				contact.setUserRole("parent".equals(user.getUsertype()) ? 1 : 2);
				contact.setUserLetter(user.getPyshortname());
				m_application.updateContactItem(contact);
			}

			EventBus.getDefault().post(new EventContactManUpdateRes(1, "操作成功"));
		}
	}

	public void onEventMainThread(EventCheckVersionReq event) {
		logger.info("EventCheckVersionReq");

		if (null == event)
			return;

		// Debug mode always answers with a failure.
		if (m_application.isDebugMode()) {
			EventBus.getDefault().post(new EventCheckVersionRes(0, "请重试"));
		} else {
			SmartParams params = new SmartParams();
			params.put("apptype", m_application.getAppType());
			params.put("appvercode", m_application.getAppVerCode());
			params.put("ostype", "android");
			params.put("osvercode", 1);

			String url = m_application.getApisServerURL() + "/app/update/latest";
			m_smartclient.get(url, params, new SmartCallback<AppUpdateLatest>() {
				@Override
				public void onSuccess(int statuscode, AppUpdateLatest result) {
					Version ver = result.getData();
					// A reply without version data counts as failure and asks the caller to retry.
					if (ver != null) {
						EventBus.getDefault().post(new EventCheckVersionRes(1, "成功", ver));
					} else {
						EventBus.getDefault().post(new EventCheckVersionRes(0, "请重试"));
					}
				}

				@Override
				public void onFailure(int statuscode, String message) {
					logger.error("failure : " + statuscode + "," + message);
					EventBus.getDefault().post(new EventCheckVersionRes(0, "请重试"));
				}
			}, AppUpdateLatest.class, false);
		}
	}

	public void onEventMainThread(EventUpdateClientId event) {
		logger.info("clientid=" + event.getClientid());

		SmartParams params = new SmartParams();
		// Sends the push client id given in the event to the server.
		params.put("getuiclientid", event.getClientid());
		String url = m_application.getApisServerURL() + "/um/users/getuiinfo";
		m_smartclient.post(url, params, new SmartCallback<Result>() {
			@Override
			public void onSuccess(int statuscode, Result result) {
				logger.info("更新个推信息成功:" + statuscode + "," + result);
			}

			@Override
			public void onFailure(int statuscode, String message) {
				logger.error("更新个推信息失败: " + statuscode + "," + message);
			}
		}, Result.class, false);
	}

	public void onEventMainThread(EventShareStatisticsReq event) {

		SmartParams params = new SmartParams();
		// Sends the share type and resource id to the server's log endpoint; either outcome is
		// only logged.
		params.put("type", event.getType());
		params.put("resid", event.getResId());

		String url = m_application.getAuthServerURL() + "/pskb/users/logs";
		m_smartclient.post(url, params, new SmartCallback<Result>() {
			@Override
			public void onSuccess(int statuscode, Result result) {
				logger.info("分享统计成功");
			}

			@Override
			public void onFailure(int statuscode, String message) {
				logger.info("分享统计失败: " + statuscode + "," + message);
			}
		}, Result.class, false, false);
	}

	protected String getUTF8String(byte[] data) {
		String s = null;
		// A null or empty array gives null, not an empty string.
		if (data != null && data.length != 0) {
			try {
				s = new String(data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				s = new String(data);
			}
		}
		return s;
	}

	protected byte[] getUTF8Bytes(String data) {
		byte[] bs = null;
		// A null or empty string gives null, not an empty array.
		if (!StringUtils.IsEmpty(data)) {
			try {
				bs = data.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				bs = data.getBytes();
			}
		}
		return bs;
	}

	// put an integer into a byte array as four bytes
	public static byte[] intToBytes(int value) {
		// Little-endian: the lowest byte goes first. Example: 0x01020304 gives {0x04, 0x03, 0x02,
		// 0x01}.
		byte[] src = new byte[4];
		src[3] = (byte) ((value >> 24) & 0xFF);
		src[2] = (byte) ((value >> 16) & 0xFF);
		src[1] = (byte) ((value >> 8) & 0xFF);
		src[0] = (byte) (value & 0xFF);
		return src;
	}

	/**
	 * Big-endian counterpart of intToBytes: 0x01020304 gives {0x01, 0x02, 0x03, 0x04}.
	 */
	public static byte[] intToBytes2(int value) {
		byte[] src = new byte[4];
		src[0] = (byte) ((value >> 24) & 0xFF);
		src[1] = (byte) ((value >> 16) & 0xFF);
		src[2] = (byte) ((value >> 8) & 0xFF);
		src[3] = (byte) (value & 0xFF);
		return src;
	}

	// extract a four byte integer from a byte array.
	public static int bytesToInt(byte[] src, int offset) {
		// Masking with 0xFF stops sign extension. Example: byte 0x80 becomes 128, not -128, before
		// shifting.
		int value = (int) ((src[offset] & 0xFF) | ((src[offset + 1] & 0xFF) << 8) | ((src[offset + 2] & 0xFF) << 16) | ((src[offset + 3] & 0xFF) << 24));
		return value;
	}

	/**
	 * Big-endian read, the inverse of intToBytes2; it has the same bounds rule as bytesToInt.
	 */
	public static int bytesToInt2(byte[] src, int offset) {
		int value = (int) (((src[offset] & 0xFF) << 24) | ((src[offset + 1] & 0xFF) << 16) | ((src[offset + 2] & 0xFF) << 8) | (src[offset + 3] & 0xFF));
		return value;
	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			// Canonical paths resolve "..", "." and symbolic links, so the check compares real
			// locations.
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			// The trailing separator stops a sibling with the same prefix from passing. Example:
			// base "/a/start" gives prefix "/a/start/", so "/a/startx/f" fails and "/a/start/f"
			// passes.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside. The directory itself also fails,
			// since it lacks the trailing separator.
			return false;
		}
	}

	/**
	 * Reads a text file with the platform default charset. Each line ends in "\r\n" whatever its
	 * original ending; an empty file gives "", and any IOException gives null.
	 */
	public static String readFile(File file) {
		StringBuffer sb = new StringBuffer();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String str = null;
			while ((str = reader.readLine()) != null) {
				sb.append(str).append("\r\n");
			}
			reader.close();

		} catch (IOException e) {
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return sb.toString();
	}

	// 是否有未读消息
	public void onEventMainThread(EventSelectedUnreadMessageReq event) {
		// Any MyMessage row whose read column is '0' counts as unread; both replies carry code 1
		// and differ only in the flag.
		List<MyMessage> list = m_application.getDbHelper().findAllByWhere(MyMessage.class, "read = '0'", "id DESC");
		if (null != list && list.size() > 0) {
			EventBus.getDefault().post(new EventSelectedUnreadMessageRes(1, true));
		} else {
			EventBus.getDefault().post(new EventSelectedUnreadMessageRes(1, false));
		}
	}

	/**
	 * Wraps one uploaded file's server name; lists of these go into the "photos" request parameter
	 * for topics and notices.
	 */
	public static class Photo {
		String filename;

		public Photo(String _filename) {
			filename = _filename;
		}

		public String getFilename() {
			return filename;
		}

		public void setFilename(String filename) {
			this.filename = filename;
		}
	}

	/**
	 * Set in initial and shared by every handler; most reads and writes of app state go through
	 * it.
	 */
	private MainerApplication m_application;
	/**
	 * Shared HTTP client that every handler in this service uses for its requests.
	 */
	private SmartClient m_smartclient;

	/**
	 * Built in the constructor; only start_command submits work to it, through submitExecutor.
	 */
	private ExecutorService m_executorservice;
	/**
	 * Null whenever the keepalive is stopped; connectivity changes create and discard it.
	 */
	private ScheduledExecutorService m_keepaliveservice;
	/**
	 * Null after shutdown_cache; startup_cache builds a new one.
	 */
	private ScheduledExecutorService m_cacheservice;
	/**
	 * Created once by startup_load_startpage; this service never shuts it down.
	 */
	private ScheduledExecutorService m_loadstartpageservice;

	private BroadcastReceiver m_connectivityreceiver;
	private AlarmManager mAlarmManager; // 心跳定时器
	/**
	 * Set by startup_keepalive_am and cancelled by shutdown_keepalive_am; it stays null until the
	 * alarm is first set.
	 */
	private PendingIntent mPendingIntentBeatHart;

	private TelephonyManager m_telephonymanager;
	/**
	 * Attached in register for data connection changes and detached in unregister.
	 */
	private PhoneStateListener m_phonestatelistener;

}
