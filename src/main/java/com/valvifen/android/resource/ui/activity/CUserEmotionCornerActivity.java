/*
 * Shows a paged list of emotion-zone posts for the user named by the "userid" intent extra, and
 * lets the signed-in viewer like posts, reply to posts or comments, and delete their own posts and
 * comments. The overridden hooks look up views, wire listeners, build a row adapter with nested
 * image and comment adapters, and then load the first page. Every server call runs through a
 * ProviderConnector with a Listener: preload unpacks the arguments, loading sends the request, and
 * render applies the result. Each successful change reloads page 0 as a refresh. Shared state
 * includes the paging fields pageNum and listCount, and the reply target
 * comType/postid/parentcomid. Row taps set the reply target, and closing the comment box resets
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
import com.valvifen.android.resource.event.UIRendEvent;
import com.valvifen.android.resource.event.UploadImageFailedEvent;
import com.valvifen.android.resource.event.UserLogoffedEvent;
import com.valvifen.android.resource.event.UserLogonedEvent;
import com.valvifen.android.resource.persist.EmotionalCorner;
import com.valvifen.android.resource.persist.LTagHandler;
import com.valvifen.android.resource.persist.Owner;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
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
 * Description :
 * 个人主页 emotional corner
 */
public class CUserEmotionCornerActivity extends CBaseCommonActivity {
    private final static Logger     logger = LoggerFactory.getLogger(CUserEmotionCornerActivity.class);
    /**
     * Page number the next load-more request asks for. Pull-to-refresh and the login/logout events
     * reset it to 0, and render recomputes it from listCount rounded up to whole pages.
     */
    private int                     pageNum = 0;
    /**
     * Rows per page for load-more requests. It is also the row count at which the back-to-top
     * button may appear, and the threshold render uses to decide whether more pages exist.
     */
    private int                     pageSize = 5;
    /**
     * Number of rows in the adapter after the last successful list load. Refresh requests use it
     * to size one page that covers every row already shown.
     */
    private int                     listCount = 0;
    /**
     * Refreshed from mapp.getUserId_2() at each list request. Comment rows compare it with each
     * comment's author to decide whether to append a delete link.
     */
    private long                    muserid;                    //当前登录用户id
    /**
     * Read from the "userid" intent extra in rend, defaulting to 0 when the extra is missing. It
     * is compared with the signed-in id to pick the title, the endpoint and the empty-list
     * message.
     */
    private long                    _userid;                   //主页用户id
    private CMessageView            ld_emotional;
    private TitleBar                tb_emotional;
    private CListView               lv_emotional;
    private ImageView               iv_emotional_top;
    private LinearLayout            ll_emotional_mask;
    private View                    vv_emotional_mask;
    private TextView                tv_emotional_cancel;
    private TextView                tv_emotional_send;
    private MEditText               et_emotional_comt;
    private ZuvAdapter<EmotionalCorner>   madapter;
    private InputMethodManager      imm;
    /**
     * Together with postid and parentcomid, this is the reply target for the comment box. Row taps
     * set it and sendComment reads it. editMskVisable(false) resets it to type 1 with both ids 0
     * whenever the box closes.
     */
    private int comType = 1;                                    //1,回复帖子   2，回复回复
    private long postid = 0;                                    //主贴ID
    private long parentcomid = 0;                               //父评论id
    /**
     * Avatar edge in pixels, filled in rend before the adapter exists. fiterOwner uses it to
     * request avatar images at that size.
     */
    private int logowidth;                                      //头像宽度

    /**
     * Keyboard state seen on the previous global layout pass, so the comment box closes only when
     * the keyboard goes from shown to hidden.
     */
    boolean sLastVisiable;
    /**
     * Request handles kept so _destroy and cancel_loaddata can cancel them. Each execute_ call
     * overwrites the previous handle of its kind.
     */
    AsyncTask<Object, Void, EmotionalCornerResult> task_getEmotionalCorner;
    AsyncTask<Object, Void, ResourceCommentPubResult> task_sendComment;
    private AsyncTask<Object, Void, Result>       task_deletepost;
    private AsyncTask<Object, Void, Result>       task_deletecomment;
    private AsyncTask<Object, Void, Result>       task_addpraise;
    private AsyncTask<Object, Void, Result>       task_deletepraise;

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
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
        tb_emotional.setBtnLeftOnclickListener(onClickListener);
        tb_emotional.setBtnRightOnclickListener(onClickListener);
        iv_emotional_top.setOnClickListener(onClickListener);
        vv_emotional_mask.setOnClickListener(onClickListener);
        tv_emotional_cancel.setOnClickListener(onClickListener);
        tv_emotional_send.setOnClickListener(onClickListener);
        ld_emotional.setOnRefreshListener(onClickListener);
        lv_emotional.setOnRefreshListener(onRefreshListener);   //刷新
        lv_emotional.setOnLoadListener(onLoadMoreListener);     //加载更多
        lv_emotional.setOnCustomScrollListener(onCustomScrollListener);    //滑动

        // The decor view of _container_ is watched so that hiding the keyboard also closes the
        // comment box.
        addOnSoftKeyBoardVisibleListener(_container_); //监听软键盘
    }

    @Override
    public void rend() {
        _userid = getIntent().getLongExtra("userid",0);
        tb_emotional.setVisibility(View.VISIBLE, View.INVISIBLE);
        // The own-zone title is used when the intent user matches the signed-in id; every other id
        // gets the generic title.
        tb_emotional.setTitleText(_userid == mapp.getUserId_2()? R.string.homepage_my_emotional : R.string.homepage_item_emotional);
        tb_emotional.setBtnLeftImage(R.mipmap.public_title_back);

        logowidth = getResources().getDimensionPixelSize(R.dimen.emotional_avatar_width_height);

        List<EmotionalCorner> mlist = new ArrayList<EmotionalCorner>();
        madapter = new ZuvAdapter<EmotionalCorner>(_context_,mlist,R.layout.item_emotionalcorner) {
            @Override
            public void convert(ZuvViewHolder zuvViewHolder, EmotionalCorner emotionalCorner) {
                // For anonymous posts, the author name, the avatar and the name links inside
                // comments show as usual but do nothing when tapped.
                final boolean _anonymous = emotionalCorner.isAnonymous();
                // fiterOwner never returns null, so a post without an owner still renders, with id
                // 0 and an empty name and avatar.
                final Owner owner = fiterOwner(emotionalCorner.getOwnuser());
                //作者昵称
                zuvViewHolder.setText(R.id.tv_emotional_authorname, owner.getNickname());
                //作者头像
                final CircleImageView imageView = zuvViewHolder.getView(R.id.ci_emotional_authoravatar);
                // The URL is already sized by fiterOwner. The default user icon shows while
                // loading and when the load fails, and dontAnimate avoids a fade on recycled rows.
                Glide.with((Activity)_container_)
                                .load(owner.getHeadfile())
                                .placeholder(R.mipmap.icon_logo_user_default)
                                .error(R.mipmap.icon_logo_user_default)
                                .dontAnimate()
                                .into(imageView);
                //作者昵称
                zuvViewHolder.setOnClickListener(R.id.tv_emotional_authorname, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!_anonymous){
                            UserHomePageShow(owner.getUserid(),false);
                        }
                    }
                });
                //作者头像
                zuvViewHolder.setOnClickListener(R.id.ci_emotional_authoravatar, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!_anonymous){
                            UserHomePageShow(owner.getUserid(),false);
                        }
                    }
                });
                //表白内容
                zuvViewHolder.setText(R.id.tv_emotional_content, emotionalCorner.getContent());
                // Hides the text view for posts with no text, such as image-only posts.
                zuvViewHolder.setVisible(R.id.tv_emotional_content, StringUtils.NotEmpty(emotionalCorner.getContent()));
                //表白图片
                ArrayList<String> images = new ArrayList<String>();
                final ArrayList<String> pictures = emotionalCorner.getPictures();
                // A null picture list stays the empty list, so the grid adapter has zero items and
                // the grid is hidden below.
                if(pictures!=null){
                    images = pictures;
                }
                ZuvAdapter<String> imageadapter = new ZuvAdapter<String>(_context_,images,R.layout.item_image) {
                    @Override
                    public void convert(ZuvViewHolder viewHolder, String s) {
                        // Thumbnails are requested at 150 by 150 through getImageURL. A blank
                        // entry shows the default image instead of loading a URL.
                        if(StringUtils.NotEmpty(s)){
                            viewHolder.setImageResource((Activity)_container_,
                                    R.id.iv_image,
                                    mapp.getImageURL(s, 1, 150, 150),
                                    R.mipmap.icon_em_default,R.mipmap.icon_em_default);
                        }else{
                            viewHolder.setImageResource((Activity)_container_,
                                    R.id.iv_image,
                                    (Object) R.mipmap.icon_em_default);
                        }
                    }
                };
                zuvViewHolder.setGridViewAdapter(R.id.gv_emotional, imageadapter);
                zuvViewHolder.setVisible(R.id.gv_emotional,imageadapter.getCount() != 0);
                zuvViewHolder.setViewOnItemClickListener(R.id.gv_emotional, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Re-reads pictures at tap time and builds URLs with the one-argument
                        // getImageURL, not the 150-pixel thumbnails. The tapped position becomes
                        // the starting index. Example: tapping the second of three thumbnails
                        // sends three URLs and index 1.
                        ArrayList<String> pictures = emotionalCorner.getPictures();
                        if(pictures!=null){
                            int size = pictures.size();
                            String[] imgs = new String[size];
                            for(int i=0;i<size;i++){
                                imgs[i] = mapp.getImageURL(pictures.get(i));
                            }
                            Intent intent = new Intent(_context_, CImgsViewerActivity.class);
                            intent.putExtra("imgs",imgs);
                            intent.putExtra("index",position);
                            startActivity(intent);
                        }
                    }
                });

                //发帖时间
                zuvViewHolder.setText(R.id.tv_emotional_time, DateUtil.getElapsedTime(emotionalCorner.getCreatetime()));
                //删除帖子
                zuvViewHolder.setVisible(R.id.tv_emotional_delete,emotionalCorner.ismine());
                // The link shows only for posts flagged ismine. The tap still checks login: with
                // neither a normal nor a third-party login, it opens the logon screen and shows no
                // dialog.
                zuvViewHolder.setOnClickListener(R.id.tv_emotional_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logger.info("删除帖子");
                        if(!mapp.isCommonLogin() && !mapp.isThirdLogin()){
                            UserLogonShow();
                            return;
                        }
                        // The post is deleted only from the dialog's positive button; the negative
                        // button just dismisses the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(_container_);
                        builder.setTitle(getString(R.string.emotional_delete_hint));
                        builder.setPositiveButton(getString(R.string._delete_), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                execute_deletepost(emotionalCorner.getId());
                            }
                        });
                        builder.setNegativeButton(getString(R.string._cancel_), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog builder1=builder.create();
                        builder1.show();

                    }
                });

                //点赞图片
                zuvViewHolder.setImageResource((Activity)_container_,R.id.iv_emotional_praise,(Object) ((emotionalCorner.getMyflowerid() > 0) ? R.mipmap.icon_comment_like_selected : R.mipmap.icon_comment_like_default));
                //点赞人数
                zuvViewHolder.setText(R.id.tv_emotional_praisecount,getPCount(emotionalCorner.getFlowercnt()));
                // A myflowerid above 0 marks a post the viewer already liked. The tap then removes
                // that like by its own id; otherwise it adds a like by post id. The icon above
                // uses the same test and updates after the reload that follows success.
                zuvViewHolder.setOnClickListener(R.id.iv_emotional_praise, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logger.info("点赞");
                        if(!mapp.isCommonLogin() && !mapp.isThirdLogin()){
                            UserLogonShow();
                            return;
                        }
                        if(emotionalCorner.getMyflowerid() > 0){
                            execute_deletepraise(emotionalCorner.getMyflowerid());
                        }else{
                            execute_addpraise(emotionalCorner.getId());
                        }
                    }
                });
                //回复
                zuvViewHolder.setOnClickListener(R.id.iv_emotional_reply, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logger.info("回复");
                        if(!mapp.isCommonLogin() && !mapp.isThirdLogin()){
                            UserLogonShow();
                            return;
                        }
                        // Opens the box for a direct reply to this post. The hint is left as is,
                        // which after any earlier close is the default hint.
                        editMskVisable(true);
                        comType = 1;
                        postid = emotionalCorner.getId();
                    }
                });
                //回复内容
                ArrayList<EmotionalCorner.PostComItem> comments = emotionalCorner.getComments();
                // The comment block shows only when the post has at least one comment.
                zuvViewHolder.setVisible(R.id.ll_emotional_comments,comments != null && comments.size() > 0);
                ZuvAdapter<EmotionalCorner.PostComItem> commentAdapter = new ZuvAdapter<EmotionalCorner.PostComItem>(_context_,comments,R.layout.item_emotionalcorner_comments) {
                    @Override
                    public void convert(ZuvViewHolder commentholder, final EmotionalCorner.PostComItem postComItem) {
                        // Both owners go through fiterOwner, so a top-level comment with no reply
                        // target still has a non-null r_owner.
                        final Owner m_owner = fiterOwner(postComItem.getOwnuser());
                        final Owner r_owner = fiterOwner(postComItem.getReply2ownuser());
                        StringBuilder stringBuilder = new StringBuilder();
                        // Builds markup for MTextView. Nicknames and content are HTML-encoded
                        // first, and each clickable part sits in a custom tag whose name matches
                        // an LTagHandler below. Example: a type 2 comment yields the author in a
                        // homepage tag, the reply word, the target in a reply tag, a colon, and
                        // then the content with newlines turned into br.
                        stringBuilder.append("<a><homepage>").append(TextUtils.htmlEncode(m_owner.getNickname())).append("</homepage></a>");
                        if(postComItem.getComtype() == 2){
                            stringBuilder.append("&ensp;").append(getString(R.string._reply_)).append("&ensp;").append("<a><reply>").append(TextUtils.htmlEncode(r_owner.getNickname())).append("</reply></a>");
                        }
                        stringBuilder.append(" ").append(getString(R.string._colon_)).append(" ").append(TextUtils.htmlEncode(postComItem.getContent()).replaceAll("\n", "<br>"));

                        // The delete link is added only when the comment's author id equals
                        // muserid, which was captured at the last list request.
                        if(muserid == m_owner.getUserid()) {
                            stringBuilder.append("&ensp;<a><delete>").append("删除").append("</delete></a> ");
                        }

                        MTextView tv_reply = (MTextView) commentholder.getView(R.id.tv_emotional_reply);
                        // Handlers are keyed by tag name. All three are registered for every
                        // comment, even when the text has no reply or delete tag.
                        ArrayList<LTagHandler> tags = new ArrayList<LTagHandler>();
                        tags.add(new LTagHandler("homepage", R.color.emotional_comment_nikename_textcolor, R.dimen.emotional_reply_textsize, new MTextView.OnLClickListener() {
                            @Override
                            public void setOnLClickListener() {
                                if(!_anonymous) {
                                    UserHomePageShow(m_owner.getUserid(), true);
                                }
                            }
                        }));
                        // Opens the homepage of the user being replied to. Like the author link,
                        // it is muted for anonymous posts.
                        tags.add(new LTagHandler("reply", R.color.emotional_comment_nikename_textcolor, R.dimen.emotional_reply_textsize, new MTextView.OnLClickListener() {
                            @Override
                            public void setOnLClickListener() {
                                if(!_anonymous) {
                                    UserHomePageShow(r_owner.getUserid(), true);
                                }
                            }
                        }));
                        // The delete link checks login through UserLogonShow(true), then asks for
                        // confirmation before deleting the comment by its comid.
                        tags.add(new LTagHandler("delete", R.color.resource_comment_delete_textcolor, R.dimen.emotional_time_textsize, new MTextView.OnLClickListener() {
                            @Override
                            public void setOnLClickListener() {
                                logger.info("删除回复");
                                if(!mapp.isCommonLogin() && !mapp.isThirdLogin()){
                                    UserLogonShow(true);
                                    return;
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(_container_);
                                builder.setTitle(getString(R.string.emotional_deletecomment_hint));
                                builder.setPositiveButton(getString(R.string._delete_), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        execute_deletecommnet(postComItem.getComid());
                                    }
                                });
                                builder.setNegativeButton(getString(R.string._cancel_), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog builder1=builder.create();
                                builder1.show();

                            }
                        }));
                        // Hands the markup and tag handlers to MTextView, which styles each tagged
                        // part with the handler's color and text size.
                        tv_reply.setMTextView(_context_,stringBuilder.toString(),tags);
                    }
                };
                zuvViewHolder.setListViewAdapter(R.id.lv_emotional_comments, commentAdapter);
                // Tapping a comment row opens the box as a reply to that comment. This sets type
                // 2, the row's post as postid and the tapped comment as parent, and puts the
                // comment author's name in the hint.
                zuvViewHolder.setViewOnItemClickListener(R.id.lv_emotional_comments, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        logger.info("回复的回复");
                        if(!mapp.isCommonLogin() && !mapp.isThirdLogin()){
                            UserLogonShow();
                            return;
                        }
                        // The item comes from the nested comment adapter, so the cast to
                        // PostComItem matches what it holds.
                        Object object = parent.getItemAtPosition(position);
                        if(object != null) {
                            EmotionalCorner.PostComItem postComItem = (EmotionalCorner.PostComItem) object;
                            editMskVisable(true);
                            et_emotional_comt.setHint("回复 " + fiterOwner(postComItem.getOwnuser()).getNickname());
                            comType = 2;
                            postid = emotionalCorner.getId();
                            parentcomid = postComItem.getComid();
                        }
                    }
                });
            }
        };
        lv_emotional.setAdapter(madapter);
    }

    /**
     * Formats the like count. Zero gives an empty string, counts up to 999 show as they are, and
     * anything larger is capped at "999". Example: 1500 shows 999 and 42 shows 42.
     */
    private String getPCount(long count){
        String scount = "";
        if(count != 0) {
            if(count > 999){
                scount = "999";
            }else{
                scount = String.valueOf(count);
            }
        }
        return scount;
    }

    @Override
    public void post() {
        // The first load is a refresh of page 0, since pageNum still holds its initial value.
        loadData();
    }

    @Override
    public void _destroy() {
        // Cancels all six kinds of request. Each destroy helper skips a handle that was never set.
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
        // Cancels the same six request kinds as _destroy.
        super.cancel_loaddata();
        destory_getEmotionalCorner();
        destory_sendComment();
        destroy_deletepost();
        destroy_deletecomment();
        destroy_addpraise();
        destroy_deletepraise();
    }

    private void loadData(){
        execute_getEmotionalCorner(_userid, pageNum, true);
    }

    private void sendComment(){
        // Trims before the empty check, so whitespace-only text is rejected with a toast and
        // nothing is sent.
        String content = et_emotional_comt.getText().toString().trim();
        if(StringUtils.IsEmpty(content)){
            toast("评论内容不能为空");
            return;
        }
        // Send stays disabled until sendlistener's render, or the next editMskVisable call,
        // re-enables it. This blocks a second submit while the first is pending.
        tv_emotional_send.setEnabled(false);
        execute_sendComment(comType, postid, parentcomid, content);
    }

    /**
     * Showing the box re-enables send, focuses the field and toggles the keyboard. Hiding it
     * restores the default hint, drops focus, hides the keyboard and resets the reply target, so
     * the next reply starts with no post or parent chosen.
     */
    private void editMskVisable(boolean isshow){
        tv_emotional_send.setEnabled(true);
        if(isshow){
            ll_emotional_mask.setVisibility(View.VISIBLE);
            et_emotional_comt.setFocusable(true);
            et_emotional_comt.et_requestFocus();
            // toggleSoftInput flips the keyboard's current state rather than forcing it open.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }else{
            ll_emotional_mask.setVisibility(View.GONE);
            et_emotional_comt.setHint(getString(R.string.resource_edit_hint));//重置hint
            et_emotional_comt.clearFocus();
            imm.hideSoftInputFromWindow(et_emotional_comt.getWindowToken(), 0);
            //数据重置
            comType = 1;
            postid = 0;
            parentcomid = 0;
        }
    }

    /**
     * 点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every button ignores a tap that PlayerTimeUtils judges to follow the previous one
            // too closely.
            if (PlayerTimeUtils.isFastDoubleClick(v)) {
                return;
            }
            switch (v.getId()){
                case R.id.bt_reload:    //重新加载
                    // Reloading from the message view asks for page 0 as a refresh and leaves
                    // pageNum unchanged.
                    execute_getEmotionalCorner(_userid,0,true);
                    break;
                case R.id.title_left_btn:   //返回
                    finish();
                    break;
                case R.id.iv_emotional_top: //回到顶部
                    // Switching stack-from-bottom on and then off is used here to send the list
                    // back to its first row. The button then stays hidden until a scroll shows it
                    // again.
                    if (!lv_emotional.isStackFromBottom() ){
                        lv_emotional.setStackFromBottom(true);
                    }
                    lv_emotional.setStackFromBottom(false);
                    iv_emotional_top.setVisibility(View.GONE);
                    break;
                case R.id.tv_emotional_cancel:  //取消
                case R.id.vv_emotional_mask:    //键盘外区域
                    // Tapping outside the box closes it the same way as cancel, which also clears
                    // the reply target.
                    editMskVisable(false);
                    break;
                case R.id.tv_emotional_send:    //发送
                    // Login is checked before sendComment, so a signed-out user gets the logon
                    // screen and the typed text stays in the field.
                    if(!mapp.isCommonLogin() && !mapp.isThirdLogin()){
                        UserLogonShow();
                        return;
                    }
                    sendComment();
                    break;
            }
        }
    };

    /**
     * 下拉刷新
     */
    private CListView.OnRefreshListener onRefreshListener = new CListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            lv_emotional.setCanLoadMore(true); //刷新的时候允许加载
            pageNum = 0; //page 恢复
            // listCount is not reset here, so this refresh reloads every row shown so far in one
            // request, sized in the listener's loading.
            execute_getEmotionalCorner(_userid, pageNum, true);
        }
    };

    /**
     * 加载更多
     */
    private CListView.OnLoadMoreListener onLoadMoreListener = new CListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Uses the pageNum left by the last successful render, so a failed load-more asks for
            // the same page again.
            execute_getEmotionalCorner(_userid,pageNum,false);
        }
    };

    /**
     * 滑动监听
     */
    private CListView.OnCustomScrollListener onCustomScrollListener = new CListView.OnCustomScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView pView, int pScrollState) {
            // Runs only on scroll state changes; onScroll below does nothing.
            if(lv_emotional.getFirstVisiblePosition() == 0){  //第一条可见时则回到顶部按钮取消
                iv_emotional_top.setVisibility(View.GONE);
            }else{
                if(madapter.getCount() >= pageSize) {  //缓存条目大于pagesize显示到顶
                    iv_emotional_top.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Single listener shared by every list request. preload stores the three arguments, loading
     * sends the GET, and render merges the rows into madapter and updates the paging state.
     */
    private Listener<EmotionalCornerResult> listener = new Listener<EmotionalCornerResult>() {
        private long    userid;
        private int     pagenum;
        private boolean refresh;
        @Override
        public void preload(Object ... params) throws ZuvException {
            logger.trace("preload");
            // Needs exactly userid, page number and refresh flag, in that order. Any other count
            // throws ZuvException with code 16 before a request is made.
            if(params==null || params.length!=3){
                throw new ZuvException("参数错误.", 16);
            }
            userid = (Long) params[0];
            pagenum = (Integer) params[1];
            refresh = (Boolean) params[2];
        }

        @Override
        public EmotionalCornerResult loading() throws ZuvException {
            logger.trace("loading");
            String _url;
            //请求我的/用户的情感树洞
            if(userid != 0 && userid == mapp.getUserId_2()){ //我的情感树洞
                _url = mapp.getApisURL("/emotionzone/mypost");
            }else{  //用户的情感树洞
                _url = mapp.getApisURL("/emotionzone/userpost");
            }
            Map<String, Object> _params = new TreeMap<String, Object>();
            if(userid != 0 && userid != mapp.getUserId_2()){  //请求用户的情感树洞
                _params.put("userid", userid);  //用户id
            }
            _params.put("pagenum", pagenum);    //请求第几页
            // On refresh the page size grows to the current list length rounded up to whole pages,
            // so one request reloads everything already shown. Example: 13 items loaded, refresh
            // asks for page 0 with pagesize 15 and the scroll position keeps its rows. Load-more
            // always uses pageSize.
            _params.put("pagesize", refresh ? (listCount > pageSize ? (listCount + pageSize - 1) / pageSize * pageSize : pageSize) : pageSize);    //每页数据量
            ProviderCaller<EmotionalCornerResult> caller = mapp.getCaller();
            return caller.get(_url, _params, EmotionalCornerResult.class);
        }

        @Override
        public void render(EmotionalCornerResult result) {
            logger.trace("render");
            // Hides the loading or message view as soon as the list already has rows, before the
            // result is checked, so a failed request keeps the old rows on screen.
            if(madapter.getCount() > 0){
                hide();
            }
            // Ends only the list indicator that matches this request's kind.
            if(refresh){
                lv_emotional.onRefreshComplete();   //结束下拉刷新
            }else {
                lv_emotional.onLoadMoreComplete();  //结束加载更多
            }
            if(result!=null){
                // An invalid token triggers logout, and other failures show the server's
                // description. A null result changes nothing beyond the indicators.
                if(isTokenInvalid(result)){
                    _execute_logout();
                }else if(!result.isSuccess()){
                    toast(result.getDescription());
                }else{
                    if(result.getData() == null){
                        // A missing data block shows the empty message only for the first page and
                        // is ignored on later pages.
                        if(pagenum == 0){
                            message(getString(userid==mapp.getUserId_2()? R.string.emotional_my_nodata:R.string.emotional_nodata), R.mipmap.icon_emptyview_null);
                        }
                    }else{
                        // Both empty-page branches pick the same text: the own-zone message when
                        // the page owner is the signed-in user, and the generic one otherwise.
                        if(pagenum==0 && result.getData().getItems().size() == 0){
                            message(getString(userid!=mapp.getUserId_2()? R.string.emotional_nodata:R.string.emotional_my_nodata), R.mipmap.icon_emptyview_null);
                        }else{
                            ArrayList<EmotionalCorner> mList = result.getData().getItems();
                            // A refresh replaces every row because its page covers all rows shown;
                            // load-more appends to the end.
                            if(refresh){
                                madapter.replaceAll(mList);
                                madapter.notifyDataSetChanged();
                            }else{
                                madapter.addAll(mList);
                                madapter.notifyDataSetChanged();
                            }
                            //记录当前页号
                            listCount = madapter.getCount();
                            // The next page number is listCount divided by pageSize, rounded up.
                            // Example: 10 rows give page 2, and 13 rows give 3.
                            pageNum = (listCount % pageSize == 0) ?
                                    (listCount / pageSize) : (listCount / pageSize + 1);    //下次请求更多数据用的页号

                            //是否满屏,如果查询出的数量小于分页数量，则表示无更多数据
                            lv_emotional.setCanLoadMore(mList.size()>=pageSize);

                            if(madapter.getCount() > 0){
                                hide();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Posts a comment. preload unpacks type, post id, parent id and text; loading sends them as
     * JSON; render reports the outcome and, on success, clears the box and reloads the list.
     */
    private Listener<ResourceCommentPubResult> sendlistener = new Listener<ResourceCommentPubResult>() {
        private int  _comtype;
        private long _postid;
        private long _parentcomid;
        private String _content;
        @Override
        public void preload(Object... params) throws ZuvException {
            logger.info("preload");
            // Needs exactly four values, in the order execute_sendComment passes them.
            if(params==null || params.length!=4){
                throw new ZuvException("参数错误.", 16);
            }
            _comtype = (Integer)params[0];
            _postid = (Long)params[1];
            _parentcomid = (Long)params[2];
            _content = (String)params[3];
        }

        @Override
        public ResourceCommentPubResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/emotionzone/post/comment");
            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("comtype",_comtype);    //1回复帖子，2回复评论
            _params.put("postid",_postid);      //帖子id
            // parentcomid is sent only for a reply to a comment, which is type 2.
            if(_comtype == 2){
                _params.put("parentcomid",_parentcomid); //父id
            }
            _params.put("content", _content);   //内容
            ProviderCaller<ResourceCommentPubResult> caller = mapp.getCaller();
            return caller.post_json(_url,_params,ResourceCommentPubResult.class);
        }

        @Override
        public void render(ResourceCommentPubResult result) {
            // Send is re-enabled before any result check, so it recovers after failures and null
            // results too.
            tv_emotional_send.setEnabled(true);
            if(result!=null){
                // Logout happens only when the token is invalid and UserLogonShow returns true.
                // Otherwise the result goes through the normal success and failure branches.
                if(isTokenInvalid(result) && UserLogonShow()){
                    _execute_logout();
                }else{
                    if(!result.isSuccess()){
                        if(StringUtils.NotEmpty(result.getDescription())){
                            toast(result.getDescription());
                        }else{
                            toast("回复 失败");
                        }
                    }else{
                        // A positive credit count shows the score animation, with 2000 passed as
                        // its duration argument, before the confirmation toast.
                        if(result.getData().getCreditcount() > 0){ //显示积分
                            ScoreAnimationToast.makeText(_context_, result.getData().getCreditcount(), 2000).show();
                        }
                        toast("已回复");
                        //重置
                        et_emotional_comt.setText("");
                        // Closing the box also resets the reply target. Page 0 then reloads as a
                        // refresh so the new comment appears in its row.
                        editMskVisable(false);
                        //成功后更新列表
                        execute_getEmotionalCorner(_userid,0,true);
                    }
                }
            }
        }
    };

    /**
     * Deletes a post by putting its id in the URL path, sending an empty parameter map.
     */
    private Listener<Result> lstn_deletepost = new Listener<Result>() {
        private long _postid;
        @Override
        public void preload(Object... params) throws ZuvException {
            if(params==null || params.length!=1){
                throw new ZuvException("参数错误.", 16);
            }
            _postid = (Long)params[0];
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
            if(result != null) {
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                } else {
                    if (!result.isSuccess()) {
                        toast(result.getDescription());
                    } else {
                        //成功后更新列表
                        execute_getEmotionalCorner(_userid, 0, true);
                        // Besides the reload, posts a UIRendEvent naming CUserHomePageActivity. No
                        // other action in this file notifies another screen.
                        postEvent(new UIRendEvent(CUserHomePageActivity.class)); //通知个人主页刷新
                    }
                }
            }
        }
    };

    /**
     * Deletes one comment by putting its comid in the URL path. On success, page 0 reloads so the
     * row's comment list redraws.
     */
    private Listener<Result> lstn_deletecomment = new Listener<Result>() {
        private long _comid;
        @Override
        public void preload(Object... params) throws ZuvException {
            if(params==null || params.length!=1){
                throw new ZuvException("参数错误.", 16);
            }
            _comid = (Long)params[0];
        }

        @Override
        public Result loading() throws ZuvException {
            String _url = mapp.getApisURL("/emotionzone/post/comment/" + _comid);
            Map<String, Object> _params = new TreeMap<String, Object>();
            ProviderCaller<Result> caller = mapp.getCaller();
            return caller.delete(_url, _params, Result.class);
        }

        @Override
        public void render(Result result) {
            if(result != null) {
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                } else {
                    if (!result.isSuccess()) {
                        toast(result.getDescription());
                    } else {
                        //成功后更新列表
                        execute_getEmotionalCorner(_userid, 0, true);
                    }
                }
            }
        }
    };

    /**
     * Adds a like with postid in the JSON body, whereas the delete calls put their id in the path.
     */
    private Listener<Result> lstn_addpraise = new Listener<Result>() {
        private long _postid;
        @Override
        public void preload(Object... params) throws ZuvException {
            if(params==null || params.length!=1){
                throw new ZuvException("参数错误.", 16);
            }
            _postid = (Long)params[0];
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
            if(result != null) {
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                } else {
                    if (!result.isSuccess()) {
                        toast(result.getDescription());
                    } else {
                        //成功后更新列表
                        execute_getEmotionalCorner(_userid, 0, true);
                    }
                }
            }
        }
    };

    /**
     * _praise holds the like id taken from myflowerid, not a post id, and goes into the URL path
     * of the delete.
     */
    private Listener<Result> lstn_deletepraise = new Listener<Result>() {
        private long _praise;
        @Override
        public void preload(Object... params) throws ZuvException {
            if(params==null || params.length!=1){
                throw new ZuvException("参数错误.", 16);
            }
            _praise = (Long)params[0];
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
            if(result != null) {
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                } else {
                    if (!result.isSuccess()) {
                        toast(result.getDescription());
                    } else {
                        //成功后更新列表
                        execute_getEmotionalCorner(_userid, 0, true);
                    }
                }
            }
        }
    };

    /**
     * 过滤ownuser 字段
     * @param owner
     */
    private Owner fiterOwner(Owner owner){
        // Copies an owner into a new Owner with fixed defaults. A null owner gives id 0 and empty
        // strings, and a missing nickname or avatar gives an empty string. A non-empty avatar name
        // becomes a URL sized logowidth by logowidth. Example: a null owner yields id 0, name ""
        // and avatar "".
        Owner m_owner = new Owner();
        long userid=0;
        String headfile = "";
        String nikename = "";
        if(owner!=null){
            userid=owner.getUserid();
            headfile = owner.getHeadfile();
            nikename = owner.getNickname();
            //头像
            if(StringUtils.NotEmpty(headfile)){
                headfile = mapp.getImageURL(headfile, 1, logowidth, logowidth);
            }else{
                headfile = "";
            }
            //昵称
            if(StringUtils.IsEmpty(nikename)){
                nikename = "";
            }
        }
        m_owner.setUserid(userid);
        m_owner.setHeadfile(headfile);
        m_owner.setNickname(nikename);
        return m_owner;
    }

    /**
     * 执行情感树洞
     */
    private void execute_getEmotionalCorner(long _userid,int pagenum,boolean refresh){
        // Records the signed-in id before every list request, so comment rows built from this
        // result compare against the current user.
        muserid = mapp.getUserId_2();
        // Attaches ld_emotional to the listener on each call. That view's refresh action is the
        // reload case in onClickListener.
        listener.setMessageView(ld_emotional);
        // The argument order must match what listener.preload casts, namely Long, Integer and
        // Boolean after autoboxing.
        task_getEmotionalCorner = new ProviderConnector<EmotionalCornerResult>(_context_,listener).execute(_userid,pagenum,refresh);
    }

    protected void destory_getEmotionalCorner(){
        if(task_getEmotionalCorner!=null){
            // The debug line records whether the task was still running; cancel(true) allows the
            // background work to be interrupted.
            logger.debug("runing : " + (task_getEmotionalCorner.getStatus() == AsyncTask.Status.RUNNING));
            task_getEmotionalCorner.cancel(true);
        }
    }

    /**
     *
     * @param comtype    回复级别   1回复帖子，2回复评论
     * @param postid        帖子id
     * @param parentcomid   父id
     * @param cotent        内容
     */
    protected void execute_sendComment(int comtype,long postid,long parentcomid,String cotent){
        // Skips the request when the type's target id is 0: a post reply without postid, or a
        // comment reply without parentcomid. Example: type 2 with parentcomid 0 sends nothing.
        if(!(comtype == 1 && postid == 0) && !(comtype ==2 && parentcomid == 0)) {
            // The arguments go in the order sendlistener.preload casts them: Integer, Long, Long,
            // String.
            task_sendComment = new ProviderConnector<ResourceCommentPubResult>(_context_, sendlistener).execute(comtype, postid, parentcomid, cotent);
        }
    }

    protected void destory_sendComment(){
        if(task_sendComment!=null){
            logger.debug("runing : " + (task_sendComment.getStatus() == AsyncTask.Status.RUNNING));
            task_sendComment.cancel(true);
        }
    }

    /**
     * 删除帖子
     * @param postid 帖子id
     */
    protected void execute_deletepost(long postid){
        // The id is autoboxed to Long, matching the cast in lstn_deletepost.preload.
        task_deletepost = new ProviderConnector<Result>(_context_,lstn_deletepost).execute(postid);
    }

    protected void destroy_deletepost(){
        if(task_deletepost!=null){
            logger.debug("runing : " + (task_deletepost.getStatus() == AsyncTask.Status.RUNNING));
            task_deletepost.cancel(true);
        }
    }

    /**
     * 删除评论
     * @param comid 评论id
     */
    protected void execute_deletecommnet(long comid){
        task_deletecomment = new ProviderConnector<Result>(_context_,lstn_deletecomment).execute(comid);
    }

    protected void destroy_deletecomment(){
        if(task_deletecomment!=null){
            logger.debug("runing : " + (task_deletecomment.getStatus() == AsyncTask.Status.RUNNING));
            task_deletecomment.cancel(true);
        }
    }

    /**
     * 添加赞扬
     * @param postid 帖子id
     */
    protected void execute_addpraise(long postid){
        task_addpraise = new ProviderConnector<Result>(_context_,lstn_addpraise).execute(postid);
    }

    protected void destroy_addpraise(){
        if(task_addpraise!=null){
            logger.debug("runing : " + (task_addpraise.getStatus() == AsyncTask.Status.RUNNING));
            task_addpraise.cancel(true);
        }
    }

    /**
     * 删除点赞
     * @param praiseid 点赞id
     */
    protected void execute_deletepraise(long praiseid){
        // Takes the like id from myflowerid rather than the post id.
        task_deletepraise = new ProviderConnector<Result>(_context_,lstn_deletepraise).execute(praiseid);
    }

    protected void destroy_deletepraise(){
        if(task_deletepraise!=null){
            logger.debug("runing : " + (task_deletepraise.getStatus() == AsyncTask.Status.RUNNING));
            task_deletepraise.cancel(true);
        }
    }

    /**
     * 监听登录成功 --  更新列表
     * @param event
     */
    @Override
    public void onEventMainThread(UserLogonedEvent event) {
        logger.info("user logon");
        // Login resets pageNum and listCount, so this refresh asks for a single page of pageSize
        // instead of a page sized to the old list.
        pageNum = 0;
        listCount =0;
        execute_getEmotionalCorner(_userid,pageNum,true);
    }

    /**
     * 监听登出成功 ---- 更新列表
     * @param event
     */
    @Override
    public void onEventMainThread(UserLogoffedEvent event) {
        logger.info("user logout");
        // Same reset as on login. The reload rebuilds rows for the new identity, including which
        // comments offer a delete link.
        pageNum = 0;
        listCount = 0;
        execute_getEmotionalCorner(_userid,pageNum,true);
    }

    /**
     * 图片上传失败
     * @param event
     */
    public void onEventMainThread(UploadImageFailedEvent event) {
        // Only shows the event's description; nothing on this screen reloads.
        if(event!=null){
            toast(event.getDescription());
        }
    }

    /**
     * 监听软键盘
     * @param activity
     */
    private void addOnSoftKeyBoardVisibleListener(Activity activity)
    {
        // Watches every global layout pass of the decor view to infer whether the soft keyboard is
        // showing.
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        final Rect rect = new Rect();
                        decorView.getWindowVisibleDisplayFrame(rect);

                        // Compares the visible frame's height with the full decor height; below
                        // 80% the keyboard counts as shown. Example: a 2000 px decor with a 1100
                        // px frame gives 0.55, so shown, and a 1900 px frame gives 0.95, so
                        // hidden.
                        final int displayHight = rect.bottom - rect.top;
                        final int hight = decorView.getHeight();

                        boolean visiable = (double) displayHight / hight < 0.8;

                        // Acts only on a change from shown to hidden, so dismissing the keyboard
                        // in any way closes the comment box and clears the reply target.
                        if(visiable != sLastVisiable && !visiable){

                            editMskVisable(false);

                        }
                        // Stored after every pass so the next pass can detect a change.
                        sLastVisiable = visiable;
                    }
                });
    }

}
