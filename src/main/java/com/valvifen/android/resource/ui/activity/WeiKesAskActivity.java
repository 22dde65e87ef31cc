/*
 * Shows a resource's comments as a paged list, with each comment's replies rendered inside it, and
 * lets a logged-in user post, reply, like, unlike and delete. rend reads the resource id, picks
 * the logged-in or logged-out bottom bar, and builds the row adapter. post then starts the first
 * load through execute_getComments. Each network action runs as a ProviderConnector task whose
 * Listener stores its arguments in preload, calls the API in loading, and updates the UI in
 * render. A successful post or delete reloads the list from page 0. The shared fields comType and
 * parentcomid decide whether the next send is a top-level comment or a reply. pageNum and
 * listCount track paging between loads, and commentcnt goes out in a RefreshCommentCntEvent when
 * the screen is left.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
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

/**
 * prev, find, bind, rend, post and the _destroy hooks override CBaseCommonActivity. bind and rend
 * use the views that find assigns, so find must run before them.
 */
public class WeiKesAskActivity extends CBaseCommonActivity {

    private static final Logger logger = LoggerFactory.getLogger(WeiKesAskActivity.class);
    //视图
    private TitleBar tb_ask;
    private CMessageView ld_ask;
    private CListView lv_ask;
    private EditText et_ask_logined;
    private TextView tv_ask_send, tv_ask_cancel, tv_ask_nologon;
    /**
     * This is the real input box inside the bottom mask. et_ask_logined only acts as a
     * placeholder: when it gains focus, the mask opens (see onFocusChangeListener).
     */
    private MEditText et_ask;
    /**
     * ll_ask_mask is shown and hidden only through editMskVisable. ll_ask_editin is hidden on
     * logout and shown again on logon.
     */
    private LinearLayout ll_ask_logoned, ll_ask_nologon, ll_ask_mask, ll_ask_editin;
    private View vv_ask_mask;

    /**
     * editMskVisable uses this to toggle the keyboard when the editor opens and to hide it when
     * the editor closes.
     */
    private InputMethodManager imm;

    /************************** start 控制类型和进入当前类型需要的参数 *********************************/
    private long resid = 0;//资源id,默认0
    /************************** end 控制类型和进入当前类型需要的参数 *********************************/

    /************************* start 头像屏幕参数 ********************************/
    private int logowidth;
    /************************* end 头像屏幕参数 ***********************************/


    /************************** start 消息刷新数据 **********************************/
    private int pageNum = 0, pageSize = 10, comType = 1;
    /**
     * This is the comment id that the next send replies to, and 0 means a top-level comment. It
     * changes together with comType: onListItemClick sets the pair to (id, 2), and
     * editMskVisable(false) and a successful send reset it to (0, 1).
     */
    private long parentcomid = 0;
    /**
     * This is the number of rows in the adapter after the last render. On a refresh, loading()
     * reads it to size the request so that one call brings back every row already shown.
     */
    private int listCount = 0;
    /**
     * This is the server's total comment count for the resource, taken from each successful load.
     * It is posted in RefreshCommentCntEvent on back and on the title-bar back button.
     */
    private long commentcnt = 0;
    /**
     * This is the current user's id, re-read at the start of each execute_getComments. Rows
     * compare owner ids against it to decide whether to show delete links and whether a missing
     * nickname becomes "我".
     */
    private long m_userid;
    /************************** end 消息刷新数据 ************************************/

    //自定义
    private boolean isloaddata = false;
    /**
     * This holds the keyboard visibility seen on the previous layout pass, so the global-layout
     * listener acts only on a change.
     */
    boolean sLastVisiable;
    /**
     * It starts as the adapter's backing list, but render reassigns it to the page just returned.
     * After a load it holds only that page, and its size decides whether load-more stays enabled.
     */
    private List<ResourceCommentData.CommItem> mList;
    private ZuvAdapter<ResourceCommentData.CommItem> madapter;

    @Override
    public void prev(Bundle savedInstanceState) {
        // The base prev runs first, then the layout is set and the input-method service is fetched
        // so that editMskVisable can use imm.
        super.prev(savedInstanceState);
        setContentView(R.layout.activity_weike_ask);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_weike_ask;
    }


    @Override
    public void find() {
        // Each cast assumes the layout's view type for that id. A different type in
        // activity_weike_ask would throw ClassCastException here.
        tb_ask = (TitleBar) getView(R.id.title_bar);
        ld_ask = (CMessageView) getView(R.id.loading);

        lv_ask = (CListView) getView(R.id.lv_ask);
        et_ask_logined = (EditText) getView(R.id.et_ask_logined);

        tv_ask_send = (TextView) getView(R.id.tv_ask_send);
        et_ask = (MEditText) getView(R.id.et_ask);
        tv_ask_cancel = (TextView) getView(R.id.tv_ask_cancel);

        tv_ask_nologon = (TextView) getView(R.id.tv_ask_nologon);
        ll_ask_logoned = (LinearLayout) getView(R.id.ll_ask_logoned);
        ll_ask_nologon = (LinearLayout) getView(R.id.ll_ask_nologon);

        ll_ask_mask = (LinearLayout) getView(R.id.ll_ask_mask);
        vv_ask_mask = (View) getView(R.id.vv_ask_mask);

        ll_ask_editin = (LinearLayout) getView(R.id.ll_ask_editin);
    }

    @Override
    public void bind() {
        // One shared onClickListener handles every button. It filters fast double taps, then
        // dispatches on view id.
        tb_ask.setBtnLeftOnclickListener(onClickListener);
        tb_ask.setBtnRightOnclickListener(onClickListener);

        // The loading view's refresh button also goes to onClickListener, which reloads from page
        // 0 in its bt_reload case.
        ld_ask.setOnRefreshListener(onClickListener);
        lv_ask.setOnRefreshListener(onRefreshListener);
        lv_ask.setOnLoadListener(onLoadMoreListener);
        lv_ask.setOnItemClickListener(onItemClickListener);

        tv_ask_send.setOnClickListener(onClickListener);
        tv_ask_cancel.setOnClickListener(onClickListener);
        tv_ask_nologon.setOnClickListener(onClickListener);

        vv_ask_mask.setOnClickListener(onClickListener);

        et_ask.addTextChangedListener(new CTextWatcher());
        // Focusing the placeholder field opens the editing mask instead of typing in place.
        et_ask_logined.setOnFocusChangeListener(onFocusChangeListener);

        ll_ask_editin.setOnClickListener(onClickListener);

        // 检测软键盘
        addOnSoftKeyBoardVisibleListener(_container_);
    }

    @Override
    public void rend() {
        // rend sets the right title button's listener again, after bind has set it; both are the
        // same listener.
        tb_ask.setVisibility(View.VISIBLE, View.VISIBLE);
        tb_ask.setTitleText(getString(R.string.resource_ask));
        tb_ask.setBtnLeftImage(R.mipmap.public_title_back);
        tb_ask.setBtnRightImage(R.mipmap.icon_subscribe_search, true);
        tb_ask.setBtnRightOnclickListener(onClickListener);

        // When the intent has no "res_id", resid stays 0. sendComment then refuses to post, and
        // execute_sendComment drops top-level posts for it.
        resid = getIntent().getLongExtra("res_id", 0);
        // This is the avatar size in pixels. fiterOwner asks for square images of this width, so
        // the value must be set before any row is bound.
        logowidth = getResources().getDimensionPixelSize(R.dimen.resource_comment_list_item_img_width_height);

        // Both normal and third-party login count as logged in. The same check guards each write
        // action below.
        if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
            ll_ask_logoned.setVisibility(View.VISIBLE);
            ll_ask_nologon.setVisibility(View.GONE);
        } else {
            ll_ask_nologon.setVisibility(View.VISIBLE);
            ll_ask_logoned.setVisibility(View.GONE);
        }

        mList = new ArrayList<ResourceCommentData.CommItem>();
        // convert binds one top-level comment per row: its avatar, name, time, like state, delete
        // link, content and its own nested reply list.
        madapter = new ZuvAdapter<ResourceCommentData.CommItem>(_context_, mList, R.layout.item_resource_comment) {
            @Override
            public void convert(final ZuvViewHolder zuvViewHolder, final ResourceCommentData.CommItem item) {
                // fiterOwner always returns a new Owner, so its fields can be read even when the
                // item has no owner. In that case the user id is 0 and the name and avatar are
                // empty.
                final Owner owner = fiterOwner(item.getOwnuser());
                // headfile is already a full image URL here, because fiterOwner converted it. An
                // empty value falls back to the default avatar.
                if (StringUtils.NotEmpty(owner.getHeadfile())) {
                    zuvViewHolder.setImageResource((Activity) _container_, R.id.ci_comment_avatar, (Object) owner.getHeadfile(), R.mipmap.icon_logo_user_default);
                } else {
                    zuvViewHolder.setImageResource((Activity) _container_, R.id.ci_comment_avatar, (Object) R.mipmap.icon_logo_user_default);
                }
                zuvViewHolder.setText(R.id.tv_comment_from, owner.getNickname());
                zuvViewHolder.setText(R.id.tv_comment_time, DateUtil.getElapsedTime(item.getCreatetime()));

                // 赞 图标 赞数
                zuvViewHolder.setImageResource((Activity) _container_, R.id.iv_comment_praise, (Object) (item.getMyflowerid() > 0
                        ? R.mipmap.icon_comment_like_selected : R.mipmap.icon_comment_like_default));
                // getPCount shows nothing for 0 and caps at "999", so a count of 1500 displays
                // "999".
                zuvViewHolder.setText(R.id.tv_comment_praisecount, getPCount(item.getFlowercnt()));


                // 自己可删除回复
                zuvViewHolder.setVisible(R.id.tv_comment_delete, m_userid == owner.getUserid());

                // 设置回复的详细
                zuvViewHolder.setText(R.id.tv_comment_content, item.getContent());


                // The avatar and the nickname both open the owner's home page. A comment with no
                // owner opens it with user id 0.
                zuvViewHolder.setOnClickListener(R.id.ci_comment_avatar, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserHomePageShow(owner.getUserid(), false);
                    }
                });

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

                        // Login is checked when the tap happens, not when the row is bound,
                        // because the login state can change after the row was drawn.
                        if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(_container_);
                            builder.setTitle(getString(R.string.emotional_deletecomment_hint));
                            builder.setPositiveButton(getString(R.string._delete_), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // This deletes by the comment's own id. lstn_delete then
                                    // reloads the list without jumping to the top.
                                    execute_delete(item.getComid());
                                }
                            });
                            builder.setNegativeButton(getString(R.string._cancel_), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        } else {
                            UserLogonShow();
                        }
                    }
                });


                // 点赞
                zuvViewHolder.setOnClickListener(R.id.iv_comment_praise, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // This toggles a like. myflowerid greater than 0 means the user's like
                        // exists as a comment with that id, so deleting that id removes the like.
                        // Otherwise a comType 2 like is posted, with this comment as parent and
                        // empty content.
                        if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
                            if (item.getMyflowerid() > 0) {
                                execute_delete(item.getMyflowerid());
                            } else {
                                execute_sendComment(2, resid, item.getComid(), "", true);
                            }
                        } else {
                            UserLogonShow();
                        }
                    }
                });

                // 设置回复
                final List<SubComItem> m_mlist = item.getSubcoms();
                // The reply list is hidden when the item has no replies, that is when the list is
                // null or empty.
                zuvViewHolder.setVisible(R.id.lv_comment_reply, m_mlist != null && m_mlist.size() > 0);
                // A new nested adapter is built each time a row is bound, and it is backed
                // directly by the item's reply list.
                ZuvAdapter<SubComItem> m_madapter = new ZuvAdapter<SubComItem>(_context_, m_mlist, R.layout.item_resource_comment_reply) {
                    @Override
                    public void convert(final ZuvViewHolder mzuvViewHolder, final SubComItem subComItem) {

                        // The reply's author and the person replied to are both normalised, so the
                        // markup below never reads from a null owner.
                        final Owner m_owner = fiterOwner(subComItem.getOwnuser());
                        final Owner r_owner = fiterOwner(subComItem.getReply2ownuser());

                        // This builds markup with custom tags that MTextView turns into styled,
                        // clickable spans. Nicknames and content are HTML-encoded, so text that
                        // users typed cannot form tags, and newlines in the content become <br>.
                        final StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append("<a><homepage>").append(TextUtils.htmlEncode(m_owner.getNickname())).append("</homepage></a>").append("&ensp;")
                                .append(getString(R.string._reply_)).append("&ensp;").append("<reply>").append(TextUtils.htmlEncode(r_owner.getNickname())).append("</reply>")
                                .append("&ensp;").append(getString(R.string._colon_)).append("&ensp;")
                                .append(TextUtils.htmlEncode(subComItem.getContent()).replaceAll("\n", "<br>")).append("&ensp;<time>")
                                .append(DateUtil.getElapsedTime(subComItem.getCreatetime())).append("</time>");

                        // Only the current user's own replies get the inline delete tag.
                        if (m_userid == m_owner.getUserid()) {
                            stringBuffer.append("&ensp;<a><delete>删除</delete></a> ");
                        }

                        MTextView tv_reply = (MTextView) mzuvViewHolder.getView(R.id.tv_reply);
                        // Each LTagHandler maps one tag name to a colour, a text size and an
                        // optional click handler. The time tag has no click handler.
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
                        // The delete tag asks for confirmation and then deletes the reply by its
                        // own comid, following the same path as deleting a top-level comment.
                        tags.add(new LTagHandler("delete", R.color.resource_comment_delete_textcolor, R.dimen.resource_comment_replytime_textsize, new MTextView.OnLClickListener() {
                            @Override
                            public void setOnLClickListener() {
                                logger.info("删除回复");
                                if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(_container_);
                                    builder.setTitle(getString(R.string.emotional_deletecomment_hint));
                                    builder.setPositiveButton(getString(R.string._delete_), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            execute_delete(subComItem.getComid());
                                        }
                                    });
                                    builder.setNegativeButton(getString(R.string._cancel_), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();

                                } else {
                                    UserLogonShow(true);
                                }
                            }
                        }));
                        // setMTextView receives the markup together with the tag handlers, which
                        // give the homepage, reply and delete spans their click actions.
                        tv_reply.setMTextView(_context_, stringBuffer.toString(), tags);
                    }
                };
                zuvViewHolder.setListViewAdapter(R.id.lv_comment_reply, m_madapter);
                // Tapping a reply opens the editor to answer that reply: its comid becomes
                // parentcomid, and its author's name goes into the hint.
                zuvViewHolder.setViewOnItemClickListener(R.id.lv_comment_reply, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                        if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
                            Object object = adapterView.getItemAtPosition(position);
                            if (object != null) {
                                SubComItem subComItem = (SubComItem) object;
                                onListItemClick(subComItem.getComid(), fiterOwner(subComItem.getOwnuser()).getNickname());
                            }

                        } else {
                            UserLogonShow();
                        }

                    }
                });

            }
        };
        lv_ask.setAdapter(madapter);
    }

    /**
     * 返回默认未登录的数据
     */
    private Owner fiterOwner(Owner owner1) {

        // Missing data is replaced with defaults. A null owner gives user id 0 with an empty
        // avatar and an empty nickname.
        Owner m_owner = new Owner();
        long userid = 0;
        String headfile = "";
        String nikename = "";

        if (owner1 != null) {
            userid = owner1.getUserid();
            headfile = owner1.getHeadfile();
            nikename = owner1.getNickname();
            if (StringUtils.NotEmpty(headfile)) {
                // A non-empty headfile is turned into a sized image URL, logowidth by logowidth,
                // through mapp.getImageURL.
                headfile = mapp.getImageURL(headfile, 1, logowidth, logowidth);
            } else {
                headfile = "";
            }
            // An empty nickname becomes "我" when the owner is the current user and "匿名用户"
            // otherwise. Only a non-null owner reaches this branch.
            if (StringUtils.IsEmpty(nikename)) {
                if (m_userid == owner1.getUserid()) {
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
        // The first load asks for page 0 as a refresh and scrolls back to the top.
        execute_getComments(resid, 0, true, true);
    }

    @Override
    public void _destroy() {
        // Each pending task is cancelled when the activity is destroyed. The same set of cancels
        // runs in cancel_loaddata.
        super._destroy();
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
        // Back reports the latest comment count, just as the title-bar back button does. It then
        // falls through to the default key handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                postEvent(new RefreshCommentCntEvent(resid, commentcnt));
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Taps that isFastDoubleClick reports as too quick are ignored.
            if (!PlayerTimeUtils.isFastDoubleClick(view)) {

                switch (view.getId()) {

                    case R.id.bt_reload:
                        execute_getComments(resid, 0, true, true);
                        break;

                    case R.id.title_right_btn:
                        /** 检索 **/
                        Intent intent = new Intent(_context_, WeiKesAskSearchActivity.class);
                        intent.putExtra("res_id", resid);
                        startActivity(intent);
                        break;

                    case R.id.title_left_btn:
                        postEvent(new RefreshCommentCntEvent(resid, commentcnt));
                        finish();
                        break;

                    // Cancel and a tap on the dimmed area both close the editor. Closing it also
                    // resets the reply target to a top-level comment.
                    case R.id.tv_ask_cancel:
                    case R.id.vv_ask_mask:
                        editMskVisable(false);
                        break;

                    case R.id.tv_ask_send:
                        if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
                            sendComment();
                        } else {
                            UserLogonShow();
                        }
                        break;
                    case R.id.tv_ask_nologon:
                        UserLogonShow();
                        break;
                }
            }
        }
    };


    private CListView.OnRefreshListener onRefreshListener = new CListView.OnRefreshListener() {
        @Override
        public void onRefresh() {

            // Pull-to-refresh zeroes listCount before loading, so loading() asks for only one page
            // of pageSize rows rather than every row shown before.
            lv_ask.setCanLoadMore(true);
            pageNum = 0;
            listCount = 0;
            execute_getComments(resid, pageNum, true, true);
        }
    };

    private CListView.OnLoadMoreListener onLoadMoreListener = new CListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            // Load-more uses the pageNum that the last render computed, and passes refresh=false
            // so that render appends the rows.
            execute_getComments(resid, pageNum, false, false);
        }
    };


    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            // A tap on a top-level row opens the editor as a reply to that comment. Logged-out
            // users are sent to the login screen.
            if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
                Object object = adapterView.getItemAtPosition(position);
                if (object != null) {
                    ResourceCommentData.CommItem item = (ResourceCommentData.CommItem) object;
                    onListItemClick(item.getComid(), fiterOwner(item.getOwnuser()).getNickname());
                }

            } else {
                UserLogonShow();
            }
        }
    };

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasfocus) {

            // The editor opens only when focus is gained; losing focus is ignored here.
            if (hasfocus) {
                editMskVisable(true);
            }
        }
    };

    private class CTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The toast fires only when the length equals 140 exactly, so text that jumps past 140
            // in one edit does not trigger it.
            if (s.length() == 140) {
                toast("已超出最大文字限制140字");
            }
        }
    }


    /**
     * 底部遮罩
     */
    private void editMskVisable(boolean isshow) {

        // Send is re-enabled every time the editor opens or closes, which undoes the disable in
        // sendComment.
        tv_ask_send.setEnabled(true);

        if (isshow) {
            ll_ask_mask.setVisibility(View.VISIBLE);

            // The mask's input box takes focus and the keyboard is toggled, so typing goes
            // straight into et_ask.
            et_ask.setFocusable(true);
            et_ask.et_requestFocus();
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        } else {
            ll_ask_mask.setVisibility(View.GONE);
            // On close, the default hint comes back, in place of any "回复 name" hint that
            // onListItemClick set.
            et_ask.setHint(getString(R.string.wei_class_askhint));
            et_ask.clearFocus();
            et_ask_logined.clearFocus();
            // Both fields lose focus before the keyboard is hidden, so the placeholder can gain
            // focus again and reopen the editor.
            imm.hideSoftInputFromWindow(et_ask.getWindowToken(), 0);

            // 回置回复次态
            comType = 1;
            parentcomid = 0;
        }
    }

    /**
     * 点击列表 的 回复
     */
    private void onListItemClick(long _parentcomid, String nickname) {

        // The editor is opened first, and only then is the reply target set. Showing the editor
        // does not touch comType or parentcomid, but closing it resets them.
        if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
            editMskVisable(true);
            parentcomid = _parentcomid;
            comType = 2;
            et_ask.setHint("回复 " + nickname);
        }
    }

    /**
     * 发布按钮 發佈
     */
    private void sendComment() {

        // The content is trimmed, so text made only of spaces or newlines counts as empty.
        String content = et_ask.getText().toString().trim();

        if (resid == 0) {
            toast("资源不存在");
        } else if (StringUtils.IsEmpty(content)) {
            toast("评论内容不能为空");
        } else {
            // Send stays disabled until sendlistener's render or the next editMskVisable call
            // re-enables it, which blocks duplicate posts.
            tv_ask_send.setEnabled(false);
            execute_sendComment(comType, resid, parentcomid, content, false);
        }
    }

    /************************ start异步获取列表 ************************/
    AsyncTask<Object, Void, ResourceCommentResult> task_getComments;

    /**
     * While a load is in flight, isloaddata makes later calls do nothing; render clears the flag.
     * The four arguments must stay in the order that listener.preload unpacks.
     */
    protected void execute_getComments(long resid, int pageNum, boolean refresh, boolean isbacktop) {
        if (!isloaddata) {
            isloaddata = true;
            // The user id is refreshed on every load, so delete links and the "我" fallback follow
            // the current login.
            m_userid = mapp.getUserId_2();
            listener.setMessageView(ld_ask);
            task_getComments = new ProviderConnector<ResourceCommentResult>(_context_, listener).execute(resid, pageNum, refresh, isbacktop);
        }
    }

    protected void destory_getComments() {
        if (task_getComments != null) {
            // Cancelling a task that has already finished has no effect, so this is safe to call
            // at any time.
            logger.debug("runing : " + (task_getComments.getStatus() == AsyncTask.Status.RUNNING));
            task_getComments.cancel(true);
        }
    }

    /**
     * One shared listener serves every list load. preload copies the task's arguments into these
     * fields, and loading and render read them back.
     */
    private Listener<ResourceCommentResult> listener = new Listener<ResourceCommentResult>() {
        private long resid;
        private int pagenum;
        private boolean refresh;
        private boolean isbacktop;

        @Override
        public void preload(Object... object) throws ZuvException {
            // Exactly four arguments are required: resid, page number, refresh and back-to-top.
            // Anything else throws a ZuvException with code 16.
            if (object != null && object.length == 4) {
                resid = (long) object[0];
                pagenum = (int) object[1];
                refresh = (boolean) object[2];
                isbacktop = (boolean) object[3];
            } else
                throw new ZuvException("参数错误.", 16);
        }

        @Override
        public ResourceCommentResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/pskb/docs/comments");
            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("resid", resid);
            _params.put("pagenum", pagenum);

            // On a refresh the page size grows to the number of rows already loaded, rounded up to
            // whole pages, so one request reloads everything shown; e.g. 37 rows loaded with
            // pageSize 10 asks for 40 rows from page 0, while a plain first load asks for 10.
            _params.put("pagesize", refresh ? (listCount > pageSize ? (listCount + pageSize - 1) / pageSize * pageSize : pageSize) : pageSize);
            // The comments are fetched with a GET on the same path that posting uses.
            ProviderCaller<ResourceCommentResult> caller = mapp.getCaller();
            return caller.get(_url, _params, ResourceCommentResult.class);
        }

        @Override
        public void render(ResourceCommentResult result) {
            // The in-flight flag is cleared as soon as a result arrives, before anything else, so
            // a new load can start.
            isloaddata = false;

            // Rows that are already shown hide the loading or message view straight away.
            if (madapter.getCount() > 0) {
                hide();
            }

            // The list's refresh or load-more indicator is closed according to how this load was
            // started.
            if (refresh) {
                lv_ask.onRefreshComplete();
            } else {
                lv_ask.onLoadMoreComplete();
            }

            if (result != null) {

                // When the token is reported invalid and UserLogonShow returns true, the session
                // is logged out instead of the result being used.
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                } else {
                    if (!result.isSuccess()) {
                        toast(result.getDescription());
                    } else {

                        if (result.getData() != null) {

                            // On a refresh the adapter's rows are replaced by the returned list;
                            // on a load-more they are appended.
                            mList = result.getData().getComments();
                            if (refresh) {
                                madapter.replaceAll(mList);
                                madapter.notifyDataSetChanged();
                            } else {
                                madapter.addAll(mList);
                                madapter.notifyDataSetChanged();
                            }

                            // 总和
                            commentcnt = result.getData().getDoccomtotalcnt();

                            // The next page number is the number of loaded rows divided by
                            // pageSize, rounded up. For example, 37 rows give pageNum 4, and 40
                            // rows also give 4.
                            listCount = madapter.getCount();
                            pageNum = listCount % pageSize == 0 ? listCount / pageSize : listCount / pageSize + 1;

                            // An empty adapter after a successful load shows the no-comments
                            // message in the loading view.
                            if (madapter.getCount() == 0) {
                                message(getString(R.string.resource_comment_nodata));
                            } else {
                                if (isbacktop && madapter.getCount() > 0) {
                                    if (!lv_ask.isStackFromBottom()) {
                                        lv_ask.setStackFromBottom(true);
                                    }
                                    lv_ask.setStackFromBottom(false);
                                }
                                // Load-more stays on only when the last response was at least a
                                // full page. For example, 7 rows turn it off and 10 keep it on.
                                lv_ask.setCanLoadMore(mList.size() >= pageSize);
                                if (madapter.getCount() > 0) {
                                    hide();
                                }
                            }


                        }
                    }
                }
            }
        }
    };

    /************************ end异步获取列表 ************************/


    /************************ start发布评论 ************************/
    AsyncTask<Object, Void, ResourceCommentPubResult> task_sendComment;

    /**
     * Calls with missing parameters are dropped without any message. A top-level comment (type 1)
     * needs a resid, a like must be type 2, and a type 2 call needs a parentcomid. Other types
     * pass only when they are not likes.
     */
    protected void execute_sendComment(int comtype, long resid, long parentcomid, String cotent, boolean isflower) {

        // 参数不全时不提交
        if ((comtype != 1 || resid != 0) && (comtype == 2 || !isflower) && (comtype != 2 || parentcomid != 0)) {
            // The five arguments must stay in the order that sendlistener.preload unpacks.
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
     * One shared listener serves every post, both comments and likes, and its fields hold the
     * arguments of the task that is running.
     */
    private Listener<ResourceCommentPubResult> sendlistener = new Listener<ResourceCommentPubResult>() {
        private int _comtype;
        private long _resid;
        private long _parentcomid;
        private String _content;
        private boolean _isflower;

        @Override
        public void preload(Object... object) throws ZuvException {
            logger.info("preload");
            // Exactly five arguments are required. Anything else throws a ZuvException with code
            // 16.
            if (object != null && object.length == 5) {
                _comtype = (int) object[0];
                _resid = (long) object[1];
                _parentcomid = (long) object[2];
                _content = (String) object[3];
                _isflower = (boolean) object[4];
            } else
                throw new ZuvException("参数错误.", 16);
        }

        @Override
        public ResourceCommentPubResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/pskb/docs/comments");
            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("comtype", _comtype);
            _params.put("resid", _resid);
            _params.put("parentcomid", _parentcomid);
            _params.put("isflower", _isflower);
            if (!_isflower) { // 赞操作无需加CONTENT
                _params.put("content", _content);
            }

            ProviderCaller<ResourceCommentPubResult> caller = mapp.getCaller();
            // The parameters are sent as a JSON body with POST, on the same path that the list
            // load reads.
            return caller.post_json(_url, _params, ResourceCommentPubResult.class);
        }

        @Override
        public void render(ResourceCommentPubResult result) {

            // Send is re-enabled when any result arrives, whether it is a success or a failure.
            tv_ask_send.setEnabled(true);

            if (result != null) {
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                } else {
                    // A failure shows the server's description when there is one. Without a
                    // description, only non-like posts show the generic failure toast; a failed
                    // like shows nothing.
                    if (!result.isSuccess()) {
                        if (StringUtils.NotEmpty(result.getDescription())) {
                            toast(result.getDescription());
                        } else {
                            if (!_isflower) {
                                toast("回复 失败");
                            }
                        }
                    } else {
                        // Only a text post shows the replied toast and clears the box. A like
                        // leaves the input untouched.
                        if (!_isflower) {
                            toast(getString(R.string._replied_));
                            et_ask.setText("");
                        }
                        // The editor closes after any successful send, which also resets the reply
                        // target.
                        editMskVisable(false);
                        // 回置
                        parentcomid = 0;
                        comType = 1;

                        // A positive credit count from the server is shown in a
                        // ScoreAnimationToast.
                        if (result.getData().getCreditcount() > 0) {
                            ScoreAnimationToast.makeText(_context_, result.getData().getCreditcount(), 2000).show();
                        }

                        // The list reloads as a refresh with the current listCount, so every row
                        // already shown comes back; for example, 37 rows give pagesize 40. Only a
                        // new top-level text comment scrolls back to the top.
                        execute_getComments(resid, 0, true, _comtype == 1 && !_isflower);
                    }
                }
            }
        }
    };

    /************************ end发布评论 ************************/

    /************************ start删除评论 ************************/
    private AsyncTask<Object, Void, Result> task_delete;
    /**
     * This deletes by id with DELETE on /comments/{id} and an empty parameter map. It serves
     * comment deletes, reply deletes and unlikes, where the id passed is the like's myflowerid.
     */
    private Listener<Result> lstn_delete = new Listener<Result>() {
        private long _deleteid;

        @Override
        public void preload(Object... object) throws ZuvException {
            // Exactly one argument, the id, is required. Anything else throws a ZuvException with
            // code 16.
            if (object != null && object.length == 1) {
                _deleteid = (long) object[0];
            } else
                throw new ZuvException("参数错误.", 16);
        }

        @Override
        public Result loading() throws ZuvException {
            String _url = mapp.getApisURL("/pskb/docs/comments/" + _deleteid);
            final ProviderCaller<Result> caller = mapp.getCaller();
            final Map<String, Object> _params = new TreeMap<String, Object>();
            return caller.delete(_url, _params, Result.class);
        }

        @Override
        public void render(Result result) {
            if (result != null) {
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                } else {
                    if (!result.isSuccess()) {
                        toast(result.getDescription());
                    } else {
                        // A successful delete reloads every shown row without jumping to the top,
                        // so the list stays near where the user was.
                        execute_getComments(resid, 0, true, false);
                    }
                }
            }
        }
    };

    protected void execute_delete(long deleteid) {
        // No login check happens here. Every caller checks login before it calls this.
        task_delete = new ProviderConnector<Result>(_context_, lstn_delete).execute(deleteid);
    }

    protected void destroy_delete() {
        if (task_delete != null) {
            logger.debug("runing : " + (task_delete.getStatus() == AsyncTask.Status.RUNNING));
            task_delete.cancel(true);
        }
    }

    /************************ end删除评论 ************************/


    /************************ start 用户登录了 ************************/
    @Override
    public void onEventMainThread(UserLogonedEvent event) {
        logger.info("user logon");
        // On logon the input bar and editor entry are shown and the list is reloaded. listCount is
        // set to 0 first, so only the first page is requested, and the reload also picks up the
        // new user id.
        ll_ask_logoned.setVisibility(View.VISIBLE);
        ll_ask_nologon.setVisibility(View.GONE);
        ll_ask_editin.setVisibility(View.VISIBLE);

        pageNum = 0;
        listCount = 0;
        execute_getComments(resid, pageNum, true, true);

    }

    /************************ end 用户登录了 ************************/

    /************************ start 用户登出 ************************/
    @Override
    public void onEventMainThread(UserLogoffedEvent event) {
        logger.info("user logout");
        // Logout only swaps the bars. The list is not reloaded, so m_userid keeps its old value
        // until the next execute_getComments.
        ll_ask_nologon.setVisibility(View.VISIBLE);
        ll_ask_logoned.setVisibility(View.GONE);
        ll_ask_editin.setVisibility(View.GONE);
    }
    /************************ end 用户登出 ************************/

    private String getPCount(long count) {
        // A count of 0 returns the empty string, and any count above 999 returns "999". For
        // example, 42 gives "42".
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

    /**
     * Keyboard visibility is inferred on each global layout pass. The keyboard counts as visible
     * when the visible window frame is under 80% of the decor view's height.
     */
    private void addOnSoftKeyBoardVisibleListener(final Activity activity) {

        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // 获取可见区域的高度
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int displayHight = rect.bottom - rect.top;
                int hight = decorView.getHeight();

                // For example, a visible height of 1200 on a view 1920 tall gives 0.625, which is
                // under 0.8, so the keyboard counts as visible. A height of 0 gives Infinity or
                // NaN, and either one counts as hidden.
                boolean visible = (double) displayHight / hight < 0.8;
                // The editor is closed only when the keyboard changes from visible to hidden, for
                // example when the user dismisses it. The starting value false means nothing fires
                // until the keyboard has been seen once.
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
