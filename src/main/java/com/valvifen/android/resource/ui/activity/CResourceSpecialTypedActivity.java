/*
 * Shows a paged list of resources under one catalog branch and lets the user narrow it with three
 * drop-down panels: a two-column category picker for the second- and third-level catalogs under
 * the top catalog, a grade picker and a sort picker. prev reads the intent extras and sets the
 * initial selection, find looks up views, bind attaches listeners, rend builds the adapters and
 * post starts the first load. bind and rend dereference views set in find, and the listeners from
 * bind use adapters that rend creates, so find must run first and rend must run before any panel
 * is used. Every selection change, refresh, retry and load-more ends in execute_postpager, which
 * runs a ProviderConnector task against the single shared lstn_resourcepager with the current
 * catalog id and name, grade id, sort tag and page index. The listener copies those values in
 * preload, fetches the page in loading and fills or replaces the resource list in render.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.SrvDataSyncEvent;
import com.valvifen.android.resource.event.StatEvent;
import com.valvifen.android.resource.persist.Catalog;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.adapter.ResourceAdapter;
import com.valvifen.android.resource.ui.persist.NsmTagsData;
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
 * 指定分类的资源集合
 *
 */
public class CResourceSpecialTypedActivity extends CBaseFragmentActivity {

    private static final Logger logger = LoggerFactory.getLogger(CResourceSpecialTypedActivity.class);

    /**
     * Holds the loaded resource rows; render clears it on a refresh and appends to it on a
     * load-more, and its count decides whether the empty message or the back-to-top button shows.
     */
    private ZuvAdapter<Resource> resource_adapter;
    private CListView lv_resource;
    private ImageView res_restype_top;

    private CMessageView _messageview_;

    private TitleBar _titlebar_;

    /**
     * Rows of the left category column; showTypes reloads it from the database on every open and
     * clears it on close, so it holds data only while the type panel is visible.
     */
    private List<Catalog> second_types;
    private List<Catalog> third_types;
    private ListView lv_second_type;
    private ListView lv_third_type;
    private TextView res_type;
    private TextView res_grade;
    private TextView res_filter;
    private ImageView res_type_arrow;
    private ImageView res_grade_arrow;
    private ImageView res_filter_arrow;
    private View ll_type;
    private View ll_grade;
    private View ll_filter;
    private LinearLayout type_layout;
    private ZuvAdapter<Catalog> second_types_adapter;
    private ZuvAdapter<Catalog> third_types_adapter;
    /**
     * Second-level row the user is browsing in the open panel; showTypes(true) sets it to null on
     * close, after which the second-level adapter highlights by current_selected_second_catid
     * instead.
     */
    private Catalog selected_second_type;
    private boolean is_has_grade = false;  //是否有学段
    private String top_catname = "";       //头部标题
    private String final_seleted_catname = "";   //最后选择的分类名称

    private String filter = "";            //排序方式
    private int gradeid = 0;               //学段

    private boolean is_type_showing = false;  //类型布局是否显示
    private boolean is_grade_showing = false;  //学段布局是否显示
    private boolean is_filter_showing = false;  //筛选布局是否显示

    /**
     * Second-level catalog of the last committed choice; the third-level click handler falls back
     * to it when no row was browsed since the panel opened.
     */
    private Catalog final_second_type;
    private Catalog final_third_type;
    private long final_selected_catid;  //最后选择的目录ID
    private LinearLayout filter_layout;
    private ListView lv_filter;
    private LinearLayout grade_layout;
    private ListView lv_grade;
    /**
     * Root catalog from the intent; its id also marks the synthetic "全部" row in the left column,
     * which commits the whole branch instead of opening a third-level list.
     */
    private long top_catid;
    private int m_from;   //打开页面来源
    private List<Filter> filter_list;
    private ZuvAdapter<Filter> filter_adapter;

    private List<NsmTagsData.Tag> grade_list;
    private ZuvAdapter<NsmTagsData.Tag> gradeAdapter;
    private int current_selected_filter_pos; //当前选择的筛选条件

    //左边类型列表当前选中的二级和三级目录ID
    private long current_selected_second_catid;
    /**
     * Highlight id for the right column; a "全部" row carries its parent's id, so choosing it leaves
     * this equal to the second-level id.
     */
    private long current_selected_third_catid;
    /**
     * Index into grade_list of the grade to highlight; setGradeEnable resets it to 0 when grades
     * are disabled.
     */
    private int current_selected_grade_pos;

    /**
     * Derives the starting query from the intent: the top catalog, optionally narrowed to a sub
     * catalog. Example: top id 100 "学科" with sub id 205 "数学" gives final_selected_catid 205 and
     * name "数学"; with sub id 0 and no sub name both stay at the top catalog.
     */
    @Override
    public void prev(Bundle saved_bundle) {
        super.prev(saved_bundle);
        setStopLoadDataOnPause(true); //切换时，终止数据加载

        // Absent extras fall back to 0 or false; m_from only changes the label rend puts on the
        // type button.
        m_from = getIntent().getIntExtra("res_type_from", 0);
        is_has_grade = getIntent().getBooleanExtra("res_type_cat_is_has_grade", false);
        top_catid = getIntent().getLongExtra("res_type_cat_id", 0);
        top_catname = getIntent().getStringExtra("res_type_cat_name");
        long sub_catid = getIntent().getLongExtra("res_cat_sub_cat_id", 0);
        String sub_catname = getIntent().getStringExtra("res_cat_sub_cat_name");
        logger.debug("m_from=" + m_from + ",is_has_grade=" + is_has_grade + "， top_catid=" + top_catid + ", top_catname=" + top_catname + ",sub_catid=" + sub_catid + ",sub_catname=" + sub_catname);
        //指定分类ID，不是指定二级分类就是三级分类
        final_selected_catid = top_catid;
        final_seleted_catname = top_catname;
        // The id and the name are overridden separately, so a non-zero sub id with an empty sub
        // name keeps the top name.
        if (sub_catid != 0) {
            final_selected_catid = sub_catid;
        }

        if (StringUtils.NotEmpty(sub_catname)) {
            final_seleted_catname = sub_catname;
        }
        //顶部目录ID查询二级目录
        second_types = mapp.DbLoadWhere(Catalog.class, "parentId=" + top_catid);

        // Starts empty so the clear in showTypes(true) has a list to work on before any
        // third-level query has run.
        third_types = new ArrayList<>();

        // 当前二级选中目录项
        selected_second_type = new Catalog();
        // Synthetic entry that stands for the current choice so the left column can highlight it
        // before the user picks anything.
        selected_second_type.setCatalogId(final_selected_catid);
        selected_second_type.setCatalogName(sub_catname);

        current_selected_second_catid = selected_second_type.getCatalogId();
        final_second_type = selected_second_type;

        //当前选中的二级目录项id查询下级子目录
        List<Catalog> t_thirdTypes = mapp.DbLoadWhere(Catalog.class, "parentId=" + final_selected_catid);
        // Mirrors the "全部" row that the panel prepends; its id equals final_selected_catid, so
        // that row is highlighted when a child list exists. A null result leaves the third-level
        // highlight at 0.
        if (t_thirdTypes != null) {
            Catalog selected_third_type = new Catalog();
            selected_third_type.setCatalogId(final_selected_catid);
            selected_third_type.setCatalogName("全部");
            t_thirdTypes.add(0, selected_third_type);
            current_selected_third_catid = t_thirdTypes.get(0).getCatalogId();
        }
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_resource_specialtyped;
    }

    /**
     * Binds every view field to its layout id; it must run before bind and rend, which use these
     * fields.
     */
    @Override
    public void find() {
        res_restype_top = (ImageView) getView(R.id.res_restype_top);
        _messageview_ = (CMessageView) getView(R.id.loading);

        _titlebar_ = (TitleBar) getView(R.id.title_bar);
        type_layout = (LinearLayout) getView(R.id.type_layout);
        lv_second_type = (ListView) getView(R.id.lv_second_type);
        lv_third_type = (ListView) getView(R.id.lv_third_type);
        res_type = (TextView) getView(R.id.res_type);
        res_grade = (TextView) getView(R.id.res_grade);
        res_filter = (TextView) getView(R.id.res_filter);
        res_type_arrow = (ImageView) getView(R.id.res_type_arrow);
        res_grade_arrow = (ImageView) getView(R.id.res_grade_arrow);
        res_filter_arrow = (ImageView) getView(R.id.res_filter_arrow);
        res_restype_top = (ImageView) getView(R.id.res_restype_top);
        ll_type = getView(R.id.ll_type);
        ll_grade = getView(R.id.ll_grade);
        ll_filter = getView(R.id.ll_filter);
        filter_layout = (LinearLayout) getView(R.id.filter_layout);
        lv_filter = (ListView) getView(R.id.lv_filter);
        grade_layout = (LinearLayout) getView(R.id.grade_layout);
        lv_grade = (ListView) getView(R.id.lv_grade);
        lv_resource = (CListView) getView(R.id.lv_resource);


    }

    /**
     * Wires the title buttons, the three panel toggles, panel dismissal, the item handlers that
     * commit a choice and reload, and the refresh, load-more and retry hooks of the resource list.
     */
    @Override
    public void bind() {
        _titlebar_.setBtnLeftOnclickListener(clickListener);
        _titlebar_.setBtnRightOnclickListener(clickListener);
        ll_type.setOnClickListener(clickListener);
        ll_grade.setOnClickListener(clickListener);
        ll_filter.setOnClickListener(clickListener);
        res_restype_top.setOnClickListener(clickListener);
        lv_resource.setOnCustomScrollListener(onCustomScrollListener);
        res_restype_top.setOnClickListener(clickListener);

        // Touches that the inner lists do not consume reach the panel container; ACTION_DOWN
        // closes the panel, and returning true for every action keeps the touch from reaching the
        // resource list underneath.
        type_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        showTypes(true);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        grade_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        showGrade(true);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        filter_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        showFilter(true);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // A left-column tap either opens that catalog's children in the right column or, for the
        // "全部" row, commits the whole top catalog at once.
        lv_second_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getItemAtPosition(position);
                if (obj != null) {
                    // The redraw happens on a later layout pass, so the highlight reflects the
                    // selection assigned on the next line.
                    second_types_adapter.notifyDataSetChanged();
                    selected_second_type = (Catalog) obj;
                    // Only a real second-level row gets a child list; the panel stays open and
                    // nothing reloads until a right-column row is tapped.
                    if (selected_second_type.getCatalogId() != top_catid) {
                        third_types.clear();
                        third_types_adapter.clear();
                        //选中的二级目录ID查询三级目录
                        third_types = mapp.DbLoadWhere(Catalog.class, "parentId=" + selected_second_type.getCatalogId());
                        if (third_types != null) {
                            Catalog all = new Catalog();
                            all.setCatalogId(selected_second_type.getCatalogId());
                            all.setCatalogName("全部");
                            third_types.add(0, all);
                            for (Catalog thirdType : third_types) {
                                third_types_adapter.add(thirdType);
                            }
                        }
                        third_types_adapter.notifyDataSetChanged();
                    } else {
                        // Choosing "全部" resets to the top catalog, clears the third-level
                        // highlight, closes the panel and reloads from page 0.
                        final_selected_catid = top_catid;
                        final_seleted_catname = top_catname;
                        current_selected_second_catid = final_selected_catid;
                        current_selected_third_catid = 0;
                        res_type.setText("全部");
                        if (second_types_adapter != null && second_types_adapter.getCount() != 0) {
                            second_types_adapter.clear();
                            second_types_adapter.notifyDataSetChanged();
                        }
                        if (third_types_adapter != null && third_types_adapter.getCount() != 0) {
                            third_types_adapter.clear();
                            third_types_adapter.notifyDataSetChanged();
                        }
                        if (is_type_showing) {
                            showTypes(true);
                        }
                        type_layout.setVisibility(View.GONE);
                        res_type_arrow.setImageResource(R.mipmap.icon_arrow_down);
                        rec_start = 0;
                        execute_postpager(final_selected_catid, final_seleted_catname, gradeid, filter, rec_start, true);
                    }
                }
            }
        });
        // Committing a right-column row fixes the catalog used for every later request, closes the
        // panel and reloads from page 0.
        lv_third_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getItemAtPosition(position);
                if (obj != null) {
                    final_third_type = (Catalog) obj;
                    // When the user taps the right column without browsing the left one first, the
                    // choice stays under the previously committed second-level catalog.
                    final_second_type = selected_second_type != null ? selected_second_type : final_second_type;

                    current_selected_second_catid = final_second_type.getCatalogId();
                    current_selected_third_catid = final_third_type.getCatalogId();

                    final_selected_catid = final_third_type.getCatalogId();
                    // A third-level id equal to its parent's id means the "全部" row, which shows
                    // the parent's name. Example: under 205 "数学", tapping "全部" (id 205) labels the
                    // button "数学", while tapping 311 "试卷" labels it "试卷".
                    final_seleted_catname = final_selected_catid != current_selected_second_catid ? final_third_type.getCatalogName() : final_second_type.getCatalogName();
                    res_type.setText(final_seleted_catname);
                    if (second_types_adapter != null && second_types_adapter.getCount() != 0) {
                        second_types_adapter.clear();
                        second_types_adapter.notifyDataSetChanged();
                    }
                    if (third_types_adapter != null && third_types_adapter.getCount() != 0) {
                        third_types_adapter.clear();
                        third_types_adapter.notifyDataSetChanged();
                    }

                    if (is_type_showing) {
                        showTypes(true);
                    }
                    type_layout.setVisibility(View.GONE);
                    res_type_arrow.setImageResource(R.mipmap.icon_arrow_down);
                    rec_start = 0;
                    execute_postpager(final_selected_catid, final_seleted_catname, gradeid, filter, rec_start, true);
                }

            }
        });
        // Stores the tapped index for highlighting, closes the panel, and reloads only when the
        // sort tag actually changes; filter starts empty, so the first choice always reloads.
        lv_filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getItemAtPosition(position);
                if (obj != null) {
                    current_selected_filter_pos = position;
                    Filter selectedFilter = (Filter) obj;
                    if (is_filter_showing) {
                        showFilter(true);
                    }
                    if (!filter.equals(selectedFilter.getTag())) {
                        res_filter.setText(selectedFilter.getName());
                        filter = selectedFilter.getTag();
                        //刷新数据
                        rec_start = 0;
                        execute_postpager(final_selected_catid, final_seleted_catname, gradeid, filter, rec_start, true);
                    }
                }
            }
        });
        // Same pattern for grades: the index drives the highlight and a reload happens only when
        // the tag id changes.
        lv_grade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getItemAtPosition(position);
                if (obj != null) {
                    current_selected_grade_pos = position;

                    NsmTagsData.Tag selectedGrade = (NsmTagsData.Tag) obj;
                    if (is_grade_showing) {
                        showGrade(true);
                    }
                    // Tag id 0 means no grade filter, so the button falls back to the generic
                    // grade label and loading() omits the tagid parameter.
                    if (gradeid != selectedGrade.getTagid()) {
                        if (selectedGrade.getTagid() != 0) {
                            res_grade.setText(selectedGrade.getName());
                        } else {
                            res_grade.setText(getString(R.string.resource_grades));
                        }
                        gradeid = selectedGrade.getTagid();
                        //刷新数据
                        rec_start = 0;
                        execute_postpager(final_selected_catid, final_seleted_catname, gradeid, filter, rec_start, true);
                    }
                }
            }
        });
        // Marks the tapped resource read, recolors its row, then picks a destination screen from
        // the show style and document type.
        lv_resource.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Object item = adapterView.getItemAtPosition(position);
                if (item != null) {
                    Resource res = (Resource) item;

                    // These defaults describe the plain web viewer; the branches below override
                    // only what differs for each kind.
                    setResRead(res.getResid(), mapp.getUserId_2());
                    setReadedColor(_context_, view, res);

                    String page = "viewer";
                    String url = res.getWeburl();
                    boolean pre = false;
                    String title = res.getTitle();
                    boolean shownavbar = true;
                    boolean showheader = false;
                    int itemid = res.getResid();
                    int notiid = -1;           //可选， 当从推送通知消息跳转过来时，有此参数

                    // Example traces: style 0 with type 3 stays on the viewer with no nav bar or
                    // header and resType 11; style 0 with type 5 keeps the nav bar, hides the
                    // header and gets resType 5; style 1 with any type uses the viewer with
                    // neither bar.
                    int showstyle = res.getShowstyle();
                    int doctype = res.getDoctype();

                    if (showstyle == 0)//原生样式
                    {
                        if (doctype == 0)   //h5头部样式
                        {
                            shownavbar = true;
                            showheader = true;
                        } else if (doctype == 1) //文档原生样式
                        {
                            logger.debug("");
                        } else if (doctype == 2)  //文档列表
                        {
                            page = "series";
                        } else if (doctype == 3)  //视频
                        {
                            shownavbar = false;
                            showheader = false;
                        } else if (doctype == 4)  //讲堂
                        {
                            page = "chatroom";
                        } else if (doctype == 5)  //专栏
                        {
                            shownavbar = true;
                            showheader = false;
                        } else if (doctype == 6)  //微课
                        {
                            page = "weike";
                        } else {
                            shownavbar = false;
                            showheader = false;
                        }
                    } else if (showstyle == 1) //自定义样式
                    {
                        shownavbar = false;
                        showheader = false;
                    } else if (showstyle == 2) //成绩样式
                    {
                        page = "score";
                    }

                    // resType starts at 12 and is changed only for the document types listed in
                    // the switch.
                    if (page.equals("viewer")) {
                        int resType = 12;// 0 DocTypePost 1 DocTypeDoc 2 DocTypeSeries 3 DocTypeLive 4 DocTypeGroup 5 DocTypeCatalog 6 DocTypeWeike 11 DocTypeExtra 12 DocTypeNone
                        switch (doctype) {
                            case 0:
                                if (showstyle == 2)//成绩
                                {
                                    resType = 12;
                                } else {
                                    resType = 1;
                                }
                                break;
                            case 1:
                                resType = 12;
                                break;
                            case 3:
                                resType = 11;
                                break;
                            case 5:
                                resType = 5;
                                break;
                            default:
                                break;
                        }
                        if (showstyle == 2) {
                            resType = 8;
                        }

                        // Viewer and series opens post a click statistic tagged with the committed
                        // catalog id and the resource id before navigating.
                        StatEvent statEvent = new StatEvent();
                        statEvent.setStatid(5);
                        statEvent.setPageid(7);
                        statEvent.setCatid((int) final_selected_catid);
                        statEvent.setResid(itemid);
                        postEvent(statEvent);
                        Log.i("statEvent", "[statEvent]:" + statEvent.toString());

                        ViewerShow(url, pre, title, shownavbar, showheader, itemid, notiid, resType);
                    } else if (page.equals("series")) {

                        //埋点
                        StatEvent statEvent = new StatEvent();
                        statEvent.setStatid(5);
                        statEvent.setPageid(7);
                        statEvent.setCatid((int) final_selected_catid);
                        statEvent.setResid(itemid);
                        postEvent(statEvent);
                        Log.i("statEvent", "[statEvent]:" + statEvent.toString());

                        SeriesShow(title, itemid, notiid);
                    } else if (page.equals("score")) {
                        //需要登陆
                        if (mapp.isThirdLogin() || mapp.isCommonLogin()) {
                            // Score, chat-room and micro-lesson pages need a third-party or
                            // regular login; without one the login screen opens instead.
                            ScoreShow(res.getWeburl(), notiid);
                        } else {
                            UserLogonShow();
                        }
                    } else if (page.equals("chatroom")) {
                        if (mapp.isThirdLogin() || mapp.isCommonLogin()) {
                            // A chat-room entry needs a positive resource id; otherwise a toast is
                            // shown and nothing opens.
                            if (res.getResid() > 0) {
                                ForumDetailShow(res.getResid(), notiid);
                            } else {
                                toast("非法的讲堂资源");
                            }
                        } else {
                            UserLogonShow();
                        }
                    } else if (page.equals("weike")) {
                        if (mapp.isThirdLogin() || mapp.isCommonLogin()) {
                            WeiKeDetailShow(itemid, notiid);
                        } else {
                            UserLogonShow();
                        }
                    }
                    // Runs for every tapped resource, whichever destination was chosen or whether
                    // login was required.
                    postPageClickEvent(view);
                }
            }
        });
        // Pull-to-refresh requests a server data sync and reloads page 0, replacing the list.
        lv_resource.setOnRefreshListener(new CListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                postEvent(new SrvDataSyncEvent());

                rec_start = 0;
                execute_postpager(final_selected_catid, final_seleted_catname, gradeid, filter, rec_start, true);
            }
        });

        lv_resource.setOnLoadListener(new CListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // rec_start is a page index sent as pagenum, so it advances by one per load.
                // Example: first load page 0, two load-mores later page 2.
                rec_start++;
                execute_postpager(final_selected_catid, final_seleted_catname, gradeid, filter, rec_start, false);
            }
        });

        // The retry action on the message view reloads page 0 with the current filters.
        _messageview_.setOnRefreshListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                rec_start = 0;
                execute_postpager(final_selected_catid, final_seleted_catname, gradeid, filter, rec_start, true);
            }
        });

    }

    /**
     * Fills the title bar and builds the four panel adapters and the resource adapter; the item
     * handlers from bind and the first load in post use these adapters.
     */
    @Override
    public void rend() {

        _titlebar_.setVisibility(View.VISIBLE, View.VISIBLE);
        _titlebar_.setBtnLeftImage(R.mipmap.icon_titlebar_back);
        _titlebar_.setBtnRightImage(R.mipmap.icon_search_title, true);
        _titlebar_.setTitleText(top_catname);
        // A caller that passed res_type_from 0 sees "全部" even when a sub catalog was preselected;
        // any other value shows the preselected name.
        res_type.setText(m_from == 0 ? "全部" : final_seleted_catname);

        lv_second_type.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv_third_type.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // With grades unavailable this also forces gradeid to 0, so no request from this screen
        // carries a grade.
        setGradeEnable(is_has_grade);

        // 二级分类目录ListView
        second_types_adapter = new ZuvAdapter<Catalog>(this, null, R.layout.activity_resource_specialtyped_type_item) {

            @Override
            public void convert(ZuvViewHolder holder, Catalog item) {
                // While the panel is open the browsed row is red with the selected background and
                // arrow; after a close, selected_second_type is null and the committed
                // second-level id is used.
                if (selected_second_type != null) {
                    holder.setTextColor(R.id.tv_type_item, ContextCompat.getColor(_context_, item.getCatalogId() == selected_second_type.getCatalogId() ? R.color.red : R.color.res_words_list_item_text_color333333));
                    holder.setBackgroundColor(R.id.type_item, ContextCompat.getColor(_context_, item.getCatalogId() == selected_second_type.getCatalogId() ? R.color.resource_type_list_selected : R.color.resource_type_list_normal));
                    holder.setImageResource((Activity) _container_, R.id.iv_more, item.getCatalogId() == selected_second_type.getCatalogId() ? R.mipmap.icon_chose_arrow_sel : R.mipmap.icon_chose_arrow_nor);
                    // The "全部" row has the top catalog's id and opens no child list, so its arrow
                    // is hidden.
                    holder.setVisible(R.id.iv_more, item.getCatalogId() != top_catid);
                } else {
                    holder.setTextColor(R.id.tv_type_item, ContextCompat.getColor(_context_, item.getCatalogId() == current_selected_second_catid ? R.color.red : R.color.res_words_list_item_text_color333333));
                    holder.setBackgroundColor(R.id.type_item, ContextCompat.getColor(_context_, item.getCatalogId() == current_selected_second_catid ? R.color.resource_type_list_selected : R.color.resource_type_list_normal));
                    holder.setImageResource((Activity) _container_, R.id.iv_more, item.getCatalogId() == current_selected_second_catid ? R.mipmap.icon_chose_arrow_sel : R.mipmap.icon_chose_arrow_nor);
                    holder.setVisible(R.id.iv_more, !(item.getCatalogId() == top_catid));
                }
                holder.setText(R.id.tv_type_item, item.getCatalogName());
            }
        };
        lv_second_type.setAdapter(second_types_adapter);

        // 三级分类目录ListView
        third_types_adapter = new ZuvAdapter<Catalog>(this, null, R.layout.activity_resource_specialtyped_type_item) {
            @Override
            public void convert(ZuvViewHolder holder, Catalog item) {
                holder.setVisible(R.id.iv_more, false);
                // Only the committed third-level id is red; the right column has no arrow.
                holder.setTextColor(R.id.tv_type_item, item.getCatalogId() == current_selected_third_catid ? Color.RED : Color.BLACK);
                holder.setText(R.id.tv_type_item, item.getCatalogName());
            }
        };
        lv_third_type.setAdapter(third_types_adapter);


        //排序筛选目录ListView
        filter_list = new ArrayList<>();
        filter_adapter = new ZuvAdapter<Filter>(_context_, filter_list, R.layout.activity_resource_specialtyped_filter_item) {
            @Override
            public void convert(ZuvViewHolder holder, Filter item) {
                // The size check keeps a stale index from reading past the list after the options
                // are cleared and rebuilt; items are matched by id, not position.
                if (filter_list != null && !filter_list.isEmpty() && filter_list.size() > current_selected_filter_pos) {
                    Filter selected = filter_list.get(current_selected_filter_pos);
                    holder.setTextColor(R.id.tv_order, item.getId().equals(selected.getId()) ? Color.RED : Color.BLACK);
                    holder.setBackgroundColor(R.id.filter_item, ContextCompat.getColor(_context_, item.getId().equals(selected.getId()) ? R.color.resource_type_list_selected : R.color.resource_type_list_normal));
                }
                holder.setText(R.id.tv_order, item.getName());
            }
        };
        lv_filter.setAdapter(filter_adapter);


        //学段目录ListView
        grade_list = new ArrayList<>();
        gradeAdapter = new ZuvAdapter<NsmTagsData.Tag>(_context_, grade_list, R.layout.activity_resource_specialtyped_filter_item) {
            @Override
            public void convert(ZuvViewHolder holder, NsmTagsData.Tag item) {
                // Same guard for grades, matching by tag id.
                if (grade_list != null && !grade_list.isEmpty() && grade_list.size() > current_selected_grade_pos) {
                    NsmTagsData.Tag selected = grade_list.get(current_selected_grade_pos);
                    holder.setTextColor(R.id.tv_order, item.getTagid() == selected.getTagid() ? Color.RED : Color.BLACK);
                    holder.setBackgroundColor(R.id.filter_item, ContextCompat.getColor(_context_, item.getTagid() == selected.getTagid() ? R.color.resource_type_list_selected : R.color.resource_type_list_normal));
                }
                holder.setText(R.id.tv_order, item.getName());
            }
        };
        lv_grade.setAdapter(gradeAdapter);


        //资源ListView
        resource_adapter = new ResourceAdapter(_context_, _container_, mapp, null, false, false);
        // Starts empty; render fills it once the first page arrives.
        lv_resource.setAdapter(resource_adapter);
    }

    @Override
    public void post() {
        rec_start = 0;
        // The listener reports status through this view, so it must be attached before the first
        // request.
        lstn_resourcepager.setMessageView(_messageview_);
        // First load: page 0 with refresh semantics, using the catalog from prev, grade 0 unless
        // set, and no sort tag.
        execute_postpager(final_selected_catid, final_seleted_catname, gradeid, filter, rec_start, true);
    }

    /**
     * Cancels the last started page task so it cannot render into the destroyed screen.
     */
    @Override
    public void _destroy() {
        super._destroy();
        destroy_postpager();
    }

    /**
     * Both the screen teardown and the stop-on-pause path end the same last started task.
     */
    @Override
    public void cancel_loaddata() {
        destroy_postpager();
    }

    /**
     * Posts a stay-time statistic for this page tagged with the committed catalog id; the id is
     * cast to int for the event.
     */
    @Override
    protected void on_page_remain(long millons) {
        //埋点
        StatEvent statEvent = new StatEvent();
        statEvent.setStatid(3);
        statEvent.setPageid(7);
        statEvent.setCatid((int) final_selected_catid);
        statEvent.setStaytime(millons);
        postEvent(statEvent);
        Log.i("statEvent", "[statEvent]:" + statEvent.toString());
    }

    /**
     * Shared click handler for the title buttons, the three panel toggles and the back-to-top
     * button.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.res_restype_top: //置顶
                    // Setting stack-from-bottom on and then off forces a re-layout anchored at the
                    // top; the flag always ends false and the button is hidden.
                    if (!lv_resource.isStackFromBottom()) {
                        lv_resource.setStackFromBottom(true);
                    }
                    lv_resource.setStackFromBottom(false);
                    res_restype_top.setVisibility(View.GONE);
                    break;

                case R.id.ll_type:
                    proc_type();
                    break;
                case R.id.ll_grade:
                    proc_grade();
                    break;
                case R.id.ll_filter:
                    proc_filter();
                    break;
                case R.id.title_left_btn:
                    finish();
                    break;
                // Closes any open panel first so it is not left open on return, then passes the
                // committed catalog, grade and sort tag to the search screen.
                case R.id.title_right_btn: //搜索
                    if (is_filter_showing) {
                        showFilter(true);
                    }
                    if (is_type_showing) {
                        showTypes(true);
                    }
                    if (is_grade_showing) {
                        showGrade(true);
                    }
                    Intent intent_search = new Intent(_context_, CResourceSearchActivity.class);
                    intent_search.putExtra("res_type_cat_id", final_selected_catid);
                    intent_search.putExtra("res_resource_grade", gradeid);
                    intent_search.putExtra("res_resource_filter", filter);
                    startActivity(intent_search);
                    break;

            }
        }
    };

    //资源列表滑动监听  显示或隐藏 滑动到顶部按钮
    private CListView.OnCustomScrollListener onCustomScrollListener = new CListView.OnCustomScrollListener() {

        // The back-to-top button is shown only after leaving the first row and only when at least
        // one full page is loaded. Example: with 8 rows it never appears; with 10 or more it
        // appears once the first visible row is past 0.
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            if (lv_resource.getFirstVisiblePosition() == 0) {
                res_restype_top.setVisibility(View.GONE);
            } else if (resource_adapter.getCount() >= PAGE_SIZE) {
                res_restype_top.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Page size for each request; render also compares against it to decide whether more pages may
     * exist.
     */
    int PAGE_SIZE = 10;
    /**
     * Page index for the next request; every reload resets it to 0 and each load-more increments
     * it.
     */
    int rec_start = 0;

    /**
     * Passes the current visibility, and the show methods treat true as close, so each press
     * toggles the panel; proc_filter and proc_grade follow the same rule.
     */
    private void proc_type() {
        showTypes(is_type_showing);
    }

    private void proc_filter() {
        showFilter(is_filter_showing);
    }

    private void proc_grade() {
        showGrade(is_grade_showing);
    }

    /**
     * isShow true closes the type panel and false opens it. Each of the three show methods closes
     * the other panels first, so at most one is visible.
     */
    private void showTypes(boolean isShow) {
        // Each close path re-checks the other flags before clearing its own, so the mutual closing
        // depends on at most one showing flag being true at a time.
        if (is_filter_showing) {
            showFilter(true);
        }
        if (is_grade_showing) {
            showGrade(true);
        }
        if (isShow) {
            is_type_showing = false;
            res_type.setTextColor(ContextCompat.getColor(_context_, R.color.res_index_type_text_color666666));
            type_layout.setVisibility(View.GONE);
            res_type_arrow.setImageResource(R.mipmap.icon_arrow_down);
            // Closing empties both columns and drops the browsed row, so reopening always rebuilds
            // from the database and the highlight falls back to the committed ids.
            if (second_types_adapter.getCount() != 0) {
                second_types.clear();
                second_types_adapter.clear();
                second_types_adapter.notifyDataSetChanged();
            }
            if (third_types_adapter.getCount() != 0) {
                third_types.clear();
                third_types_adapter.clear();
                third_types_adapter.notifyDataSetChanged();
            }
            selected_second_type = null;
        } else {
            is_type_showing = true;
            res_type.setTextColor(ContextCompat.getColor(_context_, R.color.red));
            type_layout.setVisibility(View.VISIBLE);
            res_type_arrow.setImageResource(R.mipmap.icon_arrow_up);

            //顶部目录ID查询二级目录
            second_types = mapp.DbLoadWhere(Catalog.class, "parentId=" + top_catid);
            // Prepends a "全部" row carrying the top id and its grade flag; choosing it commits the
            // whole branch.
            if (second_types != null) {
                Catalog second_all = new Catalog();
                second_all.setCatalogName("全部");
                second_all.setCatalogId(top_catid);
                second_all.setHasGrade(is_has_grade);
                second_types.add(0, second_all);
                second_types_adapter.replaceAll(second_types);
                second_types_adapter.notifyDataSetChanged();
            }

            // Reopens the right column on the committed second-level catalog, unless the whole top
            // catalog is committed, which has no child list.
            if (current_selected_second_catid != top_catid) {
                third_types = mapp.DbLoadWhere(Catalog.class, "parentId=" + current_selected_second_catid);
                if (third_types != null) {
                    Catalog third_all = new Catalog();
                    third_all.setCatalogId(current_selected_second_catid);
                    third_all.setCatalogName("全部");
                    third_types.add(0, third_all);
                    third_types_adapter.replaceAll(third_types);
                    third_types_adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Disabling greys out the grade control and resets gradeid, the grade label and the highlight
     * index, so a stale grade never reaches a request.
     */
    private void setGradeEnable(boolean isEnable) {
        if (!isEnable) {
            res_grade.setText(getString(R.string.resource_grades));
            current_selected_grade_pos = 0;
            gradeid = 0;
        }
        ll_grade.setEnabled(isEnable);
        res_grade.setTextColor(ContextCompat.getColor(_context_, isEnable ? R.color.res_index_type_text_color666666 : R.color.resource_type_disabled));
        res_grade.setEnabled(isEnable);
        res_grade_arrow.setEnabled(isEnable);
    }

    /**
     * Same toggle rule as showTypes; the options are cleared on every call and rebuilt only on
     * open.
     */
    private void showFilter(boolean isShow) {
        if (is_type_showing) {
            showTypes(true);
        }
        if (is_grade_showing) {
            showGrade(true);
        }
        if (filter_adapter.getCount() != 0) {
            filter_adapter.clear();
            filter_adapter.notifyDataSetChanged();
        }

        if (isShow) {
            is_filter_showing = false;
            res_filter.setTextColor(ContextCompat.getColor(_context_, R.color.res_index_type_text_color666666));
            filter_layout.setVisibility(View.GONE);
            res_filter_arrow.setImageResource(R.mipmap.icon_arrow_down);
        } else {
            is_filter_showing = true;
            res_filter.setTextColor(ContextCompat.getColor(_context_, R.color.red));
            filter_layout.setVisibility(View.VISIBLE);
            res_filter_arrow.setImageResource(R.mipmap.icon_arrow_up);

            // Two fixed options: the id is used for highlighting, the name for the label and the
            // tag for the sort parameter.
            Filter filter_new = new Filter("1", getString(R.string.resource_sort_new), getString(R.string.resource_sort_new_en));
            Filter filter_hot = new Filter("2", getString(R.string.resource_sort_hot), getString(R.string.resource_sort_hot_en));
            filter_adapter.add(filter_new);
            filter_adapter.add(filter_hot);
            filter_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same toggle rule; on open, the grade options are rebuilt from the app variable.
     */
    private void showGrade(boolean isShow) {
        if (is_type_showing) {
            showTypes(true);
        }
        if (is_filter_showing) {
            showFilter(true);
        }
        if (gradeAdapter.getCount() != 0) {
            gradeAdapter.clear();
            gradeAdapter.notifyDataSetChanged();
        }
        if (isShow) {
            is_grade_showing = false;
            res_grade.setTextColor(ContextCompat.getColor(_context_, R.color.res_index_type_text_color666666));
            grade_layout.setVisibility(View.GONE);
            res_grade_arrow.setImageResource(R.mipmap.icon_arrow_down);
        } else {
            is_grade_showing = true;
            res_grade.setTextColor(ContextCompat.getColor(_context_, R.color.red));
            grade_layout.setVisibility(View.VISIBLE);
            res_grade_arrow.setImageResource(R.mipmap.icon_arrow_up);
            // The grades are read from the app variable store as a TreeMap, so they appear in its
            // key order.
            TreeMap<String, Object> grades_map = (TreeMap<String, Object>) mapp.VarLoad("res_resource_grade");
            if (grades_map != null && !grades_map.isEmpty()) {
                for (String key : grades_map.keySet()) {
                    gradeAdapter.add((NsmTagsData.Tag) grades_map.get(key));
                }
                gradeAdapter.notifyDataSetChanged();
            }
            logger.debug("grades size=" + grade_list.size());
            // When no grades are cached, a server data sync is requested; the list stays empty for
            // this opening.
            if (gradeAdapter.isEmpty()) {
                postEvent(new SrvDataSyncEvent());
            }
        }
    }

    /**
     * One sort option: id for highlight matching, name for display, tag sent as the sort value.
     */
    private class Filter {
        private String id;
        private String name;
        private String tag;

        public Filter(String id, String name, String tag) {
            this.id = id;
            this.name = name;
            this.tag = tag;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTag() {
            return tag;
        }
    }

    /******************************
     * 网络服务
     ***********************************************/
    AsyncTask<Object, Void, ResourcePagerResult> task_resourcepager;

    /**
     * A single listener serves every page task, storing the request values in its own fields; a
     * task that starts later overwrites them before earlier tasks have rendered.
     */
    private Listener<ResourcePagerResult> lstn_resourcepager = new Listener<ResourcePagerResult>() {

        private long _catid_;
        private String _catname_;
        private String _filter_;
        private int _gradeid_;
        private int _start_;
        private boolean _refresh_;

        // Parameters arrive in the order execute_postpager passes them: catalog id, name, grade
        // id, sort tag, page index and refresh flag. Any other count fails with ZuvException code
        // 16.
        @Override
        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 6) {
                throw new ZuvException("参数错误.", 16);
            }
            _catid_ = (Long) params[0];
            _catname_ = (String) params[1];
            _gradeid_ = (Integer) params[2];
            _filter_ = (String) params[3];
            _start_ = (Integer) params[4];
            _refresh_ = (Boolean) params[5];

        }

        // Builds a GET to /pskb/docs/recoms; the TreeMap keeps the parameters in key order.
        @Override
        public ResourcePagerResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/pskb/docs/recoms");
            Map<String, Object> _params = new TreeMap<String, Object>();
            // A catalog id of -1 sends the request with no catalog parameters.
            if (_catid_ != -1) {
                _params.put("catid", _catid_);
                _params.put("catname", _catname_);
            }
            if (_gradeid_ != 0) {
                _params.put("tagid", _gradeid_);
            }
            // The sort value is added only when the preloaded tag is non-empty, so the initial
            // empty filter sends no sort.
            if (StringUtils.NotEmpty(_filter_)) {
                _params.put("sort", filter);
            }
            // pagenum is the page index, not a record offset; pagesize is always PAGE_SIZE.
            _params.put("pagenum", _start_);
            _params.put("pagesize", PAGE_SIZE);
            ProviderCaller<ResourcePagerResult> caller = mapp.getCaller();
            return caller.get(_url, _params, ResourcePagerResult.class);
        }

        // Ends whichever spinner started the task, then shows an error, the empty message or the
        // new rows.
        @Override
        public void render(ResourcePagerResult result) {
            // Load-more starts disabled and is re-enabled below only when a full page arrives.
            lv_resource.setCanLoadMore(false);
            if (_refresh_) {
                lv_resource.onRefreshComplete();
            } else {
                lv_resource.onLoadMoreComplete();
            }

            if (resource_adapter.getCount() > 0) {
                hide();
            }

            // A null result changes nothing beyond the spinner and load-more state; a failed
            // result shows its description.
            if (result != null) {
                if (!result.isSuccess()) {
                    message(result.getDescription());
                } else {
                    // A refresh replaces the rows, so the list is cleared before the new page is
                    // added.
                    if (_refresh_) {
                        resource_adapter.clear();
                        resource_adapter.notifyDataSetChanged();
                    }

                    // The empty message needs both an empty list after the clear and no documents
                    // in the response; a load-more that returns nothing keeps the existing rows.
                    if (resource_adapter.getCount() == 0 && (result.getData() == null || ((ResourcePagerData) result.getData()).getDocs() == null || ((ResourcePagerData) result.getData()).getDocs().isEmpty())) {
                        message("暂无数据");
                    } else {
                        List<Resource> docs = ((ResourcePagerData) result.getData()).getDocs();
                        if (docs != null && !docs.isEmpty()) {
                            resource_adapter.addAll(docs);
                            // A full page suggests more exist. Example: 10 docs with PAGE_SIZE 10
                            // enable load-more; 7 docs disable it.
                            lv_resource.setCanLoadMore(docs.size() >= PAGE_SIZE);
                        } else {
                            lv_resource.setCanLoadMore(false);
                        }
                        resource_adapter.notifyDataSetChanged();
                        if (resource_adapter.getCount() > 0) {
                            hide();
                        }
                        // Only a refresh jumps back to the first row; a load-more keeps the scroll
                        // position.
                        if (_refresh_ && resource_adapter.getCount() > 0) {
                            lv_resource.setSelection(0);
                        }
                    }
                }
            }
        }
    };

    /**
     * The single entry for loading pages: a refresh cancels the last started task and ends any
     * load-more spinner before a new task starts.
     */
    protected void execute_postpager(long catid, String catname, int gradeid, String filter, int start, boolean refresh) {
        if (refresh) {
            destroy_postpager();
            lv_resource.onLoadMoreComplete();
        }
        // The handle is overwritten each time, so only the newest task can be cancelled later.
        task_resourcepager = new ProviderConnector<ResourcePagerResult>(_context_, lstn_resourcepager).execute(catid, catname, gradeid, filter, start, refresh);
    }

    /**
     * Only the most recent task can be cancelled; a refresh cancels it before starting, so a
     * pending page never renders through the shared listener with the refresh's flags.
     */
    protected void destroy_postpager() {
        // A null handle means no load has started; cancel(true) also asks to interrupt a running
        // background load.
        if (task_resourcepager != null) {
            logger.debug("runing : " + (task_resourcepager.getStatus() == AsyncTask.Status.RUNNING));
            task_resourcepager.cancel(true);
        }
    }

}
