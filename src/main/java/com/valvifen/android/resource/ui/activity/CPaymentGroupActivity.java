/*
 * Shows a group-purchase join form for one resource and submits the two codes the user enters.
 * prev reads the resource's image, title, author, resid and restype from the launching Intent, and
 * rend shows title, author and cover. post starts a GET that fills the contact name and phone
 * labels. The button checks both fields and starts a JSON POST; on success the screen opens
 * CPaymentGroupApprovalActivity with the same image, title and author, posts a
 * PaymentApprovalSucessEvent and closes itself. Both background tasks are kept in fields so
 * _destroy and cancel_loaddata can cancel them.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.PaymentApprovalSucessEvent;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.result.WeiKesGroupPaymentResult;
import com.valvifen.android.resource.ui.view.EllipsizeTextView;
import com.valvifen.android.resource.ui.view.TitleBar;

import java.util.Map;
import java.util.TreeMap;

public class CPaymentGroupActivity extends CBaseCommonActivity {

	private TitleBar tb_gpay;

	private ImageView iv_gpay;
	private EllipsizeTextView tv_gpay_title;
	private TextView tv_gpay_author;

	private Button bt_gpay_dmine;

	private TextView tv_gpay_cname;
	private TextView tv_gpay_cphone;

	private EditText et_gpay_pcode;
	private EditText et_gpay_scode;

	private String image;
	private String title;
	private String author;

	private long resid;
	private int restype;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		image = this.getIntent().getStringExtra("image");
		title = this.getIntent().getStringExtra("title");
		author = this.getIntent().getStringExtra("author");
		// Missing extras give resid 0 and restype 1, and these values are sent unchanged in the
		// join request.
		resid = this.getIntent().getLongExtra("resid", 0);
		restype = this.getIntent().getIntExtra("restype", 1);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_grouppayment;
	}

	@Override
	public void find() {
		tb_gpay = (TitleBar) getView(R.id.title_bar);

		iv_gpay = (ImageView) getView(R.id.iv_gpay);
		tv_gpay_title = (EllipsizeTextView) getView(R.id.tv_gpay_title);
		tv_gpay_author = (TextView) getView(R.id.tv_gpay_author);

		bt_gpay_dmine = (Button) getView(R.id.bt_gpay_dmine);

		tv_gpay_cname = (TextView) getView(R.id.tv_gpay_cname);
		tv_gpay_cphone = (TextView) getView(R.id.tv_gpay_cphone);

		et_gpay_pcode = (EditText) getView(R.id.et_gpay_pcode);
		et_gpay_scode = (EditText) getView(R.id.et_gpay_scode);
	}

	@Override
	public void bind() {
		tb_gpay.setBtnLeftOnclickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bt_gpay_dmine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields are trimmed before the check, so whitespace-only input counts as
				// empty. Only the first empty field gets a toast, group code before security code.
				if (StringUtils.IsEmpty(et_gpay_pcode.getText().toString().trim())) {
					toast("请输入集团确认码");
				} else if (StringUtils.IsEmpty(et_gpay_scode.getText().toString().trim())) {
					toast("请输入安全码");
				} else {
					String pCode = et_gpay_pcode.getText().toString().trim();
					String sCode = et_gpay_scode.getText().toString().trim();
					// The argument order must match the positional casts in
					// lstn_JoinGroup.preload. The int and long are boxed to Integer and Long by
					// the varargs call, which is what the (Integer) and (Long) casts expect.
					execute_JoinGroup(restype, resid, pCode, sCode);
				}
			}
		});
	}

	@Override
	public void rend() {
		tb_gpay.setTitleText("宝典云课堂团购");
		// The defaults are written back into the fields, so a later successful join passes the
		// defaulted title and author to the approval screen, not null.
		if (StringUtils.IsEmpty(title)) {
			title = "未知";
		}
		if (StringUtils.IsEmpty(author)) {
			author = getString(R.string.app_name);
		}
		tv_gpay_title.setText(title);
		tv_gpay_author.setText(author);

		// The cover loads only when an image key was passed. A square image of
		// payment_image_width_height pixels per side is requested, and the default icon is shown
		// while it loads and if it fails.
		if (StringUtils.NotEmpty(image)) {
			int width_height = getResources().getDimensionPixelSize(R.dimen.payment_image_width_height);
			String url = mapp.getImageURL(image, 1, width_height, width_height);
			Glide.with(_container_).load(url)//
					.placeholder(R.mipmap.icon_res_default)//
					.error(R.mipmap.icon_res_default)//
					.into(iv_gpay);
		}
	}

	@Override
	public void post() {
		execute_getBuyContactInfo();
	}

	@Override
	public void _destroy() {
		super._destroy();
		// The destroy helpers skip tasks that never started, so this is fine even if the user
		// never pressed the button.
		destroy_getBuyContactInfo();
		destroy_JoinGroup();
	}

	@Override
	public void cancel_loaddata() {
		super.cancel_loaddata();
		destroy_getBuyContactInfo();
		destroy_JoinGroup();
	}

	/**
	 * 获取集团联系人联系方式
	 */
	AsyncTask<Object, Void, WeiKesGroupPaymentResult> task_getBuyContactInfo;
	/**
	 * Loads the contact shown on this screen. loading sends a GET with an empty parameter map to
	 * the authenticated URL.
	 */
	private Listener<WeiKesGroupPaymentResult> lstn_getBuyContactInfo = new Listener<WeiKesGroupPaymentResult>() {

		@Override
		public void preload(Object... params) throws ZuvException {
		}

		@Override
		public WeiKesGroupPaymentResult loading() throws ZuvException {
			String _url = mapp.getAuthURL("/um/partners/buycontactinfo");
			Map<String, Object> _params = new TreeMap<String, Object>();
			ProviderCaller<WeiKesGroupPaymentResult> caller = mapp.getCaller();
			return caller.get(_url, _params, WeiKesGroupPaymentResult.class);
		}

		@Override
		public void render(WeiKesGroupPaymentResult result) {
			if (null != result) {
				// A null result does nothing. An invalid token triggers logout only when
				// UserLogonShow() is true; otherwise the result goes to the success or failure
				// branch.
				if (isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();
				} else if (result.isSuccess() && null != result.getData()) {
					// Data
					String cName = result.getData().getContactname();
					String cPhone = result.getData().getContactphone();
					// The name label always shows its hint followed by a space, even when the name
					// is empty. The phone line becomes blank when the phone is empty: cPhone ""
					// gives "", while "123" gives the hint plus " 123".
					tv_gpay_cname.setText(getString(R.string.payment_group_hint_contactname) + " " + (StringUtils.NotEmpty(cName) ? cName : ""));
					tv_gpay_cphone.setText(StringUtils.NotEmpty(cPhone) ? (getString(R.string.payment_group_hint_contactphone) + " " + cPhone) : "");
				} else {
					message(result.getDescription());
				}
			}
		}

	};

	protected void execute_getBuyContactInfo() {
		task_getBuyContactInfo = new ProviderConnector<WeiKesGroupPaymentResult>(_context_, lstn_getBuyContactInfo).execute();
	}

	protected void destroy_getBuyContactInfo() {
		if (null != task_getBuyContactInfo) {
			task_getBuyContactInfo.cancel(true);
		}
	}

	/**
	 * 团体提交接口 restype resid grpmemberno securecode
	 */
	AsyncTask<Object, Void, Result> task_JoinGroup;
	/**
	 * One listener instance serves every join task, so its four fields hold the values from the
	 * latest execute_JoinGroup call between preload and loading.
	 */
	private Listener<Result> lstn_JoinGroup = new Listener<Result>() {

		int _restype;
		long _resid;
		String _pCode;
		String _sCode;

		@Override
		public void preload(Object... params) throws ZuvException {

			// A logged-in user is checked before the parameters. Either failure throws a
			// ZuvException, so loading never runs.
			if (null == mapp.getUser_2()) {
				throw new ZuvException("用户尚未登录.", 20737);
			}

			// Exactly four parameters are required; null or any other count throws.
			if (null != params && params.length == 4) {
				_restype = (Integer) params[0];
				_resid = (Long) params[1];
				_pCode = (String) params[2];
				_sCode = (String) params[3];
			} else {
				throw new ZuvException("参数错误.", 16);
			}
		}

		@Override
		public Result loading() throws ZuvException {
			String _url = mapp.getAuthURL("/um/partners/resjoin");
			// TreeMap keeps the keys sorted: grpmemberno, resid, restype, securecode.
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("restype", _restype);
			_params.put("resid", _resid);
			_params.put("grpmemberno", _pCode);
			_params.put("securecode", _sCode);
			ProviderCaller<Result> caller = mapp.getCaller();
			return caller.post_json(_url, _params, Result.class);
		}

		@Override
		public void render(Result result) {
			if (null != result) {
				if (isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();
				} else if (result.isSuccess() && null != result.getData()) {
					// Data
					toast(result.getDescription());
					// First the approval screen starts, then the event is posted, then this screen
					// finishes, so back navigation does not return to the form.
					Intent intent = new Intent(_context_, CPaymentGroupApprovalActivity.class);
					intent.putExtra("image", image);
					intent.putExtra("title", title);
					intent.putExtra("author", author);
					startActivity(intent);
					postEvent(new PaymentApprovalSucessEvent(true));
					finish();
				} else {
					toast(result.getDescription());
				}
			}
		}
	};

	protected void execute_JoinGroup(int restype, long resid, String pCode, String sCode) {
		// Each tap stores the new task here, replacing the earlier reference, so destroy_JoinGroup
		// cancels only the most recent task.
		task_JoinGroup = new ProviderConnector<Result>(_context_, lstn_JoinGroup).execute(restype, resid, pCode, sCode);
	}

	protected void destroy_JoinGroup() {
		if (null != task_JoinGroup) {
			task_JoinGroup.cancel(true);
		}
	}

}
