/*
 * Asks the user to confirm logout. Confirming posts an EventUserLogoutReq on the default EventBus
 * for whichever subscriber handles it and then closes; cancel just closes.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.valvifen.android.common.event.EventUserLogoutReq;
import com.valvifen.android.resource.R;

import de.greenrobot.event.EventBus;

/**
 * 退出登录确认 (早期版本) : 确认后请求服务注销
 */
public class ProfileExitDialogStyleActivity extends Activity {

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_exit_submit:
				// The event is posted before finish, so the request goes out even though this
				// screen is closing.
				EventBus.getDefault().post(new EventUserLogoutReq());
				finish();
				break;
			case R.id.bt_exit_cancel:
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_user_setting_exit);
		findViewById(R.id.bt_exit_submit).setOnClickListener(listener);
		findViewById(R.id.bt_exit_cancel).setOnClickListener(listener);
	}

	// 点击对话框外部关闭
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only receives touches that no view consumed, so the buttons still
		// work while any other such touch closes the dialog.
		finish();
		return true;
	}
}
