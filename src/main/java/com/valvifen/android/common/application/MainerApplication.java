/*
 * Boots the app-wide services of an Android process and then serves as the shared in-memory and
 * on-disk store that screens reach through the Application object. onCreate runs initial, which
 * reads manifest metadata, opens a preferences file and a local database whose names both come
 * from that metadata, installs the crash handler, and sets up image loading and the EMChat client.
 * Later steps depend on fields set by earlier ones, so the order matters. Babies, classes,
 * schools, grades, uploads and last messages live in ConcurrentHashMaps keyed by id, and their set
 * and update methods also save them through SmartRecord. Unread counters, image selections and
 * drafts stay in memory, while search history, login token and server endpoints are written to
 * SharePref so they survive restarts.
 */
package com.valvifen.android.common.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import cc.zuv.android.database.SmartRecord;
import cc.zuv.android.fileio.FileIoUtil;
import cc.zuv.android.fileio.SharePref;
import cc.zuv.android.fileio.StorageUtil;
import cc.zuv.android.manager.WinMan;
import cc.zuv.android.utility.InvokeSystemMethod;
import cc.zuv.lang.StringUtils;
import cc.zuv.utility.DigestCoder;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMContactManager;
import cc.zuv.android.crash.CrashCollectListener;
import cc.zuv.android.crash.CrashHandler;
import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.persist.Baby;
import com.valvifen.android.common.persist.CacheAnnouncement;
import com.valvifen.android.common.persist.CacheTopic;
import com.valvifen.android.common.persist.CacheUpload;
import com.valvifen.android.common.persist.Clazz;
import com.valvifen.android.common.persist.ContactItem;
import com.valvifen.android.common.persist.Grade;
import com.valvifen.android.common.persist.MessageItem;
import com.valvifen.android.common.persist.MessageLast;
import com.valvifen.android.common.persist.PushInform;
import com.valvifen.android.common.persist.PushTopic;
import com.valvifen.android.common.persist.PushTopicAttach;
import com.valvifen.android.common.persist.ResType;
import com.valvifen.android.common.persist.ResourceInfo;
import com.valvifen.android.common.persist.ResourceType;
import com.valvifen.android.common.persist.School;
import com.valvifen.android.common.persist.StartPage;
import com.valvifen.android.common.persist.User;
import com.valvifen.android.common.response.impl.NsmTags;
import com.valvifen.android.common.smarthttp.SmartCache;
import com.valvifen.android.common.ui.MainerNotificationManager;
import com.valvifen.android.common.ui.listener.ContactListener;
import com.valvifen.android.common.ui.listener.IMConnectionListener;
import com.valvifen.android.common.ui.listener.NewMsgListener;
import com.valvifen.android.common.ui.utility.DeviceInfo;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Concrete subclasses supply only the notification target component and large icon through the two
 * abstract methods; startup, storage and lookups are all handled here.
 */
public abstract class MainerApplication extends Application implements IConfig {

	private static final Logger logger = LoggerFactory.getLogger(MainerApplication.class);
	   
	// 从服务器端动态加载的URL
	private String disp_server_url;
	private String apis_server_url;
	private String auth_server_url;
	private String file_server_url;
	// 应用程序配置
	private String appMode;
	private String appType;
	private int appVerCode;
	private String appVerName;
	private String appChannel;
	/**
	 * Set in init_appmetainfo from ZUV_APP_TYPE as 2, 3 or 1, and also part of the preferences and
	 * database file names, so it must be known before init_serverurl and init_smartrecord run.
	 */
	private int userRole;
	private int appDbVer;
	private boolean appLog;

	
	private String gtClientId;
	private String token;
	/**
	 * Holds an absolute expiry in epoch milliseconds, not a duration, because isTokenValid
	 * compares it directly with System.currentTimeMillis().
	 */
	private long ttl;
	/**
	 * Hex MD5 digest set once in init_anonyid from the MAC address or from a persisted random
	 * UUID; stays null if neither source is available.
	 */
	private String anouyid;
	private User user;
	
	/**
	 * The three setters keep userLogined, thirdLogined and anonymLogined exclusive: switching one
	 * on clears the other two. pushLogined is independent of them.
	 */
	private boolean userLogined;
	private boolean pushLogined;
	private boolean thirdLogined;
	private String thirdType;
	private boolean anonymLogined;

	/**
	 * Only changed by setNetState; init_netstate sets connected but leaves both of these false.
	 */
	private boolean wifi;
	private boolean mobile;

	/**
	 * smartcache wraps smartrecord, so it can only be built in init_smartclient after
	 * init_smartrecord has run.
	 */
	private SmartCache smartcache;
	private SmartRecord smartrecord;
	
	/**
	 * Created in init_serverurl; anything called before that sees null, which is why
	 * saveException, init_anonyid, setToken and setServerURL check for it.
	 */
	private SharePref sharepref;
	private MainerNotificationManager m_notifierman;
	
	/**
	 * Path of the last crash report and whether it was handled; loaded from preferences at startup
	 * and overwritten with done=false whenever the crash listener fires.
	 */
	private String exceptionFile;
	private boolean exceptionDone;
	
	/**
	 * Receives the report path from CrashHandler; an empty path is ignored, otherwise the path is
	 * kept in memory and also persisted as not yet handled.
	 */
	private CrashCollectListener crashlistener = new CrashCollectListener() {

		@Override
		public void notifyLogger(String exfile) {
			
			if ( StringUtils.NotEmpty(exfile) ) {				
				setException(exfile, false);
				saveException(exfile, false);
			}
		}
	};

	/**
	 * Each map is keyed by the entity's own id and is filled either from the database by an
	 * init_db_* loader or by callers through the set*List and update* methods.
	 */
	private Map<Long, Baby> babyMap = new ConcurrentHashMap<Long, Baby>();
	private Map<Long, Clazz> clazzMap = new ConcurrentHashMap<Long, Clazz>();
	private Map<Long, School> schoolMap = new ConcurrentHashMap<Long, School>();
	private Map<Long, Grade> gradeMap = new ConcurrentHashMap<Long, Grade>();

	/**
	 * Image paths chosen by the user; addSysImg keeps the entries unique.
	 */
	private List<String> sysImgsChoosed = new ArrayList<String>();
	private Map<String, CacheUpload> cacheUploadMap = new ConcurrentHashMap<String, CacheUpload>(); // by
	// localFilepath
	private Map<String, CacheTopic> cacheTopicMap = new ConcurrentHashMap<String, CacheTopic>(); // by
	// eventid
	private Map<String, CacheAnnouncement> cacheAnnouncementMap = new ConcurrentHashMap<String, CacheAnnouncement>(); // by
	// eventid

	private Map<Long, MessageLast> messageLastMap = new ConcurrentHashMap<Long, MessageLast>(); // by
	// userid
	private Map<String, MessageItem> cacheMessageMap = new ConcurrentHashMap<String, MessageItem>(); // by
	// eventid

	private Map<Byte, Integer> cacheUnreadMap = new ConcurrentHashMap<Byte, Integer>(); // by
	// type

	private Map<Integer, Integer> cacheInformUnreadMap = new ConcurrentHashMap<Integer, Integer>(); // by
	// type
	
	private LongSparseArray<User> users = new LongSparseArray<User>();

	/**
	 * Runs the whole synchronous setup first, then schedules the delayed broadcast.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		initial(getApplicationContext());
		startup();
	}

	private void startup() {
		// 延迟一秒发出消息广播
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				sendBroadcast(new Intent("com.valvifen.android.common.action.message"));
			}
		}, 1000);
	}

	/**
	 * Order matters: init_appmetainfo sets appChannel and userRole that init_serverurl and
	 * init_smartrecord build file names from. init_serverurl creates sharepref, which
	 * init_anonyid, init_search_his_words and the crash listener rely on. init_smartrecord must
	 * come before init_smartclient and init_db_user.
	 */
	private void initial(Context context) {

		logger.info("initial begin.");

		logger.info("loading appmeta info");
		init_appmetainfo(context);

		logger.info("loading server url");
		init_serverurl(context);

		logger.info("initial crashhandler");
		init_crashhandler(context);

		logger.info("open auto_time");
		open_auto_time();

		logger.info("initial anouyid");
		init_anonyid(context);

		logger.info("initial netstate");
		init_netstate(context);

		logger.info("initial smartrecord");
		init_smartrecord();

		logger.info("initial smartclient");
		init_smartclient(context);

		logger.info("initial notiferman");
		init_notiferman(context);

		logger.info("loading dbcache");
		init_db_user();

		logger.info("initial imageloader");
		init_imageloader(context);

		logger.info("initial history words");
		init_search_his_words();

		logger.info("init huanxin");
		init_huanXin();

		// Screen size and status bar height are only logged here; nothing is stored.
		WinMan winman = new WinMan(context);
		int status_height = InvokeSystemMethod.getStatusbarHeight(context);
		logger.info(winman.getScreenInfo() + "," + status_height);

		logger.info("initial finish.");
	}

	public String getExceptionFile() {
		return exceptionFile;
	}

	public boolean isExceptionDone() {
		return exceptionDone;
	}

	/**
	 * Updates memory only; saveException is the persistent counterpart, and the crash listener
	 * calls both.
	 */
	public void setException(String filepath, boolean done) {
		this.exceptionFile = filepath;
		this.exceptionDone = done;
	}
	
	/**
	 * Both keys are written inside one SharePref transaction so the path and the flag are
	 * committed together. Nothing is written while sharepref is still null.
	 */
	public void saveException(String filepath, boolean done) {
		if ( sharepref != null ) {
			sharepref.trans_begin();
			sharepref.setString("exceptionfile", filepath);
			sharepref.setBoolean("exceptiondone", done);
			sharepref.trans_commit();
		}
	}
	
	/**
	 * Reports go to /xbdysbd/crash under the storage root from StorageUtil. Once the handler is
	 * set as the default, any uncaught exception on any thread reaches CrashHandler, which was
	 * given crashlistener.
	 */
	public void init_crashhandler(Context context) {
		// 获取CrashHander实例
		CrashHandler handler = CrashHandler.instance();
		// 注册lisenter处理crash回调函数
		handler.initial(context, StorageUtil.getAvaRoot() + "/xbdysbd/crash", crashlistener);
		// 设置全局异常处理的捕捉类
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}
	
	/**
	 * connected becomes true only when an active network exists and reports CONNECTED; with no
	 * active network it becomes false.
	 */
	private void init_netstate(Context context) {

		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = manager.getActiveNetworkInfo();
		setConnected((active != null)
				&& (active.getState() == NetworkInfo.State.CONNECTED));

	}

	/**
	 * Defaults that init_serverurl replaces when pushhost or pushport were saved earlier by
	 * setServerURL.
	 */
	private String push_server_host = "203.0.113.10";
	private int push_server_port = 8200;
	
	/**
	 * Starts as true and is overwritten by init_netstate during startup.
	 */
	private boolean connected = true;

	/**
	 * Only logs the old and new versions; no tables are migrated here.
	 */
	SmartRecord.DbUpdateListener dbupdatelistener = new SmartRecord.DbUpdateListener() {
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			logger.info("oldVersion=" + oldVersion + ", newVersion=" + newVersion);
		}
		
	};
	
	private void init_smartrecord() {
		// 初始化本地数据库
		String dbFile = "router-" + appChannel + "." + userRole;
		// appDbVer comes from ZUV_APP_DBVER, or is 0 on the fallback path, and is passed as the
		// schema version together with dbupdatelistener.
		this.smartrecord = SmartRecord.create( this, 
											null, 
											dbFile,
											true, 
											appDbVer, 
											dbupdatelistener);
	}
	
	public void init_smartclient(Context context) {
		// 初始化SmartCache
		this.smartcache = new SmartCache(smartrecord);
	}

	public void init_notiferman(Context context) {
		this.m_notifierman = new MainerNotificationManager(context);
	}

	/**
	 * Only reads and logs Settings.System.AUTO_TIME, using 0 when it is unset; the setting itself
	 * is never changed.
	 */
	private void open_auto_time() {
		int nAutoTimeStatus = Settings.System.getInt(getContentResolver(),
				Settings.System.AUTO_TIME, 0);

		logger.info("AutoTimeStatus-prev : " + nAutoTimeStatus);
	}

	public void init_anonyid(Context context) {

		String mac = DeviceInfo.getMacAddress(context);

		// A readable MAC address gives a stable id: its MD5 digest written as a hex string.
		if (!StringUtils.IsEmpty(mac) && !StringUtils.IsNull(mac)) {
			anouyid = DigestCoder.getHexString(DigestCoder.Digest("MD5", mac));
		} else {
			// Without a MAC address, a random UUID is created once and stored under account_uuid,
			// so later launches hash the same value. sharepref exists here because init_serverurl
			// ran earlier.
			if (this.sharepref != null) {
				String sp_uuid = sharepref.getString("account_uuid", "");

				if (StringUtils.IsEmpty(sp_uuid) || StringUtils.IsNull(sp_uuid)) {
					sp_uuid = UUID.randomUUID().toString();

					sharepref.trans_begin();
					sharepref.setString("account_uuid", sp_uuid);
					sharepref.trans_commit();
				}

				anouyid = DigestCoder.getHexString(DigestCoder.Digest("MD5",
						sp_uuid));
			}
		}

		logger.info("anouyid=" + anouyid);
	}

	public void init_db_user() {
		
		// Rows come ordered by updateDate ascending, so when several are marked active the most
		// recently updated one becomes the current user. Every row is indexed in users by id.
		List<User> list = smartrecord.findAllByWhere(User.class, "", "updateDate Asc");		
		if ( list == null || list.size() == 0 ) {
			
		} else {
			
			for ( User item : list ) {
				
				users.put(item.getUserId(), item);
				if ( item.isActive() ) {
					user = item;
				}
			}
		}
	}
	
	/**
	 * initial does not call init_db_baby, init_db_clazz, init_db_grade or init_db_school; callers
	 * run them to refill the maps, and an entry with the same id is replaced.
	 */
	public void init_db_baby() {

		List<Baby> list = smartrecord.findAll(Baby.class);		
		if ( list == null || list.size() == 0 ) {
			
		} else {
			
			for ( Baby item : list ) {
				
				this.babyMap.put(item.getBabyId(), item);
			}
		}
	}

	public void init_db_clazz() {

		List<Clazz> list = smartrecord.findAll(Clazz.class);		
		if ( list == null || list.size() == 0 ) {
			
		} else {
			
			for ( Clazz item : list ) {
				
				this.clazzMap.put(item.getClassId(), item);
			}
		}
	}

	public void init_db_grade() {

		List<Grade> list = smartrecord.findAll(Grade.class);		
		if ( list == null || list.size() == 0 ) {
			
		} else {
			
			for ( Grade item : list ) {
				
				this.gradeMap.put(item.getGradeId(), item);
			}
		}
	}

	public void init_db_school() {

		List<School> list = smartrecord.findAll(School.class);		
		if ( list == null || list.size() == 0 ) {
			
		} else {
			
			for ( School item : list ) {
				
				this.schoolMap.put(item.getSchoolId(), item);
			}
		}
	}

	public void init_db_contactman() {

	}

	public void setContactList(List<ContactItem> list) {
		
		if ( list == null || list.size() == 0 ) {
			
		} else {
			
			for ( ContactItem item : list ) {
				
				// Items with a group, user or holder id of zero or below are skipped without
				// notice.
				if ( item.getGroupId() <= 0 || item.getUserId() <= 0 || item.getHolderId() <= 0 ) {
					
				} else {

					// identityId joins the holder, group and user ids; for example 5, 12 and 30
					// give 5-12-30, which getContactItem later queries by.
					String identity = item.getHolderId() + "-" + item.getGroupId() + "-" + item.getUserId();
					item.setIdentityId(identity);
					this.smartrecord.save(item);
				}
			}
		}
	}

	public void updateContactItem(ContactItem item) {
		
		if ( item == null || item.getGroupId() <= 0 || item.getUserId() <= 0 || item.getHolderId() <= 0 ) {
			
		} else {

			String identity = item.getHolderId() + "-" + item.getGroupId() + "-" + item.getUserId();
			item.setIdentityId(identity);
			this.smartrecord.save(item);
		}
	}
	
	/**
	 * Matches holder, group and role exactly, ordered by letter, then display name, mobile and
	 * account.
	 */
	public List<ContactItem> getContactList(long holderid, long groupid, int role) {
		
		String sql = "holderId=" + holderid + " AND groupId=" + groupid + " AND userRole=" + role;
		String order = "userLetter,userDisplay,userMobile,userAccount";
		
		return this.smartrecord.findAllByWhere(ContactItem.class, sql, order);
	}
	
	public ContactItem getContactItem(long holderid, long groupid, long userid, boolean ext) {
		
		ContactItem result = null;
		
		// Without ext, only the exact holder-group-user identity built the same way as in
		// setContactList can match.
		if ( !ext ) {
			
			String identity = holderid + "-" + groupid + "-" + userid;
			List<ContactItem> list = this.smartrecord.findAllByWhere(ContactItem.class, "identityId='" + identity + "'");
			if ( list != null && list.size() > 0 ) {
				
				result = list.get(0);
			}
		} else {
			
			List<ContactItem> list = this.smartrecord.findAllByWhere(ContactItem.class, "holderId=" + holderid + " AND userId=" + userid);
			if ( list != null && list.size() > 0 ) {
				
				// With ext, any group is accepted: a row in groupid wins at once, otherwise the
				// last row returned is used. For example, rows in groups 3 and 7 with groupid 9
				// give the group 7 row.
				for ( ContactItem item : list ) {
					
					if ( item.getGroupId() == groupid ) {
						result = item;
						break;
					} else {
						result = item;
					}
				}
			}
		}
		
		return result;
	}
	
	public Map<Long, Baby> getBabyMap() {
		return babyMap;
	}

	/**
	 * Each item goes into babyMap and into the database; a null or empty list changes nothing.
	 */
	public void setBabyList(List<Baby> list) {
		if ( list == null || list.size() == 0 ) {
			
		} else {
			
			for ( Baby item : list ) {
				
				this.babyMap.put(item.getBabyId(), item);
				this.smartrecord.save(item);
			}
		}
	}

	public void updateBaby(Baby item) {
		
		if ( item == null ) {
			
		} else {

			this.babyMap.put(item.getBabyId(), item);
			this.smartrecord.save(item);
		}
	}
	
	
	public Baby getBaby(long babyid) {

		return this.babyMap.get(babyid);
	}
	
	/**
	 * Linear scan over babyMap; returns the first baby matching both holder id and student id, or
	 * null if none does.
	 */
	public Baby getBabyByStuId(long stuid, long holderid) {
		
		Baby baby;
		
		if ( babyMap.size() == 0 ) {
			
			baby = null;
		} else {
			
			for ( Iterator<Baby> it = babyMap.values().iterator(); it.hasNext(); ) {
				
				baby = it.next();
				if ( holderid == baby.getHolderId() ) {
				
					if ( stuid == baby.getStudentId() ) {
						
						return baby;
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * Returns null when babyMap is completely empty, but an empty list when it only has no
	 * matches, so callers must handle both cases.
	 */
	public List<Baby> getBabies(long groupid, long holderid) {
		
		List<Baby> list = new ArrayList<Baby>();
		
		if ( babyMap.size() == 0 ) {
			
			list = null;
		} else {
			
			for ( Baby baby : babyMap.values() ) {
				
				if ( holderid == baby.getHolderId() ) {
					
					if ( groupid == baby.getGroupId() ) {
						
						list.add(baby);
					}
				}
			}
		}
		
		return list;
	}

	/**
	 * Same rule: null only for an empty babyMap, otherwise a list of every baby with this holder
	 * id.
	 */
	public List<Baby> getBabies(long holderid) {
		
		List<Baby> list = new ArrayList<Baby>();
		
		if ( babyMap.size() == 0 ) {
			
			list = null;
		} else {
			
			for ( Baby baby : babyMap.values() ) {
				
				if ( holderid == baby.getHolderId() ) {
					
					list.add(baby);
				}
			}
		}
		
		return list;
	}
	
	public Map<Long, Clazz> getClazzMap() {
		return clazzMap;
	}

	public void setClazzList(List<Clazz> list) {
		if ( list == null || list.size() == 0 ) {
			
		} else {
			
			for ( Clazz item : list ) {
				
				this.clazzMap.put(item.getClassId(), item);
				this.smartrecord.save(item);
			}
		}
	}

	public void updateClazz(Clazz item) {
		
		if ( item == null ) {
			
		} else {

			this.clazzMap.put(item.getClassId(), item);
			this.smartrecord.save(item);
		}
	}
	
	public Clazz getClazz(long clazzid) {

		return this.clazzMap.get(clazzid);
	}

	/**
	 * Same null-versus-empty rule as getBabies: null only when clazzMap holds nothing at all.
	 */
	public List<Clazz> getClazzes(long groupid, long holderid) {
		
		List<Clazz> list = new ArrayList<Clazz>();
		
		if ( clazzMap.size() == 0 ) {
			
			list = null;
		} else {
			
			for ( Clazz clazz : clazzMap.values() ) {
				
				if ( holderid == clazz.getHolderId()
						&& groupid == clazz.getGroupId() ) {
					
					list.add(clazz);
				}
			}
		}
		
		return list;
	}
	
	public List<Clazz> getClazzes(long holderid) {
		
		List<Clazz> list = new ArrayList<Clazz>();
		
		if ( clazzMap.size() == 0 ) {
			
			list = null;
		} else {
			
			for ( Clazz clazz : clazzMap.values() ) {
				
				if ( holderid == clazz.getHolderId() ) {
					
					list.add(clazz);
				}
			}
		}
		
		return list;
	}

	/**
	 * Filters by holder and grade id; null only for an empty clazzMap.
	 */
	public List<Clazz> getClazzesByGrade(long holderid, long gradeid) {
		
		List<Clazz> list = new ArrayList<Clazz>();
		
		if ( clazzMap.size() == 0 ) {
			
			list = null;
		} else {
			
			for ( Clazz clazz : clazzMap.values() ) {
				
				if ( holderid == clazz.getHolderId() ) {
					
					if ( gradeid == clazz.getGradeId() ) {
						
						list.add(clazz);
					}
				}
			}
		}
		
		return list;
	}

	/**
	 * Filters by holder and school id; null only for an empty clazzMap.
	 */
	public List<Clazz> getClazzesBySchool(long holderid, long schoolid) {
		
		List<Clazz> list = new ArrayList<Clazz>();
		
		if ( clazzMap.size() == 0 ) {
			
			list = null;
		} else {
			
			for ( Clazz clazz : clazzMap.values() ) {
				
				if ( holderid == clazz.getHolderId() ) {
					
					if ( schoolid == clazz.getSchoolId() ) {
						
						list.add(clazz);
					}
				}
			}
		}
		
		return list;
	}
	
	public Map<Long, School> getSchoolMap() {
		return schoolMap;
	}

	public void setSchoolList(List<School> list) {
		if ( list == null || list.size() == 0 ) {
			
		} else {
			
			for ( School item : list ) {
				
				this.schoolMap.put(item.getSchoolId(), item);
				this.smartrecord.save(item);
			}
		}
	}

	public void updateSchool(School item) {
		
		if ( item == null ) {
			
		} else {

			this.schoolMap.put(item.getSchoolId(), item);
			this.smartrecord.save(item);
		}
	}
	
	public School getSchool(long schoolid) {

		return this.schoolMap.get(schoolid);
	}

	/**
	 * Null only when schoolMap is empty; otherwise every school with this holder id, possibly
	 * none.
	 */
	public List<School> getSchools(long holderid) {
		
		List<School> list = new ArrayList<School>();
		
		if ( schoolMap.size() == 0 ) {
			
			list = null;
		} else {
			
			for ( School school : schoolMap.values() ) {
				
				if ( holderid == school.getHolderId() ) {
					
					list.add(school);
				}
			}
		}
		
		return list;
	}
	
	public Map<Long, Grade> getGradeMap() {
		return gradeMap;
	}

	public void setGradeList(List<Grade> list) {
		if ( list == null || list.size() == 0 ) {
			
		} else {
			
			for ( Grade item : list ) {
				
				this.gradeMap.put(item.getGradeId(), item);
				this.smartrecord.save(item);
			}
		}
	}

	public void updateGrade(Grade item) {
		
		if ( item == null ) {
			
		} else {

			this.gradeMap.put(item.getGradeId(), item);
			this.smartrecord.save(item);
		}
	}
	
	public Grade getGrade(long gradeid) {

		return this.gradeMap.get(gradeid);
	}

	/**
	 * Null only when gradeMap is empty; otherwise every grade with this holder id.
	 */
	public List<Grade> getGrades(long holderid) {
		
		List<Grade> list = new ArrayList<Grade>();
		
		if ( gradeMap.size() == 0 ) {
			
			list = null;
		} else {
			
			for ( Grade grade : gradeMap.values() ) {
				
				if ( holderid == grade.getHolderId() ) {
					
					list.add(grade);
				}
			}
		}
		
		return list;
	}

	/**
	 * Filters by holder and school id with the same null-versus-empty rule.
	 */
	public List<Grade> getGradesBySchool(long holderid, long schoolid) {
		
		List<Grade> list = new ArrayList<Grade>();
		
		if ( gradeMap.size() == 0 ) {
			
			list = null;
		} else {
			
			for ( Grade grade : gradeMap.values() ) {
				
				if ( holderid == grade.getHolderId() ) {
					
					if ( schoolid == grade.getSchoolId() ) {
						
						list.add(grade);
					}
				}
			}
		}
		
		return list;
	}

	public List<String> getSysImgsChoosed() {
		return sysImgsChoosed;
	}

	public void setSysImgsChoosed(List<String> sysImgsChoosed) {
		this.sysImgsChoosed = sysImgsChoosed;
	}

	/**
	 * Null or empty paths are ignored, and a path that is already present is not added twice.
	 */
	public void addSysImg(String imgPath) {
		if (StringUtils.IsEmpty(imgPath))
			return;
		if (!sysImgsChoosed.contains(imgPath)) {
			sysImgsChoosed.add(imgPath);
		}
	}

	public void removeSysImg(String imgPath) {
		if (StringUtils.IsEmpty(imgPath))
			return;
		if (sysImgsChoosed.contains(imgPath)) {
			sysImgsChoosed.remove(imgPath);
		}
	}

	public boolean containsSysImgs(String imgPath) {
		if (StringUtils.IsEmpty(imgPath))
			return false;
		return sysImgsChoosed.contains(imgPath);
	}

	public void clearSysImgs() {
		sysImgsChoosed.clear();
	}

	public Map<String, CacheUpload> getCacheUploadMap() {
		return cacheUploadMap;
	}

	/**
	 * Filters by holder and file type, then sorts with CacheUpload's own compareTo; an empty map
	 * gives an empty list, not null.
	 */
	public List<CacheUpload> getCacheUploadList(long userid, int filetype) {
		
		List<CacheUpload> list = new ArrayList<CacheUpload>();
		
		for ( CacheUpload item : cacheUploadMap.values() ) {
			
			if ( item.getHolderId() == userid ) {
				
				if ( item.getFileType() == filetype ) {
					
					list.add(item);
				}
			}
		}
		
		Collections.sort(list);
		
		return list;
	}
	
	/**
	 * With persist false only the map is filled; with true each item is also saved to the
	 * database.
	 */
	public void setCacheUploadList(List<CacheUpload> list, boolean persist) {
		
		if ( list == null || list.size() == 0 ) {
			
		} else {
			
			for ( CacheUpload item : list ) {
				
				// Keyed by local file path, so two entries for the same path collapse into one.
				this.cacheUploadMap.put(item.getFilePath(), item);
				
				if ( persist ) {
					this.smartrecord.save(item);
				}
			}
		}
	}

	public void updateCacheUpload(CacheUpload item) {

		if ( item == null || item.getFilePath() == null) {
			
		} else {
			
			String key = item.getFilePath();
			CacheUpload old = getCacheUpload(key);
			
			// A new path is always stored. For a path already cached, an item with an empty file
			// name is dropped, so an existing entry cannot be replaced by one that lacks a file
			// name.
			if ( old == null ) {
				
			} else if ( StringUtils.IsEmpty(item.getFileName()) ) {
				
				return;
			}
			
			this.cacheUploadMap.put(key, item);
			this.smartrecord.save(item);
		}
	}

	public CacheUpload getCacheUpload(String key) {

		return this.cacheUploadMap.get(key);
	}

	public void removeCacheUpload(String key) {
		this.cacheUploadMap.remove(key);
		// Single quotes in the key are doubled so the path stays inside the SQL string literal;
		// for example, it's.jpg becomes it''s.jpg.
		this.smartrecord.deleteByWhere(CacheUpload.class, "filePath='" + String.valueOf(key).replace("'", "''") + "'");
	}

	public void clearCacheUpload(boolean persist) {
		this.cacheUploadMap.clear();
		
		if ( persist ) {
			this.smartrecord.deleteAll(CacheUpload.class);
		}
	}

	/**
	 * An item counts as not yet uploaded while its file name is empty.
	 */
	public List<CacheUpload> getUnCacheUploadList(long userid, int limit) {
		
		List<CacheUpload> list = new ArrayList<CacheUpload>();
		
		int i = 0;
		for ( CacheUpload item : cacheUploadMap.values() ) {
			
			if ( item.getHolderId() == userid ) {

				if ( StringUtils.IsEmpty(item.getFileName()) ) {
					
					list.add(item);
					i++;
					
					// The count is checked after adding, so the loop stops only once it exceeds
					// limit: limit 2 can return up to three items, and limit 0 up to one.
					if ( i > limit ) {
						
						break;
					}
				}
			}
		}
		
		return list;
	}

	/**
	 * Returns the first not-yet-uploaded item for this user in map iteration order, which is
	 * unsorted, or null if there is none.
	 */
	public CacheUpload getUnCacheUpload(long userid) {
		
		CacheUpload item;
		
		for ( Iterator<CacheUpload> it = cacheUploadMap.values().iterator(); it.hasNext(); ) {
			
			item = it.next();
			if ( item.getHolderId() == userid ) {

				if ( StringUtils.IsEmpty(item.getFileName()) ) {
					
					return item;
				}
			}
		}
		
		return null;
	}

	public Map<String, CacheTopic> getCacheTopicMap() {
		return cacheTopicMap;
	}

	/**
	 * Filters by holder, then sorts with CacheTopic's compareTo. Topics are cached in memory only
	 * and are never written to the database.
	 */
	public List<CacheTopic> getCacheTopic(long userid) {

		List<CacheTopic> list = new ArrayList<CacheTopic>();
		for (CacheTopic item : this.cacheTopicMap.values()) {
			
			if ( userid == item.getHolderId() ) {
				
				list.add(item);
			}
		}
		
		Collections.sort(list);
		
		return list;
	}

	public void updateCacheTopic(CacheTopic item) {

		if (item == null)
			return;
		this.cacheTopicMap.put(item.getEventId(), item);
	}

	public CacheTopic getCacheTopic(String key) {

		return this.cacheTopicMap.get(key);
	}

	public void removeCacheTopic(String key) {
		this.cacheTopicMap.remove(key);
	}

	public Map<String, CacheAnnouncement> getCacheAnnouncementMap() {
		return cacheAnnouncementMap;
	}

	/**
	 * userid is not used for filtering; every cached announcement is returned in map order.
	 */
	public List<CacheAnnouncement> getCacheAnnouncement(long userid) {

		List<CacheAnnouncement> list = new ArrayList<CacheAnnouncement>();
		for (CacheAnnouncement item : this.cacheAnnouncementMap.values()) {
			list.add(item);
		}
		return list;
	}

	public void updateCacheAnnouncement(CacheAnnouncement item) {

		if (item == null)
			return;
		this.cacheAnnouncementMap.put(item.getEventId(), item);
	}

	public CacheAnnouncement getcacheAnnouncementMap(String key) {

		return this.cacheAnnouncementMap.get(key);
	}

	public void removeCacheAnnouncementMap(String key) {
		this.cacheAnnouncementMap.remove(key);
	}

	public Map<Long, MessageLast> getMessageLastMap() {
		return messageLastMap;
	}

	/**
	 * Filters by holder in memory; the result is not sorted.
	 */
	public List<MessageLast> getMessageLastList(long userid) {
		
		List<MessageLast> list = new ArrayList<MessageLast>();
		
		for ( MessageLast item : messageLastMap.values() ) {
			
			if ( item.getHolderId() == userid ) {
				
				list.add(item);
			}
		}
		
		return list;
	}
	
	public void setMessageLastList(List<MessageLast> list, boolean persist) {
		
		if ( list == null || list.size() == 0 ) {
			
		} else {
			
			for ( MessageLast item : list ) {
				
				// Keyed by getUserId, so each user id has one entry and a later item replaces the
				// earlier one.
				this.messageLastMap.put(item.getUserId(), item);
				
				if ( persist ) {
					this.smartrecord.save(item);
				}
			}
		}
	}
	
	public void clearMessageLastList(boolean persist) {
		
		this.messageLastMap.clear();
		
		if ( persist ) {
			this.smartrecord.deleteAll(MessageLast.class);
		}
	}
	
	public void updateMessageLast(MessageLast item) {

		if ( item == null ) {
			
		} else {
			
			this.messageLastMap.put(item.getUserId(), item);
			this.smartrecord.save(item);
		}
	}

	public MessageLast getMessageLast(long key) {

		return this.messageLastMap.get(key);
	}

	public Map<String, MessageItem> getCacheMessageMap() {
		return cacheMessageMap;
	}

	/**
	 * userid is not used; every cached message is returned.
	 */
	public List<MessageItem> getCacheMessage(long userid) {

		List<MessageItem> list = new ArrayList<MessageItem>();
		for (MessageItem item : this.cacheMessageMap.values()) {
			list.add(item);
		}
		return list;
	}

	public void updateCacheMessage(MessageItem item) {

		if (item == null)
			return;
		this.cacheMessageMap.put(item.getEventId(), item);
	}

	public MessageItem getCacheMessage(String key) {

		return this.cacheMessageMap.get(key);
	}

	public void removeCacheMessage(String key) {
		this.cacheMessageMap.remove(key);
	}

	/**
	 * Saves straight to the database and leaves cacheMessageMap untouched.
	 */
	public void addMessageItem(MessageItem msg) {
		
		if ( msg != null  ) {
		
			this.smartrecord.save(msg);
		}
	}
	
	/**
	 * A missing key counts as zero unread.
	 */
	public int getCacheUnread(byte key) {

		return this.cacheUnreadMap.containsKey(key) ? this.cacheUnreadMap.get(key) : 0;
	}

	/**
	 * Zeroes the counter and marks every row of the mapped table as read for the current user; a
	 * key with no mapped table only resets the counter.
	 */
	public void initCacheUnread(byte key) {
		this.cacheUnreadMap.put(key, 0);
		
		Class<?> clazz = getCacheUnreadClass(key); 
		if ( clazz == null ) {
			
		} else {
			
			// getUserId_2 returns 0 when no user is set, so only rows with holderId 0 are touched
			// then.
			this.smartrecord.update(clazz, "readed=1", "holderId=" + getUserId_2());
		}
	}

	/**
	 * Decrements by one with a floor of zero: 3 becomes 2, and a missing key stays 0. Then only
	 * the row with this id is marked as read.
	 */
	public void initCacheUnread(byte key, int id) {
		int count = this.cacheUnreadMap.containsKey(key) ? this.cacheUnreadMap.get(key) - 1 : 0;
		if ( count < 0 ) {
			count = 0;
		}
		this.cacheUnreadMap.put(key, count);
		
		Class<?> clazz = getCacheUnreadClass(key); 
		if ( clazz == null ) {
			
		} else {
			
			this.smartrecord.update(clazz, "readed=1", "id=" + id + " AND holderId=" + getUserId_2());
		}
	}

	/**
	 * Same as initCacheUnread with key 1 and this id, except that the row is found by topicId
	 * rather than id.
	 */
	public void initPushTopicCacheUnread(int id) {
		int count = this.cacheUnreadMap.containsKey((byte) 1) ? this.cacheUnreadMap.get((byte) 1) - 1 : 0;
		if ( count < 0 ) {
			count = 0;
		}
		this.cacheUnreadMap.put((byte) 1, count);
		
		this.smartrecord.update(PushTopic.class, "readed=1", "topicId=" + id + " AND holderId=" + getUserId_2());
	}

	/**
	 * Decrements the key 3 counter and matches the PushInform row by its infromId column.
	 */
	public void initPushInformCacheUnread(int id) {
		int count = this.cacheUnreadMap.containsKey((byte) 3) ? this.cacheUnreadMap.get((byte) 3) - 1 : 0;
		if ( count < 0 ) {
			count = 0;
		}
		this.cacheUnreadMap.put((byte) 3, count);
		
		this.smartrecord.update(PushInform.class, "readed=1", "infromId=" + id + " AND holderId=" + getUserId_2());
	}
	
	
	/**
	 * Deletes the current user's rows in the mapped table and zeroes the counter.
	 */
	public void removeCacheUnread(byte key) {
		this.cacheUnreadMap.put(key, 0);
		
		Class<?> clazz = getCacheUnreadClass(key); 
		if ( clazz == null ) {
			
		} else {
			
			this.smartrecord.deleteByWhere(clazz, "holderId=" + getUserId_2());
		}
	}

	/**
	 * The whole counter is set to zero even though only the row with this id is deleted.
	 */
	public void removeCacheUnread(byte key, int id) {
		this.cacheUnreadMap.put(key, 0);
		
		Class<?> clazz = getCacheUnreadClass(key); 
		if ( clazz == null ) {
			
		} else {
			
			this.smartrecord.deleteByWhere(clazz, "id=" + id + " AND holderId=" + getUserId_2());
		}
	}

	/**
	 * A key that is not yet present starts at 1.
	 */
	public void increCacheUnread(byte key) {
		int count = this.cacheUnreadMap.containsKey(key) ? this.cacheUnreadMap
				.get(key) + 1 : 1;
		this.cacheUnreadMap.put(key, count);
	}

	public void putCacheUnread(byte key, int value) {

		this.cacheUnreadMap.put(key, value);
	}

	public void clearCacheUnread() {
		this.cacheUnreadMap.clear();
	}

	// 1: 话题, 3: 通知, 2: 话题附件
	private Class<?> getCacheUnreadClass(byte key) {
		
		// Any other key yields null, and callers then only update the counter.
		Class<?> clazz = null; 
		if ( 1 == key ) {
			
			clazz = PushTopic.class;
		} else if ( 3 == key ) {
			
			clazz = PushInform.class;
		} else if ( 2 == key ) {
			
			clazz = PushTopicAttach.class;
		}
		
		return clazz;
	}

	/**
	 * Keeps a separate counter for each message type, independent of the key 3 counter in
	 * cacheUnreadMap.
	 */
	public int getCacheInformUnread(int msType) {

		return this.cacheInformUnreadMap.containsKey(msType) ? this.cacheInformUnreadMap.get(msType) : 0;
	}

	/**
	 * Zeroes this type's counter and marks all of the current user's PushInform rows of that type
	 * as read.
	 */
	public void initCacheInformUnread(int msType) {
		this.cacheInformUnreadMap.put(msType, 0);
		
		this.smartrecord.update(PushInform.class, "readed=1", "holderId=" + getUserId_2() + " AND type=" + msType);
	}

	/**
	 * Decrements with a floor of zero; the row is matched by id, type and holder.
	 */
	public void initCacheInformUnread(int msType, int id) {
		int count = getCacheInformUnread(msType) - 1;
		if ( count < 0 ) {
			count = 0;
		}
		this.cacheInformUnreadMap.put(msType, count);
		
		this.smartrecord.update(PushInform.class, "readed=1", "id=" + id + " AND holderId=" + getUserId_2() + " AND type=" + msType);
	}

	/**
	 * Like the id variant, except that the row is matched by the infromId column.
	 */
	public void initCacheInformNoticeUnread(int msType, int noticeid) {

		int count = getCacheInformUnread(msType) - 1;
		if ( count < 0 ) {
			count = 0;
		}
		this.cacheInformUnreadMap.put(msType, count);
		
		this.smartrecord.update(PushInform.class, "readed=1", "infromId=" + noticeid + " AND holderId=" + getUserId_2() + " AND type=" + msType);
	}
	
	public void increCacheInformUnread(int msType) {
		
		int count = getCacheInformUnread(msType) + 1;
		
		this.cacheInformUnreadMap.put(msType, count);
	}

	private void init_imageloader(Context context) {

		// The disk cache goes in /xbdysbd/cache inside the directory chosen by
		// StorageUtils.getOwnCacheDirectory and has no size limit.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"/xbdysbd/cache");

		// BaseImageDownloader gets a 5000 ms connect timeout and a 30000 ms read timeout;
		// writeDebugLogs turns on the loader's debug logging.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // 2
																				// Mb
																				// =
																				// 2*1024*1024
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.imageDownloader(
						new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
				.threadPriority(Thread.NORM_PRIORITY).writeDebugLogs()
				.build();

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	private void init_serverurl(Context context) {

		// Uses the same name scheme as init_smartrecord, so it needs appChannel and userRole from
		// init_appmetainfo.
		String spfile = "router-" + appChannel + "." + userRole;
		sharepref = new SharePref(context, spfile);

		// A saved endpoint replaces the dispatch URL default only when its key exists, so a fresh
		// install keeps the values from the manifest metadata.
		if (sharepref.contain("apis")) {
			this.apis_server_url = sharepref.getString("apis",
					"http://gslb.example");
		}

		if (sharepref.contain("auth")) {
			this.auth_server_url = sharepref.getString("auth",
					"http://gslb.example");
		}

		if (sharepref.contain("file")) {
			this.file_server_url = sharepref.getString("file",
					"http://gslb.example");
		}

		if (sharepref.contain("pushhost")) {
			this.push_server_host = sharepref.getString("pushhost",
					"203.0.113.10");
		}

		if (sharepref.contain("pushport")) {
			this.push_server_port = sharepref.getInt("pushport", 8200);
		}

		// 加载异常记录
		exceptionFile = sharepref.getString("exceptionfile", null);
		exceptionDone = sharepref.getBoolean("exceptiondone", false);
	}

	private void init_appmetainfo(Context context) {

		String pkgname = context.getPackageName();
		ApplicationInfo appInfo;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(pkgname,
					PackageManager.GET_META_DATA);

			// All three working URLs start as the dispatch URL until setServerURL saves other
			// ones.
			disp_server_url = appInfo.metaData.getString("ZUV_DISPATCH_URL");
			apis_server_url = disp_server_url;
			auth_server_url = disp_server_url;
			file_server_url = disp_server_url;

			appType = appInfo.metaData.getString("ZUV_APP_TYPE");
			// teacher maps to 2, master to 3, and any other value, including null, to 1.
			// equalsIgnoreCase accepts any letter case.
			if ("teacher".equalsIgnoreCase(appType)) {

				userRole = 2;
			} else if ( "master".equalsIgnoreCase(appType) ) {
				
				userRole = 3;
			} else {

				userRole = 1;
			}
			appMode = appInfo.metaData.getString("ZUV_APP_MODE");
			appLog = appInfo.metaData.getBoolean("ZUV_APP_LOG");
			appDbVer = appInfo.metaData.getInt("ZUV_APP_DBVER");

			appVerCode = context.getPackageManager()
					.getPackageInfo(pkgname, 0).versionCode;
			appVerName = context.getPackageManager()
					.getPackageInfo(pkgname, 0).versionName;

			appChannel = appInfo.metaData.getString("ZUV_APP_CHANNEL");

			logger.info("MetaInfo (" + pkgname + ") " + ": " + "apptype="
					+ appType + "," + "vercode=" + appVerCode + ", "
					+ "DispatchURL" + "=" + disp_server_url);

		} catch (PackageManager.NameNotFoundException e) {

			// If the package can't be found, fixed defaults apply: role 1, debug mode, logging on,
			// database version 0 and channel mainer. appVerCode and appVerName stay unset.
			logger.error("Could not found package : " + pkgname);

			disp_server_url = "http://gslb.example";
			apis_server_url = "http://gslb.example";
			auth_server_url = "http://gslb.example";
			file_server_url = "http://gslb.example";

			appType = "parent";
			userRole = 1;
			appMode = "debug";
			appLog = true;
			appDbVer = 0;
			appChannel = "mainer";
			
		}
	}

	
	// 搜索历史关键词
	private List<String> hisSearchWords = new ArrayList<String>();
	/**
	 * Reads the comma-joined text written by saveHisWords, so a,b,c gives three words and an empty
	 * string gives none. It needs sharepref, so it runs after init_serverurl.
	 */
	public void init_search_his_words(){
		hisSearchWords.clear();
		String hisWords=sharepref.getString("hiswords", "");
		
		if (StringUtils.NotEmpty(hisWords.trim())) {
			String words[]=hisWords.split(",");
			for (String word : words) {
				hisSearchWords.add(word);
			}
		}
	}
	
	
	/**
	 * Returns 0 until setStartPageVersion has saved a value.
	 */
	public int getStartPageVersion() {
		return sharepref.getInt("startpage_version", 0);
	}
	
	public void setStartPageVersion(int ver) {
		sharepref.trans_begin();
		sharepref.setInt("startpage_version", ver);
		sharepref.trans_commit();
	}
	
	public List<StartPage> getStartPages() {
		// Returns start pages whose begintime is at or before now and whose endtime is at or after
		// now, both in epoch milliseconds.
		return smartrecord.findAllByWhere(StartPage.class, "begintime<=" + System.currentTimeMillis() + " and " + "endtime>=" + System.currentTimeMillis());
	}
	
	public void deleteStartPages() {
		smartrecord.deleteAll(StartPage.class);
	}
	
	
	/**
	 * Image selections and post drafts are kept for the life of the process only and are never
	 * persisted.
	 */
	private ArrayList<String> selectedImages = new ArrayList<String>();
	
	public String postTitle = "";
	public String postContent = "";
	
	/**
	 * Filled by getResTypeList and emptied by clearResType.
	 */
	private List<ResourceType> resTypeList = new ArrayList<ResourceType>();
	
	private List<NsmTags.Tag> grades = new ArrayList<NsmTags.Tag>();
	
	
	/**
	 * Stored under type_version; 0 until setResTypeVersion has saved a value.
	 */
	public int getResTypeVersion() {
		return sharepref.getInt("type_version", 0);
	}
	
	public void setResTypeVersion(int ver) {
		sharepref.trans_begin();
		sharepref.setInt("type_version", ver);
		sharepref.trans_commit();
	}
	
	/**
	 * 初始化环信
	 */
	private void init_huanXin() {
		 logger.info("初始化环信");
		// 初始化
		EMChat.getInstance().setAutoLogin(false);
		EMChat.getInstance().init(this);
		// debugmode设为false后，去掉demo log日志
		EMChat.getInstance().setDebugMode(true);
		
		//set chat options
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		// Roster use is turned off and the loaded-message count is set to 2. The listeners for new
		// messages, contacts and connection changes are registered once here for the whole
		// process.
		options.setUseRoster(false);
		options.setNumberOfMessagesLoaded(2);

        //registerMessageListener
		EMChatManager.getInstance().registerEventListener(new NewMsgListener());

        //setContactListin
        EMContactManager.getInstance().setContactListener(new ContactListener());

        //注册一个连接监听
		EMChatManager.getInstance().addConnectionListener(new IMConnectionListener());

    }
	
	
	public String getAppType() {
		return appType;
	}

	public String getAppMode() {
		return appMode;
	}

	public boolean isAppLog() {
		return appLog;
	}
	
	public int getAppVerCode() {
		return appVerCode;
	}

	public String getAppVerName() {
		return appVerName;
	}

	public int getUserRole() {
		return userRole;
	}

	/**
	 * Any mode other than release, including null, counts as debug.
	 */
	public boolean isDebugMode() {
		return !"release".equalsIgnoreCase(appMode);
	}

	public String getAppChannel() {
		return appChannel;
	}
	
	public boolean isInnerChannel() {
		return "inner".equalsIgnoreCase(appChannel);
	}
	
	/**
	 * Returns 0 when no user is set; the unread-table queries then filter on holderId=0.
	 */
	public long getUserId_2() {
		return (this.user == null ? 0 : this.user.getUserId());
	}

	/**
	 * Falls back to a fixed account string when no user is set, so the path helpers still get a
	 * value.
	 */
	public String getUserAccount() {
		return (this.user == null ? "10000000000" : this.user.getUserAccount());
	}

	/**
	 * The path is <storage root>/xbdysbd/usr/<account>; setUser creates this folder.
	 */
	public String getUserHome() {

		return (getUserHome(this.getUserAccount()));
	}

	private String getUserHome(String folder) {
		return StorageUtil.getAvaRoot() + "/xbdysbd/usr" + "/"
				+ this.getUserAccount();
	}

	public String getStartPageCachePath() {
		return StorageUtil.getAvaRoot() + "/xbdysbd/cache/startpage";
	}
	
	public String getResourceCachePath() {
		return StorageUtil.getAvaRoot() + "/xbdysbd/cache/resource";
	}
	
	/**
	 * Each call gives a new name: the UUID's hyphens are removed, leaving 32 hex digits, as in
	 * <home>/2-<32 hex>.spx.
	 */
	public String getUserAudioFilePath() {
		return getUserHome() + "/" + 2 + "-"
				+ UUID.randomUUID().toString().replaceAll("\\-", "") + ".spx";
	}

	/**
	 * Same scheme with prefix 4 and a .3gp extension.
	 */
	public String getUserVidioFilePath() {
		return getUserHome() + "/" + 4 + "-"
				+ UUID.randomUUID().toString().replaceAll("\\-", "") + ".3gp";
	}

	/**
	 * Same scheme with prefix 3 and a .jpg extension.
	 */
	public String getUserImageFilePath() {
		return getUserHome() + "/" + 3 + "-"
				+ UUID.randomUUID().toString().replaceAll("\\-", "") + ".jpg";
	}

	public void setUser(User user) {

		if (user != null) {

			// updateDate is stamped with the current time before saving, so load_user, which takes
			// the last row by updateDate, picks this user on the next call. Null is ignored.
			user.setUpdateDate(System.currentTimeMillis());
			this.user = user;
			users.put(this.user.getUserId(), this.user);

			smartrecord.save(this.user);

			FileIoUtil.makeFolder(getUserHome(this.user.getUserAccount()));
		}
	}

	public User getUser_2() {
		return this.user;
	}

	/**
	 * Finds only users loaded by init_db_user or passed to setUser.
	 */
	public User getUser(long userid) {
		
		return users.get(userid);
	}
	
	/**
	 * Linear scan over users; returns the first user whose mobile equals the argument and skips
	 * users with no mobile.
	 */
	public User getUserByMobile(String mobile) {

		if ((users == null) || users.size() == 0) {

			return null;
		}

		User user;
		for (int i = 0; i < users.size(); i++) {

			user = users.valueAt(i);
			if (user.getUserMobile() != null) {

				if (user.getUserMobile().equals(mobile)) {

					return user;
				}
			}
		}

		return null;
	}

	/**
	 * Same scan as getUserByMobile, comparing account strings instead.
	 */
	public User getUserByAccount(String account) {

		if ((users == null) || users.size() == 0) {

			return null;
		}

		User user;
		for (int i = 0; i < users.size(); i++) {

			user = users.valueAt(i);
			if (user.getUserAccount() != null) {

				if (user.getUserAccount().equals(account)) {

					return user;
				}
			}
		}

		return null;
	}


	public String getGtClientId() {
		return gtClientId;
	}

	public void setGtClientId(String gtClientId) {
		this.gtClientId = gtClientId;
	}

	/**
	 * _ttl is stored as the expiry that isTokenValid checks. Both values are persisted under
	 * access_token and empired_time once sharepref exists.
	 */
	public void setToken(String _token, long _ttl) {

		this.token = _token;
		this.ttl = _ttl;

		if (this.sharepref != null) {
			sharepref.trans_begin();
			sharepref.setString("access_token", _token);
			sharepref.setLong("empired_time", _ttl);
			sharepref.trans_commit();
		}
	}

	public String getToken() {
		return token;
	}

	public long getTtl() {
		return ttl;
	}

	/**
	 * Valid only with a non-empty token whose expiry is now or later; a ttl even 1 ms before now
	 * fails.
	 */
	public boolean isTokenValid() {
		long now = System.currentTimeMillis();
		logger.info("ttl=" + this.ttl + "," + now);
		return StringUtils.NotEmpty(this.token) && this.ttl >= now;
	}

	/**
	 * A null token with expiry 0 makes isTokenValid false and also overwrites the persisted
	 * values.
	 */
	public void clearToken() {
		setToken(null, 0);
	}

	/**
	 * Restores what setToken persisted; the defaults null and 0 read as an invalid token.
	 */
	public void load_token() {

		this.token = sharepref.getString("access_token", null);
		this.ttl = sharepref.getLong("empired_time", 0);
		logger.info("ttl=" + this.ttl);
	}

	public void load_user() {
		
		List<User> list = this.smartrecord.findAllByWhere(User.class, "", "updateDate Asc");		
		if ( list == null || list.size() == 0 ) {
			
		} else {
			
			// The last row by ascending updateDate is the most recently saved user. init_db_user,
			// by contrast, picks the user by its active flag.
			user = list.get(list.size() - 1);
			
			logger.info("username=" + user.getUserAccount());

			// Each setter clears the other two flags when passed true, so if a record has several
			// flags set, the flag applied last wins.
			setAnonymLogined(user.isAnonymousLogin());
			setThirdLogined(user.isThirdLogin());
			setUserLogined(user.isUserLogin());
		}
	}

	/**
	 * Removes the current user's row from the database and from users; user ends as null in every
	 * case.
	 */
	public void clearUser() {
		
		if ( this.user != null ) {
			
			long userid = this.user.getUserId();
			this.smartrecord.deleteByWhere(User.class, "userId = " + userid);
			
			if ( this.users != null ) {
				this.users.delete(userid);
			}
		}
		
		this.user = null;
	}

	public boolean isUserLogined() {
		return userLogined;
	}

	/**
	 * Passing false clears only this flag and leaves the other two as they were.
	 */
	public void setUserLogined(boolean userLogined) {
		
		if ( userLogined ) {
			
			this.thirdLogined = false;
			this.anonymLogined = false;
		}
		
		this.userLogined = userLogined;
	}
	
	public boolean isPushLogined() {
		return pushLogined;
	}

	public void setPushLogined(boolean pushLogined) {
		this.pushLogined = pushLogined;
	}

	public boolean isThirdLogined() {
		return thirdLogined;
	}

	/**
	 * Same exclusivity rule as setUserLogined.
	 */
	public void setThirdLogined(boolean thirdLogined) {
		
		if ( thirdLogined ) {
			
			this.userLogined = false;
			this.anonymLogined = false;
		}
		
		this.thirdLogined = thirdLogined;
	}

	public String getThirdType() {
		return thirdType;
	}

	public void setThirdType(String thirdType) {
		this.thirdType = thirdType;
	}
	
	public boolean isAnonymLogined() {
		return anonymLogined;
	}

	/**
	 * Same exclusivity rule as setUserLogined.
	 */
	public void setAnonymLogined(boolean anonymLogined) {
		
		if ( anonymLogined ) {
			
			this.thirdLogined = false;
			this.userLogined = false;
		}
		
		this.anonymLogined = anonymLogined;
	}

	public String getAnonyId() {
		return anouyid;
	}

	public String getDispServerURL() {
		
		return disp_server_url;
	}

	/**
	 * Updates the four endpoints in memory and, when sharepref exists, saves them in one
	 * transaction so init_serverurl restores them on the next launch. The dispatch URL stays
	 * unchanged.
	 */
	public void setServerURL(String apis, String auth, String file, String pushhost, int pushport) {

		this.apis_server_url = apis;
		this.auth_server_url = auth;
		this.file_server_url = file;
		this.push_server_host = pushhost;
		this.push_server_port = pushport;

		if (this.sharepref != null) {

			sharepref.trans_begin();

			sharepref.setString("apis", apis);
			sharepref.setString("auth", auth);
			sharepref.setString("file", file);
			sharepref.setString("pushhost", pushhost);
			sharepref.setInt("pushport", pushport);

			sharepref.trans_commit();
		}
	}

	public String getApisServerURL() {
		
		return apis_server_url;
	}

	public String getAuthServerURL() {
		
		return auth_server_url;
	}

	public String getFileServerURL() {
		
		return file_server_url;
	}
	public String getPushServerHost() {
		
		return push_server_host;
	}
	public int getPushServerPort() {
		
		return push_server_port;
	}
	
	public String getFileURL(String filename) {

		return getFileURL(filename, 0);
	}

	public String getFileURL(String filename, int thumb) {

		return this.file_server_url + "/file/?filename=" + filename + "&thumb="
				+ thumb;
	}

	/**
	 * Same URL with width and height added as extra query parameters.
	 */
	public String getFileURL(String filename, int thumb, int width, int height) {

		return this.file_server_url + "/file/?filename=" + filename + "&thumb="
				+ thumb + "&width=" + width + "&height=" + height;
	}

	public String getVideoURL(String filename) {

		return this.file_server_url + "/file/?filename=" + filename;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean isWifi() {
		return wifi;
	}

	public boolean isMobile() {
		return mobile;
	}

	public void setNetState(boolean wifi, boolean mobile) {

		this.wifi = wifi;
		this.mobile = mobile;
	}

	public SmartRecord getDbHelper() {
		return this.smartrecord;
	}

	public SmartCache getSmartCache() {
		return this.smartcache;
	}

	/**
	 * The large icon and the target component are fetched from the subclass on every call, and
	 * type selects the component.
	 */
	@SuppressWarnings("deprecation")
	public void notifierShow(int notifierid, String title, String text, byte type) {

		this.m_notifierman.setLargeIcon(getNotifierLargeIcon());

		this.m_notifierman.notify(notifierid, title, text,
				getNotifierComponent(type));
	}

	public void notifierCancel(int notifierid) {
		this.m_notifierman.cancel(notifierid);
	}

	public void notifierCancelAll() {
		this.m_notifierman.cancelAll();
	}
	
	/**
	 * Looks for the running process named after the package and returns true only if its
	 * importance is IMPORTANCE_FOREGROUND; the loop stops at that entry.
	 */
	public boolean isAppForeground(){
		boolean backgound = false;
		Context context =getApplicationContext();
		
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
		
		for(ActivityManager.RunningAppProcessInfo appProcess : tasks) {
			if(appProcess.processName.equals(context.getPackageName())) {
				if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					logger.info("前台:"+appProcess.processName);
					backgound = true;
				}else{
					logger.info("后台:"+appProcess.processName);
				}
				break;
			}
		}
		
		return backgound;
	}

	//activity 是否在前台
	public boolean isActivityForeground(String clsname){
		
		Context context =getApplicationContext();
		
		// 获取ActivityManager
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // 获取栈顶的activity，第0个即为栈顶activity的任务情况
	    List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
	    // True only when the top task's top activity belongs to this package and has the given
	    // class name; an empty or null task list gives false.
	    if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
	        // 获取对应的包名
	        return TextUtils.equals(runningTaskInfos.get(0).topActivity.getPackageName(), context.getPackageName())
	        // 获取对应Activity的类名
	            && TextUtils.equals(runningTaskInfos.get(0).topActivity.getClassName(), clsname);
	    } else
	        return false;
	}

	/**
	 * After setSelectedImages(null), a fresh list is returned but not stored, so changes made to
	 * it are not kept.
	 */
	public ArrayList<String> getSelectedImages() {
		if(selectedImages==null)
			return new ArrayList<String>();
		return selectedImages;
	}

	public void setSelectedImages(ArrayList<String> selectedImages) {
		this.selectedImages = selectedImages;
	}

	/**
	 * Appends everything given, without the duplicate check that addSelectedImage applies.
	 */
	public void addAllSelectedImages(ArrayList<String> selectedImages){
		this.selectedImages.addAll(selectedImages);
	}
	
	public void addSelectedImage(String images) {
		if (StringUtils.IsEmpty(images))
			return;
		if (!selectedImages.contains(images)) {
			selectedImages.add(images);
		}
	}

	public void removeSelectedImage(String image) {
		if (StringUtils.IsEmpty(image))
			return;
		if (selectedImages.contains(image)) {
			selectedImages.remove(image);
		}
	}
	
	
	public void clearSelectedImages() {
		selectedImages.clear();
	}
	
	public boolean containsSelectedImage(String image) {
		if (StringUtils.IsEmpty(image))
			return false;
		return selectedImages.contains(image);
	}

	public String getPostTitle() {
		return postTitle;
	}
	public void setPostTitle(String postTitle) {
		this.postTitle = postTitle;
	}
	
	public String getPostContent() {
		return postContent;
	}
	public void setPostContent(String postContent) {
		this.postContent = postContent;
	}
	
	public void clearPostTitle() {
		this.postTitle ="";
	}
	
	public void clearPostContent() {
		this.postContent ="";
	}

	public List<ResourceType> getResTypeList() {
		
		// Builds a two-level tree: rows with parentId 0 become top types, and their direct
		// children become subtypes.
		List<ResType> top_list = this.smartrecord.findAllByWhere(ResType.class, "parentId=" + 0);
		// With no top rows, the list from the previous call is returned unchanged.
		if ( top_list == null || top_list.isEmpty() ) {
			
		} else {
			
			this.resTypeList.clear();
			for ( ResType top : top_list ) {
				
				ResourceType topType = new ResourceType(String.valueOf(top.getTypeId()), top.getTypeName(), top.getTypeIcon(), top.isHasgrade() ? 1 : 0, new ArrayList<ResourceType>());
				this.resTypeList.add(topType);
				
				List<ResType> subs = this.smartrecord.findAllByWhere(ResType.class, "parentId=" + top.getTypeId());
				if ( subs == null || subs.isEmpty() ) {
					
				} else {
					
					for ( ResType sub : subs ) {
						
						// Each subtype takes the hasgrade flag of its top type, not its own.
						topType.getSubTypes().add(new ResourceType(String.valueOf(sub.getTypeId()), sub.getTypeName(), sub.getTypeIcon(), top.isHasgrade() ? 1 : 0, new ArrayList<ResourceType>()));
					}
				}
			}
		}
		
		return this.resTypeList;
	}
	
	/**
	 * Returns null when no row has this typeId; the result carries no subtypes.
	 */
	public ResourceType getResTypeByTypeId(int typeid) {
		
		ResourceType type = null;
		
		List<ResType> types = this.smartrecord.findAllByWhere(ResType.class, "typeId=" + typeid);
		if ( types == null || types.isEmpty() ) {
			
		} else {
			
			ResType resType = types.get(0);
			type = new ResourceType(String.valueOf(resType.getTypeId()), resType.getTypeName(), resType.getTypeIcon(), resType.isHasgrade() ? 1 : 0);
		}
		
		return type;
	}
	
	/**
	 * Only rows with a non-zero parent match. With no match, a type holding just the id and an
	 * empty name and icon is returned instead of null.
	 */
	public ResourceType getResTypeByTypeIdAndParentId(int typeid) {
		ResourceType resourceType=new ResourceType(String.valueOf(typeid), "", "",0);
		List<ResType> types = this.smartrecord.findAllByWhere(ResType.class, "typeId=" + typeid+" and parentId!=0");
		if ( types == null || types.isEmpty() ) {
			
		} else {
			ResType resType = types.get(0);
			resourceType = new ResourceType(String.valueOf(resType.getTypeId()), resType.getTypeName(), resType.getTypeIcon(), resType.isHasgrade() ? 1 : 0);
		}
		
		return resourceType;
	}
	
	/**
	 * Returns direct children of typeid only, without their own subtypes; an empty list when there
	 * are none.
	 */
	public List<ResourceType> getSubTypesByTypeId(int typeid) {
		
		List<ResourceType> list = new ArrayList<ResourceType>();
		
		List<ResType> sub_list = this.smartrecord.findAllByWhere(ResType.class, "parentId=" + typeid);
		if ( sub_list == null || sub_list.isEmpty() ) {
			
		} else {
			
			for (ResType resType : sub_list) {
				list.add(new ResourceType(String.valueOf(resType.getTypeId()), resType.getTypeName(), resType.getTypeIcon(), resType.isHasgrade() ? 1 : 0));
			}
		}
		
		return list;
	}
	
	/**
	 * Writes up to three levels, each row pointing at its parent's id and the top at parent 0. Ids
	 * must be numeric strings, since Integer.parseInt throws NumberFormatException otherwise.
	 */
	public void addResType(ResourceType resType) {
		
		ResType top_type = new ResType(Integer.parseInt(resType.getId()), 
				resType.getTypeName(), resType.getTypeIcon(), 0, resType.getHasgrade() == 1 ? true : false);
		
		this.smartrecord.save(top_type);
		
		if ( resType.getSubTypes() == null || resType.getSubTypes().isEmpty() ) {
			
		} else {
			
			for ( ResourceType subType : resType.getSubTypes() ) {
				
				ResType top_sub_type = new ResType(Integer.parseInt(subType.getId()), 
						subType.getTypeName(), subType.getTypeIcon(), Integer.parseInt(resType.getId()), subType.getHasgrade() == 1 ? true : false);
				
				this.smartrecord.save(top_sub_type);
				
				if ( subType.getSubTypes() == null || subType.getSubTypes().isEmpty() ) {
					
				} else {
					
					for ( ResourceType thirdType : subType.getSubTypes() ) {
						
						ResType third_sub_type = new ResType(Integer.parseInt(thirdType.getId()), 
								thirdType.getTypeName(), thirdType.getTypeIcon(), Integer.parseInt(subType.getId()), thirdType.getHasgrade() == 1 ? true : false);
						this.smartrecord.save(third_sub_type);
					}
				}
			}
		}
	}
	
	public void addSingleResType(int parentId, ResourceType resType) {
		
		ResType type = new ResType(Integer.parseInt(resType.getId()), 
				resType.getTypeName(), resType.getTypeIcon(), parentId, resType.getHasgrade() == 1 ? true : false);
		
		this.smartrecord.save(type);
	}
	
	/**
	 * Empties both the in-memory list and the table, so getResTypeList then returns an empty list.
	 */
	public void clearResType() {
		this.resTypeList.clear();
		this.smartrecord.deleteAll(ResType.class);
	}
	
	public void addSearchWord(String word) {
		if (!hisSearchWords.contains(word) && StringUtils.NotEmpty(word)) {
			
			hisSearchWords.add(0, word);
			// New words go to the front and the list is cut to 10, so adding to a full list of 10
			// drops the oldest. Duplicates and empty words are ignored; the list is then saved.
			hisSearchWords=hisSearchWords.subList(0, hisSearchWords.size() <= 10 ? hisSearchWords.size() : 10);
			saveHisWords();
		}
	}
	
	/**
	 * Removal is saved to preferences at once.
	 */
	public void removeHisWords(String word) {
		if (hisSearchWords.contains(word) && StringUtils.NotEmpty(word)) {
			hisSearchWords.remove(word);
			saveHisWords();
		}
	}
	
	/**
	 * Clears memory only; the saved history stays in preferences until the next saveHisWords call.
	 */
	public void clearHisWords() {
		hisSearchWords.clear();
	}
	
	public List<String> getHisWords() {
		return hisSearchWords;
	}
	
	private void saveHisWords(){
		StringBuffer sb=new StringBuffer();
		if (hisSearchWords.size() > 0) {
			
			for (String s: hisSearchWords) {
				sb.append(s + ",");
			}
		}

		String str = sb.toString();
		this.sharepref.trans_begin();
		// Words are joined with commas and the trailing one is dropped, so [a, b] gives a,b and an
		// empty list stores an empty string. A word containing a comma is read back as two words.
		this.sharepref.setString("hiswords",str.length() > 0? str.substring(0,str.lastIndexOf(",")): str);
		this.sharepref.trans_commit();
	}
	/**
	 * Any ResourceInfo row with this resid counts as read.
	 */
	public boolean isResReaded(int resid) {
		
		List<ResourceInfo> res = this.smartrecord.findAllByWhere(ResourceInfo.class, "resid=" + resid);
		
		return ( res != null && res.size() != 0 );
	}
	
	/**
	 * resid 0 is never recorded, and a resid already present is not saved twice.
	 */
	public void saveResRead(int resid) {
		if ( resid == 0 || isResReaded(resid) ) {
			
		} else {
			
			this.smartrecord.save(new ResourceInfo(resid));
		}
	}
	
	public List<NsmTags.Tag> getGrades() {
		return grades;
	}
	
	public void addGrade(NsmTags.Tag tag) {
		this.grades.add(tag);
	}
	
	public void addAllGrades(List<NsmTags.Tag> tags) {
		this.grades.addAll(tags);
	}
	
	public void clearGrads() {
		this.grades.clear();
	}
	
	public void removeGrade(NsmTags.Tag tag) {
		this.grades.remove(tag);
	}
	
	/**
	 * Returns true until setFirstRun(false) has been saved.
	 */
	public boolean isFirstRun() {
		
		return sharepref.getBoolean("isfirstrun", true);
	}
	
	public void setFirstRun(boolean isFirstRun) {
		sharepref.trans_begin();
		sharepref.setBoolean("isfirstrun", isFirstRun);
		sharepref.trans_commit();
	}
	
	/**
	 * Returns true until setFirstOpenFav(false) has been saved.
	 */
	public boolean isFistOpenFav() {
		return sharepref.getBoolean("isfirstopenfav", true);
	}
	
	public void setFirstOpenFav(boolean isFisrtOpen) {
		sharepref.trans_begin();
		sharepref.setBoolean("isfirstopenfav", isFisrtOpen);
		sharepref.trans_commit();
	}

	public String getHuanxin_config() {
		// An empty saved value falls back to one of two fixed names, chosen by whether the channel
		// is inner.
		return StringUtils.IsEmpty(huanxin_config) ? (isInnerChannel() ? "demoapp" : "demoapptest") : huanxin_config;
	}

	public void setHuanxin_config(String huanxin_config) {
		this.huanxin_config = huanxin_config;
	}

	/**
	 * Target component for a notification of the given type, used by notifierShow.
	 */
	public abstract ComponentName getNotifierComponent(byte notifytype);

	/**
	 * Large icon that notifierShow applies before each notification.
	 */
	public abstract Bitmap getNotifierLargeIcon();
	
	/**
	 * Set only through setHuanxin_config and read through getHuanxin_config with its fallback.
	 */
	private String huanxin_config;
}
