/*
 * Shows a paged list of resources under one top-level category, narrowed by three drop-down
 * panels: a two-level sub-category picker, a grade picker and a sort picker. The category id, its
 * name and whether grades apply arrive as intent extras in prev, which also builds the item list
 * and image options that find hands to the list adapter, so find must run after prev and bind
 * after find. The first render, pull-to-refresh and each committed category, changed grade or
 * changed sort reset the page counter and call loadData, which sends the current category, grade,
 * sort and keyword to the server and fills the shared adapter in its callback. Load-more reuses
 * the counter to append the next page. The panels are exclusive: opening or closing one first
 * closes any other that is open.
 */
package com.valvifen.android.resource.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.wspace.widget.xlistview.XListView;
import cc.zuv.android.wspace.widget.xlistview.XListView.IXListViewListener;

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
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Besides the lifecycle hooks, handles title-bar and header clicks as the OnClickListener and
 * receives the XListView refresh and load-more callbacks.
 */
public class ResourceTypeActivity2 extends UBaseActivity implements
		OnClickListener, IXListViewListener, IConfig {

	private static final Logger logger = LoggerFactory
			.getLogger(ResourceTypeActivity2.class);

	/**
	 * True only when the isHasGrade extra is 1; when false the grade selector is disabled and
	 * gradeId stays 0.
	 */
	private boolean m_is_has_grade = false;
	private int m_first_catid;
	private String m_first_catname = "";
	/**
	 * Committed second-level category id; it highlights that row when the type panel reopens with
	 * no row tapped, and selects which third-level list is refetched.
	 */
	private int m_current_selected_second_catid;
	/**
	 * Committed third-level category id, or 0 when none; only used to draw that row red in the
	 * third list.
	 */
	private int m_current_selected_third_catid;
	/**
	 * Category id actually sent as catid; starts as the top category and is replaced by whichever
	 * entry ends a selection.
	 */
	private int m_final_selected_catid;
	private String m_final_seleted_catname = "";
	private ImageView res_restype_top;

	private SmartClient m_smartclient;

	// filter param
	private String filter = "";
	// grade param
	private int gradeId = 0;

	// type list
	private LinearLayout ll_type;

	private TextView res_type;
	private ImageView res_type_arrow;
	private LinearLayout typeLayout;
	private ListView lv_second_type;
	private ListView lv_third_type;
	/**
	 * Backing lists for the two type panels; refetched from the application each time the panel
	 * opens and cleared when it closes.
	 */
	private List<ResourceType> m_secondTypes;
	private List<ResourceType> m_thirdTypes;
	private ZuvAdapter<ResourceType> m_secondTypesAdapter;
	private ZuvAdapter<ResourceType> m_thirdTypesAdapter;
	/**
	 * Second-level row tapped during the current opening; null after the panel closes, which
	 * switches row highlighting over to m_current_selected_second_catid.
	 */
	private ResourceType m_selectedSecondType;
	/**
	 * Second-level type a third-level tap falls back to when no second-level row was tapped in
	 * this opening.
	 */
	private ResourceType m_finalSecondType;
	private ResourceType m_finalThirdType;

	// grade list
	private LinearLayout ll_grade;

	private TextView res_grade;
	private ImageView res_grade_arrow;
	private LinearLayout gradeLayout;
	private ListView lv_grade;
	private List<NsmTags.Tag> gradeList;
	private ZuvAdapter<NsmTags.Tag> gradeAdapter;
	/**
	 * Row index drawn in red in the grade list; reset to 0 when grades are disabled.
	 */
	private int current_selected_grade_pos;

	// filter list
	private TextView res_filter;
	private LinearLayout ll_filter;
	private ImageView res_filter_arrow;
	private LinearLayout filterLayout;
	private ListView lv_filter;
	private List<ResourceOther> filterList;
	private ZuvAdapter<ResourceOther> filterAdapter;
	/**
	 * Row index drawn in red in the sort list.
	 */
	private int current_selected_filter_pos;

	// resource list
	private XListView lv_resource;

	/**
	 * Shared by the list view, the scroll listener and every loadData callback.
	 */
	private ResourceAdapter adapter;

	/**
	 * Open state of each panel; the show methods read these to close the others, and the proc
	 * methods read them to toggle.
	 */
	private boolean isTypeShowing = false;
	// 分类控制
	private boolean isGradeShowing = false;
	private boolean isFilterShowing = false;

	/**
	 * Total match count from the last non-empty page; load-more stays enabled while fewer items
	 * than this are listed.
	 */
	private int totalCnt = 0;
	/**
	 * Page count, ceil(totalCnt / DEFAULT_PAGE_SIZE): 25 results give 3.
	 */
	private int totalPageNum = 0;
	/**
	 * Page number the next request uses: reset to 0 for a fresh load and raised by one after each
	 * non-empty page, so the first load asks for page 0 and later load-mores for 1, 2 and so on.
	 */
	private int currentPageNum = 0;
	/**
	 * Items per request; also the listed item count at which the back-to-top button may appear.
	 */
	private static final int DEFAULT_PAGE_SIZE = 10;
	private String keyword; // search keyword

	/**
	 * False while a request is in flight; loadData refuses to start another until a callback sets
	 * it back.
	 */
	private boolean isFinish = true;
	/**
	 * Passed as isFirst only by rend, and cleared after the first non-empty page.
	 */
	private boolean isFirstRun = true;

	private List<ResourceItem> items;
	private DisplayImageOptions options;
	private View ll_resource_null;

	/**
	 * Source of the category trees, grades, server URL and debug flag.
	 */
	private MyKidApplication m_application;

	/**
	 * Reads the extras and prepares what find and rend rely on; the top category starts as the
	 * committed selection, so the first load asks for the whole top category.
	 */
	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		init(R.layout.activity_resource_type2);

		m_application = (MyKidApplication) getApplication();
		m_smartclient = new SmartClient(m_application);

		// Only the value 1 enables grades; a missing extra reads as 0.
		m_is_has_grade = getIntent().getIntExtra("isHasGrade", 0) == 1;
		m_first_catid = getIntent().getIntExtra("catId", 0);
		m_first_catname = getIntent().getStringExtra("catName");
		logger.info("isHasGrade=" + m_is_has_grade + ",top catID="
				+ m_first_catid + ",top catName=" + m_first_catname);
		m_final_selected_catid = m_first_catid;
		m_final_seleted_catname = m_first_catname;

		m_secondTypes = m_application.getSubTypesByTypeId(m_first_catid);
		m_thirdTypes = new ArrayList<ResourceType>();

		// Default second-level entry for the top category; its id must parse as an int, and it
		// seeds both the tapped and the committed second-level type.
		m_selectedSecondType = m_application
				.getResTypeByTypeIdAndParentId(m_first_catid);
		logger.info("default selected=" + m_selectedSecondType);
		m_current_selected_second_catid = Integer.parseInt(m_selectedSecondType
				.getId());
		m_finalSecondType = m_selectedSecondType;

		items = new ArrayList<ResourceItem>();

		// Loading, empty-URI and failed images all show the same placeholder, and images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_favorite_null)
				.showImageForEmptyUri(R.drawable.icon_favorite_null)
				.showImageOnFail(R.drawable.icon_favorite_null)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * Looks up the views and wires the grade, sort and resource adapters; the two type adapters
	 * are only built when the type panel opens.
	 */
	@Override
	public void find() {
		typeLayout = (LinearLayout) this.findViewById(R.id.type_layout);
		lv_second_type = (ListView) this.findViewById(R.id.lv_second_type);
		lv_third_type = (ListView) this.findViewById(R.id.lv_third_type);
		lv_second_type.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv_third_type.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		res_type = (TextView) this.findViewById(R.id.res_type);
		res_grade = (TextView) this.findViewById(R.id.res_grade);
		res_filter = (TextView) this.findViewById(R.id.res_filter);
		res_type_arrow = (ImageView) this.findViewById(R.id.res_type_arrow);
		res_grade_arrow = (ImageView) this.findViewById(R.id.res_grade_arrow);
		res_filter_arrow = (ImageView) this.findViewById(R.id.res_filter_arrow);

		res_restype_top = (ImageView) this.findViewById(R.id.res_restype_top);

		ll_type = (LinearLayout) this.findViewById(R.id.ll_type);
		ll_grade = (LinearLayout) this.findViewById(R.id.ll_grade);
		ll_filter = (LinearLayout) this.findViewById(R.id.ll_filter);

		filterLayout = (LinearLayout) this.findViewById(R.id.filter_layout);
		lv_filter = (ListView) this.findViewById(R.id.lv_filter);
		filterList = new ArrayList<ResourceOther>();
		// A sort row is red on the selected background when its position equals
		// current_selected_filter_pos, and black on the normal background otherwise.
		filterAdapter = new ZuvAdapter<ResourceOther>(this, filterList,
				R.layout.activity_resource_choose_order_item) {
			@Override
			public void convert(ZuvViewHolder holder, ResourceOther item,
					int position) {
				holder.setTextColor(
						R.id.tv_order,
						position == current_selected_filter_pos ? Color.RED
								: Color.BLACK);
				holder.setBackgroundColor(
						R.id.filter_item,
						getResources()
								.getColor(
										position == current_selected_filter_pos ? R.color.resource_type_list_selected
												: R.color.resource_type_list_normal));
				holder.setText(R.id.tv_order, item.getOtherName());
			}
		};
		lv_filter.setAdapter(filterAdapter);

		gradeLayout = (LinearLayout) this.findViewById(R.id.grade_layout);
		lv_grade = (ListView) this.findViewById(R.id.lv_grade);
		gradeList = new ArrayList<NsmTags.Tag>();
		// Same highlighting as the sort list, keyed on current_selected_grade_pos.
		gradeAdapter = new ZuvAdapter<NsmTags.Tag>(this, gradeList,
				R.layout.activity_resource_choose_order_item) {
			@Override
			public void convert(ZuvViewHolder holder, NsmTags.Tag item,
					int position) {
				holder.setTextColor(
						R.id.tv_order,
						position == current_selected_grade_pos ? Color.RED
								: Color.BLACK);
				holder.setBackgroundColor(
						R.id.filter_item,
						getResources()
								.getColor(
										position == current_selected_grade_pos ? R.color.resource_type_list_selected
												: R.color.resource_type_list_normal));
				holder.setText(R.id.tv_order, item.getName());
			}
		};
		lv_grade.setAdapter(gradeAdapter);

		ll_resource_null = this.findViewById(R.id.ll_resource_null);

		lv_resource = (XListView) this.findViewById(R.id.lv_resource);
		// The resource adapter takes the items list and image options made in prev, so prev must
		// have run first.
		adapter = new ResourceAdapter(this, this.m_application,
				this.options, ImageLoader.getInstance(), items, 4, false);
		lv_resource.setAdapter(adapter);
		lv_resource.setPullLoadEnable(true);
		lv_resource.setPullRefreshEnable(true);

	}

	/**
	 * Sets the title bar, applies the grade setting and loads page 0 of the top category with
	 * gradeId 0 and an empty sort, replacing any listed items.
	 */
	@Override
	public void rend() {
		setCenterTitle(m_first_catname);
		setLeftImage(R.drawable.ic_main_title_back, this);
		setRightImage(R.drawable.icon_search_title, this);

		setGradeEnable(m_is_has_grade);
		res_type.setText("全部");
		loadData(0, DEFAULT_PAGE_SIZE, keyword, this.m_first_catid,
				this.m_first_catname, gradeId, filter, false, isFirstRun);
	}

	@Override
	public void bind() {
		ll_type.setOnClickListener(this);
		ll_grade.setOnClickListener(this);
		ll_filter.setOnClickListener(this);
		res_restype_top.setOnClickListener(this);
		lv_resource.setOnScrollListener(onScrollListener);

		// A press on the open type panel's own area closes it; returning true consumes every touch
		// so none reaches the views underneath.
		typeLayout.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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

		// Same close-on-press handling for the grade panel.
		gradeLayout.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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

		// Same close-on-press handling for the sort panel.
		filterLayout.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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

		// Handles a second-level tap. The row whose id equals the top category commits the top
		// category; any other row is committed at once when it has no children, or else fills the
		// third-level list for a deeper choice.
		lv_second_type.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object obj = parent.getItemAtPosition(position);
				if (null != obj) {
					// The redraw this requests runs after the handler returns, so rows are
					// highlighted against the newly assigned m_selectedSecondType.
					m_secondTypesAdapter.notifyDataSetChanged();
					m_selectedSecondType = (ResourceType) obj;
					m_thirdTypes.clear();
					m_thirdTypesAdapter.clear();

					int secondCatId = Integer
							.parseInt(m_selectedSecondType.getId());

					// 不等于第一id,获取第三级列表
					if (secondCatId != m_first_catid) {
						m_thirdTypes = m_application
								.getSubTypesByTypeId(secondCatId);
						// A second-level type with no children is itself the final choice: the
						// panel closes and its resources are loaded.
						if (null == m_thirdTypes || m_thirdTypes.isEmpty()) {
							m_thirdTypes = new ArrayList<ResourceType>();
							m_thirdTypesAdapter.notifyDataSetChanged();
							m_finalSecondType = m_selectedSecondType;
							m_current_selected_second_catid = secondCatId;
							// No third level applies, so the third-level highlight is cleared.
							m_current_selected_third_catid = 0;
							m_final_selected_catid = secondCatId;
							m_final_seleted_catname = m_selectedSecondType.getTypeName();
							res_type.setText(m_final_seleted_catname);
							if (isTypeShowing) {
								showTypes(true);
							}
							currentPageNum = 0;
							loadData(currentPageNum, DEFAULT_PAGE_SIZE, keyword,
									m_final_selected_catid, m_final_seleted_catname,
									gradeId, filter, false, true);
							return;
						}
						// 有第三级别
						else {
							// The panel stays open and nothing loads yet; the third list is filled
							// row by row and waits for the next tap.
							for (ResourceType rt : m_thirdTypes) {
								m_thirdTypesAdapter.add(rt);
							}
						}
					}
					else {
						// Going back to the top category drops any second- or third-level choice,
						// closes the panel and reloads from page 0.
						m_final_selected_catid = m_first_catid;
						m_final_seleted_catname = m_first_catname;

						// 记录当前选中的第二个id
						m_current_selected_second_catid = m_final_selected_catid;

						m_current_selected_third_catid = 0;// 无第三级选中
						res_type.setText("全部");

						m_secondTypesAdapter.clear();
						m_thirdTypesAdapter.clear();

						if (isTypeShowing) {
							showTypes(true);
						}
						// Hidden here as well so the panel is gone even when it was not flagged
						// open.
						typeLayout.setVisibility(View.GONE);
						res_type_arrow
								.setImageResource(R.drawable.icon_arrow_down);

						// 之前 点击了全部，请求全部。都使用全部的值来请求列表。
						currentPageNum = 0;

						loadData(currentPageNum, DEFAULT_PAGE_SIZE, keyword,
								m_final_selected_catid, m_final_seleted_catname,
								gradeId, filter, false, true);
					}
					// Redraws the third list after either branch that did not return.
					m_thirdTypesAdapter.notifyDataSetChanged();
				}
			}
		});

		// A third-level tap always commits: the tapped type becomes the category sent to the
		// server, and its second-level parent is remembered for highlighting when the panel
		// reopens.
		lv_third_type.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object obj = parent.getItemAtPosition(position);
				if (null != obj) {
					m_finalThirdType = (ResourceType) obj;

					// Falls back to the last committed second-level type when no second-level row
					// was tapped since the panel opened, as when the third list was refilled from
					// m_current_selected_second_catid.
					m_finalSecondType = m_selectedSecondType != null ? m_selectedSecondType
							: m_finalSecondType;

					m_current_selected_second_catid = Integer
							.parseInt(m_finalSecondType.getId());
					m_current_selected_third_catid = Integer
							.parseInt(m_finalThirdType.getId());

					m_final_selected_catid = Integer.parseInt(m_finalThirdType
							.getId());
					// If the third-level entry has the same id as its parent, the parent's name is
					// shown; otherwise its own name.
					m_final_seleted_catname = m_final_selected_catid != m_current_selected_second_catid ? m_finalThirdType
							.getTypeName() : m_finalSecondType.getTypeName();
					res_type.setText(m_final_seleted_catname);

					m_secondTypesAdapter.clear();
					m_thirdTypesAdapter.clear();

					if (isTypeShowing) {
						showTypes(true);
					}
					typeLayout.setVisibility(View.GONE);
					res_type_arrow.setImageResource(R.drawable.icon_arrow_down);

					currentPageNum = 0;
					loadData(currentPageNum, DEFAULT_PAGE_SIZE, keyword,
							m_final_selected_catid, m_final_seleted_catname,
							gradeId, filter, false, true);
				}
			}
		});

		// A sort tap always closes the panel but reloads only when the chosen tag differs from the
		// current filter, so tapping the active sort again sends no request.
		lv_filter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object obj = parent.getItemAtPosition(position);
				if (null != obj) {
					current_selected_filter_pos = position;
					ResourceOther res = (ResourceOther) obj;
					if (isFilterShowing) {
						showFilter(true);
					}
					if (!filter.equals(res.getTag())) {
						res_filter.setText(res.getOtherName());

						filter = res.getTag();

						currentPageNum = 0;
						loadData(currentPageNum, DEFAULT_PAGE_SIZE, keyword,
								m_final_selected_catid, m_final_seleted_catname,
								gradeId, filter, false, true);
					}
				}
			}
		});

		// Grade taps follow the same rule on tag ids; tag id 0 shows the generic classes label
		// and, being 0, is left out of the request.
		lv_grade.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object obj = parent.getItemAtPosition(position);
				if (null != obj) {
					current_selected_grade_pos = position;
					NsmTags.Tag g = (NsmTags.Tag) obj;
					if (isGradeShowing) {
						showGrade(true);
					}
					if (gradeId != g.getTagid()) {
						if (g.getTagid() != 0) {
							res_grade.setText(g.getName());
						} else {
							res_grade.setText(getString(R.string.resource_classes));
						}

						gradeId = g.getTagid();

						currentPageNum = 0;
						loadData(currentPageNum, DEFAULT_PAGE_SIZE, keyword,
								m_final_selected_catid, m_final_seleted_catname,
								gradeId, filter, false, true);
					}
				}
			}
		});

		lv_resource.setXListViewListener(this);
		lv_resource.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object obj = parent.getItemAtPosition(position);
				if (null != obj) {
					// The click position is passed to setReadedColor less one, while the item
					// itself is read from the list at the unshifted position.
					ResourceClickHandler.setReadedColor(
							ResourceTypeActivity2.this, view, adapter,
							position - 1);

					ResourceItem res = (ResourceItem) obj;
					// The tapped item goes to ResourceClickHandler with this activity as context.
					ResourceClickHandler.proc_resource_click(
							ResourceTypeActivity2.this,
							res
							);
				}
			}
		});
	}

	/**
	 * On each scroll-state change the back-to-top button is hidden at the first row and shown
	 * elsewhere once at least one full page (10 items) is listed; with fewer items it keeps its
	 * previous state.
	 */
	private OnScrollListener onScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (lv_resource.getFirstVisiblePosition() == 0) {
				res_restype_top.setVisibility(View.GONE);
			} else if (adapter.getCount() >= DEFAULT_PAGE_SIZE * 1) {
				res_restype_top.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	public void destroy() {

	}

	@Override
	public void post() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		// 友盟提供的API
		MobclickAgent.onPause(this);
	}

	/**
	 * isShow reads inverted: true closes the type panel and false opens it, so proc_type can pass
	 * the open flag to toggle. Closing empties both lists and adapters and forgets the tapped row;
	 * opening refetches the lists and builds fresh adapters for both.
	 */
	private void showTypes(boolean isShow) {
		if (isFilterShowing) {
			showFilter(true);
		}
		if (isGradeShowing) {
			showGrade(true);
		}
		if (isShow) {
			isTypeShowing = false;
			res_type.setTextColor(getResources().getColor(
					R.color.res_index_type_text_color666666));
			typeLayout.setVisibility(View.GONE);
			res_type_arrow.setImageResource(R.drawable.icon_arrow_down);

			m_secondTypes.clear();
			m_thirdTypes.clear();
			m_secondTypesAdapter.clear();
			m_thirdTypesAdapter.clear();
			m_selectedSecondType = null;
		} else {
			isTypeShowing = true;
			res_type.setTextColor(getResources().getColor(
					R.color.red));
			typeLayout.setVisibility(View.VISIBLE);
			res_type_arrow.setImageResource(R.drawable.icon_arrow_up);
			m_secondTypes = m_application.getSubTypesByTypeId(m_first_catid);
			// The third list is refetched only for a committed second-level type other than the
			// top category; otherwise it stays as the last close left it, empty.
			if (m_current_selected_second_catid != m_first_catid) {
				m_thirdTypes = m_application
						.getSubTypesByTypeId(m_current_selected_second_catid);

			}
			m_secondTypesAdapter = new ZuvAdapter<ResourceType>(this,
					m_secondTypes, R.layout.resource_type_list_item) {
				@Override
				public void convert(ZuvViewHolder holder, ResourceType item,
						int position) {
					// While a row is tapped in this opening, rows match it by string id; after a
					// reopen they match the committed id as an int. The more-arrow is hidden on
					// the row whose id equals the top category, since tapping it never opens a
					// third list.
					if (m_selectedSecondType != null) {
						holder.setTextColor(
								R.id.tv_type_item,
								getResources()
										.getColor(
												item.getId().equals(
														m_selectedSecondType
																.getId()) ? R.color.red
														: R.color.res_words_list_item_text_color333333));
						holder.setBackgroundColor(
								R.id.type_item,
								getResources().getColor(
										item.getId()
												.equals(m_selectedSecondType
														.getId()) ? R.color.resource_type_list_selected
												: R.color.resource_type_list_normal));

						holder.setImageResource(
								R.id.iv_more,
								item.getId().equals(
										m_selectedSecondType.getId()) ? R.drawable.icon_chose_arrow_sel
										: R.drawable.icon_chose_arrow_nor);
						holder.setVisible(
								R.id.iv_more,
								Integer.parseInt(item.getId()) == m_first_catid ? false
										: true);
					} else {

						int itemTypeId = Integer.parseInt(item.getId());
						holder.setTextColor(
								R.id.tv_type_item,
								getResources()
										.getColor(
												itemTypeId == m_current_selected_second_catid ? R.color.red
														: R.color.res_words_list_item_text_color333333));
						holder.setBackgroundColor(
								R.id.type_item,
								getResources()
										.getColor(
												itemTypeId == m_current_selected_second_catid ? R.color.resource_type_list_selected
														: R.color.resource_type_list_normal));
						int res;
						res = itemTypeId == m_current_selected_second_catid ? R.drawable.icon_chose_arrow_sel
								: R.drawable.icon_chose_arrow_nor;
						holder.setImageResource(R.id.iv_more, res);
						holder.setVisible(
								R.id.iv_more,
								itemTypeId == m_first_catid ? false
										: true);
					}
					holder.setText(R.id.tv_type_item, item.getTypeName());
				}

			};
			lv_second_type.setAdapter(m_secondTypesAdapter);
			m_thirdTypesAdapter = new ZuvAdapter<ResourceType>(this,
					m_thirdTypes, R.layout.resource_type_list_item) {
				@Override
				public void convert(ZuvViewHolder holder, ResourceType item,
						int position) {
					// Third-level rows never show the arrow and are red only for the committed
					// third-level id.
					holder.setVisible(R.id.iv_more, false);
					holder.setTextColor(
							R.id.tv_type_item,
							Integer.parseInt(item.getId()) == m_current_selected_third_catid ? Color.RED
									: Color.BLACK);
					holder.setText(R.id.tv_type_item, item.getTypeName());
				}

			};
			lv_third_type.setAdapter(m_thirdTypesAdapter);
		}
	}

	/**
	 * Disabling resets the label, highlighted row and gradeId so no tagid is sent; enabling only
	 * restores colors and enabled state, keeping the current grade.
	 */
	private void setGradeEnable(boolean isEnable) {
		if (!isEnable) {
			res_grade.setText(getString(R.string.resource_classes));
			current_selected_grade_pos = 0;
			gradeId = 0;
		}
		ll_grade.setEnabled(isEnable);
		res_grade.setTextColor(getResources().getColor(
				isEnable ? R.color.res_index_type_text_color666666
						: R.color.resource_type_disabled));
		res_grade.setEnabled(isEnable);
		res_grade_arrow.setEnabled(isEnable);
	}

	/**
	 * Same inverted flag as showTypes. The adapter is emptied on every call and, on opening,
	 * refilled with two sort options, new and hot, so the list is rebuilt each time.
	 */
	private void showFilter(boolean isShow) {
		filterAdapter.clear();
		if (isTypeShowing) {
			showTypes(true);
		}
		if (isGradeShowing) {
			showGrade(true);
		}

		if (isShow) {
			isFilterShowing = false;
			res_filter.setTextColor(getResources().getColor(
					R.color.res_index_type_text_color666666));
			filterLayout.setVisibility(View.GONE);
			res_filter_arrow.setImageResource(R.drawable.icon_arrow_down);
		} else {
			isFilterShowing = true;
			res_filter.setTextColor(getResources().getColor(
					R.color.red));
			filterLayout.setVisibility(View.VISIBLE);
			res_filter_arrow.setImageResource(R.drawable.icon_arrow_up);

			ResourceOther filter_new = new ResourceOther("1",
					getString(R.string.resource_sort_new),
					getString(R.string.resource_sort_new_en));
			ResourceOther filter_hot = new ResourceOther("2",
					getString(R.string.resource_sort_hot),
					getString(R.string.resource_sort_hot_en));
			filterAdapter.add(filter_new);
			filterAdapter.add(filter_hot);
			filterAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Same inverted flag. Opening fills the list from the grades the application holds; when it
	 * holds none, an EventResourceGradesReq is posted on the default EventBus and the panel opens
	 * empty.
	 */
	private void showGrade(boolean isShow) {
		gradeAdapter.clear();
		if (isTypeShowing) {
			showTypes(true);
		}
		if (isFilterShowing) {
			showFilter(true);
		}

		if (isShow) {
			isGradeShowing = false;
			res_grade.setTextColor(getResources().getColor(
					R.color.res_index_type_text_color666666));
			gradeLayout.setVisibility(View.GONE);
			res_grade_arrow.setImageResource(R.drawable.icon_arrow_down);
		} else {
			isGradeShowing = true;
			res_grade.setTextColor(getResources().getColor(
					R.color.red));
			gradeLayout.setVisibility(View.VISIBLE);
			res_grade_arrow.setImageResource(R.drawable.icon_arrow_up);
			List<NsmTags.Tag> grades = this.m_application.getGrades();
			if (grades.isEmpty()) {
				EventBus.getDefault().post(new EventResourceGradesReq());
			} else {
				gradeAdapter.clear();
				gradeAdapter.addAll(grades);
				gradeAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Loads one page of resources; in debug mode fills the list with sample items.
	 */
	private void loadData(int pageNum, int pageSize, String word, int catId,
			String catName, int gradeId, String filter, final boolean isMore,
			final boolean isFirst) {
		// In debug mode ten sample items are appended without clearing the list, every argument is
		// ignored and isFinish is left untouched.
		if(this.m_application.isDebugMode()){
			logger.info("debug");
			ResourceItem bean;
			for (int i = 1; i <= 10; i++) {
				bean = new ResourceItem(i, "资讯",
						"经验|教师素养|小班",
						(i % 2 == 0) ? ("aaaa") : ("")
						, "资源" + i,
						System.currentTimeMillis(),
						100, 80,
						 (i % 2 == 0),
						"www.baidu.com", "weburl", 1, 1, "",
						"www.baidu.com", new ArrayList(), 0, 0,
						"doc", "", 1, "", "", "", (i % 2 == 0), "");
				adapter.addResource(bean);
			}
			adapter.notifyDataSetChanged();
		}else{
			logger.info("loadData");
			// A call while a request is pending is refused with a toast, not queued; the caller's
			// page reset still stands.
			if (!isFinish) {
				Toast.makeText(this, "正在加载，稍后再试", Toast.LENGTH_SHORT).show();
			}else{
				isFinish = false;
				// A non-empty keyword switches from the recommendation endpoint to the search
				// endpoint.
				String url = this.m_application.getApisServerURL() +(StringUtil.isNullOrEmpty(word) ? "/pskb/docs/recoms"
						: "/pskb/docs/search");

				SmartParams params = new SmartParams();
				if (!StringUtil.isNullOrEmpty(word)) {
					params.put("keyword", word);
				}
				// catId -1 leaves out both category parameters; gradeId 0 and a blank filter
				// likewise leave out tagid and sort.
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
				// pagenum is zero-based, as counted by currentPageNum.
				params.put("pagenum", pageNum);
				params.put("pagesize", pageSize);

				m_smartclient.get(url, params,
						new SmartCallback<PSKBResourceList>() {
							@Override
							public void onSuccess(int statusCode,
									PSKBResourceList result) {
								logger.info("success");
								isFinish = true;

								// An empty or missing page stops both pull indicators and keeps
								// the listed items, except that a reported total of 0 clears them;
								// the empty-state view replaces the list whenever nothing is
								// listed. currentPageNum is not advanced, so the next load-more
								// asks for the same page.
								if (result == null
										|| result.getData() == null
										|| result.getData().getDocs() == null
										|| result.getData().getDocs().isEmpty()) {
									lv_resource.setHeaderDividersEnabled(true);
									lv_resource.stopLoadMore();
									lv_resource.stopRefresh();
									if (result != null
											&& result.getData() != null
											&& result.getData().getTotalcnt() == 0
											&& adapter != null) {
										adapter.clearResources();
									}
									if (adapter == null || adapter.isEmpty()) {
										lv_resource.setVisibility(View.GONE);
										ll_resource_null
												.setVisibility(View.VISIBLE);
									}
								} else {
									lv_resource.setVisibility(View.VISIBLE);
									ll_resource_null.setVisibility(View.GONE);

									isFirstRun = false;
									totalCnt = result.getData().getTotalcnt();
									// Ceiling division: 25 results at 10 per page give 25 / 10 + 1
									// = 3 pages, and 30 give exactly 3.
									totalPageNum = totalCnt % DEFAULT_PAGE_SIZE == 0 ? totalCnt
											/ DEFAULT_PAGE_SIZE
											: totalCnt / DEFAULT_PAGE_SIZE + 1;
									logger.info((currentPageNum - 1) + ","
											+ totalCnt + "," + totalPageNum);

									// A fresh load replaces the list; load-more appends to it.
									if (!isMore) {
										adapter.clearResources();
									}

									// Every caller passes true except rend, which passes
									// isFirstRun; the advance lets the next load-more ask for the
									// following page.
									if (isFirst) {
										currentPageNum++;
									}

									List<PSKBResourceList.DocItem> docs = result
											.getData().getDocs();
									for (PSKBResourceList.DocItem doc : docs) {
										// Only the first category name of each doc is kept, and
										// the tag text is always empty.
										String cat = "";
										if (doc.getAllcats() != null
												&& !doc.getAllcats().isEmpty()) {
											cat = doc.getAllcats().get(0);
										}
										String tag = "";
										ResourceItem bean;
										String iconUrl = doc.getIconfile();
										
										bean = new ResourceItem(doc.getResid(), cat,
												tag, iconUrl, doc.getTitle(),
												doc.getUpdatetime(),
												doc.getReadcnt(),
												doc.getFavorcnt(),
												(doc.getMyfavorid() != 0),
												doc.getWeburl(),
												doc.getFormat(),
												doc.getMyfavorid(),
												doc.getMyflowerid(),
												doc.getContent(),
												doc.getShareurl(),
												doc.getPictures(),
												doc.getShowstyle(),
												doc.getDoctype(),
												doc.getType(),
												doc.getRedirect(),
												doc.getAuthoruserid(),
												doc.getAuthorname(),
												doc.getAuthordescription(),
												doc.getAuthoriconfile(),
												doc.isIssubscribed(),
												doc.getAuthorschool());
										
										adapter.addResource(bean);
									}

									adapter.notifyDataSetChanged();
									if (!isMore) {
										// A fresh load scrolls back to the first row.
										lv_resource.setSelection(0);
									}
									
									lv_resource.stopLoadMore();
									lv_resource.stopRefresh();
									lv_resource
											.setRefreshTime(DateUtil
													.formateDate(
															System.currentTimeMillis(),
															"yyyy-MM-dd HH:mm:ss"));
									// With 25 in total, load-more stays on after 10 and 20 listed
									// items and turns off at 25.
									lv_resource.setPullLoadEnable(adapter
											.getCount() < totalCnt);
									
								}
								}

							@Override
							public void onFailure(int statusCode, String message) {
								logger.info("fail");
								// Failures show the server message except for status 1006; either
								// way the guard is released and the indicators stop, leaving the
								// list and page counter unchanged.
								if(statusCode != 1006){
									Toast.makeText(ResourceTypeActivity2.this, message, Toast.LENGTH_LONG)
									.show();
								}
								isFinish = true;
								lv_resource.stopLoadMore();
								lv_resource.stopRefresh();
								lv_resource.setRefreshTime(DateUtil.formateDate(
										System.currentTimeMillis(),
										"yyyy-MM-dd HH:mm:ss"));
							}

						}, PSKBResourceList.class, false, true);
			}
		}
	}

	/**
	 * Each proc method passes its panel's open flag, so a header tap toggles that panel.
	 */
	private void proc_type() {
		showTypes(isTypeShowing);
	}

	private void proc_filter() {
		showFilter(isFilterShowing);
	}

	private void proc_grade() {
		showGrade(isGradeShowing);
	}

	/**
	 * Back finishes the activity; search closes any open panel and opens the search screen with
	 * the committed category id, grade id and sort.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_title_bar_left_txt:
			finish();
			break;
		case R.id.main_title_bar_right_txt:
			if (isFilterShowing) {
				showFilter(true);
			}
			if (isTypeShowing) {
				showTypes(true);
			}
			if (isGradeShowing) {
				showGrade(true);
			}
			Intent intent_search = new Intent(this,
					ResourceSearchActivity.class);
			intent_search.putExtra("RES.SEARCH.CATID",
					m_final_selected_catid);
			intent_search.putExtra("RES.SEARCH.TAGID",
					gradeId);
			intent_search.putExtra("RES.SEARCH.SORT", filter);
			startActivity(intent_search);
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
		// Turns stackFromBottom on and then off, ending with it off, and hides the button.
		case R.id.res_restype_top:
			if (!lv_resource.isStackFromBottom()) {
				lv_resource.setStackFromBottom(true);
			}
			lv_resource.setStackFromBottom(false);
			res_restype_top.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Pull-to-refresh reloads page 0 of the current selection and replaces the list.
	 */
	@Override
	public void onRefresh() {
		currentPageNum = 0;
		loadData(currentPageNum, DEFAULT_PAGE_SIZE, keyword,
				this.m_final_selected_catid, this.m_final_seleted_catname, gradeId, filter, false, true);
	}

	/**
	 * Requests currentPageNum, which the last non-empty page already advanced, and appends the
	 * result.
	 */
	@Override
	public void onLoadMore() {
		loadData(currentPageNum, DEFAULT_PAGE_SIZE, keyword,
				this.m_final_selected_catid, this.m_final_seleted_catname, gradeId, filter, true, true);
	}

}
