/*
 * Base activity for the app's screens. During prev it calls setScreenPortait, caches the
 * application object, registers with the EventBus and places the subclass layout inside a shared
 * container with status-bar handling; _destroy undoes the registration and cancels the background
 * tasks. Most of the body is navigation helpers that build an intent, mostly through
 * MainerIntentCaller, and start it. resClick and adClick first turn a resource's restype, linktype
 * and moduletype into a page name, then a second chain of page-name checks calls the matching
 * helper, sending users who are not logged in to the logon screen for some pages. Sign-out and
 * resource-detail lookups are handed to ProviderConnector with Listener objects, and permission
 * results come back through EasyPermissions callbacks.
 */
package com.valvifen.android.resource.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.ZuvConfig;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.ViewRenderFragmentActivity;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.android.ysbd.common.notch.NotchTools;
import com.android.ysbd.common.utils.StatusBarUtils;
import com.valvifen.android.resource.MainerConfig;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MainerApplication;
import com.valvifen.android.resource.event.AdCloseEvent;
import com.valvifen.android.resource.event.ContainerSelctorEvent;
import com.valvifen.android.resource.event.PermissionGrantedEvent;
import com.valvifen.android.resource.event.StatDataEvent;
import com.valvifen.android.resource.event.StatEvent;
import com.valvifen.android.resource.event.StatPageEvent;
import com.valvifen.android.resource.event.UIPostEvent;
import com.valvifen.android.resource.event.UIRendEvent;
import com.valvifen.android.resource.event.UserLogoffedEvent;
import com.valvifen.android.resource.event.UserLogonedEvent;
import com.valvifen.android.resource.event.UserNeedAuthEvent;
import com.valvifen.android.resource.persist.Favorite;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.persist.ResourceItemInfo;
import com.valvifen.android.resource.persist.ResourceRead;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.MainerIntentCaller;
import com.valvifen.android.resource.ui.result.ResItemResult;
import com.valvifen.android.widget.statusbar.StatusBarHeightView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Subclasses supply layoutResourceId. onRequestPermissionsResult forwards permission results to
 * EasyPermissions, which calls back the PermissionCallbacks methods implemented here.
 */
public abstract class CBaseFragmentActivity extends ViewRenderFragmentActivity implements MainerConfig, ZuvConfig, EasyPermissions.PermissionCallbacks
{
	private final static Logger logger = LoggerFactory.getLogger(CBaseFragmentActivity.class);

	/**
	 * Set in prev. Every helper that reads login state, tokens, stored variables or preferences
	 * goes through it, so none of them may run before prev.
	 */
	protected MainerApplication		mapp;

	/**
	 * Holds only the most recently started sign-out task, so _destroy_logout can cancel only that
	 * one.
	 */
	AsyncTask<Object, Void, Result>	_task_logout;

	/**
	 * Holds only the most recent resource-detail lookup; destroy_res_item cancels it.
	 */
	private AsyncTask<Object, Void, ResItemResult>	task_res_item;

	/**
	 * Both permissions are requested together with code 6 before a forum detail page opens (see
	 * ForumDetailShow).
	 */
	private String[] record_perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private String[] camera_perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/** 是否需要透明状态栏 */
	private boolean needFullScreen = true;

	/** 是否需要公共顶部状态栏图片 */
	private boolean needPublicColor = true;

	/** 是否是 dialog 形式的页面 */
	private boolean isDialogStyle = false;

	/**
	 * A value of 0 or less skips the shared container and is passed straight to setContentView.
	 */
	protected abstract int layoutResourceId();

	/**
	 * initContentGroupView reads needFullScreen, needPublicColor and isDialogStyle during this
	 * call, so the matching setters only take effect if they are called before it.
	 */
	@Override
	public void prev(Bundle savedInstanceState)
	{
		setScreenPortait();
		mapp = (MainerApplication) getApplication();

		// Registration is what lets the onEventMainThread handlers below receive events; _destroy
		// removes it again.
		EventBus.getDefault().register(this);

		initContentGroupView(layoutResourceId());
	}

	//设置是否需要做透明状态栏处理
	protected void needFullScreen(boolean need)
	{
		needFullScreen = need;
	}

	protected void setNeedPublicColor(boolean need)
	{
		this.needPublicColor = need;
	}

	protected void setDialogStyle(boolean isDialog)
	{
		isDialogStyle = isDialog;
	}

	/**
	 * With a positive id and no dialog style, the subclass layout is added into the base layout's
	 * container and fills it in both directions; any other case sets the given id as the whole
	 * content view.
	 */
	protected void initContentGroupView(int layoutResID)
	{
		if (layoutResID > 0 && !isDialogStyle)
		{
			setContentView(R.layout.activity_base);

			StatusBarHeightView rl_base_group = findViewById(R.id.layout_container);

			// Inflating with a null parent drops the root element's XML layout params, which is
			// why explicit MATCH_PARENT params are set before adding the view.
			View addView = LayoutInflater.from(this).inflate(layoutResID, null);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			addView.setLayoutParams(layoutParams);

			rl_base_group.addView(addView);

			// The root no longer fits system windows and content is drawn under the status bar.
			// The status background view then gets the shared image unless
			// setNeedPublicColor(false) was called.
			if (needFullScreen)
			{
				StatusBarUtils.setRootViewFitsSystemWindows(this, false);
				NotchTools.getFullScreenTools().fullScreenUseStatus(this);

				if (needPublicColor)
				{
					getView(R.id.vv_status_background).setBackgroundResource(R.mipmap.public_bg);
				}
			}
		}
		else
		{
			//dialog 的形式
			setContentView(layoutResID);
		}
	}

	/**
	 * Does the same cancelling as cancel_loaddata but also unregisters from the bus, so no handler
	 * here runs after teardown.
	 */
	@Override
	public void _destroy()
	{
		EventBus.getDefault().unregister(this);
		_destroy_logout();
		destroy_res_item();
	}

	@Override
	public void cancel_loaddata()
	{
		_destroy_logout();
		destroy_res_item();
	}

	@Override
	public void on_net_connect(boolean mobile, boolean wifi)
	{
	}

	@Override
	public void on_net_disconn()
	{
	}

	@Override
	protected void on_page_remain(long remain)
	{
	}

	@Override
	protected void on_low_memory()
	{
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Analytics session tracking is paired with the call in onPause, so both overrides must
		// keep calling super and the agent.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Every event from this class goes to the default bus; who receives it depends on which
	 * objects registered there.
	 */
	protected void postEvent(Object event)
	{
		EventBus.getDefault().post(event);
	}

	/**
	 * Tags the payload with the current user id and device id. For example,
	 * postStatShareEvent("x") posts StatDataEvent("share", userid, devcid, "x").
	 */
	private void postStatDataEvent(String dataid, String data)
	{
		String userid = String.valueOf(mapp.getUserId_2());
		String devcid = mapp.getDeviceId_2();
		postEvent(new StatDataEvent(dataid, userid, devcid, data));
	}

	protected void postStatShareEvent(String data)
	{
		postStatDataEvent("share", data);
	}

	protected void postStatPreShareEvent(String data)
	{
		postStatDataEvent("preshare", data);
	}

	protected void postStatFavoriteEvent(String data)
	{
		postStatDataEvent("favorite", data);
	}

	protected void postStatPraiseEvent(String data)
	{
		postStatDataEvent("praise", data);
	}

	protected void postStatCommentEvent(String data)
	{
		postStatDataEvent("comment", data);
	}

	protected void postStatSubscribeEvent(String data)
	{
		postStatDataEvent("subscribe", data);
	}

	protected void postStatDownloadEvent(String data)
	{
		postStatDataEvent("download", data);
	}

	private void postPageDataEvent(String pageid, String data)
	{
		String userid = String.valueOf(mapp.getUserId_2());
		String devcid = mapp.getDeviceId_2();
		postEvent(new StatPageEvent(pageid, userid, devcid, data));
	}

	/**
	 * Page ids carry a kind prefix: "0_" for entering a page, "1_" for time spent, "2_" for
	 * clicks. An activity class CFooActivity yields "0_CFooActivity", with the current time in
	 * milliseconds as data.
	 */
	protected void postPageInterEvent(Activity activity)
	{
		String pageid = "0_" + activity.getClass().getSimpleName();
		String data = String.valueOf(System.currentTimeMillis());
		postPageDataEvent(pageid, data);
	}

	protected void postPageRemainEvent(Activity activity, long remain)
	{
		String pageid = "1_" + activity.getClass().getSimpleName();
		String data = String.valueOf(remain);
		postPageDataEvent(pageid, data);
	}

	/**
	 * Uses the numeric view id, so a view with id 42 yields "2_42" and the click time as data.
	 */
	protected void postPageClickEvent(View view)
	{
		String pageid = "2_" + view.getId();
		String data = String.valueOf(System.currentTimeMillis());
		postPageDataEvent(pageid, data);
	}

	protected void postPageClickEvent(String id, String data)
	{
		String pageid = "2_" + id;
		postPageDataEvent(pageid, data);
	}

	/**
	 * The tag targets one receiver: it matches this class's full name ignoring case, or "*" for
	 * every registered activity. A null tag is dropped. rend comes from the superclass.
	 */
	public void onEventMainThread(UIRendEvent event)
	{
		//最后发送到对应的接收方，发送类错误，不处理
		if (event.getTag() == null)
		{
			return;
		}
		//---------------------------------------
		if (event.getTag().equalsIgnoreCase(this.getClass().getName()) || event.getTag().equals("*"))
		{
			rend();
		}
	}

	/**
	 * Same tag matching as the render event, but it triggers post.
	 */
	public void onEventMainThread(UIPostEvent event)
	{
		//最后发送到对应的接收方，发送类错误，不处理
		if (event.getTag() == null)
		{
			return;
		}
		//---------------------------------------
		if (event.getTag().equalsIgnoreCase(this.getClass().getName()) || event.getTag().equals("*"))
		{
			post();
		}
	}

	/**
	 * Empty so that subclasses can override them and still get delivery through the registration
	 * made in prev.
	 */
	public void onEventMainThread(UserLogonedEvent event)
	{
	}

	public void onEventMainThread(UserLogoffedEvent event)
	{
	}

	public void onEventMainThread(UserNeedAuthEvent event)
	{
	}

	/**
	 * Only sends the quit broadcast action; this class does not listen for it.
	 */
	protected void execute_exit()
	{
		sendBroadcast(new Intent("EVENT_APP_QUIT"));
	}

	/**
	 * Starts the launcher home screen in a new task, which puts the app in the background without
	 * finishing this activity.
	 */
	protected void execute_hide()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	protected void GuidShow(int position)
	{
		Intent intent = MainerIntentCaller.getGuidIntent(_context_, position);
		startActivity(intent);
	}

	protected boolean ContainerShow()
	{
		return ContainerShow(0, false);
	}

	/**
	 * The "visiable" variable stored under the container key must be a Boolean; when it is absent
	 * it counts as false. If it is true and force is false, nothing starts and false is returned.
	 */
	protected boolean ContainerShow(int position, boolean force)
	{
		boolean visiable = false;
		//---------------------------------------
		Object obj = mapp.VarLoad("_VAR_CATALOG_UI_CONTAINER_", "visiable");
		if (obj != null)
		{
			visiable = (Boolean) obj;
		}
		if (visiable && !force)
		{
			return false;
		}
		Intent intent = MainerIntentCaller.getContainerIntent(_context_, position);
		startActivity(intent);
		return true;
	}

	protected boolean UserLogonShow()
	{
		return UserLogonShow(false);
	}

	/**
	 * Guarded by the same kind of stored flag as ContainerShow, but with no force override.
	 * isNewTask adds FLAG_ACTIVITY_NEW_TASK for callers that start it from outside the normal
	 * task.
	 */
	protected boolean UserLogonShow(boolean isNewTask)
	{
		boolean visiable = false;
		//---------------------------------------
		Object obj = mapp.VarLoad("_VAR_CATALOG_UI_USERLOGON_", "visiable");
		if (obj != null)
		{
			visiable = (Boolean) obj;
		}
		if (visiable)
		{
			return false;
		}
		Intent intent = MainerIntentCaller.getLogonIntent();

		if (isNewTask)
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		startActivity(intent);
		return true;
	}

	/**
	 * getViewerIntent takes its flags as strings, so each boolean becomes "true" or "false". The
	 * first four arguments are fixed in all three overloads.
	 */
	protected void ViewerShow(String url, boolean pre, String title, boolean shownavbar, boolean showheader, long itemid, int notiid, int restype)
	{
		String s_pre;
		String s_shownavbar;
		if (pre)
		{
			s_pre = String.valueOf(Boolean.TRUE);
		}
		else
		{
			s_pre = String.valueOf(Boolean.FALSE);
		}
		if (shownavbar)
		{
			s_shownavbar = String.valueOf(Boolean.TRUE);
		}
		else
		{
			s_shownavbar = String.valueOf(Boolean.FALSE);
		}
		Intent intent = MainerIntentCaller.getViewerIntent(
				"ysbd",
				"viewer",
				"verc",
				"xbd__edu",
				url,
				s_pre,
				title,
				s_shownavbar,
				showheader ? String.valueOf(Boolean.TRUE) : String.valueOf(Boolean.FALSE),
				itemid,
				notiid,
				restype);
		startActivity(intent);
	}

	/**
	 * Opens the viewer with no title, all flags false, and -1 for both item id and notification
	 * id.
	 */
	protected void ViewerShow(String url, int restype)
	{
		Intent intent = MainerIntentCaller.getViewerIntent(
				"ysbd",
				"viewer",
				"verc",
				"xbd__edu",
				url,
				String.valueOf(Boolean.FALSE),
				null,
				String.valueOf(Boolean.FALSE),
				String.valueOf(Boolean.FALSE),
				-1,
				-1,
				restype);
		startActivity(intent);
	}

	protected void ViewerShow(String url, boolean pre, int restype)
	{
		Intent intent = MainerIntentCaller.getViewerIntent(
				"ysbd",
				"viewer",
				"verc",
				"xbd__edu",
				url,
				pre ? String.valueOf(Boolean.TRUE) : String.valueOf(Boolean.FALSE),
				null,
				String.valueOf(Boolean.FALSE),
				String.valueOf(Boolean.FALSE),
				-1,
				-1,
				restype);
		startActivity(intent);
	}

	protected void ShareShow()
	{
		Intent intent = MainerIntentCaller.getShareIntent();
		startActivity(intent);
	}

	protected void ArticleShow(String url, String title, long itemid, int notiid, int restype)
	{
		ViewerShow(url, false, title, true, true, itemid, notiid, restype);
	}

	protected void SeriesShow(String title, long itemid, int notiid)
	{
		Intent intent = MainerIntentCaller.getSeriesIntent(_context_, title, itemid, notiid);
		startActivity(intent);
	}

	protected void MyIntegralShow()
	{
		Intent intent = MainerIntentCaller.getMyIntegralIntent(_context_);
		startActivity(intent);
	}

	/**
	 * Does nothing when the token is reported expired. An empty url opens the API store page with
	 * the token and a timestamp appended. A url on another host is passed unchanged. A url on the
	 * app host gets "&accesstoken=..&timestamp=.." if it already holds "?", otherwise the same
	 * query is started with "?".
	 */
	protected void ScoreShow(String url, int notiid)
	{
		if (mapp.isTokenEmpired())
		{
			return;
		}
		else
		{
			String s = StringUtils.NotEmpty(url) ? (!mapp.isAppHost(url) ? url : url.indexOf("?") != -1 ? (url + "&accesstoken=" + mapp.getTokenKey() + "&timestamp=" + System.currentTimeMillis()) : (url + "?accesstoken=" + mapp.getTokenKey() + "&timestamp=" + System.currentTimeMillis())) :
					(mapp.getApisURL("") + "/credits/storehome/index" + "?accesstoken=" + mapp.getTokenKey() + "&timestamp=" + System.currentTimeMillis());
			startActivity(MainerIntentCaller.getScoreIntent(_context_, s, notiid));
		}
	}

	protected void ForumsSpecialShow(long resid, int notiid)
	{
		Intent intent = MainerIntentCaller.getChatroomSpecialIntent(_context_, resid, notiid);
		startActivity(intent);
	}

	/**
	 * Opens only if storage permission is already granted. Otherwise checkMPermission asks with
	 * code 5 and returns false, and onPermissionsGranted has no branch for code 5, so granting
	 * does not reopen the page by itself.
	 */
	protected void WeiKeDetailShow(long resid, int notiid)
	{
		if (checkMPermission(5, Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			Intent intent = MainerIntentCaller.getWeiKeIntent(_context_, resid, notiid);
			startActivity(intent);
		}
	}

	protected void TagsReelSearchShow(String tags, String sort, int notiid)
	{
		Intent intent = MainerIntentCaller.getTagReelsIntent(_context_, tags, sort, notiid);
		startActivity(intent);
	}

	protected void DynamicPageShow(int restype, long itemid, int notiid)
	{
		Intent intent = MainerIntentCaller.getDynamicPageIntent(_context_, restype, itemid, notiid);
		startActivity(intent);
	}

	protected void ForumsShow(int notiid)
	{
		Intent intent = MainerIntentCaller.getForumsIntent(_context_, notiid);
		startActivity(intent);
	}

	protected void WeiKesShow(int notiid)
	{
		Intent intent = MainerIntentCaller.getWeiKesIntent(_context_, notiid);
		startActivity(intent);
	}

	protected void KnowledgeShow(String title, int notiid)
	{
		Intent intent = MainerIntentCaller.getKnowledgeIntent(_context_, title, notiid);
		startActivity(intent);
	}

	protected void SubscribeShow(String title, int notiid)
	{
		Intent intent = MainerIntentCaller.getSubscribeIntent(_context_, title, notiid);
		startActivity(intent);
	}

	/**
	 * CLEAR_TOP brings an existing container activity to the front at section 1. The following
	 * event names section 1 and the tab index; ReelEmoShow(0) and ReelEmoShow(1) are the two
	 * callers in this class.
	 */
	protected void ReelEmoShow(int tabpos)
	{
		Intent intent = new Intent(_context_, CContainerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("position", 1);
		startActivity(intent);

		postEvent(new ContainerSelctorEvent(1, tabpos));
	}

	/**
	 * Proceeds only when both recording and storage are already granted; otherwise the whole
	 * record_perms array is requested with code 6.
	 */
	protected void ForumDetailShow(long resid, int notiid)
	{
		if (checkMPermissions(6, record_perms))
		{
			Intent intent = MainerIntentCaller.getChatroomIntent(_context_, resid, notiid);
			startActivity(intent);
		}
	}

	protected void CataResourcesShow(long catid, String cataname, long tagid, String l1dist, int notiid)
	{
		Intent intent = MainerIntentCaller.getCataResourcesIntent(_context_, catid, cataname, tagid, l1dist, notiid);
		startActivity(intent);
	}

	protected void ReelCreateOrEdit(boolean iscreate, long reelid, ArrayList<String> reeltags, String cataname, int notiid)
	{
		Intent intent = MainerIntentCaller.getReelEditIntent(_context_, iscreate, reelid, reeltags, cataname, notiid);
		startActivity(intent);
	}

	/** 洞见原创 */
	protected void EmotionalCornerEditShow()
	{
		Intent intent = MainerIntentCaller.getEmotionalCornerEditIntent(_context_);
		startActivity(intent);
	}

	/** 洞见原创帖子单页 */
	protected void EmotionalCornerSingleShow(long postid)
	{
		Intent intent = MainerIntentCaller.getEmotionalCornerSingleIntent(_context_, postid);
		startActivity(intent);
	}

	/** 洞见原创引用查看 List */
	protected void EmotionalCornerUserListShow(long userid)
	{
		Intent intent = MainerIntentCaller.getEmotionalCornerUserListIntent(_context_, userid);
		startActivity(intent);
	}

	/** 洞见原创发布评论页面 */
	protected void EmotionalCornerCommentShow(long emtionalid)
	{
		// The first form passes 1 with comment id 0, an empty hint and no new-task flag. The
		// second form passes 2 together with the caller's comment id, hint and flag.
		Intent intent = MainerIntentCaller.getEmotionalCornerCommentIntent(_context_, 1, emtionalid, 0L, "", false);
		startActivity(intent);
	}

	protected void EmotionalCornerCommentShow(long emtionalid, long comid, String hint, boolean newTaskFlag)
	{
		Intent intent = MainerIntentCaller.getEmotionalCornerCommentIntent(_context_, 2, emtionalid, comid, hint, newTaskFlag);
		startActivity(intent);
	}

	protected void UserHomePageShow(long userid, boolean isNewTask)
	{
		Intent intent = MainerIntentCaller.getUserHomePageIntent(_context_, userid);

		if (isNewTask)
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		startActivity(intent);
	}

	protected void UserFansShow(long userid)
	{
		Intent intent = MainerIntentCaller.getUserFansIntent(_context_, userid);
		startActivity(intent);
	}

	protected void UserFollowShow(long userid)
	{
		Intent intent = MainerIntentCaller.getUserFollowIntent(_context_, userid);
		startActivity(intent);
	}

	protected void UserArticlesShow(long userid)
	{
		Intent intent = MainerIntentCaller.getUserArticlesIntent(_context_, userid);
		startActivity(intent);
	}

	protected void MyReelShow()
	{
		Intent intent = MainerIntentCaller.getMyReelShowIntent(_context_);
		startActivity(intent);
	}

	protected void UserReelShow(long userid)
	{
		Intent intent = MainerIntentCaller.getUserReelShowIntent(_context_, userid);
		startActivity(intent);
	}

	protected void MyFavoriteShow()
	{
		Intent intent = MainerIntentCaller.getMyFavoriteIntent(_context_);
		startActivity(intent);
	}

	protected void FavoriteDirResourcesShow(long dirid, String dirname)
	{
		Intent intent = MainerIntentCaller.getFavoriteDirResourcesIntent(_context_, dirid, dirname);
		startActivity(intent);
	}

	protected void FavDirsChooserShow(long resid, int form, long folderid)
	{
		Intent intent = MainerIntentCaller.getFavDirsChooserIntent(_context_, resid, form, folderid);
		startActivity(intent);
	}

	protected void BoughtArticleShow()
	{
		Intent intent = MainerIntentCaller.getBoughtArticleIntent(_context_);
		startActivity(intent);
	}

	protected void PaidOrderShow()
	{
		Intent intent = new Intent(_context_, CUserPaidOrderActivity.class);
		startActivity(intent);
	}

	protected void UserProfileEditShow()
	{
		Intent intent = MainerIntentCaller.getUserProfileEditIntent(_context_);
		startActivity(intent);
	}

	protected void UserChgLogoShow()
	{
		Intent intent = MainerIntentCaller.getUserChgLogoIntent(_context_);
		startActivity(intent);
	}

	protected void MyMessageShow()
	{
		Intent intent = MainerIntentCaller.getMyMessageIntent(_context_);
		startActivity(intent);
	}

	protected void SettingShow()
	{
		Intent intent = MainerIntentCaller.getSettingIntent(_context_);
		startActivity(intent);
	}

	protected void AboutUsShow()
	{
		Intent intent = MainerIntentCaller.getAboutUsIntent(_context_);
		startActivity(intent);
	}

	protected void RegisterPhoneShow()
	{
		Intent intent = MainerIntentCaller.getRegisterPhoneIntent(_context_);
		startActivity(intent);
	}

	protected void RegisterPassShow(String phonenum, String smscode)
	{
		Intent intent = MainerIntentCaller.getRegisterPassIntent(_context_, phonenum, smscode);
		startActivity(intent);
	}

	protected void RetrievePassShow(String phonenum, String smscode)
	{
		Intent intent = MainerIntentCaller.getRetrievePassIntent(_context_, phonenum, smscode);
		startActivity(intent);
	}

	protected void RetrievePhoneShow()
	{
		Intent intent = MainerIntentCaller.getRetrievePhoneIntent(_context_);
		startActivity(intent);
	}

	protected void UserExitDialogShow()
	{
		Intent intent = MainerIntentCaller.getUserExitDialogIntent(_context_);
		startActivity(intent);
	}

	protected void MessageSettingShow()
	{
		Intent intent = MainerIntentCaller.getMessageSettingIntent(_context_);
		startActivity(intent);
	}

	protected void UserProfileViewShow()
	{
		Intent intent = MainerIntentCaller.getUserProfileViewIntent(_context_);
		startActivity(intent);
	}

	protected void UserInitPhoneShow()
	{
		Intent intent = MainerIntentCaller.getUserInitPhoneIntent(_context_);
		startActivity(intent);
	}

	protected void UserValidatePassShow()
	{
		Intent intent = MainerIntentCaller.getUserValidatePassIntent(_context_);
		startActivity(intent);
	}

	protected void UserChgPassShow()
	{
		Intent intent = MainerIntentCaller.getUserChgPassIntent(_context_);
		startActivity(intent);
	}

	protected void UserChgPhoneShow()
	{
		Intent intent = MainerIntentCaller.getUserChgPhoneIntent(_context_);
		startActivity(intent);
	}

	protected void UserMessage7Show()
	{
		Intent intent = MainerIntentCaller.getMessageCommentIntent(_context_, 0, 0);
		startActivity(intent);
	}

	protected void UserMessage8Show()
	{
		Intent intent = MainerIntentCaller.getMessageApproveIntent(_context_, 0, 0);
		startActivity(intent);
	}

	protected void UserMessage9Show()
	{
		Intent intent = MainerIntentCaller.getMessageFavoriteIntent(_context_, 0, 0);
		startActivity(intent);
	}

	protected void UserMessage10Show()
	{
		Intent intent = MainerIntentCaller.getMessageSubscribeIntent(_context_, 0, 0);
		startActivity(intent);
	}

	protected void UserMessage12Show()
	{
		Intent intent = MainerIntentCaller.getMessageJobsIntent(_context_, null, 0, 0);
		startActivity(intent);
	}

	/**
	 * Only "score" and "series" act; para2 is the url for score and the title for series. A null
	 * page throws NullPointerException, because Java's switch on String does not accept null.
	 */
	protected void NativeShow(String page, long itemid, int notiid, String para2)
	{
		switch (page)
		{
			case "about":
				break;
			case "score":
				ScoreShow(para2, notiid);
				break;
			case "series":
				SeriesShow(para2, itemid, notiid);
				break;
			case "config":
				break;
			case "comment":
				break;
			case "chatroom":
				break;
			default:
				break;
		}
	}

	/**
	 * para2 is the url, para3 pre, para4 the title, para5 the navbar flag and para6 the header
	 * flag. Boolean.parseBoolean returns false for anything but "true" in any case, including
	 * null.
	 */
	protected void NativeShow(String page, long itemid, int notiid, String para2, String para3, String para4, String para5, String para6, int restype)
	{
		boolean pre;
		boolean shownavbar;
		boolean showheader;
		switch (page)
		{
			case "viewer":
				pre = Boolean.parseBoolean(para3);
				shownavbar = Boolean.parseBoolean(para5);
				showheader = Boolean.parseBoolean(para6);
				ViewerShow(para2, pre, para4, shownavbar, showheader, itemid, notiid, restype);
				break;
			case "share":
				ShareShow();
				break;
			case "score":
				ScoreShow(para2, notiid);
				break;
			case "series":
				SeriesShow(para2, itemid, notiid);
				break;
			case "about":
				break;
			case "config":
				break;
			case "comment":
				break;
			case "chatroom":
				break;
			default:
				break;
		}
	}

	/**
	 * A resource id or user id of 0 skips saving, so no read marker is stored for user id 0.
	 */
	protected void setResRead(long resid, long userid)
	{
		if (resid != 0 && userid != 0)
		{
			ResourceRead resource = new ResourceRead(resid, userid);
			mapp.DbSave(resource);
		}
	}

	/**
	 * The display type is derived first: doctype 2 gives 3; otherwise a nonzero video count gives
	 * 4; otherwise null or empty pictures give 1, and any pictures give 2. For example, doctype 1,
	 * no video and three pictures give type 2, which recolors item_bottom_title. The view must
	 * contain the TextView for that type.
	 */
	public static void setReadedColor(Context context, View view, Resource resource)
	{
		if (resource != null)
		{
			int type; // 1:文本;2:图文;3:精选专辑;4:视频
			if (resource.getDoctype() == 2)
			{
				type = 3;
			}
			else if (resource.getVideocnt() != 0)
			{
				type = 4;
			}
			else
			{
				if (resource.getPictures() == null || resource.getPictures().isEmpty())
				{
					type = 1;
				}
				else
				{
					type = 2;
				}
			}
			switch (type)
			{
				case 1:
				case 2:
				case 4:
					TextView tv_txt_title = view.findViewById(R.id.item_bottom_title);
					tv_txt_title.setTextColor(context.getResources().getColor(R.color.res_readed_color));
					break;
				case 3:
					TextView tv_spec_title = view.findViewById(R.id.item_special_title);
					tv_spec_title.setTextColor(context.getResources().getColor(R.color.res_readed_color));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Same derivation as the Resource overload, using getPics for the picture check.
	 */
	public static void setReadedColor(Context context, View view, Favorite favorite)
	{
		if (favorite != null)
		{
			int type; // 1:文本;2:图文;3:精选专辑;4:视频
			if (favorite.getDoctype() == 2)
			{
				type = 3;
			}
			else if (favorite.getVideocnt() != 0)
			{
				type = 4;
			}
			else
			{
				if (favorite.getPics() == null || favorite.getPics().isEmpty())
				{
					type = 1;
				}
				else
				{
					type = 2;
				}
			}
			switch (type)
			{
				case 1:
				case 2:
				case 4:
					TextView tv_txt_title = view.findViewById(R.id.item_bottom_title);
					tv_txt_title.setTextColor(context.getResources().getColor(R.color.res_readed_color));
					break;
				case 3:
					TextView tv_spec_title = view.findViewById(R.id.item_special_title);
					tv_spec_title.setTextColor(context.getResources().getColor(R.color.res_readed_color));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Title and url come from the ad payload chosen by the item's own restype. The page, by
	 * contrast, is chosen by the restype of the ad's reslink, which can differ. For example, a
	 * banner item (17) whose link has restype 2 opens the series page.
	 */
	protected void adClick(ResourceItemInfo resourceItemInfo)
	{
		String url = "";
		boolean pre = false;
		String title = "";
		boolean shownavbar = false;
		boolean showheader = false;
		int notiid = -1;
		String page;

		ResourceItemInfo.ResSpecAdInfo resSpecAdInfo = resourceItemInfo.ad;
		// Both the ad payload and its link are required; without them the click is ignored with no
		// message.
		if (resSpecAdInfo == null || resSpecAdInfo.reslink == null)
		{
			//数据不合法
			return;
		}

		int restype = resSpecAdInfo.reslink.restype;
		int linktype = resSpecAdInfo.reslink.linktype;
		int moduletype = resSpecAdInfo.reslink.moduletype;
		long itemid = resSpecAdInfo.reslink.resid;
		logger.info("itemid=" + itemid + ",restype=" + restype + ",linktype=" + linktype + ",moduletype=" + moduletype);
		// Types 17, 18 and 19 read the title from the banner, start-ad or frame-ad payload
		// respectively, and all take the shared reslink weburl. Any other item type leaves url and
		// title empty.
		switch (resourceItemInfo.restype)
		{
			case 17:
				ResourceItemInfo.ResSpecBannerInfo resSpecBannerInfo = resSpecAdInfo.banner;

				if (StringUtils.NotEmpty(resSpecAdInfo.reslink.weburl))
				{
					url = resSpecAdInfo.reslink.weburl;
				}
				else
				{
					url = "";
				}
				title = resSpecBannerInfo.title;
				break;

			case 18:
				ResourceItemInfo.ResSpecStartAdInfo resSpecStartAdInfo = resSpecAdInfo.startad;

				if (StringUtils.NotEmpty(resSpecAdInfo.reslink.weburl))
				{
					url = resSpecAdInfo.reslink.weburl;
				}
				else
				{
					url = "";
				}
				title = resSpecStartAdInfo.title;
				break;

			case 19:
				ResourceItemInfo.ResSpecFrameAdInfo resSpecFrameAdInfo = resSpecAdInfo.framead;

				if (StringUtils.NotEmpty(resSpecAdInfo.reslink.weburl))
				{
					url = resSpecAdInfo.reslink.weburl;
				}
				else
				{
					url = "";
				}
				title = resSpecFrameAdInfo.title;
				break;

			default:
				break;
		}
		//---------------------------------------
		setResRead(itemid, mapp.getUserId_2());
		page = "viewer";
		// Fields are filled along the way, but the event is posted only for banner items, further
		// below.
		StatEvent stat = new StatEvent();

		switch (restype)
		{
			case 1:
				page = "viewer";
				shownavbar = true;
				showheader = true;
				break;
			case 2:
				page = "series";
				break;
			case 3:
			// Types 3 and 9 keep the "viewer" page with both bars off. It opens only if the url is
			// non-empty or itemid is positive.
			case 9:
				break;
			case 10:
				page = "dynamicpage";
				break;
			case 5:
				page = "viewer";
				shownavbar = true;
				showheader = false;
				break;
			case 4:
				page = "chatroom";
				break;
			case 7:
				page = "chatroomspecial";
				break;
			case 8:
				page = "score";
				if (resourceItemInfo.restype == 17)
				{
					stat.setWeburl(url);
				}
				break;
			case 6:
				page = "weike";
				break;
			case 13:
				page = "catalog";
				break;
			case 16:
				page = "personalpage";
				break;
			// linktype 3 is routed as the score page. Any other linktype opens the url at once in
			// the viewer and returns early, skipping the stat event below.
			case 11:
				if (linktype == 3)
				{
					page = "score";
					if (resourceItemInfo.restype == 17)
					{
						stat.setWeburl(url);
					}
					break;
				}
				else
				{
					//若是登录用户且链接在应用自己的服务器上，需要把 userid accesstoken 填充到链接里
					if ((mapp.isCommonLogin() || mapp.isThirdLogin()) && StringUtils.NotEmpty(url) && mapp.isAppHost(url))
					{
						if (url.contains("?"))
						{
							url = url + "&accesstoken=" + mapp.getTokenKey() +
									"&userid=" + mapp.getUserId_2();
						}
						else
						{
							url = url + "?accesstoken=" + mapp.getTokenKey() +
									"&userid=" + mapp.getUserId_2();
						}
					}
					page = "viewer";
					shownavbar = false;
					showheader = false;
					//---------------------------------------
					if (resourceItemInfo.restype == 17)
					{
						stat.setWeburl(url);
					}
					if (StringUtils.NotEmpty(url))
					{
						// The item id is passed as 0 so the viewer loads the url alone. An empty
						// url opens nothing, but AdCloseEvent is still posted.
						ViewerShow(url, pre, title, shownavbar, showheader, 0, notiid, restype);
					}
					//---------------------------------------
					postEvent(new AdCloseEvent());
					return;
				}
			// Same handling as type 11.
			case 12:
				if (linktype == 3)
				{
					page = "score";
					if (resourceItemInfo.restype == 17)
					{
						stat.setWeburl(url);
					}
					break;
				}
				else
				{
					//若是登录用户且链接在应用自己的服务器上，需要把 userid accesstoken 填充到链接里
					if ((mapp.isCommonLogin() || mapp.isThirdLogin()) && StringUtils.NotEmpty(url) && mapp.isAppHost(url))
					{
						if (url.contains("?"))
						{
							url = url + "&accesstoken=" + mapp.getTokenKey() +
									"&userid=" + mapp.getUserId_2();
						}
						else
						{
							url = url + "?accesstoken=" + mapp.getTokenKey() +
									"&userid=" + mapp.getUserId_2();
						}
					}
					page = "viewer";
					shownavbar = false;
					showheader = false;
					//---------------------------------------
					if (resourceItemInfo.restype == 17)
					{
						stat.setWeburl(url);
					}
					if (StringUtils.NotEmpty(url))
					{
						ViewerShow(url, pre, title, shownavbar, showheader, 0, notiid, restype);
					}
					//---------------------------------------
					postEvent(new AdCloseEvent());
					return;
				}
			// moduletype picks a module page. An unknown module keeps "viewer", which then opens
			// only when url or itemid is usable.
			case 14:
				switch (moduletype)
				{
					case 1:
						page = "knowledge";
						break;
					case 2:
						page = "attention";
						break;
					case 6:
						page = "reel";
						break;
					case 7:
						page = "youyitian";
						break;
					case 9:
						page = "forum";
						break;
					case 10:
						page = "wkdefault";
						break;
					default:
						break;
				}
				break;

			// The target is resolved through the asynchronous detail lookup; lstn_res_item.render
			// handles the result.
			case 15:
				if (itemid > 0)
				{
					this.execute_res_item(restype, itemid, notiid);
				}
				else
				{
					toast("非法资源");
				}
				return;
			default:
				toast("未知资源类型");
				return;
		}
		//---------------------------------------
		if (resourceItemInfo.restype == 17)
		{
			stat.setStatid(5);
			stat.setPageid(14);
			stat.setRestype(restype);
			stat.setResid(itemid);
			if (restype == 10)
			{
				stat.setPageresid(resourceItemInfo.ad.reslink.resid);
			}
			stat.setPostype(resourceItemInfo.ad.banner.postype);
			postEvent(stat);
			Log.i("statEvent", "[statEvent]:" + stat.toString());
		}
		//---------------------------------------
		if (page.equals("viewer"))
		{
			if (StringUtils.NotEmpty(url) || itemid > 0)
			{
				ViewerShow(url, pre, title, shownavbar, showheader, itemid, notiid, restype);
			}
		}
		else if (page.equals("series"))
		{
			SeriesShow(title, itemid, notiid);
		}
		else if (page.equals("score"))
		{
			boolean islogin = mapp.isThirdLogin() || mapp.isCommonLogin();
			if (!islogin)
			{
				UserLogonShow();
			}
			else
			{
				ScoreShow(url, notiid);
			}
		}
		else if (page.equals("chatroom"))
		{
			boolean islogin = mapp.isThirdLogin() || mapp.isCommonLogin();
			if (!islogin)
			{
				UserLogonShow();
			}
			else
			{
				ForumDetailShow(itemid, notiid);
			}
		}
		else if (page.equals("chatroomspecial"))
		{
			ForumsSpecialShow(itemid, notiid);
		}
		else if (page.equals("dynamicpage"))
		{
			DynamicPageShow(restype, itemid, notiid);
		}
		else if (page.equals("catalog"))
		{
			// Uses the item's misc data (category id, tag id, l1dist) when present; otherwise,
			// with a positive id, it looks the item up through the detail task.
			ResourceItemInfo.ResSpecMiscInfo resSpecMiscInfo = resourceItemInfo.misc;
			if (resSpecMiscInfo != null)
			{
				CataResourcesShow(resSpecMiscInfo.catid, title, resSpecMiscInfo.tagid, resSpecMiscInfo.l1dist, notiid);
			}
			else
			{
				if (itemid > 0)
				{
					//通过 ID 查询
					this.execute_res_item(restype, itemid, notiid);
				}
			}
		}
		else if (page.equals("weike"))
		{
			boolean islogin = mapp.isThirdLogin() || mapp.isCommonLogin();
			if (!islogin)
			{
				UserLogonShow();
			}
			else
			{
				WeiKeDetailShow(itemid, notiid);
			}
		}
		else if (page.equals("knowledge"))
		{
			KnowledgeShow(title, notiid);
		}
		else if (page.equals("attention"))
		{
			SubscribeShow(title, notiid);
		}
		else if (page.equals("reel"))
		{
			ReelEmoShow(0);
		}
		else if (page.equals("youyitian"))
		{
			ReelEmoShow(1);
		}
		else if (page.equals("forum"))
		{
			ForumsShow(notiid);
		}
		else if (page.equals("wkdefault"))
		{
			WeiKesShow(notiid);
		}
		else if (page.equals("personalpage"))
		{
			// An itemid of 0 or less opens the current user's own home page.
			if (itemid > 0)
			{
				UserHomePageShow(itemid, false);
			}
			else
			{
				UserHomePageShow(mapp.getUserId_2(), false);
			}
		}
	}

	/**
	 * The url source depends on restype: type 1 reads item.dai.wz.dcinfo.weburl; type 8 and
	 * linktype-3 items of types 11 and 12 read item.dgi.weburl; other type 11 and 12 items read
	 * item.misc.weburl. Every other type leaves url empty, so the viewer can open only by id.
	 */
	protected void resClick(ResourceItemInfo item)
	{
		setResRead(item.resid, mapp.getUserId_2());
		String page = "viewer";
		String url = "";
		boolean pre = false;
		String title = item.title;
		boolean shownavbar = false;
		boolean showheader = false;
		long itemid = item.resid;
		int notiid = -1;
		int restype = item.restype;
		int linktype = item.linktype;
		switch (restype)
		{
			case 1:
				page = "viewer";
				url = item.dai.wz.dcinfo.weburl;
				shownavbar = true;
				showheader = true;
				break;
			case 2:
				page = "series";
				break;
			case 3:
			case 9:
				break;
			case 10:
				page = "dynamicpage";
				break;
			case 5:
				page = "viewer";
				shownavbar = true;
				showheader = false;
				break;
			case 4:
				page = "chatroom";
				break;
			case 7:
				page = "chatroomspecial";
				break;
			case 8:
				page = "score";
				url = item.dgi.weburl;
				break;
			case 6:
				page = "weike";
				break;
			case 13:
				page = "catalog";
				break;

			case 16:
				page = "personalpage";
				break;
			case 11:
				if (linktype == 3)
				{
					page = "score";
					url = item.dgi.weburl;
					break;
				}
				else
				{
					url = item.misc.weburl;
					//链接在应用自己的服务器上时，需要把 userid accesstoken 填充到链接里
					boolean isLogin = mapp.isCommonLogin() || mapp.isThirdLogin();
					if (isLogin && StringUtils.NotEmpty(url) && mapp.isAppHost(url))
					{
						if (url.contains("?"))
						{
							url = url + "&accesstoken=" + mapp.getTokenKey() +
									"&userid=" + mapp.getUserId_2();
						}
						else
						{
							url = url + "?accesstoken=" + mapp.getTokenKey() +
									"&userid=" + mapp.getUserId_2();
						}
					}
					//---------------------------------------
					page = "viewer";
					shownavbar = false;
					showheader = false;
					//---------------------------------------
					if (StringUtils.NotEmpty(url))
					{
						// The id is cleared so the viewer shows the link itself rather than
						// loading the resource by id.
						itemid = 0;
						ViewerShow(url, pre, title, shownavbar, showheader, itemid, notiid, restype);
					}
					//---------------------------------------
					return;
				}
			case 12:
				if (linktype == 3)
				{
					page = "score";
					url = item.dgi.weburl;
					break;
				}
				else
				{
					url = item.misc.weburl;
					//链接在应用自己的服务器上时，需要把 userid accesstoken 填充到链接里
					boolean isLogin = mapp.isCommonLogin() || mapp.isThirdLogin();
					if (isLogin && StringUtils.NotEmpty(url) && mapp.isAppHost(url))
					{
						if (url.contains("?"))
						{
							url = url + "&accesstoken=" + mapp.getTokenKey() +
									"&userid=" + mapp.getUserId_2();
						}
						else
						{
							url = url + "?accesstoken=" + mapp.getTokenKey() +
									"&userid=" + mapp.getUserId_2();
						}
					}
					//---------------------------------------
					page = "viewer";
					shownavbar = false;
					showheader = false;

					//---------------------------------------
					if (StringUtils.NotEmpty(url))
					{
						itemid = 0;
						ViewerShow(url, pre, title, shownavbar, showheader, itemid, notiid, restype);
					}
					//---------------------------------------
					return;
				}
			case 14:
				// Module items must carry misc, because moduletype is read from it without a null
				// check.
				int moduletype = item.misc.moduletype;
				switch (moduletype)
				{
					case 1:
						page = "knowledge";
						break;
					case 2:
						page = "attention";
						break;
					case 6:
						page = "reel";
						break;
					case 7:
						page = "youyitian";
						break;
					case 9:
						page = "forum";
						break;
					case 10:
						page = "wkdefault";
						break;
					default:
						break;
				}
				break;
			case 15:
				//商品
				if (itemid > 0)
				{
					this.execute_res_item(restype, itemid, notiid);
				}
				else
				{
					toast("非法资源");
				}
				return;
			case 17:
			{
				// adClick marks the link target as read in addition to this item, and does its own
				// dispatch.
				adClick(item);
				return;
			}
			default:
				toast("未知资源类型");
				return;
		}
		//---------------------------------------
		if (page.equals("viewer"))
		{
			if (StringUtils.NotEmpty(url) || itemid > 0)
			{
				ViewerShow(url, pre, title, shownavbar, showheader, itemid, notiid, restype);
			}
		}
		else if (page.equals("series"))
		{
			SeriesShow(title, itemid, notiid);
		}
		else if (page.equals("score"))
		{
			boolean islogin = mapp.isThirdLogin() || mapp.isCommonLogin();
			if (!islogin)
			{
				UserLogonShow();
			}
			else
			{
				ScoreShow(url, notiid);
			}
		}
		else if (page.equals("chatroom"))
		{
			boolean isLogin = mapp.isThirdLogin() || mapp.isCommonLogin();
			if (!isLogin)
			{
				UserLogonShow();
			}
			else
			{
				ForumDetailShow(itemid, notiid);
			}
		}
		else if (page.equals("chatroomspecial"))
		{
			ForumsSpecialShow(itemid, notiid);
		}
		else if (page.equals("dynamicpage"))
		{
			DynamicPageShow(restype, itemid, notiid);
		}
		else if (page.equals("catalog"))
		{
			ResourceItemInfo.ResSpecMiscInfo resSpecMiscInfo = item.misc;
			if (resSpecMiscInfo != null)
			{
				CataResourcesShow(resSpecMiscInfo.catid, title, resSpecMiscInfo.tagid, resSpecMiscInfo.l1dist, notiid);
			}
			else
			{
				if (itemid > 0)
				{
					//通过 ID 查询
					this.execute_res_item(restype, itemid, notiid);
				}
			}
		}
		else if (page.equals("weike"))
		{
			boolean islogin = mapp.isThirdLogin() || mapp.isCommonLogin();
			if (!islogin)
			{
				UserLogonShow();
			}
			else
			{
				WeiKeDetailShow(itemid, notiid);
			}
		}
		else if (page.equals("knowledge"))
		{
			KnowledgeShow(title, notiid);
		}
		else if (page.equals("attention"))
		{
			SubscribeShow(title, notiid);
		}
		else if (page.equals("reel"))
		{
			ReelEmoShow(0);
		}
		else if (page.equals("youyitian"))
		{
			ReelEmoShow(1);
		}
		else if (page.equals("forum"))
		{
			ForumsShow(notiid);
		}
		else if (page.equals("wkdefault"))
		{
			WeiKesShow(notiid);
		}
		else if (page.equals("personalpage"))
		{
			if (itemid > 0)
			{
				UserHomePageShow(itemid, false);
			}
			else
			{
				UserHomePageShow(mapp.getUserId_2(), false);
			}
		}
	}

	/**
	 * The caller's shownavbar and showheader survive only for types whose branch does not
	 * overwrite them, such as 2, 3 and 9. pre is always false. For catalog pages itemid is used as
	 * the category id, with tag -1 and an empty l1dist.
	 */
	protected void resClick(int restype, String url, String title, boolean shownavbar, boolean showheader, int itemid, int notiid, int linktype, int moduletype)
	{
		setResRead(itemid, mapp.getUserId_2());
		String page = "viewer";
		switch (restype)
		{
			case 1:
				page = "viewer";
				shownavbar = true;
				showheader = true;
				break;
			case 2:
				page = "series";
				break;
			case 3:
			case 9:
				break;
			case 10:
				page = "dynamicpage";
				break;
			case 5:
				page = "viewer";
				shownavbar = true;
				showheader = false;
				break;
			case 4:
				page = "chatroom";
				break;
			case 7:
				page = "chatroomspecial";
				break;
			case 8:
				page = "score";
				break;
			case 6:
				page = "weike";
				break;
			case 13:
				page = "catalog";
				break;
			case 16:
				page = "personalpage";
				break;
			case 11:
				if (linktype == 3)
				{
					page = "score";
					break;
				}
				else
				{
					//链接在应用自己的服务器上时，需要把 userid accesstoken 填充到链接里
					boolean islogin = mapp.isCommonLogin() || mapp.isThirdLogin();
					if (islogin && StringUtils.NotEmpty(url) && mapp.isAppHost(url))
					{
						if (url.contains("?"))
						{
							url = url + "&accesstoken=" + mapp.getTokenKey() +
									"&userid=" + mapp.getUserId_2();
						}
						else
						{
							url = url + "?accesstoken=" + mapp.getTokenKey() +
									"&userid=" + mapp.getUserId_2();
						}
					}
					page = "viewer";
					shownavbar = false;
					showheader = false;
					//---------------------------------------
					if (StringUtils.NotEmpty(url))
					{
						ViewerShow(url, false, title, shownavbar, showheader, 0, notiid, restype);
					}
					//---------------------------------------
					return;
				}
			case 12:
				if (linktype == 3)
				{
					page = "score";
					break;
				}
				else
				{
					//链接在应用自己的服务器上时，需要把 userid accesstoken 填充到链接里
					boolean islogin = mapp.isCommonLogin() || mapp.isThirdLogin();
					if (islogin && StringUtils.NotEmpty(url) && mapp.isAppHost(url))
					{
						if (url.contains("?"))
						{
							url = url + "&accesstoken=" + mapp.getTokenKey() +
									"&userid=" + mapp.getUserId_2();
						}
						else
						{
							url = url + "?accesstoken=" + mapp.getTokenKey() +
									"&userid=" + mapp.getUserId_2();
						}
					}
					page = "viewer";
					shownavbar = false;
					showheader = false;
					//---------------------------------------
					if (StringUtils.NotEmpty(url))
					{
						ViewerShow(url, false, title, shownavbar, showheader, 0, notiid, restype);
					}
					//---------------------------------------
					return;
				}

			case 14:
				switch (moduletype)
				{
					case 1:
						page = "knowledge";
						break;
					case 2:
						page = "attention";
						break;
					case 6:
						page = "reel";
						break;
					case 7:
						page = "youyitian";
						break;
					case 9:
						page = "forum";
						break;
					case 10:
						page = "wkdefault";
						break;
					default:
						break;
				}
				break;
			case 15:
				//商品
				if (itemid > 0)
				{
					// The int itemid widens to long at execute_res_item's signature, so it is
					// boxed as the Long that preload casts to.
					this.execute_res_item(restype, itemid, notiid);
				}
				else
				{
					toast("非法资源");
				}
				return;
			default:
				toast("未知资源类型");
				return;
		}
		//---------------------------------------
		if (page.equals("viewer"))
		{
			if (StringUtils.NotEmpty(url) || itemid > 0)
			{
				ViewerShow(url, false, title, shownavbar, showheader, itemid, notiid, restype);
			}
		}
		else if (page.equals("series"))
		{
			SeriesShow(title, itemid, notiid);
		}
		else if (page.equals("score"))
		{
			boolean islogin = mapp.isThirdLogin() || mapp.isCommonLogin();
			if (!islogin)
			{
				UserLogonShow();
			}
			else
			{
				ScoreShow(url, notiid);
			}
		}
		else if (page.equals("chatroom"))
		{
			boolean isLogin = mapp.isThirdLogin() || mapp.isCommonLogin();
			if (!isLogin)
			{
				UserLogonShow();
			}
			else
			{
				ForumDetailShow(itemid, notiid);
			}
		}
		else if (page.equals("chatroomspecial"))
		{
			ForumsSpecialShow(itemid, notiid);
		}
		else if (page.equals("dynamicpage"))
		{
			DynamicPageShow(restype, itemid, notiid);
		}
		else if (page.equals("catalog"))
		{
			CataResourcesShow(itemid, title, -1, "", notiid);
		}
		else if (page.equals("weike"))
		{
			boolean islogin = mapp.isThirdLogin() || mapp.isCommonLogin();
			if (!islogin)
			{
				UserLogonShow();
			}
			else
			{
				WeiKeDetailShow(itemid, notiid);
			}
		}
		else if (page.equals("knowledge"))
		{
			KnowledgeShow(title, notiid);
		}
		else if (page.equals("attention"))
		{
			SubscribeShow(title, notiid);
		}
		else if (page.equals("reel"))
		{
			ReelEmoShow(0);
		}
		else if (page.equals("youyitian"))
		{
			ReelEmoShow(1);
		}
		else if (page.equals("forum"))
		{
			ForumsShow(notiid);
		}
		else if (page.equals("wkdefault"))
		{
			WeiKesShow(notiid);
		}
		else if (page.equals("personalpage"))
		{
			if (itemid > 0)
			{
				UserHomePageShow(itemid, false);
			}
			else
			{
				UserHomePageShow(mapp.getUserId_2(), false);
			}
		}
	}

	/**
	 * exit travels to the listener's preload as its single parameter; when true, render sends the
	 * quit broadcast after signing out.
	 */
	protected void _execute_logout(boolean exit)
	{
		_task_logout = new ProviderConnector<Result>(_context_, _lstn_logout)
																			 .execute(exit);
	}

	protected void _execute_logout()
	{
		_execute_logout(false);
	}

	protected void _destroy_logout()
	{
		if (_task_logout != null)
		{
			_task_logout.cancel(true);
		}
	}

	protected void execute_res_item(int restype, long resid, int notiid)
	{
		// Parameter order and boxed types must match the casts in lstn_res_item.preload: Integer,
		// Long, Integer.
		task_res_item = new ProviderConnector<ResItemResult>(_context_, lstn_res_item)
																					  .execute(restype, resid, notiid);
	}

	protected void destroy_res_item()
	{
		if (task_res_item != null)
		{
			task_res_item.cancel(true);
		}
	}

	private Listener<Result> _lstn_logout = new Listener<Result>()
	{
		// Set only when exactly one parameter arrives, so the no-argument path keeps whatever
		// value is already in the field; its initial value is false.
		private boolean exit = false;

		@Override
		public void preload(Object... params) throws ZuvException
		{
			// A missing user or login type 3 aborts the task with ZuvException code 20737 before
			// any request is made.
			if (mapp.getUser_2() == null || mapp.getUser_2().getLoginType() == 3)
			{
				throw new ZuvException("用户尚未登录.", 20737);
			}

			if (params != null && params.length == 1)
			{
				exit = (Boolean) params[0];
			}
		}

		@Override
		public Result loading() throws ZuvException
		{
			//用户注销&退出
			String _url = mapp.getAuthURL("/um/login/signout");

            // TreeMap orders the form keys, so apptype is placed before username.
            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("username", mapp.getUser_2().getUserName());
            _params.put("apptype", mapp.PropertyLoad("router.apptype"));

			ProviderCaller<Result> caller = mapp.getCaller();
			return caller.post_json(_url, _params, Result.class);
		}

		@Override
		public void render(Result result)
		{
			//是否成功不做处理，直接更新本地后处理，有需要的自行处理 result
			if (result != null && result.isSuccess())
			{
			}

			// The local token is cleared and the logoff event is posted whatever the server
			// answered. The event carries the user object read after the token is cleared.
			mapp.clearTokenKey();

			postEvent(new UserLogoffedEvent(mapp.getUser_2()));

			if (exit)
			{
				execute_exit();
			}
		}
	};

	/**
	 * 获取资源明细
	 */
	private Listener<ResItemResult> lstn_res_item = new Listener<ResItemResult>()
	{
		// Filled by preload; loading reads type and id for the request, and render reads notiid,
		// so preload has to run first.
		private int _restype_;
		private long _resid_;
		private int _notiid_;

		@Override
		public void preload(Object... params) throws ZuvException
		{
			if (params == null || params.length != 3)
			{
				// Exactly three parameters are required; a different count fails with code 16, and
				// wrong boxed types fail the casts.
				throw new ZuvException("参数错误.", 16);
			}

			_restype_ = (Integer) params[0];
			_resid_ = (Long) params[1];
			_notiid_ = (Integer) params[2];
		}

		@Override
		public ResItemResult loading() throws ZuvException
		{
			String _url = mapp.getAuthURL("/res/details");

			Map<String, Object> _params = new TreeMap<String, Object>();
			_params.put("restype", _restype_);
			_params.put("resid", _resid_);

			ProviderCaller<ResItemResult> caller = mapp.getCaller();
			return caller.get(_url, _params, ResItemResult.class);
		}

		@Override
		public void render(ResItemResult result)
		{
			// A null result, a failed result or a result without data all end with the "非法资源"
			// toast.
			if (result == null || !result.isSuccess() || result.getData() == null)
			{
				toast("非法资源");
				return;
			}
			//---------------------------------------
			ResourceItemInfo res = result.getData();
			logger.info("res=" + res);
			// Routing uses the restype of the fetched detail, not the type passed in. Type 13
			// opens the category list from misc, type 15 runs a command, and other types do
			// nothing.
			switch (res.restype)
			{
				case 13:
					//栏目资源
					ResourceItemInfo.ResSpecMiscInfo resSpecMiscInfo = res.misc;
					if (resSpecMiscInfo != null)
					{
						CataResourcesShow(resSpecMiscInfo.catid, res.title, resSpecMiscInfo.tagid, resSpecMiscInfo.l1dist, _notiid_);
					}
					break;
				case 15:
					//商品资源
					resSpecMiscInfo = res.misc;
					// Requires misc, a nonzero cmdcode and non-empty cmdparams; anything missing
					// gives the "非法参数" toast.
					if (!(resSpecMiscInfo == null || resSpecMiscInfo.cmdcode == 0 || !StringUtils.NotEmpty(resSpecMiscInfo.cmdparams)))
					{
						switch (resSpecMiscInfo.cmdcode)
						{
							case 1:
								try
								{
									// cmdparams must be a JSON object with a "tags" string. For
									// example, {"tags":"a,b"} opens TagsReelSearchShow("a,b", "",
									// notiid). Parse errors are only logged.
									JSONObject jsonObject = new JSONObject(resSpecMiscInfo.cmdparams);
									if (jsonObject.has("tags"))
									{
										TagsReelSearchShow(jsonObject.getString("tags"), "", _notiid_);
									}
									else
									{
										toast("非法参数");
									}
								}
								catch (JSONException err)
								{
									logger.error(err.getMessage(), err);
								}
								break;
							case 2:
								if (mapp.isCommonLogin() || mapp.isThirdLogin())
								{
									try
									{
										logger.info("cmdparams=" + resSpecMiscInfo.cmdparams);
										// Needs a "tags" array and "cat".
										// {"tags":["x","y"],"cat":"c"} yields tags [x, y] and
										// cataname "c", opened in create mode with reel id -1.
										JSONObject jsonObject = new JSONObject(resSpecMiscInfo.cmdparams);
										if (jsonObject.has("tags") && jsonObject.has("cat"))
										{
											JSONArray jsonArray = jsonObject.getJSONArray("tags");
											String cataname = jsonObject.get("cat").toString();

											ArrayList<String> tags = new ArrayList<>();
											if (jsonArray != null && jsonArray.length() > 0)
											{
												for (int i = 0; i < jsonArray.length(); i++)
												{
													tags.add(jsonArray.get(i).toString());
												}
											}

											ReelCreateOrEdit(true, -1, tags, cataname, _notiid_);
										}
										else
										{
											toast("非法参数");
										}
									}
									catch (JSONException err)
									{
										logger.error(err.getMessage(), err);
									}
								}
								else
								{
									// Without a login the logon screen is shown, and the command
									// is not retried after logging in.
									UserLogonShow();
								}
								break;
							default:
								break;
						}
					}
					else
					{
						toast("非法参数");
					}
					break;
				default:
					break;
			}
		}

		@Override
		public void error(int status, String message)
		{
			// Shows status and message joined by a comma, so 404 with "not found" shows "404,not
			// found".
			toast(status + "," + message);
		}
	};

	/**
	 * Returns true only if the permission is already held; false means it is not granted yet, and
	 * any answer arrives later through the callbacks below. The label chosen from the permission
	 * group fills the rationale text, and an unmatched permission leaves the label empty.
	 */
	public boolean checkMPermission(int requestCode, String perm)
	{
		boolean hasPermission = false;
		//判断是否有动态权限
		boolean hasPer = EasyPermissions.hasPermissions(this, perm);
		if (hasPer)
		{
			return true;
		}
		else
		{
			String permission = "";
			if (Manifest.permission.READ_CALENDAR.equals(perm) || Manifest.permission.WRITE_CALENDAR.equals(perm))
			{
				permission = "日历";
			}

			if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(perm) || Manifest.permission.ACCESS_FINE_LOCATION.equals(perm))
			{
				permission = "定位";
			}

			if (Manifest.permission.CAMERA.equals(perm))
			{
				permission = "相机";
			}

			if (Manifest.permission.RECORD_AUDIO.equals(perm))
			{
				permission = "录音";
			}

			if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(perm))
			{
				permission = "存储";
			}

			if (Manifest.permission.READ_CONTACTS.equals(perm) || Manifest.permission.WRITE_CONTACTS.equals(perm) || Manifest.permission.GET_ACCOUNTS.equals(perm))
			{
				permission = "联系人";
			}

			if (Manifest.permission.BODY_SENSORS.equals(perm))
			{
				permission = "传感器";
			}

			if (Manifest.permission.READ_PHONE_STATE.equals(perm) || Manifest.permission.CALL_PHONE.equals(perm) ||
					Manifest.permission.READ_CALL_LOG.equals(perm) || Manifest.permission.WRITE_CALL_LOG.equals(perm) ||
					Manifest.permission.ADD_VOICEMAIL.equals(perm) || Manifest.permission.USE_SIP.equals(perm)
					|| Manifest.permission.PROCESS_OUTGOING_CALLS.equals(perm))
			{
				permission = "电话";
			}

			if (Manifest.permission.SEND_SMS.equals(perm) || Manifest.permission.RECEIVE_SMS.equals(perm) ||
					Manifest.permission.READ_SMS.equals(perm) || Manifest.permission.RECEIVE_WAP_PUSH.equals(perm) ||
					Manifest.permission.RECEIVE_MMS.equals(perm))
			{
				permission = "短信";
			}

			// LOCATION_REFUSE is written by onPermissionsDenied for code 2, so after one location
			// refusal this code returns false without asking again.
			if (requestCode == 2 && mapp.SharePrefLoad("LOCATION_REFUSE", false))
			{
				hasPermission = false;
			}
			else
			{
				EasyPermissions.requestPermissions(this, "请打开 " + permission + " 权限，否则部分功能无法使用。需要再请求一次权限吗？",
						requestCode, perm);
				hasPermission = false;
			}
			return hasPermission;
		}
	}

	public boolean checkMPermissions(int requestCode, String[] perms)
	{
		// The first missing permission triggers a request for the whole array with one rationale.
		// An empty array returns true.
		for (String perm : perms)
		{
			if (!EasyPermissions.hasPermissions(this, perm))
			{
				EasyPermissions.requestPermissions(this, getString(R.string.string_permission_hint), requestCode, perms);
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// EasyPermissions turns the raw result into calls to onPermissionsGranted and
		// onPermissionsDenied on this activity.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms)
	{
		// Only code 2 (coarse location) and code 9 (storage) become PermissionGrantedEvent. Codes
		// 5 and 6, used by the navigation helpers, post nothing.
		switch (requestCode)
		{
			case 2:
				if (perms.contains(Manifest.permission.ACCESS_COARSE_LOCATION))
				{
					postEvent(new PermissionGrantedEvent(requestCode, Manifest.permission.ACCESS_COARSE_LOCATION));
				}
				break;
			case 9:
				if (perms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
				{
					postEvent(new PermissionGrantedEvent(requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE));
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms)
	{
		if (requestCode == 2)
		{
			mapp.SharePrefSave("LOCATION_REFUSE", true);
		}

		// When a permission was permanently denied, the system can no longer ask for it, so a
		// dialog is shown that leads to the app's settings page.
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms))
		{
			new AppSettingsDialog.Builder(this).setRationale(getString(R.string.string_public_help_text)).setTitle("提示").build().show();
		}
	}
}
