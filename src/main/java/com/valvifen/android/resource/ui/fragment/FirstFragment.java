package com.valvifen.android.resource.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.SrvDataSyncEvent;
import com.valvifen.android.resource.event.StatEvent;
import com.valvifen.android.resource.event.UIHotDotEvent;
import com.valvifen.android.resource.persist.CatalogCache;
import com.valvifen.android.resource.persist.PushMsg;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.persist.ResourceItemInfo;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.activity.CResourceSearchActivity;
import com.valvifen.android.resource.ui.activity.CResourceSpecialTypedActivity;
import com.valvifen.android.resource.ui.activity.ForumsActivity;
import com.valvifen.android.resource.ui.activity.WeiKesActivity;
import com.valvifen.android.resource.ui.adapter.ResourceAdapter;
import com.valvifen.android.resource.ui.persist.BannerData2;
import com.valvifen.android.resource.ui.persist.PskbCatalogData;
import com.valvifen.android.resource.ui.persist.ResourcePagerData;
import com.valvifen.android.resource.ui.persist.UserMessageUnreadCountData;
import com.valvifen.android.resource.ui.result.BannerResult2;
import com.valvifen.android.resource.ui.result.PskbCatalogResult;
import com.valvifen.android.resource.ui.result.ResourcePagerResult;
import com.valvifen.android.resource.ui.result.UserMessageUnreadCountResult;
import com.valvifen.android.resource.ui.view.CEditText;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.CRatioImageView;
import com.valvifen.android.resource.ui.view.MGridView;
import com.valvifen.android.resource.utility.PlayerTimeUtils;
import com.valvifen.android.widget.clistview.CListView;
import com.valvifen.android.widget.horizontallistview.HorizontalListView;
import cc.zuv.android.wspace.widget.imageindicator.AutoPlayManager;
import cc.zuv.android.wspace.widget.imageindicator.ImageIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirstFragment extends CBaseFragment {

    private static final Logger logger = LoggerFactory.getLogger(FirstFragment.class);

    private View _rootview_;
    private CMessageView _messageview_;
    private CEditText _titlebar_search;
    private TextView search_bar_message_text;
    private FrameLayout search_bar_message;



    private View v_header;
    private View g_header;

    private CListView itemlistview;

    private ImageView img_resource_top;

    private ZuvAdapter<Resource> itemadapter;
    private List<Resource> itemdata = new ArrayList<>();
    private ZuvAdapter<ResourceItemInfo> mGridAdapter;
    private List<ResourceItemInfo> mGridDatas;

    private ZuvAdapter<CatalogCache> catalogadapter;
    private HorizontalListView ll_catalogo;
    private ImageIndicatorView indicator_view;
    private List<ResourceItemInfo> bannerdata = new ArrayList<>();

    private MGridView gv_firstfragment;
    private View gv_linespance;
    private String url = "http://img06.tooopen.com/images/20160719/tooopen_sy_170864529628.jpg";

    private CListView.OnCustomScrollListener onCustomScrollListener = new CListView.OnCustomScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView pView, int pScrollState) {
            if ((itemlistview.getFirstVisiblePosition()) == 0) {
                img_resource_top.setVisibility(View.GONE);
            } else {
                if (itemadapter.getCount() >= PAGE_SIZE) {
                    img_resource_top.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    @Override
    public View create_view(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _rootview_ = inflater.inflate(R.layout.fragment_first, container, false);
        v_header = inflater.inflate(R.layout.resource_index_list_header, new CListView(_context_), false);
        g_header = inflater.inflate(R.layout.resource_index_grid_header, new CListView(_context_), false);

        return _rootview_;
    }

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        setRefreshUiOnResume(false);
    }

    @Override
    public void find() {
        _messageview_ = (CMessageView) getView(_rootview_, R.id.loading);
        _titlebar_search = (CEditText) getView(_rootview_, R.id.title_center_search_text);
        search_bar_message_text = (TextView) getView(_rootview_, R.id.tv_search_bar_message);
        search_bar_message = (FrameLayout) getView(_rootview_, R.id.fl_search_bar_message);
        itemlistview = (CListView) getView(_rootview_, R.id.listview);
        img_resource_top=(ImageView)getView(_rootview_,R.id.img_resource_top);

        ll_catalogo = (HorizontalListView) getView(v_header, R.id.gv_catalog);
        indicator_view = (ImageIndicatorView) getView(v_header, R.id.indicate_view);

        gv_firstfragment = (MGridView) getView(g_header, R.id.gv_firstfragment);
        gv_linespance=getView(g_header,R.id.gv_linespance);
    }

    @Override
    public void bind() {
        _titlebar_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_search = new Intent(_context_, CResourceSearchActivity.class);
                startActivity(intent_search);

            }
        });

        itemlistview.setOnCustomScrollListener(onCustomScrollListener);

        img_resource_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!itemlistview.isStackFromBottom()) {
                    itemlistview.setStackFromBottom(true);
                }
                itemlistview.setStackFromBottom(false);
                img_resource_top.setVisibility(View.GONE);
            }
        });
        // 设置完listview 接着监听listview
        itemlistview.setOnRefreshListener(new CListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                renderCatalog();
                execute_postbanner(1);
                execute_postGridBanner(6);
                rec_start = 0;
                execute_postpager(res_sort, rec_start, true);
            }
        });
        itemlistview.setOnLoadListener(new CListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                rec_start++;
                execute_postpager(res_sort, rec_start, false);
            }
        });
        itemlistview.setOnItemClickListener(new ItemListener());

        // 图片轮播点击事件
        indicator_view.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                ResourceItemInfo item = bannerdata.get(position);
                resClick(item);
                postPageClickEvent(view);
            }
        });

        _messageview_.setOnRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renderCatalog();
                execute_postbanner(1);
                execute_postGridBanner(6);
                rec_start = 0;
                execute_postpager(res_sort, rec_start, true);
            }
        });

        // 水平listview 监听事件
        ll_catalogo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getItemAtPosition(position);
                if(obj!=null && obj instanceof CatalogCache){
                    CatalogCache catalogo = (CatalogCache)obj;
                    switch (catalogo.getCatatype()) {
                        case 1:
                        case 2:
                        case 3:
                            Intent intent = new Intent(_context_,CResourceSpecialTypedActivity.class);
                            intent.putExtra("res_type_from", 0);
                            intent.putExtra("res_type_cat_is_has_grade", catalogo.isHasGrade());
                            intent.putExtra("res_type_cat_id", catalogo.getCatalogId());
                            intent.putExtra("res_type_cat_name", catalogo.getCatalogName());
                            startActivity(intent);
                            postPageClickEvent(view);
                            break;
                        case 4:
                            Intent intent_weike = new Intent(_context_,WeiKesActivity.class);
                            startActivity(intent_weike);
                            break;
                        case 5:
                            Intent intent_forum  = new Intent(_context_,ForumsActivity.class);
                            startActivity(intent_forum);
                            break;
                    }
                }
            }
        });
        search_bar_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyMessageShow();
            }
        });


    }


    @Override
    public void rend() {
        //整个搜索框设置不可获取焦点
        _titlebar_search.setFocusable(false);
        mGridDatas = new ArrayList<ResourceItemInfo>();

        indicator_view.setIndicateStyle(1);
        indicator_view.isShowIndicator(true);
        itemadapter = new ResourceAdapter(_context_, _container_, mapp, itemdata,false,false);

        itemlistview.addHeaderView(v_header);
        itemlistview.addHeaderView(g_header);
        itemlistview.setAdapter(itemadapter);


        // 分类
        catalogadapter = new ZuvAdapter<CatalogCache>(_context_, null, R.layout.resource_index_list_header_catalogo_item) {
            @Override
            public void convert(ZuvViewHolder holder, CatalogCache catalog) {
                if (catalog.getCatalogId() > 0) {
                    String url = mapp.getImageURL(catalog.getCatalogIconFile());
                    logger.info("url : " + url);
                    holder.setImageResource((Activity)_container_, R.id.iv_type_icon, (Object) url,R.mipmap.icon_res_type_default);
                } else {
                    holder.setImageResource( R.id.iv_type_icon, R.mipmap.icon_chat);
                }
                holder.setText(R.id.tv_type_item, catalog.getCatalogName());
            }
        };
        ll_catalogo.setAdapter(catalogadapter);

        // 资源推荐

        mGridAdapter = new ZuvAdapter<ResourceItemInfo>(_container_, mGridDatas, R.layout.item_resource_grid) {
            @Override
            public void convert(ZuvViewHolder zuvViewHolder, final ResourceItemInfo banner) {
                CRatioImageView ri_firstFragment = (CRatioImageView) zuvViewHolder.getView(R.id.ri_firstfragment);
               String  imageurl = banner.ad.banner.thumbfile;
                if (StringUtils.NotEmpty(imageurl)) {

                    Glide.with((Activity)_container_).load(mapp.getImageURL(imageurl,1)).error(R.mipmap.icon_res_default).into(ri_firstFragment);
                }
                CRatioImageView ri_firstFragment1 = (CRatioImageView) zuvViewHolder.getView(R.id.ri_firstfragment1);
                ri_firstFragment1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!PlayerTimeUtils.isFastDoubleClick(v)) {
                            resClick(banner);
                            postPageClickEvent(v);
                        }
                    }
                });

            }
        };
        gv_firstfragment.setAdapter(mGridAdapter);

        // 初始渲染 所有功能模块
        renderCatalog();
        renderBanner();
        renderResources();
        renderHotDot();

    }

    private void changeLight(ImageView imageview, int brightness) {

        ColorMatrix matrix = new ColorMatrix();

        matrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1,

                0 });

        imageview.setColorFilter(new ColorMatrixColorFilter(matrix));

    }

    @Override
    public void post() {
        execute_postbanner(1);
        execute_postGridBanner(6);
        lstn_resourcepager.setMessageView(_messageview_);
        execute_postpager(res_sort, rec_start, true);
    }

    @Override
    public void _destroy() {
        super._destroy();
        rec_start = 0;
        destroy_postbanner();
        destroy_postpager();
        destroy_postcatas();
        destroy_postGridBanner();
        if (autoBrocastManager != null) {
            autoBrocastManager.setBroadcastEnable(false);
        }
    }

    @Override
    public void cancel_loaddata() {
        destroy_postbanner();
        destroy_postpager();
        destroy_postcatas();
        destroy_postGridBanner();
    }

    @Override
    protected void on_page_remain(long remain) {
        StatEvent stat = new StatEvent();
        stat.setStatid(3);
        stat.setPageid(13);
        stat.setStaytime(remain);
        postEvent(stat);
        Log.i("statEvent", "[statEvent]:" + stat.toString());
    }

    // 监听 函数 未读消息显示
    public void onEventMainThread(UIHotDotEvent event) {
        if (event != null) {
            if (!event.isFresh()) {
                renderHotDot();
            } else {
                renderHotDot();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        StatEvent stat = new StatEvent();
        stat.setStatid(5);
        stat.setPageid(13);
        postEvent(stat);
        Log.i("statEvent", "[statEvent]:" + stat.toString());

        // 读取未读消息数量并且显示消息气泡
        renderHotDot();

    }


    AsyncTask<Object, Void, BannerResult2> task_banner;
    AsyncTask<Object, Void, UserMessageUnreadCountResult> task_getunread;
    AsyncTask<Object, Void, PskbCatalogResult> task_catas;
    AsyncTask<Object, Void, ResourcePagerResult> task_resourcepager;
    AsyncTask<Object, Void, BannerResult2> task_GridBanner;


    int PAGE_SIZE = 10;
    int rec_start = 0;
    String res_sort = "";

    private Listener<ResourcePagerResult> lstn_resourcepager = new Listener<ResourcePagerResult>() {

        private boolean _refresh_;
        private String _sort_;
        private int _start_;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 3) {
                throw new ZuvException("参数错误.", 16);
            }
            _sort_ = ((String) params[0]);
            _start_ = ((Integer) params[1]);
            _refresh_ = ((Boolean) params[2]);
        }

        @Override
        public ResourcePagerResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/pskb/docs/recoms");

            Map<String, Object> _params = new TreeMap<String, Object>();
            if (StringUtils.NotEmpty(_sort_)) {
                _params.put("sort",_sort_);
            }
            _params.put("pagenum",_start_);
            _params.put("pagesize",PAGE_SIZE);

            ProviderCaller<ResourcePagerResult> caller = mapp.getCaller();
            return caller.get(_url, _params, ResourcePagerResult.class);
        }

        @Override
        public void render(ResourcePagerResult result) {
            itemlistview.setCanLoadMore(false);
            if (_refresh_) {
                itemlistview.onRefreshComplete();
            } else {
                itemlistview.onLoadMoreComplete();
            }

            if (itemadapter.getCount() != 0) {
                hide();
            }

            is_loaded_finish = true;

            if (result != null) {
                if (!result.isSuccess()) {
                    message(result.getDescription());
                } else {

                    if (itemadapter.getCount() == 0
                            && (result.getData() == null || result.getData().getDocs() == null
                            || result.getData().getDocs().isEmpty())) {
                        message("暂无数据");
                    } else {
                        if(_start_== 0){
                            mapp.CacheSave("_CACHE_CATALOG_RESOURCE",result.getData().getDocs());
                        }
                        if (_refresh_) {

                            itemadapter.clear();
                            itemadapter.notifyDataSetChanged();
                        }
                        List<Resource> docs = result.getData().getDocs();
                        if (docs != null && !docs.isEmpty()) {
                            //添加当前页的数据
                            itemadapter.addAll(docs);
                            itemadapter.notifyDataSetChanged();
                            itemlistview.setCanLoadMore(docs.size() >= PAGE_SIZE);
                        } else {
                            itemlistview.setCanLoadMore(false);
						}
						if(itemadapter.getCount() > 0){
							hide();
						}
                    }
                }

            }
        }
    };
    private boolean is_catas_loaded_finish = true;

    private Listener<PskbCatalogResult> lstn_catas = new Listener<PskbCatalogResult>() {

        private String _vtype_;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 1) {
                throw new ZuvException("参数错误.", 16);
            }
            _vtype_ = ((String) params[0]);
        }

        @Override
        public PskbCatalogResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/pskb/cats");

            Map<String, Object> _params = new TreeMap<String, Object>();

            _params.put("vtype", _vtype_);

            ProviderCaller<PskbCatalogResult> caller = mapp.getCaller();

            return caller.get(_url, _params, PskbCatalogResult.class);
        }

        @Override
        public void render(PskbCatalogResult result) {
            is_catas_loaded_finish = true;
            if (result != null && result.isSuccess()
                    && result.getData() != null && result.getData().getCategorys() != null
                    && result.getData().getCategorys().size() != 0) {
                List<CatalogCache> list = new ArrayList<>();
                List<PskbCatalogData.Item> first = result.getData().getCategorys();
                if (first != null && first.size() > 0) {
                    for (PskbCatalogData.Item item1 : first) {
                        CatalogCache catalogCache = new CatalogCache(item1.getCatid(), item1.getName(), item1.getIconfile(), item1.isHasgrade(), item1.getCattype());
                        list.add(catalogCache);
                    }
                    if (list.size() != 0) {
                        catalogadapter.clear();
                        catalogadapter.addAll(list);
                        catalogadapter.notifyDataSetChanged();
                        mapp.CacheSave("_CACHE_CATALOG_CATA",list);
                    }
                }

            }


        }
    };
    private Listener<UserMessageUnreadCountResult> lstn_getunread = new Listener<UserMessageUnreadCountResult>() {

        @Override
        public void preload(Object... params) throws ZuvException {

        }

        @Override
        public UserMessageUnreadCountResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/mymsg/unreadcount");

            ProviderCaller<UserMessageUnreadCountResult> caller = mapp.getCaller();
            return caller.get(_url, null, UserMessageUnreadCountResult.class);
        }

        @Override
        public void render(UserMessageUnreadCountResult result) {
            if (result != null && result.isSuccess()) {
                if (result.getData() != null) {
                    int remote_unread_count = 0;
                    int local_unread_count = 0;
                    List<UserMessageUnreadCountData.Item> items = result.getData().getItems();
                    if (items != null && items.size() > 0) {
                        for (UserMessageUnreadCountData.Item item : items) {
                            remote_unread_count += item.getUnreadcount();
                        }
                    }

                    logger.info("remote_unread_count:" + remote_unread_count);
                    List<PushMsg> local_msgs = mapp.DbLoad(PushMsg.class,
                            "cataid in (1,2,3,4,11,13,14) AND readed = 0", "id desc");
                    if (local_msgs != null) {
                        local_unread_count += local_msgs.size();
                    }
                    int unreadcount = local_unread_count + remote_unread_count;
                    if (unreadcount > 0) {
                        String unreadicon = unreadcount > 99 ? ".." : String.valueOf(unreadcount);
                        search_bar_message_text.setVisibility(View.VISIBLE);
                        search_bar_message_text.setText(unreadicon);
                    } else {
                        search_bar_message_text.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    private void renderCatalog() {
        List<CatalogCache> list = mapp.CacheLoad("_CACHE_CATALOG_CATA",CatalogCache.class);
        if(list==null){
            list = new ArrayList<>();
        }
        catalogadapter.clear();
        catalogadapter.addAll(list);
        catalogadapter.notifyDataSetChanged();
        execute_postcatas("layer");
        postEvent(new SrvDataSyncEvent());
    }

    private void renderResources(){
        List<Resource> list = mapp.CacheLoad("_CACHE_CATALOG_RESOURCE",Resource.class);
        if(list!=null && !list.isEmpty()){
            itemadapter.clear();
            for (int i = list.size()-1;i>=0;i--) {
                itemadapter.add(0,list.get(i));
            }
            itemadapter.notifyDataSetChanged();
        }
    }

    private AutoPlayManager autoBrocastManager = null;
    public void renderBanner(){
      bannerdata =  mapp.CacheLoad("_CACHE_CATALOG_BANNER",ResourceItemInfo.class);

        if(bannerdata!=null && !bannerdata.isEmpty()){
            if (autoBrocastManager != null) {
                autoBrocastManager.setBroadcastEnable(false);
            }
            indicator_view.setVisibility(View.VISIBLE);
            indicator_view.getViewList().clear();
            for(ResourceItemInfo item:bannerdata){
                ImageView content = new ImageView(_context_);
                content.setScaleType(ImageView.ScaleType.CENTER_CROP);
                content.setImageResource(R.mipmap.icon_res_default);
                String s = item != null && item.ad != null && item.ad.banner != null && StringUtils.NotEmpty(item.ad.banner.thumbfile) ? item.ad.banner.thumbfile : "";
                Glide.with(_container_).load(mapp.getImageURL(s)).placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).into(content);
                indicator_view.addViewItem(content);
            }
            indicator_view.show();
            autoBrocastManager = new AutoPlayManager(indicator_view);
            autoBrocastManager.setBroadcastEnable(true);
            autoBrocastManager.setBroadCastTimes(-1);
            autoBrocastManager.setBroadcastTimeIntevel(3000,3000);/* set interval time***/
            autoBrocastManager.loop();
        }
    }

    private Listener<BannerResult2> lstn_banner = new Listener<BannerResult2>() {

        private int _postype_;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 1) {
                throw new ZuvException("参数错误.", 16);
            }
            _postype_ = ((Integer) params[0]);
        }

        @Override
        public BannerResult2 loading() throws ZuvException {
            String _url = mapp.getApisURL("/pskb/banners/app");

            Map<String, Object> _params = new TreeMap<String, Object>();

            _params.put("postype", _postype_);

            ProviderCaller<BannerResult2> caller = mapp.getCaller();

            return caller.get(_url, _params, BannerResult2.class);
        }

        @Override
        public void render(BannerResult2 result) {
            if (result != null && result.isSuccess()
                    && result.getData() != null && result.getData().items != null
                    && result.getData().items.size() != 0) {
                    mapp.CacheSave("_CACHE_CATALOG_BANNER",result.getData().items);
                    bannerdata = result.getData().items;
                    renderBanner();

            }
        }
    };

    private Listener<BannerResult2> lstn_GridBanner = new Listener<BannerResult2>() {

        private int _postype_;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 1) {
                throw new ZuvException("参数错误.", 16);
            }
            _postype_ = ((Integer) params[0]);
        }

        @Override
        public BannerResult2 loading() throws ZuvException {
            String _url = mapp.getApisURL("/pskb/banners/app");
            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("postype", _postype_);
            ProviderCaller<BannerResult2> caller = mapp.getCaller();
            return caller.get(_url, _params, BannerResult2.class);
        }

        @Override
        public void render(BannerResult2 result) {

            if (result != null && result.isSuccess()
                    && result.getData() != null && result.getData().items != null
                    && result.getData().items.size() != 0) {
                    List<ResourceItemInfo> _gridDatas = result.getData().items;
                if( _gridDatas != null && _gridDatas.size()>0){
                    gv_linespance.setVisibility(View.VISIBLE);
                    gv_firstfragment.setVisibility(View.VISIBLE);
                    mGridAdapter.replaceAll(_gridDatas);
                    mGridAdapter.notifyDataSetChanged();
                }else {
                    gv_linespance.setVisibility(View.GONE);
                    gv_firstfragment.setVisibility(View.GONE);
            }
            }
        }
    };


    // 资源列表是否已加载完成
    private boolean is_loaded_finish = true;

    protected void execute_postpager(String sort, int start, boolean refresh) {
        if (is_loaded_finish) {
            is_loaded_finish = false;
            task_resourcepager = new ProviderConnector<ResourcePagerResult>(_context_,
                    lstn_resourcepager).execute(sort, start, refresh);
        }
    }

    protected void destroy_postpager() {
        if (task_resourcepager != null) {
            logger.debug(
                    "runing : " + (task_resourcepager.getStatus() == AsyncTask.Status.RUNNING));
            is_loaded_finish = true;
            task_resourcepager.cancel(true);
        }
    }

    protected void execute_postcatas(String vtype) {
        if (is_catas_loaded_finish) {
            is_catas_loaded_finish = false;
            task_catas = new ProviderConnector<PskbCatalogResult>(_context_, lstn_catas)
                    .execute(vtype);
        }
    }

    protected void destroy_postcatas() {
        if (task_catas != null) {
            logger.debug("runing : " + (task_catas.getStatus() == AsyncTask.Status.RUNNING));
            is_catas_loaded_finish = true;
            task_catas.cancel(true);
        }
    }

    protected void execute_getunread() {
        task_getunread = new ProviderConnector<UserMessageUnreadCountResult>(_context_,
                lstn_getunread).execute();
    }

    protected void destroy_getunread() {
        if (task_getunread != null) {
            logger.trace("runing : " + (task_getunread.getStatus() == AsyncTask.Status.RUNNING));
            task_getunread.cancel(true);
        }
    }

    protected void execute_postbanner(int postype) {
        task_banner = new ProviderConnector<BannerResult2>(_context_,
                lstn_banner).execute(postype);
    }

    protected void destroy_postbanner() {
        if (task_banner != null) {
            logger.debug("runing : " + (task_banner.getStatus() == AsyncTask.Status.RUNNING));
            task_banner.cancel(true);
        }
    }


    protected void execute_postGridBanner(int postype) {
        task_GridBanner = new ProviderConnector<BannerResult2>(_context_,
                lstn_GridBanner).execute(postype);
    }

    protected void destroy_postGridBanner() {
        if (task_GridBanner != null) {
            logger.debug("runing : " + (task_GridBanner.getStatus() == AsyncTask.Status.RUNNING));
            task_GridBanner.cancel(true);
        }
    }
    public void renderHotDot() {
        execute_getunread();
    }

    private class ItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent != null && parent.getAdapter() != null && parent.getCount() > 0) {
                Object obj = parent.getAdapter().getItem(position);
                if (obj != null) {
                    Resource item = (Resource) obj;
                    setResRead(item.getResid(), mapp.getUserId_2());
                    setReadedColor(_context_, view, item);

                    String page = "viewer";
                    String url = item.getWeburl();
                    boolean pre = false;
                    String title = item.getTitle();
                    boolean shownavbar = true;
                    boolean showheader = false;
                    int itemid = item.getResid();
                    int notiid = -1;
                    int showstyle = item.getShowstyle();
                    int doctype = item.getDoctype();

                    if (showstyle == 0) {
                        if (doctype == 0) {
                            shownavbar = true;
                            showheader = true;
                        } else if (doctype == 1) {
                            //微吧头条
                        } else if (doctype == 2) {
                            page = "series";
                        } else if (doctype == 3) {
                            shownavbar = false;
                            showheader = false;
                            pre = false;
                        } else if (doctype == 4) {
                            page = "chatroom";
                        } else if (doctype == 5) {
                            shownavbar = true;
                            showheader = false;
                        } else if (doctype == 6) {
                            page = "weike";
                        }else{
                            shownavbar = false;
                            showheader = false;
                            pre = false;
                        }
                    } else if (showstyle == 1) {
                        shownavbar = false;
                        showheader = false;
                        pre = false;
                    } else if (showstyle == 2) {
                        page = "score";
                    }
                    if (page.equals("viewer")) {

                        int resType = 12;
                        switch (doctype) {

                            case 0:
                                if (showstyle == 2) {
                                    resType = 12;
                                } else {
                                    resType = 1;
                                }
                                break;
                            case 1:
                                //微吧头条
                                resType = 12;
                                break;
                            case 2:
                                //系列课程
                                break;
                            case 3:
                                resType = 11;
                                break;
                            case 4:
                                //讲堂
                                break;
                            case 5:
                                resType = 5;
                                break;
                            case 6:
                                //微课
                                break;
                        }
                        if (showstyle == 2) {
                            resType = 8;
                        }
                        StatEvent stat = new StatEvent();
                        stat.setStatid(5);
                        stat.setPageid(2);
                        stat.setRestype(resType);
                        stat.setResid(itemid);
                        postEvent(stat);
                        Log.i("statEvent", "[statEvent]:" + stat.toString());

                        ViewerShow(url, pre, title, shownavbar, showheader, itemid, notiid, resType);
                    } else if (page.equals("series")) {

                        //系列课程资源
                        StatEvent stat = new StatEvent();
                        stat.setStatid(5);
                        stat.setPageid(2);
                        stat.setRestype(2);
                        stat.setResid(itemid);
                        postEvent(stat);
                        Log.i("statEvent", "[statEvent]:" + stat.toString());

                        SeriesShow(title, itemid, notiid);
                    } else if (page.equals("score")) {

                        //评分
                        StatEvent stat = new StatEvent();
                        stat.setStatid(5);
                        stat.setPageid(2);
                        stat.setRestype(8);
                        stat.setResid(itemid);
                        postEvent(stat);
                        Log.i("statEvent", "[statEvent]:" + stat.toString());

                        if (!(mapp.isThirdLogin() || mapp.isCommonLogin())) {
                            UserLogonShow();
                        } else {
                            ScoreShow(item.getWeburl(), notiid);
                        }
                    } else if (page.equals("chatroom")) {
                        //讲堂资源
                        StatEvent stat = new StatEvent();
                        stat.setStatid(5);
                        stat.setPageid(2);
                        stat.setRestype(4);
                        stat.setResid(itemid);
                        postEvent(stat);
                        Log.i("statEvent", "[statEvent]:" + stat.toString());

                        if (!(mapp.isThirdLogin() || mapp.isCommonLogin())) {
                            UserLogonShow();
                        } else {
                            if (item.getResid() > 0) {
                                ForumDetailShow(item.getResid(), notiid);
                            } else {
                                toast("非法的讲堂资源");
                            }
                        }
                    } else if (page.equals("weike")) {

                        StatEvent stat = new StatEvent();
                        stat.setStatid(5);
                        stat.setPageid(2);
                        stat.setRestype(6);
                        stat.setResid(itemid);
                        postEvent(stat);
                        Log.i("statEvent", "[statEvent]:" + stat.toString());

                        if (!(mapp.isThirdLogin() || mapp.isCommonLogin())) {
                            UserLogonShow();
                        } else {
                            WeiKeDetailShow(itemid,notiid);
                        }
                    }
                    postPageClickEvent(view);
                }
            }
        }
    }
}
