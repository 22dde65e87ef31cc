/*
 * Builds the discover screen as rows of entries loaded from the server's dynamic feature list, and
 * opens a native screen or a web view when a row is tapped. post starts a background load through
 * ProviderConnector using the shared listener. loading fetches and parses the list, and render
 * groups the entries by group number and rebuilds the row container. The running task is kept so
 * that _destroy and cancel_loaddata can cancel it, while network reconnects, the reload button and
 * type-5 hot-dot events start a new load. The subscribe hot-dot flag in shared preferences decides
 * which rows show a dot, and it is cleared when such a row is tapped.
 */
package com.valvifen.android.resource.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.UIHotDotEvent;
import com.valvifen.android.resource.persist.DiscoverItem;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.activity.CReelShowActivity;
import com.valvifen.android.resource.ui.activity.EmotionalCornerActivity;
import com.valvifen.android.resource.ui.activity.ForumsActivity;
import com.valvifen.android.resource.ui.activity.KnowledgeActivity;
import com.valvifen.android.resource.ui.activity.SubscribeActivity;
import com.valvifen.android.resource.ui.activity.WeiKesActivity;
import com.valvifen.android.resource.ui.persist.DiscoverData;
import com.valvifen.android.resource.ui.result.DiscoverResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.LinearLayoutListItem;
import com.valvifen.android.resource.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThirdFragment extends CBaseFragment {

	private static final Logger logger = LoggerFactory.getLogger(ThirdFragment.class);
	
	private View _rootview_;

	private TitleBar _titlebar_;

	private CMessageView _loading_;

	private LinearLayout containerview;
	
	@Override
	public void prev(Bundle bundle) {
		super.prev(bundle);
		logger.trace("prev");
		setRefreshUiOnResume(true);
	}

	@Override
	public View create_view(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_rootview_ = inflater.inflate(R.layout.fragment_third, container, false);
		return _rootview_;
	}
	
	@Override
	public void find() {
		_titlebar_ = (TitleBar) getView(_rootview_, R.id.title_bar);
		_loading_ = (CMessageView) getView(_rootview_, R.id.loading);
		containerview = (LinearLayout)getView(_rootview_, R.id.ll_container);
	}

	@Override
	public void bind() {
		_loading_.setOnRefreshListener(freshlistener);
	}

	@Override
	public void rend() {
		_titlebar_.setVisibility(View.GONE, View.GONE);
		_titlebar_.setTitleText(R.string.tab_label_third);
	}

	@Override
	public void post() {
		execute_getitems();
	}

	@Override
	public void _destroy() {
		super._destroy();
		destory_getitems();
	}

	@Override
	public void cancel_loaddata() {
		super.cancel_loaddata();
		destory_getitems();
	}

	@Override
	public void on_net_connect(boolean mobile, boolean wifi) {
		// Reloads only while the fragment is added, so a connect callback after detach starts no
		// request.
		if(this.isAdded()){
			execute_getitems();
		}
	}
	
	/**
	 * Holds the most recently started load; execute_getitems replaces it and destory_getitems
	 * cancels it.
	 */
	AsyncTask<Object,Void,DiscoverResult> task_getitems;
	private void execute_getitems() {
		// The listener is a field initializer, and _loading_ exists only after find, so the
		// message view is attached here on every start.
		listener.setMessageView(_loading_);
		task_getitems = (new ProviderConnector<DiscoverResult>(_context_, listener)).execute();
	}
	
	protected void destory_getitems() {
		if(task_getitems!=null){
			logger.debug("runing : {}", task_getitems.getStatus()==AsyncTask.Status.RUNNING);
			// cancel(true) also interrupts the worker thread if the request is in progress; a task
			// that has already finished is unaffected.
			task_getitems.cancel(true);
		}
	}

	private View.OnClickListener freshlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the reload button restarts the load; clicks from other ids are ignored.
			switch (v.getId()) {
			case R.id.bt_reload:
				execute_getitems();
				break;
			default:
				break;
			}
		}

	};
	
	private Listener<DiscoverResult> listener = new Listener<DiscoverResult>() {

		@Override
		public void preload(Object... params) throws ZuvException {

		}

		@Override
		public DiscoverResult loading() throws ZuvException {
			DiscoverResult result = null;
			try {
				// Sends a GET to /config/dynfeatures with rawmod=1 and parses the reply straight
				// into DiscoverResult. Any exception is logged and null is returned, which render
				// treats as nothing to show.
				String _url = mapp.getApisURL("/config/dynfeatures");
				Map<String, Object> _params = new TreeMap<String, Object>();
				_params.put("rawmod", 1);

				ProviderCaller<DiscoverResult> caller = mapp.getCaller();
				result = caller.get(_url, _params, DiscoverResult.class);
				
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
			return result;
		}
		
		@Override
		public void render(DiscoverResult result) {
			// The guards run in order: no result, fragment detached, server failure (shown through
			// message with its description), then no data. Each one leaves the current rows in
			// place.
			if (result == null) {
				return;
			}
			if(!isAdded()){
				return;
			}
			if (!result.isSuccess()) {
				message( result.getDescription() );
				return;
			}
			if (result.getData() == null) {
				return;
			}
			
			// group the items by their group number, in ascending order
			Map<Integer,List<DiscoverItem>> fmap = new TreeMap<Integer,List<DiscoverItem>>();
			
			List<DiscoverData.Dynfeatures> mlist = ((DiscoverData) result.getData()).getDynfeatures();
			for (DiscoverData.Dynfeatures item : mlist) {
				int type = item.getModtype();
				int style = item.getShowstyle();
				String name = item.getName();
				String iconfile = item.getIconfile();
				String weburl = item.getWeburl();
				int groupno = item.getGroupno();

				// Looks up the group's list or creates it; putting it back after the add is
				// harmless when it already existed. Example: entries a, b, c with groupnos 2, 1, 2
				// give {1:[b], 2:[a,c]}, so b's row comes first, then a and c in server order.
				List<DiscoverItem> entry = fmap.get(groupno);
				if(entry == null) {
					entry = new ArrayList<DiscoverItem>();
				}
				entry.add(new DiscoverItem(type, style, name, iconfile, weburl, groupno));
				fmap.put(groupno, entry);
			}
			// An empty list keeps the old rows and skips hide(); only a non-empty one clears and
			// rebuilds the container.
			if(!fmap.isEmpty()) {
				if(containerview!=null && containerview.getChildCount()>0) {
					containerview.removeAllViews();
				}

				for(int i : fmap.keySet()) {
					List<DiscoverItem> entry = fmap.get(i);
					int count = entry.size();
					for(int offset=0; offset<count; offset++) {
						DiscoverItem item = entry.get(offset);
						String title = item.title;
						String weburl = mapp.getImageURL(item.webicon, 1);
						// A dot is shown only on type 2 rows, and only while the subscribe flag is
						// true.
						boolean hotdot = (item.type == ITEM_TYPE_2 && mapp.SharePrefLoad("_SPREF_HOTDOT_SUBSCRIBE_", false));
						LinearLayoutListItem listitem = new LinearLayoutListItem(_container_);
						// offset and count give each row its place within its group. For the group
						// [a,c], a gets 0 of 2 and c gets 1 of 2.
						listitem.addItem(title, weburl, hotdot, new ListItemClickListener(item), offset, count);
						if(containerview!=null) {
							containerview.addView(listitem);
						}
					}
				}
				
				hide();
			}
		}
	};

	/**
	 * Each row gets its own listener, bound to its DiscoverItem.
	 */
	public class ListItemClickListener implements View.OnClickListener {

		private DiscoverItem item;

		public ListItemClickListener(DiscoverItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			String weblink = item.weblink;
			int type = item.type;
			int style = item.style;
			String title = item.title;
			logger.info("weblink = {}", weblink);

			// Web style takes precedence over type. A style-1 row opens its weblink in ViewerShow
			// and does nothing when the link is empty. Any other style goes by type, and types
			// without a case, such as 4 and 5, do nothing.
			if (style == ITEM_STYLE_WEBVIEW) {
				if (StringUtils.NotEmpty(weblink)) {
					ViewerShow(weblink, false, title, false, false, -1L, -1, 12);
				}
			}else{
				switch (type) {
				case ITEM_TYPE_1:
					Intent intent1 = new Intent(_context_, KnowledgeActivity.class);
					intent1.putExtra("title", title);
					startActivity(intent1);
					break;
				case ITEM_TYPE_2:

					// Clears the subscribe flag before opening the screen and posts
					// UIHotDotEvent(5). The handler at the end of this class reloads on type 5,
					// and the rebuilt rows read the cleared flag, so the dot disappears.
					if (mapp.SharePrefLoad("_SPREF_HOTDOT_SUBSCRIBE_", false)) {
						mapp.SharePrefSave("_SPREF_HOTDOT_SUBSCRIBE_", false);
						postEvent(new UIHotDotEvent(5));
					}

					Intent intent2 = new Intent(_context_, SubscribeActivity.class);
					intent2.putExtra("title", title);
					startActivity(intent2);
					break;
				case ITEM_TYPE_3:
					// The access token and the current time in milliseconds go into the query
					// string, so each tap builds a fresh URL.
					String url = mapp.getApisURL("/opact/activitys/home" + "?accesstoken=" + mapp.getTokenKey() + "&timestamp=" + System.currentTimeMillis());
					ViewerShow(url, false, title, false, false, -1L, -1, 11);
					break;

				case ITEM_TYPE_6:
					Intent intent6 = new Intent(_context_, CReelShowActivity.class);
					intent6.putExtra("title", title);
					startActivity(intent6);
					break;
				case ITEM_TYPE_7:
					Intent intent7 = new Intent(_context_, EmotionalCornerActivity.class);
					intent7.putExtra("title", title);
					startActivity(intent7);
					break;
				case ITEM_TYPE_9:
					Intent intent9 = new Intent(_context_, ForumsActivity.class);
					startActivity(intent9);
					break;

				case ITEM_TYPE_10:
					Intent intent10 = new Intent(_context_, WeiKesActivity.class);
					startActivity(intent10);
					break;
				default:
					break;
				}
			}

		}
	}

	/**
	 * The ITEM_TYPE values are matched against an entry's modtype, and the ITEM_STYLE values
	 * against its showstyle.
	 */
	public static final int ITEM_TYPE_1 = 1;
	public static final int ITEM_TYPE_2 = 2;
	public static final int ITEM_TYPE_3 = 3;
	public static final int ITEM_TYPE_4 = 4;
	public static final int ITEM_TYPE_5 = 5;
	public static final int ITEM_TYPE_6 = 6;
	public static final int ITEM_TYPE_7 = 7;
	public static final int ITEM_TYPE_9 = 9;
	public static final int ITEM_TYPE_10 = 10;

	public static final int ITEM_STYLE_NATIVE = 0; 
	public static final int ITEM_STYLE_WEBVIEW = 1; 

	/**
	 * hotdot
	 */
	public void onEventMainThread(UIHotDotEvent event) {
		if (event == null) {
			return;
		}
		// Only type 5, which the subscribe row posts, triggers a reload; other types are ignored
		// here.
		switch (event.getType()) {
		case 5:
			execute_getitems();
			break;
		default:
			break;
		}
	}
}
