/*
 * Sets a new password for the user held by the application. It checks the two fields with the same
 * 6-to-16-character and must-match rules as the reset screen, then posts a change-password request
 * on the EventBus. That request carries the user's stored encoded password as the old one. The
 * reply hides the progress indicator and shows a success toast or an error dialog, and this screen
 * stays open either way.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cc.zuv.lang.StringUtils;

import com.valvifen.android.common.event.EventUserChgPassReq;
import com.valvifen.android.common.event.EventUserChgPassRes;
import com.valvifen.android.common.persist.User;
import com.valvifen.android.resource.MyKidConfig;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;

import de.greenrobot.event.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserInitPassActivity extends UBaseActivity implements
		MyKidConfig {

	private static final Logger logger = LoggerFactory
			.getLogger(UserInitPassActivity.class);

	private Button btn_exec;
	private EditText et_pass1;
	private EditText et_pass2;

	private User m_user;
	private MyKidApplication m_application;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		logger.info("prev");
		this.init(R.layout.activity_userinitpass);
		EventBus.getDefault().register(this);
		m_application = (MyKidApplication) this.getApplication();
		// proc_userinitpass dereferences m_user, so this screen expects getUser_2 to return a user
		// by the time the button is pressed.
		m_user = m_application.getUser_2();
	}

	@Override
	public void destroy() {
		logger.info("destroy");
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void find() {
		logger.info("find");
		btn_exec = (Button) findViewById(R.id.btn_initpass_execute);
		et_pass1 = (EditText) findViewById(R.id.edit_initpass_pass1);
		et_pass2 = (EditText) findViewById(R.id.edit_initpass_pass2);
	}

	@Override
	public void bind() {
		logger.info("bind");
		btn_exec.setOnClickListener(this.listener);
	}

	@Override
	public void rend() {
		logger.info("rend");
		 //设置标题
		this.setCenterTitle("设置新密码");
	}

	@Override
	public void post() {
		logger.info("post");
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_initpass_execute:
				proc_userinitpass();
				break;
			}
		}
	};

	/**
	 * Each failed check shows a long toast and returns before anything is posted; for example,
	 * "12345" fails the minimum-length rule.
	 */
	private void proc_userinitpass() {
		String pass1 = et_pass1.getText().toString();
		String pass2 = et_pass2.getText().toString();
		if (StringUtils.IsEmpty(pass1) || StringUtils.IsEmpty(pass2)) {
			Toast.makeText(UserInitPassActivity.this, "请确认密码输入正确", Toast.LENGTH_LONG).show();

			return;
		}

		if (pass1.length() < 6 || pass2.length() < 6) {
			Toast.makeText(UserInitPassActivity.this, "请确认密码长度不小于6位", Toast.LENGTH_LONG).show();

			return;
		}
		if (pass1.length() > 16 || pass2.length() > 16) {
			Toast.makeText(UserInitPassActivity.this, "请确认密码长度不大于16位", Toast.LENGTH_LONG).show();
			
			return;
		}
		if (!pass1.equals(pass2)) {
			Toast.makeText(UserInitPassActivity.this, "2次输入密码不一致", Toast.LENGTH_LONG).show();
			
			return;
		}
		
		// The old password comes from the stored user record, not from anything the user typed.
		String oldpass=m_user.getUserEncpass();
		this.showProgress(true);
		EventBus.getDefault().post(
				new EventUserChgPassReq(oldpass, pass1));
	}
	
	/**
	 * 异步接收器
	 * 
	 * @param res
	 */
	public void onEventMainThread(EventUserChgPassRes res) {
		this.showProgress(false);
		int code = res.getResultCode();
		String msg = res.getResultMsg();
		logger.info("res : " + code);
		
		// A result code of 1 is success; the screen stays open and only a short toast is shown.
		if (code==1) {
			Toast.makeText(getApplicationContext(), "修改成功", 0).show();
		} else {
			new AlertDialog.Builder(UserInitPassActivity.this)
					.setIcon(getResources().getDrawable(R.drawable.ic_logon_error))
					.setTitle("修改失败").setMessage(msg).create().show();
		}
		
	} 
	

}
