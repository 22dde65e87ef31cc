/*
 * Shows a two-level knowledge catalogue. It fetches the category tree from "/pskb/knowledgecats",
 * picks one first-level category and lists that category's second-level subcategories as
 * always-expanded groups under a pinned header. The title bar's right button shows the chosen
 * category's name and opens a popup of all first-level categories, and picking one there swaps the
 * list. The chosen category id lives in knowcatid and is persisted in shared preferences, so the
 * next load reopens the same category. find must run before bind and rend, and rend must create
 * m_adapter before post starts the load, because render, refreshListView and the scroll listener
 * all use the adapter.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.adapter.KnowledgeLevelAdapter;
import com.valvifen.android.resource.ui.persist.PskbCatalogData;
import com.valvifen.android.resource.ui.result.PskbCatalogResult;
import com.valvifen.android.resource.ui.view.CEmptyView;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.widget.exlistview.PinnedHeaderExpandableListView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KnowledgeActivity extends CBaseCommonActivity implements PinnedHeaderExpandableListView.OnHeaderUpdateListener {

    private static final Logger logger = LoggerFactory.getLogger(KnowledgeActivity.class);

    /**
     * Preference key for the last chosen first-level category id; it is read in rend and written
     * in setCategory.
     */
    private static final String KNOWLEDGE_LAST_CATID = "last_knowledge_catid";

    /**
     * Names longer than this are cut by setCategory, so a 7-character name keeps its first 5
     * characters followed by "...".
     */
    private static final int ITEMNAME_MAX_LENGTH = 6;

    private CMessageView ld_knowledge;
    private TitleBar tb_knowledge_title;
    private PinnedHeaderExpandableListView lv_knowledge_list;
    private ImageView iv_knowledge_top;
    private CEmptyView ev_myarticles_list;

    /**
     * Replaced by a new window on every showPopuWindow call; the touch and key listeners only
     * dismiss the most recent one.
     */
    private PopupWindow popuwindow;
    private KnowledgeLevelAdapter m_adapter;

    /**
     * Holds the first-level categories from the last successful response; render replaces the
     * reference, and the popup adapter reads whatever list is current when the popup is opened.
     */
    private List<PskbCatalogData.Item> list_FristLevel;
    /**
     * The initial empty list is given to the adapter in rend; render may point this at the chosen
     * category's subcategory list.
     */
    private List<PskbCatalogData.Item> list_SecondLevel;

    /**
     * 0 means no category has been chosen yet; any other value is a catid matched against the
     * first-level list in render.
     */
    private int knowcatid = 0;

    /**
     * Kept so destory_GetCatItems can cancel a load that is still in flight.
     */
    AsyncTask<Object, Void, PskbCatalogResult> task_getcatitems;

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_knowledge;
    }

    @Override
    public void find() {
        ld_knowledge = (CMessageView) getView(R.id.loading);

        tb_knowledge_title = (TitleBar) getView(R.id.title_bar);

        lv_knowledge_list = (PinnedHeaderExpandableListView) getView(R.id.lv_knowledge_list);

        iv_knowledge_top = (ImageView) getView(R.id.iv_knowledge_top);

        ev_myarticles_list = (CEmptyView) getView(R.id.ev_myarticles_list);

    }

    @Override
    public void bind() {
        tb_knowledge_title.setBtnLeftOnclickListener(onClickListener);
        tb_knowledge_title.setBtnRightOnclickListener(onClickListener);

        ld_knowledge.setOnRefreshListener(onClickListener);

        lv_knowledge_list.setOnHeaderUpdateListener(this);
        lv_knowledge_list.setOnGroupClickListener(onGroupClickListener, false);
        lv_knowledge_list.setOnScrollListener(onScrollListener);
        iv_knowledge_top.setOnClickListener(onClickListener);

    }

    @Override
    public void rend() {
        String title = getIntent().getStringExtra("title");
        if( StringUtils.IsEmpty(title) ){
            title = getString(R.string.discover_knowledge);
        }

        tb_knowledge_title.setVisibility(View.VISIBLE, View.VISIBLE);
        tb_knowledge_title.setTitleText(title);
        tb_knowledge_title.setBtnLeftImage(R.mipmap.public_title_back);

        ev_myarticles_list.setMessage(getString(R.string.knowledge_catgory_nodata));

        // With the default of 0, the first load falls back to the first category.
        knowcatid = mapp.SharePrefLoad(KNOWLEDGE_LAST_CATID, 0);


        list_FristLevel = new ArrayList<>();
        list_SecondLevel = new ArrayList<>();

        // Starts empty; refreshListView later swaps the data in through setList.
        m_adapter = new KnowledgeLevelAdapter(_container_, _context_, list_SecondLevel);
        lv_knowledge_list.setAdapter(m_adapter);

    }

    @Override
    public void post() {
        loadData();
    }

    @Override
    public void _destroy() {
        super._destroy();
        // The in-flight category request is cancelled before logout cleanup.
        destory_GetCatItems();
        _destroy_logout();
    }

    @Override
    public void cancel_loaddata() {
        super.cancel_loaddata();
        // Same cleanup as _destroy, so a cancelled load cannot still render into the views.
        destory_GetCatItems();
        _destroy_logout();
    }

    private void loadData() {
        execute_getCatItems();
    }

    /**
     * 顶部弹出框
     */
    private void showPopuWindow(View v) {
        // Inflating against a throwaway LinearLayout with attach false keeps the layout params
        // from the XML without adding the view to any parent.
        View mView = LayoutInflater.from(_context_).inflate(R.layout.item_knowledge_popuwindow, new LinearLayout(_context_), false);
        final LinearLayout ll_knowledge_popuwindow = (LinearLayout) mView.findViewById(R.id.ll_knowledge_popuwindow);
        ListView lv_knowledge_popuwindow = (ListView) mView.findViewById(R.id.lv_knowledge_popuwindow);
        ZuvAdapter<PskbCatalogData.Item> adapter = new ZuvAdapter<PskbCatalogData.Item>(_context_, list_FristLevel, R.layout.item_knowledge_popuwindow_level) {
            @Override
            public void convert(ZuvViewHolder zuvViewHolder, PskbCatalogData.Item item) {
                zuvViewHolder.setText(R.id.tv_knowledge_category, item.getName());

                // An empty icon file name skips the network load and sets the default icon
                // directly.
                if( StringUtils.NotEmpty(item.getIconfile()) ){
                    CircleImageView imageView = (CircleImageView) zuvViewHolder.getView(R.id.img_knowledge_category);
                    // The default icon is shown while the image loads and again if loading fails.
                    Glide.with((Activity)_container_)
                            .load(mapp.getImageURL(item.getIconfile(), 1))
                            .error(R.mipmap.icon_knowledge_fristlevel_default)
                            .placeholder(R.mipmap.icon_knowledge_fristlevel_default)
                            .dontAnimate()
                            .into(imageView);
                }else{
                    zuvViewHolder.setImageResource((Activity)_container_, R.id.img_knowledge_category, R.mipmap.icon_knowledge_fristlevel_default);
                }

            }
        };
        lv_knowledge_popuwindow.setAdapter(adapter);
        lv_knowledge_popuwindow.setOnItemClickListener(pop_onItemClickListener);

        // Width comes from a dimension resource, and the height wraps the list content.
        int width = getResources().getDimensionPixelSize(R.dimen.knowledge_popuwindow_width);
        popuwindow = new PopupWindow(mView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus lets the popup receive the back key, and outside-touchable lets touches outside it
        // close it.
        popuwindow.setFocusable(true);
        popuwindow.setOutsideTouchable(true);
        popuwindow.update();
        // The x offset lines up the popup's right edge with the anchor's right edge; for example,
        // a 200 px button and a 300 px popup give an offset of -100, and the popup sits 10 px
        // below the anchor.
        popuwindow.showAsDropDown(v, v.getWidth() - popuwindow.getWidth(), 10);

        // 触摸弹框内容时关闭弹框
        mView.setOnTouchListener(onTouchListener);
        // 按返回键时关闭弹框
        ll_knowledge_popuwindow.setFocusable(true);
        ll_knowledge_popuwindow.setFocusableInTouchMode(true);
        ll_knowledge_popuwindow.setOnKeyListener(onKeyListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view id; the same listener serves the title bar buttons, the reload
            // button of the message view and the top button.
            switch (v.getId()) {
                case R.id.title_left_btn:
                    finish();
                    break;
                case R.id.title_right_btn:
                    showPopuWindow(v);
                    break;
                case R.id.bt_reload:
                    loadData();
                    break;
                case R.id.iv_knowledge_top:
                    // Turns stack-from-bottom on if it is off, then turns it back off, so the flag
                    // always ends false before the top button is hidden.
                    if( !lv_knowledge_list.isStackFromBottom() ){
                        lv_knowledge_list.setStackFromBottom(true);
                    }
                    lv_knowledge_list.setStackFromBottom(false);
                    iv_knowledge_top.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 设置分类显示
     *
     * @param item
     */
    private void setCategory(PskbCatalogData.Item item) {
        // Items with a null name or catid 0 are ignored entirely; the title and the saved id stay
        // as they were.
        if (item != null) {
            if( item.getName()!= null && item.getCatid() !=0){
                String name = item.getName();
                if (name.length() > ITEMNAME_MAX_LENGTH)
                    name = name.substring(0, ITEMNAME_MAX_LENGTH - 1) + "...";
                tb_knowledge_title.setBtnRight(name);
                tb_knowledge_title.setBtnRightImage(R.mipmap.public_popuwindow_menu,true);
                tb_knowledge_title.setOnClickListener(onClickListener);
                // The id is updated before render's subcategory loop, so that loop matches the
                // item chosen here and persists it for the next launch.
                knowcatid = item.getCatid();
                mapp.SharePrefSave(KNOWLEDGE_LAST_CATID, knowcatid);
            }
        }
    };

    private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Returning true consumes group clicks, so the default expand and collapse never runs
            // and the groups expanded by refreshListView stay open.
            return true;
        }
    };

    private AdapterView.OnItemClickListener pop_onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The popup adapter is built on list_FristLevel, so the position maps straight to a
            // first-level item.
            Object obj = parent.getItemAtPosition(position);
            if (obj != null) {
                PskbCatalogData.Item m_item = (PskbCatalogData.Item) obj;
                //设置标题显示
                setCategory(m_item);
                //退出弹框
                popuwindow.dismiss();

                //刷新listview
                //如果实际项有二级目录
                List<PskbCatalogData.Item> m_list = m_item.getSubcats();
                // Only a non-null subcategory list refreshes the view; when it is null, the title
                // changes but the current groups stay in place.
                if (m_list != null) {
                    List<PskbCatalogData.Item> secondlevelList = m_item.getSubcats();
                    refreshListView(secondlevelList);
                }
            }
        }
    };

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Runs only when the scroll state changes. The top button is hidden while the first
            // row is visible, and otherwise it is shown only when there are at least 5 groups.
            if (lv_knowledge_list.getFirstVisiblePosition() == 0) {
                //初始位置
                iv_knowledge_top.setVisibility(View.GONE);
            } else {
                if (m_adapter.getGroupCount() >= 5) {
                    //滑动过
                    iv_knowledge_top.setVisibility(View.VISIBLE);
                }
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }
    };


    /**
     * Any touch on the popup content closes the popup and consumes the event.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.performClick();
            if (popuwindow != null && popuwindow.isShowing()) {
                popuwindow.dismiss();
            }
            return true;
        }
    };

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the back key's down action closes the popup; returning false leaves the event
            // unconsumed for further handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popuwindow != null && popuwindow.isShowing()) {
                        popuwindow.dismiss();
                    }
                }
            }
            return false;
        }
    };


    //--------------------------------------------------联网访问----------------------------------------------------------------

    private void execute_getCatItems() {
        // The message view is attached before the task starts, so the listener's message and hide
        // calls reach the loading view.
        listener.setMessageView(ld_knowledge);
        task_getcatitems = new ProviderConnector<PskbCatalogResult>(_context_, listener).execute();
    }

    protected void destory_GetCatItems() {
        if (task_getcatitems != null) {
            logger.debug( "runing : " + (task_getcatitems.getStatus() == AsyncTask.Status.RUNNING));
            // cancel(true) may interrupt a running load; on a task that has already finished it
            // has no effect.
            task_getcatitems.cancel(true);
        }
    }

    private Listener<PskbCatalogResult> listener = new Listener<PskbCatalogResult>() {

        @Override
        public void preload(Object... os) throws ZuvException {
        }

        @Override
        public PskbCatalogResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/pskb/knowledgecats");
            Map<String, Object> _params = new TreeMap<String, Object>();
            // "vtype"="layer" is sent as a query parameter; TreeMap keeps the parameter keys in
            // sorted order.
            _params.put("vtype","layer");
            ProviderCaller<PskbCatalogResult> caller = mapp.getCaller();
            return caller.get(_url, _params, PskbCatalogResult.class);
        }

        @Override
        public void render(PskbCatalogResult result) {
            // A null result leaves the views untouched. Otherwise the checks run in order: invalid
            // token leads to logout, failure shows the server description, null data or an empty
            // category list shows a no-data message.
            if (result != null) {
                if (this.isTokenInvalid(result)) {
                    _execute_logout();
                } else if (!result.isSuccess()) {
                    this.message(result.getDescription());
                } else {
                    if (result.getData() == null) {
                        this.message(getString(R.string.knowledge_catgory_nodata));
                        return;
                    } else {
                        list_FristLevel = result.getData().getCategorys();
                        //无数据处理
                        if (list_FristLevel == null || list_FristLevel.size() == 0) {
                            this.message(getString(R.string.knowledge_nodata), R.mipmap.icon_emptyview_null);
                            return;
                        }
                    }

                    // The message view is hidden only after a non-empty category list has arrived.
                    this.hide();

                    //设置标题分类名称(获取保存的分类id,// 第一次进入分类知识页面，默认显示第一项分类)
                    PskbCatalogData.Item mcatitem = null;
                    // Category choice: a saved id of 0 takes the first item; otherwise the last
                    // item with a matching catid wins, and the first item is the fallback. For
                    // example, with saved id 12 and catids 5, 12, 20, item 12 is chosen; with
                    // saved id 99, item 5 is chosen and setCategory stores 5.
                    if( knowcatid == 0 ){
                        mcatitem = list_FristLevel.get(0);
                        setCategory(mcatitem);
                    }else{
                        for ( PskbCatalogData.Item catitem : list_FristLevel) {
                            if( catitem.getCatid() == knowcatid ){
                                mcatitem = catitem;
                            }
                        }
                        if( mcatitem == null) mcatitem = list_FristLevel.get(0);
                        setCategory(mcatitem);
                    }

                    //添加二级分类
                    for ( PskbCatalogData.Item catitem : list_FristLevel) {
                        if( catitem.getCatid() == knowcatid ){
                            list_SecondLevel =  catitem.getSubcats();
                        }
                    }

                    refreshListView(list_SecondLevel);

                }
            }
        }
    };

    /**
     * Hides the top button, shows the empty view for a null or empty list, hands the list to the
     * adapter and expands every group.
     */
    private void refreshListView(List<PskbCatalogData.Item> seconelevelList) {
        if (iv_knowledge_top.getVisibility() == View.VISIBLE) {
            iv_knowledge_top.setVisibility(View.GONE);
        }
        if (seconelevelList != null && seconelevelList.size() > 0) {
            ev_myarticles_list.setVisibility(View.GONE);
        } else {
            ev_myarticles_list.setVisibility(View.VISIBLE);
        }


        m_adapter.setList(seconelevelList);

        m_adapter.notifyDataSetChanged();

        int size = m_adapter.getGroupCount();
        for (int i = 0; i < size; i++) {
            // Every group is expanded after each refresh; with group clicks consumed, no group can
            // be collapsed.
            lv_knowledge_list.expandGroup(i);
        }
    }


    //----------------------------------------------实现OnHeaderUpdateListener的方法---------------------------------------------------------
    /**
     * 此接口实现来自 PinnedHeaderExpandableListview
     */
    @Override
    public View getPinnedHeader() {
        // Inflated once per request from the group row layout; updatePinnedHeader fills in its
        // name and "more" control.
        RelativeLayout headerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_konwledge_list_group, new LinearLayout(_context_), false);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(lp);
        return headerView;
    }

    /**
     * 此接口实现来自 PinnedHeaderExpandableListview
     */
    @Override
    public void updatePinnedHeader(final View headerView, final int firstVisibleGroupPos) {
        // -1 means no group is visible, so the header keeps its current content.
        if (firstVisibleGroupPos == -1) return;

        final PskbCatalogData.Item m_catitem = m_adapter.getGroup(firstVisibleGroupPos);
        if (m_catitem == null || StringUtils.IsEmpty(m_catitem.getName())) return;

        TextView tv_levelgroup_name = (TextView) headerView.findViewById(R.id.tv_levelgroup_name);
        final TextView tv_levelgroup_more = (TextView) headerView.findViewById(R.id.tv_levelgroup_more);
        tv_levelgroup_name.setText(m_catitem.getName());

        List<PskbCatalogData.Item> item_list = m_catitem.getSubcats();
        // The "more" control appears only for more than 9 subcategories: 10 shows it, 9 hides it.
        // The arrow points up when the group's show flag is set.
        if(item_list != null && item_list.size() > 9){
            if (tv_levelgroup_more.getVisibility() == View.INVISIBLE) {
                tv_levelgroup_more.setVisibility(View.VISIBLE);
            }

            Drawable drawable = ContextCompat.getDrawable(_context_, m_catitem.isshow() ? R.mipmap.public_more_up : R.mipmap.public_more_down);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_levelgroup_more.setCompoundDrawables(null, null, drawable, null);
            }

            tv_levelgroup_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Captures the group position from this update and flips that group's show
                    // flag, then redraws the list so rows and header reflect the new state.
                    m_adapter.setHeadSHowState(firstVisibleGroupPos, !m_catitem.isshow());
                    m_adapter.notifyDataSetChanged();
                }
            });
        }else{
            tv_levelgroup_more.setVisibility(View.INVISIBLE);
        }
    }

}
