/*
 * Lets a logged-in user move their account to a new phone number in two steps. The validation
 * button sends the typed number to the SMS code endpoint and starts a one-second countdown that
 * locks the button. The process button posts the number and the received code to the phone update
 * endpoint. Both requests run as ProviderConnector tasks driven by a Listener: preload checks
 * login and argument count, loading builds the body and posts JSON, and render handles the
 * response. The countdown runs on a java.util.Timer thread and reaches the button only through
 * _handler_, which rend creates. _destroy and cancel_loaddata cancel both request tasks and the
 * logout task.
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
import com.valvifen.android.resource.event.UIRendEvent;
import com.valvifen.android.resource.persist.User;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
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

public class CUserChgPhoneActivity extends CBaseCommonActivity {
	private static final Logger logger = LoggerFactory.getLogger(CUserChgPhoneActivity.class);
	/**
	 * Timer ticks arrive as MSG_TIMER_HIT messages through this handler, so the countdown thread
	 * never touches the button directly.
	 */
	protected Handler _handler_;
	private TitleBar _titlebar_;
	private CMessageToast _message_;
	private EditText et_phonenum, et_smscode;
	private Button bt_validate, bt_process;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		logger.trace("prev");
		setStopLoadDataOnPause(true);
	}

	// Updates the validation button while the countdown runs
	private ViewRenderHandlerListener _handlerlistener_ = new ViewRenderHandlerListener() {
		@Override
		public void handleMessage(Message msg) {
			// Reads the shared timer_count when the message is handled, not when it was sent. A
			// positive value locks the button and shows the number, for example "60" on the first
			// tick. Zero restores the clickable button and its label.
			switch (msg.what) {
			case MSG_TIMER_HIT:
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

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_user_chgphone;
	}

	@Override
	public void find() {
		_titlebar_ = (TitleBar) getView(R.id.title_bar);
		_message_ = new CMessageToast(_context_);
		et_phonenum = (EditText) getView(R.id.et_phonenum);
		et_smscode = (EditText) getView(R.id.et_smscode);
		bt_validate = (Button) getView(R.id.bt_validate);
		bt_process = (Button) getView(R.id.bt_process);
	}

	@Override
	public void bind() {
		_titlebar_.setBtnLeftOnclickListener(listener);
		bt_validate.setOnClickListener(listener);
		bt_process.setOnClickListener(listener);
	}

	@Override
	public void rend() {
		// The handler must exist before the first countdown, because every timer tick posts
		// through _handler_.
		_handler_ = new ViewRenderFragmentActivity.SafeHandler(_container_, _handlerlistener_);
		_titlebar_.setVisibility(0, 8);
		_titlebar_.setTitleText(R.string.user_bindnewphone);
		_titlebar_.setBtnLeftImage(R.mipmap.public_title_back);
	}

	@Override
	public void post() {}

	@Override
	public void _destroy() {
		super._destroy();
		_destroy_logout();
		destroy_smscode();
		destroy_chgmobile();
	}

	@Override
	public void cancel_loaddata() {
		_destroy_logout();
		destroy_smscode();
		destroy_chgmobile();
	}

	// Ticks once per interval until the countdown reaches zero
	private void execute_countdown() {
		// Trace with count 60 and interval 1000 ms: the first run fires at once, and runs 1 to 60
		// each post a tick and then decrement, ending at 0. Run 61 posts the tick that re-enables
		// the button and cancels the timer, so 61 messages are sent in about a minute.
		timer_count = countdown_count;
		Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				_handler_.obtainMessage(MSG_TIMER_HIT).sendToTarget();
				if (timer_count > 0) {
					timer_count--;
				} else {
					// Without this cancel the Timer thread would keep posting zero ticks every
					// second.
					timer.cancel();
				}
			}
		};
		timer.scheduleAtFixedRate(timerTask, 0, countdown_interval);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both fields are read on every click, including the back button, even though only
			// some branches use them.
			String phonenum = et_phonenum.getText().toString();
			String smscode = et_smscode.getText().toString();
			switch (v.getId()) {
			case R.id.title_left_btn:
				finish();
				break;
			case R.id.bt_validate:
				// The countdown starts as soon as the request is sent, whether or not the SMS
				// request later succeeds. An empty or invalid number only shows a toast.
				if (!StringUtils.IsEmpty(phonenum) && PatternUtils.isPhoneNum(phonenum)) {
					execute_smscode(phonenum);
					execute_countdown();
				} else {
					toast("\u8bf7\u8f93\u5165\u5408\u6cd5\u7684\u624b\u673a\u53f7\u7801");
				}
				break;
			case R.id.bt_process:
				// The code is checked before the number, so when both are wrong only the code
				// toast appears.
				if (StringUtils.IsEmpty(smscode)) {
					toast("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
				} else if (StringUtils.IsEmpty(phonenum) || !PatternUtils.isPhoneNum(phonenum)) {
					toast("\u8bf7\u8f93\u5165\u5408\u6cd5\u7684\u624b\u673a\u53f7\u7801");
				} else {
					execute_chgmobile(phonenum, smscode);
				}
				break;
			}
		}
	};

	/**
	 * Only the value that the handler's switch and the timer task share.
	 */
	private static final int MSG_TIMER_HIT = 0x1001;
	/**
	 * Static and not final, so every instance shares these two values. The count is in ticks and
	 * the interval in milliseconds, as scheduleAtFixedRate expects.
	 */
	private static long countdown_count = 60;
	private static long countdown_interval = 1000;
	private long timer_count = 0;

	AsyncTask<Object, Void, SmsCodeResult> task_smscode;
	protected void execute_smscode(String mobilephone) {
		// Sent as the second task argument, which preload reads as index 1.
		String reason = "updatephone";
		lstn_smscode.setMessageView(_message_);
		// The argument order must match preload: index 0 is the phone number and index 1 is the
		// reason.
		task_smscode = new ProviderConnector<SmsCodeResult>(_context_, lstn_smscode).execute(mobilephone, reason);
	}

	protected void destroy_smscode() {
		if (task_smscode != null) {
			task_smscode.cancel(true);
		}
	}

	AsyncTask<Object, Void, Result> task_chgmobile;
	protected void execute_chgmobile(String mobilephone, String smscode) {
		lstn_chgmobile.setMessageView(_message_);
		task_chgmobile = new ProviderConnector<Result>(_context_, lstn_chgmobile).execute(mobilephone, smscode);
	}

	protected void destroy_chgmobile() {
		if (task_chgmobile != null) {
			task_chgmobile.cancel(true);
		}
	}

	/**
	 * One listener instance serves every request, so its fields are overwritten by each preload
	 * before loading reads them. preload throws when no user is cached or when the argument count
	 * is not exactly 2.
	 */
	private Listener<SmsCodeResult> lstn_smscode = new Listener<SmsCodeResult>() {
		private String mobilephone;
		private String reason;
		@Override
		public void preload(Object... params) throws ZuvException {
			if (mapp.getUser_2() == null) {
				throw new ZuvException("\u7528\u6237\u5c1a\u672a\u767b\u5f55.", 20737);
			}
			// mobilephone reason
			if (params == null || params.length != 2) {
				throw new ZuvException("\u53c2\u6570\u9519\u8bef.", 16);
			}
			mobilephone = (String) params[0];
			reason = (String) params[1];
		}

		@Override
		public SmsCodeResult loading() throws ZuvException {
			// 手机验证码
			String _url = mapp.getApisURL("/sms/smscode");
			// TreeMap keeps the body keys in sorted order.
			Map<String, Object> _params = new TreeMap<>();
			_params.put("usertype", mapp.PropertyLoad("router.usertype"));
			_params.put("mobilephone", mobilephone);
			_params.put("reason", reason);
			ProviderCaller<SmsCodeResult> caller = mapp.getCaller();
			return caller.post_json(_url, _params, SmsCodeResult.class);
		}

		@Override
		public void render(SmsCodeResult result) {
			loading_hide();
			if (result != null) {
				// An invalid token only triggers logout when UserLogonShow also returns true.
				// Otherwise a failed result shows its description. A null result only hides the
				// loading view.
				if (isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();
				} else if (!result.isSuccess()) {
					message(result.getDescription());
				} else {
					// A success with null data shows no confirmation.
					if (result.getData() != null) {
						message("\u9a8c\u8bc1\u7801\u5df2\u901a\u8fc7\u77ed\u4fe1\u65b9\u5f0f\u53d1\u9001\u5230\u60a8\u624b\u673a\uff0c\u8bf7\u6ce8\u610f\u67e5\u6536");
					}
				}
			}
		}
	};

	private Listener<Result> lstn_chgmobile = new Listener<Result>() {
		private String mobilephone;
		private String smscode;
		@Override
		public void preload(Object... params) throws ZuvException {
			if (mapp.getUser_2() == null) {
				throw new ZuvException("\u7528\u6237\u5c1a\u672a\u767b\u5f55.", 20737);
			}
			// 变更手机号码
			// mobilephone smscode
			if (params == null || params.length != 2) {
				throw new ZuvException("\u53c2\u6570\u9519\u8bef.", 16);
			}
			mobilephone = (String) params[0];
			smscode = (String) params[1];
		}

		@Override
		public Result loading() throws ZuvException {
			// 变更手机号码
			String _url = mapp.getAuthURL("/um/users/updatephone");
			Map<String, Object> _params = new TreeMap<>();
			_params.put("smscode", smscode);
			_params.put("newphone", mobilephone);
			ProviderCaller<Result> caller = mapp.getCaller();
			return caller.post_json(_url, _params, Result.class);
		}

		@Override
		public void render(Result result) {
			loading_hide();
			if (result != null) {
				if (isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();
				} else if (!result.isSuccess()) {
					message(result.getDescription());
				} else {
					// Updates the cached user with the number captured in preload. It then stores
					// the user back, asks the profile view to re-render and closes this screen.
					User user = mapp.getUser_2();
					user.setMobilePhone(mobilephone);
					mapp.setUser(user);
					message("\u624b\u673a\u53f7\u7801\u66f4\u6539\u6210\u529f");
					postEvent(new UIRendEvent(CUserProfileViewActivity.class));
					finish();
				}
			}
		}
	};
	
}
