/*
 * Runs a keyword search over the comments of one resource, shows each matching comment with its
 * nested replies, and lets a logged-in user reply, praise, remove a praise or delete their own
 * entries. Pressing Enter in the title search field stores keyWord and calls execute_getComments,
 * whose task hands its five arguments to listener; listener.render either replaces or appends
 * rows, then recomputes listCount, pageNum and commentcnt. Posting and praising go through
 * execute_sendComment and sendlistener, and deleting goes through execute_delete and lstn_delete;
 * each reloads from page 0 with the current keyword when it succeeds. The reply box state
 * (comType, parentcomid) is shared by the item click handlers, sendComment and editMskVisable.
 * Leaving by the back key or the title back button posts a RefreshCommentCntEvent carrying resid
 * and commentcnt.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.RefreshCommentCntEvent;
import com.valvifen.android.resource.event.UserLogoffedEvent;
import com.valvifen.android.resource.event.UserLogonedEvent;
import com.valvifen.android.resource.persist.LTagHandler;
import com.valvifen.android.resource.persist.Owner;
import com.valvifen.android.resource.persist.SubComItem;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.ResourceCommentData;
import com.valvifen.android.resource.ui.result.ResourceCommentPubResult;
import com.valvifen.android.resource.ui.result.ResourceCommentResult;
import com.valvifen.android.resource.ui.view.CEditText;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.MEditText;
import com.valvifen.android.resource.ui.view.MTextView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.DateUtil;
import com.valvifen.android.resource.utility.PlayerTimeUtils;
import com.valvifen.android.resource.utility.ScoreAnimationToast;
import com.valvifen.android.widget.clistview.CListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeiKesAskSearchActivity extends CBaseCommonActivity {

	private static final Logger logger = LoggerFactory.getLogger(WeiKesAskSearchActivity.class);

	/**
	 * Read from the "res_id" intent extra in rend; if the extra is absent it stays 0, and
	 * sendComment then refuses to post.
	 */
	private long resid = 0;

	// 滚动刷新需要
	private int pageNum = 0;
	/**
	 * Rows per request; also the threshold in render that decides whether load-more stays enabled,
	 * and the divisor used to turn listCount into pageNum.
	 */
	private int pageSize = 10;
	/**
	 * Set to 2 by onListItemClick; set back to 1 by editMskVisable(false) and after every
	 * successful send, so a new send is a top-level comment unless a row was tapped first.
	 */
	private int comType = 1;// 1发表评论,2回复评论
	/**
	 * Id of the comment being replied to. 0 means no target, and execute_sendComment drops any
	 * type-2 request that carries 0.
	 */
	private long parentcomid = 0;
	/**
	 * Rows held by the adapter after the last render. A refresh sizes its request from this value,
	 * so a new search resets it to 0 to fall back to one plain page.
	 */
	private int listCount = 0;
	/**
	 * Updated from each successful fetch and sent out in RefreshCommentCntEvent when the screen is
	 * left.
	 */
	private long commentcnt = 0;//评论总数
	private InputMethodManager imm;// 键盘管理单例

	// title
	private TitleBar tb_asearch;
	private CEditText et_asearch_title;

	// 评论
	private CMessageView ld_asearch;
	private CListView lv_asearch;
	private List<ResourceCommentData.CommItem> mList;
	private ZuvAdapter<ResourceCommentData.CommItem> madapter;

	// 输入框
	private TextView tv_asearch_send;
	private MEditText et_asearch;

	// 回复隐藏界面
	private TextView tv_asearch_cancel;
	private LinearLayout ll_asearch_mask;
	private View vv_asearch_mask;
	private LinearLayout ll_asearch_editin;


	/**
	 * Lets only one fetch run at a time: it is set in execute_getComments and cleared only at the
	 * start of listener.render, so calls made in between are ignored.
	 */
	private boolean isloaddata = false;
	/**
	 * Re-read from mapp before every fetch. Row binding compares it with owner ids to show delete
	 * links, and fiterOwner uses it to label the user's own nameless comments "我".
	 */
	private long m_userid;
	/**
	 * Avatar size in pixels, passed as both width and height when fiterOwner builds the image URL.
	 */
	private int logowidth;
	/**
	 * Trimmed text of the title search field, set on Enter. It is null until the first search, and
	 * refresh, reload, load-more and login events do nothing while it is empty.
	 */
	private String keyWord;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		// The reply box and the search field both use this manager to show or hide the keyboard,
		// so it is fetched before any view work.
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_weike_asksearch;
	}

	@Override
	public void find() {
		tb_asearch = (TitleBar) getView(R.id.title_bar);
		ld_asearch = (CMessageView) getView(R.id.loading);
		lv_asearch = (CListView) getView(R.id.lv_asearch);

		// The search field lives inside the title bar; its key listener, bound in bind, starts
		// each new search.
		et_asearch_title = tb_asearch.getTitleSearch();

		tv_asearch_send = (TextView) getView(R.id.tv_asearch_send);
		et_asearch = (MEditText) getView(R.id.et_asearch);

		tv_asearch_cancel = (TextView) getView(R.id.tv_asearch_cancel);
		ll_asearch_mask = (LinearLayout) getView(R.id.ll_asearch_mask);
		vv_asearch_mask = getView(R.id.vv_asearch_mask);
		ll_asearch_editin = (LinearLayout) getView(R.id.ll_asearch_editin);

	}

	@Override
	public void bind() {

		et_asearch_title.setOnKeyListener(onKeyListener);
		tb_asearch.setBtnLeftOnclickListener(onClickListener);

		ld_asearch.setOnRefreshListener(onClickListener);
		lv_asearch.setOnRefreshListener(onRefreshListener);
		lv_asearch.setOnLoadListener(onLoadMoreListener);
		lv_asearch.setOnItemClickListener(onItemClickListener);

		tv_asearch_send.setOnClickListener(onClickListener);
		tv_asearch_cancel.setOnClickListener(onClickListener);
		vv_asearch_mask.setOnClickListener(onClickListener);

		// Warns when the reply text reaches 140 characters.
		et_asearch.addTextChangedListener(new CTextWatcher());
		// The keyboard watcher added next closes the reply mask when the keyboard goes away.
		ll_asearch_editin.setOnClickListener(onClickListener);

		addOnSoftKeyBoardVisibleListener(_container_);
	}

	@Override
	public void rend() {
		tb_asearch.setSearchVisibility(View.GONE,View.GONE);
		resid = getIntent().getLongExtra("res_id", 0);

		logowidth = getResources().getDimensionPixelSize(R.dimen.resource_comment_list_item_img_width_height);

		// Load-more stays off until a search has been run, since there is no keyword to page with
		// yet.
		lv_asearch.setCanLoadMore(false);

		mList = new ArrayList<ResourceCommentData.CommItem>();

		// Binds one top-level comment per row and builds a separate adapter for its replies every
		// time the row is bound.
		madapter = new ZuvAdapter<ResourceCommentData.CommItem>(_context_, mList, R.layout.item_resource_comment) {
			@Override
			public void convert(ZuvViewHolder zuvViewHolder, final ResourceCommentData.CommItem item) {
				// fiterOwner always returns a non-null Owner with non-null strings, even when
				// getOwnuser() is null, so the calls below need no null checks.
				final Owner owner = fiterOwner(item.getOwnuser());

				// 头像
				if (StringUtils.NotEmpty(owner.getHeadfile()))
					zuvViewHolder.setImageResource(_container_, R.id.ci_comment_avatar, owner.getHeadfile(), R.mipmap.icon_logo_user_default);
				else
					zuvViewHolder.setImageResource(_container_, R.id.ci_comment_avatar, R.mipmap.icon_logo_user_default);

				// 昵称 时间
				zuvViewHolder.setText(R.id.tv_comment_from, owner.getNickname());
				zuvViewHolder.setText(R.id.tv_comment_time, DateUtil.getElapsedTime(item.getCreatetime()));
				// 点赞 点赞数 删除
				zuvViewHolder.setImageResource(_container_, R.id.iv_comment_praise, item.getMyflowerid() > 0 ? R.mipmap.icon_comment_like_selected : R.mipmap.icon_comment_like_default);
				// getPCount shows nothing for 0 and caps large values: 42 shows "42" and 1500
				// shows "999".
				zuvViewHolder.setText(R.id.tv_comment_praisecount, getPCount(item.getFlowercnt()));
				// The delete link is shown only on the current user's own comments, matched
				// through m_userid.
				zuvViewHolder.setVisible(R.id.tv_comment_delete, m_userid == owner.getUserid());
				// 内容
				zuvViewHolder.setText(R.id.tv_comment_content, item.getContent());

				// 头像点击
				zuvViewHolder.setOnClickListener(R.id.ci_comment_avatar, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						UserHomePageShow(owner.getUserid(), false);
					}
				});
				// 昵称点击
				zuvViewHolder.setOnClickListener(R.id.tv_comment_from, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						UserHomePageShow(owner.getUserid(), false);
					}
				});

				// 删除
				zuvViewHolder.setOnClickListener(R.id.tv_comment_delete, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Deleting requires a login. Without one, the login screen is shown; with
						// one, the delete runs only after the dialog is confirmed.
						if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(_container_);
							builder.setTitle(getString(R.string.emotional_deletecomment_hint));
							builder.setPositiveButton(getString(R.string._delete_), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									execute_delete(item.getComid());
								}
							});
							builder.setNegativeButton(getString(R.string._cancel_), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						} else
							UserLogonShow();
					}
				});

				// 赞/取消赞
				zuvViewHolder.setOnClickListener(R.id.iv_comment_praise, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
							// A praise is stored as its own comment record, so a positive
							// myflowerid is deleted by that id through the normal delete endpoint.
							// Otherwise a type-2 entry with isflower true and empty content is
							// posted under this comment.
							if (item.getMyflowerid() > 0) {
								execute_delete(item.getMyflowerid());
							} else
								execute_sendComment(2, resid, item.getComid(), "", true);
						} else
							UserLogonShow();
					}
				});

				// 回复
				final List<SubComItem> m_mlist = item.getSubcoms();
				// The reply list is hidden when getSubcoms() is null or empty; the nested adapter
				// below is still created with that list.
				zuvViewHolder.setVisible(R.id.lv_comment_reply, (m_mlist != null && m_mlist.size() > 0));

				ZuvAdapter<SubComItem> m_madapter = new ZuvAdapter<SubComItem>(_context_, m_mlist, R.layout.item_resource_comment_reply) {
					@Override
					public void convert(ZuvViewHolder mzuvViewHolder, final SubComItem subComItem) {
						final Owner m_owner = fiterOwner(subComItem.getOwnuser());
						final Owner r_owner = fiterOwner(subComItem.getReply2ownuser());
						StringBuffer stringBuffer = new StringBuffer();
						// Builds the reply line as markup. Nicknames and content go through
						// htmlEncode so characters such as < in user text show as text instead of
						// being read as tags, and newlines become <br>. The custom tags homepage,
						// reply, time and delete are styled by the handlers below.
						stringBuffer.append("<a><homepage>").append(TextUtils.htmlEncode(m_owner.getNickname())).append("</homepage></a>").append("&ensp;").append(getString(R.string._reply_))
								.append("&ensp;").append("<reply>").append(TextUtils.htmlEncode(r_owner.getNickname())).append("</reply>").append("&ensp;").append(getString(R.string._colon_))
								.append("&ensp;").append(TextUtils.htmlEncode(subComItem.getContent()).replaceAll("\n", "<br>")).append("&ensp;<time>").append(DateUtil.getElapsedTime(subComItem.getCreatetime()))
								.append("</time>");

						// The delete tag is added only to the current user's own replies.
						if (m_userid == m_owner.getUserid())//只有自己的回复才能删除
							stringBuffer.append("&ensp;<a><delete>删除</delete></a> ");

						MTextView tv_reply = mzuvViewHolder.getView(R.id.tv_reply);
						// Each handler pairs a tag name with a colour, a text size and an optional
						// click action; the time tag gets no click.
						ArrayList<LTagHandler> tags = new ArrayList<LTagHandler>();
						tags.add(new LTagHandler("time", R.color.gray_c, R.dimen.resource_comment_replytime_textsize, null));
						tags.add(new LTagHandler("homepage", R.color.emotional_comment_nikename_textcolor, R.dimen.resource_comment_replycontent_textsize, new MTextView.OnLClickListener() {
									@Override
									public void setOnLClickListener() {
										UserHomePageShow(m_owner.getUserid(), true);
									}
								}));
						tags.add(new LTagHandler("reply", R.color.emotional_comment_nikename_textcolor, R.dimen.resource_comment_replycontent_textsize, new MTextView.OnLClickListener() {
									@Override
									public void setOnLClickListener() {
										UserHomePageShow(r_owner.getUserid(), true);
									}
								}));
						tags.add(new LTagHandler("delete", R.color.resource_comment_delete_textcolor, R.dimen.resource_comment_replytime_textsize, new MTextView.OnLClickListener() {
							@Override
							public void setOnLClickListener() {
								logger.info("删除回复");
								if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
									AlertDialog.Builder builder = new AlertDialog.Builder(_container_);
									builder.setTitle(getString(R.string.emotional_deletecomment_hint));
									builder.setPositiveButton(getString(R.string._delete_), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											execute_delete(subComItem.getComid());
										}
									});
									builder.setNegativeButton(getString(R.string._cancel_), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									builder.create().show();
								} else
									UserLogonShow(true);
							}
						}));
						// MTextView renders the markup with these handlers, so the tag names here
						// must match those used in the string above.
						tv_reply.setMTextView(_context_, stringBuffer.toString(), tags);
					}
				};
				// adapter
				zuvViewHolder.setListViewAdapter(R.id.lv_comment_reply, m_madapter);
				// Tapping a reply row opens the reply box aimed at that reply's comid, with the
				// replier's nickname in the hint.
				zuvViewHolder.setViewOnItemClickListener(R.id.lv_comment_reply, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
						if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
							Object object = adapterView.getItemAtPosition(position);
							if (object != null) {
								SubComItem subComItem = (SubComItem) object;
								onListItemClick(subComItem.getComid(), fiterOwner(subComItem.getOwnuser()).getNickname());
							}
						} else
							UserLogonShow();
					}
				});
			}
		};

		lv_asearch.setAdapter(madapter);
	}

	/**
	 * Returns a new Owner built from the given one. The head file becomes a full image URL sized
	 * logowidth by logowidth, or "" when empty. A null owner yields userid 0, an empty head file
	 * and an empty nickname.
	 */
	private Owner fiterOwner(Owner owner) {
		Owner m_owner = new Owner();
		long userid = 0;
		String headfile = "";
		String nikename = "";
		if (owner != null) {
			userid = owner.getUserid();
			headfile = owner.getHeadfile();
			nikename = owner.getNickname();
			if (StringUtils.NotEmpty(headfile))
				headfile = mapp.getImageURL(headfile, 1, logowidth, logowidth);
			else
				headfile = "";

			// The else belongs to the inner if, so both labels apply only when the nickname is
			// empty: "我" for the current user and "匿名用户" for anyone else.
			if (StringUtils.IsEmpty(nikename))
				if (m_userid == owner.getUserid())
					nikename = "我";
				else
					nikename = "匿名用户";
		}
		m_owner.setUserid(userid);
		m_owner.setHeadfile(headfile);
		m_owner.setNickname(nikename);

		return m_owner;
	}

	@Override
	public void post() {

	}

	@Override
	public void _destroy() {
		super._destroy();
		_destroy_logout();
		destory_getComments();
		destory_sendComment();
		destroy_delete();
	}

	/**
	 * Cancels the same four tasks as _destroy.
	 */
	@Override
	public void cancel_loaddata() {
		super.cancel_loaddata();
		_destroy_logout();
		destory_getComments();
		destory_sendComment();
		destroy_delete();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Publishes the comment count before the default back handling runs; the key is not
		// consumed here.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			postEvent(new RefreshCommentCntEvent(resid,commentcnt));
		}
		return super.onKeyDown(keyCode, event);
	}

	/* ########################### visable ############################### */

	private void editMskVisable(boolean isshow) {
		// Re-enables send whenever the box opens or closes. Closing also restores the default
		// hint, hides the keyboard and clears the reply target, so the next send is a top-level
		// comment.
		tv_asearch_send.setEnabled(true);
		if (isshow) {
			ll_asearch_mask.setVisibility(View.VISIBLE);
			et_asearch.setFocusable(true);
			// toggleSoftInput flips the keyboard state, so this shows it when it is currently
			// hidden.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			ll_asearch_mask.setVisibility(View.GONE);

			et_asearch.setHint(getString(R.string.resource_edit_hint));
			et_asearch.clearFocus();

			imm.hideSoftInputFromWindow(et_asearch.getWindowToken(), 0);

			comType = 1;
			parentcomid = 0;
		}
	}

	/**
	 * Does nothing for a user who is not logged in. The click handlers that call it check the
	 * login first and show the login screen instead.
	 */
	private void onListItemClick(long _parentcomid, String nickname) {
		if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
			editMskVisable(true);

			parentcomid = _parentcomid;
			comType = 2;
			et_asearch.setHint("回复 " + nickname);
			et_asearch.requestFocus();
		}
	}

	/* ########################### execute ############################### */

	private void sendComment() {
		// Send stays disabled from here until sendlistener.render or editMskVisable re-enables it,
		// which blocks a second submit while one is in flight.
		String content = et_asearch.getText().toString().trim();

		if (resid == 0) {
			toast("资源不存在");
		} else if (StringUtils.IsEmpty(content)) {
			toast("评论内容不能为空");
		} else {
			tv_asearch_send.setEnabled(false);
			execute_sendComment(comType, resid, parentcomid, content, false);
		}
	}

	/**
	 * m_userid is read before the request so render binds rows against the current user. The five
	 * execute arguments must keep the order listener.preload reads them in: resid, pageNum,
	 * keyword, refresh, isbacktop.
	 */
	protected void execute_getComments(long resid, int pageNum, String keyword, boolean refresh, boolean isbacktop) {
		if (!isloaddata) {
			isloaddata = true;
			m_userid = mapp.getUserId_2();
			listener.setMessageView(ld_asearch);
			task_getComments = new ProviderConnector<ResourceCommentResult>(_context_, listener).execute(resid, pageNum,keyword, refresh,isbacktop);
		}
	}

	/**
	 * cancel(true) also interrupts a running request. The status is logged only for debugging.
	 */
	protected void destory_getComments() {
		if (task_getComments != null) {
			logger.debug("runing : " + (task_getComments.getStatus() == AsyncTask.Status.RUNNING));
			task_getComments.cancel(true);
		}
	}

	protected void execute_sendComment(int comtype, long resid, long parentcomid, String cotent, boolean isflower) {

		// Drops invalid combinations: a type-1 comment needs a resid, a praise is only valid as
		// type 2, and type 2 needs a parent id. For example, a praise call (2, resid, comid, "",
		// true) goes through unless comid is 0.
		if (comtype == 1 && resid == 0)
			return;
		else if (comtype != 2 && isflower)
			return;
		else if (comtype == 2 && parentcomid == 0)
			return;

		// Argument order must match sendlistener.preload: comtype, resid, parentcomid, content,
		// isflower.
		task_sendComment = new ProviderConnector<ResourceCommentPubResult>(_context_, sendlistener).execute(comtype, resid, parentcomid, cotent, isflower);
	}

	protected void destory_sendComment() {
		if (task_sendComment != null) {
			logger.debug("runing : " + (task_sendComment.getStatus() == AsyncTask.Status.RUNNING));
			task_sendComment.cancel(true);
		}
	}

	/**
	 * One id is used to delete comments, replies and praise records alike.
	 */
	protected void execute_delete(long deleteid) {
		task_delete = new ProviderConnector<Result>(_context_, lstn_delete).execute(deleteid);
	}

	protected void destroy_delete() {
		if (task_delete != null) {
			logger.debug("runing : " + (task_delete.getStatus() == AsyncTask.Status.RUNNING));
			task_delete.cancel(true);
		}
	}

	/* ########################### add ############################### */

	private void addOnSoftKeyBoardVisibleListener(final Activity act) {
		// Treats the keyboard as shown when the visible frame is under 80% of the decor view's
		// height. For example, 1200 visible of 2000 gives 0.6, which counts as shown.
		final View decorView = act.getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				decorView.getWindowVisibleDisplayFrame(r);
				int heightDiff = r.bottom - r.top; // 可见区域的高度

				// 可见区域不足窗口高度的八成时视为键盘已弹出
				boolean visable = false;
				if ((double) heightDiff / decorView.getHeight() < 0.8) {
					visable = true;
				}
				// Acts only on a change in state, and only on the shown-to-hidden change, which
				// closes the reply box. Repeated layout passes in the same state do nothing.
				if (visable != sLastVisiable) {
					if (!visable)
						editMskVisable(false);
				}
				sLastVisiable = visable;
			}
		});
	}

	/**
	 * Last keyboard state seen by the layout watcher; it starts as false, meaning hidden.
	 */
	boolean sLastVisiable;

	/* ########################### view ############################### */

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps that come too quickly after the last one are ignored, so one press cannot fire
			// a send or a reload twice.
			if (PlayerTimeUtils.isFastDoubleClick(v)) return;
			switch (v.getId()) {
				case R.id.vv_asearch_mask:
				case R.id.tv_asearch_cancel:// 隐藏回复框
					editMskVisable(false);
					break;
				case R.id.tv_asearch_send:// 发送评论
					if (mapp.isCommonLogin() || mapp.isThirdLogin()) sendComment();
					else UserLogonShow();
					break;
				// Retry from the loading view. listCount is not reset, so the refresh request is
				// sized to cover the rows already loaded.
				case R.id.bt_reload: // 再次加载检索结果
					if (StringUtils.NotEmpty(keyWord)){
						pageNum=0;
						execute_getComments(resid, pageNum, keyWord, true,true);
					}
					break;
				case R.id.title_left_btn://返回
					postEvent(new RefreshCommentCntEvent(resid,commentcnt));
					finish();
					break;
			}
		}
	};

	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
			boolean b = false;
			// Only the key-down Enter is handled and consumed; every other key event, including
			// Enter's key-up, returns false and passes on.
			if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
				b = true;
				logger.info("KeyEvent.KEYCODE_ENTER");
				// A new keyword restarts paging: pageNum and listCount go to 0, so the request is
				// page 0 with one plain page of rows.
				keyWord = et_asearch_title.getText().toString().trim();
				if(StringUtils.NotEmpty(keyWord)){
					lv_asearch.setCanLoadMore(true);
					pageNum=0;
					listCount = 0;
					execute_getComments(resid, pageNum, keyWord, true,true);
					//隐藏输入键盘
					imm.hideSoftInputFromWindow(et_asearch_title.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					//光标置尾
					Selection.setSelection(et_asearch_title.getText(), keyWord.length());
				}else
					toast("请输入想要搜索的内容");
				
			}
			return b;
		}
	};

	/**
	 * Tapping a top-level comment opens the reply box aimed at it, or shows the login screen when
	 * no one is logged in.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
				Object object = adapterView.getItemAtPosition(position);
				if (object != null) {
					ResourceCommentData.CommItem item = (ResourceCommentData.CommItem) object;
					onListItemClick(item.getComid(), fiterOwner(item.getOwnuser()).getNickname());
				}
			} else
				UserLogonShow();
		}
	};

	/**
	 * A pull-to-refresh re-enables load-more and restarts the current search from one plain first
	 * page.
	 */
	private CListView.OnRefreshListener onRefreshListener = new CListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			lv_asearch.setCanLoadMore(true);
			if (StringUtils.NotEmpty(keyWord)) {
				pageNum = 0;
				listCount = 0;
				execute_getComments(resid, pageNum, keyWord, true,true);
			}
		}
	};

	/**
	 * Requests the page at pageNum as computed by the last render. With refresh false, the size is
	 * a plain page and render appends the rows.
	 */
	private CListView.OnLoadMoreListener onLoadMoreListener = new CListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			if (StringUtils.NotEmpty(keyWord)) 
				execute_getComments(resid, pageNum, keyWord, false,false);
		}

	};



	/* ########################### listener ############################### */

	private Listener<ResourceCommentResult> listener = new Listener<ResourceCommentResult>() {
		// Filled by preload from the execute arguments, then read by loading and render for the
		// same request.
		private long _resid;
		private int _pagenum;
		private String _keyword;
		private boolean _refresh;
		private boolean _isbacktop;

		@Override
		public void preload(Object... args) throws ZuvException {

			// Each argument is cast to a fixed type, so a wrong count or a mismatched type fails
			// here before any request is sent.
			if (args == null || args.length != 5)
				throw new ZuvException("参数错误.", 16);
			
			_resid =(Long) args[0];
			_pagenum =(Integer) args[1];
			_keyword = (String) args[2];
			_refresh = (Boolean) args[3];
			_isbacktop = (Boolean) args[4];
		}

		@Override
		public ResourceCommentResult loading() throws ZuvException {

			// The TreeMap keeps the parameters in key order.
			String _url = mapp.getApisURL("/pskb/docs/comments");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("resid", _resid);
			_params.put("pagenum", _pagenum);
			_params.put("filtercontent", _keyword);
			// On refresh the request asks for at least as many rows as are shown now, rounded up to
			// whole pages, so a reload after replying or deleting keeps the user's place. For
			// example, with 35 rows loaded it sends pagenum 0 and pagesize 40 instead of 10.
			_params.put("pagesize", _refresh ? ( listCount > pageSize ? (listCount + pageSize - 1) / pageSize * pageSize :pageSize) : pageSize);

			ProviderCaller<ResourceCommentResult> caller = mapp.getCaller();
			return caller.get(_url, _params, ResourceCommentResult.class);
		}

		@Override
		public void render(ResourceCommentResult result) {
			// Cleared before any other check so every outcome, including an error result, lets the
			// next fetch start.
			isloaddata=false;
			
			if (madapter.getCount() > 0)
				hide();

			// Stops the indicator that matches the kind of request: the refresh header or the
			// load-more footer.
			if (_refresh)
				lv_asearch.onRefreshComplete();
			else
				lv_asearch.onLoadMoreComplete();

			if (result != null) {
				// When the result reports an invalid token and UserLogonShow() returns true, a
				// logout runs and the rows are left unchanged.
				if (isTokenInvalid(result) && UserLogonShow())
					_execute_logout();
				else if (!result.isSuccess())
					toast(result.getDescription());
				else if (result.getData() != null) {
					// mList now holds only the page just received; its size below decides whether
					// load-more stays enabled.
					mList = result.getData().getComments();
					if (_refresh) {
						madapter.replaceAll(mList);
						madapter.notifyDataSetChanged();
					} else {
						madapter.addAll(mList);
						madapter.notifyDataSetChanged();
					}
					commentcnt = result.getData().getDoccomtotalcnt();//评论总数

					listCount = madapter.getCount();
					// Number of pages loaded, rounded up. For example, 25 rows with a page size of
					// 10 gives 3, and 30 rows also gives 3.
					pageNum = (listCount % pageSize) == 0 ? (listCount / pageSize) : (listCount / pageSize + 1);

					if (madapter.getCount() == 0) message(getString(R.string.wei_class_evaluate_nocomment));
					else {
						// Only when isbacktop is set and rows exist: stackFromBottom is switched
						// on if it was off and then switched off again, leaving the list with
						// stackFromBottom false.
						if(_isbacktop&& madapter.getCount() >0){
							if (!lv_asearch.isStackFromBottom())
								lv_asearch.setStackFromBottom(true);
							lv_asearch.setStackFromBottom(false);
						}

						// Load-more stays enabled only after a full page: 10 rows keep it on, and
						// 7 rows turn it off.
						lv_asearch.setCanLoadMore(mList.size() >= pageSize);
						if (madapter.getCount() > 0) hide();
					}
				}
			}
		}
	};

	AsyncTask<Object, Void, ResourceCommentResult> task_getComments;

	/**
	 * Serves posting comments, replies and praises through one endpoint. Fields are filled by
	 * preload from the execute arguments.
	 */
	private Listener<ResourceCommentPubResult> sendlistener = new Listener<ResourceCommentPubResult>() {
		private long _resid;
		private long _parentcomid;
		private String _content;
		private boolean _isflower;
		private int _comtype;

		@Override
		public void preload(Object... args) throws ZuvException {
			logger.info("preload");
			if (args == null || args.length != 5)
				throw new ZuvException("参数错误.", 16);

			_comtype = (Integer) args[0];
			_resid = (Long) args[1];
			_parentcomid = (Long) args[2];
			_content = (String) args[3];
			_isflower = (Boolean) args[4];
		}

		@Override
		public ResourceCommentPubResult loading() throws ZuvException {

			String _url = mapp.getApisURL("/pskb/docs/comments");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("comtype", _comtype);
			_params.put("resid", _resid);
			_params.put("parentcomid", _parentcomid);
			// A praise carries no content parameter.
			_params.put("isflower", _isflower);
			if (!_isflower) _params.put("content", _content);

			ProviderCaller<ResourceCommentPubResult> caller = mapp.getCaller();
			return caller.post_json(_url, _params, ResourceCommentPubResult.class);
		}

		@Override
		public void render(ResourceCommentPubResult result) {
			// Send is re-enabled on every result, including failures.
			tv_asearch_send.setEnabled(true);
			if (result != null) {
				if (isTokenInvalid(result) && UserLogonShow())
					_execute_logout();
				else if (!result.isSuccess()) {
					// The server's description is preferred. Without one, a failed comment or
					// reply shows a fixed message, while a failed praise shows nothing.
					if (StringUtils.NotEmpty(result.getDescription()))
						toast(result.getDescription());
					else if (!_isflower)
						toast("回复 失败");
				} else {
					if (!_isflower) {
						toast(getString(R.string._replied_));
						et_asearch.setText("");   //发表结束后清空
					}
					// A positive credit count is shown as a score toast lasting 2000 ms.
					if (result.getData().getCreditcount() > 0)
						ScoreAnimationToast.makeText(_context_, result.getData().getCreditcount(), 2000).show();

					editMskVisable(false);

					parentcomid = 0;
					comType = 1;

					if (StringUtils.NotEmpty(keyWord)) {
						pageNum = 0;
						// Reloads from page 0 without resetting listCount, so the refresh size
						// covers the rows already shown. Only a new top-level comment asks for the
						// back-to-top handling; replies and praises keep the list where it is.
						execute_getComments(resid, pageNum, keyWord, true,(_comtype == 1 && !_isflower) ? true : false);
					}
				}
			}
		}
	};

	AsyncTask<Object, Void, ResourceCommentPubResult> task_sendComment;

	private Listener<Result> lstn_delete = new Listener<Result>() {
		private long _deleteid;

		@Override
		public void preload(Object... args) throws ZuvException {
			// Exactly one argument, the id to delete, is expected.
			if (args == null || args.length != 1)
				throw new ZuvException("参数错误.", 16);

			_deleteid = (Long) args[0];
		}

		@Override
		public Result loading() throws ZuvException {

			// The id travels in the path, so the parameter map is sent empty.
			String _url = mapp.getApisURL("/pskb/docs/comments/" + _deleteid);
			ProviderCaller<Result> caller = mapp.getCaller();
			Map<String, Object> _params = new TreeMap<String, Object>();

			return caller.delete(_url, _params, Result.class);
		}

		@Override
		public void render(Result result) {
			if (result != null) {
				if (isTokenInvalid(result) && UserLogonShow())
					_execute_logout();
				else if (!result.isSuccess())
					toast(result.getDescription());
				else if (StringUtils.NotEmpty(keyWord)) {
					// After a delete, the list reloads at its current size without the back-to-top
					// handling.
					pageNum=0;
					execute_getComments(resid, pageNum, keyWord, true,false);
				}
			}
		}

	};

	private AsyncTask<Object, Void, Result> task_delete;

	/* ########################### textChange ############################### */

	private class CTextWatcher implements TextWatcher {
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		public void afterTextChanged(Editable s) {
			// The warning fires only when the length equals exactly 140; it does not change the
			// text.
			if (s.length() == 140)
				toast("已超出最大文字限制140字");
		}
	}

	/**
	 * Returns "" for 0, the number itself up to 999, and "999" for anything larger.
	 */
	private String getPCount(long count) {
		String scount = "";
		if (count != 0) {
			if (count > 999l) scount = "999";
			else scount = String.valueOf(count);
		}
		return scount;
	}

	/* ########################### event ############################### */

	@Override
	public void onEventMainThread(UserLogonedEvent event) {
		// Refetches from a plain first page so delete links and praise icons are rebuilt against
		// the new m_userid and the server's per-user fields.
		logger.info("user logon");
		if (StringUtils.NotEmpty(keyWord)) {
			pageNum = 0;
			listCount = 0;
			execute_getComments(resid, pageNum, keyWord, true,true);
		}
	}

	@Override
	public void onEventMainThread(UserLogoffedEvent event) {
		// Same refetch as on login, so content tied to the previous user is rebuilt.
		logger.info("user logout");
		if (StringUtils.NotEmpty(keyWord)) {
			pageNum = 0;
			listCount = 0;
			execute_getComments(resid, pageNum, keyWord, true,true);
		}
	}
}
