/*
 * Shows the service and privacy terms in a WebView. prev sets the layout and reads the legalurl
 * extra, rend adds a title and a back button that finishes the screen, and post loads the address.
 */
package com.valvifen.android.resource.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;

/**
 * 服务及隐私条款 (早期版本) : 打开调用方给出的 legalurl
 */
public class ProfileAboutUsClauseActivity extends UBaseActivity {

	private WebView wv_clause;
	private String legalurl;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_profile_aboutus_clause);
		legalurl = getIntent().getStringExtra("legalurl");
	}

	@Override
	public void find() {
		wv_clause = (WebView) findViewById(R.id.wv_clause);
	}

	@Override
	public void bind() {
		wv_clause.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links inside this WebView instead of opening another app.
		wv_clause.setWebViewClient(new WebViewClient());
	}

	@Override
	public void rend() {
		setCenterTitle("服务及隐私条款");
		setLeftImage(R.drawable.ic_main_title_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void post() {
		// Without a legalurl nothing is loaded and the WebView stays blank.
		if (StringUtils.NotEmpty(legalurl)) {
			wv_clause.loadUrl(legalurl);
		}
	}

	@Override
	public void destroy() {
		// Releases the WebView and clears the field so it isn't used again.
		if (wv_clause != null) {
			wv_clause.destroy();
			wv_clause = null;
		}
	}
}
