/*
 * Gathers string and int constants for an Android framework layer: run modes and channel values,
 * and the key names for app properties, mode, channel, vendor, database version, log flag and push
 * settings. It also holds event names with their extra keys, lifecycle step tags, keys in the
 * "share" preferences file, push intent actions and extras, and storage subpaths. Nothing here
 * holds state or runs logic. Values matter only where senders and receivers agree on the same
 * string, so changing one changes it for both sides at once.
 */
package cc.zuv.android;

/**
 * 系统默认配置定义
 */
public interface ZuvConfig {
	/**
	 * 应用模式-debug
	 */
	String APP_MODE_DEBUG = "debug";
	/**
	 * 应用模式-release
	 */
	String APP_MODE_RELEASE = "release";
	/**
	 * APP渠道属性-mainer
	 */
	String APP_CHANNEL_MAINER = "mainer";
	/**
	 * APP渠道属性-tecent
	 */
	String APP_CHANNEL_TECENT = "tecent";
	/**
	 * APP渠道属性-baidu
	 */
	String APP_CHANNEL_BAIDU = "baidu";

	/**
	 * 制造商编码
	 */
	String VENDOR_ZUV = "zuv";
	/**
	 * 魔术编码-设备号
	 */
	String MAGICCODE_NAME_DEVICE_ID = "_$zuvcode_";
	/**
	 * 魔术编码-应用属性名称
	 */
	String META_ZUV_APP_PROPS = "ZUV_APP_PROPS";
	/**
	 * 魔术编码-应用运行模式名称
	 */
	String META_ZUV_APP_MODE = "ZUV_APP_MODE";
	/**
	 * 魔术编码-应用分发渠道名称
	 */
	String META_ZUV_APP_CHANNEL = "ZUV_APP_CHANNEL";
	/**
	 * 魔术编码-应用制造商名称
	 */
	String META_ZUV_APP_VENDOR = "ZUV_APP_VENDOR";
	/**
	 * 魔术编码-应用数据库版本名称
	 */
	String META_ZUV_APP_DBVER = "ZUV_APP_DBVER";
	/**
	 * 魔术编码-应用日志标记名称
	 */
	String META_ZUV_APP_LOG = "ZUV_APP_LOG";
	/**
	 * 魔术编码-推送类型
	 */
	String META_ZUV_APP_PUSHERTYPE = "ZUV_APP_PUSHER_TYPE";
	/**
	 * 魔术编码-应用推送KEY
	 */
	String META_ZUV_APP_PUSHERKEY = "ZUV_APP_PUSHER_KEY";

	/**
	 * 应用启动事件消息编码
	 */
	String EVENT_APP_LAUNCH = "EVENT_APP_LAUNCH";
	/**
	 * 应用退出事件消息编码
	 */
	String EVENT_APP_QUIT = "EVENT_APP_QUIT";

	/**
	 * 事件-手机,空闲
	 */
	String EVENT_PHONE_IDLE = "EVENT_PHONE_IDLE";
	/**
	 * 事件-手机,呼入
	 */
	String EVENT_PHONE_RINGING = "EVENT_PHONE_RINGING";
	/**
	 * 事件-手机,通话
	 */
	String EVENT_PHONE_OFFHOOK = "EVENT_PHONE_OFFHOOK";

	/**
	 * 事件-网络可用
	 */
	String EVENT_NET_CONNECT = "EVENT_NET_CONNECT";
	/**
	 * 事件-网络不可用
	 */
	String EVENT_NET_DISCONN = "EVENT_NET_DISCONN";

	/**
	 * 事件数据-Wifi可用性
	 */
	String EVENT_EXTRA_NAME_WIFI = "WIFI";
	/**
	 * 事件数据-Mobile可用性
	 */
	String EVENT_EXTRA_NAME_MOBILE = "MOBILE";

	/**
	 * 事件-数据网络可用
	 */
	String EVENT_DATA_CONNECT = "EVENT_DATA_CONNECT";
	/**
	 * 事件-数据网络不可用
	 */
	String EVENT_DATA_DISCONN = "EVENT_DATA_DISCONN";

	/**
	 * 事件-系统电池低电量
	 */
	String EVENT_SYS_LOWBAT = "EVENT_SYS_LOWBAT";
	/**
	 * 事件数据-电量
	 */
	String EVENT_EXTRA_NAME_BATVAL = "BATVAL";
	/**
	 * 事件-系统心跳
	 */
	String EVENT_SYS_HEARTBEAT = "EVENT_SYS_HEARTBEAT";

	/**
	 * 事件管理-进度条标识
	 */
	String EVENT_STEPTAG_DEBUG = "-DEBUG";
	/**
	 * Like EVENT_STEPTAG_DEBUG, these suffixes start with a hyphen, so appending one to a step tag
	 * adds a segment: EVENT_STEPTAG_APP_STARTUP + EVENT_STEPTAG_START gives
	 * "DemonApplication-Startup-START".
	 */
	String EVENT_STEPTAG_START = "-START";
	String EVENT_STEPTAG_FINISH = "-FINISH";
	String EVENT_STEPTAG_ERROR = "-ERROR";
	/**
	 * 事件管理-守护应用操作
	 */
	String EVENT_STEPTAG_APP = "DemonApplication";
	/**
	 * Application step tags are the base tag plus one hyphenated segment, so this one is
	 * "DemonApplication-Startup". Changing EVENT_STEPTAG_APP renames all four at once.
	 */
	String EVENT_STEPTAG_APP_STARTUP = EVENT_STEPTAG_APP + "-Startup";
	String EVENT_STEPTAG_APP_PREV = EVENT_STEPTAG_APP + "-Prev";
	String EVENT_STEPTAG_APP_POST = EVENT_STEPTAG_APP + "-Post";
	String EVENT_STEPTAG_APP_INITIAL = EVENT_STEPTAG_APP + "-Initial";
	/**
	 * 事件管理-守护程序操作
	 */
	String EVENT_STEPTAG_SRV = "DemonService";
	/**
	 * Service step tags form a path: Create and Destroy hang off the base, and Startup, Initial
	 * and Register nest under Create, giving for example "DemonService-Create-Register".
	 */
	String EVENT_STEPTAG_SRV_CONSTRUCT = EVENT_STEPTAG_SRV + "-Construct";
	String EVENT_STEPTAG_SRV_CREATE = EVENT_STEPTAG_SRV + "-Create";
	String EVENT_STEPTAG_SRV_STARTUP = EVENT_STEPTAG_SRV_CREATE + "-Startup";
	String EVENT_STEPTAG_SRV_INITIAL = EVENT_STEPTAG_SRV_CREATE + "-Initial";
	String EVENT_STEPTAG_SRV_REGISTER = EVENT_STEPTAG_SRV_CREATE + "-Register";
	/**
	 * Unregist, SelfRestart and Shutdown nest under Destroy, so EVENT_STEPTAG_SRV_SHUTDOWN is
	 * "DemonService-Destroy-Shutdown". A startsWith test on the Destroy tag matches all three as
	 * well as Destroy itself.
	 */
	String EVENT_STEPTAG_SRV_DESTROY = EVENT_STEPTAG_SRV + "-Destroy";
	String EVENT_STEPTAG_SRV_UNREGIST = EVENT_STEPTAG_SRV_DESTROY + "-Unregist";
	String EVENT_STEPTAG_SRV_SELFRESTART = EVENT_STEPTAG_SRV_DESTROY
			+ "-SelfRestart";
	String EVENT_STEPTAG_SRV_SHUTDOWN = EVENT_STEPTAG_SRV_DESTROY + "-Shutdown";
	/**
	 * Built from the base tag rather than from Destroy, so it reads "DemonService-Restart" and,
	 * unlike SelfRestart, is not matched by a prefix test on the Destroy tag.
	 */
	String EVENT_STEPTAG_SRV_RESTART = EVENT_STEPTAG_SRV + "-Restart";
	/**
	 * 数据存储-SHARE设置文件
	 */
	String SHAREPERF_FILENAME = "share";
	/**
	 * Key names inside the preferences file named by SHAREPERF_FILENAME. Channel, version code and
	 * install date each have a curr_ and a prev_ key, so a current and a previous value are stored
	 * under separate names.
	 */
	String SHAREPERF_NAME_DEVICE_ID = "device_id";
	String SHAREPERF_NAME_CURR_CHANNEL = "curr_channel";
	String SHAREPERF_NAME_CURR_VERCODE = "curr_vercode";
	String SHAREPERF_NAME_CURR_INSDATE = "curr_insdate";
	String SHAREPERF_NAME_CRASH_DEAL = "crash_deal";
	String SHAREPERF_NAME_CRASH_FILE = "crash_file";
	String SHAREPERF_NAME_PREV_CHANNEL = "prev_channel";
	String SHAREPERF_NAME_PREV_VERCODE = "prev_vercode";
	String SHAREPERF_NAME_PREV_INSDATE = "prev_insdate";

	/**
	 * 推送消息
	 */
	String PUSHER_MESSAGE = "cc.zuv.android.pusher.message";
	/**
	 * Message type codes 10 to 12 for common, kick-off and system-operation pushes. They do not
	 * overlap the provider codes 0 to 2 below, so a value from one set cannot equal one from the
	 * other.
	 */
	int PUSHER_MESSAGE_TYPE_COMMON = 10;
	int PUSHER_MESSAGE_TYPE_KICKOFF = 11;
	int PUSHER_MESSAGE_TYPE_SYSOPER = 12;
	/**
	 * 推送Intent-数据类型
	 */
	String PUSHER_EXTRA_NAME_TYPE = "cc.zuv.android.pusher.extra.type";
	String PUSHER_EXTRA_NAME_APPKEY = "cc.zuv.android.pusher.extra.appkey";
	/**
	 * 推送Intent-数据目标
	 */
	String PUSHER_EXTRA_NAME_DISTIN = "cc.zuv.android.pusher.extra.distin";
	/**
	 * 推送Intent-数据来源
	 */
	String PUSHER_EXTRA_NAME_SOURCE = "cc.zuv.android.pusher.extra.source";
	/**
	 * 推送Intent-数据内容
	 */
	String PUSHER_EXTRA_NAME_DATA = "cc.zuv.android.pusher.extra.data";

	/**
	 * Provider codes for common, JPush and Getui push. The common type is 0, which is also the
	 * value of an int field that was never set.
	 */
	int PUSHER_TYPE_COMMON = 0;
	int PUSHER_TYPE_JPUSH = 1;
	int PUSHER_TYPE_GETUI = 2;

	// 守护程序-接收请求的权限
	String PERMISSION_PUSHER_SERVICE_MESSAGE = "cc.zuv.android.permission.PUSHER_BROADCAST_PERMISSION";
	// 守护程序-接收请求信息
	String ACTION_PUSHER_SERVICE_MESSAGE = "cc.zuv.android.action.pusherservice.message";
	// 守护程序-接收心跳信息
	String ACTION_HEART_BEAT_MESSAGE = "cc.zuv.android.action.heartbeat.message";
	// 守护程序或应用间基本请求信息
	String ACTION_DEMON_SERVICE_MESSAGE = "cc.zuv.android.action.demonservice.message";

	/**
	 * 存储目录-缓存目录
	 */
	String CACHE_COMMON_PATH = "/cache/common";
	/**
	 * Like CACHE_COMMON_PATH, each subpath here and below begins with a slash and has none at the
	 * end, so base + CACHE_IMAGES_PATH yields base + "/cache/images" with no extra separator.
	 */
	String CACHE_IMAGES_PATH = "/cache/images";
	String CACHE_AUDIOS_PATH = "/cache/audios";
	String CACHE_VIDEOS_PATH = "/cache/videos";
	/**
	 * 存储目录-用户目录
	 */
	String USER_PATH = "/usr";
	/**
	 * 存储目录-崩溃目录
	 */
	String CRASH_PATH = "/crash";
	/**
	 * 存储目录-更新目录
	 */
	String UPDATE_PATH = "/update";
	/**
	 * 存储目录-数据库目录
	 */
	String DB_PATH = "/db";
}
