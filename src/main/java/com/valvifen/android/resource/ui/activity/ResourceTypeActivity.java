/*
 * Shows a paged list of resources for one category passed in by intent, with three drop-down
 * panels above it for choosing the category, grade and sort order. The lifecycle hooks read the
 * intent and application data, look up views and build adapters, issue the first load, and then
 * attach listeners. Each panel choice updates the committed category, the gradeId field or the
 * filter field and then calls loadData. loadData sends one GET at a time through SmartClient and
 * fills the shared ResourceAdapter, replacing rows on a refresh and appending them on load-more.
 * The three panels share boolean flags so that opening one first closes any other.
 */
package com.valvifen.android.resource.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.wspace.widget.xlistview.XListView;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.event.EventResourceGradesReq;
import com.valvifen.android.common.persist.ResourceType;
import com.valvifen.android.common.response.impl.NsmTags;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ResourceClickHandler;
import com.valvifen.android.resource.adapter.ResourceAdapter;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.persist.ResourceItem;
import com.valvifen.android.resource.persist.ResourceOther;
import com.valvifen.android.resource.response.PSKBResourceList;
import com.valvifen.android.resource.utility.DateUtil;
import com.valvifen.android.resource.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceTypeActivity extends UBaseActivity implements View.OnClickListener, XListView.IXListViewListener, IConfig {
	private static final Logger logger = LoggerFactory.getLogger(ResourceTypeActivity.class);
    /**
     * List handed to the top-level adapter each time the type panel opens.
     */
    private List<ResourceType> topTypes;
	private ZuvAdapter<ResourceType> topTypesAdapter;
	private ZuvAdapter<ResourceType> secondTypesAdapter;
	private ListView lv_top_type;
	private ListView lv_second_type;
	private TextView res_type;
	private TextView res_grade;
	private TextView res_filter;
	private ImageView res_type_arrow;
	private ImageView res_grade_arrow;
	private ImageView res_filter_arrow;
	private ImageView res_restype_top;
	private LinearLayout ll_type;
	private LinearLayout ll_grade;
	private LinearLayout ll_filter;
	private LinearLayout typeLayout;
	private LinearLayout filterLayout;
	private LinearLayout gradeLayout;
	private LinearLayout search;
	private ImageView iv_back;
	/**
	 * Handed to the second-level adapter when the type panel opens; it is replaced by a fresh list
	 * when a top-level row is clicked.
	 */
	private List<ResourceType> secondTypes;
	/**
	 * Full category tree held by the application; loadTypes shows its entries as the top-level
	 * rows.
	 */
	private List<ResourceType> orginalTyps;
	/**
	 * In-panel choice while the type panel is open; closing the panel sets both to null, so a
	 * pending choice never outlives one opening.
	 */
	private ResourceType selectedTopType;
	private ResourceType selectedSecondType;
	private String catId = "";
	private String catName = "";

	private String keyword;//搜索关键词

	/**
	 * Committed category used for every query; when finalSecondType is set, its id is sent as
	 * catid in preference to finalTopType.
	 */
	private ResourceType finalTopType;
	private ResourceType finalSecondType;

	private ZuvAdapter<ResourceOther> filterAdapter;//排序
	private List<ResourceOther> filterList;
	private List<NsmTags.Tag> gradeList;//年级
	private ZuvAdapter<NsmTags.Tag> gradeAdapter;

	/**
	 * Row indexes highlighted in the grade and sort lists; the grade index resets to 0 when grade
	 * filtering is disabled.
	 */
	private int current_selected_grade_pos;
	private int current_selected_filter_pos;
	/**
	 * Empty means no sort parameter is sent; otherwise it holds the tag of the chosen sort row.
	 */
	private String filter="";//过滤条件
	/**
	 * 0 means all grades, and loadData then omits tagid.
	 */
	private int gradeId = 0;
	private List<ResourceItem> items;
	private ResourceAdapter adapter;
	private XListView lv_resource;
	private View ll_resource_null;
	/**
	 * At most one of these three is true at a time, because every path that opens a panel first
	 * closes the others.
	 */
	private boolean isTypeShowing = false;
	private boolean isGradeShowing = false;
	private boolean isFilterShowing = false;
	private MyKidApplication m_application;
	private SmartClient m_smartclient;
	/**
	 * Total reported by the server on the last non-empty response; load-more stays enabled while
	 * fewer rows than this are shown.
	 */
	private int totalCnt = 0;
	private int totalPageNum = 0;
	/**
	 * Next page to request on load-more. A refresh restarts at 0, and each successful load with
	 * isRefresh set advances it by one, so after a refresh it is 1 and the first load-more asks
	 * for page 1.
	 */
	private int currentPageNum = 0;
	private static final int DEFAULT_PAGE_SIZE = 10;
	/**
	 * False while a request is in flight; loadData drops any call made in the meantime and shows a
	 * toast.
	 */
	private boolean isFinish = true;
	/**
	 * Passed as isRefresh for the first load so that load advances the page counter; cleared on
	 * the first non-empty response.
	 */
	private boolean isFirstRun = true;
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	
	/**
	 * Sets finalTopType, m_application and the list fields that find and the adapters depend on.
	 * The category arrives as a parcelable extra, and its first subtype, if it has one, becomes
	 * the initial committed second-level category.
	 */
	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		//取得传过来的主分类
		finalTopType = getIntent().getParcelableExtra("selectedType");
		
		if(finalTopType.getSubTypes()!=null&&finalTopType.getSubTypes().size()!=0){
			finalSecondType = finalTopType.getSubTypes().get(0);
		}
		// catId is only logged here; query ids come from the category objects, and catName only
		// labels the type tab.
		catId = getIntent().getStringExtra("catId");
		catName = getIntent().getStringExtra("catName");

		logger.info("catID=" + catId + ",catName=" + catName);

		super.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_resource_type);
		m_application = (MyKidApplication) this.getApplication();
		m_smartclient = new SmartClient(m_application);

		orginalTyps = m_application.getResTypeList();
		logger.info("orginal size="+orginalTyps.size());

		topTypes = new ArrayList<ResourceType>();
		secondTypes = new ArrayList<ResourceType>();
		items = new ArrayList<ResourceItem>();
		
		options = new DisplayImageOptions.Builder() // 加载图片
		.showImageOnLoading(R.drawable.icon_favorite_null) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.icon_favorite_null) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.icon_favorite_null) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.build(); // 创建配置过得DisplayImageOption对象
	}

	/**
	 * Depends on prev having set finalTopType and m_application. The grade tab is enabled or reset
	 * from the category's hasgrade flag using only the tab views found just above.
	 */
	@Override
	public void find() {

		typeLayout = (LinearLayout)findViewById(R.id.type_layout);
		lv_top_type = (ListView) findViewById(R.id.lv_top_type);
		lv_second_type = (ListView) findViewById(R.id.lv_sencond_type);
		lv_top_type.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		lv_second_type.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		res_type = (TextView) findViewById(R.id.res_type);//分类
		res_grade = (TextView) findViewById(R.id.res_grade);//年级
		res_filter = (TextView) findViewById(R.id.res_filter);//过滤

		res_type_arrow = (ImageView) findViewById(R.id.res_type_arrow);
		res_grade_arrow = (ImageView) findViewById(R.id.res_grade_arrow);
		res_filter_arrow = (ImageView) findViewById(R.id.res_filter_arrow);
		res_restype_top = (ImageView) findViewById(R.id.res_restype_top);
		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		ll_grade = (LinearLayout) findViewById(R.id.ll_grade);
		ll_filter = (LinearLayout) findViewById(R.id.ll_filter);

		if(finalTopType!=null){
			setGradeEnable(finalTopType.getHasgrade()==1);//hasgrade为1时启用年级筛选
		}
		search = (LinearLayout)findViewById(R.id.search);
		iv_back = (ImageView) findViewById(R.id.main_title_bar_left);

		filterLayout = (LinearLayout)findViewById(R.id.filter_layout);
		lv_filter = (ListView) findViewById(R.id.lv_filter);
		filterList = new ArrayList<ResourceOther>();
		// Rows are repainted on notifyDataSetChanged, and the row at current_selected_filter_pos
		// is drawn red on the selected background; the grade adapter below does the same with its
		// own index.
		filterAdapter = new ZuvAdapter<ResourceOther>(this,filterList,R.layout.activity_resource_choose_order_item) {
			@Override
			public void convert(ZuvViewHolder holder,ResourceOther item,int position){
				holder.setTextColor(R.id.tv_order,position ==current_selected_filter_pos? Color.RED:Color.BLACK);
				holder.setBackgroundColor(R.id.filter_item,getResources().getColor(position==current_selected_filter_pos?R.color.resource_type_list_selected:R.color.resource_type_list_normal));
				holder.setText(R.id.tv_order,item.getOtherName());
			}
		};
		lv_filter.setAdapter(filterAdapter);

		gradeLayout = (LinearLayout)findViewById(R.id.grade_layout);
		lv_grade = (ListView) findViewById(R.id.lv_grade);
		gradeList = new ArrayList<NsmTags.Tag>();
		gradeAdapter = new ZuvAdapter<NsmTags.Tag>(this,gradeList,R.layout.activity_resource_choose_order_item) {
			@Override
			public void convert(ZuvViewHolder holder,NsmTags.Tag item,int position){
				holder.setTextColor(R.id.tv_order,position == current_selected_grade_pos?Color.RED:Color.BLACK);
				holder.setBackgroundColor(R.id.filter_item,getResources().getColor(position==current_selected_grade_pos?R.color.resource_type_list_selected:R.color.resource_type_list_normal));
				holder.setText(R.id.tv_order,item.getName());
			}
		};
		lv_grade.setAdapter(gradeAdapter);

		ll_resource_null = findViewById(R.id.ll_resource_null);

		lv_resource = (XListView) findViewById(R.id.lv_resource);
		adapter = new ResourceAdapter(this, m_application,options, ImageLoader.getInstance(), items, 4,false);
		lv_resource.setAdapter(adapter);
		// Both pull gestures start enabled; each successful load later turns load-more off once
		// every reported row is shown.
		lv_resource.setPullLoadEnable(true);
		lv_resource.setPullRefreshEnable(true);
	}

	/**
	 * First load of page 0. isRefresh is isFirstRun, so on success currentPageNum becomes 1. The
	 * id sent is the second-level category's when there is one, and Integer.parseInt throws if a
	 * category id is not numeric.
	 */
	@Override
	public void rend() {
		res_type.setText(catName);
		iv_back.setVisibility(View.VISIBLE);
		//初次进入，全部默认进行首次加载和刷新加载。
		if(finalSecondType!=null){//有二级分类用二级分类搜索
			loadData(0,DEFAULT_PAGE_SIZE,keyword,Integer.parseInt(finalSecondType.getId()),finalSecondType.getTypeName(),gradeId,filter,false,isFirstRun);
		}else if(finalTopType!=null){
			loadData(0,DEFAULT_PAGE_SIZE,keyword,Integer.parseInt(finalTopType.getId()),finalTopType.getTypeName(),gradeId,filter,false,isFirstRun);
		}else{
			Toast.makeText(this, "请选择一个分类", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void bind() {
		iv_back.setOnClickListener(this);
		search.setOnClickListener(this);
		ll_type.setOnClickListener(this);
		ll_grade.setOnClickListener(this);
		ll_filter.setOnClickListener(this);
		res_restype_top.setOnClickListener(this);

		lv_resource.setOnScrollListener(onScrollListener);

		// A down event that reaches the overlay layout itself closes the panel; returning true
		// consumes every event so that it goes no further.
		typeLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v,MotionEvent event) {
					//拦截向下传播的事件
					switch(event.getAction()){
						case MotionEvent.ACTION_DOWN:
							showTypes(true);
							break;
					}
					return true;
				}
		});

		gradeLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v,MotionEvent event) {
				//拦截向下传播的事件
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						showGrade(true);
					break;
				}
				return true;
			}
		});

		filterLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v,MotionEvent event) {
				//拦截向下传播的事件
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						showFilter(true);
					break;
				}
				return true;
			}
		});
		
		// Clicking a top-level row only previews its subtypes in the second list; nothing is
		// committed or loaded until a second-level row is picked. The new list is first filled
		// with nulls up to the right size, because Collections.copy needs a destination at least
		// as long as its source.
		lv_top_type.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Object obj = arg0.getItemAtPosition(arg2);
				if (obj != null) {
					topTypesAdapter.notifyDataSetChanged();
					selectedTopType = (ResourceType) obj;
					secondTypes.clear();
					secondTypes = new ArrayList<ResourceType>();
					if (selectedTopType.getSubTypes() != null) {
						Collections.addAll(secondTypes,new ResourceType[selectedTopType.getSubTypes().size()]);//因为后面要对secondTypes进行操作，所以必须创建一个新的list
						Collections.copy(secondTypes,selectedTopType.getSubTypes());
					}
					secondTypesAdapter.clear();
					if (!secondTypes.isEmpty()) {
						for (ResourceType type : secondTypes) {
							secondTypesAdapter.add(type);
						}
						secondTypesAdapter.notifyDataSetChanged();
					} else {
						return;
					}
				}
			}
		});
		
		// Commits the choice: the pending top type if one was clicked during this opening,
		// otherwise the existing finalTopType, together with the clicked subtype. The grade tab is
		// then enabled or reset from the top type's hasgrade, and page 0 is loaded with isRefresh
		// set, so the counter moves to 1.
		lv_second_type.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Object obj = arg0.getItemAtPosition(arg2);
				if(obj!=null){
					selectedSecondType = (ResourceType)obj;
					finalTopType = selectedTopType!=null?selectedTopType:finalTopType;
					finalSecondType = selectedSecondType;

					res_type.setText(selectedSecondType.getTypeName());//取点击的二级分类名
					setGradeEnable(finalTopType.getHasgrade()==1);//当点击选定二级分类的时候必须有一级分类

					topTypesAdapter.clear();
					secondTypesAdapter.clear();
					// Closing through showTypes also clears the pending selections, which have
					// already been copied into the final fields above.
					if(isTypeShowing){
						showTypes(true);
					}
					//根据二级分类加载列表
					typeLayout.setVisibility(View.GONE);
					res_type_arrow.setImageResource(R.drawable.icon_arrow_down);
					currentPageNum=0;
					loadData(currentPageNum,DEFAULT_PAGE_SIZE,keyword,Integer.parseInt(finalSecondType.getId()),finalSecondType.getTypeName(),gradeId,filter,false,true);
				}
			}
		});

		// The panel is closed before the comparison, so picking the current sort again only closes
		// it. A new tag becomes the filter and triggers a reload of page 0 for the committed
		// category.
		lv_filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0,View arg1,int arg2,long arg3){
				Object obj = arg0.getItemAtPosition(arg2);
				if(obj!=null){
					current_selected_filter_pos = arg2;
					ResourceOther otherItem = (ResourceOther) obj;

					if(isFilterShowing) {
						showFilter(true);
					}
					if(filter.equals(otherItem.getTag())){
						return;
					}else{
						res_filter.setText(otherItem.getOtherName());
						filter = otherItem.getTag();
						currentPageNum=0;
						if (finalSecondType != null) {//有二级分类用二级分类搜索
							loadData(currentPageNum, DEFAULT_PAGE_SIZE, keyword, Integer.parseInt(finalSecondType.getId()), finalSecondType.getTypeName(), gradeId, filter, false, true);
						} else if (finalTopType != null) {
							loadData(currentPageNum, DEFAULT_PAGE_SIZE, keyword, Integer.parseInt(finalTopType.getId()), finalTopType.getTypeName(), gradeId, filter, false, true);
						} else {
							Toast.makeText(ResourceTypeActivity.this, "请选择一个分类", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});

		// Tag id 0 stands for all grades and restores the default label; picking the current grade
		// again only closes the panel.
		lv_grade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0,View arg1,int arg2,long arg3){
				Object obj = arg0.getItemAtPosition(arg2);
				if(obj!=null){
					current_selected_grade_pos = arg2;
					NsmTags.Tag gradeItem = (NsmTags.Tag) obj;

					if(isGradeShowing) {
						showGrade(true);
					}
					if(gradeId==gradeItem.getTagid()){
						return;
					}else{
						if(gradeItem.getTagid()!=0) {
							res_grade.setText(gradeItem.getName());
						}else{
							res_grade.setText(getString(R.string.resource_classes));
						}
						gradeId = gradeItem.getTagid();

						currentPageNum = 0;
						if (finalSecondType != null) {//有二级分类用二级分类搜索
							loadData(currentPageNum, DEFAULT_PAGE_SIZE, keyword, Integer.parseInt(finalSecondType.getId()), finalSecondType.getTypeName(), gradeId, filter, false, true);
						} else if (finalTopType != null) {
							loadData(currentPageNum, DEFAULT_PAGE_SIZE, keyword, Integer.parseInt(finalTopType.getId()), finalTopType.getTypeName(), gradeId, filter, false, true);
						} else {
							Toast.makeText(ResourceTypeActivity.this, "请选择一个分类", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});

		lv_resource.setXListViewListener(this);
		lv_resource.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Object obj = arg0.getItemAtPosition(arg2);
				if (obj != null) {
					// arg2 counts the list's header row, so arg2-1 is the adapter index of the
					// tapped resource.
					ResourceClickHandler.setReadedColor(ResourceTypeActivity.this,arg1,adapter,arg2-1);
					ResourceItem res = (ResourceItem)obj;
					ResourceClickHandler.proc_resource_click(ResourceTypeActivity.this,res);
				}
			}
		});
	}

	@Override
	public void destroy() {
		
	}

	@Override
	public void post() {
		
	}
	
	/**
	 * Page start and end are reported under the class's simple name, pairing onResume with
	 * onPause.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

	/**
	 * isShow true closes the panel and false opens it; proc_type passes the current flag, so each
	 * tap toggles the panel. Opening builds fresh adapters over topTypes and secondTypes and fills
	 * them through loadTypes; closing clears both adapters and the pending selection.
	 */
	private void showTypes(boolean isShow){
		//互斥逻辑：分类和年级只能有一个显示。
		if(isFilterShowing){
			showFilter(true);
		}
		if(isGradeShowing){
			showGrade(true);
		}
		if(isShow){
			isTypeShowing = false;
			res_type.setTextColor(getResources().getColor(R.color.res_index_type_text_color666666));
			typeLayout.setVisibility(View.GONE);
			res_type_arrow.setImageResource(R.drawable.icon_arrow_down);
			topTypesAdapter.clear();
			secondTypesAdapter.clear();
			selectedTopType =null;
			selectedSecondType = null;
		}else{
			isTypeShowing = true;
			res_type.setTextColor(getResources().getColor(R.color.red));
			typeLayout.setVisibility(View.VISIBLE);
			res_type_arrow.setImageResource(R.drawable.icon_arrow_up);
	    	topTypesAdapter = new ZuvAdapter<ResourceType>(this,topTypes,R.layout.resource_type_list_item) {
				@Override
				public void convert(ZuvViewHolder holder,ResourceType item,int position){
					// A top row is highlighted if it matches the row clicked during this opening,
					// or the committed top type before any click.
					if(selectedTopType!=null) {
						holder.setTextColor(R.id.tv_type_item, getResources().getColor(item.getId().equals(selectedTopType.getId()) ? R.color.red : R.color.res_words_list_item_text_color333333));
						holder.setBackgroundColor(R.id.type_item, getResources().getColor(item.getId().equals(selectedTopType.getId()) ? R.color.resource_type_list_selected : R.color.resource_type_list_normal));
						holder.setImageResource(R.id.iv_more, item.getId().equals(selectedTopType.getId()) ? R.drawable.icon_chose_arrow_sel : R.drawable.icon_chose_arrow_nor);
					}else{
						holder.setTextColor(R.id.tv_type_item, getResources().getColor(item.getId().equals(finalTopType.getId()) ? R.color.red : R.color.res_words_list_item_text_color333333));
						holder.setBackgroundColor(R.id.type_item, getResources().getColor(item.getId().equals(finalTopType.getId()) ? R.color.resource_type_list_selected : R.color.resource_type_list_normal));
						holder.setImageResource(R.id.iv_more, item.getId().equals(finalTopType.getId()) ? R.drawable.icon_chose_arrow_sel : R.drawable.icon_chose_arrow_nor);
					}
					holder.setText(R.id.tv_type_item,item.getTypeName());
				}
			};
			lv_top_type.setAdapter(topTypesAdapter);
			
			secondTypesAdapter = new ZuvAdapter<ResourceType>(this,secondTypes,R.layout.resource_type_list_item) {
				@Override
				public void convert(ZuvViewHolder holder,ResourceType item,int position){
					holder.setVisible(R.id.iv_more,false);
					holder.setTextColor(R.id.tv_type_item,finalSecondType != null && item.getId().equals(finalSecondType.getId()) ? Color.RED:Color.BLACK);
					// Row 0 is labelled as all instead of by its own name; prev commits that first
					// subtype by default, so the initial list is the one under this label.
					holder.setText(R.id.tv_type_item,position==0?"全部":item.getTypeName());
				}
			};
			lv_second_type.setAdapter(secondTypesAdapter);
			loadTypes();
		}
	}

	/**
	 * Disabling also resets gradeId to 0, so later queries omit tagid; enabling leaves the current
	 * grade as it is.
	 */
	private void setGradeEnable(boolean isEnable){
		if(!isEnable) {//不可用时重置为默认值0
			res_grade.setText(getString(R.string.resource_classes));
			current_selected_grade_pos =0;
			gradeId = 0;
		}
		ll_grade.setEnabled(isEnable);
		res_grade.setTextColor(getResources().getColor(isEnable?R.color.res_index_type_text_color666666:R.color.resource_type_disabled));
		res_grade.setEnabled(isEnable);
		res_grade_arrow.setEnabled(isEnable);
	}

	/**
	 * Same open and close convention as showTypes. The adapter is cleared on every call and
	 * refilled only when opening, with two fixed sort rows built from string resources.
	 */
	private void showFilter(boolean isShow){
		//互斥逻辑：分类和年级只能有一个显示。
		filterAdapter.clear();
		if(isTypeShowing){
			showTypes(true);
		}
		if(isGradeShowing){
			showGrade(true);
		}
		if(isShow){
			isFilterShowing = false;
			res_filter.setTextColor(getResources().getColor(R.color.res_index_type_text_color666666));
			filterLayout.setVisibility(View.GONE);
			res_filter_arrow.setImageResource(R.drawable.icon_arrow_down);
		}else{
			isFilterShowing = true;
			res_filter.setTextColor(getResources().getColor(R.color.red));
			filterLayout.setVisibility(View.VISIBLE);
			res_filter_arrow.setImageResource(R.drawable.icon_arrow_up);

			ResourceOther filter_new = new ResourceOther("1",getString(R.string.resource_sort_new),getString(R.string.resource_sort_new_en));
			ResourceOther filter_hot = new ResourceOther("2",getString(R.string.resource_sort_hot),getString(R.string.resource_sort_hot_en));

			filterAdapter.add(filter_new);
			filterAdapter.add(filter_hot);
			filterAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Grades come from the application. If none are cached yet, a request event is posted and the
	 * panel opens with an empty list; otherwise the cached tags fill the list.
	 */
	private void showGrade(boolean isShow){
		//互斥逻辑：分类和年级只能有一个显示。
		gradeAdapter.clear();
		if(isTypeShowing){
			showTypes(true);
		}
		if(isFilterShowing){
			showFilter(true);
		}
		if(isShow){
			isGradeShowing = false;
			res_grade.setTextColor(getResources().getColor(R.color.res_index_type_text_color666666));
			gradeLayout.setVisibility(View.GONE);
			res_grade_arrow.setImageResource(R.drawable.icon_arrow_down);
		}else{
			isGradeShowing = true;
			res_grade.setTextColor(getResources().getColor(R.color.red));
			gradeLayout.setVisibility(View.VISIBLE);
			res_grade_arrow.setImageResource(R.drawable.icon_arrow_up);

			List<NsmTags.Tag> gradeList = m_application.getGrades();
			if(gradeList.isEmpty()){//当数据为空的时候就去请求，否则直接前面定义好的静态数据
				EventBus.getDefault().post(new EventResourceGradesReq());
			}else{
				gradeAdapter.clear();
				gradeAdapter.addAll(gradeList);
				gradeAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The back-to-top button is shown only when scrolled away from the first row and at least one
	 * page of rows is loaded; it is hidden again whenever the first row is visible as the scroll
	 * state changes.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(lv_resource.getFirstVisiblePosition()==0){
				res_restype_top.setVisibility(View.GONE);
			}else if(adapter.getCount()>=DEFAULT_PAGE_SIZE){
				res_restype_top.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};
	
	/**
	 * Builds one GET for a page of resources. A non-empty keyword switches to the search path and
	 * adds keyword; catId -1 omits catid and catname, gradeId 0 omits tagid, and a blank filter
	 * omits sort. isLoadMore false replaces the list, and isRefresh true advances currentPageNum
	 * on success.
	 */
	private void loadData(int pageNum,int pageSize,String keyword,int catId, String catName, int gradeId,String filter,boolean isLoadMore,boolean isRefresh){
		// Debug mode makes no request: on every call it appends ten generated rows to the adapter
		// and leaves isFinish and the pull indicators as they are.
		if(m_application.isDebugMode()){
			logger.info("debug");
			for (int i = 1; i <= 10; i++) {
				ResourceItem resourceItem = new ResourceItem(i, "资讯", "经验|教师素养|小班", i%2==0?"aaaa":"", "资源" + i  , System.currentTimeMillis(), 100, 80, i%2==0, "www.baidu.com","weburl",1,1,"","www.baidu.com",new ArrayList<ResourceItem.PicItem>(),0,0,"doc","",1,"","","",i%2==0,"");
				adapter.addResource(resourceItem);
			}
			adapter.notifyDataSetChanged();
		}else{
			logger.info("loadData");
			// Only one request runs at a time; an extra call is dropped with a toast rather than
			// queued.
			if(!isFinish){
				Toast.makeText(ResourceTypeActivity.this, "正在加载，稍后再试", Toast.LENGTH_SHORT).show();
			}else {
	    		isFinish = false;
	    		String apiURL =  m_application.getApisServerURL() + (StringUtil.isNullOrEmpty(keyword) ? "/pskb/docs/recoms" : "/pskb/docs/search");//是否走搜索api
	            SmartParams params = new SmartParams();
	            if (!StringUtil.isNullOrEmpty(keyword)) {
					params.put("keyword", keyword);
				}
				if (catId != -1) {
					params.put("catid", catId);
					params.put("catname", catName);
				}
				if (gradeId != 0) {
					params.put("tagid", gradeId);
				}
				if (!StringUtil.isNullOrEmpty(filter.trim())) {
					params.put("sort", filter);
				}
				params.put("pagenum", pageNum);
				params.put("pagesize", pageSize);
	            m_smartclient.get(apiURL,params,new SmartCallback<PSKBResourceList>(){    	
	    			@Override
	    			public void onSuccess(int statusCode, PSKBResourceList resp) {
	    				logger.info("success");
	    				isFinish = true;
	    				// An empty or missing doc list leaves the current rows in place unless the
	    				// server reports a total of 0. The empty view appears only when nothing is
	    				// left to show. The refresh and load-more indicators are stopped before returning.
	    				if(resp==null||resp.getData()==null||resp.getData().getDocs()==null||resp.getData().getDocs().isEmpty()) {
							lv_resource.setHeaderDividersEnabled(true);
							if(resp!=null&&resp.getData()!=null&&resp.getData().getTotalcnt()==0){//重新查询资讯列表，如果总数为0的话。原来列表就需要置空
								if(adapter!=null) {
									adapter.clearResources();
								}
							}
							if(adapter==null||adapter.isEmpty()) {
								lv_resource.setVisibility(View.GONE);
								ll_resource_null.setVisibility(View.VISIBLE);
							}
							lv_resource.stopLoadMore();
							lv_resource.stopRefresh();
							return;
						}
				        // A non-empty page brings the list back from the empty view.
				        lv_resource.setVisibility(View.VISIBLE);
				        ll_resource_null.setVisibility(View.GONE);
						isFirstRun =false;
	    				totalCnt = resp.getData().getTotalcnt();

						// Ceiling division: 23 rows at 10 per page gives 23%10=3, so 2+1=3 pages,
						// while 20 rows gives exactly 2. The result is only used in the log line
						// below.
						totalPageNum = (totalCnt%DEFAULT_PAGE_SIZE==0)?totalCnt/DEFAULT_PAGE_SIZE:(totalCnt/DEFAULT_PAGE_SIZE+1);

						logger.info(String.valueOf((currentPageNum-1)+","+totalCnt+","+totalPageNum));
	
	                	//如果不是加载更多，必须先清空
	                	if(!isLoadMore){
	                		adapter.clearResources();
	                	}
	                	// Load-more and refresh both pass isRefresh true, so each successful load
	                	// moves the counter on by one page; for example, a refresh loads page 0
	                	// and sets 1, then load-more loads page 1 and sets 2.
	                	if(isRefresh){
	                		currentPageNum++;
						}
	                	List<PSKBResourceList.DocItem> list = resp.getData().getDocs();
	                	ResourceItem resourceItem = null;
	                	for(PSKBResourceList.DocItem item :list){
	                		// The first entry of allcats is shown as the category label, or an
	                		// empty string when there is none; a nonzero myfavorid marks the item
	                		// as favourited.
	                		List<String> allcats = item.getAllcats();
	                		String cat_top = "";
							if(allcats!=null&&!allcats.isEmpty()){
								cat_top = allcats.get(0);
							}
							String iconfile = item.getIconfile();
							resourceItem = new ResourceItem(item.getResid(),cat_top,"",iconfile,item.getTitle(),item.getUpdatetime(),item.getReadcnt(),item.getFavorcnt(),item.getMyfavorid()!=0,item.getWeburl(),item.getFormat(),item.getMyfavorid(),
									item.getMyflowerid(),item.getContent(),item.getShareurl(),item.getPictures(),item.getShowstyle(),item.getDoctype(),item.getType(),item.getRedirect(),item.getAuthoruserid(),item.getAuthorname(),item.getAuthordescription(),item.getAuthoriconfile(),item.isIssubscribed(),item.getAuthorschool());
							adapter.addResource(resourceItem);
	                	}
						adapter.notifyDataSetChanged();
								
						if(!isLoadMore){//如果不是第一页的话，加载更多就没必要scroller到top，而下拉刷新就有必要滑动到top
							lv_resource.setSelection(0);
						}
						lv_resource.stopLoadMore();
						lv_resource.stopRefresh();
						lv_resource.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
						// Load-more stays available while fewer rows than totalCnt are shown: with
						// 20 of 23 loaded it stays on, and once the third page brings 23 rows it
						// turns off.
						lv_resource.setPullLoadEnable(adapter.getCount()<totalCnt);
	    			}
	
	    			// Clears the in-flight flag so the next gesture can load again, and stops both
	    			// indicators; the current rows stay as they were.
	    			@Override
	    			public void onFailure(int statusCode, String message){
	    				logger.info("fail");
	    				//statusCode为1006时不提示
	    				if(statusCode!=1006){
	    					Toast.makeText(ResourceTypeActivity.this, message, Toast.LENGTH_LONG).show();
	    				}

	    				isFinish = true;
						lv_resource.stopLoadMore();
						lv_resource.stopRefresh();
						lv_resource.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
	    			}
	    		},PSKBResourceList.class,false,true);
			}
		}
	}

	/**
	 * Fills the top list with every category from the application and the second list with the
	 * committed top type's subtypes. Does nothing when the application has no categories, which
	 * leaves both lists empty.
	 */
	private void loadTypes(){
		if(orginalTyps==null||orginalTyps.isEmpty()){
			return;
		}

		topTypesAdapter.clear();
		secondTypesAdapter.clear();

		for(ResourceType type : orginalTyps){
			topTypesAdapter.add(type);
		}

		List<ResourceType> tmp = finalTopType.getSubTypes();
		if(tmp!=null&&!tmp.isEmpty()) {
			for (ResourceType type : tmp) {
				secondTypesAdapter.add(type);
			}
		}
		topTypesAdapter.notifyDataSetChanged();
		secondTypesAdapter.notifyDataSetChanged();
	}

	private ListView lv_grade;
	private ListView lv_filter;

	/**
	 * Each proc_ method passes its panel's current flag to the show method, which closes the panel
	 * when it is open and opens it when it is closed.
	 */
	private void proc_type(){
		showTypes(isTypeShowing);
	}
	
	private void proc_filter(){
		showFilter(isFilterShowing);
	}
	
	private void proc_grade(){
		showGrade(isGradeShowing);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_title_bar_left:
			this.finish();
			break;
		// Open sort and type panels are closed before leaving for the search screen.
		case R.id.search:
			if(isFilterShowing){
				showFilter(true);
			}
            if(isTypeShowing){
                showTypes(true);
            }
            Intent intent_search = new Intent(this,ResourceSearchActivity.class);
            this.startActivity(intent_search);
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
		case R.id.res_restype_top:
			if(!lv_resource.isStackFromBottom()){
				lv_resource.setStackFromBottom(true);
			}
			lv_resource.setStackFromBottom(false);
			res_restype_top.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Restarts at page 0 and replaces the list for the committed category, using the second-level
	 * category first.
	 */
	@Override
	public void onRefresh() {
		currentPageNum = 0;
		if(finalSecondType!=null){
			loadData(currentPageNum,DEFAULT_PAGE_SIZE,keyword,Integer.parseInt(finalSecondType.getId()),finalSecondType.getTypeName(),gradeId,filter,false,true);
		}else if(finalTopType!=null){
			loadData(currentPageNum,DEFAULT_PAGE_SIZE,keyword,Integer.parseInt(finalTopType.getId()),finalTopType.getTypeName(),gradeId,filter,false,true);
		}else{
			Toast.makeText(ResourceTypeActivity.this, "请选择一个分类", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Requests currentPageNum, which after earlier loads is the next unseen page, and appends its
	 * rows to the list.
	 */
	@Override
	public void onLoadMore() {
		if(finalSecondType!=null){
			loadData(currentPageNum,DEFAULT_PAGE_SIZE,keyword,Integer.parseInt(finalSecondType.getId()),finalSecondType.getTypeName(),gradeId,filter,true,true);
		}else if(finalTopType!=null){
			loadData(currentPageNum,DEFAULT_PAGE_SIZE,keyword,Integer.parseInt(finalTopType.getId()),finalTopType.getTypeName(),gradeId,filter,true,true);
		}else{
			Toast.makeText(ResourceTypeActivity.this, "请选择一个分类", Toast.LENGTH_SHORT).show();
		}
	}
}
