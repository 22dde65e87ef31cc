/*
 * Lets the user request an SMS code for a mobile number and, once the typed code matches the one
 * the server returned, opens ProfileSetPassWordActivity with that code and number. find must run
 * before bind, since bind attaches onClickListener to the buttons that find looks up. Tapping the
 * verification button posts the number to the /sms/smscode endpoint and starts a one-second Timer
 * that counts the shared time field down. Each step is handed to handler, so the button text
 * changes on the main thread. The fields mobile and verificationCode carry state from the request
 * tap to the confirm tap.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.persist.SMScode;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileBindMobilenumber extends UBaseActivity implements IConfig {

	private static final Logger logger = LoggerFactory.getLogger(ProfileBindMobilenumber.class);
	private MyKidApplication m_application;
	private SmartClient m_smartclient;
	private EditText et_phonenum;
	private EditText et_verification;
	private Button bt_verification;
	private Button bt_registered;

	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_registered);
		this.setCenterTitle(R.string.bind_mobilenumber);
		// The same listener serves the title-bar back control, whose case in onClick just calls
		// finish.
		this.setLeftImage(R.drawable.ic_main_title_back, onClickListener);
		m_application = (MyKidApplication) this.getApplication();
		m_smartclient = new SmartClient(m_application);
	}

	public void find() {
		et_phonenum = (EditText) findViewById(R.id.et_phonenum);
		et_verification = (EditText) findViewById(R.id.et_verification);
		bt_verification = (Button) findViewById(R.id.bt_verification);
		bt_registered = (Button) findViewById(R.id.bt_registered);
	}

	public void bind() {
		bt_verification.setOnClickListener(onClickListener);
		bt_registered.setOnClickListener(onClickListener);
	}

	public void rend() {}

	public void post() {}

	public void destroy() {}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_bar_left_txt:
				finish();
				break;
			case R.id.bt_verification:
				// Spaces are stripped before the length check, so "138 1234 5678" counts as 11
				// characters and passes; the result is kept in mobile for the confirm tap.
				mobile = et_phonenum.getText().toString().replaceAll(" ", "");
				if (!TextUtils.isEmpty(mobile) && mobile.length() == MIN_MOBILE_LENGTH) {
					// The button stays disabled until the countdown sends MESSAGEFALSE, so further
					// taps cannot send another request while time is above zero.
					bt_verification.setFocusable(false);
					bt_verification.setClickable(false);
					getVerificationCode(mobile);
					// time is reset before determine starts a new Timer, so each accepted tap runs
					// a fresh 60-step countdown.
					time = 60;
					determine();
				} else {
					Toast.makeText(ProfileBindMobilenumber.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.bt_registered:
				String smscode = et_verification.getText().toString().trim();
				// verificationCode stays null until a successful response carries a code, so
				// confirming before any code has arrived stops here with a toast.
				if (verificationCode == null) {
					Toast.makeText(ProfileBindMobilenumber.this, "请先获取验证码！", Toast.LENGTH_SHORT).show();
					return ;
				}
				// Only a 6-character entry is compared with the code kept from the server
				// response; on a match, the number from the last verification tap is passed on
				// together with the code.
				if (!TextUtils.isEmpty(smscode) && smscode.length() == 6) {
					if (verificationCode.equals(smscode)) {
						Intent intent = new Intent(ProfileBindMobilenumber.this,
							ProfileSetPassWordActivity.class);
						intent.putExtra("smscode", smscode);
						intent.putExtra("mobilephone", mobile);
						startActivity(intent);
					} else {
						Toast.makeText(ProfileBindMobilenumber.this, "验证码错误", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ProfileBindMobilenumber.this, "请输入6位验证码", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * Reports page start and resume to MobclickAgent under the simple class name; onPause sends
	 * the matching page end and pause.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	private String mobile;
	private String verificationCode;
	private static final int MIN_MOBILE_LENGTH = 11;
	private final static int MESSAGETURE = 0x333;
	private final static int MESSAGEFALSE = 0x444;
	/**
	 * Built at field initialisation on the activity's thread, so messages posted from the Timer
	 * thread are handled there, where the button may be changed.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGETURE:
				// msg.obj carries the already-decremented count, for example 59 after the first
				// tick.
				time = (Integer) msg.obj;
				bt_verification.setText(time + "");
				break;
			case MESSAGEFALSE:
				bt_verification.setFocusable(true);
				bt_verification.setClickable(true);
				bt_verification.setText(R.string.verification);
				break;
			}
			return false;
		}
	});
	/**
	 * Read and written both by the main thread and by the Timer thread in determine.
	 */
	int time = 60;

	/** Timer调度类 */
	private void determine() {
		// Runs the task at once and then every 1000 ms. While time is above zero, the task
		// decrements it and posts the new value; at zero, it posts MESSAGEFALSE and cancels its
		// own Timer. Starting from 60, the 60th run (at 59 s) posts 0, and the 61st run (at 60 s)
		// restores the button.
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override public void run() {
				if (time > 0) {
					Log.i("AAA", time + "");
					time--;
					handler.obtainMessage(MESSAGETURE, time).sendToTarget(); // 向handler发送消息
				} else {
					Log.i("AAA", time + "");
					handler.obtainMessage(MESSAGEFALSE).sendToTarget();
					timer.cancel(); // 取消task任务
				}
			}
		};
		timer.scheduleAtFixedRate(task, 0, 1000); // 通过Timer类来调度该任务
	}

	/** 获取验证码 */
	private void getVerificationCode(String phone) {
		// Asks the server to send a code, passing the user type, the number and the reason
		// updatephone; the reply is parsed into SMScode.
		SmartParams params = new SmartParams();
		params.put("usertype", m_application.getAppType());
		params.put("mobilephone", phone);	
		params.put("reason", "updatephone");
		String url = String.valueOf(m_application.getApisServerURL()).concat("/sms/smscode");
		m_smartclient.post(url, params, new SmartCallback<SMScode>() {
			public void onSuccess(int statusCode, SMScode result) {
				logger.error("Registered Success : " + statusCode + "," + result);
				// The code is stored only when the reply holds one; otherwise verificationCode
				// keeps whatever it held before.
				if (result.getData() != null && result.getData().getSmscode() != null) {
					Toast.makeText(ProfileBindMobilenumber.this, "验证码已通过短信方式发送到您手机，请注意查收", Toast.LENGTH_SHORT).show();
					verificationCode = result.getData().getSmscode();
				}
			}

			public void onFailure(int statusCode, String message) {
				logger.error("Registered failure : " + statusCode + "," + message);
				// Status 1006 produces no toast; every other failure shows the server's message.
				if (statusCode != 1006) {
					Toast.makeText(ProfileBindMobilenumber.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}, SMScode.class);
	}

}
