/*
 * Asks the user to re-enter their password and checks it with the server through a
 * ProviderConnector task driven by `lstn_validatepass`. When the check succeeds, the change-phone
 * screen opens and this one closes. An invalid token can lead to logout instead, and a failed
 * check shows the server's description. The pending task is cancelled in both `_destroy` and
 * `cancel_loaddata`.
 */
package com.valvifen.android.resource.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;
import cc.zuv.utility.CodecUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.view.CMessageToast;
import com.valvifen.android.resource.ui.view.TitleBar;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class CUserValidatePassActivity extends CBaseCommonActivity  {

	private TitleBar	_titlebar_;
	private CMessageToast _message_;

	private EditText et_password;// 密码
	private Button bt_validate;// 验证密码
	
	@Override
	public void prev( Bundle savedInstanceState ) {
		super.prev(savedInstanceState);
	}
	
	@Override
	protected int layoutResourceId() {
		return R.layout.activity_user_validatepass;
	}

	@Override
	public void find() {
		_titlebar_ = (TitleBar)getView(R.id.title_bar);
		_message_ = new CMessageToast(_context_);
		
		et_password = (EditText) getView(R.id.et_password);
		bt_validate = (Button) getView(R.id.bt_validate);
	}

	@Override
	public void bind() {
		_titlebar_.setBtnLeftOnclickListener(listener);
		bt_validate.setOnClickListener(listener);
	}

	@Override
	public void rend() {
		_titlebar_.setVisibility(View.VISIBLE, View.GONE);
		_titlebar_.setTitleText(R.string.user_validate_password);
		_titlebar_.setBtnLeftImage(R.mipmap.public_title_back);
	}

	@Override
	public void post() {
		
	}

	@Override
	public void _destroy() {
		super._destroy();
		_destroy_logout();
		destroy_dalidatepass();
	}
	
	@Override
	public void cancel_loaddata() {
		_destroy_logout();
		destroy_dalidatepass();
	}

	/**
	 * Keeps the running request so destroy_dalidatepass can cancel it; stays null until the first
	 * validate tap.
	 */
	AsyncTask<Object,Void,Result> task_validatepass;
	protected void execute_validatepass( String userpass ) {
		lstn_validatepass.setMessageView(_message_);
		task_validatepass =  new ProviderConnector<Result>( _context_,lstn_validatepass).execute(userpass);		
	}
	protected void destroy_dalidatepass() {
		if( task_validatepass!=null ){
			task_validatepass.cancel(true);
		}
	}
	private Listener<Result>lstn_validatepass = new Listener<Result>(){
		// Set by preload from the single task argument and read by loading to build the
		// credentials.
		private String userpass;
		@Override
		public void preload(Object... params)throws ZuvException{
			// Fails with code 20737 when no user is stored, and with code 16 unless exactly one
			// parameter is passed.
			if( mapp.getUser_2()==null ){
				throw new ZuvException("用户尚未登录.",20737);
			}
			if( params==null||params.length!=1 ){
				throw new ZuvException("参数错误.",16);
			}
			userpass = (String)params[0];
		}
		@Override
		public Result loading()throws ZuvException{
			// credentials = md5(username:timestamp:md5(password)), so the plain password is never
			// put into the request. For user "amy" at timestamp 1000 it is md5("amy:1000:" +
			// md5(password)). The timestamp is sent alongside.
			long timestamp = new java.util.Date().getTime();
			String username = mapp.getUser_2().getUserName();
			String encpass = CodecUtils.md5(userpass);
			String credentials = CodecUtils.md5(username+":"+timestamp+":"+encpass);
			
			String _url = mapp.getAuthURL("/um/login/checkpwd");
			// A TreeMap keeps the parameter keys in alphabetical order.
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("username", username );
			_params.put("timestamp", timestamp );
			_params.put("credentials", credentials );
			
			ProviderCaller<Result> caller = mapp.getCaller();
			Result result = caller.post_json(_url, _params, Result.class);
			return result;
		}
		@Override
		public void render(Result result) {
			loading_hide();
			if( result==null )return;
			// UserLogonShow is called only for a token-invalid result, and logout runs only if it
			// returns true. Otherwise a failed result shows its description.
			if( isTokenInvalid(result) && UserLogonShow() ){
				_execute_logout();
			}else if( !result.isSuccess() ){
				message(result.getDescription());
			}else{
				// On success the change-phone screen opens and this screen finishes.
				UserChgPhoneShow();
				CUserValidatePassActivity.this.finish();
			}
		}
	};
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View _view_) {
			switch (_view_.getId()) {
			case R.id.title_left_btn:
				finish();
				break;
			case R.id.bt_validate:// 验证密码
				String password = et_password.getText().toString();
				// An empty entry selects the field and shows a toast, and no request is sent.
				if (StringUtils.IsEmpty(password)) {
					et_password.selectAll();
					toast("请输入密码");
				} else {
					execute_validatepass(password);
				}
				break;
			}
		}
	};
	
}
