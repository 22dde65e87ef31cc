/*
 * Hosts a web page in a CViewer and wires it to native screens, uploads, downloads, sharing and
 * payment. The page URL and display flags come from intent extras in prev. When an item id is
 * present, the resource details fetched from the server fill the author header, the footer counts
 * and toggles, and the share data; they may also supply the URL or open a payment screen. Page
 * script calls into the app through the _InterfaceJS bridge. Results return to the page through
 * execute_webview_js, and background work reaches the UI through _handler_ messages or bus events.
 * rend relies on views set in find and bind, and _destroy and cancel_loaddata cancel every request
 * task.
 */
package com.valvifen.android.resource.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.ZuvException;
import cc.zuv.android.IntentCaller;
import cc.zuv.android.manager.ConnMan;
import cc.zuv.android.manager.PkgMan;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.smartfile.SmartFile;
import cc.zuv.android.smartfile.event.FileDownloadProduceEvent;
import cc.zuv.android.smartfile.event.FileDownloadResultEvent;
import cc.zuv.android.smartfile.event.FileUploadProduceEvent;
import cc.zuv.android.smartfile.event.FileUploadResultEvent;
import cc.zuv.android.ui.ViewRenderCommonActivity;
import cc.zuv.android.ui.ViewRenderHandlerListener;
import cc.zuv.android.ui.viewadapter.CommonAdapter;
import cc.zuv.android.ui.viewholder.CommonViewHolder;
import cc.zuv.ios.support.httpconn.HttpConn;
import cc.zuv.ios.support.httpconn.IHttpConn;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;
import cc.zuv.utility.DateUtils;
import cc.zuv.utility.RandomUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.RefreshCommentCntEvent;
import com.valvifen.android.resource.event.RefreshFavoritesEvent;
import com.valvifen.android.resource.event.RefreshFavsEvent;
import com.valvifen.android.resource.event.RefreshFlowerEvent;
import com.valvifen.android.resource.event.RefreshSubscribeEvent;
import com.valvifen.android.resource.event.RefreshSubscribeListEvent;
import com.valvifen.android.resource.event.StatEvent;
import com.valvifen.android.resource.event.UIHotDotEvent;
import com.valvifen.android.resource.event.UserLogoffedEvent;
import com.valvifen.android.resource.event.UserLogonedEvent;
import com.valvifen.android.resource.persist.PushMsg;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.persist.User;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.FavorFolderData;
import com.valvifen.android.resource.ui.persist.PaymentResult;
import com.valvifen.android.resource.ui.result.DelFavoriteResult;
import com.valvifen.android.resource.ui.result.DelPraiseResult;
import com.valvifen.android.resource.ui.result.FavorFolderResult;
import com.valvifen.android.resource.ui.result.FavoriteIDResult;
import com.valvifen.android.resource.ui.result.PraiseIDResult;
import com.valvifen.android.resource.ui.result.ResourceItemResult;
import com.valvifen.android.resource.ui.result.ResourcePaymentResult;
import com.valvifen.android.resource.ui.result.SubscribeResult;
import com.valvifen.android.resource.ui.view.CViewer;
import com.valvifen.android.resource.ui.view.CViewerFooter;
import com.valvifen.android.resource.ui.view.CViewerHeader;
import com.valvifen.android.resource.ui.view.FileChooserPopWindow;
import com.valvifen.android.resource.ui.view.FontPopWindow;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.ContentMediaUtils;
import com.valvifen.android.resource.utility.MediaScannerNotifierUtils;
import com.valvifen.android.resource.utility.ScoreAnimationToast;
import com.valvifen.android.resource.utility.ShareSDKUtils;
import com.valvifen.android.resource.utility.payment.AliPayUtils;
import com.valvifen.android.resource.utility.payment.WXPayUtils;
import com.mob.tools.utils.UIHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CViewerActivity : 浏览器
 */
public class CViewerActivity extends CBaseCommonActivity {

	private static final Logger logger = LoggerFactory.getLogger(CViewerActivity.class);

	/**
	 * What-codes that validHeader's worker thread sends to _handler_. ERROR covers 404, 500 and
	 * IOException. MOVE carries the Location header of a 301 or 302 as msg.obj.
	 */
	private static final int PREHTTP_CALLBACK_MSG_ERROR = 0x1001;
	private static final int PREHTTP_CALLBACK_MSG_MOVE = 0x1002;

	/**
	 * Sent by the FileDownloadResultEvent handler. On success msg.obj is the saved file path,
	 * which the handler checks on disk before toasting.
	 */
	private static final int IMG_DOWNLOAD_SUCCESS = 0x1031;
	private static final int IMG_DOWNLOAD_FAIL = 0x1032;

	/**
	 * What-codes PlatListener uses to move share callbacks onto the UI thread through UIHandler.
	 * Each case ends by telling the page JsNoticeShareStatus(true or false).
	 */
	private static final int SHARE_CALLBACK_MSG_CANCEL = 0x11;
	private static final int SHARE_CALLBACK_MSG_COMPLETE = 0x12;
	private static final int SHARE_CALLBACK_MSG_ERROR = 0x13;

	/**
	 * Limit in bytes, compared with File.length() in uploadVideo: 31457280 = 30 × 1024 × 1024. A
	 * larger video is reported through message 4164 and is never queued for upload.
	 */
	private static final int MAX_VIDEO_UPLOAD_SIZE = 31457280;

	/**
	 * Request codes for startActivityForResult; onActivityResult branches on each. 7 is the custom
	 * multi-image chooser, whose result codes 4161 to 4163 are relayed to the page.
	 */
	public static final int REQUEST_OPEN_CUSTOMER_FILE_CHOOSER = 7;
	/**
	 * Codes 8 to 11 are the four choices of the FileChooserPopWindow that exec_show_upload opens;
	 * each result is uploaded under the id kept in m_upload_id.
	 */
	public static final int REQUEST_FILE_CHOOSER_PIC = 8;
	public static final int REQUEST_FILE_CHOOSER_TAKE_PIC = 9;
	public static final int REQUEST_FILE_CHOOSER_VOICE = 10;
	public static final int REQUEST_FILE_CHOOSER_VIDEO = 11;
	/**
	 * Codes 90 and 91 answer the web view's own file inputs: 90 completes the single-Uri
	 * mUploadMessage and 91 completes the Uri-array mFilePathCallback.
	 */
	public static final int REQUEST_OPEN_SYS_FILE_CHOOSER = 90;
	public static final int REQUEST_OPEN_SYS_FILES_CHOOSER = 91;

	/**
	 * Started by the resource item render when the item must be bought; any result code other than
	 * 65 finishes this activity.
	 */
	public static final int REQUEST_OPEN_PAYMENT = 21;
	public static final int PAY_CANCEL	 		= 1;
	public static final int PAY_ERROR			= 2;

	private TitleBar _titlebar_;
	private ProgressBar _loading_bar_;
	private CViewer viewer;
	private CViewerHeader viewerheader;
	/**
	 * Pixel heights read in find. on_scroll hides the author header once the vertical scroll
	 * reaches their sum.
	 */
	private int viewerheader_height;
	private CViewerFooter viewerfooter;
	private int viewerfooter_height;
	/**
	 * Sentinel address. action_exec_reload never loads it, and the resource item render replaces
	 * it with the resource's own web URL.
	 */
	private String blank_page = "about:blank";
	/**
	 * Checked in post so that no request is started without an active connection.
	 */
	private ConnMan connman;

	public static final String CHANNEL_WECHAT = "wx";
	public static final String CHANNEL_ALIPAY = "alipay";

	private String url;
	/**
	 * Written by on_start and read by bridge calls, which arrive on another thread, hence
	 * volatile.
	 */
	private volatile String pageurl; // 正在显示的页面地址(页面开始加载时记下), 脚本接口只给应用自己服务器上的页面访问令牌
	/**
	 * From extra para2. When true, action_exec_reload also runs validHeader alongside the normal
	 * load.
	 */
	private boolean pre = false;
	/**
	 * Gates whether error text is drawn into the viewer by the handler and by the resource item
	 * error path.
	 */
	private boolean customerr = true;
	/**
	 * Only when true does a MOVE message load the redirect target into the viewer.
	 */
	private boolean redirect = false;
	private String wtitle;
	/**
	 * showheader and shownavbar start from extras para4 and para3. The resource render sets
	 * showheader again from whether an author exists, and on_scroll only moves a bar whose flag is
	 * set.
	 */
	private boolean showheader = false;
	private boolean shownavbar = false;
	/**
	 * Used only when restype is 6, as the resource and chapter ids of the stay-time statistic.
	 */
	private long weikeid;
	private long chapterid;
	/**
	 * From extra para6, -1 when absent. A positive value turns on the details fetch, the font-size
	 * button, comments, count refreshes and share statistics.
	 */
	private long itemid;
	/**
	 * A positive value makes rend cancel that notification and mark its PushMsg row read.
	 */
	private int notiid;
	/**
	 * From extra para8. It picks the statistic page in on_page_remain and is sent as restype with
	 * a cash payment.
	 */
	private int restype;

	/**
	 * Permission sets handed to checkMPermissions for the voice choice (request 6) and the camera
	 * choice (request 1).
	 */
	private String[] record_perms = {
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private String[] camera_perms = {
    		Manifest.permission.CAMERA,
    		Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

	/**
	 * Both callbacks return false. A click opens the author's home page only after the resource
	 * render has set a positive authoruserid.
	 */
	private CViewerHeader.Listener headerlistener = new CViewerHeader.Listener() {

		@Override
		public boolean on_click() {
			if (authoruserid > 0) {
				UserHomePageShow(authoruserid, false);
			}
			return false;
		}

		@Override
		public boolean on_subscribe() {
			action_exec_subscribe();
			return false;
		}
	};

	/**
	 * Footer buttons forward to the matching action_exec_ method. on_download performs no action.
	 */
	private CViewerFooter.Listener footerlistener = new CViewerFooter.Listener() {

		@Override
		public boolean on_comment() {
			action_exec_comment();
			return false;
		}

		@Override
		public boolean on_praise() {
			action_exec_praise();
			return false;
		}

		@Override
		public boolean on_favorite() {
			action_exec_favorite();
			return false;
		}

		@Override
		public boolean on_download() {
			return false;
		}

		@Override
		public boolean on_share() {
			action_exec_share();
			return false;
		}

		@Override
		public boolean on_admire() {
			action_exec_admire();
			return false;
		}
	};

	/**
	 * Longer titles are cut to fit: a 12-character title keeps its first 7 characters plus "...",
	 * giving exactly 10.
	 */
	private static final int MAX_TITLE_LEN = 10;
	/**
	 * Built only in prev, to log the source of the request and the extras read there.
	 */
	private StringBuffer displaystr;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		// The share SDK is initialised here so it is ready before any share button can be pressed.
		ShareSDK.initSDK(this);
		connman = new ConnMan(_context_);
		setRefreshUiOnResume(false);
		setStopLoadDataOnPause(true);

		String domain = getIntent().getStringExtra("domain");
		String action = getIntent().getStringExtra("action");
		String sign = getIntent().getStringExtra("sign");
		String verc = getIntent().getStringExtra("verc");
		String para = getIntent().getStringExtra("para1");
		// A missing para1 becomes blank_page, so nothing loads until the resource render supplies
		// a web URL.
		url = para == null ? blank_page : para;
		String para2 = getIntent().getStringExtra("para2");
		pre = para2 != null && Boolean.parseBoolean(para2);
		String para3 = getIntent().getStringExtra("para3");
		shownavbar = para3 != null && Boolean.parseBoolean(para3);
		String para4 = getIntent().getStringExtra("para4");
		showheader = para4 != null && Boolean.parseBoolean(para4);
		restype = getIntent().getIntExtra("para8", -1);
		weikeid = getIntent().getLongExtra("para9", -1L);
		chapterid = getIntent().getLongExtra("para10", -1L);
		wtitle = getIntent().getStringExtra("para5");
		itemid = getIntent().getLongExtra("para6", -1L);
		notiid = getIntent().getIntExtra("para7", -1);

		displaystr = new StringBuffer();
		// The first log line names the request source by comparing the base class's _action_ with
		// two action strings.
		if ("com.valvifen.android.resource.action.ui.viewer".equalsIgnoreCase(_action_)) {
			displaystr.append("应用请求").append("\r\n");
		} else if ("com.valvifen.android.resource.action.ui.notifier".equalsIgnoreCase(_action_)) {
			displaystr.append("通知栏请求").append("\r\n");
		} else {
			displaystr.append("未知请求").append("\r\n");
		}
		displaystr.append("domain:").append(domain).append("\r\n");
		displaystr.append("action:").append(action).append("\r\n");
		displaystr.append("sign:").append(sign).append("\r\n");
		displaystr.append("verc:").append(verc).append("\r\n");
		displaystr.append("url:").append(url).append("\r\n");
		displaystr.append("pre:").append(pre).append("\r\n");
		logger.info(displaystr.toString());
		postPageInterEvent(this);
	}

	/**
	 * The left button goes back in history or home, the left text closes the activity, and the
	 * right button either shares or opens the font picker.
	 */
	private View.OnClickListener navbarlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				action_exec_back();
				break;
			case R.id.title_left_txt:
				CViewerActivity.this.finish();
				break;
			case R.id.title_right_btn:
				TextView rightbtn = (TextView) getView(_titlebar_, R.id.title_right_btn);
				// set_share(true) puts the resource_share text on the right button, while
				// action_exec_fontsize and set_share(false) clear that text. The button's label
				// therefore decides which action it runs.
				if (getString(R.string.resource_share).equals(rightbtn.getText())) {
					action_exec_share();
					break;
				} else {
					// show font change popwindow
					if (fontpop == null) {
						fontpop = new FontPopWindow(_container_);
						fontpop.setListener(new FontPopWindow.Listener() {

							@Override
							public void save_text_size(int index) {
								mapp.SharePrefSave("font_size", index);
							}

							@Override
							public void set_web_font_size(WebSettings.TextSize textsize) {
								if (textsize != null) {
									viewer.getSettings().setTextSize(textsize);
								}
							}
						});
					}
					// The default index 1 matches the NORMAL size used by action_exec_fontsize.
					fontpop.setIndicator(mapp.SharePrefLoad("font_size", 1));
					_titlebar_.setPopWindow(fontpop, _titlebar_);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Pending web view file-chooser callbacks. Each is answered once in onActivityResult and then
	 * cleared.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mFilePathCallback;

	/**
	 * Receives CViewer events: link kinds handled natively, page title and progress, load start
	 * and finish, scrolling and file inputs.
	 */
	private CViewer.Listener viewlistener = new CViewer.Listener() {

		private IntentCaller ic = new IntentCaller();

		@Override
		public void open_page(String url) {
			// Opens a new viewer; 12 is the same resource type exec_open_url uses by default for
			// plain pages.
			ViewerShow(url, 12);
		}

		@Override
		public void make_call(String phone) {
			Intent intent = ic.make_call(phone);
			startActivity(intent);
		}

		@Override
		public void send_email(String addr) {
			Intent intent = ic.send_mail(addr, "", "");
			startActivity(intent);
		}

		@Override
		public void open_taobao(String url) {
			// If the package named in the check is installed, the URL is handed to ACTION_VIEW so
			// that app can open it. Otherwise a mobile web page opens in a new viewer.
			PkgMan pkgman = new PkgMan(_context_);
			boolean installed = pkgman.isInstalled("com.taobao.taobao");
			if (installed) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} else {
				// open in web explorer
				ViewerShow("http://m.taobao.com", 12);
			}
		}

		@Override
		public void on_title(String title) {
			action_exec_title(title);
		}

		@Override
		public void on_icon(Bitmap icon) {
		}

		// A value of 100 hides the bar. Any other value shows the bar again if it was hidden and
		// updates its progress.
		@Override
		public void on_progress(int progress) {
			if (progress == 100) {
				_loading_bar_.setVisibility(View.INVISIBLE);
			} else {
				if (View.INVISIBLE == _loading_bar_.getVisibility()) {
					_loading_bar_.setVisibility(View.VISIBLE);
				}
				_loading_bar_.setProgress(progress);
			}
		}

		@Override
		public void on_start(String url, Bitmap favicon) {
			pageurl = url;
		}

		@Override
		public void on_finish(String url) {
			// The close text is shown only while there is history, because the left button then
			// steps back instead of leaving.
			_titlebar_.setCloseVisibility(viewer.canGoBack() ? View.VISIBLE : View.GONE);
		}

		@Override
		public void on_error() {
		}

		@Override
		public void on_scroll(int x, int y, int dx, int dy) {

			// The header hides only when scrolling reaches the combined height and reappears only
			// at y == 0. With heights of 60 and 50 pixels it hides at y ≥ 110.
			if (showheader && y >= viewerheader_height + viewerfooter_height && viewerheader.getVisibility() == View.VISIBLE) {
				viewerheader.setVisibility(View.GONE);
			} else if (showheader && y == 0 && viewerheader.getVisibility() == View.GONE) {
				viewerheader.setVisibility(View.VISIBLE);
			}

			// The ±10 threshold on dy ignores small jitter. Each fade animation starts before the
			// visibility change so the change is animated.
			if (shownavbar && dy > 10 && viewerfooter.getVisibility() == View.VISIBLE) {
				Animation gone = AnimationUtils.loadAnimation(_container_, R.anim.animations_alpha_gone);
				viewerfooter.startAnimation(gone);
				viewerfooter.setVisibility(View.GONE);
			} else if (shownavbar && dy < -10 && viewerfooter.getVisibility() == View.GONE) {
				Animation visable = AnimationUtils.loadAnimation(_container_, R.anim.animations_alpha_visable);
				viewerfooter.startAnimation(visable);
				viewerfooter.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void open_file_chooser(ValueCallback<Uri> uploadMsg) {
			// The callback is kept until onActivityResult handles code 90 and calls it.
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(Intent.createChooser(i, "选择图片"), REQUEST_OPEN_SYS_FILE_CHOOSER);
		}

		@Override
		public boolean open_files_chooser(ValueCallback<Uri[]> filePathCallback) {
	        // An earlier array request is answered with null first, so the page is never left
	        // waiting on a replaced callback.
	        if (mFilePathCallback != null) {
	            mFilePathCallback.onReceiveValue(null);
	        }
	        mFilePathCallback = filePathCallback;

	        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
	        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
	        contentSelectionIntent.setType("image/*");

	        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
	        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
	        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

	        startActivityForResult(chooserIntent, REQUEST_OPEN_SYS_FILES_CHOOSER);
	        // Returning true reports that the app shows the chooser and will answer
	        // filePathCallback itself.
	        return true;
		}

	};

	/**
	 * Created in rend. Worker threads, bridge calls and event handlers post here to reach the UI
	 * thread.
	 */
	protected Handler _handler_;
	private ViewRenderHandlerListener handlerlistener = new ViewRenderHandlerListener() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// validHeader also sends this when the connection manager reports no active network.
			case 20481:// no network available
				if (customerr) {
					viewer.ShowErrorMessage("无可用网络,请检查网络设置后再试.");
				}
				break;
			case PREHTTP_CALLBACK_MSG_ERROR:
				if (customerr) {
					viewer.ShowErrorMessage("请求失败");
				}
				break;
			// Location can be absent from the response, so only a non-empty value is loaded.
			case PREHTTP_CALLBACK_MSG_MOVE:
				if (redirect) {
					String location = (String) msg.obj;
					logger.debug("location "+location);
					if (StringUtils.NotEmpty(location)) {
						viewer.loadUrl(location);
					}
				}
				break;
			case IMG_DOWNLOAD_SUCCESS:
				String path = (String) msg.obj;
				logger.debug("path "+path);
				File imgfile = new File(path);
				// The file is checked again before the toast. Constructing the scanner notifier
				// lets the gallery pick up the new image.
				if (imgfile.exists()) {
					Toast toast = Toast.makeText(_context_, "图片已保存到相册", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// 通知更新相册ui
					new MediaScannerNotifierUtils(_context_, path);
				} else {
					toast("保存失败");
				}
				break;
			case IMG_DOWNLOAD_FAIL:
				toast("图片保存失败");
				String error = (String) msg.obj;
				logger.debug("error "+error);
				break;
			// Outcomes 4161 to 4165 all end in handleUploadResult: success passes the server file
			// id, cancel passes "cancle", and oversize, missing file and failure all report "fail"
			// with an empty file.
			case 4161:// upload success
				UploadItem uploaditem_success = (UploadItem)msg.obj;
				handleUploadResult("success", uploaditem_success);
				break;
			case 4162:// upload failed
				UploadItem uploaditem_fail = (UploadItem)msg.obj;
				handleUploadResult("fail", uploaditem_fail);
				break;
			case 4163:// upload cancelled
				UploadItem uploaditem_cancle = (UploadItem)msg.obj;
				handleUploadResult("cancle", uploaditem_cancle);
				break;
			case 4164:// file too large
				UploadItem uploaditem_fail_oversize = (UploadItem)msg.obj;
				handleUploadResult("fail", uploaditem_fail_oversize);
				break;
			case 4165:// file not found
				UploadItem uploaditem_fail_notfound = (UploadItem)msg.obj;
				handleUploadResult("fail", uploaditem_fail_notfound);
				break;
			// Each upload start creates a new modal dialog that cannot be dismissed by the user.
			// handleUploadResult dismisses whichever dialog the field holds.
			case 4166:// show upload progress dialog
				m_upload_progressdialog = new ProgressDialog(_container_);
	    		m_upload_progressdialog.setMessage("正在上传，请稍等......");
	    		m_upload_progressdialog.setCancelable(false);
	    		m_upload_progressdialog.setCanceledOnTouchOutside(false);
	    		m_upload_progressdialog.show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Pairs the page's upload id with the server file id, which is empty on failure. It travels as
	 * msg.obj to handleUploadResult.
	 */
	private class UploadItem {

		public String uploadid;
		public String uploadfile;

		public UploadItem(String uploadid, String uploadfile) {
			this.uploadid = uploadid;
			this.uploadfile = uploadfile;
		}

	}

	private String m_upload_id;
	private String m_camera_pic_path;
	private String m_orderno;
	ProgressDialog m_upload_progressdialog;

	/**
	 * Calls the page function exec_set_upload_file_path with the status, the id and the file, each
	 * wrapped in single quotes. For example ("success", id a1, file f9) runs
	 * exec_set_upload_file_path('success','a1','f9'). A null or empty file becomes ''.
	 */
	private void handleUploadResult(String resultstr, UploadItem uploadItem) {
		if (m_upload_progressdialog != null && m_upload_progressdialog.isShowing()) {
			m_upload_progressdialog.dismiss();
		}
		String s = "";
		if (StringUtils.NotEmpty(uploadItem.uploadfile)) {
			s = uploadItem.uploadfile;
		}
		execute_webview_js("exec_set_upload_file_path('"+resultstr+"','"+uploadItem.uploadid+"','"+s+"')");
	}

	/**
	 * Name under which rend exposes _InterfaceJS to page script.
	 */
	private String jsExtendsInterfaceName = "webkit_ext";

	/**
	 * Gson target for the JSON passed to exec_open_page. Keys missing from the JSON leave 0, null
	 * or false.
	 */
	@SuppressWarnings("unused")
	public class WebViewJsInnerContent
	{
		public long objid;
		public String href;
		public boolean signature;
		public String tag;
		public long resid;

	}

	/**
	 * Page-callable methods. WebView calls them on its own bridge thread rather than the UI
	 * thread, so most of them wrap view work in runOnUiThread.
	 */
	@SuppressWarnings("unused")
	public class _InterfaceJS {

		@JavascriptInterface
		public void trace(String message) {
			logger.trace(message);
		}

		@JavascriptInterface
		public long get_userid() {
			return mapp.getUserId_2();
		}

		@JavascriptInterface
		public String get_accesstoken() {
			// The access token is given only to pages whose start address mapp.isAppHost accepts;
			// any other page receives null.
			String token = mapp.isAppHost(pageurl) ? mapp.getTokenKey() : null;
			return token;
		}

		@JavascriptInterface
		public String get_version() {
			return mapp.getAppVerName();
		}

		/**
		 * Needs storage permission (request code 5). The page's id is kept in m_upload_id so that
		 * onActivityResult can tag the upload task. The popup offers album, camera, voice and
		 * video.
		 */
		@JavascriptInterface
		public void exec_show_upload(final String id, final int type, final String ext, final String param) {
			logger.info("exec_show_upload: " + id + "," + type + "," + ext + "," + param);
			if (checkMPermission(5, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				m_upload_id = id;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						FileChooserPopWindow popWindow = new FileChooserPopWindow(_context_, new FileChooserPopWindow.FileChoosePopListener() {

							@Override
							public void proc_pic() {// 本地相册
								if (checkMPermission(5, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
									Intent intent = new Intent();
									intent.setType("image/*");
									intent.setAction(Intent.ACTION_GET_CONTENT);
									startActivityForResult(intent, REQUEST_FILE_CHOOSER_PIC);
								}
							}

							@Override
							public void proc_take_pic() {// 拍照
								if (checkMPermissions(1, camera_perms)) {
									// An empty storage path aborts the camera choice. The photo is
									// named from the current time formatted as yyyy_MM_dd_HH_mm_ss
									// plus .jpg.
									String img_dir_path = mapp.getStoragePath(CViewerActivity.this, "/cache/images");
									if(!StringUtils.NotEmpty(img_dir_path)){
										return;
									}
									// The path is kept in a field because the camera writes to
									// EXTRA_OUTPUT, and onActivityResult reads this field instead
									// of the returned intent.
									m_camera_pic_path = img_dir_path + File.separator + DateUtils.curdate("yyyy_MM_dd_HH_mm_ss") + ".jpg";
									logger.debug("takephoto path="+m_camera_pic_path);
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									File out = new File(m_camera_pic_path);
									Uri uri = Uri.fromFile(out);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
									startActivityForResult(intent, REQUEST_FILE_CHOOSER_TAKE_PIC);
								}
							}

							@Override
							public void proc_voice() {// 声音
								if (checkMPermissions(6, record_perms)) {
									Intent intent = new Intent(_context_, CResourceSoundRecordActivity.class);
									startActivityForResult(intent, REQUEST_FILE_CHOOSER_VOICE);
								}
							}

							@Override
							public void proc_video() {// 视频
								if (checkMPermission(5, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
									Intent intent = new Intent();
									intent.setType("video/*");
									intent.setAction(Intent.ACTION_PICK);
									startActivityForResult(intent, REQUEST_FILE_CHOOSER_VIDEO);
								}
							}
						}, id, type);
						popWindow.showAtLocation(viewer, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				});
			}
		}

		@JavascriptInterface
		public void exec_open_url(final String resid, final String url, final String doctype, final String showstyle) {
			logger.info("exec_open_url: " + resid + "," + url + "," + doctype + "," + showstyle);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// These locals shadow the activity fields. An empty resid becomes 0, and an
					// empty style or doctype becomes -1.
					int itemid = StringUtils.IsEmpty(resid) ? 0 : Integer.parseInt(resid);
					int notiid = -1;
					int show_style = StringUtils.IsEmpty(showstyle) ? -1 : Integer.parseInt(showstyle);
					int doc_type = StringUtils.IsEmpty(doctype) ? -1 : Integer.parseInt(doctype);
					String page = "viewer";
					boolean pre = false;
					String title = "";
					boolean shownavbar = true;
					boolean showheader = false;
					if (show_style == 0) {
						if (doc_type == 0) {
							shownavbar = true;
							showheader = true;
						} else if (doc_type == 1) {
							// keep defaults
						} else if (doc_type == 2) {// album
							page = "series";
						} else if (doc_type == 3) {
							shownavbar = false;
							showheader = false;
						} else {
							shownavbar = false;
							showheader = false;
						}
					} else if (show_style == 1) {
						shownavbar = false;
						showheader = false;
					} else if (show_style == 2) {// credit page
						page = "score";
					}
					if (page.equals("viewer")) {// viewer
						// resType stays 12 unless doctype is 0 (giving 1) or 5 (giving 5).
						int resType = 12;
						if (doc_type == 0) {
							resType = 1;
						} else if (doc_type == 5) {
							resType = 5;
						}
						ViewerShow(url, pre, title, shownavbar, showheader, itemid, notiid, resType);
					} else if (page.equals("series")) {// album
						SeriesShow(title, itemid, notiid);
					} else if (page.equals("score")) {// credit
						ScoreShow("", notiid);
					}
				}
			});
		}

		@JavascriptInterface
		public void exec_open_page(final int type,final String action,final String data){
			logger.info("exec_open_page: " + type + "," + action + "," + data);
			long objid=0;String href=null;boolean sign=false;String tag=null;long resid=0;
			if(StringUtils.NotEmpty(data)){
				WebViewJsInnerContent content = new Gson().fromJson(data, WebViewJsInnerContent.class);
				if(content!=null){
					objid=content.objid;
					href=content.href;
					sign=content.signature;
					tag=content.tag;
					resid=content.resid;
				}
			}

			// Re-signing applies only to http or https hrefs with signature true. For a href
			// ending in /a/b?x=1, parseUrl gives the host part up to /a, the method /b and the
			// params x=1. The result is _urlsign(host, /b) followed by &x=1.
			if(validUrl(href) && sign){
				String[] array = parseUrl(href);
				if (array!=null && array.length==3) {
					href = mapp._urlsign(array[0], array[1]);
					if(array[2]!=null){
						href = href + "&" + array[2];
					}
				}
			}

			switch (type) {
			case 1://type=url
				if(validUrl(href)){
					ViewerShow(href, 12);
				}
				break;
			case 2://type=article
				if(objid>0){
					// action可忽略
					ArticleShow(href, null, objid, -1, 1);
				}
				break;
			case 3://type=album
				if(objid>0){
					// action可忽略
					SeriesShow(null, objid, -1);
				}
				break;
			case 4://type=forum
				if(resid>0){
					// 暂不支持动作action
					ForumDetailShow(resid, -1);
				}
				break;
			case 5://type=share
				// The create and edit actions require a common or third-party login and otherwise
				// show the logon screen.
				if("create".equalsIgnoreCase(action)){// 创建
					if(mapp.isCommonLogin() || mapp.isThirdLogin()){
						ReelCreateOrEdit(true, -1L, new ArrayList<>(), "", -1);//创建
					} else {
						UserLogonShow();
					}
				} else if("open".equalsIgnoreCase(action)){// 打开
					if(objid>0){
						ArticleShow(href, null, objid, -1, 5);//进入详情
					}
				} else if("tag".equalsIgnoreCase(action)){// 标签
					if(StringUtils.NotEmpty(tag)){
						Intent intent = new Intent(_context_, CReelTagSearchResultActivity.class);
						intent.putExtra("tags", tag);
						intent.putExtra("sort", "new");
						startActivity(intent);
					}
				} else if("edit".equalsIgnoreCase(action)){// 编辑
					if(mapp.isCommonLogin() || mapp.isThirdLogin()){
						ReelCreateOrEdit(false, objid, new ArrayList<>(), "", -1);//编辑
					} else {
						UserLogonShow();
					}
				}
				break;
			case 6://type=mental
				if("create".equalsIgnoreCase(action)){// 创建
					if(mapp.isCommonLogin() || mapp.isThirdLogin()){
						EmotionalCornerEditShow();//创建
					} else {
						UserLogonShow();
					}
				} else if("open".equalsIgnoreCase(action)){// 打开
					// Without an object id, the current user's list is shown.
					if(objid>0){
						EmotionalCornerUserListShow(objid);//被赞列表
					} else {
						EmotionalCornerUserListShow(mapp.getUserId_2());//进入被赞列表
					}
				} else if("edit".equalsIgnoreCase(action)){// 编辑

				}
				break;
			case 7://type=people
				if("open".equalsIgnoreCase(action)){// 打开
					if(objid>0){
						UserHomePageShow(objid, false);//进入用户主页
					} else {
						UserHomePageShow(mapp.getUserId_2(), false);
					}
				}
				break;
			case 8://type=myfav
				if("open".equalsIgnoreCase(action)){// 打开
					if(objid<=0){
						MyFavoriteShow();//进入我的收藏
					}
				}
				break;
			case 9://type=credit
				ScoreShow(href, -1);//进入积分
				break;
			case 10://type=assignment
				if("create".equalsIgnoreCase(action)){// 创建布置作业
					if(mapp.isCommonLogin() || mapp.isThirdLogin()){
						// Once the assignment editor is started this viewer finishes.
						AssignmentCreateOrEdit(true, objid, -1L);
						finish();
					} else {
						UserLogonShow();
					}
				}
				break;
			case 14:
				// Type 14 reads its fields straight from data and requires all six keys. A missing
				// or mistyped key throws JSONException, which is logged, and no navigation
				// happens.
				try {
					if(StringUtils.NotEmpty(data)){
						JSONObject jsonObject = new JSONObject(data);
						int restype = jsonObject.getInt("restype");
						long itemid = jsonObject.getLong("resid");
						String title = jsonObject.getString("title");
						String url = jsonObject.getString("url");
						int linktype = jsonObject.getInt("linktype");
						int moduletype = jsonObject.getInt("moduletype");
						resClick(restype,url,title,false,false, itemid,-1, linktype, moduletype);
					}
				} catch (JSONException e) {
					if(e!=null){
						logger.error(e.getMessage(),e);
					}
				}

				break;
			default:
				break;
			}
		}

		@JavascriptInterface
		public void uploadFile(final String actionurl, final String method) {
			logger.info("uploadFile: " + actionurl + "," + method);
			if (checkMPermission(5, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				if (StringUtils.IsEmpty(actionurl) || StringUtils.IsEmpty(method)) {
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(_context_, CWebImgsChooserActivity.class);
						intent.putExtra("action_url", actionurl);
						intent.putExtra("method", method);
						startActivityForResult(intent, REQUEST_OPEN_CUSTOMER_FILE_CHOOSER);
					}
				});
			}
		}

		@JavascriptInterface
		public void exec_save_img(final String _imagurl) {
			logger.info("exec_save_img: " + _imagurl);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					action_exec_save_img(_imagurl);
				}
			});
		}

		@JavascriptInterface
		public void exec_browser_imgs(final String[] imgs, final int index) {
			logger.info("exec_browser_imgs: " + index);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// An index outside the array is rejected: with 3 images, index 3 or -1 opens
					// nothing.
					if (imgs == null || imgs.length == 0 || index < 0 || index >= imgs.length) {
						return;
					}
					Intent intent = new Intent(_context_, CImgsViewerActivity.class);
					intent.putExtra("imgs", imgs);
					intent.putExtra("index", index);
					startActivity(intent);
				}
			});
		}

		@JavascriptInterface
		public void exec_login() {
			UserLogonShow();
		}

		@JavascriptInterface
		public void exec_share(final String title, final String content, final String url, final String imgurl) {
			CViewerActivity.this.action_exec_share(title, content, url, imgurl);
		}

		@JavascriptInterface
		public void set_share(final boolean show, final String title, final String content, final String url, final String imgurl) {
			logger.info("set_share:" + show + "," + title + "," + content + "," + url + "," + imgurl);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (show) {
						_share_title = title;
						_share_content = content;
						_share_url = url;
						_share_imageurl = imgurl;
						_titlebar_.setBtnRight(getString(R.string.resource_share));
						_titlebar_.setBtnRightImage(-1);
					} else {
						_titlebar_.setBtnRight("");
						_titlebar_.setBtnRightImage(-1);
					}
				}
			});
		}

		@JavascriptInterface
		public void exec_show_comments() {
			action_exec_comment();
		}

		@JavascriptInterface
		public void exec_search_reels_by_tag(final String tag,final String extend) {
			logger.info("exec_search_reels_by_tag:tag="+tag+",extend="+extend);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (StringUtils.NotEmpty(tag)) {
						Intent intent = new Intent(_context_, CReelTagSearchResultActivity.class);
						intent.putExtra("tags", tag);
						intent.putExtra("sort", "new");
						startActivity(intent);
					}
				}
			});

		}

		@JavascriptInterface
		public void exec_show_userpage(final long userid) {
			logger.info("exec_show_userage userid:" + userid);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (userid > 0) {
						UserHomePageShow(userid, false);
					}
				}
			});
		}

		@JavascriptInterface
		public void exec_open_player(final String url) {
			logger.info("exec_open_player:url="+url);
			if(StringUtils.NotEmpty(url)){
				Intent intent_fullscreen = new Intent(_context_, MicVideoPlayerActivity.class);
				intent_fullscreen.putExtra("video_url", url);
				startActivity(intent_fullscreen);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("AddJavascriptInterface")
	@Override
	public void rend() {
		_titlebar_.setVisibility(View.VISIBLE, View.VISIBLE);
		_titlebar_.setBtnLeftImage(R.mipmap.icon_titlebar_back);
		_titlebar_.setTitleText(R.string.label_title_viewer);
		// The handler must exist before action_exec_reload, because validHeader and
		// execute_webview_js both post to it.
		_handler_ = new ViewRenderCommonActivity.SafeHandler(_container_, handlerlistener);

		// The user agent gets the app version name and code appended, so page scripts and servers
		// can tell this app apart.
		String extraua = " XbdPskb/" + mapp.getAppVerName()
				+ " XbdBuild/" + mapp.getAppVerCode();

		viewer.appendUserAgent(extraua);
		viewer.addJavascriptInterface(new _InterfaceJS(), jsExtendsInterfaceName);
		viewer.setListener(viewlistener);
		viewer.setCacheEnable(true, mapp.getStoragePath(this, "/cache/webview"));

		// A positive notiid comes from a notification tap. It is cancelled, marked read and the
		// home unread dot is refreshed.
		if (notiid > 0) {
			mapp.notifierCancel(notiid);
			// 将通知标记为已读
			mapp.DbSave(PushMsg.class, "readed = 1", "notiid = " + notiid);
			// 更新首页未读信息
			postEvent(new UIHotDotEvent(true));
		}

		// The title comes from para5 and is truncated to MAX_TITLE_LEN; the font size is applied
		// before the load starts.
		action_exec_title(wtitle);
		action_exec_fontsize();
		action_exec_reload();
		// Clicking a price cell switches the admire dialog from the price grid to the channel rows
		// and remembers the price in selected_rmb. The dialog views come from bind.
		prices_adapter = new CommonAdapter<Resource.AdmireInfoItem>(_container_, R.layout.item_admire_prices) {
			@Override
			public void convert(CommonViewHolder holder, final Resource.AdmireInfoItem item, int position) {
				holder.setText(R.id.tv_text, item.dispname);
				holder.setOnClickListener(R.id.tv_text, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ll_payment_prices.setVisibility(View.GONE);
						ll_payment_channels.setVisibility(View.VISIBLE);
						selected_rmb = item.rmb;
					}
				});
			}
		};
		prices_gridview.setAdapter(prices_adapter);
	}

	@Override
	public void post() {
		// Favourite folders load only for a logged-in user. Details load for a positive itemid
		// when a bar is wanted or no URL was given, since the render then supplies the URL.
		boolean available = connman.isActiveAvailable();
		if (available && (mapp.isCommonLogin() || mapp.isThirdLogin())) {
			execute_postfavdirs();// 收藏夹列表
		}
		// With itemid 5, both flags false and a URL set, nothing is fetched. With itemid 5 and an
		// empty URL, the details are fetched.
		if (available && itemid > 0 && (shownavbar || showheader || StringUtils.IsEmpty(url))) {
			execute_resource_item(itemid);
		}
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_viewer;
	}

	@Override
	public void find() {
		_titlebar_ = (TitleBar) getView(R.id.title_bar);
		_loading_bar_ = (ProgressBar) getView(R.id.loading_bar);
		viewer = (CViewer) getView(R.id.viewer);
		viewerheader = (CViewerHeader) getView(R.id.viewer_header);
		viewerfooter = (CViewerFooter) getView(R.id.viewer_footer);
		// Dimensions are truncated to whole pixels for the scroll threshold in on_scroll.
		viewerfooter_height = (int) getResources().getDimension(R.dimen.cview_tab_nav_bar_height);
		viewerheader_height = (int) getResources().getDimension(R.dimen.webview_author_height1);
	}

	@Override
	public void bind() {
		_titlebar_.setBtnLeftOnclickListener(navbarlistener);
		_titlebar_.setBtnRightOnclickListener(navbarlistener);
		_titlebar_.setTextLeftOnclickListener(navbarlistener);
		viewerheader.setListener(headerlistener);
		viewerfooter.setListener(footerlistener);
		View view = getLayoutInflater().inflate(R.layout.dialog_admire,null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setCancelable(true);
		dialog = builder.create();
		ll_payment_prices = (LinearLayout) getView(view, R.id.ll_payment_prices);
		ll_payment_channels = (LinearLayout) getView(view, R.id.ll_payment_channels);
		ll_payment_prices.setVisibility(View.VISIBLE);
		ll_payment_channels.setVisibility(View.GONE);
		prices_gridview = (GridView) getView(view, R.id.gv_prices);
		ll_paychan_weixin = (LinearLayout) getView(view, R.id.ll_pay_weixin);
		ll_paychan_alipay = (LinearLayout) getView(view, R.id.ll_pay_alipay);
		ll_paychan_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selected_rmb>0 && itemid>0){
					execute_cash_payment(CHANNEL_WECHAT, selected_rmb, itemid);
				}
				dialog.cancel();
			}
		});
		ll_paychan_alipay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selected_rmb>0 && itemid>0){
					execute_cash_payment(CHANNEL_ALIPAY, selected_rmb, itemid);
				}
				dialog.cancel();
			}
		});
	}

	@Override
	public void _destroy() {
		super._destroy();
		_destroy_logout();
		destroy_resource_item();
		destroy_favorite();
		destroy_unfavorite();
		destroy_postfavdirs();
		destroy_praise();
		destroy_unpraise();
		destroy_subscribe();
		destroy_unsubscrise();
		destory_getArticleCount();
		destroy_cash_payment();
		destroy_cancel_payment();
		if (viewer != null) {
			viewer.destroy();
		}
	}

	@Override
	public void cancel_loaddata() {
		super.cancel_loaddata();
		_destroy_logout();
		destroy_resource_item();
		destroy_favorite();
		destroy_unfavorite();
		destroy_postfavdirs();
		destroy_praise();
		destroy_unpraise();
		destroy_subscribe();
		destroy_unsubscrise();
		destory_getArticleCount();
		destroy_cash_payment();
		destroy_cancel_payment();
	}

	@Override
	protected void on_page_remain(long remain) {
		if (restype == 6) {
			StatEvent stat = new StatEvent();
			stat.setStatid(3);
			stat.setPageid(21);
			stat.setRestype(restype);
			stat.setResid(weikeid);
			stat.setChapterid(chapterid);
			stat.setStaytime(remain);
			postEvent(stat);
			Log.i("statEvent", "[statEvent]:"+stat.toString());
		} else if (restype != 0 && itemid != 0) {
			StatEvent stat = new StatEvent();
			stat.setStatid(3);
			stat.setPageid(5);
			stat.setRestype(restype);
			stat.setResid(itemid);
			stat.setStaytime(remain);
			postEvent(stat);
			Log.i("statEvent", "[statEvent]:"+stat.toString());
		}
	}

	private void validHeader(final String url) {
		// The worker thread fetches the URL without following redirects, so a 301 or 302 shows up
		// and its Location can be forwarded. Statuses other than 404, 500, 301 and 302 send no
		// message.
		new Thread() {
			@Override
			public void run() {
				ConnMan cm = new ConnMan(_context_);
				if (!cm.isActiveAvailable()) {
					_handler_.obtainMessage(20481)
							.sendToTarget();
					return;
				} else {
					try {
						IHttpConn.Response response = HttpConn.connect(url)
								.followRedirects(false).get();
						int status = response.statusCode();
						if (status == 404 || status == 500) {
							_handler_.obtainMessage(PREHTTP_CALLBACK_MSG_ERROR)
									.sendToTarget();
						} else if (status == 301 || status == 302) {
							String location = response.header("Location");
							_handler_
									.obtainMessage(PREHTTP_CALLBACK_MSG_MOVE,
											location).sendToTarget();
						}
					} catch (IOException e) {
						_handler_.obtainMessage(PREHTTP_CALLBACK_MSG_ERROR)
								.sendToTarget();
					}
				}
			}
		}.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_OPEN_SYS_FILE_CHOOSER) {//系统文件选择器
        	if (null == mUploadMessage) {
        		return;
        	}
        	// A cancelled or empty pick answers the callback with null. A content URI that
        	// resolves to a file path is replaced by a file URI for that path.
        	Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
        	if (result != null) {
        		String imagePath = ContentMediaUtils.getPath(this, result);
        		if (StringUtils.NotEmpty(imagePath)) {
        			result = Uri.parse("file:///" + imagePath);
    			}
    		}
            // The callback is answered once and cleared, so a later pick cannot reuse it.
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == REQUEST_OPEN_SYS_FILES_CHOOSER) {
			Uri[] results = null;
	        // Only a single picked item is returned, taken from the intent's data string; a
	        // cancelled pick returns null.
	        if (resultCode == RESULT_OK) {
	            String dataString = data.getDataString();
	            logger.info("camera_dataString : "+dataString);

	            if (dataString != null) {
	                results = new Uri[]{ Uri.parse(dataString) };
	            }
	        }
	        mFilePathCallback.onReceiveValue(results);
	        mFilePathCallback = null;
        } else if (requestCode == REQUEST_OPEN_CUSTOMER_FILE_CHOOSER) {
        	// Custom chooser result codes map to notifyUploadResult: 4161 gives 2 with the
        	// image_paths text, 4162 gives 3 and 4163 gives 1. Any other code sends nothing.
        	if (resultCode == 4161) {
        		toast("上传成功");
        		String paths = data.getStringExtra("image_paths");
				execute_webview_js("notifyUploadResult(2,'"+paths+"')");
			} else if (resultCode == 4162) {
				toast("上传失败");
				execute_webview_js("notifyUploadResult(3,'')");
			} else if (resultCode == 4163) {
				toast("上传取消");
				execute_webview_js("notifyUploadResult(1,'')");
			}
	    } else if (requestCode == REQUEST_FILE_CHOOSER_PIC) {
			if(data != null){
				// The page's upload id is attached to the intent so uploadPic can build the task
				// id from it.
				data.putExtra("id", m_upload_id);
				uploadPic(data);
			}
		} else if (requestCode == REQUEST_FILE_CHOOSER_TAKE_PIC) {
			// The photo is looked for at the remembered path. If it exists, the progress dialog is
			// shown and an upload is queued with reserved value 5, the same value album images
			// use.
			if(StringUtils.NotEmpty(m_camera_pic_path)){
				File takephoto = new File(m_camera_pic_path);
				if (takephoto.exists()) {
					_handler_.obtainMessage(4166).sendToTarget();
					String taskid = make_taskid(m_upload_id);
					SmartFile smartfileu = new SmartFile(taskid, mapp.getFileURL("/file"), m_camera_pic_path);
					smartfileu.setReserved1(5);
					postEvent(new FileUploadProduceEvent(smartfileu));
				} else {
					toast("文件不存在");
				}
			}
		} else if (requestCode == REQUEST_FILE_CHOOSER_VOICE) {
			if(data != null){
				// The recorder returns its file as the audiopath extra. Voice uploads are tagged
				// with reserved value 6.
				String voicepath = data.getStringExtra("audiopath");
				logger.debug("voicepath="+voicepath);
				if(StringUtils.NotEmpty(voicepath)){
					File voicefile = new File(voicepath);
					if (voicefile.exists()) {
						_handler_.obtainMessage(4166).sendToTarget();
						String taskid = make_taskid(m_upload_id);
						SmartFile smartfileu = new SmartFile(taskid, mapp.getFileURL("/file"), voicepath);
						smartfileu.setReserved1(6);
						postEvent(new FileUploadProduceEvent(smartfileu));
					} else {
						toast("文件不存在");
					}
				}
			}
		} else if (requestCode == REQUEST_FILE_CHOOSER_VIDEO) {
			if(data != null){
				data.putExtra("id", m_upload_id);
				uploadVideo(data);
			}
		} else if (requestCode == REQUEST_OPEN_PAYMENT && resultCode != 65) {
			this.finish();
		}
	}

	private void uploadPic(Intent data){
		// Resolves the picked image to a file path. An unresolved path or a missing file queues
		// nothing and reports nothing to the page.
		if(data != null){
			Uri uri = data.getData();
			logger.debug("choose img:" + uri);
			String imgPath = ContentMediaUtils.getPath(this, uri);
			logger.debug("imgPath=" + imgPath);
			if (StringUtils.NotEmpty(imgPath)) {
				File file = new File(imgPath);
				if (file.exists()) {
					_handler_.obtainMessage(4166).sendToTarget();
					SmartFile smartfileu = new SmartFile(
							make_taskid(data.getStringExtra("id")),
							mapp.getFileURL("/file"),
							imgPath);
					smartfileu.setReserved1(5);
					postEvent(new FileUploadProduceEvent(smartfileu));
				}
			}
		}
	}

	public void uploadVideo(Intent data) {
		// File URIs give their path directly and content URIs are queried for the DATA column. Any
		// other scheme leaves the path empty and is reported as not found (4165).
		if (data != null) {
			Uri uri = data.getData();
			String id = data.getStringExtra("id");
			String videoPath = "";
			String uriStr = uri.toString();
			logger.info("uri=" + uriStr);
			if(uriStr.startsWith("file://")) {
				videoPath = uri.getPath();
			} else if (uriStr.startsWith("content://")) {
				Cursor cursor = null;
				try {
					cursor = this.getContentResolver().query(uri, new String[]{ MediaStore.Video.VideoColumns.DATA }, null, null, null);
					if (null == cursor) {
						return;
					}
					cursor.moveToFirst();
					videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
			}
			logger.debug("choose video:" + videoPath);
			if (StringUtils.NotEmpty(videoPath)) {
				File file = new File(videoPath);
				if (file.exists()) {
					// An over-limit file is reported as 4164. Otherwise the upload is queued as
					// type video with compression and reserved value 7.
					if(file.length() > MAX_VIDEO_UPLOAD_SIZE){
						_handler_.obtainMessage(4164,
								new UploadItem(id,"")).sendToTarget();
					}else{
						_handler_.obtainMessage(4166).sendToTarget();
						SmartFile smartfileu = new SmartFile(
								make_taskid(data.getStringExtra("id")),
								mapp.getFileURL("/file"),
								videoPath);
						smartfileu.setReserved1(7);
						smartfileu.setFileType("video");
						smartfileu.setNeedCompress(true);
						postEvent(new FileUploadProduceEvent(smartfileu));
					}
				} else {
					_handler_.obtainMessage(4165,
							new UploadItem(id,"")).sendToTarget();
				}
			} else {
				_handler_.obtainMessage(4165,
						new UploadItem(id,"")).sendToTarget();
			}
		}
	}

	private boolean validUrl(String url) {
		boolean b = false;
		if (url != null) {
			String s = url.toLowerCase();
			if (s.startsWith("http://") || s.startsWith("https://")) {
				b = true;
			}
		}
		return b;
	}

	// 返回: [host,method,params]
	private String[] parseUrl(String url) {
		// Strips the query and one trailing slash, then splits at the last slash. That slash sits
		// at index 6 for http and 7 for https when there is no path, and then null is returned.
		String[] ss = null;
		if (url == null || url.length() < 7) {
			return ss;
		}
		String params = null;
		int pos = url.indexOf("?");
		if (pos != -1) {
			params = url.substring(pos + 1);
			url = url.substring(0, pos);
		}
		if (url.length() > 1 && url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}

		pos = url.lastIndexOf("/");
		if (!(pos==6 || pos==7)) {
			String host = url.substring(0, pos);
			String method = url.substring(pos);
			ss = new String[] { host, method, params };
		}
		return ss;
	}

	/**
	 * State for the admire dialog. admireinfo comes from the resource render; selected_rmb is set
	 * by a price click and read by the channel clicks.
	 */
	private Resource.AdmireInfo admireinfo;
	private GridView prices_gridview;
	private LinearLayout ll_payment_prices;
	private LinearLayout ll_payment_channels;
	private LinearLayout ll_paychan_weixin;
	private LinearLayout ll_paychan_alipay;
	private CommonAdapter<Resource.AdmireInfoItem> prices_adapter;
	private AlertDialog dialog;
	private int selected_rmb;

	private void action_exec_title(String title) {
		// An empty title leaves the current title bar text unchanged.
		if (StringUtils.NotEmpty(title)) {
			String s = title;
			if (title.length() > MAX_TITLE_LEN) {
				s = title.substring(0, MAX_TITLE_LEN - 3) + "...";
			}
			_titlebar_.setTitleText(s);
		}
	}

	private void action_exec_fontsize() {
		// Only a resource page (itemid > 0) gets the font button. Stored indexes 0 to 3 map to
		// SMALLER through LARGEST; any other value leaves the size unchanged.
		if (itemid > 0) {
			_titlebar_.setBtnRight("");
			_titlebar_.setBtnRightImage(R.mipmap.icon_font_size, true);
			int textsize = mapp.SharePrefLoad("font_size", 1);
			WebSettings.TextSize fontsize = null;
			switch (textsize) {
			case 0:
				fontsize = WebSettings.TextSize.SMALLER;
				break;
			case 1:
				fontsize = WebSettings.TextSize.NORMAL;
				break;
			case 2:
				fontsize = WebSettings.TextSize.LARGER;
				break;
			case 3:
				fontsize = WebSettings.TextSize.LARGEST;
				break;
			default:
				break;
			}
			if (fontsize != null) {
				viewer.getSettings().setTextSize(fontsize);
			}
		}
	}

	private void action_exec_reload() {
		// Empty and blank addresses are skipped. validHeader runs alongside loadUrl, so the page
		// loads whatever the check finds, and the check can only add an error or a redirect.
		if (viewer != null && StringUtils.NotEmpty(url) && !blank_page.equalsIgnoreCase(url)) {
			if (pre) {
				validHeader(url);
			}
			viewer.loadUrl(url);
		}
	}

	public void action_exec_back() {
		// Steps back within the page history first, and only leaves to the home container when
		// there is none.
		if (viewer != null && viewer.canGoBack()) {
			viewer.goBack();
		} else {
			ContainerShow();//返回首页
			finish();
		}
	}

	/* 第三方分享 */
	private String _share_title;
	/**
	 * Filled by set_share or the resource render. action_exec_share fills any gaps with defaults
	 * and keeps them in these fields.
	 */
	private String _share_content;
	private String _share_imageurl;
	private String _share_url;

	public void action_exec_save_img(final String imgurl) {
		// Needs storage permission. Choosing save names the file from a yyyyMMddHHmmss time, 4
		// random digits and the URL's extension, then queues a download that is reported through
		// FileDownloadResultEvent.
		if (checkMPermission(5, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			final String[] opts = { "保存", "取消" };
			new AlertDialog.Builder(CViewerActivity.this)
					.setTitle("保存图片")
					.setItems(opts,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									if (opts[which].equals("保存")) {
										if (StringUtils.NotEmpty(imgurl)) {
											// A URL with no separator has no file part and is not
											// downloaded.
											int pos = imgurl.lastIndexOf(File.separator);
											if (pos != -1) {
												StringBuilder sb = new StringBuilder();
												sb.append(DateUtils.curdate("yyyyMMddHHmmss"));
												sb.append(RandomUtils.randomNumeric(4));
												String suffix = StringUtils.getFileExt(imgurl, true);
												sb.append(suffix);
												String filename = sb.toString();
												SmartFile smartfiled = new SmartFile(
														getClass(),
														"",
														imgurl,
														mapp.getImageSavePath(
																CViewerActivity.this,
																filename));
												postEvent(new FileDownloadProduceEvent(smartfiled));
											}
										}
									} else if (opts[which].equals("取消")) {
										dialog.dismiss();
									}
								}
							}).create().show();
		}
	}

	private void action_exec_share() {
		// Fallback chain: the page title, then a fixed title; the content falls back to the title,
		// and the URL to a default site.
		if (StringUtils.IsEmpty(_share_title) && viewer != null) {
			_share_title = viewer.getTitle();
		}
		if (StringUtils.IsEmpty(_share_title)) {
			_share_title = "我的分享";
		}
		if (StringUtils.IsEmpty(_share_content)) {
			_share_content = _share_title;
		}
		if (StringUtils.IsEmpty(_share_url)) {
			_share_url = "http://www.share-site.example";
		}
		if (StringUtils.IsEmpty(_share_imageurl)) {
			// The default image uses the same scheme as the share URL.
			_share_imageurl = _share_url.startsWith("https://") ? "https://www.share-site.example/img/logo.png" : "http://www.share-site.example/img/logo.png";
		}
		// For a resource, a pre-share statistic is posted before the share sheet opens; share
		// success is counted separately in PlatListener.
		if(itemid>0){
			// 分享前统计
			postStatPreShareEvent(String.valueOf(itemid));
		}

		ShareSDKUtils.showShare(new PlatListener(), _context_,
				_share_title, _share_content, _share_imageurl, _share_url);
	}

	private void action_exec_share(String title, String content, String url, String imgurl) {
		ShareSDKUtils.showShare(new PlatListener(), _context_,
				title, content, imgurl, url);
	}

	private void action_exec_admire() {
		// Needs admire data, then a login, then a non-empty price list. The dialog always reopens
		// on the price step, not the channel step.
		if(admireinfo != null){
			if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
				List<Resource.AdmireInfoItem> list = admireinfo.pricelist;
				if (list!=null && list.size()>0) {
					logger.info("admireinfo {}", list.size());
					prices_adapter.setAll(list);
					ll_payment_prices.setVisibility(View.VISIBLE);
					ll_payment_channels.setVisibility(View.GONE);
					dialog.show();
				}
			} else {
				UserLogonShow();
			}
		} else {
			toast("本文无法赞赏。谢谢!");
		}
	}

	private void action_exec_comment() {
		// The statistic is posted even when itemid is not positive, as "itemid-url".
		if (itemid > 0) {
			Intent intent_comment = new Intent(this, CResourceCommentActivity.class);
			intent_comment.putExtra("res_id", itemid);
			startActivity(intent_comment);
		}
		postStatCommentEvent(itemid+"-"+url);
	}

	private void action_exec_praise() {
		// A non-zero flowerid means this user already praised, so the click removes the praise.
		// The statistic uses flowerid from before the response arrives.
		if (mapp.isLogin() && !mapp.isAnonyLogin()) {
			if (flowerid != 0) {
				execute_unpraise(flowerid);
			} else {
				execute_praise(itemid);
			}

			postStatPraiseEvent(flowerid+"-"+url);
		} else {
			UserLogonShow();
		}
	}

	private void action_exec_favorite() {
		// With cached favourite folders the folder chooser handles the favourite, and this method
		// returns without posting the statistic. With no cached folders the item is favourited
		// directly.
		if (mapp.isLogin() && !mapp.isAnonyLogin()) {
			if (favoriteid != 0) {
				execute_unfavorite(favoriteid);
			} else {
				@SuppressWarnings("unchecked")
				List<FavorFolderData.FavorFolderItem> dirs_cache = (List<FavorFolderData.FavorFolderItem>) mapp.VarLoad("fav_dirs", "fav_dirs_identity");
				if (dirs_cache == null || dirs_cache.isEmpty()) {
					execute_favorite(itemid);
				} else {
					FavDirsChooserShow(itemid, 0, 0L);
					return;
				}
			}

			postStatFavoriteEvent(itemid+"-"+url);
		} else {
			UserLogonShow();
		}
	}

	private void action_exec_subscribe() {
		// Subscribe toggles on is_subscribe and needs an author from the resource render. The
		// statistic is posted even without an author.
		if (mapp.isLogin() && !mapp.isAnonyLogin()) {
			if (authoruserid > 0) {
				if (is_subscribe) {
					execute_unsubscrise(authoruserid);
				} else {
					execute_subscribe(authoruserid);
				}
			}

			postStatSubscribeEvent(is_subscribe+"-"+authoruserid+"-"+url);
		} else {
			UserLogonShow();
		}
	}

	public void execute_webview_js(final String method) {
		// Posts to the handler so the script always runs on the UI thread, whichever thread the
		// caller is on. viewer is checked for null at run time.
		_handler_.post(new Runnable() {

			@Override
			public void run() {
				if (viewer != null) {
					viewer.LoadJavaScript(method);
				}
			}
		});
	}

	public String make_taskid(String id) {
		// Task ids are the class name, "-", then the page id, so the event handlers can recognise
		// this activity's tasks by prefix.
		return getClass().getName() + "-" + id;
	}

	public String parse_taskid(String taskid) {
		// Cuts at the first "-". Java class names cannot contain "-", so "…CViewerActivity-a-1"
		// gives back "a-1"; an empty task id gives null.
		if (StringUtils.IsEmpty(taskid)) {
			taskid = null;
		} else {
			int index = taskid.indexOf("-");
			if (index != -1) {
				taskid = taskid.substring(index + 1);
			}
		}
		return taskid;
	}

	public void onEventMainThread(FileDownloadResultEvent event) {
		logger.trace("file download result");
		if (event != null) {
			String taskid = event.getTaskId();
			// Only download tasks whose ids start with this class name are handled; a result of 1
			// means success.
			if (!StringUtils.IsEmpty(taskid)
					&& taskid.startsWith(getClass().getName())) {
				if (event.getResult() == 1) {
					toast("下载成功");
					SmartFile file = event.getFile();
					_handler_.obtainMessage(IMG_DOWNLOAD_SUCCESS,
							file.getFilePath()).sendToTarget();
				} else {
					toast("下载失败");
					_handler_.obtainMessage(IMG_DOWNLOAD_FAIL, "")
							.sendToTarget();
				}
			}
		}
	}

	public void onEventMainThread(FileUploadResultEvent event) {
		logger.trace("file upload result");
		if (event != null) {
			String taskid = event.getTaskId();
			// Only uploads tagged by make_taskid are handled. The page id comes back through
			// parse_taskid, and on success the server file id is reported through message 4161.
			if (!StringUtils.IsEmpty(taskid)
					&& taskid.startsWith(getClass().getName())) {
				String id = parse_taskid(taskid);
				if (event.getResult() == 1) {
					toast("上传成功");
					SmartFile file = event.getFile();
					String fileid = file.getServerFileId();
					toast("文件名: " + fileid);
					_handler_.obtainMessage(4161, new UploadItem(id,fileid)).sendToTarget();
				} else {
					toast("上传失败");
					_handler_.obtainMessage(4162, new UploadItem(id,"")).sendToTarget();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, so it steps through page history before leaving.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			action_exec_back();// 返回首页
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/* UserLogonedEvent */
	@Override
	public void onEventMainThread(UserLogonedEvent event) {
		// Login type 3 is ignored. For other logins the page gets JsNoticeLoginInfo only if it is
		// an app host; then the counts and favourite folders are reloaded.
		logger.trace("user logon");
		User user = event.getData();
		if (user != null && user.getLoginType() != 3) {
			String token = mapp.getTokenKey();
			long userid = mapp.getUserId_2();
			if (mapp.isAppHost(pageurl)) {
				execute_webview_js("JsNoticeLoginInfo('" + token + "','" + userid + "')");
			}
			if (itemid > 0) {
				execute_getArticleCount(itemid);
			}
			execute_postfavdirs();// 收藏夹列表
		}
	}

	/* UserLogoffedEvent */
	@Override
	public void onEventMainThread(UserLogoffedEvent event) {
		logger.trace("user logout");
		// Login type 3 is ignored here too; counts and folders reload to reflect the logged-out
		// user.
		User user = event.getData();
		if (user != null && user.getLoginType() != 3) {
			if (itemid > 0) {
				execute_getArticleCount(itemid);
			}
			execute_postfavdirs();// 收藏夹列表
		}
	}

	// provider async caller
	private AsyncTask<Object, Void, FavoriteIDResult> task_favorite;
	/**
	 * Each field keeps the latest task so the destroy methods can cancel it. Starting a new
	 * request replaces the reference without cancelling the earlier task.
	 */
	private AsyncTask<Object, Void, DelFavoriteResult> task_unfavorite;
	private AsyncTask<Object, Void, FavorFolderResult> task_favdirpager;
	private AsyncTask<Object, Void, SubscribeResult> task_subscribe;
	private AsyncTask<Object, Void, Result> task_unsubscrise;
	private AsyncTask<Object, Void, ResourceItemResult> task_resource_item;
	private AsyncTask<Object, Void, PraiseIDResult> task_praise;
	private AsyncTask<Object, Void, DelPraiseResult> task_unpraise;
	private AsyncTask<Object, Void, ResourceItemResult> task_getArticleCount;
	AsyncTask<Object, Void, ResourcePaymentResult> task_cash_payment;
	AsyncTask<Object, Void, Result> task_cancel_payment;

	private FontPopWindow fontpop;

	/**
	 * Toggle state shared by the actions and renders: 0 for favoriteid or flowerid means none, and
	 * authoruserid 0 means no author.
	 */
	private boolean is_subscribe = false;// 关注标记
	private long favoriteid;// 收藏标记
	private long flowerid;// 赞标记
	private long authoruserid = 0; // 关注作者ID
	private String authorusername = null; // 关注作者NAME
	private String authoruserlogo = null;
	// ====================================================================
	protected void execute_resource_item(long resid) {
		// Fetches the details for resid; lstn_resource_item renders the result.
		task_resource_item = new ProviderConnector<ResourceItemResult>(
				_context_, lstn_resource_item).execute(resid);
	}

	protected void destroy_resource_item() {
		if (task_resource_item != null) {
			task_resource_item.cancel(true);
		}
	}

	/**
	 * preload stores the id, loading GETs the details endpoint off the UI thread, and render
	 * applies the result to the URL, share data, header, footer, toggles and payment gate.
	 */
	private Listener<ResourceItemResult> lstn_resource_item = new Listener<ResourceItemResult>() {
		private long resid;

		@Override
		public void render(ResourceItemResult result) {
			loading_hide();
			if (result == null) {
				return;
			}

			if (!result.isSuccess()) {
				message(result.getDescription());
			} else {
				if (result.getData() == null) {
					message("暂无数据");
					return;
				}
				Resource res = (Resource) result.getData();

				// load the resource's web url when no url was given
				String weburl = res.getWeburl();
				// The resource's URL is used only when no usable URL came from the launch extras.
				if (StringUtils.IsEmpty(url) || blank_page.equals(url)) {
					if (StringUtils.NotEmpty(weburl)) {
						url = weburl;
						action_exec_reload();
					}
				}
				// prepare web page title and share info
				_share_title = res.getTitle();
				_share_content = res.getTitle();
				_share_url = res.getShareurl();
				// The share image is the resource icon, requested at 96 × 96.
				if (StringUtils.NotEmpty(res.getIconfile())) {
					_share_imageurl = mapp.getImageURL(res.getIconfile(), 1, 96, 96);
				}
				// prepare author info
				is_subscribe = res.issubscribed();
				authoruserid = res.getAuthoruserid();
				authorusername = res.getAuthorname();
				authoruserlogo = res.getAuthoriconfile();
				if (authoruserid > 0) {
					showheader = true;
					viewerheader.setVisibility(View.VISIBLE);
					viewerheader.setAuthorName(authorusername);
					viewerheader.setAuthorDesc(res.getSchoolname());
					// The second argument is false when the author is the current user, so users
					// are not offered to subscribe to themselves.
					viewerheader.setAuthorSubscribe(is_subscribe, authoruserid != mapp.getUserId_2());
					if (StringUtils.NotEmpty(authoruserlogo)) {
						String url = mapp.getImageURL(authoruserlogo);
						viewerheader.setAuthorLogo(url);
					}
				} else {
					showheader = false;
					viewerheader.setVisibility(View.GONE);
				}
				// fix favorite praise status
				favoriteid = res.getMyfavorid();
				flowerid = res.getMyflowerid();
				admireinfo = res.getAdmireinfo();
				// Admire counts stay 0 when the resource has no admire data.
				int admirecnt = 0 ;
				if(admireinfo != null){
					admirecnt = admireinfo.times;
				}
				int myadmirecnt = 0;
				if( admireinfo != null){
					myadmirecnt = admireinfo.mytimes;
				}
				// Footer counts and toggles are shown only when the nav bar was requested.
				if (shownavbar) {
					viewerfooter.setVisibility(View.VISIBLE);
					viewerfooter.show_admire(admireinfo != null);
					viewerfooter.toggle_praise(res.getMyflowerid() > 0);
					viewerfooter.toggle_favorite(res.getMyfavorid() > 0);
					viewerfooter.toggle_admire(myadmirecnt>0);
					viewerfooter.setCCount(res.getCommentcnt());
					viewerfooter.setPCount(res.getFlowercnt());
					viewerfooter.setFCount(res.getFavorcnt());
					viewerfooter.setSCount(res.getSharecnt());
					viewerfooter.setACount(admirecnt);
				} else {
					viewerfooter.setVisibility(View.GONE);
				}
				//解锁状态处理
				int chargeflag = res.getChargeflag();
				int creditprice = res.getCreditprice();
				int rmbprice = res.getRmbprice();
				int mybuyid = res.getMybuyid();
				boolean ismine = res.ismine();
				logger.info("chargeflag="+chargeflag+","+creditprice+","+rmbprice+","+mybuyid+","+ismine);
				// Opens payment only for a charged item that is not bought and not the user's own,
				// with some price. Chargeflag 1, mybuyid 0, rmbprice 300 opens it; both prices 0
				// does not.
				if (chargeflag > 0  && mybuyid == 0 && !ismine && (creditprice > 0 || rmbprice > 0)) {
					Intent intent = new Intent(_container_, CPaymentActivity.class);
					intent.putExtra("chargeflag", chargeflag);
					intent.putExtra("creditprice", creditprice);
					intent.putExtra("rmbprice", rmbprice);
					intent.putExtra("buyid", mybuyid);
					intent.putExtra("resid", resid);
					intent.putExtra("restype", 1);
					intent.putExtra("title", res.getTitle());
					intent.putExtra("author", res.getAuthorname());
					intent.putExtra("brief", res.getGoodsbrief());
					intent.putExtra("image",res.getIconfile());
					startActivityForResult(intent, REQUEST_OPEN_PAYMENT);
				}
			}
		}

		@Override
		public void preload(final Object... params) throws ZuvException {
			// Exactly one Long argument is required; anything else raises ZuvException with code
			// 16.
			if (params == null || params.length != 1) {
				throw new ZuvException("参数错误.", 16);
			}
			this.resid = (Long) params[0];
		}

		@Override
		public ResourceItemResult loading() throws ZuvException {
			final String _url = mapp.getAuthURL("/pskb/docs/details");
			final Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("resid", resid);
			ProviderCaller<ResourceItemResult> caller = mapp.getCaller();
			return caller.get(_url, _params, ResourceItemResult.class);
		}

		@Override
		public void error(int error_code, String reason_phrase) {
			switch (error_code) {
			case 16:
			case 20481:
			case 20482:
			case 20483:
			case 20737:
				loading_hide();
				if(viewer!= null && customerr){
					viewer.ShowErrorMessage(reason_phrase);
				}
				message(reason_phrase);
				break;
			default:
				loading_hide();
				if(viewer!= null && customerr){
					viewer.ShowErrorMessage("请求失败");
				}
				break;
			}
		}
	};

	// ====================================================================
	protected void execute_favorite(long resid) {
		// Posts a favourite for the resource; lstn_favorite's render stores the new favourite id.
		task_favorite = new ProviderConnector<FavoriteIDResult>(
				_context_, lstn_favorite).execute(resid);
	}

	protected void destroy_favorite() {
		if (task_favorite != null) {
			logger.debug("runing : "+(task_favorite.getStatus() == AsyncTask.Status.RUNNING));
			task_favorite.cancel(true);
		}
	}

	/**
	 * On success the new favourite id is stored, so the next footer click removes it. The footer
	 * count is updated, earned credits are shown, and two refresh events are posted.
	 */
	private Listener<FavoriteIDResult> lstn_favorite = new Listener<FavoriteIDResult>() {
		private long _resid_;

		@Override
		public void preload(final Object... params) throws ZuvException {
			if (params == null || params.length != 1) {
				throw new ZuvException("参数错误.", 16);
			}
			this._resid_ = (Long) params[0];
		}

		@Override
		public FavoriteIDResult loading() throws ZuvException {
			final String _url = mapp.getApisURL("/pskb/users/favors");
			final Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("resid", this._resid_);
			ProviderCaller<FavoriteIDResult> caller = mapp.getCaller();
			return caller.post_json(_url, _params, FavoriteIDResult.class);
		}

		@Override
		public void render(FavoriteIDResult result) {
			if (result == null) {
				return;
			}
			// UserLogonShow is called only when the token is invalid, and logout runs only when it
			// returns true.
			if(isTokenInvalid(result) && UserLogonShow()){
				// token invalid, need to logout
				_execute_logout();
				return;
			}
			if (result.getData() == null) {
				return;
			}
			if (!result.isSuccess()) {
				toast(result.getDescription());
			} else {
				favoriteid = result.getData().getFavorid();
				logger.debug("favoriteid="+favoriteid);
				viewerfooter.toggle_favorite(true);
				viewerfooter.setFCount(result.getData().getNewcount());
				if (result.getData().getCreditcount() > 0) {
					ScoreAnimationToast.makeText(_context_, result.getData().getCreditcount(), 2000).show();
				}
				// The events carry the resource id, the new favourite id and the new count, so
				// other screens can update without refetching.
				postEvent(new RefreshFavsEvent(0L, true, favoriteid, result.getData().getNewcount()));
				postEvent(new RefreshFavoritesEvent(_resid_, favoriteid, result.getData().getNewcount()));
			}
		}
	};

	// ====================================================================
	protected void execute_unfavorite(long favoriteid) {
		// Deletes the favourite by its id, not by the resource id.
		task_unfavorite = new ProviderConnector<DelFavoriteResult>(
				_context_, lstn_unfavorite).execute(favoriteid);
	}

	protected void destroy_unfavorite() {
		if (task_unfavorite != null) {
			logger.debug("runing : "+(task_unfavorite.getStatus() == AsyncTask.Status.RUNNING));
			task_unfavorite.cancel(true);
		}
	}

	/**
	 * On success favoriteid returns to 0, the toggle and count update, and the refresh events use
	 * itemid as the resource.
	 */
	private Listener<DelFavoriteResult> lstn_unfavorite = new Listener<DelFavoriteResult>() {
		private long _favoriteid_;

		@Override
		public void preload(Object... params) throws ZuvException {
			if (params == null || params.length != 1) {
				throw new ZuvException("参数错误.", 16);
			}
			_favoriteid_ = (Long) params[0];
		}

		@Override
		public DelFavoriteResult loading() throws ZuvException {
			String _url = mapp.getApisURL("/pskb/users/favors/" + _favoriteid_);
			final Map<String, Object> _params = new TreeMap<String, Object>();
			ProviderCaller<DelFavoriteResult> caller = mapp.getCaller();
			return caller.delete(_url, _params, DelFavoriteResult.class);
		}

		@Override
		public void render(DelFavoriteResult result) {
			if (result == null) {
				return;
			}
			if(isTokenInvalid(result) && UserLogonShow()){
				// token invalid, need to logout
				_execute_logout();
				return;
			}
			if (!result.isSuccess()) {
				message(result.getDescription());
			} else {
				favoriteid = 0;
				viewerfooter.toggle_favorite(false);
				viewerfooter.setFCount(result.getData().getNewcount());
				postEvent(new RefreshFavsEvent(0L, true, favoriteid, result.getData().getNewcount()));
				postEvent(new RefreshFavoritesEvent(itemid, favoriteid, result.getData().getNewcount()));
			}
		}
	};

	// ====================================================================
	protected void execute_postfavdirs() {
		// Loads up to 200 folders from page 0.
		task_favdirpager = new ProviderConnector<FavorFolderResult>(
				_context_, lstn_favdirpager).execute();
	}

	protected void destroy_postfavdirs() {
		if (task_favdirpager != null) {
			logger.debug("runing : "+(task_favdirpager.getStatus() == AsyncTask.Status.RUNNING));
			task_favdirpager.cancel(true);
		}
	}

	/**
	 * A successful list is cached under the same keys action_exec_favorite reads, which decides
	 * between the folder chooser and a direct favourite.
	 */
	private Listener<FavorFolderResult> lstn_favdirpager = new Listener<FavorFolderResult>() {

		@Override
		public void preload(Object... params) throws ZuvException {

		}

		@Override
		public FavorFolderResult loading() throws ZuvException {
			String _url = mapp.getApisURL("/pskb/users/favorfolders");
			final Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("pagenum", 0);
			_params.put("pagesize", 200);
			ProviderCaller<FavorFolderResult> caller = mapp.getCaller();
			return caller.get(_url, _params, FavorFolderResult.class);
		}

		@Override
		public void render(FavorFolderResult result) {
			if (result == null)
				return;
			if(isTokenInvalid(result) && UserLogonShow()){
				// token invalid, need to logout
				_execute_logout();
				return;
			}
			if (result != null && result.isSuccess() && result.getData() != null) {
				// cache favor_dirs
				mapp.VarSave("fav_dirs",
						"fav_dirs_identity",
						((FavorFolderData) result.getData()).getItems());
			}
		}
	};

	// ====================================================================
	protected void execute_subscribe(long authorid) {
		// Subscribes to one author; lstn_subscribse's render marks the subscription.
		task_subscribe = new ProviderConnector<SubscribeResult>(
				_context_, lstn_subscribse).execute(authorid);
	}

	protected void destroy_subscribe() {
		if (task_subscribe != null) {
			logger.debug("runing : "+(task_subscribe.getStatus() == AsyncTask.Status.RUNNING));
			task_subscribe.cancel(true);
		}
	}

	/**
	 * The server takes a list of author ids; this sends a list of one.
	 */
	private Listener<SubscribeResult> lstn_subscribse = new Listener<SubscribeResult>() {
		private long _authorid_;

		@Override
		public void preload(final Object... params) throws ZuvException {
			if (params == null || params.length != 1) {
				throw new ZuvException("参数错误.", 16);
			}
			this._authorid_ = (Long) params[0];
		}

		@Override
		public SubscribeResult loading() throws ZuvException {
			final String _url = mapp.getApisURL("/pskb/subscribe/authors");
			final Map<String, Object> _params = new TreeMap<String, Object>();
			List<Long> authors = new ArrayList<Long>();
			authors.add(_authorid_);
			_params.put("authoruseridlist", authors);
			ProviderCaller<SubscribeResult> caller = mapp.getCaller();
			return caller.post_json(_url, _params, SubscribeResult.class);
		}

		@Override
		public void render(SubscribeResult result) {
			if (result == null || result.getData() == null)
				return;
			if(isTokenInvalid(result) && UserLogonShow()){
				// token invalid, need to logout
				_execute_logout();
				return;
			}
			if (!result.isSuccess()) {
				toast(result.getDescription());
			} else {
				is_subscribe = true;
				// The event uses the authoruserid field, which matches _authorid_ because
				// action_exec_subscribe passes that field.
				postEvent(new RefreshSubscribeEvent(authoruserid, is_subscribe));
				postEvent(new RefreshSubscribeListEvent());
				viewerheader.setAuthorSubscribe(is_subscribe, authoruserid != mapp.getUserId_2());
			}
		}
	};

	// ====================================================================
	protected void execute_unsubscrise(long authorid) {
		// Removes the subscription through a DELETE on the author's path.
		task_unsubscrise = new ProviderConnector<Result>(_context_,
				lstn_unsubscrise).execute(authorid);
	}

	protected void destroy_unsubscrise() {
		if (task_unsubscrise != null) {
			logger.debug("runing : "+(task_unsubscrise.getStatus() == AsyncTask.Status.RUNNING));
			task_unsubscrise.cancel(true);
		}
	}

	/**
	 * On success is_subscribe becomes false and the same refresh events are posted as for
	 * subscribe.
	 */
	private Listener<Result> lstn_unsubscrise = new Listener<Result>() {
		private long _authorid_;

		@Override
		public void preload(Object... params) throws ZuvException {
			if (params == null || params.length != 1) {
				throw new ZuvException("参数错误.", 16);
			}
			_authorid_ = (Long) params[0];
		}

		@Override
		public Result loading() throws ZuvException {
			String _url = mapp.getApisURL("/pskb/subscribe/authors/" + _authorid_);
			final Map<String, Object> _params = new TreeMap<String, Object>();
			ProviderCaller<Result> caller = mapp.getCaller();
			return caller.delete(_url, _params, Result.class);
		}

		@Override
		public void render(Result result) {
			if (result == null) {
				return;
			}
			if(isTokenInvalid(result) && UserLogonShow()){
				// token invalid, need to logout
				_execute_logout();
				return;
			}
			if (!result.isSuccess()) {
				message(result.getDescription());
			} else {
				is_subscribe = false;
				postEvent(new RefreshSubscribeEvent(authoruserid, is_subscribe));
				postEvent(new RefreshSubscribeListEvent());
				viewerheader.setAuthorSubscribe(is_subscribe, authoruserid != mapp.getUserId_2());
			}
		}
	};

	// ====================================================================
	protected void execute_praise(long resid) {
		// Posts a praise for the resource; lstn_praise's render stores the praise id.
		task_praise = new ProviderConnector<PraiseIDResult>(
				_context_, lstn_praise).execute(resid);
	}

	protected void destroy_praise() {
		if (task_praise != null) {
			logger.debug("runing : "+(task_praise.getStatus() == AsyncTask.Status.RUNNING));
			task_praise.cancel(true);
		}
	}

	/**
	 * A praise is posted as a comment with empty content and isflower true. Its comid becomes
	 * flowerid, which unpraise later deletes.
	 */
	private Listener<PraiseIDResult> lstn_praise = new Listener<PraiseIDResult>() {
		private long _resid_;

		@Override
		public void preload(final Object... params) throws ZuvException {
			if (params == null || params.length != 1) {
				throw new ZuvException("参数错误.", 16);
			}
			this._resid_ = (Long) params[0];
		}

		@Override
		public PraiseIDResult loading() throws ZuvException {
			final String _url = mapp.getApisURL("/pskb/docs/comments");
			final Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("resid", this._resid_);
			_params.put("content", "");
			_params.put("isflower", true);
			ProviderCaller<PraiseIDResult> caller = mapp.getCaller();
			return caller.post_json(_url, _params, PraiseIDResult.class);
		}

		@Override
		public void render(PraiseIDResult result) {
			if (result == null || result.getData() == null)
				return;
			if(isTokenInvalid(result) && UserLogonShow()){
				// token invalid, need to logout
				_execute_logout();
				return;
			}
			if (!result.isSuccess()) {
				toast(result.getDescription());
			} else {
				flowerid = result.getData().getComid();
				logger.debug("flowerId="+flowerid);
				viewerfooter.toggle_praise(true);
				viewerfooter.setPCount(result.getData().getNewcount());
				if (result.getData().getCreditcount() > 0) {
					ScoreAnimationToast.makeText(_context_, result.getData().getCreditcount(), 2000).show();
				}
				postEvent(new RefreshFlowerEvent(_resid_, flowerid, result.getData().getNewcount()));
			}
		}
	};

	// ====================================================================
	protected void execute_unpraise(long flowerid) {
		// Deletes the praise through the comments path using flowerid.
		task_unpraise = new ProviderConnector<DelPraiseResult>(
				_context_, lstn_unpraise).execute(flowerid);
	}

	protected void destroy_unpraise() {
		if (task_unpraise != null) {
			logger.debug("runing : "+(task_unpraise.getStatus() == AsyncTask.Status.RUNNING));
			task_unpraise.cancel(true);
		}
	}

	/**
	 * On success flowerid returns to 0, the toggle and count update, and the refresh event uses
	 * itemid.
	 */
	private Listener<DelPraiseResult> lstn_unpraise = new Listener<DelPraiseResult>() {
		private long _flowerid_;

		@Override
		public void preload(Object... params) throws ZuvException {
			if (params == null || params.length != 1) {
				throw new ZuvException("参数错误.", 16);
			}
			_flowerid_ = (Long) params[0];
		}

		@Override
		public DelPraiseResult loading() throws ZuvException {
			String _url = mapp.getApisURL("/pskb/docs/comments/" + _flowerid_);
			final Map<String, Object> _params = new TreeMap<String, Object>();
			ProviderCaller<DelPraiseResult> caller = mapp.getCaller();
			return caller.delete(_url, _params, DelPraiseResult.class);
		}

		@Override
		public void render(DelPraiseResult result) {
			logger.info("render");
			if (result == null) {
				return;
			}
			if(isTokenInvalid(result) && UserLogonShow()){
				// token invalid, need to logout
				_execute_logout();
				return;
			}
			if (!result.isSuccess()) {
				message(result.getDescription());
			} else {
				flowerid = 0;
				viewerfooter.toggle_praise(false);
				viewerfooter.setPCount(result.getData().getNewcount());
				postEvent(new RefreshFlowerEvent(itemid, flowerid, result.getData().getNewcount()));
			}
		}

	};

	protected void execute_getArticleCount(long resid) {
		// Reloads the resource details; getCountListener uses them only to refresh counts and
		// toggles.
		task_getArticleCount = new ProviderConnector<ResourceItemResult>(
				_context_, getCountListener).execute(resid);
	}

	protected void destory_getArticleCount() {
		if (task_getArticleCount != null) {
			logger.debug("runing : "+(task_getArticleCount.getStatus() == AsyncTask.Status.RUNNING));
			task_getArticleCount.cancel(true);
		}
	}

	/**
	 * Uses the same endpoint as the details load, but only refreshes counts and the praise and
	 * favourite toggles. It leaves the URL, header and payment gate alone.
	 */
	private Listener<ResourceItemResult> getCountListener = new Listener<ResourceItemResult>() {
		private long _resid;

		@Override
		public void preload(Object... params) throws ZuvException {
			if (params == null || params.length != 1) {
				throw new ZuvException("参数错误.", 16);
			}
			_resid = (Long) params[0];
		}

		@Override
		public ResourceItemResult loading() throws ZuvException {
			final String _url = mapp.getAuthURL("/pskb/docs/details");
			final Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("resid", _resid);
			ProviderCaller<ResourceItemResult> caller = mapp.getCaller();
			return caller.get(_url, _params, ResourceItemResult.class);
		}

		@Override
		public void render(ResourceItemResult result) {
			if (result == null) {
				return;
			}
			if(isTokenInvalid(result) && UserLogonShow()){
				// token invalid, need to logout
				_execute_logout();
				return;
			}
			if (!result.isSuccess()) {
				toast(result.getDescription());
			} else {
				if (result.getData() != null) {
					viewerfooter.setCCount(result.getData().getCommentcnt());
					viewerfooter.setSCount(result.getData().getSharecnt());

					flowerid = result.getData().getMyflowerid();
					viewerfooter.toggle_praise(flowerid > 0);
					viewerfooter.setPCount(result.getData().getFlowercnt());

					favoriteid = result.getData().getMyfavorid();
					viewerfooter.toggle_favorite(favoriteid > 0);
					viewerfooter.setFCount(result.getData().getFavorcnt());
				}
			}
		}
	};

	protected void execute_cash_payment(String channel, int amount, long resid) {
		// Arguments are passed in the order channel, amount, resid, which preload reads back by
		// position.
		task_cash_payment = new ProviderConnector<ResourcePaymentResult>(
				_context_, lstn_cash_payment).execute(channel,amount,resid);
	}

	protected void destroy_cash_payment() {
		if (task_cash_payment != null) {
			task_cash_payment.cancel(true);
		}
	}

	/**
	 * preload rejects a missing user with code 20737 and a wrong argument count with 16. The
	 * channel decides which payment builder render starts.
	 */
	private Listener<ResourcePaymentResult> lstn_cash_payment = new Listener<ResourcePaymentResult>() {
		private String channel;
		private int amount;
		private long resid;

		@Override
		public void preload(Object... params) throws ZuvException {
			// 参数非空判断
			if (mapp.getUser_2() == null) {
				throw new ZuvException("用户尚未登录.", 20737);
			}
			if (params == null || params.length != 3) {
				throw new ZuvException("参数错误.", 16);
			}
			channel = (String) params[0];
			amount = (Integer) params[1];
			resid = (Long)params[2];
		}

		@Override
		public ResourcePaymentResult loading() throws ZuvException {
			final String _url = mapp.getAuthURL("/thirdpay/reward/pay");
			final Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("channel", channel);
			_params.put("amount", amount);
			_params.put("resid", resid);
			// The activity's restype field is sent along with the payment.
			_params.put("restype",restype);
			ProviderCaller<ResourcePaymentResult> caller = mapp.getCaller();
			return caller.post_json(_url, _params, ResourcePaymentResult.class);
		}

		@Override
		public void render(ResourcePaymentResult result) {
			loading_hide();
			if (result == null) {
				return;
			}
			if (isTokenInvalid(result) && UserLogonShow()) {
				// token invalid, need to logout
				_execute_logout();
				return;
			}
			if (!result.isSuccess() || result.getData() == null) {
				message(result.getDescription());
			} else {
				// The WeChat channel builds the client request from the server's signed fields.
				// The Alipay channel passes the server's order string straight through; empty data
				// from either is ignored.
				if (CHANNEL_WECHAT.equals(channel)) {
					PaymentResult.WxPay wxPay = result.getData().getWxpay();
					if (wxPay != null) {
						String appId = wxPay.getAppid();
						String partnerId = wxPay.getPartnerid();
						String prepayId = wxPay.getPrepayid();
						String packageValue = wxPay.getStr_package();
						String nonceStr = wxPay.getNoncestr();
						String timeStamp = wxPay.getStr_timestamp();
						String sign = wxPay.getSign();
						WXPayUtils.WXPayBuilder builder = new WXPayUtils.WXPayBuilder();
						builder.setAppId(appId)
								.setPartnerId(partnerId)
								.setPrepayId(prepayId)
								.setPackageValue(packageValue)
								.setNonceStr(nonceStr)
								.setTimeStamp(timeStamp)
								.setSign(sign)
								.build().toWXPayNotSign(CViewerActivity.this);
					}
				}
				if (CHANNEL_ALIPAY.equals(channel)) {
					String orderInfo = result.getData().getAlipay();
					if(StringUtils.NotEmpty(orderInfo)){
						AliPayUtils.ALiPayBuilder aLiPayBuilder = new AliPayUtils.ALiPayBuilder();
						aLiPayBuilder.build().toALiPay(CViewerActivity.this,orderInfo);
					}
				}
			}
		}
	};

	protected void execute_cancel_payment(String orderno, int reason) {
		// Arguments are order number then reason, read back in that order by preload.
		task_cancel_payment = new ProviderConnector<Result>(
				_context_, lstn_cancel_payment).execute(orderno,reason);
	}

	protected void destroy_cancel_payment() {
		if (task_cancel_payment != null) {
			task_cancel_payment.cancel(true);
		}
	}

	/**
	 * Reports a failed or cancelled order. Only a failure description is shown; success is silent.
	 */
	private Listener<Result> lstn_cancel_payment = new Listener<Result>() {
		private String myorderno;
		private int reason;

		@Override
		public void preload(Object... params) throws ZuvException {
			// 参数非空判断
			if (mapp.getUser_2() == null) {
				throw new ZuvException("用户尚未登录.", 20737);
			}
			if (params == null || params.length != 2) {
				throw new ZuvException("参数错误.", 16);
			}
			myorderno = (String) params[0];
			reason = (Integer) params[1];
		}

		@Override
		public Result loading() throws ZuvException {
			final String _url = mapp.getAuthURL("/pay/payfailorcancel");
			final Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("myorderno", myorderno);
			_params.put("reason", reason);
			ProviderCaller<Result> caller = mapp.getCaller();
			return caller.post_json(_url, _params, Result.class);
		}

		@Override
		public void render(Result result) {
			loading_hide();
			if (result == null) {
				return;
			}
			if (isTokenInvalid(result) && UserLogonShow()) {
				// token invalid, need to logout
				_execute_logout();
				return;
			}
			if (!result.isSuccess()) {
				message(result.getDescription());
			}
		}
	};

	/**
	 * Favourite and comment changes made elsewhere trigger a recount for this resource.
	 */
	public void onEventMainThread(RefreshFavsEvent event) {
		if (itemid > 0) {
			execute_getArticleCount(itemid);
		}
	}

	public void onEventMainThread(RefreshCommentCntEvent event) {
		if (itemid > 0) {
			execute_getArticleCount(itemid);
		}
	}

	/**
	 * Share SDK callbacks are turned into messages and handled through UIHandler with this object
	 * as the callback. Each outcome toasts, reports to the page, and refreshes the counts.
	 */
	private class PlatListener implements PlatformActionListener,Handler.Callback {

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
			Message msg = new Message();
			msg.what = SHARE_CALLBACK_MSG_COMPLETE;
			msg.obj = platform;
			UIHandler.sendMessage(msg, this);
			// On completion a pre-share statistic is posted here as well, and handleMessage adds
			// the share statistic.
			if(itemid>0){
				postStatPreShareEvent(String.valueOf(itemid));
			}
		}

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			logger.error(throwable.getMessage());
			Message msg = new Message();
			msg.what = SHARE_CALLBACK_MSG_ERROR;
			msg.obj = platform;
			UIHandler.sendMessage(msg, this);
		}

		@Override
		public void onCancel(Platform platform, int action) {
			Message msg = new Message();
			msg.what = SHARE_CALLBACK_MSG_CANCEL;
			msg.obj = platform;
			UIHandler.sendMessage(msg, this);
		}

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case SHARE_CALLBACK_MSG_CANCEL:
					toast("用户取消");
					execute_webview_js("JsNoticeShareStatus("+ false+")");
					break;
				case SHARE_CALLBACK_MSG_COMPLETE:
					toast("分享成功");
					if(itemid>0){
						//分享成功统计
						postStatShareEvent(String.valueOf(itemid));
					}
					execute_webview_js("JsNoticeShareStatus("+ true+")");
					break;
				case SHARE_CALLBACK_MSG_ERROR:
					toast("分享失败");
					execute_webview_js("JsNoticeShareStatus("+ false+")");
					break;
			}
			// Counts are refetched after every outcome, including cancel and error.
			if(itemid>0){
				//执行统计查询
				execute_getArticleCount(itemid);
			}
			return true;
		}
	}

}
