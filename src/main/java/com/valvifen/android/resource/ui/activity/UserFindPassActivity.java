/*
 * Runs the first step of password recovery: the user enters an 11-digit phone number, an SMS-code
 * request is posted on the EventBus, and the request button counts down 60 seconds before it works
 * again. The reply event stores the code the server returned. The submit button compares the typed
 * 6-digit code with that stored code, and on a match opens UserFindPassResetActivity with the code
 * and number. The click listener, the timer thread and the main-thread Handler share the fields
 * time, mobile and verificationCode; the timer thread only posts messages, and the Handler changes
 * the button.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valvifen.android.common.event.EventFindPassSmsReq;
import com.valvifen.android.common.event.EventFindPassSmsRes;
import com.valvifen.android.common.persist.User;
import com.valvifen.android.resource.MyKidConfig;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserFindPassActivity extends UBaseActivity implements
		MyKidConfig {

	private static final Logger logger = LoggerFactory
			.getLogger(UserFindPassActivity.class);
	
	/**
	 * Handler message code for a countdown tick; msg.obj carries the seconds left as an Integer.
	 */
	private static final int MESSAGETURE =0x0333;

	/**
	 * Handler message code for the end of the countdown, which restores the button's text and
	 * makes it clickable again.
	 */
	private static final int MESSAGEFALSE =0x0444;

	private User m_user;
	private MyKidApplication m_application;

	/**
	 * Stays null until a reply with result code 1 arrives, and the submit branch refuses to
	 * compare codes while it is null.
	 */
	private String verificationCode;
	private String mobile;
	private Button bt_verification;
	private Button bt_registered;
	private EditText et_phonenum;
	private EditText et_verification;

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.main_title_bar_left_txt:
				finish();
				break;
			case R.id.bt_verification:
				  //获取验证码
				mobile=et_phonenum.getText().toString().replaceAll(" ", "");
				if ((TextUtils.isEmpty(mobile))||(mobile.length()!=11)) {
					Toast.makeText(UserFindPassActivity.this, "请输入正确的手机号码", 0).show();
				
				}else {
					// The button is made unclickable so a second request and a second timer cannot
					// start during the countdown; the MESSAGEFALSE branch undoes this.
					bt_verification.setFocusable(false);
					bt_verification.setClickable(false);
					EventBus.getDefault().post(new EventFindPassSmsReq(mobile));
					// The timer task decrements this shared field, so it must be reset to 60
					// before determine() starts a new countdown.
					time=60;
					determine();
				}
				break;
			case R.id.bt_registered:
				String smscode=et_verification.getText().toString().trim();
				// The null check comes before the length check, so pressing submit before any
				// successful reply asks the user to request a code first.
				if (verificationCode == null) {
					Toast.makeText(UserFindPassActivity.this, "请先获取验证码！", 0).show();
				}else {
					if ((TextUtils.isEmpty(smscode))||(smscode.length()!=6)) {
						Toast.makeText(UserFindPassActivity.this, "请输入6位验证码", 0).show();
					}else {
						//验证码正确
						if (verificationCode.equals(smscode)) {
							Intent intent =new Intent(UserFindPassActivity.this, UserFindPassResetActivity.class);
							// These extra keys are the ones UserFindPassResetActivity reads in
							// prev.
							intent.putExtra("SMSCODE", smscode);
							intent.putExtra("MOBILE", mobile);
							startActivity(intent);
						}else {
							Toast.makeText(UserFindPassActivity.this, "验证码错误", 0).show();
						}
					}
				}
				
				break;
			default:
				break;
			}
		}

	};
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGETURE:
			time =(Integer) msg.obj;
			bt_verification.setText(String.valueOf(time));
			break;
			case MESSAGEFALSE:
			bt_verification.setFocusable(true);
			bt_verification.setClickable(true);	
			bt_verification.setText(R.string.verification);
			break;
			default:
				break;
			}
			// Returning false marks the message as not consumed, so the Handler's own
			// handleMessage is also called.
			return false;
		}
	});
	/**
	 * Seconds left in the countdown; it is written by the timer thread and by the Handler on the
	 * main thread.
	 */
	int time =60;
	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		logger.info("prev");
		this.init(R.layout.activity_registered);
		m_application = (MyKidApplication) this.getApplication();
		// The user may be null here, which is why rend checks it before filling in the phone
		// number.
		m_user = m_application.getUser_2();
		EventBus.getDefault().register(this);
	}

	@Override
	public void destroy() {
		logger.info("destroy");
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void find() {
		logger.info("find");
		et_phonenum = (EditText) findViewById(R.id.et_phonenum);
		et_verification = (EditText) findViewById(R.id.et_verification);
		bt_verification = (Button) findViewById(R.id.bt_verification);
		bt_registered = (Button) findViewById(R.id.bt_registered);

	}

	@Override
	public void bind() {
		logger.info("bind");
		bt_verification.setOnClickListener(listener);
		bt_registered.setOnClickListener(listener);

	}

	@Override
	public void rend() {
		logger.info("rend");
	if (m_user != null ) {
		et_phonenum.setText(m_user.getUserMobile());
	}
		//设置标题
		this.setCenterTitle(R.string.label_action_forget_pass);
		this.setLeftImage(R.drawable.ic_main_title_back, listener);
	}

	@Override
	public void post() {
		logger.info("post");

	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 验证码发送的计时器
	 */
	private void determine() {
		// Trace with time = 60: the first run happens at once and sends 59; after 60 runs time
		// reaches 0, and the 61st run, about 60 seconds in, sends MESSAGEFALSE and cancels this
		// timer.
		final Timer  timer  =new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				if (time>0) {
					--time;
					int what =MESSAGETURE;
					handler.obtainMessage(what, time).sendToTarget();
				}else {
					int  what =MESSAGEFALSE;
					handler.obtainMessage(what).sendToTarget();
					timer.cancel();
				}
			}
		};
		// A zero delay makes the first tick, showing 59, appear as soon as the request is posted.
		timer.scheduleAtFixedRate(timerTask, 0, 1000);
		
	}
	/***
	 * 找回密码短信的接收回调
	 * @param res
	 */
	public void onEventMainThread(EventFindPassSmsRes res) {
		  int code =res.getResultCode();
		  String msg=res.getResultMsg();
		 // Only result code 1 counts as success; any other code shows the server's message and
		 // leaves verificationCode unchanged.
		 if (code!=1) {
				Toast.makeText(getApplicationContext(), msg, 0).show();
		}else {
			Toast.makeText(this, "验证码已通过短信方式发送到您手机，请注意查收", 0).show();
			verificationCode=res.getSmsCode(); //保存短信码
		}
	}
}
