/*
 * Dialog-styled screen that confirms an account-logoff request for the logged-in user. Submit
 * starts a ProviderConnector task driven by _lstn_logoff, which POSTs to the user's logoff
 * endpoint. Cancel, or a touch reaching the activity, just finishes it. On success it toasts,
 * clears the stored token key, posts a UserLogoffedEvent and finishes with RESULT_OK half a second
 * later.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.UserLogoffedEvent;
import com.valvifen.android.resource.persist.User;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description 注销账号
 *
 */
public class CUserLogOffDialog extends CBaseCommonActivity
{

	private static final Logger logger = LoggerFactory.getLogger(CUserLogOffDialog.class);

	@Override
	protected int layoutResourceId()
	{
		return R.layout.dialog_user_setting_logoff;
	}

	private Button bt_submit;

	private Button bt_cancel;

	@Override
	public void prev(Bundle savedInstanceState)
	{
		// The dialog style is set before super.prev runs so the base setup applies it.
		super.setDialogStyle(true);
		super.prev(savedInstanceState);
		logger.trace("prev");
	}

	@Override
	public void find()
	{
		bt_submit = (Button) getView(R.id.bt_exit_submit);
		bt_cancel = (Button) getView(R.id.bt_exit_cancel);
	}

	@Override
	public void bind()
	{
		bt_submit.setOnClickListener(listener);
		bt_cancel.setOnClickListener(listener);
	}

	@Override
	public void rend()
	{
	}

	@Override
	public void post()
	{
	}

	@Override
	public void _destroy()
	{
		super._destroy();
		_destroy_logoff();
	}

	@Override
	public void cancel_loaddata()
	{
		_destroy_logout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches not consumed by the dialog's views close the screen without sending anything.
		finish();
		return true;
	}

	private View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.bt_exit_submit:
				{
					User m_user = mapp.getUser_2();
					// A submit with no user or a non-positive id does nothing and leaves the
					// dialog open.
					if (m_user != null && m_user.getUserId() > 0)
					{
						_execute_logoff(m_user.getUserId());
					}
				}
					break;

				case R.id.bt_exit_cancel:
					CUserLogOffDialog.this.finish();
					break;

				default:
					break;
			}
		}
	};

	AsyncTask<Object, Void, Result> _task_logoff;

	protected void _execute_logoff(long userId)
	{
		_task_logoff = new ProviderConnector<Result>(_context_, _lstn_logoff).execute(userId);
	}

	protected void _destroy_logoff()
	{
		if (_task_logoff != null)
		{
			_task_logoff.cancel(true);
		}
	}

	private Listener<Result> _lstn_logoff = new Listener<Result>()
	{
		private long userId = 0;

		@Override
		public void preload(Object... params) throws ZuvException
		{
			// Rejects the request before any network call when there is no user or the login type
			// is 3.
			if (mapp.getUser_2() == null //
					|| mapp.getUser_2().getLoginType() == 3)
			{
				throw new ZuvException("用户尚未登录.", //
						20737);
			}

			// If the argument count is not exactly one, userId stays 0 and the URL is built with
			// 0.
			if (params != null && params.length == 1)
			{
				userId = (long) params[0];
			}
		}

		/**
		 * loading
		 */
		@Override
		public Result loading() throws ZuvException
		{
			String _url = mapp.getAuthURL(//
					"/um/users/" + userId + "/logoff");

			Map<String, Object> _params = new TreeMap<String, Object>();

			ProviderCaller<Result> caller = mapp.getCaller();
			// Posted as JSON with an empty parameter map, so the user id travels only in the path.
			return caller.post_json(_url, _params, Result.class);
		}

		/**
		 * render
		 */
		@Override
		public void render(Result result)
		{
			// A null or unsuccessful result leaves the dialog open without feedback from this
			// method.
			if (result != null && result.isSuccess())
			{
				Toast.makeText(CUserLogOffDialog.this,//
						"账号注销申请提交成功，客服人员将尽快对此账号进行注销处理", Toast.LENGTH_SHORT)//
						.show();
				
				// The token is cleared before the event is posted, and the event carries the user
				// object read after clearing.
				mapp.clearTokenKey();
				postEvent(new UserLogoffedEvent(mapp.getUser_2()));
				
				// The result and finish run 500 ms later, leaving the success toast up while the
				// dialog closes.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						Intent intent = new Intent();
						CUserLogOffDialog.this.setResult(RESULT_OK, intent);
						CUserLogOffDialog.this.finish();
					}
				}, 500);
			}
		}
	};

}
