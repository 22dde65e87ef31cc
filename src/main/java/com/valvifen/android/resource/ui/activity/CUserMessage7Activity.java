/*
 * Shows a paged list of the user's reply and comment messages, fetched from the server as category
 * 1, and lets the user answer any of them from an overlay editor. prev, find, bind, rend and post
 * prepare the screen in turn: they read the notification id, cache views, wire listeners, build
 * the row adapter and load page 0. Each row is drawn by the adapter branch that matches its
 * objtype: a resource comment, an emotion post comment or a forum question comment. Tapping a
 * row's reply button stores the reply target in the shared share_* fields and opens the editor.
 * sendComment then uses share_objtype to choose one of three posting tasks. Every network call
 * runs as a ProviderConnector task whose handle is kept so that _destroy and cancel_loaddata can
 * cancel it.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.MainerConfig;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.UIHotDotEvent;
import com.valvifen.android.resource.event.UIPostEvent;
import com.valvifen.android.resource.persist.PushMsg;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.UserMessageUnreadInfoData;
import com.valvifen.android.resource.ui.persist.UserMessageUnreadInfoData.DocCommentInfo;
import com.valvifen.android.resource.ui.persist.UserMessageUnreadInfoData.DocInfo;
import com.valvifen.android.resource.ui.persist.UserMessageUnreadInfoData.EmotionCommentInfo;
import com.valvifen.android.resource.ui.persist.UserMessageUnreadInfoData.EmotionPostInfo;
import com.valvifen.android.resource.ui.persist.UserMessageUnreadInfoData.Item;
import com.valvifen.android.resource.ui.persist.UserMessageUnreadInfoData.MyMsgDocComInfo;
import com.valvifen.android.resource.ui.persist.UserMessageUnreadInfoData.MyMsgEmotionComInfo;
import com.valvifen.android.resource.ui.persist.UserMessageUnreadInfoData.MyMsgForumQuesComInfo;
import com.valvifen.android.resource.ui.persist.UserMessageUnreadInfoData.QuestionCommentInfo;
import com.valvifen.android.resource.ui.persist.UserMessageUnreadInfoData.RspBaseUserBrief;
import com.valvifen.android.resource.ui.result.ResourceCommentPubResult;
import com.valvifen.android.resource.ui.result.UserMessageUnreadInfoResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.MEditText;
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

public class CUserMessage7Activity extends CBaseCommonActivity implements MainerConfig {

	private final static Logger logger = LoggerFactory.getLogger(CUserMessage7Activity.class);

	/**
	 * Gets the input-method service used later to show and hide the keyboard, and reads the
	 * "notiid" extra. When that extra is absent it defaults to 0, and rend then skips the
	 * notification cleanup.
	 */
	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		logger.trace("prev");
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		m_notiid = getIntent().getIntExtra("notiid", 0);
		logger.info("m_notiid=" + m_notiid);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_usermessage7;
	}

	/**
	 * Caches view references and two pixel sizes that bind, rend and the row adapter use later, so
	 * this must have run before them. Each size is passed as both width and height when image URLs
	 * are built, so avatars and resource icons are requested as squares.
	 */
	@Override
	public void find() {
		this._titlebar_ = (TitleBar) this.getView(R.id.title_bar);
		this.messageview = (CMessageView) this.getView(R.id.loading);
		this.itemlistview = (CListView) this.getView(R.id.listview);
		this.tv_message_cancel = (TextView) this.getView(R.id.tv_message_cancel);
		this.tv_message_send = (TextView) this.getView(R.id.tv_message_send);
		this.et_message_comment = (MEditText) this.getView(R.id.et_message_comment);
		this.ll_message_editin = (LinearLayout) this.getView(R.id.ll_message_editin);
		this.ll_comment_mask = (LinearLayout) this.getView(R.id.ll_comment_mask);
		this.vv_comment_mask = this.getView(R.id.vv_comment_mask);

		comment_logowidth = getResources().getDimensionPixelSize(R.dimen.user_message_comment_image_size);
		resource_logowidth = getResources().getDimensionPixelSize(R.dimen.user_message_resource_image_size);

	}

	/**
	 * The title bar buttons and the message view's reload go through navbarlistener, and the
	 * editor controls go through onClickListener. The keyboard watcher is attached to
	 * _container_'s window.
	 */
	@Override
	public void bind() {
		this._titlebar_.setBtnLeftOnclickListener(this.navbarlistener);
		this._titlebar_.setBtnRightOnclickListener(this.navbarlistener);
		this.messageview.setOnRefreshListener(this.navbarlistener);
		this.tv_message_cancel.setOnClickListener(this.onClickListener);
		this.tv_message_send.setOnClickListener(this.onClickListener);
		this.vv_comment_mask.setOnClickListener(this.onClickListener);
		this.ll_message_editin.setOnClickListener(this.onClickListener);
		this.addOnSoftKeyBoardVisibleListener(this._container_);

	}

	/**
	 * When the screen was opened from a notification, this cancels that notification, marks the
	 * matching PushMsg rows as read and posts a hot-dot event. It then sets up the title bar and
	 * the list adapter.
	 */
	@Override
	public void rend() {

		if (this.m_notiid > 0) {
			this.mapp.notifierCancel(this.m_notiid);
			this.mapp.DbSave(PushMsg.class, "readed = 1", "notiid = " + this.m_notiid);
			this.postEvent(new UIHotDotEvent(true));
		}

		this._titlebar_.setVisibility(View.VISIBLE, View.VISIBLE);
		this._titlebar_.setBtnLeftImage(R.mipmap.icon_titlebar_back);
		this._titlebar_.setBtnRight(R.string.user_setting_clean);
		this._titlebar_.setTitleText(R.string.user_message_comment);

		// Every item fills the same row layout. Only the branch whose objtype matches and whose
		// payload is non-null fills it, so an item with an unknown objtype or a null payload gets
		// no data bound by this method.
		this.itemadapter = new ZuvAdapter<Item>(this._context_, itemdata, R.layout.activity_usermessage7_item) {
			@Override
			public void convert(ZuvViewHolder holder, final Item item) {
				// cattype and createtime are only logged. Only objtype and the three payload
				// fields decide how the row is drawn.
				final int cattype = item.cattype;
				final int objtype = item.objtype;
				final long createtime = item.createtime;
				logger.info("cattype=" + cattype + ",objtype=" + objtype + ",createtime=" + createtime);
				MyMsgDocComInfo doccominfo = item.doccominfo;
				MyMsgForumQuesComInfo quescominfo = item.quescominfo;
				MyMsgEmotionComInfo emocominfo = item.emotioncominfo;

				// Resource comment row. Its header shows the resource, its middle shows the
				// comment, and its quote area shows the parent comment.
				if (doccominfo != null && objtype == UserMessageUnreadInfoData.OBJTYPE_COMMENT_RESOURCE) {
					DocInfo docinfo = doccominfo.resinfo;
					DocCommentInfo cominfo = doccominfo.cominfo;
					DocCommentInfo pcominfo = doccominfo.pcominfo;

					// The -1 ids and the empty hint remain when docinfo or cominfo is missing. The
					// reply listener then carries -1, and sendComment sends nothing because it
					// needs positive ids.
					long share_objid = -1;
					long share_comid = -1;
					String share_hits = "";

					if (docinfo != null) { // 资源信息
						final int doctype = docinfo.doctype;
						final long resid = docinfo.resid;
						final String restitle = docinfo.restitle;
						final String resiconfile = docinfo.resiconfile;
						final String url = docinfo.url;

						logger.info("DOC " + resid + "," + restitle + "," + resiconfile + "," + doctype + "," + url);

						share_objid = resid;

						// The icon is requested only when a file name is present, at
						// resource_logowidth square.
						if (StringUtils.NotEmpty(resiconfile)) {
							String headurl = CUserMessage7Activity.this.mapp.getImageURL(resiconfile, 1, resource_logowidth, resource_logowidth);
							holder.setImageResource(CUserMessage7Activity.this._container_, R.id.iv_doc_icon, (Object) headurl, R.mipmap.ic_message_resource_image);
						}

						holder.setText(R.id.tv_doc_title, restitle);

						// The header click dispatches on doctype: 0 and 5 open the viewer with
						// different final flags, 2 opens a series, 3 opens the url with mode 12,
						// and 6 opens WeiKeDetailShow. Any other doctype, or a missing url or id,
						// does nothing. For example, doctype 2 with resid 0 ignores the tap.
						holder.setOnClickListener(R.id.ll_docinfo, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (doctype == 0&&(StringUtils.NotEmpty(url)||resid>0)) { // 通用网页
									ViewerShow(url, false, restitle, true, true, resid, -1, 1);
								} else if (doctype == 2&&resid>0) {
									SeriesShow(restitle, resid, -1);
								} else if (doctype == 3 && StringUtils.NotEmpty(url)) { // app
									ViewerShow(url, 12);
								} else if (doctype == 5&&(StringUtils.NotEmpty(url)||resid>0)) { // 网课
									ViewerShow(url, false, restitle, true, false, resid, -1, 5);
								} else if (doctype == 6&&resid>0) { // 微课
									WeiKeDetailShow(resid, -1);
								}
							}
						});

					}

					// The comment section needs both the comment and its owner. It supplies the
					// comment id and the editor hint used by the reply listener.
					if (cominfo != null && cominfo.owner != null) { // 评论信息
						RspBaseUserBrief comowner = cominfo.owner;
						final long userid = comowner.userid;
						final String nickname = comowner.nickname;
						final String headfile = comowner.headfile;

						final long comid = cominfo.comid;
						final String comcontent = cominfo.content;
						final boolean comisdel = cominfo.isdel;
						final long comcreatetime = cominfo.createtime;

						logger.info("COMMENT " + comid + "," + comcontent + "," + comisdel + "  " + userid + "," + nickname + "," + headfile);
						share_comid = comid;
						// The hint becomes the reply prefix followed by the commenter's nickname,
						// and CommentClickListener shows it in the editor.
						share_hits = "回复 " + nickname;

						// headurl stays an empty string when there is no head file.
						// setImageResource is still called, with the default user icon id as its
						// fallback resource.
						String headurl = "";
						if (StringUtils.NotEmpty(headfile)) {
							headurl = CUserMessage7Activity.this.mapp.getImageURL(headfile, 1, comment_logowidth, comment_logowidth);
						}
						holder.setImageResource(CUserMessage7Activity.this._container_, R.id.ci_comment_avatar, (Object) headurl, R.mipmap.icon_logo_user_default);
						holder.setText(R.id.tv_comment_from, nickname);
						holder.setText(R.id.tv_comment_time, DateUtil.getElapsedTime(comcreatetime));
						// A deleted comment shows placeholder text in gray and hides the reply
						// button, so a deleted comment cannot be answered from this row.
						if (comisdel) {
							holder.setText(R.id.tv_comment_content, getString(R.string.user_message_comment_isdel));
							holder.setTextColor(R.id.tv_comment_content, ContextCompat.getColor(_context_, R.color.gray_c));
							holder.setVisible(R.id.tv_comment_feedback, false);
						} else {
							holder.setText(R.id.tv_comment_content, comcontent);
							holder.setTextColor(R.id.tv_comment_content, ContextCompat.getColor(_context_, R.color.resource_comment_content_textcolor));
							holder.setVisible(R.id.tv_comment_feedback, true);
						}
					}

					// The parent comment is quoted only when its content is non-empty. Otherwise
					// the quote area is hidden.
					if (pcominfo != null && StringUtils.NotEmpty(pcominfo.content)) { // 评论回复信息
						final long pcomid = pcominfo.comid;
						final String pcomcontent = pcominfo.content;
						final boolean pcomisdel = pcominfo.isdel;
						final long pcomcreatetime = pcominfo.createtime;

						logger.info("PCOMMENT " + pcomid + "," + pcomisdel + "," + pcomcreatetime);

						holder.setText(R.id.tv_comment_feedcontent, pcomcontent);
						holder.setVisible(R.id.tv_comment_feedcontent, true);
					} else {
						holder.setVisible(R.id.tv_comment_feedcontent, false);
					}

					// The listener is created after all sections have run, so it captures the
					// final share values for this row.
					holder.setOnClickListener(R.id.tv_comment_feedback, new CommentClickListener(objtype, share_objid, share_comid, share_hits));
				}

				// Emotion post comment row. It has the same layout roles as the resource branch,
				// but the header comes from the post.
				if (emocominfo != null && objtype == UserMessageUnreadInfoData.OBJTYPE_COMMENT_EMOTION) {
					EmotionPostInfo postinfo = emocominfo.postinfo;
					EmotionCommentInfo cominfo = emocominfo.cominfo;
					EmotionCommentInfo pcominfo = emocominfo.pcominfo;

					long share_objid = -1;
					long share_comid = -1;
					String share_hits = "";

					// postid becomes the reply object id, and the header click opens that single
					// post.
					if (postinfo != null) { // 贴吧信息
						final long postid = postinfo.postid;
						String posttitle = postinfo.postcontent;
						String[] postpics = postinfo.postpics;

						share_objid = postid;

						// Builds the header title from the post text. Empty text becomes a fixed
						// placeholder. Otherwise the text is cut to its first line and then to at
						// most 20 characters, so "ab\ncd" yields "ab".
						if (StringUtils.IsEmpty(posttitle)) {
							posttitle = "此贴没有文字";
						} else {
							String[] postlines = posttitle.split("\\n");
							posttitle = postlines[0];
							posttitle = StringUtils.substring(posttitle, 0, 20);
						}
						holder.setText(R.id.tv_doc_title, posttitle);

						// Only the first picture of the post is used as the icon, and only when
						// the post has at least one picture.
						if (postpics != null && postpics.length > 0) {
							String headurl = CUserMessage7Activity.this.mapp.getImageURL(postpics[0], 1, resource_logowidth, resource_logowidth);
							holder.setImageResource(CUserMessage7Activity.this._container_, R.id.iv_doc_icon, (Object) headurl, R.mipmap.ic_message_resource_image);
						}

						holder.setOnClickListener(R.id.ll_docinfo, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								EmotionalCornerSingleShow(postid);
							}
						});
					}

					// Comment section for emotion posts. Like the resource branch, it sets
					// share_comid, the hint, the avatar and a deleted-state display.
					if (cominfo != null) { // 评论信息
						RspBaseUserBrief comowner = cominfo.owner;
						final long userid = comowner.userid;
						final String nickname = comowner.nickname;
						final String headfile = comowner.headfile;

						final long comid = cominfo.comid;
						final String comcontent = cominfo.content;
						final boolean comisdel = cominfo.isdel;
						final long comcreatetime = cominfo.createtime;

						logger.info("COMMENT " + comid + "," + comcontent + "," + comisdel + "  " + userid + "," + nickname + "," + headfile);
						share_comid = comid;
						share_hits = "回复 " + nickname;

						String headurl = "";
						if (StringUtils.NotEmpty(headfile)) {
							headurl = CUserMessage7Activity.this.mapp.getImageURL(headfile, 1, comment_logowidth, comment_logowidth);
						}
						holder.setImageResource(CUserMessage7Activity.this._container_, R.id.ci_comment_avatar, (Object) headurl, R.mipmap.icon_logo_user_default);

						holder.setText(R.id.tv_comment_from, nickname);
						holder.setText(R.id.tv_comment_time, DateUtil.getElapsedTime(comcreatetime));
						if (comisdel) {
							holder.setText(R.id.tv_comment_content, getString(R.string.user_message_comment_isdel));
							holder.setTextColor(R.id.tv_comment_content, ContextCompat.getColor(_context_, R.color.gray_c));
							holder.setVisible(R.id.tv_comment_feedback, false);
						} else {
							holder.setText(R.id.tv_comment_content, comcontent);
							holder.setTextColor(R.id.tv_comment_content, ContextCompat.getColor(_context_, R.color.resource_comment_content_textcolor));
							holder.setVisible(R.id.tv_comment_feedback, true);
						}
					}

					// pcominfo不处理
					holder.setVisible(R.id.tv_comment_feedcontent, false);

					// Built after the sections above, so share_objid and share_comid hold the post
					// and comment ids when both were present.
					holder.setOnClickListener(R.id.tv_comment_feedback, new CommentClickListener(objtype, share_objid, share_comid, share_hits));
				}

				// Forum question row. Its header is the forum, its middle is the comment, and its
				// quote area shows the question text instead of a parent comment.
				if (quescominfo != null && objtype == UserMessageUnreadInfoData.OBJTYPE_COMMENT_FORUM) {
					final int forumid = quescominfo.forumid;
					final String forumtitle = quescominfo.forumtitle;
					String bcquestionpic = quescominfo.bcquestionpic;

					if (StringUtils.NotEmpty(bcquestionpic)) {
						String headurl = CUserMessage7Activity.this.mapp.getImageURL(bcquestionpic, 1, resource_logowidth, resource_logowidth);
						holder.setImageResource(CUserMessage7Activity.this._container_, R.id.iv_doc_icon, (Object) headurl, R.mipmap.ic_message_resource_image);
					}

					holder.setText(R.id.tv_doc_title, forumtitle);

					// The header click opens the forum detail by forumid.
					holder.setOnClickListener(R.id.ll_docinfo, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ForumDetailShow(forumid, -1);
						}
					});

					long share_comid = -1;
					// The default hint is the current user's nickname, or empty when there is no
					// user. The commenter branch below replaces it with the reply prefix and the
					// commenter's name.
					String share_hits = mapp.getUser_2() != null ? mapp.getUser_2().getNickName() : "";

					QuestionCommentInfo cominfo = quescominfo.cominfo;

					// Same display as the other comment sections. It also supplies the comment id
					// that a forum reply needs.
					if (cominfo != null && cominfo.owner != null) { // 评论信息
						RspBaseUserBrief comowner = cominfo.owner;

						final long userid = comowner.userid;
						final String nickname = comowner.nickname;
						final String headfile = comowner.headfile;

						final long comid = cominfo.comid;
						final String comcontent = cominfo.content;
						final boolean comisdel = cominfo.isdel;
						final long comcreatetime = cominfo.createtime;

						logger.info("COMMENT " + comid + "," + comcontent + "," + comisdel + "  " + userid + "," + nickname + "," + headfile);
						share_comid = comid;
						share_hits = "回复 " + nickname;

						String headurl = "";
						if (StringUtils.NotEmpty(headfile)) {
							headurl = CUserMessage7Activity.this.mapp.getImageURL(headfile, 1, comment_logowidth, comment_logowidth);
						}
						holder.setImageResource(CUserMessage7Activity.this._container_, R.id.ci_comment_avatar, (Object) headurl, R.mipmap.icon_logo_user_default);

						holder.setText(R.id.tv_comment_from, nickname);
						holder.setText(R.id.tv_comment_time, DateUtil.getElapsedTime(comcreatetime));
						if (comisdel) {
							holder.setText(R.id.tv_comment_content, getString(R.string.user_message_comment_isdel));
							holder.setTextColor(R.id.tv_comment_content, ContextCompat.getColor(_context_, R.color.gray_c));
							holder.setVisible(R.id.tv_comment_feedback, false);
						} else {
							holder.setText(R.id.tv_comment_content, comcontent);
							holder.setTextColor(R.id.tv_comment_content, ContextCompat.getColor(_context_, R.color.resource_comment_content_textcolor));
							holder.setVisible(R.id.tv_comment_feedback, true);
						}
					}

					int quesid = quescominfo.quesid;
					String quescontent = quescominfo.quescontent;
					final long quescreatetime = quescominfo.quescreatetime;

					logger.info("Question quesid=" + quesid + ",quescreatetime=" + quescreatetime);
					// The question text fills the quote area when it is present. Otherwise the
					// area is hidden.
					if (StringUtils.NotEmpty(quescontent)) {
						holder.setText(R.id.tv_comment_feedcontent, quescontent);
						holder.setVisible(R.id.tv_comment_feedcontent, true);
					} else {
						holder.setVisible(R.id.tv_comment_feedcontent, false);
					}

					// The object id is passed as -1 because a forum reply needs only the comment
					// id. sendComment's forum case checks only share_comid.
					holder.setOnClickListener(R.id.tv_comment_feedback, new CommentClickListener(objtype, -1, share_comid, share_hits));
				}
			}
		};

		this.itemlistview.setAdapter(this.itemadapter);
		// Pull-to-refresh resets to page 0 with refresh true, and render then clears the list
		// before adding the new page.
		this.itemlistview.setOnRefreshListener(new CListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				CUserMessage7Activity.this.page_num = 0;
				CUserMessage7Activity.this.execute_unreadinfopager(1, CUserMessage7Activity.this.page_num,
						true);
			}
		});
		this.itemlistview.setOnLoadListener(new CListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// page_num is incremented before the request, and pages count from 0. After the
				// first load of page 0, the first load-more asks for page 1, the next for page 2,
				// and so on.
				CUserMessage7Activity.this.execute_unreadinfopager(1, ++CUserMessage7Activity.this.page_num, false);
			}
		});
	}

	/**
	 * First load once the screen is set up: page 0 with refresh true.
	 */
	@Override
	public void post() {
		this.page_num = 0;
		this.execute_unreadinfopager(1, this.page_num, true);

	}

	/**
	 * Cancels all five task handles: the page load, the clean request and the three reply posts.
	 */
	@Override
	public void _destroy() {
		super._destroy();
		this.destroy_unreadinfopager();
		this.destroy_clean();
		this.destory_sendArticleComment();
		this.destory_sendForumComment();
		this.destory_sendEMComment();
	};

	/**
	 * Cancels the same five task handles as _destroy.
	 */
	@Override
	public void cancel_loaddata() {
		this.destroy_unreadinfopager();
		this.destroy_clean();
		this.destory_sendArticleComment();
		this.destory_sendForumComment();
		this.destory_sendEMComment();
	};

	/**
	 * isFastDoubleClick drops rapid repeated taps on the same view. A tap on the mask or on cancel
	 * closes the editor, a tap on send submits, and any other view, including ll_message_editin,
	 * falls through and does nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!PlayerTimeUtils.isFastDoubleClick(v)) {
				switch (v.getId()) {
				case R.id.vv_comment_mask:
				case R.id.tv_message_cancel:
					CUserMessage7Activity.this.editMskGone();
					break;
				case R.id.tv_message_send:
					CUserMessage7Activity.this.sendComment();
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * bt_reload is the retry button of the message view and reloads page 0 with refresh. The title
	 * bar's right button clears all messages.
	 */
	private View.OnClickListener navbarlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int vid = v.getId();
			switch (vid) {
			case R.id.title_left_btn:
				CUserMessage7Activity.this.action_exec_back();
				break;
			case R.id.title_right_btn:
				CUserMessage7Activity.this.action_exec_clean();
				break;

			case R.id.bt_reload:
				CUserMessage7Activity.this.page_num = 0;
				CUserMessage7Activity.this.execute_unreadinfopager(1, CUserMessage7Activity.this.page_num, true);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Posts an event naming MyMessageActivity, calls ContainerShow, closes the editor and finishes
	 * the activity.
	 */
	public void action_exec_back() {
		postEvent(new UIPostEvent(MyMessageActivity.class));
		ContainerShow();
		CUserMessage7Activity.this.editMskGone();
		finish();
	}

	/**
	 * Closes the editor and then asks the server to delete every category 1 message. lstn_clean
	 * reloads page 0 when that request returns.
	 */
	public void action_exec_clean() {
		CUserMessage7Activity.this.editMskGone();
		this.execute_clean(1);
	}

	/**
	 * The back key takes the same path as the title bar back button and is consumed by returning
	 * true. Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyResult = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.action_exec_back();
			keyResult = true;
		} else {
			keyResult = super.onKeyDown(keyCode, event);
		}
		return keyResult;
	}

	// 内部参数
	private TitleBar _titlebar_;

	private CMessageView messageview;
	private CListView itemlistview;
	private InputMethodManager imm;
	private MEditText et_message_comment;
	private TextView tv_message_cancel;
	/**
	 * Pixel size read in find. It is used as the square size of resource and post icons.
	 */
	private int resource_logowidth;
	/**
	 * Pixel size read in find. It is used as the square size of comment avatars.
	 */
	private int comment_logowidth;
	private TextView tv_message_send;
	private LinearLayout ll_message_editin;
	private LinearLayout ll_comment_mask;
	private View vv_comment_mask;
	/**
	 * Notification id from the launching intent. A value of 0 or less means no notification
	 * cleanup.
	 */
	private int m_notiid;

	// 列表数据(评论)
	private List<Item> itemdata = new ArrayList<Item>();
	/**
	 * Built in rend around itemdata. clear, addAll and getCount in the page listener all go
	 * through it.
	 */
	private ZuvAdapter<Item> itemadapter;

	/**
	 * Holds the reply target captured for one row when that row was bound. A click copies the
	 * target into the activity's share_* fields, so only one pending reply exists at a time and
	 * the last tapped row wins.
	 */
	private class CommentClickListener implements View.OnClickListener {
		private int objtype = -1;
		private long objid = -1;
		private long comid = -1;
		private String hits = "";

		public CommentClickListener(int _objtype, long _objid, long _comid, String _hits) {
			objtype = _objtype;
			objid = _objid;
			comid = _comid;
			hits = _hits;
		}

		@Override
		public void onClick(View v) {
			CUserMessage7Activity.this.share_objtype = objtype;
			CUserMessage7Activity.this.share_objid = objid;
			CUserMessage7Activity.this.share_comid = comid;
			// Re-enables send in case an earlier send left it disabled.
			CUserMessage7Activity.this.tv_message_send.setEnabled(true);

			CUserMessage7Activity.this.ll_comment_mask.setVisibility(View.VISIBLE);
			CUserMessage7Activity.this.et_message_comment.setHint(hits);
			CUserMessage7Activity.this.et_message_comment.et_requestFocus();
			// et_requestFocus runs first so that findFocus returns the edit field. SHOW_FORCED
			// then opens the keyboard on that field.
			CUserMessage7Activity.this.imm.showSoftInput(CUserMessage7Activity.this.et_message_comment.findFocus(), InputMethodManager.SHOW_FORCED);
		}
	}

	/**
	 * Sent as pagesize and also used by render to detect the last page.
	 */
	int PAGE_SIZE = 8;
	int page_num = 0;
	/**
	 * Handle of the latest page request, kept so destroy_unreadinfopager can cancel it.
	 */
	AsyncTask<Object, Void, UserMessageUnreadInfoResult> task_unreadinfopager;
	/**
	 * One listener is shared by every page request. preload copies each request's parameters into
	 * its fields so that loading and render read them later, and each execute overwrites them.
	 */
	private Listener<UserMessageUnreadInfoResult> lstn_unreadinfotpager = new Listener<UserMessageUnreadInfoResult>() {
		private int _cattype_;
		private int _pagenum_;
		private boolean _refresh_;

		@Override
		public void preload(Object... params) throws ZuvException {
			// Expects exactly cattype, pagenum and refresh, in that order, as Integer, Integer and
			// Boolean. Any other count raises ZuvException with code 16, and a wrong type fails in
			// the cast.
			if (params == null || params.length != 3) {
				throw new ZuvException("参数错误.", 16);
			}
			this._cattype_ = (Integer) params[0];
			this._pagenum_ = (Integer) params[1];
			this._refresh_ = (Boolean) params[2];
		}

		@Override
		public UserMessageUnreadInfoResult loading() throws ZuvException {
			// GET on an authenticated URL with cattype, pagenum and pagesize. The TreeMap keeps
			// the parameter keys in sorted order.
			String _url = CUserMessage7Activity.this.mapp.getAuthURL("/mymsg/msginfo");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("cattype", this._cattype_);
			_params.put("pagenum", this._pagenum_);
			_params.put("pagesize", PAGE_SIZE);

			ProviderCaller<UserMessageUnreadInfoResult> caller = CUserMessage7Activity.this.mapp.getCaller();
			return caller.get(_url, _params, UserMessageUnreadInfoResult.class);
		}

		@Override
		public void render(UserMessageUnreadInfoResult result) {
			// Stops whichever indicator this request started: the refresh indicator for refresh,
			// or the load-more footer otherwise.
			loading_hide();
			if (this._refresh_) {
				CUserMessage7Activity.this.itemlistview.onRefreshComplete();
			} else {
				CUserMessage7Activity.this.itemlistview.onLoadMoreComplete();
			}

			// A null result leaves the list and its indicators as they were, apart from the
			// completion calls above.
			if (result != null) {
				// An invalid token logs the user out only when UserLogonShow returns true. In
				// every other case the data is processed.
				if (isTokenInvalid(result) && CUserMessage7Activity.this.UserLogonShow()) {
					CUserMessage7Activity.this._execute_logout();
				} else {
					if (result.getData() != null) {
						// On refresh the old rows are dropped and load-more is enabled again
						// before the new page is added.
						if (this._refresh_) {
							CUserMessage7Activity.this.itemadapter.clear();
							CUserMessage7Activity.this.itemlistview.setCanLoadMore(true);
						}

						if (result.getData().msglist != null && result.getData().msglist.size() > 0) {
							CUserMessage7Activity.this.itemadapter.addAll(result.getData().msglist);
							CUserMessage7Activity.this.itemadapter.notifyDataSetChanged();

							// A short page marks the end. For example, 5 items is fewer than 8, so
							// load-more is disabled. A full page of exactly 8 keeps it enabled,
							// and if the next page comes back empty, the else branch disables it
							// and shows the no-data message.
							if (PAGE_SIZE > result.getData().msglist.size()) { // 无法加载新数据
								CUserMessage7Activity.this.itemlistview.setCanLoadMore(false);
							}

						} else {
							CUserMessage7Activity.this.itemlistview.setCanLoadMore(false);
							this.message("暂无数据");
						}
					} else {
						this.message("暂无数据");
					}

					// The message view is hidden only when the list holds at least one row.
					// Otherwise the no-data message stays visible.
					if (CUserMessage7Activity.this.itemadapter.getCount() > 0) {
						this.hide();
					}
				}
			}

		}
	};

	/**
	 * Attaches the message view to the shared listener and starts a new task. task_unreadinfopager
	 * keeps only the latest handle.
	 */
	protected void execute_unreadinfopager(int cattype, int pagenum, boolean refresh) {
		this.lstn_unreadinfotpager.setMessageView(this.messageview);
		this.task_unreadinfopager = new ProviderConnector<UserMessageUnreadInfoResult>(this._context_, this.lstn_unreadinfotpager).execute(cattype, pagenum,
				refresh);
	}

	/**
	 * Cancels the latest page task with interruption allowed, after logging whether it is running.
	 */
	protected void destroy_unreadinfopager() {
		if (task_unreadinfopager != null) {
			logger.info("runing : " + (task_unreadinfopager.getStatus() == AsyncTask.Status.RUNNING));
			task_unreadinfopager.cancel(true);
		}
	}

	// 清空操作
	AsyncTask<Object, Void, Result> task_clean;
	/**
	 * Clears the server's messages for one category. Any non-null result that is not an
	 * invalid-token logout reloads page 0 with refresh.
	 */
	private Listener<Result> lstn_clean = new Listener<Result>() {
		private int _cattype_;

		@Override
		public void preload(Object... params) throws ZuvException {
			// Expects exactly one Integer parameter, the category. Any other count raises code 16.
			if (params == null || params.length != 1) {
				throw new ZuvException("参数错误.", 16);
			}
			this._cattype_ = (Integer) params[0];
		}

		@Override
		public Result loading() throws ZuvException {
			// The category goes into the query string, and the request is sent as a DELETE with an
			// empty parameter map.
			String _url = CUserMessage7Activity.this.mapp.getAuthURL("/mymsg/clearmsg?cattype=" + this._cattype_);

			Map<String, Object> _params = new TreeMap<String, Object>();
			ProviderCaller<Result> caller = CUserMessage7Activity.this.mapp.getCaller();
			return caller.delete(_url, _params, Result.class);
		}

		@Override
		public void render(Result result) {
			if (result != null) {
				if (isTokenInvalid(result) && CUserMessage7Activity.this.UserLogonShow()) {
					CUserMessage7Activity.this._execute_logout();
				} else {
					CUserMessage7Activity.this.page_num = 0;
					CUserMessage7Activity.this.execute_unreadinfopager(1, CUserMessage7Activity.this.page_num, true);
				}
			}

		}
	};

	/**
	 * Starts the clean task. task_clean keeps only the latest handle.
	 */
	protected void execute_clean(int cattype) {
		this.task_clean = new ProviderConnector<Result>(this._context_, this.lstn_clean).execute(cattype);
	}

	/**
	 * Cancels the latest clean task, if one was started.
	 */
	protected void destroy_clean() {
		if (task_clean != null) {
			logger.info("runing : " + (task_clean.getStatus() == AsyncTask.Status.RUNNING));
			task_clean.cancel(true);
		}
	}

	/**
	 * Sends the editor's trimmed text as a reply to the target stored by CommentClickListener.
	 * Empty text only shows a toast. Otherwise the keyboard is hidden and share_objtype picks the
	 * endpoint.
	 */
	private void sendComment() {
		String content = CUserMessage7Activity.this.et_message_comment.getText().toString().trim();
		if (StringUtils.IsEmpty(content)) {
			CUserMessage7Activity.this.toast("评论内容不能为空");
		} else {
			imm.hideSoftInputFromWindow(et_message_comment.getWindowToken(), 0);
			// Send is disabled while a reply is in flight, and each render re-enables it. If no
			// case matches, for example because an id is -1, nothing is sent and the overlay stays
			// open with the keyboard hidden.
			if (share_objtype == UserMessageUnreadInfoData.OBJTYPE_COMMENT_RESOURCE && share_objid > 0 && share_comid > 0) { // 回复资源评论
				tv_message_send.setEnabled(false);
				execute_sendArticleComment(share_objid, share_comid, content);
			} else if (share_objtype == UserMessageUnreadInfoData.OBJTYPE_COMMENT_FORUM && share_comid > 0) { // 回复论坛评论
				tv_message_send.setEnabled(false);
				execute_sendForumComment(share_comid, content);
			} else if (share_objtype == UserMessageUnreadInfoData.OBJTYPE_COMMENT_EMOTION && share_objid > 0 && share_comid > 0) { // 回复情绪墙评论
				tv_message_send.setEnabled(false);
				execute_sendEMComment(share_objid, share_comid, content);
			}
		}
	}

	/**
	 * Reply target copied from the last tapped row. -1 means unset.
	 */
	private int share_objtype = -1;
	private long share_objid = -1;
	private long share_comid = -1;

	// 资源评论
	AsyncTask<Object, Void, ResourceCommentPubResult> task_sendArticleComment;
	/**
	 * Posts a reply to a resource comment. The JSON body carries comtype 2, resid, parentcomid,
	 * isflower false and the content.
	 */
	private Listener<ResourceCommentPubResult> sendArticleListener = new Listener<ResourceCommentPubResult>() {
		private long _resid;
		private long _parentcomid;
		private String _content;

		@Override
		public void preload(Object... params) throws ZuvException {
			logger.info("preload");
			if (params == null || params.length != 3) {
				throw new ZuvException("参数错误.", 16);
			}
			// The casts need Long values, which execute_sendArticleComment supplies by autoboxing
			// its long arguments.
			this._resid = (Long) params[0];
			this._parentcomid = (Long) params[1];
			this._content = (String) params[2];
		}

		@Override
		public ResourceCommentPubResult loading() throws ZuvException {
			String _url = CUserMessage7Activity.this.mapp.getApisURL("/pskb/docs/comments");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("comtype", 2);
			_params.put("resid", this._resid);
			_params.put("parentcomid", this._parentcomid);
			_params.put("isflower", false);
			_params.put("content", this._content);
			ProviderCaller<ResourceCommentPubResult> caller = CUserMessage7Activity.this.mapp.getCaller();
			return caller.post_json(_url, _params, ResourceCommentPubResult.class);
		}

		@Override
		public void render(ResourceCommentPubResult result) {
			// Send is re-enabled before the result is checked, so the user can retry after a
			// failure or a null result.
			CUserMessage7Activity.this.tv_message_send.setEnabled(true);
			if (result != null) {
				if (isTokenInvalid(result) && CUserMessage7Activity.this.UserLogonShow()) {
					CUserMessage7Activity.this._execute_logout();
				} else if (!result.isSuccess()) {
					if (StringUtils.NotEmpty(result.getDescription())) {
						CUserMessage7Activity.this.toast(result.getDescription());
					} else {
						CUserMessage7Activity.this.toast("回复 失败");
					}
				} else {
					CUserMessage7Activity.this.toast("发送成功！");
					CUserMessage7Activity.this.et_message_comment.setText("");
					// On success a credit animation appears for 2000 ms only when creditcount is
					// positive. The text is cleared and the editor is closed in either case.
					if (result.getData().getCreditcount() > 0) {
						ScoreAnimationToast.makeText(_context_, result.getData().getCreditcount(), 2000).show();
					}
					CUserMessage7Activity.this.editMskGone();
				}
			}

		}
	};

	/**
	 * Starts the resource reply task. Its handle replaces any earlier one.
	 */
	protected void execute_sendArticleComment(long resid, long parentcomid, String cotent) {
		this.task_sendArticleComment = new ProviderConnector<ResourceCommentPubResult>(this._context_, this.sendArticleListener).execute(resid, parentcomid, cotent);
	}

	/**
	 * Cancels the latest resource reply task, if one was started.
	 */
	protected void destory_sendArticleComment() {
		if (task_sendArticleComment != null) {
			logger.debug("runing : " + (task_sendArticleComment.getStatus() == AsyncTask.Status.RUNNING));
			task_sendArticleComment.cancel(true);
		}
	}

	// 论坛评论
	AsyncTask<Object, Void, Result> task_sendForumComment;
	/**
	 * Posts a reply to a forum question comment. The JSON body carries comtype 2, the parent
	 * comment id and the content, with no object id.
	 */
	private Listener<Result> sendForumListener = new Listener<Result>() {
		private long _parentcomid;
		private String _content;

		@Override
		public void preload(Object... params) throws ZuvException {
			// Expects exactly the parent comment id as a Long and the content as a String. Any
			// other count raises code 16.
			if (params == null || params.length != 2) {
				throw new ZuvException("参数错误.", 16);
			}
			this._parentcomid = (Long) params[0];
			this._content = (String) params[1];
		}

		@Override
		public Result loading() throws ZuvException {
			String _url = CUserMessage7Activity.this.mapp.getApisURL("/forum/question/comment");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("comtype", 2);
			_params.put("parentcomid", this._parentcomid);
			_params.put("content", this._content);
			ProviderCaller<Result> caller = CUserMessage7Activity.this.mapp.getCaller();
			return caller.post_json(_url, _params, Result.class);
		}

		@Override
		public void render(Result result) {
			// Send is re-enabled first. A failure toasts the server's description or the generic
			// text, and success clears the text and closes the editor, with no credit animation.
			CUserMessage7Activity.this.tv_message_send.setEnabled(true);
			if (result != null) {
				if (isTokenInvalid(result) && CUserMessage7Activity.this.UserLogonShow()) {
					CUserMessage7Activity.this._execute_logout();
				} else if (!result.isSuccess()) {
					if (StringUtils.NotEmpty(result.getDescription())) {
						CUserMessage7Activity.this.toast(result.getDescription());
					} else {
						CUserMessage7Activity.this.toast("回复 失败");
					}
				} else {
					logger.info("发送成功");
					CUserMessage7Activity.this.toast("发送成功");
					CUserMessage7Activity.this.et_message_comment.setText("");
					CUserMessage7Activity.this.editMskGone();
				}
			}

		}
	};

	/**
	 * Starts the forum reply task. Its handle replaces any earlier one.
	 */
	protected void execute_sendForumComment(long parentcomid, String cotent) {
		this.task_sendForumComment = new ProviderConnector<Result>(this._context_, this.sendForumListener).execute(parentcomid, cotent);
	}

	/**
	 * Cancels the latest forum reply task, if one was started.
	 */
	protected void destory_sendForumComment() {
		if (task_sendForumComment != null) {
			logger.debug("runing : " + (task_sendForumComment.getStatus() == AsyncTask.Status.RUNNING));
			task_sendForumComment.cancel(true);
		}
	}

	// 情绪墙评论
	AsyncTask<Object, Void, ResourceCommentPubResult> task_sendemComment;
	/**
	 * Posts a reply to an emotion post comment. The JSON body carries comtype 2, postid,
	 * parentcomid and the content.
	 */
	private Listener<ResourceCommentPubResult> sendemlistener = new Listener<ResourceCommentPubResult>() {
		private long _postid;
		private long _parentcomid;
		private String _content;

		@Override
		public void preload(Object... params) throws ZuvException {
			logger.info("preload");
			if (params == null || params.length != 3) {
				throw new ZuvException("参数错误.", 16);
			}
			// Expects postid, parentcomid and content, in that order, as Long, Long and String.
			this._postid = (Long) params[0];
			this._parentcomid = (Long) params[1];
			this._content = (String) params[2];
		}

		@Override
		public ResourceCommentPubResult loading() throws ZuvException {
			String _url = CUserMessage7Activity.this.mapp.getApisURL("/emotionzone/post/comment");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("comtype", 2);
			_params.put("postid", this._postid);
			_params.put("parentcomid", this._parentcomid);
			_params.put("content", this._content);
			ProviderCaller<ResourceCommentPubResult> caller = CUserMessage7Activity.this.mapp.getCaller();
			return caller.post_json(_url, _params, ResourceCommentPubResult.class);
		}

		@Override
		public void render(ResourceCommentPubResult result) {
			// Handles the result like the resource reply: send is re-enabled first, failures show
			// the server text or the fallback, and success clears the text, may show credits and
			// closes the editor.
			CUserMessage7Activity.this.tv_message_send.setEnabled(true);
			if (result != null) {
				if (isTokenInvalid(result) && CUserMessage7Activity.this.UserLogonShow()) {
					CUserMessage7Activity.this._execute_logout();
				} else if (!result.isSuccess()) {
					if (StringUtils.NotEmpty(result.getDescription())) {
						CUserMessage7Activity.this.toast(result.getDescription());
					} else {
						CUserMessage7Activity.this.toast("回复 失败");
					}
				} else {
					logger.info("发送成功");
					CUserMessage7Activity.this.toast("发送成功");
					CUserMessage7Activity.this.et_message_comment.setText("");
					if (result.getData().getCreditcount() > 0) {
						ScoreAnimationToast.makeText(_context_, result.getData().getCreditcount(), 2000).show();
					}
					CUserMessage7Activity.this.editMskGone();
				}
			}

		}
	};

	/**
	 * Starts the emotion reply task. Its handle replaces any earlier one.
	 */
	protected void execute_sendEMComment(long postid, long parentcomid, String cotent) {
		this.task_sendemComment = new ProviderConnector<ResourceCommentPubResult>(this._context_, this.sendemlistener).execute(postid, parentcomid, cotent);

	}

	/**
	 * Cancels the latest emotion reply task, if one was started.
	 */
	protected void destory_sendEMComment() {
		if (task_sendemComment != null) {
			logger.debug("runing : " + (task_sendemComment.getStatus() == AsyncTask.Status.RUNNING));
			task_sendemComment.cancel(true);
		}
	}

	/**
	 * Infers whether the keyboard is open from the share of the decor view's height that the
	 * visible window frame covers. A ratio below 0.8 counts as open: a decor height of 2000 with
	 * 1500 visible gives 0.75, which is open.
	 */
	private void addOnSoftKeyBoardVisibleListener(Activity act) {

		final View decorView = act.getWindow().getDecorView();

		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);
				int displayHight = rect.bottom - rect.top;

				int hight = decorView.getHeight();
				boolean visible = ((double) displayHight / hight) < 0.8;

				// The editor is closed only on an open-to-closed change, so dismissing the
				// keyboard with the system back key also hides the overlay. Layout passes that
				// leave the state unchanged do nothing.
				if (visible != sLastVisiable && !visible) {
					CUserMessage7Activity.this.editMskGone();
				}
				sLastVisiable = visible;
			}
		});
	}

	/**
	 * Keyboard state from the previous layout pass. It starts false, meaning closed.
	 */
	boolean sLastVisiable;

	/**
	 * Closes the reply editor. Send is always re-enabled. The keyboard is hidden, the default hint
	 * restored and the overlay hidden only when the overlay is visible, so repeated calls are
	 * harmless. Any typed text is kept.
	 */
	private void editMskGone() {
		CUserMessage7Activity.this.tv_message_send.setEnabled(true);

		if (CUserMessage7Activity.this.ll_comment_mask.getVisibility() == View.VISIBLE) {
			imm.hideSoftInputFromWindow(et_message_comment.getWindowToken(), 0);
			et_message_comment.setHint(getString(R.string.resource_edit_hint));
			CUserMessage7Activity.this.ll_comment_mask.setVisibility(View.GONE);
		}
	}
}
