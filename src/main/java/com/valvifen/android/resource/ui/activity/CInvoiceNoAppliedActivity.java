/*
 * Shows a paged, checkable list of orders that have no invoice yet, keeps a running count and
 * money total of the checked ones, and hands the checked order ids and that total to
 * CInvoiceContactInfoActivity. Pages come from the /pay/invoiceorders API through a
 * ProviderConnector given the listener field, whose render step fills the adapter, advances
 * pageNum and decides whether more pages can load. Check state lives in checkedMap keyed by order
 * id, and getOrderStat rebuilds the totals from it. The loading flag allows one request at a time
 * and is cleared by render or by destory_getInvoiceOrder.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.InvoiceOrder;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.persist.InvoiceOrderData;
import com.valvifen.android.resource.ui.result.InvoiceOrderResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.widget.clistview.CListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("deprecation")
public class CInvoiceNoAppliedActivity extends CBaseCommonActivity {

	private TitleBar tb_invoice_title;
	private ImageView iv_invoice_top;
	private CListView cv_invoice_noapplied;
	private TextView tv_invoice_checknum;
	private TextView tv_invoice_money;
	private TextView tv_invoice_next;
	private CMessageView mv_invoice_nodata;
	private Logger logger = LoggerFactory.getLogger(CInvoiceNoAppliedActivity.class);

	/**
	 * Zero-based index of the next page to request, rebuilt from the loaded row count after each
	 * successful page.
	 */
	private int pageNum = 0;
	/**
	 * Rows per page, used for the page math and for the scroll-to-top threshold.
	 */
	private int pageSize = 10;
	private ZuvAdapter<InvoiceOrder> m_adapter;
	private List<InvoiceOrder> m_list;
	private int checkNum = 0;// 支付列表中选中的个数
	/**
	 * Held in hundredths of the displayed 元 unit, so 1234 shows as 12.34.
	 */
	private long checkMoney = 0;// 支付列表中选中的项目表对应的总金额
	/**
	 * Same unit as checkMoney, taken from the server only when it sends a positive value;
	 * otherwise the previous value stays, which is 0 at start and so sets no lower bound.
	 */
	private long minAmount = 0;// 最小开票金额
	/**
	 * Only true values are ever stored, because unchecking removes the id, so an id's presence
	 * means its order is checked.
	 */
	private HashMap<Long, Boolean> checkedMap;

	@Override
	public void prev(Bundle save) {
		super.prev(save);

		// Created here so that it exists before any row binding or check callback reads it.
		checkedMap = new HashMap<Long, Boolean>();
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_invoice_noapplied;
	}

	@Override
	public void find() {
		tb_invoice_title = (TitleBar) getView(R.id.title_bar);
		cv_invoice_noapplied = (CListView) getView(R.id.cv_invoice_noapplied);
		iv_invoice_top = (ImageView) getView(R.id.iv_invoice_top);
		tv_invoice_checknum = (TextView) getView(R.id.tv_invoice_checknum);
		tv_invoice_money = (TextView) getView(R.id.tv_invoice_money);
		tv_invoice_next = (TextView) getView(R.id.tv_invoice_next);

		mv_invoice_nodata = (CMessageView) getView(R.id.mv_invoice_nodata);
	}

	@Override
	public void bind() {
		tv_invoice_next.setOnClickListener(onClickListener);
		cv_invoice_noapplied.setOnRefreshListener(onRefreshListener);
		cv_invoice_noapplied.setOnLoadListener(onLoadMoreListener);
		cv_invoice_noapplied.setOnCustomScrollListener(onCustomScrollListener);
		mv_invoice_nodata.setOnRefreshListener(onClickListener);
		iv_invoice_top.setOnClickListener(onClickListener);
	}

	@Override
	public void rend() {
		// This list backs the adapter and is what getOrderStat and the next button scan.
		m_list = new ArrayList<InvoiceOrder>();
		tb_invoice_title.setTitleText("发票与报销");
		tb_invoice_title.setBtnLeftOnclickListener(onClickListener);
		// Pixel size passed to getImageURL for each row image.
		item_img_width = _context_.getResources().getDimensionPixelSize(R.dimen.resource_index_list_item_image_width);
		item_img_height = _context_.getResources().getDimensionPixelSize(R.dimen.resource_index_list_item_image_height);
		m_adapter = new ZuvAdapter<InvoiceOrder>(_container_, m_list, R.layout.item_invoice_noapplied) {

			@Override
			public void convert(ZuvViewHolder holder, final InvoiceOrder item) {
				if (null != item) {
					String iconfile = "";
					// Srctype 1 reads from the doc info and any other value from the duiba info; a
					// missing info object yields an empty string, which skips setting the image.
					if (1 == item.getSrctype()) {
						iconfile = item.getDocInfo() != null ? item.getDocInfo().getIconfile() : "";
					} else {
						iconfile = item.getDuibaInfo() != null ? item.getDuibaInfo().getIconfile() : "";
					}
					if (StringUtils.NotEmpty(iconfile))
						holder.setImageResource((Activity) _container_, R.id.iv_invoice_noapplied,
								mapp.getImageURL(iconfile, 1, item_img_width, item_img_height));

					String title = "";
					if (1 == item.getSrctype()) {
						title = item.getDocInfo() != null ? item.getDocInfo().getTitle() : "";
					} else {
						title = item.getDuibaInfo() != null ? item.getDuibaInfo().getTitle() : "";
					}
					if (StringUtils.NotEmpty(title))
						holder.setText(R.id.tv_invoice_title, title);

					holder.setText(R.id.tv_invoice_ordernum, "订单号: " + item.getMyorderno());

					// Moneycnt is in hundredths: 1234 gives "12.34 元", while 0 or a negative count
					// gives "0 元".
					String money = (item.getMoneycnt() > 0 ? new DecimalFormat("#.00").format((item.getMoneycnt()) * 0.01) : "0") + " 元";

					holder.setText(R.id.tv_invoice_money, money);

					// Checking stores the id, unchecking removes it, and each change recomputes
					// the count and total shown at the bottom.
					holder.setOnCheckedListener(R.id.cb_invoice_order, new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								checkedMap.put(item.getId(), isChecked);
							} else {
								checkedMap.remove(item.getId());
							}
							getOrderStat();
						}
					});

					// The check is read from checkedMap by order id rather than kept in the view,
					// so a reused row shows its own order's state.
					holder.setChecked(R.id.cb_invoice_order, checkedMap.containsKey(item.getId()) ? checkedMap.get(item.getId()) : false);
				}
			}

		};
		cv_invoice_noapplied.setAdapter(m_adapter);
	}

	@Override
	public void post() {
		loadData();
	}

	@Override
	public void _destroy() {
		super._destroy();
		destory_getInvoiceOrder();
	}

	@Override
	public void cancel_loaddata() {
		super.cancel_loaddata();
		destory_getInvoiceOrder();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_invoice_top:
				// Stack-from-bottom ends up off whatever it was before; the button then hides
				// until a later scroll shows it again.
				if (!cv_invoice_noapplied.isStackFromBottom()) {
					cv_invoice_noapplied.setStackFromBottom(true);
				}
				cv_invoice_noapplied.setStackFromBottom(false);

				iv_invoice_top.setVisibility(View.GONE);
				break;
				
			case R.id.tv_invoice_next:
				// Checks run in order: an empty list, nothing checked, then a total below
				// minAmount; with minAmount 5000 and checkMoney 3000 the toast names 50.00 元.
				if (0 == m_list.size()) {
					toast("没有可开具的发票");
				}else if (0 == checkNum) {
					toast("请选择订单");
				} else if (checkMoney < minAmount) {
					toast("单次开发票金额不应小于" + (minAmount > 0 ? new DecimalFormat("#.00").format(minAmount * 0.01) : "0") + "元");
				} else {
					// Sends the count, the total in hundredths and the ids as a long array under
					// these keys.
					Intent intent = new Intent(_container_,CInvoiceContactInfoActivity.class);
					intent.putExtra("selectedCount", checkNum);
					intent.putExtra("amount", checkMoney);
					ArrayList<Long> orderIds = new ArrayList<Long>();
					// Only checked ids among the loaded rows are sent, the same rows that checkNum
					// and checkMoney count.
					long []myOrderIds = new long [checkNum];
					for (InvoiceOrder item : m_list) {
						if (checkedMap.containsKey(item.getId()) && checkedMap.get(item.getId())) {
							orderIds.add(item.getId());
						}
					}
					
					for (int i = 0; i < orderIds.size(); i++) {
						myOrderIds[i] = orderIds.get(i);
					}
					intent.putExtra("myOrderIds", myOrderIds);
					startActivity(intent);
				}
				break;
			case R.id.title_left_btn:
				finish();
				break;
			// bt_reload comes from the no-data message view, whose refresh listener is this same
			// handler.
			case R.id.bt_reload:
				loadData();
				break;
			}

		}
	};

	CListView.OnRefreshListener onRefreshListener = new CListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Pull-to-refresh restarts at page 0 and render replaces the rows instead of
			// appending.
			pageNum = 0;
			execute_getInvoiceOrder(pageNum, true);
		}
	};

	CListView.OnLoadMoreListener onLoadMoreListener = new CListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			// Asks for the page after the loaded rows; the call is dropped if another load is
			// running.
			execute_getInvoiceOrder(pageNum, false);
		}

	};

	CListView.OnCustomScrollListener onCustomScrollListener = new CListView.OnCustomScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The top button shows only once scrolled past the first row with at least a full page
			// loaded; below a full page its visibility is left unchanged.
			if (cv_invoice_noapplied.getFirstVisiblePosition() == 0) {// 如果是第一项，不显示该按钮
				iv_invoice_top.setVisibility(View.GONE);
			} else {
				if (m_adapter.getCount() >= pageSize) {// 如果是pageSize项以下，不显示该按钮
					iv_invoice_top.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * Totals are rebuilt from scratch over the loaded rows only. Ids in checkedMap that no longer
	 * appear after a refresh count toward nothing here, and the next button does not send them.
	 */
	private void getOrderStat() {
		checkNum = 0;
		checkMoney = 0;
		for (InvoiceOrder item : m_list) {
			if(checkedMap.containsKey(item.getId())&&checkedMap.get(item.getId())){
				checkNum += 1;// 选中的个数
				checkMoney += item.getMoneycnt();// 选中的订单总金额
			}

		}
		tv_invoice_checknum.setText("选中了 " + checkNum + " 个订单");
		// A zero total prints "共 0 元"; 12345 prints "共 123.45 元".
		tv_invoice_money.setText("共 " + (checkMoney > 0 ? new DecimalFormat("#.00").format(checkMoney * 0.01) : "0") + " 元");
	}

	private void loadData() {
		// Also run by the reload button, so both start again from page 0 as a refresh.
		pageNum = 0;
		execute_getInvoiceOrder(pageNum, true);
	}

	private boolean loading = false;
	AsyncTask<Object, Void, InvoiceOrderResult> task_getInvoiceOrder;
	private int item_img_width;
	private int item_img_height;

	protected void execute_getInvoiceOrder(int pageNum, boolean refresh) {
		// A call during a running load is dropped, not queued, so a pull-to-refresh during a
		// load-more does nothing.
		if (!loading) {
			loading = true;
			// Points the listener at mv_invoice_nodata before each request.
			listener.setMessageView(mv_invoice_nodata);
			task_getInvoiceOrder = new ProviderConnector<InvoiceOrderResult>(_context_, listener).execute(pageNum, refresh);
		}
	}

	/**
	 * This cancels the in-flight request with interrupt. Render is not reached in that case, so
	 * the loading flag is cleared here.
	 */
	protected void destory_getInvoiceOrder() {
		if (task_getInvoiceOrder != null) {
			logger.debug("runing : " + (task_getInvoiceOrder.getStatus() == AsyncTask.Status.RUNNING));
			task_getInvoiceOrder.cancel(true);
		}
		loading = false;
	}

	private Listener<InvoiceOrderResult> listener = new Listener<InvoiceOrderResult>() {
		// Set by preload for the current request; render uses them to pick which list completion
		// to call and whether to replace or append rows.
		private boolean _refresh;
		private int _pagenum;

		@Override
		public void preload(Object... params) throws ZuvException {
			// Expects exactly the page number and refresh flag that execute_getInvoiceOrder
			// passes; anything else fails with code 16.
			if (null == params || params.length != 2)
				throw new ZuvException("参数错误.", 16);
			_pagenum = (Integer) params[0];
			_refresh = (Boolean) params[1];
		}

		@Override
		public InvoiceOrderResult loading() throws ZuvException {
			final String _url = mapp.getApisURL("/pay/invoiceorders");
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("pagenum", _pagenum);
			_params.put("pagesize", 10);
			@SuppressWarnings("unchecked")
			final ProviderCaller<InvoiceOrderResult> caller = (ProviderCaller<InvoiceOrderResult>) mapp.getCaller();
			return caller.get(_url, _params, InvoiceOrderResult.class);
		}

		@Override
		public void render(InvoiceOrderResult result) {
			// Cleared first so a new request can start even when the result is null or an error.
			loading = false;
			if (_refresh) {
				cv_invoice_noapplied.onRefreshComplete();
			} else {
				cv_invoice_noapplied.onLoadMoreComplete();
			}
			// With rows already shown, the message view is hidden even when the result is null or
			// failed, keeping the list visible.
			if (m_adapter.getCount() > 0)
				hide();
			if (null == result)
				return;
			// An invalid token while UserLogonShow holds logs out instead of showing the result.
			if (isTokenInvalid(result) && CInvoiceNoAppliedActivity.this.UserLogonShow()) {
				_execute_logout();
			} else if (!result.isSuccess()) {
				toast(result.getDescription());
			} else {
				hide();
				if(null!=result.getData()&&result.getData().getInvoiceMinAmount()>0){
					minAmount = result.getData().getInvoiceMinAmount();
				}
				// A missing data block or a zero total clears the list and shows the empty
				// message, even when this was a load-more.
				if (null == result.getData() || 0 == result.getData().getTotalcount()) {
					m_adapter.clear();
					m_adapter.notifyDataSetChanged();
					message("暂无可选订单~");
				} else {
					List<InvoiceOrder> orders = ((InvoiceOrderData) result.getData()).getItems();
					if (_refresh) {
						m_adapter.replaceAll(orders);
						m_adapter.notifyDataSetChanged();
					} else {
						m_adapter.addAll(orders);
						m_adapter.notifyDataSetChanged();
					}

					int listCount = m_adapter.getCount();
					// PageNum becomes the number of pages held, rounding up: 20 rows give 2 and 25
					// give 3, and the next load-more asks for that page.
					pageNum = listCount % pageSize == 0 ? (listCount / pageSize) : (listCount / pageSize + 1);
					// Load-more stays enabled only when this response returned a full page: 10
					// orders allow it and 7 stop it.
					cv_invoice_noapplied.setCanLoadMore(orders.size() >= pageSize);
				}
			}
		}
	};

}
