/*
 * Runs a search screen with three tabs (resources, reels and authors) chosen by a radio group
 * under a title-bar search box. The resource and reels tabs show a grid of hot keywords and a
 * history list kept in shared preferences under a key for each tab. The author tab pages through
 * authors who can be subscribed to. Typing fetches suggestions into a separate list; picking a
 * word or pressing Enter either records it in history and opens the result screen, or, on the
 * author tab, opens the author result screen. Each network call is a ProviderConnector task built
 * from a Listener, kept in a field so _destroy and cancel_loaddata can cancel it. selectedTabIndex
 * must be set before history keys or search types are derived, because getSaveTypeString and
 * getSearchType read it.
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
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.ViewRenderFragmentActivity;
import cc.zuv.android.ui.ViewRenderHandlerListener;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.android.ui.view.FixedGridView;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.CloseCResourceSearchActivityEvent;
import com.valvifen.android.resource.event.RefreshAuthorListEvent;
import com.valvifen.android.resource.event.UserLogoffedEvent;
import com.valvifen.android.resource.event.UserLogonedEvent;
import com.valvifen.android.resource.persist.SearchFeedbackItem;
import com.valvifen.android.resource.persist.SearchKeyWord;
import com.valvifen.android.resource.persist.SubscribeAuthor;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.SubscribeData;
import com.valvifen.android.resource.ui.result.SearchFeedbackResult;
import com.valvifen.android.resource.ui.result.SearchKeyWordsResult;
import com.valvifen.android.resource.ui.result.SubscribeAuthorListResult;
import com.valvifen.android.resource.ui.result.SubscribeKeyWordListResult;
import com.valvifen.android.resource.ui.result.SubscribeResult;
import com.valvifen.android.resource.ui.view.CEditText;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.widget.clistview.CListView;
import com.valvifen.android.widget.radiogroup.CustomRadioGroup;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hooks prev, find, rend, bind and post depend on each other: bind uses views from find and
 * adapters from rend, and post's loads need the adapters and history list that rend creates.
 */
public class CResourceSearchActivity extends CBaseFragmentActivity {
    private static final Logger logger = LoggerFactory.getLogger(CResourceSearchActivity.class);

    /**
     * One request code is shared by the resource result screen and the author result screen, so
     * onActivityResult clears the search box when either returns RESULT_OK.
     */
    private static final int REQUEST_CODE = 333;

    private InputMethodManager imm;
    /**
     * catid, filter and gradeid come from the launching intent in prev and are forwarded unchanged
     * to the result screen by toResult; catid and gradeid default to 0 when the extras are absent.
     */
    private long catid;
    private String filter;
    private int gradeid;

    /**
     * Tab indices stored in selectedTabIndex; checks elsewhere that compare against the literal 2
     * match TAB_CON.
     */
    private static final int TAB_RES = 0;
    private static final int TAB_REL = 1;
    private static final int TAB_CON = 2;

    /**
     * Caps the history at 10 words, both when it is read back in execute_history_words and when it
     * is written in toResult.
     */
    public static final int LIMIT_HIS_WORDS_NUM = 10;
	/**
	 * The hot grid always ends up with exactly 9 cells once the server returns at least one word:
	 * extra words are dropped and missing ones are padded with blank SearchKeyWord items.
	 */
	public static final int LIMIT_HOT_SIZE = 9;

    /**
     * In-memory copy of the current tab's history, newest first. execute_history_words rebuilds it
     * from preferences, and toResult and the delete button change it and write it back.
     */
    private List<String> his_search_words;

    private int selectedTabIndex = TAB_RES;
    /**
     * Source code sent as res_search_wordsrc. It is set just before each toResult call: 1 for a
     * hot-grid tap, 2 or 3 for a list tap with an empty or non-empty box, and 4 for the Enter key.
     */
    private int wordsrc;

    private TitleBar tb_search;
    private CEditText et_search;
    private CustomRadioGroup rg_search;
    private CMessageView ld_search;
    private ListView lv_search_words;
    private ListView lv_search_automated;

    private CListView lv_search_contacts;

    private ZuvAdapter<SearchKeyWord> auto_adapter;
    private ZuvAdapter<SearchKeyWord> words_adapter;
    private ZuvAdapter<SearchKeyWord> hot_adapter;
    private ZuvAdapter<SubscribeAuthor> contacts_adapter;
    /**
     * List handed to contacts_adapter's constructor; the subscribe handler and
     * RefreshAuthorListEvent scan it to flip the subscription flag of matching authors.
     */
    private ArrayList<SubscribeAuthor> contacts_list;

    /**
     * Header holding the hot-keyword grid and the feedback link. It is inflated with a throwaway
     * ListView as parent and attachToRoot false, so it gets list-style layout params without being
     * attached anywhere.
     */
    private View lv_head;
    private FixedGridView gv_hots;
    private TextView tv_search_feedback;

    /**
     * Set true once the feedback request finds at least one entry; switching back to the resource
     * tab uses it to show the feedback link again, while the reels tab always hides it.
     */
    private boolean hasFeedback = false;

    /**
     * Footer with the clear-history action; execute_history_words adds it when history has rows
     * and removes it when history is empty.
     */
    private View lv_footer;
    private TextView tv_search_clear;

    /**
     * Message codes for safeHandler; only their difference matters. SUBSCRIBE_FAIL is sent after a
     * successful unsubscribe and makes the handler mark the author as not subscribed.
     */
    private static final int SUBSCRIBE_SUCCESS = 1638;
    private static final int SUBSCRIBE_FAIL = 2184;
    /**
     * 0 means no user id is known; rows only decide the subscribe button's visibility when it is
     * non-zero.
     */
    private long userId = 0;
    /**
     * pageNum is the next page index for load-more, recomputed from the row count after every
     * author-list render; pageSize is the page size sent with each request.
     */
    private int pageNum = 0;
    private int pageSize = 8;

    private ViewRenderFragmentActivity.SafeHandler safeHandler;
    /**
     * Applies subscribe results on the handler: it finds every row in contacts_list whose author
     * id equals msg.obj, sets the flag (true for SUBSCRIBE_SUCCESS, false for SUBSCRIBE_FAIL),
     * then notifies the adapter so buttons redraw. Duplicate ids are all updated.
     */
    private ViewRenderHandlerListener handlerListener = new ViewRenderHandlerListener() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUBSCRIBE_SUCCESS:
                    logger.info("SUBSCRIBE_SUCCESS");
                    // msg.obj is the boxed Long passed to obtainMessage by the subscribe listener;
                    // the cast unboxes it.
                    long authoruserid = (long) msg.obj;
                    int m_size = contacts_list.size();
                    for (int i = 0; i < m_size; i++) {
                        if (contacts_list.get(i).getAuthoruserid() == authoruserid) {
                            contacts_list.get(i).setIssubscribed(true);
                        }
                    }
                    contacts_adapter.notifyDataSetChanged();
                    break;

                case SUBSCRIBE_FAIL:
                    logger.info("SUBSCRIBE_FAIL");
                    long m_authoruserid = (long) msg.obj;
                    int n_size = contacts_list.size();
                    for (int i = 0; i < n_size; i++) {
                        if (contacts_list.get(i).getAuthoruserid() == m_authoruserid) {
                            contacts_list.get(i).setIssubscribed(false);
                        }
                    }
                    contacts_adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);

        setStopLoadDataOnPause(true);

        // Used by the author-list render to hide the soft keyboard after a search.
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave catid and gradeid at 0 and filter at null; these values pass
            // unchanged into the result intent.
            catid = intent.getLongExtra("res_type_cat_id", 0);
            filter = intent.getStringExtra("res_resource_filter");
            gradeid = intent.getIntExtra("res_resource_grade", 0);
            logger.debug("catid=" + catid + ",filter=" + filter + ",gradeid=" + gradeid);
        }
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_resource_search;
    }

    @Override
    public void find() {
        tb_search = (TitleBar) getView(R.id.title_bar);
        et_search = tb_search.getTitleSearch();
        rg_search = (CustomRadioGroup) getView(R.id.rg_search);

        ld_search = (CMessageView) getView(R.id.loading);
        lv_search_words = (ListView) getView(R.id.lv_search_words);
        lv_search_automated = (ListView) getView(R.id.lv_search_automated);
        lv_search_contacts = (CListView) getView(R.id.lv_search_contacts);

        // The hot grid and feedback text live inside the header, so they are looked up from
        // lv_head rather than the activity layout.
        lv_head = LayoutInflater.from(_context_).inflate(R.layout.activity_resource_search_hot, new ListView(_context_), false);
        gv_hots = (FixedGridView) getView(lv_head, R.id.gv_hots);
        tv_search_feedback = (TextView) getView(lv_head, R.id.tv_search_feedback);

        // Footer inflated the same way as the header; only its clear button is kept.
        lv_footer = LayoutInflater.from(_context_).inflate(R.layout.activity_resource_search_footer, new ListView(_context_), false);
        tv_search_clear = (TextView) getView(lv_footer, R.id.tv_search_clear);
    }

    @Override
    public void rend() {
        tb_search.setSearchVisibility(View.GONE, View.GONE);

        // Read once here; the login and logout event handlers below reload the author list but do
        // not re-read this id.
        userId = mapp.getUserId_2();

        // Suggestion rows start with no data and are filled by the word and author suggestion
        // renders; the delete icon is hidden because suggestions are not history entries.
        auto_adapter = new ZuvAdapter<SearchKeyWord>(_context_, null, R.layout.activity_resource_search_item_for_autocomplete) {
            @Override
            public void convert(ZuvViewHolder holder, SearchKeyWord searchKeyWord) {
                holder.setImageResource((Activity) _container_, R.id.iv_img, R.mipmap.icon_res_search);
                holder.setText(R.id.tv_word, searchKeyWord.getKwname());
                holder.setVisible(R.id.iv_del, false);
            }
        };
        lv_search_automated.setAdapter(auto_adapter);

        words_adapter = new ZuvAdapter<SearchKeyWord>(_context_, null, R.layout.activity_resource_search_item_for_autocomplete) {
            @Override
            public void convert(ZuvViewHolder holder, final SearchKeyWord searchKeyWord) {
                // The icon checks the untrimmed text but the delete button checks the trimmed
                // text, so a box holding only spaces shows the search icon and also the delete
                // button.
                holder.setImageResource((Activity) _container_, R.id.iv_img, StringUtils.NotEmpty(et_search.getText().toString()) ? R.mipmap.icon_res_search : R.mipmap.icon_res_search_history);
                holder.setText(R.id.tv_word, searchKeyWord.getKwname());
                holder.setVisible(R.id.iv_del, StringUtils.IsEmpty(et_search.getText().toString().trim()));
                holder.setOnClickListener(R.id.iv_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the word from the in-memory history and saves the rest as a
                        // comma-terminated string, e.g. [a, b] becomes "a,b,", under the current
                        // tab's key. Removing the last word saves an empty string.
                        String del_word = searchKeyWord.getKwname();
                        if (his_search_words.contains(del_word) && StringUtils.NotEmpty(del_word)) {
                            his_search_words.remove(del_word);
                            StringBuilder sb = new StringBuilder();
                            if (his_search_words.size() > 0) {
                                for (String his_word : his_search_words) {
                                    sb.append(his_word).append(",");
                                }
                            }
                            String his_words_str = sb.toString();
                            mapp.SharePrefSave(getSaveTypeString(), his_words_str);
                        }
                        // Reloads from preferences so the adapter, his_search_words and the footer
                        // all match what was saved; this also runs when the word was not in the
                        // history.
                        execute_history_words();
                    }
                });
            }

        };
        // Header and footer are added before setAdapter, which older ListView versions require;
        // after this the footer is only toggled by execute_history_words and the clear button.
        lv_search_words.addHeaderView(lv_head);
        lv_search_words.addFooterView(lv_footer);

        lv_search_words.setAdapter(words_adapter);

        // Grid cells show only the keyword name; blank padding cells added by the hot render have
        // no name, so the grid's click listener ignores them.
        hot_adapter = new ZuvAdapter<SearchKeyWord>(_context_, null, R.layout.activity_resource_search_hot_item) {
            @Override
            public void convert(ZuvViewHolder holder, SearchKeyWord item) {
                holder.setText(R.id.tv_search_hot_item, item.getKwname());
            }
        };
        gv_hots.setAdapter(hot_adapter);

        contacts_list = new ArrayList<>();
        // Rows for the author tab. The avatar is loaded with Glide when an icon file is set, with
        // the default image as placeholder and on error; otherwise the default image is set
        // directly. Tapping the avatar opens the author's home page.
        contacts_adapter = new ZuvAdapter<SubscribeAuthor>(_context_, contacts_list, R.layout.item_resource_search_contacts) {
            @Override
            public void convert(ZuvViewHolder zuvViewHolder, final SubscribeAuthor subscribeAuthor) {
                if (StringUtils.NotEmpty(subscribeAuthor.getIconfile())) {
                    CircleImageView imageView = (CircleImageView) zuvViewHolder.getView(R.id.ci_subscribeadd_avatar);
                    Glide.with((Activity) _container_)
                            .load(mapp.getImageURL(subscribeAuthor.getIconfile(), 1))
                            .placeholder(R.mipmap.icon_logo_user_default).error(R.mipmap.icon_logo_user_default)
                            .dontAnimate().into(imageView);
                } else {
                    zuvViewHolder.setImageResource((Activity) _container_, R.id.ci_subscribeadd_avatar, R.mipmap.icon_logo_user_default);
                }

                zuvViewHolder.setOnClickListener(R.id.ci_subscribeadd_avatar, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserHomePageShow(subscribeAuthor.getAuthoruserid(), true);
                    }
                });

                zuvViewHolder.setText(R.id.tv_subscribeadd_authorname, subscribeAuthor.getAuthorname());
                zuvViewHolder.setText(R.id.tv_subscribeadd_schoolname, subscribeAuthor.getSchoolname());

                String description;
                // Authors without a description show a fixed string resource instead of an empty
                // line.
                if (StringUtils.NotEmpty(subscribeAuthor.getDescription())) {
                    description = subscribeAuthor.getDescription();
                } else {
                    description = getResources().getString(R.string.subscribe_author_description_null);
                }
                zuvViewHolder.setText(R.id.tv_subscribeadd_description, description);

                // The subscribe button is hidden on the signed-in user's own row, but only when a
                // user id is known.
                if (userId != 0) {
                    zuvViewHolder.setVisible(R.id.tv_subscribeadd_subscribe, subscribeAuthor.getAuthoruserid() != userId);
                }

                // Subscribed rows show the cancel label, colour and background; other rows show
                // the add style. Background, text and colour all come from issubscribed(), so a
                // handler flip followed by notifyDataSetChanged updates all three.
                zuvViewHolder.setBackgroundResource(R.id.tv_subscribeadd_subscribe,
                        subscribeAuthor.issubscribed() ? R.drawable.selector_subscribebutton_default : R.drawable.selector_subscribebutton_pressed);
                zuvViewHolder.setText(R.id.tv_subscribeadd_subscribe, getResources().getString(subscribeAuthor.issubscribed() ? R.string.subscribe_cancel : R.string.subscribe_add));
                int color = ContextCompat.getColor(_context_, subscribeAuthor.issubscribed() ? R.color.subscribe_cancel_textcolor : R.color.subscribe_add_textcolor);
                zuvViewHolder.setTextColor(R.id.tv_subscribeadd_subscribe, color);
                zuvViewHolder.setOnClickListener(R.id.tv_subscribeadd_subscribe, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a real, non-anonymous login may subscribe; others are sent to the
                        // logon screen. The row is not changed here: the flag changes only when
                        // the task's render posts a handler message.
                        if (mapp.isLogin() && !mapp.isAnonyLogin()) {
                            if (subscribeAuthor.issubscribed()) {
                                execute_cancelsubscribe(subscribeAuthor.getAuthoruserid());
                            } else {
                                execute_subscribe(subscribeAuthor.getAuthoruserid());
                                // A stat event is sent only for new subscriptions, not for
                                // cancellations.
                                postStatSubscribeEvent("" + subscribeAuthor.getAuthoruserid());
                            }
                        } else {
                            UserLogonShow();
                        }
                    }
                });
                zuvViewHolder.setText(R.id.tv_subscribeadd_subcount, String.valueOf(subscribeAuthor.getSubcount()));
            }
        };

        lv_search_contacts.setAdapter(contacts_adapter);

        // Created last in rend; execute_history_words and toResult both use this list, so history
        // loads must not run before rend.
        his_search_words = new ArrayList<>();
    }

    @Override
    public void bind() {
        // Each text change drives the suggestion list; see WordsTextWatcher.
        et_search.addTextChangedListener(new WordsTextWatcher());

        // Saves an empty history for the current tab, empties the visible list and removes the
        // footer, so the list shows only the hot header.
        tv_search_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapp.SharePrefSave(getSaveTypeString(), "");
                words_adapter.clear();
                et_search.clearFocus();
                lv_search_words.removeFooterView(lv_footer);
            }
        });
        // Hot-grid taps record the word and open results with source 1.
        gv_hots.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getItemAtPosition(position);
                if (null != obj) {
                    SearchKeyWord item = (SearchKeyWord) obj;
                    if (StringUtils.NotEmpty(item.getKwname())) {
                        wordsrc = 1;
                        toResult(item.getKwname());
                    }
                }
            }
        });

        // Suggestion taps on the resource and reels tabs go through toResult, which records
        // history and opens the resource result screen. On the author tab they open the author
        // result screen with the word and record nothing.
        lv_search_automated.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getItemAtPosition(position);
                if (null != obj) {
                    SearchKeyWord item = (SearchKeyWord) obj;
                    if (StringUtils.NotEmpty(item.getKwname())) {
                        switch (selectedTabIndex) {
                            case CResourceSearchActivity.TAB_RES:
                                wordsrc = StringUtils.IsEmpty(et_search.getText().toString()) ? 2 : 3;
                                toResult(item.getKwname());
                                break;

                            case CResourceSearchActivity.TAB_REL:
                                wordsrc = StringUtils.IsEmpty(et_search.getText().toString()) ? 2 : 3;
                                toResult(item.getKwname());
                                break;

                            case CResourceSearchActivity.TAB_CON:
                                Intent intent = new Intent(_context_, CResourceSearchAuthorResultActivity.class);
                                intent.putExtra("res_search_key", item.getKwname());   //搜索key
                                startActivityForResult(intent, REQUEST_CODE);
                                break;
                        }
                    }
                }
            }
        });
        // getItemAtPosition returns null for the header and footer rows added with
        // addHeaderView/addFooterView, so the null check keeps taps on them from being treated as
        // words.
        lv_search_words.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getItemAtPosition(position);
                if (null != obj) {
                    SearchKeyWord item = (SearchKeyWord) obj;
                    if (StringUtils.NotEmpty(item.getKwname())) {
                        wordsrc = StringUtils.IsEmpty(et_search.getText().toString()) ? 2 : 3;
                        toResult(item.getKwname());
                    }
                }
            }
        });
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Reacts only to ACTION_DOWN so one Enter press starts one search, and returns
                // true so the key is consumed. An empty trimmed string still reaches toResult,
                // which skips history for it but still opens the result screen.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) &&
                        (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    postPageClickEvent(view);
                    wordsrc = 4;
                    switch (selectedTabIndex) {
                        case TAB_RES:
                        case TAB_REL:
                            toResult(et_search.getText().toString().trim());
                            break;

                        case TAB_CON:
                            Intent intent = new Intent(_context_, CResourceSearchAuthorResultActivity.class);
                            intent.putExtra("res_search_key", et_search.getText().toString().trim());   //搜索key
                            startActivityForResult(intent, REQUEST_CODE);
                            break;
                    }
                    return true;
                }
                return false;
            }
        });
        // selectedTabIndex is set before execute_hotdata and execute_history_words because both
        // derive their search type or preference key from it. The author tab restarts at page 0 as
        // a refresh and keeps the keyboard open.
        rg_search.setOnCheckedChangeListener(new CustomRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomRadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_search_resource:
                        lv_search_words.setVisibility(View.VISIBLE);
                        lv_search_contacts.setVisibility(View.GONE);
                        selectedTabIndex = TAB_RES;
                        execute_hotdata();
                        execute_history_words();
                        tv_search_feedback.setVisibility(hasFeedback ? View.VISIBLE : View.GONE);
                        break;

                    case R.id.rb_search_reels:
                        lv_search_words.setVisibility(View.VISIBLE);
                        lv_search_contacts.setVisibility(View.GONE);
                        selectedTabIndex = TAB_REL;
                        execute_hotdata();
                        execute_history_words();
                        tv_search_feedback.setVisibility(View.GONE);
                        break;

                    case R.id.rb_search_contacts:
                        lv_search_words.setVisibility(View.GONE);
                        lv_search_contacts.setVisibility(View.VISIBLE);
                        selectedTabIndex = TAB_CON;
                        pageNum = 0;
                        execute_getSubscribeAuthorList(pageNum, true, StringUtils.NotEmpty(et_search.getText().toString()), false);
                        break;
                }
            }
        });

        // Pull-to-refresh re-enables load-more, which the last render may have turned off, and
        // reloads page 0 with the keyboard hidden afterwards.
        lv_search_contacts.setOnRefreshListener(new CListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                lv_search_contacts.setCanLoadMore(true);
                pageNum = 0;
                execute_getSubscribeAuthorList(pageNum, true, StringUtils.NotEmpty(et_search.getText().toString()), true);
            }
        });

        lv_search_contacts.setOnLoadListener(new CListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more asks for pageNum as last computed by the author-list render and
                // appends rather than replaces.
                execute_getSubscribeAuthorList(pageNum, false, StringUtils.NotEmpty(et_search.getText().toString()), true);
            }
        });

        lv_search_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getItemAtPosition(position);
                if (null != obj) {
                    SubscribeAuthor subscribeAuthor = (SubscribeAuthor) obj;
                    // An author id of 0 is treated as no author, so the row opens nothing.
                    if (subscribeAuthor.getAuthoruserid() != 0L) {
                        UserHomePageShow(subscribeAuthor.getAuthoruserid(), true);
                    }
                }
            }
        });

        // Created last in bind; subscribe and unsubscribe renders post to it, and it routes
        // messages to handlerListener.
        safeHandler = new ViewRenderFragmentActivity.SafeHandler(_container_, handlerListener);
    }

    @Override
    public void post() {
        // First loads for the default resource tab: feedback link, hot words, then history.
        execute_getSearchFeedback();
        execute_hotdata();
        execute_history_words();
    }

    @Override
    public void _destroy() {
        // Each destroy method checks its field for null, so tasks never started are skipped. Only
        // the most recent task of each kind is cancelled, because each execute call overwrites its
        // field.
        super._destroy();

        destroy_hotdata();
        destroy_associatedata();
        destroy_getSearchFeedback();
        destory_getSubscribeAuthorList();
        destory_subscribe();
        destory_cancelsubscribe();
        destory_getSubascribeKeywords();
    }

    @Override
    public void cancel_loaddata() {

        destroy_hotdata();
        destroy_associatedata();
        destroy_getSearchFeedback();
        destory_getSubscribeAuthorList();
        destory_subscribe();
        destory_cancelsubscribe();
        destory_getSubascribeKeywords();
    }

    /**
     * Preference key for the current tab's history. The author tab falls through to the resource
     * key, e.g. TAB_CON gives "res_search_his_word_res".
     */
    private String getSaveTypeString() {
        String saveType = "res_search_his_word_res";
        switch (selectedTabIndex) {
            case TAB_RES:
                saveType = "res_search_his_word_res";
                break;

            case TAB_REL:
                saveType = "res_search_his_word_rel";
                break;
        }
        return saveType;
    }

    /**
     * Maps the tab to the searchtype value sent to the server: resource 1, reels 2, authors 3,
     * with 1 as the default.
     */
    private int getSearchType() {
        int searchType = 1;
        switch (selectedTabIndex) {
            case TAB_RES:
                searchType = 1;
                break;

            case TAB_REL:
                searchType = 2;
                break;

            case TAB_CON:
                searchType = 3;
                break;
        }
        return searchType;
    }

    /**
     * Shows suggestions while the box has text. Empty text clears and hides the suggestion list.
     * Otherwise the author tab fetches author-name suggestions and the other tabs fetch keyword
     * suggestions.
     */
    class WordsTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String keyword = s.toString();
            logger.debug("keyword=" + keyword);
            if (StringUtils.IsEmpty(keyword)) {
                auto_adapter.clear();
                auto_adapter.notifyDataSetChanged();

                lv_search_automated.setVisibility(View.GONE);
            } else {
                lv_search_automated.setVisibility(View.VISIBLE);
                if (selectedTabIndex == 2) {
                    execute_getSubascribeKeywords(keyword);
                } else {
                    execute_associatedata(keyword);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Gate that lets only one suggestion request run at a time: execute_associatedata and
     * execute_getSubascribeKeywords start only when it is true and set it false, and their renders
     * set it back. Keystrokes while a request is running are dropped, not queued.
     */
    private boolean is_load_words_finish = true;

    /**
     * Rebuilds history from the comma string saved for the current tab. String.split drops
     * trailing empty strings, so "a,b," yields [a, b]. At most the first 10 pieces are used, and
     * empty pieces among them are skipped. The footer follows the row count: it is removed when
     * the list is empty and added back when it is not.
     */
    private void execute_history_words() {
        // This runs synchronously and sets the flag back to true at the end, so any suggestion
        // request started later is not blocked by this method.
        is_load_words_finish = false;
        String his_words_str = mapp.SharePrefLoad(getSaveTypeString(), "");
        if (StringUtils.NotEmpty(his_words_str)) {
            String[] wordArr = his_words_str.split(",");
            if (wordArr.length > 0) {
                his_search_words.clear();
                words_adapter.clear();
            	int size = wordArr.length <= CResourceSearchActivity.LIMIT_HIS_WORDS_NUM ? wordArr.length : CResourceSearchActivity.LIMIT_HIS_WORDS_NUM;
                for (int i = 0; i < size; i++) {
                    if (StringUtils.NotEmpty(wordArr[i])) {
                        SearchKeyWord item = new SearchKeyWord();
                        item.setKwname(wordArr[i]);
                        words_adapter.add(item);

                        his_search_words.add(wordArr[i]);
                    }
                }
                words_adapter.notifyDataSetChanged();
                if (words_adapter.getCount() == 0) {
                    if (lv_search_words.getFooterViewsCount() != 0) {
                        lv_search_words.removeFooterView(lv_footer);
                    }
                } else {
                    if (lv_search_words.getFooterViewsCount() == 0) {
                        lv_search_words.addFooterView(lv_footer);
                    }
                }
            }
        } else {
            // No saved history: both the list and the adapter are emptied, so the count is 0 and
            // the footer is removed.
            his_search_words.clear();
            words_adapter.clear();
            words_adapter.notifyDataSetChanged();
            if (words_adapter.getCount() == 0) {
                if (lv_search_words.getFooterViewsCount() != 0) {
                    lv_search_words.removeFooterView(lv_footer);
                }
            } else {
                if (lv_search_words.getFooterViewsCount() == 0) {
                    lv_search_words.addFooterView(lv_footer);
                }
            }
        }

        is_load_words_finish = true;
    }

    /**
     * Task for the hot-keyword grid; its listener asks the hots endpoint with the current tab's
     * searchtype.
     */
    AsyncTask<Object, Void, SearchKeyWordsResult> task_hotdata;
    private Listener<SearchKeyWordsResult> lstn_hot = new Listener<SearchKeyWordsResult>() {
        @Override
        public void preload(Object... params) throws ZuvException {
        }

        @Override
        public SearchKeyWordsResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/pskb/words/hots");
            TreeMap<String, Object> _params = new TreeMap<String, Object>();
            _params.put("searchtype", getSearchType());
            ProviderCaller<SearchKeyWordsResult> caller = mapp.getCaller();
            return caller.get(_url, _params, SearchKeyWordsResult.class);
        }

        @Override
        public void render(SearchKeyWordsResult result) {
            // The grid is replaced only when at least one keyword arrives, so an empty success
            // keeps the old grid. For example, 5 words give 5 cells plus 4 blanks, and 12 words
            // give the first 9. A failed result shows its description as a toast, and a null
            // result is ignored.
            if (null != result) {
                if (result.isSuccess()) {
                    if (result.getData() != null && result.getData().getKeywords() != null && result.getData().getKeywords().size() > 0) {
                        hot_adapter.clear();
                        List<SearchKeyWord> words = result.getData().getKeywords();
						int size = words.size() > CResourceSearchActivity.LIMIT_HOT_SIZE ? CResourceSearchActivity.LIMIT_HOT_SIZE : words.size();
                        for (int i = 0; i < size; i++) {
                            hot_adapter.add(words.get(i));
                        }
						if(CResourceSearchActivity.LIMIT_HOT_SIZE > size){
							for(int j=0;j<CResourceSearchActivity.LIMIT_HOT_SIZE - size;j++){
								hot_adapter.add(new SearchKeyWord());
							}
						}
                        hot_adapter.notifyDataSetChanged();
                    }
                } else {
                    toast(result.getDescription());
                }
            }
        }
    };


    protected void execute_hotdata() {
        task_hotdata = new ProviderConnector<SearchKeyWordsResult>(_context_, lstn_hot).execute();
    }

    protected void destroy_hotdata() {
        if (task_hotdata != null) {
            logger.debug("runing : " + (task_hotdata.getStatus() == AsyncTask.Status.RUNNING));
            task_hotdata.cancel(true);
        }
    }

    /**
     * Keyword-suggestion task; it calls the same hots endpoint as the grid but adds the typed
     * word.
     */
    AsyncTask<Object, Void, SearchKeyWordsResult> task_associatedata;
    private Listener<SearchKeyWordsResult> lstn_associate = new Listener<SearchKeyWordsResult>() {
        private String _keyword_;

        @Override
        public void preload(Object... params) throws ZuvException {
            // The typed keyword arrives as the single execute argument and is kept for loading;
            // any other argument count fails with a ZuvException.
            if (null == params || params.length != 1) throw new ZuvException("参数错误.", 16);
            _keyword_ = (String) params[0];
        }

        @Override
        public SearchKeyWordsResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/pskb/words/hots");
            TreeMap<String, Object> _params = new TreeMap<String, Object>();
            if (StringUtils.NotEmpty(_keyword_)) {
                _params.put("word", _keyword_);
            }
            _params.put("searchtype", getSearchType());
            ProviderCaller<SearchKeyWordsResult> caller = mapp.getCaller();
            return caller.get(_url, _params, SearchKeyWordsResult.class);
        }

        @Override
        public void render(SearchKeyWordsResult result) {
            // The gate is reopened before the result is checked, so failures and empty lists also
            // let the next keystroke fetch. An empty keyword list leaves the previous suggestions
            // on screen.
            is_load_words_finish = true;
            if (null != result) {
                if (result.isSuccess()) {
                    if (result.getData() != null && result.getData().getKeywords() != null && result.getData().getKeywords().size() > 0) {
                        auto_adapter.clear();
                        List<SearchKeyWord> words = result.getData().getKeywords();
                        logger.info("[word size]=" + words.size());
                        for (SearchKeyWord word : words) {
                            auto_adapter.add(word);
                        }
                        auto_adapter.notifyDataSetChanged();
                    }
                } else {
                    toast(result.getDescription());
                }
            }
        }
    };

    /**
     * Ignored while another suggestion request holds the gate; the keyword of a dropped call is
     * not retried.
     */
    protected void execute_associatedata(String _keyword_) {
        if (is_load_words_finish) {
            is_load_words_finish = false;
            task_associatedata = new ProviderConnector<SearchKeyWordsResult>(_context_, lstn_associate).execute(_keyword_);
        }
    }

    protected void destroy_associatedata() {
        if (task_associatedata != null) {
            logger.debug("runing : " + (task_associatedata.getStatus() == AsyncTask.Status.RUNNING));
            task_associatedata.cancel(true);
        }
    }

    /**
     * Author-name suggestions for the author tab. The server returns plain strings, which are
     * wrapped as SearchKeyWord items so they share auto_adapter and its click handling with
     * keyword suggestions.
     */
    private Listener<SubscribeKeyWordListResult> hiswordlistener = new Listener<SubscribeKeyWordListResult>() {
        private String keyword = null;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (null == params || params.length != 1) throw new ZuvException("参数错误.", 16);
            keyword = (String) params[0];
        }

        @Override
        public SubscribeKeyWordListResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/pskb/subscribe/authors/searchAssoc");
            TreeMap<String, Object> _params = new TreeMap<String, Object>();
            _params.put("keyword", keyword);

            ProviderCaller<SubscribeKeyWordListResult> caller = mapp.getCaller();
            return caller.get(_url, _params, SubscribeKeyWordListResult.class);
        }

        @Override
        public void render(SubscribeKeyWordListResult result) {
            // Reopens the same gate as the keyword suggestions, since both kinds of request use
            // is_load_words_finish.
            is_load_words_finish = true;
            if (null != result) {
                if (result.isSuccess()) {
                    if (result.getData() != null) {
                        List<String> word_list = result.getData();
                        if (word_list.size() > 0) {
                            auto_adapter.clear();
                            for (String str : word_list) {
                                auto_adapter.add(new SearchKeyWord(0, str, 0));
                            }
                            auto_adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    toast(result.getDescription());
                }
            }
        }
    };
    AsyncTask<Object, Void, SubscribeKeyWordListResult> task_getKeyWords;

    /**
     * Uses the same gate as execute_associatedata, so a keyword request and an author request
     * never run at the same time.
     */
    private void execute_getSubascribeKeywords(String keyword) {
        if (is_load_words_finish) {
            is_load_words_finish = false;
            task_getKeyWords = new ProviderConnector<SubscribeKeyWordListResult>(_context_, hiswordlistener).execute(keyword);
        }
    }

    protected void destory_getSubascribeKeywords() {
        if (task_getKeyWords != null) {
            logger.debug("runing : " + (task_getKeyWords.getStatus() == AsyncTask.Status.RUNNING));
            task_getKeyWords.cancel(true);
        }
    }

    /**
     * 搜索反馈
     */
    private Listener<SearchFeedbackResult> lstn_getSearchFeedback = new Listener<SearchFeedbackResult>() {
        // No arguments are needed; the request uses fixed paging.
        @Override
        public void preload(Object... objects) throws ZuvException {

        }

        @Override
        public SearchFeedbackResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/feedback/mine");
            TreeMap<String, Object> _params = new TreeMap<String, Object>();
            _params.put("type", 1);   //1为搜索反馈
            // Asks only for the first page of 5 entries; all that matters is whether any exist.
            _params.put("pagenum", 0);
            _params.put("pagesize", 5);
            ProviderCaller<SearchFeedbackResult> caller = mapp.getCaller();
            return caller.get(_url, _params, SearchFeedbackResult.class);
        }

        @Override
        public void render(final SearchFeedbackResult searchFeedbackResult) {
            // The link is shown once at least one feedback entry exists and opens the returned
            // home URL when it is non-empty. Nothing here hides the link again.
            if (searchFeedbackResult != null) {
                if (searchFeedbackResult.isSuccess()) {
                    if (searchFeedbackResult.getData() != null) {
                        ArrayList<SearchFeedbackItem> list = searchFeedbackResult.getData().getFeedbacks();
                        if (list != null && list.size() > 0) {
                            final String homeUrl = searchFeedbackResult.getData().getHomeurl();
                            hasFeedback = true;
                            tv_search_feedback.setVisibility(View.VISIBLE);
                            tv_search_feedback.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (StringUtils.NotEmpty(homeUrl)) {
                                        ViewerShow(homeUrl, 12);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    toast(searchFeedbackResult.getDescription());
                }
            }
        }
    };
    AsyncTask<Object, Void, SearchFeedbackResult> task_getSearchFeedback;

    protected void execute_getSearchFeedback() {
        task_getSearchFeedback = new ProviderConnector<SearchFeedbackResult>(_context_, lstn_getSearchFeedback).execute();
    }

    protected void destroy_getSearchFeedback() {
        if (task_getSearchFeedback != null) {
            logger.debug("runing : " + (task_getSearchFeedback.getStatus() == AsyncTask.Status.RUNNING));
            task_getSearchFeedback.cancel(true);
        }
    }

    /**
     * Author-list listener. preload takes four arguments in the order passed by
     * execute_getSubscribeAuthorList: page number, refresh flag, has-keyword flag and
     * hide-keyboard flag. Any other count fails.
     */
    private Listener<SubscribeAuthorListResult> listener = new Listener<SubscribeAuthorListResult>() {
        private boolean _refresh;
        private boolean _haskeyword;
        private int _pagenum;
        private boolean _hideKeyboard;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (null == params || params.length != 4) throw new ZuvException("参数错误.", 16);
            _pagenum = (int) params[0];
            _refresh = (boolean) params[1];
            _haskeyword = (boolean) params[2];
            _hideKeyboard = (boolean) params[3];
        }

        @Override
        public SubscribeAuthorListResult loading() throws ZuvException {
            String _url;
            TreeMap<String, Object> _params = new TreeMap<String, Object>();
            // The keyword is read from the box at load time, not when the request was queued. The
            // search endpoint is used only when the flag is set and the box still has text;
            // otherwise all authors are listed.
            if (_haskeyword && StringUtils.NotEmpty(et_search.getText().toString())) {
                _url = mapp.getApisURL("/pskb/subscribe/authors/search");
                _params.put("keyword", et_search.getText().toString());
                _params.put("pagenum", _pagenum);
                _params.put("pagesize", pageSize);
            } else {
                _url = mapp.getApisURL("/pskb/subscribe/authors/all");
                _params.put("pagenum", _pagenum);
                _params.put("pagesize", pageSize);
            }

            ProviderCaller<SubscribeAuthorListResult> caller = mapp.getCaller();
            return caller.get(_url, _params, SubscribeAuthorListResult.class);
        }

        @Override
        public void render(SubscribeAuthorListResult result) {
            // The loading overlay is hidden here when the list already has rows; otherwise it is
            // hidden once new rows arrive, and an empty first load leaves the message view in charge.
            if (contacts_adapter.getCount() > 0) {
                hide();
            }
            // Ends whichever indicator started the request: refresh for page-0 loads, load-more
            // for appends.
            if (_refresh) {
                lv_search_contacts.onRefreshComplete();
            } else {
                lv_search_contacts.onLoadMoreComplete();
            }

            if (null != result) {
                // An invalid token triggers logout and leaves the list as it was.
                if (isTokenInvalid(result)) {
                    //登录令牌过期，清除令牌
                    _execute_logout();
                } else {
                    if (result.isSuccess()) {
                        if (result.getData() == null) {
                            // A null data object shows the empty message only on the first page;
                            // on later pages it is ignored.
                            if (_pagenum == 0) {
                                message(getString(R.string.subscribe_add_nodata), R.mipmap.icon_emptyview_null);
                            }
                        } else {
                            ArrayList<SubscribeAuthor> m_list = result.getData().getItems();

                            // Refresh replaces all rows and load-more appends them; both notify so
                            // rows redraw.
                            if (_refresh) {
                                contacts_adapter.replaceAll(m_list);
                                contacts_adapter.notifyDataSetChanged();
                            } else {
                                contacts_adapter.addAll(m_list);
                                contacts_adapter.notifyDataSetChanged();
                            }
                            int listCount = contacts_adapter.getCount();
                            // Next page index is the row count divided by pageSize, rounded up.
                            // With pageSize 8, 8 rows give 1 and 13 rows give 2.
                            pageNum = (listCount % pageSize == 0) ? (listCount / pageSize) : (listCount / pageSize + 1);
                            if (_hideKeyboard) {
                                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                            }
                            // An empty first page shows the not-found message. Otherwise the
                            // overlay is hidden and load-more stays enabled only when a full page
                            // came back: 8 items keep it on, 5 turn it off.
                            if (_pagenum == 0 && contacts_adapter.getCount() == 0) {
                                message("没有找到相关作者", R.mipmap.icon_emptyview_null);
                            } else {
                                hide();
                                lv_search_contacts.setCanLoadMore(m_list.size() >= pageSize);
                            }
                        }
                    } else {
                        toast(result.getDescription());
                    }
                }
            }
        }
    };
    AsyncTask<Object, Void, SubscribeAuthorListResult> task_getSubscribeAuthorList;

    /**
     * The message view is attached before each run so the listener's message and hide calls act on
     * ld_search.
     */
    private void execute_getSubscribeAuthorList(int pagenum, boolean refresh, boolean hasKeyWord, boolean hideKeyboard) {
        listener.setMessageView(ld_search);
        task_getSubscribeAuthorList = new ProviderConnector<SubscribeAuthorListResult>(_context_, listener).execute(pagenum, refresh, hasKeyWord, hideKeyboard);
    }

    protected void destory_getSubscribeAuthorList() {
        if (task_getSubscribeAuthorList != null) {
            logger.debug("runing : " + (task_getSubscribeAuthorList.getStatus() == AsyncTask.Status.RUNNING));
            task_getSubscribeAuthorList.cancel(true);
        }
    }

    /**
     * Each subscribe click gets a new listener, so the author id stored in preload belongs to that
     * request alone and concurrent clicks on different authors do not overwrite it.
     */
    private Listener<SubscribeResult> newSubscribeListener() {
        return new Listener<SubscribeResult>() {
        private long authoruserid;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (null == params || params.length != 1) throw new ZuvException("参数错误.", 16);
            this.authoruserid = (long) params[0];
        }

        @Override
        public SubscribeResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/pskb/subscribe/authors");
            TreeMap<String, Object> _params = new TreeMap<String, Object>();
            // The subscribe endpoint takes a list of ids in a JSON body; here it always holds the
            // one clicked author.
            ArrayList<Long> authoruseridlist = new ArrayList<Long>();
            authoruseridlist.add(authoruserid);
            _params.put("authoruseridlist", authoruseridlist);

            ProviderCaller<SubscribeResult> caller = mapp.getCaller();
            return caller.post_json(_url, _params, SubscribeResult.class);
        }

        @Override
        public void render(SubscribeResult result) {
            if (null != result) {
                //登录令牌过期，清除令牌
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                } else {
                    if (result.isSuccess()) {
                        if (result.getData() != null) {
                            ArrayList<SubscribeData.subscribeditem> subitem = result.getData().getItems();
                            // The row is marked subscribed only if the response lists this author;
                            // each matching item posts one message.
                            for (SubscribeData.subscribeditem item : subitem) {
                                if (item.getAuthoruserid() == authoruserid) {
                                    safeHandler.obtainMessage(SUBSCRIBE_SUCCESS, authoruserid).sendToTarget();
                                }
                            }
                        }
                    } else {
                        toast(result.getDescription());
                    }
                }
            }
        }
        };
    }
    AsyncTask<Object, Void, SubscribeResult> task_subscribe;

    private void execute_subscribe(long authoruserid) {
        task_subscribe = new ProviderConnector<SubscribeResult>(_context_, newSubscribeListener()).execute(authoruserid);
    }

    protected void destory_subscribe() {
        if (task_subscribe != null) {
            logger.debug("runing : " + (task_subscribe.getStatus() == AsyncTask.Status.RUNNING));
            task_subscribe.cancel(true);
        }
    }

    /**
     * Each cancel click gets its own listener, for the same reason as newSubscribeListener.
     */
    private Listener<Result> newCancelSubscribeListener() {
        return new Listener<Result>() {
        private long authoruserid;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (null == params || params.length != 1) throw new ZuvException("参数错误.", 16);
            this.authoruserid = (long) params[0];
        }

        @Override
        public Result loading() throws ZuvException {
            // Unsubscribing sends a DELETE to the author's own path with no parameters.
            String _url = mapp.getApisURL("/pskb/subscribe/authors/" + authoruserid);
            TreeMap<String, Object> _params = new TreeMap<String, Object>();
            ProviderCaller<Result> caller = mapp.getCaller();
            return caller.delete(_url, _params, Result.class);
        }

        @Override
        public void render(Result result) {
            if (null != result) {
                //登录令牌过期，清除令牌
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                } else {
                    if (result.isSuccess()) {
                        // A successful unsubscribe posts SUBSCRIBE_FAIL, which the handler uses to
                        // clear the author's subscribed flag.
                        safeHandler.obtainMessage(SUBSCRIBE_FAIL, authoruserid).sendToTarget();
                    } else {
                        toast(result.getDescription());
                    }
                }
            }
        }
        };
    }
    AsyncTask<Object, Void, Result> task_cancelsubscribe;

    private void execute_cancelsubscribe(long authoruserid) {
        task_cancelsubscribe = new ProviderConnector<Result>(_context_, newCancelSubscribeListener()).execute(authoruserid);
    }

    protected void destory_cancelsubscribe() {
        if (task_cancelsubscribe != null) {
            logger.debug("runing : " + (task_cancelsubscribe.getStatus() == AsyncTask.Status.RUNNING));
            task_cancelsubscribe.cancel(true);
        }
    }

    private void toResult(String word) {
        // A new, non-empty word is put first, the list is cut to 10, and it is saved
        // comma-terminated under the current tab's key. A word already in history keeps its place.
        // With history [a, b], searching b saves nothing; searching c saves "c,a,b,".
        if (!his_search_words.contains(word) && StringUtils.NotEmpty(word)) {
            his_search_words.add(0, word);
            his_search_words = his_search_words.subList(0, his_search_words.size()<=CResourceSearchActivity.LIMIT_HIS_WORDS_NUM?his_search_words.size():CResourceSearchActivity.LIMIT_HIS_WORDS_NUM);
            StringBuilder sb = new StringBuilder();
            if (his_search_words.size() > 0) {
                for (String his_search_word : his_search_words) {
                    sb.append(his_search_word).append(",");
                }
            }
            String str = sb.toString();
            mapp.SharePrefSave(getSaveTypeString(), str);
        }

        // The result screen is always opened, even when history was not changed, with the
        // forwarded category, grade and filter, the source code in wordsrc and the current tab's
        // search type.
        Intent intent = new Intent(_context_, CResourceSearchResultActivity.class);
        intent.putExtra("res_search_key", word);
        intent.putExtra("res_type_cat_id", catid);   //素材分类ID
        intent.putExtra("res_resource_grade", gradeid);   //素材年级
        intent.putExtra("res_resource_filter", filter);   //素材续集、单元
        intent.putExtra("res_search_firstsid", 0L);
        intent.putExtra("res_search_wordsrc", wordsrc);   //搜索来源
        intent.putExtra("searchtype", getSearchType());   //搜索类型
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clearing the box fires the text watcher, which empties and hides the suggestion list.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            et_search.setText("");
        }
    }

    /**
     * Acts only while the author tab is shown. A full refresh reloads page 0; otherwise the
     * matching author's flag is updated, and the adapter is notified only when the flag actually
     * changes.
     */
    public void onEventMainThread(RefreshAuthorListEvent refresh) {
        if (refresh != null) {
            if (selectedTabIndex == 2) {
                if (refresh.isAllrefresh()) {   //全部刷新
                    pageNum = 0;
                    execute_getSubscribeAuthorList(pageNum, true, StringUtils.NotEmpty(et_search.getText().toString()), true);
                } else {
                    if (refresh.getAuthoruserid() != 0L) {
                        for (SubscribeAuthor author : contacts_list) {
                            if (author.getAuthoruserid() == refresh.getAuthoruserid()) {
                                if (author.issubscribed() != refresh.isSubscribestate()) {
                                    author.setIssubscribed(refresh.isSubscribestate());
                                    contacts_adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onEventMainThread(UserLogonedEvent event) {
        // Login state affects the subscribe buttons, so the author tab reloads from page 0 with
        // the current box text.
        if (selectedTabIndex == 2) {
            pageNum = 0;
            execute_getSubscribeAuthorList(pageNum, true, StringUtils.NotEmpty(et_search.getText().toString()), true);
        }
    }

    @Override
    public void onEventMainThread(UserLogoffedEvent event) {
        // Same reload as after login, so rows reflect the logged-out state.
        if (selectedTabIndex == 2) {
            pageNum = 0;
            execute_getSubscribeAuthorList(pageNum, true, StringUtils.NotEmpty(et_search.getText().toString()), true);
        }
    }

    /**
     * Lets other screens close this one by posting the event.
     */
    public void onEventMainThread(CloseCResourceSearchActivityEvent event) {
        if (event != null) {
            finish();
        }
    }
}
