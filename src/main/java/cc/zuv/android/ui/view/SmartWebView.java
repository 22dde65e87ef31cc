/*
 * Wraps an Android WebView in a LinearLayout container, configures its settings and clients, and
 * offers helpers to load content, move through history and call JavaScript functions in the page.
 * Each constructor must run InititalLayout before InititalWebView, because the second configures
 * the WebView and JSInner that the first creates. Page events go from the WebViewClient and
 * WebChromeClient to an optional WebViewListener. iserror is cleared when a page starts and set on
 * every received error. A JSInner registered under AndroidExtends lets page scripts log, play
 * asset audio, open asset pages or show a choice dialog, and view work is posted to webHandler.
 */
package cc.zuv.android.ui.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cc.zuv.android.manager.PkgMan;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartWebView {
	/**
	 * JavaScript name under which jsInner is exposed, so page scripts call
	 * AndroidExtends.PlaySound(...) and the like.
	 */
	private static final String jsExtendsInterfaceName = "AndroidExtends";
	private static final Logger logger = LoggerFactory.getLogger(SmartWebView.class.getName());

	private Context m_context;
	private WebViewListener m_listener;
	private Handler webHandler;
	private LinearLayout llContainer;
	private LinearLayout.LayoutParams lllpContainer;

	private WebView wvWebView;
	private JSInner jsInner;
	/**
	 * Set by any onReceivedError and cleared by the next onPageStarted, so isPageError describes
	 * only the current load.
	 */
	private boolean iserror = false;

	public static final String PKG_NAME_FLASH = "com.adobe.flashplayer";

	/**
	 * Of the overrides here, only onProgressChanged adds behaviour, passing progress to the
	 * listener; the rest keep the default handling.
	 */
	private WebChromeClient m_chromeClient = new WebChromeClient() {
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}

		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
			if (m_listener != null) {
				m_listener.onProgress(progress);
			}
		}

		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
		}

		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
				JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
	};

	private WebViewClient m_wvClient = new WebViewClient() {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean bret;
			if (!url.startsWith("tel:")) {
				view.loadUrl(url);
				bret = true;
			} else {
				bret = false;
			}
			return bret;
		}

		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			iserror = false;
			if (m_listener != null) {
				m_listener.onStart(url);
			}
		}

		public void onPageFinished(WebView view, String url) {
			if (m_listener != null) {
				m_listener.onFinish(url);
			}
		}

		// The flag is set for every error code, but only the listed codes are logged and
		// forwarded; others, such as ERROR_AUTHENTICATION, only set iserror.
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			iserror = true;
			switch (errorCode) {
			case WebViewClient.ERROR_CONNECT:
			case WebViewClient.ERROR_BAD_URL:
			case WebViewClient.ERROR_TIMEOUT:
			case WebViewClient.ERROR_IO:
			case WebViewClient.ERROR_HOST_LOOKUP:
			case WebViewClient.ERROR_FILE:
			case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
			case WebViewClient.ERROR_FILE_NOT_FOUND:
				logger.error("Error (" + errorCode + ") : " + description + "," + failingUrl);
				if (m_listener != null) {
					m_listener.onError(failingUrl, errorCode, description);
				}
				break;
			}
		}
	};

	/**
	 * Every call site checks m_listener for null, so no listener is required.
	 */
	public interface WebViewListener {
		void onProgress(int progress);

		void onTitle(String title);

		void onStart(String url);

		void onFinish(String url);

		void onError(String url, int errcode, String errinfo);
	}

	public SmartWebView(Context context, int width, int height) {
		webHandler = new Handler();
		m_context = context;
		// Same as the four-argument constructor with a top margin of 0.
		InititalLayout(0, width, height);
		InititalWebView();
	}

	public SmartWebView(Context context, int topm, int width, int height) {
		webHandler = new Handler();
		m_context = context;
		InititalLayout(topm, width, height);
		InititalWebView();
	}

	/**
	 * m_context must already be set, since the JSInner constructor reads its assets.
	 */
	public void InititalLayout(int topm, int width, int height) {
		llContainer = new LinearLayout(m_context);

		wvWebView = new WebView(m_context);
		jsInner = new JSInner();

		// -1 is MATCH_PARENT; the width and height written below replace it, so passing -1 for
		// either still fills the parent.
		lllpContainer = new LinearLayout.LayoutParams(-1, -1);
		lllpContainer.gravity = Gravity.CENTER;
		lllpContainer.topMargin = topm;
		lllpContainer.width = width;
		lllpContainer.height = height;
		llContainer.addView(wvWebView, lllpContainer);
	}

	public void InititalWebView() {
		wvWebView.setKeepScreenOn(true);

		wvWebView.setLongClickable(true);
		wvWebView.getSettings().setSavePassword(false);
		wvWebView.getSettings().setSaveFormData(false);
		wvWebView.getSettings().setSupportZoom(true);
		wvWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		wvWebView.getSettings().setAllowFileAccess(true);
		wvWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		wvWebView.getSettings().setAppCacheEnabled(true);
		// Although the app cache is enabled, LOAD_NO_CACHE makes every load go to the network.
		wvWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		setWebViewClient(m_wvClient);
		// addJSInterface also turns JavaScript on, so every SmartWebView runs scripts.
		addJSInterface(jsInner, jsExtendsInterfaceName);
		wvWebView.setWebChromeClient(m_chromeClient);
	}

	/**
	 * Callers add this container to their layout, not the WebView itself.
	 */
	public View getView() {
		return llContainer;
	}

	public void LoadData(String html, String mimetype, String encoding) {
		wvWebView.loadData(html, mimetype, encoding);
	}

	public void LoadData(String baseurl, String html, String mimetype, String encoding, String failurl) {
		wvWebView.loadDataWithBaseURL(baseurl, html, mimetype, encoding, failurl);
	}

	public void LoadURL(String url) {
		wvWebView.loadUrl(url);
		wvWebView.requestFocus();
	}

	public void LoadAssert(String url) {
		LoadURL("file:///android_asset/" + url);
	}

	public void LoadSDCard(String url) {
		String sdcard = Environment.getExternalStorageDirectory().getPath();
		LoadURL("file://" + sdcard + (url.startsWith("/") ? "" : "/") + url);
	}

	/**
	 * Runs meth as a javascript: URL in the current page; meth is passed through unescaped.
	 */
	public void LoadJavascript(String meth) {
		LoadURL("javascript:" + meth);
	}

	public void LoadBlank() {
		LoadURL("about:blank");
	}

	/**
	 * Only writes to the log; nothing reaches the page.
	 */
	public void LoadTrace(String msg) {
		jsInner.Trace(msg);
	}

	public boolean canGoBack() {
		return wvWebView.canGoBack();
	}

	public boolean canGoForward() {
		return wvWebView.canGoForward();
	}

	/**
	 * The guard makes this a no-op at the start of history.
	 */
	public void goBack() {
		if (wvWebView.canGoBack()) {
			wvWebView.goBack();
		}
	}

	public void goForward() {
		if (wvWebView.canGoForward()) {
			wvWebView.goForward();
		}
	}

	/**
	 * pauseTimers is global and affects every WebView in the process, not just this one.
	 */
	public void Pause() {
		wvWebView.pauseTimers();
	}

	public void Resume() {
		wvWebView.resumeTimers();
	}

	/**
	 * The WebView must not be used after this call.
	 */
	public void Destory() {
		wvWebView.destroy();
	}

	public void setBackgroundColor(int color) {
		wvWebView.setBackgroundColor(color);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void enableJavaScript() {
		if (!wvWebView.getSettings().getJavaScriptEnabled()) {
			wvWebView.getSettings().setJavaScriptEnabled(true);
		}
	}

	public void addJSInterface(Object js, String jsname) {
		enableJavaScript();
		wvWebView.addJavascriptInterface(js, jsname);
	}

	public void setWebViewClient(WebViewClient wvClient) {
		wvWebView.setWebViewClient(wvClient);
	}

	public boolean isFlashSupport() {
		return (new PkgMan(m_context)).isInstalled(PKG_NAME_FLASH);
	}

	public String getFlashVerName() {
		return (new PkgMan(m_context)).getVerName(PKG_NAME_FLASH);
	}

	public int getFlashVerCode() {
		return (new PkgMan(m_context)).getVerCode(PKG_NAME_FLASH);
	}

	/**
	 * On API 8 and above, each branch only logs a package file name. Below that, a market: intent
	 * for PKG_NAME_FLASH is started; for example, SDK_INT 15 falls into the ICE_CREAM_SANDWICH
	 * branch and only logs.
	 */
	public void installFlash() {
		int sysver = Build.VERSION.SDK_INT;
		if (sysver >= Build.VERSION_CODES.KITKAT) {
			logger.info("Install Flash_Player_11.1.115.81_for_4.4.apk");
		} else if (sysver >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			logger.info("Install Flash_Player_11.1.115.81_ics.apk");
		} else if (sysver >= Build.VERSION_CODES.FROYO) {
			logger.info("Flash_Player_11.1.111.73_pre_ics.apk");
		} else {
			// This Handler is bound to the looper of the calling thread.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				public void run() {
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setData(Uri.parse("market://details?id=" + PKG_NAME_FLASH));
					m_context.startActivity(installIntent);
				}
			});
		}
	}

	/**
	 * Passing null turns off all callbacks.
	 */
	public void setListener(WebViewListener listener) {
		m_listener = listener;
	}

	public boolean isPageError() {
		return iserror;
	}

	/**
	 * Posting to webHandler runs the script on the thread that built this object. Quotes,
	 * backslashes and line breaks are escaped, so it's becomes JsTrace('it\'s'). A null msg is
	 * concatenated as the text null.
	 */
	public void JsTrace(final String msg) {
		if (wvWebView != null) {
			webHandler.post(new Runnable() {
				public void run() {
					// escape the message so it stays inside the JS string literal
					String safe = msg == null ? null
							: msg.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
					LoadJavascript("JsTrace('" + safe + "')");
				}
			});
		}
	}

	public void JsPageHome() {
		if (wvWebView != null) {
			webHandler.post(new Runnable() {
				public void run() {
					LoadJavascript("JsPageHome()");
				}
			});
		}
	}

	public void JsPageNext() {
		if (wvWebView != null) {
			webHandler.post(new Runnable() {
				public void run() {
					LoadJavascript("JsPageNext()");
				}
			});
		}
	}

	public void JsPagePrev() {
		if (wvWebView != null) {
			webHandler.post(new Runnable() {
				public void run() {
					LoadJavascript("JsPagePrev()");
				}
			});
		}
	}

	public void JsScreenInit(final int width, final int height) {
		if (wvWebView != null) {
			webHandler.post(new Runnable() {
				public void run() {
					// %s formats each int as a decimal, so 480 and 800 give JsScreenInit(480,800).
					LoadJavascript(String.format("JsScreenInit(%s,%s)", width, height));
				}
			});
		}
	}

	@SuppressWarnings("deprecation")
	public class JSInner {
		private AssetManager assetMgr = null;
		private MediaPlayer mediaPlayer = null;
		private SoundPool soundPool;
		private Map<String, Integer> poolmap;

		public JSInner() {
			assetMgr = m_context.getAssets();
			mediaPlayer = new MediaPlayer();
			// Up to 10 streams play at once, on the music stream.
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
			poolmap = new HashMap<String, Integer>();
		}

		public void Trace(String msg) {
			logger.info("JSInner-Trace: " + msg);
		}

		/**
		 * Calls from page script arrive on a WebView background thread, so the load is posted to
		 * webHandler.
		 */
		public void LinkAssert(final String url) {
			webHandler.post(new Runnable() {
				public void run() {
					LoadAssert(url);
				}
			});
		}

		/**
		 * The path is both the asset name and the key PlaySound looks up; pooling the same path
		 * again replaces its id. SoundPool loads asynchronously, so playing right after pooling
		 * may be silent.
		 */
		public void PoolSound(String path) {
			try {
				AssetFileDescriptor afd = assetMgr.openFd(path);
				poolmap.put(path, soundPool.load(afd, 1));
			} catch (IOException ex) {
				logger.error("Load Assert Failure" + ex.getMessage());
			}
		}

		public void PlaySound(String path) {
			// An unpooled path is silently ignored. Playback is at half volume on both channels,
			// priority 1, no loop and normal rate.
			Integer id = poolmap.get(path);
			if (id != null) {
				soundPool.play(id, 0.5f, 0.5f, 1, 0, 1f);
			}
		}

		public void PlayMusic(String path) {
			AssetFileDescriptor afd;
			try {
				// If the asset can't be opened, the method returns and any music already playing
				// keeps going.
				afd = assetMgr.openFd(path);
			} catch (IOException exc) {
				logger.error("Load Assert Failure" + exc.getMessage());
				return;
			}

			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}

			try {
				logger.info(":" + afd.getFileDescriptor() + "," + afd.getStartOffset() + ","
						+ afd.getLength());
				// reset is needed before setDataSource, because the player may still hold a
				// previous source. prepare runs synchronously before start.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception ex) {
				logger.error("Play Assert Failure" + ex.getMessage());
			}
		}

		/**
		 * reset runs only when music was playing, so a stopped player keeps its state.
		 */
		public void StopMusic() {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.reset();
			}
		}

		/**
		 * items and urls are parallel: choosing entry i loads urls[i], so urls needs at least as
		 * many entries as items.
		 */
		public void ShowSelectDialog(final String items[], final String urls[]) {
			webHandler.post(new Runnable() {
				public void run() {
					// The dialog takes its context from the root view, not m_context.
					AlertDialog.Builder builder = new AlertDialog.Builder(llContainer.getRootView().getContext());
					builder.setTitle("请选择");
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							logger.info(items[which]);
							LoadURL(urls[which]);
						}
					});

					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

					builder.create().show();
				}
			});
		}
	}
}
