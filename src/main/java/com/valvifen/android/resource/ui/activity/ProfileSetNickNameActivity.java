/*
 * Edits the user's nickname. rend limits the ClearEditText to 15 characters and pre-fills it with
 * the cached nickname, with the cursor at the end. The title bar's save text reads the field,
 * rejects empty input, and otherwise calls setNickNmae, which posts the name to the auth server's
 * user resource. On success the cached User is updated, the name is returned to the caller as a
 * RESULT_OK extra, and the screen finishes.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cc.zuv.android.wspace.widget.clearedittext.ClearEditText;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.persist.User;
import com.valvifen.android.common.response.Result;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.util.UIProgressUtil;
import com.umeng.analytics.MobclickAgent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 我的资料-昵称设置
 */

public class ProfileSetNickNameActivity extends UBaseActivity implements IConfig{
	
	/*变量区*/
	private final static Logger logger = LoggerFactory.getLogger(ProfileSetNickNameActivity.class);
	 
	/**
	 * Used both for the input length filter and to clamp the cursor position in rend.
	 */
	private static final int NICKNAME_EDITTEXT_MAXLENGTH = 15;//昵称editText最大长度
	
	private MyKidApplication m_application;
	private SmartClient m_smartclient;
	/**
	 * Set when save is clicked and read later by the success callback, so it holds the text from
	 * the most recent save click.
	 */
	private String nickname;
	
	/*UI样式控件定义区*/
	private ClearEditText et_nickname;//输入框
	
	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_profilesetnickname);
		this.setCenterTitle(R.string.setting_nickname);
		this.setLeftImage(R.drawable.ic_main_title_back, listener);
		this.setRightTitle(this.getString(R.string.save), listener);
		m_application = (MyKidApplication) getApplication();
		 m_smartclient = new SmartClient(m_application);
	}

	@Override
	public void find() {
		et_nickname = (ClearEditText) findViewById(R.id.et_nickname);
	}

	@Override
	public void bind() {
		
	}

	@Override
	public void rend() {
		// The filter is set before setText, so a longer stored nickname is cut to 15 characters.
		// The selection is clamped to match: a 20-character name gets cursor position 15, because
		// selecting past the end of the text throws.
		InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(NICKNAME_EDITTEXT_MAXLENGTH) }; 
		et_nickname.setFilters(filters);
		User user = m_application.getUser_2();
		// If there is no cached user or nickname, the field is left empty.
		if (user != null && user.getUserNickName() != null){
			String userNickName = user.getUserNickName();
			et_nickname.setText(userNickName);
			et_nickname.setSelection((userNickName.length() <= NICKNAME_EDITTEXT_MAXLENGTH)?userNickName.length():NICKNAME_EDITTEXT_MAXLENGTH);	
		}
	}

	@Override
	public void destroy() {
		
	}

	@Override
	public void post() {
		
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
			case R.id.main_title_bar_right_txt:
				nickname = et_nickname.getText().toString();
				// isEmpty rejects only zero-length text, so a name made only of spaces is still
				// sent.
				if(TextUtils.isEmpty(nickname)){
					Toast.makeText(ProfileSetNickNameActivity.this,"昵称不能为空",Toast.LENGTH_SHORT).show();
				}else{
					setNickNmae();	
				}				
				break;
			}
			
		}
	};
	
	 private void setNickNmae() {
		 
		   SmartParams params = new SmartParams();
	       params.put("nickname", nickname);
	       
	       // The target is the current user's resource, built from the auth server base URL and
	       // the user id.
	       String url = m_application.getAuthServerURL() + "/um/users/" + m_application.getUserId_2();
	       m_smartclient.post(url, params, new SmartCallback<Result>() {

	           @Override
	           public void onSuccess(int statusCode, Result result) {
	               User user = m_application.getUser_2();
	               // The cached User is updated so that other screens reading getUser_2 see the
	               // new name.
	               user.setUserNickName(nickname);
	               m_application.setUser(user);
	               
	               Toast.makeText(ProfileSetNickNameActivity.this,"昵称修改成功",Toast.LENGTH_LONG).show();
	               
	               // The caller receives the saved name under the "nickname" key together with
	               // RESULT_OK.
	               Intent intent = new Intent();
	               intent.putExtra("nickname", nickname);
	               setResult(RESULT_OK, intent);
	               finish();

	           }

	           @Override
	           public void onFailure(int statusCode, String message) {
	        	   UIProgressUtil.cancelProgress();
	               logger.error("User change nickname failure : " + statusCode + "," + message);
	               
	               // Status 1006 is only logged, and every other failure shows the server's
	               // message.
	               if (statusCode != 1006) {
	                   Toast.makeText(ProfileSetNickNameActivity.this, message, Toast.LENGTH_LONG).show();
	               }
	           }

	       }, Result.class);
	    }

}
