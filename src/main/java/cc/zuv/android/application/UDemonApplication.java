package cc.zuv.android.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import cc.zuv.android.ZuvConfig;
import cc.zuv.android.crash.CrashCollectListener;
import cc.zuv.android.crash.CrashHandler;
import cc.zuv.android.database.SmartRecord;
import cc.zuv.android.fileio.FileIoUtil;
import cc.zuv.android.fileio.SharePref;
import cc.zuv.android.fileio.StorageUtil;
import cc.zuv.android.manager.ConnMan;
import cc.zuv.android.manager.DevMan;
import cc.zuv.android.manager.SrvMan;
import cc.zuv.android.manager.TeleMan;
import cc.zuv.android.manager.WifiMan;
import cc.zuv.android.smartcache.Cachable;
import cc.zuv.android.smartcache.impl.CacheDbEntity;
import cc.zuv.android.smartcache.impl.CacheDbMan;
import cc.zuv.android.ui.notifier.NotifierManager;
import cc.zuv.lang.StringUtils;
import cc.zuv.utility.CodecUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application subclass that builds the app-wide services once per process in onCreate and exposes
 * them through facade methods for variables, cache, records, preferences, notifications and
 * storage paths.
 */
public class UDemonApplication extends Application implements ZuvConfig {

	private static final Logger				logger					= LoggerFactory.getLogger(UDemonApplication.class.getSimpleName());

	// =================================== [VAR_POOL] ===================================

	private Map<String, TreeMap<String, Object>>
													_var_pool_				= new ConcurrentHashMap<String, TreeMap<String, Object>>();

	// =================================== [VAR_ATTR] ===================================

	private SmartRecord								smartrecord;
	/**
	 * Forwards SmartRecord schema upgrades to on_db_upgrade so subclasses can handle migrations
	 * without implementing the listener themselves.
	 */
	private SmartRecord.DbUpdateListener			dbupdatelistener		= new SmartRecord.DbUpdateListener() {
																				@Override
																				public void onUpgrade(
																						SQLiteDatabase db,
																						int oldVersion,
																						int newVersion) {
																					on_db_upgrade(
																							db,
																							oldVersion,
																							newVersion);
																				}
																			};

	private SharePref								sharepref;
	private SharePref								share_sharepref;

	private CacheDbMan							cacheman;

	private NotifierManager						notifierman;

	private Properties								properties;

	// ----------------------------------- property -----------------------------------

	private int										appVerCode;
	private String									appVerMode;
	private boolean									appLog;
	private String									appVerName;
	private int										appDbVer;
	private String									appVendor;
	private String									androidId;
	private String									macAddress;
	private String									deviceId;
	private String									appChannel;
	private String									appProps;
	private String									pusherKey;
	private int										pusherType;

	private boolean									connected				= true;
	private boolean									storageExist			= false;
	private String									storageRoot				= null;

	// =================================== [WORKER] ===================================

	/* (non-Javadoc)
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		log_start("DemonApplication");
		Context context = getApplicationContext();
		// The order matters: prev only logs the process, initial builds every service, startup
		// schedules the heartbeat, and post is a hook subclasses can override to run after
		// everything else is ready.
		prev(context);
		initial(context);
		startup();
		post();
		log_finish("DemonApplication");
	}

	/* (non-Javadoc)
	 * @see android.app.Application#onLowMemory()
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		on_low_memory();
	}

	/**
	 * -- start log
	 */
	protected void log_start(String steptag) {
		log_start(steptag, "");
	}

	/**
	 * -- finish log
	 */
	protected void log_finish(String steptag) {
		log_finish(steptag, "");
	}

	/**
	 * -- start log
	 */
	protected void log_start(String steptag, String message) {
		logger.info("[" + steptag + "-START] \t" + message);
	}

	/**
	 * -- finish log
	 */
	protected void log_finish(String steptag, String message) {
		logger.info("[" + steptag + "-FINISH] \t" + message);
	}

	/**
	 * -- error log
	 */
	protected void log_error(String steptag, String message) {
		logger.error("[" + steptag + "-ERROR] \t" + message);
	}

	/**
	 * -- trace log
	 */
	protected void log_trace(String steptag, String message) {
		logger.trace("[" + steptag + "-DEBUG] \t" + message);
	}

	/**
	 * -- info log
	 */
	protected void log_info(String steptag, String message) {
		logger.info("[" + steptag + "-DEBUG] \t" + message);
	}

	/**
	 * -- debug log
	 */
	protected void log_debug(String steptag, String message) {
		logger.debug("[" + steptag + "-DEBUG] \t" + message);
	}

	// =================================== [INITIAL] ===================================

	/**
	 * app prev.
	 * 
	 * @param context
	 */
	private void prev(Context context) {
		log_start("DemonApplication-Prev");
		int processid = android.os.Process.myPid();
		String processname = new SrvMan(context).getProcessName(processid);
		String packagename = getPackageName();
		log_info("DemonApplication-Prev", "Package (" + packagename + ") : Process (" + processid + "-"
				+ processname + ")");
		log_finish("DemonApplication-Prev");
	}

	/**
	 * app initial.
	 * 
	 * @param context
	 */
	private void initial(Context context) {
		// Steps run in dependency order. Meta info must come first because appVendor, appVerMode,
		// appDbVer and appLog feed the preference file name, the crash folder and the database
		// name. Storage must come before smartrecord and smartcache because both build paths from
		// getStorageRoot(). Smartrecord must come before smartcache because the cache manager is
		// configured with it.
		log_start("DemonApplication-Initial");

		log_debug("DemonApplication-Initial", "initial meta info");
		init_metainfo(context);

		log_debug("DemonApplication-Initial", "loading share prefence");
		init_sharepref(context);

		log_debug("DemonApplication-Initial", "initial crash handler");
		init_crashhandler(context);

		log_debug("DemonApplication-Initial", "initial memleak");
		init_memleak(context);

		log_debug("DemonApplication-Initial", "initial netstate");
		init_netstate(context);

		log_debug("DemonApplication-Initial", "initial storage");
		init_storage(context);

		log_debug("DemonApplication-Initial", "initial smartrecord");
		init_smartrecord(context);

		log_debug("DemonApplication-Initial", "initial smartcache");
		init_smartcache(context);

		log_debug("DemonApplication-Initial", "initial notiferman");
		init_notiferman(context);

		log_debug("DemonApplication-Initial", "initial imageloader");
		init_imageloader(context);
		init_picasso(context);
		init_glide(context);

		log_debug("DemonApplication-Initial", "initial properties");
		init_properties(context);

		log_finish("DemonApplication-Initial");
	}

	/**
	 * app startup.
	 */
	private void startup() {
		log_start("DemonApplication-Startup");
		// A one-shot timer fires the heartbeat broadcast 500 ms after startup, on the timer's own
		// thread rather than the main thread. FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in
		// packages that were force-stopped still get it.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				log_trace("DemonApplication-Startup", "send heart-beat broadcase");
				Intent intent = new Intent("cc.zuv.android.action.heartbeat.message");
				intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				sendBroadcast(intent);
			}
		}, 500);
		log_finish("DemonApplication-Startup");
	}

	/**
	 * app post.
	 */
	protected void post() {
		log_start("DemonApplication-Post");
		log_info("DemonApplication-Post", "post");
		log_finish("DemonApplication-Post");
	}

	/**
	 * low memory.
	 */
	protected void on_low_memory() {
		// On low memory, only Glide's in-memory cache is cleared.
		Glide.get(this).clearMemory();

	}

	// =================================== [META INFO] ===================================

	/**
	 * init meta-info.
	 * 
	 * @param context
	 */
	private void init_metainfo(Context context) {
		String pkgname = context.getPackageName();
		// -- android-id
		androidId = new DevMan(context).getAndroidID();
		// -- mac address
		if (this.checkWifiStatePermission(context)) {
			// Without ACCESS_WIFI_STATE, macAddress stays null.
			macAddress = new WifiMan(context).getMacAddress();
		}
		// -- meta-info
		try {
			// NullPointerException is caught with NameNotFoundException because metaData is null
			// when the manifest declares no meta-data. In that case every field below falls back
			// to the defaults in the catch block. appVerCode and appVerName are not reset there,
			// so they keep any value already read.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pkgname,
					PackageManager.GET_META_DATA);
			appVerCode = context.getPackageManager().getPackageInfo(pkgname, 0).versionCode;
			appVerName = context.getPackageManager().getPackageInfo(pkgname, 0).versionName;
			// getInt and getBoolean return 0 and false for missing keys, while getString returns
			// null. A missing ZUV_APP_MODE or ZUV_APP_VENDOR therefore leads to "null" appearing
			// in file and folder names built later.
			appVerMode = appInfo.metaData.getString("ZUV_APP_MODE");
			appVendor = appInfo.metaData.getString("ZUV_APP_VENDOR");
			appLog = appInfo.metaData.getBoolean("ZUV_APP_LOG");
			appDbVer = appInfo.metaData.getInt("ZUV_APP_DBVER");
			appChannel = appInfo.metaData.getString("ZUV_APP_CHANNEL");
			appProps = appInfo.metaData.getString("ZUV_APP_PROPS");
			pusherKey = appInfo.metaData.getString("ZUV_APP_PUSHER_KEY");
			pusherType = appInfo.metaData.getInt("ZUV_APP_PUSHER_TYPE");
			log_trace("DemonApplication-Initial", "MetaInfo (" + pkgname + ") : vercode=" + appVerCode
					+ ", vername=" + appVerName + ", verMode=" + appVerMode + ", log=" + appLog + ", dbver="
					+ appDbVer + ", channel=" + appChannel + ", props=" + appProps);
		} catch (PackageManager.NameNotFoundException | NullPointerException e) {
			logger.error("Could not found package : " + pkgname);
			appVerMode = "debug";
			appVendor = "zuv";
			appLog = true;
			appDbVer = 0;
			appChannel = "mainer";
			pusherKey = "zuv";
			pusherType = 0;
		}
		// -- device-id
		if (this.checkPhoneStatePermission(context)) {
			deviceId = new TeleMan(context).getDeviceID();
		} else {
			// This branch runs after the meta-data block above, so appVendor and appVerMode are
			// already set when this file name is built. init_sharepref reuses this
			// same sharepref instance, because it only creates one when the field is null.
			String spfile = appVendor + "." + appVerMode;
			if (null == sharepref) {
				sharepref = new SharePref(context, spfile);
			}
			// The stored id is reused on later launches. A new one is generated and saved only
			// when nothing is stored yet or the stored value is empty.
			deviceId = SharePrefLoad("device_id", "");
			if (StringUtils.IsEmpty(deviceId)) {
				deviceId = CodecUtils.md5(UUID.randomUUID().toString());
				SharePrefSave("device_id", deviceId);
			}
		}
	}

	/**
	 * init share-pref.
	 * 
	 * @param context
	 */
	private void init_sharepref(Context context) {

		// 初始化 sharepref
		String spfile = appVendor + "." + appVerMode;
		if (null == sharepref) {
			sharepref = new SharePref(context, spfile);
		}

		// 初始化 share_sharepref
		share_sharepref = new SharePref(context, "share", 0);

		// 更新 share_sharepref
		int curr_vercode = share_sharepref.getInt("curr_vercode", 0);
		// On the very first run these read 0, 0 and "", so the prev_* keys start as 0 and empty.
		long curr_insdate = share_sharepref.getLong("curr_insdate", 0);
		String curr_channel = share_sharepref.getString("curr_channel", "");
		// The shared "share" file records the install history only when the version code rises.
		// The current values move into the prev_* keys and the current ones are replaced. For
		// example, upgrading from 12 to 13 writes prev_vercode=12 and curr_vercode=13.
		// Reinstalling the same version, or installing a lower one, leaves both sets unchanged.
		if (curr_vercode < appVerCode) {
			share_sharepref.setInt("curr_vercode", appVerCode);
			share_sharepref.setLong("curr_insdate", System.currentTimeMillis());
			share_sharepref.setString("curr_channel", appChannel);
			share_sharepref.setInt("prev_vercode", curr_vercode);
			share_sharepref.setLong("prev_insdate", curr_insdate);
			share_sharepref.setString("prev_channel", curr_channel);
		}

	}

	// =================================== [CRASH HANDLER] ===================================

	/**
	 * crashhandler.
	 * 
	 * @param context
	 */
	public void init_crashhandler(Context context) {
		// The crash folder sits under the storage root and vendor name. The handler reports each
		// crash file path through the listener, which stores it with CrashAppend so the next
		// launch can find it through isCrashDeal and getCrashFile.
		String crashDir = StorageUtil.getAvaRoot() + "/" + appVendor + "/crash";
		FileIoUtil.makeFolder(crashDir);
		CrashHandler handler = CrashHandler.instance();
		handler.initial(context, crashDir, new CrashCollectListener() {
			@Override
			public void notifyLogger(String filePath) {
				logger.trace("crash filepath : {}", filePath);
				if (StringUtils.NotEmpty(filePath)) {
					CrashAppend(true, filePath);
				}
			}
		});
		// This replaces the process-wide default handler, so every thread without its own handler
		// reports through CrashHandler.
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	// =================================== [MEMORY LEAK] ===================================

	/**
	 * memleak.
	 * 
	 * @param context
	 */
	public void init_memleak(Context context) {
	}

	// =================================== [NET STATE] ===================================

	/**
	 * netstate.
	 * 
	 * @param context
	 */
	private void init_netstate(Context context) {
		// Without ACCESS_NETWORK_STATE, connected keeps its initial value of true.
		if (checkNetworkStatePermission(context)) {
			ConnMan connman = new ConnMan(context);
			boolean conn = connman.isActiveConnected();
			log_trace("DemonApplication-Initial", "netstate : " + conn);
			setConnected(conn);
		}
	}

	// =================================== [STORAGE] ===================================

	/**
	 * storage.
	 * 
	 * @param context
	 */
	private void init_storage(Context context) {
		// Without WRITE_EXTERNAL_STORAGE, storageRoot stays null and storageExist stays false.
		// Every path built from getStorageRoot() then starts with "null".
		if (checkWriteExternalStoragePermission(context)) {
			storageExist = StorageUtil.isExtExist();
			storageRoot = StorageUtil.getAvaRoot();
			log_trace("DemonApplication-Initial", "storage : " + storageExist + "," + storageRoot);
		}
	}

	// =================================== [SMART RECORD] ===================================

	/**
	 * smartrecord.
	 * 
	 * @param context
	 */
	private void init_smartrecord(Context context) {
		// The database file name is vendor.mode, the same pattern as the private preference file.
		// dbDir is created here but is not passed to SmartRecord.create.
		String dbDir = getStorageRoot() + "/" + appVendor + "/db";
		FileIoUtil.makeFolder(dbDir);
		String dbFile = appVendor + "." + appVerMode;
		// appDbVer is the schema version. Raising ZUV_APP_DBVER in the manifest routes through
		// dbupdatelistener to on_db_upgrade, which subclasses override to migrate tables.
		smartrecord = SmartRecord.create(context, null, dbFile, appLog, appDbVer, dbupdatelistener);
	}

	// =================================== [SMART CACHE] ===================================

	/**
	 * smartcache.
	 * 
	 * @param context
	 */
	private void init_smartcache(Context context) {
		String cacheDir = getStorageRoot() + "/" + appVendor + "/cache/common";
		FileIoUtil.makeFolder(cacheDir);
		cacheman = new CacheDbMan();
		cacheman.configureCache(context, smartrecord);
	}

	// =================================== [NOTIFIER] ===================================

	/**
	 * notifierman.
	 * 
	 * @param context
	 */
	public void init_notiferman(Context context) {
		notifierman = new NotifierManager(context);
	}

	// =================================== [IMAGE LOADER] ===================================

	/**
	 * imageloader.
	 * 
	 * @param context
	 */
	private void init_imageloader(Context context) {
	}

	private void init_picasso(Context context) {
	}

	private void init_glide(Context context) {
	}

	// =================================== [PROPERTIES] ===================================

	/**
	 * properties.
	 * 
	 * @param context
	 */
	public void init_properties(Context context) {
		properties = new Properties();
		// ZUV_APP_PROPS is a comma list of base names. Each one resolves to the raw resource
		// name_mode, so "config" in mode "debug" loads R.raw.config_debug. Files load in list
		// order, and a later file overrides keys already set by an earlier one.
		if (StringUtils.IsEmpty(appProps) || appProps.split(",").length <= 0)
			return;
		String[] props = appProps.split(",");
		for (String prop : props) {
			// getIdentifier returns 0 when no such resource exists. openRawResource(0) then throws
			// Resources.NotFoundException, which the IOException catch does not handle.
			int id = getResources().getIdentifier(prop + "_" + appVerMode, "raw", getPackageName());
			try {
				properties.load(getResources().openRawResource(id));
			} catch (IOException e) {
				logger.error("Could not find the properties file." + e.getMessage(), e);
			}
		}
	}

	// =================================== [VARIABLES] ===================================

	/**
	 * variant of id.
	 * 
	 * @param catalog
	 * @param identity
	 * @param value
	 */
	public void VarSave(String catalog, String identity, Object value) {
		// Each catalog holds a TreeMap sorted by identity, which is what lets VarLoadLast return
		// the value with the greatest identity. The outer map is concurrent, but the inner TreeMap
		// is not, and the get-then-put here is not atomic.
		TreeMap<String, Object> data = _var_pool_.get(catalog);
		if (null == data) {
			data = new TreeMap<String, Object>();
		}
		data.put(identity, value);
		_var_pool_.put(catalog, data);
	}

	public Object VarLoad(String catalog, String identity) {
		Object object = null;
		TreeMap<String, Object> data = _var_pool_.get(catalog);
		if (null != data) {
			object = data.get(identity);
		}
		return object;
	}

	/**
	 * The default applies only when the catalog is missing. If the catalog exists but the identity
	 * does not, this returns null rather than the default.
	 */
	public Object VarLoad(String catalog, String identity, Object value) {
		Object object = value;
		TreeMap<String, Object> data = _var_pool_.get(catalog);
		if (null != data) {
			object = data.get(identity);
		}
		return object;
	}

	/**
	 * "Last" means the greatest identity in string order, not the value most recently saved. For
	 * example, "9" sorts after "10".
	 */
	public Object VarLoadLast(String catalog) {
		Object object = null;
		TreeMap<String, Object> data = _var_pool_.get(catalog);
		if (null != data && data.size() > 0) {
			Map.Entry<String, Object> entry = data.lastEntry();
			object = entry.getValue();
		}
		return object;
	}

	/**
	 * Returns the live inner map, so changes the caller makes to it affect the pool.
	 */
	public TreeMap<String, Object> VarLoad(String catalog) {
		return _var_pool_.get(catalog);
	}

	public boolean VarContain(String catalog, String identity) {
		boolean contain = false;
		TreeMap<String, Object> data = _var_pool_.get(catalog);
		if (null != data && data.containsKey(identity)) {
			contain = true;
		}
		return contain;
	}

	// =================================== [CACHE] ===================================

	/**
	 * cache - save object.
	 * 
	 * @param catalog
	 * @param object
	 */
	public <T extends Cachable> void CacheSave(String catalog, T object) {
		// A single save does not clear the catalog. Its sequence is 0, the same as the first item
		// of a list save.
		String identity = object.getIdentity();
		// -- save.
		CacheDbEntity entity = new CacheDbEntity();
		entity.setKey(catalog, identity);
		entity.setValue(new Gson().toJson(object));
		entity.setEmpired(false);
		entity.setTimestamp(System.currentTimeMillis());
		entity.setSequence(0);
		cacheman.put(entity);
	}

	/**
	 * cache - save list.
	 * 
	 * @param catalog
	 * @param objects
	 */
	public <T extends Cachable> void CacheSave(String catalog, List<T> objects) {
		// A list save replaces the whole catalog. It clears the catalog, then stores each item
		// with its list index as the sequence so the order can be kept. An empty or null list
		// returns early and leaves the old catalog untouched.
		if (null == objects || objects.size() <= 0)
			return;
		cacheman.clear(catalog);
		int size = objects.size();
		for (int i = 0; i < size; i++) {
			T object = objects.get(i);
			String identity = object.getIdentity();
			// -- save.
			CacheDbEntity entity = new CacheDbEntity();
			entity.setKey(catalog, identity);
			entity.setValue(new Gson().toJson(object));
			entity.setEmpired(false);
			entity.setTimestamp(System.currentTimeMillis());
			entity.setSequence(i);
			cacheman.put(entity);
		}
	}

	/**
	 * cache - load list.
	 * 
	 * @param catalog
	 * @param clazz
	 * @return
	 */
	public <T extends Cachable> List<T> CacheLoad(String catalog, Class<T> clazz) {
		List<T> data = new ArrayList<T>();
		List<CacheDbEntity> entities = cacheman.getCatalog(catalog);
		if (null != entities && entities.size() > 0) {
			for (CacheDbEntity entity : entities) {
				// Entries whose value is null are skipped, so the result can be shorter than the
				// stored catalog. It is never null.
				if (null != entity.getValue()) {
					String value = entity.getValue();
					T object = new Gson().fromJson(value, clazz);
					data.add(object);
				}
			}
		}
		return data;
	}

	/**
	 * cache - load object.
	 * 
	 * @param catalog
	 * @param identity
	 * @return
	 */
	public <T extends Cachable> T CacheLoad(String catalog, String identity, Class<T> clazz) {
		// The single-item key is the MD5 of "catalog-identity". This must match how
		// CacheDbEntity.setKey builds its key, or lookups will miss.
		String prekey = catalog + "-" + identity;
		String key = CodecUtils.md5(prekey);
		CacheDbEntity entity = cacheman.get(key);
		T data = null;
		if (null != entity && null != entity.getValue()) {
			String value = entity.getValue();
			data = new Gson().fromJson(value, clazz);
		}
		return data;
	}

	/**
	 * cache - contain check.
	 * 
	 * @param catalog
	 * @param identity
	 * @return
	 */
	public boolean CacheContain(String catalog, String identity) {
		String prekey = catalog + "-" + identity;
		String key = CodecUtils.md5(prekey);
		return cacheman.contain(key);
	}

	// =================================== [PROPERTY] ===================================

	public String PropertyLoad(String name, String defaultValue) {
		// Returns null, not the default, if properties has not been built yet, which happens
		// before init_properties runs.
		return null == properties ? null : properties.getProperty(name, defaultValue);
	}

	public String PropertyLoad(String name) {
		return null == properties ? null : properties.getProperty(name);
	}

	// =================================== [NOTIFIER] ===================================

	/**
	 * notifier - show.
	 * 
	 * @param notifierid
	 * @param intent
	 * @param title
	 * @param text
	 * @param ticker
	 * @param info
	 */
	public void notifierShow(int notifierid, Intent intent, String title, String text, String ticker, String info) {
		notifierman.notify(notifierid, intent, title, text, ticker, info);
	}

	/**
	 * notifier - show.
	 * 
	 * @param intent
	 * @param title
	 * @param text
	 * @param ticker
	 * @param info
	 */
	public void notifierShow(Intent intent, String title, String text, String ticker, String info) {
		notifierman.notify(intent, title, text, ticker, info);
	}

	/**
	 * notifier - show.
	 * 
	 * @param intent
	 * @param title
	 * @param text
	 * @param ticker
	 */
	public void notifierShow(Intent intent, String title, String text, String ticker) {
		notifierman.notify(intent, title, text, ticker);
	}

	/**
	 * notifier - show.
	 * 
	 * @param intent
	 * @param title
	 * @param text
	 */
	public void notifierShow(Intent intent, String title, String text) {
		notifierman.notify(intent, title, text);
	}

	/**
	 * notifier cancel.
	 * 
	 * @param notifierid
	 */
	public void notifierCancel(int notifierid) {
		notifierman.cancel(notifierid);
	}

	/**
	 * notifier cancel all.
	 */
	public void notifierCancelAll() {
		notifierman.cancelAll();
	}

	/**
	 * notifier - session key.
	 * 
	 * @param key
	 */
	public void notifierSessionKey(String key) {
		notifierman.setSessionKey(key);
	}

	/**
	 * notifier - id from key.
	 * 
	 * @param key
	 * @return
	 */
	public int notifierIdFromKey(String key) {
		return notifierman.getNotifieridBySession(key);
	}

	/**
	 * notifier - small icon.
	 * 
	 * @param resid
	 */
	public void notifierSmallIcon(int resid) {
		notifierman.setSmallIcon(resid);
	}

	/**
	 * notifier - large icon.
	 * 
	 * @param bmp
	 */
	public void notifierLargeIcon(Bitmap bmp) {
		notifierman.setLargeIcon(bmp);
	}

	/**
	 * notifier - use vibra.
	 * 
	 * @param vibra
	 */
	public void notifierUseVibra(boolean vibra) {
		notifierman.setUseVibra(vibra);
	}

	/**
	 * notifier - sound uri.
	 * 
	 * @param uri
	 */
	public void notifierSoundUri(Uri uri) {
		notifierman.setSoundUri(uri);
	}

	/**
	 * notifier - auto cancel.
	 * 
	 * @param auto
	 */
	public void notifierAutoCancel(boolean auto) {
		notifierman.setAutoCancel(auto);
	}

	// =================================== [SMART RECORD] ===================================

	/**
	 * SmartRecord.
	 * 
	 * @return
	 */
	public SmartRecord SmartRecord() {
		return smartrecord;
	}

	// =================================== [SMART RECORD - CURD] ===================================

	/**
	 * record - save.
	 * 
	 * @param entity
	 */
	public void DbSave(Object entity) {
		smartrecord.save(entity);
	}

	/**
	 * record - update.
	 * 
	 * @param clazz
	 * @param setter
	 * @param where
	 */
	public void DbSave(Class<?> clazz, String setter, String where) {
		smartrecord.update(clazz, setter, where);
	}

	/**
	 * record - delete.
	 * 
	 * @param entity
	 */
	public void DbDelete(Object entity) {
		smartrecord.delete(entity);
	}

	/**
	 * record - delete all.
	 * 
	 * @param clazz
	 */
	public void DbDelete(Class<?> clazz) {
		smartrecord.deleteAll(clazz);
	}

	/**
	 * record - delete by.
	 * 
	 * @param clazz
	 * @param where
	 */
	public void DbDrop(Class<?> clazz, String where) {
		smartrecord.deleteByWhere(clazz, where);
	}

	/**
	 * record - load all.
	 * 
	 * @param clazz
	 * @return
	 */
	public <T> List<T> DbLoad(Class<T> clazz) {
		return smartrecord.findAll(clazz);
	}

	/**
	 * record - load all.
	 * 
	 * @param clazz
	 * @param where
	 * @param order
	 * @return
	 */
	public <T> List<T> DbLoad(Class<T> clazz, String where, String order) {
		return smartrecord.findAllByWhere(clazz, where, order);
	}

	/**
	 * record - load all.
	 * 
	 * @param clazz
	 * @param where
	 * @param order
	 * @param limit
	 * @return
	 */
	public <T> List<T> DbLoad(Class<T> clazz, String where, String order, String limit) {
		return smartrecord.findAllByWhere(clazz, where, order, limit);
	}

	/**
	 * record - load all.
	 * 
	 * @param clazz
	 * @param order
	 * @return
	 */
	public <T> List<T> DbLoadOrder(Class<T> clazz, String order) {
		return smartrecord.findAll(clazz, order);
	}

	/**
	 * record - load all.
	 * 
	 * @param clazz
	 * @param where
	 * @return
	 */
	public <T> List<T> DbLoadWhere(Class<T> clazz, String where) {
		return smartrecord.findAllByWhere(clazz, where);
	}

	/**
	 * db - on upgrade.
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	protected void on_db_upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		logger.trace("oldVersion=" + oldVersion + ", newVersion=" + newVersion);
	}

	// =================================== [SHARE PREFERENCE] ===================================

	/**
	 * sharepref - load prev-vercode.
	 * 
	 * @return
	 */
	public int SharePrefLoadPrevVerCode() {
		// Reads the install history written by init_sharepref. It returns 0 until the first
		// version upgrade has been recorded.
		return share_sharepref.getInt("prev_vercode", 0);
	}

	/**
	 * sharepref - load prev-insdate.
	 * 
	 * @return
	 */
	public long SharePrefLoadPrevInsDate() {
		return share_sharepref.getLong("prev_insdate", 0L);
	}

	// -------------------------------- boolean --------------------------------

	/**
	 * sharepref - get boolean value.
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	public boolean SharePrefLoad(String name, boolean value) {
		return sharepref.getBoolean(name, value);
	}

	/**
	 * sharepref - set boolean value.
	 * 
	 * @param name
	 * @param value
	 */
	public void SharePrefSave(String name, boolean value) {
		// Each write is wrapped in its own begin and commit on the vendor.mode preference file.
		sharepref.trans_begin();
		sharepref.setBoolean(name, value);
		sharepref.trans_commit();
	}

	// -------------------------------- string --------------------------------

	/**
	 * sharepref - get string value.
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	public String SharePrefLoad(String name, String value) {
		return sharepref.getString(name, value);
	}

	/**
	 * sharepref - set string value.
	 * 
	 * @param name
	 * @param value
	 */
	public void SharePrefSave(String name, String value) {
		sharepref.trans_begin();
		sharepref.setString(name, value);
		sharepref.trans_commit();
	}

	// -------------------------------- int --------------------------------

	/**
	 * sharepref - get int value.
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	public int SharePrefLoad(String name, int value) {
		return sharepref.getInt(name, value);
	}

	/**
	 * sharepref - set int value.
	 * 
	 * @param name
	 * @param value
	 */
	public void SharePrefSave(String name, int value) {
		sharepref.trans_begin();
		sharepref.setInt(name, value);
		sharepref.trans_commit();
	}

	// -------------------------------- long --------------------------------

	/**
	 * sharepref - get long value.
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	public long SharePrefLoad(String name, long value) {
		return sharepref.getLong(name, value);
	}

	/**
	 * sharepref - set long value.
	 * 
	 * @param name
	 * @param value
	 */
	public void SharePrefSave(String name, long value) {
		sharepref.trans_begin();
		sharepref.setLong(name, value);
		sharepref.trans_commit();
	}

	// -------------------------------- float --------------------------------

	/**
	 * sharepref - get float value.
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	public float SharePrefLoad(String name, float value) {
		return sharepref.getFloat(name, value);
	}

	/**
	 * sharepref - set float value.
	 * 
	 * @param name
	 * @param value
	 */
	public void SharePrefSave(String name, float value) {
		sharepref.trans_begin();
		sharepref.setFloat(name, value);
		sharepref.trans_commit();
	}

	// =================================== [APPLICATION GETTER/SETTER] ===================================

	/**
	 * @return the appVendor
	 */
	public String getAppVendor() {
		return appVendor;
	}

	/**
	 * @return the appVerCode
	 */
	public int getAppVerCode() {
		return appVerCode;
	}

	/**
	 * @return the appVerName
	 */
	public String getAppVerName() {
		return appVerName;
	}

	/**
	 * @return the appVerMode
	 */
	public String getAppVerMode() {
		return appVerMode;
	}

	/**
	 * @return the appLog
	 */
	public boolean isAppLog() {
		return appLog;
	}

	/**
	 * @return the appDbVer
	 */
	public int getAppDbVer() {
		return appDbVer;
	}

	/**
	 * @return the appChannel
	 */
	public String getAppChannel() {
		return appChannel;
	}

	/**
	 * @return the device-id
	 */
	public String getDeviceId_2() {
		// The value is the telephony device id when READ_PHONE_STATE is granted, and otherwise the
		// one stored in preferences.
		return deviceId;
	}

	/**
	 * @return the androidId
	 */
	public String getAndroidId() {
		return androidId;
	}

	/**
	 * @return the macAddress
	 */
	public String getMacAddress() {
		return macAddress;
	}

	/**
	 * @return the pusherKey
	 */
	public String getPusherKey() {
		return pusherKey;
	}

	/**
	 * @return the pusherType
	 */
	public int getPusherType() {
		return pusherType;
	}

	// =================================== [PRIVILEGE CHECK] ===================================

	/**
	 * check 'android.permission.READ_PHONE_STATE' permission.
	 * 
	 * @param context
	 * @return
	 */
	private boolean checkPhoneStatePermission(Context context) {
		return checkPermission(context, "android.permission.READ_PHONE_STATE");
	}

	/**
	 * check 'android.permission.WRITE_EXTERNAL_STORAGE' permission.
	 * 
	 * @param context
	 * @return
	 */
	private boolean checkWriteExternalStoragePermission(Context context) {
		return checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
	}

	/**
	 * check 'android.permission.ACCESS_WIFI_STATE' permission.
	 * 
	 * @param context
	 * @return
	 */
	private boolean checkWifiStatePermission(Context context) {
		return checkPermission(context, "android.permission.ACCESS_WIFI_STATE");
	}

	/**
	 * check 'android.permission.ACCESS_NETWORK_STATE' permission.
	 * 
	 * @param context
	 * @return
	 */
	private boolean checkNetworkStatePermission(Context context) {
		return checkPermission(context, "android.permission.ACCESS_NETWORK_STATE");
	}

	/**
	 * check whether the given permission is granted.
	 * 
	 * @param context
	 * @param permission
	 * @return
	 */
	private boolean checkPermission(Context context, String permission) {
		// ContextCompat checks at runtime on Android 6.0 and later, and falls back to the
		// install-time grant on older releases.
		int checkPermission = ContextCompat.checkSelfPermission(context, permission);
		return checkPermission == PackageManager.PERMISSION_GRANTED;
	}

	// =================================== [NETSTATE & STATE] ==================================

	/**
	 * networkstate - connected.
	 * 
	 * @return the connected
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * networkstate - connected set.
	 * 
	 * @param connected
	 *            the connected to set
	 */
	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	/**
	 * storage - storage-exist.
	 * 
	 * @return the storageExist
	 */
	public boolean isStorageExist() {
		return storageExist;
	}

	/**
	 * storage - storage-root.
	 * 
	 * @return the storageRoot
	 */
	public String getStorageRoot() {
		return storageRoot;
	}

	/**
	 * storage - set storage-exist.
	 * 
	 * @param storageExist
	 *            the storageExist to set
	 */
	public void setStorageExist(boolean storageExist) {
		this.storageExist = storageExist;
	}

	/**
	 * storage - set storage-root.
	 * 
	 * @param storageRoot
	 *            the storageRoot to set
	 */
	public void setStorageRoot(String storageRoot) {
		this.storageRoot = storageRoot;
	}

	/**
	 * storage - get sub folder of storage-root.
	 * 
	 * @param sub
	 * @return
	 */
	public String getStorageRoot(String sub) {
		String dir = getStorageRoot();
		// A leading slash on sub is kept as is, and otherwise one is added. For example, "img" and
		// "/img" both give root/img. The folder is created before the path is returned.
		dir = dir + (sub.startsWith("/") ? "" + sub : "/" + sub);
		FileIoUtil.makeFolder(dir);
		return dir;
	}

	/**
	 * storage - get sub folder of vendor storage-path.
	 * 
	 * @param sub
	 * @return
	 */
	public String getStoragePath(String sub) {
		// Same joining rule as getStorageRoot(sub), but under root/vendor.
		String dir = getStorageRoot() + "/" + appVendor;
		dir = dir + (sub.startsWith("/") ? "" + sub : "/" + sub);
		FileIoUtil.makeFolder(dir);
		return dir;
	}

	/**
	 * crash - crash-deal.
	 * 
	 * @return
	 */
	public boolean isCrashDeal() {
		return share_sharepref.getBoolean("crash_deal", false);
	}

	/**
	 * crash - crash-file.
	 * 
	 * @return
	 */
	public String getCrashFile() {
		return share_sharepref.getString("crash_file", null);
	}

	/**
	 * crash - crash-append.
	 * 
	 * @param deal
	 * @param path
	 */
	public void CrashAppend(boolean deal, String path) {
		// The crash flag and file path are written together so getCrashFile matches isCrashDeal.
		// This is called from inside the crash handler callback.
		share_sharepref.setBoolean("crash_deal", deal);
		share_sharepref.setString("crash_file", path);
	}

}
