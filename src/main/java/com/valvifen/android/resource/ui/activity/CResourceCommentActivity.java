/*
 * Shows the comments on one resource in a paged, pull-to-refresh list and lets a logged-in user
 * post, reply to, like and delete comments. Loading starts in execute_getComments: its four
 * arguments reach listener.preload, listener.loading sends a GET to the comments endpoint, and
 * listener.render fills the adapter and works out the next page number. Posting and liking go
 * through sendlistener, and deleting goes through lstn_delete; each one reloads page 0 when it
 * succeeds. Each comment row builds its own inner adapter, which draws the row's replies as tagged
 * markup with clickable parts. The listeners and the handlers share pageNum, listCount, comType,
 * parentcomid and the isloaddata flag.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.valvifen.android.resource.ui.persist.ResourceCommentData.CommItem;
import com.valvifen.android.resource.ui.result.ResourceCommentPubResult;
import com.valvifen.android.resource.ui.result.ResourceCommentResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.MTextView;
import com.valvifen.android.resource.ui.view.MTextView.OnLClickListener;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.DateUtil;
import com.valvifen.android.resource.utility.PlayerTimeUtils;
import com.valvifen.android.resource.utility.ScoreAnimationToast;
import com.valvifen.android.widget.clistview.CListView;
import com.valvifen.android.widget.clistview.CListView.OnLoadMoreListener;
import com.valvifen.android.widget.clistview.CListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 资源详情评论列表.
 *
 */
@SuppressWarnings("unchecked")
public class CResourceCommentActivity extends CBaseCommonActivity {

	private static final Logger logger = LoggerFactory.getLogger(CResourceCommentActivity.class);

	private InputMethodManager imm;

	private TitleBar tb_comment;
	private CMessageView ld_comment;
	private CListView lv_comment;
	private TextView tv_comment_nologon, et_comment_logined;
	private LinearLayout ll_comment_logoned, ll_comment_nologon;

	/**
	 * Read from the res_id extra in rend and left at 0 when the extra is missing.
	 * execute_sendComment returns early for a top-level comment (comtype 1) when this is 0.
	 */
	private long resid = 0; // 资源的唯一ID

	/**
	 * Number of the next page to request. After each successful fetch, render sets it to the
	 * number of whole or partial pages already shown, so a load-more asks for the page after them.
	 */
	private int pageNum = 0; // 当前评论页码
	private int pageSize = 10; // 每页评论数

	/**
	 * onListItemClick sets this to 2, together with parentcomid, before it opens the reply input.
	 * A successful send, or an OK result from the input screen, resets both to 1 and 0.
	 */
	private int comType = 1; // 1-资源评论 2-评论回复
	private long parentcomid = 0;

	/**
	 * Refreshed from mapp.getUserId_2 at the start of every fetch. The row binders compare it with
	 * owner ids to decide whether the delete controls show and which fallback nickname to use.
	 */
	private long m_userid;
	/**
	 * rend creates this as the adapter's backing list, but render later reassigns it to the page
	 * just fetched. After that it holds only the last page, which is why its size can tell whether
	 * more pages may exist.
	 */
	private List<CommItem> mList;
	/**
	 * Mirrors the adapter's item count after each successful fetch. It feeds the refresh page size
	 * in loading and the pageNum calculation in render; pull-to-refresh and logon reset it to 0.
	 */
	private int listCount = 0;

	private ZuvAdapter<CommItem> madapter;
	/**
	 * Pixel size of the square avatar. fiterOwner passes it to getImageURL as both width and
	 * height.
	 */
	private int logowidth;

	/**
	 * Total comment count for the resource, taken from the last successful fetch. It goes out in
	 * RefreshCommentCntEvent when the user leaves with the back key or the title back button.
	 */
	private long commentcnt = 0;

	/**
	 * Lets only one list fetch run at a time: execute_getComments sets it and does nothing while
	 * it is set, and listener.render clears it.
	 */
	private boolean isloaddata = false;

	/**
	 * Request code used for every launch of CResourceCommentInputActivity. onActivityResult
	 * matches on it.
	 */
	private static final int INPUT_COMMENT = 0x888;

	/**
	 * Kept so that _destroy and cancel_loaddata can cancel a task that is still running.
	 */
	AsyncTask<Object, Void, ResourceCommentResult> task_getComments;
	AsyncTask<Object, Void, ResourceCommentPubResult> task_sendComment;
	private AsyncTask<Object, Void, Result> task_delete;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_resource_comment;
	}

	@Override
	public void find() {

		tb_comment = (TitleBar) getView(R.id.title_bar);
		ld_comment = (CMessageView) getView(R.id.loading);

		lv_comment = (CListView) getView(R.id.lv_comment);
		et_comment_logined = (TextView) getView(R.id.et_comment_logined);
		tv_comment_nologon = (TextView) getView(R.id.tv_comment_nologon);
		ll_comment_logoned = (LinearLayout) getView(R.id.ll_comment_logoned);
		ll_comment_nologon = (LinearLayout) getView(R.id.ll_comment_nologon);

	}

	@Override
	public void bind() {

		tb_comment.setBtnLeftOnclickListener(onClickListener);
		ld_comment.setOnRefreshListener(onClickListener);

		lv_comment.setOnRefreshListener(onRefreshListener);
		lv_comment.setOnLoadListener(onLoadMoreListener);
		lv_comment.setOnItemClickListener(onItemClickListener);

		tv_comment_nologon.setOnClickListener(onClickListener);
		et_comment_logined.setOnClickListener(onClickListener);

	}

	@Override
	public void rend() {

		tb_comment.setVisibility(View.VISIBLE, View.GONE);
		tb_comment.setTitleText(getString(R.string.resource_comment));
		tb_comment.setBtnLeftImage(R.mipmap.public_title_back);

		// The rest of the screen uses this id, so post, which loads with it, relies on this line
		// having run first.
		resid = getIntent().getLongExtra("res_id", 0);

		// 用户头像图片宽度
		logowidth = (int) getResources().getDimensionPixelSize(R.dimen.resource_comment_list_item_img_width_height);

		// 判断是否登录
		if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
			ll_comment_nologon.setVisibility(View.VISIBLE);
			ll_comment_logoned.setVisibility(View.GONE);
		} else {
			ll_comment_logoned.setVisibility(View.VISIBLE);
			ll_comment_nologon.setVisibility(View.GONE);
		}

		// ZuvAdapter binds each CommItem to the item_resource_comment layout. Each row gets an
		// avatar, a nickname, elapsed time, like state and count, a delete control that only the
		// author sees, the content and a nested reply list.
		mList = new ArrayList<CommItem>();
		madapter = new ZuvAdapter<CommItem>(_context_, mList, R.layout.item_resource_comment) {
			@Override
			public void convert(ZuvViewHolder zuvViewHolder, final CommItem item) {
				// fiterOwner returns a filled Owner even when the item has no owner, so the code
				// below never checks for null.
				final Owner owner = fiterOwner(item.getOwnuser());
				if (StringUtils.NotEmpty(owner.getHeadfile())) {
					zuvViewHolder.setImageResource((Activity) _container_, R.id.ci_comment_avatar,
							(Object) owner.getHeadfile(), R.mipmap.icon_logo_user_default);
				} else {
					zuvViewHolder.setImageResource((Activity) _container_, R.id.ci_comment_avatar,
							(Object) R.mipmap.icon_logo_user_default);
				}
				zuvViewHolder.setText(R.id.tv_comment_from, owner.getNickname());
				zuvViewHolder.setText(R.id.tv_comment_time, DateUtil.getElapsedTime(item.getCreatetime()));
				// 点赞状态
				zuvViewHolder.setImageResource((Activity) _container_, R.id.iv_comment_praise, (Object) (item.getMyflowerid() > 0
						? R.mipmap.icon_comment_like_selected : R.mipmap.icon_comment_like_default));
				// 点赞总数
				zuvViewHolder.setText(R.id.tv_comment_praisecount, getPCount(item.getFlowercnt()));
				// 自己是否可以删除评论
				zuvViewHolder.setVisible(R.id.tv_comment_delete, m_userid == owner.getUserid());
				zuvViewHolder.setText(R.id.tv_comment_content, item.getContent());
				zuvViewHolder.setOnClickListener(R.id.ci_comment_avatar, new OnClickListener() {
					@Override
					public void onClick(View v) {
						UserHomePageShow(owner.getUserid(), false);
					}
				});
				zuvViewHolder.setOnClickListener(R.id.tv_comment_from, new OnClickListener() {
					@Override
					public void onClick(View v) {
						UserHomePageShow(owner.getUserid(), false);
					}
				});
				// Before deleting, this asks for a login if the user is not logged in, and then
				// asks for confirmation. The delete request uses the comment's own id.
				zuvViewHolder.setOnClickListener(R.id.tv_comment_delete, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 判断是否登录
						if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
							UserLogonShow();
						} else {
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
						}
					}
				});
				// 点赞
				zuvViewHolder.setOnClickListener(R.id.iv_comment_praise, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 判断是否登录
						if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
							UserLogonShow();
						} else {
							// 已点赞则取消, 未点赞则点赞
							if (item.getMyflowerid() > 0) {
								execute_delete(item.getMyflowerid());
							} else {
								execute_sendComment(2, resid, item.getComid(), "", true);
							}
						}
					}
				});
				// 评论子项列表
				final List<SubComItem> m_mlist = item.getSubcoms();
				// The reply list is hidden when the comment has no sub-comments (null or empty),
				// but its adapter is still built and attached below.
				zuvViewHolder.setVisible(R.id.lv_comment_reply, m_mlist == null || m_mlist.size() <= 0 ? false : true);
				ZuvAdapter<SubComItem> m_madapter = new ZuvAdapter<SubComItem>(CResourceCommentActivity.this._context_, m_mlist, R.layout.item_resource_comment_reply) {
					@Override
					public void convert(ZuvViewHolder mzuvViewHolder, final SubComItem subComItem) {
						final Owner m_owner = fiterOwner(subComItem.getOwnuser());
						final Owner r_owner = fiterOwner(subComItem.getReply2ownuser());
						// Tag解析
						StringBuffer stringBuffer = new StringBuffer();
						// Builds one markup line: author, the reply word, target nickname, colon,
						// content, then elapsed time. Nicknames and content are HTML-encoded, so
						// characters typed by users cannot be read as tags. Newlines in the
						// content become <br> so that line breaks survive the markup.
						stringBuffer.append("<a><homepage>").append(TextUtils.htmlEncode(m_owner.getNickname())).append("</homepage></a>").append("&ensp;")
									.append(getString(R.string._reply_)).append("&ensp;")
									.append("<reply>").append(TextUtils.htmlEncode(r_owner.getNickname())).append("</reply>").append("&ensp;")
									.append(getString(R.string._colon_)).append("&ensp;")
									.append("<comment>").append(TextUtils.htmlEncode(subComItem.getContent()).replaceAll("\n", "<br>")).append("</comment>")
									.append("&ensp;<time>").append(DateUtil.getElapsedTime(subComItem.getCreatetime())).append("</time>");
						// The delete link is added only to replies written by the current user, so
						// only their own replies can be clicked for deletion.
						if (m_userid == m_owner.getUserid()) {
							stringBuffer.append("&ensp;<a><delete>删除</delete></a> ");
						}
						MTextView tv_reply = (MTextView) mzuvViewHolder.getView(R.id.tv_reply);
						// Each LTagHandler ties a tag name used in the markup above to a color, a
						// text size and an optional click action. The time tag has no action;
						// clicking the content opens a reply to that sub-comment.
						ArrayList<LTagHandler> tags = new ArrayList<>();
						tags.add(new LTagHandler("time", 
								R.color.gray_c,
								R.dimen.resource_comment_replytime_textsize, null)); // 时间
						tags.add(new LTagHandler("homepage", 
								R.color.emotional_comment_nikename_textcolor, // 昵称
								R.dimen.resource_comment_replycontent_textsize,
								new OnLClickListener() {
									@Override
									public void setOnLClickListener() {
										UserHomePageShow(m_owner.getUserid(), true);
									}
								}));
						tags.add(new LTagHandler("reply", 
								R.color.emotional_comment_nikename_textcolor, // 昵称
								R.dimen.resource_comment_replycontent_textsize,
								new OnLClickListener() {
									@Override
									public void setOnLClickListener() {
										UserHomePageShow(r_owner.getUserid(), true);
									}
								}));
						tags.add(new LTagHandler("comment", 
								R.color.resource_comment_reply_textcolor,
								R.dimen.resource_comment_replycontent_textsize, 
								new OnLClickListener() {
									@Override
									public void setOnLClickListener() {
										// 判断是否登录
										if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
											UserLogonShow();// 提示登录对话框
										} else {
											// The reply is addressed to the sub-comment, with its
											// author's nickname as the hint, so it nests under
											// that reply rather than under the top-level comment.
											onListItemClick(subComItem.getComid(), m_owner.getNickname()); // 跳转
										}
									}
								}));
						tags.add(new LTagHandler("delete", 
								R.color.resource_comment_delete_textcolor,
								R.dimen.resource_comment_replytime_textsize, 
								new OnLClickListener() {
									@Override
									public void setOnLClickListener() {
										logger.info("删除回复");
										// 判断是否登录
										if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
											// Unlike the other login prompts in this file, this
											// one passes true to UserLogonShow.
											UserLogonShow(true);
										} else {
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
										}
									}
								}));
						tv_reply.setMTextView(CResourceCommentActivity.this._context_, stringBuffer.toString(), tags);
					}
				};
				// A new inner adapter is created every time a row is bound, so the reply list
				// always shows the sub-comments of the comment currently bound to that row.
				zuvViewHolder.setListViewAdapter(R.id.lv_comment_reply, m_madapter);
			}
		};
		lv_comment.setAdapter(madapter);

	}

	/**
	 * 过滤owner数据
	 * 
	 * @param owner
	 * @return
	 */
	private Owner fiterOwner(Owner owner) {
		// Returns a new Owner and never the one passed in. For null input it returns user id 0
		// with an empty avatar and an empty nickname.
		Owner m_owner = new Owner();
		long userid = 0;
		String headfile = "";
		String nikename = "";
		if (owner != null) {
			userid = owner.getUserid();
			headfile = owner.getHeadfile();
			nikename = owner.getNickname();
			if (StringUtils.NotEmpty(headfile)) {
				// A stored head file name is turned into a full image URL sized to the avatar
				// width. An empty name stays empty, which makes the row binder use the default
				// avatar.
				headfile = mapp.getImageURL(headfile, 1, logowidth, logowidth);
			} else {
				headfile = "";
			}
			// A missing nickname becomes a self label when the owner is the current user and an
			// anonymous-user label otherwise. A null owner skips this and keeps an empty nickname.
			if (StringUtils.IsEmpty(nikename)) {
				if (m_userid == owner.getUserid()) {
					nikename = "我";
				} else {
					nikename = "匿名用户";
				}
			}
		}
		m_owner.setUserid(userid);
		m_owner.setHeadfile(headfile);
		m_owner.setNickname(nikename);
		return m_owner;
	}

	@Override
	public void post() {
		// First load: page 0, treated as a refresh that also scrolls the list back to the top.
		execute_getComments(resid, 0, true, true);
	}

	@Override
	public void _destroy() {
		super._destroy();
		// Both teardown paths cancel the same three tasks, so a fetch, send or delete cannot
		// render into a screen that is closing.
		_destroy_logout();
		destory_getComments();
		destory_sendComment();
		destroy_delete();
	}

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
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Posts the latest comment count before the default back handling closes the
				// screen, the same event the title back button sends.
				postEvent(new RefreshCommentCntEvent(resid, commentcnt));
				break;

			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 接收 子界面 返回 回调
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case INPUT_COMMENT:
					// A returned comment, whether top-level or a reply, sends the screen back to
					// top-level mode. It then reloads page 0 and scrolls to the top. The credit
					// animation shows only when the input screen reports a positive credit count.
					parentcomid = 0;
					comType = 1;
					int creditCount = data.getIntExtra("creditCount", 0);
					if (creditCount > 0) {
						ScoreAnimationToast.makeText(_context_, creditCount, 2000).show();
					}
					execute_getComments(resid, 0, true, true);
					break;

				default:
					break;
			}
		}
	}

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
				UserLogonShow();
			} else {
				// The item is fetched through the parent, so adjustments made by the list view to
				// the position, such as header rows, are handled there. A null item, as on such a
				// row, is ignored.
				Object object = parent.getItemAtPosition(position);
				if (object != null) {
					CommItem item = (CommItem) object;
					onListItemClick(item.getComid(), fiterOwner(item.getOwnuser()).getNickname());
				}
			}
		}
	};

	private void onListItemClick(long _parentcomid, String nickname) {
		// The login check is repeated here because the content tag in a reply line also calls this
		// method.
		if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
			parentcomid = _parentcomid;
			comType = 2; // 回复 某条评论
			Intent intent = new Intent(this, CResourceCommentInputActivity.class);
			intent.putExtra("comtype", comType);
			intent.putExtra("resId", resid);
			intent.putExtra("parentcomid", parentcomid);
			// The hint passed to the input screen prefixes the nickname with the reply word.
			intent.putExtra("hint", "回复 " + nickname);
			startActivityForResult(intent, INPUT_COMMENT);
		}
	}

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps that PlayerTimeUtils.isFastDoubleClick reports as too quick are dropped, so a
			// double tap cannot open two input screens or start two reloads.
			if (!PlayerTimeUtils.isFastDoubleClick(v)) {
				switch (v.getId()) {
					case R.id.tv_comment_nologon:
						// 未登录显示登录注册对话框
						UserLogonShow();
						break;
					case R.id.et_comment_logined:
						Intent intent = new Intent(CResourceCommentActivity.this, CResourceCommentInputActivity.class);
						// Sends the current comType but no parentcomid, so the input screen gets a
						// top-level comment request whenever comType has been reset to 1.
						intent.putExtra("comtype", comType);
						intent.putExtra("resId", resid);
						startActivityForResult(intent, INPUT_COMMENT);
						break;
					case R.id.bt_reload:
						execute_getComments(resid, 0, true, true);
						break;
					case R.id.title_left_btn:
						postEvent(new RefreshCommentCntEvent(resid, commentcnt));
						finish();
						break;
					default:
						break;
				}
			}
		}
	};

	private OnRefreshListener onRefreshListener = new OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Pull-to-refresh clears listCount, so loading asks for a single page (pagesize 10).
			// The list is cut back to the first page instead of keeping its length as other
			// refreshes do.
			lv_comment.setCanLoadMore(true);
			pageNum = 0;
			listCount = 0;
			execute_getComments(resid, pageNum, true, true);
		}
	};

	private OnLoadMoreListener onLoadMoreListener = new OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			// refresh false makes render append the page rather than replace the list. Because
			// pageNum only changes after a successful fetch, a failed load-more asks for the same
			// page again.
			execute_getComments(resid, pageNum, false, false);
		}
	};

	/**
	 * 执行获取评论列表
	 */
	protected void execute_getComments(long resid, int pageNum, boolean refresh, boolean isbacktop) {
		// While another fetch is running, the call is dropped rather than queued, including
		// refreshes that follow a send or delete.
		if (isloaddata == false) {
			isloaddata = true;
			m_userid = mapp.getUserId_2();
			// The shared listener shows loading and error states in ld_comment, so the reload
			// button there can call back into this method.
			listener.setMessageView(ld_comment);
			task_getComments = new ProviderConnector<ResourceCommentResult>(_context_, listener)
					.execute(resid, pageNum, refresh, isbacktop);
		}
	}

	private Listener<ResourceCommentResult> listener = new Listener<ResourceCommentResult>() {

		private long resid;
		private int pagenum;
		private boolean refresh;
		private boolean isbacktop;

		@Override
		public void preload(Object... params) throws ZuvException {
			// Expects exactly the four values passed to execute in execute_getComments, in the
			// order resid, page number, refresh, back-to-top. Any other count throws with code 16.
			if (params == null || params.length != 4) {
				throw new ZuvException("参数错误.", 16);
			}
			this.resid = (Long) params[0];
			this.pagenum = (Integer) params[1];
			this.refresh = (Boolean) params[2];
			this.isbacktop = (Boolean) params[3];
		}

		@Override
		public ResourceCommentResult loading() throws ZuvException {
			// TreeMap keeps the query parameters sorted by key.
			String _url = mapp.getApisURL("/pskb/docs/comments");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("resid", resid);
			_params.put("pagenum", pagenum);
			// On refresh, ask for at least as many items as are already shown, rounded up to whole
			// pages, so the list keeps its length. With 37 loaded and pageSize 10, page 0 is
			// fetched with pagesize 40; a first load or load-more uses pageSize.
			_params.put("pagesize", refresh ? listCount > pageSize ? (listCount + pageSize - 1) / pageSize * pageSize : pageSize : pageSize);
			ProviderCaller<ResourceCommentResult> caller = mapp.getCaller();
			return caller.get(_url, _params, ResourceCommentResult.class);
		}

		@Override
		public void render(ResourceCommentResult result) {

			// Cleared first, so a new fetch can start even if the result below is null or a
			// failure.
			isloaddata = false;
			if (madapter.getCount() > 0) {
				hide();
			}

			if (refresh) {
				// Closes whichever list indicator, refresh or load-more, started this fetch.
				lv_comment.onRefreshComplete();
			} else {
				lv_comment.onLoadMoreComplete();
			}

			if (result == null) {

			} else if (isTokenInvalid(result) && UserLogonShow()) {
				_execute_logout();
			} else if (!result.isSuccess()) {
				toast(result.getDescription());
			} else {
				if (result.getData() != null) {

					mList = result.getData().getComments();
					if (refresh) {
						madapter.replaceAll(mList);
						madapter.notifyDataSetChanged();
					} else {
						madapter.addAll(mList);
						madapter.notifyDataSetChanged();
					}

					commentcnt = result.getData().getDoccomtotalcnt();
					listCount = madapter.getCount();
					// Rounds up to the number of pages shown. With 23 items and pageSize 10, this
					// gives 23 / 10 + 1 = 3, so the next load-more asks for page 3. With 30 items
					// it gives exactly 3.
					pageNum = (listCount) % pageSize == 0 ? listCount / pageSize : listCount / pageSize + 1;

					if (madapter.getCount() == 0) {
						message(getString(R.string.resource_comment_nodata));
					} else {
						// 回到列表顶部
						if (isbacktop && madapter.getCount() > 0) {
							if (!lv_comment.isStackFromBottom()) {
								// Turning stack-from-bottom on and then off makes the list lay
								// itself out again from the top, which is how the back-to-top
								// request is carried out.
								lv_comment.setStackFromBottom(true);
							}
							lv_comment.setStackFromBottom(false);
						}
						// 判断是否能加载分页
						lv_comment.setCanLoadMore(mList.size() >= pageSize ? true : false);
						if (madapter.getCount() > 0) {
							hide();
						}
					}
				}
			}
		}
	};

	/**
	 * 执行提交或者回复 评论
	 * 
	 * @param comtype
	 *                    1-资源评论 2-评论回复
	 * @param resid
	 *                    文档ID
	 * @param parentcomid
	 *                        父评论ID(子评论id)
	 * @param cotent
	 *                        内容
	 *
	 */
	protected void execute_sendComment(int comtype, long resid, long parentcomid, String cotent, boolean isflower) {
		// Returns early for a top-level comment with no resource id, for a like that is not type
		// 2, or for a reply with no parent comment id. Likes are therefore only ever sent as
		// replies to a comment.
		if (comtype == 1 && resid == 0 || comtype != 2 && isflower || comtype == 2 && parentcomid == 0) {
			return;
		}
		task_sendComment = new ProviderConnector<ResourceCommentPubResult>(_context_, sendlistener)
				.execute(comtype, resid, parentcomid, cotent, isflower);
	}

	private Listener<ResourceCommentPubResult> sendlistener = new Listener<ResourceCommentPubResult>() {
		private int _comtype;
		private long _resid;
		private long _parentcomid;
		private String _content;
		private boolean _isflower;

		@Override
		public void preload(Object... params) throws ZuvException {
			logger.info("preload");
			// Expects the five values from execute_sendComment in order: type, resource id, parent
			// id, content, like flag.
			if (params == null || params.length != 5) {
				throw new ZuvException("参数错误.", 16);
			}
			this._comtype = (Integer) params[0];
			this._resid = (Long) params[1];
			this._parentcomid = (Long) params[2];
			this._content = (String) params[3];
			this._isflower = (Boolean) params[4];
		}

		@Override
		public ResourceCommentPubResult loading() throws ZuvException {
			String _url = mapp.getApisURL("/pskb/docs/comments");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("comtype", _comtype);
			_params.put("resid", _resid);
			_params.put("parentcomid", _parentcomid);
			_params.put("isflower", _isflower);
			// Content is sent only for real comments. A like carries the isflower flag and no
			// text.
			if (!_isflower) {
				_params.put("content", _content);
			}
			ProviderCaller<ResourceCommentPubResult> caller = mapp.getCaller();
			return caller.post_json(_url, _params, ResourceCommentPubResult.class);
		}

		@Override
		public void render(ResourceCommentPubResult result) {
			if (result == null) {

			} else if (isTokenInvalid(result) && UserLogonShow()) {
				_execute_logout();
			} else if (!result.isSuccess()) {
				// The server's own message is preferred. Without it, only a failed text reply gets
				// the generic failure toast; a failed like stays silent.
				if (StringUtils.NotEmpty(result.getDescription())) {
					toast(result.getDescription());
				} else if (!_isflower) {
					toast("回复 失败");
				}
			} else {
				parentcomid = 0;
				comType = 1;
				// On success the code reads getData without a null check and shows a credit
				// animation for any positive credit count.
				if (result.getData().getCreditcount() > 0) {
					ScoreAnimationToast.makeText(_context_, result.getData().getCreditcount(), 2000).show();
				}
				// Scrolls back to the top only after a new top-level text comment. Likes and
				// replies refresh in place, so the user keeps their position.
				execute_getComments(resid, 0, true, _comtype == 1 && _isflower == false ? true : false);
			}
		}
	};

	protected void destory_getComments() {
		if (task_getComments != null) {
			logger.debug(new StringBuilder().append("runing : ").append(task_getComments.getStatus() == Status.RUNNING).toString());
			task_getComments.cancel(true);
		}
	}

	protected void destory_sendComment() {
		if (task_sendComment != null) {
			logger.debug(new StringBuilder().append("runing : ").append(task_sendComment.getStatus() == Status.RUNNING).toString());
			task_sendComment.cancel(true);
		}
	}

	private Listener<Result> lstn_delete = new Listener<Result>() {
		private long _deleteid;

		@Override
		public void preload(Object... params) throws ZuvException {
			if (params == null || params.length != 1) {
				throw new ZuvException("参数错误.", 16);
			}
			this._deleteid = (Long) params[0];
		}

		@Override
		public Result loading() throws ZuvException {
			// The id goes in the URL path, and the body is an empty map. This one path deletes
			// both comments and like records, depending on the id.
			String _url = mapp.getApisURL(new StringBuilder().append("/pskb/docs/comments/").append(_deleteid).toString());
			Map<String, Object> _params = new TreeMap<String, Object>();
			ProviderCaller<Result> caller = mapp.getCaller();
			return caller.delete(_url, _params, Result.class);
		}

		@Override
		public void render(Result result) {
			if (result == null) {

			} else if (isTokenInvalid(result) && UserLogonShow()) {
				_execute_logout();
			} else if (!result.isSuccess()) {
				toast(result.getDescription());
			} else {
				// Reloads page 0 without scrolling, so the list stays near the item that was
				// removed.
				execute_getComments(resid, 0, true, false);
			}
		}
	};

	protected void execute_delete(long deleteid) {
		task_delete = new ProviderConnector<Result>(_context_, lstn_delete).execute(deleteid);
	}

	protected void destroy_delete() {
		if (task_delete != null) {
			logger.debug(new StringBuilder().append("runing : ").append(task_delete.getStatus() == Status.RUNNING).toString());
			task_delete.cancel(true);
		}
	}

	@Override
	public void onEventMainThread(UserLogonedEvent event) {
		logger.info("user logon");
		// 显示已登录布局
		ll_comment_logoned.setVisibility(View.VISIBLE);
		// After logon the list is reloaded from the first page with listCount cleared. That
		// refreshes m_userid, and with it which rows show delete controls and the self label.
		ll_comment_nologon.setVisibility(View.GONE);
		pageNum = 0;
		listCount = 0;
		execute_getComments(resid, pageNum, true, true);
	}

	@Override
	public void onEventMainThread(UserLogoffedEvent event) {
		logger.info("user logout");
		// 显示未登录布局
		ll_comment_nologon.setVisibility(View.VISIBLE);
		// Only the input area changes on logout; the list already shown is not reloaded.
		ll_comment_logoned.setVisibility(View.GONE);
	}

	/**
	 * Formats a like count: 0 gives an empty string so that no number shows, 57 gives "57", and
	 * anything above 999, such as 1500, is capped to "999".
	 */
	private String getPCount(long count) {
		String scount = "";
		if (count != 0) {
			if (count > 999) {
				scount = "999";
			} else {
				scount = String.valueOf(count);
			}
		}
		return scount;
	}

}
