/*
 * Runs a search screen with a text field and a list under it. When the field is empty the list
 * shows local search history; when it has text, it shows server suggestions. A footer grid below
 * the list holds up to eight hot keywords. prev must run before find, because find inflates the
 * footer with m_inflater, and find must run before rend and bind, which use the views it looks up.
 * Text changes go to loadLocalHisData or loadWordsData, which share isLoadWordsFinish and
 * wordsRequestId to drop responses that are no longer current. Every chosen keyword goes through
 * toResult, which opens the result screen and closes this one.
 */
package com.valvifen.android.resource.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.response.PSKBKeyWords;
import com.valvifen.android.resource.ui.widget.MyGridView;
import com.valvifen.android.resource.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * @ClassName: ResourceSearchActivity 
 * @Description: 搜索
 */
public class ResourceSearchActivity extends UBaseActivity implements OnClickListener,IConfig{
	private final static Logger logger = LoggerFactory.getLogger(ResourceSearchActivity.class);
	/**
	 * Caps the hot keywords taken from the response, and matches the eight rank badges the hot
	 * adapter assigns to positions 0 through 7.
	 */
	public static final int LIMIT_HOT_SIZE=8;
	/**
	 * Number of history rows shown until "more" is tapped; with 5 saved words, 3 rows are shown
	 * and tv_more becomes visible.
	 */
	public static final int LIMIT_HIS_NUM=3;

	private MyKidApplication m_application;
	private SmartClient m_smartclient;
	private InputMethodManager m_imm;
	private LayoutInflater m_inflater;
	
	private View title_bar;
	private EditText et_search;
	private TextView btn_cancle,tv_more;
	private ListView lv_search_words;
	private MyGridView gv_hots;
	private View lv_footer;
	private List<PSKBKeyWords.KeywordItem> hot_items,word_items;
	private ZuvAdapter<PSKBKeyWords.KeywordItem> hot_adapter;
	private ZuvAdapter<PSKBKeyWords.KeywordItem> words_adapter;
	private int catid,tagid;
	private String sort,keyword;
	/**
	 * False while a suggestion request is in flight; loadWordsData sends nothing until it is true
	 * again.
	 */
	private boolean isLoadWordsFinish=true;
	/**
	 * Incremented by each suggestion request and by loadLocalHisData; callbacks compare their
	 * captured value against it and ignore the response on mismatch.
	 */
	private int wordsRequestId=0;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(this);
		et_search.setFocusable(true);
		et_search.setFocusableInTouchMode(true);
		// Text can survive a pause, so the list is rebuilt to match it: history when the field is
		// empty, suggestions otherwise.
		if(StringUtil.isNullOrEmpty(et_search.getText().toString().trim())){
			loadLocalHisData(false);
		}else{
			loadWordsData();
		}
		loadHotData();
		//延时呼出键盘
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				m_imm.showSoftInput(et_search, 0);
			}
		}, 600);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void prev(Bundle savedInstanceState) {
		logger.info("prev");
		super.prev(savedInstanceState);
		setContentView(R.layout.activity_resource_search);
		Intent intent=getIntent();
		// Missing extras leave catid and tagid at 0 and sort null; these values are only passed on
		// unchanged by toResult.
		if(intent!=null){
			catid=intent.getIntExtra("RES.SEARCH.CATID", 0);
			tagid=intent.getIntExtra("RES.SEARCH.TAGID", 0);
			sort=intent.getStringExtra("RES.SEARCH.SORT");
			logger.info(catid+","+tagid+","+sort);
		}
		m_application=(MyKidApplication) getApplication();
		m_smartclient = new SmartClient(m_application);
		m_inflater=LayoutInflater.from(this);
		m_imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		hot_items=new ArrayList<PSKBKeyWords.KeywordItem>();
		hot_adapter=new ZuvAdapter<PSKBKeyWords.KeywordItem>(ResourceSearchActivity.this, hot_items, R.layout.activity_resource_search_hot_gv_item) {
			@Override
			public void convert(ZuvViewHolder holder,PSKBKeyWords.KeywordItem item, int position) {
				int num=0;
				switch (position) {
				case 0:
					num=R.drawable.icon_res_words_num1;
					break;
				case 1:
					num=R.drawable.icon_res_words_num2;
					break;
				case 2:
					num=R.drawable.icon_res_words_num3;
					break;
				case 3:
					num=R.drawable.icon_res_words_num4;
					break;
				case 4:
					num=R.drawable.icon_res_words_num5;
					break;
				case 5:
					num=R.drawable.icon_res_words_num6;
					break;
				case 6:
					num=R.drawable.icon_res_words_num7;
					break;
				case 7:
					num=R.drawable.icon_res_words_num8;
					break;
				default:
					break;
				}
				holder.setImageResource(R.id.iv_num, num);
				holder.setText(R.id.tv_search_hot_item, item.getKwname());
			}
		};
		word_items=new ArrayList<PSKBKeyWords.KeywordItem>();
		words_adapter=new ZuvAdapter<PSKBKeyWords.KeywordItem>(this, word_items, R.layout.activity_resource_search_list_item_for_autocomplete) {
			@Override
			public void convert(ZuvViewHolder holder, final PSKBKeyWords.KeywordItem item, int position) {
				// Row type is decided from the field's text at bind time, not from the item: an
				// empty field means the rows are history, so they get the history icon and a
				// visible delete button.
				holder.setImageResource(R.id.iv_img,
						!StringUtil.isNullOrEmpty(et_search.getText().toString().trim())?
								R.drawable.icon_res_search:
									R.drawable.icon_res_search_history);
				holder.setText(R.id.tv_word, item.getKwname());
				holder.setVisible(R.id.iv_del, StringUtil.isNullOrEmpty(et_search.getText().toString().trim()));
				holder.setOnClickListener(R.id.iv_del,new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Removes the word from the application's history, then rebuilds the
						// collapsed history list, so an expanded list folds back to three rows.
						m_application.removeHisWords(item.getKwname());
						loadLocalHisData(false);
					}
				});
			}
		};
	}

	@Override
	public void find() {
		logger.info("find");
		title_bar=findViewById(R.id.layout_main_title_bar);
		et_search=(EditText) title_bar.findViewById(R.id.et_search);
		btn_cancle=(TextView) title_bar.findViewById(R.id.btn_cancle);
		lv_search_words=(ListView) findViewById(R.id.lv_search_words);
		// A throwaway GridView is passed as parent with attachToRoot false so the footer's layout
		// params resolve without attaching it; rend adds it to the list.
		lv_footer=m_inflater.inflate(R.layout.activity_resource_search_hot_gv, new GridView(this), false);
		tv_more=(TextView) lv_footer.findViewById(R.id.tv_more);
		gv_hots=(MyGridView) lv_footer.findViewById(R.id.gv_hots);
	}

	@Override
	public void rend() {
		logger.info("rend");
		btn_cancle.setVisibility(View.VISIBLE);
		lv_search_words.setAdapter(words_adapter);
		gv_hots.setAdapter(hot_adapter);
		// Added through addFooterView(View), whose data is null, so tapping the footer yields null
		// from getItemAtPosition and the item click handler ignores it.
		lv_search_words.addFooterView(lv_footer);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void bind() {
		btn_cancle.setOnClickListener(this);
		tv_more.setOnClickListener(this);
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				keyword=s.toString().trim();
				logger.info("keyword="+keyword);
				// Each edit switches the list: clearing the field shows history at once, any text
				// asks for suggestions.
				if(StringUtil.isNullOrEmpty(keyword)){
					loadLocalHisData(false);
				}else{
					loadWordsData();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		et_search.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				boolean result = false;
				// Accepts either the IME search action or a hardware search key; event is null for
				// plain IME actions, hence the null check.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH)
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
					toResult(et_search.getText().toString().trim());
					result=true;
				}
				return result;
			}
		});
		et_search.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					// Hides the keyboard whenever the field loses focus.
					m_imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
				}
			}
		});
		lv_search_words.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Null for the footer row, so only real keyword rows start a search.
				Object obj=parent.getItemAtPosition(position);
				if(obj!=null){
					PSKBKeyWords.KeywordItem item=(PSKBKeyWords.KeywordItem) obj;
					toResult(item.getKwname());
				}
			}
		});
		lv_search_words.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so scrolling and item clicks still happen after the keyboard is
				// hidden.
				if(m_imm.isActive()){
					m_imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				}
				return false;
			}
		});
		gv_hots.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object obj=parent.getItemAtPosition(position);
				if(obj!=null){
					PSKBKeyWords.KeywordItem item=(PSKBKeyWords.KeywordItem) obj;
					toResult(item.getKwname());
				}
			}
		});
		gv_hots.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(m_imm.isActive()){
					m_imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				}
				return false;
			}
		});
	}

	@Override
	public void destroy() {
	}

	@Override
	public void post() {
	}
	
	/**
	 * Saves the keyword to history before leaving, then forwards it with the original catid, tagid
	 * and sort; finish removes this screen, so Back from the results skips it.
	 */
	private void toResult(String key){
		m_application.addSearchWord(key);
		Intent intent=new Intent(this, ResourceSearchResultActivity.class);
		intent.putExtra("keyword", key);
		intent.putExtra("RES.SEARCH.CATID", catid);
		intent.putExtra("RES.SEARCH.TAGID", tagid);
		intent.putExtra("RES.SEARCH.SORT", sort);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 加载热门搜索数据
	 */
	private void loadHotData(){
		// In debug mode no request is sent and the hot grid keeps its current items.
		if(!m_application.isDebugMode()) {
			String url = m_application.getApisServerURL()+"/pskb/words/hots";
			final SmartParams params = new SmartParams();
			m_smartclient.get(url, params, new SmartCallback<PSKBKeyWords>() {	
				@Override
				public void onSuccess(int statusCode, PSKBKeyWords result) {
					logger.info("success");
					if(result!=null&&
							result.getData()!=null&&
							result.getData().getKeywords()!=null&&
							!result.getData().getKeywords().isEmpty()){
						// Only a non-empty response replaces the list; a failure or empty result
						// keeps the earlier hot keywords.
						hot_adapter.clear();
								List<PSKBKeyWords.KeywordItem> words=result.getData().getKeywords();
								logger.info("hot size="+words.size());
								// Takes at most LIMIT_HOT_SIZE items: 12 returned words add 8, 5
								// add 5.
								int size=words.size()<=LIMIT_HOT_SIZE?words.size():LIMIT_HOT_SIZE;
								for (int i=0;i<size;i++) {
									hot_adapter.add(words.get(i));
								}
								hot_adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFailure(int statusCode, String message) {
					logger.info("fail");
					// A failure with status 1006 shows nothing; any other status shows the server
					// message.
					if(statusCode!=1006) {
						Toast.makeText(ResourceSearchActivity.this, message, Toast.LENGTH_LONG).show();
					}
				}
			},PSKBKeyWords.class,false,true);
		}
	}
	
	/** 
	 * 加载搜索联想词数据
	 */
	private void loadWordsData(){
		tv_more.setVisibility(View.GONE);
		// Only one suggestion request runs at a time. While one is in flight, further keystrokes
		// send nothing; when it returns, the current text is queried again if it changed. The flag
		// is reset on both success and failure so the next text change can query again.
		if(!m_application.isDebugMode()&&isLoadWordsFinish) {
			isLoadWordsFinish=false;
			// Captures the request id and the text sent so the callback can detect superseded
			// requests and later text changes.
			final int requestId=++wordsRequestId;
			final String queryWord=et_search.getEditableText().toString().trim();
			String url = m_application.getApisServerURL()+"/pskb/words/hots";
			final SmartParams params = new SmartParams();
			// With an empty field, no word parameter is sent.
			if(!StringUtil.isNullOrEmpty(et_search.getEditableText().toString().trim())){
				params.put("word", et_search.getText());
			}
			m_smartclient.get(url, params, new SmartCallback<PSKBKeyWords>() {	
				@Override
				public void onSuccess(int statusCode, PSKBKeyWords result) {
					logger.info("success");
					// Only loadLocalHisData can supersede a request while one is in flight, and it
					// has already reset the flag, so a stale response returns without touching it.
					if(requestId!=wordsRequestId){
						return;
					}
					// Cleared before the check, so an empty or malformed result leaves the
					// suggestion list empty.
					words_adapter.clear();
					if(result!=null&&
							result.getData()!=null&&
							result.getData().getKeywords()!=null&&
							!result.getData().getKeywords().isEmpty()){
						List<PSKBKeyWords.KeywordItem> words=result.getData().getKeywords();
						logger.info("word size="+words.size());
						for(PSKBKeyWords.KeywordItem word:words){
							words_adapter.add(word);
						}
						words_adapter.notifyDataSetChanged();
					}
					// The flag must be reset before requeryIfChanged, or its call to loadWordsData
					// would be skipped.
					isLoadWordsFinish=true;
					requeryIfChanged(queryWord);
				}

				@Override
				public void onFailure(int statusCode, String message) {
					logger.info("fail");
					if(requestId!=wordsRequestId){
						return;
					}
					isLoadWordsFinish=true;
					if(statusCode!=1006) {
						Toast.makeText(ResourceSearchActivity.this, message, Toast.LENGTH_LONG).show();
					}
					requeryIfChanged(queryWord);
				}
			},PSKBKeyWords.class,false,true);
		}
	}
	
	/**
	 * Catches typing that happened during a request: if "ab" was sent and the field now reads
	 * "abc", one more request goes out for "abc". Empty text is skipped because the text watcher
	 * has already shown history.
	 */
	private void requeryIfChanged(String queryWord){
		String current=et_search.getText().toString().trim();
		if(!StringUtil.isNullOrEmpty(current)&&!current.equals(queryWord)){
			loadWordsData();
		}
	}
	
	/**
	 * 加载本地搜索记录
	 */
	private void loadLocalHisData(boolean isMore){
		// Resetting the flag here lets suggestions start again as soon as history is shown, even
		// if an earlier suggestion request has not returned yet. That earlier response is ignored.
		isLoadWordsFinish=true;
		wordsRequestId++;
		words_adapter.clear();
		List<String> words=m_application.getHisWords();
		// If no history exists, the application is asked to initialise it and the list is read
		// again; if it is still empty, tv_more is hidden.
		if(words.isEmpty()){
			m_application.init_search_his_words();
			words=m_application.getHisWords();
		}
		if(!words.isEmpty()){
			// "More" appears only in the collapsed view and only when there are more words than
			// LIMIT_HIS_NUM.
			tv_more.setVisibility((words.size()>LIMIT_HIS_NUM&&!isMore)?View.VISIBLE:View.GONE);
			for (int i=0;i<words.size();i++) {
				// Expanded mode adds every word; collapsed mode adds the first three.
				if(isMore||i<LIMIT_HIS_NUM){
					PSKBKeyWords.KeywordItem item=new PSKBKeyWords.KeywordItem();
					item.setKwname(words.get(i));
					words_adapter.add(item);
				}
			}
		}else{
			tv_more.setVisibility(View.GONE);
		}
		words_adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hides the keyboard before closing so it does not stay open over the previous screen.
		case R.id.btn_cancle:
			if(m_imm.isActive()){
				m_imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
			}
			finish();
			break;

		case R.id.tv_more:
			loadLocalHisData(true);
			break;
		}
	}

}
