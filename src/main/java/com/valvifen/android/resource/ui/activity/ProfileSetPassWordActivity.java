/*
 * Sets a password for a mobile number that arrives, with an SMS code, in the launching Intent. The
 * user types the password twice. After local checks, the number, code, password and the app's user
 * type are posted to the third-party signup endpoint. On success, the returned user id, mobile
 * number, token and expiry are written into the application's shared User and token state, and the
 * password is kept as a hex MD5 digest. ContainerActivity is then opened. The Intent extras are
 * read in rend, so the confirm button relies on rend having run before it is pressed.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cc.zuv.utility.DigestCoder;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.persist.User;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.response.ThreadBindMobile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileSetPassWordActivity extends UBaseActivity implements
		IConfig {
	private static final Logger logger = LoggerFactory
			.getLogger(ProfileSetPassWordActivity.class);
	/**
	 * Built in prev from the application and used only for the signup POST.
	 */
	private SmartClient m_smartclient;
	private MyKidApplication m_application;

	private EditText et_setpassword;
	private EditText et_resetpassword;
	private Button bt_determine;

	/**
	 * Filled from Intent extras in rend, together with smscode. It stays null if the extra is
	 * absent and is sent as-is.
	 */
	private String mobilephone;
	private String smscode;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_setpassword);

		setCenterTitle(R.string.title_setpassword);
		// One listener serves both the title-bar back item and the confirm button, and tells them
		// apart by view id.
		setLeftImage(R.drawable.ic_main_title_back, onClickListener);
		m_application = (MyKidApplication) getApplication();
		m_smartclient = new SmartClient(m_application);
	}

	@Override
	public void find() {
		et_setpassword = (EditText) findViewById(R.id.et_setpassword);
		et_resetpassword = (EditText) findViewById(R.id.et_resetpassword);
		bt_determine = (Button) findViewById(R.id.bt_determine);
	}

	@Override
	public void bind() {
		bt_determine.setOnClickListener(onClickListener);
	}

	@Override
	public void rend() {
		getIntentData();
	}

	@Override
	public void destroy() {
	}

	@Override
	public void post() {
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_bar_left_txt:
				finish();
				break;
			case R.id.bt_determine:
				// Both inputs are trimmed before use, so surrounding spaces neither cause a
				// mismatch nor count toward the length.
				String password1 = et_setpassword.getText().toString().trim();
				String password2 = et_resetpassword.getText().toString().trim();
				
				// Mismatch is checked before length. "abc123" and "abc124" get the mismatch toast.
				// "abc" typed twice passes this check and then fails the six-character minimum. "
				// 12345 " trims to five characters and is rejected.
				if(!password1.equals(password2)){
					Toast.makeText(ProfileSetPassWordActivity.this, "两次输入密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
				}else{
					if(password1.equals("") || password1.length() < 6){
						Toast.makeText(ProfileSetPassWordActivity.this, "请输入至少6位数密码", Toast.LENGTH_SHORT).show();
					}else{
						// Passes the values captured in rend, not a fresh read of the Intent.
						verfication(mobilephone,smscode,password1);
					}
				}
				
				
				break;

			default:
				break;
			}
		}
	};

	private void getIntentData() {
		mobilephone = getIntent().getStringExtra("mobilephone");
		smscode = getIntent().getStringExtra("smscode");
	}
	
	private void verfication(String mobilephone,String smscode,final String password) {
		
		SmartParams params = new SmartParams();
		params.put("mobilephone", mobilephone);
		params.put("smscode", smscode);
		params.put("usertype", m_application.getAppType());
		params.put("password", password);
		
		// The endpoint path is appended to the API base URL the application provides.
		String url = m_application.getApisServerURL() + "/um/login/third/signup";
		m_smartclient.post(url, params, new SmartCallback<ThreadBindMobile>() {
			@Override
			public void onSuccess(int statusCode, ThreadBindMobile result) {
				// The success toast shows whenever onSuccess runs, but if data is null nothing is
				// stored and no navigation happens.
				Toast.makeText(ProfileSetPassWordActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
				// --> 过期时间，手机号，用户id，token
				if (result.getData() != null) {
					ThreadBindMobile.Data data = result.getData();
					long expiretime = data.getExpiretime();
					String mobilephone = data.getMobilephone();
					String userAccount = data.getUserid();
					String accesstoken = data.getAccesstoken();
					
					// Updates the application's User and then sets it back, so later readers see
					// the new account, mobile and password digest.
					User m_user = m_application.getUser_2();
					m_user.setUserAccount(userAccount);
					m_user.setUserMobile(mobilephone);
					// Stores the hex string of the MD5 digest of the trimmed password, not the
					// plain text.
					m_user.setUserEncpass(DigestCoder.getHexString(DigestCoder.Digest("MD5", password)));
					
					m_application.setToken(accesstoken, expiretime);
					m_application.setUser(m_user);
					
					Intent intent = new Intent(ProfileSetPassWordActivity.this, ContainerActivity.class);
					// Tells ContainerActivity which page to open. This activity is not finished,
					// so it stays on the back stack.
					intent.putExtra("pagePostion", 3);
					startActivity(intent);
				}
				
			}

			@Override
			public void onFailure(int statusCode, String message) {
				logger.error("bindMobile Failure : " + statusCode + "," + message);
				// Status 1006 is only logged; any other failure also shows the server's message.
				if (statusCode != 1006) {
					Toast.makeText(ProfileSetPassWordActivity.this, message, Toast.LENGTH_LONG).show();
				}
			}

		}, ThreadBindMobile.class);
	}
}
