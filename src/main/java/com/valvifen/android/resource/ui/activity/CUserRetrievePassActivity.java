/*
 * Password reset screen: reuses the sign-up password layout, takes the phone number and SMS code
 * from the launching intent, and checks the two password fields the same way the sign-up step
 * does. It then sends a reset request in the background. execute_resetpass hashes the new password
 * with CodecUtils.md5 and hands the values to lstn_resetpass through a ProviderConnector. On
 * success the user is sent to the login screen and this one closes.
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

public class CUserRetrievePassActivity extends CBaseCommonActivity {

	private final static Logger logger = LoggerFactory.getLogger(CUserRetrievePassActivity.class);

	private String _phonenum_ = null;
	private String _smscode_ = null;

	private TitleBar _titlebar_;
	private CMessageToast _message_;

	private EditText et_password1;
	private EditText et_password2;
	private Button bt_process;

	// -------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		logger.trace("prev");

		_phonenum_ = this.getIntent().getStringExtra("phonenum");
		_smscode_ = this.getIntent().getStringExtra("smscode");

	}

	@Override
	protected int layoutResourceId() {
		// Same layout as the sign-up password step, with only the title set in rend differing, so
		// the view ids in find must stay in step with that shared layout.
		return R.layout.activity_user_registerpass;
	}

	@Override
	public void find() {
		this._titlebar_ = getView(R.id.title_bar);
		_message_ = new CMessageToast(_context_);

		et_password1 = getView(R.id.et_setpsd_password1);
		et_password2 = getView(R.id.et_setpsd_password2);
		bt_process = getView(R.id.bt_process);
	}

	@Override
	public void bind() {
		_titlebar_.setBtnLeftOnclickListener(listener);
		bt_process.setOnClickListener(listener);
	}

	@Override
	public void rend() {
		_titlebar_.setVisibility(View.VISIBLE, View.GONE);
		_titlebar_.setTitleText(R.string.label_title_user_getpass);
		_titlebar_.setBtnLeftImage(R.mipmap.public_title_back);
	}

	@Override
	public void post() {
	}

	@Override
	public void _destroy() {
		super._destroy();
		this.destroy_resetpass();
	}

	@Override
	public void cancel_loaddata() {
		this.destroy_resetpass();
	}

	// -------------------------------------------------------------------------------------------------------------------------------
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.bt_process:
				// Without both intent extras no request can be built, so the screen closes instead
				// of waiting for input.
				if (StringUtils.IsEmpty(_phonenum_) || StringUtils.IsEmpty(_smscode_)) {
					toast("非法调用");
					CUserRetrievePassActivity.this.finish();
					return;
				}
				String password1 = et_password1.getText().toString();
				String password2 = et_password2.getText().toString();
				// Same password rule and mismatch check as sign-up: two valid but different
				// entries select the second field and stop.
				if (StringUtils.IsEmpty(password1) || !PatternUtils.isValidPassword(password1)) {
					toast("请输入合法的密码");
					et_password1.selectAll();
					return;
				}
				if (!password1.equals(password2)) {
					toast("密码不一致");
					et_password2.selectAll();
					return;
				}
				// Passes the plain text; hashing happens in execute_resetpass.
				execute_resetpass(_phonenum_, _smscode_, password1);
				break;

			case R.id.title_left_btn:
				CUserRetrievePassActivity.this.finish();
				break;
			}

		}
	};

	AsyncTask<Object, Void, Result> task_resetpass;
	private Listener<Result> lstn_resetpass = new Listener<Result>() {

		private String mobilephone;
		private String smscode;
		private String newpass;

		@Override
		public void preload(Object... params) throws ZuvException {
			// Checked before the parameters, so the request is refused when mapp holds no user,
			// even if all three values are present.
			if (mapp.getUser_2() == null)
				throw new ZuvException("用户尚未登录.", 20737);
			// Expects phone, code and the already hashed password, in that order.
			if (params == null || params.length != 3)
				throw new ZuvException("参数错误.", 16);
			mobilephone = (String) params[0];
			smscode = (String) params[1];
			newpass = (String) params[2];
		}

		@Override
		public Result loading() throws ZuvException {
			String _url = mapp.getAuthURL("/um/login/resetpwd");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("usertype", mapp.PropertyLoad("router.usertype"));
			_params.put("mobilephone", mobilephone);
			_params.put("smscode", smscode);
			// The value sent as newpassword is the md5 digest produced in execute_resetpass, not
			// the typed text.
			_params.put("newpassword", newpass);
			ProviderCaller<Result> caller = mapp.getCaller();
			return caller.post_json(_url, _params, Result.class);
		}

		@Override
		public void render(Result result) {
			loading_hide();
			if (result == null)
				return;
			// Any non-null successful Result counts; unlike sign-up, no data payload is read.
			if (!result.isSuccess()) {
				this.message(result.getDescription());
			} else {
				message("密码修改成功, 请使用新密码登录");
				// Opens the login screen before finishing, so the user lands there to sign in with
				// the new password.
				UserLogonShow();
				CUserRetrievePassActivity.this.finish();
			}
		}

	};

	protected void execute_resetpass(String mobilephone, String smscode, String newpass) {
		// The parameter is overwritten with its digest, so the plain password never reaches the
		// listener.
		newpass = CodecUtils.md5(newpass);
		lstn_resetpass.setMessageView(_message_);
		task_resetpass = new ProviderConnector<Result>(_context_, lstn_resetpass)
				.execute(new Object[] { mobilephone, smscode, newpass });
	}

	/**
	 * Null until the first reset request; cancel(true) allows a running request to be interrupted.
	 */
	protected void destroy_resetpass() {
		if (task_resetpass != null)
			task_resetpass.cancel(true);
	}

}
