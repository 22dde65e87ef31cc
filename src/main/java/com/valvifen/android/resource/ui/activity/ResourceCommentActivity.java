/*
 * Shows the comments on one resource, identified by the "resid" intent extra, in a pull-to-refresh
 * list, and lets a logged-in user post a new comment. Pages of DEFAULT_PAGE_SIZE comments are
 * fetched by loadData, which either replaces the adapter's rows or appends to them. The shared
 * fields currentPageNum, totalCnt and totalPageNum decide whether more pages can be pulled.
 * Refresh, load-more and a successful post all go back through loadData, the last one after
 * resetting the page counter to 0. rend reads m_application and the views, so prev and find must
 * have run before it.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.wspace.widget.xlistview.XListView;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.persist.ResourceComment;
import com.valvifen.android.resource.response.PSKBResourceCommPubRsp;
import com.valvifen.android.resource.response.PSKBResourceComments;
import com.valvifen.android.resource.utility.DateUtil;
import com.valvifen.android.resource.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章评论功能页面
 *
 */
public class ResourceCommentActivity extends UBaseActivity implements
        View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener, IConfig {
    /**
     * ll_comment_list and ll_comment_null are switched together by loadData, so either the list or
     * the empty-state view is shown.
     */
    private View ll_comment_list, ll_comment_null;
    private XListView lv_comment;
    private EditText et_comment;
    /**
     * Only one of these two rows is visible, chosen in rend from the login state.
     */
    private LinearLayout ll_comment_logoned;
    private LinearLayout ll_comment_nologon;
    private TextView btn_send;
    // 评论总数量
    private int totalCnt = 0;
    // 评论总页数
    private int totalPageNum = 0;
    // 评论当前页号
    private int currentPageNum = 0;
    // 默认页大小
    private static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * Backing list handed to the adapter in rend; later changes go through adapter.add and
     * adapter.clear.
     */
    private List<ResourceComment> items;
    private ZuvAdapter<ResourceComment> adapter;

    private MyKidApplication m_application;
    private SmartClient m_smartclient;

    private InputMethodManager imm;
    private DisplayImageOptions options;

    /**
     * Pixel size from a dimension resource, used as both the width and the height when the adapter
     * builds avatar URLs.
     */
    private int user_logo_width_height;

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        init(R.layout.activity_resource_comment);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        items = new ArrayList<ResourceComment>();
        // The same drawable is shown while loading, for an empty URI and on failure, and loaded
        // avatars are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_logo_user_default)
                .showImageForEmptyUri(R.drawable.icon_logo_user_default)
                .showImageOnFail(R.drawable.icon_logo_user_default)
                .cacheInMemory(true).cacheOnDisk(true).build();
        // Resource id whose comments are shown, 0 when the extra is absent; it is sent as resid in
        // both the list request and the post request.
        resid = getIntent().getLongExtra("resid", 0);
        m_application = (MyKidApplication) getApplication();
        m_smartclient = new SmartClient(m_application);

        user_logo_width_height = getResources()
                .getDimensionPixelSize(
                        R.dimen.resource_comment_list_item_img_width_height);
    }

    @Override
    public void find() {
        lv_comment = (XListView) findViewById(R.id.lv_comment);
        et_comment = (EditText) findViewById(R.id.et_comment);
        btn_send = (TextView) findViewById(R.id.btn_send);

        ll_comment_list = findViewById(R.id.ll_comment_list);
        ll_comment_null = findViewById(R.id.ll_comment_null);
        ll_comment_logoned = (LinearLayout) findViewById(R.id.ll_comment_logoned);
        ll_comment_nologon = (LinearLayout) findViewById(R.id.ll_comment_nologon);
    }

    @Override
    public void rend() {
        // title bar
        showTitleBar(true);
        setLeftImage(R.drawable.ic_main_title_back, this);
        setCenterTitle(R.string.resource_comment_title);

        // Either kind of login counts; a user with neither sees the tappable login prompt instead
        // of the input row.
        if (m_application.isUserLogined() || m_application.isThirdLogined()) {
            ll_comment_logoned.setVisibility(View.VISIBLE);
            ll_comment_nologon.setVisibility(View.GONE);
        } else {
            ll_comment_nologon.setVisibility(View.VISIBLE);
            ll_comment_logoned.setVisibility(View.GONE);
        }

        adapter = new ZuvAdapter<ResourceComment>(this, items,
                R.layout.activity_resource_comment_list_item) {
            @Override
            public void convert(ZuvViewHolder holder,
                    ResourceComment item, int position) {
                // A non-empty logo name is turned into a sized URL by the application; otherwise a
                // fixed drawable URI is used.
                holder.setImageResource(
                        R.id.iv_logo,
                        !StringUtil.isNullOrEmpty(item.getFromLogo()) ? m_application
                                .getFileURL(item.getFromLogo(), 1,
                                        user_logo_width_height,
                                        user_logo_width_height)
                                : "drawable://2130837801",
                        options);
                holder.setText(R.id.tv_from, item.getFrom());
                holder.setText(R.id.tv_content, item.getConent());
                // The time is shown relative to now through DateUtil.getElapsedTime.
                holder.setText(R.id.tv_time,
                        DateUtil.getElapsedTime(item.getTime()));
            }

        };

        lv_comment.setAdapter(adapter);

        // First request, sent with pagenum 0 and isMore false so a reply replaces any rows.
        loadData(currentPageNum, false);
    }

    @Override
    public void bind() {
        // Both pull gestures start enabled; loadData later turns load-more off once the adapter
        // holds every comment or a page comes back empty.
        lv_comment.setPullLoadEnable(true);
        lv_comment.setPullRefreshEnable(true);
        lv_comment.setXListViewListener(this);
        lv_comment.setOnItemClickListener(this);

        et_comment.setOnEditorActionListener(onEditorActionListener);
        et_comment.addTextChangedListener(new MTextWatcher());

        btn_send.setOnClickListener(this);
        ll_comment_nologon.setOnClickListener(this);
    }

    @Override
    public void destroy() {
    }

    @Override
    public void post() {
    }

    /**
     * Fetches page pageNum from the comments endpoint; isMore false replaces the list and true
     * appends to it. In debug mode no request is made: four fixed local comments are added and no
     * paging state changes.
     */
    private void loadData(int pageNum, final boolean isMore) {
        if (m_application.isDebugMode()) {
            ResourceComment testItems1 = new ResourceComment("1", "张三", "",
                    "找文章，收藏了！", System.currentTimeMillis());
            ResourceComment testItems2 = new ResourceComment("2", "张三2", "",
                    "楼主好人，收藏了！", System.currentTimeMillis());
            ResourceComment testItems3 = new ResourceComment("3", "张三3", "",
                    "楼主辛苦了，收藏了！", System.currentTimeMillis());
            ResourceComment testItems4 = new ResourceComment("4", "张三4", "",
                    "好，收藏了！", System.currentTimeMillis());
            adapter.add(testItems1);
            adapter.add(testItems2);
            adapter.add(testItems3);
            adapter.add(testItems4);
        } else {
            String url = m_application.getApisServerURL() + "/pskb/docs/comments";
            SmartParams params = new SmartParams();
            params.put("resid", resid);
            params.put("pagenum", pageNum);
            params.put("pagesize", DEFAULT_PAGE_SIZE);

            m_smartclient.get(url, params,
                    new SmartCallback<PSKBResourceComments>() {
                        @Override
                        public void onSuccess(int statusCode,
                                PSKBResourceComments result) {
                            // A reply counts as data only if every level down to a non-empty
                            // comments list is present; anything else takes the empty branch.
                            if (result != null
                                    && result.getData() != null
                                    && result.getData().getComments() != null
                                    && !result.getData().getComments()
                                            .isEmpty()) {
                                ll_comment_null.setVisibility(View.GONE);
                                ll_comment_list.setVisibility(View.VISIBLE);

                                // Clearing happens only after a non-empty reply arrives, so a
                                // fresh load swaps the old rows for the new page in one step.
                                if (!isMore) {
                                    adapter.clear();
                                }
                                // The counter counts pages received, so the next load-more asks
                                // for the page after this one: the first load sends 0, the next
                                // sends 1, and so on.
                                currentPageNum++;
                                totalCnt = result.getData().getTotalcnt();
                                // Ceiling division: totalCnt 23 gives 23 % 10 = 3, so 23 / 10 + 1
                                // = 3 pages, while totalCnt 20 gives exactly 2.
                                totalPageNum = (totalCnt % DEFAULT_PAGE_SIZE == 0) ? totalCnt
                                        / DEFAULT_PAGE_SIZE
                                        : (totalCnt / DEFAULT_PAGE_SIZE + 1);

                                String nickName;

                                List<PSKBResourceComments.CommItem> comms = result.getData()
                                        .getComments();
                                for (PSKBResourceComments.CommItem comm : comms) {
                                    PSKBResourceComments.Owner owner = comm.getOwnuser();
                                    // A missing nickname becomes "我" when the owner's user id
                                    // matches the id from getUserId_2, and "匿名用户" otherwise.
                                    if (StringUtil.isNullOrEmpty(owner
                                            .getNickname())) {
                                        if (owner.getUserid() == m_application
                                                .getUserId_2()) {
                                            // 是自己
                                            nickName = "我";
                                        } else {
                                            nickName = "匿名用户";
                                        }
                                    } else {
                                        nickName = owner.getNickname();
                                    }
                                    // The numeric comment id is turned into a string for the local
                                    // ResourceComment.
                                    ResourceComment resComm = new ResourceComment(
                                            String.valueOf(comm.getComid()),
                                            nickName, owner.getHeadfile(),
                                            comm.getContent(),
                                            comm.getCreatetime());
                                    adapter.add(resComm);
                                }

                                adapter.notifyDataSetChanged();
                                lv_comment.stopLoadMore();
                                lv_comment.stopRefresh();
                                lv_comment
                                        .setRefreshTime(DateUtil
                                                .formateDate(
                                                        System.currentTimeMillis(),
                                                        "yyyy-MM-dd HH:mm:ss"));
                                // Load-more stays enabled while fewer rows are held than the
                                // server total: 20 of 23 keeps it on, 23 of 23 turns it off.
                                lv_comment
                                        .setPullLoadEnable(adapter.getCount() < totalCnt);
                            } else {
                                // On a first load, or when nothing is shown yet, the empty-state
                                // view replaces the list; an empty extra page leaves the existing
                                // rows visible.
                                if (!isMore || adapter.getCount() == 0) {
                                    ll_comment_null.setVisibility(View.VISIBLE);
                                    ll_comment_list.setVisibility(View.GONE);
                                }
                                lv_comment.stopLoadMore();
                                lv_comment.stopRefresh();
                                // An empty page means there is nothing further to pull.
                                lv_comment.setPullLoadEnable(false);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String message) {
                            // Status 1006 gets no toast, and any other failure shows the server
                            // message. The pull indicators are stopped in every case so they do
                            // not keep spinning.
                            if (statusCode != 1006)
                                Toast.makeText(ResourceCommentActivity.this,
                                        message, Toast.LENGTH_LONG).show();
                            lv_comment.stopLoadMore();
                            lv_comment.stopRefresh();
                            lv_comment
                                    .setRefreshTime(DateUtil.formateDate(
                                            System.currentTimeMillis(),
                                            "yyyy-MM-dd HH:mm:ss"));
                        }
                    }, PSKBResourceComments.class);
        }
    }

    /**
     * Set once in prev and read by both network calls.
     */
    private long resid;

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Reacts to the IME send action or to any key event carrying Enter; returning true
            // consumes the action.
            if (actionId == EditorInfo.IME_ACTION_SEND
                    || (event != null && KeyEvent.KEYCODE_ENTER == event
                            .getKeyCode())) {
                proc_publish_comm();
                handled = true;
            }
            return handled;
        }
    };

    /**
     * Sends the trimmed input as a new comment with isflower false; blank input only produces a
     * toast and makes no request.
     */
    private void proc_publish_comm() {
        String content = et_comment.getText().toString().trim();

        if (StringUtil.isNullOrEmpty(content)) {
            Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
        } else {
            String url = m_application.getApisServerURL() + "/pskb/docs/comments";
            SmartParams params = new SmartParams();
            params.put("resid", resid);
            params.put("content", content);
            params.put("isflower", false);

            m_smartclient.post(url, params,
                    new SmartCallback<PSKBResourceCommPubRsp>() {

                        @Override
                        public void onSuccess(int statusCode,
                                PSKBResourceCommPubRsp result) {

                            // On success the input is emptied, the soft keyboard is toggled, and
                            // the list is reloaded from page 0 so the new comment appears in the
                            // replaced rows.
                            et_comment.setText("");
                            imm.toggleSoftInput(0,
                                    InputMethodManager.HIDE_NOT_ALWAYS);

                            currentPageNum = 0;
                            loadData(currentPageNum, false);
                        }

                        @Override
                        public void onFailure(int statusCode, String message) {
                            if (statusCode != 1006)
                                Toast.makeText(ResourceCommentActivity.this,
                                        message, Toast.LENGTH_LONG).show();
                        }
                    }, PSKBResourceCommPubRsp.class);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
        // The title bar's left control closes the screen.
        case R.id.main_title_bar_left_txt:
            finish();
            break;
        case R.id.btn_send:
            proc_publish_comm();
            break;
        // The login prompt opens UserLogonActivity and finishes this screen, so it is not returned
        // to when the login screen closes.
        case R.id.ll_comment_nologon:
            // 跳转到登陆页面
            intent.setClass(this, UserLogonActivity.class);
            startActivity(intent);
            finish();
            break;
        default:
            break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    }

    private class MTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The toast appears only when the length after an edit equals exactly 140.
            if (s.length() == 140)
                Toast.makeText(getApplicationContext(), "已超出最大文字限制140字",
                        Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRefresh() {
        // Rows are cleared at once and paging restarts from page 0.
        adapter.clear();
        currentPageNum = 0;
        loadData(currentPageNum, false);
    }

    @Override
    public void onLoadMore() {
        // Once as many pages have arrived as totalPageNum allows, no request is sent. With 3 pages
        // and currentPageNum at 3 the user gets a toast and load-more is disabled.
        if (currentPageNum >= totalPageNum) {
            Toast.makeText(ResourceCommentActivity.this, "没有更多数据了",
                    Toast.LENGTH_SHORT).show();
            lv_comment.stopLoadMore();
            lv_comment.setPullLoadEnable(false);
        } else {
            loadData(currentPageNum, true);
        }
    }

}
