/*
 * Shows the signed-in user's forum resources as a paged list with pull-to-refresh and load-more,
 * fetched from the "/forum/mime" endpoint. Every reload goes through execute_get_forums, which
 * starts a ProviderConnector task tied to the single lstn_forums listener. That listener's preload
 * takes the page number and refresh flag, loading builds the request, and render merges the result
 * into m_adapter. The fragment and the listener share pageNum, pageSize and listCount. find must
 * run before bind, and rend must run before any render callback, because those use the list view,
 * the message view and the adapter.
 */
package com.valvifen.android.resource.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.utility.DateUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.Forum;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.activity.ForumsSpecialActivity;
import com.valvifen.android.resource.ui.result.ResourcePagerResult;
import com.valvifen.android.resource.ui.view.CMessageView2;
import com.valvifen.android.widget.clistview.CListView;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForumsMyFragment extends ChatBaseFragment {

	public static final String TAG = "tag.ForumsMyFragment";

	private static final Logger logger = LoggerFactory.getLogger(ForumsMyFragment.class);
	
	public static ForumsMyFragment newInstance() {
		return new ForumsMyFragment();
	}

	private CMessageView2 _messageview_;
	private View _rootview_;
	
	private CListView m_listview;
	private ZuvAdapter<Resource> m_adapter;
	/**
	 * Holds only the latest task; each execute_get_forums call overwrites it, so
	 * destroy_get_forums cancels just that one.
	 */
	private AsyncTask<Object, Void, ResourcePagerResult> task_get_forums;

	/**
	 * Zero-based page that the next load-more requests; render recomputes it from listCount after
	 * each non-empty result.
	 */
	private int pageNum = 0;
	private int pageSize = 10;
	/**
	 * Mirrors the adapter's item count after each non-empty render; refresh requests use it to
	 * size the page.
	 */
	private int listCount = 0;
	
	/**
	 * A single listener instance serves every task, so its _pageNum and _refresh fields are
	 * replaced by each new preload and read back in loading and render.
	 */
	private Listener<ResourcePagerResult> lstn_forums = new Listener<ResourcePagerResult>() {

		private int _pageNum;
		private boolean _refresh;

		@Override
		public void preload(Object... objs) throws ZuvException {
			// Expects exactly an Integer page number followed by a Boolean refresh flag, otherwise
			// it throws code 16.
			if ((objs == null) || (objs.length != 2)) {
				throw new ZuvException("参数错误.", 16);
			}
			_pageNum = (Integer) objs[0];
			_refresh = (Boolean) objs[1];
		}

		@Override
		public ResourcePagerResult loading() throws ZuvException {
			String _url = mapp.getAuthURL("/forum/mime");
			
			Map<String, Object> _params = new TreeMap<String, Object>();
			// With 23 items shown, a refresh sends pagenum 0 and pagesize 23, so the whole visible
			// list returns as one page, while a load-more always sends pagesize 10.
			_params.put("pagenum", _pageNum);
			// a refresh reloads at least as many items as are already shown
			_params.put("pagesize", _refresh ? (listCount > pageSize ? listCount : pageSize) : pageSize);
			
			ProviderCaller<ResourcePagerResult> caller = mapp.getCaller();
			return caller.get(_url, _params, ResourcePagerResult.class);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void render(ResourcePagerResult result) {
			// Ends the matching pull indicator before the result is checked, so it stops on
			// failure, empty data and null alike.
			if (_refresh) {
				m_listview.onRefreshComplete();
			} else {
				m_listview.onLoadMoreComplete();
			}
			if (result != null) {
				if (!result.isSuccess()) {
					message(result.getDescription());
				} else if ((result.getData() == null) || (result.getData().getDocs() == null) || (result.getData().getDocs().size() == 0)) {
					message("暂无数据");
				} else {
					List<Resource> items = result.getData().getDocs();
					logger.info("data size:" + items.size());
					// A refresh replaces the whole list, while a load-more appends only items that
					// the adapter's contains check does not already find, because the refetched
					// partial page repeats earlier items.
					if (_refresh) {
						m_adapter.replaceAll(items);
					} else {
						for (Resource resource : items) {
							if (!m_adapter.contains(resource)) {
								m_adapter.add(resource);
							}
						}
					}
					m_adapter.notifyDataSetChanged();
					// The message view is hidden only once there is at least one row to show.
					if (m_adapter.getCount() > 0) {
						hide();
					}
					listCount = m_adapter.getCount();
					// Counts whole pages only, so the next load-more asks for the last partial page
					// again, e.g. 23 items at size 10 give pageNum 2, so it fetches items 20 onward
					// and only the missing ones are appended.
					pageNum = listCount / pageSize;
					// Load-more stays enabled only while fewer items are shown than the server's
					// total count.
					m_listview.setCanLoadMore(m_adapter.getCount() < result.getData().getTotalcnt());
				}
			}
		}

		@Override
		public void error(int errnum, String errmsg) {
			// Failures only raise a toast.
			toast(errmsg);
		}
	};

	@Override
	public View create_view(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_rootview_ = inflater.inflate(R.layout.forums_list, container, false);
		return _rootview_;
	}

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		this.setRefreshUiOnResume(true);
	}

	@Override
	public void find() {
		_messageview_ = (CMessageView2) this.getView(_rootview_, R.id.loading);
		m_listview = (CListView) this.getView(_rootview_, R.id.lv_forums);
		// Load-more starts enabled; the first non-empty render then sets it from the total count.
		m_listview.setCanLoadMore(true);
	}

	@Override
	public void bind() {
		m_listview.setOnRefreshListener(new CListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				logger.info("refresh datas");
				// Pull-to-refresh restarts from page 0 and replaces the list.
				pageNum = 0;
				execute_get_forums(pageNum, true);
			}
		});
		m_listview.setOnLoadListener(new CListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				logger.info("load more datas");
				execute_get_forums(pageNum, false);
			}
		});

		// The message view's retry action does the same full reload as pull-to-refresh.
		_messageview_.setOnRefreshListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageNum = 0;
				execute_get_forums(pageNum, true);
			}
		});
		_messageview_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Ignores clicks when the list has no adapter or no rows.
						if ((parent != null) && (parent.getAdapter() != null)
								&& (parent.getCount() > 0)) {
							Object object = parent.getAdapter().getItem(
									position);
							if (object != null) {
								Resource resource = (Resource) object;
								// Doctype 7 opens ForumsSpecialActivity with the resid as a Long
								// extra and needs no login. Other items need a third-party or
								// common login, which opens the logon screen if absent, and a
								// positive resid.
								if (resource.getDoctype() == 7) {
									Intent intent = new Intent(
											_context_,
											ForumsSpecialActivity.class);
									intent.putExtra("resid",
											Long.valueOf(resource.getResid()));
									startActivity(intent);
								} else if (mapp.isThirdLogin()
										|| mapp.isCommonLogin()) {
									if (resource.getResid() > 0) {
										ForumDetailShow(resource.getResid(), -1);
									} else {
										toast("非法的讲堂资源");
									}
								} else {
									UserLogonShow();
								}
							}
						}
					}
				});
	}

	@Override
	public void rend() {
		// Starts with no data. Doctype 7 rows are filled from the Resource itself, and other rows
		// from its Forum info. A row whose Forum is null is left untouched.
		m_adapter = new ZuvAdapter<Resource>(_context_, null,
				R.layout.forums_item) {
			@Override
			public void convert(ZuvViewHolder helper, Resource item) {
				if (item != null) {
					if (item.getDoctype() == 7) {
						helper.setVisible(R.id.item_time, false);
						helper.setVisible(R.id.item_special_tag, true);
						helper.setText(R.id.item_state, "本专辑共有"+ item.getSubdocscnt()+ "个内容");
						helper.setTextColor(
								R.id.item_state,
								ContextCompat.getColor(_context_,
										R.color.discover_class_txt_color3));
						helper.setImageResource((Activity) _container_, R.id.item_img,
								(Object) mapp.getImageURL(item.getIconfile(), 1),
								R.mipmap.icon_res_default,
								R.mipmap.icon_res_default);
						helper.setText(R.id.item_title, item.getTitle());
						helper.setVisible(R.id.item_icplayer, item.getVideocnt() > 0);
						helper.setText(R.id.item_num, item.getReadcnt()+ "人感兴趣");
					} else {
						Forum fort = item.getForuminfo();
						if (fort != null) {
							helper.setVisible(R.id.item_special_tag, false);
							helper.setImageResource((Activity) _container_, R.id.item_img,
									(Object) mapp.getImageURL(fort.getBcpicfile(), 1),
									R.mipmap.icon_res_default,
									R.mipmap.icon_res_default);
							helper.setText(R.id.item_title, fort.getName());
							helper.setVisible(R.id.item_icplayer, fort.isHasvideo());
							helper.setVisible(R.id.item_charge_tip, false);
							// Status 2 shows the live listener count, and 3 shows the interest and
							// learn counts. Any other value shows the start date and time range as
							// "yyyy/MM/dd  HH:mm-HH:mm".
							switch (fort.getStatus()) {
							case 2:
								helper.setText(R.id.item_state, "正在直播");
								helper.setTextColor(
										R.id.item_state,
										ContextCompat.getColor(_context_,
												R.color.disocver_class_chat_txt_color1));
								helper.setVisible(R.id.item_time, false);
								helper.setText(R.id.item_num, fort.getCurrusers()+ "人正在听课");
								break;
							case 3:
								helper.setText(R.id.item_state, "回顾");
								helper.setTextColor(
										R.id.item_state,
										ContextCompat.getColor(_context_,
												R.color.discover_class_txt_color3));
								helper.setVisible(R.id.item_time, false);
								helper.setText(R.id.item_num, fort.getInterestcnt() + "人感兴趣"+ "  |  "+ fort.getLearncnt()+ "人学习过");
								break;
							default:
								helper.setText(R.id.item_state, "直播");
								helper.setTextColor(
										R.id.item_state,
										ContextCompat.getColor(_context_,
												R.color.disocver_class_chat_txt_color1));
								helper.setText(
										R.id.item_time,
										DateUtils.format(fort.getStarttime(),
												"yyyy/MM/dd")
												+ "  "
												+ DateUtils.format(
														fort.getStarttime(),
														"HH:mm")
												+ "-"
												+ DateUtils.format(
														fort.getEndtime(),
														"HH:mm"));
								helper.setVisible(R.id.item_time, true);
								helper.setText(R.id.item_num, fort.getInterestcnt()+ "人感兴趣");
								break;
							}
						}
					}
				}
			}
		};
		m_listview.setAdapter(m_adapter);
	}

	@Override
	public void post() {
		logger.info("post");
		// Links the message view to the listener before the first request so the listener can use
		// it.
		lstn_forums.setMessageView(_messageview_);
		pageNum = 0;
		// The first load is a refresh of page 0, so render replaces whatever the adapter held.
		execute_get_forums(pageNum, true);
	}

	@Override
	public void _destroy() {
		super._destroy();
		logger.info("_destroy");
		// Cancels the latest fetch so its result is not rendered into a destroyed view.
		destroy_get_forums();
	}
	
	@Override
	public void cancel_loaddata() {
		logger.info("cancle_loaddata");
		// Same cancellation as on destroy; tasks started earlier and no longer referenced are not
		// affected.
		destroy_get_forums();
	}

	@Override
	public CharSequence getTitle(Resources res) {
		return "我的课程";
	}

	@Override
	public String getSelfTag() {
		return TAG;
	}

	@Override
	public boolean canScrollVertically(int direction) {
		// Reports false until find has assigned the list view.
		return m_listview != null && m_listview.canScrollVertically(direction);
	}

	@Override
	public void onFlingOver(int y, long duration) {
		if (m_listview != null) {
			// Narrows the fling duration to int, as smoothScrollBy requires.
			m_listview.smoothScrollBy(y, (int) duration);
		}
	}
	
	public void execute_get_forums(int _pageNum, boolean _refresh) {
		// The arguments must stay in the order that preload reads them: page number first, then
		// the refresh flag.
		task_get_forums = new ProviderConnector<ResourcePagerResult>(_context_, lstn_forums).execute(_pageNum, _refresh);
	}

	protected void destroy_get_forums() {
		if (task_get_forums != null) {
			task_get_forums.cancel(true);
		}
	}
}
