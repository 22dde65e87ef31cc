/*
 * Collects and confirms a new password for the phone number and SMS code handed over by
 * CUserInitPhoneActivity, then posts all three with the logged-in user's name to the
 * "/um/login/third/signup" endpoint. A click on the process button checks the extras and both
 * password fields, then starts the request through execute_third_register. The request runs in
 * lstn_third_signup's preload, loading and render steps. On success the cached user gets the new
 * mobile number, CUserSettingActivity is asked to re-render and this page closes.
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

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.UIRendEvent;
import com.valvifen.android.resource.persist.User;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.view.CMessageToast;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.PatternUtils;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 第三方注册
 * 
 * @FileName CUserInitPassActivity.java
 *
 */
public class CUserInitPassActivity extends CBaseCommonActivity {
	private final static Logger logger = LoggerFactory.getLogger(CUserInitPassActivity.class);
	private TitleBar _titlebar_;
	private CMessageToast _message_;
	private EditText et_password1;
	private EditText et_password2;
	private Button bt_process;
	/**
	 * Phone number and SMS code from the launching intent; both must be non-empty before any
	 * request is sent.
	 */
	private String _phonenum_;
	private String _smscode_;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		logger.trace("prev");
		// The extra keys match the ones CUserInitPhoneActivity puts, so renaming one side breaks
		// the hand-over.
		this._phonenum_ = getIntent().getStringExtra("phonenum");
		this._smscode_ = getIntent().getStringExtra("smscode");
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_user_registerpass;
	}

	@Override
	public void find() {
		this._titlebar_ = (TitleBar) this.getView(R.id.title_bar);
		this._message_ = new CMessageToast(_context_);

		this.et_password1 = (EditText) this.getView(R.id.et_setpsd_password1);
		this.et_password2 = (EditText) this.getView(R.id.et_setpsd_password2);
		this.bt_process = (Button) this.getView(R.id.bt_process);
	}

	@Override
	public void bind() {
		_titlebar_.setBtnLeftOnclickListener(listener);
		bt_process.setOnClickListener(listener);
	}

	@Override
	public void rend() {
		this._titlebar_.setVisibility(View.VISIBLE, View.GONE);
		this._titlebar_.setTitleText(R.string.user_setpsd);
		this._titlebar_.setBtnLeftImage(R.mipmap.public_title_back);
	}

	@Override
	public void post() {
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				finish();
				break;
			case R.id.bt_process:
				// Missing extras mean the page was opened without going through the phone step, so
				// it closes instead of asking for a password.
				if (StringUtils.IsEmpty(_phonenum_) || StringUtils.IsEmpty(_smscode_)) {
					toast("非法调用");
					finish();
					break;
				}
				String pass1 = et_password1.getText().toString();
				String pass2 = et_password2.getText().toString();
				if (StringUtils.IsEmpty(pass1) || !PatternUtils.isValidPassword(pass1)) {
					toast("请输入合法的密码");
					et_password1.selectAll();
					break;
				}
				// pass2 is only compared after pass1 has passed validation, so an empty or
				// different pass2 fails here and needs no check of its own.
				if (!pass1.equals(pass2)) {
					toast("密码不一致");
					et_password2.selectAll();
					break;
				}
				execute_third_register(_phonenum_, _smscode_, pass1);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void _destroy() {
		super._destroy();
		this._destroy_logout();
		this.destroy_third_register();
	}

	@Override
	public void cancel_loaddata() {
		// Cancels both the logout work and the signup task, so a pending response cannot render
		// into a page that is stopping.
		this._destroy_logout();
		this.destroy_third_register();
	}

	private Listener<Result> lstn_third_signup = new Listener<Result>() {
		private String mobilephone;
		private String smscode;
		private String userpass;

		@Override
		public void preload(Object... params) throws ZuvException {
			if (mapp.getUser_2() == null)
				throw new ZuvException("用户尚未登录.", 20737);
			// The three arguments arrive in the order execute_third_register passes them: mobile
			// phone, SMS code, password.
			if (params == null || params.length != 3) {
				throw new ZuvException("参数错误.", 16);
			}
			this.mobilephone = (String) params[0];
			this.smscode = (String) params[1];
			this.userpass = (String) params[2];
		}

		@Override
		public Result loading() throws ZuvException {
			String _url = mapp.getAuthURL("/um/login/third/signup");
			Map<String, Object> _params = new TreeMap<String, Object>();
			// preload has already rejected a missing user, so getUser_2() is non-null here unless
			// it changed in between.
			_params.put("username", mapp.getUser_2().getUserName());
			_params.put("usertype", mapp.PropertyLoad("router.usertype"));
			_params.put("mobilephone", this.mobilephone);
			_params.put("smscode", this.smscode);
			_params.put("password", this.userpass);
			ProviderCaller<Result> caller = mapp.getCaller();
			return caller.post_json(_url, _params, Result.class);
		}

		@Override
		public void render(Result result) {
			loading_hide();
			// A null result only hides the loading indicator and keeps the page open.
			if (result != null) {
				// An invalid token leads to logout only when UserLogonShow() also returns true;
				// otherwise handling falls through to the success check.
				if (this.isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();
					return;
				}
				if (!result.isSuccess()) {
					message(result.getDescription());
					return;
				}
				message("绑定手机号码成功");
				// The cached user is updated with the number sent in the request, not a value read
				// back from the result.
				User user = mapp.getUser_2();
				user.setMobilePhone(this.mobilephone);
				mapp.setUser(user);
				postEvent(new UIRendEvent(CUserSettingActivity.class));
				CUserInitPassActivity.this.finish();
			}
		}
	};

	AsyncTask<Object, Void, Result> task_third_signup;

	protected void execute_third_register(String mobilephone, String smscode, String userpass) {
		// The message view must be set before execute so that the listener has somewhere to show
		// its messages.
		lstn_third_signup.setMessageView(_message_);
		task_third_signup = new ProviderConnector<Result>(_context_, lstn_third_signup).execute(mobilephone, smscode,
				userpass);
	}

	protected void destroy_third_register() {
		// Cancelling with true also interrupts a request that is already running; a null task
		// means no request was ever started.
		if (task_third_signup != null)
			task_third_signup.cancel(true);
	}
}
