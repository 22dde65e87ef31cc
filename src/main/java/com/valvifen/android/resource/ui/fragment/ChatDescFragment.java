/*
 * Shows a resource's web page in a CViewer. post and refresh read the resource id and, when it is
 * positive, start a background request through ProviderConnector with lstn_resource_item as its
 * listener. The listener checks and stores the id in preload, fetches the details in loading, and
 * in render loads the returned weburl into the viewer or shows a message. execute_resource_item
 * cancels the previous request before starting a new one, and _destroy cancels it and destroys the
 * viewer; the scroll and back methods forward to the viewer only while it exists.
 */
package com.valvifen.android.resource.ui.fragment;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.result.ResourceItemResult;
import com.valvifen.android.resource.ui.view.CViewer;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatDescFragment extends ChatBaseFragment
{
	private static final Logger logger = LoggerFactory.getLogger(ChatDescFragment.class);
	public static final String TAG = "tag.ChatDescFragment";
	/**
	 * Static, so every instance shares the last resid passed to newInstance. Each instance also
	 * keeps its own value in the fragment arguments.
	 */
	public static int m_resid;


	public static ChatDescFragment newInstance(int resid)
	{
		m_resid = resid;
		ChatDescFragment fragment = new ChatDescFragment();
		Bundle args = new Bundle();
		args.putInt("resid", resid);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Prefers this instance's own argument and falls back to the shared static: after
	 * newInstance(5) then newInstance(9), the first fragment still reads 5 from its arguments, and
	 * 9 would only be used if its arguments were missing.
	 */
	private int get_resid()
	{
		Bundle args = getArguments();
		return args != null ? args.getInt("resid", m_resid) : m_resid;
	}

	@Override
	public View create_view(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		_rootview_ = inflater.inflate(
			R.layout.fragment_forum_chat_desc, container, false);
		return _rootview_;
	}

	@Override
	public void prev(Bundle savedInstanceState)
	{
		super.prev(savedInstanceState);
		setRefreshUiOnResume(true);
	}

	@Override
	public void find()
	{
		m_viewer = (CViewer)getView(_rootview_, R.id.viewer);
	}


	@Override
	public void bind()
	{
	}


	@Override
	public void rend()
	{
		WebSettings webSettings = m_viewer.getSettings();

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(true);
	}


	@Override
	public void post()
	{
		// Ids of zero or below start no request.
		if(get_resid() > 0){
			execute_resource_item(get_resid());
		}
	}

	@Override
	public void _destroy()
	{
		super._destroy();

		logger.debug("ChatDescFragment destroy");

		destroy_resource_item();

		// With the field null afterwards, canScrollVertically and cangoback return false, and
		// goback and onFlingOver do nothing.
		if(m_viewer != null){
			m_viewer.destroy();
			m_viewer = null;
		}
	}


	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		logger.debug("onDestroyView");
	}

	@Override
	public void cancel_loaddata()
	{
	}



	@Override
	public CharSequence getTitle(Resources res)
	{
		return "简介";
	}

	@Override
	public String getSelfTag()
	{
		return TAG;
	}


	@Override
	public boolean canScrollVertically(int direction)
	{
		return m_viewer != null ? m_viewer.canScrollVertically(direction) : false;
	}

	@Override
	public void onFlingOver(int y, long duration)
	{
		if(m_viewer != null){
			m_viewer.scrollBy(y, (int)duration);
		}
	}

	public boolean cangoback()
	{
		return m_viewer != null ? m_viewer.canGoBack() : false;
	}

	public void goback()
	{
		if(m_viewer != null && m_viewer.canGoBack()){
			m_viewer.goBack();
		}
	}

	public void refresh()
	{
		if(get_resid() > 0){
			execute_resource_item(get_resid());
		}
	}


	private View _rootview_;

	private CViewer m_viewer;



	//ResourceItem

	private AsyncTask<Object, Void, ResourceItemResult> task_resource_item;

	/**
	 * The id is boxed as a Long by execute, which is the type preload casts it to.
	 */
	protected void execute_resource_item(long resid)
	{
		// Cancels any earlier request first, so calling refresh twice leaves the first request
		// cancelled.
		destroy_resource_item();
		task_resource_item = new ProviderConnector<ResourceItemResult>(_context_, lstn_resource_item)
			.execute(resid);
	}

	/**
	 * 
	 * 取消获取内容
	 * 
	 * */
	protected void destroy_resource_item()
	{
		// The field is not cleared, so a later call cancels the same task again; cancelling an
		// AsyncTask that has already finished just returns false.
		if(task_resource_item != null){
			task_resource_item.cancel(true);
		}
	}

	/**
	 * 
	 *获取内容接口
	 */
	private Listener<ResourceItemResult> lstn_resource_item = new Listener<ResourceItemResult>()
	{

		// Written in preload and read in loading, so it holds the id of the request in progress.
		private long resid;

		@Override
		public void preload(Object... params) throws ZuvException
		{
			// Exactly one parameter is required, as execute_resource_item passes; anything else
			// fails with error code 16.
			if(params == null || params.length != 1){
				throw new ZuvException("参数错误.", 16);
			}
			resid = (Long)params[0];
		}

		@Override
		public ResourceItemResult loading() throws ZuvException
		{
			String _url = mapp.getAuthURL("/pskb/docs/details");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("resid", resid);

			ProviderCaller<ResourceItemResult> caller = mapp.getCaller();
			return caller.get(_url, _params, ResourceItemResult.class);
		}


		@Override
		public void render(ResourceItemResult result)
		{
			// A null result draws nothing, a failed one shows its description, a success without
			// data shows a fixed message, and a page is loaded only when weburl is non-empty.
			if(result != null){
				if(!result.isSuccess()){
					message(result.getDescription());
				}else{
					if(result.getData() == null){
						message("暂无数据");
					}else{

						Resource res = result.getData();

						String weburl = res.getWeburl();
						if(StringUtils.NotEmpty(weburl)){
							m_viewer.loadUrl(weburl);
						}
					}
				}
			}
		}


		@Override
		public void error(int status, String message)
		{
			// Failures reported by the connector are shown as a toast with their message; status
			// is not used.
			toast(message);
		}

	};



}
