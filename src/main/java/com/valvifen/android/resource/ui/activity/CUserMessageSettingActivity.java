/*
 * Shows four toggles that switch comment, praise, favorite and subscribe notifications on or off
 * for the user. post loads the current settings from "/um/users/notifysetting", and each later
 * toggle change posts that single setting back to the same path. The _initstate_ flag is set in
 * prev and cleared only after a successful load has set the toggles, so changes made while the
 * toggles are being set are not sent. Both requests run as AsyncTasks through ProviderConnector
 * with a Listener whose preload, loading and render split argument parsing, the network call and
 * the UI update.
 */
package com.valvifen.android.resource.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.result.UserNotifySettingResult;
import com.valvifen.android.resource.ui.view.TitleBar;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通知设置界面
 */
public class CUserMessageSettingActivity extends CBaseCommonActivity
{
	private static final Logger logger = LoggerFactory.getLogger(CUserMessageSettingActivity.class);

	//控件加载
	private TitleBar _titlebar_;
	//评论
	private ToggleButton tb_setting_comment;
	//点赞
	private ToggleButton tb_setting_praise;
	//收藏
	private ToggleButton tb_setting_favorite;
	//订阅
	private ToggleButton tb_setting_subscribe;

	//初始状态
	private boolean _initstate_;

	//监听器
	private CompoundButton.OnCheckedChangeListener checklistener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean flag)
		{
			// While _initstate_ is true every change is ignored, including those fired by
			// setChecked in render. If the load fails or returns no data, the flag stays true and
			// toggling sends nothing.
			if (!_initstate_)
			{
				// Each toggle id maps to one server field: comment to notifycomment, praise to
				// notifyflower, favorite to notifyfavor, subscribe to notifysubs.
				switch (buttonView.getId())
				{
					case R.id.tb_message_setting_comment:
						logger.info("comment : " + flag);
						execute_setnotifysetting("notifycomment", flag);
						break;
					case R.id.tb_message_setting_praise:
						logger.info("praise : " + flag);
						execute_setnotifysetting("notifyflower", flag);
						break;
					case R.id.tb_message_setting_favorite:
						logger.info("favorite : " + flag);
						execute_setnotifysetting("notifyfavor", flag);
						break;
					case R.id.tb_message_setting_subscribe:
						logger.info("subscribe : " + flag);
						execute_setnotifysetting("notifysubs", flag);
						break;
				}
			}
		}
	};

	@Override
	public void prev(Bundle savedInstanceState)
	{
		super.prev(savedInstanceState);
		logger.trace("prev");

		// Set here so no toggle change can reach the server before the first load finishes.
		_initstate_ = true;
	}

	@Override
	protected int layoutResourceId()
	{
		return R.layout.activity_usermessage_setting;
	}

	@Override
	public void find()
	{
		_titlebar_ = (TitleBar) getView(R.id.title_bar);
		tb_setting_comment = (ToggleButton) getView(R.id.tb_message_setting_comment);
		tb_setting_praise = (ToggleButton) getView(R.id.tb_message_setting_praise);
		tb_setting_favorite = (ToggleButton) getView(R.id.tb_message_setting_favorite);
		tb_setting_subscribe = (ToggleButton) getView(R.id.tb_message_setting_subscribe);
	}

	@Override
	public void bind()
	{
		_titlebar_.setBtnLeftOnclickListener(listener);
		tb_setting_comment.setOnCheckedChangeListener(checklistener);
		tb_setting_praise.setOnCheckedChangeListener(checklistener);
		tb_setting_favorite.setOnCheckedChangeListener(checklistener);
		tb_setting_subscribe.setOnCheckedChangeListener(checklistener);
	}

	@Override
	public void rend()
	{
		// Only the left back button is shown. The right button is hidden.
		_titlebar_.setVisibility(View.VISIBLE, View.GONE);
		_titlebar_.setBtnLeftImage(R.mipmap.icon_titlebar_back);
		_titlebar_.setTitleText(R.string.user_message_setting);
	}

	@Override
	public void post()
	{
		// Starts the settings read. Its render is what enables sending changes.
		execute_getnotifysetting();
	}

	@Override
	public void _destroy()
	{
		super._destroy();
		// Cancels the most recent read and write tasks so their render does not touch a finished
		// screen.
		destroy_getnotifysetting();
		destroy_setnotifysetting();
	}
	@Override
	public void cancel_loaddata() {
		destroy_getnotifysetting();
		destroy_setnotifysetting();
	}

	private View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.title_left_btn:
					action_exec_back();
					break;
			}
		}
	};

	public void action_exec_back()
	{
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean _bool_ = false;
		// The back key finishes this screen and is consumed. Other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			action_exec_back();
			_bool_ = true;
		}
		else
		{
			_bool_ = super.onKeyDown(keyCode, event);
		}
		return _bool_;
	}

	//设置信息获取服务
	AsyncTask<Object , Void , UserNotifySettingResult> task_getnotifysetting;

	protected void execute_getnotifysetting()
	{
		// Runs with no arguments, matching a preload that checks nothing.
		task_getnotifysetting = new ProviderConnector<UserNotifySettingResult>(_context_,lstn_getnotifysetting).execute();
	}

	protected void destroy_getnotifysetting()
	{
		if (task_getnotifysetting != null)
		{
			logger.trace("runing : " + (task_getnotifysetting.getStatus() == AsyncTask.Status.RUNNING));
			task_getnotifysetting.cancel(true);
		}
	}

	//设置信息获取服务实例
	private Listener<UserNotifySettingResult> lstn_getnotifysetting = new Listener<UserNotifySettingResult>()
	{
		@Override
		public void preload(Object... params) throws ZuvException
		{

		}
		@Override
		public UserNotifySettingResult loading() throws ZuvException
		{
			String _url = mapp.getApisURL("/um/users/notifysetting");
			ProviderCaller<UserNotifySettingResult> caller = mapp.getCaller();
			// The GET sends no query parameters, so the server returns all four settings at once.
			return caller.get(_url,null,UserNotifySettingResult.class);
		}
		@Override
		public void render(UserNotifySettingResult result)
		{
			// The toggles are set only for a successful result with data. Otherwise they keep
			// their layout defaults.
			if(result != null && result.isSuccess() && result.getData() != null)
			{
				boolean iscomment = result.getData().isNotifycomment();
				boolean ispraise = result.getData().isNotifyflower();
				boolean isfavorite = result.getData().isNotifyfavor();
				boolean issubscribe = result.getData().isNotifysubs();

				tb_setting_comment.setChecked(iscomment);
				tb_setting_praise.setChecked(ispraise);
				tb_setting_favorite.setChecked(isfavorite);
				tb_setting_subscribe.setChecked(issubscribe);

				// Cleared only after all four setChecked calls. setChecked on a CompoundButton
				// fires onCheckedChanged when the state changes, so clearing earlier would send
				// the loaded values straight back.
				_initstate_ = false;
			}
		}
	};

	//设置信息设置服务
	AsyncTask<Object , Void , Result> task_setnotifysetting;
	protected void execute_setnotifysetting(String kind,boolean flag)
	{
		// Each change starts a new task and replaces task_setnotifysetting, so only the last one
		// can be cancelled.
		task_setnotifysetting = new ProviderConnector<Result>(_context_,lstn_setnotifysetting).execute(kind,flag);
	}

	protected void destroy_setnotifysetting()
	{
		if (task_setnotifysetting != null)
		{
			logger.trace("runing : " + (task_setnotifysetting.getStatus() == AsyncTask.Status.RUNNING));
			task_setnotifysetting.cancel(true);
		}
	}

	//设置信息设置服务实例
	private Listener<Result> lstn_setnotifysetting = new Listener<Result>()
	{
		private String kind;
		private boolean flag;

		@Override
		public void preload(Object... params) throws ZuvException
		{
			// Arguments must be (kind, flag) in that order, as passed by execute_setnotifysetting.
			if (params == null || params.length != 2) throw new ZuvException("参数错误.", 16);
			kind = (String) params[0];
			flag = (boolean) params[1];
		}
		@Override
		public Result loading() throws ZuvException
		{
			String _url = mapp.getApisURL("/um/users/notifysetting");
			Map<String, Object> _params = new TreeMap<String, Object>();
			// The JSON body holds only the changed field, for example {"notifyfavor": false} after
			// turning off favorites.
			_params.put(kind,flag);
			ProviderCaller<UserNotifySettingResult> caller = mapp.getCaller();
			return caller.post_json(_url,_params,UserNotifySettingResult.class);
		}
		@Override
		public void render(Result result)
		{
			// A success shows a toast. On any other result nothing is shown and the toggle keeps
			// its new position.
			if(result != null && result.isSuccess())
			{
				toast("修改成功");
			}
		}
	};
}
