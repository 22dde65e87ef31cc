/*
 * Verifies an SMS code during recovery. It shows the number the code was sent to, compares the
 * typed code with the one passed in the Intent, and on a match opens UserFindPassResetActivity and
 * closes itself. A 60-second CountDownTimer, started in post, keeps the resend label disabled.
 * Tapping the label after that restarts the timer and posts a new SMS request, whose reply only
 * shows the server's message.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.lang.StringUtils;

import com.valvifen.android.common.event.EventFindPassSmsReq;
import com.valvifen.android.common.event.EventFindPassSmsRes;
import com.valvifen.android.resource.MyKidConfig;
import com.valvifen.android.resource.R;

import de.greenrobot.event.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 忘记密码验证短信码
 * 
 */
public class UserFindPassVerifyActivity extends UBaseActivity implements
		MyKidConfig {
	
	private static final Logger logger = LoggerFactory
			.getLogger(UserFindPassVerifyActivity.class);

	private EditText et_smscode;
	private TextView tv_timeout;
	private TextView tv_message;
	private Button btn_exec;
	
	private String m_mobile;
	private String m_smscode;

	/**
	 * The timer runs 60000 ms with a tick every 1000 ms. Integer division truncates the label, so
	 * 59400 ms left shows as 59.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000){
		@Override
		public void onTick(long millisUntilFinished) {
			// The label stays disabled during the countdown, so resend clicks are ignored until
			// onFinish enables it again.
			tv_timeout.setEnabled(false);
			tv_timeout.setText("重新发送验证码("+millisUntilFinished/1000+")");
		}

		@Override
		public void onFinish() {
			tv_timeout.setText("重新发送验证码");
			tv_timeout.setEnabled(true);
		}
	} ;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		logger.info("prev");
		this.init(R.layout.activity_userfindpass_verify);
		m_mobile=this.getIntent().getStringExtra("MOBILE");
		m_smscode=this.getIntent().getStringExtra("SMSCODE");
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
		btn_exec = (Button) findViewById(R.id.btn_findpass_execute);
		et_smscode = (EditText) findViewById(R.id.edit_findpass_smscode);
		tv_message = (TextView) findViewById(R.id.tv_findpass_message);
		tv_timeout = (TextView) findViewById(R.id.tv_findpass_timeout);
	}

	@Override
	public void bind() {
		logger.info("bind");
		et_smscode.addTextChangedListener(watcher);
		btn_exec.setOnClickListener(listener);
	}

	@Override
	public void rend() {
		logger.info("rend");
		 //设置标题
		this.setCenterTitle("找回密码");
		this.setLeftTitle("返回", this.listener);
		this.setLeftImage(R.drawable.ic_main_title_back, this.listener);
		tv_message.setText("验证码已发送至: "+m_mobile);
		tv_timeout.setText("重新发送验证码");
		tv_timeout.setOnClickListener(listener);
	}

	@Override
	public void post() {
		logger.info("post");
		this.timer.start();
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_bar_left_txt:
				finish();
				break;
			case R.id.btn_findpass_execute:
				proc_userfindpassverify();
				break;
			case R.id.tv_findpass_timeout:
				// The countdown is restarted before the new request is posted, so the label turns
				// disabled again right away.
				timer.start();
				EventBus.getDefault().post(new EventFindPassSmsReq(m_mobile));
				break;
			}
		}
	};
	
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String cur = et_smscode.getText().toString();
			// The button is enabled from 4 characters on: "123" leaves it disabled, and "1234"
			// enables it.
			btn_exec.setEnabled((cur!=null && cur.length() >= 4));
		}
	};

	private void proc_userfindpassverify() {
		String smscode = et_smscode.getText().toString();
		if (StringUtils.IsEmpty(smscode)) {
			Toast.makeText(UserFindPassVerifyActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
			return;
		}
		// The code is checked against m_smscode from the Intent; if that extra was missing,
		// m_smscode is null and equals returns false for any input.
		if (!smscode.equals(m_smscode)) {
			Toast.makeText(UserFindPassVerifyActivity.this, "验证码错误", Toast.LENGTH_LONG).show();
			return;
		}
		
		Intent intent = new Intent(this, UserFindPassResetActivity.class);
		intent.putExtra("MOBILE", m_mobile);
		intent.putExtra("SMSCODE", m_smscode);
		this.startActivity(intent);
		// Finishing here means going back from the reset screen skips this verification screen.
		this.finish();
	}

	/**
	 * 异步接收器
	 * 
	 * @param res
	 */
	public void onEventMainThread(EventFindPassSmsRes res) {
		int code = res.getResultCode();
		String msg = res.getResultMsg();
		logger.info("res : " + code);
		// The server's message is shown for every result code, and m_smscode is not changed by the
		// reply.
		Toast.makeText(getApplicationContext(), msg,0).show();
	}
}
