/*
 * Lists the user's invoice applications in a pull-to-refresh, load-more list, ten per page, along
 * with the total amount not yet invoiced. Pages come from the "/invoice" API through a
 * ProviderConnector driven by a single shared Listener. preload captures the page number and
 * refresh flag, loading performs the GET, and render updates the list. The loading flag blocks a
 * second request while one is in flight. After every successful page, pageNum is recomputed from
 * how many rows the adapter holds. A RefreshInvoiceEvent or the reload button restarts from page
 * 0.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.RefreshInvoiceEvent;
import com.valvifen.android.resource.persist.Invoice;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.persist.InvoiceAppliedData;
import com.valvifen.android.resource.ui.result.InvoiceAppliedResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.DateUtil;
import com.valvifen.android.widget.clistview.CListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 开票申请主界面
 */
public class CInvoiceAppliedActivity extends CBaseCommonActivity {

    private Logger logger = LoggerFactory.getLogger(CInvoiceAppliedActivity.class);
    private TitleBar tb_invoice_title;
    private CListView cv_invoice_applied;
    private CMessageView mv_invoice_nodata;
    private ImageView iv_invoice_top;
    private TextView tv_invoice_money, tv_invoice_next;
    private ZuvAdapter<Invoice> m_adapter;
    private List<Invoice> m_List;
    /**
     * Zero-based page number for the next request; set to 0 on refresh and recomputed in render.
     */
    private int pageNum = 0;
    /**
     * Page size sent to the server; also decides whether load-more stays enabled and when the
     * scroll-to-top button may appear.
     */
    private int pageSize = 10;

    @Override
    public void prev(Bundle arg0) {
	super.prev(arg0);
    }

    @Override
    protected int layoutResourceId() {
	return R.layout.activity_invoice_applied;
    }

    @Override
    public void find() {
	tb_invoice_title = (TitleBar) getView(R.id.title_bar);
	cv_invoice_applied = (CListView) getView(R.id.cv_invoice_applied);
	iv_invoice_top = (ImageView) getView(R.id.iv_invoice_top);
	tv_invoice_money = (TextView) getView(R.id.tv_invoice_money);
	tv_invoice_next = (TextView) getView(R.id.tv_invoice_next);
	mv_invoice_nodata = (CMessageView) getView(R.id.mv_invoice_nodata);
    }

    @Override
    public void bind() {
	tv_invoice_next.setOnClickListener(onClickListener);
	cv_invoice_applied.setOnRefreshListener(onRefreshListener);
	cv_invoice_applied.setOnLoadListener(onLoadMoreListener);
	cv_invoice_applied.setOnCustomScrollListener(onCustomScrollListener);
	mv_invoice_nodata.setOnRefreshListener(onClickListener);
	iv_invoice_top.setOnClickListener(onClickListener);
	cv_invoice_applied.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void rend() {
	tb_invoice_title.setTitleText("发票与报销");
	tb_invoice_title.setBtnLeftOnclickListener(onClickListener);
	m_List = new ArrayList<Invoice>();
	m_adapter = new ZuvAdapter<Invoice>(_container_, m_List, R.layout.item_invoice_applied) {
	    @Override
	    public void convert(ZuvViewHolder holder, final Invoice item) {
		holder.setText(R.id.tv_invoice_time, DateUtil.formatDateDD(item.getCreatetime()));
		holder.setText(R.id.tv_invoice_type, getExpressState(item.getStatus()));
		holder.setText(R.id.tv_invoice_cname, item.getOrgname());
		// Amounts are in hundredths: 12345 formats as "123.45 元", and zero or negative amounts
		// show "0 元".
		String invoice_money = ((item.getAmount() > 0) ? new DecimalFormat("#.00")
			.format(item.getAmount() * 0.01) : "0") + " 元";
		holder.setText(R.id.tv_invoice_money, invoice_money);
		String express = StringUtils.NotEmpty(item.getStatusmsg()) ? item.getStatusmsg() : "暂无快递信息，请稍后";
		holder.setText(R.id.tv_invoice_express, express);
	    }
	};
	cv_invoice_applied.setAdapter(m_adapter);
    }

    @Override
    public void post() {
	loadData();
    }

    @Override
    public void _destroy() {
	super._destroy();
	destory_getInviceApplied();
    }

    @Override
    public void cancel_loaddata() {
	super.cancel_loaddata();
	destory_getInviceApplied();
    }

    private void loadData() {
	pageNum = 0;
	execute_getInviceApplied(pageNum, true);
    }

    /**
     * 发票当前状态
     */
    private String getExpressState(int state) {
	// Status 1 and any unrecognised value both show as waiting for processing.
	String status = "";
	switch (state) {
	case 1:
	    status = "等待处理";
	    break;
	case 2:
	    status = "已开具";
	    break;
	case 3:
	    status = "已发快递";
	    break;
	case 4:
	    status = "审核不通过";
	    break;
	default:
	    status = "等待处理";
	    break;
	}
	return status;
    }

    /**
     * 点击事件监听
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
	@Override
	public void onClick(View view) {
	    switch (view.getId()) {
	    case R.id.title_left_btn:// 返回
		finish();
		break;
	    case R.id.tv_invoice_next:// 申请开票跳转
		startActivity(new Intent(_container_, CInvoiceNoAppliedActivity.class));
		break;
	    case R.id.iv_invoice_top:// 滚动到顶部
		// Toggles stackFromBottom on and then off before hiding the button, leaving the list with
		// stackFromBottom false.
		if (!cv_invoice_applied.isStackFromBottom()) {
		    cv_invoice_applied.setStackFromBottom(true);
		}
		cv_invoice_applied.setStackFromBottom(false);
		iv_invoice_top.setVisibility(View.GONE);
		break;
	    case R.id.bt_reload:// 重新加载
		loadData();
		break;
	    default:
		break;
	    }
	}
    };
    /**
     * 点击发票，跳转到详情
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    Object obj = parent.getItemAtPosition(position);
	    if (obj != null) {
		final Invoice _item = (Invoice) obj;
		Intent intent = new Intent(_context_, CInvoiceContactInfoActivity.class);
		intent.putExtra("invoiceId", _item.getId());
		intent.putExtra("invoiceInfo", true);
		startActivity(intent);
	    }
	}
    };
    /**
     * 滚动监听
     */
    private CListView.OnCustomScrollListener onCustomScrollListener = new CListView.OnCustomScrollListener() {
	@Override
	public void onScrollStateChanged(AbsListView pView, int pScrollState) {
	    // The button is hidden at the first row and shown elsewhere only once at least one full
	    // page of rows is loaded.
	    if (cv_invoice_applied.getFirstVisiblePosition() == 0) {
		iv_invoice_top.setVisibility(View.GONE);
	    } else if (m_adapter.getCount() >= pageSize) {
		iv_invoice_top.setVisibility(View.VISIBLE);
	    }
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
    };
    /**
     * 下拉刷新
     */
    private CListView.OnRefreshListener onRefreshListener = new CListView.OnRefreshListener() {
	@Override
	public void onRefresh() {
	    // Re-enables load-more, which a short earlier page may have switched off.
	    cv_invoice_applied.setCanLoadMore(true);
	    pageNum = 0;
	    execute_getInviceApplied(pageNum, true);
	}
    };
    /**
     * 上拉加载
     */
    private CListView.OnLoadMoreListener onLoadMoreListener = new CListView.OnLoadMoreListener() {
	@Override
	public void onLoadMore() {
	    // Uses the pageNum that render derived from the current row count.
	    execute_getInviceApplied(pageNum, false);
	}
    };

    AsyncTask<Object, Void, InvoiceAppliedResult> task_getInviceApplied;

    private boolean loading = false;

    /**
     * Calls made while a request is still loading are dropped. The two arguments must stay in this
     * order, because preload reads obj[0] as the page number and obj[1] as the refresh flag.
     */
    protected void execute_getInviceApplied(int pageNum, boolean refresh) {
	if (!loading) {
	    loading = true;
	    listener.setMessageView(mv_invoice_nodata);
	    task_getInviceApplied = new ProviderConnector<InvoiceAppliedResult>(_context_, listener)
		    .execute(pageNum, refresh);
	}
    }

    protected void destory_getInviceApplied() {
	if (task_getInviceApplied != null) {
	    logger.debug("runing : " + (task_getInviceApplied.getStatus() == AsyncTask.Status.RUNNING));
	    // Cancels with interruption allowed; called both on destroy and when loading is cancelled.
	    task_getInviceApplied.cancel(true);
	}
    }

    private Listener<InvoiceAppliedResult> listener = new Listener<InvoiceAppliedResult>() {
	// Per-request state set in preload and read by loading and render. It is safe to share only
	// because the loading flag keeps one request at a time.
	private int _pageNum;
	private boolean _refresh;

	@Override
	public void preload(Object... obj) throws ZuvException {
	    if (obj == null || obj.length != 2) {
		// Rejects anything but exactly two arguments with error code 16.
		throw new ZuvException("参数错误.", 16);
	    }
	    _pageNum = (Integer) obj[0];
	    _refresh = (Boolean) obj[1];
	}

	@Override
	public InvoiceAppliedResult loading() throws ZuvException {
	    String _url = mapp.getApisURL("/invoice");
	    Map<String, Object> _params = new TreeMap<String, Object>();
	    _params.put("pagenum", _pageNum);
	    _params.put("pagesize", pageSize);
	    ProviderCaller<InvoiceAppliedResult> caller = mapp.getCaller();
	    return caller.get(_url, _params, InvoiceAppliedResult.class);
	}

	@Override
	public void render(InvoiceAppliedResult _container) {
	    // Cleared before any early return so a later refresh or load-more is not blocked.
	    loading = false;
	    if (_refresh) {
		cv_invoice_applied.onRefreshComplete();
	    } else {
		cv_invoice_applied.onLoadMoreComplete();
	    }
	    if (m_adapter.getCount() > 0) {
		hide();
	    }
	    if (_container == null) {
		return;
	    }
	    // An invalid token with a logged-on user triggers logout and skips the rest of rendering.
	    if (isTokenInvalid(_container) && UserLogonShow()) {
		_execute_logout();
		return;
	    }
	    if (!_container.isSuccess()) {
		toast(_container.getDescription());
		return;
	    }
	    hide();
	    // The unbilled amount label is updated whenever data is present; zero or negative amounts
	    // show "0".
	    if (_container.getData() != null) {
		String invoice_money = (_container.getData().getAmountWithoutInvoice() > 0 ? new DecimalFormat("#.00")
			.format(_container.getData().getAmountWithoutInvoice() * 0.01) : "0") + " 元";
		tv_invoice_money.setText(invoice_money);
	    }
	    if (_container.getData() != null && _container.getData().getTotalcnt() != 0) {
		// A refresh replaces all rows; a load-more appends them.
		List<Invoice> items = ((InvoiceAppliedData) _container.getData()).getItems();
		if (_refresh) {
		    m_adapter.replaceAll(items);
		    m_adapter.notifyDataSetChanged();
		} else {
		    m_adapter.addAll(items);
		    m_adapter.notifyDataSetChanged();
		}
		int listCount = m_adapter.getCount();
		// Rounds the row count up to whole pages: 20 rows give pageNum 2, and 25 give 3.
		pageNum = listCount % pageSize == 0 ? listCount / pageSize : listCount / pageSize + 1;
		// A page shorter than pageSize is taken as the last one, so load-more is turned off.
		cv_invoice_applied.setCanLoadMore(items.size() >= pageSize);
	    } else {
		// A total count of 0 empties the list and shows the no-invoices message.
		m_adapter.clear();
		m_adapter.notifyDataSetChanged();
		message("您还没有申请发票呢~");
	    }
	}
    };

    public void onEventMainThread(RefreshInvoiceEvent pEvent) {
	// Reloads from the first page whenever an invoice change is announced.
	loadData();
    }
}
