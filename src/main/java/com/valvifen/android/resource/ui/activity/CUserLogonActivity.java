/*
 * Runs a sign-in screen with account-and-password login and WeChat, QQ or Weibo login through
 * ShareSDK, gated by a consent flag. Each login button calls toLogon, which either goes on to
 * toLogonChannel or first shows the consent dialog; agreeing there sets isAllowed and continues
 * with the same channel. Password login chains two requests: lstn_authorize fetches a nonce, and
 * its render starts lstn_signin with a digest built from that nonce. Platform login hands the
 * result from PlatListener to lstn_third_signin. A successful sign-in stores the token and a new
 * User in mapp, posts UserLogonedEvent and finishes the activity.
 */
package com.valvifen.android.resource.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;
import cc.zuv.utility.CodecUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.UserLogonedEvent;
import com.valvifen.android.resource.persist.User;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.result.AccountLoginAuthorizeResult;
import com.valvifen.android.resource.ui.result.AccountLoginSigninResult;
import com.valvifen.android.resource.ui.result.AccountThirdSigninResult;
import com.valvifen.android.resource.ui.view.CLoadingProg;
import com.valvifen.android.resource.ui.view.CMessageToast;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.CustomDialog;
import com.valvifen.android.resource.utility.DeviceUtils;
import com.valvifen.android.widget.textview.TagHandler;
import com.valvifen.android.widget.textview.TagTextView;
import com.mob.tools.utils.UIHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The base class calls prev, find, bind, rend and post in turn, so the views are looked up in find
 * before bind and rend use them.
 */
public class CUserLogonActivity extends CBaseFragmentActivity
{
   private static final Logger logger = LoggerFactory
         .getLogger(CUserLogonActivity.class);

   /**
    * These three are the distinct what-codes PlatListener puts on its messages, so handleMessage
    * can tell completion, error and cancel apart.
    */
   private static final int MSG_CANCEL = 0x1001;
   private static final int MSG_COMPLETE = 0x1002;
   private static final int MSG_ERROR = 0x1003;

   private TitleBar _titlebar_;
   private CLoadingProg _loading_;
   private CMessageToast _message_;

   private RelativeLayout third_container;
   private LinearLayout third_logon_wechat;
   private LinearLayout third_logon_qq;
   private LinearLayout third_logon_weibo;
   private InputMethodManager imm;
   private Button bt_user_execlogon;
   private TextView tv_user_register;
   private TextView tv_user_forgetpass;
   private EditText et_user_account;
   private EditText et_user_password;
   private CircleImageView iv_user_logo;
   private ImageView iv_logon_allow;
   private TagTextView tv_logon_privacy;
   /**
    * The dialog is rebuilt on every showProtocolDialog call, and this field always points at the
    * most recent one, which its own buttons dismiss.
    */
   private CustomDialog dialog_protocol;

   /**
    * Consent flag. It starts false, so the first login attempt always opens the consent dialog. It
    * is set only by the two dialog buttons and is never saved, so each new instance of the
    * activity asks again.
    */
   private boolean isAllowed = false;

   @Override
   public void prev(Bundle savedInstanceState)
   {
      // ShareSDK is initialised here, before rend queries platform clients and before any login
      // button can call ShareSDK.getPlatform.
      super.prev(savedInstanceState);
      ShareSDK.initSDK(this);
      setStopLoadDataOnPause(true);
      // Kept so that finish can hide the soft keyboard of both input fields.
      imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      // Marks the screen as shown in mapp. finish writes false under the same catalog and key.
      mapp.VarSave("_VAR_CATALOG_UI_USERLOGON_", "visiable", true);
   }

   @Override
   protected int layoutResourceId()
   {
      return R.layout.activity_user_login;
   }

   @Override
   public void find()
   {
      _titlebar_ = (TitleBar) getView(R.id.title_bar);
      _loading_ = (CLoadingProg) getView(R.id.loading);
      // The toast view is built here rather than taken from the layout, and every listener gets it
      // as its message view.
      _message_ = new CMessageToast(_context_);

      third_container = (RelativeLayout) getView(R.id.third_container);
      third_logon_wechat = (LinearLayout) getView(R.id.logon_wechat);
      third_logon_qq = (LinearLayout) getView(R.id.logon_qq);
      third_logon_weibo = (LinearLayout) getView(R.id.logon_weibo);
      bt_user_execlogon = (Button) getView(R.id.user_execlogin);
      tv_user_register = (TextView) getView(R.id.user_register);
      tv_user_forgetpass = (TextView) getView(R.id.user_forgetpass);
      et_user_account = (EditText) getView(R.id.user_account);
      et_user_password = (EditText) getView(R.id.user_password);
      iv_user_logo = (CircleImageView) getView(R.id.iv_user_logo);
      iv_logon_allow = (ImageView) getView(R.id.iv_logon_allow);
      tv_logon_privacy = (TagTextView) getView(R.id.tv_logon_privacy);
   }

   @Override
   public void bind()
   {
      bt_user_execlogon.setOnClickListener(onClickListener);
      tv_user_register.setOnClickListener(onClickListener);
      tv_user_forgetpass.setOnClickListener(onClickListener);
      third_logon_wechat.setOnClickListener(onClickListener);
      third_logon_qq.setOnClickListener(onClickListener);
      third_logon_weibo.setOnClickListener(onClickListener);
   }

   @Override
   public void rend()
   {
      // The left button is wired to the shared onClickListener, whose title_left_btn case closes
      // the screen.
      _titlebar_.setVisibility(View.VISIBLE, View.GONE);
      _titlebar_.setTitleText(R.string.label_title_userlogon);
      _titlebar_.setBtnLeftImage(R.mipmap.public_title_back);
      _titlebar_.setBtnLeftOnclickListener(onClickListener);

      // The account field is prefilled, and the avatar loaded, only for a stored user with login
      // type 1. The password signin render writes that type, so a user from platform login (type
      // 2) is not prefilled.
      User user = mapp.getUser_2();
      if (user != null && user.getLoginType() == 1)
      {
         String _usermobile = user.getMobilePhone();
         if (StringUtils.NotEmpty(_usermobile))
         {
            et_user_account.setText(_usermobile);
         }
         String _userlogo = user.getHeadFile();
         if (StringUtils.NotEmpty(_userlogo))
         {
            String url = mapp.getImageURL(_userlogo);
            // If the avatar cannot be loaded, Glide shows the default user icon instead.
            Glide.with(_container_).load(url).error(R.mipmap.icon_logo_user_default).into(iv_user_logo);
         }
      }

      // Each platform button is hidden when isClientValid reports false. If all three report
      // false, the whole third-party container is hidden as well, so no empty row remains.
      boolean wechatvalid = ShareSDK.getPlatform(Wechat.NAME).isClientValid();
      boolean qqvalid = ShareSDK.getPlatform(QQ.NAME).isClientValid();
      boolean weibovalid = ShareSDK.getPlatform(SinaWeibo.NAME).isClientValid();
      if (!wechatvalid)
      {
         third_logon_wechat.setVisibility(View.GONE);
      }
      if (!qqvalid)
      {
         third_logon_qq.setVisibility(View.GONE);
      }
      if (!weibovalid)
      {
         third_logon_weibo.setVisibility(View.GONE);
      }
      if (!wechatvalid && !qqvalid && !weibovalid)
      {
         third_container.setVisibility(View.GONE);
      }
      // Each tag name matches an element in privacyStr. The "text" tag has a no-op click handler,
      // while "protocol" and "privacy" open their agreement pages in ViewerShow.
      ArrayList<TagHandler> tags = new ArrayList<>();
      tags.add(new TagHandler("text", R.color.logon_privacy_black1, R.dimen.text_size_12sp, new TagTextView.OnLClickListener()
      {
         @Override
         public void setOnLClickListener()
         {
         }
      }));
      tags.add(new TagHandler("protocol", R.color.logon_privacy_yellow, R.dimen.text_size_12sp, new TagTextView.OnLClickListener()
      {
         @Override
         public void setOnLClickListener()
         {
            ViewerShow("http://www.portal.example/wechatserver/a/32590.html", 12);
         }
      }));
      tags.add(new TagHandler("privacy", R.color.logon_privacy_yellow, R.dimen.text_size_12sp, new TagTextView.OnLClickListener()
      {
         @Override
         public void setOnLClickListener()
         {
            ViewerShow("http://www.portal.example/wechatserver/a/32598.html", 12);
         }
      }));
      String privacyStr = "我已阅读同意<a><protocol>《用户协议》</protocol></a><a><privacy>《隐私政策》</privacy></a>";
      tv_logon_privacy.setMTextView(this, privacyStr, tags);
      // isAllowed is still false at this point on first render, so the default, unchecked icon is
      // shown.
      iv_logon_allow.setBackgroundResource(isAllowed ? R.mipmap.icon_check_round_selected1 : R.mipmap.icon_check_round_default);

      // The consent dialog opens straight away with an empty channel. Agreeing then calls
      // toLogonChannel(""), which runs the account-and-password branch with whatever is typed in
      // the fields.
      showProtocolDialog("");
   }

   @Override
   public void post()
   {
      // Simulates a tap on the account field once the screen is set up.
      et_user_account.performClick();
   }

   @Override
   public void _destroy()
   {
      super._destroy();
      // Cancels any pending password and platform login tasks so their render callbacks do not run
      // against a destroyed screen.
      destroy_logon();
      destroy_third_logon();
   }

   @Override
   public void finish()
   {
      // The flag is cleared and the keyboard hidden before super.finish. Register, forget-password
      // and success paths all leave through here too.
      mapp.VarSave("_VAR_CATALOG_UI_USERLOGON_", "visiable", false);
      imm.hideSoftInputFromWindow(et_user_account.getWindowToken(), 0);
      imm.hideSoftInputFromWindow(et_user_password.getWindowToken(), 0);
      super.finish();
   }

   /**
    * Same cancellation as _destroy. The base class calls this hook when it stops loading data;
    * this screen enables that on pause in prev.
    */
   @Override
   public void cancel_loaddata()
   {
      destroy_logon();
      destroy_third_logon();
   }

   /**
    * channelName is captured by the agree button, so consent continues the exact login that was
    * blocked: "wx", "qq", "wb", or "" for password login.
    */
   private void showProtocolDialog(final String channelName)
   {
      ArrayList<TagHandler> tags = new ArrayList<>();
      tags.add(new TagHandler("text", R.color.logon_privacy_black, R.dimen.text_size_14sp, new TagTextView.OnLClickListener()
      {
         @Override
         public void setOnLClickListener()
         {
         }
      }));
      tags.add(new TagHandler("protocol", R.color.logon_privacy_yellow, R.dimen.text_size_14sp, new TagTextView.OnLClickListener()
      {
         @Override
         public void setOnLClickListener()
         {
            ViewerShow("http://www.portal.example/wechatserver/a/32590.html", 12);
         }
      }));
      tags.add(new TagHandler("privacy", R.color.logon_privacy_yellow, R.dimen.text_size_14sp, new TagTextView.OnLClickListener()
      {
         @Override
         public void setOnLClickListener()
         {
            ViewerShow("http://www.portal.example/wechatserver/a/32598.html", 12);
         }
      }));
      // Same tag handlers as the inline notice, but at 14sp and with the dialog's own body text.
      String privacyStr = "欢迎使用幼师宝典APP！我们非常重视您的个人信息和隐私保护，为了更好保障您的权益，请您认真阅读<a><protocol>《用户协议》</protocol></a> <a><privacy>《隐私政策》</privacy></a>的全部内容。<br>您点击\"同意\"，则表示您充分理解并同意以上协议内容。";

      dialog_protocol = new CustomDialog(CUserLogonActivity.this, R.style.cDialog);
      dialog_protocol.setContentView(R.layout.dialog_protocol);
      TagTextView tv_version_msg = (TagTextView) dialog_protocol.findViewById(R.id.tv_version_msg);
      Button bt_version_cancel = (Button) dialog_protocol.findViewById(R.id.bt_version_cancel);
      Button bt_version_updata = (Button) dialog_protocol.findViewById(R.id.bt_version_updata);
      // With both flags false, back presses and outside taps do not close the dialog; only one of
      // its two buttons can.
      dialog_protocol.setCancelable(false);
      dialog_protocol.setCanceledOnTouchOutside(false);
      tv_version_msg.setMTextView(CUserLogonActivity.this, privacyStr, tags);
      bt_version_cancel.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            // Declining clears consent and resets the check icon, and no login starts.
            isAllowed = false;
            iv_logon_allow.setBackgroundResource(R.mipmap.icon_check_round_default);
            dialog_protocol.dismiss();
         }
      });
      bt_version_updata.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            // Agreeing sets consent for the rest of this screen's life, so later taps call
            // toLogonChannel directly without the dialog.
            isAllowed = true;
            iv_logon_allow.setBackgroundResource(R.mipmap.icon_check_round_selected1);
            dialog_protocol.dismiss();
            toLogonChannel(channelName);
         }
      });
      dialog_protocol.show();
   }

   /**
    * Consent gate. Example: the first tap on the QQ button opens the dialog with "qq"; after
    * agreeing, toLogonChannel("qq") runs at once.
    */
   private void toLogon(String channelName)
   {
      if (isAllowed)
      {
         toLogonChannel(channelName);
      } else
      {
         showProtocolDialog(channelName);
      }
   }

   /**
    * Any channel name other than the three platform codes, including "", takes the password
    * branch.
    */
   private void toLogonChannel(String channelName)
   {
      switch (channelName)
      {
         case "wx":
            execThirdLogon(ShareSDK.getPlatform(_context_, Wechat.NAME));
            break;
         case "qq":
            execThirdLogon(ShareSDK.getPlatform(_context_, QQ.NAME));
            break;
         case "wb":
            execThirdLogon(ShareSDK.getPlatform(_context_, SinaWeibo.NAME));
            break;
         // Blank checks run in order: an empty account stops with its toast before the password is
         // looked at. No request starts until both fields are non-empty.
         default:
            String account = et_user_account.getText().toString();
            String password = et_user_password.getText().toString();
            if (StringUtils.IsEmpty(account))
            {
               toast("账号不能为空");
               break;
            }
            if (StringUtils.IsEmpty(password))
            {
               toast("密码不能为空");
               break;
            }
            execute_logon(account, password);
            break;
      }
   }

   /**
    * One listener serves all clickable views and switches on the view id. Register and
    * forget-password open their screens and then close this one.
    */
   private View.OnClickListener onClickListener = new View.OnClickListener()
   {
      @Override
      public void onClick(View v)
      {
         switch (v.getId())
         {
            case R.id.user_execlogin:
               toLogon("");
               break;
            case R.id.user_register:
               RegisterPhoneShow();
               finish();
               break;
            case R.id.user_forgetpass:
               RetrievePhoneShow();
               finish();
               break;
            case R.id.logon_wechat:
               toLogon("wx");
               break;
            case R.id.logon_qq:
               toLogon("qq");
               break;
            case R.id.logon_weibo:
               toLogon("wb");
               break;
            case R.id.title_left_btn:
               finish();
               break;

         }
      }
   };

   /**
    * Any still-valid stored authorization is removed first, so every attempt authorizes afresh and
    * the platform returns current user data. SSOSetting(false), set before authorize, keeps
    * ShareSDK's client-side login enabled.
    */
   private void execThirdLogon(Platform plat)
   {
      if (plat.isAuthValid())
      {
         plat.removeAccount(true);
      }
      plat.SSOSetting(false);
      // A new PlatListener is attached for each attempt, and its callbacks lead to handleMessage.
      plat.setPlatformActionListener(new PlatListener());
      plat.authorize();
   }

   /**
    * Maps a ShareSDK platform name to the opentype code the server expects. Example: QQ.NAME gives
    * "QQ"; any name not listed gives "NONE".
    */
   private String getApiThirdName(String platname)
   {
      return SinaWeibo.NAME.equals(platname) ? "WEIBO" : QQ.NAME.equals(platname) ? "QQ" : Wechat.NAME.equals(platname) ? "WEIXIN" : "NONE";
   }

   /**
    * Platform sign-in request. The fields hold the seven values given to execute_third_logon, in
    * that order, and render reuses nickname and headfile.
    */
   private Listener<AccountThirdSigninResult> lstn_third_signin = new Listener<AccountThirdSigninResult>()
   {
      private String opentype;
      private String openid;
      private String nickname;
      private String headfile;
      private String unionid;
      private String token;
      private String pf;

      // Anything other than exactly seven values raises ZuvException with code 16, and the request
      // does not go out.
      @Override
      public void preload(Object... params) throws ZuvException
      {
         if (params != null && params.length == 7)
         {
            opentype = (String) params[0];
            openid = (String) params[1];
            nickname = (String) params[2];
            headfile = (String) params[3];
            unionid = (String) params[4];
            token = (String) params[5];
            pf = (String) params[6];
         } else
         {
            throw new ZuvException("参数错误.", 16);
         }
      }

      @Override
      public AccountThirdSigninResult loading() throws ZuvException
      {
         // 获取或产生Device
         String deviceCode = mapp.getDeviceCode();
         // A device code is made only when mapp has none. It is saved back so later requests send
         // the same anonydevid.
         if (StringUtils.IsEmpty(mapp.getDeviceCode()))
         {
            deviceCode = DeviceUtils.getResultDevCode(_context_);
            mapp.setDeviceCode(deviceCode);
         }
         // 开始组装请求
         String _url = mapp.getAuthURL("/um/login/third/signin");
         // A TreeMap keeps the request keys in sorted order.
         Map<String, Object> _params = new TreeMap<String, Object>();
         _params.put("nickname", nickname);
         _params.put("usertype", mapp.PropertyLoad("router.usertype"));
         _params.put("apptype", mapp.PropertyLoad("router.apptype"));
         _params.put("ostype", mapp.PropertyLoad("router.ostype"));// 操作系统类型
         // The push client id is sent only when mapp has one.
         if (mapp.getPusherClientId() != null)
         {
            _params.put("getuiclientid", mapp.getPusherClientId());// 个推Id，可选。
         }
         _params.put("anonydevid", deviceCode);
         // 第三方参数
         _params.put("openid", openid);
         _params.put("opentype", opentype);
         // unionid and pf are sent only when non-empty. handleMessage fills unionid only for
         // WeChat, and pf goes out under the key "qqpf".
         if (StringUtils.NotEmpty(unionid))
         {
            _params.put("unionid", unionid);
         }
         _params.put("token", token);
         if (StringUtils.NotEmpty(pf))
         {
            _params.put("qqpf", pf);
         }
         // 远程请求执行
         ProviderCaller<AccountThirdSigninResult> caller = mapp.getCaller();
         // The reply is parsed as AccountThirdSigninResult, which render then receives.
         return caller.post_json(_url, _params, AccountThirdSigninResult.class);
      }

      // A null result only hides the loading view. A failure shows the server description, and
      // success with no data shows a fixed notice. Failures use message here, whereas the password
      // listeners use toast.
      @Override
      public void render(AccountThirdSigninResult result)
      {
         loading_hide();
         if (result != null)
         {
            if (!result.isSuccess())
            {
               message(result.getDescription());
            } else if (result.getData() == null)
            {
               message("暂无数据");
            } else
            {
               // The access token and its expiry are stored before the user object is built.
               String token = result.getData().getAccesstoken();
               long expiretime = result.getData().getExpiretime();
               mapp.setTokenKey(token, expiretime);
               long userid = result.getData().getUserid();
               String username = result.getData().getUsername();
               String realname = result.getData().getRealname();
               String mobile = result.getData().getMobilephone();
               String gender = result.getData().getGender();
               int creditcnt = result.getData().getCreditcnt();
               boolean chgpass = result.getData().isChangepasswd();
               String qrcode = result.getData().getQrcodefile();
               String qq = result.getData().getQq();
               String wx = result.getData().getWx();
               String wb = result.getData().getWb();
               String email = result.getData().getEmail();
               String intro = result.getData().getIntroduce();
               int roletype = result.getData().getRoletype();
               // 用户对象的创建
               User user = new User();
               user.setUserId(userid);
               user.setUserName(username);
               user.setRealName(realname);
               // Nickname and avatar come from the platform profile held in this listener's
               // fields, not from the server reply, unlike the password signin render.
               user.setNickName(nickname);
               user.setMobilePhone(mobile);
               user.setHeadFile(headfile);
               user.setGender(gender);
               user.setCreditCnt(creditcnt);
               user.setNeedChgpass(chgpass);
               user.setQrCode(qrcode);
               user.setQq(qq);
               user.setWx(wx);
               user.setWb(wb);
               user.setEmail(email);
               user.setIntroduce(intro);
               // Login type 2 marks a platform sign-in, and no password is stored. rend prefills
               // the form only for type 1.
               user.setLoginType(2);
               user.setRoletype(roletype);
               // 登录用户的全局存储
               mapp.setUser(user);
               toast("登录成功");
               // Other screens are told of the new user through the event, and then this screen
               // closes.
               postEvent(new UserLogonedEvent(user));
               finish();
            }
         }
      }
   };

   /**
    * First step of password login. It sends only the user name and app identifiers and, on
    * success, takes the server's nonce.
    */
   private Listener<AccountLoginAuthorizeResult> lstn_authorize = new Listener<AccountLoginAuthorizeResult>()
   {
      private String username;
      private String userpass;

      // Expects exactly the name and the already-hashed password given by execute_logon.
      @Override
      public void preload(Object... params) throws ZuvException
      {
         if (params != null && params.length == 2)
         {
            username = (String) params[0];
            userpass = (String) params[1];
         } else
         {
            throw new ZuvException("参数错误.", 16);
         }
      }

      @Override
      public AccountLoginAuthorizeResult loading() throws ZuvException
      {
         // 开始组装请求
         String _url = mapp.getAuthURL("/um/login/authorize");
         Map<String, Object> _params = new TreeMap<String, Object>();
         _params.put("username", username);
         _params.put("usertype", mapp.PropertyLoad("router.usertype"));
         _params.put("apptype", mapp.PropertyLoad("router.apptype"));
         // 远程请求执行
         ProviderCaller<AccountLoginAuthorizeResult> caller = mapp.getCaller();
         return caller.post_json(_url, _params, AccountLoginAuthorizeResult.class);
      }

      // On success, render starts the second request with the same name and hashed password plus
      // the nonce. A failure here stops the chain with a toast.
      @Override
      public void render(AccountLoginAuthorizeResult result)
      {
         loading_hide();
         if (result != null)
         {
            if (!result.isSuccess())
            {
               toast(result.getDescription());
            } else if (result.getData() == null)
            {
               toast("暂无数据");
            } else
            {
               String nonce = result.getData().getNonce();
               // 进入登录验证
               lstn_signin.setLoadingView(_loading_);
               lstn_signin.setMessageView(_message_);
               task_signin = new ProviderConnector<AccountLoginSigninResult>(_context_, lstn_signin).execute(username, userpass, nonce);
            }
         }
      }

   };

   /**
    * Second step of password login. It proves knowledge of the password through a digest tied to
    * the nonce from the authorize step.
    */
   private Listener<AccountLoginSigninResult> lstn_signin = new Listener<AccountLoginSigninResult>()
   {
      private String username;
      private String userpass;
      private String nonce;

      @Override
      public void preload(Object... params) throws ZuvException
      {
         if (params != null && params.length == 3)
         {
            username = (String) params[0];
            userpass = (String) params[1];
            nonce = (String) params[2];
         } else
         {
            throw new ZuvException("参数错误.", 16);
         }
      }

      // The digest is MD5 over name, nonce and hashed password joined by colons. Example: name
      // "alice", nonce "n1" and stored hash H give md5("alice:n1:H"). Only that digest goes in the
      // credentials field, while the nonce changes with each authorize call.
      @Override
      public AccountLoginSigninResult loading() throws ZuvException
      {
         String key = username + ":" + nonce + ":" + userpass;
         String cred = CodecUtils.md5(key);
         // 开始组装请求
         String _url = mapp.getAuthURL("/um/login/signin");
         Map<String, Object> _params = new TreeMap<String, Object>();
         _params.put("username", username);
         _params.put("usertype", mapp.PropertyLoad("router.usertype"));
         _params.put("apptype", mapp.PropertyLoad("router.apptype"));
         _params.put("ostype", mapp.PropertyLoad("router.ostype"));
         _params.put("credentials", cred);
         if (mapp.getPusherClientId() != null)
         {
            _params.put("getuiclientid", mapp.getPusherClientId());// 个推Id，可选。
         }
         // 远程请求执行
         ProviderCaller<AccountLoginSigninResult> caller = mapp.getCaller();
         return caller.post_json(_url, _params, AccountLoginSigninResult.class);
      }

      @Override
      public void render(AccountLoginSigninResult result)
      {
         loading_hide();
         if (result != null)
         {
            if (!result.isSuccess())
            {
               toast(result.getDescription());
            } else if (result.getData() == null)
            {
               toast("暂无数据");
            } else
            {
               // Token and expiry are stored first, then a User is built entirely from the server
               // reply.
               String token = result.getData().getAccesstoken();
               long expiretime = result.getData().getExpiretime();
               mapp.setTokenKey(token, expiretime);
               long userid = result.getData().getUserid();
               String username = result.getData().getUsername();
               String realname = result.getData().getRealname();
               String nickname = result.getData().getNickname();
               String mobile = result.getData().getMobilephone();
               String headfile = result.getData().getHeadfile();
               String gender = result.getData().getGender();
               int creditcnt = result.getData().getCreditcnt();
               boolean chgpass = result.getData().isChangepasswd();
               String qrcode = result.getData().getQrcodefile();
               String qq = result.getData().getQq();
               String wx = result.getData().getWx();
               String wb = result.getData().getWb();
               String email = result.getData().getEmail();
               String intro = result.getData().getIntroduce();
               int roletype = result.getData().getRoletype();
               // 用户对象的创建
               User user = new User();
               user.setUserId(userid);
               user.setUserName(username);
               // userpass here is the MD5 of the typed password from execute_logon, not the plain
               // text.
               user.setUserPass(userpass);
               user.setRealName(realname);
               user.setNickName(nickname);
               user.setMobilePhone(mobile);
               user.setHeadFile(headfile);
               user.setGender(gender);
               user.setCreditCnt(creditcnt);
               user.setNeedChgpass(chgpass);
               user.setQrCode(qrcode);
               user.setQq(qq);
               user.setWx(wx);
               user.setWb(wb);
               user.setEmail(email);
               user.setIntroduce(intro);
               // Login type 1 marks a password login, which lets rend prefill the mobile number
               // next time.
               user.setLoginType(1);
               user.setRoletype(roletype);
               // 登录用户的全局存储
               mapp.setUser(user);
               toast("登录成功");
               postEvent(new UserLogonedEvent(user));
               finish();
            }
         }
      }
   };

   /**
    * Held so destroy_logon can cancel whichever step of the chain is in flight. Both stay null
    * until the first password attempt.
    */
   AsyncTask<Object, Void, AccountLoginAuthorizeResult> task_authorize;
   AsyncTask<Object, Void, AccountLoginSigninResult> task_signin;

   /**
    * The null checks cover screens where a step never started. cancel(true) also allows the
    * running task to be interrupted.
    */
   protected void destroy_logon()
   {
      if (task_authorize != null)
      {
         task_authorize.cancel(true);
      }
      if (task_signin != null)
      {
         task_signin.cancel(true);
      }
   }

   /**
    * The password is hashed once here, so neither request ever carries the typed text.
    */
   protected void execute_logon(String username, String userpass)
   {
      String s = CodecUtils.md5(userpass);
      // 进入权限验证
      lstn_authorize.setLoadingView(_loading_);
      lstn_authorize.setMessageView(_message_);
      // Execute arguments must match the authorize listener's preload order: name, then hash.
      task_authorize = new ProviderConnector<AccountLoginAuthorizeResult>(_context_, lstn_authorize).execute(username, s);
   }

   /**
    * Held so destroy_third_logon can cancel an in-flight platform sign-in; null until
    * handleMessage starts one.
    */
   AsyncTask<Object, Void, AccountThirdSigninResult> task_third_signin;

   protected void destroy_third_logon()
   {
      if (task_third_signin != null)
      {
         task_third_signin.cancel(true);
      }
   }

   /**
    * The argument order here must match the index order in lstn_third_signin.preload; adding or
    * reordering values means changing both.
    */
   protected void execute_third_logon(String opentype, String openid, String usernick, String usericon, String unionid, String token, String pf)
   {
      // 进入第三方登录
      lstn_third_signin.setLoadingView(_loading_);
      lstn_third_signin.setMessageView(_message_);
      task_third_signin = new ProviderConnector<AccountThirdSigninResult>(_context_, lstn_third_signin).execute(opentype, openid, usernick, usericon, unionid, token, pf);
   }

   /**
    * A new instance serves one authorize call. Each SDK callback is packed into a Message with the
    * action and platform, and handleMessage acts on it.
    */
   private class PlatListener implements PlatformActionListener, Handler.Callback
   {
      @Override
      public void onComplete(Platform platform, int action, HashMap<String, Object> res)
      {
         // arg1 carries the SDK action code and obj the platform. handleMessage reads only what
         // and obj.
         Message msg = new Message();
         msg.what = MSG_COMPLETE;
         msg.arg1 = action;
         msg.obj = platform;
         UIHandler.sendMessage(msg, this);
      }

      @Override
      public void onError(Platform platform, int action, Throwable t)
      {
         // Only the error text is logged; the user sees a generic failure toast.
         logger.error(t.getMessage());
         Message msg = new Message();
         msg.what = MSG_ERROR;
         msg.arg1 = action;
         msg.obj = platform;
         UIHandler.sendMessage(msg, this);
      }

      /**
       * Cancellation follows the same route as completion and error, with its own what-code.
       */
      @Override
      public void onCancel(Platform platform, int action)
      {
         Message msg = new Message();
         msg.what = MSG_CANCEL;
         msg.arg1 = action;
         msg.obj = platform;
         UIHandler.sendMessage(msg, this);
      }

      /**
       * Platform data is read from the platform's stored account fields after authorization. The
       * method returns true for every message, including any unknown what.
       */
      @Override
      public boolean handleMessage(Message msg)
      {
         switch (msg.what)
         {
            case MSG_COMPLETE: {
               // 成功
               Platform plat = (Platform) msg.obj;
               // opentype is derived from the platform name, for example Wechat.NAME becomes
               // "WEIXIN".
               String platname = plat.getName();
               String opentype = getApiThirdName(platname);
               String openid = plat.getDb().getUserId();
               String token = plat.getDb().getToken();
               // pf is read for every platform; lstn_third_signin sends it only when it is
               // non-empty.
               String pf = plat.getDb().get("pf");
               String usernick = plat.getDb().getUserName();
               String usericon = plat.getDb().getUserIcon();
               logger.info("plat : " + platname + ", " + openid + ", " + usernick + ", " + usericon + "," + pf);
               // unionid stays empty for QQ and Weibo, so the request leaves it out for them.
               String unionid = "";
               if (Wechat.NAME.equals(platname))
               {
                  unionid = plat.getDb().get("unionid");
                  logger.info("unionid : " + unionid);
               }

               // Both the id and the nickname must be present before the server sign-in starts.
               // Otherwise only a failure toast appears, and the user can tap again.
               if (StringUtils.NotEmpty(openid) && StringUtils.NotEmpty(usernick))
               {
                  toast("欢迎你\"" + usernick + "\"回来");
                  execute_third_logon(opentype, openid, usernick, usericon, unionid, token, pf);
               } else
               {
                  toast("获取用户信息失败");
               }

            }
            break;
            // Error and cancel only toast. No server request is made, and isAllowed stays as it
            // was.
            case MSG_ERROR: {
               // 失败
               toast("登录失败");
            }
            break;
            case MSG_CANCEL: {
               // 取消
               toast("用户取消");
            }
            break;
         }
         // Returning true reports the message as handled.
         return true;
      }
   }
}
