package com.valvifen.android.resource.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MainerApplication;
import com.valvifen.android.resource.event.StatEvent;
import com.valvifen.android.resource.event.UIHotDotEvent;
import com.valvifen.android.resource.persist.PushMsg;
import com.valvifen.android.resource.persist.ResourceItemInfo;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.adapter.DynamicPageAdapter;
import com.valvifen.android.resource.ui.result.ResItemResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import cc.zuv.android.wspace.widget.imageindicator.AutoPlayManager;
import cc.zuv.android.wspace.widget.imageindicator.ImageIndicatorView;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the adapter's click callback so that resource taps in the list and banner taps both
 * go through resClick. The adapter, which rend creates, and the loader listener must both exist
 * before any click or load result arrives.
 */
public class CDynamicResActivity extends CBaseCommonActivity implements DynamicPageAdapter.ResClickListener{

    private static final Logger logger = LoggerFactory.getLogger(CDynamicResActivity.class);
    private TitleBar _titlebar_;
    private View m_v_header;
    private ExpandableListView m_lv_dynamic_expand;
    private DynamicPageAdapter m_page_adapter;
    private CMessageView _messageview_;
    private ImageIndicatorView m_indicate_view;
    private MainerApplication mapp;
    /**
     * Stays 0 when the intent carries no "restype" extra, and post then refuses to load.
     */
    private int m_restype; //进入CDynamicResActivity时 传入resource类型
    /**
     * Stays 0 when the "resid" extra is missing, so post requires a positive value before it
     * requests details.
     */
    private long m_resid; //进入CDynamicResActivity时 传入resource的id 用户加载动态详情 和接口数据 resource_item
    /**
     * Zero means the screen was not opened from a notification, and rend then skips all
     * notification cleanup.
     */
    private int m_notiid; // 推送消息id
    /**
     * Filled from the loaded page. Its indexes match the indicator's item positions because
     * renderBanner adds exactly one view per entry, in order.
     */
    private List<ResourceItemInfo> m_banners; //头部广播列表

    /**
     * Stays null until banners are rendered. Each render replaces it after disabling the old one,
     * and _destroy disables whichever is current.
     */
    private AutoPlayManager autoBrocastManager = null;
    /**
     * Keeps the last started request so that _destroy and cancel_loaddata can cancel it.
     */
    private AsyncTask<Object, Void, ResItemResult> task_resource_item;

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        mapp = (MainerApplication) getApplication();
        m_restype = getIntent().getIntExtra("restype", 0);
        m_resid = getIntent().getLongExtra("resid", 0);
        m_notiid = getIntent().getIntExtra("notiid", 0);
        logger.info("m_restype="+m_restype+",m_resid="+m_resid+", m_notiid="+m_notiid);

        // Records a statistics event on entry, carrying the type and id read from the intent just
        // above.
        StatEvent stat=new StatEvent();
        stat.setStatid(5);
        stat.setPageid(22);
        stat.setRestype(m_restype);
        stat.setResid(m_resid);
        postEvent(stat);
        Log.i("statEvent","[statEvent]:"+stat.toString());
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_dynamic_resources;
    }

    @Override
    public void find() {
        _titlebar_=(TitleBar) getView(R.id.title_bar);
        // The header is inflated without a parent, so its indicator must be looked up from the
        // header view itself rather than from the activity layout.
        m_v_header = LayoutInflater.from(this).inflate(R.layout.activity_dynamic_page_header, null);
        m_indicate_view = (ImageIndicatorView) getView(m_v_header,R.id.indicate_view);
        _messageview_=(CMessageView)getView(R.id.loading);
        m_lv_dynamic_expand = (ExpandableListView) getView(R.id.lv_dynamic_expand);
    }

    @Override
    public void bind() {
        _titlebar_.setBtnLeftOnclickListener(clickListener);
        m_indicate_view.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                // The position indexes m_banners directly, which relies on renderBanner having
                // built the indicator from this same list.
                if(m_banners != null && m_banners.size() != 0)
                    resClick(m_banners.get(position));
            }
        });

        m_lv_dynamic_expand.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Return true as we handle the event. This way the default action (expand/collapse) is ignored
                return true;
            }
        });

        m_lv_dynamic_expand.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // The adapter's child object is cast to ResourceItemInfo. A null child is ignored,
                // so neither navigation nor a statistics event happens.
                Object obj = m_page_adapter.getChild(groupPosition,childPosition);
                if(obj!=null) {
                    ResourceItemInfo resourceItemInfo = (ResourceItemInfo)obj;
                    resClick(resourceItemInfo);
                    StatEvent stat = new StatEvent();
                    stat.setStatid(5);
                    stat.setPageid(22);
                    stat.setRestype(10);
                    stat.setResid(m_resid);
                    stat.setPageresid(resourceItemInfo.resid);
                    // The web URL is attached only when misc exists and its weburl is non-empty.
                    // Otherwise the event goes out without one.
                    if(resourceItemInfo.misc!=null&& StringUtils.NotEmpty(resourceItemInfo.misc.weburl)){
                        stat.setWeburl(resourceItemInfo.misc.weburl);
                    }

                    postEvent(stat);
                    Log.i("statEvent","[statEvent]:"+stat.toString());
                }
                // Returning false reports the click as not consumed, even though it was handled
                // above.
                return false;
            }
        });
    }

    @Override
    public void rend() {
        // Launched from a notification: dismiss it, mark the matching PushMsg row as read, and
        // post an event so the hot-dot indicator refreshes.
        if(m_notiid>0) {
            mapp.notifierCancel(m_notiid);
            mapp.DbSave(PushMsg.class,"readed = 1","notiid = "+m_notiid);
            postEvent(new UIHotDotEvent(true));
        }
        _titlebar_.setTitleText("页面");
        m_indicate_view.setIndicateStyle(1);
        m_indicate_view.isShowIndicator(true);

        // Null removes the expand/collapse arrow, which is consistent with groups that cannot be
        // collapsed.
        m_lv_dynamic_expand.setGroupIndicator(null);
        // The adapter starts with no page data. render later supplies it through setM_pagInfo.
        m_page_adapter = new DynamicPageAdapter(this,mapp,null);

        // The header is added before setAdapter so that it appears above the groups.
        m_lv_dynamic_expand.addHeaderView(m_v_header);
        m_lv_dynamic_expand.setAdapter(m_page_adapter);

        m_page_adapter.setM_res_click_listener(this);
    }

    @Override
    public void post() {
        // Both values must be valid before a request starts. For example, when both extras are
        // missing, restype 0 and resid 0 produce a toast and no task, leaving task_resource_item
        // null.
        if(m_restype != 0 && m_resid > 0){
            execute_resource_item(m_restype,m_resid);
        } else {
            toast("非法资源");
        }
    }

    @Override
    public void _destroy() {
        // Cancels any pending request and stops the banner autoplay so that neither keeps running
        // after the screen is gone.
        super._destroy();
        destroy_resource_item();
        if(autoBrocastManager != null){
            autoBrocastManager.setBroadcastEnable(false);
        }
    }

    @Override
    public void cancel_loaddata() {
        super.cancel_loaddata();
        // The same cancellation as on destroy, applied when loading is aborted.
        destroy_resource_item();
    }

    /**
     * Only the title bar's left button is handled, and it closes the activity. Every other id is
     * ignored.
     */
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int _id=v.getId();
            switch (_id){

                case R.id.title_left_btn:
                    finish();
                    break;

                default:
                    break;

            }
        }
    };


    /**
     * The loader's callbacks share restype and resid: preload stores them and loading reads them.
     */
    private Listener<ResItemResult> lstn_resource_item =new Listener<ResItemResult>() {

        private int restype;
        private long resid;

        @Override
        public void preload(Object... params) throws ZuvException {
            // Exactly two parameters are required, or a ZuvException with code 16 is thrown.
            if(params == null || params.length != 2){
                throw new ZuvException("参数错误.",16);
            }
            // The casts depend on the argument order and boxed types used by execute_resource_item
            // (an Integer, then a Long). A different boxed type would fail the cast.
            restype = (int) params[0];
            resid = (long) params[1];
        }

        @Override
        public ResItemResult loading() throws ZuvException {
            String _url=mapp.getAuthURL("/res/details");
            // TreeMap keeps the query parameters ordered by key, so resid comes before restype.
            Map<String, Object> _params=new TreeMap<>();
            _params.put("restype", restype);
            _params.put("resid", resid);
            ProviderCaller<ResItemResult> caller=mapp.getCaller();
            return caller.get(_url,_params,ResItemResult.class);
        }

        @Override
        public void render(ResItemResult res_result) {
            loading_hide();
            // A null result only hides the loading view and shows no message.
            if(res_result!=null){
                if(!res_result.isSuccess()){
                    message(res_result.getDescription());
                }else{
                    if(res_result.getData()==null){
                        message("暂无数据");
                    }else{
                        ResourceItemInfo root = res_result.getData();
                        // A result with data but no page is treated the same as no data.
                        if(root!=null && root.page !=null){
                            // Falls back to the default title when the resource title is empty.
                            _titlebar_.setTitleText(StringUtils.NotEmpty(root.title)?root.title:"页面");
                            m_banners = root.page.banners;
                            // Banners are rendered only when the list is non-empty, so an empty
                            // list leaves the indicator exactly as it was.
                            if(m_banners != null && m_banners.size() !=0){
                                renderBanner();
                            }
                            m_page_adapter.setM_pagInfo(root.page);
                            m_page_adapter.notifyDataSetChanged();
                            // Groups are expanded after the adapter has been given the new page,
                            // so getGroupCount reflects the loaded data.
                            for(int i=0; i<m_page_adapter.getGroupCount();i++){
                                m_lv_dynamic_expand.expandGroup(i);
                            }
                        }else{
                            message("暂无数据");
                        }
                    }
                }
            }
        }

        @Override
        public void error(int code, String message) {
            // Shows the code and message joined by a comma, for example "16," followed by the
            // text.
            toast(code+","+message);
        }



    };

    /**
     * Rebuilds the banner carousel from m_banners and restarts autoplay, or hides the indicator
     * when there are no banners.
     */
    public void renderBanner(){
        if(m_banners == null || m_banners.isEmpty()){
            m_indicate_view.setVisibility(View.GONE);
        } else {
            if(autoBrocastManager != null){
                // Stops the previous autoplay before a new manager replaces it, so two managers
                // never drive the same indicator.
                autoBrocastManager.setBroadcastEnable(false);
            }

            m_indicate_view.setVisibility(View.VISIBLE);
            // Clearing first keeps a re-render from appending duplicate views after the old ones.
            m_indicate_view.getViewList().clear();
            for(ResourceItemInfo item : m_banners){
                ImageView content = new ImageView(_context_);
                content.setScaleType(ImageView.ScaleType.CENTER_CROP);
                content.setImageResource(R.mipmap.icon_res_default);

                // Null items or items without a thumbnail still get a view, which receives the
                // empty path. This keeps view positions aligned with m_banners indexes.
                String s = "";
                if(item != null && item.ad != null && item.ad.banner != null && StringUtils.NotEmpty(item.ad.banner.thumbfile)){
                    s = item.ad.banner.thumbfile;
                }
                // The placeholder and the error image both use the default icon that was already
                // set, so a failed load leaves that icon in place.
                Glide.with(_container_)
                        .load(mapp.getImageURL(s))
                        .placeholder(R.mipmap.icon_res_default)
                        .error(R.mipmap.icon_res_default)
                        .into(content);
                m_indicate_view.addViewItem(content);
            }
            m_indicate_view.show();

            autoBrocastManager = new AutoPlayManager(m_indicate_view);
            autoBrocastManager.setBroadcastEnable(true);
            // A count of -1 is passed to the manager, together with two 3000 ms interval values.
            autoBrocastManager.setBroadCastTimes(-1);
            autoBrocastManager.setBroadcastTimeIntevel(3000,3000);
            autoBrocastManager.loop();
        }
    }


    protected void execute_resource_item(int restype, long resid) {
        // Arguments are passed in the order preload reads them. The returned task replaces any
        // earlier reference without cancelling that earlier task.
        task_resource_item=new ProviderConnector<>(_context_, lstn_resource_item).execute(restype,resid);
    }

    protected void destroy_resource_item(){
        // The null check covers the case where post never started a request.
        if(task_resource_item!=null){
            task_resource_item.cancel(true);
        }
    }


    //点击资源触发事件  根据resource_type (资源类型) 跳转到相应类型界面
    @Override
    public void resClick(ResourceItemInfo.ResLinkInfo resLinkInfo) {
        // A null link shows a toast and records nothing. A valid link first posts a statistics
        // event, then delegates to the multi-argument resClick overload using the link's type,
        // URL, id, link type and module type.
        if(resLinkInfo != null){
            StatEvent stat = new StatEvent();
            stat.setStatid(5);
            stat.setPageid(22);
            stat.setRestype(10);
            stat.setResid(m_resid);
            stat.setPageresid(resLinkInfo.resid);
            if(StringUtils.NotEmpty(resLinkInfo.weburl)){
                stat.setWeburl(resLinkInfo.weburl);
            }

            postEvent(stat);
            Log.i("statEvent","[statEvent]:"+stat.toString());

            resClick(resLinkInfo.restype,resLinkInfo.weburl,"",false,false,resLinkInfo.resid,-1,resLinkInfo.linktype,resLinkInfo.moduletype);
        } else {
            toast("非法资源");
        }
    }
}
