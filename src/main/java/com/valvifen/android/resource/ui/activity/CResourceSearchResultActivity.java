/*
 * Runs a search over resources for a keyword and shows the results as a paged list that supports
 * pull-to-refresh and load-more. The keyword and filters come from the launching intent. Editing
 * the search box fetches hot-word suggestions, and choosing a suggestion or pressing Enter starts
 * a new search and stores the word in a comma-separated history in shared preferences. Tapping a
 * result routes to a viewer, series, score, chatroom or weike screen based on its showstyle and
 * doctype, and posts a click statistic first. A feedback panel sends free text to the server.
 * Three AsyncTask handles are kept so that each request can be cancelled when the screen is
 * destroyed.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.CloseCResourceSearchActivityEvent;
import com.valvifen.android.resource.event.StatEvent;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.persist.SearchKeyWord;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.adapter.ResourceAdapter;
import com.valvifen.android.resource.ui.result.ResourceSearchPagerResult;
import com.valvifen.android.resource.ui.result.SearchFeedBackSendResult;
import com.valvifen.android.resource.ui.result.SearchKeyWordsResult;
import com.valvifen.android.resource.ui.view.CEditText;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.widget.clistview.CListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The base class calls prev, find, rend, bind and post. The fields read in prev are used by the
 * later steps, and the listeners wired in bind depend on the adapters created in rend.
 */
public class CResourceSearchResultActivity extends CBaseFragmentActivity {

	private static final Logger logger = LoggerFactory.getLogger(CResourceSearchResultActivity.class);

	private CEditText et_search;
	private View ll_search_words;
	private ListView lv_search_words;
	private TextView tv_result_num;
	private CListView lv_resource;
	private TextView tv_feedback;
	private TextView tv_cancel;
	private View v_shadow_title;
	private View v_shadow_list;
	private View ll_feedback_edit;
	private TextView tv_send;
	private EditText et_content;
	private TitleBar _titlebar_;
	private ImageView img_resource_top;
	private CMessageView _messageview_;

	/**
	 * Holds the current search text. WordsTextWatcher overwrites it with the trimmed box text on
	 * every edit, so the Enter key and the refresh listeners always search what is typed.
	 */
	private String keyword;

	private long catid;

	private int gradeid;

	private String filter;

	/**
	 * Sent as wordsrc with each search. It starts from the intent, becomes 3 when a hot word is
	 * tapped and 4 when Enter is pressed, and is omitted from the request while it is 0.
	 */
	private int wordsrc;

	/**
	 * A value of 1 shows the feedback link, uses page id 9 rather than 15 for statistics, records
	 * catid in the stay statistic and selects the resource history key. It is also sent as
	 * searchtype.
	 */
	private int searchType = 1;

	private InputMethodManager imm;

	private ZuvAdapter<SearchKeyWord> words_adapter;

	private ZuvAdapter<Resource> resource_adapter;

	/**
	 * Each missing extra falls back to 0, or to 1 for searchtype. The keyword and filter extras
	 * stay null when they are absent.
	 */
	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);

		setStopLoadDataOnPause(true);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		Intent _intent_receive = getIntent();
		if (_intent_receive != null) {
			keyword = _intent_receive.getStringExtra("res_search_key");
			catid = _intent_receive.getLongExtra("res_type_cat_id", 0);
			gradeid = _intent_receive.getIntExtra("res_resource_grade", 0);
			filter = _intent_receive.getStringExtra("res_resource_filter");
			firstsid = _intent_receive.getLongExtra("res_search_firstsid", 0L);
			wordsrc = _intent_receive.getIntExtra("res_search_wordsrc", 0);
			searchType = _intent_receive.getIntExtra("searchtype", 1);

			logger.info(
					"keyword=" + keyword + ",catid=" + catid + ",gradeid=" + gradeid + ",filter=" + filter + ",firstsid=" + firstsid + ",wordsrc=" + wordsrc);
		}
	}

	/**
	 * 资源列表滑动监听
	 */
	private CListView.OnCustomScrollListener onCustomScrollListener = new CListView.OnCustomScrollListener() {

		// The back-to-top button is hidden whenever the first row is visible and shown only once
		// the list holds at least a full page. Between these cases, for example a short list
		// scrolled past row 0, its visibility is left unchanged.
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (lv_resource.getFirstVisiblePosition() == 0) {
				img_resource_top.setVisibility(View.GONE);
			} else if (resource_adapter.getCount() >= PAGE_SIZE) {
				img_resource_top.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_resource_search_result;
	}

	@Override
	public void find() {
		img_resource_top = (ImageView) getView(R.id.img_search_top);
		_messageview_ = (CMessageView) getView(R.id.loading);
		_titlebar_ = (TitleBar) getView(R.id.title_bar);
		et_search = (CEditText) _titlebar_.getTitleSearch();
		// An empty or null keyword from the intent leaves the box untouched.
		if (StringUtils.NotEmpty(keyword)) {
			et_search.setText(keyword);
		}

		ll_search_words = (View) getView(R.id.ll_search_words);
		lv_search_words = (ListView) getView(R.id.lv_search_words);

		lv_resource = (CListView) getView(R.id.lv_resource);
		tv_result_num = (TextView) getView(R.id.tv_result_num);
		tv_feedback = (TextView) getView(R.id.tv_feedback);

		ll_feedback_edit = getView(R.id.ll_feedback_edit);
		tv_cancel = (TextView) getView(R.id.tv_cancel);
		tv_send = (TextView) getView(R.id.tv_send);
		et_content = (EditText) getView(R.id.et_content);
		v_shadow_list = (View) getView(R.id.id_shadow_list);
		v_shadow_title = (View) getView(R.id.id_shadow_title);
	}

	@Override
	public void rend() {
		logger.debug("rend");

		_titlebar_.setSearchVisibility(View.GONE, View.GONE);

		tv_result_num.setText(String.valueOf(0));

		// Only resource searches (searchType 1) offer search feedback.
		tv_feedback.setVisibility(searchType == 1 ? View.VISIBLE : View.GONE);

		// The suggestion adapter starts with no data and is filled by lstn_associate.render.
		words_adapter = new ZuvAdapter<SearchKeyWord>(_context_, null, R.layout.activity_resource_search_item_for_autocomplete) {
			@Override
			public void convert(ZuvViewHolder holder, SearchKeyWord searchKeyWord) {

				// The icon reflects the current box text rather than the row: a non-empty box
				// shows the search icon, and an empty box shows the history icon.
				holder.setImageResource((Activity) _container_, R.id.iv_img,
						StringUtils.NotEmpty(et_search.getText().toString()) ? R.mipmap.icon_res_search : R.mipmap.icon_res_search_history);
				holder.setText(R.id.tv_word, searchKeyWord.getKwname());
				// The delete icon appears only while the box is empty, which is when rows would be
				// history entries.
				holder.setVisible(R.id.iv_del, StringUtils.IsEmpty(et_search.getText().toString()));
			}
		};

		lv_search_words.setAdapter(words_adapter);

		resource_adapter = new ResourceAdapter(_context_, _container_, mapp, new ArrayList<Resource>(), false, true);
		lv_resource.setAdapter(resource_adapter);
	}

	@Override
	public void bind() {
		// 搜索文本改变事件
		et_search.addTextChangedListener(new WordsTextWatcher());

		tv_feedback.setOnClickListener(clickListener);
		tv_cancel.setOnClickListener(clickListener);
		v_shadow_title.setOnClickListener(clickListener);
		v_shadow_list.setOnClickListener(clickListener);
		tv_send.setOnClickListener(clickListener);

		/**
		 * 热词列表点击事件
		 */
		lv_search_words.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = parent.getItemAtPosition(position);
				if (obj != null) {
					SearchKeyWord item = (SearchKeyWord) obj;
					// Blank hot words are ignored, so a tap on one starts no search.
					if (StringUtils.NotEmpty(item.getKwname())) {
						// 热词搜索
						wordsrc = 3;
						to_result(item.getKwname().trim());
					}
				}
			}
		});

		/**
		 * 文本框enter键事件
		 */
		et_search.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key release of Enter triggers a search, using the keyword field kept by
				// the text watcher. Enter is consumed even when the keyword is empty, and every
				// other key or action returns false so normal editing continues.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					// 输入框搜索
					if (StringUtils.NotEmpty(keyword)) {

						wordsrc = 4;
						to_result(keyword.trim());
					}
				} else {
					return false;
				}
				return true;
			}
		});

		lv_resource.setOnCustomScrollListener(onCustomScrollListener);

		// 置顶按钮点击事件
		img_resource_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 置底再置顶
				if (!lv_resource.isStackFromBottom()) {
					// Switching stackFromBottom on and then off forces the list to re-lay out from
					// the top, which jumps to the first row without a scroll animation.
					lv_resource.setStackFromBottom(true);
				}
				lv_resource.setStackFromBottom(false);
				img_resource_top.setVisibility(View.GONE);
			}
		});

		// 资源列表子项点击事件
		lv_resource.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = parent.getItemAtPosition(position);
				if (obj != null) {
					Resource item = (Resource) obj;
					// 浏览日志
					setResRead(((int) item.getResid()), mapp.getUserId_2());
					// 浅色文本
					setReadedColor(_context_, view, item);

					// The page and the header and navbar flags are chosen by showstyle first and
					// then doctype. For example, showstyle 0 with doctype 2 gives series,
					// showstyle 2 gives score for any doctype, and showstyle 1 gives viewer with
					// neither bar. A showstyle outside 0 to 2 keeps the defaults: viewer, navbar
					// shown, header hidden.
					String page = "viewer"; // viewer, series, chatroom, weike,
					// score
					String url = "";
					boolean pre = false;
					String title = item.getTitle();
					boolean shownavbar = true;
					boolean showheader = false;
					int itemid = item.getResid();
					int notiid = -1;

					url = item.getWeburl();
					int showstyle = item.getShowstyle();
					int doctype = item.getDoctype();

					if (showstyle == 0) {
						if (doctype == 0) {
							shownavbar = true;
							showheader = true;
						} else if (doctype == 1) {
							shownavbar = true;
							showheader = false;
						} else if (doctype == 2) {
							page = "series";
						} else if (doctype == 3) {
							shownavbar = false;
							showheader = false;
						} else if (doctype == 4) {
							page = "chatroom";
						} else if (doctype == 5) {
							shownavbar = true;
							showheader = false;
						} else if (doctype == 6) {
							page = "weike";
						} else {
							shownavbar = false;
							showheader = false;
						}
					} else if (showstyle == 1) {
						shownavbar = false;
						showheader = false;
					} else if (showstyle == 2) {
						page = "score";
					}
					if (page.equals("viewer")) {
						int resType = 12;
						// This maps doctype to the resource type sent with the statistic and
						// passed to the viewer. Doctype 0 gives 1, 3 gives 11 and 5 gives 5, while
						// 1 and any unlisted doctype keep 12. For example, showstyle 0 with
						// doctype 3 opens the viewer without bars and with resType 11.
						switch (doctype) {
						case 0:
							if (showstyle == 2) {
								resType = 12;
							} else {
								resType = 1;
							}
							break;
						case 1:
							resType = 12;
							break;
						case 3:
							resType = 11;
							break;
						case 5:
							resType = 5;
							break;
						}
						// 统计点击资源
						StatEvent stat = new StatEvent();
						stat.setStatid(5);
						// Only the viewer branch separates the two search types. The other
						// branches always report page 9.
						stat.setPageid(searchType == 1 ? 9 : 15);
						stat.setRestype(resType);
						stat.setResid(itemid);
						postEvent(stat);
						Log.i("statEvent", "[statEvent]:" + stat.toString());
						ViewerShow(url, pre, title, shownavbar, showheader, itemid, notiid, resType);
					} else if (page.equals("series")) {
						// 统计点击资源
						StatEvent stat = new StatEvent();
						stat.setStatid(5);
						stat.setPageid(9);
						stat.setRestype(2);
						stat.setResid(itemid);
						postEvent(stat);
						Log.i("statEvent", "[statEvent]:" + stat.toString());
						SeriesShow(title, itemid, notiid);
					} else if (page.equals("score")) {
						// 统计点击资源
						StatEvent stat = new StatEvent();
						stat.setStatid(5);
						stat.setPageid(9);
						stat.setRestype(8);
						stat.setResid(itemid);
						postEvent(stat);
						Log.i("statEvent", "[statEvent]:" + stat.toString());
						// Score, chatroom and weike require a third-party or common login. Without
						// one, the login screen opens instead, but the click statistic has already
						// been posted.
						if (mapp.isThirdLogin() || mapp.isCommonLogin()) {
							ScoreShow(item.getWeburl(), notiid);
						} else {
							UserLogonShow();
						}
					} else if (page.equals("chatroom")) {
						// 统计点击资源
						StatEvent stat = new StatEvent();
						stat.setStatid(5);
						stat.setPageid(9);
						stat.setRestype(4);
						stat.setResid(itemid);
						postEvent(stat);
						Log.i("statEvent", "[statEvent]:" + stat.toString());
						if (mapp.isThirdLogin() || mapp.isCommonLogin()) {
							// A chatroom item with a resource id of 0 or less is rejected with a
							// toast instead of opening.
							if (item.getResid() > 0) {
								ForumDetailShow(item.getResid(), notiid);
							} else {
								toast("非法的讲堂资源");
							}
						} else {
							UserLogonShow();
						}
					} else if (page.equals("weike")) {
						// 统计点击资源
						StatEvent stat = new StatEvent();
						stat.setStatid(5);
						stat.setPageid(9);
						stat.setRestype(6);
						stat.setResid(itemid);
						postEvent(stat);
						Log.i("statEvent", "[statEvent]:" + stat.toString());
						if (mapp.isThirdLogin() || mapp.isCommonLogin()) {
							WeiKeDetailShow(itemid, notiid);
						} else {
							UserLogonShow();
						}
					}

					postPageClickEvent(view);

				}
			}
		});

		// 下拉刷新
		lv_resource.setOnRefreshListener(new CListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh restarts at page 0 and, through execute_postpager, cancels any page
				// request still in flight.
				rec_start = 0;
				execute_postpager(keyword, catid, gradeid, filter, firstsid, wordsrc, rec_start, true);
			}
		});
		// 加载更多
		lv_resource.setOnLoadListener(new CListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// rec_start is a page number sent as pagenum, not a record offset. It is advanced
				// before the request, and render decrements it again if a load-more fails. For
				// example, after page 0 it becomes 1, and a failed load returns it to 0.
				rec_start++;
				execute_postpager(keyword, catid, gradeid, filter, firstsid, wordsrc, rec_start, false);
			}
		});
		// The retry action on the message view repeats the first query exactly as a
		// pull-to-refresh does.
		_messageview_.setOnRefreshListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				rec_start = 0;
				execute_postpager(keyword, catid, gradeid, filter, firstsid, wordsrc, rec_start, true);
			}
		});

		ll_feedback_edit.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

				// A zero old position means the panel is being laid out for the first time, so
				// only later moves are compared. A larger top means the panel slid down because
				// the keyboard closed, and the feedback editor is then dismissed.
				if (oldTop != 0 && oldBottom != 0) {
					if ((top - oldTop) > 0) {
						// 输入框下移，键盘已收起
						proc_back();
					}
				}

			}
		});

	}

	@Override
	public void post() {
		logger.debug("post");
		rec_start = 0;
		// The message view must be attached before the first query, because render calls message
		// and hide to show empty, error and loaded states.
		lstn_resourcepager.setMessageView(_messageview_);
		execute_postpager(keyword, catid, gradeid, filter, firstsid, wordsrc, rec_start, true);
	}

	/**
	 * All three background requests are cancelled so that none renders into a finished activity.
	 */
	@Override
	public void _destroy() {
		logger.debug("_destroy");
		super._destroy();
		destroy_associatedata();
		destroy_postpager();
		destory_send_feedback();
	}

	/**
	 * Only the suggestion request is cancelled here. Page and feedback requests keep running.
	 */
	@Override
	public void cancel_loaddata() {
		destroy_associatedata();
	}

	@Override
	protected void on_page_remain(long remain) {

		StatEvent stat = new StatEvent();
		stat.setStatid(3);
		if (searchType == 1) {
			stat.setPageid(9);
		} else {
			stat.setPageid(15);
		}
		// catid is recorded only for resource searches, and only when a category was given.
		if (searchType == 1 && catid != 0) {
			stat.setCatid((int) catid);
		}
		stat.setSearchid(firstsid);
		stat.setStaytime(remain);
		postEvent(stat);
		Log.i("statEvent", "[statEvent]:" + stat.toString());
	}

	/**
	 * 点击事件监听
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The two shadow overlays and the cancel link all close the feedback editor.
			switch (v.getId()) {

			// 返回
			case R.id.id_shadow_title:
			case R.id.id_shadow_list:
			case R.id.tv_cancel:
				proc_back();
				break;

			// 意见反馈
			case R.id.tv_feedback:
				// The feedback link is hidden while the editor is open, and focus moves from the
				// search box to the feedback box.
				tv_feedback.setVisibility(View.GONE);
				ll_feedback_edit.setVisibility(View.VISIBLE);
				et_search.clearFocus();
				et_content.setFocusable(true);// 允许获取焦点
				et_content.setFocusableInTouchMode(true);// 允许触摸获取焦点
				et_content.requestFocus();
				v_shadow_title.setVisibility(View.VISIBLE);
				v_shadow_list.setVisibility(View.VISIBLE);
				// 打开键盘
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// This runs 100 ms after the click, once the feedback box is visible and
						// focused, so the keyboard has a visible view to attach to.
						imm.showSoftInput(et_content, 0);
					}
				}, 100);
				break;

			// 发送意见反馈
			case R.id.tv_send:
				proc_feedback();
				break;
			}
		}
	};

	/**
	 * Restores the feedback link, hides the editor and overlays, closes the keyboard and discards
	 * any unsent text.
	 */
	private void proc_back() {
		tv_feedback.setVisibility(View.VISIBLE);
		ll_feedback_edit.setVisibility(View.GONE);
		v_shadow_title.setVisibility(View.GONE);
		v_shadow_list.setVisibility(View.GONE);
		imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
		et_content.clearFocus();
		et_content.setText("");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back notifies the search page through CloseCResourceSearchActivityEvent before this
		// screen finishes, and the key is consumed so the default handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回，通知资源搜索页返回
			postEvent(new CloseCResourceSearchActivityEvent());
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 跳转到搜索结果
	 *
	 * @param keyword
	 */
	private void to_result(String keyword) {
		// Writes the word into the box, which runs the text watcher and sets the keyword field. An
		// empty word skips the history update but still runs a refresh search.
		if (StringUtils.NotEmpty(keyword)) {
			// 搜索文本
			et_search.setText(keyword);
			String his_words = mapp.SharePrefLoad(getSaveTypeString(), "");
			if (StringUtils.IsEmpty(his_words)) {
				his_words = keyword;
			} else {
				// History is a comma-separated list with the newest word first. A word already
				// present, compared case-insensitively, leaves the list unchanged and is not moved
				// forward. For example, with "b,a", the word "A" keeps "b,a" and the word "c"
				// gives "c,b,a".
				String[] hisarr = his_words.split(",");
				boolean is_contain = false;
				for (int i = 0; i < hisarr.length; i++) {
					if (hisarr[i].equalsIgnoreCase(keyword)) {
						is_contain = true;
						break;
					}
				}
				if (!is_contain) {
					his_words = keyword + "," + his_words;
				}
			}

			mapp.SharePrefSave(getSaveTypeString(), his_words);
		}

		rec_start = 0;
		execute_postpager(keyword, catid, gradeid, filter, firstsid, wordsrc, rec_start, true);
	}

	/**
	 * searchType 2 uses its own history key. Every other value, including 1, shares the resource
	 * key.
	 */
	private String getSaveTypeString() {
		String saveType = "res_search_his_word_res";
		switch (searchType) {
		case 1:
			saveType = "res_search_his_word_res";
			break;
		case 2:
			saveType = "res_search_his_word_rel";
			break;
		}

		return saveType;
	}

	/**
	 * 发送意见反馈
	 */
	private void proc_feedback() {

		// This closes the editor like proc_back but keeps the text so it can be read and sent. The
		// box is cleared only when the server replies, in sendlistener.render.
		tv_feedback.setVisibility(View.VISIBLE);
		ll_feedback_edit.setVisibility(View.GONE);
		v_shadow_title.setVisibility(View.GONE);
		v_shadow_list.setVisibility(View.GONE);
		imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
		et_content.clearFocus();

		execute_send_feedback(et_content.getText().toString());
	}

	/**
	 * 当前热词加载完成
	 */
	private boolean is_load_words_finish = true;

	/**
	 * 搜索热词提示
	 */
	AsyncTask<Object, Void, SearchKeyWordsResult> task_associatedata;
	/**
	 * Fetches hot-word suggestions for the typed prefix. The call runs through ProviderConnector,
	 * which calls preload with the execute arguments, then loading, then render.
	 */
	private Listener<SearchKeyWordsResult> lstn_associate = new Listener<SearchKeyWordsResult>() {
		private String _keyword_;

		@Override
		public void preload(Object... params) throws ZuvException {
			// execute_associatedata passes exactly one argument, the keyword, and any other count
			// fails with code 16.
			if (null == params || params.length != 1) {
				throw new ZuvException("参数错误.", 16);
			}
			this._keyword_ = (String) params[0];
		}

		@Override
		public SearchKeyWordsResult loading() throws ZuvException {

			try {

				String _url = mapp.getApisURL("/pskb/words/hots");
				Map<String, Object> _params = new TreeMap<String, Object>();
				// With an empty keyword the word parameter is omitted from the request.
				if (StringUtils.NotEmpty(_keyword_)) {
					_params.put("word", _keyword_);
				}
				ProviderCaller<SearchKeyWordsResult> caller = mapp.getCaller();

				SearchKeyWordsResult result = caller.get(_url, _params, SearchKeyWordsResult.class);
				return result;

			} catch (ZuvException e) {

				// The gate is reopened on failure so that the next keystroke can request
				// suggestions again.
				is_load_words_finish = true;
				throw e;

			}
		}

		@Override
		public void render(SearchKeyWordsResult result) {

			// Old suggestions are replaced only when the server returns a non-empty list. A null
			// or empty reply leaves the current rows in place.
			if (result != null && result.getData() != null && result.getData().getKeywords() != null
					&& result.getData().getKeywords().size() > 0) {

				if (result.getData() == null || result.getData().getKeywords() == null || result.getData().getKeywords().isEmpty()) {
					return;
				}

				words_adapter.clear();
				List<SearchKeyWord> words = result.getData().getKeywords();
				logger.info("word size=" + words.size());
				for (SearchKeyWord word : words) {
					words_adapter.add(word);
				}
				words_adapter.notifyDataSetChanged();

				is_load_words_finish = true;
			}

			// The gate is reopened after every completed request, whether or not it returned data.
			is_load_words_finish = true;

		}
	};

	/**
	 * is_load_words_finish acts as a single-flight gate. While a suggestion request is running,
	 * further keystrokes are dropped, not queued, so the shown list may lag behind the last
	 * character typed.
	 */
	protected void execute_associatedata(String _keyword_) {

		if (is_load_words_finish) {

			is_load_words_finish = false;

			task_associatedata = new ProviderConnector<SearchKeyWordsResult>(_context_, lstn_associate).execute(_keyword_);

		}

	}

	/**
	 * Cancels the suggestion task with interruption. The gate flag is not reset here.
	 */
	protected void destroy_associatedata() {

		if (null != task_associatedata) {
			logger.debug("runing : " + (task_associatedata.getStatus() == AsyncTask.Status.RUNNING));
			task_associatedata.cancel(true);
		}

	}

	/**
	 * 异步发送意见反馈
	 */
	AsyncTask<Object, Void, SearchFeedBackSendResult> task_send_feedback;
	/**
	 * Posts the feedback text as JSON to the feedback endpoint. ProviderConnector calls preload,
	 * loading and render in that order, the same as for the other listeners.
	 */
	private Listener<SearchFeedBackSendResult> sendlistener = new Listener<SearchFeedBackSendResult>() {
		private String _content;

		@Override
		public void preload(Object... params) throws ZuvException {
			if (null == params || params.length != 1) {
				throw new ZuvException("参数错误.", 16);
			}
			this._content = (String) params[0];
		}

		@Override
		public SearchFeedBackSendResult loading() throws ZuvException {
			String _url = mapp.getApisURL("/feedback/search");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("content", _content);
			ProviderCaller<SearchFeedBackSendResult> caller = mapp.getCaller();
			SearchFeedBackSendResult result = caller.post_json(_url, _params, SearchFeedBackSendResult.class);
			return result;

		}

		@Override
		public void render(SearchFeedBackSendResult result) {
			// The box is emptied on any reply, including a null one, so failed text is not kept.
			et_content.setText("");
			if (result != null) {
				// For an invalid token, logout runs only when UserLogonShow returns true. A plain
				// failure shows the server's description, and success shows a centred thank-you
				// toast.
				if (isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();
				} else if (!result.isSuccess()) {
					toast(result.getDescription());
				} else {
					Toast toast = Toast.makeText(_context_, "谢谢反馈，请等待客服人员回复", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}
	};

	protected void execute_send_feedback(String content) {

		// Empty feedback shows a prompt and starts no request.
		if (StringUtils.NotEmpty(content)) {
			task_send_feedback = new ProviderConnector<SearchFeedBackSendResult>(_context_, sendlistener).execute(content);
		} else {
			toast("请填写反馈内容");
		}

	}

	protected void destory_send_feedback() {

		if (null != task_send_feedback) {
			logger.debug("runing : " + (task_send_feedback.getStatus() == AsyncTask.Status.RUNNING));
			task_send_feedback.cancel(true);
		}

	}

	/**
	 * 翻页参数，每页记录数
	 */
	int PAGE_SIZE = 10;

	/**
	 * 分页，开始记录数
	 */
	int rec_start = 0;

	/**
	 * 搜索服务id
	 */
	private long firstsid;

	/**
	 * Holds the last page request so that a refresh or destroy can cancel it. Only one page query
	 * is meant to be in flight after a refresh.
	 */
	AsyncTask<Object, Void, ResourceSearchPagerResult> task_resourcepager;
	private Listener<ResourceSearchPagerResult> lstn_resourcepager = new Listener<ResourceSearchPagerResult>() {

		private String _keyword_;

		private long _catid_;

		private int _gradeid_;

		private String _filter_;

		private int _start_;

		private boolean _refresh_;

		private long _firstsid_;

		private int _wordsrc_;

		@Override
		public void preload(Object... params) throws ZuvException {
			// The eight arguments must arrive in the order execute_postpager passes them, each
			// boxed as String, Long, Integer, String, Integer, Boolean, Long and Integer. A
			// mismatched type fails the cast.
			if (null == params || params.length != 8) {
				throw new ZuvException("参数错误.", 16);
			}
			this._keyword_ = (String) params[0];
			this._catid_ = (Long) params[1];
			this._gradeid_ = (Integer) params[2];
			this._filter_ = (String) params[3];
			this._start_ = (Integer) params[4];
			this._refresh_ = (Boolean) params[5];
			this._firstsid_ = (Long) params[6];
			this._wordsrc_ = (Integer) params[7];
		}

		@Override
		public ResourceSearchPagerResult loading() throws ZuvException {

			String _url = mapp.getApisURL("/pskb/docs/search");
			Map<String, Object> _params = new TreeMap<String, Object>();
			if (StringUtils.NotEmpty(_keyword_)) {
				_params.put("keyword", _keyword_);
			}
			// Each filter is sent only when it is non-zero or non-empty. The grade id is sent
			// under the name tagid.
			if (_catid_ != 0) {
				_params.put("catid", _catid_);
			}
			if (_gradeid_ != 0) {
				_params.put("tagid", _gradeid_);
			}
			if (StringUtils.NotEmpty(_filter_)) {
				_params.put("sort", filter);
			}
			if (_firstsid_ != 0) {
				_params.put("firstsid", _firstsid_);
			}
			if (_wordsrc_ != 0) {
				_params.put("wordsrc", _wordsrc_);
			}
			// searchtype, pagenum and pagesize are always sent. pagenum is the page index kept in
			// rec_start, and pagesize is PAGE_SIZE.
			_params.put("searchtype", searchType);
			_params.put("pagenum", _start_);
			_params.put("pagesize", PAGE_SIZE);

			ProviderCaller<ResourceSearchPagerResult> caller = mapp.getCaller();
			ResourceSearchPagerResult result = caller.get(_url, _params, ResourceSearchPagerResult.class);
			return result;
		}

		@Override
		public void render(ResourceSearchPagerResult result) {
			// The matching list indicator is stopped first. A failed or null load-more also rolls
			// rec_start back, so the next load-more asks for the same page again.
			if (_refresh_) {
				lv_resource.onRefreshComplete();
			} else {
				lv_resource.onLoadMoreComplete();
				if (result == null || !result.isSuccess()) {
					rec_start--;
				}
			}
			if (resource_adapter.getCount() > 0)
				hide();

			// After any reply the keyboard is closed, the search box loses focus and the
			// suggestion panel is emptied and hidden.
			imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);

			et_search.clearFocus();

			if (ll_search_words.isShown()) {
				words_adapter.clear();
				words_adapter.notifyDataSetChanged();
				ll_search_words.setVisibility(View.GONE);
			}

			if (result != null) {

				if (!result.isSuccess()) {
					message(result.getDescription());
				} else {

					// Each successful reply replaces firstsid with the server's search id. Later
					// load-more requests and the stay-time statistic use that id.
					firstsid = result.getData().getSearchid();
					if (_refresh_) {
						resource_adapter.clear();
						resource_adapter.notifyDataSetChanged();
					}

					// The "no data" message appears only when the list is empty and this reply has
					// no documents. A load-more that returns nothing keeps the rows already shown.
					if (resource_adapter.getCount() == 0 && (result.getData() == null || result.getData().getDocs() == null || result.getData().getDocs().isEmpty())) {
						// 空数据
						message("暂无数据");
						tv_result_num.setText(String.valueOf(0));

					} else {

						// A total of 0 leaves the previous count on screen.
						if (result.getData().getTotalcnt() != 0) {
							tv_result_num.setText(String.valueOf(result.getData().getTotalcnt()));
						}

						List<Resource> docs = result.getData().getDocs();
						if (docs != null && !docs.isEmpty()) {

							resource_adapter.addAll(docs);

							resource_adapter.notifyDataSetChanged();

							// A full page suggests more may follow. For example, 10 documents keep
							// load-more on, while 7 turn it off.
							lv_resource.setCanLoadMore(docs.size() >= PAGE_SIZE);
						} else {
							lv_resource.setCanLoadMore(false);
						}
						if (resource_adapter.getCount() > 0)
							hide();

						// 刷新后置顶
						if (_refresh_ && resource_adapter.getCount() > 0) {

							// After a refresh the list is scrolled back to the first row.
							lv_resource.setSelection(0);

						}
					}

				}

			}
		}
	};

	protected void execute_postpager(String keyword, long catid, int gradeid, String filter, long firstsid, int wordsrc, int start, boolean refresh) {

		// A refresh sends a search id of 0 so the server starts a new search, while load-more
		// sends the current firstsid so it continues the same one. Because post and every refresh
		// path pass refresh as true, their firstsid argument is never sent.
		long startSid = refresh ? 0 : firstsid;
		// A refresh cancels any running page task and closes an open load-more indicator, so a
		// stale page cannot render after the new first page.
		if (refresh) {
			destroy_postpager();
			lv_resource.onLoadMoreComplete();
		}
		task_resourcepager = new ProviderConnector<ResourceSearchPagerResult>(_context_, lstn_resourcepager).execute(keyword, catid, gradeid, filter, start,
				refresh, startSid, wordsrc);

	}

	protected void destroy_postpager() {

		if (null != task_resourcepager) {
			logger.debug("runing : " + (task_resourcepager.getStatus() == AsyncTask.Status.RUNNING));
			task_resourcepager.cancel(true);
		}
	}

	/**
	 * Drives both suggestions and exit from the edited box text. It is attached in bind, so it
	 * runs for user edits and for the setText call in to_result.
	 */
	class WordsTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// The keyword field is trimmed, so text of only spaces counts as empty.
			keyword = s.toString().trim();
			logger.info("keyword=" + keyword);
			if (StringUtils.IsEmpty(keyword)) {
				ll_search_words.setVisibility(View.GONE);

				// Clearing the box ends this screen with RESULT_OK instead of showing an empty
				// result list.
				setResult(RESULT_OK);
				finish();

			} else {

				// Any non-empty text shows the suggestion panel and requests hot words, subject to
				// the single-flight gate in execute_associatedata.
				ll_search_words.setVisibility(View.VISIBLE);

				execute_associatedata(keyword);

			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

}
