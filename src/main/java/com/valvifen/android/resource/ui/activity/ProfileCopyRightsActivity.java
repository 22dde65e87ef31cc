/*
 * Shows the installed version and opens the legal clauses page, and handles version-check results
 * that arrive on EventBus. When a result reports a higher version code, a confirm dialog leads to
 * an APK download through SmartClient. The download's progress is mirrored in three places: a
 * dialog progress bar, a percent label updated through mhandler, and a notification. On success
 * the installer is started. The download callbacks depend on shared fields (builder, notifyMgr,
 * dialog_progress, pb_updataprogress, temp), so showupdataProgress must run before
 * procDownloadFile.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.fileio.FileIoUtil;
import cc.zuv.android.fileio.StorageUtil;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.event.EventCheckVersionRes;
import com.valvifen.android.resource.persist.Version;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartFileCallback;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.response.AboutUsClause;
import com.valvifen.android.resource.utility.CustomDialog;
import com.valvifen.android.resource.util.FileIntent;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**关于我们*/
public class ProfileCopyRightsActivity extends UBaseActivity implements IConfig {

	/**
	 * Message code that mhandler matches; onProgress sends it with the whole percent as the
	 * message object.
	 */
	private static final int PROGRESS = 873;
	private static final Logger logger = LoggerFactory.getLogger(ProfileCopyRightsActivity.class);

	/**
	 * Created in prev; used both for the APK download and for the legal-clause request.
	 */
	private SmartClient m_smartclient;
	private MyKidApplication m_application;

	private TextView tv_version;
	private TextView tv_clause;
	private CustomDialog dialog_updataed;
	private CustomDialog dialog_checkversion;
	/**
	 * Created by showupdataProgress, shown by procDownloadFile, and dismissed by both download
	 * callbacks.
	 */
	private CustomDialog dialog_progress;
	/**
	 * This label and the bar below live inside dialog_progress and stay null until
	 * showupdataProgress runs.
	 */
	private TextView tv_updataprogress_msg;
	private ProgressBar pb_updataprogress;
	// 以下变量为下载声明
	public ProgressDialog pBar;
	/**
	 * Shared by the update click, showupdataProgress and the download callbacks; every notify uses
	 * id 0, so each call replaces the same notification.
	 */
	private NotificationManager notifyMgr;
	private NotificationCompat.Builder builder;

	/**
	 * One listener serves the title-bar back button (attached in rend) and the clause text
	 * (attached in bind).
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_bar_left_txt:
				finish();
				break;

			case R.id.tv_aboutus_clause:
				// 条款
				getClause();
				break;
			}
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		logger.info("prev");
		init(R.layout.activity_aboutus);
		m_application = (MyKidApplication) getApplication();
		m_smartclient = new SmartClient(m_application);
		//注册事件
		EventBus.getDefault().register(this);
	}

	@Override
	public void destroy() {
		logger.info("destroy");
		//注销事件
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void find() {
		tv_version = (TextView) findViewById(R.id.tv_profile_copyright_version);
		tv_clause = (TextView) findViewById(R.id.tv_aboutus_clause);
	}

	@Override
	public void bind() {
		tv_clause.setOnClickListener(listener);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void post() {

	}

	@Override
	public void rend() {
		setCenterTitle(R.string.seting_aboutus);
		setLeftImage(R.drawable.ic_main_title_back, listener);
		// For example, version name 1.2.0 and code 15 give "v1.2.0(build 15)".
		tv_version.setText("v" + m_application.getAppVerName()
				+ "(build " + m_application.getAppVerCode() + ")");
	}

	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPageEnd(this.getClass().getSimpleName()); // 统计页面
		MobclickAgent.onPause(this);
	}

	/**检查更新*/
	public void onEventMainThread(EventCheckVersionRes res) {
		int code = res.getResultCode();
		String msg = res.getResultMsg();

		logger.info("res : " + code);

		if (code == 1 && res.getVersion() != null) {
			Version ver = res.getVersion();

			int newvercode = ver.getAppvercode();
			int curvercode = m_application.getAppVerCode();
			String curvername = m_application.getAppVerName();

			if (newvercode > curvercode) {
				procNewVerUpdate(ver);
			} else {
				procNotVerUpdate(curvercode, curvername);
			}
		} else {
			new AlertDialog.Builder(this)
					.setIcon(getResources().getDrawable(
							R.drawable.ic_logon_error)).setTitle("请求错误")
					.setMessage(msg).create().show();
		}
	}

	/**当前已是最新版本*/
	private void procNotVerUpdate(int vercode, String vername) {
		// With version name 1.2.0 and code 15 this reads "当前版本: v 1.2.0 (build 15)," followed by a
		// line saying no update is needed.
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本: v ");
		sb.append(vername);
		sb.append(" (build ");
		sb.append(vercode);
		sb.append("),\n已是最新版,无需更新!");

		dialog_updataed = new CustomDialog(this, R.style.cDialog);
		dialog_updataed.setContentView(R.layout.dialog_updataed);
		TextView tv_updataed_msg = (TextView) dialog_updataed
				.findViewById(R.id.tv_updataed_msg);
		Button bt_updataed_determine = (Button) dialog_updataed
				.findViewById(R.id.bt_updataed_determine);

		tv_updataed_msg.setText(sb.toString());
		bt_updataed_determine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_updataed.dismiss();
			}
		});
		dialog_updataed.show();
	}

	/**有新版本*/
	private void procNewVerUpdate(final Version ver) {
		StringBuffer sb = new StringBuffer();
		sb.append("发现新版本: v ");
		sb.append(ver.getAppvername());
		sb.append(" (build ");
		sb.append(ver.getAppvercode());
		sb.append("), 是否更新?");
		// The server's description text goes on its own line below the version question.
		sb.append("\n" + ver.getDescription());

		dialog_checkversion = new CustomDialog(this, R.style.cDialog);
		dialog_checkversion.setContentView(R.layout.dialog_checkversion);
		TextView tv_version_msg = (TextView) dialog_checkversion
				.findViewById(R.id.tv_version_msg);
		Button bt_version_cancel = (Button) dialog_checkversion
				.findViewById(R.id.bt_version_cancel);
		Button bt_version_updata = (Button) dialog_checkversion
				.findViewById(R.id.bt_version_updata);

		tv_version_msg.setText(sb.toString());
		bt_version_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_checkversion.dismiss();
			}
		});
		// Order matters here: the notification is posted first, then showupdataProgress builds the
		// views the download callbacks write to, and only then does procDownloadFile start the
		// transfer.
		bt_version_updata.setOnClickListener(new View.OnClickListener() {
			//更新新版本
			@Override
			public void onClick(View v) {
				// 下载进度对话框
				pBar = new ProgressDialog(ProfileCopyRightsActivity.this);
				pBar.setTitle("正在下载");
				pBar.setMessage("请稍候...");
				pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pBar.setCancelable(false);
				pBar.setCanceledOnTouchOutside(false);
				//启动通知栏
				notifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				builder = new NotificationCompat.Builder(ProfileCopyRightsActivity.this);
				builder.setContentTitle("版本下载");
				builder.setContentText("正在下载...");
				builder.setTicker("开始下载新版本");
				builder.setSmallIcon(R.drawable.ic_launcher);
				builder.setWhen(System.currentTimeMillis());
				builder.setAutoCancel(true);
				// Zero max with the indeterminate flag shows a moving bar until onLength supplies
				// a size.
				builder.setProgress(0, 0, true);
				notifyMgr.notify(0, builder.build());
				// 显示进度对话框
				showupdataProgress();

				// 下载新版本
				procDownloadFile(ver);

				// 取消确定下载对话框
				dialog_checkversion.dismiss();
			}
		});
		dialog_checkversion.show();

	}
	/**显示安装新版本进度*/
	private void showupdataProgress(){
		dialog_progress = new CustomDialog(this, R.style.cDialog);
		dialog_progress.setContentView(R.layout.dialog_updata_progress);
		dialog_progress.setCancelable(false);
		dialog_progress.setCanceledOnTouchOutside(false);

		tv_updataprogress_msg = (TextView) dialog_progress
				.findViewById(R.id.tv_updataprogress_msg);
		pb_updataprogress = (ProgressBar) dialog_progress
				.findViewById(R.id.pb_updataprogress);

		tv_updataprogress_msg.setText("完成0%");
		//启动通知栏
		notifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(this);
		builder.setContentTitle("版本下载");
		builder.setContentText("正在下载...");
		builder.setTicker("开始下载新版本");
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		builder.setProgress(0, 0, true);
		notifyMgr.notify(0, builder.build());
	}
	/** 下载新版本 */
	private void procDownloadFile(final Version ver) {
				// The progress dialog is shown here rather than when it is built.
				dialog_progress.show();
		// The target folder is created if needed, and the file name combines app type and version
		// code; for example, type x with code 16 gives zuv-x-16.apk.
		String path = new StringBuilder(String.valueOf(StorageUtil.getAvaRoot()))
				.append("/xbdysbd/update").toString();
		String name = "zuv-" + m_application.getAppType() + "-"
				+ ver.getAppvercode() + ".apk";
		FileIoUtil.makeFolder(path);
		File file = new File(path, name);

		// 客户端获取文件
		String url = ver.getAppurl();
		logger.info("URL: " + url + ", File: " + file.getPath());
		// The callbacks expect onLength (total bytes) to come before onProgress (bytes so far),
		// followed by onSuccess or onFailure.
		m_smartclient.file(url, file, new SmartFileCallback() {
			// Holds the total byte count from onLength; onProgress divides by it.
			private long length = 0;

			@Override
			public void onFailure(String message) {
				logger.error(message);
				dialog_progress.dismiss();
			}

			@Override
			public void onSuccess(File file) {
				// Adds sound, vibration and lights, attaches an install PendingIntent, and
				// switches the notification to a finished state with no progress bar. It then
				// opens the installer directly if the file exists.
				dialog_progress.dismiss();
				int defaultType = android.app.Notification.DEFAULT_SOUND;
				defaultType |= android.app.Notification.DEFAULT_VIBRATE;
				defaultType |= android.app.Notification.DEFAULT_LIGHTS;
				builder.setDefaults(defaultType);

				Intent intent = FileIntent.getInstallIntent(file);

				PendingIntent updatePendingIntent = PendingIntent.getActivity(
						ProfileCopyRightsActivity.this, 0, intent, 0);
				builder.setContentIntent(updatePendingIntent);
				builder.setContentText("下载完成,点击安装")
				.setProgress(0, 0, false);
				notifyMgr.notify(0, builder.build());
				if (file != null && file.exists()) {
					startActivity(intent);
				}
			}

			@Override
			public void onLength(long length) {
				// The dialog bar counts bytes, using the total cast to int as its max, while the
				// notification counts percent out of 100.
				pb_updataprogress.setMax((int) length);
				this.length = length;
				builder.setProgress(100, 0, false).setContentInfo("0%");
				notifyMgr.notify(0, builder.build());
			}
			@Override
			public void onProgress(long size) {
				pb_updataprogress.setProgress((int) size);
				// For example, 3,000,000 of 10,000,000 bytes gives 30. Only even percents
				// different from temp are reported, so 29 is skipped and 30 is sent once; repeated
				// 30s are ignored.
				long incr = (size * 100) / this.length;
				if (incr % 2 == 0&& temp != (int) incr) {
					mhandler.obtainMessage(PROGRESS,(int) incr).sendToTarget();
					temp = (int) incr;
					builder.setProgress(100, (int) incr, false).setContentInfo(incr + "%");
					notifyMgr.notify(0, builder.build());
				}
			}
		}, false);
	}

	/**
	 * Last percent reported; it starts at 0, so the 0% step is never resent, and it is not reset
	 * between downloads.
	 */
	private int temp = 0;
	/**
	 * Runs on the main thread and rewrites the dialog label as "完成N%".
	 */
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == PROGRESS) {
				tv_updataprogress_msg.setText("完成" + msg.obj + "%");
			}
		};
	};

	/**获取法律条款*/
	private void getClause() {
		//请求地址
		String url = new StringBuilder(String.valueOf(m_application.getApisServerURL()))
				.append("/config/legaldocs").toString();

		m_smartclient.get(url, new SmartCallback<AboutUsClause>() {

			@Override
			public void onSuccess(int statusCode, AboutUsClause res) {
				if (res.getData() != null && res.getData().getLegalurl() != null) {
					Intent intent = new Intent(ProfileCopyRightsActivity.this,
							ProfileAboutUsClauseActivity.class);
					intent.putExtra("legalurl", res.getData().getLegalurl());
					startActivity(intent);
				}
			}

			@Override
			public void onFailure(int statusCode, String message) {
				logger.error("sendFeedBack failure : " + statusCode + "," + message);
				// Status 1006 is only logged; any other failure also shows its message in a long
				// toast.
				if(statusCode != 1006){
				Toast.makeText(ProfileCopyRightsActivity.this, message,
						Toast.LENGTH_LONG).show();
				}
				return;
			}

		}, AboutUsClause.class);
	}
}
