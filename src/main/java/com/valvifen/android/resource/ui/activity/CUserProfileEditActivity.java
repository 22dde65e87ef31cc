/*
 * Lets a logged-in user edit their profile fields, prefilled in rend from the cached user, plus a
 * position picked from a spinner. post starts a background fetch of the position list;
 * lstn_getposition fills the spinner, and each selection sets positionid and positionname. Saving
 * checks the nickname and email, then sends nine values through lstn_chgprofile. On success that
 * listener copies them into the cached user, posts refresh events and closes the screen. Leaving
 * compares the current inputs with the m_* snapshot taken in rend and asks for confirmation when
 * something differs.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.UIRendEvent;
import com.valvifen.android.resource.persist.User;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.fragment.FourthAuthFragment;
import com.valvifen.android.resource.ui.persist.UserPositionData;
import com.valvifen.android.resource.ui.result.UserPositionResult;
import com.valvifen.android.resource.ui.view.TitleBar;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CUserProfileEditActivity extends CBaseCommonActivity {

	private final static Logger logger = LoggerFactory.getLogger(CUserProfileEditActivity.class);

	private TitleBar _titlebar_;
	private ToggleButton tb_user_public;
	private EditText et_user_email, et_user_qq, et_user_weixin;
	private EditText et_user_nickname, et_user_kindergarten;
	private EditText et_user_summary;
	private TextView tv_user_summarylength;
	private TextView tv_user_contactanoun;
	private Spinner sp_user_position;

	/**
	 * The m_* fields are a snapshot of the cached user taken in rend. proc_back compares the
	 * inputs against them, and proc_submit falls back to m_positionid and m_positionname when no
	 * position was picked.
	 */
	private String m_nickName;
	private String m_schoolName;
	private String m_wx;
	private String m_qq;
	private String m_desc;
	private String m_email;
	private int m_positionid;
	private String m_positionname;
	private boolean m_pub;

	/**
	 * Set only by the spinner's onItemSelected, so they stay 0 and null until a position list has
	 * loaded and an item is selected.
	 */
	private int positionid;
	private String positionname;
	private ArrayAdapter<String> position_adapter;
	private List<UserPositionData.Position> position_items;

	/**
	 * Used only in rend, to cap where the cursor is placed after filling in the nickname.
	 */
	private static final int NICKNAME_EDITTEXT_MAXLENGTH = 20;// 用户昵称最大输入字符为20个

	/**
	 * Enforced by textwatcher, which truncates the description, and shown as the limit in the
	 * "n/150" counter.
	 */
	private static final int DESC_MAX_LENGTH = 150;// 描述 最大输入字符为150个

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_user_profileedit;
	}

	@Override
	public void find() {
		_titlebar_ = (TitleBar) getView(R.id.title_bar);
		et_user_nickname = (EditText) getView(R.id.et_user_nickname);
		et_user_kindergarten = (EditText) getView(R.id.et_user_kindergarten);
		et_user_summary = (EditText) getView(R.id.et_user_summary);
		et_user_qq = (EditText) getView(R.id.et_user_qq);
		et_user_weixin = (EditText) getView(R.id.et_user_weixin);
		et_user_email = (EditText) getView(R.id.et_user_email);
		tb_user_public = (ToggleButton) getView(R.id.tb_user_public);
		tv_user_summarylength = (TextView) getView(R.id.tv_user_summarylength);
		tv_user_contactanoun = (TextView) getView(R.id.tv_user_contactanoun);
		sp_user_position = (Spinner) getView(R.id.sp_user_position);
	}

	@Override
	public void bind() {
		_titlebar_.setBtnLeftOnclickListener(clicklistener);
		_titlebar_.setBtnRightOnclickListener(clicklistener);
		et_user_summary.addTextChangedListener(textwatcher);
		et_user_summary.setOnTouchListener(touchelistener);
	}

	/**
	 * 
	 * et_user_summary 触摸事件监听处理, 用于处理 描述 et_user_summary 内容较多时 不能滑动的情况
	 * 
	 */
	private View.OnTouchListener touchelistener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false below lets the EditText still handle the touch itself, so typing and
			// cursor placement keep working.
			v.performClick();
			switch (v.getId()) {
			case R.id.et_user_summary:
				// While a finger is down, the parent is told not to intercept, so the description
				// box scrolls its own content. On ACTION_UP the parent may intercept again.
				// Masking with ACTION_MASK strips the pointer index bits before the comparison.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				break;
			}
			return false;
		}
	};

	@Override
	public void rend() {
		_titlebar_.setVisibility(View.VISIBLE, View.VISIBLE);
		_titlebar_.setTitleText(R.string.user_editinfo);
		_titlebar_.setBtnRight(R.string._save_);
		_titlebar_.setBtnLeftImage(R.mipmap.public_title_back);

		String anoun = getString(R.string.user_contact_anoun_info);
		// Html.fromHtml renders the font tags, so the notice appears between two red asterisks.
		String format = "<font color='red'>*</font> " + anoun + " <font color='red'>*</font>";
		tv_user_contactanoun.setText(Html.fromHtml(format));

		// Without a cached user, the inputs and the m_* snapshot keep their defaults.
		User user = mapp.getUser_2();
		if (user != null) {
			this.m_nickName = user.getNickName(); // 用户昵称
			this.m_schoolName = user.getSchoolName(); // 幼儿园名称
			this.m_desc = user.getIntroduce();
			this.m_qq = user.getQq();
			this.m_wx = user.getWx();
			this.m_email = user.getEmail();
			this.m_pub = user.isPub();
			this.m_positionid = user.getPositionId();
			this.m_positionname = user.getPositionName();

			if (StringUtils.NotEmpty(this.m_nickName)) {
				et_user_nickname.setText(m_nickName);
				// Puts the cursor at the end of the nickname, but never past 20. A 12-character
				// name gets the cursor at 12, and a 25-character name gets it at 20.
				et_user_nickname.setSelection(this.m_nickName.length() <= NICKNAME_EDITTEXT_MAXLENGTH ? this.m_nickName.length()
						: NICKNAME_EDITTEXT_MAXLENGTH);
			} else {
				et_user_nickname.setText("");
			}
			et_user_kindergarten.setText((StringUtils.IsEmpty(this.m_schoolName)) ? "" : this.m_schoolName);
			et_user_summary.setText((StringUtils.IsEmpty(this.m_desc)) ? "" : this.m_desc);
			et_user_qq.setText((StringUtils.IsEmpty(this.m_qq)) ? "" : this.m_qq);
			et_user_weixin.setText((StringUtils.IsEmpty(this.m_wx)) ? "" : this.m_wx);
			et_user_email.setText((StringUtils.IsEmpty(this.m_email)) ? "" : this.m_email);
			tb_user_public.setChecked(m_pub);
			// Initial counter. For example, a 42-character description shows "42/150".
			tv_user_summarylength.setText(et_user_summary.getText().toString().length() + "/" + DESC_MAX_LENGTH);
		}

		// Starts empty and is filled only by lstn_getposition.render once positions arrive.
		position_adapter = new ArrayAdapter<String>(_container_, R.layout.item_spinner);
		position_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_user_position.setAdapter(position_adapter);
		sp_user_position.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Ignores selections made before the list has loaded, or at an index past its end,
				// so positionid keeps its previous value.
				if (position_items != null && position_items.size() != 0 && position <= position_items.size() - 1) {
					positionid = position_items.get(position).id;
					positionname = position_items.get(position).name;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	@Override
	public void post() {
		execute_getposition();
	}

	@Override
	public void _destroy() {
		super._destroy();

		// Cancels both the save and the position fetch. cancel_loaddata below cancels only the
		// save and leaves the position fetch running.
		_destroy_logout();

		destroy_chgprofile();
		destroy_getposition();
	}

	@Override
	public void cancel_loaddata() {

		_destroy_logout();

		destroy_chgprofile();
	}

	private View.OnClickListener clicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				proc_back();
				break;
			case R.id.title_right_btn:
				proc_submit();
				break;
			}
		}
	};

	private TextWatcher textwatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			logger.info("count=" + s.length());
			// Pasting 160 characters keeps the first 150 and moves the cursor to the end. The
			// setText call re-enters this method with length 150, which takes the else branch
			// first. After that, the outer call sets "150/150" in red.
			if (s.length() > DESC_MAX_LENGTH) {
				et_user_summary.setText(s.subSequence(0, DESC_MAX_LENGTH));
				et_user_summary.setSelection(DESC_MAX_LENGTH);
				tv_user_summarylength.setText(DESC_MAX_LENGTH + "/" + DESC_MAX_LENGTH);
				tv_user_summarylength.setTextColor(getResources().getColor(R.color.red));
			} else {
				tv_user_summarylength.setText(s.length() + "/" + DESC_MAX_LENGTH);
				tv_user_summarylength.setTextColor(getResources().getColor(R.color.user_info_input_text_tip_color));
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private void proc_submit() {

		// If the user is logged in neither normally nor through a third party, the login screen
		// opens instead of saving.
		if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
			UserLogonShow();
		} else {

			String nickname = et_user_nickname.getText().toString();
			// The nickname is the only required field. The other inputs may be empty and are sent
			// as empty strings.
			if (StringUtils.IsEmpty(nickname)) {
				toast("请输入用户昵称");
				return;
			}
			String schoolname = et_user_kindergarten.getText().toString();
			String introduce = et_user_summary.getText().toString();
			String qq = et_user_qq.getText().toString();
			String weixin = et_user_weixin.getText().toString();
			String email = et_user_email.getText().toString();
			// 当邮箱值不为空时，对其格式进行验证
			if (StringUtils.NotEmpty(email)) {
				String check = "^[a-z0-9A-Z._+-]+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
				Pattern regex = Pattern.compile(check);
				Matcher matcher = regex.matcher(email);
				if (!matcher.matches()) {
					toast("邮箱格式不正确");
					return;
				}
			}
			boolean ispub = tb_user_public.isChecked();
			// A positive positionid means a spinner selection happened. Otherwise the snapshot's
			// id and name are sent.
			execute_chgprofile(nickname, schoolname, introduce, qq, weixin, email, ispub, positionid > 0 ? positionid : m_positionid,
					positionname != null ? positionname : m_positionname);

		}
	}

	/**
	 * The text comparisons ignore case, so changing "Tom" to "TOM" counts as unchanged and the
	 * screen closes without asking. The position counts as unchanged when the snapshot had none
	 * (id <= 0) or the spinner holds the same id.
	 */
	private void proc_back() {

		// 判断用户是否修改了信息
		if (StringUtils.equalsIgnoreCase(et_user_nickname.getText().toString(), this.m_nickName)
				&& StringUtils.equalsIgnoreCase(et_user_kindergarten.getText().toString(), this.m_schoolName)
				&& StringUtils.equalsIgnoreCase(et_user_summary.getText().toString(), this.m_desc)
				&& StringUtils.equalsIgnoreCase(et_user_qq.getText().toString(), this.m_qq)
				&& StringUtils.equalsIgnoreCase(et_user_weixin.getText().toString(), this.m_wx)
				&& StringUtils.equalsIgnoreCase(et_user_email.getText().toString(), this.m_email)
				&& tb_user_public.isChecked() == this.m_pub
				&& (m_positionid <= 0 || m_positionid == positionid)) {
			finish();

		} else {
			// "确定" discards the edits and closes. "取消" only dismisses the dialog and stays on the
			// screen.
			new AlertDialog.Builder(_container_).setTitle("还未保存信息，确定取消吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press is handled, so holding Back does not stack dialogs.
		// Returning true consumes the key, so the base class does not also close the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			proc_back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Holds the latest save task so destroy_chgprofile can cancel it. A second save replaces the
	 * reference.
	 */
	AsyncTask<Object, Void, Result> task_chgprofile;

	protected void execute_chgprofile(String nickname, String schoolname, String introduce, String qq, String weixin, String email,
			boolean ispub, int positionid, String positionname) {
		// The argument order is the contract with lstn_chgprofile.preload, which reads indexes 0
		// to 8 and casts them. ispub and positionid are autoboxed to Boolean and Integer, matching
		// those casts.
		task_chgprofile = new ProviderConnector<Result>(_context_, lstn_chgprofile).execute(nickname, schoolname, introduce, qq, weixin,
				email, ispub, positionid, positionname);
	}

	protected void destroy_chgprofile() {
		if (task_chgprofile != null) {
			task_chgprofile.cancel(true);
		}
	}

	private Listener<Result> lstn_chgprofile = new Listener<Result>() {
		// Copies of the values being sent, kept so render writes into the cached user exactly what
		// the server accepted.
		private String nickname, schoolname, introduce, qq, weixin, email;
		private boolean ispub;
		private int posid;
		private String posname;

		@Override
		public void preload(Object... params) throws ZuvException {
			// Stops the save with error code 20737 when there is no cached user, and with code 16
			// when the arguments are not exactly nine.
			if (mapp.getUser_2() == null) {
				throw new ZuvException("用户尚未登录.", 20737);
			}
			if (params == null || params.length != 9) {
				throw new ZuvException("参数错误.", 16);
			}
			nickname = (String) params[0];
			schoolname = (String) params[1];
			introduce = (String) params[2];
			qq = (String) params[3];
			weixin = (String) params[4];
			email = (String) params[5];
			ispub = (Boolean) params[6];
			posid = (Integer) params[7];
			posname = (String) params[8];
		}

		@Override
		public Result loading() throws ZuvException {
			final String _url = mapp.getAuthURL("/um/users/" + mapp.getUserId_2());
			// TreeMap keeps the keys in alphabetical order. positionid is added only when
			// positive, and the position name is never sent; it is only stored locally in render.
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("nickname", nickname);
			_params.put("schoolname", schoolname);
			_params.put("introduce", introduce);
			_params.put("qq", qq);
			_params.put("weixin", weixin);
			_params.put("email", email);
			_params.put("ispub", ispub);
			if (posid > 0) {
				_params.put("positionid", posid);
			}
			ProviderCaller<Result> caller = mapp.getCaller();
			return caller.post_json(_url, _params, Result.class);
		}

		@Override
		public void render(Result result) {
			loading_hide();
			if (result != null) {
				// On an invalid token where the login screen is shown, the session is logged out
				// and nothing else happens.
				if (isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();
					return;
				}
				if (!result.isSuccess()) {
					toast(result.getDescription());
				} else {

					// Writes the sent values into the cached user and stores it again. The
					// position id is updated only when positive and the name only when non-null,
					// so the old values survive otherwise.
					User user = mapp.getUser_2();
					user.setNickName(this.nickname);
					user.setSchoolName(this.schoolname);
					user.setIntroduce(this.introduce);
					user.setQq(this.qq);
					user.setWx(this.weixin);
					user.setEmail(this.email);
					user.setPub(this.ispub);
					if (posid > 0) {
						user.setPositionId(this.posid);
					}
					if (posname != null) {
						user.setPositionName(posname);
					}
					mapp.setUser(user);

					toast("修改成功");

					// Asks FourthAuthFragment and CUserHomePageActivity to redraw with the new
					// profile before this screen closes.
					postEvent(new UIRendEvent(FourthAuthFragment.class));
					postEvent(new UIRendEvent(CUserHomePageActivity.class));

					finish();

				}
			}
		}
	};

	/**
	 * 
	 * 教师身份 展示
	 * 
	 */
	protected void execute_getposition() {
		// Stores the task so destroy_getposition can cancel it when the screen is destroyed.
		task_getposition = new ProviderConnector<UserPositionResult>(_context_, lstn_getposition).execute();
	}

	AsyncTask<Object, Void, UserPositionResult> task_getposition;

	protected void destroy_getposition() {
		if (task_getposition != null) {
			task_getposition.cancel(true);
		}
	}

	private Listener<UserPositionResult> lstn_getposition = new Listener<UserPositionResult>() {

		@Override
		public void preload(Object... param) throws ZuvException {
		}

		@Override
		public UserPositionResult loading() throws ZuvException {
			final String _url = mapp.getAuthURL("/um/users/position");
			ProviderCaller<UserPositionResult> caller = mapp.getCaller();
			// Plain GET with no query parameters, authorised through getAuthURL like the save
			// call.
			return caller.get(_url, null, UserPositionResult.class);
		}

		@Override
		public void render(UserPositionResult result) {
			loading_hide();
			if (result == null) {
				return;
			}
			if (isTokenInvalid(result) && UserLogonShow()) {
				_execute_logout();
				return;
			}
			if (!result.isSuccess()) {
				message(result.getDescription());
				return;
			}
			// Keeps the list for the spinner listener. An empty or missing list returns early and
			// leaves the adapter untouched.
			position_items = result.getData().items;
			if (position_items == null || position_items.size() == 0) {
				return;
			}
			// Rebuilds the spinner from scratch in server order and selects the entry whose id
			// matches the snapshot. For example, with m_positionid 7 at index 2 the third entry is
			// selected; with no match, the first entry stays selected.
			position_adapter.clear();
			int item = 0;
			for (int i = 0; i < position_items.size(); i++) {
				UserPositionData.Position _item = position_items.get(i);
				position_adapter.add(_item.name);
				if (m_positionid == _item.id) {
					item = i;
				}
			}
			sp_user_position.setSelection(item, true);
		}

	};

}
