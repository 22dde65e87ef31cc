/*
 * Shows the logged-in user's phone number in masked form, with buttons that open the phone-change
 * and password-change flows. Both the back button and the title's back button post a redraw event
 * for CUserSettingActivity before closing.
 */
package com.valvifen.android.resource.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.UIRendEvent;
import com.valvifen.android.resource.persist.User;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.PatternUtils;

public class CUserProfileViewActivity extends CBaseCommonActivity {

	private TitleBar _titlebar_;
	private TextView tv_phonenum;
	private Button bt_chgphone, bt_chgpass;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_user_profileview;
	}

	@Override
	public void find() {
		_titlebar_ = (TitleBar) getView(R.id.title_bar);
		tv_phonenum = (TextView) getView(R.id.tv_phonenum);
		bt_chgphone = (Button) getView(R.id.bt_chgphone);
		bt_chgpass = (Button) getView(R.id.bt_chgpass);
	}

	@Override
	public void bind() {
		_titlebar_.setBtnLeftOnclickListener(listener);
		bt_chgphone.setOnClickListener(listener);
		bt_chgpass.setOnClickListener(listener);
	}

	@Override
	public void rend() {
		// The right title button is hidden because this screen has nothing to save.
		_titlebar_.setVisibility(View.VISIBLE, View.GONE);
		_titlebar_.setTitleText(R.string.user_phoneinfo_setting);
		_titlebar_.setBtnLeftImage(R.mipmap.public_title_back);
		// The number is filled in only for a normal or third-party login. A null masking result
		// leaves the layout's text in place.
		if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
			User user = mapp.getUser_2();
			String mobile = user.getMobilePhone();
			String maskmobile = PatternUtils.getMaskPhoneNum(mobile);
			if (maskmobile != null) {
				tv_phonenum.setText(maskmobile);
			}
		}
	}

	@Override
	public void post() {
	}

	@Override
	public void _destroy() {
		super._destroy();
	}

	@Override
	public void cancel_loaddata() {
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				// Asks the settings screen to redraw before this one closes, the same as the
				// hardware back key below.
				postEvent(new UIRendEvent(CUserSettingActivity.class));
				finish();
				break;
			case R.id.bt_chgphone:
				UserValidatePassShow();
				break;
			case R.id.bt_chgpass:
				UserChgPassShow();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the edit screen, any Back key-down closes the screen, including repeats.
		// Returning true stops the base class from handling it again.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			postEvent(new UIRendEvent(CUserSettingActivity.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
