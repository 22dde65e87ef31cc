/*
 * Lets a signed-in user change their password. A single TextWatcher on the three fields sets a
 * flag on any edit and makes the confirm button clickable only while all three fields are
 * non-empty. On click, the handler checks that both new entries are 6 to 16 characters long, that
 * they match, and that the MD5 hex of the entered old password equals the cached user's stored
 * value. It then passes both MD5 hex strings to changePassword, which either updates the cached
 * User directly in debug mode or posts them to the auth server and updates the cached User on
 * success.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cc.zuv.utility.DigestCoder;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.event.EventUserChgPassRes;
import com.valvifen.android.common.persist.User;
import com.valvifen.android.common.response.Result;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.MyKidConfig;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.util.UIProgressUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 类描述：修改密码
 * 
 */
public class ProfilePasswordSetupActivity extends UBaseActivity implements
		MyKidConfig, IConfig {

	private final static Logger logger = LoggerFactory
			.getLogger(ProfilePasswordSetupActivity.class);
	/**
	 * Keeps a reference to this activity so the anonymous listener and callback can build toasts
	 * and intents.
	 */
	private Context context = this;

	private MyKidApplication m_application;
	private SmartClient m_smartclient;

	private EditText et_nowpassword_changepassword;
	private EditText et_newpassword_changepassword;
	private EditText et_repeatinput_changepassword;
	private Button bt_determine_changepassword;

	/**
	 * Stays false until the first text change, and the confirm click does nothing before then;
	 * once set to true it is never reset.
	 */
	private boolean state = false;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.init(R.layout.activity_changepassword);
		m_application = (MyKidApplication) getApplication();
		// This client is used only by changePassword for the non-debug request.
		m_smartclient = new SmartClient(m_application);

		this.setCenterTitle(R.string.changepassword);
		this.setLeftImage(R.drawable.ic_main_title_back, listener);

	}

	@Override
	public void find() {
		et_nowpassword_changepassword = (EditText) this
				.findViewById(R.id.et_nowpassword_changepassword);
		et_newpassword_changepassword = (EditText) this
				.findViewById(R.id.et_newpassword_changepassword);
		et_repeatinput_changepassword = (EditText) this
				.findViewById(R.id.et_repeatinput_changepassword);
		bt_determine_changepassword = (Button) this
				.findViewById(R.id.bt_determine_changepassword);

	}

	@Override
	public void bind() {
		// One watcher can serve all three fields because each change re-checks all of them,
		// whichever field fired.
		CPTextWatcher cpTextWatcher = new CPTextWatcher();
		et_nowpassword_changepassword.addTextChangedListener(cpTextWatcher);
		et_repeatinput_changepassword.addTextChangedListener(cpTextWatcher);
		et_newpassword_changepassword.addTextChangedListener(cpTextWatcher);
		et_repeatinput_changepassword.addTextChangedListener(cpTextWatcher);
		bt_determine_changepassword.setOnClickListener(listener);
	}

	@Override
	public void destroy() {

	}

	@Override
	public void post() {

	}

	@Override
	public void rend() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking uses the simple class name as the page name, and it is paired with the end
		// call in onPause.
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

			case R.id.bt_determine_changepassword:
				if (state) {
					String oldpass = et_nowpassword_changepassword.getText()
							.toString();
					String newpass1 = et_newpassword_changepassword.getText()
							.toString();
					String newpass2 = et_repeatinput_changepassword.getText()
							.toString();

					// The entered old password is MD5-hashed and hex-encoded before it is compared
					// with getUserEncpass, so the stored value is expected in the same form.
					String myoldpass = DigestCoder.getHexString(DigestCoder
							.Digest("MD5", oldpass));

					User user = m_application.getUser_2();
					
					String myoldpass1;
					// With no cached user the click does nothing at all: no toast and no request.
					if(user != null){
						myoldpass1 = user.getUserEncpass();
						// Length is checked before matching, so a 5-character entry paired with a
						// different 6-character entry gets the length toast, not the mismatch
						// toast.
						if (newpass1.length() < 6 || newpass2.length() < 6) {
							Toast.makeText(context, "请确认密码长度不小于6位",
									Toast.LENGTH_LONG).show();
						} else if (newpass1.length() > 16
								|| newpass2.length() > 16) {
							Toast.makeText(context, "请确认密码长度不大于16位",
									Toast.LENGTH_LONG).show();
						} else {
							if (newpass1.equals(newpass2) == false) {
								Toast.makeText(context, "两次输入密码不一致",
										Toast.LENGTH_LONG).show();
							} else {
								if (myoldpass.equals(myoldpass1) == false) {
									Toast.makeText(context, "原有密码错误",
											Toast.LENGTH_LONG).show();
								} else {
									

			                 		//修改密码
									UIProgressUtil.showProgress(context);
									 String mynewpass = DigestCoder.getHexString(DigestCoder
												.Digest("MD5", newpass1));
									 
			                 			   // Both arguments are MD5 hex strings, never plain text.
			                 			   changePassword(myoldpass,mynewpass);
								}
							}
						}
					}
				}
				break;
			}
		}
	};

	 private void changePassword(String oldpass,final String newpass) {

	        // Debug mode never reaches the network. It checks the old hash against the cached user
	        // again; on a match it stores the new hash through setUser, and on a mismatch it posts
	        // EventUserChgPassRes with code 0 instead of showing a toast.
	        if (m_application.isDebugMode()) {
	        	
	            User user = m_application.getUser_2();
	            if (user == null) {
	            	
	            	UIProgressUtil.cancelProgress();
					Toast.makeText(context, "用户尚未登录,不能修改密码", Toast.LENGTH_LONG)
							.show();
	            } else {
	            	
	            	if (oldpass.equals(user.getUserEncpass()) == false) {
	            		
						UIProgressUtil.cancelProgress();
	    	                EventBus.getDefault().post(
	    	                        new EventUserChgPassRes(0, "原有密码错误"));
					}else{
						
						UIProgressUtil.cancelProgress();
	                user.setUserEncpass(newpass);
	                m_application.setUser(user);

		            Toast.makeText(context, "密码修改成功", Toast.LENGTH_LONG)
					.show();
					}
	            }
	            // Without this return, debug mode would also send the server request below.
	            return;
	        }
		   SmartParams params = new SmartParams();
	       // The request carries the account name and the old and new MD5 hex strings.
	       params.put("username", m_application.getUserAccount());
	       params.put("oldpassword", oldpass);
	       params.put("newpassword", newpass);
	       
	       String url = m_application.getAuthServerURL() + "/um/login/updatepwd";
	       m_smartclient.post(url, params, new SmartCallback<Result>() {

	           @Override
	           public void onSuccess(int statusCode, Result result) {
	               // The cached User gets the new hash, so later old-password checks on this
	               // screen compare against it; the app then opens ContainerActivity with
	               // pagePostion set to 3.
	               User user = m_application.getUser_2();
	               user.setUserEncpass(newpass);
	               m_application.setUser(user);
	               
		            Toast.makeText(context, "密码修改成功", Toast.LENGTH_LONG)
					.show();

				  Intent intent= new Intent(context, ContainerActivity.class);
				  intent.putExtra("pagePostion", 3);
				  startActivity(intent);


	           }

	           @Override
	           public void onFailure(int statusCode, String message) {
	               UIProgressUtil.cancelProgress();
	               logger.error("User change password failure : " + statusCode + "," + message);

	               // Status 1006 is only logged, and every other failure shows the server's
	               // message.
	               if (statusCode != 1006) {
	                   Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	               }
	           }

	       }, Result.class);
	    }

	/**
	 * Clickable with the red selector background only when all three fields are non-empty;
	 * otherwise the button is grey and not clickable.
	 */
	private void listeningInputState() {
		if (TextUtils.isEmpty(et_nowpassword_changepassword.getText())
				|| TextUtils.isEmpty(et_newpassword_changepassword.getText())
				|| TextUtils.isEmpty(et_repeatinput_changepassword.getText())) {
			bt_determine_changepassword.setClickable(false);
			bt_determine_changepassword
					.setBackgroundResource(R.drawable.button_all_greybg);
		} else {
			bt_determine_changepassword.setClickable(true);
			bt_determine_changepassword
					.setBackgroundResource(R.drawable.selector_button_all_redbg);
		}
	}

	class CPTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// The button is disabled before every edit, and afterTextChanged then re-evaluates all
			// fields, so its final state always matches the new contents.
			bt_determine_changepassword.setClickable(false);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			state = true;
			listeningInputState();
		}
	}

}
