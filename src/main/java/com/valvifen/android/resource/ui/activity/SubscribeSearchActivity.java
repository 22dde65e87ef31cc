/*
 * Lets a user search authors by keyword, page through the results, subscribe to or unsubscribe
 * from each author, and keep a local history of search words. Typing in the title bar's search
 * field switches one panel between stored history words (empty field) and server suggestions
 * (non-empty field). Enter or picking a word runs a paged author search whose results fill the
 * main list. Each network call runs as a ProviderConnector task driven by a Listener, and
 * subscription results reach the rows through safeHandler messages that flip each row's subscribed
 * flag. History is stored in shared preferences as one comma-joined string, and subscribeChanged
 * records whether Back must broadcast refresh events.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.ViewRenderCommonActivity;
import cc.zuv.android.ui.ViewRenderHandlerListener;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.RefreshAuthorListEvent;
import com.valvifen.android.resource.event.RefreshSubscribeListEvent;
import com.valvifen.android.resource.persist.SubscribeAuthor;
import com.valvifen.android.resource.persist.User;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.SubscribeAuthorListData;
import com.valvifen.android.resource.ui.persist.SubscribeData;
import com.valvifen.android.resource.ui.result.SubscribeAuthorListResult;
import com.valvifen.android.resource.ui.result.SubscribeKeyWordListResult;
import com.valvifen.android.resource.ui.result.SubscribeResult;
import com.valvifen.android.resource.ui.view.CEditText;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.widget.clistview.CListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds on the base activity's mapp, _context_ and _container_ for app services, inflation and
 * image loading; the find, bind and rend overrides fill the view fields that every listener below
 * reads.
 */
public class SubscribeSearchActivity extends CBaseCommonActivity {
    private static final Logger logger = LoggerFactory.getLogger(SubscribeSearchActivity.class);

    /**
     * Handed to the search listener through setMessageView before each search runs.
     */
    private CMessageView ld_subscribesearch;

    private TitleBar tb_subscribesearch;

    private CEditText et_subscribesearch;

    private CListView lv_subscribesearch;

    private ImageView iv_subscribesearch_top;

    private LinearLayout ll_subscribesearch_hisword;

    private ListView lv_subscribesearch_hisword;

    /**
     * Footer row under the word panel that holds the clear-all control; it is shown only while
     * stored history words exist and hidden while suggestions are listed.
     */
    private View ll_subscribesearch_footview;

    private TextView tv_subscribesearch_empty;

    private ZuvAdapter<SubscribeAuthor> m_adapter;

    private List<SubscribeAuthor> m_list;

    /**
     * Preference key whose value is every history word, each followed by a comma, newest first.
     */
    private static final String SUBSCRIBESEARCH_HISTORYWORD = "subscribe_history_searchword";

    private ZuvAdapter<String> m_HiswordAdapter;
    /**
     * Reassigned to freshly loaded words by the text watcher and focus listener; the adapter
     * itself is refilled through replaceAll or addAll.
     */
    private List<String> m_HiswordList;

    /**
     * True while the panel lists stored history words, false while it lists server suggestions;
     * the word adapter shows the delete icon only when this is true.
     */
    private boolean isHistoryWord;
    /**
     * Set when any row's subscription state changes here or through an incoming event, so that
     * Back tells other screens to refresh.
     */
    private boolean subscribeChanged=false;

    private User m_user;

    private InputMethodManager imm;


    /**
     * Zero-based index of the next results page to request; new searches and pull-to-refresh reset
     * it to 0, and each successful result recomputes it from the row count.
     */
    private int pageNum = 0;
    /**
     * Sent as pagesize, and also the threshold for allowing load-more and for showing the
     * back-to-top button.
     */
    private int pageSize = 10;

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_subscribesearch;
    }

    @Override
    public void find() {
        ld_subscribesearch = (CMessageView) getView(R.id.loading);

        tb_subscribesearch = (TitleBar) getView(R.id.title_bar);
        // The search field belongs to the title bar, not to this activity's own layout.
        et_subscribesearch = tb_subscribesearch.getTitleSearch();
        lv_subscribesearch = (CListView) getView(R.id.lv_subscribesearch);
        iv_subscribesearch_top = (ImageView) getView(R.id.iv_subscribesearch_top);

        ll_subscribesearch_hisword = (LinearLayout) getView(R.id.ll_subscribesearch_hisword);
        lv_subscribesearch_hisword = (ListView) getView(R.id.lv_subscribesearch_hisword);
        // Inflated with the list as parent only for layout parameters and not attached (false),
        // because addFooterView attaches it in bind.
        ll_subscribesearch_footview = getLayoutInflater().inflate(R.layout.footview_subscribesearch_hisword, lv_subscribesearch_hisword, false);
        tv_subscribesearch_empty = (TextView) ll_subscribesearch_footview.findViewById(R.id.tv_subscribesearch_empty);
    }

    @Override
    public void bind() {
        et_subscribesearch.setOnFocusChangeListener(onFocusChangeListener);
        et_subscribesearch.setOnKeyListener(onKeyListener);
        et_subscribesearch.addTextChangedListener(new SearchTextWatcher());
        lv_subscribesearch.setOnItemClickListener(onItemClickListener);
        lv_subscribesearch.setOnRefreshListener(onRefreshListener);
        lv_subscribesearch.setOnLoadListener(onLoadMoreListener);
        lv_subscribesearch.setOnCustomScrollListener(onCustomScrollListener);

        lv_subscribesearch_hisword.setOnItemClickListener(hisword_onItemClickListener);
        // The footer is added before rend calls setAdapter, which older platform versions require
        // for list footers.
        lv_subscribesearch_hisword.addFooterView(ll_subscribesearch_footview);

        iv_subscribesearch_top.setOnClickListener(onClickListener);
        tv_subscribesearch_empty.setOnClickListener(onClickListener);

        // Subscribe and cancel results are delivered as messages to this handler, so it must exist
        // before any of those tasks finishes.
        safeHandler = new ViewRenderCommonActivity.SafeHandler(_container_, handlerListener);
    }

    @Override
    public void rend() {
        tb_subscribesearch.setSearchVisibility(View.GONE, View.GONE);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        //自动弹出键盘
        imm.showSoftInput(et_subscribesearch, InputMethodManager.SHOW_FORCED);

        // May be null; the results adapter then leaves the subscribe button's visibility as the
        // layout sets it.
        m_user = mapp.getUser_2();

        m_HiswordList = new ArrayList<>();
        // One adapter serves both panel modes; only the row icon and the delete icon differ
        // between history words and suggestions.
        m_HiswordAdapter = new ZuvAdapter<String>(_context_, m_HiswordList, R.layout.activity_resource_search_item_for_autocomplete) {
            @Override
            public void convert(final ZuvViewHolder zuvViewHolder, String s) {
                // The icon follows the field text at bind time: a search icon while text is
                // present (suggestions), a history icon while the field is empty.
                zuvViewHolder.setImageResource(R.id.iv_img,
                        Integer.valueOf(StringUtils.NotEmpty(et_subscribesearch.getText().toString()) ?
                                R.mipmap.icon_res_search : R.mipmap.icon_res_search_history));

                zuvViewHolder.setText(R.id.tv_word, s);

                zuvViewHolder.setVisible(R.id.iv_del, isHistoryWord);
                zuvViewHolder.setOnClickListener(R.id.iv_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rewrites the stored string without this word, re-reads it, and hides the
                        // clear-all footer once nothing is left, e.g. after deleting the last
                        // remaining word.
                        removeHisWord(s);
                        final List<String> m_HisWords = getHisWords();
                        ll_subscribesearch_footview.setVisibility(m_HisWords.size() > 0 ? View.VISIBLE : View.GONE);
                        m_HiswordAdapter.replaceAll(m_HisWords);
                        m_HiswordAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        lv_subscribesearch_hisword.setAdapter(m_HiswordAdapter);

        m_list = new ArrayList<>();
        // Rows for search results; each row shows avatar, name, school, description, subscriber
        // count and a subscribe toggle.
        m_adapter = new ZuvAdapter<SubscribeAuthor>(_context_, m_list, R.layout.item_subscribeadd) {

            @Override
            public void convert(final ZuvViewHolder zuvViewHolder, final SubscribeAuthor m_t) {
                String slogo_url = "";
                // With an icon file the avatar loads from the image URL, using the default user
                // logo as both placeholder and error image; without one the default logo is set
                // directly.
                if (StringUtils.NotEmpty(m_t.getIconfile())) {
                    slogo_url = mapp.getImageURL(m_t.getIconfile(), 1);
                    zuvViewHolder.setImageResource((Activity) _container_, R.id.ci_subscribeadd_avatar,
                            (Object) slogo_url, R.mipmap.icon_logo_user_default, R.mipmap.icon_logo_user_default);
                } else {
                    zuvViewHolder.setImageResource((Activity) _container_, R.id.ci_subscribeadd_avatar, (Object) Integer.valueOf(R.mipmap.icon_logo_user_default));
                }
                zuvViewHolder.setText(R.id.tv_subscribeadd_authorname, m_t.getAuthorname());
                zuvViewHolder.setText(R.id.tv_subscribeadd_schoolname, m_t.getSchoolname());

                String description = StringUtils.NotEmpty(m_t.getDescription()) ? m_t.getDescription() : SubscribeSearchActivity.this.getResources().getString(com.valvifen.android.resource.R.string.subscribe_author_description_null);
                zuvViewHolder.setText(R.id.tv_subscribeadd_description, description);
                // Hides the subscribe button on the row for the signed-in user's own author id;
                // with no user the visibility is not touched.
                if (m_user != null)
                    zuvViewHolder.setVisible(R.id.tv_subscribeadd_subscribe, m_t.getAuthoruserid() != m_user.getUserId());
                // Background, label and text color all follow issubscribed, so the same button
                // reads as cancel for subscribed authors and as add otherwise.
                zuvViewHolder.setBackgroundResource(R.id.tv_subscribeadd_subscribe, (m_t.issubscribed() ? R.drawable.selector_subscribebutton_default : R.drawable.selector_subscribebutton_pressed));
                zuvViewHolder.setText(R.id.tv_subscribeadd_subscribe, SubscribeSearchActivity.this.getResources().getString(m_t.issubscribed() ? R.string.subscribe_cancel : R.string.subscribe_add));
                int color = ContextCompat.getColor(_context_, (m_t.issubscribed() ? R.color.subscribe_cancel_textcolor : R.color.subscribe_add_textcolor));
                zuvViewHolder.setTextColor(R.id.tv_subscribeadd_subscribe, color);
                zuvViewHolder.setOnClickListener(R.id.tv_subscribeadd_subscribe, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logged-out and anonymous users get the login prompt instead of a
                        // request; otherwise the current flag picks cancel or subscribe, and only
                        // subscribing also posts a stat event with the id as a string.
                        if (!mapp.isLogin() || mapp.isAnonyLogin()) {
                            UserLogonShow();
                        } else {
                            if (m_t.issubscribed()) {
                                logger.info("execute_cancelsubscribe");
                                execute_cancelsubscribe(m_t.getAuthoruserid());
                            } else {
                                logger.info("execute_subscribe");
                                execute_subscribe(m_t.getAuthoruserid());
                                postStatSubscribeEvent(m_t.getAuthoruserid()+"");
                            }
                        }
                    }
                });
                // The count comes from the search result and is not changed when the user
                // subscribes or cancels here.
                zuvViewHolder.setText(R.id.tv_subscribeadd_subcount, String.valueOf(m_t.getSubcount()));
            }
        };
        lv_subscribesearch.setAdapter(m_adapter);
    }

    @Override
    public void post() {

    }

    @Override
    public void _destroy() {
        // Cancels each stored task reference; a newer execute replaces the reference, so only the
        // latest task of each kind is cancelled.
        super._destroy();
        destory_searchSubscribeAuthorList();
        destory_getSubascribeKeywords();
        destory_subscribe();
        destory_cancelsubscribe();
        _destroy_logout();
    }

    @Override
    public void cancel_loaddata() {
        super.cancel_loaddata();
        destory_searchSubscribeAuthorList();
        destory_getSubascribeKeywords();
        destory_subscribe();
        destory_cancelsubscribe();
        _destroy_logout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back with a recorded change posts the two refresh events; the key is then passed on
        // for normal handling either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && subscribeChanged) {
            postEvent(new RefreshAuthorListEvent(true));
            postEvent(new RefreshSubscribeListEvent());
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Drives the word panel on every edit: an empty field reloads history words, while non-empty
     * text asks the server for suggestions.
     */
    class SearchTextWatcher implements TextWatcher {
        private String keyword;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Trimming makes a field of only spaces count as empty, so it shows history rather
            // than requesting suggestions.
            keyword = s.toString().trim();
            logger.info("keyword=" + keyword);
            if (!StringUtils.NotEmpty(keyword)) {
                m_HiswordList = getHisWords();
                setHistoryWordState(true);
                if (m_HiswordList != null && (isHistoryWord)) {
                    m_HiswordAdapter.replaceAll(m_HiswordList);
                    m_HiswordAdapter.notifyDataSetChanged();
                    ll_subscribesearch_footview.setVisibility(m_HiswordList.size() > 0 ? View.VISIBLE : View.GONE);
                }

            } else {
                // Leaves history mode before the request so rows bound meanwhile hide their delete
                // icon.
                setHistoryWordState(false);
                execute_getSubascribeKeywords(keyword);
            }
            // Search results hide this panel, so each edit shows it again.
            if (ll_subscribesearch_hisword.getVisibility() == View.GONE){
                ll_subscribesearch_hisword.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    /**
     * 历史搜索片段中一些控件的点击监听
     * 单击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_subscribesearch_top:
                    // Setting the stack flag on and then off changes it twice, making the list lay
                    // out again from its top; the button then hides until the next scroll shows
                    // it.
                    if (!lv_subscribesearch.isStackFromBottom()) {
                        lv_subscribesearch.setStackFromBottom(true);
                    }
                    lv_subscribesearch.setStackFromBottom(false);
                    iv_subscribesearch_top.setVisibility(View.GONE);
                    break;

                case R.id.tv_subscribesearch_empty:
                    // Empties the stored string, hides the footer, and refills the adapter from
                    // the now empty store.
                    removeAllHisword();
                    ll_subscribesearch_footview.setVisibility(View.GONE);
                    m_HiswordAdapter.replaceAll(getHisWords());
                    m_HiswordAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * 搜索结果列表的点击监听
     * 打开所选作者的详情页
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Items come from m_adapter, so each is a SubscribeAuthor; its name and id go to the
            // author screen as extras.
            Object obj = parent.getItemAtPosition(position);
            if (obj != null) {
                SubscribeAuthor author = (SubscribeAuthor) obj;
                Intent intent = new Intent(_context_, SubscribeAuthorActivity.class);
                intent.putExtra("authorname", author.getAuthorname());
                intent.putExtra("authoruserid", author.getAuthoruserid());
                startActivity(intent);
            }
        }
    };

    private AdapterView.OnItemClickListener hisword_onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clear-all footer row has no data item, so a tap on it gives null and is skipped
            // here; its own click listener handles it.
            Object obj = parent.getItemAtPosition(position);
            if (obj != null) {
                String keyword = (String) obj;
                // setText also fires SearchTextWatcher, which switches to suggestion mode and
                // starts a suggestion request before the search below starts.
                et_subscribesearch.setText(keyword);

                //根据关键字进行搜索
                pageNum = 0;
                execute_searchSubscribeAuthorList(pageNum, keyword, true);

                imm.hideSoftInputFromWindow(et_subscribesearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // Puts the cursor after the chosen word.
                Selection.setSelection(et_subscribesearch.getText(), keyword.length());
            }
        }
    };

    /**
     * 检测输入框焦点变化监听
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Reads the trimmed field text only when the raw text is non-empty, so edit_keyword
            // stays empty otherwise.
            String edit_keyword = "";
            if (StringUtils.NotEmpty(et_subscribesearch.getText().toString())) {
                edit_keyword = et_subscribesearch.getText().toString().trim();
            }

            // Gaining focus with an empty field lists history words; gaining focus with text hides
            // the footer and requests suggestions; losing focus only reaches the visibility step
            // below, which still shows the panel.
            if (hasFocus && !StringUtils.NotEmpty(edit_keyword)) {
                m_HiswordList = getHisWords();
                setHistoryWordState(true);
                if (m_HiswordList != null && (isHistoryWord)) {
                    m_HiswordAdapter.clear();
                    m_HiswordAdapter.addAll(m_HiswordList);
                    ll_subscribesearch_footview.setVisibility(m_HiswordAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
                }
            } else if (hasFocus && StringUtils.NotEmpty(edit_keyword)) {
                setHistoryWordState(false);
                ll_subscribesearch_footview.setVisibility(View.GONE);
                execute_getSubascribeKeywords(edit_keyword);
            }

            if (ll_subscribesearch_hisword.getVisibility() == View.GONE) {
                ll_subscribesearch_hisword.setVisibility(View.VISIBLE);
            }
        }
    };

    private void setHistoryWordState(boolean showstate) {
        isHistoryWord = showstate;
    }

    /**
     * 获取历史搜索记录
     *
     * @return List<String>  历史搜索列表
     */
    private List<String> getHisWords() {
        List<String> list = new ArrayList<>();
        // A missing key yields an empty list; String.split drops the trailing empty piece left by
        // the final comma, e.g. "art,music," gives [art, music].
        String hisWords = mapp.SharePrefLoad(SUBSCRIBESEARCH_HISTORYWORD, "");
        if (StringUtils.NotEmpty(hisWords.trim())) {
            String[] wordArr = hisWords.split(",");
            Collections.addAll(list, wordArr);
        }
        return list;
    }

    /**
     * 当用户进行搜索时，会插入新词条到历史搜索记录顶部
     *
     * @param hisword 要添加的搜索关键词
     */
    private void addHisWord(String hisword) {
        // A word already stored leaves the order unchanged; a new word goes first, e.g. adding "x"
        // to ten stored words gives eleven, and the cut below drops the oldest.
        List<String> list = getHisWords();
        if (!list.contains(hisword)) {
            list.add(0, hisword);
            StringBuilder sb = new StringBuilder();
            // 最多10个历史记录
            if (list.size() > 10) {
                // subList keeps the ten newest entries, index 0 to 9.
                list = list.subList(0, 10);
            }
            for (String mhisword : list) {
                sb.append(mhisword).append(",");
            }
            mapp.SharePrefSave(SUBSCRIBESEARCH_HISTORYWORD, sb.toString());
        }
    }

    /**
     * 删除指定历史搜索记录
     *
     * @param hisword 要删除的历史搜索记录
     */
    private void removeHisWord(String hisword) {
        // Removes the first equal entry if present, then always rewrites the whole string from the
        // remaining words.
        List<String> list = getHisWords();
        if (list.contains(hisword)) {
            list.remove(hisword);
        }
        StringBuilder stringBuffer = new StringBuilder();
        for (String str : list) {
            stringBuffer.append(str).append(",");
        }
        mapp.SharePrefSave(SUBSCRIBESEARCH_HISTORYWORD, stringBuffer.toString());

    }

    /**
     * 删除全部历史搜索记录
     */
    private void removeAllHisword() {
        mapp.SharePrefSave(SUBSCRIBESEARCH_HISTORYWORD, "");
    }

    /**
     * 刷新(onRefreshListener)、加载更多(onLoadMoreListener)数据监听
     * 刷新事件：清空原有内容后重建列表
     */
    private CListView.OnRefreshListener onRefreshListener = new CListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Refresh re-enables load-more and starts again from page 0, replacing the rows on
            // arrival.
            lv_subscribesearch.setCanLoadMore(true);
            pageNum = 0;
            String keyword = et_subscribesearch.getText().toString().trim();
            execute_searchSubscribeAuthorList(pageNum, keyword, true);
        }
    };

    /**
     * 加载更多数据事件：将查询到的内容连接到原有列表后
     */
    private CListView.OnLoadMoreListener onLoadMoreListener = new CListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Requests the page index that the last successful render computed, and appends the
            // result.
            String keyword = et_subscribesearch.getText().toString().trim();
            execute_searchSubscribeAuthorList(pageNum, keyword, false);
        }
    };

    /**
     * CListView滚动监听
     */
    private CListView.OnCustomScrollListener onCustomScrollListener = new CListView.OnCustomScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView pView, int pScrollState) {
            // The button shows only when the first row is off screen and at least one full page of
            // rows is loaded, e.g. not with 7 rows.
            if (lv_subscribesearch.getFirstVisiblePosition() == 0) {
                iv_subscribesearch_top.setVisibility(View.GONE);
            } else if (m_adapter.getCount() >= pageSize) {
                iv_subscribesearch_top.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * 搜索输入框键盘的回车键事件监听
     * 根据输入关键字进行搜索，结果呈现在页面的列表中
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // Returning true consumes Enter's key-down so the field does not handle it too. Other
            // keys pass through.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                //回车键事件
                logger.info("KeyEvent.KEYCODE_ENTER");
                // An empty keyword still runs a search; only a non-empty one sets history mode
                // first.
                String keyword = et_subscribesearch.getText().toString().trim();

                if (StringUtils.NotEmpty(keyword)) {
                    setHistoryWordState(true);
                }

                //根据关键字进行搜索
                pageNum = 0;
                // Passes refresh=true so the result replaces the current rows.
                execute_searchSubscribeAuthorList(pageNum, keyword, true);

                imm.hideSoftInputFromWindow(et_subscribesearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                Selection.setSelection(et_subscribesearch.getText(), keyword.length());

                // Only the key-down half of Enter searches, so one press searches once.
                return true;
            }
            return false;
        }
    };


    /**
     * One shared instance serves every search, so its fields always hold the arguments of the
     * latest call to execute_searchSubscribeAuthorList.
     */
    private Listener<SubscribeAuthorListResult> listener = new Listener<SubscribeAuthorListResult>() {

        private int pagenum;
        private String keyword;
        private boolean refresh;

        @Override
        public void preload(Object... params) throws ZuvException {
            // Expects exactly the page number, keyword and refresh flag that
            // execute_searchSubscribeAuthorList hands to execute; any other count throws with code
            // 16.
            if (params == null || params.length != 3) throw new ZuvException("参数错误.", 16);
            pagenum = (int) params[0];
            keyword = (String) params[1];
            refresh = (boolean)params[2];

            // The word is stored before the request, so even a search that finds nothing, or
            // fails, is remembered.
            addHisWord(keyword);
        }

        @Override
        public SubscribeAuthorListResult loading() throws ZuvException {
            // Sends keyword, pagenum and pagesize as a GET; a ZuvException from the call is
            // rethrown as is.
            final String _url_subscribeauthors = mapp.getApisURL("/pskb/subscribe/authors/search");
            Map<String, Object> _params = new TreeMap<>();
            _params.put("keyword",keyword);
            _params.put("pagenum", pagenum);
            _params.put("pagesize", pageSize);

            try {
                ProviderCaller<SubscribeAuthorListResult> caller = mapp.getCaller();
                return caller.get(_url_subscribeauthors, _params, SubscribeAuthorListResult.class);
            } catch (ZuvException e) {
                throw e;
            }
        }

        @Override
        public void render(SubscribeAuthorListResult result) {
            // The loading view is hidden here only when earlier results are on screen; otherwise
            // it stays until message() replaces it or the new result's rows hide it below.
            if (m_adapter.getCount() > 0) hide();

            // Ends the list's own refresh or load-more indicator, picked by the flag stored in
            // preload.
            if (refresh)
                lv_subscribesearch.onRefreshComplete();
            else
            lv_subscribesearch.onLoadMoreComplete();

            if (result != null) {
                // An invalid token logs the user out, a failed result shows its description, and a
                // successful one with no data or no items shows the no-data message.
                if (isTokenInvalid(result)) {
                    _execute_logout();
                } else if (!result.isSuccess()) {
                    toast(result.getDescription());
                } else {
                    if (result.getData() == null)
                    message(getString(R.string.subscribe_search_nodata));
                    else {
                        // This local m_list holds only the new page and hides the field of the
                        // same name.
                        ArrayList<SubscribeAuthor> m_list = ((SubscribeAuthorListData) result.getData()).getItems();
                        if (m_list == null) {
                            message(getString(R.string.subscribe_search_nodata));
                        } else {
                            if (m_list.size() == 0)
                                message(getString(R.string.subscribe_search_nodata));
                            else hide();

                            // Hides the word panel so the result list is visible.
                            ll_subscribesearch_hisword.setVisibility(View.GONE);

                            // A refresh replaces every row; a load-more appends after the rows
                            // already shown.
                            if (refresh) {
                                m_adapter.replaceAll(m_list);
                                m_adapter.notifyDataSetChanged();
                            } else {
                                m_adapter.addAll(m_list);
                                m_adapter.notifyDataSetChanged();
                            }
                            int listCount = m_adapter.getCount();
                            // Rounds the row count up to whole pages: 20 rows give 2, and 23 rows
                            // give 2 + 1 = 3, so the next load-more asks for page 2 or page 3.
                            pageNum = listCount % pageSize == 0 ? listCount / pageSize : listCount / pageSize + 1;

                            // A full page suggests more may follow: 10 new rows keep load-more on,
                            // while 7 turn it off.
                            lv_subscribesearch.setCanLoadMore(m_list.size() >= pageSize);
                            }
                    }
                }
            }
        }
    };


    /**
     * Fills the word panel with server suggestions for the typed keyword.
     */
    private Listener<SubscribeKeyWordListResult> hiswordlistener = new Listener<SubscribeKeyWordListResult>() {

        private String keyword = null;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 1) throw new ZuvException("参数错误.", 16);

            keyword = (String) params[0];
        }

        @Override
        public SubscribeKeyWordListResult loading() throws ZuvException {
            final String _url_subscribekeywordlist = mapp.getApisURL("/pskb/subscribe/authors/searchAssoc");
            Map<String, Object> _params = new TreeMap<>();
            _params.put("keyword",keyword);
            try {
                ProviderCaller<SubscribeKeyWordListResult> caller = mapp.getCaller();
                return caller.get(_url_subscribekeywordlist, _params, SubscribeKeyWordListResult.class);
            } catch (ZuvException e) {
                throw e;
            }
        }

        @Override
        public void render(SubscribeKeyWordListResult result) {
            if (result != null) {
                if (!result.isSuccess()) {
                    toast(result.getDescription());
                } else {
                    // Suggestions replace the panel rows and hide the clear-all footer; a result
                    // with no data leaves the panel as it was.
                    if(result.getData()!=null){
                        ll_subscribesearch_footview.setVisibility(View.GONE);
                        m_HiswordAdapter.replaceAll((List<String>)result.getData());
                        m_HiswordAdapter.notifyDataSetChanged();

                    }
                }
            }
        }
    };

    /**
     * Message codes for safeHandler: the first marks rows subscribed, the second marks them
     * unsubscribed.
     */
    private static final int SUBSCRIBE_SUCCESS = 0x0666;
    private static final int SUBSCRIBE_FAIL = 0x0888;

    /**
     * Runs through safeHandler and updates rows in the field m_list by author id, then redraws the
     * list and records the change for Back.
     */
    private ViewRenderHandlerListener handlerListener = new ViewRenderHandlerListener() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case SUBSCRIBE_SUCCESS:
                    logger.info("SUBSCRIBE_SUCCESS");
                    subscribeChanged=true;

                    // obtainMessage received the id boxed as a Long, so it is cast back and
                    // unboxed here.
                    long authoruserid = (Long) message.obj;
                    int size = m_list.size();
                    for (int i = 0; i < size; i++) {
                        if (m_list.get(i).getAuthoruserid() == authoruserid) {
                            m_list.get(i).setIssubscribed(true);
                        }
                    }
                    m_adapter.notifyDataSetChanged();
                    break;

                case SUBSCRIBE_FAIL:
                    logger.info("SUBSCRIBE_FAIL");
                    subscribeChanged=true;

                    // Posted only after a cancel request succeeds, so these rows become
                    // unsubscribed.
                    long m_authoruserid = (Long) message.obj;
                    int m_size = m_list.size();
                    for (int i = 0; i < m_size; i++) {
                        if (m_list.get(i).getAuthoruserid() == m_authoruserid) {
                            m_list.get(i).setIssubscribed(false);
                        }
                    }
                    m_adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Built fresh for each request so every task keeps its own author id.
     */
    private Listener<SubscribeResult> newSubscribeListener() {
        return new Listener<SubscribeResult>() {
        private long authoruserid;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 1) throw new ZuvException("参数错误.", 16);
            authoruserid = (long) params[0];
        }

        @Override
        public SubscribeResult loading() throws ZuvException {
            final String _url_subscribe = mapp.getApisURL("/pskb/subscribe/authors");
            Map<String, Object> _params = new TreeMap<>();
            // The id is sent as a one-element list in the JSON body of a POST.
            ArrayList<Long> authoruseridlist = new ArrayList<>();
            authoruseridlist.add(authoruserid);
            _params.put("authoruseridlist", authoruseridlist);
            try {
                ProviderCaller<SubscribeResult> caller = mapp.getCaller();
                return caller.post_json(_url_subscribe, _params, SubscribeResult.class);
            } catch (ZuvException e) {
                throw e;
            }
        }

        @Override
        public void render(SubscribeResult result) {
            if (result != null) {
                // UserLogonShow is called only when the token is invalid, and logout runs only if
                // it returns true.
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                } else if (!result.isSuccess()) {
                    toast(result.getDescription());
                } else {
                    if (result.getData() != null) {
                        ArrayList<SubscribeData.subscribeditem> subitem = ((SubscribeData) result.getData()).getItems();
                        // A success message is posted only when the returned items include this
                        // author's id.
                        for (SubscribeData.subscribeditem item : subitem) {
                            if (item.getAuthoruserid() == authoruserid) {
                                safeHandler.obtainMessage(SUBSCRIBE_SUCCESS, authoruserid).sendToTarget();
                            }
                        }
                    }
                }
            }
        }
        };
    }

    /**
     * Points the shared listener at the loading view before each run and keeps the task so it can
     * be cancelled later.
     */
    private void execute_searchSubscribeAuthorList(int pagenum, String keyword, boolean refresh) {
        listener.setMessageView(ld_subscribesearch);
        task_searchSubscribed = new ProviderConnector<>(_context_, listener).execute(pagenum, keyword,refresh);
    }

    /**
     * Each edit starts a new task and overwrites task_getKeyWords.
     */
    private void execute_getSubascribeKeywords(String keyword) {
        task_getKeyWords = new ProviderConnector<>(_context_, hiswordlistener).execute(keyword);
    }

    private void execute_subscribe(long authoruserid) {
        task_subscribe = new ProviderConnector<>(_context_, newSubscribeListener()).execute(authoruserid);
    }

    /**
     * cancel(true) may interrupt a running request; the debug line logs whether it was still
     * running.
     */
    protected void destory_searchSubscribeAuthorList() {
        if (task_searchSubscribed != null) {
            logger.debug("runing : {}", (task_searchSubscribed.getStatus() == AsyncTask.Status.RUNNING));
            task_searchSubscribed.cancel(true);
        }
    }

    protected void destory_getSubascribeKeywords() {
        if (task_getKeyWords != null) {
            logger.debug("runing : {}", (task_getKeyWords.getStatus() == AsyncTask.Status.RUNNING));
            task_getKeyWords.cancel(true);
        }
    }

    protected void destory_subscribe() {
        if (task_subscribe != null) {
            logger.debug("runing : {}", (task_subscribe.getStatus() == AsyncTask.Status.RUNNING));
            task_subscribe.cancel(true);
        }
    }

    /**
     * Latest task of each kind, kept only so the destroy methods can cancel it.
     */
    AsyncTask<Object, Void, SubscribeAuthorListResult> task_searchSubscribed;

    AsyncTask<Object, Void, SubscribeKeyWordListResult> task_getKeyWords;
    AsyncTask<Object, Void, SubscribeResult> task_subscribe;


    private ViewRenderCommonActivity.SafeHandler safeHandler;

    /**
     * Like newSubscribeListener, a new instance per request holds its own author id.
     */
    private Listener<Result> newCancelSubscribeListener() {
        return new Listener<Result>() {

        private long authoruserid;

        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 1) throw new ZuvException("参数错误.", 16);

            authoruserid =(long)params[0];
        }

        @Override
        public Result loading() throws ZuvException {
            // The author id goes into the path, and the call is a DELETE with no parameters.
            final String _url_suscribe = mapp.getApisURL("/pskb/subscribe/authors/" + authoruserid);
            Map<String, Object> _params = new TreeMap<>();
            ProviderCaller<Result> caller = mapp.getCaller();
            return caller.delete(_url_suscribe, _params, Result.class);
        }

        @Override
        public void render(Result result) {
            if (result != null) {
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                } else if (!result.isSuccess()) {
                    toast(result.getDescription());
                } else {
                    // Posts the unsubscribed code so the handler flips matching rows.
                    safeHandler.obtainMessage(SUBSCRIBE_FAIL,authoruserid).sendToTarget();
                }
            }
        }
        };
    }

    AsyncTask<Object, Void, Result> task_cancelsubscribe;

    //取消关注
    private void execute_cancelsubscribe(long authoruserid) {
        task_cancelsubscribe = new ProviderConnector<>(_context_, newCancelSubscribeListener()).execute(authoruserid);
    }

    protected void destory_cancelsubscribe() {
        if (task_cancelsubscribe != null) {
            logger.debug("runing : {}", (task_cancelsubscribe.getStatus() == AsyncTask.Status.RUNNING));
            task_cancelsubscribe.cancel(true);
        }
    }


    /**
     * 同步其他页面中作者订阅状态的变化，刷新搜索结果列表
     * @param refresh 订阅状态变化事件
     */
    public void onEventMainThread(RefreshAuthorListEvent refresh) {
        // An id of 0 is ignored; only rows whose flag differs from the event change, so
        // subscribeChanged is set only on a real change.
        if (refresh!=null && refresh.getAuthoruserid() != 0) {
            for (SubscribeAuthor author : m_list) {
                if (author.getAuthoruserid() == refresh.getAuthoruserid()
                        && author.issubscribed()!=refresh.isSubscribestate()) {
                        subscribeChanged=true;
                        author.setIssubscribed(refresh.isSubscribestate());
                        m_adapter.notifyDataSetChanged();
                    }
            }
        }
    }
}
