/*
 * Binds a phone number to the logged-in user in two steps. The validate button checks the number,
 * requests an SMS code and starts a countdown that locks the button. The process button checks
 * both fields and hands the number and code to CUserInitPassActivity, then closes. The countdown
 * runs on a java.util.Timer thread and posts MSG_TIMER_HIT through _handler_, so rend must create
 * the handler before any click. Both threads read timer_count.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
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

/**
 * 绑定手机号码-页面
 * 
 * @FileName CUserInitPhoneActivity.java
 *
 */
public class CUserInitPhoneActivity extends CBaseCommonActivity {
	private final static Logger logger = LoggerFactory.getLogger(CUserInitPhoneActivity.class);
	private TitleBar _titlebar_;
	private CMessageToast _message_;
	private EditText et_phonenum;
	private EditText et_smscode;
	private Button bt_process;
	private Button bt_validate;
	/**
	 * With these values the validate button stays locked for about 60 one-second ticks.
	 */
	private static long countdown_count = 60;
	private static long countdown_interval = 1000;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		logger.trace("prev");
		this.setStopLoadDataOnPause(true);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_user_initphone;
	}

	@Override
	public void find() {
		this._titlebar_ = (TitleBar) getView(R.id.title_bar);
		this._message_ = new CMessageToast(_context_);
		this.et_phonenum = (EditText) this.getView(R.id.et_phonenum);
		this.et_smscode = (EditText) this.getView(R.id.et_smscode);
		this.bt_validate = (Button) this.getView(R.id.bt_validate);
		this.bt_process = (Button) this.getView(R.id.bt_process);
	}

	@Override
	public void bind() {
		this._titlebar_.setBtnLeftOnclickListener(listener);
		this.bt_validate.setOnClickListener(listener);
		this.bt_process.setOnClickListener(listener);
	}

	@Override
	public void rend() {
		// _handler_ is assigned only here, and execute_countdown posts through it.
		this._handler_ = new ViewRenderFragmentActivity.SafeHandler(_container_, _handlerlistener_);
		this._titlebar_.setVisibility(View.VISIBLE, View.GONE);
		this._titlebar_.setTitleText(R.string.user_bindphone);
		this._titlebar_.setBtnLeftImage(R.mipmap.public_title_back);
	}

	@Override
	public void post() {
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both fields are read on every click, including the back button, so each branch works
			// on the current text.
			String phonenum = et_phonenum.getText().toString();
			String smscode = et_smscode.getText().toString();
			switch (v.getId()) {
			case R.id.title_left_btn:
				finish();
				break;
			case R.id.bt_validate:
				if (StringUtils.IsEmpty(phonenum) || !PatternUtils.isPhoneNum(phonenum)) {
					toast("请输入合法的手机号码");
					break;
				}
				execute_smscode(phonenum);
				// The countdown starts as soon as the request is issued and does not wait for the
				// result, so the button locks even if sending fails.
				execute_countdown();
				break;
			case R.id.bt_process:
				if (StringUtils.IsEmpty(smscode)) {
					toast("请输入验证码");
					break;
				}
				// The code is not verified here. It is forwarded with the number to
				// CUserInitPassActivity, and finish() keeps this page out of the back stack.
				if (StringUtils.IsEmpty(phonenum) || !PatternUtils.isPhoneNum(phonenum)) {
					toast("请输入合法的手机号码");
					break;
				}
				Intent intent = new Intent(_context_, CUserInitPassActivity.class);
				intent.putExtra("phonenum", phonenum);
				intent.putExtra("smscode", smscode);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void _destroy() {
		super._destroy();
		this.destroy_smscode();
	}

	@Override
	public void cancel_loaddata() {
		destroy_smscode();
	}

	private final static int MSG_TIMER_HIT = 0x1001;
	protected Handler _handler_;
	/**
	 * ViewRenderFragmentActivity 引用处理句柄对象
	 */
	private ViewRenderHandlerListener _handlerlistener_ = new ViewRenderHandlerListener() {
		@Override
		public void handleMessage(Message msg) {
			// While timer_count is above zero, the button is locked and shows the remaining count.
			// At zero, its clickable state and its label are restored.
			switch (msg.what) {
			case MSG_TIMER_HIT: {
				if (timer_count > 0) {
					bt_validate.setClickable(false);
					bt_validate.setFocusable(false);
					bt_validate.setText("" + timer_count);
				} else {
					bt_validate.setClickable(true);
					bt_validate.setFocusable(true);
					bt_validate.setText(R.string._validation_);
				}
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Written by the timer task and read by the handler when each message is processed.
	 */
	private long timer_count = 0;

	/**
	 * Example: timer_count starts at 60. Each tick posts a message and then decrements. When the
	 * count is already 0, the tick posts a final message, which unlocks the button, and cancels
	 * the timer, giving 61 posts over about 60 seconds. A second click starts a new Timer and
	 * resets the count.
	 */
	private void execute_countdown() {
		timer_count = countdown_count;
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				_handler_.obtainMessage(MSG_TIMER_HIT).sendToTarget();
				if (timer_count > 0)
					timer_count--;
				else {
					timer.cancel();
				}
			}
		};
		timer.scheduleAtFixedRate(timerTask, 0, countdown_interval);
	}

	private Listener<SmsCodeResult> lstn_smscode = new Listener<SmsCodeResult>() {
		private String mobilephone;
		private String reason;

		@Override
		public void preload(Object... params) throws ZuvException {
			if (mapp.getUser_2() == null)
				throw new ZuvException("用户尚未登录.", 20737);
			// The two arguments are the mobile phone and the reason, in the order execute_smscode
			// passes them.
			if (params == null || params.length != 2) {
				throw new ZuvException("参数错误.", 16);
			}
			this.mobilephone = (String) params[0];
			this.reason = (String) params[1];
		}

		@Override
		public SmsCodeResult loading() throws ZuvException {
			String _url = mapp.getApisURL("/sms/smscode");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("usertype", mapp.PropertyLoad("router.usertype"));
			_params.put("mobilephone", this.mobilephone);
			_params.put("reason", this.reason);
			ProviderCaller<SmsCodeResult> caller = mapp.getCaller();
			return caller.post_json(_url, _params, SmsCodeResult.class);
		}

		@Override
		public void render(SmsCodeResult result) {
			if (isTokenInvalid(result) && UserLogonShow()) {
				_execute_logout();
				return;
			}
			// A failed or empty result is dropped without a message; only a successful result with
			// data shows the notice.
			if (result == null || !result.isSuccess() || result.getData() == null) {
				return;
			}
			message("验证码已通过短信方式发送到您手机，请注意查收");
		}
	};

	AsyncTask<Object, Void, SmsCodeResult> task_smscode;

	protected void execute_smscode(String mobilephone) {
		// Every code request from this page is sent with the fixed reason "updatephone".
		final String reason = "updatephone";
		lstn_smscode.setMessageView(_message_);
		task_smscode = new ProviderConnector<SmsCodeResult>(_context_, lstn_smscode).execute(mobilephone, reason);
	}

	protected void destroy_smscode() {
		// A null task means no code was ever requested; cancel(true) also interrupts a request
		// that is already running.
		if (task_smscode != null)
			task_smscode.cancel(true);
	}
}
