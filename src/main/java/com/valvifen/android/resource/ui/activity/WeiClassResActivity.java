/*
 * Runs the screen for one micro-course: a four-page ViewPager (description, chapters, comments,
 * cache) inside a ScrollableLayout with a parallax header, a tab strip and a bottom purchase bar.
 * The course id arrives as an Intent extra in prev, and post starts one background fetch of the
 * course details. When that fetch renders, it fills the shared fields (m_res, prices, purchase
 * state, share data) and passes the resource to the chapter and comment fragments. proc_chg_tab
 * then redraws the tab highlight and the purchase bar from those fields. Tab clicks, page swipes,
 * the order, question and score buttons, the share button and Back all run through clickListener,
 * proc_chg_tab and proc_back.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.UIHotDotEvent;
import com.valvifen.android.resource.persist.PushMsg;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.adapter.ViewPagerAdapter;
import com.valvifen.android.resource.ui.fragment.ChatBaseFragment;
import com.valvifen.android.resource.ui.fragment.WeiCachedFragment;
import com.valvifen.android.resource.ui.fragment.WeiChapterFragment;
import com.valvifen.android.resource.ui.fragment.WeiCommentFragment;
import com.valvifen.android.resource.ui.fragment.WeiDescFragment;
import com.valvifen.android.resource.ui.result.ResourceItemResult;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.ShareSDKUtils;
import com.mob.tools.utils.UIHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnFlingOverListener;
import ru.noties.scrollable.OnScrollChangedListener;
import ru.noties.scrollable.ScrollableLayout;

/**
 * Describe:微课课程资源界面(简介、目录、评论、缓存)
 */
public class WeiClassResActivity extends CBaseFragmentActivity implements ChatBaseFragment.WeiKeListener {
	private static final Logger logger = LoggerFactory.getLogger(WeiClassResActivity.class);
	private TitleBar  _titlebar_;    						/* 标题栏 */

	private View m_tabs;
	private View m_v_tab_desc;
	private View m_v_tab_chapter;
	private View m_v_tab_comment;
	private View m_v_tab_cached;

	private TextView m_tv_tab_desc;
	private ImageView m_iv_tab_desc_line;
	private TextView m_tv_tab_chapter;
	private ImageView m_iv_tab_chapter_line;
	private TextView m_tv_tab_comment;
	private ImageView m_iv_tab_comment_line;
	private TextView m_tv_tab_cached;
	private ImageView m_iv_tab_cached_line;
	private View m_v_bottom_pay;
	private TextView m_tv_price_tip; //付款提示
	private TextView m_tv_price;     //价格
	private TextView m_tv_order;     //立即订购
	private ImageView m_btn_questions; //提问
	private ImageView m_btn_scores;    //得分
	private View m_header;			//头部视图
	private ImageView m_iv_picture;		//头部分类图片
	private View m_ll_suspend; 
	private ScrollableLayout m_scrollableLayout;	//滚动布局

	private WeiDescFragment m_desc_frag;
	private WeiChapterFragment m_chapter_frag;
	private WeiCommentFragment m_comment_frag;
	private WeiCachedFragment m_cached_fragment;
	
	private ViewPager m_view_pager;
	/**
	 * Index of the selected page, 0 to 3. It starts at 0 and is read by proc_back and by render to
	 * redraw the same tab after a reload.
	 */
	private int m_current_tab_pos;

	/**
	 * Filled once by getFragments. The list order gives the page positions that proc_chg_tab and
	 * the adapter share.
	 */
	private List<ChatBaseFragment> m_frag_list = new ArrayList<ChatBaseFragment>();
	private ViewPagerAdapter m_viewpage_adapter;
	private FragmentManager m_frag_manager = getSupportFragmentManager();
	
	public static final int REQUEST_CODE_FULL_SCREEN = 3;

	private Resource m_res;
	
	/**
	 * Holds the most recent details fetch so that destroy_resource_item can cancel it.
	 */
	private AsyncTask<Object, Void, ResourceItemResult> task_resource_item;
	
	//微课ID
	private long m_weike_id;
	//通知ID
	private int m_notiid;
	//收费标志
	private int m_chargeflag;
	private int m_creditprice;
	private int m_rmbprice;
	/**
	 * Purchase id taken from the resource. 0 means not bought, which is the only value that shows
	 * the purchase bar; a successful payment result sets it to -1.
	 */
	private int m_mybuyid;
	private boolean m_ismine;
	private String m_banner_pic_url;

	// 内部分享数据
	private String m_share_url;		//分享地址
	private String m_share_title;		//分享标题
	private String m_share_content;	//分享内容
	private String m_share_imgurl;	//分享图片
	/**
	 * Message.what codes that PlatListener uses to pass the share outcome to handleMessage.
	 */
	private static final int SHARE_CALLBACK_MSG_CANCEL = 17;
	private static final int SHARE_CALLBACK_MSG_COMPLETE = 18;
	private static final int SHARE_CALLBACK_MSG_ERROR = 19;

	@Override
	public void prev(Bundle savedInstanceState) {
		// Sets up the share SDK before any share UI can be built, and asks the base class to
		// refresh the UI on resume. A missing extra leaves the id at 0, which post rejects.
		super.prev(savedInstanceState);
		/* 在使用SDK各组件之前初始化context信息 */
		ShareSDK.initSDK(this);
		/* 恢复页面时刷新UI */
		setRefreshUiOnResume(true);
		
		m_weike_id = this.getIntent().getLongExtra("weike_id", 0);
		m_notiid = this.getIntent().getIntExtra("notiid", 0);

		logger.info("m_weike_id=" + m_weike_id + ", m_notiid" + m_notiid);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_wei_class_res;
	}

	@Override
	public void find() {
		_titlebar_ = (TitleBar) getView(R.id.title_bar);
		m_tabs = getView(R.id.v_tabs);
		m_v_tab_desc = getView(R.id.v_desc);
		m_v_tab_chapter = getView(R.id.v_chapter);
		m_v_tab_comment = getView(R.id.v_comment);
		m_v_tab_cached = getView(R.id.v_cached);

		m_tv_tab_desc = (TextView) getView(R.id.tv_desc);
		m_iv_tab_desc_line = (ImageView) getView(R.id.iv_desc_line);
		m_tv_tab_chapter = (TextView) getView(R.id.tv_chapter);
		m_iv_tab_chapter_line = (ImageView) getView(R.id.iv_chapter_line);
		m_tv_tab_comment = (TextView) getView(R.id.tv_comment);
		m_iv_tab_comment_line = (ImageView) getView(R.id.iv_comment_line);
		m_tv_tab_cached = (TextView) getView(R.id.tv_cached);
		m_iv_tab_cached_line = (ImageView) getView(R.id.iv_cached_line);

		m_v_bottom_pay = getView(R.id.v_bottom_pay);
		m_tv_price_tip = (TextView) getView(R.id.tv_price_tip);
		m_tv_price = (TextView) getView(R.id.tv_price);
		m_tv_order = (TextView) getView(R.id.btn_order);

		m_ll_suspend = getView(R.id.ll_suspend);
		m_btn_questions=(ImageView) getView(R.id.btn_questions);
		m_btn_scores=(ImageView) getView(R.id.btn_scores);
		m_header=getView(R.id.v_header);
		m_iv_picture=(ImageView) getView(R.id.iv_picture);

		m_scrollableLayout=(ScrollableLayout) getView(R.id.scrollable_layout);
		// The tab strip is the handle for dragging the scrollable layout.
		m_scrollableLayout.setDraggableView(m_tabs);

		m_view_pager = (ViewPager) findViewById(R.id.view_pager);
        // 缓存当前页两侧的页面
        final int DEFAULT_OFFSCREEN_PAGES = 3;
        // With four pages, a limit of 3 on each side keeps every fragment alive, so switching tabs
        // does not rebuild any of them.
        m_view_pager.setOffscreenPageLimit(DEFAULT_OFFSCREEN_PAGES);
	}

	@Override
	public void bind() {
		_titlebar_.setBtnLeftOnclickListener(clickListener);
		m_tv_order.setOnClickListener(clickListener);
		m_v_tab_desc.setOnClickListener(clickListener);
		m_v_tab_chapter.setOnClickListener(clickListener);
		m_v_tab_comment.setOnClickListener(clickListener);
		m_v_tab_cached.setOnClickListener(clickListener);
		m_btn_scores.setOnClickListener(clickListener);
		m_btn_questions.setOnClickListener(clickListener);
		m_btn_scores.setOnClickListener(clickListener);
		m_btn_questions.setOnClickListener(clickListener);
		
		
		// The outer layout asks the current page whether its own content can still scroll in this
		// direction. This decides whether a drag scrolls the header away or the page contents.
		m_scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate(){
			@Override
			public boolean canScrollVertically(int direction) {
				return m_viewpage_adapter.canScrollVertically(m_view_pager.getCurrentItem(), direction);
			}			
		}); 

		// When a fling reaches the end of the outer scroll, the leftover distance and duration go
		// to the current page's fragment.
		m_scrollableLayout.setOnFlingOverListener(new OnFlingOverListener() {
			 @Override
			 public void onFlingOver(int y, long duration) {
			 	m_viewpage_adapter.getItem(m_view_pager.getCurrentItem()).onFlingOver(y, duration);
			}
		});
		
		m_scrollableLayout.setOnScrollChangedListener(new OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int y, int oldY, int maxY) {
            // The tabs stay in place until the header has fully scrolled away, then follow the
            // extra scroll so they stay pinned. With maxY 300 and y 350 the tabs move 50 down. The
            // header moves at half speed (int division, y 301 gives 150) for a parallax effect.
            float tabsTranslationY = y < maxY ? 0 : (float) (y - maxY);
			m_tabs.setTranslationY(tabsTranslationY);
			m_header.setTranslationY(y/2);
			}
		});

		// A swipe to another page goes through proc_chg_tab, so swipes and tab clicks update the
		// UI the same way.
		m_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				//返回一页滑动的百分比，position表示第几页，positionOffset表示滑动的百分比，positionOffsetPixels表示在屏幕中滑动的像素值。
			}

			@Override
			public void onPageSelected(int position) {
				//滑动完毕后的页数，即选择的页数。
				proc_chg_tab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				//手指滚动状态的改变，有3个值0，1，2，其中1表示正在滚动，2表示滚动完毕了，0表示什么都没做。
			}
		});
	}

	@Override
	public void rend() {
		_titlebar_.setTitleText(R.string.wei_class_title);
		_titlebar_.setBtnLeftImage(R.mipmap.icon_titlebar_back);


		// The adapter must exist before the first scroll callback, because both scroll delegates
		// call it.
		m_viewpage_adapter = new ViewPagerAdapter(getSupportFragmentManager(), getResources(), getFragments());
		m_view_pager.setAdapter(m_viewpage_adapter);

		// When opened from a push notification, this removes the notification, marks its stored
		// message as read and posts an event to update the unread dot.
		if(m_notiid > 0) {
  			mapp.notifierCancel(m_notiid);
  			mapp.DbSave(PushMsg.class, "readed = 1", "notiid = " + m_notiid);
			postEvent(new UIHotDotEvent(true));			
		}
	}

	@Override
	public void post() { 
		// A valid id starts the details fetch; a zero or negative id only shows a toast, and the
		// page stays empty.
		if(m_weike_id > 0) {
			execute_resource_item(m_weike_id);
		} else {
			toast("不是合法的课程资源");
		}
	}

	@Override
	public void _destroy() {
		super._destroy();
		// Cancels any pending fetch so its render does not run against a destroyed activity.
		destroy_resource_item();
	}

	@Override
	public void cancel_loaddata() {
		super.cancel_loaddata();
		// Loading cancelled through the base class also stops the details task.
		destroy_resource_item();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		switch (requestCode) {
			// 支付返回
			case 21:
				// Request 21 is the payment screen started by the order button. Result 65 is
				// treated as paid: the bar is hidden, and -1 makes the purchase rule (mybuyid ==
				// 0) false from then on. The chapter fragment gets the updated resource. m_res is
				// set here because the order button only starts payment when it is non-null.
				if(resultCode == 65){
					m_v_bottom_pay.setVisibility(View.GONE);
					m_mybuyid = -1;
					m_res.setMybuyid(-1);
					m_chapter_frag.setM_res(m_res);
				}
				break;
			default:
				break;
		}
	}

	// 输出分页的fragment
	// 1、简介
	// 2、目录列表
	// 3、评论
	// 4、缓存资源
	private List<ChatBaseFragment> getFragments() {
		// Fragments already registered in the fragment manager under these tags are reused. Only
		// missing ones are created, and only the new ones get the course id.
		m_desc_frag = (WeiDescFragment) m_frag_manager.findFragmentByTag("tag.WeiDescFragment");
		if (m_desc_frag == null) {
			m_desc_frag = WeiDescFragment.newInstance(0);
		}

		m_chapter_frag = (WeiChapterFragment) m_frag_manager.findFragmentByTag("tag.WeiChapterFragment");
		if (m_chapter_frag == null) {
			m_chapter_frag = WeiChapterFragment.newInstance(new ArrayList<>());
			m_chapter_frag.setM_weike_id(m_weike_id);
		}

		m_comment_frag = (WeiCommentFragment)m_frag_manager.findFragmentByTag("tag.WeiCommentFragment");
		if(m_comment_frag == null){
			m_comment_frag = WeiCommentFragment.newInstance();
			m_comment_frag.setResid(m_weike_id);
		}

		m_cached_fragment = (WeiCachedFragment)m_frag_manager.findFragmentByTag("TAG.WeiCachedFragment");
		if(m_cached_fragment == null){
			m_cached_fragment = WeiCachedFragment.newInstance();
			m_cached_fragment.setResid(m_weike_id);
		}

		// This order fixes the page positions: 0 description, 1 chapters, 2 comments, 3 cache.
		Collections.addAll(m_frag_list, m_desc_frag, m_chapter_frag, m_comment_frag, m_cached_fragment);

		return m_frag_list;
	}

	/**
	 * Receives share SDK callbacks and forwards each outcome as a message through UIHandler to
	 * handleMessage, which shows the toast on the UI thread.
	 */
	private class PlatListener implements PlatformActionListener, Handler.Callback {
		@Override
		public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap){
			Message message = new Message();
			message.what = SHARE_CALLBACK_MSG_COMPLETE;
			message.obj = platform;

			/* 发送消息，通知UI线程 */
			UIHandler.sendMessage(message, this);
		}

		@Override
		public void onError(Platform platform, int i, Throwable throwable){
			logger.error(throwable.getMessage());
			Message message = new Message();
			message.what = SHARE_CALLBACK_MSG_ERROR;
			message.obj = platform;

			/* 发送消息，通知UI线程 */
			UIHandler.sendMessage(message, this);
		}

		@Override
		public void onCancel(Platform platform, int i){
			Message message = new Message();
			message.what = SHARE_CALLBACK_MSG_CANCEL;
			message.obj = platform;

			/* 发送消息，通知UI线程 */
			UIHandler.sendMessage(message, this);
		}

		/**
		 * 处理分享结果
		 */
		@Override
		public boolean handleMessage(Message msg){
			// Each outcome code maps to a toast. Returning true marks the message as handled.
			switch(msg.what){
				case SHARE_CALLBACK_MSG_CANCEL:
					toast("用户取消");
					break;
				case SHARE_CALLBACK_MSG_COMPLETE:
					toast("分享成功");
					break;
				case SHARE_CALLBACK_MSG_ERROR:
					toast("分享失败");
					break;
				default:
					break;
			}
			return true;
		}
	}
	
	// 内部分享接口
	private void proc_share(){
		// Fills any empty share field with a default before showing the share panel. The content
		// falls back to the title. The image follows the URL's scheme, so an https share URL gets
		// an https logo.
		if(StringUtils.IsEmpty(m_share_title)) {
			m_share_title = "幼师宝典";
		}

		if(StringUtils.IsEmpty(m_share_content)) {
			m_share_content = m_share_title;
		}

		if(StringUtils.IsEmpty(m_share_url)) {
			m_share_url = "http://www.kids-app.example";
		}

		if(StringUtils.IsEmpty(m_share_imgurl)) {
			m_share_imgurl = m_share_url.startsWith("https://") ? "https://www.kids-app.example/img/logo.png" : "http://www.kids-app.example/img/logo.png";
		}
		
		ShareSDKUtils.showShare(new PlatListener(), _context_, m_share_title, m_share_content, m_share_imgurl, m_share_url);
	}

	/**
	 * Highlights the chosen tab label and underline and dims the other three, records the position
	 * and moves the pager there. Position-specific extras: the floating question/score bar
	 * (m_ll_suspend) is shown only on the chapters tab. An unknown position leaves the views
	 * unchanged but still moves the pager to the stored position.
	 */
	private void proc_chg_tab(int tabpos){
		switch(tabpos) {
			case 0:
				m_tv_tab_desc.setTextColor(ContextCompat.getColor(this, R.color.discover_class_bg_color1));
				m_iv_tab_desc_line.setVisibility(View.VISIBLE);
				m_tv_tab_chapter.setTextColor(ContextCompat.getColor(this,R.color.discover_class_txt_color3));
				m_iv_tab_chapter_line.setVisibility(View.INVISIBLE);
				m_tv_tab_comment.setTextColor(ContextCompat.getColor(this,R.color.discover_class_txt_color3));
				m_iv_tab_comment_line.setVisibility(View.INVISIBLE);
				m_tv_tab_cached.setTextColor(ContextCompat.getColor(this,R.color.discover_class_txt_color3));
				m_iv_tab_cached_line.setVisibility(View.INVISIBLE);
				m_current_tab_pos=0;
				//判断是否已经登陆
				if(!mapp.isCommonLogin() && !mapp.isThirdLogin()) {				
					// The purchase bar shows only for a charged course (flag > 0) that is not
					// bought (buyid 0), not owned, and has a credit or cash price. For example,
					// flag 2, buyid 0, rmbprice 990 shows it; buyid -1 after payment hides it.
					m_v_bottom_pay.setVisibility((m_chargeflag > 0 && m_mybuyid == 0 && !m_ismine && (m_creditprice > 0 || m_rmbprice > 0)) ? View.VISIBLE : View.GONE);
				} else {
					m_v_bottom_pay.setVisibility((m_chargeflag > 0 && m_mybuyid == 0 && !m_ismine && (m_creditprice > 0 || m_rmbprice > 0)) ? View.VISIBLE : View.GONE);
				}
				m_ll_suspend.setVisibility(View.GONE);
				break;
			case 1:
				m_tv_tab_chapter.setTextColor(ContextCompat.getColor(this,R.color.discover_class_bg_color1));
				m_iv_tab_chapter_line.setVisibility(View.VISIBLE);
				m_tv_tab_desc.setTextColor(ContextCompat.getColor(this,R.color.discover_class_txt_color3));
				m_iv_tab_desc_line.setVisibility(View.INVISIBLE);
				m_tv_tab_comment.setTextColor(ContextCompat.getColor(this,R.color.discover_class_txt_color3));
				m_iv_tab_comment_line.setVisibility(View.INVISIBLE);
				m_tv_tab_cached.setTextColor(ContextCompat.getColor(this,R.color.discover_class_txt_color3));
				m_iv_tab_cached_line.setVisibility(View.INVISIBLE);
				m_current_tab_pos=1;
				if(!mapp.isCommonLogin() && !mapp.isThirdLogin()) {				
					m_v_bottom_pay.setVisibility((m_chargeflag > 0 && m_mybuyid == 0 && !m_ismine && (m_creditprice > 0 || m_rmbprice > 0)) ? View.VISIBLE : View.GONE);
				} else {
					m_v_bottom_pay.setVisibility((m_chargeflag > 0 && m_mybuyid == 0 && !m_ismine && (m_creditprice > 0 || m_rmbprice > 0)) ? View.VISIBLE : View.GONE);
				}
				m_ll_suspend.setVisibility(View.VISIBLE);
				break;
			case 2:
				m_tv_tab_comment.setTextColor(ContextCompat.getColor(this,R.color.discover_class_bg_color1));
				m_iv_tab_comment_line.setVisibility(View.VISIBLE);
				m_tv_tab_desc.setTextColor(ContextCompat.getColor(this,R.color.discover_class_txt_color3));
				m_iv_tab_desc_line.setVisibility(View.INVISIBLE);
				m_tv_tab_chapter.setTextColor(ContextCompat.getColor(this,R.color.discover_class_txt_color3));
				m_iv_tab_chapter_line.setVisibility(View.INVISIBLE);
				m_tv_tab_cached.setTextColor(ContextCompat.getColor(this,R.color.discover_class_txt_color3));
				m_iv_tab_cached_line.setVisibility(View.INVISIBLE);
				m_current_tab_pos=2;
				if(!mapp.isCommonLogin() && !mapp.isThirdLogin()) {				
					m_v_bottom_pay.setVisibility((m_chargeflag > 0 && m_mybuyid == 0 && !m_ismine && (m_creditprice > 0 || m_rmbprice > 0)) ? View.VISIBLE : View.GONE);
				} else {
					m_v_bottom_pay.setVisibility((m_chargeflag > 0 && m_mybuyid == 0 && !m_ismine && (m_creditprice > 0 || m_rmbprice > 0)) ? View.VISIBLE : View.GONE);
				}
				m_ll_suspend.setVisibility(View.GONE);
				break;
			case 3:
				m_tv_tab_cached.setTextColor(ContextCompat.getColor(this,R.color.discover_class_bg_color1));
				m_iv_tab_cached_line.setVisibility(View.VISIBLE);
				m_tv_tab_comment.setTextColor(ContextCompat.getColor(this,R.color.discover_class_txt_color3));
				m_iv_tab_comment_line.setVisibility(View.INVISIBLE);
				m_tv_tab_desc.setTextColor(ContextCompat.getColor(this,R.color.discover_class_txt_color3));
				m_iv_tab_desc_line.setVisibility(View.INVISIBLE);
				m_tv_tab_chapter.setTextColor(ContextCompat.getColor(this,R.color.discover_class_txt_color3));
				m_iv_tab_chapter_line.setVisibility(View.INVISIBLE);
				m_ll_suspend.setVisibility(View.GONE);
				m_current_tab_pos=3;
				if(!mapp.isCommonLogin() && !mapp.isThirdLogin()) {				
					m_v_bottom_pay.setVisibility((m_chargeflag > 0 && m_mybuyid == 0 && !m_ismine && (m_creditprice > 0 || m_rmbprice > 0)) ? View.VISIBLE : View.GONE);
				} else {
					m_v_bottom_pay.setVisibility((m_chargeflag > 0 && m_mybuyid == 0 && !m_ismine && (m_creditprice > 0 || m_rmbprice > 0)) ? View.VISIBLE : View.GONE);
				}
				break;
			default:
				break;
		}

		// Called from onPageSelected as well as from clicks. Setting the page that is already
		// current does not select it again, so this does not loop.
		m_view_pager.setCurrentItem(m_current_tab_pos);
	}

	/**
	 * Every button action on this screen. Order, questions and scores first send users who are not
	 * logged in to the login flow.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			switch (v.getId()){
				case R.id.btn_order:
					//判断用户是否已经登陆					
					if(!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
						UserLogonShow();
					} else {
						if(m_res != null) {
							Intent intent = new Intent(_container_, CPaymentActivity.class);
							intent.putExtra("chargeflag", m_chargeflag); //收费标志
							intent.putExtra("creditprice", m_creditprice); //积分价格
							intent.putExtra("rmbprice", m_rmbprice); //人民币价格

							intent.putExtra("buyid", m_mybuyid); //购买ID，0未购买
							intent.putExtra("resid", Long.valueOf(m_res.getResid()));
							// The payment screen receives the course's price, purchase state and
							// display data, with resource type 6.
							intent.putExtra("restype", 6);
							intent.putExtra("title", m_res.getTitle());
							intent.putExtra("author", m_res.getAuthorname());
							intent.putExtra("brief", m_res.getGoodsbrief());
							intent.putExtra("image", m_res.getIconfile());
							intent.putExtra("approval", m_res.isWaitapproval());

							// Request code 21 links this launch to the paid branch of
							// onActivityResult.
							WeiClassResActivity.this.startActivityForResult(intent, 21);
						}
					}
					break;
				case R.id.v_desc:
					proc_chg_tab(0);
					break;
				case R.id.v_chapter:
					proc_chg_tab(1);
					break;
				case R.id.v_comment:
					proc_chg_tab(2);
					break;
				case R.id.v_cached:
					proc_chg_tab(3);
					break;
				//提问
				case R.id.btn_questions:
					if(!mapp.isCommonLogin() && !mapp.isThirdLogin()) {				
						UserLogonShow();
					} else {
						if(m_res != null){
							int chargeflag = m_res.getChargeflag();
							int creditprice = m_res.getCreditprice();
							int rmbprice = m_res.getRmbprice();
							int mybuyid = m_res.getMybuyid();
							boolean ismine = m_res.ismine();
							// The same paid-and-not-bought rule as the purchase bar, read from
							// m_res. If it matches, a toast blocks the question screen. With m_res
							// still null the screen opens without this check.
							if(chargeflag > 0 && mybuyid == 0 && !ismine && (creditprice > 0 || rmbprice > 0)) {
								toast("该课程为付费资源，请先支付购买");
								break;
							}
						}

						Intent intent = new Intent(_container_, WeiKesAskActivity.class);
						intent.putExtra("res_id", m_weike_id);
						startActivity(intent);
					}
					break;
				case R.id.title_left_btn:
					proc_back();
					break;
				//分享
				case R.id.title_right_btn:
					proc_share();
					break;
				//得分
				case R.id.btn_scores:
					if(!mapp.isCommonLogin() && !mapp.isThirdLogin()) {				
						UserLogonShow();
					} else {
						if(m_res != null) {
							int chargeflag = m_res.getChargeflag();
							int creditprice = m_res.getCreditprice();
							int rmbprice = m_res.getRmbprice();
							int mybuyid = m_res.getMybuyid();
							boolean ismine = m_res.ismine();
							if(chargeflag > 0 && mybuyid == 0 && !ismine && (creditprice > 0 || rmbprice > 0)) {
								toast("该课程为付费资源，请先支付购买");
								break;
							}

							logger.info("[Mybuytype]:" + m_res.getMybuytype());

							// Purchase type 2 opens the team view with the resid and admin flag.
							// Any other type opens the learning-result URL in the viewer with code
							// 12, and only if the course info is present.
							if(m_res.getMybuytype() == 2){
								Intent intent = new Intent(_context_, WeiKesUserTeamActivity.class);
								intent.putExtra("resid", (long)m_res.getResid());
								intent.putExtra("master", m_res.isAdminUserOfCompany());
								startActivity(intent);
							} else if(m_res.getWeikeinfo() != null) {
								ViewerShow(m_res.getWeikeinfo().getLearnresulturl(), 12);
							}
						}
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void showReply(boolean isshow, String nickname){
	}

	/**
	 * Fragments call this through WeiKeListener to reload the course. It uses the same id check as
	 * post.
	 */
	@Override
	public void refreshWeiKe(){
		if(m_weike_id > 0) {
			execute_resource_item(m_weike_id);
		} else {
			toast("不是合法的课程资源");
		}
	}
	
	// 内部后退接口
	private void proc_back(){
		// On the description tab, Back first steps back inside the description fragment while it
		// can. On any other tab, or when it can't, the activity finishes.
		if(m_current_tab_pos == 0 && m_desc_frag != null && m_desc_frag.cangoback()) {
			m_desc_frag.goback();
		}else{
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event){
		switch(keycode){
			// The hardware Back key is consumed here and uses the same path as the title bar's
			// back button.
			case KeyEvent.KEYCODE_BACK:
				proc_back();
				return true;
			default:
				return super.onKeyDown(keycode, event);
		}
	}

	protected void execute_resource_item(long resid){
		// Starts a new connector task for resid and keeps a reference to it. The listener below
		// runs the preload, loading and render steps.
		task_resource_item = new ProviderConnector<ResourceItemResult>(_context_, lstn_resource_item).execute(resid);
	}

	protected void destroy_resource_item(){
		if(task_resource_item != null){
			// cancel(true) also interrupts the worker thread if the request is running.
			task_resource_item.cancel(true);
		}
	}

	private Listener<ResourceItemResult> lstn_resource_item = new Listener<ResourceItemResult>(){

		private long resid;

		@Override
		public void preload(Object... params) throws ZuvException{
			// Exactly one argument, a Long course id, is accepted. Anything else fails with code
			// 16 before any network call. A non-Long argument would fail the cast.
			if(params == null || params.length != 1){
				throw new ZuvException("参数错误.", 16);
			}
			resid = ((Long) params[0]).longValue();
		}

		@Override
		public ResourceItemResult loading() throws ZuvException{
			String _url = mapp.getAuthURL("/pskb/docs/details");
	
			// A TreeMap keeps the query parameters in sorted key order.
			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("resid", resid);
	
			ProviderCaller<ResourceItemResult> caller = mapp.getCaller();
			return caller.get(_url, _params, ResourceItemResult.class);
			
		}

		@Override
		public void render(ResourceItemResult result){
			loading_hide();
			// A null result does nothing after hiding the loader. A failure shows the server's
			// description. A success without data shows a no-data message. Only a full success
			// changes state.
			if(result != null){
				if(!result.isSuccess()){
					message(result.getDescription());
				}else if(result.getData()==null){
					message("暂无数据");
				}else{
					m_res = result.getData();
					// The fragments get the loaded resource before any UI is drawn from it. The
					// comment fragment takes the resid from the server response.
					m_chapter_frag.setM_res(m_res);
					m_comment_frag.setResid(m_res.getResid());
					m_comment_frag.setM_res(m_res);
					String title = StringUtils.NotEmpty(m_res.getTitle()) ? m_res.getTitle() : getString(R.string.wei_class_title);
					_titlebar_.setTitleText(title);
					// The share button appears only when the course info has a share URL.
					// Otherwise it stays hidden and proc_share keeps its defaults. An empty icon
					// leaves the image empty, so proc_share falls back to the logo.
					if(m_res.getWeikeinfo() != null && StringUtils.NotEmpty(m_res.getWeikeinfo().getShareurl())) {
						m_share_title = title;
						m_share_url = m_res.getWeikeinfo().getShareurl();
						m_share_imgurl = StringUtils.NotEmpty(m_res.getIconfile()) ? mapp.getImageURL(m_res.getIconfile(), 1) : "";
						m_share_content = m_res.getContent();
						_titlebar_.setBtnRightImage(R.mipmap.icon_share_white);
						_titlebar_.setVisibility(View.VISIBLE, StringUtils.NotEmpty(m_share_url) ? View.VISIBLE : View.GONE);
						_titlebar_.setBtnRightOnclickListener(clickListener);
					}
										
					m_banner_pic_url=m_res.getIconfile();
					Glide.with((Context) _context_).load(mapp.getImageURL(m_banner_pic_url,1)).placeholder(R.mipmap.icon_res_default).error(R.mipmap.icon_res_default).into(m_iv_picture);

					// The description page loads only when the course has a brief document id
					// greater than 0.
					if(m_desc_frag != null && m_res.getBriefdocid() > 0) {
						m_desc_frag.loadRes(m_res.getBriefdocid());
					}

					Resource.WeiKeDataInfo weiKeDataInfo = m_res.getWeikeinfo();
					logger.info("weiKeDataInfo=" + weiKeDataInfo);
					// The fragment's addAll replaces the chapters it holds, so a refresh shows
					// each segment once.
					if(null != weiKeDataInfo && null != weiKeDataInfo.getSegs() && weiKeDataInfo.getSegs().size() != 0) {
						m_chapter_frag.addAll(weiKeDataInfo.getSegs());
						m_chapter_frag.refreshUI();
					}
					
					m_chargeflag = m_res.getChargeflag();
					m_creditprice = m_res.getCreditprice();
					m_rmbprice = m_res.getRmbprice();
					m_mybuyid = m_res.getMybuyid();
					m_ismine = m_res.ismine();
					
					logger.info("m_chargeflag=" + m_chargeflag + ", m_creditprice="+m_creditprice +
							", m_rmbprice=" + m_rmbprice + ", m_mybuyid=" + m_mybuyid + ", m_ismine=" + m_ismine);
					
					// Bit 1 of the charge flag means a credit price, bit 2 a cash price. Bit 1
					// wins when both are set. The cash price is stored in hundredths, so rmbprice
					// 1999 shows as "19.99 元". If neither bit is set, the price labels keep their
					// layout text.
					if((m_chargeflag & 1) == 1) {
						m_tv_price_tip.setText(getString(R.string.wei_class_pay_tip2));
						m_tv_price.setText(String.format("%d 积分", m_creditprice));
					} else if((m_chargeflag & 2) == 2) {
						m_tv_price_tip.setText(getString(R.string.wei_class_pay_tip1));
						m_tv_price.setText(String.format("%.2f 元", (float)(m_rmbprice)/100));
					}
					
					// Re-applying the current tab recomputes the purchase bar from the prices just
					// loaded, because it was drawn earlier with the default zero values.
					logger.info("m_current_tab_pos=" + m_current_tab_pos);	
					//刷新视图
					proc_chg_tab(m_current_tab_pos);
				}
			}
		}

		@Override
		public void error(int status, String message){
			// Fetch errors show the status code and message together in one toast.
			toast(status + ":" + message);
		}
	};

}
