/*
 * Shows one resource's web page in a WebView, with a bottom bar for praise, favorite, download and
 * share, and an author panel with a subscribe toggle. prev reads the intent extras and sets up the
 * application, HTTP client and database helper. find locates the views and configures the WebView
 * with a JavaScript bridge, bind wires the listeners, and rend sets the title and loads the URL,
 * so rend needs the state that prev and find build first. Each onResume with a non-zero resource
 * id refetches the details into m_res, favoriteId, flowerId and the author fields, and the click
 * handlers toggle these through POST and DELETE calls. Worker threads and share callbacks report
 * back through UIHandler messages keyed by arg1, which handleMessage runs on the UI thread. Page
 * scripts call the bridge methods, and results go back to the page as javascript: URLs.
 */
package com.valvifen.android.resource.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.View.OnClickListener;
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
import cc.zuv.android.wspace.widget.imagemask.CircleImageView;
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
import com.valvifen.android.resource.event.EnventSubScribeState;
import com.valvifen.android.resource.persist.ResourceItem;
import com.valvifen.android.resource.response.PSKBResourceCommPubRsp;
import com.valvifen.android.resource.response.PSKBResourceFavorite;
import com.valvifen.android.resource.response.PSKBResourceItem;
import com.valvifen.android.resource.response.RspSubscribeAuthor;
import com.valvifen.android.resource.ui.widget.MyScrollView;
import com.valvifen.android.resource.util.DeviceInfo;
import com.valvifen.android.resource.util.HtmlParserUtil;
import com.valvifen.android.resource.util.ImageDownloadManager;
import com.valvifen.android.resource.util.ShareUtil;
import com.valvifen.android.resource.util.StringUtil;
import com.mob.tools.utils.UIHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as its own Handler.Callback for UIHandler messages and as the share listener, so worker
 * threads and share callbacks all end up in handleMessage.
 */
public class ResourceWebViewerActivity extends UBaseActivity implements OnClickListener, PlatformActionListener, IConfig, Handler.Callback {

	private static final Logger logger = LoggerFactory.getLogger(ResourceWebViewerActivity.class);

	public static final String DOC_FORMATE_HTML = "html";
	public static final String DOC_FORMATE_TXT = "normal";
	public static final String DOC_FORMATE_WEBURL = "weburl";

	public static final int REQUEST_DEFAULT = -10;
	/**
	 * Used three ways: as the request code for the save-path picker, as the Message what read by
	 * save_handler, and as an arg1 case in handleMessage.
	 */
	public static final int REQUEST_SAVE_IMAGE_PATH = 3;
	public static final int REQUEST_CHOOSER_IMGS = 4;

	/**
	 * Upper bound on share content length. A 45-character title is cut to its first 30 characters,
	 * and a 12-character title is kept whole.
	 */
	private final int DEFAULT_SHARE_LENGTH = 30;

	private MyScrollView m_scrollview;
	private TextView v_subscribe, tv_bottom_praise, tv_bottom_favorite, tv_bottom_download, tv_bottom_share, tv_close, tv_right;
	private CircleImageView m_iv_author_icon;
	private TextView m_tv_author_name, m_tv_author_desc;
	private LinearLayout m_rl_author, bottom_func;
	private WebView m_webview;
	private ProgressBar pb_bar;
	private ProgressDialog pb_dialog;

	private MyWebViewClient m_webviewclient;

	private MyChromClient m_chromclient;

	private String m_url;
	private String m_title;

	/**
	 * Also gates the scroll-driven hide and show of the bottom bar and the download-state lookup
	 * in getResDetail.
	 */
	private boolean m_is_show_bottom;
	/**
	 * Once true, leaving the screen posts an EnventSubScribeState with the current author and
	 * state so other screens can update.
	 */
	private boolean subchanged = false; // 关注状态改变
	private boolean m_is_show_loading;
	private boolean m_is_show_author;

	/**
	 * Stays null until getResDetail succeeds. proc_share_resource refuses to run without it, and
	 * the download thread reads its time, title and level.
	 */
	private ResourceItem m_res;
	private User m_user;
	private MyKidApplication m_application;
	/**
	 * Non-null only when a local copy exists whose time and id match the current resource, which
	 * is how proc_resource_download knows to skip.
	 */
	private ResourceCache m_cache;
	/**
	 * Id of an existing cache record for this resource and user. It is passed to the new
	 * ResourceCache so a re-download carries the old record's id.
	 */
	private int m_cacheId;
	private SmartClient m_smartclient;

	private SmartRecord m_smartrecord;

	/**
	 * Zero means not favorited and not praised, and the click handlers pick POST or DELETE from
	 * that. Non-zero values are the server ids that the DELETE URLs need.
	 */
	private int favoriteId;
	private int flowerId;

	/**
	 * Filled by the page through set_share and read by proc_share; they stay null if the page
	 * never calls set_share.
	 */
	private String m_share_content;
	private String m_share_title;
	private String m_share_url;
	private String m_share_imgurl;

	private boolean m_is_subcribe;
	private int m_author_id;
	private String m_author_name;
	private String m_author_school;
	private String m_author_file;

	private DisplayImageOptions options;

	/**
	 * Blocks repeated download clicks; cleared only by message 1113 or 1120 in handleMessage.
	 */
	private boolean m_isDownloading = false; // 是否正在下载

	/**
	 * Zero means no resource, so onResume skips the detail fetch and the download thread reports
	 * failure.
	 */
	private int m_resid;
	/**
	 * Non-zero when the screen is opened from a notification; rend then marks the stored message
	 * as read.
	 */
	private long m_notifyid;
	/**
	 * Set by proc_save_img only when the image URL contains a separator; otherwise it keeps
	 * whatever an earlier call left.
	 */
	private String defaultPath = null;
	private Dialog saveImageToChoosePath;
	private EditText imgSaveName;
	private TextView choosePath;
	private String imgName;
	/**
	 * Recreated on each proc_save_img call. onActivityResult posts the picked directory to it, and
	 * it writes the path into choosePath.
	 */
	private Handler save_handler;

	private static final int FILECHOOSER_RESULTCODE = 1;
	private static final int WEBVIEW_LOGON = 2;
	/**
	 * Pending file callback from the page. While non-null, further chooser requests are ignored,
	 * and onActivityResult clears it after delivering a result.
	 */
	private ValueCallback<Uri> mUploadMessage;

	/**
	 * Hides the bottom bar with a fade when the scroll delta is above 10 and shows it when the
	 * delta is below -10. For example, dy of 15 hides a visible bar, dy of -12 shows a hidden one,
	 * and dy of 5 changes nothing.
	 */
	private MyScrollView.OnScrollChangedCallback callback = new MyScrollView.OnScrollChangedCallback() {
		public void onScroll(int x, int y, int dx, int dy) {
			if (m_is_show_bottom) {
				if (dy > 10 && bottom_func.getVisibility() == View.VISIBLE) {
					// gone

					Animation animation_alpha_gone = AnimationUtils.loadAnimation(ResourceWebViewerActivity.this, R.anim.animations_alpha_gone);
					// The fade animation starts before visibility switches to GONE, so the
					// fade-out still plays as the bar leaves the layout.
					bottom_func.startAnimation(animation_alpha_gone);
					bottom_func.setVisibility(View.GONE);
				} else if (dy < -10 && bottom_func.getVisibility() == View.GONE) {
					// visiable
					Animation animation_alpha_visable = AnimationUtils.loadAnimation(ResourceWebViewerActivity.this, R.anim.animations_alpha_visable);
					bottom_func.startAnimation(animation_alpha_visable);
					bottom_func.setVisibility(View.VISIBLE);
				}
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Routes each result by request code: page file chooser, image upload, login started by
		// the page, and save-path picker.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage) {
				return;
			}
			// A canceled or empty pick still delivers null, so the page's pending upload callback
			// completes instead of waiting.
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			mUploadMessage.onReceiveValue(result);
			// Must be cleared, or openFileChooser would ignore every later request from the page.
			mUploadMessage = null;
		} else if (requestCode == REQUEST_CHOOSER_IMGS) {
			String result = data.getStringExtra("fileupload.result");
			// Result codes 2, 3 and 1 are success, failure and cancel, and each is reported to the
			// page through notifyUploadResult. The cancel call passes an empty string.
			if (resultCode == 2) {
				Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();
				m_webview.loadUrl("javascript:notifyUploadResult(2,'" + result + "')", null);
			} else if (resultCode == 3) {
				Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
				m_webview.loadUrl("javascript:notifyUploadResult(3,'" + result + "')", null);
			} else if (resultCode == 1) {
				Toast.makeText(this, "上传取消", Toast.LENGTH_SHORT).show();
				m_webview.loadUrl("javascript:notifyUploadResult(1,'')", null);
			}
		} else if (requestCode == WEBVIEW_LOGON) {
			// The new token and user id go to the page only when the page's host matches the API
			// or auth server host. Any other page gets nothing, even after a successful login.
			if (resultCode == RESULT_OK && (isSameHost(m_webview.getUrl(), m_application.getApisServerURL())
					|| isSameHost(m_webview.getUrl(), m_application.getAuthServerURL()))) {
				// The user is re-read from the application because the login screen has just
				// replaced it.
				MyKidApplication m_application = (MyKidApplication) getApplication();
				m_user = m_application.getUser_2();
				String token = m_user.getUserToken();
				long userid = m_user.getUserId();
				m_webview.loadUrl("javascript:JsNoticeLoginInfo('" + token + "','" + userid + "')", null);
				return;
			}
		} else if (requestCode == REQUEST_SAVE_IMAGE_PATH) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// choosePath is null until the save dialog has been built, and the picked path has
				// nowhere to go without it.
				if (choosePath == null) {
					return;
				}
				String savePath = data.getStringExtra("savePath");
				// Goes through save_handler with what REQUEST_SAVE_IMAGE_PATH and the path as obj,
				// which are the two fields that handler checks.
				save_handler.obtainMessage(REQUEST_SAVE_IMAGE_PATH, savePath).sendToTarget();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
		if (m_webview != null) {
			m_webview.resumeTimers();
			// Refetches details on every resume, so praise, favorite, subscribe and download state
			// pick up changes made on other screens.
			if (m_resid != 0) {
				getResDetail();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
		if (m_webview != null) {
			// pauseTimers pauses JavaScript timers for all WebViews in the process, not just this
			// one; onResume resumes them.
			m_webview.pauseTimers();
		}
	}

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		// ShareSDK is initialized here so the share panel can be opened later from any path.
		ShareSDK.initSDK(this);
		// Android only accepts requestWindowFeature before content is set, so this call stays
		// ahead of init.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		init(R.layout.activity_webview);
		// Registers onEventMainThread for subscription events; destroy unregisters it.
		EventBus.getDefault().register(this);
		Intent intent = getIntent();
		if (intent != null) {
			// Missing extras default to resource id 0, all display flags false, and notify id 0.
			m_resid = intent.getIntExtra("WEBVIEW.RESID", 0);
			m_title = intent.getStringExtra("WEBVIEW.TITLE");
			m_url = intent.getStringExtra("WEBVIEW.URL");
			m_is_show_bottom = intent.getBooleanExtra("WEBVIEW.BOTTOM.SHOW", false);
			m_is_show_loading = intent.getBooleanExtra("WEBVIEW.LOADING.SHOW", false);
			m_is_show_author = intent.getBooleanExtra("WEBVIEW.AUTHOR.SHOW", false);
			m_notifyid = intent.getLongExtra("WEBVIEW.NOTIFID", 0L);
		}

		m_application = (MyKidApplication) getApplication();
		m_user = m_application.getUser_2();

		m_smartclient = new SmartClient(m_application);

		m_smartrecord = m_application.getDbHelper();

		// The author avatar uses the default user icon while loading, for an empty URI and on
		// failure, and it is cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_logo_user_default).showImageForEmptyUri(R.drawable.icon_logo_user_default)
				.showImageOnFail(R.drawable.icon_logo_user_default).cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public void destroy() {
		logger.info("destroy");
		// Unregistering first stops subscription events from reaching views that are being torn
		// down.
		EventBus.getDefault().unregister(this);
		if (m_webview != null) {
			// clearCache(true) also removes disk files, and the WebView reference is nulled so
			// onResume and onPause skip it afterwards.
			m_webview.clearCache(true);
			m_webview.destroy();
			m_webview = null;
			cleanCookie();
		}
	}

	/**
	 * 清除cookies
	 */

	private void cleanCookie() {
		CookieManager cookieManager = CookieManager.getInstance();
		// removeAllCookie clears every cookie in the app's WebView cookie store, not only this
		// page's.
		cookieManager.removeAllCookie();
	}

	/**
	 * Compares only the host parts of two URLs, ignoring letter case; scheme, port and path are
	 * not compared. A null argument or a URL with no host returns false.
	 */
	private boolean isSameHost(String current, String origin) {
		if (current == null || origin == null) {
			return false;
		}
		String currentHost = Uri.parse(current).getHost();
		return currentHost != null && currentHost.equalsIgnoreCase(Uri.parse(origin).getHost());
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	public void find() {

		bottom_func = (LinearLayout) this.findViewById(R.id.bottom_func);

		tv_bottom_praise = (TextView) this.findViewById(R.id.tv_praise);
		tv_bottom_favorite = (TextView) this.findViewById(R.id.tv_favorite);
		tv_bottom_download = (TextView) this.findViewById(R.id.tv_download);
		tv_bottom_share = (TextView) this.findViewById(R.id.tv_share);

		tv_close = (TextView) this.findViewById(R.id.main_title_bar_left_close);
		tv_right = (TextView) this.findViewById(R.id.main_title_bar_right_txt);

		pb_dialog = new ProgressDialog(this);
		pb_dialog.setMessage("正在加载网页......");
		pb_dialog.setCanceledOnTouchOutside(false);
		pb_dialog.setCancelable(false);

		pb_bar = (ProgressBar) this.findViewById(R.id.pb);
		m_scrollview = (MyScrollView) this.findViewById(R.id.scrollview);
		m_rl_author = (LinearLayout) this.findViewById(R.id.rl_author);
		m_iv_author_icon = (CircleImageView) this.findViewById(R.id.iv_author_icon);
		m_tv_author_name = (TextView) this.findViewById(R.id.tv_author_name);
		m_tv_author_desc = (TextView) this.findViewById(R.id.tv_author_honor);
		v_subscribe = (TextView) this.findViewById(R.id.author_subscribe);

		m_webview = (WebView) this.findViewById(R.id.wv_browser);

		// Exposes the @JavascriptInterface methods of MyJSInterfaceImpl to page scripts under the
		// name webkit_ext.
		m_webview.addJavascriptInterface(new MyJSInterfaceImpl(), "webkit_ext");

		WebSettings setting = m_webview.getSettings();
		// 设置app版本
		setting.setUserAgentString(setting.getUserAgentString() + " XbdPskb/" + DeviceInfo.getAppVersion(this));
		setting.setJavaScriptEnabled(true);
		// Overview mode with a wide viewport lays the page out at its declared width and zooms it
		// out to fit the screen.
		setting.setLoadWithOverviewMode(true);
		setting.setUseWideViewPort(true);
		setting.setDefaultTextEncodingName("utf-8");
		m_chromclient = new MyChromClient();
		m_webviewclient = new MyWebViewClient();
		m_webview.setWebChromeClient(m_chromclient);
		m_webview.setWebViewClient(m_webviewclient);
	}

	@Override
	public void bind() {
		tv_close.setOnClickListener(this);
		tv_bottom_praise.setOnClickListener(this);
		tv_bottom_favorite.setOnClickListener(this);
		tv_bottom_download.setOnClickListener(this);
		tv_bottom_share.setOnClickListener(this);
		m_rl_author.setOnClickListener(this);
		v_subscribe.setOnClickListener(this);
		// The scroll callback only acts when m_is_show_bottom is set.
		m_scrollview.setmOnScrollChangedCallback(callback);
	}

	@Override
	public void rend() {
		showTitleBar(true);
		// This is the intent title; onReceivedTitle and onPageFinished replace it with the page's
		// own title.
		setCenterTitle(m_title);
		setLeftImage(R.drawable.ic_main_title_back, this);
		// The share button stays hidden until the page calls set_share with show true.
		tv_right.setVisibility(View.GONE);
		bottom_func.setVisibility(m_is_show_bottom ? View.VISIBLE : View.GONE);

		if (m_notifyid != 0L) {
			openNotify();
		}

		// With no URL, nothing loads and the page stays blank.
		if (!StringUtil.isNullOrEmpty(m_url)) {
			m_webview.loadUrl(m_url);
		}

	}

	@Override
	public void post() {

	}

	/**
	 * 点击分享资源
	 */

	private void proc_share_resource() {

		if (m_res == null) {
			Toast.makeText(this, "分享的资源不存在", Toast.LENGTH_SHORT).show();
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {

				// The title falls back to a fixed label, so it is never empty, and the content is
				// the title cut to DEFAULT_SHARE_LENGTH characters.
				String share_title = StringUtil.isNullOrEmpty(m_res.getTitle()) ? "我的分享" : m_res.getTitle();
				String share_content = StringUtil.isNullOrEmpty(share_title) ? "" : share_title.substring(0,
						DEFAULT_SHARE_LENGTH > share_title.length() ? share_title.length() : DEFAULT_SHARE_LENGTH);
				String imgUrl = m_res.getImgUrl();
				// A resource without an image uses a fixed logo URL; otherwise the application
				// turns the stored path into a file URL.
				String share_img = StringUtil.isNullOrEmpty(imgUrl) ? "http://www.company.example/img/logo.png" : m_application.getFileURL(imgUrl);
				String nextimgurl = null;
				// headc is called only for the resource's own image, and a non-null return
				// replaces share_img; the fallback logo is used as is.
				if (StringUtils.NotEmpty(imgUrl)) {
					nextimgurl = m_smartclient.headc(share_img, null);
				}
				if(nextimgurl != null){
					share_img = nextimgurl;
				}
				
				String share_url = StringUtil.isNullOrEmpty(m_res.getShareUrl()) ? "http://www.company.example" : m_res.getShareUrl();

				Bundle bundle = new Bundle();
				bundle.putString("share_title", share_title);
				bundle.putString("share_url", share_url);
				bundle.putString("share_content", share_content);
				bundle.putString("share_img", share_img);
				Message message = new Message();
				// arg1 1109 selects the share branch of handleMessage, which runs on the UI
				// thread.
				message.arg1 = 1109;
				message.setData(bundle);
				UIHandler.sendMessage(message, ResourceWebViewerActivity.this);
			}
		}).start();
	}

	/**
	 * 点击分享,使用网页设置的分享内容
	 */

	private void proc_share() {
		logger.info("分享");
		new Thread(new Runnable() {
			@Override
			public void run() {

				String nextimgurl = null;
				if (StringUtils.NotEmpty(m_share_imgurl)) {
					nextimgurl = m_smartclient.headc(m_share_imgurl, null);
				}
				if(nextimgurl != null){
					m_share_imgurl = nextimgurl;
				}
				Bundle bundle = new Bundle();
				bundle.putString("share_title", m_share_title);
				bundle.putString("share_url", m_share_url);
				bundle.putString("share_content", m_share_content);
				bundle.putString("share_img", m_share_imgurl);
				Message message = new Message();
				message.arg1 = 1109;
				message.setData(bundle);
				UIHandler.sendMessage(message, ResourceWebViewerActivity.this);

			}
		}).start();
	}

	/**
	 * 点赞
	 */

	private void proc_praise() {
		logger.info("点赞");
		String url = m_application.getApisServerURL() + "/pskb/docs/comments";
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
				// Status 1006 fails silently; every other failure shows the server message.
				if (statusCode != 1006) {
					Toast.makeText(ResourceWebViewerActivity.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}, PSKBResourceCommPubRsp.class);
	}

	/**
	 * 取消赞
	 */
	private void proc_unpraise() {
		// Deletes the praise comment by its stored id and resets flowerId to 0, so the next tap
		// praises again.
		String url = m_application.getApisServerURL() + "/pskb/docs/comments/" + flowerId;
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
					Toast.makeText(ResourceWebViewerActivity.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}, Result.class);
	}

	/**
	 * 下载资源
	 */

	private void proc_resource_download() {

		// m_cache is non-null only for a copy whose time and id match; getResDetail clears it for
		// stale copies so an update can download.
		if (m_cache != null) {// 已经下载
			Toast.makeText(this, "资源已经下载", Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(this, "资源开始下载", Toast.LENGTH_SHORT).show();
		// Set on the UI thread before the worker starts, so a second tap is refused by onClick
		// right away.
		m_isDownloading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message mess = new Message();
				try {
					logger.error("缓存资源");
					// 缓存当前url资源到sdcard
					String localResUrl = HtmlParserUtil.save(m_url, m_application.getResourceCachePath() + "/");
					logger.info(localResUrl);
					if (StringUtil.isNullOrEmpty(localResUrl) || m_resid == 0) {
						mess.arg1 = 1120;
						UIHandler.sendMessage(mess, ResourceWebViewerActivity.this);
						return;
					}
					// Reuses the existing record id when getResDetail found one, so an updated
					// download carries the old record's id.
					if (m_cacheId != 0) {
						m_cache = new ResourceCache(m_cacheId, m_resid, m_user.getUserId(), m_res.getTime(), m_res.getTitle(), m_res.getTopLevel(),
								new ArrayList(), localResUrl);
					} else {
						m_cache = new ResourceCache(m_resid, m_user.getUserId(), m_res.getTime(), m_res.getTitle(), m_res.getTopLevel(),
								new ArrayList(), localResUrl);
					}
					logger.debug("cache=" + String.valueOf(m_cache));
					// save record
					m_application.getDbHelper().save(m_cache);
					mess.arg1 = 1113;
					UIHandler.sendMessage(mess, ResourceWebViewerActivity.this);

				} catch (Exception e) {
					logger.error(e.getMessage(), e);
					mess.arg1 = 1120;
					UIHandler.sendMessage(mess, ResourceWebViewerActivity.this);
				}
			}
		}).start();
	}

	/**
	 * 返回上一页
	 */

	private void proc_back() {
		if (m_webview.canGoBack()) {
			m_webview.goBack();
		} else {
			if (subchanged) {
				EventBus.getDefault().post(new EnventSubScribeState(m_author_id, m_is_subcribe));
			}
			ResourceWebViewerActivity.this.finish();
		}
	}

	/**
	 * 进入作者作品页面
	 */
	private void proc_author_articles() {
		Intent intent = new Intent(this, ProfileAuthorActivity.class);
		intent.putExtra("WEBVIEW.AUTHOR_ID", (long) m_author_id);
		intent.putExtra("WEBVIEW.AUTHOR_NAME", m_author_name);
		startActivity(intent);
	}

	/**
	 * 订阅作者
	 */
	private void proc_subscribe() {
		logger.info("订阅");
		String url = m_application.getApisServerURL() + "/pskb/subscribe/authors";
		SmartParams params = new SmartParams();
		List<Integer> authors = new ArrayList<Integer>();
		authors.add(m_author_id);
		// The subscribe endpoint takes a list, here holding the single current author.
		params.put("authoruseridlist", authors);
		m_smartclient.post(url, params, new SmartCallback<RspSubscribeAuthor>() {
			@Override
			public void onSuccess(int statusCode, RspSubscribeAuthor result) {
				// Counts as subscribed only if the response carries a non-empty item list; any
				// other success leaves the UI unchanged without a message.
				if (result != null && result.getData() != null && result.getData().getItems() != null && !result.getData().getItems().isEmpty()) {
					v_subscribe.setText("取消订阅");
					v_subscribe.setTextColor(getResources().getColor(R.color.webview_author_info_text_color1));
					m_is_subcribe = true;
					subchanged = true;
				}
			}

			@Override
			public void onFailure(int statusCode, String message) {
				if (statusCode != 1006) {
					Toast.makeText(ResourceWebViewerActivity.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}, RspSubscribeAuthor.class);
	}

	/**
	 * 取消订阅
	 */
	private void proc_unsubscribe() {
		logger.info("取消订阅");

		// Author id 0 means no author is loaded, so there is nothing to delete.
		if (m_author_id == 0) {
			Toast.makeText(this, "订阅的作者不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		String url = m_application.getApisServerURL() + "/pskb/subscribe/authors/" + m_author_id;
		m_smartclient.delete(url, new SmartCallback<Result>() {
			@Override
			public void onSuccess(int statusCode, Result result) {
				logger.info("success");
				v_subscribe.setText("订阅");
				v_subscribe.setTextColor(getResources().getColor(R.color.webview_author_info_text_color2));
				m_is_subcribe = false;
				subchanged = true;
			}

			@Override
			public void onFailure(int statusCode, String message) {
				logger.info("fail");
				if (statusCode != 1006) {
					Toast.makeText(ResourceWebViewerActivity.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}, Result.class);
	}
	
	/**
	 * Opens a chooser for images. The picked Uri returns through onActivityResult with
	 * FILECHOOSER_RESULTCODE and is handed to mUploadMessage.
	 */
	private void selectImage(){
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(Intent.createChooser(i, "选择图片"), FILECHOOSER_RESULTCODE);
	}

	/**
	 * 网络请求获取资源详情
	 */
	private void getResDetail() {
		// 获取数据
		String url = m_application.getApisServerURL() + "/pskb/docs/details";
		SmartParams params = new SmartParams();
		params.put("resid", m_resid);
		m_smartclient.get(url, params, new SmartCallback<PSKBResourceItem>() {
			@Override
			public void onSuccess(int statusCode, final PSKBResourceItem result) {
				if (result != null && result.getData() != null) {
					PSKBResourceItem.Data doc = result.getData();
					List<String> allcats = doc.getAllcats();
					String cat = "";
					StringBuffer catstr = new StringBuffer();
					if (allcats != null && !allcats.isEmpty()) {

						// The first category goes to cat and the rest are joined with a trailing
						// bar. For example, A, B, C gives cat A and B|C|.
						for (int i = 0; i < allcats.size(); i++) {
							if (i == 0) {
								cat = allcats.get(0);
							} else {
								catstr.append(allcats.get(i) + "|");
							}
						}
					}

					String iconUrl = doc.getIconfile();
					// substring(0, length) returns the whole joined string, so the trailing bar is
					// kept. The favorite flag is true whenever myfavorid is non-zero.
					m_res = new ResourceItem(doc.getResid(), cat, catstr.toString().substring(0, catstr.length()), iconUrl, doc.getTitle(), doc.getUpdatetime(),
							doc.getReadcnt(), doc.getFavorcnt(), (doc.getMyfavorid() == 0 ? false : true), doc.getWeburl(), doc.getFormat(), doc.getMyfavorid(),
							doc.getMyflowerid(), doc.getContent(), doc.getShareurl(), doc.getPictures(), doc.getShowstyle(), doc.getDoctype(), doc.getType(),
							doc.getRedirect(), doc.getAuthoruserid(), doc.getAuthorname(), doc.getAuthordescription(), doc.getAuthoriconfile(),
							doc.isIssubscribed(), doc.getSchoolname());

					// Seeds the toggle ids that onClick uses to choose between add and remove.
					favoriteId = m_res.getFavoriteId();
					flowerId = m_res.getFlowerId();

					m_is_subcribe = m_res.isIssubscribed();
					m_author_id = m_res.getAuthoruserid();
					m_author_name = m_res.getAuthorname();
					m_author_school = m_res.getAuthorschool();
					m_author_file = m_res.getAuthoriconfile();

					logger.info(m_author_id + "," + m_author_name + "," + m_author_school + "," + m_author_file + "," + m_is_subcribe);
					setAuthorInfo();
					setBottomIcon(tv_bottom_favorite, m_res.isFavorite() ? R.drawable.icon_res_favorite_click : R.drawable.icon_res_favorite_normal);
					setBottomIcon(tv_bottom_praise, (flowerId != 0 ? R.drawable.icon_res_praise_click : R.drawable.icon_res_praise_normal));

					// Download state is computed only when the bottom bar is shown and a user or
					// third-party login exists.
					if (m_is_show_bottom && (m_application.isUserLogined() || m_application.isThirdLogined())) {

						int imgId = R.drawable.icon_res_download_normal;
						// Looks up the cache records for this resource and the current user; only
						// the first match is used.
						List<ResourceCache> caches = m_smartrecord.findAllByWhere(ResourceCache.class, "resid=" + m_resid + " and userId="
								+ m_application.getUserId_2());
						if (caches == null || caches.isEmpty()) {
							tv_bottom_download.setText(R.string.resource_download);
						} else {
							m_cache = caches.get(0);
							m_cacheId = m_cache.getId();
							String filePath = m_application.getResourceCachePath() + "/" + m_cache.getLocalPath();
							logger.info(filePath);
							File file = new File(filePath);

							// A cached copy counts as current only if its update time equals the
							// resource time, its id matches and the file exists. Otherwise m_cache
							// is cleared so the download can run again, and the label switches to
							// update.
							if ((m_cache.getUpdateTime() == m_res.getTime()) && (m_cache.getResId() == m_resid) && file.exists()) {
								imgId = R.drawable.icon_res_download_click;
								tv_bottom_download.setText(R.string.resource_download);
							} else {
								m_cache = null;
								imgId = R.drawable.icon_res_download_click;
								tv_bottom_download.setText(R.string.resource_update);
							}
						}
						setBottomIcon(tv_bottom_download, imgId);
					}

				}
			}

			@Override
			public void onFailure(int statusCode, String message) {
				logger.info(message);
				if (statusCode != 1006) {
					Toast.makeText(ResourceWebViewerActivity.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}, PSKBResourceItem.class, false, true);

	}

	/**
	 * 作者相关信息
	 */

	private void setAuthorInfo() {
		if (m_is_show_author) {
			if (m_author_id == 0) {
				m_rl_author.setVisibility(View.GONE);
			} else {
				m_rl_author.setVisibility(View.VISIBLE);
				if (!StringUtil.isNullOrEmpty(m_author_file)) {
					ImageLoader.getInstance().displayImage(m_application.getFileURL(m_author_file), m_iv_author_icon, options);
				}
				m_tv_author_name.setText(m_author_name);
				m_tv_author_desc.setText(m_author_school);
				v_subscribe.setText(m_is_subcribe ? "取消订阅" : "订阅");
				v_subscribe.setTextColor(getResources().getColor(
						m_is_subcribe ? R.color.webview_author_info_text_color1 : R.color.webview_author_info_text_color2));
				v_subscribe.setVisibility(m_author_id == m_application.getUserId_2() ? View.INVISIBLE : View.VISIBLE);
				m_tv_author_desc.setVisibility(StringUtil.isNullOrEmpty(m_author_school) ? View.GONE : View.VISIBLE);
			}
		} else {
			m_rl_author.setVisibility(View.GONE);
		}

	}

	/**
	 * 设置底部图标
	 * 
	 * @param tv_bottom
	 *            TextView
	 * @param imgId
	 *            图标资源ID
	 */
	private void setBottomIcon(TextView tv_bottom, int imgId) {
		// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
		// minimum size, and the icon sits above the text.
		Drawable drawable = getResources().getDrawable(imgId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_bottom.setCompoundDrawables(null, drawable, null, null);
	}

	/**
	 * 收藏
	 */
	private void proc_favorite() {
		String url = m_application.getApisServerURL() + "/pskb/users/favors";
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
					Toast.makeText(ResourceWebViewerActivity.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}, PSKBResourceFavorite.class);
	}

	/**
	 * 取消收藏
	 */
	private void proc_unfavorite() {
		// Deletes by the stored favorite id and resets it to 0, so the next tap favorites again.
		String url = m_application.getApisServerURL() + "/pskb/users/favors/" + favoriteId;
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
					Toast.makeText(ResourceWebViewerActivity.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}, Result.class);
	}

	/**
	 * Finds the stored message by notify id, compared as a quoted string. It writes to the
	 * database only when the message is unread, and posts EventSelectedUnreadMessageReq whenever a
	 * message is found.
	 */
	private void openNotify() {
		SmartRecord smartRecord = m_application.getDbHelper();
		List<MyMessage> list = smartRecord.findAllByWhere(MyMessage.class, "notifyid = " + "'" + m_notifyid + "'");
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
	 * 处理保存图片
	 * 
	 * @param img
	 */
	private void proc_save_img(final String img) {

		String defaultImgRoot = Environment.getExternalStorageDirectory() + File.separator + "DCIM";
		File f = new File(defaultImgRoot);
		// Creates the DCIM directory when it is missing, so the default save location exists.
		if (!f.exists()) {
			f.mkdirs();
		}

		if (!StringUtil.isNullOrEmpty(img) && img.lastIndexOf(File.separator) != -1) {
			defaultPath = defaultImgRoot + File.separator + img.substring(img.lastIndexOf(File.separator) + 1);
			if (defaultPath.lastIndexOf(".") == -1) {
				defaultPath = defaultPath + ".jpg";
			} else {
				if (!defaultPath.endsWith(".jpg") && !defaultPath.endsWith(".png")) {
					defaultPath = defaultPath.substring(0, defaultPath.lastIndexOf(".")) + ".jpg";
				}
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);// alert构造器
		// The first dialog's title is the image URL itself.
		builder.setTitle(img);

		ListView listview = new ListView(this);
		List<String> list = new ArrayList<String>();
		list.add("保存图片");
		list.add("取消");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, list);
		listview.setAdapter(adapter);
		builder.setView(listview);
		final Dialog dialog = builder.show();

		// Ignores a null message, what 0 or a null obj; otherwise it puts the picked path into the
		// path field of the save dialog.
		save_handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg == null || msg.what == 0 || msg.obj == null) {
					return;
				}
				switch (msg.what) {
				case REQUEST_SAVE_IMAGE_PATH: {
					String savePath = (String) msg.obj;
					choosePath.setText(savePath);
					break;
				}
				}
				super.handleMessage(msg);
			}
		};

		listview.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				// Item 0 builds a second dialog with the file name and target directory. Tapping
				// the directory opens ResourceFileActivity with the current path, and the chosen
				// path comes back through onActivityResult and save_handler.
				case 0:
					// 将弹出的页面设置一个变量
					View dialogSaveImg = LayoutInflater.from(ResourceWebViewerActivity.this).inflate(R.layout.dialog_saveimg, null);
					imgSaveName = (EditText) dialogSaveImg.findViewById(R.id.dialog_fileName_input);
					choosePath = (TextView) dialogSaveImg.findViewById(R.id.dialog_savePath_enter);

					// 默认显示图片名称和保存路径
					imgName = defaultPath.substring(defaultPath.lastIndexOf("/") + 1);// 默认图片名称
					imgSaveName.setText(imgName);
					String defaultImgRoot = Environment.getExternalStorageDirectory() + File.separator + "DCIM";
					choosePath.setText(defaultImgRoot);

					choosePath.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent imgSavePath = new Intent(ResourceWebViewerActivity.this, ResourceFileActivity.class);
							imgSavePath.putExtra("savePath", choosePath.getText().toString());
							startActivityForResult(imgSavePath, REQUEST_SAVE_IMAGE_PATH);
						}
					});

					saveImageToChoosePath = new AlertDialog.Builder(ResourceWebViewerActivity.this).setTitle("选择保存路径").setView(dialogSaveImg)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (TextUtils.isEmpty(imgSaveName.getText())) {
										Toast.makeText(ResourceWebViewerActivity.this, "文件名不能为空", Toast.LENGTH_LONG).show();
									} else {
										// 取得文件名
										String filename = imgSaveName.getText().toString().trim();
										// Accepts a name containing .jpg or .png in all-lower or
										// all-upper case anywhere in it. For example, a.jpg.txt
										// passes but a.Jpg is rejected. The download gets the
										// name, the URL and the directory.
										if (filename.contains(".jpg") || filename.contains(".png") || filename.contains(".JPG") || filename.contains(".PNG")) {
											ImageDownloadManager downManager = new ImageDownloadManager(ResourceWebViewerActivity.this);

											downManager.execute(filename, img, choosePath.getText().toString().trim());

										} else {
											Toast.makeText(ResourceWebViewerActivity.this, "文件名非法，不是图片格式", Toast.LENGTH_LONG).show();

										}
									}

								}
							}).setNegativeButton("取消", null).create();
					saveImageToChoosePath.show();
					break;
				// Cancel falls through to default, so it only dismisses the list dialog.
				case 1:

				default:
					break;
				}

				// Dismisses the list dialog after any item; the save dialog from item 0 stays open
				// on its own.
				dialog.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (subchanged) {
				EventBus.getDefault().post(new EnventSubScribeState(m_author_id, m_is_subcribe));
			}
			// Repeated back events from a held key go to the default handling.
			if (event.getRepeatCount() == 0) {
				proc_back();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 *            View
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_title_bar_left_txt:
			proc_back();
			break;

		case R.id.main_title_bar_left_close:
			// Close finishes the activity regardless of WebView history, posting any subscription
			// change first.
			if (subchanged) {
				EventBus.getDefault().post(new EnventSubScribeState(m_author_id, m_is_subcribe));
			}
			finish();
			break;

		case R.id.main_title_bar_right_txt:
			// The title-bar share uses the values the page supplied through set_share.
			proc_share();
			break;

		case R.id.tv_favorite:
			// 未登录跳转到登录界面
			if (!(m_application.isUserLogined()) && !(m_application.isThirdLogined())) {
				Intent intent = new Intent(this, UserLogonActivity.class);
				startActivity(intent);
				return;
			}
			if (favoriteId == 0) {
				proc_favorite();
			} else {
				proc_unfavorite();
			}
			break;
		// share
		case R.id.tv_share:
			proc_share_resource();
			break;

		case R.id.tv_praise:
			// 未登录跳转到登录界面
			if (!(m_application.isUserLogined()) && !(m_application.isThirdLogined())) {
				Intent intent = new Intent(this, UserLogonActivity.class);
				startActivity(intent);
				return;
			}
			if (flowerId == 0) {
				proc_praise();
			} else {
				proc_unpraise();
			}
			break;

		case R.id.rl_author:
			proc_author_articles();
			break;
		case R.id.author_subscribe:
			// 未登录跳转到登录界面
			if (!(m_application.isUserLogined()) && !(m_application.isThirdLogined())) {
				Intent intent = new Intent(this, UserLogonActivity.class);
				startActivity(intent);
				return;
			}
			if (!m_is_subcribe) {
				proc_subscribe();
			} else {
				proc_unsubscribe();
			}
			break;
		case R.id.tv_download:
			// 未登录跳转到登录界面
			if (!(m_application.isUserLogined()) && !(m_application.isThirdLogined())) {
				Intent intent = new Intent(this, UserLogonActivity.class);
				startActivity(intent);
				return;
			}
			// A download already running refuses another tap; the flag is set in
			// proc_resource_download.
			if (m_isDownloading) {
				Toast.makeText(this, "正在下载资源,请稍后", Toast.LENGTH_SHORT).show();
				return;
			}
			proc_resource_download();
			break;

		default:
			break;

		}
	}

	// Share 回调
	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// Share results are forwarded through UIHandler so handleMessage does the UI work. The
		// platform goes in obj and the action in arg2.
		Message msg = new Message();
		msg.arg1 = 1110;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, ResourceWebViewerActivity.this);
	}

	@Override
	public void onCancel(Platform palt, int action) {
		Message msg = new Message();
		msg.arg1 = 1112;
		msg.arg2 = action;
		msg.obj = palt;
		UIHandler.sendMessage(msg, ResourceWebViewerActivity.this);
	}

	@Override
	public void onError(Platform palt, int action, Throwable t) {
		logger.error(t.getMessage(), t);
		Message msg = new Message();
		msg.arg1 = 1111;
		msg.arg2 = action;
		msg.obj = palt;
		UIHandler.sendMessage(msg, ResourceWebViewerActivity.this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Dispatches on arg1 and always returns false.
		switch (msg.arg1) {
		case 1109:
			Bundle bundle = msg.getData();
			String share_title = (String) bundle.get("share_title");
			String share_url = (String) bundle.get("share_url");
			String share_content = (String) bundle.get("share_content");
			String share_img = (String) bundle.get("share_img");
			// Opens the share panel with the values packed by the share threads; share_url is
			// passed both as the link and as a further link argument.
			ShareUtil.showShare(ResourceWebViewerActivity.this, ResourceWebViewerActivity.this, share_title, share_url, share_content, share_img, share_url, "",
					"幼师宝典", "http://www.company.example");
			break;
		case 1110:
			// Tells the page the share succeeded and posts a statistics request with type 2 when a
			// resource id is known.
			m_webview.loadUrl(String.format("javascript:JsNoticeShareStatus(true)"));
			if (m_resid != 0) {
				EventBus.getDefault().post(new EventShareStatisticsReq(2, m_resid));
			}
			break;
		case 1111:
			Toast.makeText(ResourceWebViewerActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
			// On failure the page is told through the same JsNoticeShareStatus function with
			// false.
			m_webview.loadUrl(String.format("javascript:JsNoticeShareStatus(false)"));
			break;
		case 1112:
			Toast.makeText(ResourceWebViewerActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
			break;

		case 1113:
			Toast.makeText(ResourceWebViewerActivity.this, "资源下载成功", Toast.LENGTH_SHORT).show();
			// Success clears the downloading flag and shows the downloaded icon; failure 1120
			// restores the normal icon.
			m_isDownloading = false;
			tv_bottom_download.setText(R.string.resource_download);
			setBottomIcon(tv_bottom_download, R.drawable.icon_res_download_click);
			break;
		case 1120:
			m_isDownloading = false;
			Toast.makeText(ResourceWebViewerActivity.this, "资源下载失败", Toast.LENGTH_SHORT).show();
			setBottomIcon(tv_bottom_download, R.drawable.icon_res_download_normal);
			break;
		// Reads the path from the message's Bundle under savePath. The path sent from
		// onActivityResult goes to save_handler as obj, not here.
		case REQUEST_SAVE_IMAGE_PATH: {
			Bundle save_bundle = msg.getData();
			String savePath = (String) save_bundle.get("savePath");
			choosePath.setText(savePath);
			break;
		}
		case 1122:
			Bundle bundle_img = msg.getData();
			// Loads the URL stored under imageurl when it is non-empty.
			String imgurl = (String) bundle_img.get("imageurl");
			if(!StringUtils.IsEmpty(imgurl)){
				m_webview.loadUrl(imgurl);
			}
			break;
		default:

			break;
		}
		return false;
	}

	/**
	 * EventBus接收EnventSubScribeState事件，处理该事件
	 */
	public void onEventMainThread(EnventSubScribeState res) {
		// Ignores null events, author id 0 and other authors. Because this activity is registered
		// too, its own exit posts come back here but match m_is_subcribe, so nothing changes.
		if (res == null || res.getAuthoruserid() == 0) {
			return;
		}
		if (res.getAuthoruserid() == m_author_id) {
			if (res.isSubscribestate() != m_is_subcribe) {
				subchanged = true;
				m_is_subcribe = res.isSubscribestate();
				logger.info("当前订阅状态:" + m_is_subcribe);
				v_subscribe.setText(m_is_subcribe ? "取消订阅" : "订阅");
				v_subscribe.setTextColor(getResources().getColor(
						m_is_subcribe ? R.color.webview_author_info_text_color1 : R.color.webview_author_info_text_color2));
			}
		}
	}

	/**
	 * Routes the one-, two- and three-argument openFileChooser forms into the two-argument one.
	 * That form stores the callback and opens the image chooser, ignores requests while one is
	 * pending, and does not use acceptType.
	 */
	private class MyChromClient extends WebChromeClient {

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			if (mUploadMessage != null)
				return;
			mUploadMessage = uploadMsg;
			selectImage();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// At 100 the bar is hidden; onPageStarted shows it again for the next page.
			if (newProgress == 100) {
				pb_bar.setVisibility(View.GONE);
			} else {
				pb_bar.setProgress(newProgress);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// The page title replaces the intent title as soon as it is known.
			setCenterTitle(title);
		}

	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			pb_bar.setVisibility(View.VISIBLE);
			// The blocking dialog appears only when the loading flag was passed in; page finish
			// and both error callbacks dismiss it.
			if (m_is_show_loading) {
				pb_dialog.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			logger.info("url=" + url);
			setCenterTitle(view.getTitle());
			// Close is shown only when there is history, so a user deep in links can leave in one
			// tap.
			tv_close.setVisibility(view.canGoBack() ? View.VISIBLE : View.GONE);
			if (pb_bar != null)
				pb_bar.setVisibility(View.GONE);
			if (pb_dialog != null && pb_dialog.isShowing())
				pb_dialog.dismiss();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (pb_bar != null)
				pb_bar.setVisibility(View.GONE);
			if (pb_dialog != null && pb_dialog.isShowing())
				pb_dialog.dismiss();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Hides the progress indicators the same way as onReceivedError.
			super.onReceivedSslError(view, handler, error);
			if (pb_bar != null)
				pb_bar.setVisibility(View.GONE);
			if (pb_dialog != null && pb_dialog.isShowing())
				pb_dialog.dismiss();
		}
	}

	/**
	 * Bridge methods run on a WebView background thread, not the UI thread, so view changes are
	 * posted with runOnUiThread.
	 */
	private class MyJSInterfaceImpl {

		public MyJSInterfaceImpl() {
		}

		@JavascriptInterface
		public void set_share(final boolean show, String title, String content, String url, String imgurl) {
			logger.info("set_share:" + show + "," + title + "," + content + "," + url + "," + imgurl);
			boolean isShowShare = show;
			logger.info("show_share:" + show);
			ResourceWebViewerActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setRightTitle(getString(R.string.resource_share), ResourceWebViewerActivity.this);
					tv_right.setVisibility(isShowShare ? View.VISIBLE : View.GONE);
				}

			});

			m_share_title = title;
			m_share_content = content;
			m_share_url = url;
			m_share_imgurl = imgurl;

		}

		@JavascriptInterface
		public void exec_share(String title, String content, String url, String imgurl) {
			logger.info("exec_share:" + title + "," + content + "," + url + "," + imgurl);
			ShareUtil.showShare(ResourceWebViewerActivity.this, ResourceWebViewerActivity.this, title, url, content, imgurl, url, "",
					"幼师宝典", "http://www.company.example");
		}

		@JavascriptInterface
		public void exec_login() {
			Intent intent = new Intent(ResourceWebViewerActivity.this, UserLogonActivity.class);
			intent.putExtra("logonTag", 1);
			startActivityForResult(intent, WEBVIEW_LOGON);
		}

		@JavascriptInterface
		public String get_version() {
			return DeviceInfo.getAppVersion(ResourceWebViewerActivity.this);
		}

		@JavascriptInterface
		public void exec_browser_imgs(String[] imgs, int index) {
			logger.info("exec_browser_imgs");

			// The index must lie inside the array. For example, with three images an index of 3 or
			// -1 is ignored.
			if (imgs == null || imgs.length == 0 || index < 0 || index >= imgs.length) {
				return;
			}
			Intent intent = new Intent(ResourceWebViewerActivity.this, ResourceImgsBrowserActivity.class);
			intent.putExtra("imgs", imgs);
			intent.putExtra("index", index);
			ResourceWebViewerActivity.this.startActivity(intent);
		}

		@JavascriptInterface
		public void exec_save_img(final String _imagurl) {
			ResourceWebViewerActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					proc_save_img(_imagurl);
				}
			});
		}

		@JavascriptInterface
		public void uploadFile(final String actionurl, final String method) {
			// Both the target URL and the method are required. The chooser activity receives them,
			// and its outcome returns under REQUEST_CHOOSER_IMGS.
			if (StringUtil.isNullOrEmpty(actionurl) || StringUtil.isNullOrEmpty(method)) {
				return;
			}

			Intent intent = new Intent(ResourceWebViewerActivity.this, ResourceWebImgsChooserActivity.class);
			intent.putExtra("fileupload.action.url", actionurl);
			intent.putExtra("fileupload.method", method);
			ResourceWebViewerActivity.this.startActivityForResult(intent, REQUEST_CHOOSER_IMGS);
		}

	}
}
