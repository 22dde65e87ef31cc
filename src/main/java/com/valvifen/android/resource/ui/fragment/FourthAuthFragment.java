package com.valvifen.android.resource.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.valvifen.android.resource.persist.User;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.activity.CInvoiceAppliedActivity;
import com.valvifen.android.resource.ui.result.AccountUserGetResult;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.ShareSDKUtils;
import com.mob.tools.utils.UIHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Profile tab shown to a logged-in user. It renders cached user data at once, then refreshes it
 * from the server on post(), on each show/hide change after loading, and on each network
 * reconnect.
 */
public class FourthAuthFragment extends CBaseFragment {

	public static final String SHARE_APP_TITLE = "一款风靡幼师圈的手机应用";
	public static final String SHARE_APP_CONTENT = "还不知道其他幼师都改用什么神器来快速提升能力？赶快下载看看吧，不然你就out了！";

	private final static Logger logger = LoggerFactory.getLogger(FourthAuthFragment.class);

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		logger.trace("prev");
		ShareSDK.initSDK(_container_);
	}

	@Override
	public View create_view(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_rootview_ = inflater.inflate(R.layout.fragment_forth_auth, container, false);
		return _rootview_;
	}

	private View _rootview_;

	private TitleBar _titlebar_;

	@Override
	public void find() {
		_titlebar_ = (TitleBar) getView(_rootview_, R.id.title_bar);
		ci_profile_avatar = (CircleImageView) getView(_rootview_, R.id.ci_profile_avatar);
		iv_profile_set = (ImageView) getView(_rootview_, R.id.iv_profile_set);
		iv_profile_edit = (ImageView) getView(_rootview_, R.id.iv_profile_edit);
		tv_profile_name = (TextView) getView(_rootview_, R.id.tv_profile_name);
		tv_profile_fllow = (TextView) getView(_rootview_, R.id.tv_profile_fllow);
		tv_profile_fans = (TextView) getView(_rootview_, R.id.tv_profile_fans);
		tv_profile_score = (TextView) getView(_rootview_, R.id.tv_profile_score);
		ll_profile_mymessage = (RelativeLayout) getView(_rootview_, R.id.ll_profile_mymessage);
		ll_profile_mycommunity = (RelativeLayout) getView(_rootview_, R.id.ll_profile_mycommunity);
		ll_profile_myfavorite = (RelativeLayout) getView(_rootview_, R.id.ll_profile_myfavorite);
		ll_profile_mybought = (RelativeLayout) getView(_rootview_, R.id.ll_profile_mybought);
		ll_profile_myinvoice = (RelativeLayout) getView(_rootview_, R.id.ll_profile_myinvoice);
		ll_profile_myarticles = (RelativeLayout) getView(_rootview_, R.id.ll_profile_myarticles);
		ll_profile_myreels = (RelativeLayout) getView(_rootview_, R.id.ll_profile_myreels);
		ll_profile_myemotional = (RelativeLayout) getView(_rootview_, R.id.ll_profile_myemotional);
		ll_profile_follow = (RelativeLayout) getView(_rootview_, R.id.ll_profile_follow);
		ll_profile_fans = (RelativeLayout) getView(_rootview_, R.id.ll_profile_fans);
		ll_profile_myscore = (RelativeLayout) getView(_rootview_, R.id.ll_profile_myscore);
		ll_profile_store = (RelativeLayout) getView(_rootview_, R.id.ll_profile_store);
		ll_profile_feedback = (RelativeLayout) getView(_rootview_, R.id.ll_profile_feedback);
		ll_profile_recommend = (RelativeLayout) getView(_rootview_, R.id.ll_profile_recommend);
		ll_profile_protocol = (RelativeLayout) getView(_rootview_, R.id.ll_profile_protocol);
		ll_profile_privacy = (RelativeLayout) getView(_rootview_, R.id.ll_profile_privacy);
		tl_profile_fllow = (LinearLayout) getView(_rootview_, R.id.tl_profile_fllow);
		tl_profile_fans = (LinearLayout) getView(_rootview_, R.id.tl_profile_fans);
		tl_profile_score = (LinearLayout) getView(_rootview_, R.id.tl_profile_score);
		div_profile_feedback = (View) getView(_rootview_, R.id.div_profile_feedback);
		iv_profile_messagetip = (ImageView) getView(_rootview_, R.id.iv_profile_messagetip);
	}

	@Override
	public void bind() {
		ci_profile_avatar.setOnClickListener(listener);
		iv_profile_set.setOnClickListener(listener);
		iv_profile_edit.setOnClickListener(listener);
		tv_profile_name.setOnClickListener(listener);
		iv_profile_set.setOnClickListener(listener);
		tv_profile_fllow.setOnClickListener(listener);
		tv_profile_fans.setOnClickListener(listener);
		tv_profile_score.setOnClickListener(listener);
		ll_profile_mymessage.setOnClickListener(listener);
		ll_profile_mycommunity.setOnClickListener(listener);
		ll_profile_myfavorite.setOnClickListener(listener);
		ll_profile_mybought.setOnClickListener(listener);
		ll_profile_myinvoice.setOnClickListener(listener);
		ll_profile_myarticles.setOnClickListener(listener);
		ll_profile_myreels.setOnClickListener(listener);
		ll_profile_myemotional.setOnClickListener(listener);
		ll_profile_follow.setOnClickListener(listener);
		ll_profile_fans.setOnClickListener(listener);
		ll_profile_myscore.setOnClickListener(listener);
		ll_profile_store.setOnClickListener(listener);
		ll_profile_feedback.setOnClickListener(listener);
		ll_profile_recommend.setOnClickListener(listener);
		tl_profile_fllow.setOnClickListener(listener);
		tl_profile_fans.setOnClickListener(listener);
		tl_profile_score.setOnClickListener(listener);
		ll_profile_protocol.setOnClickListener(listener);
		ll_profile_privacy.setOnClickListener(listener);
	}

	@Override
	public void rend() {
		// The title bar's two side elements are hidden. Only the title text is shown.
		_titlebar_.setVisibility(View.GONE, View.GONE);
		_titlebar_.setTitleText(R.string.tab_label_forth);

		setUserInfo();

		// Logged on each render to trace which account the tab shows.
		logger.info("[UserId]:" + mapp.getUserId_2());

	}

	@Override
	public void post() {
		renderHotDot();
		execute_getuserinfo();
		hasloaded = true;
	}

	/**
	 * Set only after post() has issued the first fetch. Until then, show/hide changes do not start
	 * a request.
	 */
	private boolean hasloaded = false;

	/**
	 * Clearing hasloaded stops onHiddenChanged from starting a fetch after teardown. The pending
	 * request is cancelled too, so render does not run against released views.
	 */
	@Override
	public void _destroy() {
		super._destroy();
		hasloaded = false;
		destroy_getuserinfo();
	}

	@Override
	public void cancel_loaddata() {
		super.cancel_loaddata();
		destroy_getuserinfo();
	}

	private CircleImageView ci_profile_avatar;
	private ImageView iv_profile_set;
	private ImageView iv_profile_edit;
	private TextView tv_profile_name;
	private TextView tv_profile_fllow;
	private TextView tv_profile_fans;
	private TextView tv_profile_score;
	private RelativeLayout ll_profile_mymessage;

	private RelativeLayout ll_profile_mycommunity;

	private RelativeLayout ll_profile_myfavorite;

	private RelativeLayout ll_profile_mybought;
	private RelativeLayout ll_profile_myinvoice;
	private RelativeLayout ll_profile_myarticles;
	private RelativeLayout ll_profile_myreels;
	private RelativeLayout ll_profile_myemotional;
	private RelativeLayout ll_profile_follow;
	private RelativeLayout ll_profile_fans;
	private RelativeLayout ll_profile_myscore;
	private RelativeLayout ll_profile_store;
	private RelativeLayout ll_profile_feedback;
	private RelativeLayout ll_profile_recommend;

	private RelativeLayout ll_profile_protocol;
	private RelativeLayout ll_profile_privacy;
	private LinearLayout tl_profile_fllow;
	private LinearLayout tl_profile_fans;
	private LinearLayout tl_profile_score;
	private View div_profile_feedback;
	private ImageView iv_profile_messagetip;

	/**
	 * Does nothing unless the login is a normal or third-party one. The nickname falls back to the
	 * user name when empty. The avatar is left untouched when headfile is empty.
	 */
	private void setUserInfo() {
		if (this.mapp.isCommonLogin() || this.mapp.isThirdLogin()) {
			User user = this.mapp.getUser_2();
			String _username = user.getNickName();
			if (StringUtils.IsEmpty(_username)) {
				_username = user.getUserName();
			}
			tv_profile_name.setText(_username);
			String _userlogo = user.getHeadFile();
			if (StringUtils.NotEmpty(_userlogo)) {
				boolean _fully_url_format_flag = _userlogo.toLowerCase().startsWith("http://")
						|| _userlogo.toLowerCase().startsWith("https://");
				String _fully_url = _fully_url_format_flag ? _userlogo : mapp.getImageURL(_userlogo);
				Glide.with(this).load(_fully_url).error(R.mipmap.icon_logo_user_default).into(ci_profile_avatar);
			}
			tv_profile_fllow.setText(String.valueOf(user.getSubscount()));
			tv_profile_fans.setText(String.valueOf(user.getFanscount()));
			tv_profile_score.setText(String.valueOf(user.getCreditCnt()));
		}
	}

	/**
	 * 按钮事件响应
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.iv_profile_set: {
				// Settings open only when external-storage write permission is granted. 5 is the
				// request code passed to checkMPermission.
				if (checkMPermission(5, "android.permission.WRITE_EXTERNAL_STORAGE")) {
					SettingShow();
				}
				break;
			}
			// The edit icon and the name text open the same editor.
			case R.id.iv_profile_edit:
			case R.id.tv_profile_name: {
				UserProfileEditShow();
				break;
			}
			case R.id.ci_profile_avatar: {
				UserChgLogoShow();
				break;
			}
			case R.id.ll_profile_feedback:
				proc_feedback();
				break;
			case R.id.ll_profile_protocol:
				ViewerShow("http://www.portal-site.example/wechatserver/a/32590.html", 12);
				break;

			case R.id.ll_profile_privacy:
				ViewerShow("http://www.portal-site.example/wechatserver/a/32598.html", 12);
				break;

			case R.id.ll_profile_recommend:
				proc_recomment();
				break;
			// The header counters and the list rows lead to the same screens: fans, follow and
			// score.
			case R.id.tl_profile_fans:
				UserFansShow(mapp.getUserId_2());
				break;
			case R.id.tl_profile_fllow:
				UserFollowShow(mapp.getUserId_2());
				break;
			case R.id.tl_profile_score:
				MyIntegralShow();
				break;
			case R.id.ll_profile_mymessage:
				// 全部已读
				List<PushMsg> pushMsgs = mapp.DbLoad(PushMsg.class, "readed = 0 AND cataid in (1,2,3,4,11)", "id desc");
				if (pushMsgs != null && pushMsgs.size() > 0) {
					mapp.notifierCancelAll();
					mapp.DbSave(PushMsg.class, "readed = 1", "cataid in (1,2,3,4,11)");
					postEvent(new UIHotDotEvent(true));
				}
				MyMessageShow();
				break;
			case R.id.ll_profile_mycommunity:
				UserCommunityShow(mapp.getUserId_2());
				break;
			case R.id.ll_profile_myfavorite:
				MyFavoriteShow();
				break;
			case R.id.ll_profile_mybought:
				// 我的订单
				PaidOrderShow();
				break;
			case R.id.ll_profile_myinvoice: {
				// 发票申请
				startActivity(new Intent(_container_, CInvoiceAppliedActivity.class));
				break;
			}
			case R.id.ll_profile_myarticles:
				UserArticlesShow(mapp.getUserId_2());
				break;
			case R.id.ll_profile_myreels:
				MyReelShow();
				break;
			case R.id.ll_profile_myemotional:
				EmotionalCornerUserListShow(mapp.getUserId_2());
				break;
			case R.id.ll_profile_follow:
				UserFollowShow(mapp.getUserId_2());
				break;
			case R.id.ll_profile_fans:
				UserFansShow(mapp.getUserId_2());
				break;
			case R.id.ll_profile_myscore:
				MyIntegralShow();
				break;
			case R.id.ll_profile_store:
				ScoreShow(null, -1);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hasloaded) {
			execute_getuserinfo();
		}
	}

	private Listener<AccountUserGetResult> lstn_chgprofile = new Listener<AccountUserGetResult>() {
		// Runs before loading. With no cached user or an id of 0 or less, it aborts with code
		// 20737 so no request is made for an anonymous session.
		@Override
		public void preload(Object... params) throws ZuvException {
			if (mapp.getUser_2() == null || mapp.getUserId_2() <= 0) {
				throw new ZuvException("用户尚未登录.", 20737);
			}
		}

		@Override
		public AccountUserGetResult loading() throws ZuvException {
			// The user id is part of the path. The params map is sent empty.
			String _url = mapp.getAuthURL("/um/users/" + mapp.getUserId_2());
			Map<String, Object> _params = new TreeMap<String, Object>();
			logger.info("[getUserId]" + mapp.getUserId_2());

			ProviderCaller<AccountUserGetResult> caller = mapp.getCaller();
			return caller.get(_url, _params, AccountUserGetResult.class);
		}

		@Override
		public void render(AccountUserGetResult result) {
			// Every path that ends without usable data still sets the feedback row from the URL
			// already cached on the user. Only the success path uses the freshly returned URL.
			// With no cached user, nothing is changed at all.
			loading_hide();

			User user = mapp.getUser_2();
			if (user != null) {
				String helpurl = user.getHelpOrFeedbackUrl();
				boolean hashelp = StringUtils.NotEmpty(helpurl);
				if (result == null) {
					show_feedback(hashelp);
				} else {
					// An invalid token logs the user out instead of showing the server's
					// description.
					if (isTokenInvalid(result)) {
						_execute_logout();
						show_feedback(hashelp);
					} else {
						if (!result.isSuccess()) {
							toast(result.getDescription());
							show_feedback(hashelp);
						} else {
							if (result.getData() == null) {
								show_feedback(hashelp);
							} else {
								String username = result.getData().getUsername();
								String usertype = result.getData().getUsertype();
								String rolename = result.getData().getRolename();
								String pysname = result.getData().getPyshortname();
								String realname = result.getData().getRealname();
								String nickname = result.getData().getNickname();
								String mobile = result.getData().getMobilephone();
								String headfile = result.getData().getHeadfile();
								String gender = result.getData().getGender();
								int creditcnt = result.getData().getCredits();
								boolean chgpass = result.getData().isChangepasswd();
								String qq = result.getData().getQq();
								String wx = result.getData().getWx();
								String wb = result.getData().getWb();
								String qqopenid = result.getData().getQqopenid();
								String qqnickname = result.getData().getQqnickname();
								String wxopenid = result.getData().getWxopenid();
								String wxnickname = result.getData().getWxnickname();
								String wbopenid = result.getData().getWbopenid();
								String wbnickname = result.getData().getWbnickname();
								String email = result.getData().getEmail();
								String intro = result.getData().getIntroduce();
								String schoolname = result.getData().getSchoolname();
								String qrcode = result.getData().getQrcodefile();
								boolean ispub = result.getData().ispub();
								String invitecodeurl = result.getData().getInvitecodeurl();
								String myinvitecode = result.getData().getMyinvitecode();
								String appshareurl = result.getData().getAppshareurl();
								boolean onlythird = result.getData().isOnlythird();
								boolean onlyanony = result.getData().isOnlyanony();
								int posid = result.getData().getPositionid();
								String posname = result.getData().getPositionname();
								int roletype = result.getData().getRoletype();
								int workyear = result.getData().getWorkyears();
								int edugrade = result.getData().getEdugrade();
								String hofurl = result.getData().getHelpOrFeedbackUrl();

								logger.debug("third:{}, anony:{}", onlythird, onlyanony);

								int fanscount = result.getData().getFanscount();
								int subscount = result.getData().getSubscount();
								int favorcount = result.getData().getFavorcount();
								int myordercount = result.getData().getMyordercount();

								user.setUserName(username);
								user.setRealName(realname);
								user.setNickName(nickname);
								user.setMobilePhone(mobile);
								// An empty headfile from the server does not overwrite the stored
								// one, so the last known avatar is kept. The other fields are
								// copied as returned, including empty values.
								if (StringUtils.NotEmpty(headfile)) {
									user.setHeadFile(headfile);
								}
								user.setGender(gender);
								user.setCreditCnt(creditcnt);
								user.setNeedChgpass(chgpass);

								user.setQqOpenId(qqopenid);
								user.setQqNickName(qqnickname);
								user.setWxOpenId(wxopenid);
								user.setWxNickName(wxnickname);
								user.setWbOpenId(wbopenid);
								user.setWbNickName(wbnickname);

								user.setUserType(usertype);
								user.setRoleName(rolename);
								user.setPyshortName(pysname);
								user.setQq(qq);
								user.setWx(wx);
								user.setWb(wb);
								user.setPub(ispub);
								user.setEmail(email);
								user.setIntroduce(intro);
								user.setSchoolName(schoolname);
								user.setQrCode(qrcode);
								user.setInviteCodeUrl(invitecodeurl);
								user.setAppShareUrl(appshareurl);
								user.setMyInviteCode(myinvitecode);
								user.setPositionId(posid);
								user.setPositionName(posname);
								user.setRoletype(roletype);
								user.setWorkyear(workyear);
								user.setEdugrade(edugrade);
								user.setHelpOrFeedbackUrl(hofurl);

								user.setFanscount(fanscount);
								user.setSubscount(subscount);
								user.setFavorcount(favorcount);
								user.setMyordercount(myordercount);

								// The user is stored back before setUserInfo reads it again, so
								// the header shows the new counts and name.
								mapp.setUser(user);
								show_feedback(StringUtils.NotEmpty(hofurl));
								setUserInfo();
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Any reconnect, on mobile data or wifi, triggers a refresh.
	 */
	@Override
	public void on_net_connect(boolean mobile, boolean wifi) {
		execute_getuserinfo();
	}

	/**
	 * Hides or shows the feedback row together with its divider. The null checks cover calls made
	 * before find() has bound the views.
	 */
	private void show_feedback(boolean vis) {
		int visibility = vis ? View.VISIBLE : View.GONE;
		if (ll_profile_feedback != null) {
			ll_profile_feedback.setVisibility(visibility);
		}
		if (div_profile_feedback != null) {
			div_profile_feedback.setVisibility(visibility);
		}
	}

	/**
	 * Opens the help/feedback page only when the cached user has a non-empty URL. Otherwise the
	 * tap does nothing.
	 */
	private void proc_feedback() {
		User user = mapp.getUser_2();
		if (user != null) {
			String helpurl = user.getHelpOrFeedbackUrl();
			if (StringUtils.NotEmpty(helpurl)) {
				ViewerShow(helpurl, 12);
			}
		}
	}

	private static final int SHARE_CALLBACK_MSG_CANCEL = 17;
	private static final int SHARE_CALLBACK_MSG_COMPLETE = 18;
	private static final int SHARE_CALLBACK_MSG_ERROR = 19;

	/**
	 * Anonymous users are sent to login. A server-supplied invite URL takes precedence. The
	 * generic ShareSDK share sheet is used only when that URL is empty.
	 */
	private void proc_recomment() {
		if (!mapp.isLogin()) {
			UserLogonShow();
		} else {
			User user = mapp.getUser_2();
			String inviteurl = user.getInviteCodeUrl();
			logger.info("inviteurl : " + inviteurl);
			if (StringUtils.NotEmpty(inviteurl)) {
				ViewerShow(inviteurl, 12);
			} else {
				ShareSDKUtils.showShare(new PlatListener(), _context_, SHARE_APP_TITLE, SHARE_APP_CONTENT, "http://www.download-site.example/img/logo.png", "http://www.download-site.example/download.html");
			}
		}
	}

	/**
	 * Receives ShareSDK results and relays each one as a Message through UIHandler. The toast is
	 * shown in handleMessage on the handler's thread, not in the callback itself. The message
	 * codes 17 to 19 only need to differ from one another within this handler.
	 */
	private class PlatListener implements PlatformActionListener, Handler.Callback {

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
			Message message = new Message();
			message.what = SHARE_CALLBACK_MSG_COMPLETE;
			message.obj = platform;
			UIHandler.sendMessage(message, this);
		}

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			logger.error(throwable.getMessage());
			Message message = new Message();
			message.what = SHARE_CALLBACK_MSG_ERROR;
			message.obj = platform;
			UIHandler.sendMessage(message, this);
		}

		@Override
		public void onCancel(Platform platform, int action) {
			Message message = new Message();
			message.what = SHARE_CALLBACK_MSG_CANCEL;
			message.obj = platform;
			UIHandler.sendMessage(message, this);
		}

		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
			case SHARE_CALLBACK_MSG_CANCEL: {
				toast("用户取消");
				break;
			}
			case SHARE_CALLBACK_MSG_COMPLETE: {
				toast("分享成功");
				break;
			}
			case SHARE_CALLBACK_MSG_ERROR: {
				toast("分享失败");
				break;
			}
			default: {
				break;
			}
			}
			return true;
		}
	}

	/**
	 * EventBus delivers this on the main thread because of the method name, so renderHotDot can
	 * touch views. A "fresh" event always re-reads the dot. Otherwise only types 1, 2, 3, 4 and 11
	 * trigger it, the same categories the unread query counts. Keep both lists in step.
	 */
	public void onEventMainThread(UIHotDotEvent event) {
		if (event != null) {
			if (event.isFresh()) {
				renderHotDot();
			} else {
				int type = event.getType();
				switch (type) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 11:
					renderHotDot();
					break;
				default: {
					break;
				}
				}
			}
		}
	}

	/**
	 * The dot shows when at least one unread PushMsg is in categories 1, 2, 3, 4 or 11. A null or
	 * empty result hides it. This filter must match the one in the mymessage click handler, or the
	 * dot can stay lit after the messages are marked read.
	 */
	private void renderHotDot() {
		List<PushMsg> pushMsgs = mapp.DbLoad(PushMsg.class, "readed = 0 AND cataid in (1,2,3,4,11)", "id desc");
		boolean hotdot = pushMsgs != null && pushMsgs.size() > 0;
		this.iv_profile_messagetip.setVisibility(hotdot ? View.VISIBLE : View.GONE);
	}

	// AsyncTask handle
	AsyncTask<Object, Void, AccountUserGetResult> task_getuserinfo;

	// execute AsyncTask
	protected void execute_getuserinfo() {
		task_getuserinfo = new ProviderConnector<AccountUserGetResult>(_container_, lstn_chgprofile).execute();
	}

	// destroy AsyncTask
	protected void destroy_getuserinfo() {
		if (task_getuserinfo != null)
			task_getuserinfo.cancel(true);
	}

}
