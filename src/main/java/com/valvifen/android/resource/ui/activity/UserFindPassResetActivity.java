/*
 * Performs the last step of recovery: it takes the phone number and SMS code from the launching
 * Intent, checks the two password fields, and posts a change-password-by-SMS request on the
 * EventBus with a progress indicator shown. The reply event hides the indicator, then either
 * returns to UserLogonActivity or shows an error dialog with the server's message. Replies are
 * only delivered between registration in prev and unregistration in destroy.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cc.zuv.lang.StringUtils;

import com.valvifen.android.common.event.EventUserChgPassBySmsReq;
import com.valvifen.android.common.event.EventUserChgPassBySmsRes;
import com.valvifen.android.resource.MyKidConfig;
import com.valvifen.android.resource.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 进入本页面 一定要提交短信验证
 * 
 */
public class UserFindPassResetActivity extends UBaseActivity implements
		MyKidConfig {

	private static final Logger logger = LoggerFactory
			.getLogger(UserFindPassResetActivity.class);

	private EditText et_pass1;
	private EditText et_pass2;
	private Button btn_exec;
	private String m_mobile;
	private String m_smscode;
	

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		logger.info("prev");
		this.init(R.layout.activity_userinitpass);
		EventBus.getDefault().register(this);
		// Both extras are set by the activities that start this one; getStringExtra returns null
		// when a key is missing, and that null would be sent unchanged in the request.
		m_mobile=this.getIntent().getStringExtra("MOBILE");
		m_smscode=this.getIntent().getStringExtra("SMSCODE");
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
		// btn_exec is assigned in find, so find must have run before this.
		btn_exec.setOnClickListener(this.listener);
	}

	@Override
	public void rend() {
		logger.info("rend");
		 //设置标题
		this.setCenterTitle(this.getString(R.string.title_setpassword));
		// this.listener is a field initializer, so it already exists when bind and rend pass it
		// on.
		this.setLeftImage(R.drawable.ic_main_title_back, this.listener);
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
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_bar_left_txt:
				finish();
				break;
			case R.id.btn_initpass_execute:
				proc_userinitpass();
				break;
			}
		}
	};

	/**
	 * The checks run in a fixed order (empty, shorter than 6, longer than 16, mismatch), and the
	 * first failure shows a long toast and returns without posting. For example, "abc12" typed
	 * twice fails the 6-character rule, and a 17-character password fails the 16-character rule.
	 */
	private void proc_userinitpass() {
		String pass1 = et_pass1.getText().toString();
		String pass2 = et_pass2.getText().toString();
		if (StringUtils.IsEmpty(pass1) || StringUtils.IsEmpty(pass2)) {
			Toast.makeText(UserFindPassResetActivity.this, "请确认密码输入正确", Toast.LENGTH_LONG).show();

			return;
		}

		if (pass1.length() < 6 || pass2.length() < 6) {
			Toast.makeText(UserFindPassResetActivity.this, "请确认密码长度不小于6位", Toast.LENGTH_LONG).show();

			return;
		}
		if (pass1.length() > 16 || pass2.length() > 16) {
			Toast.makeText(UserFindPassResetActivity.this, "请确认密码长度不大于16位", Toast.LENGTH_LONG).show();
			
			return;
		}
		// The comparison is exact and case-sensitive, so "Abc123" and "abc123" are rejected as
		// different.
		if (!pass1.equals(pass2)) {
			Toast.makeText(UserFindPassResetActivity.this, "2次输入密码不一致", Toast.LENGTH_LONG).show();
			
			return;
		}
		
		// The indicator stays up until onEventMainThread receives the reply.
		this.showProgress(true);
		EventBus.getDefault().post(
				new EventUserChgPassBySmsReq(m_mobile,m_smscode, pass1));
	}
	
	/**
	 * 异步接收器
	 * 
	 * @param res
	 */
	public void onEventMainThread(EventUserChgPassBySmsRes res) {
		// The indicator is hidden before the result is checked, so both the success path and the
		// failure path clear it.
		this.showProgress(false);
		int code = res.getResultCode();
		String msg = res.getResultMsg();
		logger.info("res : " + code);
		
		if (code==1) {
			Toast.makeText(getApplicationContext(), "修改成功", 0).show();
			Intent intent = new Intent(this, UserLogonActivity.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, if a login screen is already in the task, the
			// activities above it are closed, this one included.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			new AlertDialog.Builder(UserFindPassResetActivity.this)
					.setIcon(getResources().getDrawable(R.drawable.ic_logon_error))
					.setTitle("修改失败").setMessage(msg).create().show();
		}
		
	} 
	

}
