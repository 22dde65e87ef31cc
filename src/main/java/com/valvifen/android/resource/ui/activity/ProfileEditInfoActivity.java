/*
 * Lets the signed-in user edit their profile (nickname, school name, introduction, QQ, WeChat,
 * email and a public flag) and posts the changes to the auth server. rend needs the views looked
 * up by find. It copies the application's cached User into the m_* snapshot fields and into the
 * inputs. proc_back compares the inputs against that snapshot to decide whether to finish at once
 * or ask before discarding. proc_save_user sends the form and, on success, writes the same values
 * back into the cached User and returns the nickname to the caller with RESULT_OK. Title-bar
 * clicks and the back key lead to these two methods.
 */
package com.valvifen.android.resource.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.persist.User;
import com.valvifen.android.common.response.Result;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.util.StringUtil;
import com.valvifen.android.resource.util.UIProgressUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 个人信息编辑界面
 * 
 */
public class ProfileEditInfoActivity extends UBaseActivity implements View.OnFocusChangeListener, IConfig {

	private final static Logger logger = LoggerFactory.getLogger(ProfileEditInfoActivity.class);

	/**
	 * Clamp for the cursor position when a saved nickname is prefilled in rend; it is not applied
	 * as an input limit anywhere here.
	 */
	private static final int NICKNAME_EDITTEXT_MAXLENGTH = 20;

	/**
	 * Character limit for the introduction; the text watcher truncates anything past it and shows
	 * the count as n/500.
	 */
	private static final int DESC_MAX_LENGTH = 500;

	private MyKidApplication m_application;

	private SmartClient m_smartclient;

	private User 		m_user;

	private EditText	et_desc;

	private EditText 	et_nick_name;

	private EditText 	et_kindergarten_name;

	private EditText 	et_qq;

	private EditText 	et_weixin;

	private EditText 	et_email;

	private CheckBox    cb_public;

	private ImageView 	iv_nick;

	private ImageView 	iv_school;

	private ImageView 	iv_desc;

	private ImageView 	iv_qq;

	private ImageView 	iv_wx;

	private ImageView 	iv_email;

	private TextView	tv_desc_words_num;

	/**
	 * The m_* values are a snapshot of the cached User taken in rend; they stay null if there is
	 * no user, and isEqual then treats them as empty strings.
	 */
	private String 		m_nickName;

	private String 		m_desc;

	private String 		m_schoolName;

	private String 		m_qq;

	private String 		m_wx;

	private String 		m_email;

	private boolean 	m_pub;

	@Override
	public void prev(Bundle bundle) {
		super.prev(bundle);

		init(R.layout.activity_profile_edit_info);

		m_application = (MyKidApplication) getApplication();
		m_smartclient = new SmartClient(m_application);
		// May be null; rend checks for this before filling the fields.
		m_user = m_application.getUser_2();
	}

	@Override
	public void find() {
		et_nick_name = (EditText) findViewById(R.id.et_nickname);
		et_kindergarten_name = (EditText) findViewById(R.id.et_kindergarten_name);
		et_desc = (EditText) findViewById(R.id.et_desc);
		et_qq = (EditText) findViewById(R.id.et_qq);
		et_weixin = (EditText) findViewById(R.id.et_weixin);
		et_email = (EditText) findViewById(R.id.et_email);
		cb_public = (CheckBox) findViewById(R.id.cb_public);

		iv_nick = (ImageView) findViewById(R.id.iv_sep_line_nickname);
		iv_school = (ImageView) findViewById(R.id.iv_sep_line_kindergarten);
		iv_desc = (ImageView) findViewById(R.id.iv_sep_line_desc);
		iv_qq = (ImageView) findViewById(R.id.iv_sep_line_qq);
		iv_wx = (ImageView) findViewById(R.id.iv_sep_line_wx);
		iv_email = (ImageView) findViewById(R.id.iv_sep_line_email);

		tv_desc_words_num = (TextView) findViewById(R.id.tv_desc_words_num);
	}

	@Override
	public void bind() {
		// Example: pasting text that reaches 520 characters calls setText with the first 500,
		// which re-enters this watcher and sets the counter to 500/500 in the tip color. The outer
		// call then resumes and sets it red, so the label ends red. setSelection is needed because
		// setText resets the cursor.
		et_desc.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				logger.info("count=" + s.length());
				if (s.length() > DESC_MAX_LENGTH) {
					et_desc.setText(s.subSequence(0, DESC_MAX_LENGTH));
					et_desc.setSelection(DESC_MAX_LENGTH);

					tv_desc_words_num.setText(DESC_MAX_LENGTH + "/"
							+ DESC_MAX_LENGTH);
					tv_desc_words_num.setTextColor(getResources().getColor(
							R.color.red));

				} else {
					tv_desc_words_num.setText(s.length() + "/"
							+ DESC_MAX_LENGTH);
					tv_desc_words_num
							.setTextColor(getResources()
									.getColor(
											R.color.user_info_input_text_tip_color));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// While a finger is down on the introduction field, the parent is told not to intercept
		// touches, so the field's own scrolling gets the drag; ACTION_UP hands control back.
		// ACTION_MASK strips the pointer-index bits before the compare. Returning false leaves
		// normal EditText handling in place.
		et_desc.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
				case R.id.et_desc:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
				}
				return false;
			}
		});

		// All six inputs share onFocusChange, which recolors the separator line under each one.
		et_nick_name.setOnFocusChangeListener(this);
		et_kindergarten_name.setOnFocusChangeListener(this);
		et_desc.setOnFocusChangeListener(this);
		et_qq.setOnFocusChangeListener(this);
		et_weixin.setOnFocusChangeListener(this);
		et_email.setOnFocusChangeListener(this);
	}

	@Override
	public void rend() {
		setCenterTitle(R.string.setting_edit_user_info);
		setLeftImage(R.drawable.ic_main_title_back, listener);
		setRightTitle(getString(R.string.save), listener);

		// With no user, the inputs stay empty and the snapshot stays null, so pressing back
		// finishes without a prompt unless something was typed.
		if (m_user != null) {

			m_nickName = m_user.getUserNickName();
			m_schoolName = m_user.getSchoolName();
			m_desc = m_user.getIntroduce();
			m_qq = m_user.getQq();
			m_wx = m_user.getWeixin();
			m_email = m_user.getEmail();
			m_pub = m_user.isPub();

			if (!StringUtil.isNullOrEmpty(m_nickName)) {
				et_nick_name.setText(m_nickName);
				// Puts the cursor at the end. A 25-character nickname is clamped to position 20.
				et_nick_name.setSelection(m_nickName.length() <= NICKNAME_EDITTEXT_MAXLENGTH ? m_nickName
						.length()
						: NICKNAME_EDITTEXT_MAXLENGTH);
			} else {
				et_nick_name.setText("");
			}

			et_kindergarten_name.setText(StringUtil
					.isNullOrEmpty(m_schoolName) ? "" : m_schoolName);
			et_desc.setText(StringUtil.isNullOrEmpty(m_desc) ? "" : m_desc);
			et_qq.setText(StringUtil.isNullOrEmpty(m_qq) ? "" : m_qq);
			et_weixin.setText(StringUtil.isNullOrEmpty(m_wx) ? "" : m_wx);
			et_email.setText(StringUtil.isNullOrEmpty(m_email) ? "" : m_email);
			cb_public.setChecked(m_pub);

			// Sets the counter to match the loaded introduction, for example 42/500.
			tv_desc_words_num.setText(et_desc.getText().toString().length()
					+ "/" + DESC_MAX_LENGTH);
		}
	}

	@Override
	public void post() {

	}

	@Override
	public void destroy() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page tracking; onPause makes the matching end call.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	private boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.find()) {
			return false;
		}
		return true;
	}

	private boolean isContainChinese(String str) {
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		if (m.find()) {
			return true;
		}
		return false;
	}

	private void proc_save_user() {

		// Only the nickname is required. Every other field may be empty and is sent as an empty
		// string.
		final String nickName = et_nick_name.getText().toString();
		if (StringUtil.isNullOrEmpty(nickName)) {
			Toast.makeText(this, "请输入用户昵称", Toast.LENGTH_SHORT).show();
			return;

		}

		final String kindergartenName = et_kindergarten_name.getText()
				.toString();
		final String desc = et_desc.getText().toString();
		final String qq = et_qq.getText().toString();
		final String weixin = et_weixin.getText().toString();
		final String email = et_email.getText().toString();
		final boolean isPublic = cb_public.isChecked();

		logger.info("nickname=" + nickName + ",schoolname=" + kindergartenName
				+ ",introduce=" + desc + ",qq=" + qq + ",weixin=" + weixin
				+ ",email=" + email + ",isPub=" + isPublic);

		SmartParams params = new SmartParams();
		params.put("nickname", nickName);
		params.put("schoolname", kindergartenName);
		params.put("introduce", desc);
		params.put("qq", qq);
		params.put("weixin", weixin);
		params.put("email", email);
		params.put("ispub", isPublic);

		// The user's resource path on the auth server is the base URL plus /um/users/ plus the
		// current user id.
		String url = m_application.getAuthServerURL() + "/um/users/"
				+ m_application.getUserId_2();

		m_smartclient.post(url, params, new SmartCallback<Result>() {
			@Override
			public void onSuccess(int statusCode, Result result) {
				Toast.makeText(ProfileEditInfoActivity.this, "用户信息修改成功",
						Toast.LENGTH_SHORT).show();

				// Updates the cached user from the submitted values rather than from the server
				// response, then stores it again through setUser.
				User user = m_application.getUser_2();
				user.setUserNickName(nickName);
				user.setSchoolName(kindergartenName);
				user.setIntroduce(desc);
				user.setQq(qq);
				user.setWeixin(weixin);
				user.setEmail(email);
				user.setPub(isPublic);
				m_application.setUser(user);

				// Hands the new nickname back to the launching screen together with RESULT_OK.
				Intent in = new Intent();
				in.putExtra("nickname", nickName);
				setResult(Activity.RESULT_OK, in);

				finish();
			}

			@Override
			public void onFailure(int statusCode, String message) {
				// Dismisses any progress indicator. A failure with status 1006 is only logged, and
				// every other status shows the server message.
				UIProgressUtil.cancelProgress();
				logger.error("用户信息修改失败 : " + statusCode + "," + message);
				if (statusCode != 1006) {
					Toast.makeText(ProfileEditInfoActivity.this, message,
							Toast.LENGTH_LONG).show();
				}
			}

		}, Result.class);

	}

	private void proc_back() {
		// The check uses trimmed values, so a saved nickname "Tom" with the input "Tom " counts as
		// unchanged and the screen closes without a prompt.
		if (isEqual(et_nick_name.getText().toString(), m_nickName)
				&& isEqual(et_kindergarten_name.getText().toString(),
				m_schoolName)
				&& isEqual(et_desc.getText().toString(), m_desc)
				&& isEqual(et_qq.getText().toString(), m_qq)
				&& isEqual(et_weixin.getText().toString(), m_wx)
				&& isEqual(et_email.getText().toString(), m_email)
				&& cb_public.isChecked() == m_pub) {
			finish();
		} else {
			// Confirm closes the screen without saving, and cancel only dismisses the dialog so
			// editing can continue.
			new AlertDialog.Builder(this)
					.setTitle("还未保存信息，确定取消吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}

	}

	/**
	 * A null or empty second value becomes "" before both sides are trimmed. The first value must
	 * not be null; callers pass EditText text, which is converted with toString.
	 */
	private boolean isEqual(String first, String second) {

		if (StringUtil.isNullOrEmpty(second)) {
			second = "";
		}
		return first.trim().equals(second.trim());
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Every separator line is reset to the normal color first, and then only the line under
		// the view that triggered the event is recolored. It gets the focus color when hasFocus is
		// true.
		iv_nick.setBackgroundColor(getResources().getColor(
				R.color.user_info_sep_line));
		iv_school.setBackgroundColor(getResources().getColor(
				R.color.user_info_sep_line));
		iv_desc.setBackgroundColor(getResources().getColor(
				R.color.user_info_sep_line));
		iv_qq.setBackgroundColor(getResources().getColor(
				R.color.user_info_sep_line));
		iv_wx.setBackgroundColor(getResources().getColor(
				R.color.user_info_sep_line));
		iv_email.setBackgroundColor(getResources().getColor(
				R.color.user_info_sep_line));

		switch (v.getId()) {
		case R.id.et_nickname:
			iv_nick.setBackgroundColor(hasFocus ? getResources().getColor(
					R.color.user_info_sep_line_focuse) : getResources()
					.getColor(R.color.user_info_sep_line));
			break;
		case R.id.et_kindergarten_name:
			iv_school.setBackgroundColor(hasFocus ? getResources().getColor(
					R.color.user_info_sep_line_focuse) : getResources()
					.getColor(R.color.user_info_sep_line));
			break;
		case R.id.et_desc:
			iv_desc.setBackgroundColor(hasFocus ? getResources().getColor(
					R.color.user_info_sep_line_focuse) : getResources()
					.getColor(R.color.user_info_sep_line));
			break;
		case R.id.et_qq:
			iv_qq.setBackgroundColor(hasFocus ? getResources().getColor(
					R.color.user_info_sep_line_focuse) : getResources()
					.getColor(R.color.user_info_sep_line));
			break;
		case R.id.et_weixin:
			iv_wx.setBackgroundColor(hasFocus ? getResources().getColor(
					R.color.user_info_sep_line_focuse) : getResources()
					.getColor(R.color.user_info_sep_line));
			break;
		case R.id.et_email:
			iv_email.setBackgroundColor(hasFocus ? getResources().getColor(
					R.color.user_info_sep_line_focuse) : getResources()
					.getColor(R.color.user_info_sep_line));
			break;
		}

	}

	/**
	 * Handles the title bar set up in rend: the left item runs the unsaved-changes check, the
	 * right item saves, and other ids are ignored.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_bar_left_txt:
				proc_back();
				break;

			case R.id.main_title_bar_right_txt:
				proc_save_user();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only the first back-key press (repeat count 0) is sent to proc_back and consumed.
		// Repeats and other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			proc_back();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
