/*
 * Shows the resources the user has bought as a paged list with pull-to-refresh, load-more and a
 * back-to-top button. rend attaches an empty adapter, and post then loads the first page. Each
 * request passes a page index and a refresh flag to the listener. Its loading step sends a GET to
 * the paid-docs endpoint with that index and pageSize, and render either replaces or extends the
 * adapter, then works out the next page index from the new item count. The loading flag lets only
 * one request run at a time, and both _destroy and cancel_loaddata cancel the task along with any
 * logout request.
 */
package com.valvifen.android.resource.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.adapter.ResourceAdapter;
import com.valvifen.android.resource.ui.persist.ResourcePagerData;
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

/**
 * 我购买过的资源界面
 */
public class CUserBoughtArticleActivity extends CBaseCommonActivity
{
    private final static Logger logger = LoggerFactory.getLogger(CUserBoughtArticleActivity.class);
    
    private TitleBar tb_myarticles;
    private CMessageView ld_myarticles;
    private CListView lv_myarticles;
    private ImageView iv_myarticles_top;
    private ResourceAdapter madapter;
    
    @Override
    public void prev(Bundle savedInstanceState)
    {
        super.prev(savedInstanceState);
    }
    
    // 界面布局资源定义
    @Override
    protected int layoutResourceId()
    {
        return R.layout.activity_myarticles;
    }
    
    @Override
    public void find()
    {
        tb_myarticles = (TitleBar) getView(R.id.title_bar);
        ld_myarticles = (CMessageView) getView(R.id.loading);
        lv_myarticles = (CListView) getView(R.id.lv_myarticles);
        iv_myarticles_top = (ImageView) getView(R.id.iv_myarticles_top);
    }
    
    @Override
    public void bind()
    {
        tb_myarticles.setBtnLeftOnclickListener(onClickListener);
        lv_myarticles.setOnItemClickListener(onItemClickListener);
        lv_myarticles.setOnRefreshListener(onRefreshListener);
        lv_myarticles.setOnLoadListener(onLoadMoreListener);
        lv_myarticles.setOnCustomScrollListener(onCustomScrollListener);
        iv_myarticles_top.setOnClickListener(onClickListener);
        ld_myarticles.setOnRefreshListener(onClickListener);
    }
    
    @Override
    public void rend()
    {
        tb_myarticles.setVisibility(View.VISIBLE, View.GONE);
        tb_myarticles.setTitleText(R.string.user_bought);
        tb_myarticles.setBtnLeftImage(R.mipmap.public_title_back);
        
        List<Resource> mlist = new ArrayList<Resource>();
        madapter = new ResourceAdapter(_context_, _container_, mapp, mlist, false, false);
        lv_myarticles.setAdapter(madapter);
    }
    
    @Override
    public void post()
    {
        loadData();
    }
    
    @Override
    public void _destroy()
    {
        super._destroy();
        
        // 我的文章集
        destory_getResources();
        
        // 取消注销登录
        _destroy_logout();
    }
    
    @Override
    public void cancel_loaddata()
    {
        super.cancel_loaddata();
        // 我的文章集
        destory_getResources();
        // 取消注销登录
        _destroy_logout();
    }
    
    ///////////////////////////////////////////////////////////
    //
    // Event Global
    //
    ///////////////////////////////////////////////////////////
    private int pageNum = 0;
    /**
     * Fixed page size sent as pagesize. It is also the threshold for enabling load-more and for
     * showing the back-to-top button.
     */
    private int pageSize = 10;
    
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v)
        {
            // One listener handles three views: the title back button, the reload button wired
            // through the loading view, and the back-to-top image.
            switch (v.getId())
            {
                case R.id.title_left_btn:
                    finish();
                    break;
                case R.id.bt_reload:
                    loadData();
                    break;
                case R.id.iv_myarticles_top:
                    // Turning stack-from-bottom on and then off makes the list lay out again from
                    // its first item, which brings the top back into view. After that the top
                    // button is hidden.
                    if (!lv_myarticles.isStackFromBottom())
                    {
                        lv_myarticles.setStackFromBottom(true);
                    }
                    lv_myarticles.setStackFromBottom(false);
                    iv_myarticles_top.setVisibility(View.GONE);
                    break;
            }
            
        }
    };
    
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The item is looked up through the AdapterView, so positions with no item give null
            // and are skipped.
            Object object = parent.getItemAtPosition(position);
            if (object != null)
            {
                Resource resource = (Resource) object;
                
                // 已阅读记录
                setResRead(resource.getResid(), mapp.getUserId_2());
                
                setReadedColor(_context_, view, resource);
                
                // The screen to open depends on doctype. Type 2 opens a series, 0 and 5 open the
                // web viewer with different final arguments, and 6 opens the WeiKe detail. Any
                // other type opens its web URL only when that URL is not empty.
                switch (resource.getDoctype())
                {
                    case 2:
                        SeriesShow(resource.getTitle(), resource.getResid(), -1);
                        break;
                    case 0:
                        // The author flag is true exactly when authoruserid is non-zero.
                        ViewerShow(resource.getWeburl(), false, resource.getTitle(), true, (resource.getAuthoruserid() == 0 ? false : true), resource.getResid(), -1, 1);
                        break;
                    case 5:
                        ViewerShow(resource.getWeburl(), false, resource.getTitle(), true, false, resource.getResid(), -1, 5);
                        break;
                    case 6:
                        WeiKeDetailShow(resource.getResid(), -1);
                        break;
                    default:
                        if (StringUtils.NotEmpty(resource.getWeburl()))
                            ViewerShow(resource.getWeburl(), 12);
                }
                // Runs for every non-null item, including one of an unknown type with no URL that
                // opened nothing.
                postPageClickEvent(view);
            }
        }
        
    };
    
    private CListView.OnCustomScrollListener onCustomScrollListener = new CListView.OnCustomScrollListener() {
        
        @Override
        public void onScrollStateChanged(AbsListView pView, int pScrollState)
        {
            // At the first visible row the button is hidden. Elsewhere it appears only once the
            // adapter holds at least pageSize items, so a list of 7 items never shows it.
            if (lv_myarticles.getFirstVisiblePosition() == 0)
                iv_myarticles_top.setVisibility(View.GONE);
            else if (madapter.getCount() >= pageSize)
                iv_myarticles_top.setVisibility(View.VISIBLE);
        }
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            
        }
    };
    
    private CListView.OnRefreshListener onRefreshListener = new CListView.OnRefreshListener() {
        
        @Override
        public void onRefresh()
        {
            // Load-more is allowed again and paging restarts at 0. refresh=true makes render
            // replace the list instead of appending to it.
            lv_myarticles.setCanLoadMore(true);
            pageNum = 0;
            execute_getResources(pageNum, true);
        }
        
    };
    
    private CListView.OnLoadMoreListener onLoadMoreListener = new CListView.OnLoadMoreListener() {
        
        @Override
        public void onLoadMore()
        {
            // Requests the page index that the last render worked out, and appends the result.
            execute_getResources(pageNum, false);
        }
        
    };
    
    ///////////////////////////////////////////////////////////
    // End Event
    ///////////////////////////////////////////////////////////
    
    private void loadData()
    {
        // refresh=true, so whatever comes back replaces the adapter contents. On the first call
        // from post, pageNum is still 0.
        execute_getResources(pageNum, true);
    }
    
    ///////////////////////////////////////////////////////////
    //
    // Load Content by ProviderConnector
    //
    ///////////////////////////////////////////////////////////
    /** ProviderConnector AsyncTask */
    AsyncTask<Object, Void, ResourcePagerResult> task_getResources;
    // 重复加载标记
    private boolean loading = false;
    
    /** Listener */
    private Listener<ResourcePagerResult> listener = new Listener<ResourcePagerResult>() {
        // Copied from the execute arguments by preload. Only one request runs at a time, so these
        // shared fields are not overwritten in the middle of a request.
        private int pagenum;
        private boolean refresh;
        
        public void preload(Object... params) throws ZuvException
        {
            if (params == null || params.length != 2)
                throw new ZuvException("参数错误.", 16);
            // The order and types match execute(_pagenum, refresh), which boxes them into an
            // Integer and then a Boolean.
            pagenum = (Integer) params[0];
            refresh = (Boolean) params[1];
        }
        
        public ResourcePagerResult loading() throws ZuvException
        {
            String _url = mapp.getApisURL("/pskb/user/mypaiddocs");
            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("pagenum", pagenum);
            _params.put("pagesize", pageSize);
            ProviderCaller<ResourcePagerResult> caller = mapp.getCaller();
            return caller.get(_url, _params, ResourcePagerResult.class);
        }
        
        public void render(ResourcePagerResult result)
        {
            // The flag and the list's refresh or load-more indicator are reset before the result
            // is checked, so they also end on null or failed results.
            loading = false;
            if (refresh)
                lv_myarticles.onRefreshComplete();
            else
                lv_myarticles.onLoadMoreComplete();
            
            if (result == null)
                return;
            
            if (isTokenInvalid(result) && UserLogonShow())
            {
                // When the token is invalid and UserLogonShow returns true, the app logs out and
                // the list is left unchanged.
                _execute_logout();
                return;
            }
            
            if (!result.isSuccess())
            {
                toast(result.getDescription());
                return;
            }
            
            if (result.getData() == null)
            {
                // The empty-state message appears only for page 0. A later page with no data just
                // stops quietly.
                if (pagenum == 0)
                {
                    message(getString(R.string.user_mybought_nodata), R.mipmap.icon_emptyview_null);
                }
                return;
            }
            
            ResourcePagerData data = result.getData();
            List<Resource> docs = data.getDocs();
            if (pagenum == 0 && docs.size() == 0)
            {
                message(getString(R.string.user_mybought_nodata), R.mipmap.icon_emptyview_null);
                return;
            }
            
            // A refresh swaps in the new page. A load-more appends it after the items already
            // shown.
            if (refresh)
            {
                madapter.replaceAll(docs);
                madapter.notifyDataSetChanged();
            }
            else
            {
                madapter.addAll(docs);
                madapter.notifyDataSetChanged();
            }
            int listCount = madapter.getCount();
            // This is the item count divided by pageSize, rounded up. For example, 10 items gives
            // 1, and 25 items gives 25/10 + 1 = 3.
            pageNum = listCount % pageSize == 0 ? listCount / pageSize : listCount / pageSize + 1;
            // Load-more stays on only when the page just received was full. A page of exactly 10
            // items therefore allows one more request, which may come back shorter.
            lv_myarticles.setCanLoadMore(docs.size() >= pageSize);
        }
    };
    
    protected void execute_getResources(int _pagenum, boolean refresh)
    {
        if (!loading)
        {
            loading = true;
            listener.setMessageView(ld_myarticles);
            // The two arguments reach the listener's preload in this order, and the listener's
            // message view is set just before the task starts.
            task_getResources = new ProviderConnector<ResourcePagerResult>(_context_, listener).execute(_pagenum, refresh);
        }
    }
    
    protected void destory_getResources()
    {
        // There is nothing to cancel before the first request. Calling cancel on a task that has
        // already finished has no effect.
        if (task_getResources != null)
        {
            logger.debug("runing : " + String.valueOf(task_getResources.getStatus() == android.os.AsyncTask.Status.RUNNING));
            task_getResources.cancel(true);
        }
    }
    
    ///////////////////////////////////////////////////////////
    // End Load Content by ProviderConnector
    ///////////////////////////////////////////////////////////
}
