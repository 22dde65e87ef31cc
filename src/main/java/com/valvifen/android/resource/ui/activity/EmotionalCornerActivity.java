/*
 * Shows a paged list of posts, each with author, text, a thumbnail grid, a praise count and its
 * comments, and lets a logged-in user praise, reply to a post or a comment, and delete their own
 * posts and comments. Each network action is started through a ProviderConnector built with a
 * Listener whose preload takes the execute arguments, whose loading calls an /emotionzone endpoint
 * and whose render updates the screen. Each of the five write actions, on success, reloads the
 * list from page 0 with refresh on. Paging state (pageNum, listCount) is shared by the fetch
 * listener, pull-to-refresh, load-more and the login events. The reply target (comType, postid,
 * parentcomid) is set by taps in a row, read by the send button, and reset when the edit mask
 * closes, including when the soft keyboard is seen to hide.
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
import android.widget.AbsListView;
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
import com.valvifen.android.resource.event.SendEmotionalSuccessEvent;
import com.valvifen.android.resource.event.UploadImageFailedEvent;
import com.valvifen.android.resource.event.UserLogoffedEvent;
import com.valvifen.android.resource.event.UserLogonedEvent;
import com.valvifen.android.resource.persist.EmotionalCorner;
import com.valvifen.android.resource.persist.LTagHandler;
import com.valvifen.android.resource.persist.Owner;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.EmotionalCornerData;
import com.valvifen.android.resource.ui.result.EmotionalCornerResult;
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
 * 情感角页面
 *
 */
public class EmotionalCornerActivity extends CBaseCommonActivity {

    private static final Logger logger = LoggerFactory.getLogger(EmotionalCornerActivity.class);
    private CMessageView ld_emotional;
    private TitleBar tb_emotional;
    private CListView lv_emotional;
    private ImageView iv_emotional_top;
    private LinearLayout ll_emotional_mask;
    private View vv_emotional_mask;
    private TextView tv_emotional_cancel;
    private TextView tv_emotional_send;
    private MEditText et_emotional_comt;
    /**
     * Row adapter for the post list; the fetch listener replaces or appends its contents, and the
     * scroll listener and render read its count.
     */
    private ZuvAdapter<EmotionalCorner> madapter;
    /**
     * Shows and hides the soft keyboard for the comment box in editMskVisable.
     */
    private InputMethodManager imm;
    /**
     * Avatar edge length in pixels, read from a dimension in rend; fiterOwner asks for avatar
     * images of this width and height.
     */
    private int logowidth;

    /**
     * Index of the next page to request on load-more; render sets it to the number of full pages
     * held, and refresh, login and logout set it back to 0.
     */
    private int pageNum = 0;
    /**
     * Items per page; it also decides when load-more stays enabled and when the back-to-top button
     * may appear.
     */
    private int pageSize = 5;
    /**
     * Number of rows held after the last successful render; a refresh asks for this many rows when
     * it is above pageSize, so rows already loaded are kept.
     */
    private int listCount = 0;

    /**
     * Set to 1 with postid when replying to a post, or to 2 with postid and parentcomid when
     * replying to a comment; closing the edit mask restores 1 and zeroes both ids.
     */
    private int comType = 1;//默认是贴子回复 2是回复
    private long postid = 0;
    private long parentcomid = 0;
    /**
     * Id of the current user, read again before each list fetch and compared with each comment
     * owner's id to decide whether a delete link is shown.
     */
    private long muserid;

    //网络执行
    AsyncTask<Object, Void, EmotionalCornerResult> task_getEmotionalCorner;
    /**
     * Each task field holds the latest task of its kind; starting another one overwrites the
     * reference, so the matching destroy method cancels only the newest.
     */
    AsyncTask<Object, Void, ResourceCommentPubResult> task_sendComment;
    private AsyncTask<Object, Void, Result> task_deletepost;
    private AsyncTask<Object, Void, Result> task_deletecomment;
    private AsyncTask<Object, Void, Result> task_addpraise;
    private AsyncTask<Object, Void, Result> task_deletepraise;

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        // The manager is looked up here so it is ready before editMskVisable first opens or closes
        // the keyboard.
        imm = (InputMethodManager) getSystemService(_context_.INPUT_METHOD_SERVICE);
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_emotionalcorner;
    }

    @Override
    public void find() {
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

    @Override
    public void bind() {
        // All buttons share one listener, which tells them apart by view id.
        tb_emotional.setBtnLeftOnclickListener(onClickListener);//设置左边标题栏按钮事件
        tb_emotional.setBtnRightOnclickListener(onClickListener);//设置右边标题栏按钮事件
        iv_emotional_top.setOnClickListener(onClickListener);//回到列表顶部
        vv_emotional_mask.setOnClickListener(onClickListener);//用户编辑框取消事件
        tv_emotional_cancel.setOnClickListener(onClickListener);//用户编辑框取消事件
        tv_emotional_send.setOnClickListener(onClickListener);//用户编辑框发送事件
        ld_emotional.setOnRefreshListener(onClickListener);//加载失败后点击重新加载
        lv_emotional.setOnRefreshListener(onRefreshListener);//初始化下拉刷新事件
        lv_emotional.setOnLoadListener(onLoadMoreListener);//初始化到加载事件
        lv_emotional.setOnCustomScrollListener(onCustomScrollListener);//初始化滚动事件
        // The decor view of this activity is watched for layout changes so the edit mask can close
        // when the keyboard goes away.
        addOnSoftKeyBoardVisibleListener(_container_);//监听软键盘
    }

    @Override
    public void rend() {
        // The title comes from the launching intent's "title" extra; a missing or empty extra
        // falls back to the default string resource.
        String title = getIntent().getStringExtra("title");

        if (StringUtils.IsEmpty(title)) {
            title = getString(R.string.discover_emotional);
        }

        tb_emotional.setVisibility(View.VISIBLE, View.VISIBLE);
        tb_emotional.setTitleText(title);
        tb_emotional.setBtnLeftImage(R.mipmap.public_title_back);
        tb_emotional.setBtnRightImage(R.mipmap.icon_title_edit);
        // Cached once here because fiterOwner needs it for every author shown in the rows.
        logowidth = (int) getResources().getDimensionPixelSize(R.dimen.emotional_avatar_width_height);

        List<EmotionalCorner> mlist = new ArrayList<EmotionalCorner>();
        // The list starts empty; rows appear only after the fetch listener fills the adapter.
        madapter = new ZuvAdapter<EmotionalCorner>(_context_, mlist, R.layout.item_emotionalcorner) {
            @Override
            public void convert(ZuvViewHolder zuvViewHolder, final EmotionalCorner emotionalCorner) {
                final boolean _anonymous = emotionalCorner.isAnonymous();
                // fiterOwner never returns null and never leaves a null nickname or avatar, so the
                // row can be bound even for a post with no owner.
                final Owner owner = fiterOwner(emotionalCorner.getOwnuser());
                zuvViewHolder.setText(R.id.tv_emotional_authorname, owner.getNickname());
                CircleImageView imageView = zuvViewHolder.getView(R.id.ci_emotional_authoravatar);
                // An empty avatar URL from fiterOwner falls back to the default user icon, both
                // while loading and on error.
                Glide.with((Activity) _container_).load(owner.getHeadfile()).placeholder(R.mipmap.icon_logo_user_default).error(R.mipmap.icon_logo_user_default).dontAnimate().into(imageView);
                zuvViewHolder.setOnClickListener(R.id.tv_emotional_authorname, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Name and avatar open the author's home page only for posts that are not
                        // anonymous.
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
                // The text view is hidden when the content is empty, so a picture-only post leaves
                // no blank line.
                zuvViewHolder.setVisible(R.id.tv_emotional_content, StringUtils.NotEmpty(emotionalCorner.getContent()));

                // A post without pictures gets an empty list, so the grid adapter always has a
                // list and reports a count of 0.
                ArrayList<String> images = new ArrayList<String>();
                ArrayList<String> pictures = emotionalCorner.getPictures();
                if (pictures != null) {
                    images = pictures;
                }
                ZuvAdapter<String> imageadapter = new ZuvAdapter<String>(_context_, images, R.layout.item_image) {
                    @Override
                    public void convert(ZuvViewHolder viewHolder, String s) {
                        if (StringUtils.NotEmpty(s)) {
                            // Thumbnails are requested at 150 by 150 pixels; an empty entry shows
                            // the default picture instead of issuing a request.
                            viewHolder.setImageResource((Activity) _container_, R.id.iv_image, (Object) mapp.getImageURL(s, 1, 150, 150), R.mipmap.icon_em_default, R.mipmap.icon_em_default);
                        } else {
                            viewHolder.setImageResource((Activity) _container_, R.id.iv_image, (Object) R.mipmap.icon_em_default);
                        }
                    }
                };
                zuvViewHolder.setGridViewAdapter(R.id.gv_emotional, imageadapter);
                // The grid is hidden when the post has no pictures.
                zuvViewHolder.setVisible(R.id.gv_emotional, imageadapter.getCount() != 0);
                zuvViewHolder.setViewOnItemClickListener(R.id.gv_emotional, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The viewer receives URLs built with the one-argument getImageURL, not
                        // the 150 by 150 thumbnail form, plus the tapped position as the start
                        // index; for three pictures and a tap on the second, imgs has three
                        // entries and index is 1.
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
                // The delete link appears only on posts the server marks as the user's own.
                zuvViewHolder.setVisible(R.id.tv_emotional_delete, emotionalCorner.ismine());
                zuvViewHolder.setOnClickListener(R.id.tv_emotional_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logger.info("删除帖子");
                        // A user who is not logged in through either the common or the third-party
                        // login is sent to login; otherwise deletion waits for the positive button
                        // of a confirmation dialog.
                        if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
                            UserLogonShow();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(_container_);
                            builder.setTitle(getString(R.string.emotional_delete_hint));
                            builder.setPositiveButton(getString(R.string._delete_), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    execute_deletepost(emotionalCorner.getId());
                                }
                            });
                            builder.setNegativeButton(getString(R.string._cancel_), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }

                    }
                });
                // A positive myflowerid means the current user has already praised this post, so
                // the selected icon is shown.
                zuvViewHolder.setImageResource((Activity) _container_, R.id.iv_emotional_praise, (Object) (emotionalCorner.getMyflowerid() > 0 ? R.mipmap.icon_comment_like_selected : R.mipmap.icon_comment_like_default));
                // getPCount turns 0 into an empty label and caps large counts at 999.
                zuvViewHolder.setText(R.id.tv_emotional_praisecount, getPCount(emotionalCorner.getFlowercnt()));
                zuvViewHolder.setOnClickListener(R.id.iv_emotional_praise, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logger.info("点赞");
                        if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
                            UserLogonShow();
                        } else {
                            // Tapping toggles: an existing praise is removed by its own id,
                            // otherwise a new praise is added for the post id; either success
                            // reloads the list.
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
                            // The mask is opened first because editMskVisable(true) leaves the
                            // reply target alone; comType 1 with this post id makes the next send
                            // a reply to the post.
                            editMskVisable(true);
                            comType = 1;
                            postid = emotionalCorner.getId();
                        }
                    }
                });

                ArrayList<EmotionalCorner.PostComItem> comments = emotionalCorner.getComments();
                // The comments block is hidden when the list is null or empty.
                zuvViewHolder.setVisible(R.id.ll_emotional_comments, comments != null && comments.size() > 0);//评论为空,列表不显示

                ZuvAdapter<EmotionalCorner.PostComItem> commentAdapter = new ZuvAdapter<EmotionalCorner.PostComItem>(_context_, comments, R.layout.item_emotionalcorner_comments) {
                    @Override
                    public void convert(ZuvViewHolder commentholder, final EmotionalCorner.PostComItem postComItem) {
                        final Owner m_owner = fiterOwner(postComItem.getOwnuser());
                        final Owner r_owner = fiterOwner(postComItem.getReply2ownuser());
                        StringBuilder stringBuilder = new StringBuilder();
                        // The line is built as markup with custom homepage, reply and delete tags,
                        // which the LTagHandler list below turns into styled clickable spans;
                        // nicknames are HTML-escaped so their characters cannot form tags.
                        stringBuilder.append("<a><homepage>").append(TextUtils.htmlEncode(m_owner.getNickname())).append("</homepage></a>");
                        // Only comment type 2, a reply to another comment, shows the reply word
                        // and the replied-to user's nickname.
                        if (postComItem.getComtype() == 2) {
                            stringBuilder.append("&ensp;").append(getString(R.string._reply_)).append("&ensp;").append("<a><reply>").append(TextUtils.htmlEncode(r_owner.getNickname())).append("</reply></a>");
                        }
                        // Content is escaped before newlines become br tags, so the added line
                        // breaks are not escaped themselves.
                        stringBuilder.append(" ").append(getString(R.string._colon_)).append(" ").append(TextUtils.htmlEncode(postComItem.getContent()).replaceAll("\n", "<br>"));
                        // A delete link is added only when the comment owner's id equals the user
                        // id read at the last fetch.
                        if (muserid == m_owner.getUserid()) {
                            stringBuilder.append("&ensp;&ensp;<a><delete>" + "删除" + "</delete></a> ");
                        }
                        MTextView tv_reply = commentholder.getView(R.id.tv_emotional_reply);
                        ArrayList<LTagHandler> tags = new ArrayList<LTagHandler>();
                        // One handler per custom tag; each sets the colour, text size and click
                        // action for that tag's span.
                        tags.add(new LTagHandler("homepage", R.color.emotional_comment_nikename_textcolor, R.dimen.emotional_reply_textsize, new MTextView.OnLClickListener() {
                            @Override
                            public void setOnLClickListener() {
                                // These links follow the anonymous flag of the post that holds the
                                // comment.
                                if (!_anonymous) {
                                    UserHomePageShow(m_owner.getUserid(), true);
                                }
                            }
                        }));
                        tags.add(new LTagHandler("reply", R.color.emotional_comment_nikename_textcolor, R.dimen.emotional_reply_textsize, new MTextView.OnLClickListener() {
                            @Override
                            public void setOnLClickListener() {
                                if (!_anonymous) {
                                    UserHomePageShow(r_owner.getUserid(), true);
                                }

                            }
                        }));
                        // Deleting a comment also needs a login and a confirmed dialog before
                        // execute_deletecommnet runs with the comment id.
                        tags.add(new LTagHandler("delete", R.color.resource_comment_delete_textcolor, R.dimen.emotional_time_textsize, new MTextView.OnLClickListener() {
                            @Override
                            public void setOnLClickListener() {
                                logger.info("删除回复");
                                if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
                                    UserLogonShow(true);
                                } else {
                                    //删除回复
                                    AlertDialog.Builder builder = new AlertDialog.Builder(_container_);
                                    builder.setTitle(getString(R.string.emotional_deletecomment_hint));
                                    builder.setPositiveButton(getString(R.string._delete_), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            execute_deletecommnet(postComItem.getComid());
                                        }
                                    });
                                    builder.setNegativeButton(getString(R.string._cancel_), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                            }
                        }));

                        // The markup string and the tag handlers are handed to MTextView together,
                        // so each tag name used above needs a handler in this list.
                        tv_reply.setMTextView(_context_, stringBuilder.toString(), tags);
                    }
                };
                zuvViewHolder.setListViewAdapter(R.id.lv_emotional_comments, commentAdapter);
                zuvViewHolder.setViewOnItemClickListener(R.id.lv_emotional_comments, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        logger.info("回复的回复");
                        if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
                            UserLogonShow();
                        } else {
                            // Tapping a comment row sets the target to that comment: comType 2,
                            // the post id of this row and the comment id as parent, with a hint
                            // naming the comment's author.
                            Object object = parent.getItemAtPosition(position);
                            if (object != null) {
                                EmotionalCorner.PostComItem postComItem = (EmotionalCorner.PostComItem) object;
                                editMskVisable(true);
                                et_emotional_comt.setHint("回复 " + fiterOwner(postComItem.getOwnuser()).getNickname());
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
    }

    /**
     * Returns an empty string for 0, the digits for 1 to 999, and "999" for anything larger, so
     * 1500 shows as 999.
     */
    private String getPCount(long count) {
        String scount = "";
        if (count == 0) {
        } else {
            if (count > 999) {
                scount = "999";
            } else {
                scount = String.valueOf(count);
            }
        }
        return scount;
    }

    @Override
    public void post() {
        // First load of page 0 with refresh on once the screen is set up.
        loadData();
    }

    @Override
    public void _destroy() {
        // All six network tasks are cancelled when the activity is destroyed.
        super._destroy();
        destory_getEmotionalCorner();
        destory_sendComment();
        destroy_deletepost();
        destroy_deletecomment();
        destroy_addpraise();
        destroy_deletepraise();
    }

    @Override
    public void cancel_loaddata() {
        // The same six tasks are cancelled when loading is cancelled.
        super.cancel_loaddata();
        destory_getEmotionalCorner();
        destory_sendComment();
        destroy_deletepost();
        destroy_deletecomment();
        destroy_addpraise();
        destroy_deletepraise();
    }

    /**
     * 加载到 ListView 上面的数据
     */
    private void loadData() {
        // Uses refresh mode, so the request size follows listCount as well as pageSize.
        execute_getEmotionalCorner(pageNum, true);
    }

    /**
     * 发送帖子或者回复
     */
    private void sendComment() {
        // Content is trimmed first, so input made only of spaces or newlines counts as empty and
        // is rejected with a toast.
        String content = et_emotional_comt.getText().toString().trim();
        if (StringUtils.IsEmpty(content)) {
            toast("评论内容不能为空");
        } else {
            logger.info("[sendComment]");
            // The send button stays disabled while the request runs and is enabled again in the
            // send listener's render or when the mask is next opened or closed.
            tv_emotional_send.setEnabled(false);
            execute_sendComment(comType, postid, parentcomid, content);
        }
    }

    /**
     * 用户输入选择的时候，管理layout
     *
     * @param isshow
     */
    private void editMskVisable(boolean isshow) {
        // The send button is re-enabled on every open and close.
        tv_emotional_send.setEnabled(true);
        if (isshow) {
            ll_emotional_mask.setVisibility(View.VISIBLE);
            et_emotional_comt.setFocusable(true);
            et_emotional_comt.et_requestFocus();
            // Focus is requested before the keyboard toggle so typed text goes into the comment
            // box.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            ll_emotional_mask.setVisibility(View.GONE);
            // Closing restores the default hint, replacing a "reply to" hint set by a comment tap.
            et_emotional_comt.setHint(getString(R.string.resource_edit_hint));
            et_emotional_comt.clearFocus();
            imm.hideSoftInputFromWindow(et_emotional_comt.getWindowToken(), 0);
            // Closing resets the reply target, so a later send without a new tap is stopped by the
            // guard in execute_sendComment.
            comType = 1;
            postid = 0;
            parentcomid = 0;
        }
    }

    /**
     * Builds a new Owner instead of changing the given one: a null owner gives id 0 and empty
     * strings; a non-empty head file becomes an image URL sized logowidth by logowidth; an empty
     * head file or nickname becomes an empty string.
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
            if (StringUtils.NotEmpty(headfile)) {
                headfile = mapp.getImageURL(headfile, 1, logowidth, logowidth);
            } else {
                headfile = "";
            }
            if (StringUtils.IsEmpty(nikename)) {
                nikename = "";
            }
        }
        m_owner.setUserid(userid);
        m_owner.setHeadfile(headfile);
        m_owner.setNickname(nikename);
        return m_owner;
    }

    private void execute_getEmotionalCorner(int pagenum, boolean refresh) {
        // The user id is read again on each fetch, so delete links on comments follow the login in
        // effect at the latest load.
        muserid = mapp.getUserId_2();
        // The message view is handed to the listener so it can show the loading, empty or failure
        // state.
        listener.setMessageView(ld_emotional);
        // The page index and refresh flag are the two values that preload expects.
        task_getEmotionalCorner = new ProviderConnector<EmotionalCornerResult>(_context_, listener).execute(pagenum, refresh);
    }

    protected void destory_getEmotionalCorner() {
        if (task_getEmotionalCorner != null) {
            logger.debug("runing : " + (task_getEmotionalCorner.getStatus() == AsyncTask.Status.RUNNING));
            task_getEmotionalCorner.cancel(true);
        }
    }

    private Listener<EmotionalCornerResult> listener = new Listener<EmotionalCornerResult>() {
        private int pagenum;
        private boolean refresh;

        @Override
        public void preload(Object... params) throws ZuvException {
            logger.trace("preload");
            // Exactly two values, page index then refresh flag, are accepted; any other count
            // fails with code 16.
            if (params == null || params.length != 2)
                throw new ZuvException("参数错误.", 16);
            this.pagenum = (Integer) params[0];
            this.refresh = (Boolean) params[1];
        }

        @Override
        public EmotionalCornerResult loading() throws ZuvException {
            logger.trace("loading");
            String _url = mapp.getApisURL("/emotionzone/post");
            Map<String, Object> _params = new TreeMap<String, Object>();//请求参数
            _params.put("pagenum", pagenum);
            // A refresh asks for max(listCount, pageSize) rows; with 12 rows held and a page size
            // of 5, page 0 is requested with size 12, so no loaded rows are lost.
            _params.put("pagesize", refresh ? (listCount > pageSize ? listCount : pageSize) : pageSize);
            ProviderCaller<EmotionalCornerResult> caller = mapp.getCaller();
            return caller.get(_url, _params, EmotionalCornerResult.class);
        }

        @Override
        public void render(EmotionalCornerResult result) {
            logger.trace("render");
            // The loading view is hidden at once when rows already exist, so a failed or empty
            // reload still shows the old list.
            if (madapter.getCount() > 0) {
                hide();
            }
            // The refresh flag picks which list indicator to stop, pull-down or load-more.
            if (refresh) {
                lv_emotional.onRefreshComplete();
            } else {
                lv_emotional.onLoadMoreComplete();
            }
            if (result != null) {
                // An expired token logs the user out instead of showing the error text.
                if (isTokenInvalid(result)) {
                    _execute_logout();
                } else if (!result.isSuccess()) {
                    toast(result.getDescription());
                } else {
                    // Null data or zero items shows the empty-state message only for page 0; an
                    // empty later page changes nothing.
                    if (result.getData() == null || ((EmotionalCornerData) result.getData()).getItems().size() == 0) {
                        if (pagenum == 0) {
                            message(getString(R.string.emotional_nodata), R.mipmap.icon_emptyview_null);
                        }
                    } else {
                        ArrayList<EmotionalCorner> mList = ((EmotionalCornerData) result.getData()).getItems();
                        if (refresh) {
                            // A refresh replaces every row with the returned items.
                            madapter.replaceAll(mList); // 先清空替换
                            madapter.notifyDataSetChanged();
                        } else {
                            // Items of this page that are already held are skipped before appending.
                            int held = madapter.getCount() - pagenum * pageSize;
                            // With 12 rows held and pagenum 2, held is 12 - 10 = 2; if the server
                            // returns 5 items, subList(2, 5) appends 3 rows for 15 in total. If it
                            // returns 1 item, min(2, 1) gives an empty sublist and nothing is
                            // added.
                            madapter.addAll(held > 0 ? new ArrayList<EmotionalCorner>(mList.subList(Math.min(held, mList.size()), mList.size())) : mList);
                            madapter.notifyDataSetChanged();
                        }
                        listCount = madapter.getCount();
                        // Next page index is the number of full pages already held: 12 items at
                        // size 5 gives 2, 10 items gives 2. A partial last page is fetched again
                        // as page 2 on the next load more and only its missing items are
                        // appended.
                        pageNum = listCount / pageSize;
                        // Load-more stays on only when the server returned a full page or more; a
                        // short page means the end was reached.
                        lv_emotional.setCanLoadMore(mList.size() >= pageSize);//true 加载更多  false 加载完毕
                        if (madapter.getCount() > 0) {
                            hide();
                        }
                    }
                }
            }
        }
    };

    protected void execute_sendComment(int comtype, long postid, long parentcomid, String cotent) {
        // The request is skipped for a post reply with no post id or a comment reply with no
        // parent comment id.
        if (!(comtype == 1 && postid == 0) && !(comtype == 2 && parentcomid == 0)) {
            task_sendComment = new ProviderConnector<ResourceCommentPubResult>(_context_, sendlistener).execute(comtype, postid, parentcomid, cotent);
        }
    }

    protected void destory_sendComment() {
        if (task_sendComment != null) {
            logger.debug("runing : " + (task_sendComment.getStatus() == AsyncTask.Status.RUNNING));
            task_sendComment.cancel(true);
        }
    }

    private Listener<ResourceCommentPubResult> sendlistener = new Listener<ResourceCommentPubResult>() {

        private int _comtype;
        private long _postid;
        private long _parentcomid;
        private String _content;

        @Override
        public void preload(Object... params) throws ZuvException {
            logger.info("preload");
            // Exactly four values are expected, in the order comtype, postid, parentcomid,
            // content; any other count fails with code 16.
            if (params == null || params.length != 4)
                throw new ZuvException("参数错误.", 16);
            this._comtype = (Integer) params[0];
            this._postid = (Long) params[1];
            this._parentcomid = (Long) params[2];
            this._content = (String) params[3];
        }

        @Override
        public ResourceCommentPubResult loading() throws ZuvException {

            String _url = mapp.getApisURL("/emotionzone/post/comment");
            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("comtype", _comtype);
            _params.put("postid", _postid);
            // The parent comment id is sent only for type 2 replies.
            if (_comtype == 2) {//写回复
                _params.put("parentcomid", _parentcomid);
            }
            _params.put("content", _content);
            ProviderCaller<ResourceCommentPubResult> caller = mapp.getCaller();
            return caller.post_json(_url, _params, ResourceCommentPubResult.class);
        }

        @Override
        public void render(ResourceCommentPubResult result) {

            // Enabled again first, so any outcome, even a null result, leaves the button usable.
            tv_emotional_send.setEnabled(true);

            if (result != null) {
                // Logout follows an expired token only when UserLogonShow returns true.
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                } else if (!result.isSuccess()) {
                    if (StringUtils.NotEmpty(result.getDescription())) {
                        toast(result.getDescription());
                    } else {
                        // A fallback message is used when the server gives no description.
                        toast("回复 失败");
                    }
                } else {
                    toast("已回复");
                    et_emotional_comt.setText("");
                    // A positive credit count from the server shows a score toast for 2000
                    // milliseconds.
                    if (result.getData().getCreditcount() > 0) {
                        ScoreAnimationToast.makeText(_context_, result.getData().getCreditcount(), 2000).show();
                    }
                    // The mask is closed and the reply target reset before the list reloads from
                    // page 0, so the new comment shows.
                    editMskVisable(false);
                    execute_getEmotionalCorner(0, true);
                }
            }

        }
    };

    protected void execute_deletepost(long postid) {
        task_deletepost = new ProviderConnector<Result>(_context_, lstn_deletepost).execute(postid);
    }

    protected void destroy_deletepost() {
        if (task_deletepost != null) {
            logger.debug("runing : " + (task_deletepost.getStatus() == AsyncTask.Status.RUNNING));
            task_deletepost.cancel(true);
        }
    }

    private Listener<Result> lstn_deletepost = new Listener<Result>() {
        private long _postid;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 1)
                throw new ZuvException("参数错误.", 16);
            this._postid = (Long) params[0];
        }

        @Override
        public Result loading() throws ZuvException {
            // The post id is part of the path, and the DELETE request sends an empty parameter
            // map.
            String _url = mapp.getApisURL("/emotionzone/post/" + _postid);
            Map<String, Object> _params = new TreeMap<String, Object>();
            ProviderCaller<Result> caller = mapp.getCaller();
            return caller.delete(_url, _params, Result.class);
        }

        @Override
        public void render(Result result) {
            if (result != null) {
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                } else if (!result.isSuccess()) {
                    toast(result.getDescription());
                } else {
                    // A successful delete reloads from page 0 with refresh on.
                    execute_getEmotionalCorner(0, true);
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

    private Listener<Result> lstn_deletecomment = new Listener<Result>() {

        private long _comid;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 1)
                throw new ZuvException("参数错误.", 16);
            this._comid = (Long) params[0];
        }

        @Override
        public Result loading() throws ZuvException {
            // The comment is deleted by its comment id in the path.
            String _url = mapp.getApisURL("/emotionzone/post/comment/" + _comid);
            Map<String, Object> _params = new TreeMap<String, Object>();
            ProviderCaller<Result> caller = mapp.getCaller();
            return caller.delete(_url, _params, Result.class);
        }

        @Override
        public void render(Result result) {
            if (result != null) {
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                } else if (!result.isSuccess()) {
                    toast(result.getDescription());
                } else {
                    execute_getEmotionalCorner(0, true);
                }
            }
        }
    };

    protected void execute_addpraise(long postid) {
        task_addpraise = new ProviderConnector<Result>(_context_, lstn_addpraise).execute(postid);
    }

    protected void destroy_addpraise() {
        if (task_addpraise != null) {
            logger.debug("runing : " + (task_addpraise.getStatus() == AsyncTask.Status.RUNNING));
            task_addpraise.cancel(true);
        }
    }

    private Listener<Result> lstn_addpraise = new Listener<Result>() {
        private long _postid;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 1)
                throw new ZuvException("参数错误.", 16);
            this._postid = (Long) params[0];
        }

        @Override
        public Result loading() throws ZuvException {
            // A praise is created by posting the post id as JSON; removing it uses the praise id
            // instead, in execute_deletepraise.
            String _url = mapp.getApisURL("/emotionzone/post/flower");
            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("postid", _postid);
            ProviderCaller<Result> caller = mapp.getCaller();
            return caller.post_json(_url, _params, Result.class);
        }

        @Override
        public void render(Result result) {
            if (result != null) {
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                } else if (!result.isSuccess()) {
                    toast(result.getDescription());
                } else {
                    execute_getEmotionalCorner(0, true);
                }
            }
        }
    };

    protected void execute_deletepraise(long praiseid) {
        task_deletepraise = new ProviderConnector<Result>(_context_, lstn_deletepraise).execute(praiseid);
    }

    protected void destroy_deletepraise() {
        if (task_deletepraise != null) {
            logger.debug("runing : " + (task_deletepraise.getStatus() == AsyncTask.Status.RUNNING));
            task_deletepraise.cancel(true);
        }
    }

    private Listener<Result> lstn_deletepraise = new Listener<Result>() {
        private long _praise;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 1)
                throw new ZuvException("参数错误.", 16);
            this._praise = (Long) params[0];
        }

        @Override
        public Result loading() throws ZuvException {
            // The praise id is the post's myflowerid, taken from the row that was tapped.
            String _url = mapp.getApisURL("/emotionzone/post/flower/" + _praise);
            Map<String, Object> _params = new TreeMap<String, Object>();
            ProviderCaller<Result> caller = mapp.getCaller();
            return caller.delete(_url, _params, Result.class);
        }

        @Override
        public void render(Result result) {
            if (result != null) {
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                } else if (!result.isSuccess()) {
                    toast(result.getDescription());
                } else {
                    execute_getEmotionalCorner(0, true);
                }
            }
        }
    };

    @Override
    public void onEventMainThread(UserLogonedEvent event) {
        logger.info("user logon");
        // Both counters are reset so the reload after login or logout asks for a single page of
        // pageSize rows.
        pageNum = 0;
        listCount = 0;
        execute_getEmotionalCorner(pageNum, true);
    }

    @Override
    public void onEventMainThread(UserLogoffedEvent event) {
        logger.info("user logout");
        pageNum = 0;
        listCount = 0;
        execute_getEmotionalCorner(pageNum, true);
    }

    /**
     * 提示图片上传失败
     *
     * @param event
     */
    public void onEventMainThread(UploadImageFailedEvent event) {
        if (event != null) {
            toast(event.getDescription());
        }
    }

    /**
     * 刷新数据
     *
     * @param event
     */
    public void onEventMainThread(SendEmotionalSuccessEvent event) {
        if (event != null) {
            // Only pageNum is reset here, so listCount still sizes the refresh to the rows already
            // held.
            pageNum = 0;
            execute_getEmotionalCorner(pageNum, true);
            toast("成功");
            // The list is set to stack from bottom and back again, as in the back-to-top button
            // handler.
            if (!lv_emotional.isStackFromBottom()) {
                lv_emotional.setStackFromBottom(true);
            }
            lv_emotional.setStackFromBottom(false);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rapid repeated taps on the same view are dropped before any action runs.
            if (PlayerTimeUtils.isFastDoubleClick(v)) return;
            switch (v.getId()) {
                case R.id.tv_emotional_send:// 用户编辑框发送事件
                    if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
                        UserLogonShow();
                    } else {
                        sendComment();
                    }
                    break;
                case R.id.iv_emotional_top:
                    if (!lv_emotional.isStackFromBottom()) {
                        lv_emotional.setStackFromBottom(true);
                    }
                    lv_emotional.setStackFromBottom(false);
                    iv_emotional_top.setVisibility(View.GONE);
                    break;
                case R.id.vv_emotional_mask:// 用户编辑取消事件
                case R.id.tv_emotional_cancel:// 用户编辑取消事件
                    editMskVisable(false);
                    break;
                // The reload button of the loading view reloads page 0 with refresh on.
                case R.id.bt_reload:
                    execute_getEmotionalCorner(0, true);
                    break;
                case R.id.title_left_btn:
                    finish();
                    break;
                case R.id.title_right_btn:
                    // Opening the post editor needs a login, like every other write action here.
                    if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
                        UserLogonShow();
                    } else {
                        EmotionalCornerEditShow();//跳转到情感角编辑页面
                    }
                    break;

            }
        }
    };

    private CListView.OnRefreshListener onRefreshListener = new CListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Load-more is enabled again here because a previous short page may have turned it
            // off.
            lv_emotional.setCanLoadMore(true);
            pageNum = 0;//数据重置，分页重置
            execute_getEmotionalCorner(pageNum, true);
        }
    };

    private CListView.OnLoadMoreListener onLoadMoreListener = new CListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Requests the page index that the last render computed, with refresh off, so render
            // appends instead of replacing.
            execute_getEmotionalCorner(pageNum, false);
        }
    };
    private CListView.OnCustomScrollListener onCustomScrollListener = new CListView.OnCustomScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView pView, int pScrollState) {
            // The back-to-top button hides whenever the first row is visible and appears, once
            // scrolling settles elsewhere, only if the list holds at least pageSize rows.
            if (lv_emotional.getFirstVisiblePosition() == 0) {
                iv_emotional_top.setVisibility(View.GONE);
            } else if (madapter.getCount() >= pageSize) {
                iv_emotional_top.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Keyboard visibility seen at the previous layout pass, compared with the new value to spot
     * the moment the keyboard hides.
     */
    boolean sLastVisiable;

    /**
     * 監聽軟鍵盤
     *
     * @param activity
     */
    private void addOnSoftKeyBoardVisibleListener(Activity activity) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        decorView.getWindowVisibleDisplayFrame(rect);
                        // The keyboard counts as visible when the visible frame is under 80
                        // percent of the decor view height; with a decor height of 1920, a 1100
                        // pixel frame gives 0.57 and counts as shown.
                        int displayHight = rect.bottom - rect.top;
                        int hight = decorView.getHeight();
                        boolean visible = (double) displayHight / hight < 0.8;
                        // Only the change from shown to hidden closes the edit mask, so the mask
                        // and reply target are reset when the user dismisses the keyboard.
                        if (visible != sLastVisiable && !visible) {
                            editMskVisable(false);
                        }
                        sLastVisiable = visible;
                    }
                });
    }
}
