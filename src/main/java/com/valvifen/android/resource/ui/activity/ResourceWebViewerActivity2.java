/*
 * Shows a web page in an observable WebView, with a title bar and an optional bottom bar for
 * praising, favoriting, downloading and sharing one resource. The intent supplies the URL, the
 * resource id and the display flags. When the id is nonzero, a details request fills the resource
 * item, the praise and favorite ids and the cached-download state that the bottom-bar clicks then
 * toggle. Page script reaches the app through a JavaScript interface named webkit_ext, and results
 * of login, upload and file picking go back to the page as javascript: URLs. Work finished on
 * worker threads or in share callbacks returns as messages whose arg1 code picks a branch in
 * handleMessage, and bind and rend rely on the views that find looks up.
 */
package com.valvifen.android.resource.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.database.SmartRecord;
import cc.zuv.android.wspace.widget.webview.ObservableWebView;
import cc.zuv.lang.StringUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.event.EventSelectedUnreadMessageReq;
import com.valvifen.android.common.event.EventShareStatisticsReq;
import com.valvifen.android.common.persist.MyMessage;
import com.valvifen.android.common.persist.ResourceCache;
import com.valvifen.android.common.persist.User;
import com.valvifen.android.common.response.Result;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.persist.ResourceItem;
import com.valvifen.android.resource.response.PSKBResourceCommPubRsp;
import com.valvifen.android.resource.response.PSKBResourceFavorite;
import com.valvifen.android.resource.response.PSKBResourceItem;
import com.valvifen.android.resource.util.DeviceInfo;
import com.valvifen.android.resource.util.HtmlParserUtil;
import com.valvifen.android.resource.util.ImageDownloadManager;
import com.valvifen.android.resource.util.ShareUtil;
import com.valvifen.android.resource.util.StringUtil;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own click listener, ShareSDK platform listener and handler callback, so share
 * outcomes and UI handler messages all end up in handleMessage.
 */
public class ResourceWebViewerActivity2 extends UBaseActivity implements View.OnClickListener, PlatformActionListener, IConfig,
	Handler.Callback {
    public static final String DOC_FORMATE_HTML = "html";
    public static final String DOC_FORMATE_TXT = "normal";
    public static final String DOC_FORMATE_WEBURL = "weburl";

    private int m_resid;
    private String m_title;
    private String m_url;
    private String m_share_title;
    private String m_share_content;
    private String m_share_url;
    private String m_share_imgurl;

    /**
     * Id of a stored notification message; a nonzero value makes rend mark that message read.
     */
    private long m_notifyid;
    /**
     * When false the bottom bar stays hidden and the scroll callback returns at once.
     */
    private boolean m_is_show_bottom;
    /**
     * When true, a blocking progress dialog is shown at every page start as well as the thin
     * progress bar.
     */
    private boolean m_is_show_loading;

    /**
     * Maximum number of title characters used as share content in proc_share_resource.
     */
    private final int DEFAULT_SHARE_LENGTH = 30;

    private MyKidApplication m_application;
    /**
     * Database id of an existing cache record for this resource and user, zero when none was
     * found; it is passed to the new cache entry when a download is saved.
     */
    private int m_cacheId;
    /**
     * True from the start of a download until handleMessage receives the success or failure code;
     * onClick refuses a second download meanwhile.
     */
    private boolean m_isDownloading = false;

    private LinearLayout bottom_func;
    private TextView tv_bottom_praise;
    private TextView tv_bottom_favorite;
    private TextView tv_bottom_download;
    private TextView tv_bottom_share;

    /**
     * Server id of the user's favorite record for this resource, zero when not favorited; it
     * decides the toggle direction and forms the delete URL.
     */
    private int favoriteId;
    /**
     * Id of the praise comment the user posted, zero when not praised; used the same way as
     * favoriteId.
     */
    private int flowerId;

    private ObservableWebView m_webview;

    private MyWebViewClient m_webviewclient;

    private MyChromClient m_chromclient;

    private ProgressDialog pb_dialog;
    private ProgressBar pb_bar;

    private User m_user;
    private SmartClient m_smartclient;
    private SmartRecord m_smartrecord;
    /**
     * Resource details from getResDetail; null until that request succeeds, so sharing the
     * resource before then only reports that it is missing.
     */
    private ResourceItem m_res;
    /**
     * Non-null only while a matching local copy is known, either verified in getResDetail or just
     * saved by proc_resource_download; a download click then only reports that it is already
     * downloaded.
     */
    private ResourceCache m_cache;

    private static final Logger logger = LoggerFactory.getLogger(ResourceWebViewerActivity2.class);

    private TextView tv_close;
    private TextView tv_right;

    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Callback for a pending page file input; only one is held at a time, and it must be answered
     * and cleared in onActivityResult before another is accepted.
     */
    private ValueCallback<Uri> mUploadMessage;

    /**
     * Request code for the login screen opened from page script.
     */
    private static final int WEBVIEW_LOGON = 0x2;

    public static final int REQUEST_DEFAULT = -10;
    public static final int REQUEST_SAVE_IMAGE_PATH = 3;
    public static final int REQUEST_CHOOSER_IMGS = 4;

    private String imgName; // 图片名
    private EditText imgSaveName; // 保存图片名
    private TextView choosePath; // 保存路径
    private Dialog saveImageToChoosePath;
    /**
     * Created anew on each proc_save_img call; receives the folder picked in ResourceFileActivity
     * and writes it into the save dialog.
     */
    private Handler save_handler;

    /**
     * Suggested save path built by proc_save_img from the last segment of the image URL; it is
     * only updated when that URL contains a separator, otherwise the earlier value stays.
     */
    private String defaultPath = null;

    /**
     * Hides the bottom bar when one scroll step moves down by more than 10 and shows it when one
     * moves up by more than 10: dy 15 fades a visible bar out, dy -12 fades a hidden bar in, and
     * dy 5 changes nothing, so small jitters leave the bar alone.
     */
    private ObservableWebView.OnScrollChangedCallback callback = new ObservableWebView.OnScrollChangedCallback() {
	@Override
	public void onScroll(int x, int y, int dx, int dy) {

	    if (m_is_show_bottom == false) {
		return;
	    }

	    // The visibility checks stop the fade from replaying on every further step in the same
	    // direction.
	    if (dy > 10 && bottom_func.getVisibility() == View.VISIBLE) {
		Animation animation_alpha_gone = AnimationUtils.loadAnimation(ResourceWebViewerActivity2.this,
			R.anim.animations_alpha_gone);
		bottom_func.startAnimation(animation_alpha_gone);
		bottom_func.setVisibility(View.GONE);
	    } else if (dy < -10 && bottom_func.getVisibility() == View.GONE) {
		Animation animation_alpha_visable = AnimationUtils.loadAnimation(ResourceWebViewerActivity2.this,
			R.anim.animations_alpha_visable);
		bottom_func.startAnimation(animation_alpha_visable);
		bottom_func.setVisibility(View.VISIBLE);
	    }
	}
    };

    /**
     * Routes returning screens by request code: the page file chooser, the image upload screen,
     * the login screen and the save-folder picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	// A cancelled or empty pick still passes null to the page callback so the file input is
	// released; clearing mUploadMessage afterwards lets openFileChooser accept the next request.
	if (requestCode == FILECHOOSER_RESULTCODE) {
	    if (null == mUploadMessage)
		return;
	    Uri result = null;
	    if (intent != null && resultCode == RESULT_OK) {
		result = intent.getData();
	    }
	    mUploadMessage.onReceiveValue(result);
	    mUploadMessage = null;
	} else if (requestCode == REQUEST_CHOOSER_IMGS) {
	    // Result codes 2, 3 and 1 from the upload screen mean success, failure and cancel; each
	    // shows a toast and calls notifyUploadResult in the page, with the returned string for the
	    // first two and an empty string for cancel.
	    String result = intent.getStringExtra("fileupload.result");
	    if (resultCode == 2) {
		Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();
		m_webview.loadUrl("javascript:notifyUploadResult(2," + "'" + result + "'" + ")", null);
	    } else if (resultCode == 3) {
		Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
		m_webview.loadUrl("javascript:notifyUploadResult(3," + "'" + result + "'" + ")", null);
	    } else if (resultCode == 1) {
		Toast.makeText(this, "上传取消", Toast.LENGTH_SHORT).show();
		m_webview.loadUrl("javascript:notifyUploadResult(1,'')", null);
	    }
	} else if (requestCode == WEBVIEW_LOGON) {
	    // The token and user id reach the page only after a successful login, and only when the
	    // current page's host matches the API or auth server host.
	    if (resultCode == RESULT_OK && m_webview != null && (isSameHost(m_webview.getUrl(), m_application.getApisServerURL())
		    || isSameHost(m_webview.getUrl(), m_application.getAuthServerURL()))) {
		// Reads the user again after login instead of using the one loaded in prev.
		MyKidApplication m_application = (MyKidApplication) this.getApplication();
		m_user = m_application.getUser_2();
		String token = m_user.getUserToken();
		long userid = m_user.getUserId();
		m_webview.loadUrl("javascript:JsNoticeLoginInfo('" + token + "','" + userid + "')", null);
	    }
	} else if (requestCode == REQUEST_SAVE_IMAGE_PATH) {
	    // The picked folder is posted to save_handler, which copies it into the save dialog's path
	    // field; choosePath stays null until that dialog has been opened once.
	    if (resultCode == RESULT_OK && intent != null && choosePath != null) {
		String savePath = intent.getStringExtra("savePath");
		Message tmpmsg = save_handler.obtainMessage(REQUEST_SAVE_IMAGE_PATH, savePath);
		tmpmsg.sendToTarget();
	    }
	}
    }

    /**
     * WebView timers are process-wide, so they are resumed here and paused in onPause, together
     * with the analytics page session.
     */
    @Override
    public void onResume() {
	super.onResume();

	MobclickAgent.onPageStart(this.getClass().getSimpleName());
	MobclickAgent.onResume(this);
	if (m_webview != null) {
	    m_webview.resumeTimers();
	}
    }

    @Override
    public void onPause() {
	super.onPause();

	MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	MobclickAgent.onPause(this);
	if (m_webview != null) {
	    m_webview.pauseTimers();
	}
    }

    /**
     * Reads the intent extras and application services before views exist; requestWindowFeature
     * only takes effect before the content view is set, so it comes ahead of init.
     */
    @Override
    public void prev(Bundle savedInstanceState) {
	super.prev(savedInstanceState);

	// 初始化分享SDK
	ShareSDK.initSDK(this);

	// 隐藏标题
	requestWindowFeature(Window.FEATURE_NO_TITLE);

	// 设置竖屏
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	init(R.layout.activity_webview2);

	Intent intent = getIntent();
	// Missing extras fall back to id 0, a null title and URL, a hidden bottom bar, no loading
	// dialog and no notification.
	if (intent != null) {
	    m_resid = intent.getIntExtra("WEBVIEW.RESID", 0);
	    m_title = intent.getStringExtra("WEBVIEW.TITLE");
	    m_url = intent.getStringExtra("WEBVIEW.URL");
	    m_is_show_bottom = intent.getBooleanExtra("WEBVIEW.BOTTOM.SHOW", false);
	    m_is_show_loading = intent.getBooleanExtra("WEBVIEW.LOADING.SHOW", false);
	    m_notifyid = intent.getLongExtra("WEBVIEW.NOTIFID", 0L);
	}

	m_application = (MyKidApplication) getApplication();
	m_user = m_application.getUser_2();
	m_smartclient = new SmartClient(m_application);
	m_smartrecord = m_application.getDbHelper();
    }

    /**
     * Clears the WebView cache, destroys the view and drops the reference so the null checks in
     * onResume, onPause and onActivityResult skip it; cookies are then cleared.
     */
    @Override
    public void destroy() {
	logger.info("destroy");
	if (m_webview != null) {

	    m_webview.clearCache(true);
	    m_webview.destroy();
	    m_webview = null;

	    // 清空cookie
	    cleanCookie();
	}
    }

    /**
     * removeAllCookie acts on the shared CookieManager, so it clears cookies for every WebView in
     * the app, not only this one.
     */
    private void cleanCookie() {
	CookieManager cookieManager = CookieManager.getInstance();
	cookieManager.removeAllCookie();
    }

    private boolean isSameHost(String current, String origin) {
	if (current == null || origin == null) {
	    return false;
	}
	String currentHost = Uri.parse(current).getHost();
	return currentHost != null && currentHost.equalsIgnoreCase(Uri.parse(origin).getHost());
    }

    /**
     * Looks up the views and configures the WebView; the JavaScript interface is registered before
     * any page loads, so scripts can call webkit_ext from the first page on.
     */
    @SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@SuppressWarnings("deprecation")
    @Override
    public void find() {
	bottom_func = (LinearLayout) findViewById(R.id.bottom_func);
	tv_bottom_praise = (TextView) findViewById(R.id.tv_praise);
	tv_bottom_favorite = (TextView) findViewById(R.id.tv_favorite);
	tv_bottom_download = (TextView) findViewById(R.id.tv_download);
	tv_bottom_share = (TextView) findViewById(R.id.tv_share);

	tv_close = (TextView) findViewById(R.id.main_title_bar_left_close);
	tv_right = (TextView) findViewById(R.id.main_title_bar_right_txt);

	pb_dialog = new ProgressDialog(this);
	pb_dialog.setMessage("正在加载网页......");
	pb_dialog.setCanceledOnTouchOutside(false);
	pb_dialog.setCancelable(false);
	pb_bar = (ProgressBar) findViewById(R.id.pb);

	// 设置WebView属性，能够执行Javascript脚本
	m_webview = (ObservableWebView) findViewById(R.id.wv_browser);

	// 需要在js中调用java方法时需要该项配置，然后在java类中定义供js调用的方法（Java中方法需要加上@JavascriptInterface注解）
	m_webview.addJavascriptInterface(new MyJSInterfaceImpl(), "webkit_ext");

	// 设置useragent
	WebSettings settings = m_webview.getSettings();
	// The user agent keeps the WebView default and appends " XbdPskb/" followed by the app version
	// that get_version also returns.
	settings.setUserAgentString(new StringBuilder(String.valueOf(settings.getUserAgentString())).append(" XbdPskb/")
		.append(DeviceInfo.getAppVersion(this)).toString());
	settings.setJavaScriptEnabled(true);
	// Overview mode with a wide viewport scales pages laid out for wide screens down to the screen
	// width.
	settings.setLoadWithOverviewMode(true);
	settings.setUseWideViewPort(true);
	settings.setDefaultTextEncodingName("utf-8");
	m_chromclient = new MyChromClient();
	m_webviewclient = new MyWebViewClient();
	m_webview.setWebChromeClient(m_chromclient);
	m_webview.setWebViewClient(m_webviewclient);
    }

    /**
     * tv_close and the bottom buttons all go to onClick; attaching the scroll callback here ties
     * bottom-bar hiding to page scrolling.
     */
    @Override
    public void bind() {
	tv_close.setOnClickListener(this);
	tv_bottom_praise.setOnClickListener(this);
	tv_bottom_favorite.setOnClickListener(this);
	tv_bottom_download.setOnClickListener(this);
	tv_bottom_share.setOnClickListener(this);
	m_webview.setmOnScrollChangedCallback(callback);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void rend() {
	showTitleBar(true);
	setCenterTitle(m_title);
	setLeftImage(R.drawable.ic_main_title_back, this);
	tv_right.setVisibility(View.GONE);
	bottom_func.setVisibility(m_is_show_bottom ? View.VISIBLE : View.GONE);
	// Opening from a notification marks the stored message read before the page loads.
	if (m_notifyid != 0L) {
	    openNotify();
	}
	// With a resource id the page loads while the details request fills the bottom bar; without
	// one only a non-empty URL is loaded, and the bar keeps its default icons.
	if (m_resid != 0) {
	    m_webview.loadUrl(m_url);
	    getResDetail();
	} else {
	    if (!StringUtil.isNullOrEmpty(m_url)) {
		m_webview.loadUrl(m_url);
	    }
	}
    }

    @Override
    public void post() {

    }

    /**
     * Builds share data from m_res on a worker thread because headc goes through the HTTP client;
     * the data is posted with code 1109, and handleMessage opens the share panel on the UI thread.
     */
    private void proc_share_resource() {
	if (m_res == null) {
	    Toast.makeText(this, "分享的资源不存在", Toast.LENGTH_SHORT).show();
	} else {
	    new Thread(new Runnable() {
		public void run() {
		    // The title falls back to a fixed text, so share_title is never empty, and the content
		    // is its first 30 characters: a 45-character title is cut to 30, while a 12-character
		    // one is kept whole.
		    String share_title = StringUtil.isNullOrEmpty(m_res.getTitle()) ? "我的分享" : m_res.getTitle();
		    String share_content = StringUtil.isNullOrEmpty(share_title) ? "" : share_title.substring(0,
			    DEFAULT_SHARE_LENGTH > share_title.length() ? share_title.length() : DEFAULT_SHARE_LENGTH);
		    String imgUrl = m_res.getImgUrl();
		    // Without an image path a fixed logo URL is used; otherwise the path goes through
		    // getFileURL.
		    String share_img = StringUtil.isNullOrEmpty(imgUrl) ? "http://www.sample-site.example/img/logo.png" : m_application
			    .getFileURL(imgUrl);

		    String nextimgurl = null;
		    // headc is only called for a resource image; when it returns a non-null URL, that URL
		    // replaces share_img.
		    if (StringUtils.NotEmpty(imgUrl)) {
			nextimgurl = m_smartclient.headc(share_img, null);
		    }

		    if (nextimgurl != null) {
			share_img = nextimgurl;
		    }

		    String share_url = StringUtil.isNullOrEmpty(m_res.getShareUrl()) ? "http://www.sample-site.example" : m_res
			    .getShareUrl();

		    Bundle bundle = new Bundle();
		    bundle.putString("share_title", share_title);
		    bundle.putString("share_url", share_url);
		    bundle.putString("share_content", share_content);
		    bundle.putString("share_img", share_img);
		    Message message = new Message();
		    message.arg1 = 1109; // 显示分享
		    message.setData(bundle);
		    UIHandler.sendMessage(message, ResourceWebViewerActivity2.this);
		}
	    }).start();
	}
    }

    /**
     * Shares the values the page stored through set_share; m_share_imgurl itself is overwritten
     * with the URL from headc, so a later share starts from that returned URL.
     */
    private void proc_share() {
	logger.info("分享");
	new Thread(new Runnable() {
	    public void run() {
		String nextimgurl = null;
		if (StringUtils.NotEmpty(m_share_imgurl)) {
		    nextimgurl = m_smartclient.headc(m_share_imgurl, null);
		}
		if (nextimgurl != null) {
		    m_share_imgurl = nextimgurl;
		}

		Bundle bundle = new Bundle();
		bundle.putString("share_title", m_share_title);
		bundle.putString("share_url", m_share_url);
		bundle.putString("share_content", m_share_content);
		bundle.putString("share_img", m_share_imgurl);
		Message message = new Message();
		message.arg1 = 1109; // 显示分享
		message.setData(bundle);
		UIHandler.sendMessage(message, ResourceWebViewerActivity2.this);
	    }
	}).start();
    }

    /**
     * Posts an empty comment flagged as a flower for this resource; the returned comment id
     * becomes flowerId, which makes the next praise click call proc_unpraise.
     */
    private void proc_praise() {
	logger.info("点赞");
	String url = new StringBuilder(String.valueOf(m_application.getApisServerURL())).append("/pskb/docs/comments").toString();

	SmartParams params = new SmartParams();
	params.put("resid", m_resid);
	params.put("content", "");
	params.put("isflower", true);

	m_smartclient.post(url, params, new SmartCallback<PSKBResourceCommPubRsp>() {
	    @Override
	    public void onSuccess(int statusCode, PSKBResourceCommPubRsp result) {
		flowerId = result.getData().getComid();
		setBottomIcon(tv_bottom_praise, R.drawable.icon_res_praise_click);
	    }

	    @Override
	    public void onFailure(int statusCode, String message) {
		// A failure with status 1006 shows nothing, and any other status shows the server message;
		// the other requests in this class use the same rule.
		if (statusCode != 1006) {
		    Toast.makeText(ResourceWebViewerActivity2.this, message, Toast.LENGTH_LONG).show();
		}
	    }
	}, PSKBResourceCommPubRsp.class);
    }

    /**
     * Deletes the praise comment by its id and resets flowerId to 0 so the next click praises
     * again; on failure the id and icon stay as they were.
     */
    private void proc_unpraise() {
	String url = new StringBuilder(String.valueOf(m_application.getApisServerURL())).append("/pskb/docs/comments/").append(flowerId)
		.toString();
	m_smartclient.delete(url, new SmartCallback<Result>() {
	    @Override
	    public void onSuccess(int statusCode, Result result) {
		logger.info("success");
		flowerId = 0;
		setBottomIcon(tv_bottom_praise, R.drawable.icon_res_praise_normal);
	    }

	    @Override
	    public void onFailure(int statusCode, String message) {
		logger.info("fail");
		if (statusCode != 1006) {
		    Toast.makeText(ResourceWebViewerActivity2.this, message, Toast.LENGTH_LONG).show();
		}
	    }
	}, Result.class);
    }

    /**
     * Saves the page at m_url into the resource cache folder on a worker thread and records it in
     * the database; codes 1113 and 1120 report the outcome to handleMessage, which clears
     * m_isDownloading.
     */
    private void proc_resource_download() {
	if (m_cache != null) {
	    Toast.makeText(ResourceWebViewerActivity2.this, "资源已经下载", Toast.LENGTH_SHORT).show();
	} else {
	    Toast.makeText(ResourceWebViewerActivity2.this, "资源开始下载", Toast.LENGTH_SHORT).show();
	    m_isDownloading = true;
	    new Thread(new Runnable() {
		@Override
		public void run() {
		    Message mess = new Message();
		    try {
			logger.error("缓存资源");
			String localResUrl = HtmlParserUtil.save(m_url, new StringBuilder(String.valueOf(m_application
				.getResourceCachePath())).append("/").toString());
			logger.info(localResUrl);

			// An empty local path or a zero resource id counts as failure, so a page opened
			// without a resource id is never recorded.
			if (StringUtil.isNullOrEmpty(localResUrl) || m_resid == 0) {
			    mess.arg1 = 1120; // 下载失败
			    UIHandler.sendMessage(mess, ResourceWebViewerActivity2.this);
			} else {
			    // The id of the record found by getResDetail goes into the new entry; the
			    // constructor without an id is used when no record was found.
			    if (m_cacheId != 0) {
				m_cache = new ResourceCache(m_cacheId, m_resid, m_user.getUserId(), m_res.getTime(),
					m_res.getTitle(), m_res.getTopLevel(), new ArrayList<String>(), localResUrl);
			    } else {
				m_cache = new ResourceCache(m_resid, m_user.getUserId(), m_res.getTime(),
					m_res.getTitle(), m_res.getTopLevel(), new ArrayList<String>(), localResUrl);
			    }
			    logger.debug("cache=" + String.valueOf(m_cache));
			    m_application.getDbHelper().save(m_cache);
			    mess.arg1 = 1113; // 下载成功
			    UIHandler.sendMessage(mess, ResourceWebViewerActivity2.this);
			}
		    } catch (Exception e) {
			logger.error(e.getMessage(), e);
			mess.arg1 = 1120; // 下载失败
			UIHandler.sendMessage(mess, ResourceWebViewerActivity2.this);
		    }
		}
	    }).start();
	}
    }

    /**
     * Walks back through page history first and closes the screen only when no history is left.
     */
    private void proc_back() {
	if (m_webview.canGoBack()) {
	    m_webview.goBack();
	} else {
	    finish();
	}
    }

    /**
     * Keeps navigation inside this WebView and drives the progress bar, the loading dialog, the
     * title and the close button from page events.
     */
    private class MyWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    // Returning false lets the WebView load every link itself instead of handing it to another
	    // app.
	    return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    super.onPageStarted(view, url, favicon);

	    pb_bar.setVisibility(View.VISIBLE);

	    if (m_is_show_loading) {
		pb_dialog.show();
	    }
	}

	@Override
	public void onPageFinished(WebView view, String url) {
	    super.onPageFinished(view, url);

	    logger.info("url=" + url);

	    setCenterTitle(view.getTitle());

	    // The close button appears only when there is history to go back through, giving a one-tap
	    // exit besides the back arrow.
	    tv_close.setVisibility(view.canGoBack() ? View.VISIBLE : View.GONE);

	    if (pb_bar != null) {
		pb_bar.setVisibility(View.GONE);
	    }

	    if (pb_dialog != null && pb_dialog.isShowing()) {
		pb_dialog.dismiss();
	    }
	}

	/**
	 * Errors hide the bar and dialog as well, so a blocking loading dialog is not left open after
	 * a failed load.
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    super.onReceivedError(view, errorCode, description, failingUrl);

	    if (pb_bar != null) {
		pb_bar.setVisibility(View.GONE);
	    }
	    if (pb_dialog != null && pb_dialog.isShowing()) {
		pb_dialog.dismiss();
	    }
	}

	/**
	 * The default handling of an SSL error cancels the load; the bar and dialog are then hidden as
	 * for other errors.
	 */
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	    super.onReceivedSslError(view, handler, error);

	    if (pb_bar != null) {
		pb_bar.setVisibility(View.GONE);
	    }
	    if (pb_dialog != null && pb_dialog.isShowing()) {
		pb_dialog.dismiss();
	    }
	}
    }

    /**
     * Supplies the openFileChooser callbacks that older WebView versions call for file inputs,
     * plus progress and title updates.
     */
    private class MyChromClient extends WebChromeClient {
	/**
	 * The three overloads match the signatures used by different WebView versions; all end in the
	 * two-argument form and ignore the accept type and the capture flag.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
	    openFileChooser(uploadMsg, acceptType);
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
	    // A new request is taken only when no callback is pending, and the picker always asks for
	    // images whatever type the page requested.
	    if (mUploadMessage == null) {
		mUploadMessage = uploadMsg;
		selectImage();
	    }
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
	    openFileChooser(uploadMsg, "");
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
	    super.onProgressChanged(view, newProgress);
	    // At 100 the bar is hidden; onPageStarted shows it again for the next load.
	    if (newProgress == 100) {
		pb_bar.setVisibility(View.GONE);
	    } else {
		pb_bar.setProgress(newProgress);
	    }
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
	    super.onReceivedTitle(view, title);

	    setCenterTitle(title);
	}
    }

    /**
     * Opens a system chooser for openable image content; the pick returns through onActivityResult
     * under FILECHOOSER_RESULTCODE.
     */
    private void selectImage() {
	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	intent.addCategory(Intent.CATEGORY_OPENABLE);
	intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
	startActivityForResult(Intent.createChooser(intent, "选择图片"), FILECHOOSER_RESULTCODE);
    }

    /**
     * Methods reachable from page script as webkit_ext; WebView calls them on a background thread,
     * so view changes are posted with runOnUiThread.
     */
    private class MyJSInterfaceImpl {
	/**
	 * Stores the share data for the title-bar share button and shows or hides that button; the
	 * button's listener is this activity, whose onClick runs proc_share with these values.
	 */
	@JavascriptInterface
	public void set_share(boolean show, String title, String content, String url, String imgurl) {
	    logger.info("set_share:" + show + "," + title + "," + content + "," + url + "," + imgurl);
	    final boolean isShowShare = show;
	    logger.info("show_share:" + show);
	    runOnUiThread(new Runnable() {

		@Override
		public void run() {
		    setRightTitle(getString(R.string.resource_share), ResourceWebViewerActivity2.this);
		    tv_right.setVisibility(isShowShare ? View.VISIBLE : View.GONE);
		}

	    });

	    m_share_title = title;
	    m_share_content = content;
	    m_share_url = url;
	    m_share_imgurl = imgurl;
	}

	/**
	 * Opens the share panel at once with the page's values; the URL is passed in two positions,
	 * once as the link and once more after the image.
	 */
	@JavascriptInterface
	public void exec_share(String title, String content, String url, String imgurl) {
	    logger.info("exec_share:" + title + "," + content + "," + url + "," + imgurl);
	    ShareUtil.showShare(ResourceWebViewerActivity2.this, ResourceWebViewerActivity2.this, title, url, content, imgurl, url, "", "幼师宝典",
		    "http://www.sample-site.example");
	}

	/**
	 * Opens the login screen with logonTag 1; onActivityResult then sends the token to the page if
	 * the host check passes.
	 */
	@JavascriptInterface
	public void exec_login() {
	    Intent intent = new Intent(ResourceWebViewerActivity2.this, UserLogonActivity.class);
	    intent.putExtra("logonTag", 1);
	    startActivityForResult(intent, WEBVIEW_LOGON);
	}

	/**
	 * Returns the same app version that find appended to the user agent.
	 */
	@JavascriptInterface
	public String get_version() {
	    return DeviceInfo.getAppVersion(ResourceWebViewerActivity2.this);
	}

	/**
	 * Opens the image browser only for a non-empty array and an index inside it: with three
	 * images, indexes 0 to 2 open it, while -1 or 3 does nothing.
	 */
	@JavascriptInterface
	public void exec_browser_imgs(String[] imgs, int index) {
	    logger.info("exec_browser_imgs");
	    if (imgs != null && imgs.length != 0) {
		if (index >= 0 && index < imgs.length) {
		    Intent intent = new Intent(ResourceWebViewerActivity2.this, ResourceImgsBrowserActivity.class);
		    intent.putExtra("imgs", imgs);
		    intent.putExtra("index", index);
		    startActivity(intent);
		}
	    }
	}

	/**
	 * Posted to the UI thread because proc_save_img builds dialogs.
	 */
	@JavascriptInterface
	public void exec_save_img(final String _imagurl) {
	    // 保存图片
	    runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    proc_save_img(_imagurl);
		}
	    });

	}

	/**
	 * Both the action URL and the method must be non-empty; the result code of the chooser screen
	 * comes back under REQUEST_CHOOSER_IMGS.
	 */
	@JavascriptInterface
	public void uploadFile(String actionurl, String method) {
	    if (!StringUtil.isNullOrEmpty(actionurl) && !StringUtil.isNullOrEmpty(method)) {
		Intent intent = new Intent(ResourceWebViewerActivity2.this, ResourceWebImgsChooserActivity.class);
		intent.putExtra("fileupload.action.url", actionurl);
		intent.putExtra("fileupload.method", method);
		startActivityForResult(intent, REQUEST_CHOOSER_IMGS);
	    }
	}
    }

    /**
     * Favorite, praise and download need an app or third-party login and otherwise open the login
     * screen; favorite and praise toggle on whether their stored id is zero.
     */
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.main_title_bar_left_txt:
	    proc_back();
	    break;
	case R.id.main_title_bar_left_close:
	    finish();
	    break;
	case R.id.main_title_bar_right_txt:
	    proc_share();
	    break;
	case R.id.tv_favorite:
	    if (!m_application.isUserLogined() && !m_application.isThirdLogined()) {
		startActivity(new Intent(ResourceWebViewerActivity2.this, UserLogonActivity.class));
		return;
	    }
	    if (favoriteId == 0) {
		proc_favorite();
	    } else {
		proc_unfavorite();
	    }
	    break;
	case R.id.tv_share:
	    proc_share_resource();
	    break;
	case R.id.tv_praise:
	    if (!m_application.isUserLogined() && !m_application.isThirdLogined()) {
		startActivity(new Intent(ResourceWebViewerActivity2.this, UserLogonActivity.class));
		return;
	    }
	    if (flowerId == 0) {
		proc_praise();
	    } else {
		proc_unpraise();
	    }
	    break;
	case R.id.tv_download:
	    if (!m_application.isUserLogined() && !m_application.isThirdLogined()) {
		startActivity(new Intent(ResourceWebViewerActivity2.this, UserLogonActivity.class));
		return;
	    }
	    // A download already running is not started again; handleMessage clears the flag when it
	    // ends.
	    if (m_isDownloading) {
		Toast.makeText(ResourceWebViewerActivity2.this, "正在下载资源,请稍后", Toast.LENGTH_SHORT).show();
	    } else {
		proc_resource_download();
	    }
	    break;
	}
    }

    /**
     * Loads the resource details and sets m_res, the favorite and praise ids and their icons; when
     * the bottom bar is shown and a user is logged in, it also checks the local cache to set the
     * download label and icon.
     */
    private void getResDetail() {
	String url = new StringBuilder(String.valueOf(m_application.getApisServerURL())).append("/pskb/docs/details").toString();

	SmartParams params = new SmartParams();
	params.put("resid", m_resid);

	m_smartclient.get(url, params, new SmartCallback<PSKBResourceItem>() {
	    @Override
	    public void onSuccess(int statusCode, PSKBResourceItem result) {
		if (result != null && result.getData() != null) {
		    PSKBResourceItem.Data doc = result.getData();
		    List<String> allcats = doc.getAllcats();
		    String cat = "";
		    StringBuffer catstr = new StringBuffer();
		    // The first category becomes cat, and each later one is appended followed by "|":
		    // ["A","B","C"] gives cat "A" and "B|C|", and a single category gives an empty string;
		    // the later substring keeps the whole text.
		    if (allcats != null && !allcats.isEmpty()) {
			for (int i = 0; i < allcats.size(); i++) {
			    if (i == 0) {
				cat = allcats.get(0);
			    } else {
				catstr.append(new StringBuilder(String.valueOf(allcats.get(i))).append("|").toString());
			    }
			}
		    }
		    String iconUrl = doc.getIconfile();

		    // The favorite flag comes from a nonzero favor id rather than from a separate field.
		    m_res = new ResourceItem(doc.getResid(), cat, catstr.toString().substring(0, catstr.length()),
			    iconUrl, doc.getTitle(), doc.getUpdatetime(), doc.getReadcnt(), doc.getFavorcnt(),
			    doc.getMyfavorid() != 0, doc.getWeburl(), doc.getFormat(), doc.getMyfavorid(),
			    doc.getMyflowerid(), doc.getContent(), doc.getShareurl(), doc.getPictures(),
			    doc.getShowstyle(), doc.getDoctype(), doc.getType(), doc.getRedirect(),
			    doc.getAuthoruserid(), doc.getAuthorname(), doc.getAuthordescription(),
			    doc.getAuthoriconfile(), doc.isIssubscribed(), doc.getSchoolname());
		    favoriteId = m_res.getFavoriteId();
		    flowerId = m_res.getFlowerId();
		    setBottomIcon(tv_bottom_favorite, m_res.isFavorite() ? R.drawable.icon_res_favorite_click
			    : R.drawable.icon_res_favorite_normal);
		    setBottomIcon(tv_bottom_praise, flowerId != 0 ? R.drawable.icon_res_praise_click
			    : R.drawable.icon_res_praise_normal);
		    if (m_is_show_bottom
			    && (m_application.isUserLogined() || m_application.isThirdLogined())) {
			int imgId = R.drawable.icon_res_download_normal;
			// Cache rows are matched on both the resource id and the current user's id.
			List<ResourceCache> caches = m_smartrecord.findAllByWhere(ResourceCache.class, "resid="
				+ m_resid + " and userId=" + m_user.getUserId());
			if (caches != null && !caches.isEmpty()) {
			    m_cache = caches.get(0);
			    m_cacheId = m_cache.getId();
			    String filePath = new StringBuilder(String.valueOf(m_application.getResourceCachePath())).append("/")
				    .append(m_cache.getLocalPath()).toString();
			    logger.info(filePath);
			    // A cached copy counts only if its update time and resource id match the details
			    // and its file exists under the cache folder; otherwise m_cache is dropped and the
			    // label offers an update so a click downloads again. Both found cases use the
			    // highlighted icon, and no record keeps the normal one.
			    if (m_cache.getUpdateTime() != m_res.getTime() || m_cache.getResId() != m_resid
				    || !new File(filePath).exists()) {
				m_cache = null;
				imgId = R.drawable.icon_res_download_click;
				tv_bottom_download.setText(R.string.resource_update);
			    } else {
				imgId = R.drawable.icon_res_download_click;
				tv_bottom_download.setText(R.string.resource_download);
			    }
			} else {
			    tv_bottom_download.setText(R.string.resource_download);
			}
			setBottomIcon(tv_bottom_download, imgId);
		    }
		}
	    }

	    @Override
	    public void onFailure(int statusCode, String message) {
		logger.info(message);
		if (statusCode != 1006) {
		    Toast.makeText(ResourceWebViewerActivity2.this, message, Toast.LENGTH_LONG).show();
		}
	    }
	}, PSKBResourceItem.class, false, true);
    }

    /**
     * setCompoundDrawables draws nothing without bounds, so the drawable is sized to its minimum
     * width and height before being placed above the text.
     */
    @SuppressWarnings("static-access")
	private void setBottomIcon(TextView tv_bottom, int imgId) {
	Drawable drawable = getResources().getDrawable(imgId);
	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	tv_bottom.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Adds a favorite for this resource; the returned id is kept in favoriteId for the later
     * delete.
     */
    private void proc_favorite() {
	String url = new StringBuilder(String.valueOf(m_application.getApisServerURL())).append("/pskb/users/favors").toString();

	SmartParams params = new SmartParams();
	params.put("resid", m_resid);

	m_smartclient.post(url, params, new SmartCallback<PSKBResourceFavorite>() {
	    @Override
	    public void onSuccess(int statusCode, PSKBResourceFavorite result) {
		favoriteId = result.getData().getFavorid();
		logger.info("success:" + favoriteId);
		setBottomIcon(tv_bottom_favorite, R.drawable.icon_res_favorite_click);
	    }

	    @Override
	    public void onFailure(int statusCode, String message) {
		logger.info("fail");
		if (statusCode != 1006) {
		    Toast.makeText(ResourceWebViewerActivity2.this, message, Toast.LENGTH_LONG).show();
		}
	    }
	}, PSKBResourceFavorite.class);
    }

    /**
     * Deletes the favorite by id and resets favoriteId to 0 so the next click adds it again.
     */
    private void proc_unfavorite() {
	String url = new StringBuilder(String.valueOf(m_application.getApisServerURL())).append("/pskb/users/favors/")
		.append(favoriteId).toString();
	m_smartclient.delete(url, new SmartCallback<Result>() {
	    @Override
	    public void onSuccess(int statusCode, Result result) {
		logger.info("success");
		favoriteId = 0;
		setBottomIcon(tv_bottom_favorite, R.drawable.icon_res_favorite_normal);
	    }

	    @Override
	    public void onFailure(int statusCode, String message) {
		logger.info("fail");
		if (statusCode != 1006) {
		    Toast.makeText(ResourceWebViewerActivity2.this, message, Toast.LENGTH_LONG).show();
		}
	    }
	}, Result.class);
    }

    /**
     * Share callbacks only pack the outcome into a message, with the action in arg2 and the
     * platform in obj; handleMessage does the UI work under codes 1110, 1111 and 1112.
     */
    @Override
    public void onComplete(Platform palt, int action, HashMap<String, Object> res) {
	Message msg = new Message();
	msg.arg1 = 1110; // 分享完成
	msg.arg2 = action;
	msg.obj = palt;
	UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onCancel(Platform palt, int action) {
	Message msg = new Message();
	msg.arg1 = 1112; // 分享取消
	msg.arg2 = action;
	msg.obj = palt;
	UIHandler.sendMessage(msg, this);
    }

    /**
     * The error is logged here before being reported as code 1111.
     */
    @Override
    public void onError(Platform palt, int action, Throwable t) {
	logger.error(t.getMessage(), t);
	Message msg = new Message();
	msg.arg1 = 1111; // 分享失败
	msg.arg2 = action;
	msg.obj = palt;
	UIHandler.sendMessage(msg, this);
    }

    /**
     * Finds the stored message by notifyid and marks it read only if it is unread; the
     * unread-message event is posted in both cases.
     */
    private void openNotify() {
	SmartRecord smartRecord = m_application.getDbHelper();
	List<MyMessage> list = smartRecord.findAllByWhere(MyMessage.class, "notifyid = '" + m_notifyid + "'");
	if (list != null && !list.isEmpty()) {
	    MyMessage mmsg = list.get(0);
	    if (mmsg != null) {
		if (!mmsg.isRead()) {
		    mmsg.setRead(true);
		    smartRecord.update(mmsg);
		}
		EventBus.getDefault().post(new EventSelectedUnreadMessageReq());
	    }
	}
    }

    /**
     * Offers save, view or cancel for an image URL from the page. Save proposes a file name and
     * the DCIM folder, lets the user pick another folder, and passes name, URL and folder to
     * ImageDownloadManager; view loads the image in this WebView through code 1122.
     */
    private void proc_save_img(String img) {
	String defaultImgRoot = Environment.getExternalStorageDirectory() + File.separator + "DCIM";
	File f = new File(defaultImgRoot);
	if (!f.exists()) {
	    f.mkdirs();
	}
	// The suggested name is the last URL segment, forced to .jpg unless it already ends in .jpg or
	// .png: "a/b/cat.gif" and "a/b/cat" both give "DCIM/cat.jpg", while "a/b/cat.png" keeps its
	// name.
	if (!StringUtil.isNullOrEmpty(img) && img.lastIndexOf(File.separator) != -1) {
	    defaultPath = defaultImgRoot + File.separator + img.substring(img.lastIndexOf(File.separator) + 1);
	    if (defaultPath.lastIndexOf(".") == -1) {
		defaultPath += ".jpg";
	    } else if (!defaultPath.endsWith(".jpg") && !defaultPath.endsWith(".png")) {
		defaultPath = defaultPath.substring(0, defaultPath.lastIndexOf(".")) + ".jpg";
	    }
	}
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle(img);
	ListView listview = new ListView(this);

	ArrayList<String> list = new ArrayList<String>();
	list.add("保存图片");
	list.add("查看图片");
	list.add("取消");
	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1,
		list);
	listview.setAdapter(adapter);

	builder.setView(listview);
	final Dialog dialog = builder.show();
	// Only a message whose what is REQUEST_SAVE_IMAGE_PATH and that carries a non-null path
	// changes the folder field.
	save_handler = new Handler() {

	    @Override
	    public void handleMessage(Message msg) {
		if (msg != null && msg.what != 0 && msg.obj != null) {
		    if (msg.what == REQUEST_SAVE_IMAGE_PATH) {
			String savePath = (String) msg.obj;
			choosePath.setText(savePath);
		    }
		}
		super.handleMessage(msg);
	    }

	};

	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		switch (position) {
		case 0:
		    View dialogSaveImg = LayoutInflater.from(ResourceWebViewerActivity2.this).inflate(R.layout.dialog_saveimg,
			    null);
		    imgSaveName = (EditText) dialogSaveImg.findViewById(R.id.dialog_fileName_input);
		    choosePath = (TextView) dialogSaveImg.findViewById(R.id.dialog_savePath_enter);
		    // The name field starts from the suggested file name, and the folder starts at DCIM
		    // regardless of earlier picks.
		    imgName = defaultPath.substring(defaultPath.lastIndexOf("/") + 1);
		    imgSaveName.setText(imgName);
		    // 设置默认保存路径
		    String defaultImgRoot = Environment.getExternalStorageDirectory() + File.separator + "DCIM";
		    choosePath.setText(defaultImgRoot);
		    choosePath.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    Intent imgSavePath = new Intent(ResourceWebViewerActivity2.this, ResourceFileActivity.class);
			    imgSavePath.putExtra("savePath", choosePath.getText().toString());
			    startActivityForResult(imgSavePath, REQUEST_SAVE_IMAGE_PATH);
			}
		    });

		    saveImageToChoosePath = new AlertDialog.Builder(ResourceWebViewerActivity2.this).setTitle("选择保存路径")
			    .setView(dialogSaveImg)
			    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				    // The name must be non-empty and contain .jpg or .png in all-lower or
				    // all-upper case: "photo.PNG" passes, while "photo.gif" shows an error and
				    // nothing is saved.
				    if (TextUtils.isEmpty(imgSaveName.getText())) {
					Toast.makeText(ResourceWebViewerActivity2.this, "文件名不能为空", Toast.LENGTH_LONG)
						.show();
				    } else {
					String filename = imgSaveName.getText().toString().trim();
					// 判断是否为图片文件
					if (!(filename.contains(".jpg") || filename.contains(".png")
						|| filename.contains(".JPG") || filename.contains(".PNG"))) {
					    Toast.makeText(ResourceWebViewerActivity2.this, "文件名非法，不是图片格式", Toast.LENGTH_LONG)
						    .show();
					} else {
					    ImageDownloadManager imgDownLoadManager = new ImageDownloadManager(
						    ResourceWebViewerActivity2.this);
					    imgDownLoadManager.execute(new String[] { filename, img, choosePath.getText()
						    .toString().trim() });
					}
				    }
				}
			    }).setNegativeButton("取消", null).create();
		    saveImageToChoosePath.show();
		    break;
		// Viewing goes through the UI handler with code 1122, so handleMessage loads the URL into
		// the WebView.
		case 1:
		    Bundle bundle = new Bundle();
		    bundle.putString("imageurl", img);
		    Message message = new Message();
		    message.arg1 = 1122; // 查看图片
		    message.setData(bundle);
		    UIHandler.sendMessage(message, ResourceWebViewerActivity2.this);
		    break;
		}
		// Every choice, including cancel at position 2, closes the menu dialog.
		dialog.dismiss();
	    }
	});
    }

    /**
     * Only the first back event of a press is handled, going back in history or closing; repeats
     * from a held key go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	    proc_back();
	    return true;
	} else {
	    return super.onKeyDown(keyCode, event);
	}
    }

    /**
     * Dispatches on arg1 for messages from worker threads, share callbacks and the image menu;
     * share completion also notifies the page and, for a resource, posts a share statistics event.
     */
    @Override
    public boolean handleMessage(Message msg) {
	switch (msg.arg1) {
	// Copies a save path from the message bundle into the save dialog's field, which must already
	// exist.
	case REQUEST_SAVE_IMAGE_PATH:
	    Bundle save_bundle = msg.getData();
	    String savePath = (String) save_bundle.get("savePath");
	    choosePath.setText(savePath);
	    break;
	case 1109: { // 显示分享
	    Bundle bundle = msg.getData();
	    String share_title = (String) bundle.get("share_title");
	    String share_url = (String) bundle.get("share_url");
	    String share_content = (String) bundle.get("share_content");
	    String share_img = (String) bundle.get("share_img");
	    ShareUtil.showShare(this, this, share_title, share_url, share_content, share_img, share_url, "", "幼师宝典",
		    "http://www.sample-site.example");
	}
	    break;
	case 1110: // 分享完成
	    // The page learns through JsNoticeShareStatus whether sharing succeeded; a cancel only
	    // shows a toast.
	    m_webview.loadUrl(String.format("javascript:JsNoticeShareStatus(true)"));
	    if (m_resid != 0) {
		EventBus.getDefault().post(new EventShareStatisticsReq(2, m_resid));
	    }
	    break;
	case 1111: // 分享失败
	    Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
	    m_webview.loadUrl(String.format("javascript:JsNoticeShareStatus(false)"));
	    break;
	case 1112: // 分享取消
	    Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
	    break;
	case 1113: // 下载成功
	    Toast.makeText(ResourceWebViewerActivity2.this, "资源下载成功", Toast.LENGTH_SHORT).show();
	    // Both download outcomes clear m_isDownloading; success sets the download label with the
	    // highlighted icon, and failure restores the normal icon.
	    m_isDownloading = false;
	    tv_bottom_download.setText(R.string.resource_download);
	    setBottomIcon(tv_bottom_download, R.drawable.icon_res_download_click);
	    break;
	case 1120: // 下载失败
	    Toast.makeText(ResourceWebViewerActivity2.this, "资源下载失败", Toast.LENGTH_SHORT).show();
	    m_isDownloading = false;
	    setBottomIcon(tv_bottom_download, R.drawable.icon_res_download_normal);
	    break;
	case 1122: // 查看图片
	    String img = (String) msg.getData().get("imageurl");
	    if (!StringUtils.IsEmpty(img)) {
		m_webview.loadUrl(img);
	    }
	    break;
	}
	return false;
    }
}
