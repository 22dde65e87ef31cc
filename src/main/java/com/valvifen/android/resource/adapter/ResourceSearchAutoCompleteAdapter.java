/*
 * Supplies keyword suggestions for an auto-complete field: each typed prefix is sent to the
 * server, and the keywords that come back replace the rows. The Filter's performFiltering runs on
 * a worker thread. It records the newest prefix in mPrefix and starts an asynchronous GET. The
 * request callback then clears and refills mFilterItems and posts to the handler, which calls
 * notifyDataSetChanged. The list given to the constructor is used directly, so the caller's list
 * changes with every accepted answer.
 */
package com.valvifen.android.resource.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.response.PSKBKeyWords;
import com.valvifen.android.resource.response.PSKBKeyWords.KeywordItem;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceSearchAutoCompleteAdapter extends BaseAdapter implements Filterable {
	
	
	private static final Logger logger = LoggerFactory.getLogger(ResourceSearchAutoCompleteAdapter.class);
	private int  maxMatches = 10;
	private Context mContext;
	/**
	 * The same list object the caller passed in; it holds the suggestions now shown and is cleared
	 * and refilled on each accepted answer.
	 */
	private List<KeywordItem> mFilterItems; 
	private MyKidApplication m_application;
	private SmartClient m_smartclient;
	
	 
	 /**
	  * Caches the row's views in the row's tag so a recycled row skips the findViewById lookups.
	  */
	 private class ViewHolder {
		 public TextView tv_search;
		 public ImageView iv_del;
	 }
	
	
	public ResourceSearchAutoCompleteAdapter(Context context,List<KeywordItem> filterItems,int maxMatches){
		this.mContext = context;
		 this.mFilterItems = filterItems;
		 this.maxMatches = maxMatches;
		// The context's application must be a MyKidApplication, or this cast throws
		// ClassCastException.
		m_application = (MyKidApplication) context.getApplicationContext();
		m_smartclient = new SmartClient(m_application);
	}
	
	public void addItem(KeywordItem sr){
		mFilterItems.add(sr);
	}
	
	public void clear(){
		mFilterItems.clear();
	}

	@Override
	public int getCount() {
		 return mFilterItems.size();
	}

	@Override
	public Object getItem(int i) {
		return mFilterItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Rows have no stable ids, so the position doubles as the id.
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		  
		ViewHolder holder = null;
		// A new row is inflated only when there is no row to recycle; either way, its holder is
		// then read back from the tag.
		if( convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_resource_search_list_item_for_autocomplete, parent, false);
			holder.tv_search = (TextView) convertView.findViewById(R.id.tv_word);
			holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
			convertView.setTag(holder);
		} 
		
		holder = (ViewHolder) convertView.getTag();
 		
		KeywordItem entity = mFilterItems.get(i);	   
 		holder.tv_search.setText(entity.getKwname());
		
		return convertView;
	}
	
	
	 
	
	/**
	 * Held while filtering, which runs on the Filter's worker thread rather than the UI thread; the
	 * list itself is changed only in the request callback, on the UI thread.
	 */
	private  Object mLock = new Object();

	/** The prefix last given to the filter; answers for earlier prefixes are dropped. */
	private volatile CharSequence mPrefix;
	
	 /**
	  * The filter is made once on first request and reused by every later call.
	  */
	 @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new MyFilter();
        }
        return mFilter;
    }
	 
	  private MyFilter mFilter;
	 
	  /**
	   * A Handler built with no Looper binds to the thread that constructs the adapter, so
	   * notifyDataSetChanged runs there; the message's contents are ignored.
	   */
	  private Handler   handler = new Handler(){
		public void handleMessage(Message msg) {
			notifyDataSetChanged();
		};
		
	};
	
	 
	  private class MyFilter extends Filter{
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
		 
			logger.info("prefix="+prefix);			
			// Recorded before the request starts, so the callback can tell whether a newer prefix
			// has arrived since.
			mPrefix = prefix;
			
			final FilterResults results = new FilterResults();
			
			// An empty or null prefix sends no request and returns empty results; mFilterItems is
			// left as it was.
			if (prefix == null || prefix.length() == 0) {
				
				synchronized (mLock) {
					final List<KeywordItem> list = new ArrayList<KeywordItem>( );
					results.values = list;
					results.count = list.size();
				}
	        }else {
	        	synchronized (mLock) {
	        		//请求提示数据


	    			String url = m_application.getApisServerURL()+"/pskb/words/hots";

	    			SmartParams params = new SmartParams();
	    			// The typed prefix is sent as the "word" query parameter to the hot-words
	    			// endpoint.
	    			params.put("word",prefix.toString());

	    			m_smartclient.get(url, params, new SmartCallback<PSKBKeyWords>() {

	    				@Override
	    				public void onSuccess(int statusCode,PSKBKeyWords result) {
	    					logger.info("success");

	    					// An answer for a prefix typed over since is dropped, not shown over the newer one.
	    					if (!prefix.equals(mPrefix)) {
	    						return;
	    					}

	    					// The callback runs on the UI thread, which reads the list: old suggestions
	    					// are removed only here, so results from earlier prefixes are not mixed in.
	    					mFilterItems.clear();

	    					// When the answer has no keyword list, or an empty one, the list stays
	    					// cleared and the view is still refreshed, so old suggestions
	    					// disappear.
	    					if (result == null || result.getData() == null || result.getData().getKeywords() == null || result.getData().getKeywords().isEmpty()) {
	    						handler.sendEmptyMessage(0);
							}else {
			    				
								List<KeywordItem>  keywordItems = result.getData().getKeywords();

								logger.info("hot size="+keywordItems.size());

								for (KeywordItem keywordItem : keywordItems) {
									addItem(keywordItem);
								}


								// These assignments reach a results object that performFiltering
								// may already have returned, so the handler message is what shows
								// the new rows.
								results.values = mFilterItems;
								results.count = mFilterItems.size();
								handler.sendEmptyMessage(0);

							}
	    					 
	    				
	    				}

	    				@Override
	    				public void onFailure(int statusCode, String error) {
	    	
	    					// On failure only a log line is written; the list and the view stay
	    					// unchanged.
	    					logger.info("fail");

	    				}
	    			}, PSKBKeyWords.class,false,true);
	        		
	        	}
	        }
			
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			logger.info("publishResults");			
			// A positive count refreshes the rows; zero invalidates the view instead.
			if (results.count > 0) {
				notifyDataSetChanged();
			}else {
				notifyDataSetInvalidated();
	        }
			
		}
		
		
	}

}
