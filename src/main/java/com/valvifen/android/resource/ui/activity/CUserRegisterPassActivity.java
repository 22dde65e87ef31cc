/*
 * Second step of sign-up: takes the phone number and SMS code from the launching intent, checks
 * the two password fields, and posts a sign-up request in the background. The click listener
 * validates input and calls execute_register, which hands the three values to lstn_register
 * through a ProviderConnector task. That listener builds the request. On success it stores the
 * token and a User in mapp, posts a UserLogonedEvent and closes the screen. task_register is the
 * only handle to the running request, so _destroy and cancel_loaddata cancel it through that
 * field.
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
import com.valvifen.android.resource.event.UserLogonedEvent;
import com.valvifen.android.resource.persist.User;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.result.AccountLoginSigninResult;
import com.valvifen.android.resource.ui.view.CMessageToast;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.DeviceUtils;
import com.valvifen.android.resource.utility.PatternUtils;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CUserRegisterPassActivity extends CBaseCommonActivity {

	private final static Logger logger = LoggerFactory.getLogger(CUserRegisterPassActivity.class);

	/**
	 * Both values are null when the launching intent lacks the extras; the process button then
	 * refuses to continue and closes the screen.
	 */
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

		// Read once here, so the keys must match the ones the previous step puts into the intent.
		_phonenum_ = this.getIntent().getStringExtra("phonenum");
		_smscode_ = this.getIntent().getStringExtra("smscode");

	}

	@Override
	protected int layoutResourceId() {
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
		_titlebar_.setTitleText(R.string.user_setpsd);
		_titlebar_.setBtnLeftImage(R.mipmap.public_title_back);
	}

	@Override
	public void post() {
	}

	@Override
	public void _destroy() {
		super._destroy();
		this.destroy_register();
	}

	@Override
	public void cancel_loaddata() {
		this.destroy_register();
	}

	// -------------------------------------------------------------------------------------------------------------------------------
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.bt_process:
				// Guards against the screen being opened without the previous step's data, for
				// example an intent carrying only a phonenum extra.
				if (StringUtils.IsEmpty(_phonenum_) || StringUtils.IsEmpty(_smscode_)) {
					toast("非法调用");
					CUserRegisterPassActivity.this.finish();
					return;
				}
				String password1 = et_password1.getText().toString();
				String password2 = et_password2.getText().toString();
				// Password rules live in PatternUtils; on failure the field text is selected so
				// the next keystroke replaces it.
				if (StringUtils.IsEmpty(password1) || !PatternUtils.isValidPassword(password1)) {
					toast("请输入合法的密码");
					et_password1.selectAll();
					return;
				}
				// Only an exact match passes: "abc123" against "abc123 " is rejected, because
				// equals compares every character, trailing spaces included.
				if (!password1.equals(password2)) {
					toast("密码不一致");
					et_password2.selectAll();
					return;
				}
				// The password goes out as typed; the listener below puts it into the request map
				// unchanged.
				execute_register(_phonenum_, _smscode_, password1);
				break;

			case R.id.title_left_btn:
				CUserRegisterPassActivity.this.finish();
				break;
			}

		}
	};

	/**
	 * Reassigned by each execute_register call, so destroy_register reaches only the most recent
	 * task.
	 */
	AsyncTask<Object, Void, AccountLoginSigninResult> task_register;
	/**
	 * Keeps the request values in its own fields between preload and loading, so one set of values
	 * is shared by every request started from this screen.
	 */
	private Listener<AccountLoginSigninResult> lstn_register = new Listener<AccountLoginSigninResult>() {

		private String mobilephone;
		private String smscode;
		private String userpass;

		@Override
		public void preload(Object... params) throws ZuvException {
			// Expects exactly phone, SMS code and password in that order, as execute_register
			// supplies them; any other count throws before a request is built.
			if (params == null || params.length != 3)
				throw new ZuvException("参数错误.", 16);
			this.mobilephone = (String) params[0];
			this.smscode = (String) params[1];
			this.userpass = (String) params[2];
		}

		@Override
		public AccountLoginSigninResult loading() throws ZuvException {
			// Falls back to a generated device code when none is stored and saves it so later
			// requests reuse it; the assignment inside the call also updates the local copy sent
			// as anonydevid.
			String devicecode = mapp.getDeviceCode();
			if (StringUtils.IsEmpty(mapp.getDeviceCode()))
				mapp.setDeviceCode(devicecode = DeviceUtils.getResultDevCode(_context_));
			String _url = mapp.getAuthURL("/um/login/signup");
			// TreeMap keeps keys in alphabetical order, so iterating the parameters gives
			// anonydevid, apptype, getuiclientid, mobilephone, ostype, password, smscode,
			// usertype.
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("usertype", mapp.PropertyLoad("router.usertype"));
			_params.put("apptype", mapp.PropertyLoad("router.apptype"));
			_params.put("ostype", mapp.PropertyLoad("router.ostype"));
			_params.put("mobilephone", mobilephone);
			_params.put("smscode", smscode);
			_params.put("password", userpass);
			// The push client id is optional; when there is no id the key is left out rather than
			// sent as null.
			if (mapp.getPusherClientId() != null)
				_params.put("getuiclientid", mapp.getPusherClientId());
			_params.put("anonydevid", devicecode);
			ProviderCaller<AccountLoginSigninResult> caller = mapp.getCaller();
			return caller.post_json(_url, _params, AccountLoginSigninResult.class);
		}

		@Override
		public void render(AccountLoginSigninResult result) {
			// Hides the loading indicator before any branch, so it also disappears when the result
			// is null.
			loading_hide();
			if (result == null)
				return;
			// A failed result shows the server's description; a success without data falls through
			// both branches and leaves the screen open.
			if (!result.isSuccess()) {
				this.message(result.getDescription());
			} else if (result.getData() != null) {

				String token = result.getData().getAccesstoken();
				long expiretime = result.getData().getExpiretime();
				// The token and its expiry are stored before the User is built and the event is
				// posted.
				mapp.setTokenKey(token, expiretime);

				long userid = result.getData().getUserid();
				String username = result.getData().getUsername();
				String realname = result.getData().getRealname();
				String nickname = result.getData().getNickname();
				String mobile = result.getData().getMobilephone();
				String headfile = result.getData().getHeadfile();
				String gender = result.getData().getGender();
				int creditcnt = result.getData().getCreditcnt();
				boolean chgpass = result.getData().isChangepasswd();
				String qrcode = result.getData().getQrcodefile();
				String qq = result.getData().getQq();
				String wx = result.getData().getWx();
				String wb = result.getData().getWb();
				String email = result.getData().getEmail();
				String intro = result.getData().getIntroduce();

				User user = new User();
				user.setUserId(userid);
				user.setUserName(username);
				user.setRealName(realname);
				user.setNickName(nickname);
				user.setMobilePhone(mobile);
				user.setHeadFile(headfile);
				user.setGender(gender);
				user.setCreditCnt(creditcnt);
				user.setNeedChgpass(chgpass);
				user.setQrCode(qrcode);
				user.setQq(qq);
				user.setWx(wx);
				user.setWb(wb);
				user.setEmail(email);
				user.setIntroduce(intro);
				// The login type is fixed to 1 for every account created here.
				user.setLoginType(1);
				mapp.setUser(user);
				// Subscribers receive the same User object that was just stored in mapp.
				postEvent(new UserLogonedEvent(user));

				message("注册成功");
				// Opens the main container and then finishes, so pressing back from there does not
				// return to this step.
				ContainerShow();
				CUserRegisterPassActivity.this.finish();
			}
		}

	};

	protected void execute_register(String mobilephone, String smscode, String userpass) {
		// Attached before the task is created, so it is in place by the time render runs.
		lstn_register.setMessageView(_message_);
		task_register = new ProviderConnector<AccountLoginSigninResult>(_context_, lstn_register)
				.execute(new Object[] { mobilephone, smscode, userpass });
	}

	/**
	 * A null field means no request was started, so nothing happens; cancel(true) allows a running
	 * loading call to be interrupted.
	 */
	protected void destroy_register() {
		if (task_register != null)
			task_register.cancel(true);
	}

}
