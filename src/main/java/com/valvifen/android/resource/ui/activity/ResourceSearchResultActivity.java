/*
 * Shows the paged results of a resource search and lets the user search again from the same
 * screen. Filters (keyword, category id, tag id, sort) are read from the launching intent in prev,
 * views and adapters are built in find, and rend issues the first request; find depends on the
 * application, image options and item list created in prev. Every request goes through loadData,
 * which builds the query, calls the search endpoint and turns each returned doc into a
 * ResourceItem in the shared adapter. The isFinish flag keeps at most one request in flight, and
 * currentPageNum holds the next page to ask for when loading more.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.valvifen.android.resource.ResourceClickHandler;
import com.valvifen.android.resource.adapter.ResourceAdapter;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.persist.ResourceItem;
import com.valvifen.android.resource.persist.ResourceOrder;
import com.valvifen.android.resource.response.PSKBResourceList;
import com.valvifen.android.resource.utility.DateUtil;
import com.valvifen.android.resource.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as click listener for the back icon and as XListView listener for pull-to-refresh and
 * load-more.
 */
public class ResourceSearchResultActivity extends UBaseActivity implements
		View.OnClickListener, XListView.IXListViewListener, IConfig {
	private static final Logger logger = LoggerFactory.getLogger(ResourceSearchResultActivity.class);
	private MyKidApplication m_application;
	private SmartClient m_smartclient;
	private InputMethodManager m_imm;
	private TextView tv_result_num;
	private EditText et_search;
	private ImageView iv_back;
	private View ll_search_null;
    private XListView lv_resource;
    private ListView lv_orders;
    private List<ResourceItem> items;
	private ResourceAdapter adapter;
	
	/**
	 * Sent as pagesize with every request and used to derive totalPageNum.
	 */
	private static final int DEFAULT_PAGE_SIZE = 10;

	private DisplayImageOptions options;
	
	/**
	 * Filters from the intent; a catid or tagid of 0 and a null or empty sort are left out of the
	 * query.
	 */
	private String sort;
	private int catid;
	private int tagid;

	private String keyword = "";
	private int totalCnt = 0;
	private int totalPageNum = 0;
	/**
	 * Next page to request: reset to 0 on a new search or refresh, and raised by one after each
	 * non-empty response whose call passed isFirst.
	 */
	private int currentPageNum = 0;
	/**
	 * False while a request is pending and set back to true on success and failure, so loadData
	 * refuses overlapping calls.
	 */
	private boolean isFinish = true;
	/**
	 * Passed as isFirst by rend; set false after the first non-empty response.
	 */
	private boolean isFirstRun = true;
	private LayoutInflater mInflater;
	
	/**
	 * Backs the sort-order list in the inflated choose-order layout; each row shows only the order
	 * name, and orderList starts empty.
	 */
	private ZuvAdapter<ResourceOrder> orderAdapter;
	private List<ResourceOrder> orderList;
	
	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		// Keeps the soft keyboard hidden on entry even though the layout contains a search field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_resource_search_result);
		
		mInflater = LayoutInflater.from(this);
		
		m_application = (MyKidApplication) getApplication();
		m_smartclient = new SmartClient(m_application);
		m_imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		items = new ArrayList<ResourceItem>();

		// One placeholder serves for loading, empty URI and failure; images are cached in memory
		// and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_favorite_null)
				.showImageForEmptyUri(R.drawable.icon_favorite_null)
				.showImageOnFail(R.drawable.icon_favorite_null)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build(); 
		
		// May be null when the extra is absent; loadData then leaves keyword out of the query.
		keyword = getIntent().getStringExtra("keyword");
		
		Intent intent = getIntent();
		if (intent != null) { 
			catid = intent.getIntExtra("RES.SEARCH.CATID", 0);
			tagid = intent.getIntExtra("RES.SEARCH.TAGID", 0);
			sort = intent.getStringExtra("RES.SEARCH.SORT");
			logger.info(catid+","+tagid+","+sort);
		}

	}

	@Override
	public void find() {
		tv_result_num = (TextView)findViewById(R.id.tv_result_num);
		et_search = (EditText)findViewById(R.id.et_search);
		iv_back = (ImageView)findViewById(R.id.main_title_bar_left);
		ll_search_null = findViewById(R.id.ll_search_null);
		
        lv_resource = (XListView)findViewById(R.id.lv_resource);
		adapter = new ResourceAdapter(this, m_application, options, ImageLoader.getInstance(), items, 4, true);
		lv_resource.setAdapter(adapter);
		// Both gestures start enabled; load-more is later switched by comparing the adapter count
		// with totalCnt.
		lv_resource.setPullLoadEnable(true);
		lv_resource.setPullRefreshEnable(true);
		
		LinearLayout ll_choose = new LinearLayout(this);
		// Inflated with ll_choose only supplying layout parameters, since attachToRoot is false.
		View view = mInflater.inflate(R.layout.activity_resource_choose_order,
				ll_choose, false);
		lv_orders = (ListView) view.findViewById(R.id.lv_orders);
		orderList = new ArrayList<ResourceOrder>();
		orderAdapter = new ZuvAdapter<ResourceOrder>(this, orderList,
				R.layout.activity_resource_choose_order_item) {

			@Override
			public void convert(ZuvViewHolder holder, ResourceOrder item,
					int position) {
				holder.setText(R.id.tv_order, item.getOrderName());
			}

		};
		lv_orders.setAdapter(orderAdapter);
	}
	
	@Override
	public void rend() {
		iv_back.setVisibility(View.VISIBLE);
		et_search.setText(keyword);
		// Requests page 0 with the intent's keyword, replacing rather than appending.
		loadData(0,DEFAULT_PAGE_SIZE, keyword, false, isFirstRun);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void bind() {
		iv_back.setOnClickListener(this);
		
		et_search .setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the IME search action or the hardware search key; any other action
                // returns false so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {

                	if (m_imm.isActive()) { 
        				m_imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0); 
        			} 
        			// A new search restarts at page 0 and clears old results on success; a blank
        			// or whitespace-only entry only shows the hint toast, while the trimmed word
        			// is saved to search history but the untrimmed text is sent.
        			currentPageNum = 0;
        			keyword = et_search.getText().toString();
        			if (!StringUtil.isNullOrEmpty(keyword.trim())) {
        				m_application.addSearchWord(keyword.trim());
        				loadData(currentPageNum,DEFAULT_PAGE_SIZE, keyword, false, true); 
        			} else {
        				Toast.makeText(ResourceSearchResultActivity.this, getString(R.string.resource_search_hint), Toast.LENGTH_SHORT).show();
        			}
                	return true;
                }
                return false;
            }
        });
		
		
		lv_resource.setXListViewListener(this);
		lv_resource.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// A position with no item yields null and the click is ignored; setReadedColor
				// receives the position less one, an index shifted by one from the list's
				// position.
				Object obj = arg0.getItemAtPosition(arg2);
				if (obj != null) {
					ResourceClickHandler.setReadedColor(ResourceSearchResultActivity.this, arg1,adapter,arg2-1);
					ResourceItem res = (ResourceItem) obj;
					ResourceClickHandler.proc_resource_click(ResourceSearchResultActivity.this, res);
				}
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
	 * Returns at once in debug mode without touching isFinish; isMore false replaces the list on
	 * success, isFirst true advances currentPageNum after a non-empty page.
	 */
	private void loadData(int pagenum, int pagesize, String word, final boolean isMore, final boolean isFirst) {
		if (m_application.isDebugMode())
			return;
		logger.info("loadData");
		// A call made while another is pending shows a toast and is dropped.
		if (!isFinish) {
			Toast.makeText(this, "正在加载，稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}

		isFinish = false;

		String url = m_application.getApisServerURL() + "/pskb/docs/search";

		SmartParams params = new SmartParams();
		if (!StringUtil.isNullOrEmpty(word))
		params.put("keyword", word);
		if (catid != 0) {
			params.put("catid", catid);
		}
		if (tagid != 0) {
			params.put("tagid", tagid);
		}
		if (!StringUtil.isNullOrEmpty(sort)) {
			params.put("sort", sort);
		}
		// Page number and size are always sent, whatever filters apply.
		params.put("pagenum", pagenum);
		params.put("pagesize", pagesize);

		m_smartclient.get(url, params, new SmartCallback<PSKBResourceList>() {
			@Override
			public void onSuccess(int statusCode, PSKBResourceList result) {
				logger.info("success");
				if (!isMore) {
					adapter.clearResources();
				}
				// The count label is set from totalcnt whenever data is present, even when docs is
				// empty.
				if (result != null && result.getData() != null) {
					tv_result_num.setText(""+result.getData().getTotalcnt());
				}
				if (result != null && result.getData() != null
						&& result.getData().getDocs() != null
						&& !result.getData().getDocs().isEmpty()) {
					lv_resource.setVisibility(View.VISIBLE);
					ll_search_null.setVisibility(View.GONE);
					
					// Example: refresh sets 0, requests page 0, success raises it to 1, so the
					// next load-more requests page 1.
					if(isFirst)
                        currentPageNum++;
					isFirstRun = false;
					totalCnt = result.getData().getTotalcnt();
					// Ceiling division: totalCnt 23 gives 23/10 = 2 with remainder 3, so 3 pages;
					// 20 gives exactly 2.
					totalPageNum = totalCnt%DEFAULT_PAGE_SIZE==0?totalCnt/DEFAULT_PAGE_SIZE:totalCnt/DEFAULT_PAGE_SIZE+1;
					logger.info((currentPageNum-1)+","+totalCnt+","+totalPageNum);
					List<PSKBResourceList.DocItem> docs = result.getData().getDocs();
					
					for (PSKBResourceList.DocItem doc : docs) {
						// The item's category is the first entry of allcats, or an empty string
						// when the list is null or empty.
						List<String> allcats = doc.getAllcats();
						String cat = "";
						if (allcats != null && !allcats.isEmpty()) {
							cat = allcats.get(0);
						}
						String iconUrl = doc.getIconfile();
						// The favorite flag is derived from myfavorid being non-zero.
						ResourceItem item = new ResourceItem(
								doc.getResid(),
								cat,
								"", iconUrl,
								doc.getTitle(),
								doc.getUpdatetime(),
								doc.getReadcnt(),
								doc.getFavorcnt(), doc.getMyfavorid() != 0,
								doc.getWeburl(), doc.getFormat(),
								doc.getMyfavorid(),doc.getMyflowerid(),
								doc.getContent(),
								doc.getShareurl(),
								doc.getPictures(),
								doc.getShowstyle(),
								doc.getDoctype(),
				    		    doc.getType(),
				    		    doc.getRedirect(),
				    		    doc.getAuthoruserid(),
				    		    doc.getAuthorname(),
				    		    doc.getAuthordescription(),
				    		    doc.getAuthoriconfile(),
				    		    doc.isIssubscribed(),
				    		    doc.getAuthorschool());
						
						adapter.addResource(item);
					}

					// After all docs are added the list is redrawn once, the guard is released and
					// both loading indicators end.
					adapter.notifyDataSetChanged();
					isFinish = true;
					lv_resource.stopLoadMore();
					lv_resource.stopRefresh();
					lv_resource.setRefreshTime(DateUtil.formateDate(
							System.currentTimeMillis(),
							"yyyy-MM-dd HH:mm:ss"));
					// Load-more stays enabled while fewer items are shown than exist: 10 of 23
					// keeps it on, 23 of 23 turns it off.
					lv_resource.setPullLoadEnable(adapter.getCount() < totalCnt);
				} else {
					isFinish = true;
					lv_resource.setHeaderDividersEnabled(true);
						
					// A reported total of 0 clears the list even on a load-more call; an empty
					// adapter then hides the list and shows the empty-state view.
					if (result != null && result.getData() != null
							&& result.getData().getTotalcnt() == 0 && adapter != null) {
						adapter.clearResources();
					}
					if((adapter==null)||adapter.isEmpty()) {
						lv_resource.setVisibility(View.GONE);
						ll_search_null.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String error_msg) {
				logger.info("fail");
				// Shows the error text for any status except 1006; in every failure the guard is
				// released, indicators stop and currentPageNum is unchanged.
				if(statusCode != 1006)Toast.makeText(ResourceSearchResultActivity.this, error_msg, Toast.LENGTH_LONG).show();
				isFinish = true;
				lv_resource.stopLoadMore();
				lv_resource.stopRefresh();
				lv_resource.setRefreshTime(DateUtil.formateDate(
						System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
			}
		}, PSKBResourceList.class,false,true);
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Only the back icon is handled; it closes the screen.
		switch (v.getId()) {
		case R.id.main_title_bar_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRefresh() {
        // Refresh restarts from page 0 and replaces the list on success.
        currentPageNum = 0;
		loadData(currentPageNum,DEFAULT_PAGE_SIZE, keyword, false, true);
	}
	@Override
	public void onLoadMore() {
		// Requests page currentPageNum and appends the results to the existing list.
		loadData(currentPageNum,DEFAULT_PAGE_SIZE, keyword, true, true);
	}

}
