/*
 * Shows the child items of one resource as a pull-to-refresh list. The resource id and an optional
 * notification id come from the launching intent. A background connector fetches that resource's
 * details, and the returned sub-documents replace the adapter's rows. Each row is drawn either as
 * an album (doctype 7) or as a forum session with a price label and a live, ended or scheduled
 * state. The list's pull gesture, the message view's retry and the initial post all start the same
 * fetch, and destroying the screen or cancelling loading cancels the task held in
 * task_resource_item.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;
import cc.zuv.utility.DateUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.UIHotDotEvent;
import com.valvifen.android.resource.persist.Forum;
import com.valvifen.android.resource.persist.PushMsg;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.result.ResourceItemResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.widget.clistview.CListView;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForumsSpecialActivity extends CBaseFragmentActivity {
	private final static Logger logger = LoggerFactory
	        .getLogger(ForumsSpecialActivity.class);
	private TitleBar _titlebar_;
	private CMessageView _messageview_;
	private CListView m_listview;
	private ZuvAdapter<Resource> m_adapter;
	/**
	 * Holds the most recently started fetch so destroy_resource_item can cancel it; each refresh
	 * overwrites it, so only the latest task is reachable.
	 */
	private AsyncTask<Object, Void, ResourceItemResult> task_resource_item;
	/**
	 * Id of the resource whose sub-documents are listed; it is 0 when the intent has no resid
	 * extra, and every fetch path treats that as invalid.
	 */
	private long m_resid;
	/**
	 * Id of the notification that opened this screen, 0 when absent; a positive value makes rend
	 * dismiss it and mark the stored push message read.
	 */
	private int m_notiid;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		setRefreshUiOnResume(true);
		m_resid = getIntent().getLongExtra("resid", 0);
		m_notiid = getIntent().getIntExtra("notiid", 0);
		logger.info("m_resid=" + m_resid + ", m_notiid" + m_notiid);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_forum_special_list;
	}

	@Override
	public void find() {
		_titlebar_ = (TitleBar) getView(R.id.title_bar);
		_messageview_ = (CMessageView) getView(R.id.loading);
		m_listview = (CListView) getView(R.id.lv_forums);
		m_listview.setCanLoadMore(true);
	}

	@Override
	public void bind() {
		_titlebar_.setBtnLeftOnclickListener(clickListener);
		m_listview.setOnRefreshListener(new CListView.OnRefreshListener() {
			public void onRefresh() {
				logger.info("refresh datas");
				// Guard repeated on every fetch path: a non-positive id shows an "invalid resource
				// ID" toast instead of starting a request.
				if (m_resid > 0) {
					execute_resource_item(m_resid);
				} else {
					toast("非法的资源ID");
				}
			}
		});

		_messageview_.setOnRefreshListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (m_resid > 0) {
					execute_resource_item(m_resid);
				} else {
					toast("非法的资源ID");
				}
			}
		});

		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			        int position, long id) {
				// The null and count checks keep a tap from reaching getItem while the adapter is
				// missing or the list is empty.
				if (parent != null && parent.getAdapter() != null
				        && parent.getCount() > 0) {
					Object obj = parent.getAdapter().getItem(position);
					if (obj != null) {
						Resource item = (Resource) obj;
						// When neither a third-party nor a regular login is active, the login
						// screen is shown instead of the detail.
						if (!mapp.isThirdLogin() && !mapp.isCommonLogin()) {
							UserLogonShow();
						} else {
							if (item.getResid() > 0) {
								ForumDetailShow(item.getResid(), -1);
							} else {
								toast("非法的讲堂资源");
							}
						}
					}
				}
			}
		});

		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			        int position, long id) {
				// Reads the tapped row through the adapter; a non-null item is cast to Resource,
				// and only a positive resid reaches ForumDetailShow.
				Object obj = parent.getAdapter().getItem(position);
				if (obj != null) {
					Resource item = (Resource) obj;
					if (!mapp.isThirdLogin() && !mapp.isCommonLogin()) {
						UserLogonShow();
					} else {
						if (item.getResid() > 0) {
							ForumDetailShow(item.getResid(), -1);
						} else {
							toast("非法的讲堂资源");
						}
					}
				}
			}

		});
	}

	@Override
	public void rend() {
		// When opened from a notification, the notification is dismissed, PushMsg rows whose
		// notiid matches get readed = 1, and a UIHotDotEvent carrying true is posted.
		if (m_notiid > 0) {
			mapp.notifierCancel(m_notiid);
			mapp.DbSave(PushMsg.class, "readed = 1", "notiid = " + m_notiid);
			postEvent(new UIHotDotEvent(true));
		}

		_titlebar_.setTitleText(R.string.discover_classroom);
		_titlebar_.setBtnLeftImage(R.mipmap.icon_titlebar_back);
		_titlebar_.setVisibility(0, View.GONE);
		m_listview.setCanLoadMore(false);
		m_listview.setCanRefresh(true);

		// The adapter starts with a null item list; rows arrive only when render adds the fetched
		// sub-documents.
		m_adapter = new ZuvAdapter<Resource>(_context_, null,
		        R.layout.forums_item) {
			public void convert(ZuvViewHolder holder, Resource item) {
				if (item != null) {
					holder.setVisible(R.id.iv_pay_flag, false);

					// Doctype 7 rows are drawn as an album: the special tag and child count
					// replace the time and price labels, and the image comes from the item's own
					// icon file rather than a forum.
					if (item.getDoctype() == 7) {
						holder.setVisible(R.id.item_time, false);
						holder.setVisible(R.id.item_special_tag, true);
						holder.setVisible(R.id.item_charge_tip, false);
						holder.setText(R.id.item_state,
						        "本专辑共有" + item.getSubdocscnt() + "个内容");
						holder.setTextColor(
						        R.id.item_state,
						        ContextCompat
						                .getColor(_context_,
						                        R.color.discover_class_txt_color3));
						holder.setImageResource((Activity) _container_, R.id.item_img,
						        (Object) mapp.getImageURL(item.getIconfile(), 1),
						        R.mipmap.icon_res_default,
						        R.mipmap.icon_res_default);
						holder.setText(R.id.item_title, item.getTitle());
						holder.setVisible(R.id.item_icplayer,
						        item.getVideocnt() > 0 ? true : false);
						holder.setText(R.id.item_num,
						        item.getReadcnt() + "人感兴趣");

					} else {

						// Other rows take image, title and status from the attached forum; with no
						// forum, convert sets nothing on the row beyond hiding the pay flag.
						Forum forum = item.getForuminfo();

						if (forum != null) {
							holder.setImageResource((Activity) _container_, R.id.item_img,
							        (Object) mapp.getImageURL(forum.getBcpicfile(), 1),
							        R.mipmap.icon_res_default,
							        R.mipmap.icon_res_default);
							holder.setText(R.id.item_title, forum.getName());
							holder.setVisible(R.id.item_icplayer,
							        forum.isHasvideo()); // 是否有回放
							holder.setVisible(R.id.item_special_tag, false);
							holder.setVisible(R.id.item_charge_tip, true);

							// 收费标志，大于0表示收费（1：积分，2：人民币）
							int chargeflag = item.getChargeflag();

							// 积分
							int creditprice = item.getCreditprice();

							// 人民币
							int rmbprice = item.getRmbprice();

							// 我购买了此商品
							int mybuyid = item.getMybuyid();

							// 是我创建了此专辑
							boolean ismine = item.ismine();

							// chargeflag is read as bits: bit 1 shows the credit price and bit 2
							// shows rmbprice, held in cents, as yuan, with bit 1 winning when both
							// are set. For example, chargeflag 2 with rmbprice 1990 gives "19.90
							// 元". The creator always sees the price, while another user who has
							// bought the item sees the pay flag instead. A flag with neither bit,
							// such as 4, sets no tip text.
							if (chargeflag > 0) {
								if (ismine) {
									// 我创建了此专辑
									if ((chargeflag & 1) == 1) {
										holder.setText(
										        R.id.item_charge_tip,
										        String.valueOf(String.format(
										                "%d 积分", creditprice)));
									} else if ((chargeflag & 2) == 2) {
										holder.setText(
										        R.id.item_charge_tip,
										        String.valueOf(String.format(
										                "%.2f 元", rmbprice / 100f)));
									}

								} else {
									// 此专辑不是我创建的
									if (mybuyid > 0) {
										// 我购买了此商品
										holder.setVisible(R.id.iv_pay_flag,
										        true);
									} else {
										// 没有购买此商品
										if ((chargeflag & 1) == 1) {
											holder.setText(
											        R.id.item_charge_tip,
											        String.valueOf(String.format(
											                "%d 积分",
											                creditprice)));
										} else if ((chargeflag & 2) == 2) {
											holder.setText(
											        R.id.item_charge_tip,
											        String.valueOf(String.format(
											                "%.2f 元",
											                rmbprice / 100f)));
										}
									}
								}
							} else {
								holder.setText(R.id.item_charge_tip, "免费");
							}

							// Any status other than 2 or 3 falls to the scheduled layout, which is
							// the only branch that shows item_time.
							switch (forum.getStatus()) {
								case 2:
									// 正在直播
									holder.setText(R.id.item_state, "正在直播");
									holder.setTextColor(
									        R.id.item_state,
									        ContextCompat
									                .getColor(
									                        _context_,
									                        R.color.disocver_class_chat_txt_color1));
									holder.setVisible(R.id.item_time, false);
									holder.setText(R.id.item_num,
									        forum.getCurrusers() + "人正在听课");

									break;

								case 3:
									// 直播结束
									holder.setText(R.id.item_state, "回顾");
									holder.setTextColor(
									        R.id.item_state,
									        ContextCompat
									                .getColor(
									                        _context_,
									                        R.color.discover_class_txt_color3));
									holder.setVisible(R.id.item_time, false);
									holder.setText(
									        R.id.item_num,
									        forum.getInterestcnt() + "人感兴趣  |  "
									                + forum.getLearncnt() + "人学习过");
									break;

								default:
									// 予定中
									holder.setText(R.id.item_state, "直播");
									holder.setTextColor(
									        R.id.item_state,
									        ContextCompat
									                .getColor(
									                        _context_,
									                        R.color.disocver_class_chat_txt_color1));
									// Only the start time supplies the date, so a session from
									// 19:30 to 21:00 reads "yyyy/MM/dd  19:30-21:00", and an end
									// on a later day shows just its clock time.
									holder.setText(R.id.item_time,
									        DateUtils.format(
									                forum.getStarttime(),
									                "yyyy/MM/dd")
									                + "  "
									                + DateUtils.format(
									                        forum.getStarttime(),
									                        "HH:mm")
									                + "-"
									                + DateUtils.format(
									                        forum.getEndtime(),
									                        "HH:mm"));
									holder.setVisible(R.id.item_time, true);
									holder.setText(R.id.item_num, forum
									        .getInterestcnt() + "人感兴趣");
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
		lstn_resource_item.setMessageView(_messageview_);
		// The initial load uses the same resid guard as both refresh listeners.
		if (m_resid > 0) {
			execute_resource_item(m_resid);
		} else {
			toast("非法的资源ID");
		}
	}

	@Override
	public void _destroy() {
		super._destroy();
		logger.info("_destroy");
		// Cancels any fetch still held, so it does not keep running after the screen is destroyed.
		destroy_resource_item();
	}

	@Override
	public void cancel_loaddata() {
		super.cancel_loaddata();
		destroy_resource_item();
	}

	protected void execute_resource_item(long resid) {
		// resid is autoboxed to Long as the single execute argument, which is what preload checks
		// for and casts back.
		task_resource_item = new ProviderConnector<ResourceItemResult>(
		        _context_, lstn_resource_item).execute(resid);
	}

	protected void destroy_resource_item() {
		if (task_resource_item != null) {
			// cancel(true) may interrupt the worker thread if it is running; a task that has
			// already finished is unaffected.
			task_resource_item.cancel(true);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.title_left_btn:
					finish();
					break;
				default:
					break;
			}
		}
	};

	private Listener<ResourceItemResult> lstn_resource_item = new Listener<ResourceItemResult>() {
		// Set from the single execute argument in preload and read in loading, so preload must run
		// before loading.
		private long resid;

		public void preload(Object... params) throws ZuvException {
			if (params == null || params.length != 1) {
				throw new ZuvException("参数错误.", 16);
			} else {
				resid = (Long) params[0];
			}
		}

		public ResourceItemResult loading() throws ZuvException {
			String _url = mapp.getAuthURL("/pskb/docs/details");
			// A TreeMap keeps the request parameters sorted by key; only resid is sent.
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("resid", resid);

			ProviderCaller<ResourceItemResult> caller = mapp.getCaller();

			// Issues a GET to the authenticated details path and parses the reply as
			// ResourceItemResult.
			return caller.get(_url, _params, ResourceItemResult.class);
		}

		public void render(ResourceItemResult result) {
			// The refresh indicator is stopped first, so it stops on every outcome, including a
			// null result.
			m_listview.onRefreshComplete();
			if (result != null) {
				if (!result.isSuccess()) {
					message(result.getDescription());
				} else {
					// "No data" is shown only while the list is still empty. A later refresh that
					// returns no sub-documents leaves earlier rows in place, because the clear
					// below runs only when new sub-documents exist.
					if (m_adapter.getCount() == 0
					        && (result.getData() == null
					                || result.getData().getSubdocs() == null || result
					                .getData().getSubdocs().size() == 0)) {
						message("暂无数据");
					} else {
						Resource item = result.getData();
						if (item != null) {
							// The title bar takes the parent resource's title, or an empty string
							// when it has none.
							_titlebar_.setTitleText(StringUtils.NotEmpty(item
							        .getTitle()) ? item.getTitle() : "");
							List<Resource> resources = item.getSubdocs();
							if (resources != null && resources.size() > 0) {
								m_adapter.clear();
								m_adapter.addAll(resources);
								m_adapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		}

		public void error(int status, String message) {
			// Only the message is shown, as a toast; the status code is not used.
			toast(message);
		}
	};
}
