/*
 * Shows the app version and a clause link that opens the service and privacy terms once their URL
 * has been fetched. post starts a ProviderConnector task driven by listener: loading performs a
 * GET for the legal documents, and render stores the returned URL in url, which the click handler
 * reads. Both _destroy and cancel_loaddata cancel that task through destory_getClause.
 */
package com.valvifen.android.resource.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.result.AboutUsClauseResult;
import com.valvifen.android.resource.ui.view.TitleBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 关于我们
 */
public class CAboutUsActivity extends CBaseCommonActivity
{

	private static final Logger							logger	= LoggerFactory.getLogger(CAboutUsActivity.class);

	private TitleBar									tb_aboutus;
	private TextView									tv_aboutus_version;
	private TextView									tv_aboutus_clause;
	private String										url		= null;

	@Override
	public void prev(Bundle savedInstanceState)
	{
		super.prev(savedInstanceState);
	}

	@Override
	protected int layoutResourceId()
	{
		return R.layout.activity_aboutus;
	}

	@Override
	public void find()
	{
		tb_aboutus = (TitleBar) getView(R.id.title_bar);
		tv_aboutus_version = (TextView) getView(R.id.tv_aboutus_version);
		tv_aboutus_clause = (TextView) getView(R.id.tv_aboutus_clause);
	}

	@Override
	public void bind()
	{
		tb_aboutus.setBtnLeftOnclickListener(onClickListener);
		tv_aboutus_clause.setOnClickListener(onClickListener);
	}

	@Override
	public void rend()
	{
		tb_aboutus.setVisibility(View.VISIBLE, View.GONE);
		tb_aboutus.setTitleText(R.string.user_setting_aboutus);
		tb_aboutus.setBtnLeftImage(R.mipmap.public_title_back);

		// Name and code are joined into one label, so version name 1.2 with code 5 shows as V1.2(
		// build5 ).
		tv_aboutus_version.setText("V" + mapp.getAppVerName() + "( build" + mapp.getAppVerCode() + " )");
	}

	@Override
	public void post()
	{
		execute_getClause();
	}

	@Override
	public void _destroy()
	{
		super._destroy();
		// 销毁网络任务
		destory_getClause();
	}

	@Override
	public void cancel_loaddata()
	{
		super.cancel_loaddata();
		// 销毁异步任务
		destory_getClause();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.tv_aboutus_clause:
					// url stays null until render stores a successful result, so a tap before the
					// fetch completes, or after it fails, does nothing.
					if (StringUtils.NotEmpty(url))
					{
						ViewerShow(url, 12);
					}
					break;
				case R.id.title_left_btn:
					finish();
					break;
			}
		}
	};

	private Listener<AboutUsClauseResult>				listener	= new Listener<AboutUsClauseResult>()
																	{
																		@Override
																		public void preload(Object... params) throws ZuvException
																		{
																		}

																		@Override
																		public AboutUsClauseResult loading() throws ZuvException
																		{
																			// The path is passed to mapp.getApisURL, which
																			// returns the full URL that the GET below uses.
																			String _url = mapp.getApisURL("/config/legaldocs");
																			ProviderCaller<AboutUsClauseResult> caller = mapp.getCaller();
																			// No query parameters are sent, and the response is
																			// parsed into AboutUsClauseResult.
																			return caller.get(_url, null, AboutUsClauseResult.class);
																		}

																		@Override
																		public void render(AboutUsClauseResult result)
																		{
																			// A null result is ignored, so url keeps its
																			// previous value.
																			if (null != result)
																			{
																				if (!result.isSuccess())
																				{
																					// On failure the server description is shown and url
																					// is left unchanged.
																					message(result.getDescription());
																				}
																				else
																				{
																					// Storing the URL here enables the clause click
																					// handler.
																					CAboutUsActivity.this.url = result.getData().getLegalurl();
																				}
																			}
																		}
																	};

	/**
	 * 获取服务及隐私条款
	 */
	AsyncTask<Object, Void, AboutUsClauseResult>		task_getClause;

	private void execute_getClause()
	{
		// The task reference is kept so destory_getClause can cancel it; each call replaces the
		// previous reference.
		task_getClause = new ProviderConnector<AboutUsClauseResult>(_context_, listener).execute();
	}

	protected void destory_getClause()
	{
		if (null != task_getClause)
		{
			// The reference is not cleared, so a later call cancels the same task again;
			// AsyncTask.cancel on a finished task just returns false.
			logger.debug("runing : " + (task_getClause.getStatus() == AsyncTask.Status.RUNNING));
			task_getClause.cancel(true);
		}
	}

}
