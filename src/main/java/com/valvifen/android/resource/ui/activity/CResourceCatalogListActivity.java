/*
 * Loads the resource category list from the "/pskb/cats" API with vtype "layer" and shows it as an
 * expandable list with a pinned group header. The rend step builds an empty adapter, and post then
 * starts a ProviderConnector task that drives lstn_catalog through preload, loading and render. On
 * success, render replaces the adapter's groups with one Catalog per top-level category and
 * expands them all. The pinned header reads second-level categories for the first visible group
 * from the local database and toggles the adapter's show-all state. The running task is cancelled
 * through destroy_catalogdata from both _destroy and cancel_loaddata.
 */
package com.valvifen.android.resource.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.Catalog;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.adapter.ResouceCatalogListAdapter;
import com.valvifen.android.resource.ui.persist.PskbCatalogData;
import com.valvifen.android.resource.ui.result.PskbCatalogResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.widget.exlistview.PinnedHeaderExpandableListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CResourceCatalogListActivity extends CBaseCommonActivity implements PinnedHeaderExpandableListView.OnHeaderUpdateListener {
	private static final Logger	 logger = LoggerFactory.getLogger(CResourceCatalogListActivity.class);

	private CMessageView messageview;
	private TitleBar titlebar;
	private PinnedHeaderExpandableListView lv_catalog;
	private ResouceCatalogListAdapter m_adapter;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);

		// Pairs with cancel_loaddata below, which is what actually cancels the in-flight catalog
		// task.
		setStopLoadDataOnPause(true); //onPause 取消 task_catalogdata
	}

	protected int layoutResourceId() {
		return R.layout.activity_resource_cataloglist;
	}

	@Override
	public void find() {
		messageview = (CMessageView) getView(R.id.loading);
		titlebar = (TitleBar) getView(R.id.title_bar);//标题
		lv_catalog = (PinnedHeaderExpandableListView) getView(R.id.lv_catalog); //列表
	}

	@Override
	public void bind() {
		titlebar.setBtnLeftOnclickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.title_left_btn:
					CResourceCatalogListActivity.this.finish(); //返回
					break;
				}
			}
		});

		messageview.setOnRefreshListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The retry reloads with the same "layer" type used by post, so the whole list is
				// refetched.
				execute_catalogdata("layer");
			}
		});

		lv_catalog.setOnHeaderUpdateListener(this);

		//不允许点击分类组
		lv_catalog.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the tap, so a group cannot be collapsed by the user and
				// stays expanded after render opens it.
				return true;
			}
		}, false);

	}

	@Override
	public void rend() {
		titlebar.setVisibility(View.VISIBLE, View.GONE);
		titlebar.setBtnLeftImage(R.mipmap.icon_titlebar_back);
		titlebar.setTitleText("所有");

		// Starts with an empty list so getGroupCount is 0 until the first successful load; render
		// uses that count to tell whether earlier rows are on screen.
		m_adapter = new ResouceCatalogListAdapter(_container_, _context_, mapp, new ArrayList<Catalog>());
		lv_catalog.setAdapter(m_adapter);
	}

	@Override
	public void post() {
		// Hands the listener its message view before the first load is started.
		lstn_catalog.setMessageView(messageview);
		execute_catalogdata("layer");
	}

	@Override
	public void _destroy() {
		super._destroy();
		destroy_catalogdata();
	}

	@Override
	public void cancel_loaddata() {
		destroy_catalogdata();
	}

	//拉取资源分类
	AsyncTask<Object, Void, PskbCatalogResult> task_catalogdata;
	private Listener<PskbCatalogResult> lstn_catalog = new Listener<PskbCatalogResult>() {

		// Written by preload from the single execute argument and read by loading, so preload has
		// to run first.
		private String _vtype_;

		@Override
		public void preload(Object... params) throws ZuvException {
			// Exactly one argument, the vtype string, is accepted; execute("layer") passes, while
			// none or two raise code 16.
			if (params == null || params.length != 1) {
				throw new ZuvException("参数错误.", 16); //参数异常
			}
			_vtype_ = (String) params[0];
		}

		@Override
		public PskbCatalogResult loading() throws ZuvException {
			final String _url = mapp.getApisURL("/pskb/cats");

			// A TreeMap keeps the query parameters in key order.
			final Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("vtype", _vtype_);
			final ProviderCaller<PskbCatalogResult> caller = mapp.getCaller();
			return caller.get(_url, _params, PskbCatalogResult.class);
		}

		@Override
		public void render(PskbCatalogResult result) {
			// If rows from an earlier load are already shown, the error placeholder is hidden
			// before the new result is handled.
			if (m_adapter.getGroupCount() > 0) {
				hide(); //历史缓存,隐藏错误占位
			}

			// A null result changes nothing, a failed one only toasts, null data shows the empty
			// message, and a null or empty category list leaves existing rows untouched.
			if (result != null) {
				if (result.isSuccess() == false) {
					toast(result.getDescription());
				} else {
					if (result.getData() == null) {
						message("暂无数据");
					} else if (result.getData().getCategorys() != null && result.getData().getCategorys().size() > 0) {

						List<PskbCatalogData.Item> _level_1_list = result.getData().getCategorys();

						// Clearing first makes this a replacement rather than an append: a refresh
						// with 5 categories yields exactly 5 groups.
						m_adapter.clear();
						for (final PskbCatalogData.Item catitem : _level_1_list) {
							final Catalog cat_level_1 = new Catalog();
							cat_level_1.setCatalogId(catitem.getCatid());
							cat_level_1.setHasGrade(catitem.isHasgrade());
							cat_level_1.setCatalogName(catitem.getName());
							cat_level_1.setCatalogIconFile(catitem.getIconfile());
							m_adapter.getList().add(cat_level_1);
						}
						m_adapter.notifyDataSetChanged();

						// The count is read after notifyDataSetChanged so that every new group is
						// expanded and its child rows are visible immediately.
						final int size = m_adapter.getGroupCount();
						for (int i = 0; i < size; i++) {
							lv_catalog.expandGroup(i);
						}
					}
				}
			}
		}
	};

	protected void execute_catalogdata(String vtype) {
		// The vtype becomes params[0] in preload.
		task_catalogdata = new ProviderConnector<PskbCatalogResult>(_context_, lstn_catalog).execute(vtype);
	}

	protected void destroy_catalogdata() {
		if (task_catalogdata != null) {
			logger.debug("runing : " + (task_catalogdata.getStatus() == AsyncTask.Status.RUNNING));
			// cancel(true) may interrupt a load that is still running; it has no effect on a task
			// that has already finished.
			task_catalogdata.cancel(true);
		}
	}

	@Override
	public View getPinnedHeader() {
		// The layout is inflated against a throwaway LinearLayout with attachToRoot false, so it
		// is never attached; its params are then replaced with match-parent width.
		RelativeLayout headerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_resource_catalog_group_item, new LinearLayout(_context_), false);
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		headerView.setLayoutParams(lp);
		return headerView;
	}

	@Override
	public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
		ImageView iv_levelgroup_icon = (ImageView) getView(headerView, R.id.iv_levelgroup_icon);
		TextView tv_levelgroup_name = (TextView) getView(headerView, R.id.tv_levelgroup_name);
		final TextView tv_levelgroup_more = (TextView) getView(headerView, R.id.tv_levelgroup_more);

		// -1 means no group is visible, and in that case the header is left unchanged.
		if (firstVisibleGroupPos != -1) {
			final Catalog m_catitem = (Catalog) m_adapter.getGroup(firstVisibleGroupPos);

			if (m_catitem == null) {
				return; //无数据
			}

			String catname = m_catitem.getCatalogName();
			String catfile = m_catitem.getCatalogIconFile();

			if (StringUtils.NotEmpty(catname)) {
				if (StringUtils.NotEmpty(catfile)) {
					Picasso.with(_container_).load(mapp.getImageURL(catfile)).error(R.mipmap.icon_res_type_default).into(iv_levelgroup_icon);
				}

				tv_levelgroup_name.setText(catname);

				// Child categories come from the local database by parentId, not from the API
				// response.
				final List<Catalog> item_list = (List<Catalog>) mapp.DbLoadWhere(Catalog.class, "parentId=" + m_catitem.getCatalogId()); //二级分类

				// A synthetic "全部" entry carrying the parent's id is put first and counts toward
				// the size check, so 9 stored children give 10 entries and show the toggle.
				if (item_list != null) {
					final Catalog cat_level_1 = new Catalog();
					cat_level_1.setCatalogId(m_catitem.getCatalogId());
					cat_level_1.setHasGrade(m_catitem.isHasGrade());
					cat_level_1.setCatalogName("全部");
					item_list.add(0, cat_level_1);
				}

				if (item_list != null && item_list.size() > 9) {
					// The arrow reflects the current show-all flag: more_up while all entries are
					// shown, more_down otherwise.
					final Drawable drawable = ContextCompat.getDrawable(_context_, m_catitem.isShowAll() ? R.mipmap.more_up : R.mipmap.more_down);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_levelgroup_more.setCompoundDrawables(null, null, drawable, null);

					tv_levelgroup_more.setVisibility(View.VISIBLE);// 当二级分类大于9 显示收缩按钮
				} else {
					tv_levelgroup_more.setVisibility(View.GONE);// 当二级分类不大于9 隐藏收缩按钮
				}

				// 展开收缩(更多)
				tv_levelgroup_more.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						final Drawable drawable = ContextCompat.getDrawable(_context_, m_catitem.isShowAll() ? R.mipmap.more_up : R.mipmap.more_down);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						tv_levelgroup_more.setCompoundDrawables(null, null, drawable, null);

						// The click flips the group's show-all flag in the adapter and redraws the
						// list.
						m_adapter.setHeadSHowState(firstVisibleGroupPos, !m_catitem.isShowAll());
						m_adapter.notifyDataSetChanged();
					}
				});

			}
		}
	}
}
