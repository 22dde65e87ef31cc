/*
 * First step of sign-up: validates a phone number, requests an SMS code for it, runs a 60-second
 * countdown on the validate button, and then opens the password screen with the number and the
 * typed code. The validate button starts the SMS request through lstn_smscode and also starts a
 * Timer. Each timer tick posts MSG_TIMER_HIT to _handler_, where _handlerlistener_ disables or
 * restores the button according to the shared timer_count. _handler_ is created in rend, so the
 * countdown needs rend to have run before the first click.
 */
package com.valvifen.android.resource.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.ViewRenderFragmentActivity;
import cc.zuv.android.ui.ViewRenderHandlerListener;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.result.SmsCodeResult;
import com.valvifen.android.resource.ui.view.CMessageToast;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.PatternUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CUserRegisterPhoneActivity extends CBaseFragmentActivity {

	private final static Logger logger = LoggerFactory.getLogger(CUserRegisterPhoneActivity.class);

	private TitleBar _titlebar_;
	private CMessageToast _message_;

	private EditText et_phonenum;
	private EditText et_smscode;
	private Button bt_validate;
	private Button bt_process;

	// -------------------------------------------------------------------------------------------------------------------------------

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		logger.trace("prev");

		// The flag is handed to the base class; cancel_loaddata below is what stops the SMS
		// request.
		this.setStopLoadDataOnPause(true);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_user_registerphone;
	}

	@Override
	public void find() {
		this._titlebar_ = getView(R.id.title_bar);
		_message_ = new CMessageToast(_context_);

		et_phonenum = getView(R.id.et_phonenum);
		et_smscode = getView(R.id.et_smscode);
		bt_validate = getView(R.id.bt_validate);
		bt_process = getView(R.id.bt_process);
	}

	@Override
	public void bind() {
		_titlebar_.setBtnLeftOnclickListener(listener);
		bt_validate.setOnClickListener(listener);
		bt_process.setOnClickListener(listener);
	}

	@Override
	public void rend() {
		// The timer task never touches views itself; it only posts messages to this handler, and
		// handleMessage makes the button changes.
		_handler_ = new ViewRenderFragmentActivity.SafeHandler(_container_, _handlerlistener_);
		_titlebar_.setVisibility(View.VISIBLE, View.GONE);
		_titlebar_.setTitleText(R.string.label_action_user_register);
		_titlebar_.setBtnLeftImage(R.mipmap.public_title_back);
	}

	@Override
	public void post() {
	}

	@Override
	public void _destroy() {
		super._destroy();
		this.destroy_smscode();
	}

	@Override
	public void cancel_loaddata() {
		this.destroy_smscode();
	}

	// -------------------------------------------------------------------------------------------------------------------------------
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both fields are read on every click, including the back button, though each case
			// uses only what it needs.
			String phonenum = et_phonenum.getText().toString();
			String smscode = et_smscode.getText().toString();
			switch (v.getId()) {

			case R.id.bt_validate:// 获取验证码
				if (StringUtils.IsEmpty(phonenum) || !PatternUtils.isPhoneNum(phonenum)) {
					toast("请输入合法的手机号码");
					return;
				}
				// The countdown starts right away, whether or not the SMS request later succeeds.
				execute_smscode(phonenum);
				execute_countdown();
				break;

			case R.id.bt_process:// 下一步
				// The code is checked before the number, so when both are empty only the code
				// toast appears.
				if (StringUtils.IsEmpty(smscode)) {
					toast("请输入验证码");
					return;
				}
				if (StringUtils.IsEmpty(phonenum) || !PatternUtils.isPhoneNum(phonenum)) {
					toast("请输入合法的手机号码");
					return;
				}
				// Both values are already non-empty here because of the checks above; the code
				// itself is not verified on this screen but is sent later with the sign-up
				// request.
				if (StringUtils.NotEmpty(phonenum) && StringUtils.NotEmpty(smscode)) {
					RegisterPassShow(phonenum, smscode);
				}
				// This screen finishes after launching the next one, so backing out of the
				// password step does not return here.
				CUserRegisterPhoneActivity.this.finish();
				break;

			case R.id.title_left_btn:
				CUserRegisterPhoneActivity.this.finish();
				break;
			}

		}
	};

	private static final int MSG_TIMER_HIT = 0x1001;
	/**
	 * These are static, so the start value and tick length are shared by every instance; 60 ticks
	 * of 1000 ms lock the button for roughly one minute.
	 */
	private static long countdown_count = 60;
	private static long countdown_interval = 1000;
	/**
	 * Written by the timer thread and read by handleMessage on the handler side.
	 */
	private long timer_count;
	protected Handler _handler_;
	private ViewRenderHandlerListener _handlerlistener_ = new ViewRenderHandlerListener() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIMER_HIT:
				// A positive count shows the number and disables the button; zero restores the
				// label and makes the button clickable again.
				if (timer_count > 0) {
					bt_validate.setClickable(false);
					bt_validate.setFocusable(false);
					bt_validate.setText("" + timer_count);
				} else {
					bt_validate.setClickable(true);
					bt_validate.setFocusable(true);
					bt_validate.setText(R.string._validation_);
				}
				break;
			}
		}

	};

	private void execute_countdown() {
		// Reset to 60 on each call. Trace: the first tick posts and drops the count to 59; after
		// 60 ticks it is 0, and the next tick posts once more so the button is restored, then
		// cancels the timer.
		timer_count = countdown_count;
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				_handler_.obtainMessage(MSG_TIMER_HIT).sendToTarget();
				if (timer_count > 0)
					timer_count--;
				else
					timer.cancel();
			}
		};
		// Fixed-rate scheduling with zero delay: the first tick runs immediately and later ones
		// every countdown_interval milliseconds.
		timer.scheduleAtFixedRate(timerTask, 0, countdown_interval);

	}

	AsyncTask<Object, Void, SmsCodeResult> task_smscode;
	private Listener<SmsCodeResult> lstn_smscode = new Listener<SmsCodeResult>() {

		private String mobilephone;
		private String reason;

		@Override
		public void preload(Object... params) throws ZuvException {
			// Expects exactly the phone number and a reason string, in the order execute_smscode
			// passes them.
			if (params == null || params.length != 2)
				throw new ZuvException("参数错误.", 16);
			this.mobilephone = (String) params[0];
			this.reason = (String) params[1];
		}

		@Override
		public SmsCodeResult loading() throws ZuvException {
			String _url = mapp.getApisURL("/sms/smscode");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("usertype", mapp.PropertyLoad("router.usertype"));
			_params.put("mobilephone", mobilephone);
			_params.put("reason", reason);
			ProviderCaller<SmsCodeResult> caller = mapp.getCaller();
			return caller.post_json(_url, _params, SmsCodeResult.class);
		}

		@Override
		public void render(SmsCodeResult result) {
			loading_hide();
			if (result == null)
				return;
			// A failure shows the server description; a success shows the fixed notice only when
			// data is present.
			if (!result.isSuccess()) {
				this.message(result.getDescription());
			} else if (result.getData() != null) {
				message("验证码已通过短信方式发送到您手机，请注意查收");
			}
		}

	};

	protected void execute_smscode(String mobilephone) {
		// The same reason value is used for every code requested from this screen.
		String reason = "signup";
		lstn_smscode.setMessageView(_message_);
		task_smscode = new ProviderConnector<SmsCodeResult>(_context_, lstn_smscode)
				.execute(new Object[] { mobilephone, reason });
	}

	/**
	 * Called on destroy and from cancel_loaddata; only the SMS task is cancelled, and the
	 * countdown timer keeps its own schedule.
	 */
	protected void destroy_smscode() {
		if (task_smscode != null)
			task_smscode.cancel(true);
	}

}
