/*
 * Shows a dialog-styled screen whose confirm button logs the user out through
 * _execute_logout(true) and whose cancel button just closes it.
 */
package com.valvifen.android.resource.ui.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.valvifen.android.resource.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户退出
 */
public class CUserExitDialog extends CBaseCommonActivity {
	private static final Logger logger = LoggerFactory.getLogger(CUserExitDialog.class);
	private Button bt_submit, bt_cancel;

	@Override
	public void prev(Bundle savedInstanceState) {
		setDialogStyle(true);
		super.prev(savedInstanceState);
		logger.trace("prev");
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.dialog_user_setting_exit;
	}

	@Override
	public void find() {
		bt_submit = (Button) getView(R.id.bt_exit_submit);
		bt_cancel = (Button) getView(R.id.bt_exit_cancel);
	}

	@Override
	public void bind() {
		bt_submit.setOnClickListener(listener);
		bt_cancel.setOnClickListener(listener);
	}

	@Override
	public void rend() {}

	@Override
	public void post() {}

	@Override
	public void _destroy() {
		super._destroy();
		_destroy_logout();
	}

	@Override
	public void cancel_loaddata() {
		_destroy_logout();
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_exit_submit:
				_execute_logout(true);
				break;
			case R.id.bt_exit_cancel:
				finish();
				break;
			}
		}
	};

	// Touching outside the dialog closes it
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only receives touches that no view consumed, so a tap outside the
		// buttons closes the dialog. Returning true marks the event as handled.
		finish();
		return true;
	}
}
