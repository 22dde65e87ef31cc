/*
 * A consent screen that shows the privacy text and ends the app unless the user agrees. The text
 * is tagged markup with "protocol" and "privacy" links that each open a web page in a type-12
 * viewer. Agreeing saves the "agreen_privacy" preference as true, opens the container screen at
 * index 0 and closes this screen. bind and rend use the views that find sets, so find has to run
 * first.
 */
package com.valvifen.android.resource.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ui.MainerIntentCaller;
import com.valvifen.android.widget.textview.TagHandler;
import com.valvifen.android.widget.textview.TagTextView;

import java.util.ArrayList;

public class CGuidePrivacyActivity extends CBaseCommonActivity {

	private TagTextView tv_content;
	private TextView tv_agree_n;
	private TextView tv_agree_y;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_guide_privacy;
	}

	@Override
	public void find() {
		tv_content = (TagTextView) findViewById(R.id.tv_content);
		tv_agree_n = (TextView) findViewById(R.id.tv_agree_n);
		tv_agree_y = (TextView) findViewById(R.id.tv_agree_y);
	}

	@Override
	public void bind() {
		tv_agree_y.setOnClickListener(onClickListener);
		tv_agree_n.setOnClickListener(onClickListener);
	}

	@Override
	public void rend() {
		showContent();
	}

	@Override
	public void post() {
	}

	/**
	 * One handler serves both buttons and dispatches on the clicked view's id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_agree_n:
					// Declining kills the whole app process, not only this activity.
					android.os.Process.killProcess(android.os.Process.myPid());
					break;
				case R.id.tv_agree_y:
					// The key is spelled exactly as it is read elsewhere, so keep it unchanged.
					mapp.SharePrefSave("agreen_privacy", true);
					startActivity(MainerIntentCaller.getContainerIntent(_context_,0));
					// Finishing removes this screen from the back stack, so Back from the
					// container does not return here.
					finish();
					break;
			}
		}
	};

	/**
	 * Each TagHandler ties a tag name in the markup to a color, a text size and a click callback.
	 * The "text" callback is empty, so only the protocol and privacy segments respond to taps.
	 */
	private void showContent(){
		ArrayList<TagHandler> tags = new ArrayList<TagHandler>();
		tags.add(new TagHandler("text", R.color.logon_privacy_black, R.dimen.text_size_14sp, new TagTextView.OnLClickListener() {
			@Override
			public void setOnLClickListener() {

			}
		}));
		tags.add(new TagHandler("protocol", R.color.logon_privacy_yellow, R.dimen.text_size_14sp, new TagTextView.OnLClickListener() {
			@Override
			public void setOnLClickListener() {
				ViewerShow("http://www.appvendor.example/wechatserver/a/32590.html", 12);
			}
		}));
		tags.add(new TagHandler("privacy", R.color.logon_privacy_yellow, R.dimen.text_size_14sp, new TagTextView.OnLClickListener() {
			@Override
			public void setOnLClickListener() {
				ViewerShow("http://www.appvendor.example/wechatserver/a/32598.html", 12);
			}
		}));
		// The protocol and privacy tag names in this markup must match the handler names
		// registered above.
		String privacyStr = "欢迎使用幼师宝典APP！我们非常重视您的个人信息和隐私保护，为了更好保障您的权益，请您认真阅读<a><protocol>《用户协议》</protocol></a> " +
				"<a><privacy>《隐私政策》</privacy></a>的全部内容。<br><br>您点击\"同意\"，则表示您充分理解并同意以上协议内容。";
		tv_content.setMTextView(this,privacyStr,tags);
	}

}
