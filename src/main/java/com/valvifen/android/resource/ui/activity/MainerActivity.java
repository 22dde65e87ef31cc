/*
 * Runs the full-screen launch screen: it shows a cached start-page image if one exists, starts a
 * background service, and asks the server whether a newer app version exists. With no newer
 * version, or when the check fails, procNext waits 2.5 s and then opens FeatureActivity on the
 * first run or ContainerActivity otherwise. When a newer version exists, a dialog offers the
 * update. Accepting downloads the APK behind a progress dialog and launches the installer.
 * Returning from the installer, cancelling, or a failed download all end in procNext. Progress
 * text reaches the UI through mhandler, and temp holds the last percent shown.
 */
package com.valvifen.android.resource.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.fileio.FileIoUtil;
import cc.zuv.android.fileio.StorageUtil;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.persist.StartPage;
import com.valvifen.android.resource.persist.Version;
import com.valvifen.android.common.response.impl.AppUpdateLatest;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartFileCallback;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.service.MyKidService;
import com.valvifen.android.resource.utility.CustomDialog;
import com.valvifen.android.resource.util.FileIntent;
import com.valvifen.android.resource.util.ImageTools;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainerActivity extends UBaseActivity implements IConfig {

	private static final Logger logger = LoggerFactory.getLogger(MainerActivity.class);
	/**
	 * Delay in milliseconds before the timer in procNext opens the next screen.
	 */
	private static final int TIMETOJUMP = 2500;

	private ImageView mainer;

	private MyKidApplication m_application;
	private StartPage m_page;
	private SmartClient m_smartclient;

	// 上次通知的下载百分比
	private int temp = 0;
	// 升级
	private static final int PROGRESS = 0x369;
	private TextView tv_updataprogress_msg;
	private ProgressBar pb_updataprogress;

	private CustomDialog dialog_checkversion;
	private CustomDialog dialog_progress;

	/**
	 * Created along with the activity, so its messages are handled on that thread; it only reacts
	 * to PROGRESS, whose obj is the whole percent to show. showupdataProgress must have assigned
	 * tv_updataprogress_msg before any PROGRESS message arrives.
	 */
	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == PROGRESS) {
				tv_updataprogress_msg.setText("完成" + msg.obj + "%");
			}
		};
	};

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);

		// 隐藏状态栏
		// 定义全屏参数
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		// 获得当前窗体对象
		Window window = MainerActivity.this.getWindow();
		// 设置当前窗体为全屏显示
		window.setFlags(flag, flag);
		logger.info("prev");
		init(R.layout.activity_mainer);

		// The application supplies the app type, version code, server base URL, start pages and
		// first-run flag used below, and it backs the HTTP client.
		m_application = (MyKidApplication) getApplication();
		m_smartclient = new SmartClient(m_application);
	}

	@Override
	public void destroy() {
		logger.info("destroy");
	}

	@Override
	public void find() {
		logger.info("find");
		mainer = (ImageView) findViewById(R.id.mainer_bg);
	}

	@Override
	public void bind() {
		logger.info("bind");
	}

	@Override
	public void rend() {
		logger.info("rend");
		// 初始化设置
		List<StartPage> pages = m_application.getStartPages();
		// Only the first start page is used; with no pages, or when the image can't be loaded from
		// the cache path, the layout's default background stays. This relies on find having
		// already assigned mainer.
		if (pages != null && !pages.isEmpty()) {
			m_page = pages.get(0);
			String photofile = m_page.getPhotofile();
			String rootpath = m_application.getStartPageCachePath();
			Bitmap startImg = ImageTools.getImgFromSDCard(rootpath, photofile);
			if (startImg != null) {
				mainer.setImageBitmap(startImg);
			}
		}
	}

	@Override
	public void post() {
		logger.info("post");
		// 启动推送服务
		Intent intent = new Intent("com.valvifen.android.resource.action.message", null, this, MyKidService.class);
		startService(intent);
		// 执行版本检测更新
		procCheckVer();
	}

	/**
	 * 处理检查版本
	 */
	private void procCheckVer() {
		SmartParams params = new SmartParams();
		params.put("apptype", m_application.getAppType());
		params.put("appvercode", m_application.getAppVerCode());
		params.put("ostype", "android");
		// The GET query carries the app type and current version code from the application, plus
		// fixed OS values.
		params.put("osvercode", 1);
		final String url = new StringBuilder().append(m_application.getApisServerURL()).append("/app/vers/latest").toString();
		m_smartclient.get(url, params, new SmartCallback<AppUpdateLatest>() {
			public void onSuccess(int statusCode, AppUpdateLatest result) {
				Version ver = result.getData();
				// 判断是否存在更新
				if (ver != null) {
					int newvercode = ver.getAppvercode();
					// An update needs a strictly greater code: the same code, such as 12 against
					// 12, goes to procNext.
					int curvercode = m_application.getAppVerCode();
					// 存在更新
					if (newvercode > curvercode) {
						// 处理新版本更新
						procNewVerUpdate(ver);
					} else {
						// 不存在新版本
						procNext();
					}
				} else {
					// 不存在新版本
					procNext();
				}
			}

			public void onFailure(int statusCode, String message) {
				logger.error("failure : " + statusCode + "," + message);
				// Every failure still continues to procNext; only the toast is skipped for status
				// 1006.
				if (statusCode != 1006) {
					Toast.makeText(MainerActivity.this, message, Toast.LENGTH_LONG).show();
				}
				procNext();
			}
		}, AppUpdateLatest.class, null, false, false);
	}

	private void procNext() {
		logger.info("是否初次运行？" + m_application.isFirstRun());
		// 2.5s后启动主程序
		(new Timer()).schedule(new TimerTask() {
			public void run() {
				// This runs on the timer's own thread after TIMETOJUMP ms; the first-run flag is
				// cleared here, so only the first launch reaches FeatureActivity.
				Class c = m_application.isFirstRun() ? FeatureActivity.class : ContainerActivity.class;
				if (m_application.isFirstRun()) {
					m_application.setFirstRun(false);
				}
				MainerActivity.this.startActivity(new Intent(MainerActivity.this, c));
				MainerActivity.this.finish();
			}
		}, TIMETOJUMP);

	}

	/**
	 * 处理检查到新版本发生的操作
	 */
	private void procNewVerUpdate(final Version ver) {
		// 弹出对话框
		StringBuffer sb = new StringBuffer();
		sb.append("发现新版本: v ");
		sb.append(ver.getAppvername());
		sb.append(" (build ");
		sb.append(ver.getAppvercode());
		sb.append("), 是否更新?");
		sb.append("\n" + ver.getDescription());
		// 初始化自定义Dialog
		dialog_checkversion = new CustomDialog(MainerActivity.this, R.style.cDialog);
		dialog_checkversion.setContentView(R.layout.dialog_checkversion);
		TextView tv_version_msg = (TextView) dialog_checkversion.findViewById(R.id.tv_version_msg);
		Button bt_version_cancel = (Button) dialog_checkversion.findViewById(R.id.bt_version_cancel);
		Button bt_version_updata = (Button) dialog_checkversion.findViewById(R.id.bt_version_updata);
		// 设置点击后不消失
		dialog_checkversion.setCancelable(false);
		dialog_checkversion.setCanceledOnTouchOutside(false);
		// 设置uptata的描述
		tv_version_msg.setText(sb.toString());
		// 取消更新
		bt_version_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				procNext();
				dialog_checkversion.dismiss();
			}
		});
		// 准备更新
		bt_version_updata.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// showupdataProgress must run first, because it creates dialog_progress and the
				// views that procDownloadFile and its callbacks use.
				showupdataProgress();
				procDownloadFile(ver);
				dialog_checkversion.dismiss();
			}
		});
		dialog_checkversion.show();
	}

	/**
	 * 展示更新版本对话框
	 */
	private void showupdataProgress() {
		dialog_progress = new CustomDialog(MainerActivity.this, R.style.cDialog);
		dialog_progress.setContentView(R.layout.dialog_updata_progress);
		dialog_progress.setCancelable(false);
		dialog_progress.setCanceledOnTouchOutside(false);
		tv_updataprogress_msg = (TextView) dialog_progress.findViewById(R.id.tv_updataprogress_msg);
		pb_updataprogress = (ProgressBar) dialog_progress.findViewById(R.id.pb_updataprogress);
		tv_updataprogress_msg.setText("完成0%");
	}

	private void procDownloadFile(Version ver) {
		// 显示特定的对话框
		dialog_progress.show();
		// 更新文件
		String path = StorageUtil.getAvaRoot() + "/xbdysbd/update";
		// makeFolder below creates the folder if needed; the name joins the app type and the new
		// version code, so type 3 and code 12 give zuv-3-12.apk.
		String name = "zuv-" + m_application.getAppType() + "-" + ver.getAppvercode() + ".apk";
		FileIoUtil.makeFolder(path);
		File file = new File(path, name);
		final String url = ver.getAppurl();
		logger.info("URL: " + url + ", File: " + file.getPath());
		m_smartclient.file(url, file, new SmartFileCallback() {
			private long length = 0;

			public void onLength(long length) {
				// The total length is kept for the percent calculation in onProgress; both the
				// bar's max and its progress are cast to int.
				pb_updataprogress.setMax((int) length);
				this.length = length;
			}

			public void onProgress(long size) {
				pb_updataprogress.setProgress((int) size);
				// Only even percents that differ from temp are sent. For example, with a length of
				// 2,000,000, a size of 500,000 gives 25 and is skipped, while 520,000 gives 26 and
				// is sent once.
				long incr = size * 100 / this.length;
				if ((incr % 2 == 0) && (temp != (int) incr)) {
					mhandler.obtainMessage(PROGRESS, (int) incr).sendToTarget();
					temp = (int) incr;
				}
			}

			// A failed download gives up the update and continues to the next screen.
			public void onFailure(String message) {
				logger.error("fail:" + message);
				// 取消对话框
				dialog_progress.dismiss();
				// 去入口
				procNext();
			}

			public void onSuccess(File result) {
				// 取消对话框
				dialog_progress.dismiss();
				// 展示安装信息
				if (result != null && result.exists()) {
					Intent intent = FileIntent.getInstallIntent(result);
					// onActivityResult handles the result for this request code and resumes with
					// procNext.
					startActivityForResult(intent, 0x263);
				}
			}
		}, false);
	}

	// 回调
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 安装界面返回后继续
		if (requestCode == 0x263) {
			// Any result for the install request continues, whether or not the user installed.
			procNext();
		}
	}

}
