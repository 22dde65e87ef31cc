/*
 * Runs a dialog-style screen for writing a comment or a reply on an emotion-zone post and
 * submitting it. rend reads the comment type, post id, parent comment id and hint from the intent,
 * then pops up the soft keyboard. Tapping send checks login and content, disables the send button
 * and starts sendlistener's request through ProviderConnector. render re-enables the button, then
 * reports the outcome and closes the screen on success. A layout listener also closes the screen
 * once the keyboard goes from shown to hidden, and the pending task is cancelled on destroy or
 * cancel_loaddata.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.valvifen.android.resource.event.RefreshEMEvent;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.result.ResourceCommentPubResult;
import com.valvifen.android.resource.ui.view.MEditText;
import com.valvifen.android.resource.utility.PlayerTimeUtils;
import com.valvifen.android.resource.utility.ScoreAnimationToast;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmotionalCornerCommentActivity extends CBaseCommonActivity {
	private final Logger logger = LoggerFactory.getLogger(EmotionalCornerCommentActivity.class);
	private InputMethodManager imm;
	private LinearLayout vv_second_mask;
	private TextView tv_second_cancel;
	private TextView tv_second_send;
	private MEditText et_second_comment;
	private LinearLayout ll_second_editin;
	private int comtype;
	private long postid, parentcomid;

	@Override
	public void prev(Bundle savedInstanceState) {
		this.setDialogStyle(true);
		super.prev(savedInstanceState);

		imm = (InputMethodManager) this._container_.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_emotionalcornercomment;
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

		addOnSoftKeyBoardVisibleListener(_container_);
	}

	@Override
	public void rend() {
		// Missing extras default to 0, which execute_sendComment treats as an absent id.
		comtype = getIntent().getIntExtra("comtype", 0);
		postid = getIntent().getLongExtra("postid", 0);
		parentcomid = getIntent().getLongExtra("parentcomid", 0);
		String hint = getIntent().getStringExtra("hint");
		if (StringUtils.NotEmpty(hint))
			et_second_comment.setHint(hint);

		// 延迟600毫秒显示软键盘
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// toggleSoftInput flips the keyboard state, so it shows the keyboard because it is
				// hidden when the screen opens.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 600);
	}

	@Override
	public void post() {
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Repeated taps in quick succession are ignored, so one tap cannot queue two sends or
			// two delayed finishes.
			if (PlayerTimeUtils.isFastDoubleClick(v))
				return;

			switch (v.getId()) {
			case R.id.vv_second_mask:
			case R.id.tv_second_cancel:
				// Hiding the keyboard and finishing wait 600 ms, matching the delay used when the
				// keyboard is opened in rend.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (imm.isActive())
							imm.hideSoftInputFromWindow(et_second_comment.getWindowToken(), 0);

						com.valvifen.android.resource.ui.activity.EmotionalCornerCommentActivity.this.finish();
					}
				}, 600);
				break;

			case R.id.tv_second_send:
				// Either login kind may send; otherwise only the logon prompt is shown and nothing
				// is submitted.
				if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
					sendComment();
				} else {
					UserLogonShow();
				}
				break;
			}
		}
	};

	private void sendComment() {
		String content = et_second_comment.getText().toString().trim();

		if (StringUtils.IsEmpty(content)) {
			toast("评论内容不能为空");
			return;
		}

		// The button stays disabled until render runs, which blocks duplicate submissions of the
		// same text.
		tv_second_send.setEnabled(false);
		execute_sendComment(comtype, postid, parentcomid, content);
	}

	@Override
	public void onPause() {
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

	AsyncTask<Object, Void, ResourceCommentPubResult> task_sendComment;

	protected void execute_sendComment(int comtype, long postid, long parentcomid, String cotent) {
		// Type 1 needs a post id and type 2 needs a parent comment id; any other type is sent
		// unchecked.
		if (comtype == 1 && postid == 0)
			return;
		if (comtype == 2 && parentcomid == 0)
			return;
		// The int and long arguments box to Integer and Long, the exact types preload casts them
		// back to by position.
		task_sendComment = new ProviderConnector<ResourceCommentPubResult>(_context_, sendlistener).execute(comtype, postid, parentcomid, cotent);
	}

	protected void destory_sendComment() {
		if (task_sendComment != null) {
			logger.debug("runing : " + (task_sendComment.getStatus() == AsyncTask.Status.RUNNING));
			// cancel(true) may interrupt a request that is already running, not only one still
			// queued.
			task_sendComment.cancel(true);
		}
	}

	private Listener<ResourceCommentPubResult> sendlistener = new Listener<ResourceCommentPubResult>() {
		private int _comtype;
		private long _postid, _parentcomid;
		private String _content;

		@Override
		public void preload(Object... params) throws ZuvException {
			logger.info("preload");
			// 参数
			if (params == null || params.length != 4)
				throw new ZuvException("参数错误.", 16);
			_comtype = (Integer) params[0];
			_postid = (Long) params[1];
			_parentcomid = (Long) params[2];
			_content = (String) params[3];
		}

		@Override
		public ResourceCommentPubResult loading() throws ZuvException {
			// 请求参数
			String _url = mapp.getApisURL("/emotionzone/post/comment");
			// A TreeMap orders the keys alphabetically: comtype, content, parentcomid, postid.
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("comtype", _comtype);
			_params.put("postid", _postid);
			// The parent id goes out only for replies (type 2); top-level comments send just the
			// post id.
			if (_comtype == 2)
				_params.put("parentcomid", _parentcomid);
			_params.put("content", _content);
			// 加载结果
			ProviderCaller<ResourceCommentPubResult> caller = mapp.getCaller();
			return caller.post_json(_url, _params, ResourceCommentPubResult.class);
		}

		@Override
		public void render(ResourceCommentPubResult result) {
			// The button is re-enabled before any result check, so it also comes back after a null
			// result or a failure.
			tv_second_send.setEnabled(true);

			if (result != null) {
				// Logout runs only when the result shows an invalid token and UserLogonShow
				// returns true; short-circuiting skips the prompt for valid tokens.
				if (isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();
					return;
				}

				if (!result.isSuccess()) {
					// The server's description is shown when it has one, falling back to a fixed
					// failure message.
					if (StringUtils.NotEmpty(result.getDescription()))
						toast(result.getDescription());
					else
						toast("回复 失败");
					return;
				}

				toast("已回复");
				et_second_comment.setText("");
				ResourceCommentPubResult pubResult = (ResourceCommentPubResult) result;
				// Other screens listening for RefreshEMEvent can reload and show the new comment.
				postEvent(new RefreshEMEvent());
				// The credit animation appears only when the post earned a positive credit count,
				// shown for 2000 ms.
				if (pubResult.getData().getCreditcount() > 0) {
					ScoreAnimationToast.makeText(EmotionalCornerCommentActivity.this._context_, pubResult.getData().getCreditcount(),
							2000).show();
				}
				EmotionalCornerCommentActivity.this.finish();
				if (imm.isActive())
					imm.hideSoftInputFromWindow(et_second_comment.getWindowToken(), 0);
			}
		}
	};

	/**
	 * Shared with the layout listener so it acts only when the keyboard state changes; starting
	 * false means an initial hidden layout never finishes the screen.
	 */
	boolean sLastVisiable = false;

	/**
	 * 添加软键盘监听
	 * 
	 * @param activity
	 */
	private void addOnSoftKeyBoardVisibleListener(Activity activity) {
		final View decorView = activity.getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);
				// Example: with a 1920 px decor view and a 1000 px visible frame, 1000/1920 ≈ 0.52
				// is below 0.8, so the keyboard counts as shown.
				int displayHight = rect.bottom - rect.top;
				int hight = decorView.getHeight();

				final double proportion = 0.8;
				boolean visible = ((double) displayHight / hight < proportion);
				if (visible != sLastVisiable) {
					// Only the shown-to-hidden change closes the screen; the hidden-to-shown
					// change just records the new state.
					if (!visible)
						finish();
				}
				sLastVisiable = visible;
			}
		});
	}
}
