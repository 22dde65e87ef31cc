package com.valvifen.android.resource.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.persist.User;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.response.UserInfo;
import com.valvifen.android.resource.util.ToastUtil;
import com.mob.tools.utils.UIHandler;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileSettingActivity extends UBaseActivity implements Handler.Callback,
		IConfig {
	private static final Logger logger = LoggerFactory
			.getLogger(ProfileSettingActivity.class);
	/**
	 * The activity itself serves as the Context for intents, toasts and locating the cache
	 * directory.
	 */
	private Context context = this;
	private SmartClient m_smartclient;
	/**
	 * Taken from the application in prev. If it is null, the mobile row ignores clicks and the
	 * account fetch is skipped.
	 */
	private User m_user;
	private MyKidApplication m_application;

	private Button bt_setting_aboutus;
	private Button bt_setting_quit;
	private TextView tv_setting_account;
	private TextView tv_setting_bindinfo_l;
	private TextView tv_setting_bindinfo_r;
	private RelativeLayout rl_setting_bindinfo;
	private RelativeLayout rl_setting_mobilenumber;
	private TextView tv_setting_mobilenumber;
	private TextView tv_setting_cleancache;
	private RelativeLayout rl_setting_cleancache;
	/**
	 * Divider hidden together with the binding row when no third-party account is linked.
	 */
	private ImageView img_setting_line;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_seting);

		m_application = (MyKidApplication) getApplication();
		m_smartclient = new SmartClient(m_application);
		m_user = m_application.getUser_2();
	}

	@Override
	public void destroy() {
	}

	@Override
	public void find() {

		bt_setting_aboutus = (Button) findViewById(R.id.bt_setting_aboutus);
		bt_setting_quit = (Button) findViewById(R.id.bt_setting_quit);
		tv_setting_account = (TextView) findViewById(R.id.tv_setting_account);
		tv_setting_bindinfo_l = (TextView) findViewById(R.id.tv_setting_bindinfo_left);
		tv_setting_bindinfo_r = (TextView) findViewById(R.id.tv_setting_bindinfo_right);
		tv_setting_mobilenumber = (TextView) findViewById(R.id.tv_setting_mobilenumber);
		tv_setting_cleancache = (TextView) findViewById(R.id.tv_setting_cleancache);
		rl_setting_bindinfo = (RelativeLayout) findViewById(R.id.rl_setting_bindinfo);
		rl_setting_mobilenumber = (RelativeLayout) findViewById(R.id.rl_setting_mobilenumber);
		rl_setting_cleancache = (RelativeLayout) findViewById(R.id.rl_setting_cleancache);
		img_setting_line = (ImageView) findViewById(R.id.img_setting_line);
	}

	@Override
	public void bind() {
		rl_setting_bindinfo.setOnClickListener(listener);
		bt_setting_aboutus.setOnClickListener(listener);
		bt_setting_quit.setOnClickListener(listener);
		rl_setting_cleancache.setOnClickListener(listener);
		rl_setting_mobilenumber.setOnClickListener(listener);
	}

	@Override
	public void rend() {
		setCenterTitle(R.string.action_settings);
		// The back arrow shares the row listener, which finishes the activity on its id.
		setLeftImage(R.drawable.ic_main_title_back, listener);

		// With neither a normal nor a third-party login, the account, quit, mobile and binding
		// rows are hidden, but the cache row still shows.
		if (!m_application.isUserLogined() && !m_application.isThirdLogined()) {
			tv_setting_account.setVisibility(View.GONE);
			bt_setting_quit.setVisibility(View.GONE);
			rl_setting_mobilenumber.setVisibility(View.GONE);
			rl_setting_bindinfo.setVisibility(View.GONE);
			
		} else if (m_user != null) {
			String userMobile = m_user.getUserMobile();
			// Replaces characters 4 to 7 with asterisks. "13812345678" becomes "138****5678", and
			// an 8-character "12345678" becomes "123****8". Seven or fewer characters leave the
			// label as laid out.
			if (!TextUtils.isEmpty(userMobile) && userMobile.length() > 7) {
				String newmobile = userMobile.substring(0, 3) + "****"
						+ userMobile.substring(7, userMobile.length());
				tv_setting_mobilenumber.setText(newmobile);
			}
			// Runs asynchronously; its callback later fills or hides the binding row.
			getThirdLogonInfo();
		}
		// Runs in every branch, so the cache row is always filled.
		tv_setting_cleancache.setText(getCacheSize());
	}

	@Override
	public void post() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause pair the analytics page start and end, both keyed by the class's
		// simple name.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_bar_left_txt:
				finish();
				break;
			case R.id.rl_setting_mobilenumber:
				// An empty mobile number opens the bind screen and a non-empty one opens the
				// modify screen. With m_user null, neither branch runs and the click does nothing.
				if (m_user != null
						&& TextUtils.isEmpty(m_user.getUserMobile())) {
					startActivity(new Intent(context,
							ProfileBindMobilenumber.class));
				} else if (m_user != null
						&& !TextUtils.isEmpty(m_user.getUserMobile())) {
					startActivity(new Intent(context,
							ProfileSettingMobileInfoModifyActivity.class));
				}
				break;
			case R.id.bt_setting_aboutus:
				startActivity(new Intent(context,
						ProfileCopyRightsActivity.class));
				break;
			case R.id.rl_setting_cleancache:
				procCleanCache();
				break;
			case R.id.bt_setting_quit:
				startActivity(new Intent(context,
						ProfileExitDialogStyleActivity.class));
				break;

			default:
				break;
			}

		}
	};

	private void procCleanCache() {

		// Clearing runs off the UI thread. Messages 0 and 1 are sent with this activity as the
		// callback and bracket the work, so handleMessage can show progress toasts and then
		// refresh the size.
		new Thread(new Runnable() {
			@Override
			public void run() {
				UIHandler.sendEmptyMessage(0, ProfileSettingActivity.this);
				m_smartclient.clearImageDiskCache();
				UIHandler.sendEmptyMessage(1, ProfileSettingActivity.this);
			}
		}).start();
	}

	public String getCacheSize() {
		long lsize = 0;

		// Only direct entries of this directory are summed; nested directories are not walked.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"/xbdysbd/cache");

		if (cacheDir.isDirectory()) {

			File[] files = cacheDir.listFiles();

			for (File file : files) {
				lsize += file.length();
			}
		}

		double d = 0;

		// Zero total bytes yields "0.00M".
		if (lsize > 0) {

			// Converts bytes to megabytes by dividing by 1,048,576. 3,145,728 bytes gives "3.00M"
			// and 1,572,864 gives "1.50M". The fixed Locale.CHINA keeps the decimal separator
			// independent of the device locale.
			d = (lsize / (1024 * 1024.0));
		}

		return String.format(Locale.CHINA, "%.2fM", d);
	}

	private void getThirdLogonInfo() {
		// Requests the current user's record by the user id the application holds.
		String url = m_application.getApisServerURL() + "/um/users/"
				+ m_application.getUserId_2();
		m_smartclient.get(url, new SmartParams(),
				new SmartCallback<UserInfo>() {
					@Override
					public void onSuccess(int statusCode, UserInfo result) {
						if (result.getData() != null) {
							UserInfo.Data data = result.getData();
							StringBuffer sb = new StringBuffer();

							// Checked in order QQ, WeChat, Weibo, and only the first non-null
							// openid is shown. Its nickname is appended in parentheses when
							// present, so a QQ nickname "Tom" shows the QQ label followed by
							// "(Tom)".
							if (data.getQqopenid() != null) {
								sb.append("腾讯QQ");
								sb.append(data.getQqnickname() != null ? "("
										+ data.getQqnickname() + ")" : "");
								tv_setting_bindinfo_l.setText(sb.toString());
								tv_setting_bindinfo_r.setText("已绑定");
							} else if (data.getWxopenid() != null) {
								sb.append("微信");
								sb.append(data.getWxnickname() != null ? "("
										+ data.getWxnickname() + ")" : "");
								tv_setting_bindinfo_l.setText(sb.toString());
								tv_setting_bindinfo_r.setText("已绑定");
							} else if (data.getWbopenid() != null) {
								sb.append("微博");
								sb.append(data.getWbnickname() != null ? "("
										+ data.getWbnickname() + ")" : "");
								tv_setting_bindinfo_l.setText(sb.toString());
								tv_setting_bindinfo_r.setText("已绑定");
							}else{
								tv_setting_bindinfo_r.setText("未绑定");
								rl_setting_bindinfo.setVisibility(View.GONE);
								img_setting_line.setVisibility(View.GONE);
								rl_setting_mobilenumber.setBackgroundResource(R.drawable.bg_button_all);
								rl_setting_mobilenumber.setPadding(25, 0, 25, 0);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, String message) {
						logger.error("getThirdLogonInfo failure : "
								+ statusCode + "," + message);
						// Status 1006 is only logged; other failures show the server message.
						if (statusCode != 1006) {
							Toast.makeText(ProfileSettingActivity.this,
									message, Toast.LENGTH_LONG).show();
						}
					}
				}, UserInfo.class, false, true);
	}

	/**
	 * Receives the cleaner thread's messages: 0 shows the start toast, and 1 shows the done toast
	 * and refreshes the size. It returns false for every message.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// cache cleaning started
		case 0:
			
			ToastUtil.showBGToast(context,R.drawable.profile_dialog_bg,
					R.drawable.profile_dialog_isclosed,"开始清除...");
			
			break;
		// cache cleaning finished
		case 1:
			
			ToastUtil.showBGToast(context,R.drawable.profile_dialog_bg,
					R.drawable.profile_dialog_isclosed,"清除完成.");
			
			// Recomputes the directory size after clearing so the row shows the new total.
			tv_setting_cleancache.setText(getCacheSize());
			break;

		default:
			break;
		}

		return false;
	}
}
