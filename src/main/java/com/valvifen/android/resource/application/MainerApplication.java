/*
 * Holds the app-wide client state: server addresses, the access token and its expiry, the
 * signed-in user, device and push ids, upload and download task pools, cached video files with
 * their running HTTP calls, and downloaded forum voice messages. post loads the persisted parts
 * from shared preferences, the cache store and the database. It also registers activity callbacks
 * that track whether the app is in the foreground or background. The setters write through to the
 * same stores, so values survive a restart. The pools and caches are ConcurrentHashMaps, so
 * several threads can read and change them.
 */
package com.valvifen.android.resource.application;

import android.net.Uri;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cc.zuv.android.smartfile.SmartFile;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.ios.support.provider.ProviderCallerBatch;
import cc.zuv.lang.StringUtils;
import cc.zuv.utility.CodecUtils;

import com.valvifen.android.resource.MainerConfig;
import com.valvifen.android.resource.persist.CachedFile;
import com.valvifen.android.resource.persist.ForumMsg;
import com.valvifen.android.resource.persist.ForumMsgCache;
import com.valvifen.android.resource.persist.User;
import com.valvifen.android.resource.service.service.LocationService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * 应用程序 : 服务器地址、访问令牌、登录用户、文件传输池、视频缓存等全局信息
 */
public class MainerApplication extends BaseApplication implements MainerConfig {

    /** 分发服务器地址在配置文件中的属性名 */
    private static final String PROPERTY_SERVER_DISP = "server.disp";

    /**
     * Each address falls back to the dispatch URL until setServerURL stores real ones; the get*URL
     * methods append a path without adding a separator.
     */
    private String auth_server_url; // 登录认证服务器
    private String apis_server_url; // 接口服务器
    private String file_server_url; // 文件服务器

    private String token; // 访问令牌
    /**
     * Absolute time in epoch milliseconds, compared with System.currentTimeMillis by
     * isTokenEmpired; 0 always counts as expired.
     */
    private long empire; // 令牌失效时间(毫秒)

    private User user; // 当前用户

    private String deviceCode; // 设备码
    private String pusherClientId; // 推送客户端标识

    private int secondfragment_selectedindex; // 社区子页签

    /**
     * Set by the lifecycle callbacks when an activity starts after all had stopped; cleared by
     * isLifeBack when it is read.
     */
    private boolean lifeBack; // 应用从后台回到前台
    /**
     * Count of started activities minus stopped ones, never left below zero.
     */
    private int activityStarted; // 前台Activity计数
    private boolean background; // 应用曾进入后台

    private OkHttpClient okhttpclient;

    private Map<String, SmartFile> fileUploadPool = new ConcurrentHashMap<String, SmartFile>();
    private Map<String, SmartFile> fileDownloadPool = new ConcurrentHashMap<String, SmartFile>();

    private Map<String, CachedFile> cachedFiles = new ConcurrentHashMap<String, CachedFile>();
    private Map<String, Call> cachedCalls = new ConcurrentHashMap<String, Call>();

    /**
     * Null until forumMsgCaches() first runs and loads it from the database, so read it through
     * that method.
     */
    private Map<Long, ForumMsgCache> forumMsgCaches; // 已下载的聊班语音

    /** 百度定位 */
    public LocationService locationService;

    @Override
    protected void post() {
        super.post();

        log_start("MainerApplication-Post");

        Context context = getApplicationContext();

        /** 服务器地址 : 未经分发时均为分发服务器 */
        String disp = getDispURL("");
        auth_server_url = SharePrefLoad(SHAREPREF_PARAM_AUTH_URL, disp);
        apis_server_url = SharePrefLoad(SHAREPREF_PARAM_APIS_URL, disp);
        file_server_url = SharePrefLoad(SHAREPREF_PARAM_FILE_URL, disp);
        log_info("MainerApplication-Post", "auth=" + auth_server_url + ", apis=" + apis_server_url + ", file=" + file_server_url);

        /** 访问令牌及用户 */
        token = SharePrefLoad(SHAREPREF_PARAM_TOKEN_KEY, (String) null);
        // A missing stored expiry gives 0, so a stored token without an expiry counts as expired.
        empire = SharePrefLoad(SHAREPREF_PARAM_EMPIRE_IN, 0L);
        List<User> users = CacheLoad(CACHE_NAME_USER, User.class);
        if (users != null && users.size() > 0) {
            // The last user in the list is taken; setUser stores a one-element list, so after that
            // there is a single candidate.
            user = users.get(users.size() - 1);
        }

        deviceCode = SharePrefLoad("device_code", (String) null);
        pusherClientId = SharePrefLoad("pusher_clientid", (String) null);

        /** 视频缓存记录 */
        List<CachedFile> files = DbLoad(CachedFile.class);
        if (files != null) {
            for (CachedFile file : files) {
                // Keyed the same way as putCachedFile, so lookups by server URI and catid find the
                // loaded records.
                cachedFiles.put(cachedKey(file.getServeruri(), file.getCatid()), file);
            }
        }

        /** 前后台切换 */
        registerActivityLifecycleCallbacks(lifecyclecallbacks);

        /** 定位服务 */
        locationService = new LocationService(context);

        log_finish("MainerApplication-Post");
    }

    private ActivityLifecycleCallbacks lifecyclecallbacks = new ActivityLifecycleCallbacks() {

        @Override
        public void onActivityStarted(Activity activity) {
            activityStarted++;
            // Example: A starts (count 1), stops (count 0, background true), starts again (count
            // 1, lifeBack true); on first launch background is still false, so lifeBack stays
            // false.
            if (activityStarted == 1 && background) {
                background = false;
                lifeBack = true;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityStarted--;
            // Clamping at zero keeps the count usable if a stop arrives without a matching counted
            // start.
            if (activityStarted <= 0) {
                activityStarted = 0;
                background = true;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /** 应用是否刚从后台回到前台(读取后复位) */
    public boolean isLifeBack() {
        // Read and reset: the first call after a return to the foreground gives true, and later
        // calls give false until the next return.
        boolean back = lifeBack;
        lifeBack = false;
        return back;
    }

    /** 阿里云播放器 : 权限具备后初始 (播放器替身包装系统 MediaPlayer, 无需额外初始) */
    public void init_ali_player() {
        log_info("MainerApplication", "init ali player");
    }

    // ------------------------------------------------------------------ 服务器地址

    /** 分发服务器 : 取自应用配置 */
    public String getDispURL(String path) {
        // The configured dispatch address with the path appended and no separator added; post
        // passes an empty path to get the bare address.
        return PropertyLoad(PROPERTY_SERVER_DISP) + path;
    }

    public String getAuthURL(String path) {
        return auth_server_url + path;
    }

    public String getApisURL(String path) {
        return apis_server_url + path;
    }

    public String getFileURL(String path) {
        return file_server_url + path;
    }

    /** 链接是否在应用自己的服务器(接口、认证)上: 只有这些页面才带上访问令牌 */
    public boolean isAppHost(String url) {
        // A null URL or a URL without a host gives false; hosts are compared ignoring case against
        // the current API and auth addresses.
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && (host.equalsIgnoreCase(Uri.parse(getApisURL("")).getHost())
                || host.equalsIgnoreCase(Uri.parse(getAuthURL("")).getHost()));
    }

    /**
     * Memory and shared preferences are updated together, so post loads these addresses on the
     * next start.
     */
    public void setServerURL(String auth, String apis, String file) {
        auth_server_url = auth;
        apis_server_url = apis;
        file_server_url = file;

        SharePrefSave(SHAREPREF_PARAM_AUTH_URL, auth);
        SharePrefSave(SHAREPREF_PARAM_APIS_URL, apis);
        SharePrefSave(SHAREPREF_PARAM_FILE_URL, file);
    }

    public String getImageURL(String filename) {
        return getImageURL(filename, 0);
    }

    public String getImageURL(String filename, int thumb) {
        // The filename is appended without URL encoding; the one-argument form passes thumb 0.
        return file_server_url + "/file/?filename=" + filename + "&thumb=" + thumb;
    }

    public String getImageURL(String filename, int thumb, int width, int height) {
        return file_server_url + "/file/?filename=" + filename + "&thumb=" + thumb + "&width=" + width + "&height=" + height;
    }

    public String getVideoURL(String filename) {
        return file_server_url + "/file/?filename=" + filename;
    }

    /** 页面地址签名 : host + method + 时间戳及签名参数 */
    public String _urlsign(String host, String method) {
        long timestamp = System.currentTimeMillis();
        // The same timestamp goes into the MD5 input and into the query, so the sign matches that
        // method at that moment.
        String sign = CodecUtils.md5(WS_SIGN_BASE + method + timestamp);
        return host + method + "?verc=" + WS_VERC_BASE + "&timestamp=" + timestamp + "&sign=" + sign;
    }

    // ------------------------------------------------------------------ 网络请求

    /** 带访问令牌的请求对象, 结果类型由调用方的变量类型决定 */
    @SuppressWarnings("rawtypes")
    public ProviderCaller getCaller() {
        return getCaller(true);
    }

    @SuppressWarnings("rawtypes")
    public ProviderCaller getCaller(boolean debug) {
        // Each call builds a new caller with the token as it is now; a later setTokenKey leaves
        // callers already made unchanged.
        return new ProviderCaller(getTokenKey(), debug);
    }

    @SuppressWarnings("rawtypes")
    public ProviderCallerBatch getCallerBatch(boolean debug) {
        return new ProviderCallerBatch(getTokenKey(), debug);
    }

    /**
     * Synchronized so concurrent first calls build a single client; every call returns that
     * instance, with 10 s connect and 30 s read timeouts.
     */
    public synchronized OkHttpClient getOHC() {
        if (okhttpclient == null) {
            okhttpclient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return okhttpclient;
    }

    // ------------------------------------------------------------------ 访问令牌

    public String getTokenKey() {
        return token;
    }

    public void setTokenKey(String _token, long _empire) {
        token = _token;
        empire = _empire;
        // clearTokenKey passes null and 0 here, which makes isTokenEmpired true and isLogin false.
        SharePrefSave(SHAREPREF_PARAM_TOKEN_KEY, _token);
        SharePrefSave(SHAREPREF_PARAM_EMPIRE_IN, _empire);
    }

    public void clearTokenKey() {
        setTokenKey(null, 0L);
    }

    /** 令牌为空或已过失效时间 */
    public boolean isTokenEmpired() {
        // Example: a token with empire one hour ahead is valid; once currentTimeMillis passes
        // empire, or the token is null or empty, it is expired.
        return StringUtils.IsEmpty(token) || empire < System.currentTimeMillis();
    }

    // ------------------------------------------------------------------ 登录用户

    public User getUser_2() {
        return user;
    }

    public long getUserId_2() {
        return user == null ? 0 : user.getUserId();
    }

    public void setUser(User _user) {
        user = _user;
        if (_user != null) {
            // A null user is not saved: memory is cleared, but the cached user stays and post
            // loads it again on the next start.
            CacheSave(CACHE_NAME_USER, Collections.singletonList(_user));
        }
    }

    /** 令牌有效且有用户 */
    public boolean isLogin() {
        return !isTokenEmpired() && user != null;
    }

    /** 手机号密码登录 */
    public boolean isCommonLogin() {
        // isLogin is checked first, so user is non-null when getLoginType is read.
        return isLogin() && user.getLoginType() == 1;
    }

    /** 第三方登录 */
    public boolean isThirdLogin() {
        return isLogin() && user.getLoginType() == 2;
    }

    /** 匿名登录 */
    public boolean isAnonyLogin() {
        return isLogin() && user.getLoginType() == 3;
    }

    public boolean isAgreenPrivacy() {
        return SharePrefLoad("agreen_privacy", false);
    }

    public void setFirstRun(boolean firstrun) {
        SharePrefSave(SHAREPREF_PARAM_FIRST_RUN, firstrun);
    }

    // ------------------------------------------------------------------ 设备与推送

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String code) {
        deviceCode = code;
        SharePrefSave("device_code", code);
    }

    public String getPusherClientId() {
        return pusherClientId;
    }

    public void setPusherClientId(String clientid) {
        pusherClientId = clientid;
        SharePrefSave("pusher_clientid", clientid);
    }

    // ------------------------------------------------------------------ 界面状态

    public int getSecondfragment_selectedindex() {
        return secondfragment_selectedindex;
    }

    public void setSecondfragment_selectedindex(int index) {
        secondfragment_selectedindex = index;
    }

    // ------------------------------------------------------------------ 存储路径

    public String getImageSavePath(Context context, String filename) {
        return getStoragePath(context, "/images") + "/" + filename;
    }

    public String getVideoSavePath(Context context, String filename) {
        return getStoragePath(context, "/videos") + "/" + filename;
    }

    // ------------------------------------------------------------------ 文件上传下载池

    public Map<String, SmartFile> getFileUploadPool() {
        return fileUploadPool;
    }

    public void putFileUpload(SmartFile file) {
        // Keyed by task id, so a file with the same id replaces the earlier entry.
        fileUploadPool.put(file.getTaskId(), file);
    }

    public void removeFileUpload(String taskid) {
        fileUploadPool.remove(taskid);
    }

    public Map<String, SmartFile> getFileDownloadPool() {
        return fileDownloadPool;
    }

    public void putFileDownload(SmartFile file) {
        fileDownloadPool.put(file.getTaskId(), file);
    }

    public void removeFileDownload(String taskid) {
        fileDownloadPool.remove(taskid);
    }

    // ------------------------------------------------------------------ 视频缓存

    private String cachedKey(String serveruri, long catid) {
        // The catid is written before the URI: catid 9 with "v1.mp4" gives "9v1.mp4".
        return catid + serveruri;
    }

    public CachedFile getCachedFile(String serveruri, long catid) {
        return cachedFiles.get(cachedKey(serveruri, catid));
    }

    /** 某一微课(catid)的缓存文件, 按进入列表的时间排序 */
    public List<CachedFile> getCachedFiles(long catid) {
        List<CachedFile> list = new ArrayList<CachedFile>();
        for (CachedFile file : cachedFiles.values()) {
            if (file.getCatid() == catid) {
                list.add(file);
            }
        }
        // Ascending by stamp, oldest first; the result is a new list, so changing it leaves the
        // cache map untouched.
        Collections.sort(list, (a, b) -> Long.compare(a.getStamp(), b.getStamp()));
        return list;
    }

    public void putCachedFile(CachedFile file) {
        cachedFiles.put(cachedKey(file.getServeruri(), file.getCatid()), file);
        // The map entry is set before the record is saved; the save binds the record's id, which
        // the set* updates below rely on to reach the row.
        DbSave(file);
    }

    public void delCachedFile(String serveruri, long catid) {
        CachedFile file = cachedFiles.remove(cachedKey(serveruri, catid));
        if (file != null) {
            // The database row is deleted only when the key was present in the map.
            DbDelete(file);
        }
    }

    public void setCachedFileState(String serveruri, long catid, int state) {
        CachedFile file = getCachedFile(serveruri, catid);
        if (file != null) {
            file.setState(state);
            // An unknown key does nothing; a known file is changed in memory and its row is
            // updated through the same object.
            SmartRecord().update(file);
        }
    }

    public void setCachedFileReach(String serveruri, long catid, long reach) {
        CachedFile file = getCachedFile(serveruri, catid);
        if (file != null) {
            file.setReach(reach);
            SmartRecord().update(file);
        }
    }

    public void setCachedFileTotal(String serveruri, long catid, long total) {
        CachedFile file = getCachedFile(serveruri, catid);
        if (file != null) {
            file.setTotal(total);
            SmartRecord().update(file);
        }
    }

    public Call getCachedCall(CachedFile file) {
        return getCachedCall(file.getServeruri(), file.getCatid());
    }

    public Call getCachedCall(String serveruri, long catid) {
        return cachedCalls.get(cachedKey(serveruri, catid));
    }

    public void putCachedCall(CachedFile file, Call call) {
        // A running call shares its file's cache key, so it can be found, tested or removed by URI
        // and catid alone.
        cachedCalls.put(cachedKey(file.getServeruri(), file.getCatid()), call);
    }

    public boolean containCachedCall(String serveruri, long catid) {
        return cachedCalls.containsKey(cachedKey(serveruri, catid));
    }

    public void delCachedCall(CachedFile file) {
        delCachedCall(file.getServeruri(), file.getCatid());
    }

    public void delCachedCall(String serveruri, long catid) {
        cachedCalls.remove(cachedKey(serveruri, catid));
    }

    // ------------------------------------------------------------------ 聊班语音缓存

    private synchronized Map<Long, ForumMsgCache> forumMsgCaches() {
        // Synchronized so concurrent first callers do not load the table twice; the map is filled
        // before it is returned.
        if (forumMsgCaches == null) {
            forumMsgCaches = new ConcurrentHashMap<Long, ForumMsgCache>();
            List<ForumMsgCache> list = DbLoad(ForumMsgCache.class);
            if (list != null) {
                for (ForumMsgCache cache : list) {
                    forumMsgCaches.put(cache.getMsgid(), cache);
                }
            }
        }
        return forumMsgCaches;
    }

    public ForumMsgCache getDownloadForumMsgById(long msgid) {
        return forumMsgCaches().get(msgid);
    }

    /** 记录语音消息已下载到 localurl */
    public void saveDownloadedForumMsg(ForumMsg msg) {
        ForumMsgCache cache = forumMsgCaches().get(msg.getId());
        if (cache == null) {
            cache = new ForumMsgCache();
            cache.setMsgid(msg.getId());
            cache.setLocalurl(msg.getLocalurl());
            // A new entry is saved to the database before it is put in the map; an existing one
            // only gets the new local URL and an update.
            DbSave(cache);
            forumMsgCaches().put(msg.getId(), cache);
        } else {
            cache.setLocalurl(msg.getLocalurl());
            SmartRecord().update(cache);
        }
    }

    public boolean isMsgReaded(ForumMsg msg) {
        return msg.isreaded();
    }
}
