/*
 * Shows a single emotional-corner post as a one-row pull-to-refresh list, and lets a signed-in
 * user like or unlike it, reply to it or to one of its comments, and delete the post or their own
 * comments. rend builds nested adapters: the post row holds a picture grid and a comment list
 * whose entries are tag markup rendered by MTextView. Each server action goes through a Listener,
 * where preload unpacks the execute arguments, loading sends the request and render applies the
 * result. Every successful write reloads the post by emid. The reply target lives in comType,
 * postid and parentcomid: tapping reply or a comment sets it, and closing the input mask resets
 * it.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.UserLogoffedEvent;
import com.valvifen.android.resource.event.UserLogonedEvent;
import com.valvifen.android.resource.persist.EmotionalCorner;
import com.valvifen.android.resource.persist.LTagHandler;
import com.valvifen.android.resource.persist.Owner;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.result.EmotionalCornerSingleResult;
import com.valvifen.android.resource.ui.result.ResourceCommentPubResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.MEditText;
import com.valvifen.android.resource.ui.view.MTextView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.DateUtil;
import com.valvifen.android.resource.utility.PlayerTimeUtils;
import com.valvifen.android.resource.utility.ScoreAnimationToast;
import com.valvifen.android.widget.clistview.CListView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 情感角
 * 情感角详情
 */
public class EmotionalCornerSingleActivity extends CBaseCommonActivity {
	private static final Logger logger = LoggerFactory.getLogger(EmotionalCornerSingleActivity.class);
	/**
	 * Views looked up in find(). ll_emotional_mask holds the comment input bar, and editMskVisable
	 * shows or hides it.
	 */
	private LinearLayout ll_emotional_mask;
	private CMessageView ld_emotional;
	private TitleBar tb_emotional;
	private CListView lv_emotional;
	private ImageView iv_emotional_top;
	private View vv_emotional_mask;
	private TextView tv_emotional_cancel, tv_emotional_send;
	private MEditText et_emotional_comt;
	/**
	 * Obtained in prev and used by editMskVisable to open or close the soft keyboard.
	 */
	private InputMethodManager imm;
	/**
	 * Holds zero or one EmotionalCorner, because the fetch listener replaces its contents with a
	 * list of at most one item.
	 */
	private ZuvAdapter<EmotionalCorner> madapter;
	/**
	 * Avatar edge in pixels, set in rend and passed by fiterOwner to request a sized image. It is
	 * 0 until rend runs.
	 */
	private int logowidth;
	//回复的类型;针对post 1;针对comment 2.
	private int comType = 1;
	//针对的post的id
	private long postid = 0L;
	//针对的回复评论的id
	private long parentcomid = 0L;
	//当前用户的id,判断是否显示删除
	private long muserid;
	/**
	 * The post this screen shows, read in rend from the "postid" extra (0 if absent). Every reload
	 * uses it, while the field postid only holds the current reply target.
	 */
	private long emid = 0L;

	/**
	 * 在Activity执行完{@code #onCreate}方法后执行
	 */
	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		// Kept as a field so keyboard toggling does not look up the service each time.
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	/**
	 * 返回主界面layout文件Id
	 */
	@Override
	protected int layoutResourceId() {
		return R.layout.activity_emotionalcorner;
	}

	/**
	 * 初始化View
	 */
	@Override
	public void find() {
		// Each cast must match the widget type declared in the layout, or this line throws
		// ClassCastException.
		ld_emotional = (CMessageView) getView(R.id.loading);
		tb_emotional = (TitleBar) getView(R.id.title_bar);
		lv_emotional = (CListView) getView(R.id.lv_emotional);
		iv_emotional_top = (ImageView) getView(R.id.iv_emotional_top);
		ll_emotional_mask = (LinearLayout) getView(R.id.ll_emotional_mask);
		vv_emotional_mask = getView(R.id.vv_emotional_mask);
		tv_emotional_cancel = (TextView) getView(R.id.tv_emotional_cancel);
		tv_emotional_send = (TextView) getView(R.id.tv_emotional_send);
		et_emotional_comt = (MEditText) getView(R.id.et_emotional_comment);
	}

	/**
	 * 绑定事件处理
	 */
	@Override
	public void bind() {
		tb_emotional.setBtnLeftOnclickListener(onClickListener);
		iv_emotional_top.setOnClickListener(onClickListener);
		vv_emotional_mask.setOnClickListener(onClickListener);
		tv_emotional_cancel.setOnClickListener(onClickListener);
		tv_emotional_send.setOnClickListener(onClickListener);
		// The loading view's reload button reaches the shared click listener, which handles
		// R.id.bt_reload.
		ld_emotional.setOnRefreshListener(onClickListener);
		lv_emotional.setOnRefreshListener(onRefreshListener);
		// The method takes an Activity, so _container_ must be one. The listener it adds closes
		// the reply mask when the keyboard hides.
		addOnSoftKeyBoardVisibleListener(_container_);
	}

	/**
	 * 设置用户界面
	 */
	@Override
	public void rend() {
		// If the extra is missing, emid stays 0 and the fetch asks for post 0.
		emid = getIntent().getLongExtra("postid", 0L);
		tb_emotional.setVisibility(View.VISIBLE, View.VISIBLE);
		tb_emotional.setTitleText(R.string.emotional_details);
		tb_emotional.setBtnLeftImage(R.mipmap.public_title_back);
		logowidth = this.getResources().getDimensionPixelSize(R.dimen.emotional_avatar_width_height);
		List<EmotionalCorner> mlist = new ArrayList<>();
		// Starts with an empty list, and rows appear only after the fetch listener's render
		// replaces the data.
		madapter = new ZuvAdapter<EmotionalCorner>(_context_, mlist, R.layout.item_emotionalcorner) {
			@Override
			public void convert(ZuvViewHolder zuvViewHolder, final EmotionalCorner emotionalCorner) {
				// Captured for the click handlers. For an anonymous post, taps on the author name
				// or avatar do nothing.
				final boolean _anonymous = emotionalCorner.isAnonymous();
				// fiterOwner returns a new Owner with id 0 and empty strings when the post has no
				// owner, so the getters below never see a null owner.
				final Owner owner = fiterOwner(emotionalCorner.getOwnuser());
				zuvViewHolder.setText(R.id.tv_emotional_authorname, owner.getNickname());

				CircleImageView imageView = (CircleImageView) zuvViewHolder.getView(R.id.ci_emotional_authoravatar);
				Glide.with((Activity) _container_).load(owner.getHeadfile()).placeholder(R.mipmap.icon_logo_user_default)
						.error(R.mipmap.icon_logo_user_default).dontAnimate().into(imageView);
				zuvViewHolder.setOnClickListener(R.id.tv_emotional_authorname, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!_anonymous) {
							UserHomePageShow(owner.getUserid(), false);
						}
					}
				});
				zuvViewHolder.setOnClickListener(R.id.ci_emotional_authoravatar, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!_anonymous) {
							UserHomePageShow(owner.getUserid(), false);
						}
					}
				});
				zuvViewHolder.setText(R.id.tv_emotional_content, emotionalCorner.getContent());
				// The content line is hidden when the text is null or empty.
				zuvViewHolder.setVisible(R.id.tv_emotional_content, StringUtils.NotEmpty(emotionalCorner.getContent()));
				// Falls back to an empty list when the post has no pictures, so the grid adapter
				// always gets a non-null list.
				ArrayList<String> images = new ArrayList<>();
				ArrayList<String> pictures = emotionalCorner.getPictures();
				if (pictures != null) {
					images = pictures;
				}
				ZuvAdapter<String> imageadapter = new ZuvAdapter<String>(_context_, images, R.layout.item_image) {
					@Override
					public void convert(ZuvViewHolder viewHolder, String s) {
						if (StringUtils.NotEmpty(s)) {
							// Grid cells load a 150x150 thumbnail URL. Empty entries show the
							// default picture.
							viewHolder.setImageResource((Activity) _container_, R.id.iv_image,
									mapp.getImageURL(s, 1, 150, 150), R.mipmap.icon_em_default, R.mipmap.icon_em_default);
						} else {
							viewHolder.setImageResource((Activity) _container_, R.id.iv_image, R.mipmap.icon_em_default);
						}
					}
				};

				zuvViewHolder.setGridViewAdapter(R.id.gv_emotional, imageadapter);
				// The grid is hidden when there are no pictures.
				zuvViewHolder.setVisible(R.id.gv_emotional, imageadapter.getCount() == 0 ? false : true);
				zuvViewHolder.setViewOnItemClickListener(R.id.gv_emotional, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The viewer gets full-size URLs for every picture plus the tapped
						// position. For example, tapping the third of four pictures sends four
						// URLs with index 2.
						ArrayList<String> pictures = emotionalCorner.getPictures();
						if (pictures != null) {
							int size = pictures.size();
							String[] imgs = new String[size];
							for (int i = 0; i < size; i++) {
								imgs[i] = mapp.getImageURL(pictures.get(i));
							}
							Intent intent = new Intent(_context_, CImgsViewerActivity.class);
							intent.putExtra("imgs", imgs);
							intent.putExtra("index", position);
							startActivity(intent);
						}
					}
				});

				zuvViewHolder.setText(R.id.tv_emotional_time, DateUtil.getElapsedTime(emotionalCorner.getCreatetime()));
				// The delete link shows only for the user's own post.
				zuvViewHolder.setVisible(R.id.tv_emotional_delete, emotionalCorner.ismine());
				zuvViewHolder.setOnClickListener(R.id.tv_emotional_delete, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						logger.info("删除帖子");
						// This guard recurs in every action handler: with neither a regular nor a
						// third-party login, the login screen opens instead of running the action.
						if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
							UserLogonShow();
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(_container_);
							builder.setTitle(getString(R.string.emotional_delete_hint));
							builder.setPositiveButton(getString(R.string._delete_),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The post is deleted only after the user confirms in
											// the dialog.
											execute_deletepost(emotionalCorner.getId());
										}
									});

							builder.setNegativeButton(getString(R.string._cancel_),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
						}
					}
				});
				// A myflowerid above 0 means the current user has already liked the post. That id
				// is the praise record that unliking removes.
				zuvViewHolder.setImageResource((Activity) _container_, R.id.iv_emotional_praise,
						(emotionalCorner.getMyflowerid() > 0 ? R.mipmap.icon_comment_like_selected : R.mipmap.icon_comment_like_default));
				// Count text from getPCount, so a count of 0 shows blank.
				zuvViewHolder.setText(R.id.tv_emotional_praisecount, getPCount(emotionalCorner.getFlowercnt()));
				zuvViewHolder.setOnClickListener(R.id.iv_emotional_praise, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						logger.info("点赞");
						if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
							UserLogonShow();
						} else {
							// Toggles the like. When already liked, the praise record is deleted
							// by its own id; otherwise a praise is added by post id. Either way,
							// success reloads the post, which refreshes the icon and count.
							if (emotionalCorner.getMyflowerid() > 0) {
								execute_deletepraise(emotionalCorner.getMyflowerid());
							} else {
								execute_addpraise(emotionalCorner.getId());
							}
						}
					}
				});
				zuvViewHolder.setOnClickListener(R.id.iv_emotional_reply, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						logger.info("回复");
						if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
							UserLogonShow();
						} else {
							// Opens the input bar for a reply to the post itself. comType 1 with a
							// non-zero postid is what execute_sendComment requires.
							editMskVisable(true);
							comType = 1;
							postid = emotionalCorner.getId();
						}
					}
				});
				ArrayList<EmotionalCorner.PostComItem> comments = emotionalCorner.getComments();
				// The comments block is hidden when the list is null or empty.
				zuvViewHolder.setVisible(R.id.ll_emotional_comments, comments == null || comments.size() <= 0 ? false : true);
				ZuvAdapter<EmotionalCorner.PostComItem> commentAdapter = new ZuvAdapter<EmotionalCorner.PostComItem>(_context_, comments, R.layout.item_emotionalcorner_comments) {
					@Override
					public void convert(ZuvViewHolder commentholder, final EmotionalCorner.PostComItem postComItem) {
						final Owner m_owner = fiterOwner(postComItem.getOwnuser());
						final Owner r_owner = fiterOwner(postComItem.getReply2ownuser());
						StringBuilder stringBuilder = new StringBuilder();
						// Builds markup for MTextView. The custom tags homepage, reply and delete
						// are matched by name to LTagHandler entries below. htmlEncode escapes
						// user text so a nickname or message cannot add tags. For a comtype 2
						// comment from A to B saying "hi", the result is
						// "<a><homepage>A</homepage></a>&ensp;(reply)&ensp;<a><reply>B</reply></a>
						// (colon) hi".
						stringBuilder.append("<a><homepage>")
								.append(TextUtils.htmlEncode(m_owner.getNickname()))
								.append("</homepage></a>");
						// Only comtype 2 comments, which answer another comment, name the person
						// replied to.
						if (postComItem.getComtype() == 2) {
							stringBuilder.append("&ensp;")
									.append(getString(R.string._reply_))
									.append("&ensp;")
									.append("<a><reply>")
									.append(TextUtils.htmlEncode(r_owner.getNickname()))
									.append("</reply></a>");
						}
						stringBuilder.append(" ")
								.append(getString(R.string._colon_))
								.append(" ")
								.append(TextUtils.htmlEncode(postComItem.getContent()).replaceAll("\n", "<br>"));
						// muserid is refreshed at each fetch, so the delete link appears only on
						// comments written by the currently signed-in user.
						if (muserid == m_owner.getUserid()) {
							stringBuilder.append("&ensp;&ensp;<a><delete>")
									.append("删除")
									.append("</delete></a> ");
						}
						MTextView tv_reply = (MTextView) commentholder.getView(R.id.tv_emotional_reply);
						ArrayList<LTagHandler> tags = new ArrayList<>();
						// Each handler links a tag name to a colour, a text size and a click
						// action.
						tags.add(new LTagHandler("homepage", R.color.emotional_comment_nikename_textcolor, R.dimen.emotional_reply_textsize
								, new MTextView.OnLClickListener() {
							@Override
							public void setOnLClickListener() {
								// The post's anonymous flag also decides whether commenter names
								// open a home page.
								if (!_anonymous) {
									UserHomePageShow(m_owner.getUserid(), true);
								}
							}
						}));
						tags.add(new LTagHandler("reply", R.color.emotional_comment_nikename_textcolor, R.dimen.emotional_reply_textsize
								, new MTextView.OnLClickListener() {
							@Override
							public void setOnLClickListener() {
								if (!_anonymous) {
									UserHomePageShow(r_owner.getUserid(), true);
								}
							}
						}));
						tags.add(new LTagHandler("delete", R.color.resource_comment_delete_textcolor, R.dimen.emotional_time_textsize, new MTextView.OnLClickListener() {
							@Override
							public void setOnLClickListener() {
								logger.info("删除回复");
								if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
									UserLogonShow(true);
								} else {
									AlertDialog.Builder builder = new AlertDialog.Builder(_container_);
									builder.setTitle(getString(R.string.emotional_deletecomment_hint));
									builder.setPositiveButton(getString(R.string._delete_),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// Deletes by the comment's own id, then that
													// listener reloads the post on success.
													execute_deletecommnet(postComItem.getComid());
												}
											});
									builder.setNegativeButton(getString(R.string._cancel_),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											});
									builder.create().show();
								}
							}
						}));
						tv_reply.setMTextView(_context_, stringBuilder.toString(), tags);
					}
				};
				zuvViewHolder.setListViewAdapter(R.id.lv_emotional_comments, commentAdapter);
				// Tapping a comment row sets up a reply to that comment rather than to the post.
				zuvViewHolder.setViewOnItemClickListener(R.id.lv_emotional_comments, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						logger.info("回复的回复");
						if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
							UserLogonShow();
						} else {
							Object object = parent.getItemAtPosition(position);
							if (object != null) {
								EmotionalCorner.PostComItem postComItem = (EmotionalCorner.PostComItem) object;
								editMskVisable(true);
								et_emotional_comt.setHint("回复 " + fiterOwner(postComItem.getOwnuser()).getNickname());
								// comType 2 needs a non-zero parentcomid, or execute_sendComment
								// drops the send. postid is kept as well because the request
								// always carries it.
								comType = 2;
								postid = emotionalCorner.getId();
								parentcomid = postComItem.getComid();
							}
						}
					}
				});
			}
		};
		lv_emotional.setAdapter(madapter);
		// Only pull-to-refresh is used, since one post has no further pages.
		lv_emotional.setCanLoadMore(false);
	}

	/**
	 * Formats the like count. 0 gives an empty string, 1 to 999 gives the digits, and anything
	 * above 999 gives "999", so 1200 shows "999".
	 */
	private String getPCount(long count) {
		String scount = "";
		if (count != 0) {
			if (count > 999) {
				scount = "999";
			}else {
				scount =String.valueOf(count);
			}
		}
		return scount;
	}

	/**
	 * 加载业务数据
	 */
	@Override
	public void post() {
		// Starts the first fetch of the post.
		loadData();
	}

	@Override
	public void _destroy() {
		// Cancels all six tasks. cancel(true) on an AsyncTask interrupts it and skips its
		// onPostExecute.
		super._destroy();
		destory_geSingletEmotionalCorner();
		destory_sendComment();
		destroy_deletepost();
		destroy_deletecomment();
		destroy_addpraise();
		destroy_deletepraise();
	}

	/**
	 * 取消加载业务数据
	 */
	@Override
	public void cancel_loaddata() {
		// Cancels the same six tasks as _destroy.
		super.cancel_loaddata();
		destory_geSingletEmotionalCorner();
		destory_sendComment();
		destroy_deletepost();
		destroy_deletecomment();
		destroy_addpraise();
		destroy_deletepraise();
	}

	private void loadData() {
		execute_getSingleEmotionalCorner(emid, true);
	}

	private void sendComment() {
		// Trimmed first, so whitespace-only input counts as empty and is rejected.
		String content = et_emotional_comt.getText().toString().trim();
		if (StringUtils.IsEmpty(content)) {
			toast("评论内容不能为空");
		} else {
			logger.info("[sendComment]");
			// Disabled to block a second submit. sendlistener's render or the next editMskVisable
			// call enables it again.
			tv_emotional_send.setEnabled(false);
			execute_sendComment(comType, postid, parentcomid, content);
		}
	}

	/**
	 * true opens the input bar, focuses it and toggles the keyboard. false hides the bar, restores
	 * the default hint and resets the reply target to comType 1 with ids 0. After that, a send
	 * without choosing a new target is dropped by execute_sendComment.
	 */
	private void editMskVisable(boolean isshow) {
		tv_emotional_send.setEnabled(true);
		if (isshow) {
			ll_emotional_mask.setVisibility(View.VISIBLE);
			et_emotional_comt.setFocusable(true);
			et_emotional_comt.et_requestFocus();
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			ll_emotional_mask.setVisibility(View.GONE);
			et_emotional_comt.setHint(getString(R.string.resource_edit_hint));
			et_emotional_comt.clearFocus();
			imm.hideSoftInputFromWindow(et_emotional_comt.getWindowToken(), 0);
			comType = 1;
			postid = 0L;
			parentcomid = 0L;
		}
	}

	/**
	 * Returns a new Owner and leaves the input untouched. A null owner gives id 0 with empty
	 * strings. A non-empty headfile becomes a sized URL, so with logowidth 120 it calls
	 * getImageURL(headfile, 1, 120, 120).
	 */
	private Owner fiterOwner(Owner owner) {
		Owner m_owner = new Owner();
		long userid = 0L;
		String headfile = "";
		String nikename = "";
		if (owner != null) {
			userid = owner.getUserid();
			headfile = owner.getHeadfile();
			nikename = owner.getNickname();
			if (StringUtils.NotEmpty(headfile)) {
				headfile = mapp.getImageURL(headfile, 1, logowidth, logowidth);
			} else {
				headfile = "";
			}
			if (StringUtils.IsEmpty(nikename)) {
				// A null nickname becomes "", so setText and htmlEncode get a non-null string.
				nikename = "";
			}
		}
		m_owner.setUserid(userid);
		m_owner.setHeadfile(headfile);
		m_owner.setNickname(nikename);
		return m_owner;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Rapid repeat taps on the same view are dropped before dispatch.
			if (!PlayerTimeUtils.isFastDoubleClick(v)) {
				switch (v.getId()) {
					case R.id.bt_reload:
						execute_getSingleEmotionalCorner(emid, true);
						break;
					case R.id.title_left_btn:
						finish();
						break;
					case R.id.title_right_btn:
						if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
							UserLogonShow();
						} else {
							EmotionalCornerEditShow();
						}
						break;
					case R.id.iv_emotional_top:
						if (!lv_emotional.isStackFromBottom()) {
							lv_emotional.setStackFromBottom(true);
						}
						lv_emotional.setStackFromBottom(false);
						iv_emotional_top.setVisibility(View.GONE);
						break;
					case R.id.tv_emotional_cancel:
					// Cancel and a tap on the dimmed area both close the input bar and clear the
					// reply target.
					case R.id.vv_emotional_mask:
						editMskVisable(false);
						break;
					case R.id.tv_emotional_send:
						if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
							UserLogonShow();
						} else {
							sendComment();
						}
						break;
				}
			}
		}
	};

	private CListView.OnRefreshListener onRefreshListener = new CListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Pull-to-refresh reloads the same post with refresh set, so render replaces the row.
			execute_getSingleEmotionalCorner(emid, true);
		}
	};

	AsyncTask<Object, Void, EmotionalCornerSingleResult> task_getEmotionalCorner;

	/**
	 * Shared by every fetch. preload stores the post id and refresh flag from execute(emid,
	 * refresh) for loading and render to read.
	 */
	private Listener<EmotionalCornerSingleResult> listener = new Listener<EmotionalCornerSingleResult>() {
		private boolean _refresh;
		private long _postid;

		@Override
		public void preload(Object... params) throws ZuvException {
			logger.trace("preload");
			// Expects exactly two arguments, a Long id then a Boolean flag. The casts unbox them,
			// so passing an int id would throw ClassCastException.
			if (params == null || params.length != 2) {
				throw new ZuvException("参数错误.", 16);
			} else {
				_postid = (long) params[0];
				_refresh = (boolean) params[1];
			}
		}

		@Override
		public EmotionalCornerSingleResult loading() throws ZuvException {
			logger.trace("loading");
			// The post id is sent both in the path and as a parameter.
			String _url = mapp.getApisURL("/emotionzone/post/" + _postid);
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("postid", _postid);
			ProviderCaller<EmotionalCornerSingleResult> caller = mapp.getCaller();
			return caller.get(_url, _params, EmotionalCornerSingleResult.class);
		}

		@Override
		public void render(EmotionalCornerSingleResult result) {
			logger.trace("render");
			// Hides the loading view first when a row is already shown, so a reload does not cover
			// existing content.
			if (madapter.getCount() > 0) {
				this.hide();
			}
			// Ends whichever list indicator the request started.
			if (_refresh) {
				lv_emotional.onRefreshComplete();
			} else {
				lv_emotional.onLoadMoreComplete();
			}
			if (result != null) {
				// An invalid token triggers logout instead of an error message.
				if (this.isTokenInvalid(result)) {
					_execute_logout();
				} else if (!result.isSuccess()) {
					this.message(result.getDescription(), R.mipmap.icon_emptyview_null);
				} else {
					if (result.getData() != null) {
						EmotionalCorner emotionalCorner = result.getData();
						// Builds a list of zero or one item. The adapter is replaced only when
						// _refresh is set, and every caller here passes true.
						ArrayList<EmotionalCorner> mList = new ArrayList<EmotionalCorner>();
						if (emotionalCorner != null) {
							mList.add(emotionalCorner);
						}
						if (_refresh) {
							madapter.replaceAll(mList);
							madapter.notifyDataSetChanged();
						}
						if (madapter.getCount() > 0) {
							this.hide();
						}
					}
				}
			}
		}
	};

	private void execute_getSingleEmotionalCorner(long emid, boolean refresh) {
		// Re-read at each fetch, so comment delete links follow the current login after logon and
		// logoff events.
		muserid = mapp.getUserId_2();
		listener.setMessageView(ld_emotional);
		// Each call starts a new task and overwrites the field, so the destroy methods can only
		// cancel the latest one.
		task_getEmotionalCorner = new ProviderConnector<EmotionalCornerSingleResult>(_context_, listener).execute(emid, refresh);
	}

	protected void destory_geSingletEmotionalCorner() {
		if (task_getEmotionalCorner != null) {
			logger.debug("runing : " + (task_getEmotionalCorner.getStatus() == AsyncTask.Status.RUNNING));
			task_getEmotionalCorner.cancel(true);
		}
	}

	AsyncTask<Object, Void, ResourceCommentPubResult> task_sendComment;
	/**
	 * Sends a reply. preload stores the reply target and text, and render reports the outcome.
	 */
	private Listener<ResourceCommentPubResult> sendlistener = new Listener<ResourceCommentPubResult>() {
		private long _postid;
		private long _parentcomid;
		private int _comtype;
		private String _content;

		@Override
		public void preload(Object... params) throws ZuvException {
			logger.info("preload");
			// Expects four arguments in order: Integer comtype, Long postid, Long parentcomid and
			// String content.
			if (params == null || params.length != 4) {
				throw new ZuvException("参数错误.", 16);
			} else {
				_comtype = (int) params[0];
				_postid = (long) params[1];
				_parentcomid = (long) params[2];
				_content = (String) params[3];
			}
		}

		@Override
		public ResourceCommentPubResult loading() throws ZuvException {
			String _url = mapp.getApisURL("/emotionzone/post/comment");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("comtype", _comtype);
			_params.put("postid", _postid);
			// parentcomid is sent only for a reply to a comment.
			if (_comtype == 2) {
				_params.put("parentcomid", _parentcomid);
			}
			_params.put("content", _content);
			logger.info("[comtype]:" + _comtype);
			logger.info("[_postid]:" + _postid);
			logger.info("[comtype]:" + _comtype);
			logger.info("[comtype]:" + _comtype);
			ProviderCaller<ResourceCommentPubResult> caller = mapp.getCaller();
			return caller.post_json(_url, _params, ResourceCommentPubResult.class);
		}

		@Override
		public void render(ResourceCommentPubResult result) {
			// Re-enables send whenever a result arrives, success or failure.
			tv_emotional_send.setEnabled(true);
			if (result != null) {
				// Logout runs only when the token is invalid and UserLogonShow() also returns
				// true.
				if (this.isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();
				} else if (!result.isSuccess()) {
					// Falls back to a fixed message when the server gives no description.
					if (StringUtils.NotEmpty(result.getDescription())) {
						toast(result.getDescription());
					} else {
						toast("回复 失败");
					}
				} else {
					toast("已回复");
					et_emotional_comt.setText("");
					// Shows a score animation only when the reply earned credits.
					if (result.getData().getCreditcount() > 0) {
						ScoreAnimationToast.makeText(_context_, result.getData().getCreditcount(), 2000).show();
					}
					// Closes the bar, which resets the reply target, and then reloads so the new
					// comment appears.
					editMskVisable(false);
					execute_getSingleEmotionalCorner(emid, true);
				}
			}
		}
	};

	protected void execute_sendComment(int comtype, long postid, long parentcomid, String cotent) {
		// && binds tighter than ||, so this drops the send when comtype is 1 with postid 0, or
		// comtype 2 with parentcomid 0. For example, (2, 5, 0) returns here, while (1, 5, 0) is
		// sent. Any other comtype passes through.
		if (comtype == 1 && postid == 0 || (comtype == 2 && parentcomid == 0)) {
			return;
		}
		task_sendComment = new ProviderConnector<ResourceCommentPubResult>(_context_, sendlistener).execute(comtype, postid, parentcomid, cotent);
	}

	protected void destory_sendComment() {
		if (task_sendComment != null) {
			logger.debug("runing : " + (task_sendComment.getStatus() == AsyncTask.Status.RUNNING));
			task_sendComment.cancel(true);
		}
	}

	private AsyncTask<Object, Void, Result> task_deletepost;
	/**
	 * Deletes the post by id with an HTTP DELETE and reloads emid on success.
	 */
	private Listener<Result> lstn_deletepost = new Listener<Result>() {
		private long _postid;

		@Override
		public void preload(Object... params) throws ZuvException {
			if (params == null || params.length != 1) {
				throw new ZuvException("参数错误.", 16);
			} else {
				_postid = (long) params[0];
			}
		}

		@Override
		public Result loading() throws ZuvException {
			String _url = mapp.getApisURL("/emotionzone/post/" + _postid);
			Map<String, Object> _params = new TreeMap<String, Object>();
			ProviderCaller<Result> caller = mapp.getCaller();
			return caller.delete(_url, _params, Result.class);
		}

		@Override
		public void render(Result result) {
			if (result != null) {
				if (this.isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();
				} else if (!result.isSuccess()) {
					toast(result.getDescription());
				} else {
					execute_getSingleEmotionalCorner(emid, true);
				}
			}
		}
	};

	//执行删除
	protected void execute_deletepost(long postid) {
		// Runs the delete for the id the row's dialog passes in.
		task_deletepost = new ProviderConnector<Result>(_context_, lstn_deletepost).execute(postid);
	}

	//销毁删除
	protected void destroy_deletepost() {
		if (task_deletepost != null) {
			logger.debug("runing : " + (task_deletepost.getStatus() == AsyncTask.Status.RUNNING));
			task_deletepost.cancel(true);
		}
	}

	private AsyncTask<Object, Void, Result> task_deletecomment;
	/**
	 * Deletes a comment by its comid and reloads the post on success.
	 */
	private Listener<Result> lstn_deletecomment = new Listener<Result>() {
		private long _comid;

		@Override
		public void preload(Object... params) throws ZuvException {
			if (params == null || params.length != 1) {
				throw new ZuvException("参数错误.", 16);
			} else {
				_comid = (long) params[0];
			}
		}

		@Override
		public Result loading() throws ZuvException {
			// The comment id goes in the path, and no body parameters are sent.
			String _url = mapp.getApisURL("/emotionzone/post/comment/" + _comid);
			Map<String, Object> _params = new TreeMap<String, Object>();
			ProviderCaller<Result> caller = mapp.getCaller();
			return caller.delete(_url, _params, Result.class);
		}

		@Override
		public void render(Result result) {
			if (result != null) {
				if (this.isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();
				} else if (!result.isSuccess()) {
					toast(result.getDescription());
				} else {
					execute_getSingleEmotionalCorner(emid, true);
				}
			}
		}
	};

	protected void execute_deletecommnet(long comid) {
		task_deletecomment = new ProviderConnector<Result>(_context_, lstn_deletecomment).execute(comid);
	}

	protected void destroy_deletecomment() {
		if (task_deletecomment != null) {
			logger.debug("runing : " + (task_deletecomment.getStatus() == AsyncTask.Status.RUNNING));
			task_deletecomment.cancel(true);
		}
	}

	private AsyncTask<Object, Void, Result> task_addpraise;
	/**
	 * Likes a post by sending its id in a JSON POST, then reloads so the icon and count update.
	 */
	private Listener<Result> lstn_addpraise = new Listener<Result>() {
		private long _postid;

		@Override
		public void preload(Object... params) throws ZuvException {
			if (params == null || params.length != 1) {
				throw new ZuvException("参数错误.", 16);
			} else {
				_postid = (long) params[0];
			}
		}

		@Override
		public Result loading() throws ZuvException {
			String _url = mapp.getApisURL("/emotionzone/post/flower");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("postid", _postid);
			ProviderCaller<Result> caller = mapp.getCaller();
			return caller.post_json(_url, _params, Result.class);
		}

		@Override
		public void render(Result result) {
			if (result != null) {
				if (this.isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();
				} else if (!result.isSuccess()) {
					toast(result.getDescription());
				} else {
					execute_getSingleEmotionalCorner(emid, true);
				}
			}
		}
	};

	//执行点赞
	protected void execute_addpraise(long postid) {
		task_addpraise = new ProviderConnector<Result>(_context_, lstn_addpraise).execute(postid);
	}

	//销毁点赞
	protected void destroy_addpraise() {
		if (task_addpraise != null) {
			logger.debug("runing : " + (task_addpraise.getStatus() == AsyncTask.Status.RUNNING));
			task_addpraise.cancel(true);
		}
	}

	private AsyncTask<Object, Void, Result> task_deletepraise;
	/**
	 * Unlikes the post. The id in the path is the praise record id (myflowerid), not the post id.
	 */
	private Listener<Result> lstn_deletepraise = new Listener<Result>() {
		private long _praise;

		@Override
		public void preload(Object... params) throws ZuvException {
			if (params == null || params.length != 1) {
				throw new ZuvException("参数错误.", 16);
			} else {
				_praise = (long) params[0];
			}
		}

		@Override
		public Result loading() throws ZuvException {
			String _url = mapp.getApisURL("/emotionzone/post/flower/" + _praise);
			Map<String, Object> _params = new TreeMap<String, Object>();
			ProviderCaller<Result> caller = mapp.getCaller();
			return caller.delete(_url, _params, Result.class);
		}

		@Override
		public void render(Result result) {
			if (result != null) {
				if (this.isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();
				} else if (!result.isSuccess()) {
					toast(result.getDescription());
				} else {
					execute_getSingleEmotionalCorner(emid, true);
				}
			}
		}
	};

	//删除赞
	protected void execute_deletepraise(long praiseid) {
		task_deletepraise = new ProviderConnector<Result>(_context_, lstn_deletepraise).execute(praiseid);
	}

	//销毁 删除赞
	protected void destroy_deletepraise() {
		if (task_deletepraise != null) {
			logger.debug("runing : " + (task_deletepraise.getStatus() == AsyncTask.Status.RUNNING));
			task_deletepraise.cancel(true);
		}
	}

	/**
	 * 用户登录成功事件处理(EventBus)
	 */
	@Override
	public void onEventMainThread(UserLogonedEvent event) {
		logger.info("user logon");
		// Reloads so muserid, delete links and like state match the new user.
		execute_getSingleEmotionalCorner(emid, true);
	}

	/**
	 * 用户退出登录事件处理(EventBus)
	 */
	@Override
	public void onEventMainThread(UserLogoffedEvent event) {
		logger.info("user logout");
		// Reloads so the screen drops the previous user's like state and delete links.
		execute_getSingleEmotionalCorner(emid, true);
	}

	/**
	 * The keyboard state seen on the last layout pass, starting as hidden.
	 */
	boolean sLastVisiable;

	/**
	 * Treats the keyboard as shown when the visible frame is under 80% of the window height. In a
	 * 2000px window, a 1200px frame (0.6) means shown and 1900px (0.95) means hidden. Only a
	 * change from shown to hidden closes the input bar, so ordinary layout passes do not reset the
	 * reply target.
	 */
	private void addOnSoftKeyBoardVisibleListener(Activity activity) {
		final View decorView = activity.getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);
				int displayHight = rect.bottom - rect.top;
				int hight = decorView.getHeight();
				boolean visible = ((double) displayHight / hight) < 0.8;

				//这里就可以判断软键盘的状态了
				if (visible != sLastVisiable) {
					if (!visible) {
						editMskVisable(false);
					}
				}
				sLastVisiable = visible;
			}
		});
	}
}
