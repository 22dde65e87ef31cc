/*
 * Password change form. The click handler requires the old password to be non-empty and pass
 * PatternUtils.isValidPassword, the new one to do the same, and both new entries to match.
 * execute_chgpass MD5-hashes both passwords and runs lstn_chgpass through a ProviderConnector
 * task, whose preload, loading and render steps check the login and arguments, post the change to
 * the auth server, and report the result. task_chgpass is cancelled along with the logout task on
 * destroy and on cancel_loaddata.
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
import com.valvifen.android.resource.utility.PatternUtils;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CUserChgPassActivity extends CBaseFragmentActivity {
	private static final Logger	logger		= LoggerFactory.getLogger(CUserChgPassActivity.class);
	private TitleBar								_titlebar_;
	private CMessageToast 					_message_;
	private Button									bt_process;
	private EditText								et_password_old;
	private EditText								et_password_new1;
	private EditText								et_password_new2;
	
	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		logger.trace("prev");
		setStopLoadDataOnPause(true);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_user_chgpass;
	}

	@Override
	public void find() {
		_titlebar_ = (TitleBar)getView(R.id.title_bar);
		_message_ = new CMessageToast(_context_);
		et_password_old=(EditText)getView(R.id.et_password_old);
		et_password_new1=(EditText)getView(R.id.et_password_new1);
		et_password_new2=(EditText)getView(R.id.et_password_new2);
		bt_process=(Button)getView(R.id.bt_process);
	}

	@Override
	public void bind() {
		_titlebar_.setBtnLeftOnclickListener(listener);
		bt_process.setOnClickListener(listener);
	}

	@Override
	public void rend() {
		_titlebar_.setVisibility(View.VISIBLE, View.GONE);
		_titlebar_.setTitleText(R.string.user_setpsd);
		_titlebar_.setBtnLeftImage(R.mipmap.public_title_back);
	}

	@Override
	public void post() {
		
	}

	@Override
	public void _destroy() {
		super._destroy();
		_destroy_logout();
		destroy_chgpass();
	}

	@Override
	public void cancel_loaddata() {
		_destroy_logout();
		destroy_chgpass();
	}
	
	private View.OnClickListener	listener	= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				finish();
				break;
			case R.id.bt_process:
				String oldpass=et_password_old.getText().toString();
				String newpass1=et_password_new1.getText().toString();
				String newpass2=et_password_new2.getText().toString();
				// Each failed check shows a toast, selects that field's text and stops, so later
				// checks and the request run only after all earlier checks pass.
				if(StringUtils.IsEmpty(oldpass)||PatternUtils.isValidPassword(oldpass)==false){
					toast("请输入原密码");
					et_password_old.selectAll();
					return ;
				}
				if(StringUtils.IsEmpty(newpass1)||PatternUtils.isValidPassword(newpass1)==false){
					toast("请输入新密码");
					et_password_new1.selectAll();
					return ;
				}
				if(newpass1.equals(newpass2)==false){
					toast("密码输入不一致");
					et_password_new2.selectAll();
					return ;
				}
				execute_chgpass(oldpass,newpass1);
				break;
			}
		}
	};
	/**
	 * Holds the most recent change request so destroy_chgpass can cancel it; each new request
	 * replaces the reference.
	 */
	AsyncTask<Object, Void, Result>	task_chgpass;

	private Listener<Result> lstn_chgpass = new Listener<Result>() {
		private String oldpass;
		private String newpass;

		@Override
		public void preload(Object... params) throws ZuvException {
			if (mapp.getUser_2() == null)
				throw new ZuvException("用户尚未登录.", 20737);
			// Requires exactly the two values execute_chgpass passes: the old hash first, the new
			// hash second.
			if(params==null||params.length!=2){
				throw new ZuvException("参数错误.", 16);
			}
			oldpass=(String)params[0];
			newpass=(String)params[1];
		}

		@Override
		public Result loading() throws ZuvException {
			String _url = mapp.getAuthURL("/um/login/updatepwd");
			// A TreeMap iterates its keys in sorted order: newpassword, oldpassword, username.
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("username", mapp.getUser_2().getUserName());// 用户名
			_params.put("oldpassword", oldpass);// 原密码
			_params.put("newpassword", newpass);// 新密码
			ProviderCaller<Result> caller = mapp.getCaller();
			Result result = caller.post_json(_url, _params, Result.class);
			return result;
		}

		@Override
		public void render(Result result) {
			loading_hide();
			// A null result only hides the loading indicator.
			if (result != null) {
				// Logout happens only when the token is invalid and UserLogonShow() also returns
				// true; otherwise a token failure falls through to the isSuccess check, and its
				// description is shown.
				if (isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();
				} else if (result.isSuccess() == false) {
					message(result.getDescription());
				} else {
					toast("修改成功");
					finish();
				}
			}
		}
	};
	protected void execute_chgpass(String oldpass,String newpass) {
		// Both passwords are hashed with CodecUtils.md5 here, so the listener and the request only
		// ever carry the hashes.
		String oldpassMd5=CodecUtils.md5(oldpass);
		String newpassMd5=CodecUtils.md5(newpass);
		lstn_chgpass.setMessageView(_message_);
		task_chgpass = new ProviderConnector<Result>(_context_, lstn_chgpass).execute(oldpassMd5,newpassMd5);
	}
	protected void destroy_chgpass() {
		// cancel(true) allows the running request's thread to be interrupted; on a task that has
		// already finished it has no effect.
		if (task_chgpass != null)task_chgpass.cancel(true);
	}

}
