/*
 * Lets a new teacher account choose a password after SMS verification, then signs it up and logs
 * it in. The mobile number and SMS code arrive as intent extras read in rend. The confirm button
 * checks that both password fields match and hold at least six characters before posting the
 * sign-up request. On a usable response, the user record, token and logged-in flag are stored on
 * the application, a chat-login event is posted to the EventBus five seconds later, and
 * ContainerActivity is started.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cc.zuv.lang.StringUtils;
import cc.zuv.utility.DigestCoder;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.event.EventLoginHuanXinReq;
import com.valvifen.android.common.persist.User;
import com.valvifen.android.common.response.impl.AccountLoginSignin;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserSetPassWordActivity extends UBaseActivity implements IConfig {
	private final static Logger logger = LoggerFactory.getLogger(UserSetPassWordActivity.class);
	private String smscode;// 验证码
	private SmartClient m_smartclient;
	private String mobilephone;
	private MyKidApplication m_application;
	private EditText et_setpassword, et_resetpassword;// 密码输入框
	private Button bt_determine;// 确定

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_setpassword);
		m_application = (MyKidApplication) this.getApplication();
		// Built on the application context; verfication reuses this client for its POST.
		m_smartclient = new SmartClient(m_application);
		this.setCenterTitle(R.string.title_setpassword);
		// The same listener serves the title bar and the confirm button, telling them apart by
		// view id.
		this.setLeftImage(R.drawable.ic_main_title_back, listener);
	}

	@Override
	public void find() {
		et_setpassword = (EditText) this.findViewById(R.id.et_setpassword);
		et_resetpassword = (EditText) this.findViewById(R.id.et_resetpassword);
		bt_determine = (Button) this.findViewById(R.id.bt_determine);
	}

	@Override
	public void bind() {
		bt_determine.setOnClickListener(listener);
	}

	@Override
	public void rend() {
		// getStringExtra returns null for an absent extra, so mobilephone and smscode stay null if
		// the caller did not supply them.
		getIntentData();
	}

	@Override
	public void destroy() {
	}

	@Override
	public void post() {
	}


	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// A click on the left title item just closes this screen.
			case R.id.main_title_bar_left_txt:
				UserSetPassWordActivity.this.finish();
				break;
			case R.id.bt_determine:
				// Both inputs are trimmed first, so edge spaces never count toward the length: "
				// abc12  " becomes "abc12", five characters, and is rejected below.
				String password1 = et_setpassword.getText().toString().trim();
				String password2 = et_resetpassword.getText().toString().trim();
				// Equality is tested before length, so two empty fields pass here and are caught
				// by the length check instead.
				if (!password1.equals(password2)) {
					Toast.makeText(UserSetPassWordActivity.this, "两次输入密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
				} else {
					if (password1.equals("") || password1.length() < 6) {
						Toast.makeText(UserSetPassWordActivity.this, "请输入至少6位数密码", Toast.LENGTH_SHORT).show();
					} else {
						verfication(mobilephone, smscode, password1);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPageEnd and onPause calls in onPause for page and session statistics.
		MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	private void getIntentData() {
		mobilephone = getIntent().getStringExtra("mobilephone");
		smscode = getIntent().getStringExtra("smscode");
	}

	/**
	 * Sends the fixed user and app type "teacher" with the phone, SMS code and plain password as
	 * form parameters.
	 */
	private void verfication(String mobilephone, String smscode, final String password) {
		SmartParams params = new SmartParams();
		params.put("usertype", "teacher");
		params.put("mobilephone", mobilephone);
		params.put("apptype", "teacher");
		params.put("smscode", smscode);
		params.put("ostype", "android");
		params.put("password", password);
		// The push client id is added only when the application holds a non-empty one.
		if (!StringUtil.isNullOrEmpty(m_application.getGtClientId())) {
			params.put("getuiclientid", m_application.getGtClientId());
		}
		final String URL = new StringBuilder(String.valueOf(m_application.getApisServerURL())).append("/um/login/signup").toString();
		m_smartclient.post(URL, params, new SmartCallback<AccountLoginSignin>() {
			@Override
			public void onSuccess(int statusCode, final AccountLoginSignin result) {
				logger.error("verfication Success : " + statusCode + "," + result);
				Toast.makeText(UserSetPassWordActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
				// When data is null, the success toast is the only effect and the screen stays
				// open.
				if (result.getData() != null) {
					long userid = result.getData().getUserid();
					String token = result.getData().getAccesstoken();
					long ttl = result.getData().getExpiretime();
					// All three must hold: a positive id, a non-empty token, and an expire time
					// later than now in milliseconds; an already passed expire time skips login
					// entirely.
					if (userid > 0 && StringUtils.NotEmpty(token) && ttl > System.currentTimeMillis()) {
						// Reuses the stored record for this id when present, so its other fields
						// survive; otherwise starts from a new User.
						User user = m_application.getUser(userid);
						if (user == null) {
							user = new User();// 取不到本地用户数据
						}
						user.setUserId(userid);
						user.setUserAccount(mobilephone);
						// Saves the hex MD5 digest of the password rather than the password
						// itself.
						user.setUserEncpass(DigestCoder.getHexString(DigestCoder.Digest("MD5", password)));
						user.setUserMobile(mobilephone);
						user.setUserToken(token);
						user.setActive(true);
						user.setFreshman(false);
						user.setAutoLogin(true);
						m_application.setUser(user);
						m_application.setToken(token, ttl);
						m_application.setUserLogined(true);
						final User tempUser = user;
						// Chat password is the hex MD5 of the user id followed by a fixed suffix;
						// for user id 42, the digested string is "42" plus that suffix.
						final String userPwd = DigestCoder.getHexString(DigestCoder.Digest("MD5",
								tempUser.getUserId() + "HUANXIN_PASSWORD_SALT"));
						// 注册会话
						Timer timer = new Timer();
						// Runs once after 5000 ms on the Timer's own background thread, not the UI
						// thread.
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								EventBus.getDefault().post(new EventLoginHuanXinReq(String.valueOf(tempUser.getUserId()), userPwd));
							}
						}, 5000);

						Intent intent = new Intent(UserSetPassWordActivity.this, ContainerActivity.class);
						UserSetPassWordActivity.this.startActivity(intent);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String message) {
				logger.error("verfication Failure : " + statusCode + "," + message);
				// Failures with status 1006 are only logged; every other status shows the server's
				// message as a long toast.
				if (statusCode != 1006) {
					Toast.makeText(UserSetPassWordActivity.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}, AccountLoginSignin.class);
	}
}
