/*
 * Shows the authors that match a search keyword, with typeahead suggestions, pull-to-refresh,
 * paging and a subscribe toggle on each row. The keyword arrives in the intent; prev stores it,
 * find and bind wire the views, rend fills the box and builds both adapters, and post loads page
 * 0. Each author search runs through a ProviderConnector with a new listener that sends the
 * request in loading and merges the returned page into the list in render. Subscribe and cancel
 * requests report back through safeHandler, whose messages flip the issubscribed flag on matching
 * rows in contacts_list. pageNum, contacts_list and searchid are shared by every request and event
 * handler here.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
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

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.CloseCResourceSearchActivityEvent;
import com.valvifen.android.resource.event.RefreshAuthorListEvent;
import com.valvifen.android.resource.event.StatEvent;
import com.valvifen.android.resource.event.UserLogoffedEvent;
import com.valvifen.android.resource.event.UserLogonedEvent;
import com.valvifen.android.resource.persist.SearchKeyWord;
import com.valvifen.android.resource.persist.SubscribeAuthor;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CResourceSearchAuthorResultActivity extends
        CBaseCommonActivity {

    private final static Logger logger = LoggerFactory
            .getLogger(CResourceSearchAuthorResultActivity.class);

    private TitleBar tb_asearch;
    private CEditText et_asearch;
    private ListView lv_asearch_words;
    private CListView lv_asearch_author;
    private ImageView iv_asearch_top;

    /**
     * Keyword taken from the intent; it fills the search box in rend and drives the first search
     * in loadData. It is null when the extra is absent.
     */
    private String word;

    private InputMethodManager imm;

    private CMessageView mv_asearch;

    private ZuvAdapter<SearchKeyWord> words_adapter;
    private ZuvAdapter<SubscribeAuthor> contacts_adapter;
    private ArrayList<SubscribeAuthor> contacts_list;

    /**
     * Page to request next. Every fresh search resets it to 0, and each successful render
     * recomputes it from the number of rows in the adapter.
     */
    private int pageNum = 0;
    /**
     * Sent as pagesize on every author request and also used to compute pageNum and to decide
     * whether more pages can load.
     */
    private int pageSize = 8;
    /**
     * Read once in rend. While it is 0, rows leave the subscribe button's visibility as it was.
     */
    private long userId = 0;
    private TextView tv_asearch_num;
    /**
     * Search id from the latest author result that carried data; on_page_remain reports it, and it
     * stays 0 until such a result arrives.
     */
    private long searchid = 0;

    /**
     * Handles to the latest tasks, kept so the destory_ methods can cancel them; each new execute
     * overwrites the previous handle.
     */
    AsyncTask<Object, Void, SubscribeKeyWordListResult> task_getKeyWords;
    AsyncTask<Object, Void, SubscribeAuthorListResult> task_getSubscribeAuthorList;
    AsyncTask<Object, Void, SubscribeResult> task_subscribe;
    AsyncTask<Object, Void, Result> task_cancelsubscribe;

    /**
     * Receives the subscribe outcomes posted by the subscribe and cancel listeners; it is created
     * in bind, before any row can start a request.
     */
    private ViewRenderCommonActivity.SafeHandler safeHandler;
    /**
     * Message codes read by handlerListener: SUBSCRIBE_SUCCESS marks the author as subscribed, and
     * SUBSCRIBE_FAIL, which is sent after a successful cancel, clears the flag.
     */
    private static final int SUBSCRIBE_SUCCESS = 0x666;
    private static final int SUBSCRIBE_FAIL = 0x888;

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        // Kept for render, which hides the soft keyboard after a successful search.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getIntent() != null) {
            word = getIntent().getStringExtra("res_search_key");
        }
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_resource_search_author;
    }

    @Override
    public void find() {


        tb_asearch = (TitleBar) getView(R.id.tb_asearch);
        // The search box belongs to the title bar and is not looked up from this layout.
        et_asearch = tb_asearch.getTitleSearch();
        tv_asearch_num = (TextView) getView(R.id.tv_result_num);
        lv_asearch_author = (CListView) getView(R.id.lv_asearch_author);
        lv_asearch_words = (ListView) getView(R.id.lv_asearch_words);
        iv_asearch_top = (ImageView) getView(R.id.iv_asearch_top);

        // Loading and message view; each author-list listener gets it through setMessageView.
        mv_asearch = (CMessageView) getView(R.id.loading);
    }

    @Override
    public void bind() {
        lv_asearch_author.setOnItemClickListener(author_onItemClickListener);
        lv_asearch_words.setOnItemClickListener(word_onItemClickListener);

        lv_asearch_author.setOnRefreshListener(onRefreshListener);
        lv_asearch_author.setOnLoadListener(onLoadMoreListener);
        iv_asearch_top.setOnClickListener(onClickListener);
        et_asearch.setOnKeyListener(onKeyListener);

        safeHandler = new ViewRenderCommonActivity.SafeHandler(_container_, handlerListener);
    }

    /**
     * 搜索框
     */

    @Override
    public void rend() {

        // The text is set before the watcher is added, so the initial keyword neither fetches
        // suggestions nor, when empty, triggers the watcher's finish path.
        et_asearch.setText(word);
        et_asearch.addTextChangedListener(new WordsTextWatcher());
        tb_asearch.setSearchVisibility(View.GONE, View.GONE);

        userId = mapp.getUserId_2();

        // Starts with no data; hiswordlistener fills it with suggestions.
        words_adapter = new ZuvAdapter<SearchKeyWord>(
                _context_, null,
                R.layout.activity_resource_search_item_for_autocomplete) {
            @Override
            public void convert(ZuvViewHolder holder,
                                final SearchKeyWord searchKeyWord) {
                // Every suggestion row gets the same search icon, and the delete icon is always
                // hidden.
                holder.setImageResource(((Activity) _container_), R.id.iv_img,
                        R.mipmap.icon_res_search);
                holder.setText(R.id.tv_word, searchKeyWord.getKwname());
                holder.setVisible(R.id.iv_del, false);
            }
        };
        lv_asearch_words.setAdapter(words_adapter);

        contacts_list = new ArrayList<>();
        // Built over contacts_list, the list that handlerListener and the RefreshAuthorListEvent
        // handler walk when flipping subscribe flags.
        contacts_adapter = new ZuvAdapter<SubscribeAuthor>(
                _context_, contacts_list, R.layout.item_resource_search_contacts) {

            @Override
            public void convert(final ZuvViewHolder zuvViewHolder, final SubscribeAuthor subscribeAuthor) {

                // An avatar with an icon file loads through Glide with the default user image as
                // placeholder and error image; without an icon file the default image is set
                // directly.
                if (StringUtils.NotEmpty(subscribeAuthor.getIconfile())) {
                    CircleImageView imageView = (CircleImageView) zuvViewHolder.getView(R.id.ci_subscribeadd_avatar);
                    Glide.with(((Activity) _container_))
                            .load(mapp.getImageURL(subscribeAuthor.getIconfile(), 1))
                            .placeholder(R.mipmap.icon_logo_user_default)//设置占位图
                            .error(R.mipmap.icon_logo_user_default)//设置错误图
                            .dontAnimate()
                            .into(imageView);
                } else {
                    zuvViewHolder.setImageResource(((Activity) _container_), R.id.ci_subscribeadd_avatar, R.mipmap.icon_logo_user_default);
                }
                zuvViewHolder.setOnClickListener(R.id.ci_subscribeadd_avatar, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the avatar opens the author's home page like a row click does,
                        // but posts no stat event.
                        UserHomePageShow(subscribeAuthor.getAuthoruserid(), true);


                    }
                });
                zuvViewHolder.setText(R.id.tv_subscribeadd_authorname, subscribeAuthor.getAuthorname());
                zuvViewHolder.setText(R.id.tv_subscribeadd_schoolname, subscribeAuthor.getSchoolname());

                String description;
                if (StringUtils.NotEmpty(subscribeAuthor.getDescription())) {
                    description = subscribeAuthor.getDescription();
                } else {
                    // Authors without a description show a fixed string resource.
                    description = getResources().getString(R.string.subscribe_author_description_null);
                }
                zuvViewHolder.setText(R.id.tv_subscribeadd_description, description);

                // The logged-in user's own row hides the subscribe button, because the author id
                // equals userId.
                if (userId != 0) {

                    zuvViewHolder.setVisible(R.id.tv_subscribeadd_subscribe,
                            subscribeAuthor.getAuthoruserid() == userId ? false : true);

                }
                // Background, label and text colour all come from issubscribed, so flipping the
                // flag and notifying the adapter redraws the button in its other state.
                zuvViewHolder.setBackgroundResource(
                        R.id.tv_subscribeadd_subscribe,
                        subscribeAuthor.issubscribed() ? R.drawable.selector_subscribebutton_default : R.drawable.selector_subscribebutton_pressed);

                zuvViewHolder.setText(R.id.tv_subscribeadd_subscribe,
                        getResources().getString(
                                subscribeAuthor.issubscribed() ? R.string.subscribe_cancel : R.string.subscribe_add));

                int color = ContextCompat.getColor(_context_,
                        subscribeAuthor.issubscribed() ? R.color.subscribe_cancel_textcolor : R.color.subscribe_add_textcolor);
                zuvViewHolder.setTextColor(R.id.tv_subscribeadd_subscribe, color);


                zuvViewHolder.setOnClickListener(R.id.tv_subscribeadd_subscribe, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only a logged-in, non-anonymous user can subscribe or cancel; anyone
                        // else is sent to the logon screen.
                        if (mapp.isLogin() && !mapp.isAnonyLogin()) {
                            if (subscribeAuthor.issubscribed()) {
                                execute_cancelsubscribe(subscribeAuthor.getAuthoruserid());
                            } else {
                                execute_subscribe(subscribeAuthor.getAuthoruserid());
                                // The stat is posted only for subscribe, right after the request
                                // starts and before the server answers.
                                postStatSubscribeEvent(subscribeAuthor.getAuthoruserid() + "");
                            }
                        } else {
                            UserLogonShow();
                        }
                    }
                });

                // The subscriber count is shown as received; subscribing or cancelling does not
                // change it here.
                zuvViewHolder.setText(R.id.tv_subscribeadd_subcount, String.valueOf(subscribeAuthor.getSubcount()));
            }
        };
        lv_asearch_author.setAdapter(contacts_adapter);

    }

    @Override
    public void post() {
        loadData();
    }

    @Override
    public void _destroy() {
        // Cancels the author-list and suggestion tasks when the screen is destroyed.
        super._destroy();
        destory_getSubscribeAuthorList();
        destory_getSubascribeKeywords();
    }

    @Override
    public void cancel_loaddata() {
        super.cancel_loaddata();
        destory_getSubscribeAuthorList();
        destory_getSubascribeKeywords();
    }

    /**
     * 页面停留的时间
     */
    @Override
    protected void on_page_remain(long time) {
        // Stay-time stat for this page; it carries the searchid of the latest result, or 0 if none
        // has arrived.
        StatEvent staEvent = new StatEvent();
        staEvent.setStatid(3);
        staEvent.setPageid(16);
        staEvent.setSearchid(searchid);
        staEvent.setStaytime(time);
        postEvent(staEvent);
        Log.i("statEvent", "[statEvent]:" + staEvent.toString());
    }

    /**
     * 回到顶部的点击事件
     */

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_asearch_top:
                    // The list switches to bottom stacking and straight back, which makes it lay
                    // out again from its first item; the top button is then hidden.
                    if (!lv_asearch_author.isStackFromBottom()) {
                        lv_asearch_author.setStackFromBottom(true);
                    }
                    lv_asearch_author.setStackFromBottom(false);
                    iv_asearch_top.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down half of Enter clears the suggestions and restarts the author search
            // from page 0, so typing searches nothing and one press searches once.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                words_adapter.clear();
                words_adapter.notifyDataSetChanged();
                lv_asearch_words.setVisibility(View.GONE);
                pageNum = 0;
                execute_getSubscribeAuthorList(pageNum, et_asearch.getText().toString(), true, true);
                // Enter is consumed, so the box gets no newline to search for.
                return true;
            }
            // Returning false leaves other keys unconsumed, so the edit box still handles them
            // normally.
            return false;
        }
    };

    /**
     * ListView的监听事件
     */

    private AdapterView.OnItemClickListener author_onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Positions without an item are ignored.
            Object obj = parent.getItemAtPosition(position);
            if (obj != null) {
                SubscribeAuthor author = (SubscribeAuthor) obj;
                UserHomePageShow(author.getAuthoruserid(), true);

                // Stat for the author tap, with the author's user id as the resource id.
                StatEvent staEvent = new StatEvent();
                staEvent.setStatid(5);
                staEvent.setPageid(16);
                staEvent.setRestype(16);
                staEvent.setResid(author.getAuthoruserid());
                postEvent(staEvent);
                Log.i("statEvent", "[statEvent]:" + staEvent.toString());
            }
        }
    };

    private AdapterView.OnItemClickListener word_onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object obj = parent.getItemAtPosition(position);
            if (obj != null) {
                SearchKeyWord followItem = (SearchKeyWord) obj;
                // Setting the text fires the watcher, which shows the suggestion list and may
                // start a fetch, so the list is cleared and hidden afterwards, not before.
                et_asearch.setText(followItem.getKwname());

                words_adapter.clear();
                words_adapter.notifyDataSetChanged();

                lv_asearch_words.setVisibility(View.GONE);

                pageNum = 0;
                // A picked suggestion starts a new search from page 0 with the list refreshed and
                // the keyboard hidden.
                execute_getSubscribeAuthorList(pageNum, et_asearch.getText().toString(), true, true);
            }
        }

    };

    private CListView.OnRefreshListener onRefreshListener = new CListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Load-more is enabled again, because the last page of the previous search may have
            // turned it off.
            lv_asearch_author.setCanLoadMore(true);
            pageNum = 0;
            execute_getSubscribeAuthorList(pageNum, et_asearch.getText().toString().trim(), true, true);
        }
    };

    private CListView.OnLoadMoreListener onLoadMoreListener = new CListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Asks for pageNum as the last render computed it; refresh false makes render append
            // the page and end the load-more indicator.
            execute_getSubscribeAuthorList(pageNum, et_asearch.getText().toString().trim(), false, true);
        }
    };


    private ViewRenderHandlerListener handlerListener = new ViewRenderHandlerListener() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SUBSCRIBE_SUCCESS: {
                    logger.info("SUBSCRIBE_SUCCESS");
                    // msg.obj holds the boxed id that the listener passed, and the cast unboxes
                    // it. Every row with that id is updated, so duplicate rows stay consistent.
                    long authoruserid = (long) msg.obj;
                    int size = contacts_list.size();

                    for (int i = 0; i < size; i++) {
                        if (contacts_list.get(i).getAuthoruserid() == authoruserid) {
                            contacts_list.get(i).setIssubscribed(true);
                        }
                    }

                    contacts_adapter.notifyDataSetChanged();
                    break;
                }
                case SUBSCRIBE_FAIL: {
                    logger.info("SUBSCRIBE_FAIL");
                    // Sent after a successful cancel, so the matching rows lose their subscribed
                    // flag.
                    long authoruserid = (long) msg.obj;
                    int size = contacts_list.size();

                    for (int i = 0; i < size; i++) {
                        if (contacts_list.get(i).getAuthoruserid() == authoruserid) {
                            contacts_list.get(i).setIssubscribed(false);
                        }
                    }

                    contacts_adapter.notifyDataSetChanged();
                    break;
                }

            }
        }
    };

    /**
     * 加载网络数据的方法
     */

    private void loadData() {

        // The first load searches the intent keyword, not the box text.
        pageNum = 0;
        execute_getSubscribeAuthorList(pageNum, word, true, true);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back posts a close event for the search flow, finishes this screen and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            postEvent(new CloseCResourceSearchActivityEvent());
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * EditText的输入事件
     */

    class WordsTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String s_keyword = s.toString();

            logger.debug("keyword=" + s_keyword);

            // Emptying the box ends this screen with result code -1, which is Activity.RESULT_OK,
            // after clearing the suggestions.
            if (StringUtils.IsEmpty(s_keyword)) {
                words_adapter.clear();
                words_adapter.notifyDataSetChanged();
                CResourceSearchAuthorResultActivity.this.setResult(-1);
                CResourceSearchAuthorResultActivity.this.finish();

            } else {
                // Any other text shows the suggestion list and asks for suggestions. The request
                // is skipped while one is still running, so text typed during a fetch does not get
                // its own request.
                lv_asearch_words.setVisibility(View.VISIBLE);
                execute_getSubascribeKeywords(s_keyword);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Gate for suggestion fetches: execute_getSubascribeKeywords sets it false and
     * hiswordlistener.render sets it back to true.
     */
    private boolean is_load_words_finish = true;
    private Listener<SubscribeKeyWordListResult> hiswordlistener = new Listener<SubscribeKeyWordListResult>() {

        // One listener serves every suggestion request; preload stores the keyword here for
        // loading to send.
        private String keyword = null;

        @Override
        public void preload(Object... params) throws ZuvException {
            // Exactly one parameter, the keyword, is expected, matching the single argument that
            // execute_getSubascribeKeywords passes.
            if (params == null || params.length != 1) {
                throw new ZuvException("参数错误.", 16);
            }

            this.keyword = ((String) params[0]);
        }

        @Override
        public SubscribeKeyWordListResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/pskb/subscribe/authors/searchAssoc");

            // A TreeMap keeps the request parameters ordered by key.
            Map<String, Object> _params = new TreeMap<String, Object>(); // 参数列表
            _params.put("keyword", this.keyword); // word


            ProviderCaller<SubscribeKeyWordListResult> caller = mapp.getCaller();

            return caller.get(_url, _params, SubscribeKeyWordListResult.class);
        }

        @Override
        public void render(SubscribeKeyWordListResult result) {
            // The gate reopens first, so a failed or empty response still lets the next keystroke
            // fetch.
            is_load_words_finish = true;

            if (result != null) {
                if (!result.isSuccess()) {

                    toast(result.getDescription());

                } else {
                    if (result.getData() != null) {


                        // The data is taken to be a list of suggestion strings.
                        ArrayList<String> word_list = (ArrayList<String>) result.getData();
                        // An empty list leaves the previous suggestions on screen; a non-empty one
                        // replaces them.
                        if (word_list.size() > 0) {
                            words_adapter.clear();

                            for (String str : word_list) {
                                // Each string is wrapped in a SearchKeyWord with zeros for the
                                // other two arguments; only getKwname is shown.
                                words_adapter.add(new SearchKeyWord(0, str, 0));
                            }
                            words_adapter.notifyDataSetChanged();
                        }

                    }
                }
            }
        }
    };

    private void execute_getSubascribeKeywords(String keyword) {

        if (is_load_words_finish) {

            is_load_words_finish = false;

            // The handle is kept so destory_getSubascribeKeywords can cancel it.
            task_getKeyWords = new ProviderConnector<>(_context_,
                    hiswordlistener).execute(keyword);
        }
    }

    protected void destory_getSubascribeKeywords() {
        if (task_getKeyWords != null) {
            logger.debug("runing : "
                    + (task_getKeyWords.getStatus() == AsyncTask.Status.RUNNING));
            task_getKeyWords.cancel(true);
        }
    }

    /**
     * Builds a new listener for each author search; its fields hold that request's arguments from
     * preload until render.
     */
    private Listener<SubscribeAuthorListResult> newListener() {
        return new Listener<SubscribeAuthorListResult>() {

        private int _pagenum;
        private String _keyword;
        private boolean _refresh;
        private boolean _hideKeyboard;

        @Override
        public void preload(Object... params) throws ZuvException {

            // The four parameters come in the order that execute_getSubscribeAuthorList passes
            // them: page number, keyword, refresh flag, hide-keyboard flag.
            if (params == null || params.length != 4) {
                throw new ZuvException("参数错误.", 16);
            }
            _pagenum = (Integer) params[0];
            _keyword = (String) params[1];
            _refresh = (Boolean) params[2];
            _hideKeyboard = (Boolean) params[3];
        }

        @Override
        public SubscribeAuthorListResult loading() throws ZuvException {

            String _url = mapp.getApisURL("/pskb/subscribe/authors/search");

            Map<String, Object> _params = new TreeMap<String, Object>(); // 参数列表
            _params.put("keyword", _keyword); // keword
            _params.put("pagenum", _pagenum); // 起始页码，从0开始
            // The page size comes from the field, not from the request parameters.
            _params.put("pagesize", pageSize); // 每页大小

            ProviderCaller<SubscribeAuthorListResult> caller = mapp.getCaller();
            return caller.get(_url, _params, SubscribeAuthorListResult.class);
        }

        @Override
        public void render(SubscribeAuthorListResult result) {
            // hide() runs only when the adapter already holds rows, before the new result is
            // applied.
            if (contacts_adapter.getCount() > 0) {
                hide();
            }
            // Ends whichever indicator started this request: refresh for a new search, load-more
            // for a further page.
            if (_refresh) {
                lv_asearch_author.onRefreshComplete();
            } else {
                lv_asearch_author.onLoadMoreComplete();
            }


            if (result != null) {
                // An invalid token logs the user out, and the result is not shown.
                if (isTokenInvalid(result)) {
                    _execute_logout();
                } else {
                    if (!result.isSuccess()) {

                        toast(result.getDescription());

                    } else {

                        // Missing data shows the no-data message only on page 0; a later page with
                        // no data changes nothing.
                        if (result.getData() == null) {

                            if (_pagenum == 0) {
                                message(getString(R.string.subscribe_add_nodata), R.mipmap.icon_emptyview_null);
                            }

                        } else {

                            int num = result.getData().getTotalcnt();
                            searchid = result.getData().getSearchid();
                            tv_asearch_num.setText(num == 0 ? "0" : String.valueOf(num));

                            ArrayList<SubscribeAuthor> m_list = ((SubscribeAuthorListData) result
                                    .getData()).getItems();
                            // A refresh replaces all rows; a further page is appended to them.
                            if (_refresh) {
                                contacts_adapter.replaceAll(m_list);
                                contacts_adapter.notifyDataSetChanged();
                            } else {
                                contacts_adapter.addAll(m_list);
                                contacts_adapter.notifyDataSetChanged();
                            }
                            int listCount = contacts_adapter.getCount();

                            // Rounds the row count up to whole pages. For example, 16 rows give
                            // pageNum 2 and 13 rows also give 2, so the next load-more asks for
                            // page 2.
                            pageNum = listCount % pageSize == 0 ? listCount / pageSize : listCount / pageSize + 1;


                            // The keyboard is hidden only after a result with data.
                            if (_hideKeyboard) {
                                imm.hideSoftInputFromWindow(
                                        et_asearch.getWindowToken(), 0);
                            }
                            // An empty first page shows the not-found message. Otherwise load-more
                            // stays on only if this page was full: 8 items keep it on, 5 turn it
                            // off.
                            if (_pagenum == 0 && contacts_adapter.getCount() == 0) {
                                message("没有找到相关作者", R.mipmap.icon_emptyview_null);
                            } else {
                                lv_asearch_author.setCanLoadMore(m_list.size()
                                        >= pageSize);

                            }
                        }
                    }
                }
            }
        }

        };
    }

    private void execute_getSubscribeAuthorList(int pagenum, String keyword, boolean refresh, boolean hidekeyboard) {

        // Each request gets its own listener, so a page still loading renders with its own page
        // and refresh flags when a refresh or new search starts before it comes back.
        Listener<SubscribeAuthorListResult> listener = newListener();
        // Each request's listener reports loading and messages through the shared message view.
        listener.setMessageView(mv_asearch);
        task_getSubscribeAuthorList = new ProviderConnector<SubscribeAuthorListResult>(_context_,
                listener).execute(pagenum, keyword, refresh, hidekeyboard);
    }

    protected void destory_getSubscribeAuthorList() {
        if (task_getSubscribeAuthorList != null) {
            logger.debug("runing : "
                    + (task_getSubscribeAuthorList.getStatus() == AsyncTask.Status.RUNNING));
            task_getSubscribeAuthorList.cancel(true);
        }
    }

    /**
     * Builds a listener for one subscribe request; preload stores the author id for loading and
     * render.
     */
    private Listener<SubscribeResult> newSubscribeListener() {
        return new Listener<SubscribeResult>() {

        private long authoruserid;

        @Override
        public void preload(Object... params) throws ZuvException {

            if (params == null || params.length != 1) {
                throw new ZuvException("参数错误.", 16);
            }
            authoruserid = (Long) params[0];
        }

        @Override
        public SubscribeResult loading() throws ZuvException {

            String _url = mapp.getApisURL("/pskb/subscribe/authors");

            Map<String, Object> _params = new TreeMap<String, Object>(); // 参数列表

            // The one author id is sent as a single-entry list in a JSON POST.
            ArrayList<Long> authoruseridlist = new ArrayList<Long>();
            authoruseridlist.add(authoruserid);

            _params.put("authoruseridlist", authoruseridlist); // user

            ProviderCaller<SubscribeResult> caller = mapp.getCaller();

            return caller.post_json(_url, _params, SubscribeResult.class);
        }

        @Override
        public void render(SubscribeResult result) {
            if (result != null) {

                // UserLogonShow runs only when the token is invalid, and logout follows only if it
                // returns true; if it returns false, the failure check below still runs.
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                } else if (!result.isSuccess()) {
                    toast(result.getDescription());
                } else {
                    if (result.getData() != null) {

                        ArrayList<SubscribeData.subscribeditem> subitem = ((SubscribeData) result.getData())
                                .getItems();
                        // The row changes only when the response lists the requested author, so a
                        // response without that id leaves the button as it is.
                        for (SubscribeData.subscribeditem items : subitem) {
                            if (items.getAuthoruserid() == authoruserid) {

                                // The row update runs in handlerListener through a
                                // SUBSCRIBE_SUCCESS message carrying the boxed author id.
                                safeHandler.obtainMessage(SUBSCRIBE_SUCCESS,
                                        authoruserid).sendToTarget();

                            }
                        }

                    }
                }
            }
        }

        };
    }

    private void execute_subscribe(long authoruserid) {

        task_subscribe = new ProviderConnector<>(_context_,
                newSubscribeListener()).execute(authoruserid);

    }

    /**
     * Cancels the latest subscribe task, if one was started.
     */
    protected void destory_subscribe() {
        if (task_subscribe != null) {
            logger.debug("runing : "
                    + (task_subscribe.getStatus() == AsyncTask.Status.RUNNING));
            task_subscribe.cancel(true);
        }
    }

    /**
     * Builds a listener for one cancel request; the author id from preload builds the URL and tags
     * the reply message.
     */
    private Listener<Result> newCancelSubscribeListener() {
        return new Listener<Result>() {

        private long authoruserid;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 1) {
                throw new ZuvException("参数错误.", 16);
            }
            authoruserid = (Long) params[0];
        }

        @Override
        public Result loading() throws ZuvException {

            // The author id goes into the path, and the DELETE request has no parameters.
            String _url = mapp.getApisURL("/pskb/subscribe/authors/" + authoruserid);

            Map<String, Object> _params = new TreeMap<String, Object>(); // 参数列表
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
                    // Success clears the flag through the SUBSCRIBE_FAIL message.
                    safeHandler.obtainMessage(SUBSCRIBE_FAIL, authoruserid).sendToTarget();

                }
            }
        }

        };
    }

    private void execute_cancelsubscribe(long authoruserid) {

        task_cancelsubscribe = new ProviderConnector<Result>(_context_,
                newCancelSubscribeListener()).execute(authoruserid);
    }

    /**
     * Cancels the latest cancel-subscribe task, if one was started.
     */
    protected void destory_cancelsubscribe() {
        if (task_cancelsubscribe != null) {
            logger.debug("runing : "
                    + (task_cancelsubscribe.getStatus() == AsyncTask.Status.RUNNING));
            task_cancelsubscribe.cancel(true);
        }
    }

    /**
     * A full refresh reloads page 0 from the trimmed box text. Otherwise only rows whose id
     * matches and whose flag differs are updated; an id of 0 changes nothing, and the adapter is
     * notified once for each changed row.
     */
    public void onEventMainThread(RefreshAuthorListEvent event) {
        if (event != null) {

            if (event.isAllrefresh()) {
                pageNum = 0;
                execute_getSubscribeAuthorList(pageNum, et_asearch.getText().toString().trim(), true, true);
            } else {
                if (event.getAuthoruserid() != 0) {
                    for (SubscribeAuthor author : contacts_list) {
                        if (author.getAuthoruserid() == event.getAuthoruserid() && author.issubscribed() != event.isSubscribestate()) {
                            author.setIssubscribed(event.isSubscribestate());
                            contacts_adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

        }
    }


    /**
     * Logging on reloads page 0 from the trimmed box text.
     */
    @Override
    public void onEventMainThread(UserLogonedEvent event) {
        if (event != null) {
            pageNum = 0;
            execute_getSubscribeAuthorList(pageNum, et_asearch.getText().toString().trim(), true, true);
        }
    }

    /**
     * Logging off reloads page 0 in the same way as logging on.
     */
    @Override
    public void onEventMainThread(UserLogoffedEvent event) {
        if (event != null) {
            pageNum = 0;
            execute_getSubscribeAuthorList(pageNum, et_asearch.getText().toString().trim(), true, true);
        }
    }

}
