/*
 * Shows the user's own posts as a paged list, ten per page, with pull-to-refresh and load-more,
 * and lets the user open, edit or delete each post. Fetching and deleting run as ProviderConnector
 * tasks. Each task's listener stores its arguments in preload, calls the API in loading and
 * updates the screen in render. The page counter m_rec_start is shared by every trigger: refresh,
 * the message view's retry, a successful delete and the "refresh_my_reels" event reset it to 0 and
 * replace the list, while load-more increments it and appends. Both task handles are cancelled by
 * cancel_loaddata and _destroy.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.UIRendEvent;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.persist.ResourcePagerData;
import com.valvifen.android.resource.ui.result.ResourcePagerResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.DateUtil;
import com.valvifen.android.widget.clistview.CListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CPersonalReelsActivity extends CBaseFragmentActivity {

	private static final Logger logger = LoggerFactory.getLogger(CPersonalReelsActivity.class);

	private TitleBar _titlebar_;
	private CMessageView _messageview_;
	private CListView m_listView;
	private ZuvAdapter<Resource> m_adapter;

	private int m_img_width;

	/**
	 * Zero-based page number sent to the server as "pagenum", not a record offset; load-more adds
	 * one per page.
	 */
	private int m_rec_start = 0;
	private final int PAGE_SIZE = 10;

	@Override
	public void prev(Bundle savedInst) {
		super.prev(savedInst);
		setRefreshUiOnResume(true);
		setStopLoadDataOnPause(true);
		m_img_width = getResources().getDimensionPixelSize(R.dimen.personal_reel_img_width_height);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_personal_reels;
	}

	@Override
	public void find() {
		_titlebar_ = getView(R.id.title_bar);
		_messageview_ = getView(R.id.loading);
		m_listView = getView(R.id.lv_reels);
	}

	@Override
	public void rend() {
		_titlebar_.setVisibility(View.VISIBLE, View.VISIBLE);
		_titlebar_.setTitleText(R.string.personal_reel_title);
		_titlebar_.setBtnLeftImage(R.mipmap.icon_titlebar_back);
		_titlebar_.setBtnRight(R.string.__release_);

		m_adapter = new ZuvAdapter<Resource>(this, null, R.layout.activity_personal_reels_item) {
			@Override
			public void convert(ZuvViewHolder helper, Resource item) {
				helper.setText(R.id.item_state, "[" + item.getPoststatus() + "]");
				// Only the colour depends on the status: 1, 2 and 3 each have their own colour,
				// and 4 shares color2 with every other value.
				switch (item.getPoststatus()) {
				case 1:
					helper.setTextColor(R.id.item_state, ContextCompat.getColor(_context_, R.color.personal_reel_color6));
					break;

				case 2:
					helper.setTextColor(R.id.item_state, ContextCompat.getColor(_context_, R.color.personal_reel_color5));
					break;
				case 3:
					helper.setTextColor(R.id.item_state, ContextCompat.getColor(_context_, R.color.personal_reel_color4));
					break;
				case 4:
					helper.setTextColor(R.id.item_state, ContextCompat.getColor(_context_, R.color.personal_reel_color2));
					break;
				default:
					helper.setTextColor(R.id.item_state, ContextCompat.getColor(_context_, R.color.personal_reel_color2));
					break;
				}
				helper.setImageResource((Activity) _container_, R.id.item_img, (Object) mapp.getImageURL(item.getIconfile(), 1), R.mipmap.icon_res_default,
						R.mipmap.icon_res_default);
				helper.setText(R.id.item_title, item.getTitle());
				// This replaces the bracketed status text set above; the audit message is appended
				// after a space only when it is non-empty.
				helper.setText(R.id.item_state, item.getPoststatusmsg() + (StringUtils.NotEmpty(item.getPostauditmsg()) ? " " + item.getPostauditmsg() : ""));
				helper.setText(R.id.item_time, DateUtil.getElapsedTime(item.getUpdatetime()));
				helper.setText(R.id.item_read, item.getReadcnt() + "\t\t阅读");

				// Only the first tag is shown; with a null or empty tag list, or an empty first
				// tag, the label is hidden.
				List<String> tags = item.getShowtags();
				String txt = "";
				if (tags != null && tags.size() != 0) {
					txt = tags.get(0);
				}
				helper.setText(R.id.item_original, txt);
				helper.setVisible(R.id.item_original, StringUtils.NotEmpty(txt));
			}
		};
		m_listView.setAdapter(m_adapter);
	}

	@Override
	public void bind() {
		_titlebar_.setBtnLeftOnclickListener(clickListener);
		_titlebar_.setBtnRightOnclickListener(clickListener);
		m_listView.setOnItemClickListener(itemClickListener);
		m_listView.setOnItemLongClickListener(itemLongClickListener);
		m_listView.setOnRefreshListener(new CListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh always restarts at page 0, so render clears the adapter before adding
				// the new page.
				m_rec_start = 0;
				execute_postpager(m_rec_start, true);
			}
		});
		m_listView.setOnLoadListener(new CListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The counter moves forward before the request starts, so the next page is fetched
				// and appended to the list.
				m_rec_start++;
				execute_postpager(m_rec_start, false);
			}
		});

		_messageview_.setOnRefreshListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_rec_start = 0;
				execute_postpager(m_rec_start, true);
			}
		});
	}

	@Override
	public void post() {
		m_rec_start = 0;
		// The pager listener is given the message view before the first fetch, so its message()
		// and hide() calls have a view to update.
		lstn_pager.setMessageView(_messageview_);
		execute_postpager(m_rec_start, true);
	}

	@Override
	public void _destroy() {
		super._destroy();
		_destroy_logout();
		destroy_postpager();
		destroy_delreel();
		if (m_adapter != null) {
			m_adapter.clear();
		}
	}

	@Override
	public void cancel_loaddata() {
		super.cancel_loaddata();
		_destroy_logout();
		destroy_postpager();
		destroy_delreel();
	}

	protected void execute_postpager(int rec_start, boolean refresh) {
		// Each call replaces task_pager, so destroy_postpager can cancel only the most recently
		// started fetch.
		task_pager = new ProviderConnector<ResourcePagerResult>(_context_, lstn_pager).execute(rec_start, refresh);
	}

	protected void destroy_postpager() {
		if (task_pager != null) {
			logger.debug("runing : " + (task_pager.getStatus() == AsyncTask.Status.RUNNING));
			// cancel(true) also asks AsyncTask to interrupt the background thread if it is already
			// running.
			task_pager.cancel(true);
		}
	}

	protected void execute_delreel(Resource resource) {
		task_delreel = new ProviderConnector<Result>(_context_, lstn_delreel).execute(resource);
	}

	protected void destroy_delreel() {
		if (task_delreel != null) {
			logger.debug("runing : " + (task_delreel.getStatus() == AsyncTask.Status.RUNNING));
			task_delreel.cancel(true);
		}
	}

	private AsyncTask<Object, Void, ResourcePagerResult> task_pager;
	private Listener<ResourcePagerResult> lstn_pager = new Listener<ResourcePagerResult>() {
		private boolean _refresh_;
		private int _start_;

		@Override
		public void preload(Object... params) throws ZuvException {
			// Expects exactly the two arguments passed by execute_postpager, an Integer page and a
			// Boolean refresh flag; any other count throws with code 16.
			if (params == null || params.length != 2) throw new ZuvException("参数错误.", 16);

			_start_ = ((Integer) params[0]).intValue();
			_refresh_ = ((Boolean) params[1]).booleanValue();
		}

		private ResourcePagerResult load_data_serve() throws ZuvException {
			String _url = mapp.getApisURL("/showfield/myposts");
			// TreeMap keeps the query parameters sorted by key, so pagenum comes before pagesize.
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("pagenum", _start_);
			_params.put("pagesize", PAGE_SIZE);
			ProviderCaller<ResourcePagerResult> caller = mapp.getCaller();
			ResourcePagerResult result = caller.get(_url, _params, ResourcePagerResult.class);
			return result;
		}

		@Override
		public ResourcePagerResult loading() throws ZuvException {
			return load_data_serve();
		}

		@Override
		public void render(ResourcePagerResult result) {
			// Load-more starts disabled and is turned back on only after a successful page, so a
			// null, failed, logged-out or empty result leaves it off.
			m_listView.setCanLoadMore(false);
			if (_refresh_) {
				m_listView.onRefreshComplete();
			} else {
				m_listView.onLoadMoreComplete();
			}

			// If the list already holds items it is shown again, while any message set below is
			// still updated.
			if (m_adapter.getCount() > 0) {
				hide();
			}

			if (result != null) {

				if (this.isTokenInvalid(result)) {
					_execute_logout();
					return;
				}

				if (!result.isSuccess()) {
					message(result.getDescription());
					return;
				}

				// A total count of zero clears what is listed and shows the "no posts yet" message
				// instead of an empty list.
				if (result.getData() == null || result.getData().getTotalcnt() == 0) {
					m_adapter.clear();
					m_adapter.notifyDataSetChanged();
					message("您还没有发布作品~");
					return;
				}

				if (_refresh_) {
					m_adapter.clear();
				}
				// The data is cast to ResourcePagerData to read its docs; on a refresh the old
				// rows were removed just above.
				List<Resource> list = ((ResourcePagerData) result.getData()).getDocs();
				if (list != null && !list.isEmpty()) {
					for (Resource res : list) {
						m_adapter.add(res);
					}
					m_adapter.notifyDataSetChanged();
				}

				if (m_adapter.getCount() > 0) {
					hide();
				}
				// Example: with a total of 25, after pages 0 and 1 the adapter holds 20 < 25 and
				// load-more stays on; after page 2 it holds 25 and load-more turns off.
				m_listView.setCanLoadMore(m_adapter.getCount() < result.getData().getTotalcnt());
				if (_refresh_) {
					// After a refresh the list scrolls back to its first row.
					m_listView.setSelection(0);
				}
			}
		}
	};

	private AsyncTask<Object, Void, Result> task_delreel;
	private Listener<Result> lstn_delreel = new Listener<Result>() {
		private Resource _resource_;

		@Override
		public void preload(Object... params) throws ZuvException {
			// Needs exactly one argument, the Resource to delete, as passed by execute_delreel.
			if (params == null || params.length != 1) throw new ZuvException("参数错误.", 16);

			_resource_ = (Resource) params[0];
		}

		private Result load_data_serve() throws ZuvException {
			// Sends an HTTP DELETE to the post's own path, built from its resid, with no extra
			// parameters.
			String _url = mapp.getApisURL("/showfield/posts/" + _resource_.getResid());
			Map<String, Object> _params = new TreeMap<String, Object>();
			ProviderCaller<Result> caller = mapp.getCaller();
			Result result = caller.delete(_url, _params, Result.class);
			return result;
		}

		@Override
		public Result loading() throws ZuvException {
			return load_data_serve();
		}

		@Override
		public void render(Result result) {

			if (result != null) {

				// Logs out only when UserLogonShow() returns true; otherwise the result goes on to
				// the isSuccess check below.
				if (this.isTokenInvalid(result)) {
					if (UserLogonShow()) {
						_execute_logout();
						return;
					}
				}

				if (!result.isSuccess()) {
					message(result.getDescription());
					return;
				}

				// After a successful delete the first page is fetched again with refresh on, so
				// the removed post drops out of the list.
				m_rec_start = 0;
				execute_postpager(m_rec_start, true);
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				CPersonalReelsActivity.this.finish();
				break;
			case R.id.title_right_btn:
				Intent it = new Intent(_context_, CReelShowCatsActivity.class);
				startActivity(it);
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adv, View view, int position, long id) {
			Object obj = adv.getAdapter().getItem(position);
			if (obj != null) {
				Resource item = (Resource) obj;
				String reelurl = item.getWeburl();
				boolean isspecial = false;
				String msgtitle = item.getTitle();
				// A post with status 4 is opened as a draft; the other arguments are fixed values
				// passed to ViewerShow unchanged.
				boolean isdraft = (item.getPoststatus() == 4);
				boolean showheader = (false);
				int itemid = item.getResid();
				int notiid = -1;
				int channel = 5;
				ViewerShow(reelurl, isspecial, msgtitle, isdraft, showheader, itemid, notiid, channel);
			}
		}

	};

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			Object obj = parent.getItemAtPosition(position);
			// The item is read through the parent view rather than m_adapter, and anything that is
			// not a Resource is ignored.
			if (obj != null && obj instanceof Resource) {
				final Resource resource = (Resource) obj;
				final String[] opts = new String[] { "编辑", "删除" };
				new AlertDialog.Builder(_container_).setTitle("管理作品").setItems(opts, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chosen option is matched by its label text, so the labels here must
						// stay the same as those in opts.
						if (opts[which].equals("编辑")) {
							proc_to_edit_reel(resource);
						} else if (opts[which].equals("删除")) {
							proc_del_reel(resource);
						}
					}
				}).create().show();
			}
			// Returning true consumes the long press, so the normal item click does not also fire.
			return true;
		}

	};

	private void proc_to_edit_reel(Resource resource) {
		// A resid of 0 is treated as no post at all, and the user gets a toast instead of the
		// editor.
		if (resource == null || resource.getResid() == 0) {
			toast("待编辑的作品不存在");
			return;
		}
		// The false flag and the empty list, empty string and -1 are passed to ReelCreateOrEdit
		// together with the post id.
		this.ReelCreateOrEdit(false, resource.getResid(), new ArrayList<String>(), "", -1);
	}

	private void proc_del_reel(final Resource resource) {
		if (resource == null || resource.getResid() == 0) {
			toast("待删除的作品不存在");
			return;
		}
		// Deleting needs a second confirmation; cancel only closes the dialog, and only the
		// positive button starts the delete task.
		new AlertDialog.Builder(_container_).setTitle("删除作品").setMessage("确认要删除吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				execute_delreel(resource);
			}
		}).create().show();
	}

	@Override
	public void onEventMainThread(UIRendEvent event) {
		// Only events tagged "refresh_my_reels" reload the list from page 0; events with any other
		// tag are ignored.
		if ("refresh_my_reels".equals(event.getTag())) {
			m_rec_start = 0;
			execute_postpager(m_rec_start, true);
		}
	}

}
