/*
 * A WebView that turns on JavaScript, file access and mixed content, then sends its page,
 * progress, scroll and file-chooser events to one optional Listener. Link clicks go through
 * shouldOverrideUrlLoading: tel:, mailto:, view: and taobao: links go to the Listener, http(s) and
 * # links load in place, and any other link is dropped. Network-type load errors replace the page
 * with an inline message and clear history. Every callback checks for a null Listener, so nothing
 * reaches it before setListener.
 */
package com.valvifen.android.resource.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.zuv.android.fileio.StorageUtil;
import cc.zuv.android.manager.ConnMan;
import cc.zuv.lang.StringUtils;

import java.io.File;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CViewer extends WebView {

	private final static Logger	logger			= LoggerFactory.getLogger(CViewer.class);

	public CViewer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialView(context);
	}

	public CViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialView(context);
	}

	public CViewer(Context context) {
		super(context);
		initialView(context);
	}

	private Context		_context;
	private ConnMan		connman;
	private Listener	_listener;

	private void initialView(Context context) {
		_context = context;
		connman = new ConnMan(context);
		inititalSetting();
		// The two client fields are already set here, because field initializers run right after
		// super(...) returns and before the rest of the constructor.
		setWebViewClient(m_webviewClient);
		setWebChromeClient(m_chromeClient);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void inititalSetting() {
		getSettings().setDefaultTextEncodingName("UTF-8");
		getSettings().setJavaScriptEnabled(true);
		getSettings().setLoadsImagesAutomatically(true);
		getSettings().setAllowFileAccess(true);
		getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
	}

	/**
	 * The cache mode is picked from connectivity at the time of the call and stays fixed until the
	 * next call; disabling only sets LOAD_NO_CACHE and leaves DOM storage and the database as they
	 * were.
	 */
	public void setCacheEnable(boolean enable, String cachepath) {
		if (enable == false) {
			getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		} else {
			if (connman.isActiveAvailable()) {
				getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 有网加载
			} else {
				getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 无网络时优先使用缓存
			}
			getSettings().setDomStorageEnabled(true);
			getSettings().setDatabaseEnabled(true);
			getSettings().setAppCachePath(cachepath);
			getSettings().setAppCacheEnabled(true);
		}
	}

	/**
	 * clearCache(true) also drops the WebView's disk files; the folder at cachepath is then
	 * removed as well.
	 */
	public void cleanCache(String cachepath) {
		// 清除WebView缓存
		this.clearCache(true);
		// 删除缓存目录
		File file = new File(cachepath);
		deleteFile(file);
	}

	/**
	 * Depth-first: children are removed before their directory, because a directory that still has
	 * entries cannot be deleted.
	 */
	private void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					this.deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

	/**
	 * The text is added with no separator, so extra should start with its own space, e.g. " App/2"
	 * gives "<default UA> App/2".
	 */
	public void appendUserAgent(String extra) {
		String ua = getSettings().getUserAgentString();
		ua += extra;
		getSettings().setUserAgentString(ua);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (_listener != null) {
			// The deltas are the new offset minus the old one, e.g. t=300 and oldt=250 give
			// deltay=50 when scrolling down.
			_listener.on_scroll(l, t, l - oldl, t - oldt);
		}
	}

	private WebViewClient m_webviewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			logger.info("shouldOverrideUrlLoading : " + url);
			// Prefixes are matched case-insensitively, but the rest of the original url is passed
			// on unchanged, e.g. "TEL:110" gives "110".
			if (_listener != null && url != null && url.toLowerCase(Locale.getDefault()).startsWith("tel:")) {
				String phone = url.substring("tel:".length());
				_listener.make_call(phone);
				return true;
			}
			if (_listener != null && url != null && url.toLowerCase(Locale.getDefault()).startsWith("mailto:")) {
				// Everything after the prefix is passed on, including any "?subject=..." query.
				String to = url.substring("mailto:".length());
				_listener.send_email(to);
				return true;
			}
			if (_listener != null && url != null && url.toLowerCase(Locale.getDefault()).startsWith("view:")) {
				String link = url.substring("view:".length());
				_listener.open_page(link);
				return true;
			}
			if (_listener != null && url != null && url.toLowerCase(Locale.getDefault()).startsWith("taobao:")) {
				// Unlike the other schemes, the whole url, with its prefix, goes to the Listener.
				_listener.open_taobao(url);
				return true;
			}
			boolean is_http = url != null && (url.toLowerCase(Locale.getDefault()).startsWith("http://")
					|| url.toLowerCase(Locale.getDefault()).startsWith("https://"));
			boolean is_anchor = url.toLowerCase(Locale.getDefault()).startsWith("#");
			// Returning false lets the WebView load the url itself. So http(s) and "#" links load
			// here, and anything else, such as "tel:110" with no Listener, is consumed and nothing
			// happens.
			return is_http || is_anchor ? false : true;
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
			// 网络或加载相关的错误时显示提示信息
			switch (errorCode) {
				case ERROR_HOST_LOOKUP:
				case ERROR_CONNECT:
				case ERROR_IO:
				case ERROR_TIMEOUT:
				case ERROR_BAD_URL:
				case ERROR_FILE_NOT_FOUND:
				case ERROR_UNSUPPORTED_SCHEME:
				case ERROR_FILE:
					ShowErrorMessage("无可用网络,请检查网络设置后再试.");
					if (_listener != null) {
						_listener.on_error();
					}
					break;
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Every SSL error cancels the load; it is never handed on to the Listener.
			handler.cancel();
		}

	};

	private WebChromeClient m_chromeClient = new WebChromeClient() {

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (_listener != null) {
				_listener.on_progress(newProgress);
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
		public boolean onJsAlert(WebView view, String story, String message, JsResult rett) {
			return super.onJsAlert(view, story, message, rett);
		}

		@Override
		public boolean onJsConfirm(WebView view, String story, String message, JsResult rett) {
			return super.onJsConfirm(view, story, message, rett);
		}

		@Override
		public boolean onJsPrompt(WebView view, String story, String message, String defaultValue, JsPromptResult rett) {
			return super.onJsPrompt(view, story, message, defaultValue, rett);
		}

		/*
		 * 网页中 input file 的文件选择，交给 Listener 处理
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			if (_listener != null) {
				_listener.open_file_chooser(uploadMsg);
			}
		}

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

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			// Returns false with no Listener, which tells the WebView the chooser was not handled;
			// when the Listener returns true, it must later deliver a value to filePathCallback.
			return _listener != null && _listener.open_files_chooser(filePathCallback);
		}

	};

	public void LoadAssert(String path) {
		loadUrl("file:///android_asset/" + path);
	}

	public void LoadSDCard(String path) {
		// The storage root string and path are joined directly, with no separator or scheme added
		// here.
		loadUrl(StorageUtil.getExtRoot() + path);
	}

	public void LoadJavaScript(String method) {
		// Runs method as script in the current page, e.g. "refresh()" becomes
		// "javascript:refresh()".
		loadUrl("javascript:" + method);
	}

	public void LoadBlank() {
		loadUrl("about:blank");
	}

	public void ShowErrorMessage(String message) {
		if (!StringUtils.IsEmpty(message)) {
			// The message is loaded as HTML with about:blank as its base; clearing history keeps
			// Back from returning to the page that failed.
			loadDataWithBaseURL("about:blank", message, "text/html", "UTF-8", null);
			clearHistory();
		}
	}

	public void ShowErrorPage(String page) {
		LoadAssert(page);
		clearHistory();
	}

	public void setListener(Listener listener) {
		_listener = listener;
	}

	/**
	 * Callbacks run on the WebView's callback thread; the boolean from open_files_chooser becomes
	 * onShowFileChooser's result.
	 */
	public interface Listener {

		public void make_call(String phone);

		public void send_email(String to);

		public void on_start(String url, Bitmap bm);

		public void on_finish(String url);

		public void on_icon(Bitmap bm);

		public void on_title(String title);

		public void on_progress(int progress);

		public void on_scroll(int left, int top, int deltax, int deltay);

		public void on_error();

		public void open_page(String link);

		public void open_file_chooser(ValueCallback<Uri> valueCallback);

		public boolean open_files_chooser(ValueCallback<Uri[]> valueCallbacks);

		public void open_taobao(String taobao_url);
	}
}
