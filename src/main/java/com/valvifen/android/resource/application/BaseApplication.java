/*
 * Boots the app's shared services and keeps them behind one facade that the rest of the program
 * reaches through this Application instance. onCreate runs four stages in order: prev logs process
 * info, initial builds every service, startup schedules a heartbeat broadcast, and post is a hook
 * subclasses can extend. Within initial, the manifest meta-data read first supplies the vendor,
 * run mode, log flag and database version, and later steps turn these into preference file names,
 * database names and folder paths. The public methods are thin wrappers over the objects built
 * there: an in-memory variable pool, a JSON cache stored through the record database, a database
 * helper, properties, notifications and preferences. Calling any wrapper before onCreate has
 * finished meets null fields.
 */
package com.valvifen.android.resource.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import cc.zuv.android.ZuvConfig;
import cc.zuv.android.application.UDemonApplication;
import cc.zuv.android.crash.CrashCollectListener;
import cc.zuv.android.crash.CrashHandler;
import cc.zuv.android.database.SmartRecord;
import cc.zuv.android.fileio.FileIoUtil;
import cc.zuv.android.fileio.SharePref;
import cc.zuv.android.fileio.StorageUtil;
import cc.zuv.android.manager.ConnMan;
import cc.zuv.android.manager.DevMan;
import cc.zuv.android.manager.SrvMan;
import cc.zuv.android.manager.WifiMan;
import cc.zuv.android.smartcache.Cachable;
import cc.zuv.android.smartcache.impl.CacheDbEntity;
import cc.zuv.android.smartcache.impl.CacheDbMan;
import cc.zuv.android.ui.notifier.NotifierManager;
import cc.zuv.lang.StringUtils;
import cc.zuv.utility.CodecUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.valvifen.android.resource.utility.DeviceUtils;

import io.github.changjiashuai.library.Storage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 应用程序基类 记录用户所需的全局变量信息
 */
public class BaseApplication extends Application implements ZuvConfig {

    /**
     * Every log line goes through this one logger, so the step-tag helpers below only change the
     * level and the bracketed prefix, e.g. "[DemonApplication-Initial-START]".
     */
    private static final Logger logger = LoggerFactory.getLogger(UDemonApplication.class.getSimpleName());

    /**
     * In-memory two-level store: catalog name to a key-sorted map of identity to value. The outer
     * map is concurrent; each inner TreeMap is shared as is, and the pool is lost when the process
     * ends.
     */
    private Map<String, TreeMap<String, Object>> _var_pool_ = new ConcurrentHashMap<>();

    private String appVendor; // 指定应用vendor称
    private int    appVerCode; // 应用版本号
    private String appVerName; // 应用版本名称
    /**
     * appVerMode and appVendor are joined as "vendor.mode" to name both the private preference
     * file and the database file, so changing either value points the app at different stored
     * data.
     */
    private String appVerMode; // 应用的运行模式
    private boolean appLog; // 应用的运行模式下是否记录日志
    private int appDbVer; // 应用数据库版本号
    private String appChannel; // 应用发布渠道
    private String appProps; // 应用属性文件
    private String pusherKey; // 消息推送服务的标识Key
    private int pusherType; // 消息推送服务的类型

    private String androidId; // 设备的Android ID
    private String deviceId; // 设备的唯一标识
    private String macAddress; // 设备网卡的Mac地址

    /**
     * sharepref is the per-vendor, per-mode store behind the SharePrefLoad/Save wrappers;
     * share_sharepref is the fixed file "share", which holds install history and crash markers for
     * every mode.
     */
    private SharePref sharepref;
    private SharePref share_sharepref;

    private NotifierManager notifierman;

    private Properties properties;

    /**
     * Defaults to true and changes only when init_netstate runs with the network-state permission
     * or a caller uses setConnected.
     */
    private boolean connected = true; // 网络是否连接

    private boolean storageExist = false; // 设备Storage是否存在
    private String storageRoot = null; // 存储路径的根目录

    private CacheDbMan cacheman;

    private SmartRecord smartrecord;
    /**
     * Forwards schema upgrades from the record database to on_db_upgrade, so a subclass overrides
     * that method instead of replacing this listener.
     */
    private SmartRecord.DbUpdateListener dbupdatelistener = new SmartRecord.DbUpdateListener() {

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            on_db_upgrade(db, oldVersion, newVersion);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        log_start("DemonApplication");
        Context context = getApplicationContext();

        // The order matters: initial must finish before startup and post, because those and any
        // subclass hook in post may use the services it builds.
        prev(context);
        initial(context);
        startup();
        post();

        log_finish("DemonApplication");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only Glide's memory cache is dropped on low memory; other caches and the variable pool
        // are left as they are.
        on_low_memory();
    }

    /**
     * The one-argument forms pass an empty message, so the output ends with the tab after the tag.
     */
    protected void log_start(String steptag) {
        log_start(steptag, "");
    }

    protected void log_finish(String steptag) {
        log_finish(steptag, "");
    }

    protected void log_start(String steptag, String message) {
        logger.info("[" + steptag + "-START] \t" + message);
    }

    protected void log_finish(String steptag, String message) {
        logger.info("[" + steptag + "-FINISH] \t" + message);
    }

    protected void log_error(String steptag, String message) {
        logger.error("[" + steptag + "-ERROR] \t" + message);
    }

    protected void log_trace(String steptag, String message) {
        logger.trace("[" + steptag + "-DEBUG] \t" + message);
    }

    protected void log_info(String steptag, String message) {
        logger.info("[" + steptag + "-DEBUG] \t" + message);
    }

    protected void log_debug(String steptag, String message) {
        logger.debug("[" + steptag + "-DEBUG] \t" + message);
    }

    /**
     * Only logs the package, pid and process name that SrvMan reports for this pid; nothing is
     * stored.
     */
    private void prev(Context context) {
        log_start("DemonApplication-Prev");

        /** 获取系统进程信息 */
        int processid = android.os.Process.myPid();
        String processname = new SrvMan(context).getProcessName(processid);
        String packagename = getPackageName();
        log_info("DemonApplication-Prev", "Package (" + packagename + ") : Process (" + processid + "-" + processname + ")");

        log_finish("DemonApplication-Prev");
    }

    private void initial(Context context) {
        log_start("DemonApplication-Initial");

        /** 初始信息 */
        log_debug("DemonApplication-Initial", "initial meta info");
        // Must run first: vendor, mode, log flag, database version and property names read here
        // feed every later init step.
        init_metainfo(context);

        /** 加载SharePrefence数据 */
        log_debug("DemonApplication-Initial", "loading share prefence");
        init_sharepref(context);


        /** 加载异常捕获模块 */
        log_debug("DemonApplication-Initial", "initial crash handler");
        // Crash handling is installed before storage, database and cache, so failures in those
        // later steps are already covered.
        init_crashhandler(context);


        /** 加载内存泄露模块 */
        log_debug("DemonApplication-Initial", "initial memleak");
        init_memleak(context);

        /** 获取网络状态 */
        log_debug("DemonApplication-Initial", "initial netstate");
        init_netstate(context);

        /** 加载设备存储 */
        log_debug("DemonApplication-Initial", "initial storage");
        // init_storage sets storageRoot, which init_smartrecord and init_smartcache read next;
        // without the storage permission it stays null.
        init_storage(context);

        /** 加载持久化数据 */
        log_debug("DemonApplication-Initial", "initial smartrecord");
        init_smartrecord(context);

        /** 加载缓存数据 */
        log_debug("DemonApplication-Initial", "initial smartcache");
        // The cache manager is configured with the SmartRecord from the previous step, so these
        // two calls cannot be swapped.
        init_smartcache(context);

        /** 加载消息服务 */
        log_debug("DemonApplication-Initial", "initial notiferman");
        init_notiferman(context);

        /** 加载网络图片服务 */
        log_debug("DemonApplication-Initial", "initial imageloader");
        init_imageloader(context);
        init_picasso(context);
        init_glide(context);

        /** 加载应用配置的属性数据 */
        log_debug("DemonApplication-Initial", "initial properties");
        init_properties(context);

        log_finish("DemonApplication-Initial");
    }

    private void startup() {
        log_start("DemonApplication-Startup");

        Timer timer = new Timer();
        // One-shot task: after 500 ms the Timer thread sends the heartbeat once; nothing repeats
        // it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                log_trace("DemonApplication-Startup", "send heart-beat broadcase");
                Intent intent = new Intent("cc.zuv.android.action.heartbeat.message");
                // FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in packages that are in the stopped
                // state also get this broadcast.
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                sendBroadcast(intent);
            }
        }, 500L);

        log_finish("DemonApplication-Startup");
    }

    /**
     * Hook run last in onCreate, after every service exists; a subclass can override it to add its
     * own startup work.
     */
    protected void post() {
        log_start("DemonApplication-Post");

        log_info("DemonApplication-Post", "post");

        log_finish("DemonApplication-Post");
    }

    protected void on_low_memory() {
        Glide.get(this).clearMemory();

    }

    /**
     * Fills the identity and configuration fields from the device and the manifest's application
     * meta-data.
     */
    private void init_metainfo(Context context) {

        String pkgname = context.getPackageName();

        /** 设置应用基础信息 */
        androidId = new DevMan(context).getAndroidID();
        deviceId = DeviceUtils.getResultDevCode(context);

        Log.i("xxaxx","[deviceId]"+deviceId);

        // The MAC address is read only when ACCESS_WIFI_STATE is granted; otherwise macAddress
        // stays null.
        if(checkWifiStatePermission(context))
            macAddress = new WifiMan(context).getMacAddress();

        /** 获取应用附加信息 */
        try {
            // A missing meta-data bundle makes the first metaData access throw
            // NullPointerException, which the catch below handles together with an unknown
            // package.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pkgname, PackageManager.GET_META_DATA);
            appVerCode = context.getPackageManager().getPackageInfo(pkgname, 0).versionCode;
            appVerName = context.getPackageManager().getPackageInfo(pkgname, 0).versionName;
            appVerMode = appInfo.metaData.getString("ZUV_APP_MODE");
            appVendor = appInfo.metaData.getString("ZUV_APP_VENDOR");
            // Bundle getters return false or 0 for absent keys, so a missing ZUV_APP_DBVER gives
            // database version 0 here without reaching the catch.
            appLog = appInfo.metaData.getBoolean("ZUV_APP_LOG");
            appDbVer = appInfo.metaData.getInt("ZUV_APP_DBVER");
            appChannel = appInfo.metaData.getString("ZUV_APP_CHANNEL");
            appProps = appInfo.metaData.getString("ZUV_APP_PROPS");
            pusherKey = appInfo.metaData.getString("ZUV_APP_PUSHER_KEY");
            pusherType = appInfo.metaData.getInt("ZUV_APP_PUSHER_TYPE");

            log_trace("DemonApplication-Initial", "MetaInfo (" + pkgname + ") : vercode=" + appVerCode + ", vername=" + appVerName + ", verMode=" + appVerMode
                    + ", log=" + appLog + ", dbver=" + appDbVer + ", channel=" + appChannel + ", props=" + appProps);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            logger.error("Could not found package : " + pkgname);

            // Fallback values when meta-data cannot be read, e.g. the preference and database
            // files become "zuv.debug". appProps, appVerCode and appVerName are not set here, so
            // they keep whatever was assigned before the exception.
            appVerMode = "debug";
            appVendor = "zuv";
            appLog = true;
            appDbVer = 0;
            appChannel = "mainer";
            pusherKey = "zuv";
            pusherType = 0;
        }
    }

    private void init_sharepref(Context context) {

        // Keyed by vendor and mode, so debug and release runs on one device keep separate
        // preferences.
        String spfile = appVendor + "." + appVerMode;
        if (sharepref == null)
            sharepref = new SharePref(context, spfile);

        // share SharePreference
        share_sharepref = new SharePref(context, "share", 0);
        // Missing keys give 0, 0 and "", so on a first install the prev_* values saved below are
        // those empty defaults.
        int curr_vercode = share_sharepref.getInt("curr_vercode", 0);
        long curr_insdate = share_sharepref.getLong("curr_insdate", 0);
        String curr_channel = share_sharepref.getString("curr_channel", "");
        // Install history moves only when the version code rises. Example: stored 307 and running
        // 308 copies 307, its date and channel into prev_*, then writes 308 with the current time.
        // Relaunching 308 changes nothing, and a lower version code is not recorded.
        if (curr_vercode < appVerCode) {
            share_sharepref.setInt("curr_vercode", appVerCode);
            share_sharepref.setLong("curr_insdate", System.currentTimeMillis());
            share_sharepref.setString("curr_channel", appChannel);

            share_sharepref.setInt("prev_vercode", curr_vercode);
            share_sharepref.setLong("prev_insdate", curr_insdate);
            share_sharepref.setString("prev_channel", curr_channel);
        }
    }

    public void init_crashhandler(Context context) {
        // Crash reports go to <available root>/<vendor>/crash. This path comes from StorageUtil
        // directly, not from storageRoot, so it does not wait for init_storage.
        String crashDir = StorageUtil.getAvaRoot() + "/" + appVendor + "/crash";
        FileIoUtil.makeFolder(crashDir);

        CrashHandler handler = CrashHandler.instance();
        // When the handler reports a non-empty report path, CrashAppend marks it in the shared
        // "share" preferences so isCrashDeal and getCrashFile can find it on a later launch.
        handler.initial(context,crashDir, new CrashCollectListener() {

            @Override
            public void notifyLogger(String filepath) {
                logger.trace("crash filepath : {}", filepath);
                if (StringUtils.NotEmpty(filepath))
                    CrashAppend(true, filepath);
            }
        });
        // Replaces the process-wide default handler, so every thread without its own handler
        // reports to CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    public void init_memleak(Context context) {
    }

    /**
     * Without ACCESS_NETWORK_STATE the check is skipped and connected keeps its default of true.
     */
    private void init_netstate(Context context) {

        if(checkNetworkStatePermission(context)) {
            /** 初始设备网络状态 */
            ConnMan connman = new ConnMan(context);
            boolean conn = connman.isActiveConnected();
            log_trace("DemonApplication-Initial", "netstate : " + conn);
            setConnected(conn);
        }

    }

    /**
     * Both storage fields keep their defaults, false and null, unless WRITE_EXTERNAL_STORAGE is
     * granted.
     */
    private void init_storage(Context context) {
        if(checkWriteExternalStoragePermission(context)) {

            storageExist = StorageUtil.isExtExist();
            storageRoot = StorageUtil.getAvaRoot();
            log_trace("DemonApplication-Initial", "storage : " + storageExist + "," + storageRoot);
        }
    }

    /**
     * The database file name "vendor.mode" matches the private preference file name. appLog and
     * appDbVer from the meta-data are passed on, and a version change reaches on_db_upgrade
     * through dbupdatelistener.
     */
    private void init_smartrecord(Context context) {
        String dbDir = getStorageRoot() + "/" + appVendor + "/db";
        FileIoUtil.makeFolder(dbDir);
        String dbFile = appVendor + "." + appVerMode;
        smartrecord = SmartRecord.create(context, null, dbFile, appLog, appDbVer, dbupdatelistener);
    }

    /**
     * The folder <storageRoot>/<vendor>/cache/common is created, but the cache entries are stored
     * through the SmartRecord passed to configureCache.
     */
    private void init_smartcache(Context context) {
        String cacheDir = getStorageRoot() + "/" + appVendor + "/cache/common";
        FileIoUtil.makeFolder(cacheDir);

        cacheman = new CacheDbMan();
        cacheman.configureCache(context, smartrecord);
    }


    public void init_notiferman(Context context) {
        notifierman = new NotifierManager(context);
    }

    private void init_imageloader(Context context) {
    }

    private void init_picasso(Context context) {
    }

    private void init_glide(Context context) {
    }

    /**
     * A new Properties object is built on each call, so calling this again discards values loaded
     * before.
     */
    public void init_properties(Context context) {
        properties = new Properties();

        // appProps lists raw-resource base names separated by commas; an empty or null value
        // leaves properties empty.
        if (!StringUtils.IsEmpty(appProps) && appProps.split(",").length > 0) {
            String[] props = appProps.split(",");

            for (String prop : props) {
                // The resource name adds the run mode. Example: appProps "server,push" in mode
                // "release" loads raw/server_release then raw/push_release into one Properties, so
                // a key in both ends with the push_release value.
                int id = getResources().getIdentifier(prop + "_" + appVerMode, "raw", getPackageName());
                try {
                    properties.load(getResources().openRawResource(id));
                } catch (IOException e) {
                    logger.error("Could not find the properties file." + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Creates the catalog map on first use; a second save with the same catalog and identity
     * replaces the earlier value.
     */
    public void VarSave(String catalog, String identity, Object value) {
        TreeMap<String, Object> data = (TreeMap<String, Object>) _var_pool_.get(catalog);
        if (data == null)
            data = new TreeMap<String, Object>();
        data.put(identity, value);
        _var_pool_.put(catalog, data);
    }

    public Object VarLoad(String catalog, String identity) {
        TreeMap<String, Object> data = (TreeMap<String, Object>) _var_pool_.get(catalog);
        return (data == null ? null : data.get(identity));
    }

    /**
     * The default is returned only when the whole catalog is absent; if the catalog exists but
     * lacks the identity, the result is null.
     */
    public Object VarLoad(String catalog, String identity, Object value) {
        TreeMap<String, Object> data = (TreeMap<String, Object>) _var_pool_.get(catalog);
        return (data != null ? data.get(identity) : value);
    }

    /**
     * Returns the value under the greatest identity in String order, not the most recently saved
     * one. Example: with identities "9" and "10", "9" sorts last. An empty or missing catalog
     * gives null.
     */
    public Object VarLoadLast(String catalog) {
        Object value = null;
        TreeMap<String, Object> data = (TreeMap<String, Object>) _var_pool_.get(catalog);
        if (data != null && data.size() > 0) {
            Map.Entry<String, Object> entry = data.lastEntry();
            value = entry.getValue();
        }
        return value;
    }


    /**
     * Returns the live inner map, not a copy, so changes made by the caller show up in later
     * VarLoad calls.
     */
    public TreeMap<String, Object> VarLoad(String catalog) {
        TreeMap<String, Object> data = (TreeMap<String, Object>) _var_pool_.get(catalog);
        return data;
    }

    public boolean VarContain(String catalog, String identity) {
        boolean check = false;
        TreeMap<String, Object> data = (TreeMap<String, Object>) _var_pool_.get(catalog);
        if (data != null) {
            check = data.containsKey(identity);
        }
        return check;
    }

    /**
     * Serialises the object with Gson and stores it unexpired, stamped with the current time and
     * sequence 0. The entity key is built from the catalog and the object's own identity.
     */
    public <T extends Cachable> void CacheSave(String catalog, T object) {
        String identity = object.getIdentity();
        CacheDbEntity entity = new CacheDbEntity();
        entity.setKey(catalog, identity);
        entity.setValue(new Gson().toJson(object));
        entity.setEmpired(false);
        entity.setTimestamp(System.currentTimeMillis());
        entity.setSequence(0);
        cacheman.put(entity);
    }

    /**
     * A null or empty list does nothing at all, so it cannot be used to clear a catalog. A
     * non-empty list replaces the whole catalog: it is cleared first, so entries absent from the
     * new list are gone.
     */
    public <T extends Cachable> void CacheSave(String catalog, List<T> objects) {

        if (objects != null && objects.size() > 0) {
            /** 出现覆写操作，先清理Catalog数据 */
            cacheman.clear(catalog);
            /** 再进行数据的缓存保存 */
            int size = objects.size();
            for (int i = 0; i < size; i++) {
                T object = objects.get(i);
                String identity = object.getIdentity();

                CacheDbEntity entity = new CacheDbEntity();
                entity.setKey(catalog, identity);
                entity.setValue(new Gson().toJson(object));
                entity.setEmpired(false);
                entity.setTimestamp(System.currentTimeMillis());
                // The list index is saved as the sequence, so position 0, 1, 2… records the order
                // in which the caller passed the items.
                entity.setSequence(i);
                cacheman.put(entity);
            }
        }
    }

    /**
     * Entries with a null value are skipped. The rest are decoded into clazz in the order
     * getCatalog returns them, and an empty list comes back rather than null when nothing is
     * found.
     */
    public <T extends Cachable> List<T> CacheLoad(String catalog, Class<T> clazz) {
        List<T> data = new ArrayList<T>();
        List<CacheDbEntity> entities = cacheman.getCatalog(catalog);

        if (entities != null && entities.size() > 0) {
            for (CacheDbEntity entity : entities) {
                if (entity.getValue() != null) {
                    String value = entity.getValue();
                    T object = new Gson().fromJson(value, clazz);
                    data.add(object);
                }
            }
        }
        return data;
    }

    public <T extends Cachable> T CacheLoad(String catalog, String identity, Class<T> clazz) {
        T back = null;
        // The lookup key is the MD5 of catalog, a hyphen and identity. Example: catalog "news" and
        // identity "42" look up md5("news-42"). A missing entry or a null value gives null.
        String prekey = catalog + "-" + identity;
        String key = CodecUtils.md5(prekey);
        CacheDbEntity entity = cacheman.get(key);
        if (entity != null && entity.getValue() != null) {
            String value = entity.getValue();
            back = new Gson().fromJson(value, clazz);
        }
        return back;
    }

    /**
     * Uses the same MD5 of "catalog-identity" as the single CacheLoad, so the two agree on which
     * entries exist.
     */
    public boolean CacheContain(String catalog, String identity) {
        boolean back = false;
        String prekey = catalog + "-" + identity;
        String key = CodecUtils.md5(prekey);
        back = cacheman.contain(key);
        return back;
    }

    /**
     * Before init_properties has run, both forms return null, even when a default is given.
     */
    public String PropertyLoad(String name, String defaultValue) {
        return properties == null ? null : properties.getProperty(name, defaultValue);
    }

    public String PropertyLoad(String name) {
        return properties == null ? null : properties.getProperty(name);
    }

    /**
     * Every notifier method delegates to the NotifierManager created in initial, so they are
     * usable only after onCreate. The settings methods below change that one shared manager.
     */
    public void notifierShow(int notifierid, Intent intent, String title, String text, String ticker, String info) {
        notifierman.notify(notifierid, intent, title, text, ticker, info);
    }

    public void notifierShow(Intent intent, String title, String text, String ticker, String info) {
        notifierman.notify(intent, title, text, ticker, info);
    }

    public void notifierShow(Intent intent, String title, String text, String ticker) {
        notifierman.notify(intent, title, text, ticker);
    }

    public void notifierShow(Intent intent, String title, String text) {
        notifierman.notify(intent, title, text);
    }

    public void notifierCancel(int notifierid) {
        notifierman.cancel(notifierid);
    }

    public void notifierCancelAll() {
        notifierman.cancelAll();
    }

    public void notifierSessionKey(String key) {
        notifierman.setSessionKey(key);
    }

    public int notifierIdFromKey(String key) {
        return notifierman.getNotifieridBySession(key);
    }

    public void notifierSmallIcon(int resid) {
        notifierman.setSmallIcon(resid);
    }

    public void notifierLargeIcon(Bitmap bmp) {
        notifierman.setLargeIcon(bmp);
    }

    public void notifierUseVibra(boolean vibra) {
        notifierman.setUseVibra(vibra);
    }

    public void notifierSoundUri(Uri uri) {
        notifierman.setSoundUri(uri);
    }

    public void notifierAutoCancel(boolean auto) {
        notifierman.setAutoCancel(auto);
    }

    /**
     * Exposes the shared SmartRecord; the Db* wrappers below call it directly and pass where,
     * order and limit strings through unchanged.
     */
    public SmartRecord SmartRecord() {
        return smartrecord;
    }

    public void DbSave(Object entity) {
        smartrecord.save(entity);
    }

    public void DbSave(Class<?> clazz, String setter, String where) {
        smartrecord.update(clazz, setter, where);
    }

    public void DbDelete(Object entity) {
        smartrecord.delete(entity);
    }

    public void DbDelete(Class<?> clazz) {
        smartrecord.deleteAll(clazz);
    }

    public void DbDrop(Class<?> clazz, String where) {
        smartrecord.deleteByWhere(clazz, where);
    }

    public <T> List<T> DbLoad(Class<T> clazz) {
        return smartrecord.findAll(clazz);
    }

    public <T> List<T> DbLoad(Class<T> clazz, String where, String order) {
        return smartrecord.findAllByWhere(clazz, where, order);
    }

    public <T> List<T> DbLoad(Class<T> clazz, String where, String order, String limit) {
        return smartrecord.findAllByWhere(clazz, where, order, limit);
    }

    public <T> List<T> DbLoadOrder(Class<T> clazz, String order) {
        return smartrecord.findAll(clazz, order);
    }

    public <T> List<T> DbLoadWhere(Class<T> clazz, String where) {
        return smartrecord.findAllByWhere(clazz, where);
    }

    /**
     * Default upgrade only logs the two versions; a subclass overrides it to migrate tables when
     * ZUV_APP_DBVER rises.
     */
    protected void on_db_upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logger.trace("oldVersion=" + oldVersion + ", newVersion=" + newVersion);
    }

    /**
     * 获取PrevVerCode
     */
    public int SharePrefLoadPrevVerCode() {
        // Reads the history written by init_sharepref; 0 means no earlier version code was
        // recorded, e.g. a first install.
        int prev_vercode = share_sharepref.getInt("prev_vercode", 0);
        return prev_vercode;
    }

    /**
     * 获取PrevInsDate
     */
    public long SharePrefLoadPrevInsDate() {
        long prev_insdate = share_sharepref.getLong("prev_insdate", 0L);
        return prev_insdate;
    }

    /**
     * 获取SharePref Boolean
     */
    public boolean SharePrefLoad(String name, boolean value) {
        boolean back = sharepref.getBoolean(name, value);
        return back;
    }

    /**
     * 保存SharePref Boolean
     */
    public void SharePrefSave(String name, boolean value) {
        // Each save is its own begin/commit pair on the SharePref wrapper, so one call writes one
        // key.
        sharepref.trans_begin();
        sharepref.setBoolean(name, value);
        sharepref.trans_commit();
    }

    /**
     * 获取SharePref String
     */
    public String SharePrefLoad(String name, String value) {
        String back = sharepref.getString(name, value);
        return back;
    }

    /**
     * 保存SharePref String
     */
    public void SharePrefSave(String name, String value) {
        sharepref.trans_begin();
        sharepref.setString(name, value);
        sharepref.trans_commit();
    }

    /**
     * 获取SharePref Int
     */
    public int SharePrefLoad(String name, int value) {
        int back = sharepref.getInt(name, value);
        return back;
    }

    /**
     * 保存SharePref Int
     */
    public void SharePrefSave(String name, int value) {
        sharepref.trans_begin();
        sharepref.setInt(name, value);
        sharepref.trans_commit();
    }

    /**
     * 获取SharePref Long
     */
    public long SharePrefLoad(String name, long value) {
        long back = sharepref.getLong(name, value);
        return back;
    }

    /**
     * 保存SharePref Long
     */
    public void SharePrefSave(String name, long value) {
        sharepref.trans_begin();
        sharepref.setLong(name, value);
        sharepref.trans_commit();
    }

    /**
     * 获取SharePref Float
     */
    public float SharePrefLoad(String name, float value) {
        float back = sharepref.getFloat(name, value);
        return back;
    }

    /**
     * 保存SharePref Float
     */
    public void SharePrefSave(String name, float value) {
        sharepref.trans_begin();
        sharepref.setFloat(name, value);
        sharepref.trans_commit();
    }

    public String getAppVendor() {
        return appVendor;
    }

    public int getAppVerCode() {
        return appVerCode;
    }

    public String getAppVerName() {
        return appVerName;
    }

    public String getAppVerMode() {
        return appVerMode;
    }

    public boolean isAppLog() {
        return appLog;
    }

    public int getAppDbVer() {
        return appDbVer;
    }

    public String getAppChannel() {
        return appChannel;
    }

    /**
     * Returns the code DeviceUtils.getResultDevCode produced during init_metainfo, not the
     * ANDROID_ID, which getAndroidId returns.
     */
    public String getDeviceId_2() {
        return deviceId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getPusherKey() {
        return pusherKey;
    }

    public int getPusherType() {
        return pusherType;
    }

    private boolean checkPhoneStatePermission(Context context){
        return checkPermission(context, "android.permission.READ_PHONE_STATE");
    }

    private boolean checkWriteExternalStoragePermission(Context context){
        return checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private boolean checkWifiStatePermission(Context context){
        return checkPermission(context, "android.permission.ACCESS_WIFI_STATE");
    }

    private boolean checkNetworkStatePermission(Context context){
        return checkPermission(context, "android.permission.ACCESS_NETWORK_STATE");
    }

    /**
     * All permission checks go through ContextCompat.checkSelfPermission and count only
     * PERMISSION_GRANTED as true.
     */
    private boolean checkPermission(Context context, String permission){
        int checkPermission = ContextCompat.checkSelfPermission(context, permission);
        return checkPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A cached flag, set once during startup or by setConnected; it is not refreshed when the
     * network changes.
     */
    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean _connected) {
        connected = _connected;
    }

    public boolean isStorageExist() {
        return storageExist;
    }

    public String getStorageRoot() {
        return storageRoot;
    }

    public void setStorageExist(boolean exist) {
        storageExist = exist;
    }

    public void setStorageRoot(String root) {
        storageRoot = root;
    }

    /** 取得某一个子目录的根目录路径 */
    public String getStorageRoot(String sub) {
        // A leading slash is added if missing, so "img" and "/img" both give <root>/img, and the
        // folder is created before the path is returned.
        String dir = getStorageRoot();
        dir += (sub.startsWith("/") ? sub : ("/" + sub));
        FileIoUtil.makeFolder(dir);
        return dir;
    }

    /** 取得缓存路径 */
    public String getStoragePath(Context context, String sub) {
        File fileRootDir = Storage.InternalStorage.getFilesDir(context);

        // The sub path is appended to the internal files directory with no separator added, so
        // callers pass it with a leading slash, e.g. "/cache" gives <files dir>/cache.
        String filePath = fileRootDir + sub;
        FileIoUtil.makeFolder(filePath);
        return filePath;
    }

    /** 查看是否有闪退报告 */
    public boolean isCrashDeal() {
        // Set by CrashAppend when the crash handler reports a file; it defaults to false when no
        // crash was recorded.
        boolean deal = share_sharepref.getBoolean("crash_deal", false);
        return deal;
    }

    /** 取得闪退报告文件路径 */
    public String getCrashFile() {
        String path = share_sharepref.getString("crash_file", null);
        return path;
    }

    /**
     * Writes both keys straight to the shared "share" file; passing false with a path clears the
     * crash flag but keeps that path for getCrashFile.
     */
    public void CrashAppend(boolean deal, String path) {
        share_sharepref.setBoolean("crash_deal", deal);
        share_sharepref.setString("crash_file", path);
    }
}
