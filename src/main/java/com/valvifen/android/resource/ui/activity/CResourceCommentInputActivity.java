/*
 * Dialog-styled screen for writing a comment or reply, posted as JSON to "/pskb/docs/comments".
 * rend reads comtype, resId, parentcomid and an optional hint from the intent and opens the soft
 * keyboard after 600 ms. Send requires a common or third-party login; execute_sendComment filters
 * invalid combinations and then runs sendlistener's preload, loading and render. On success,
 * render returns creditCount with RESULT_OK and finishes. A global-layout listener also closes the
 * screen whenever the keyboard changes from shown to hidden.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.result.ResourceCommentPubResult;
import com.valvifen.android.resource.ui.view.MEditText;
import com.valvifen.android.resource.utility.PlayerTimeUtils;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CResourceCommentInputActivity extends CBaseCommonActivity {
	private Logger logger = LoggerFactory.getLogger(CResourceCommentInputActivity.class);

	private LinearLayout vv_second_mask;//选择层
	private TextView tv_second_cancel, tv_second_send; // 取消，发送
	private MEditText et_second_comment;
	private LinearLayout ll_second_editin;

	private InputMethodManager imm;

	private int comtype;
	private long resId;
	private long parentcomid;
	private String hint;

	@Override
	public void prev(Bundle savedInstanceState) {
		//设置对话框样式
		setDialogStyle(true);
		super.prev(savedInstanceState);

		// imm is shared by the delayed keyboard popup, the cancel path and the success path in
		// render.
		imm = (InputMethodManager) _container_.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_resource_comment_input;
	}

	@Override
	public void find() {
		vv_second_mask = (LinearLayout) getView(R.id.vv_second_mask);
		tv_second_cancel = (TextView) getView(R.id.tv_second_cancel);
		tv_second_send = (TextView) getView(R.id.tv_second_send);
		et_second_comment = (MEditText) getView(R.id.et_second_comment);
		ll_second_editin = (LinearLayout) getView(R.id.ll_second_editin);
	}

	@Override
	public void bind() {
		vv_second_mask.setOnClickListener(onClickListener);
		tv_second_cancel.setOnClickListener(onClickListener);
		tv_second_send.setOnClickListener(onClickListener);
		ll_second_editin.setOnClickListener(onClickListener);
		et_second_comment.addTextChangedListener(new CTextWatcher());

		// The listener watches this activity's decor view, so every layout pass re-checks keyboard
		// visibility.
		addOnSoftKeyBoardVisibleListener(_container_);
	}

	@Override
	public void rend() {
		Intent intent = getIntent();
		// Missing extras default to 0, and to null for hint; a resId of 0 only toasts and skips
		// opening the keyboard.
		comtype = intent.getIntExtra("comtype", 0);
		resId = intent.getLongExtra("resId", 0);
		parentcomid = intent.getLongExtra("parentcomid", 0);
		hint = intent.getStringExtra("hint");

		if (StringUtils.NotEmpty(hint)) {
			et_second_comment.setHint(hint);
		}

		if (resId <= 0) {
			toast("资源已不存在");
		} else {
			// The 600 ms delay lets the window settle before the input method is toggled.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					//弹出输入法
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 600);
		}
	}

	@Override
	public void post() {

	}

	@Override
	public void onPause() {
		// Set on every pause, including finish, so the dialog enter/exit animation pair is used.
		overridePendingTransition(R.anim.dialogstyle_enter, R.anim.dialogstyle_exit);
		super.onPause();
	}

	@Override
	public void _destroy() {
		super._destroy();
		destory_sendComment();
	}

	@Override
	public void cancel_loaddata() {
		super.cancel_loaddata();
		destory_sendComment();
	}

	//组件监听器
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Rapid repeat clicks are ignored, which guards against sending the same comment
			// twice.
			if (!PlayerTimeUtils.isFastDoubleClick(v)) {//判断点击的太快不
				switch (v.getId()) {
				case R.id.vv_second_mask:
				case R.id.tv_second_cancel:
					// Mask and cancel both hide the keyboard if active and finish after 600 ms.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (imm.isActive()) {// 隐藏输入法
								imm.hideSoftInputFromWindow(et_second_comment.getWindowToken(), 0);
							}
							CResourceCommentInputActivity.this.finish();
						}
					}, 600);
					break;
				case R.id.tv_second_send:
					// Either login type may send; guests get the login prompt and nothing is
					// posted.
					if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
						sendComment();
					} else {
						UserLogonShow(); //游客
					}
					break;
				default:
					break;
				}
			}
		}
	};

	//发送评论
	private void sendComment() {
		final String content = et_second_comment.getText().toString().trim();
		if (StringUtils.IsEmpty(content)) {
			toast("评论内容不能为空");
		} else {
			// Disabled until render runs, which re-enables it whatever the outcome.
			tv_second_send.setEnabled(false);
			execute_sendComment(comtype, resId, parentcomid, content, false); //评论资源　点赞留空
		}
	}

	//异步发送评论
	AsyncTask<Object, Void, ResourceCommentPubResult> task_sendComment;
	private Listener<ResourceCommentPubResult> sendlistener = new Listener<ResourceCommentPubResult>() {
		// Filled by preload from the five execute arguments in order; the casts need boxed
		// Integer, Long, Long, String and Boolean, which autoboxing in execute_sendComment
		// supplies.
		private int _comtype;
		private long _resid;
		private long _parentcomid;
		private String _content;
		private boolean _isflower;

		@Override
		public void preload(Object... params) throws ZuvException {
			logger.info("preload");
			if (params == null || params.length != 5) {
				throw new ZuvException("参数错误.", 16); //参数异常
			}
			_comtype = (Integer) params[0];
			_resid = (Long) params[1];
			_parentcomid = (Long) params[2];
			_content = (String) params[3];
			_isflower = (Boolean) params[4];
		}

		@Override
		public ResourceCommentPubResult loading() throws ZuvException {
			final String _url = mapp.getApisURL("/pskb/docs/comments");
			final Map<String, Object> _params = new TreeMap<String, Object>();

			_params.put("comtype", _comtype);
			_params.put("resid", _resid);
			_params.put("parentcomid", _parentcomid);
			_params.put("isflower", _isflower); //是否单独点赞

			// Content is sent only for a normal comment; a flower-only request omits it.
			if (_isflower == false) {
				_params.put("content", _content);
			}

			final ProviderCaller<ResourceCommentPubResult> caller = mapp.getCaller();
			return caller.post_json(_url, _params, ResourceCommentPubResult.class);
		}

		@Override
		public void render(ResourceCommentPubResult result) {
			tv_second_send.setEnabled(true);

			if (result != null) {
				// Logout happens only when the token is invalid and UserLogonShow returns true;
				// otherwise the result falls through to the failure or success branches.
				if (isTokenInvalid(result) && UserLogonShow()) {//令牌失效,尝试重新登录
					_execute_logout();//登出
				} else if (!result.isSuccess()) {
					if (StringUtils.NotEmpty(result.getDescription())) {
						toast(result.getDescription());
					} else {
						toast("回复 失败");
					}
				} else {
					toast("已回复");

					et_second_comment.setText("");
					// 隐藏输入法
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(et_second_comment.getWindowToken(), 0);
					}
					Intent intent = new Intent();
					// The credit count from the response goes back to the caller in the result
					// intent.
					intent.putExtra("creditCount", result.getData().getCreditcount());
					CResourceCommentInputActivity.this.setResult(RESULT_OK, intent);
					CResourceCommentInputActivity.this.finish();
				}
			}
		}
	};

	protected void execute_sendComment(int comtype, long resid, long parentcomid, String cotent, boolean isflower) {
		// Three combinations start no task: comtype 1 with resid 0, isflower true for any comtype
		// other than 2, and comtype 2 with parentcomid 0.
		if (comtype == 1 && resid == 0) {
			//资源id为空
		} else if (comtype != 2 && isflower == true) {
			//其他类型不允许点赞
		} else if (comtype == 2 && parentcomid == 0) {
			//二次评论 回复id为空
		} else {
			task_sendComment = new ProviderConnector<ResourceCommentPubResult>(_context_, sendlistener).execute(comtype, resid, parentcomid, cotent, isflower);
		}
	}

	protected void destory_sendComment() {
		if (task_sendComment != null) {
			logger.debug("runing : " + (task_sendComment.getStatus() == AsyncTask.Status.RUNNING));
			task_sendComment.cancel(true);
		}
	}

	/**
	 * Last keyboard state seen by the layout listener; it starts as hidden.
	 */
	boolean sLastVisiable = false;

	private void addOnSoftKeyBoardVisibleListener(Activity activity) {
		final View decorView = activity.getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);
				int displayHight = rect.bottom - rect.top;
				int hight = decorView.getHeight();
				// 判断的标准为可见区域小于全屏高度的0.8
				boolean visible = (double) displayHight / hight < 0.8;
				// Only state changes act, and just the shown-to-hidden change finishes the
				// activity.
				if (visible != sLastVisiable) {
					// 键盘从显示->隐藏，或者从隐藏->显示
					if (!visible) {
						// 键盘收起后关闭输入页面
						CResourceCommentInputActivity.this.finish();
					}
				}
				sLastVisiable = visible;
			}
		});
	}

	//总内容限制
	private class CTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The toast fires only when the length is exactly 140, not at 139 or 141.
			if (s.length() == 140) {
				toast("已超出最大文字限制140字");
			}
		}
	}
}
