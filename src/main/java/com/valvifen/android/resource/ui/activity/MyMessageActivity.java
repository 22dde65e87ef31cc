package com.valvifen.android.resource.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.UIHotDotEvent;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.persist.UserMessageUnreadCountData;
import com.valvifen.android.resource.ui.result.UserMessageUnreadCountResult;
import com.valvifen.android.resource.ui.view.TitleBar;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息中心 : 评论、点赞、收藏、订阅、工作通知五类消息及其未读数
 */
public class MyMessageActivity extends CBaseCommonActivity
{
	private static final Logger logger = LoggerFactory.getLogger(MyMessageActivity.class);

	private TitleBar _titlebar_;

	/** 各类消息行与未读数, 顺序与服务器返回的未读数顺序一致 */
	private View[] rows;
	private TextView[] counts;

	@Override
	public void prev(Bundle savedInstanceState)
	{
		super.prev(savedInstanceState);
	}

	@Override
	protected int layoutResourceId()
	{
		return R.layout.activity_my_message;
	}

	@Override
	public void find()
	{
		_titlebar_ = (TitleBar) getView(R.id.title_bar);
		rows = new View[] { getView(R.id.rl_msg_comment), getView(R.id.rl_msg_praise), getView(R.id.rl_msg_favorite),
				getView(R.id.rl_msg_subscribe), getView(R.id.rl_msg_jobs) };
		counts = new TextView[] { (TextView) getView(R.id.tv_msg_comment_count), (TextView) getView(R.id.tv_msg_praise_count),
				(TextView) getView(R.id.tv_msg_favorite_count), (TextView) getView(R.id.tv_msg_subscribe_count),
				(TextView) getView(R.id.tv_msg_jobs_count) };
	}

	@Override
	public void bind()
	{
		_titlebar_.setBtnLeftOnclickListener(onClickListener);
		for (View row : rows)
		{
			row.setOnClickListener(onClickListener);
		}
	}

	@Override
	public void rend()
	{
		_titlebar_.setVisibility(View.VISIBLE, View.GONE);
		_titlebar_.setTitleText("我的消息");
		_titlebar_.setBtnLeftImage(R.mipmap.public_title_back);

		((TextView) getView(R.id.tv_msg_comment)).setText(R.string.user_message_comment);
		((TextView) getView(R.id.tv_msg_praise)).setText(R.string.user_message_praise);
		((TextView) getView(R.id.tv_msg_favorite)).setText(R.string.user_message_favorite);
		((TextView) getView(R.id.tv_msg_subscribe)).setText(R.string.user_message_subscribe);
		((TextView) getView(R.id.tv_msg_jobs)).setText(R.string.user_message_jobs);
	}

	@Override
	public void post()
	{
		// 各消息页清理后以 UIPostEvent(MyMessageActivity) 通知刷新
		execute_unreadcount();
	}

	@Override
	public void _destroy()
	{
		super._destroy();
		destroy_unreadcount();
	}

	@Override
	public void cancel_loaddata()
	{
		super.cancel_loaddata();
		destroy_unreadcount();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.title_left_btn:
					finish();
					break;
				case R.id.rl_msg_comment:
					UserMessage7Show();
					break;
				case R.id.rl_msg_praise:
					UserMessage8Show();
					break;
				case R.id.rl_msg_favorite:
					UserMessage9Show();
					break;
				case R.id.rl_msg_subscribe:
					UserMessage10Show();
					break;
				case R.id.rl_msg_jobs:
					UserMessage12Show();
					break;
			}
		}
	};

	private void render_counts(List<UserMessageUnreadCountData.Item> items)
	{
		for (int i = 0; i < counts.length; i++)
		{
			int count = (items != null && i < items.size() && items.get(i) != null) ? items.get(i).getUnreadcount() : 0;
			if (count > 0)
			{
				counts[i].setVisibility(View.VISIBLE);
				counts[i].setText(count > 99 ? ".." : String.valueOf(count));
			}
			else
			{
				counts[i].setVisibility(View.GONE);
			}
		}
	}

	private Listener<UserMessageUnreadCountResult> lstn_unreadcount = new Listener<UserMessageUnreadCountResult>()
	{
		@Override
		public void preload(Object... params) throws ZuvException
		{
		}

		@Override
		public UserMessageUnreadCountResult loading() throws ZuvException
		{
			String _url = mapp.getApisURL("/mymsg/unreadcount");
			ProviderCaller<UserMessageUnreadCountResult> caller = mapp.getCaller();
			return caller.get(_url, null, UserMessageUnreadCountResult.class);
		}

		@Override
		public void render(UserMessageUnreadCountResult result)
		{
			if (result != null && result.isSuccess())
			{
				render_counts(result.getData() == null ? null : result.getData().getItems());
				postEvent(new UIHotDotEvent(true));
			}
			else if (result != null)
			{
				message(result.getDescription());
			}
		}
	};

	private AsyncTask<Object, Void, UserMessageUnreadCountResult> task_unreadcount;

	private void execute_unreadcount()
	{
		task_unreadcount = new ProviderConnector<UserMessageUnreadCountResult>(_context_, lstn_unreadcount).execute();
	}

	private void destroy_unreadcount()
	{
		if (task_unreadcount != null)
		{
			logger.debug("runing : " + (task_unreadcount.getStatus() == AsyncTask.Status.RUNNING));
			task_unreadcount.cancel(true);
		}
	}
}
