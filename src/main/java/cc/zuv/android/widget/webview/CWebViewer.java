/*
 * A WebView subclass that sets its WebSettings when constructed, installs its own page and chrome
 * clients, and forwards page events to one optional Listener. When the page navigates, tel:,
 * mailto:, view: and taobao: links go to the listener and are not loaded. http, https and # links
 * load normally, and any other scheme is blocked. For a set of network and scheme errors, the page
 * is replaced with a short inline message and the listener's on_error is called. Every callback
 * checks the listener for null, so setListener may be called at any time.
 */
package cc.zuv.android.widget.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.zuv.android.fileio.StorageUtil;
import cc.zuv.lang.StringUtils;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 结合了javascript的WebView<br>
 * <p>
 * 重载WebView覆盖默认行为：例如拨打电话和发送邮件
 */
public class CWebViewer extends WebView {
	private final static Logger logger = LoggerFactory.getLogger(CWebViewer.class);

	/**
	 * Receiver of all page events. While it is null, every callback here is skipped, and tel:,
	 * mailto:, view: and taobao: links are still blocked because the URL check keeps returning
	 * true.
	 */
	private Listener _listener;
	private Context _context;

	private WebChromeClient m_chromeClient = new WebChromeClient() {

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
			if (_listener != null) {
				_listener.on_progress(progress);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (_listener != null) {
				_listener.on_title(title);
			}
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
			if (_listener != null) {
				_listener.on_icon(icon);
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		// These are not overrides. All three overloads hand the callback to open_file_chooser and
		// drop acceptType and capture.
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			if (_listener != null) {
				_listener.open_file_chooser(uploadMsg);
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			if (_listener != null) {
				_listener.open_file_chooser(uploadMsg);
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			if (_listener != null) {
				_listener.open_file_chooser(uploadMsg);
			}
		}

	};

	private WebViewClient m_webviewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells WebView not to load the URL itself. It stays true for the
			// handled schemes and for any unrecognised scheme, so those never load.
			boolean result = true;
			logger.info("shouldOverrideUrlLoading : " + url);

			// Scheme tests ignore case, but the payload is cut from the original string:
			// "TEL:12345" matches "tel:" and hands "12345" to make_call.
			if (_listener != null && url != null && url.toLowerCase(Locale.getDefault()).startsWith("tel:")) {
				String phone = url.substring("tel:".length());
				_listener.make_call(phone);
			} else if (_listener != null && url != null && url.toLowerCase(Locale.getDefault()).startsWith("mailto:")) {
				String email = url.substring("mailto:".length());
				_listener.send_email(email);
			} else if (_listener != null && url != null && url.toLowerCase(Locale.getDefault()).startsWith("view:")) {
				String pager = url.substring("view:".length());
				_listener.open_page(pager);
			} else if (_listener != null && url != null && url.toLowerCase(Locale.getDefault()).startsWith("taobao:")) {
				// Unlike the other schemes, the whole URL, scheme included, is passed on.
				_listener.open_taobao(url);
			} else if ((url != null && url.toLowerCase(Locale.getDefault()).startsWith("http://")) || (url != null && url.toLowerCase(Locale.getDefault()).startsWith("https://")) || url.toLowerCase(Locale.getDefault()).startsWith("#")) {
				result = false;
			}
			return result;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			logger.info("onPageStarted : " + url);
			if (_listener != null) {
				_listener.on_start(url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			logger.info("onPageFinished : " + url);
			if (_listener != null) {
				_listener.on_finish(url);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			logger.info("onReceivedError : " + errorCode + "," + description);
			// Only the listed codes show the inline error and notify the listener. Any other code
			// is logged and otherwise ignored.
			switch (errorCode) {
			case -2: // ERROR_HOST_LOOKUP
			case -6: // ERROR_CONNECT
			case -7: // ERROR_IO
			case -8: // ERROR_TIMEOUT
			case -12:
			case -14:
			case -10: // ERROR_UNSUPPORTED_SCHEME
			case -13:
				ShowErrorMessage("发生错误");
				if (_listener != null) {
					_listener.on_error();
				}
				break;
			}
		}
	};

	public interface Listener {

		/** 调用网页拨打电话 */
		void make_call(String phone);

		/** 调用网页发送邮件 */
		void send_email(String email);

		/** 在页面回话中显示详细信息 */
		void open_page(String url);

		/** 在页面调用淘宝客户端 */
		void open_taobao(String url);

		/** 网页选择文件框,可以调用图片拍照组件 */
		void open_file_chooser(ValueCallback<Uri> uploadFile);

		/** 网页加载事件 */
		void on_start(String url, Bitmap favicon);

		/** 网页加载失败 */
		void on_error();

		/** 网页加载结束 */
		void on_finish(String url);

		/** 网页加载进度 */
		void on_progress(int percent);

		/** 网页title */
		void on_title(String title);

		/** 网页icon */
		void on_icon(Bitmap icon);

		/** 网页滑动 */
		void on_scroll(int l, int t, int oldl, int oldt);

	}

	public CWebViewer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialView(context);
	}

	public CWebViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialView(context);
	}

	public CWebViewer(Context context) {
		super(context);
		initialView(context);
	}

	/**
	 * All constructors share this step. It runs after super so getSettings() is usable, then
	 * installs the two client fields.
	 */
	private void initialView(Context context) {
		_context = context;
		inititalSetting();
		this.setWebViewClient(m_webviewClient);
		this.setWebChromeClient(m_chromeClient);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void inititalSetting() {
		getSettings().setDefaultTextEncodingName("UTF-8");
		getSettings().setJavaScriptEnabled(true);// 支持javascript
		getSettings().setLoadsImagesAutomatically(true);
		// The cache is never used, so each load goes back to its source.
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		getSettings().setAllowFileAccess(true);
		getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		// The mixed-content setting exists only from API 21, hence the version check.
		if (Build.VERSION.SDK_INT >= 21) {
			getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
	}

	/**
	 * The text is appended with no separator, so callers must include a leading space, for example
	 * " MyApp/1".
	 */
	public void appendUserAgent(String agent) {
		String ua = getSettings().getUserAgentString();
		getSettings().setUserAgentString(ua + agent);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (_listener != null) {
			// The last two arguments are deltas, not old positions: scrolling from t=40 to t=100
			// reports 60.
			_listener.on_scroll(l, t, l - oldl, t - oldt);
		}
	}

	public void LoadAssert(String asset) {
		this.loadUrl("file:///android_asset/" + asset);
	}

	public void LoadSDCard(String file) {
		// No separator is inserted between the storage root and the file name.
		this.loadUrl(StorageUtil.getExtRoot() + file);
	}

	public void LoadJavaScript(String jscript) {
		// Runs the script in the current page through a javascript: URL.
		this.loadUrl("javascript:" + jscript);
	}

	public void LoadBlank() {
		this.loadUrl("about:blank");
	}

	public void ShowErrorMessage(String message) {
		// An empty message does nothing. Otherwise the text is rendered as HTML with about:blank
		// as its base.
		if (!StringUtils.IsEmpty(message)) {
			this.loadDataWithBaseURL("about:blank", message, "text/html", "UTF-8", null);
			// History is cleared one second later, so Back cannot return to pages shown before the
			// error.
			this.postDelayed(new Runnable() {
				@Override
				public void run() {
					CWebViewer.this.clearHistory();
				}
			}, 1000);
		}
	}

	/**
	 * Works like ShowErrorMessage, but shows a page from assets instead of inline text.
	 */
	public void ShowErrorPage(String asset) {
		this.LoadAssert(asset);
		this.postDelayed(new Runnable() {
			@Override
			public void run() {
				CWebViewer.this.clearHistory();
			}
		}, 1000);
	}

	/**
	 * The listener can be replaced, or set to null, at any time. Each callback reads the field
	 * when it fires.
	 */
	public void setListener(Listener listener) {
		this._listener = listener;
	}

}
