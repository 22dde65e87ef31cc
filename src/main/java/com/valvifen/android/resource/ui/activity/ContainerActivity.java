/*
 * Hosts a bottom tab bar that swaps three fragments (resource, favorite, profile) in one
 * container, and drives the login chain over EventBus. find must run before bind and rend, since
 * both use the views it stores; prev registers with EventBus and destroy unregisters. rend opens
 * the tab given by the pagePostion extra, and post calls procNext, which starts the chain when the
 * token is not valid. In that chain each response with code 1 posts the next request: update
 * dispatch, then anonymous logon or authorize, then logon. A static flag and handler make back
 * exit only on a second press within 2000 ms.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.ui.ViewStack;

import com.easemob.util.NetUtils;
import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.event.EnventUserAnonymouslogonReq;
import com.valvifen.android.common.event.EnventUserAnonymouslogonRes;
import com.valvifen.android.common.event.EventIMConnection;
import com.valvifen.android.common.event.EventLoginHuanXinRes;
import com.valvifen.android.common.event.EventNotifyUI;
import com.valvifen.android.common.event.EventSelectedUnreadMessageReq;
import com.valvifen.android.common.event.EventSelectedUnreadMessageRes;
import com.valvifen.android.common.event.EventUpdateDispatchReq;
import com.valvifen.android.common.event.EventUpdateDispatchRes;
import com.valvifen.android.common.event.EventUserAuthorizeReq;
import com.valvifen.android.common.event.EventUserAuthorizeRes;
import com.valvifen.android.common.event.EventUserLogonReq;
import com.valvifen.android.common.event.EventUserLogonRes;
import com.valvifen.android.common.persist.User;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.event.EventNotifyProfile;
import com.valvifen.android.resource.event.EventReplaceFragReq;
import com.valvifen.android.resource.ui.fragment.FragmentFavorite;
import com.valvifen.android.resource.ui.fragment.FragmentProfile;
import com.valvifen.android.resource.ui.fragment.FragmentResource;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resource Index Activity
 */
public class ContainerActivity extends UViewRenderFragmentActivity implements IConfig{
	
	private static final Logger logger = LoggerFactory.getLogger(ContainerActivity.class);
	
	//是否点击二次退出
    static boolean isExit = false;
    /**
     * Static, so the back-press state is shared by every instance; any message clears isExit, and
     * onKeyDown sends one 2000 ms after the first press, which bounds the window for the second.
     */
    static Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };
	//底部菜单按钮  resource & favorite & discover & profile
	private View tab_btn_resource;
	private View tab_btn_favorite;
	private View tab_btn_discover;
	private View tab_btn_profile;
	//收藏提示
	private ImageView iv_fav_tip;
	//标题的tip
	private ImageView img_tab_tip;
	//底部子Fragment
	private FragmentResource frag_resource;
	private FragmentProfile  frag_profile;
	private FragmentFavorite frag_favorite;
	//收藏Listener
	private FragmentFavorite.FavoriteListener m_favoriteListener = new FragmentFavorite.FavoriteListener() {
		// Clears the application's first-open flag, then shows the tip overlay, which stays
		// visible until a tap on it reaches the click listener and hides it.
		@Override
		public void showFavTip() {
			//关闭显示
			m_application.setFirstOpenFav(false);
			//显示收藏提示信息
			iv_fav_tip.setVisibility(View.VISIBLE);
		}
	};
	
	private MyKidApplication m_application;
	private User m_user;
	//是否需要替换fragment
	private boolean isReplace = false;
	
	/**
	 * One listener for every tab view, dispatched by id. isReplace is only ever set to false in
	 * this class, so tab clicks hide and re-show existing fragments rather than rebuild them.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_fav_tip:
					//click fav tip
					iv_fav_tip.setVisibility(View.GONE);
					break;
				case R.id.id_tab_bottom_resource:
					//click resource
					setTabSelection(0,isReplace);
					break;
				case R.id.id_tab_bottom_favorite:
					//click favorite
					setTabSelection(1,isReplace);
					break;
				// Profile is index 3, matching case 3 in setTabSelection.
				case R.id.id_tab_bottom_profile:
					//click profile
					setTabSelection(3,isReplace);
					break;
				default:
					break;
			}
		}
	};

	
	
	@Override
	public void prev(Bundle savedInstanceState) {
		logger.info("prev");
		// Window features must be requested before setContentView adds content, or Android throws,
		// so this order cannot change.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.activity_container);
		//获取当前的application
		this.m_application = (MyKidApplication) getApplication();
		// Read only here, so procNext sees the user stored when prev ran; a null user means the
		// anonymous path.
		this.m_user = m_application.getUser_2();
		ViewStack.instance().pushActivity(this);
		//register
		EventBus.getDefault().register(this);
	}
	
	/**
	 * Balances the register in prev; without it EventBus keeps a reference to this activity and
	 * keeps calling its handlers after it is gone.
	 */
	@Override
	public void destroy() {
		logger.info("destroy");
		//un register
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * 事件描述：出错后重新加载列表
	 */
	public void onEventMainThread(EventReplaceFragReq req) {
		//force replace avoid load error
		setTabSelection(0, true);
	}
	
	/**
	 * IM连接事件监听
	 */
	public void onEventMainThread(EventIMConnection event) {
		//error code
		int errorCode = event.getError();
		//-1023, -1014 and 1 skip the network check
		if(errorCode != -1023 && errorCode != -1014 && errorCode != 1){
			NetUtils.hasNetwork(this);
		}
	}
	
	/**
	 * Only logs the result code and message; no state here depends on it.
	 */
	public void onEventMainThread(EventLoginHuanXinRes res){
		//登陆结果
		int resultCode = res.getResultCode();
		String resMsg  = res.getResultMess();
		logger.info("res:"+resultCode+","+resMsg);
	}

	/**
	 * The views found here are used by bind and by setTabSelection through rend, so this must run
	 * first; an id missing from the layout leaves a field null and those later calls throw.
	 */
	@Override
	public void find() {
		//find tab icon
		this.tab_btn_resource = findViewById(R.id.id_tab_bottom_resource);
		this.tab_btn_favorite = findViewById(R.id.id_tab_bottom_favorite);
		this.tab_btn_discover = findViewById(R.id.id_tab_bottom_discover);
		this.tab_btn_profile  = findViewById(R.id.id_tab_bottom_profile);
		this.img_tab_tip = (ImageView) findViewById(R.id.img_tab_tip);
		this.iv_fav_tip = (ImageView) findViewById(R.id.iv_fav_tip);
	}

	@Override
	public void bind() {
		//bind click event
		tab_btn_resource.setOnClickListener(this.listener);
		tab_btn_favorite.setOnClickListener(this.listener);
		tab_btn_discover.setOnClickListener(this.listener);
		tab_btn_profile.setOnClickListener(this.listener);
		iv_fav_tip.setOnClickListener(this.listener);
		
	}

	/**
	 * Opens the tab from the pagePostion extra, defaulting to 0 (resource), then asks for the
	 * unread state, whose response sets img_tab_tip.
	 */
	@Override
	public void rend() {
		//get page position
		int pagePostion = getIntent().getIntExtra("pagePostion", 0);
		//set selected
		setTabSelection(pagePostion,isReplace);
		//小红点
		EventBus.getDefault().post(new EventSelectedUnreadMessageReq());
	}

	@Override
	public void post() {
		//下一步操作
		procNext();
	}

	/**
	 * Page start uses the simple class name, which must match the name given to onPageEnd in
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
	 * 根据传入的index参数来设置选中的tab页  
	 * @params boolean replace
	 */
	private void setTabSelection(int index,boolean replace){
		//重置按钮
		this.resetBtn();
		//开启一个Fragment事务
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		//Hide the all fragment
		if(replace){
			//replace true
			if(frag_resource != null){
				//replace one
				trans.remove(frag_resource);
				// Removing and nulling each fragment makes the switch below build a fresh one; for
				// example setTabSelection(0, true), sent on EventReplaceFragReq, drops all three
				// and adds a new FragmentResource.
				frag_resource = null;
			}
			if(frag_favorite != null){
				trans.remove(frag_favorite);
				frag_favorite = null;
			}
			if(frag_profile != null){
				trans.remove(frag_profile);
				frag_profile = null;
			}
		}else{
			// Otherwise each existing fragment is hidden, so only the one shown below stays
			// visible.
			hideFragments(trans);
		}
		// Cleared after use so a forced replace applies to this call only.
		isReplace = false;
		// Index 0 is resource, 1 favorite, 3 profile; any other value falls to default, so the
		// buttons are reset and no fragment is left visible.
		switch(index){
			case 0:
				//set image
				((ImageButton) tab_btn_resource.findViewById(R.id.btn_tab_bottom_resource)).setImageResource(R.drawable.ic_tab_resource_pressed);
				//set text color
				((TextView) tab_btn_resource.findViewById(R.id.label_tv_resource_title)).setTextColor(getResources().getColor(R.color.tab_nav_bar_title_pressed));
				//set bg
				tab_btn_resource.setBackgroundResource(R.drawable.bg_tab_nav_bar_pressed);
				//load frag
				if(frag_resource == null){
					// Created lazily on first selection; later selections show the same instance,
					// keeping its state.
					frag_resource = new FragmentResource();
					//add fragment
					trans.add(R.id.id_content, frag_resource);
				}else{
					//show class
					trans.show(frag_resource);
				}
				break;
			case 1:
				//set image
				((ImageButton) tab_btn_favorite.findViewById(R.id.btn_tab_bottom_favorite)).setImageResource(R.drawable.ic_tab_favorite_pressed);
				//set color
				((TextView) tab_btn_favorite.findViewById(R.id.label_tv_favorite_title)).setTextColor(getResources().getColor(R.color.tab_nav_bar_title_pressed));
				//set bg
				tab_btn_favorite.setBackgroundResource(R.drawable.bg_tab_nav_bar_pressed);
				//load frag
				if(frag_favorite == null){
					// Receives m_favoriteListener so it can call showFavTip on this activity.
					frag_favorite = new FragmentFavorite(m_favoriteListener);
					//add fragment
					trans.add(R.id.id_content, frag_favorite);
				}else{
					//show class
					trans.show(frag_favorite);	
				}
				// A one-shot Timer posts EventNotifyUI after 1000 ms from its own background
				// thread; a new Timer is created on every selection of this tab.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						EventBus.getDefault().post(new EventNotifyUI(""));
					}
				}, 1000);
				break;
			
			case 3:
				//set image
				((ImageButton) tab_btn_profile.findViewById(R.id.btn_tab_bottom_profile)).setImageResource(R.drawable.ic_tab_profile_pressed);
				//set color
				((TextView) tab_btn_profile.findViewById(R.id.label_tv_profile_title)).setTextColor(getResources().getColor(R.color.tab_nav_bar_title_pressed));
				//set bg
				tab_btn_profile.setBackgroundResource(R.drawable.bg_tab_nav_bar_pressed);
				if(frag_profile == null){
					frag_profile = new FragmentProfile();
					//add fragment
					trans.add(R.id.id_content, frag_profile);
				}else{
					//show 
					trans.show(frag_profile);	
				}
				// Same delay for EventNotifyProfile; handlers declared as onEventMainThread still
				// receive it on the main thread, since EventBus switches threads for them.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						EventBus.getDefault().post(new EventNotifyProfile());
					}
				}, 1000);
				break;
				
			default:
				break;
		}
		//commit
		trans.commitAllowingStateLoss();
	}
	
	/**
	 * 重置按钮
	 */
	private void resetBtn(){
		//set image
		((ImageButton) tab_btn_resource.findViewById(R.id.btn_tab_bottom_resource)).setImageResource(R.drawable.ic_tab_resource_normal);
		//set text color
		((TextView) tab_btn_resource.findViewById(R.id.label_tv_resource_title)).setTextColor(getResources().getColor(R.color.tab_nav_bar_title_normal));
		//set bg
		tab_btn_resource.setBackgroundResource(R.drawable.bg_tab_nav_bar_normal);
		//set image
		((ImageButton) tab_btn_favorite.findViewById(R.id.btn_tab_bottom_favorite)).setImageResource(R.drawable.ic_tab_favorite_normal);
		((TextView) tab_btn_favorite.findViewById(R.id.label_tv_favorite_title)).setTextColor(getResources().getColor(R.color.tab_nav_bar_title_normal));
		//set bg
		tab_btn_favorite.setBackgroundResource(R.drawable.bg_tab_nav_bar_normal);
		//set image
		((ImageButton) tab_btn_profile.findViewById(R.id.btn_tab_bottom_profile)).setImageResource(R.drawable.ic_tab_profile_normal);
		//title
		((TextView) tab_btn_profile.findViewById(R.id.label_tv_profile_title)).setTextColor(getResources().getColor(R.color.tab_nav_bar_title_normal));
		//set bg
		tab_btn_profile.setBackgroundResource(R.drawable.bg_tab_nav_bar_normal);
	}
	
	/**
	 * 将所有的Fragment都置为隐藏状态
	 */
	private void hideFragments(FragmentTransaction trans) {
		//hide resource
		if(frag_resource != null)trans.hide(frag_resource);
		//hide favorite
		if(frag_favorite != null)trans.hide(frag_favorite);
		//hide profile
		if(frag_profile != null) trans.hide(frag_profile);
	}
	
    /**
     * First back press sets isExit, shows a toast and schedules the reset after 2000 ms; a second
     * press before that calls ViewStack.closeApplication. Presses at 0 and 1500 ms exit, presses
     * at 0 and 2500 ms only toast twice.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
        	if (!isExit) {
                isExit = true;
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mHandler.sendEmptyMessageDelayed(0, 2000);
            } else {
            	ViewStack.closeApplication();
            }
        }
        // Returns false for every key without calling super, reporting the event as not handled
        // here.
        return false;
    }
    
    /**
     * 未读消息提示
     */
    public void onEventMainThread(EventSelectedUnreadMessageRes res){
    	//结果码
    	int resultCode = res.getResultCode();
    	//是否未读消息 true 提示 false 不提示
    	final boolean unread = res.isUnreadmessage();
    	// Only resultCode 1 updates the tip; other codes leave it as it was. The extra thread only
    	// hands work back through runOnUiThread, so the visibility change still happens on the UI
    	// thread.
    	if(resultCode== 1){
    		//show select
    		new Thread(new Runnable(){
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							img_tab_tip.setVisibility(unread ? View.VISIBLE : View.GONE);
						}
					});
				}
    		}).start();
    	}
    }
    
    /**
     * 预处理操作
     */
    private void procNext(){
    	//是否需要刷新Token动作
    	if(!m_application.isTokenValid()){
    		//账号密码
    		String account = m_application.getAnonyId();
    		// Default encpass used with the anonymous id. If a stored user exists, its account and
    		// encpass replace both, and anonymous stays true only for anonymous or third-party
    		// logins. Nothing is posted while the token is valid.
    		String encpass = "e10adc3949ba59abbe56e057f20f883e";
    		//是否匿名登陆
    		boolean anonymous = true;
    		//登陆过 使用登陆账号
    		if(m_user != null){
    			//账号
    			account = m_user.getUserAccount();
    			//密码加密后的
    			encpass = m_user.getUserEncpass();
    			//匿名或第三方登陆
    			anonymous = m_user.isAnonymousLogin() || m_user.isThirdLogin();
    		}
    		//下一步操作 -- 登陆相关
        	EventBus.getDefault().post(new EventUpdateDispatchReq(account, encpass,anonymous));
    	}
    }
    
    /**
     * 回调处理结果
     */
    public void onEventMainThread(EventUpdateDispatchRes res){
    	int resultCode 	 = res.getResultCode();
    	String account   = res.getAccount();
    	String encpass   = res.getEncpass();
    	boolean anonymous= res.isAnonymous();
    	boolean background  = res.isBackground();
    	logger.info("res : "+resultCode);
    	// Only resultCode 1 continues: anonymous posts EnventUserAnonymouslogonReq(true);
    	// otherwise the account, encpass and background flag carried back in this response go into
    	// EventUserAuthorizeReq. Any other code only logs.
    	if(anonymous && resultCode == 1){
    		//匿名登陆动作
    		EventBus.getDefault().post(new EnventUserAnonymouslogonReq(true));
    	}else if(!anonymous && resultCode == 1){
    		//内部账户登陆
    		EventBus.getDefault().post(new EventUserAuthorizeReq(account, encpass,background));
    	}
    }
    
    /**
     * 回调用户登陆
     */
    public void onEventMainThread(EventUserAuthorizeRes res) {
    	//处理结果
    	int resultCode  = res.getResultCode();
    	// On resultCode 1 the nonce from the authorize step is sent with the same account, encpass
    	// and background flag in EventUserLogonReq, the last request of the chain.
    	String account  = res.getAccount();
    	String encpass  = res.getEncpass();
    	String nonce    = res.getNonce();
    	boolean background  = res.isBackground();
    	logger.info("res : "+resultCode);
    	//构造event
    	if(resultCode == 1)EventBus.getDefault().post(new EventUserLogonReq(nonce, account, encpass, background));
	}
    
    public void onEventMainThread(EventUserLogonRes res){
    	// End of the account chain; the logon result is only logged.
    	int resultCode = res.getResultCode();
    	logger.info("res : "+resultCode);
    }
    
	/**
     * 回调匿名登陆
     */
    public void onEventMainThread(EnventUserAnonymouslogonRes res){
    	// Anonymous logon result is only logged; nothing in this activity changes.
    	int resultCode = res.getResultCode();
    	String resultMsg = res.getResultMsg();
    	logger.info("res : "+resultCode+",msg:"+resultMsg);
    }
}
