/*
 * Shows a paged list of lecture resources for the user id passed in the "userid" intent extra.
 * Pages are fetched in the background by starting a ProviderConnector task with the shared
 * lstn_forums listener: preload stores the request arguments, loading issues the GET, and render
 * merges the results into mDatas through mAdapter. Pull-to-refresh, the reload button and post()
 * reset pageNum to 0 and replace the list. Load-more increments pageNum and appends, and any
 * failed or empty load-more rolls pageNum back. Each row is drawn in one of two layouts depending
 * on the item's doctype.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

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
import com.valvifen.android.resource.ui.result.ResourcePagerResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.widget.clistview.CListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CUserLectureActivity extends CBaseCommonActivity
{
	private Logger logger = LoggerFactory.getLogger(CUserLectureActivity.class);

	private TitleBar tl_lecture;

	private CListView lv_lecture;

	private ImageView iv_lecture;

	private CMessageView mv_lecture;

	/**
	 * Backing list owned by mAdapter, so it is changed only through mAdapter.clear and addAll in
	 * render, followed by notifyDataSetChanged.
	 */
	private ArrayList<Resource> mDatas;

	private ZuvAdapter<Resource> mAdapter;

	private long userId;

	private int pageSize = 10;

	/**
	 * Zero-based index of the last page requested, sent as "pagenum"; it is moved forward before a
	 * load-more completes and moved back if that load yields nothing.
	 */
	private int pageNum = 0;

	/**
	 * Holds only the most recently started fetch, which is the one destroy_get_forums cancels.
	 */
	private AsyncTask<Object, Void, ResourcePagerResult> task_get_forums;

	@Override
	protected int layoutResourceId()
	{
		return R.layout.activity_user_lecture;
	}

	@Override
	public void prev(Bundle savedInstanceState)
	{
		super.prev(savedInstanceState);
	}

	@Override
	public void find()
	{
		tl_lecture = (TitleBar) getView(R.id.title_bar);
		lv_lecture = (CListView) getView(R.id.lv_lecture);
		iv_lecture = (ImageView) getView(R.id.iv_lecture_top);

		mv_lecture = (CMessageView) getView(R.id.loading);
	}

	@Override
	public void bind()
	{
		iv_lecture.setOnClickListener(onClickListener);

		lv_lecture.setOnItemClickListener(onItemClickListener);
		lv_lecture.setOnRefreshListener(onRefreshListener);
		lv_lecture.setOnLoadListener(onLoadMoreListener);

		mv_lecture.setOnRefreshListener(onClickListener);

		tl_lecture.setBtnLeftOnclickListener(onClickListener);
	}

	@Override
	public void rend()
	{
		// Falls back to 0 when the extra is absent, and that 0 is then sent as the request's
		// userid.
		userId = getIntent().getLongExtra("userid", 0);

		tl_lecture.setVisibility(View.VISIBLE, View.GONE);
		// Picks the own-lectures title only when the listed user is the logged-in user, otherwise
		// the homepage lecture title.
		tl_lecture.setTitleText(userId == mapp.getUserId_2()//
				? R.string.user_lecture//
				: R.string.homepage_item_lecture);

		mDatas = new ArrayList<>();
		mAdapter = new ZuvAdapter<Resource>(_context_, mDatas, R.layout.forums_item)
		{
			@Override
			public void convert(ZuvViewHolder holder, Resource item)
			{
				if (item != null)
				{
					logger.info("[getDoctype]" + item.getDoctype());

					// Doctype 7 rows hide the time, count and charge views and show the
					// sub-document count plus the special tag; every other doctype is drawn from
					// its attached Forum.
					if (item.getDoctype() == 7)
					{ // 专辑 --> 多个讲堂资源
						holder.setVisible(R.id.item_time, false);

						holder.setVisible(R.id.item_num, false);
						holder.setVisible(R.id.item_special_tag, true);

						holder.setVisible(R.id.item_charge_tip, false);

						holder.setText(R.id.item_state, //
								"本专辑共有" + item.getSubdocscnt() + "个内容");
						holder.setTextColor(R.id.item_state, ContextCompat.getColor(_context_,//
								R.color.discover_class_txt_color3));

						holder.setImageResource((Activity) _container_, R.id.item_img,//
								(Object) mapp.getImageURL(item.getIconfile(), 1),//
								R.mipmap.icon_res_default,//
								R.mipmap.icon_res_default);

						holder.setText(R.id.item_title, item.getTitle());
						holder.setVisible(R.id.item_icplayer, //
								item.getVideocnt() > 0);
					}
					else
					{ // 讲堂
						Forum forum = item.getForuminfo();
						if (forum != null)
						{
							holder.setImageResource((Activity) _container_, R.id.item_img,//
									(Object) mapp.getImageURL(forum.getBcpicfile(), 1),//
									R.mipmap.icon_res_default,//
									R.mipmap.icon_res_default);

							holder.setText(R.id.item_title, forum.getName());
							holder.setVisible(R.id.item_icplayer, //
									forum.isHasvideo());

							holder.setVisible(R.id.item_num, true);
							holder.setVisible(R.id.item_special_tag, false);
							holder.setVisible(R.id.item_charge_tip, true);

							/**
							 * 计费方式，
							 * <ul>
							 * <li>0:免费</li>
							 * <li>1:积分</li>
							 * <li>2:人民币</li>
							 * </ul>
							 */
							int chargeflag = item.getChargeflag();
							int creditprice = item.getCreditprice();
							int rmbprice = item.getRmbprice();
							int mybuyid = item.getMybuyid();

							boolean ismine = item.ismine();// 是否是自己发布的

							// A price label is shown only for a charged item not published by the
							// viewer with a positive credit or RMB price; every other case shows
							// the free label.
							if (chargeflag > 0 && !ismine && (creditprice > 0 || rmbprice > 0))
							{
								if (mybuyid > 0)
								{ // 已购买
									holder.setText(R.id.item_charge_tip, "已购买");
								}
								else if ((chargeflag & 1) == 1)
								{
									holder.setText(R.id.item_charge_tip, String.valueOf(String.format("%d 积分", creditprice)));
								}
								else if ((chargeflag & 2) == 2)
								{
									// The price is stored in hundredths, so rmbprice 1999 is shown
									// as "19.99 元".
									holder.setText(R.id.item_charge_tip, String.valueOf(String.format("%.2f 元",//
											(float) rmbprice / 100)));
								}
							}
							else
							{
								holder.setText(R.id.item_charge_tip, "免费");
							}

							// Status 2 shows the live label and current listener count, and status
							// 3 shows the review label with interest and learner counts. Any other
							// status shows the start/end time line.
							switch (forum.getStatus())
							{
								case 2:// 正在直播
									holder.setText(R.id.item_state, "正在直播");
									holder.setTextColor(R.id.item_state, ContextCompat.getColor(_context_,//
											R.color.disocver_class_chat_txt_color1));
									holder.setVisible(R.id.item_time, false);
									holder.setText(R.id.item_num, forum.getCurrusers() + "人正在听课");
									break;

								case 3:// 回放
									holder.setText(R.id.item_state, "回顾");
									holder.setTextColor(R.id.item_state, ContextCompat.getColor(_context_,//
											R.color.discover_class_txt_color3));
									holder.setVisible(R.id.item_time, false);
									holder.setText(R.id.item_num, forum.getInterestcnt() + "人感兴趣  |  "//
											+ forum.getLearncnt() + "人学习过");
									break;

								default:
									holder.setText(R.id.item_state, "直播");
									holder.setTextColor(R.id.item_state, ContextCompat.getColor(_context_,//
											R.color.disocver_class_chat_txt_color1));
									// A forum running 09:00 to 10:30 on 2020/01/05 would render
									// "2020/01/05  09:00-10:30".
									holder.setText(R.id.item_time,//
											DateUtils.format(forum.getStarttime(), "yyyy/MM/dd") + "  "//
													+ DateUtils.format(forum.getStarttime(), "HH:mm") + "-"//
													+ DateUtils.format(forum.getEndtime(), "HH:mm"));
									holder.setVisible(R.id.item_time, true);
									holder.setText(R.id.item_num, forum.getInterestcnt() + "人感兴趣");
									break;
							}
						}
					}
				}
			}
		};

		lv_lecture.setAdapter(mAdapter);
	}

	@Override
	public void post()
	{
		// The initial load always starts from page 0 in refresh mode, so the adapter is cleared
		// before it is filled.
		pageNum = 0;
		execute_get_forums(userId, pageNum, true, pageSize);
	}

	@Override
	public void _destroy()
	{
		super._destroy();
		destroy_get_forums();
	}

	@Override
	public void cancel_loaddata()
	{
		super.cancel_loaddata();
		// Stops any in-flight fetch in addition to the base class cancellation.
		destroy_get_forums();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.iv_lecture_top:
				{
					// Turns stack-from-bottom on, when it is off, and then off again before hiding
					// the top button.
					if (!lv_lecture.isStackFromBottom())
					{
						lv_lecture.setStackFromBottom(true);
					}
					lv_lecture.setStackFromBottom(false);
					iv_lecture.setVisibility(View.GONE);
				}
					break;
				case R.id.bt_reload:
				{
					pageNum = 0;
					execute_get_forums(userId, pageNum, true, pageSize);
				}
					break;

				case R.id.title_left_btn:
					finish();
					break;

				default:
					break;
			}
		}
	};

	private CListView.OnRefreshListener onRefreshListener = new CListView.OnRefreshListener()
	{
		@Override
		public void onRefresh()
		{
			logger.info("refresh datas");
			pageNum = 0;
			execute_get_forums(userId, pageNum, true, pageSize);
		}
	};

	private CListView.OnLoadMoreListener onLoadMoreListener = new CListView.OnLoadMoreListener()
	{
		@Override
		public void onLoadMore()
		{
			logger.info("load more datas");
			// Advances the page before the request; render undoes this if the page brings no data.
			pageNum++;
			execute_get_forums(userId, pageNum, false, pageSize);
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Skips clicks when the list has no adapter or no rows before reading the item at the
			// clicked position.
			if (parent != null && parent.getAdapter() != null && parent.getCount() > 0)
			{
				Object obj = parent.getAdapter().getItem(position);// 获取点击的对象
				if (obj != null)
				{
					final Resource item = (Resource) obj;

					if (item.getDoctype() == 7)
					{ // 专辑
						toast("显示专辑列表");

						Intent intent = new Intent(_context_, ForumsSpecialActivity.class);
						// Boxed as Long so the extra is stored as a long value.
						intent.putExtra("resid", Long.valueOf(item.getResid()));
						startActivity(intent);
					}
					else
					{
						// 未登录页面
						if (mapp.isThirdLogin() || mapp.isCommonLogin())
						{
							// Reached only while a third-party or common login is active; without
							// one, the login screen is shown instead. A resid of 0 or less is
							// rejected with a toast.
							if (item.getResid() > 0)
							{
								ForumDetailShow(item.getResid(), -1);
							}
							else
							{
								toast("非法的讲堂资源");
							}
						}
						else
						{
							UserLogonShow();
						}
					}
				}
			}
		}
	};

	/**
	 * 加载讲堂列表
	 */
	public void execute_get_forums(long userId, int start, boolean refresh, int count)
	{
		// Binds the loading/message view before each run so the listener can report progress and
		// errors there.
		lstn_forums.setMessageView(mv_lecture);
		// Argument order must match preload: userId, start, refresh, count.
		task_get_forums = new ProviderConnector<ResourcePagerResult>(_context_, lstn_forums)//
				.execute(userId, start, refresh, count);
	}

	/**
	 * 加载讲堂列表
	 */
	private Listener<ResourcePagerResult> lstn_forums = new Listener<ResourcePagerResult>()
	{
		private long _userId;

		private int _start;

		private boolean _refresh;

		private int _count;

		@Override
		public void preload(Object... params) throws ZuvException
		{
			if (params == null || params.length != 4)
			{
				throw new ZuvException("参数错误.", 16);
			}
			// The varargs arrive boxed as Long, Integer, Boolean and Integer, so these casts
			// depend on execute_get_forums passing exactly those types.
			_userId = (long) params[0];
			_start = (int) params[1];
			_refresh = (boolean) params[2];
			_count = (int) params[3];
		}

		@Override
		public ResourcePagerResult loading() throws ZuvException
		{
			// Sends userid, pagenum and pagesize as query parameters held in a TreeMap, so they
			// are ordered by key.
			String _url = mapp.getAuthURL("/forum/speaker");

			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("userid", _userId);
			_params.put("pagenum", _start);
			_params.put("pagesize", _count);

			ProviderCaller<ResourcePagerResult> caller = mapp.getCaller();
			return caller.get(_url, _params, ResourcePagerResult.class);
		}

		@Override
		public void render(ResourcePagerResult result)
		{
			// Ends whichever list indicator started this request, even when the result is null or
			// a failure.
			if (_refresh)
			{
				lv_lecture.onRefreshComplete();
			}
			else
			{
				lv_lecture.onLoadMoreComplete();
			}

			if (result == null)
			{
				if (!_refresh)
				{
					// Undoes the load-more increment, clamped at 0. For example, pageNum 3 after a
					// failed load goes back to 2, so the next load-more asks for page 3 again.
					pageNum = (pageNum - 1) >= 0 ? pageNum - 1 : 0;
				}
			}
			else if (!result.isSuccess())
			{
				message(result.getDescription());
				if (!_refresh)
				{
					pageNum = (pageNum - 1) >= 0 ? pageNum - 1 : 0;
				}
			}
			else
			{
				// "No data" is reported only when the list is still empty; an empty page arriving
				// after rows are shown falls through to the merge branch.
				if (mAdapter.getCount() == 0 && (
						result.getData() == null//
								|| result.getData().getDocs() == null//
								|| result.getData().getDocs().size() == 0))
				{
					message("暂无数据");
					if (!_refresh)
					{
						pageNum = (pageNum - 1) >= 0 ? pageNum - 1 : 0;
					}
				}
				else
				{
					logger.info("totalcnt=" + result.getData().getTotalcnt());

					List<Resource> items = result.getData().getDocs();

					logger.info("data size:" + items.size());
					// A refresh replaces every row, while a load-more appends after the existing
					// ones.
					if (_refresh)
					{
						mAdapter.clear();
						mAdapter.addAll(items);
					}
					else
					{
						mAdapter.addAll(items);
					}
					mAdapter.notifyDataSetChanged();

					// Load-more stays enabled while fewer rows are held than the server total; for
					// example, 20 rows of 25 gives true, and 30 of 25 gives false.
					lv_lecture.setCanLoadMore(//
							mAdapter.getCount() < result.getData().getTotalcnt()//
									? true : false);
				}
			}
		}

		@Override
		public void error(int status, String message)
		{
			// Transport or provider errors are only toasted; pageNum is not rolled back here.
			toast(message);
		}
	};

	protected void destroy_get_forums()
	{
		if (task_get_forums != null)
		{
			// Passing true also interrupts the task's worker thread if it is still running.
			task_get_forums.cancel(true);
		}
	}

}
