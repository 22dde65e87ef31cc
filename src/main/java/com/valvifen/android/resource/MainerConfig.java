/*
 * Declares the app's shared constants as implicit public static final fields of an interface, so
 * any class that implements it or names it reads the same keys, codes and limits; it extends
 * ZuvERRCode, so implementers also inherit that interface's members. Groups cover preference and
 * cache names, intent-extra and broadcast-action strings, request and handler codes, enum-like
 * integer sets for resource, jump, statistic and state types, web-scheme command words, and size,
 * timeout and compression limits. Integer codes are unique only inside their own group, and the
 * same number recurs across groups, so a value has meaning only next to the field it came from.
 * Primitive and String fields set from constant expressions are inlined by the Java compiler into
 * the classes that use them, so changing one needs those classes recompiled.
 */
package com.valvifen.android.resource;

import cc.zuv.android.ZuvERRCode;

/**
 *
 * APP基本常量
 */
public interface MainerConfig extends ZuvERRCode {

    /**
     * Each of these four is a preference key; the URLs and token are stored and read under these
     * names, not held in these fields.
     */
    public String SHAREPREF_PARAM_AUTH_URL = "auth_url";// 三方登陆URL+端口
    public String SHAREPREF_PARAM_APIS_URL = "apis_url";// 接口URL+端口
    public String SHAREPREF_PARAM_FILE_URL = "file_url";// 文件URL+端口
    public String SHAREPREF_PARAM_TOKEN_KEY = "token_key";// 用户登录TOKEN

    public String SHAREPREF_PARAM_FIRST_RUN = "first_run";
    public String SHAREPREF_PARAM_EMPIRE_IN = "empire_in";


    /**
     * Third-party type identifiers are upper-case strings, so a String.equals match against them
     * is case-sensitive and must use the same case.
     */
    public String THIRD_TYPE_NONE = "NONE";// 无第三方
    public String THIRD_TYPE_TECENT_WEIXIN = "WEIXIN";// 第三方： 微信
    public String THIRD_TYPE_SINA_WEIBO = "WEIBO";// 第三方： 微博
    public String THIRD_TYPE_TECENT_QQ = "QQ";// 第三方 ：QQ

    /**
     * Codes 1 to 4 cover picture, video and photo results plus one request code;
     * REQUEST_CODE_CHOOSE_IMGS further down is also 1, the same number as the picture result code.
     */
    public int ACTIVITY_RESULT_CODE_PIC_CHOOSE = 1;// 图片选择:1
    public int ACTIVITY_RESULT_CODE_VIDEO_CHOOSE = 2;// 视频选择:2
    public int ACTIVITY_RESULT_CODE_TAKPHOTO_CHOOSE = 3;// 拍照:3
    public int ACTIVITY_REQUEST_CODE_CHOOSE = 4;// 选择请求码:4


    // API service http code
    public int API_ERRCODE_SUCCESS = 0;
    /**
     * Success pairs code 0 with its message and code 1006 pairs with the session-expired message;
     * each message string is Chinese text kept beside its code.
     */
    public String API_ERRMSG_SUCCESS = "执行成功";
    public int API_ERRCODE_TOKEN_INVALID = 1006;
    public String API_ERRMSG_TOKEN_INVALID = "会话失效";

    /**
     * Eight bytes, every one 0xFE; as an array it is a single shared instance that every
     * implementer reaches through the same field.
     */
    public byte[] COMMON_MARKS = new byte[] {
            (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE,
            (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE
    };

    /**
     * 微信支付返回对象
     */
    public int REQUEST_CODE_PAYMENT = 1010;
    /**
     * Payment outcome codes run 65 to 67 in the order success, failure, cancel.
     */
    public int ERRCODE_PAY_SUCCESS = 65;
    public int ERRCODE_PAY_FAILURE = 66;
    public int ERRCODE_PAY_CANCEL = 67;
    public String WX_PAY_APPID = "YOUR_WX_PAY_APPID";


    /**
     * Preference names here are wrapped in underscores and the cache names below share a
     * _CACHE_CATALOG_ prefix; only CACHE_NAME_USER ends with an underscore, so text appended to it
     * stays separated.
     */
    public String SPREF_NAME_CONFIG_PAGEVER = "_SPREF_CONFIG_PAGEVER_";
    public String SPREF_NAME_HOTDOT_COMMON = "_SPREF_HOTDOT_COMMON_";
    public String SPREF_NAME_HOTDOT_SUBSCRIBE = "_SPREF_HOTDOT_SUBSCRIBE_";
    public String SPREF_NAME_HOTDOT_CHATROOM_ADDED = "_SPREF_HOTDOT_CHATROOM_ADDED_";
    public String SPREF_NAME_HOTDOT_CHATROOM_OPENING = "_SPREF_HOTDOT_CHATROOM_OPENING_";
    public String SPREF_NAME_ADVERT_UPDATETIME = "_SPREF_NAME_ADVERT_UPDATETIME_";
    public String SPREF_NAME_LOCATION_UPDATETIME = "_SPREF_NAME_LOCATION_UPDATETIME_";
    public String CACHE_NAME_INDEX_CATALOGO = "_CACHE_CATALOG_CATA";
    public String CACHE_NAME_INDEX_BANNER = "_CACHE_CATALOG_BANNER";
    public String CACHE_NAME_INDEX_RESOURCE = "_CACHE_CATALOG_RESOURCE";
    public String CACHE_NAME_DISCOVER = "_CACHE_CATALOG_DISCOVER";
    public String CACHE_NAME_USER = "_CACHE_CATALOG_USER_";


    /**
     * Favourite origins use 1 and 2, and TAG_FROM_RES and TAG_FROM_RES_LIST below use 0 and 3, so
     * the four origin codes do not collide.
     */
    public int TAG_FROM_FAV_INDEX = 1;
    public int TAG_FROM_FAV_DIR = 2;
    public String TAG_FAVORITE_DIR_ID = "fav_dir_id";
    public String TAG_FAVORITE_DIR_NAME = "fav_dir_name";
    public String TAG_FAVORITE_DIRS_IDENTITY = "fav_dirs_identity";
    public String TAG_FAVORITE_DIRS = "fav_dirs";
    public String TAG_FAVORITE_FROM = "fav_from";
    public String TAG_IS_FIRST_OPEN_FAVORITE = "is_first_open_favorite";


    public int TAG_FROM_RES_LIST = 3;
    public int TAG_FROM_RES = 0;
    public String TAG_MESS_LOCAL_ID = "mess_local_id";
    public String TAG_USER_NICK = "user_nick";
    public String TAG_USER_LOGO = "user_logo_url";
    public String TAG_TO_CHAT_USER_NAME = "to_chat_user_name";

/**
 * AFTER is 1 and BEFORE is 2; no zero value is defined, so a default-initialised int matches
 * neither flag.
 */
public int TAG_POLL_FLAG_AFTER = 1;
    public int TAG_POLL_FLAG_BEFORE = 2;


    /**
     * TAG_RESOURCE_ID uses the key res_id, while TAG_RES_ID and TAG_PAYMENT_RESID below both use
     * resid; those two name the same key, so putting one into a shared Bundle overwrites the
     * other.
     */
    public String TAG_RESOURCE_ID = "res_id";
    public String TAG_RESOURCE_FILTER = "res_resource_filter";
    public String TAG_RESOURCE_GRADE = "res_resource_grade";
    public String TAG_RESOURCE_CAT_ID = "res_type_cat_id";
    public String TAG_RESOURCE_CAT_NAME = "res_type_cat_name";
    public String TAG_RESOURCE_CAT_IS_HAS_GRADE = "res_type_cat_is_has_grade";
    public String TAG_RESOURCE_CAT_FORM = "res_type_from";
    public String TAG_RESOURCE_CAT_SUB_CAT_NAME = "res_cat_sub_cat_name";
    public String TAG_RESOURCE_CAT_SUB_CAT_ID = "res_cat_sub_cat_id";

    public String TAG_RESOURCE_SEARCH_KEY = "res_search_key";
    public String TAG_RESOURCE_SEARCH_WORDSRC = "res_search_wordsrc";
    public String TAG_RESOURCE_SEARCH_FIRSTSID = "res_search_firstsid";
    public String TAG_RESOURCE_SEARCH_HISTORY_WORDS_RES = "res_search_his_word_res";
    public String TAG_RESOURCE_SEARCH_HISTORY_WORDS_REL = "res_search_his_word_rel";

    public String TAG_RES_SHOW_STYLE = "showstyle";
    public String TAG_RES_DOC_TYPE = "doctype";
    public String TAG_RES_ID = "resid";
    public String TAG_RES_TITLE = "restitle";
    public String TAG_RES_ICON_FILE = "resiconfile";
    public String TAG_IMGS_VIEWER = "imgs";// 图片查看
    public String TAG_IMGS_VIEWER_INDEX = "index";// 图片查看

    public String TAG_WEIKE_ID = "weike_id";

    public String TAG_WEIKE_EXAM_PAPERID = "_weike_exam_pageid_";
    public String TAG_FONT_SIZE = "font_size";

    public String TAG_PAYMENT_RESTYPE = "restype";
    public String TAG_PAYMENT_TITLE = "title";
    public String TAG_PAYMENT_AUTHOR = "author";
    public String TAG_PAYMENT_BRIEF = "brief";
    public String TAG_PAYMENT_IMAGE = "image";
    public String TAG_PAYMENT_RESID = "resid";
    public String TAG_PAYMENT_BUYID = "buyid";
    public String TAG_PAYMENT_CHARGEFLAG = "chargeflag";
    public String TAG_PAYMENT_RMBPRICE = "rmbprice";
    public String TAG_PAYMENT_CREDITPRICE = "creditprice";
    public String TAG_PAYMENT_APPROVAL = "approval";

    /*
    分享
     */
    public String ACTION_UI_SHARE_MESSAGE = "com.valvifen.android.resource.action.ui.share";
    /**
     * Action strings are prefixed with the package name so they do not coincide with action
     * strings defined by other apps.
     */
    public String ACTION_UI_LOGON_MESSAGE = "com.valvifen.android.resource.action.ui.logon";
    public String ACTION_UI_VIEWER_MESSAGE = "com.valvifen.android.resource.action.ui.viewer";
    public String ACTION_UI_NOTIFIER_MESSAGE = "com.valvifen.android.resource.action.ui.notifier";
    public String ACTION_THIRD_SERVICE_MESSAGE = "com.valvifen.android.resource.action.thirdservice.message";

    // 论坛管理动作
    public String ACTION_CLOSEFORUM = "closeForum";
    public String ACTION_DISFORUMTALK = "disForumTalk";
    public String ACTION_ENFORUMTALK = "enForumTalk";
    public String ACTION_KICKOUT = "kickForumMember";

    /**
     * Handler codes run 1109 to 1112; HANDLER_TO_SHARE holds the lowest value though declared
     * last, and the outcome codes follow it as success, fail, cancel.
     */
    public int HANDLER_SHARE_SUCCESS = 1110;
    public int HANDLER_SHARE_FAIL = 1111;
    public int HANDLER_SHARE_CANCLE = 1112;
    public int HANDLER_TO_SHARE = 1109;


    /*
    IM 账号： 0：群组  1： 系统账号
     */
    public int LOGIN_HUANXIN_CHATROOM = 0;
    /**
     * These two values follow the 0 and 1 account split listed in the comment above, and
     * MAX_HUANXIN_LOGIN_COUNT is 3.
     */
    public int LOGIN_HUANXIN_FEEDBACK = 1;
    public int MAX_HUANXIN_LOGIN_COUNT = 3;
    /**
     * 5 * 1000 and 10 * 1000 are computed in int and widened to long, giving 5000 and 10000; read
     * as milliseconds like UPLOAD_TIMEOUT_DELAY, that is 5 s and 10 s.
     */
    public long LOGIN_HUANXIN_DELAY = 5 * 1000;
    public long LOGIN_HUANXIN_RETRY_PERIOD = 10 * 1000;


    /**
     * Source codes start at 0 for translate, so an int field left at its default already equals
     * RESOURCE_SRC_TRANSLATE.
     */
    public int RESOURCE_SRC_TRANSLATE = 0;
    public int RESOURCE_SRC_COPYRIGHT = 1;
    public int RESOURCE_SRC_NET = 2;

    public String RESOURCE_TYPE_VIEW_LAYER = "layer";
    public String RESOURCE_TYPE_VIEW_NORMAL = "normal";
    public String RESOURCE_TYPE_VIEW_RAW = "raw";

    /**
     * Login types run 1 to 3 and none is 0, so a default-initialised int matches no login type.
     */
    public int USER_LOGIN_TYPE_COMMON = 1;
    public int USER_LOGIN_TYPE_THIRD = 2;
    public int USER_LOGIN_TYPE_ANONY = 3;


    // 权限
    public int PERMISSIONS_CAMERA = 1;
    /**
     * Each code is PERMISSIONS_CAMERA plus an offset: LOCATION to STATE get 2 to 7, then CONTA
     * jumps to 1 + 8 = 9 and MAIN to 1 + 9 = 10, so no code here is 8; changing PERMISSIONS_CAMERA
     * shifts all of them.
     */
    public int PERMISSIONS_LOCATION = PERMISSIONS_CAMERA +1;
    public int PERMISSIONS_CALENDAR = PERMISSIONS_CAMERA +2;
    public int PERMISSIONS_CONTACTS = PERMISSIONS_CAMERA +3;
    public int PERMISSIONS_STORAGE = PERMISSIONS_CAMERA +4;
    public int PERMISSIONS_RECORD = PERMISSIONS_CAMERA +5;
    public int PERMISSIONS_STATE = PERMISSIONS_CAMERA +6;
    public int PERMISSIONS_CONTA = PERMISSIONS_CAMERA +8;
    public int PERMISSIONS_MAIN = PERMISSIONS_CAMERA +9;



    // 文件类型
    public int FILE_TYPE_PIC = 5;
    /**
     * FILE_TYPE codes start at 5 with PIC on the line above, so they share values with TYPE_DIR
     * and RES_TYPE_REEL; compare them only within this group.
     */
    public int FILE_TYPE_VOICE = 6;
    public int FILE_TYPE_VIDEO = 7;


    /*
    单位： 1M=1024*1024
     */
    public int FILE_IMAGE_COMPRESS_SIZE_THRESHOLD = 960 * 1024; // 图片压缩的阀值，大于960K进行压缩上传
    /**
     * Thresholds in bytes: 960 * 1024 = 983040 for images and 2 * 960 * 1024 = 1966080 for video,
     * both below the 1M = 1048576 named in the block comment, and well inside int range.
     */
    public int FILE_VIDEO_COMPRESS_SIZE_THRESHOLD = 2 * 960 * 1024; // 视频压缩的阀值，大于1920K进行压缩上传

    /* -----------------------------缓存区----------------------------------- */

    public String CACHE_CFGPAGE_PATH = "/cache/cfgpage";
    /**
     * These paths start with a slash and end without one, so they append directly to a base
     * directory string, and a file name appended after them needs its own leading slash.
     */
    public String CACHE_RESOUCES_PATH = "/cache/resource";
    public String CACHE_WEBVIEW_PATH = "/cache/webview";

    /**
     * Resource type codes run from 0 for unknown to 19 with no gaps, and 0 is also what an unset
     * int field holds.
     */
    public int RES_TYPE_UNKNOW = 0;
    public int RES_TYPE_ARRICLE = 1;
    public int RES_TYPE_SPECIAL = 2;
    public int RES_TYPE_REMAIN = 3;
    public int RES_TYPE_FORUM = 4;
    public int RES_TYPE_REEL = 5;
    public int RES_TYPE_WEIKE = 6;
    public int RES_TYPE_FORUM_SPECIAL = 7;// 论坛专辑类型
    public int RES_TYPE_STORE = 8; // 商城类型
    public int RES_TYPE_SHARE = 9; // 分享链接

    public int RES_TYPE_DYNAMIC_PAGE = 10;
    public int RES_TYPE_ACTIVE = 11;
    public int RES_TYPE_COMMON_URL = 12;
    public int RES_TYPE_CATALOG = 13;
    public int RES_TYPE_MODULE = 14;
    public int RES_TYPE_CMD = 15;
    public int RES_TYPE_PERSONAL_PAGE = 16;
    public int RES_TYPE_BANNER = 17;
    public int RES_TYPE_START_PAGE = 18;
    public int RES_TYPE_FRAMEAD = 19;



    // 认证角色
    public int ROLE_TYPE_EDUGRADE = 1;
    public int ROLE_TYPE_WORKYEAR = 2;

    /**
     * Six zeros kept as a String so the leading zeros survive; parsing it as a number would yield
     * 0.
     */
    public String PUSHER_CLIENDID_COMMON = "000000";

    /**
     * Push message types are named only by their own numbers 1 to 15, so each name carries no
     * meaning beyond its value.
     */
    public int PUSH_MESSAGE_TYPE_1 = 1;
    public int PUSH_MESSAGE_TYPE_2 = 2;
    public int PUSH_MESSAGE_TYPE_3 = 3;
    public int PUSH_MESSAGE_TYPE_4 = 4;
    public int PUSH_MESSAGE_TYPE_5 = 5;
    public int PUSH_MESSAGE_TYPE_6 = 6;
    public int PUSH_MESSAGE_TYPE_7 = 7;
    public int PUSH_MESSAGE_TYPE_8 = 8;
    public int PUSH_MESSAGE_TYPE_9 = 9;
    public int PUSH_MESSAGE_TYPE_10 = 10;
    public int PUSH_MESSAGE_TYPE_11 = 11;
    public int PUSH_MESSAGE_TYPE_12 = 12;
    public int PUSH_MESSAGE_TYPE_13 = 13;
    public int PUSH_MESSAGE_TYPE_14 = 14;
    public int PUSH_MESSAGE_TYPE_15 = 15;


    // 文件类型
    public int FILETYPE_USERLOGO = 1;
    /**
     * FILETYPE codes 1 to 3 form a separate set from the FILE_TYPE codes 5 to 7 above despite the
     * similar names; the two ranges do not overlap.
     */
    public int FILETYPE_COCIMAGE = 2;
    public int FILETYPE_IMFILE = 3;

    // 资源的显示类型  ------------------------------------------------>
    public int TYPE_TEXT = 1;
    /**
     * Display types run 1 to 5; TYPE_SPECIAL here is 3 while RES_TYPE_SPECIAL is 2, so the two
     * special codes are not interchangeable.
     */
    public int TYPE_PIC = 2;
    public int TYPE_SPECIAL = 3;
    public int TYPE_VIDEO = 4;
    public int TYPE_DIR = 5;// 分类

    // 首页海报的跳转类型
    public int RESTYPE_BANNER_ARTICLE = 1;
    public int RESTYPE_BANNER_SPECIAL = 2;


    // 跳转类型  ------------>
     // 资源跳转
    public int RESTYPE_OTHER_NATIVE = 0; // 原生页面跳转
    /**
     * RESTYPE_OTHER_ARTICLE equals RESTYPE_OTHER_NATIVE (both 0) and RESTYPE_OTHER_ASK below
     * equals RESTYPE_OTHER_WEB (both 1), so a switch can list only one name from each pair as a
     * case label, and an equality test on one also matches the other.
     */
    public int RESTYPE_OTHER_ARTICLE = 0;
    public int RESTYPE_OTHER_WEB = 1;
    public int RESTYPE_OTHER_SPECIAL = 2;

    public int RESTYPE_OTHER_HUODONG = 3;
    public int RESTYPE_OTHER_CHATROOM = 4;
    public int RESTYPE_OTHER_REEL = 5;
    public int RESTYPE_OTHER_WEIKE = 6;
    public int RESTYPE_OTHER_ASK = 1;
    public String RESTYPE_ASK = "ask";// 问答

    /**
     * Banner article jumps use 1 for web and 2 for native, while the RESTYPE_OTHER group uses 1
     * for web and 0 for native, so values from one group do not carry over to the other.
     */
    public int RESTYPE_BANNER_ARTICLE_WEB = 1;
    public int RESTYPE_BANNER_ARTICLE_NATIVE = 2;



    /**
     * RESTYPE_SPE holds the same string as WS_NATIVE_PAGE_SERIES below, so one equals check
     * matches both.
     */
    public String RESTYPE_SPE = "series";
    public String RESTYPE_DOC = "doc";//跳找资料视图


    /**
     * 图片选择器参数设置
     */
    public int MAX_IMG_COUNT = 9; // 图片的最大选择数量
    /**
     * In hex, 0x01 and 0x02 are 1 and 2; 1 equals ACTIVITY_RESULT_CODE_PIC_CHOOSE, so code
     * receiving both cannot tell them apart by number alone.
     */
    public int REQUEST_CODE_CHOOSE_IMGS = 0x01; // 请求码
    public int RESULT_CODE_CHOOSE_IMGS = 0x02; // 结果码

    /**
     * With MAX_IMG_COUNT (9) above, this gives a selection range of 1 to 9 inclusive.
     */
    public int MIN_IMG_COUNT = 1; // 图片的最小选择数量


    public String TAG_FORUM_ID = "forum_id";
    public String TAG_FORUM_TITLE = "forum_title";
    public String TAG_FORUM_GUESTS = "guests";
    public String TAG_FORUM_SPEAKER_ID = "forum_speaker_id";
    public String TAG_FORUM_CHATROOM_ID = "forum_chatroom_id";


    /****
     * 论坛 tag
     */
    public String TAG_FORUM_SHARE_TITLE = "class_share_title";
    /**
     * The forum share and detail keys use a class_ prefix in their strings though the field names
     * say FORUM; the string values are what readers match on.
     */
    public String TAG_FORUM_SHARE_CONTENT = "class_share_content";
    public String TAG_FORUM_SHARE_URL = "class_share_url";
    public String TAG_FORUM_SHARE_PIC = "class_share_pic";
    public String TAG_FORUM_BANNER_PIC_URL = "class_banner_pic_url";


    public String TAG_FORUM_START_TIME = "class_start_time";//开始时间
    public String TAG_FORUM_END_TIME = "class_end_time";//结束时间
    public String TAG_FORUM_MEMBERS = "class_members";//嘉宾
    public String TAG_FORUM_MANAGERS = "class_managers";//管理员
    public String TAG_FORUM_STATUS = "class_status";//直播状态
    public String TAG_FORUM_MP4_VIDEO_URL = "class_mp4_video_url";//mp4视频回顾链接
    public String TAG_FORUM_M3U8_VIDEO_URL = "class_m3u8_video_url";//m3u8视频回顾链接
    public String TAG_FORUM_DESC_RES_ID = "class_desc_res_id";//活动介绍关联的资源id
    public String TAG_FORUM_PARTEN_URL = "class_parten_url";//参与URL
    public String TAG_FORUM_HAS_BANNER = "class_has_banner";//有没有banner
    public String TAG_FORUM_HAS_VIDEO = "class_has_video";//有没有视频回顾
    public String TAG_FORUM_HAS_VIEWER_AUTH = "class_has_viewer_auth";
    public String TAG_FORUM_UNPARTEN_DAYS = "class_unparten_days";
    public String TAG_FORUM_MEMBER_MAX_COUNT = "class_member_max_count";//发言人最大数量
    public String TAG_FORUM_MEMBER_CURRENT_COUNT = "class_member_current_count";//发言人当前数量
    public String TAG_FORUM_MEMBER_DISABLE_ALLTALK = "class_member_disable_alltalk";
    public String TAG_FORUM_MEMBER_DISABLE_KICKOUT = "class_member_disable_kickout";
    public String TAG_FORUM_MEMBER_SPEAKER_NICK = "class_member_speaker_nick";
    public String TAG_FORUM_MEMBER_SPEAKER_LOGO = "class_member_speaker_logo";
    public String TAG_FORUM_MEMBER_DISABLE_TALK = "class_member_disable_talk";//聊天权限


    // 隐私协议
    public String PRIVACY_USER_AGREEMENT = "http://www.teacher-portal.example/wechatserver/a/32590.html";
    public String PRIVACY_USER_POLICY = "http://www.teacher-portal.example/wechatserver/a/32598.html";
    /**
     * Preference key for the privacy-consent flag, spelled agreen_privacy; changing the string
     * would leave values stored under the old key unread.
     */
    public String SHAREPREF_AGREEN_PRIVACY = "agreen_privacy";

    /**
     * 缓存服务动作
     */
    public String SERVICE_ACTION_CACHED_CREATE = "SERVICE_ACTION_CACHED_CREATE";
    /**
     * Each service and UI cache action string equals its own constant name, and the SERVICE_ and
     * UI_ prefixes keep the two sets apart.
     */
    public String SERVICE_ACTION_CACHED_DESTROY = "SERVICE_ACTION_CACHED_DESTROY";
    public String SERVICE_ACTION_CACHED_PAUSE = "SERVICE_ACTION_CACHED_PAUSE";
    public String SERVICE_ACTION_CACHED_RESUME = "SERVICE_ACTION_CACHED_RESUME";
    public String SERVICE_ACTION_CACHED_EXISTS = "SERVICE_ACTION_CACHED_EXISTS";
    public String UI_ACTION_CACHED_START = "UI_ACTION_CACHED_START";
    public String UI_ACTION_CACHED_PROGRESS = "UI_ACTION_CACHED_PROGRESS";
    public String UI_ACTION_CACHED_FINISH = "UI_ACTION_CACHED_FINISH";
    public String UI_ACTION_CACHED_ERROR = "UI_ACTION_CACHED_ERROR";
    public String UI_ACTION_CACHED_REFRESH = "UI_ACTION_CACHED_REFRESH";


    /**
     * Cache-file extra keys likewise equal their own constant names.
     */
    public String TAG_CACHEDFILE_CATID = "TAG_CACHEDFILE_CATID";
    public String TAG_CACHEDFILE_TOTAL = "TAG_CACHEDFILE_TOTAL";
    public String TAG_CACHEDFILE_REACH = "TAG_CACHEDFILE_REACH";
    public String TAG_CACHEDFILE_PERCENT = "TAG_CACHEDFILE_PERCENT";
    public String TAG_CACHEDFILE_MESSAGE = "TAG_CACHEDFILE_MESSAGE";
    public String TAG_CACHEDFILE_SERVERURI = "TAG_CACHEDFILE_SERVERURI";
    public String TAG_CACHEDFILE_CACHEDURI = "TAG_CACHEDFILE_CACHEDURI";



    /**
     * Both catalogs use the item key visiable; they stay distinct only because the catalog names
     * differ, so an item lookup needs its catalog as well.
     */
    public String VAR_CATA_NAME_UI_USERLOGON = "_VAR_CATALOG_UI_USERLOGON_";
    public String VAR_ITEM_NAME_UI_USERLOGON_VISIABLE = "visiable";

    public String VAR_CATA_NAME_UI_CONTAINER = "_VAR_CATALOG_UI_CONTAINER_";
    public String VAR_ITEM_NAME_UI_CONTAINER_VISIABLE = "visiable";
    public String VAR_ITEM_NAME_UI_CONTAINER_ITEMSEC = "itemsec";

    public int DOWNLOAD_RETRY_TIMES = 0;


    /**
     * Extra names are wrapped in underscores, while the two action strings equal their own
     * constant names.
     */
    public String GETUI_ACTION_GETCID = "GETUI_ACTION_GETCID";
    public String GETUI_ACTION_GETMSG = "GETUI_ACTION_GETMSG";
    public String GETUI_EXTRA_NAME_APPID = "_appid_";
    public String GETUI_EXTRA_NAME_CID = "_cid_";
    public String GETUI_EXTRA_NAME_DATA = "_data_";


    /**
     * Query-parameter names for a web-scheme command: domain, verc, sign and action, then up to
     * eleven numbered parameters para1 through para11.
     */
    public String WS_PARAM_DOMAIN = "domain";
    public String WS_PARAM_VERC = "verc";
    public String WS_PARAM_SIGN = "sign";
    public String WS_PARAM_ACTION = "action";
    public String WS_PARAM_PARA1 = "para1";
    public String WS_PARAM_PARA2 = "para2";
    public String WS_PARAM_PARA3 = "para3";
    public String WS_PARAM_PARA4 = "para4";
    public String WS_PARAM_PARA5 = "para5";
    public String WS_PARAM_PARA6 = "para6";
    public String WS_PARAM_PARA7 = "para7";
    public String WS_PARAM_PARA8 = "para8";
    public String WS_PARAM_PARA9 = "para9";
    public String WS_PARAM_PARA10 = "para10";
    public String WS_PARAM_PARA11 = "para11";

    /**
     * The same word recurs across groups: viewer is also WS_NATIVE_PAGE_VIEWER, and share is also
     * WS_NATIVE_PAGE_SHARE and DATAID_SHARE, so the field a word was read from decides its
     * meaning.
     */
    public String WS_ACTION_MAIL = "mail";
    public String WS_ACTION_TEL = "tel";
    public String WS_ACTION_SMS = "sms";
    public String WS_ACTION_SHARE = "share";
    public String WS_ACTION_GEO = "geo";
    public String WS_ACTION_LAUNCH = "launch";
    public String WS_ACTION_NATIVE = "native";
    public String WS_ACTION_NONE = "none";
    public String WS_ACTION_VIEWER = "viewer";
    public String WS_ACTION_COMMONRES = "commonres";

    public String WS_DOMAIN_YSBD = "ysbd";
    /**
     * WS_VERC_BASE is the String 10, not an int, so comparing it with a parsed number needs a
     * conversion first.
     */
    public String WS_VERC_BASE = "10";
    public String WS_SIGN_BASE = "YOUR_SIGN_BASE";

    /**
     * Scheme name alone, without the :// separator; WS_SCHEME_FILE below follows the same form.
     */
    public String WS_SCHEME_PROT = "xbdedu";

    public String WS_NATIVE_PAGE_VIEWER = "viewer";
    public String WS_NATIVE_PAGE_DEFAULT_FORUM = "forum";
    public String WS_NATIVE_PAGE_CHATROOM = "chatroom";
    public String WS_NATIVE_PAGE_DEFAULT_REEL = "reel";
    public String WS_NATIVE_PAGE_TAG_REELS = "tagreels";
    public String WS_NATIVE_PAGE_COMMENT = "comment";
    public String WS_NATIVE_PAGE_DEFAULT_KNOWLEDGE = "knowledge";
    public String WS_NATIVE_PAGE_DEFAULT_WEIKE = "wkdefault";
    public String WS_NATIVE_PAGE_WEIKE = "weike";
    public String WS_NATIVE_PAGE_SERIES = "series";
    public String WS_NATIVE_PAGE_MESSAGE = "message";
    public String WS_NATIVE_PAGE_PERSONAL_PAGE = "personalpage";
    public String WS_NATIVE_PAGE_DEFAULT_ATTENTION = "attention";
    public String WS_NATIVE_PAGE_DEFAULT_YOUYITIAN = "youyitian";
    public String WS_NATIVE_PAGE_DYNAMIC = "dynamicpage";
    public String WS_NATIVE_PAGE_CMD = "cmd";
    public String WS_NATIVE_PAGE_ACTIVE = "active";
    public String WS_NATIVE_PAGE_SCORE = "score";
    public String WS_NATIVE_PAGE_CONFIG = "config";
    public String WS_NATIVE_PAGE_CATALOG = "catalog";
    public String WS_NATIVE_PAGE_SHARE = "share";
    public String WS_NATIVE_PAGE_ABOUT = "about";
    public String WS_NATIVE_PAGE_CHATROOM_SPECAIL = "chatroomspecial";
    public String WS_NATIVE_PAGE_MESSAGE_C = "message_c";
    public String WS_NATIVE_PAGE_MESSAGE_P = "message_p";
    public String WS_NATIVE_PAGE_MESSAGE_F = "message_f";
    public String WS_NATIVE_PAGE_MESSAGE_S = "message_s";
    public String WS_NATIVE_PAGE_MESSAGE_J = "message_j";



    public String WS_SCHEME_FILE = "file";

    /*录音文件后缀*/
    public String PCM_SUFFIX = ".pcm";
    /**
     * Each suffix includes its leading dot, so it appends directly to a base file name.
     */
    public String WAV_SUFFIX = ".wav";
    public String M4A_SUFFIX = ".m4a";

    /**
     * 400 * 1024 = 409600 bytes caps the compressed file size, and 1280f is a float limit on width
     * and length that matches the int CAMERA_IMAGE_WIDTH (1280).
     */
    public int IMAGE_COMPRESS_MAX_QUALITY = 90;    // 图片压缩的最大质量
    public int IMAGE_COMPRESS_MAX_FSIZE = 400 * 1024;    // 图片压缩的最大文件大小
    public float IMAGE_COMPRESS_MAX_CANVAS = 1280f;      // 图片压缩的最大宽长

    /**
     * 照相参数
     */
    public String DCIM_PATH = "/DCIM";

    /**
     * The path pieces each start with a slash, so DCIM_PATH + CAMERA_PATH gives /DCIM/Camera.
     */
    public String CAMERA_PATH = "/Camera";

    public String C_IMAGE_PATH = "/XbdImages";

    /**
     * Camera codes 801 to 803 form one run, with CAMERA_EMOTIONAL (803) declared after the image
     * size settings.
     */
    public int CAMERA_TAKPICTURE = 801;// 拍照
    public int CAMERA_PHOTOALBUM = 802;// 相册选取

    /**
     * 1280 by 720 at quality 100, the top of a 0 to 100 scale and above IMAGE_COMPRESS_MAX_QUALITY
     * (90).
     */
    public int CAMERA_IMAGE_WIDTH = 1280;// 图片宽度
    public int CAMERA_IMAGE_HEIGHT = 720;// 图片高度
    public int CAMERA_IMAGE_QUALITY = 100;// 图片质量
    // 表情
    public int CAMERA_EMOTIONAL = 803;

    // 关键词来源
    public int KEYWORD_SRC_HOT = 1;// 热门匹配
    public int KEYWORD_SRC_HIS = 2;// 历史关键词
    public int KEYWORD_SRC_AT = 3;// AT匹配
    public int KEYWORD_SRC_MT = 4;// 文字聊天



    /**
     * States 1 to 5 are consecutive, and STATE_SOONSTATR stands apart at 100, clear of that run.
     */
    public int STATE_UNSTART = 1;
    public int STATE_GOING = 2;
    public int STATE_FINISH = 3;
    public int STATE_DELAY = 4; // 延时
    public int STATE_EDIT = 5;// 编辑状态
    public int STATE_SOONSTATR = 100;// 即将开课


    public String PROVIDER_MESSAGE_NODATA = "暂无数据";
    public String PROVIDER_MESSAGE_ERROR = "请求失败";
    public String PROVIDER_MESSAGE_CANCEL = "请求取消";


    public String USERTYPE_CMSU = "cmsuser";
    public String USERTYPE_PARENT = "parent";
    public String USERTYPE_SYSIN = "sysinner";
    public String USERTYPE_MASTER = "master";
    public String USERTYPE_TEACH = "teacher";
    public String USERTYPE_SCHA = "schadmin";
    public String USERTYPE_SYSA = "sysadmin";


    public int UPLOAD_MODULE_TYPE_1 = 1;
    public int UPLOAD_MODULE_TYPE_2 = 2;

    /**
     * 课程发布状态
     */
    public int REEL_PUB_STATE_PASS_VERIFY = 4;
    /**
     * In numeric order the publish states are draft 1, waiting 2, not passed 3 and passed 4; the
     * declarations list passed first.
     */
    public int REEL_PUB_STATE_WAITE_VERIFY = 2;
    public int REEL_PUB_STATE_NOPASS_VERIFY = 3;
    public int REEL_PUB_STATE_DRAFT = 1;


    /**
     * 统计页面id
     */
    public int EM_PAGEID_APP_HOME_BANNER = 1;
    /**
     * Statistics page ids run 1 to 25 with no gaps across the blank-line groups.
     */
    public int EM_PAGEID_APP_HOME_RECOM = 2;
    public int EM_PAGEID_APP_HOME_HOT = 3;
    public int EM_PAGEID_APP_MY_MESSAGE = 4;

    public int EM_PAGEID_APP_DOC_DETAIL = 5;
    public int EM_PAGEID_APP_DOC_FAVOR = 6;
    public int EM_PAGEID_APP_DOC_CAT = 7;
    public int EM_PAGEID_APP_KNOW_DOC = 8;
    public int EM_PAGEID_APP_DOC_SEARCH = 9;
    public int EM_PAGEID_APP_DOC_AUTHOR = 10;
    public int EM_PAGEID_APP_DOC_MYSUBS = 11;
    public int EM_PAGEID_APP_KNOW_CAT = 12;
    public int EM_PAGEID_APP_HOME= 13;
    public int EM_PAGEID_APP_BANNER = 14;
    public int EM_PAGEID_APP_SF_SEARCH = 15;
    public int EM_PAGEID_APP_USER_SEARCH = 16;

    public int EM_PAGEID_APP_SF_HOME = 17;
    public int EM_PAGEID_APP_EMOTION_HOME = 18;
    public int EM_PAGEID_APP_FORUM_HOME = 19;
    public int EM_PAGEID_APP_WEIKE_HOME = 20;
    public int EM_PAGEID_APP_WEIKE_CHAPTER = 21;
    public int EM_PAGEID_APP_PAGE = 22;

    public int EM_PAGEID_APP_MYCREDIT = 23;
    public int EM_PAGEID_APP_WEIKE_PAPER = 24;
    public int EM_PAGEID_APP_WEIKE_CHAPTER_LIST = 25;

    /**
     * 统计事件id
     */
    public int EM_STATID_APP_PAGE_OPEN = 1;
    public int EM_STATID_APP_PAGE_CLOSE = 2;
    public int EM_STATID_APP_SATY_TIME = 3;
    public int EM_STATID_APP_WEB_VIEW = 4;
    public int EM_STATID_APP_DOC_READ = 5;
    public int EM_STATID_APP_DOC_SEARCH = 6;


    /**
     * 统计模块id
     */
    public int EM_MODTYPE_KNOW = 1;
    /**
     * Module ids run 1 to 10; ids 3, 4, 5 and 8 carry only their numbers in their names.
     */
    public int EM_MODTYPE_FOLLOW = 2;
    public int EM_MODTYPE_3 = 3;
    public int EM_MODTYPE_4 = 4;
    public int EM_MODTYPE_5 = 5;
    public int EM_MODTYPE_REEL = 6;
    public int EM_MODTYPE_EMOT = 7;
    public int EM_MODTYPE_8 = 8;
    public int EM_MODTYPE_FORUM = 9;
    public int EM_MODTYPE_WEIKE = 10;






    // 事件类型 ：0-进入，1-停留，2-点击
    public int EVENT_TYPE_ENTER = 0;
    /**
     * Event types start at 0, unlike most groups here, which start at 1.
     */
    public int EVENT_TYPE_REMAIN = 1;
    public int EVENT_TYPE_CLICK = 2;

    // 微课资源类型
    public int WEIKE_RES_TYPE_VIDEO = 1;
    public int WEIKE_RES_TYPE_ARTICLE = 2;
    public int WEIKE_RES_TYPE_EXAM = 3;


    /**
     * Catalog types 1 to 5 and banner types 1 to 4 reuse the same numbers, so only the field they
     * are read from tells them apart.
     */
    public int TYPE_CATA_RES_SPECIAL = 1;
    public int TYPE_CATA_REEL = 2;
    public int TYPE_CATA_REMAIN = 3;
    public int TYPE_CATA_WEIKE = 4;
    public int TYPE_CATA_FORUM = 5;
    public int TYPE_BANNER_HOME = 1;
    public int TYPE_BANNER_CHAT = 2;
    public int TYPE_BANNER_REEL = 3;
    public int TYPE_BANNER_EMOT = 4;

   // 评论类型
    public int COMTYPE_ECPOST = 1;
    /**
     * COMTYPE_ARTICLE and COMTYPE_ACOMMENT are defined from ECPOST and ECCOMT, and the forum pair
     * repeats 1 and 2 as literals; the first of each pair is 1 and the second is 2, so the number
     * alone does not tell which pair it belongs to.
     */
    public int COMTYPE_ECCOMT = 2;
    public int COMTYPE_ARTICLE = COMTYPE_ECPOST;
    public int COMTYPE_ACOMMENT = COMTYPE_ECCOMT;
    public int COMTYPE_FORUM = 1;
    public int COMTYPE_FCOMMENT = 2;


    /****************************************请求权限********************************************************************************/
    public String PERMISSIONS_LOCATION_REFUSE = "LOCATION_REFUSE";// 拒绝各种权限


    /**
     * 未读消息类型
     */
    public int MESSAGE_UNREAD_COMMENT = 1;
    /**
     * Built from MESSAGE_UNREAD_COMMENT (1) plus offsets, giving praise 2, favorite 3, subscribe 4
     * and jobs 5.
     */
    public int MESSAGE_UNREAD_PRAISE = MESSAGE_UNREAD_COMMENT + 1;
    public int MESSAGE_UNREAD_FAVORITE = MESSAGE_UNREAD_COMMENT + 2;
    public int MESSAGE_UNREAD_SUBSCRIBE = MESSAGE_UNREAD_COMMENT + 3;
    public int MESSAGE_UNREAD_JOBS = MESSAGE_UNREAD_COMMENT + 4;

    /**
     * 试卷题型/试卷用到的参数
     */

    public int EXAM_PAPER_QUESTION_TYPE_JUDGE = 1;
    /**
     * Derived the same way from the first value: judge 1, single 2, multiple 3.
     */
    public int EXAM_PAPER_QUESTION_TYPE_SINGLE = EXAM_PAPER_QUESTION_TYPE_JUDGE + 1;
    public int EXAM_PAPER_QUESTION_TYPE_MULTI = EXAM_PAPER_QUESTION_TYPE_JUDGE + 2;


    /**
     * Data id strings are lower case; share also appears as a web-scheme action word and a native
     * page name.
     */
    public String DATAID_COMMENT = "comment";
    public String DATAID_PRAISE = "praise";
    public String DATAID_FAVORITE = "favorite";
    public String DATAID_SUBSCRIBE = "subscribe";
    public String DATAID_SHARE = "share";
    public String DATAID_DOWNLOAD = "download";
    public String DATAID_PRESHARE = "preshare";


    /********************************************分享类型参数***********************************************************************************/
    public String SHARE_TITLE = "幼师宝典";
    public String SHARE_SITE_URL = "http://www.app-portal.example";
    public String SHARE_SITE_DOWNLOAD_URL = "http://www.app-portal.example/download.html";
    public String SHARE_IMAGE_URL = "http://www.app-portal.example/img/logo.png";
    /**
     * SHARE_IMAGE_URL_S and SHARE_IMAGE2_URL_S repeat the addresses above them with https in place
     * of http.
     */
    public String SHARE_IMAGE_URL_S = "https://www.app-portal.example/img/logo.png";
    public String SHARE_IMAGE2_URL = "http://fsimg1.app-portal.example/2015/11/DBCC044F-A2E6-3C8A-7A3E-FB179B66FBB7.png";
    public String SHARE_IMAGE2_URL_S = "https://fsimg1.app-portal.example/2015/11/DBCC044F-A2E6-3C8A-7A3E-FB179B66FBB7.png";



    /********************************************上传/下载参数***********************************************************************************/
    public int UPLOAD_TIMEOUT_DELAY = 600 * 1000;//文件上传超时，默认为10分钟
    /**
     * Upload codes run 0x1041 to 0x1046, that is 4161 to 4166 in decimal; success, fail and cancel
     * each pair with a short string, the cancel string spelled cancle as written.
     */
    public int UPLOAD_FILE_SUCCESS = 0x1041;
    public String UPLOAD_FILE_SUCCESS_STR = "success";
    public int UPLOAD_FILE_FAIL = 0x1042;
    public String UPLOAD_FILE_FAIL_STR = "fail";
    public int UPLOAD_FILE_CANCEL = 0x1043;
    public String UPLOAD_FILE_CANCEL_STR = "cancle";
    public int UPLOAD_FILE_OVER_SIZE = 0x1044;
    public  int UPLOAD_FILE_NOT_FOUND = 0x1045;
    public  int UPLOAD_FILE_START = 0x1046;

    public int UPLOAD_RETRY_TIMES = 0;// 上传失败重试

}
