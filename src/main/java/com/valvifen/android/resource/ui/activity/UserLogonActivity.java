/*
 * Runs the login screen. A local login checks the two fields, hashes the password with MD5 and
 * posts it on EventBus, and the results come back through the onEventMainThread handlers. A
 * third-party login authorizes through ShareSDK, whose callbacks are wrapped into Message objects
 * and handled in handleMessage, which then posts the platform's user data on EventBus. Either kind
 * of success asks for a fragment swap and closes the activity two seconds later, setting RESULT_OK
 * first when the caller passed logonTag 1. EventBus registration in prev is paired with the
 * unregister in destroy.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.lang.StringUtils;
import cc.zuv.utility.DigestCoder;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.valvifen.android.common.event.EventUpdateDispatchReq;
import com.valvifen.android.common.event.EventUpdateDispatchRes;
import com.valvifen.android.common.event.EventUser3rdLogonReq;
import com.valvifen.android.common.event.EventUser3rdLogonRes;
import com.valvifen.android.common.event.EventUserAuthorizeRes;
import com.valvifen.android.common.event.EventUserLogonRes;
import com.valvifen.android.common.persist.User;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.event.EventReplaceFragReq;
import com.valvifen.android.resource.util.StringUtil;
import com.mob.tools.utils.UIHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserLogonActivity extends UBaseActivity 
  implements PlatformActionListener, Handler.Callback {

  static private final Logger logger = LoggerFactory.getLogger(UserLogonActivity.class);

  
  //启动方传入的登录标记
  private int logonTag = 0;
  /**
   * Read once in prev from the application and may be null; rend uses it to prefill the account
   * field and pick the avatar URL.
   */
  private User m_user;
  
  private MyKidApplication m_application;
  
  /**
   * The same placeholder is shown while loading, for an empty URI and on failure, and images are
   * cached both in memory and on disk.
   */
  private DisplayImageOptions options;
  
  private ImageLoader imageLoader;
  
  /**
   * Used only to hide the soft keyboard before a local login request is posted.
   */
  private InputMethodManager imm;
  
  private EditText  et_account;
  private EditText  et_passwd;
  private ImageView iv_icon;
  
  /**
   * 第三方登陆按钮
   */
  private View v_thrid_login;
  /**
   * Per-platform containers that find shows or hides by whether that platform's client is valid;
   * the ImageButtons inside them carry the click listener.
   */
  private View v_weibo;
  private View v_wechat;
  private View v_qq;
  private TextView  tv_3rd;
  private ImageButton  ib_3rd_wechat;
  private ImageButton  ib_3rd_qq;
  private ImageButton  ib_3rd_sinaweibo;
  private Button    btn_logon;
  private TextView  tv_forget;
  private TextView  tv_register;
  
  @Override
  public void prev(Bundle bundle) {
    super.prev(bundle);
    
    // Must run before any ShareSDK.getPlatform call, which this class makes in find and in the
    // three platform login methods.
    ShareSDK.initSDK(this);
        
    logger.info("prev");
    
    init(R.layout.activity_userlogon);
    
    imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    
    m_application = (MyKidApplication)this.getApplication();
    // May be null when no user is stored; rend checks for null before each use.
    m_user = m_application.getUser_2();
    
    // 显示头像处理
    imageLoader = ImageLoader.getInstance();
    options     = new DisplayImageOptions.Builder()
              .showImageOnLoading(R.drawable.ic_logon_usernull)
              .showImageForEmptyUri(R.drawable.ic_logon_usernull)
              .showImageOnFail(R.drawable.ic_logon_usernull)
              .cacheInMemory(true)
              .cacheOnDisk(true)
              .build();
    
    // 注册EventBus
    EventBus.getDefault().register(this);
    
  }
  
  @Override
  public void destroy() {
    logger.info("destroy");
    // Pairs with the register in prev; without it the bus would keep delivering result events to
    // this finished activity.
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void find() {
    logger.info("find");
    
    et_account = (EditText) findViewById(R.id.edit_login_account);
    et_passwd = (EditText) findViewById(R.id.edit_login_passwd);
    btn_logon = (Button) findViewById(R.id.btn_user_logon);
    tv_forget = (TextView) findViewById(R.id.tv_forget_pass);
    iv_icon = (ImageView)findViewById(R.id.psimg_headportrait_profile);
    tv_register = (TextView)findViewById(R.id.tv_user_register);
    
    tv_3rd          = (TextView) findViewById(R.id.tv_3rd);
    ib_3rd_wechat   = (ImageButton) findViewById(R.id.btn_3rd_wechat);
    ib_3rd_qq       = (ImageButton) findViewById(R.id.btn_3rd_qq);
    ib_3rd_sinaweibo = (ImageButton) findViewById(R.id.btn_3rd_sinaweibo);

    v_thrid_login=(View) findViewById(R.id.ll_thirelogin);
    v_weibo=(View) findViewById(R.id.login_weibo);
    v_wechat=(View) findViewById(R.id.login_wechat);
    v_qq=(View) findViewById(R.id.login_qq);
    
    // 当有一个存在即显示
    if(ShareSDK.getPlatform( SinaWeibo.NAME ).isClientValid()||ShareSDK.getPlatform( Wechat.NAME ).isClientValid()||ShareSDK.getPlatform( QQ.NAME ).isClientValid()){
      // The container is shown if at least one of the three clients is valid, and each platform
      // entry below is toggled on its own, so with only QQ valid the container shows just the QQ
      // entry.
      v_thrid_login.setVisibility(View.VISIBLE); 
    }else{
      v_thrid_login.setVisibility(View.GONE);
    }
    
    if(ShareSDK.getPlatform( SinaWeibo.NAME ).isClientValid()){
      v_weibo.setVisibility(View.VISIBLE); 
    }else{
      v_weibo.setVisibility(View.GONE);
    }
    
    if(ShareSDK.getPlatform( Wechat.NAME ).isClientValid()){
      v_wechat.setVisibility(View.VISIBLE);
    }else{
      v_wechat.setVisibility(View.GONE);
    }
    
    if(ShareSDK.getPlatform( QQ.NAME ).isClientValid()){
      v_qq.setVisibility(View.VISIBLE);
    }else{
      v_qq.setVisibility(View.GONE);
    }
  }

  @Override
  public void bind() {
    logger.info("bind");
    
    // The listener field is set at declaration, so it is already non-null when these are bound;
    // ids without a case in its switch do nothing when clicked.
    btn_logon.setOnClickListener(listener);
    tv_forget.setOnClickListener(listener);
    tv_register.setOnClickListener(listener);
    tv_3rd.setOnClickListener(listener);
    ib_3rd_wechat.setOnClickListener(listener);
    ib_3rd_qq.setOnClickListener(listener);
    ib_3rd_sinaweibo.setOnClickListener(listener);
    
    
  }

  @Override
  public void rend() {
    logger.info("rend");
    
    setCenterTitle(getString(R.string.label_action_user_logon));
    setLeftImage(R.drawable.ic_main_title_back, listener);
    
    // Stays 0 when the caller passed no extra; only the value 1 changes what the success paths do
    // before finish.
    logonTag = this.getIntent().getIntExtra("logonTag", 0);
    
    /*当前用户存在*/
    if(m_user != null){
      // For a third-party user the prefill becomes "", and for an anonymous user the field is left
      // untouched, so only a normal account user sees their account name.
      String dftaccount = m_user.getUserAccount();
      
      /*第三方用户不带用户名*/
      if(m_user.isThirdLogin())
        dftaccount = "";
      
      /*匿名用户不带用户名*/
      if(!m_user.isAnonymousLogin())
        et_account.setText(dftaccount);
    }
    
    String logourl = "drawable://2130837719";
    if(m_user != null && StringUtils.NotEmpty(m_user.getUserLogoURL())){
      // getFileURL turns the stored logo value into the URL handed to the image loader.
      logourl = m_application.getFileURL(m_user.getUserLogoURL());
    }
    
    imageLoader.displayImage(logourl, this.iv_icon, options);
  }

  @Override
  public void post() {
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // Page tracking is paired with onPageEnd and onPause in onPause so that each visible period is
    // counted once.
    MobclickAgent.onPageStart(this.getClass().getSimpleName());
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    MobclickAgent.onPause(this);
  }
  
  
  /**
   * 处理用户登录变更
   */
  private void proc_userlogon()
  {
    // The account is checked before the password, so at most one toast is shown per tap.
    String account  = et_account.getText().toString();
    String password = et_passwd.getText().toString();
    if(StringUtils.IsEmpty(account)){
      Toast.makeText(getApplicationContext(), "账号不能为空", Toast.LENGTH_SHORT).show();
    }else if(StringUtils.IsEmpty(password)){
      Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
    }else{
      
      if(imm != null && imm.isActive()){
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);        
      }
      
      showProgress(true);
      // Only the hex string of the MD5 digest is put into the request event; the typed password is
      // not posted.
      password = DigestCoder.getHexString(DigestCoder.Digest("MD5", password)); 
      // The progress indicator stays on until one of the EventUpdateDispatchRes,
      // EventUserAuthorizeRes or EventUserLogonRes handlers below hides it.
      EventBus.getDefault().post(new EventUpdateDispatchReq(account, password, false));
    }
  }
  
  /**
   * 处理用户密码遗忘操作
   */
  private void proc_forgetpass()
  {
    Intent intent = new Intent(this, UserFindPassActivity.class);
    startActivity(intent);
  }
  
  /**
   * 变更分发更新（开始更新）
   * @param res
   */
  public void onEventMainThread(EventUpdateDispatchRes res) {
    
    // Only result code 0 hides the progress indicator and shows the message; any other code leaves
    // it running for a later event to clear.
    if(res.getResultCode() == 0){
      showProgress(false);
      Toast.makeText(this, res.getResultMsg(), Toast.LENGTH_SHORT).show();
    }
  }
  
  /**
   * 游客认证（开始登陆）
   * @param res
   */
  public void onEventMainThread(EventUserAuthorizeRes res) {
    
    if(res.getResultCode() == 0){
      showProgress(false);
      Toast.makeText(this, res.getResultMsg(), Toast.LENGTH_SHORT).show();
    }
  }
  
  /**
   * 本地账号登录结果
   * @param res
   */
  public void onEventMainThread(EventUserLogonRes res) {
    
    int code    = res.getResultCode();
    String msg  = res.getResultMsg();
    // A background result still hides the progress indicator but shows no toast and does not close
    // the screen.
    boolean bi  = res.isBackground();
    logger.info("res : " + code);
    
    showProgress(false);
    if(!bi){
      if(code == 1){
        EventBus.getDefault().post(new EventReplaceFragReq(true));
        // Closes the screen after 2000 ms so the success state is visible first; setResult is
        // called only when logonTag is 1.
        new Timer().schedule(new TimerTask()
        {
          @Override
          public void run() {
              //切换到正常登录用户
              if(logonTag == 1)
              {
                //通知启动页面更换启动图
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
              }
              
              finish();
          }
        }, 2000);
      }else{
        Toast.makeText(this.getApplicationContext(), "登录失败:" + msg, Toast.LENGTH_SHORT).show();
      }
    }
  }
  
  /**
   * 第三方登录结果
   * @param res
   */
  public void onEventMainThread(EventUser3rdLogonRes res) {
    
    int code    = res.getResultCode();
    String msg  = res.getResultMsg();
    logger.info("res : " + code);

    // Unlike the local path, this one neither touches the progress indicator nor checks for
    // background results.
    if(code == 1){
      EventBus.getDefault().post(new EventReplaceFragReq(true));
      new Timer().schedule(new TimerTask()
      {
        @Override
        public void run() {
            //切换到正常登录用户
            if(logonTag == 1)
            {
              //通知启动页面更换启动图
              Intent intent = new Intent();
              setResult(Activity.RESULT_OK, intent);
            }
            
            finish();
        }
      }, 2000);
    }else{
      Toast.makeText(this.getApplicationContext(), "登录失败:" + msg, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Shared by every bound view and by the title bar's left image; dispatch is by view id.
   */
  private View.OnClickListener listener = new View.OnClickListener() {
    public void onClick(View v) {
      
      switch(v.getId())
      {
        case R.id.main_title_bar_left_txt:
          finish();
          break;
          
        case R.id.btn_user_logon:
          proc_userlogon();
          break;
          
        case R.id.tv_user_register:
          startActivity(new Intent(UserLogonActivity.this, UserRegisteredActivity.class));
          break;
          
        case R.id.tv_forget_pass:
          proc_forgetpass();
          break;
          
        case R.id.btn_3rd_wechat:
          proc_weixin_login();
          break;

        case R.id.btn_3rd_qq:
          proc_qq_login();
          break;

        case R.id.btn_3rd_sinaweibo:
          proc_sina_login();
          break;
          
      }
    }
  };
  
  
  
  //第三方认证相关
  /**
   * 新浪微博登录
   */
  private void proc_sina_login() {

    Platform sina = ShareSDK.getPlatform(UserLogonActivity.this.getApplicationContext(), SinaWeibo.NAME); 
    showLogin(sina);
  }

  /**
   * QQ登录
   */
  private void proc_qq_login() {

    Platform qq = ShareSDK.getPlatform(UserLogonActivity.this.getApplicationContext(),QQ.NAME); 
    showLogin(qq);
  }
  /**
   * 微信登录
   */
  private void proc_weixin_login() {

    Platform we = ShareSDK.getPlatform(UserLogonActivity.this.getApplicationContext(),Wechat.NAME); 
    showLogin(we);
  }
  
  /**
   * 统一登录：已授权则移除账号，否则发起授权
   * @param plat  第三方认证
   */
  private void showLogin(Platform plat) {
    // Tapping a platform that already holds a valid authorization only removes that account, and
    // authorization starts on the next tap.
    if (plat.isAuthValid()) {
      plat.removeAccount(true);
    } else {
      plat.SSOSetting(false); 
      // Set before authorize so that the outcome reaches onComplete, onCancel or onError of this
      // activity.
      plat.setPlatformActionListener(this);
      plat.authorize();
    }
  }
  

  @Override
  public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
    // 授权成功信息提示显示
    
    Message msg = new Message();
    // arg1 encodes the outcome for handleMessage: 1 for complete, 3 for cancel, 2 for error, and
    // arg2 keeps the action.
    msg.arg1 = 1;
    msg.arg2 = action;
    msg.obj = plat;
    UIHandler.sendMessage(msg, this);
  }

  @Override
  public void onCancel(Platform palt, int action) {
    // 授权取消信息提示显示
    Message msg = new Message();
    // handleMessage has no case for 3, so a cancelled authorization is dropped without any message
    // to the user.
    msg.arg1 = 3;
    msg.arg2 = action;
    msg.obj = palt;
    UIHandler.sendMessage(msg, this);
  }

  @Override
  public void onError(Platform palt, int action, Throwable t) {
    // 授权失败提示显示

    // 打印错误信息,print the error msg
    t.printStackTrace();
    Message msg = new Message();
    msg.arg1 = 2;
    msg.arg2 = action;
    msg.obj = palt;
    UIHandler.sendMessage(msg, this);
  }

  @Override
  public boolean handleMessage(Message msg) {
    // 结果返回信息显示
    // 获取第三方信息示例
    Platform plat = (Platform) msg.obj;
    // Cases come from the arg1 codes set by the three ShareSDK callbacks; the method returns false
    // in every case.
    switch (msg.arg1) {
      case 1: {
        // ////////////////// 成功 ////////////////

        // 第三方用户信息
        String stype = "";
        String openid = plat.getDb().getUserId();
        String token  = plat.getDb().getToken();
        String userName = plat.getDb().getUserName();
        // When the stored name is null, empty or the literal text "null", the platform's display
        // name from getName is used instead.
        if ((userName == null || userName.length() <= 0 || "null".equals(userName))) { 
          userName = getName(plat);
        }
        
        String userIcon = plat.getDb().getUserIcon();
        logger.info("username=" + userName + ", usericon=" + userIcon + ", openid=" + openid);

        // ///////第三方登录成功后，用openid和type到应用中登录
        if(SinaWeibo.NAME.equals(plat.getName())){
          // Platform names map to the type codes sent to the app's login; any other platform
          // leaves stype as "".
          stype = "WEIBO";
        }else if(QQ.NAME.equals(plat.getName())){
          stype = "QQ";
        }else if(Wechat.NAME.equals(plat.getName())){
          stype = "WEIXIN";
        }
        
        // All four values must be non-empty, otherwise no login request is posted and only a
        // failure toast is shown.
        if(StringUtil.isNullOrEmpty(userName) || StringUtil.isNullOrEmpty(userIcon) || 
            StringUtil.isNullOrEmpty(openid)  || StringUtil.isNullOrEmpty(token)){
          Toast.makeText(this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
        }else{
          Toast.makeText(this, "欢迎您：" + userName, Toast.LENGTH_SHORT).show();
          // The answer arrives as EventUser3rdLogonRes in the handler above.
          EventBus.getDefault().post(new EventUser3rdLogonReq(userName, userIcon, openid, stype, token));   
        }

        break;
      }

      case 2: {
        Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show(); 
      } break;
    }

    return false;
  }

  /**
   * Looks up the bitmap resource "logo_" plus the platform name in lower case, for example
   * "logo_qq" for a platform named QQ; returns null for a null platform or name.
   */
  public Bitmap getIcon(Platform plat) {
    if (plat == null)
      return null;

    String name = plat.getName();
    Bitmap bitmap = null;
    if (name != null) {
      String resName = "logo_" + plat.getName();
      int resId;
      // A fixed locale keeps the lower-casing of the resource name the same whatever locale the
      // device uses.
      resId = com.mob.tools.utils.R.getBitmapRes(this, resName.toLowerCase(Locale.CHINA));
      bitmap = BitmapFactory.decodeResource(getResources(), resId);
    }

    return bitmap;
  }

  /**
   * Returns "" for a null platform or name, otherwise the string resource named after the
   * platform; handleMessage uses it as the fallback user name.
   */
  public String getName(Platform plat) {
    String s = "";

    int resId;
    if (plat == null)
      return s;

    String name = plat.getName();
    if (name == null)
      return s;

    resId = com.mob.tools.utils.R.getStringRes(this, plat.getName());
    s = getString(resId);

    return s;
  }
  

}
