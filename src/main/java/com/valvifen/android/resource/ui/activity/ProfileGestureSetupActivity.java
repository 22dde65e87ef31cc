/*
 * Sets up a gesture password by having the user draw the same pattern twice. rend creates a
 * GestureContentView inside the container, and it reports each finished drawing to callback. The
 * first valid drawing is kept in mFirstPassword and shown on the lock indicator. A later drawing
 * equal to it is saved as the cached User's gesture with gesture use turned on, and the activity
 * finishes. The restart text returns the flow to first-input.
 */
package com.valvifen.android.resource.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.wspace.widget.gesturepass.GestureContentView;
import cc.zuv.android.wspace.widget.gesturepass.GestureDrawline;
import cc.zuv.android.wspace.widget.gesturepass.GestureLockIndicator;

import com.valvifen.android.common.persist.User;
import com.valvifen.android.resource.MyKidConfig;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileGestureSetupActivity extends UBaseActivity implements
		MyKidConfig {

	private final static Logger logger = LoggerFactory
			.getLogger(ProfileGestureSetupActivity.class);

	private MyKidApplication m_application;

	private User m_user;

	private GestureLockIndicator mLockIndicator;

	private TextView mTextRestart;

	private TextView mTextInfo;

	private GestureContentView mGestureContentView;

	private FrameLayout mGestureContainer;

	/**
	 * True until a valid first drawing is accepted; the restart click sets it back to true.
	 */
	private boolean mIsFirstInput = true;

	/**
	 * Holds the first valid drawing, and each later drawing is compared against it; restart does
	 * not clear it, but the next first input overwrites it.
	 */
	private String mFirstPassword = null;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		logger.info("prev");

		init(R.layout.activity_gesture_setup);

		m_application = (MyKidApplication) getApplication();
		m_user = m_application.getUser_2();
	}

	@Override
	public void destroy() {
		logger.info("destroy");
	}

	@Override
	public void find() {
		logger.info("find");

		mTextRestart = (TextView) findViewById(R.id.text_restart);
		// Stays unclickable until a first drawing has been accepted.
		mTextRestart.setClickable(false);
		mLockIndicator = (GestureLockIndicator) findViewById(R.id.lock_indicator);
		mTextInfo = (TextView) findViewById(R.id.text_user_info);
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
	}

	@Override
	public void bind() {
		logger.info("bind");

		mTextRestart.setOnClickListener(listener);
	}

	@Override
	public void rend() {
		logger.info("rend");

		setCenterTitle("设置手势密码");
		mGestureContentView = new GestureContentView(this, false, "", callback,
				R.drawable.ic_gesture_node_normal,
				R.drawable.ic_gesture_node_pressed,
				R.drawable.ic_gesture_node_wrong);
		mGestureContentView.setParentView(mGestureContainer);
	}

	@Override
	public void post() {
		logger.info("post");

		// An empty path clears the indicator.
		updateCodeList("");
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_restart:
				mIsFirstInput = true;
				updateCodeList("");
				mTextInfo.setText(getString(R.string.set_gesture_pattern));
				break;
			default:
				break;
			}
		}
	};

	GestureDrawline.GestureCallBack callback = new GestureDrawline.GestureCallBack() {

		@Override
		public void onCodeInput(String inputCode) {

			// Codes shorter than four characters are rejected before any state changes. The early
			// return also skips the mIsFirstInput update, so a rejected first try stays a first
			// try.
			if (!isInputPassValidate(inputCode)) {
				mTextInfo.setText(Html
						.fromHtml("<font color='#c70c1e'>" + "最少链接4个点, 请重新输入"
								+ "</font>"));
				mGestureContentView.clearDrawlineState(0L);
				return;
			}

			if (mIsFirstInput) {
				mFirstPassword = inputCode;
				updateCodeList(inputCode);
				mGestureContentView.clearDrawlineState(0L);
				// Restart becomes clickable only once a first drawing has been accepted.
				mTextRestart.setClickable(true);
				mTextRestart.setText(getString(R.string.reset_gesture_code));
				mTextInfo.setText(getString(R.string.setup_gesture_pattern_again));
			} else {
				if (inputCode.equals(mFirstPassword)) {
					Toast.makeText(ProfileGestureSetupActivity.this, "设置成功",
							Toast.LENGTH_SHORT).show();
					mGestureContentView.clearDrawlineState(0L);
					m_user.setUserGesture(inputCode);
					m_user.setUseGesture(true);
					m_application.setUser(m_user);
					proc_next();
				} else {
					mTextInfo.setText(Html.fromHtml("<font color='#c70c1e'>"
							+ "与上一次绘制不一致，请重新绘制" + "</font>"));
					Animation shakeAnimation = AnimationUtils.loadAnimation(
							ProfileGestureSetupActivity.this,
							R.anim.gesture_shake);
					mTextInfo.startAnimation(shakeAnimation);
					// On a mismatch, mFirstPassword is kept and the wrong drawing stays on screen
					// during the shake. It is cleared after a delay of 1300 milliseconds. The next
					// drawing is compared again.
					mGestureContentView.clearDrawlineState(1300L);
				}
			}
			// Reached after every valid drawing, so from then on drawings are checked against
			// mFirstPassword until restart.
			mIsFirstInput = false;
		}

		@Override
		public void onCheckedSuccess() {

		}

		@Override
		public void onCheckedFailure() {

		}
	};

	private void updateCodeList(String inputCode) {
		mLockIndicator.setPath(inputCode);
	}

	private boolean isInputPassValidate(String inputPassword) {
		// Null and empty input are rejected along with codes shorter than four characters.
		if (TextUtils.isEmpty(inputPassword) || inputPassword.length() < 4) {
			return false;
		}
		return true;
	}

	/**
	 * Shows a success toast and closes the screen; the caller on the matching path has already
	 * shown one toast.
	 */
	private void proc_next() {
		Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
		finish();
	}
}
