/*
 * Shows a points-mall web page in a WebView under a title bar. prev reads the page address, bar
 * colours and an optional notification id from the launching intent; bind sets up the WebView;
 * rend styles the bar; post loads the page. Titles reported by the page replace the bar's fixed
 * title, back steps through web history before leaving, and the WebView is destroyed with the
 * screen.
 */
package com.valvifen.android.resource.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ui.view.TitleBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 积分商城 : 在网页中打开商城页面, 导航栏与标题颜色由调用方指定
 */
public class CreditActivity extends CBaseCommonActivity
{
	private static final Logger logger = LoggerFactory.getLogger(CreditActivity.class);

	private TitleBar _titlebar_;
	private WebView wv_credit;

	private String m_url;
	private String m_navcolor;
	private String m_titlecolor;
	private int m_notiid;

	@Override
	public void prev(Bundle savedInstanceState)
	{
		super.prev(savedInstanceState);
		m_url = getIntent().getStringExtra("url");
		m_navcolor = getIntent().getStringExtra("navColor");
		m_titlecolor = getIntent().getStringExtra("titleColor");
		// A missing notiid defaults to 0, which rend treats as no notification to cancel.
		m_notiid = getIntent().getIntExtra("notiid", 0);
		logger.info("url=" + m_url + ", navColor=" + m_navcolor + ", titleColor=" + m_titlecolor + ", notiid=" + m_notiid);
	}

	@Override
	protected int layoutResourceId()
	{
		return R.layout.activity_credit;
	}

	@Override
	public void find()
	{
		_titlebar_ = (TitleBar) getView(R.id.title_bar);
		wv_credit = (WebView) getView(R.id.wv_credit);
	}

	@Override
	public void bind()
	{
		_titlebar_.setBtnLeftOnclickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		WebSettings settings = wv_credit.getSettings();
		// JavaScript and DOM storage are turned on for the mall pages loaded here.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		wv_credit.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Every link loads in this same WebView, and returning true stops the system from
				// handing it to another app, which keeps back navigation within the page history.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				logger.debug("page : " + url);
			}
		});
		wv_credit.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onReceivedTitle(WebView view, String title)
			{
				super.onReceivedTitle(view, title);
				if (StringUtils.NotEmpty(title))
				{
					// Empty titles are ignored, so the fixed title set in rend stays until the
					// page reports a real one.
					_titlebar_.setTitleText(title);
				}
			}
		});
	}

	@Override
	public void rend()
	{
		if (m_notiid > 0)
		{
			// Cancels the notification that opened this page, but only if the intent carried a
			// positive id.
			mapp.notifierCancel(m_notiid);
		}
		_titlebar_.setVisibility(View.VISIBLE, View.GONE);
		_titlebar_.setBtnLeftImage(R.mipmap.public_title_back);
		_titlebar_.setTitleText("积分商城");
		if (StringUtils.NotEmpty(m_navcolor))
		{
			// An unparsable nav colour makes the bar transparent; for the title text the fallback
			// is white instead.
			_titlebar_.setBackgroundColor(parseColor(m_navcolor, Color.TRANSPARENT));
		}
		if (StringUtils.NotEmpty(m_titlecolor))
		{
			TextView title = (TextView) _titlebar_.findViewById(R.id.title_center_txt);
			if (title != null)
			{
				title.setTextColor(parseColor(m_titlecolor, Color.WHITE));
			}
		}
	}

	@Override
	public void post()
	{
		if (StringUtils.NotEmpty(m_url))
		{
			wv_credit.loadUrl(m_url);
		}
		else
		{
			toast("参数错误");
		}
	}

	@Override
	public void onBackPressed()
	{
		// wv_credit is null after _destroy, so this check keeps a late back press from touching a
		// destroyed view.
		if (wv_credit != null && wv_credit.canGoBack())
		{
			wv_credit.goBack();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void _destroy()
	{
		super._destroy();
		if (wv_credit != null)
		{
			wv_credit.destroy();
			wv_credit = null;
		}
	}

	private static int parseColor(String color, int defcolor)
	{
		try
		{
			// Accepts what Color.parseColor accepts, such as "#FF0000" or "#80FF0000"; anything
			// else, like "#F00", returns defcolor.
			return Color.parseColor(color);
		}
		catch (IllegalArgumentException e)
		{
			return defcolor;
		}
	}
}
