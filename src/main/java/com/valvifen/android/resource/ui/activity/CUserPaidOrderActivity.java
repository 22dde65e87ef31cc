/*
 * Shows the signed-in user's paid orders as a paged, pull-to-refresh list with a header giving the
 * total count, and opens each order's resource when tapped. The list is built with its adapter and
 * header in rend(), and post() asks for the first page. Each request goes through
 * execute_getpaidorder, which runs the shared listener on a ProviderConnector task: preload takes
 * the page and refresh flag, loading fetches the page, and render fills or appends to the adapter
 * and moves pageNum on. The loading flag allows one request at a time, and render clears it again.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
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
import cc.zuv.utility.DateUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.MainerIntentCaller;
import com.valvifen.android.resource.ui.persist.PaidOrderData;
import com.valvifen.android.resource.ui.result.PaidOrderResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.widget.clistview.CListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CUserPaidOrderActivity extends CBaseCommonActivity {
	
	private static final Logger logger = LoggerFactory.getLogger(CUserPaidOrderActivity.class);

	private TitleBar          _titlevbar;
	private CMessageView      _message;
	private CListView     	  lv_container;
	private ImageView 		  iv_container_top;
	
	private View      		  view_header;
	private TextView      	  tv_ordertitle;
	private TextView      	  tv_orderlink;
	
	/**
	 * Zero-based page to request next; render recomputes it from the adapter's size, and
	 * pull-to-refresh resets it to 0.
	 */
	private int pageNum = 0;
	private int pageSize= 10;
	
	/**
	 * Created in rend(); the list handlers below read it, so they rely on rend() having run first.
	 */
	ZuvAdapter<PaidOrderData.PaidOrderItem> adapter;
	/**
	 * 初始化事件
	 */
	private View.OnClickListener clicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The ids handled are the title's back button, the reload button, the back-to-top
			// image and the header's order link.
			switch (v.getId()) {
				case R.id.title_left_btn:
					finish();
					break;
				case R.id.bt_reload:
					loadData();
					break;
				case R.id.iv_container_top:
					// Turning stack-from-bottom on and then off makes the list lay out again from
					// its first row, which moves it back to the top.
					if (!lv_container.isStackFromBottom()) {
						lv_container.setStackFromBottom(true);
	                }
					lv_container.setStackFromBottom(false);
	                iv_container_top.setVisibility(View.GONE);
					break;
				case R.id.tv_order_link:
					ScoreShow(null,-1);
					break;
			}
		}
	};
	/**
	 * Opens the tapped order's resource, choosing the screen by the type that getPaidOrderType
	 * works out.
	 */
	public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object object = parent.getItemAtPosition(position);
			// Positions that carry no item give null and are skipped.
			if (object != null) {
				PaidOrderData.PaidOrderItem item = (PaidOrderData.PaidOrderItem)object;
				final int type = getPaidOrderType(item);
				String title=""; String weburl = "";int resid = item.resid;
				// A DUIBA item without duibaInfo falls through to docInfo, and if neither is set
				// the title and URL stay empty.
				if( type==TYPE_DUIBA && item.duibaInfo!=null) {
					title = item.duibaInfo.title;
					weburl= item.duibaInfo.weburl;
				}else if( item.docInfo !=null) {
					title = item.docInfo.title;
					weburl= item.docInfo.weburl;
				}
				switch ( type ) {
					case TYPE_WENZAHNG:
						ViewerShow(weburl,false,title,true,false,resid,-1,1); 
						break;
					case TYPE_ZHUANTI:
						SeriesShow(title,resid,-1);
						break;
					case TYPE_ZUOPIN:
						ViewerShow(weburl,false,title,true,false,resid,-1,5); 
						break;
					case TYPE_JIANGTANG:
						ForumDetailShow( resid, -1);
						break;
					case TYPE_WEIKE:
						WeiKeDetailShow( resid, -1);
						break;
					case TYPE_LIBAO:
						ViewerShow(weburl, false, title, false, false, resid,-1, 12);
						break;
					case TYPE_DUIBA:
						if( item.duibaInfo != null ) {
							// Only a good with status 1 opens: type 1 in the viewer, type 2 in the
							// score screen; any other type does nothing.
							if (item.duibaInfo.goodstatus==1) {
								if(item.duibaInfo.goodtype==1){
									ViewerShow(weburl, false, title, false, false, resid,-1, 12);
								}else if(item.duibaInfo.goodtype==2){
									startActivity(MainerIntentCaller.getScoreIntent(_context_, weburl, -1));
								}
							}else {
								toast("商品已下线");
							}
						}
						break;
					// Only TYPE_COMMON reaches here, and it opens only when a URL is present.
					default: 
						if (StringUtils.NotEmpty(weburl)) {
							ViewerShow(weburl,  12); 	
						} 
						break;
				}
			}
		}
     };
	private CListView.OnCustomScrollListener onCustomScrollListener = new CListView.OnCustomScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView pView, int pScrollState) {
			// The back-to-top button hides at the first row and appears only once at least one
			// full page is loaded, so a short list never shows it.
			if (lv_container.getFirstVisiblePosition() == 0) {
                iv_container_top.setVisibility(View.GONE);
            } else if (adapter.getCount() >= pageSize) {
            	//最低不少于页容
                iv_container_top.setVisibility(View.VISIBLE);
            }
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {}
	};
	private CListView.OnRefreshListener onRefreshListener = new CListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Load-more is switched back on, because a short last page may have turned it off.
			lv_container.setCanLoadMore(true);
			// 下拉刷新
			pageNum=0;
			execute_getpaidorder(pageNum,true);
		}
	};
	private CListView.OnLoadMoreListener onLoadMoreListener = new CListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			// pageNum already holds the next page, which render set after the last load.
			execute_getpaidorder(pageNum,false);
		}
	};
	
	
	/**
	 * Set by execute_getpaidorder and cleared at the start of render, so at most one request runs
	 * through that method at a time.
	 */
	private boolean loading = false; // 加载中
	/**
	 * One listener serves every request; since only one runs at a time, pagenum and refresh hold
	 * the parameters of the current call.
	 */
	private Listener<PaidOrderResult> listener = new Listener<PaidOrderResult>() {
		private int pagenum;
		private boolean refresh;
		@Override
		public void preload(Object... params) throws ZuvException {
			// The params must be exactly (Integer page, Boolean refresh), in the order
			// execute_getpaidorder passes them; anything else fails with code 16.
			if(params==null || params.length!=2){
				throw new ZuvException("参数错误.",16);
			}
			pagenum = (Integer)params[0];
			refresh = (Boolean)params[1];
		}

		@Override
		public PaidOrderResult loading() throws ZuvException {
			String _url = mapp.getApisURL("/pay/myorderpaid");
			// The TreeMap keeps the query parameters sorted by name.
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("pagenum",  pagenum);
			_params.put("pagesize", pageSize);
			ProviderCaller<PaidOrderResult> caller = mapp.getCaller();
			return caller.get(_url,_params,PaidOrderResult.class);
		}
		
		@Override
		public void render(PaidOrderResult result) {
			loading = false ;
			// The refresh flag decides which spinner to stop, so the list leaves its loading state
			// even when the result is null or an error.
			if(refresh){
				lv_container.onRefreshComplete();
			}else{
				lv_container.onLoadMoreComplete();
			}
			if (null == result) {
				return;
			}else if( isTokenInvalid(result) && UserLogonShow() ){
				_execute_logout();
			}else if( !result.isSuccess() ){
				toast(result.getDescription());
			}else{
				//无数据
				final String nodata = getString(R.string.user_paidorder_nodata);
				if( result.getData() == null ) {
					// Missing data shows the empty message only for page 0; on a later page the
					// list is left as it is.
					if(pagenum==0) {
						message(nodata,R.mipmap.icon_default_empty);
						render_nodata();
					}
					return;
				}
				PaidOrderData data = result.getData();
				final int totalcount = data.totalcount;
				// The header total comes from the server's totalcount, not from the number of rows
				// loaded.
				final String prndata = String.format(Locale.CHINA, MESSAGE_TITLE , totalcount );
				tv_ordertitle.setText(Html.fromHtml(prndata));
				
				List<PaidOrderData.PaidOrderItem> items = data.items;
				// An empty first page shows the empty state and leaves the adapter untouched.
				if( pagenum == 0 && items.size()==0 ) {
					message(nodata,R.mipmap.icon_default_empty);
					render_nodata();
					return;
				}else if(refresh){
					adapter.replaceAll(items);
					adapter.notifyDataSetChanged();
				}else{
					adapter.addAll(items);
					adapter.notifyDataSetChanged();
				}
				// 按已加载条数计算下一页页码
				final int cnt = adapter.getCount();
				// The next page is the loaded count divided by pageSize, rounded up: 20 items give
				// page 2, and 25 items give 3.
				pageNum = (cnt%pageSize==0) ? cnt/pageSize : cnt/pageSize+1 ;
				// A page shorter than pageSize is taken as the last one, so load-more is turned
				// off.
				lv_container.setCanLoadMore(items.size()>=pageSize);
			}
		}
	};
	
	/**
	 * Codes returned by getPaidOrderType, which the item click handler switches on.
	 */
	public static final int TYPE_COMMON    = 0;					//通用
	public static final int TYPE_WENZAHNG  = 1;					//文章
	public static final int TYPE_ZHUANTI   = 2;					//专题
	public static final int TYPE_ZUOPIN    = 3;					//作品
	public static final int TYPE_JIANGTANG = 4;					//讲堂
	public static final int TYPE_WEIKE     = 5;					//微课
	public static final int TYPE_DUIBA     = 6;					//兑吧
	public static final int TYPE_LIBAO     = 7;					//专属礼包
	/**
	 * Formatted with the count and passed to Html.fromHtml so that the number shows in colour.
	 */
	private String MESSAGE_TITLE    = "总共兑换<font color=\"#FF9900\">%d</font>件商品";
	
	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_user_paidorder;
	}

	@Override
	public void find() {
		_titlevbar 		  = 		(TitleBar) this.getView(R.id.title_bar);
		_message   		  =     (CMessageView) this.getView( R.id.loading);
		lv_container      =          (CListView) this.getView(R.id.lv_container);
		iv_container_top  =     (ImageView) this.getView(R.id.iv_container_top);
	
		view_header=LayoutInflater.from(_context_).inflate(R.layout.widget_paidorder_header, null, false); 
		tv_ordertitle = (TextView) this.getView(view_header,R.id.tv_order_title);
		tv_orderlink = (TextView) this.getView(view_header,R.id.tv_order_link);
	}

	@Override
	public void bind() {
		this._titlevbar.setBtnLeftOnclickListener(clicklistener);//返回
		this._message.setOnRefreshListener(clicklistener);//重新加载
		this.iv_container_top.setOnClickListener(clicklistener); //回到顶部
		this.tv_orderlink.setOnClickListener(clicklistener);
		
		this.lv_container.setOnItemClickListener(onItemClickListener);
		this.lv_container.setOnRefreshListener(onRefreshListener);
		this.lv_container.setOnLoadListener(onLoadMoreListener);
		this.lv_container.setOnCustomScrollListener(onCustomScrollListener);
	}

	@Override
	public void rend() {
		// The title is set up with zero before any data arrives, and render replaces it.
		_titlevbar.setVisibility(View.VISIBLE,View.GONE);
		_titlevbar.setTitleText(R.string.user_bought);
		_titlevbar.setBtnLeftImage(R.mipmap.public_title_back);
		
		String prndata = String.format(Locale.CHINA, this.MESSAGE_TITLE , 0 );
		tv_ordertitle.setText(Html.fromHtml(prndata));
		
		adapter = new ZuvAdapter<PaidOrderData.PaidOrderItem>(_context_, 
				new ArrayList<PaidOrderData.PaidOrderItem>(), R.layout.widget_paidorder_item_txtimg) {
			@Override
			public void convert(ZuvViewHolder holder, PaidOrderData.PaidOrderItem item) {
				// 获取布局id
				switch (holder.getLayoutId()) {
					// The title and icon come from duibaInfo for DUIBA items and from docInfo
					// otherwise, the same choice the click handler makes.
					case R.layout.widget_paidorder_item_txtimg: {
						final int type = getPaidOrderType(item);
						
						final String myorderno=item.myorderno;
						final int moneycnt=item.moneycnt;
						final int creditcnt=item.creditcnt;
						
						String title="" ;String iconfile="";
						if( type==TYPE_DUIBA && item.duibaInfo!=null) {
							title = item.duibaInfo.title;
							iconfile = item.duibaInfo.iconfile;
						}else if( item.docInfo !=null) {
							title = item.docInfo.title;
							iconfile = item.docInfo.iconfile;
						}
						
						holder.setText(R.id.item_ordertitle, title);
						holder.setText(R.id.item_orderno, "订单号："+myorderno);
						holder.setText(R.id.item_ordertime, DateUtils.format(item.paytime,"yyyy/MM/dd"));
						// The same default image is passed for both fallback slots of the image
						// load.
						holder.setImageResource( (Activity) _container_, R.id.item_orderimage,
								mapp.getImageURL(iconfile),R.mipmap.icon_res_default, R.mipmap.icon_res_default);
						
						//根据支付方式显示view
						String paymoney;
						// moneycnt is stored in hundredths: 1250 is shown as "12.50"; zero or less
						// is shown as is, but those rows are hidden just below.
						if( moneycnt > 0 ){
							paymoney=String.format(Locale.CHINA,"%.2f",(float)( ((float)moneycnt)/100 ));
						}else{
							paymoney=String.valueOf(moneycnt);
						}
						holder.setText(R.id.item_paymoney_value, paymoney);
						if( moneycnt > 0 ){
							holder.setVisible(R.id.item_paymoney, true);
							holder.setVisible(R.id.item_paymoney_value, true);
						}else{
							holder.setVisible(R.id.item_paymoney, false);
							holder.setVisible(R.id.item_paymoney_value, false);
						}
						
						// Each price row is shown only when its amount is positive, so an order
						// paid only with credit shows only the credit row.
						holder.setText(R.id.item_paycredit_value,String.valueOf(creditcnt));
						if( creditcnt > 0 ){
							holder.setVisible(R.id.item_paycredit, true);
							holder.setVisible(R.id.item_paycredit_value, true);
						}else{
							holder.setVisible(R.id.item_paycredit, false);
							holder.setVisible(R.id.item_paycredit_value, false);
						}
					}
					break;
					default:break;
				}
			}
		};
		
		this.lv_container.setAdapter(adapter);
		// The header holds the total line and the order link; its views were found in find().
		this.lv_container.addHeaderView(view_header); //表头
	}

	@Override
	public void post() {
		this.loadData();
	}
	
	/**
	 * Cancels any running order request and the logout task as the screen goes away.
	 */
	@Override
	public void _destroy() {
		super._destroy();
		this.destory_getpaidorder();
		this._destroy_logout();
	}
	
	@Override
	public void cancel_loaddata() {
		super.cancel_loaddata();
		this.destory_getpaidorder();
		this._destroy_logout();
	}
	
	//////////////////////////////////////////////////////////////
	/////////////////////////////
	private void loadData() {
		// This reuses the current pageNum: 0 on first show, or the next page after a reload. Only
		// page 0 is treated as a refresh; a later page is appended to the list.
		execute_getpaidorder( pageNum, pageNum == 0 );
	}
	
	/**
	 * paytype takes priority: 4 gives DUIBA and 5 gives LIBAO whatever restype is, so paytype 4
	 * with restype 2 is DUIBA. After that restype decides, and values it does not map give
	 * TYPE_COMMON.
	 */
	private int getPaidOrderType( PaidOrderData.PaidOrderItem item ) {
		int paytype = item.paytype;
		int restype = item.restype; 
		int cracker = TYPE_COMMON;
		if(paytype==4){
			//兑吧
			cracker = TYPE_DUIBA;
		}else if(paytype==5){
			//专属礼包
			cracker = TYPE_LIBAO;
		}else if(restype==4){
			cracker = TYPE_JIANGTANG;
		}else if(restype==2){
			cracker = TYPE_ZHUANTI;
		}else if(restype==5){
			cracker = TYPE_ZUOPIN;
		}else if(restype==6){
			//微课
			cracker = TYPE_WEIKE;
		}else if(restype==1 || restype==0){
			cracker = TYPE_WENZAHNG;
		}
		return cracker;
	}

	///////////////////////////////////////////////////////////////////////////
	///////////////////订单列表/////////////////////
	protected void execute_getpaidorder(int pageNum,boolean refresh) {
		// A call made while a request is running is dropped and not queued.
		if (!loading) {
			loading = true;
			listener.setMessageView(_message);
			// The task is kept so that destory_getpaidorder can cancel it.
			task_getpaidorder = new ProviderConnector<PaidOrderResult>(_context_,listener).execute(pageNum,refresh);
		}
	}
	
	AsyncTask<Object, Void, PaidOrderResult> task_getpaidorder;
	protected void destory_getpaidorder() {
		if( task_getpaidorder != null ) {
			logger.debug("runing : "+(AsyncTask.Status.RUNNING==task_getpaidorder.getStatus()));
			// cancel(true) may interrupt the running thread, and it is called even when the task
			// has already finished.
			task_getpaidorder.cancel(true);
		}
	}
	
	private void render_nodata() {
		// The empty state hides the reload button, so no retry is offered for a list that is
		// simply empty.
		_message.getReloadView().setVisibility(View.GONE);
	}

}
