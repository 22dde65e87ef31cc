/*
 * Shows one user's home page, chosen by the "userid" intent extra. post() starts an asynchronous
 * GET of that user's author info, and its render() fills the avatar, name, counts, profile text,
 * lecture row, follow button and the share fields. The follow button starts a POST (follow) or
 * DELETE (unfollow) task. Its result reaches subscribeHandler as a message that flips
 * subscribestate, updates the icon and fan count, and posts refresh events. find() must run before
 * bind(), which needs the views and creates subscribeHandler. The share button sends the stored
 * share fields to ShareSDK, and PlatListener turns the platform callbacks into toasts.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.manager.WinMan;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.ViewRenderCommonActivity;
import cc.zuv.android.ui.ViewRenderHandlerListener;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.RefreshAuthorListEvent;
import com.valvifen.android.resource.event.RefreshSubscribeEvent;
import com.valvifen.android.resource.event.UIPostEvent;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.persist.SubscribeAuthorInfoData;
import com.valvifen.android.resource.ui.persist.SubscribeData;
import com.valvifen.android.resource.ui.result.SubscribeAuthorInfoResult;
import com.valvifen.android.resource.ui.result.SubscribeResult;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.ShareSDKUtils;
import com.valvifen.android.widget.extextview.MoreTextView;
import com.mob.tools.utils.UIHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CUserHomePageActivity extends CBaseCommonActivity {

	private final static Logger logger = LoggerFactory
			.getLogger(CUserHomePageActivity.class);
	/**
	 * Message codes read by subscribehandlerListener: SUBSCRIBE_EXECUTE sets the followed state
	 * and SUBSCRIBE_CANCEL clears it.
	 */
	private final static int SUBSCRIBE_EXECUTE = 1638;
	private final static int SUBSCRIBE_CANCEL = 2184;
	/**
	 * Codes PlatListener uses to pass a share outcome through UIHandler back to its own
	 * handleMessage.
	 */
	private final static int SHARE_CALLBACK_MSG_CANCEL = 17;
	private final static int SHARE_CALLBACK_MSG_COMPLETE = 18;
	private final static int SHARE_CALLBACK_MSG_ERROR = 19;
	private TitleBar tb_homepage;
	private CircleImageView ci_homepage_avatar;
	private TextView tv_homepage_name;
	private TextView tv_homepage_fllowcount;
	private TextView tv_homepage_fanscount;
	private MoreTextView tv_homepage_profile;
	private RelativeLayout rl_homepage_article;
	private RelativeLayout rl_homepage_work;
	private RelativeLayout rl_homepage_emotional;
	private RelativeLayout rl_homepage_lecture;
	private TextView tv_homepage_article;
	private TextView tv_homepage_work;
	private TextView tv_homepage_emotional;
	private TextView tv_homepage_lecture;
	private TextView tv_homepage_arcount;
	private TextView tv_homepage_wkcount;
	private TextView tv_homepage_emcount;
	private TextView tv_homepage_lccount;
	private LinearLayout ll_homepage_fllow;
	private LinearLayout ll_homepage_fans;
	private ImageView iv_homepage_fllow;
	private ImageView iv_homepage_edit;
	private View vv_homepage_lecture;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
        // ShareSDK is set up here, before any view exists, so the title bar's share button can
        // call ShareSDKUtils.showShare later.
        ShareSDK.initSDK(this);
		this.setRefreshUiOnResume(true);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_user_homepage;
	}

	@Override
	public void find() {

		tb_homepage = (TitleBar) this.getView(R.id.title_bar);
		ci_homepage_avatar = (CircleImageView) this
				.getView(R.id.ci_homepage_avatar);
		tv_homepage_name = (TextView) this.getView(R.id.tv_homepage_name);
		tv_homepage_fllowcount = (TextView) this
				.getView(R.id.tv_homepage_fllowcount);
		tv_homepage_fanscount = (TextView) this
				.getView(R.id.tv_homepage_fanscount);
		tv_homepage_profile = (MoreTextView) this
				.getView(R.id.tv_homepage_profile);
		ll_homepage_fllow = (LinearLayout) this.getView(R.id.ll_homepage_fllow);

		ll_homepage_fans = (LinearLayout) this.getView(R.id.ll_homepage_fans);

		rl_homepage_article = (RelativeLayout) this
				.getView(R.id.rl_homepage_article);
		rl_homepage_work = (RelativeLayout) this.getView(R.id.rl_homepage_work);
		rl_homepage_emotional = (RelativeLayout) this
				.getView(R.id.rl_homepage_emotional);
		rl_homepage_lecture = (RelativeLayout) this
				.getView(R.id.rl_homepage_lecture);

		tv_homepage_article = (TextView) this.getView(R.id.tv_homepage_article);
		tv_homepage_work = (TextView) this.getView(R.id.tv_homepage_work);
		tv_homepage_emotional = (TextView) this
				.getView(R.id.tv_homepage_emotional);
		tv_homepage_lecture = (TextView) this.getView(R.id.tv_homepage_lecture);

		tv_homepage_arcount = (TextView) this
				.getView(R.id.tv_homepage_articlecount);
		tv_homepage_wkcount = (TextView) this
				.getView(R.id.tv_homepage_workcount);
		tv_homepage_emcount = (TextView) this
				.getView(R.id.tv_homepage_emotionalcount);
		tv_homepage_lccount = (TextView) this
				.getView(R.id.tv_homepage_lecturecount);

		iv_homepage_fllow = (ImageView) this.getView(R.id.iv_homepage_fllow);
		iv_homepage_edit = (ImageView) this.getView(R.id.iv_homepage_edit);
		vv_homepage_lecture = this.getView(R.id.vv_homepage_lecture);

	}

	/**
	 * Every view goes to one shared listener, which dispatches on view id. iv_homepage_fllow has
	 * no case there, so it does nothing until the author-info render gives it its own listener.
	 */
	@Override
	public void bind() {
		iv_homepage_fllow.setOnClickListener(onClickListener);
		iv_homepage_edit.setOnClickListener(onClickListener);
		rl_homepage_article.setOnClickListener(onClickListener);
		rl_homepage_work.setOnClickListener(onClickListener);
		rl_homepage_emotional.setOnClickListener(onClickListener);
		rl_homepage_lecture.setOnClickListener(onClickListener);
		tv_homepage_fllowcount.setOnClickListener(onClickListener);
		ll_homepage_fllow.setOnClickListener(onClickListener);
		tv_homepage_fanscount.setOnClickListener(onClickListener);
		ll_homepage_fans.setOnClickListener(onClickListener);
		// The handler wraps subscribehandlerListener. Both subscribe renders send their results
		// through it, so it must exist before any follow or unfollow task finishes.
		subscribeHandler = new ViewRenderCommonActivity.SafeHandler(_container_, subscribehandlerListener);
	}

	@Override
	public void rend() {

		tb_homepage.setVisibility(View.VISIBLE, View.VISIBLE);
		// The "fromprofile" extra only picks the title string. It defaults to false, which gives
		// the plain home-page title.
		boolean mFromProfile = getIntent().getBooleanExtra("fromprofile", false);
		tb_homepage.setTitleText(mFromProfile ? R.string.user_community : R.string.homepage);
		tb_homepage.setBtnLeftOnclickListener(onClickListener);
		// A missing extra gives 0. The check below needs _userId > 0 as well as equality, so a
		// missing id never counts as the user's own page, even if getUserId_2() also returns 0.
		_userId = getIntent().getLongExtra("userid", 0L);
		if (_userId > 0 && _userId == this.mapp.getUserId_2()) {
			tv_homepage_article.setText(R.string.user_articles);
			tv_homepage_work.setText(R.string.user_reels);
			tv_homepage_emotional.setText(R.string.user_emotional);
			tv_homepage_lecture.setText(R.string.user_lecture);
			iv_homepage_edit.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void post() {
		this.execute_getAuthorInfo();
	}

	@Override
	public void _destroy() {
		super._destroy();
		// All three tasks are cancelled on destroy and on cancel_loaddata. Each destory_ method
		// checks for null because the subscribe tasks exist only after the follow button has been
		// tapped.
		this.destory_geteAuthorInfo();
		this.destory_cancelsubscribe();
        this.destory_subscribe();
	}

	@Override
	public void cancel_loaddata() {
		super.cancel_loaddata();
		this.destory_geteAuthorInfo();
		this.destory_cancelsubscribe();
        this.destory_subscribe();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
			{
				// subscribeChanged is set only by subscribehandlerListener. The viewer activity is
				// told to refresh only after a follow state actually changed on this page.
				// onKeyDown does the same for the hardware back key.
				if(subscribeChanged){
					postEvent(new UIPostEvent(CViewerActivity.class));
				}
				finish();
			}
				break;
			case R.id.iv_homepage_edit:
			{
				// Editing opens only for the signed-in user's own page. This matches rend(), which
				// shows the edit icon only in that case.
				if(mapp.getUserId_2() == _userId){
					UserProfileEditShow();
				}
			}
				break;
			case R.id.title_right_btn:
				action_exec_share();
				break;

			case R.id.ll_homepage_fllow:
				UserFollowShow(_userId);
				break;

			case R.id.ll_homepage_fans:
				UserFansShow(_userId);
				break;

			case R.id.rl_homepage_article:
				UserArticlesShow(_userId);
				break;

			case R.id.rl_homepage_work:
			{
				// The own-page check here matches rend(), so the owner gets MyReelShow and other
				// users get UserReelShow with this page's id.
				if(_userId > 0  && _userId == mapp.getUserId_2()){
					MyReelShow();
				}else{
					UserReelShow(_userId);
				}
			}
				break;

			case R.id.rl_homepage_emotional:
				EmotionalCornerUserListShow(_userId);
				break;

			case R.id.rl_homepage_lecture:
			{
				// The lecture list gets the same id as this page through the "userid" extra.
				Intent intent = new Intent(_context_,
						CUserLectureActivity.class);
				intent.putExtra("userid", _userId);
				startActivity(intent);
			}
				break;
			}
		}
	};
	private ViewRenderHandlerListener subscribehandlerListener = new ViewRenderHandlerListener() {

		@Override
		public void handleMessage(Message message) {
			// An unknown what value leaves subscribestate as it was but still marks the page as
			// changed and re-sends the refresh events.
			switch (message.what) {
			case SUBSCRIBE_EXECUTE:
				subscribestate = true;
				break;
			case SUBSCRIBE_CANCEL:
				subscribestate = false;
				break;
			}
			subscribeChanged = true;
			// Two events carry the new state: one for subscription views and one for author lists.
			// Both use this page's _userId, not the author id from the result.
			postEvent(new RefreshSubscribeEvent(_userId, subscribestate));
			postEvent(new RefreshAuthorListEvent(_userId, subscribestate, false));
			iv_homepage_fllow.setBackgroundResource(subscribestate ? R.mipmap.icon_userhome_followed : R.mipmap.icon_userhome_willfollow);
			// obj holds the fan count the subscribe renders pass in from item.getFanscount(). It
			// is unboxed as long, so the count shown after a tap comes from the server reply, not
			// from adding or subtracting one locally.
			tv_homepage_fanscount.setText(String.valueOf((long) message.obj));
		}
	};
	private ViewRenderCommonActivity.SafeHandler subscribeHandler;

	private boolean subscribestate = false;
	private boolean subscribeChanged = false;
	private long _userId = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && subscribeChanged){
			postEvent(new UIPostEvent(CViewerActivity.class));
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private Listener<SubscribeAuthorInfoResult> listener = new Listener<SubscribeAuthorInfoResult>() {

		@Override
		public void preload(Object... parms) throws ZuvException {

		}

		@Override
		public SubscribeAuthorInfoResult loading() throws ZuvException {
			// Author info is fetched by GET from /um/users/{id}/authorinfo with no parameters,
			// using _userId as set in rend().
			String _url = mapp.getApisURL("/um/users/" + _userId
					+ "/authorinfo");
			ProviderCaller<SubscribeAuthorInfoResult> caller = mapp.getCaller();
			return caller.get(_url, null, SubscribeAuthorInfoResult.class);
		}

		@Override
		public void render(SubscribeAuthorInfoResult rs) {
			if (rs != null) {
				// An invalid token logs the user out at once. A failed result shows its
				// description as a toast. Only a successful, non-null data object reaches the view
				// updates below.
				if (this.isTokenInvalid(rs)) {
					_execute_logout();
				} else {
					if (!rs.isSuccess()) {
						toast(rs.getDescription());
					} else {
						if (rs.getData() != null) {
							final SubscribeAuthorInfoData authorInfo = rs.getData();
							
							// The share button is put on the title bar only when the server sends
							// a share URL. Without one, the title_right_btn case in the shared
							// listener never fires.
							if(StringUtils.NotEmpty(authorInfo.getShareurl())){
								tb_homepage.setBtnRightImage(R.mipmap.icon_share_white);
								tb_homepage.setBtnRightOnclickListener(onClickListener);
								hide();
							}
							
							// A non-empty nickname gets a fixed suffix. Otherwise the title keeps
							// the empty or null nickname, and action_exec_share later replaces it
							// with its default title.
							_share_title = StringUtils.NotEmpty(authorInfo.getNickname())
									? (authorInfo.getNickname() + "的个人主页") 
											: authorInfo.getNickname();
							_share_content = authorInfo.getDescription();
							if(StringUtils.NotEmpty(authorInfo.getIconfile())){
								// The share thumbnail asks getImageURL for a 96 by 96 version of
								// the icon. The avatar below loads the icon without those size
								// arguments and falls back to the default logo on error.
								_share_imageurl = mapp.getImageURL(authorInfo.getIconfile(), 1, 96, 96);
							}
							_share_url = authorInfo.getShareurl();
							
							if(StringUtils.NotEmpty(authorInfo.getIconfile())){
								Glide.with((Activity) _container_)
								.load(mapp.getImageURL(authorInfo.getIconfile(), 1)).error(R.mipmap.icon_logo_user_default)
								.into(ci_homepage_avatar);
							}else{
								Glide.with((Activity) _container_)
								.load(R.mipmap.icon_logo_user_default)
								.into(ci_homepage_avatar);
							}
							tv_homepage_name.setText(authorInfo
									.getNickname());
							tv_homepage_fanscount.setText(String
									.valueOf(authorInfo.getSubcount()));
							tv_homepage_fllowcount.setText(String
									.valueOf(authorInfo.getSubtocount()));
							
							// The lecture row and its divider are shown only when the speaker
							// count is positive. For example, 0 hides both, and 3 shows them with
							// the text "3".
							long lecturecount = authorInfo.getSpeakercount();
							rl_homepage_lecture.setVisibility(lecturecount > 0 ? View.VISIBLE : View.GONE);
							vv_homepage_lecture.setVisibility(lecturecount > 0 ? View.VISIBLE : View.GONE);
							tv_homepage_lccount.setText(String
									.valueOf(authorInfo.getSpeakercount()));
							
							// The profile text is laid out 30 units narrower than the default
							// width from WinMan. An empty description is replaced by a placeholder
							// string.
							tv_homepage_profile.updateForRecyclerView(StringUtils.NotEmpty(authorInfo.getDescription())
									? authorInfo.getDescription()
											: getString(R.string.homepage_nodescription),
											new WinMan(CUserHomePageActivity.this).getDefaultWidth() - 30, 0);
							tv_homepage_arcount.setText(String
									.valueOf(authorInfo.getCmsdoccount()));
							tv_homepage_emcount.setText(String
									.valueOf(authorInfo.getEzpostcount()));
							tv_homepage_wkcount.setText(String
									.valueOf(authorInfo.getShowfielddoccount()));
							
							// no follow button on the user's own page
							boolean showSUbscribeButton = 
									authorInfo.getUserid() == mapp.getUserId_2() ? false : true;
							iv_homepage_fllow.setVisibility(View.VISIBLE);
							if (showSUbscribeButton) {
								// The state comes from the server on every render, so a refresh
								// replaces any local state. The click listener reads
								// subscribestate when clicked, so it always acts on the latest
								// value.
								subscribestate = authorInfo.issubscribed();
								iv_homepage_fllow.setBackgroundResource(subscribestate ? R.mipmap.icon_userhome_followed : R.mipmap.icon_userhome_willfollow);
								iv_homepage_fllow
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// Only a signed-in, non-anonymous user can follow or
												// unfollow. Anyone else is sent to the logon screen.
												if (mapp.isLogin() && !mapp.isAnonyLogin()) {
													if (subscribestate) {
														execute_cancelsubscribe(authorInfo
																.getUserid());
													} else {
														execute_subscribe(authorInfo
																.getUserid());
														// The stat event is posted only on follow, at tap
														// time, before the subscribe request has finished.
														postStatSubscribeEvent(""+authorInfo.getUserid());
													}
												} else {
													UserLogonShow();
												}

											}
										});
							}
							// INVISIBLE rather than GONE keeps the button's space in the layout on
							// the user's own page.
							iv_homepage_fllow
									.setVisibility(showSUbscribeButton ? View.VISIBLE
											: View.INVISIBLE);
						}
					}
				}
			}
			
			
		}
	};
	// 以下获取用户信息
	AsyncTask<Object, Void, SubscribeAuthorInfoResult> task_getSubscribeAuthorInfo;

	/**
	 * Each call replaces the stored task reference, so destory_geteAuthorInfo only cancels the
	 * latest author-info load.
	 */
	private void execute_getAuthorInfo() {
		task_getSubscribeAuthorInfo = new ProviderConnector<>(_context_,
				this.listener).execute();
	}

	protected void destory_geteAuthorInfo() {
		if (task_getSubscribeAuthorInfo != null) {
			logger.debug("runing : {}",
					task_getSubscribeAuthorInfo.getStatus() == AsyncTask.Status.RUNNING);
			// cancel(true) is called whether or not the task is running. The status check above is
			// only logged.
			task_getSubscribeAuthorInfo.cancel(true);
		}
	}
	
	private String _share_title;
	private String _share_content;
	private String _share_imageurl;
	private String _share_url;
	
	/**
	 * Each share outcome is turned into a message and sent through UIHandler with this object as
	 * the callback, so the toast is shown from handleMessage instead of from inside the platform
	 * callback.
	 */
	private class PlatListener implements PlatformActionListener,Handler.Callback{

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			logger.info("onComplete");
			Message msg = new Message();
            msg.what = SHARE_CALLBACK_MSG_COMPLETE;
            msg.obj = platform;
            UIHandler.sendMessage(msg, this);
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			logger.info("onError");
			logger.error(t.getMessage());
			Message msg = new Message();
            msg.what = SHARE_CALLBACK_MSG_ERROR;
            msg.obj = platform;
            UIHandler.sendMessage(msg, this);
		}

		@Override
		public void onCancel(Platform platform, int action) {
			logger.info("onCancel");
			Message msg = new Message();
            msg.what = SHARE_CALLBACK_MSG_CANCEL;
            msg.obj = platform;
            UIHandler.sendMessage(msg, this);
		}

		@Override
		public boolean handleMessage(Message msg) {
			logger.info("handleMessage");
            switch(msg.what) {
                case SHARE_CALLBACK_MSG_CANCEL: {
                    toast("用户取消");
                } break;
                case SHARE_CALLBACK_MSG_COMPLETE: {
                    toast("分享成功");
                } break;
                case SHARE_CALLBACK_MSG_ERROR: {
                    toast("分享失败");
                } break;
            }
			// Returning true tells the Handler that the message has been handled.
			return true;
		}
		
	}

	private void action_exec_share() {
		// Empty fields are filled with defaults and written back to the same fields, so they stay
		// for later shares. A later author-info render overwrites the title, content and URL; the
		// image URL is overwritten only when the author has an icon.
		if (StringUtils.IsEmpty(_share_title)) {
			_share_title = "TA的个人主页";
		}

		if (StringUtils.IsEmpty(_share_content)) {
			_share_content = "幼师宝典用户";
		}

		if (StringUtils.IsEmpty(_share_url)) {
			_share_url = "http://www.homepage.example";
		}

		if (StringUtils.IsEmpty(_share_imageurl)) {
			// The default image URL uses the same scheme as the share URL: an https share URL gets
			// the https image and anything else gets the http one.
			_share_imageurl = _share_url.startsWith("https://") ? "https://images.homepage.example/2015/11/DBCC044F-A2E6-3C8A-7A3E-FB179B66FBB7.png"
					: "http://images.homepage.example/2015/11/DBCC044F-A2E6-3C8A-7A3E-FB179B66FBB7.png";
		}

		ShareSDKUtils.showShare(new PlatListener(), _context_ , _share_title, _share_content, _share_imageurl, _share_url);
	}

	private Listener<SubscribeResult> subscribelistener 
					= new Listener<SubscribeResult>() {
        // One field per listener instance: preload stores the single execute argument, and loading
        // and render both read it. Each new follow tap therefore replaces the id that render
        // matches against.
        private long authoruserid;
        @Override
		public void preload(Object... parms) throws ZuvException {
			// Anything but exactly one argument fails with code 16. The argument must be a boxed
			// Long for the cast to long to work.
			if (parms == null || parms.length != 1) {
				throw new ZuvException("参数错误.", 16);
			}
			authoruserid = (long)parms[0];
		}

		@Override
		public SubscribeResult loading() throws ZuvException {
			String _url = mapp.getApisURL("/pskb/subscribe/authors");
			Map<String, Object> _params = new TreeMap<>();
			ArrayList<Long> authoruseridlist = new ArrayList<Long>();
			authoruseridlist.add(authoruserid);
			// The POST body holds a list with just this one author id, so the reply is searched
			// for the matching item below.
			_params.put("authoruseridlist", authoruseridlist);
			ProviderCaller<SubscribeResult> caller = mapp.getCaller();
			return caller.post_json(_url, _params, SubscribeResult.class);
		}
		

		
		@Override
		public void render(SubscribeResult rs) {
			if (rs != null) {
				// Logout runs only when the token is invalid and UserLogonShow() returns true.
				// Otherwise control falls through to the success check.
				if (this.isTokenInvalid(rs) && UserLogonShow()) {
					_execute_logout();
				}else {
					if (!rs.isSuccess()) {
						toast(rs.getDescription());
					} else if (rs.getData() != null) {
						ArrayList<SubscribeData.subscribeditem> subitem = rs.getData().getItems();
						// Only the item for this author sends a message. If no item matches,
						// nothing is sent, so the icon and subscribestate stay unchanged.
						for(SubscribeData.subscribeditem item: subitem){
							if(item.getAuthoruserid()==authoruserid){
								subscribeHandler.obtainMessage(SUBSCRIBE_EXECUTE,item.getFanscount()).sendToTarget();
							}
						}
					}
				}
			}
		}
	};

	AsyncTask<Object, Void, SubscribeResult> task_subscribe;

	private void execute_subscribe(long authoruserid) {
		task_subscribe = new ProviderConnector<>(_context_,
				this.subscribelistener).execute(authoruserid);
	}

	protected void destory_subscribe() {
		if (task_subscribe != null) {
			logger.debug("runing : {}",
					task_subscribe.getStatus() == AsyncTask.Status.RUNNING);
			task_subscribe.cancel(true);
		}
	}

	private Listener<SubscribeResult> cancelsuscribelistener = new Listener<SubscribeResult>() {
		private long authoruserid;
		@Override
		public void preload(Object... parms) throws ZuvException {
			if (parms == null || parms.length != 1) {
				throw new ZuvException("参数错误.", 16);
			}
			authoruserid = (long) parms[0];
		}

		@Override
		public SubscribeResult loading() throws ZuvException {
			// Unfollow sends a DELETE to the same collection path with the author id added as the
			// last segment, and empty parameters.
			String _url = mapp.getApisURL("/pskb/subscribe/authors"
					+ "/" + authoruserid);
			Map<String, Object> _params = new TreeMap<>();
			ProviderCaller<SubscribeResult> caller = mapp.getCaller();
			return caller.delete(_url, _params, SubscribeResult.class);
		}

		@Override
		public void render(SubscribeResult rs) {
			if (rs != null) {
				if (this.isTokenInvalid(rs) && UserLogonShow()) {
					_execute_logout();
				}else {
					if (!rs.isSuccess()) {
						toast(rs.getDescription());
					} else {
						// The result is handled the same way as a follow, except the matching item
						// sends SUBSCRIBE_CANCEL, which clears subscribestate in the handler.
						ArrayList<SubscribeData.subscribeditem> subitem = rs.getData().getItems();
						for(SubscribeData.subscribeditem item: subitem){
							if(item.getAuthoruserid()==authoruserid){
								subscribeHandler.obtainMessage(SUBSCRIBE_CANCEL,item.getFanscount()).sendToTarget();
							}
						}
					}
				}
			}
		}
	};
	AsyncTask<Object, Void, SubscribeResult> task_cancelsubscribe;

	/**
	 * The author id is passed as the only execute argument, which cancelsuscribelistener.preload
	 * needs.
	 */
	private void execute_cancelsubscribe(long authoruserid) {
		task_cancelsubscribe = new ProviderConnector<>(_context_,
				this.cancelsuscribelistener).execute(authoruserid);
	}

	protected void destory_cancelsubscribe() {
		if (task_cancelsubscribe != null) {
			logger.debug("runing : {}",
					task_cancelsubscribe.getStatus() == AsyncTask.Status.RUNNING);
			task_cancelsubscribe.cancel(true);
		}
	}
}
