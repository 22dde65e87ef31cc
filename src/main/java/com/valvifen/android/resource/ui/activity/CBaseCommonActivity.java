/*
 * Abstract base activity for the app's screens. It wraps each screen's layout in a shared
 * container with optional full-screen status-bar styling, keeps the activity registered on
 * EventBus for its lifetime, and reports page start and end to MobclickAgent. Most members build
 * an Intent, mostly through MainerIntentCaller, and start it. adClick and the two resClick
 * overloads turn a resource's restype, linktype and moduletype into a call to one of those
 * helpers, some of which first require a login or runtime permissions. Two background jobs run
 * through ProviderConnector with Listener callbacks (preload, loading, render): sign-out and a
 * resource-details lookup, both cancelled from _destroy and cancel_loaddata.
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
import android.widget.Toast;

import cc.zuv.ZuvException;
import cc.zuv.android.ZuvConfig;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.ViewRenderCommonActivity;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.android.ysbd.common.notch.NotchTools;
import com.android.ysbd.common.utils.StatusBarUtils;
import com.valvifen.android.resource.MainerConfig;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MainerApplication;
import com.valvifen.android.resource.event.AdCloseEvent;
import com.valvifen.android.resource.event.ContainerSelctorEvent;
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
 * Implements EasyPermissions.PermissionCallbacks so that results forwarded from
 * onRequestPermissionsResult reach onPermissionsGranted and onPermissionsDenied. Subclasses supply
 * their screen layout through layoutResourceId, which prev reads once when it builds the content
 * view.
 */
public abstract class CBaseCommonActivity extends ViewRenderCommonActivity implements MainerConfig, ZuvConfig, EasyPermissions.PermissionCallbacks
{
	private final static Logger		logger							= LoggerFactory.getLogger(CBaseCommonActivity.class);
	/**
	 * Application instance cast in prev. Every helper that reads login state, the token, the user
	 * id or stored variables goes through it, so those helpers need prev to have run first; until
	 * then this field is null.
	 */
	protected MainerApplication		mapp;
	/** 需要录音权限 */
	private String[]				record_perms					= new String[] { Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	/** 需要视频权限 */
	private String[]				camera_perms					= new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/** 是否全屏显示，默认需要  */
	private boolean					needFullScreen					= true;

	/** 是否需要展示公共颜色，默认需要 */
	private boolean					needPublicColor					= true;

	/**
	 * When true, initContentGroupView skips the shared container and hands the layout id straight
	 * to setContentView. Like needFullScreen and needPublicColor, it only matters if set before
	 * prev builds the layout.
	 */
	private boolean					isDialogStyle					= false;


	/**
	 * Locks portrait orientation and caches the application. It then registers this activity with
	 * the default EventBus so the onEventMainThread handlers below start receiving events, and
	 * builds the content view. The matching unregister is in _destroy. Because the layout is built
	 * here, the three layout flags must be changed before this method runs or they have no effect.
	 */
	@Override
	public void prev(Bundle savedInstanceState)
	{
		this.setScreenPortait();
		mapp = (MainerApplication) getApplication();

		//注册EventBus
		EventBus.getDefault().register(this);
		// The subclass's layout id decides which branch of initContentGroupView runs; only a
		// positive id with dialog style off gets the shared container.
		initContentGroupView(layoutResourceId());

	}

	/**
	 * Read only inside initContentGroupView, so calling this after prev has built the layout
	 * changes nothing on screen.
	 */
	protected void needFullScreen(boolean need)
	{
		this.needFullScreen = need;
	}

	/**
	 * Only consulted when needFullScreen is also true; with full screen off, the public background
	 * is never applied, whatever this flag says.
	 */
	protected void setNeedPublicColor(boolean need)
	{
		this.needPublicColor = need;
	}

	/**
	 * Dialog-style screens bypass the shared container and status-bar handling entirely and use
	 * their own layout as the whole content.
	 */
	protected void setDialogStyle(boolean isDialog)
	{
		this.isDialogStyle = isDialog;
	}

	/** 将页面布局放入公共容器 layout_container 中
	 * 
	 * @param layoutResID */
	protected void initContentGroupView(int layoutResID)
	{
		// A zero or negative id, or dialog style, takes the else branch, which passes layoutResID
		// to setContentView unchanged. For example, id 0 with isDialogStyle false still goes to
		// the else branch.
		if(layoutResID > 0 && !isDialogStyle)
		{

			// The base layout provides layout_container, a StatusBarHeightView, and the status-bar
			// background view vv_status_background; the screen's own layout is added inside it.
			setContentView(R.layout.activity_base);
			StatusBarHeightView rl_base_group = (StatusBarHeightView) this.findViewById(R.id.layout_container);
			// Inflated with no parent, so the root's own layout params from XML are not applied;
			// explicit MATCH_PARENT params are set on the next lines instead.
			View addView = LayoutInflater.from(this).inflate(layoutResID, null);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

			addView.setLayoutParams(layoutParams);

			// Appended after whatever the base layout already places in the container, so it sits
			// below any status-bar spacer defined there.
			rl_base_group.addView(addView);
			
			// Full-screen mode turns off fitsSystemWindows on the root and lets the content draw
			// under the status bar through NotchTools. The public background image is then painted
			// only onto the status-bar background view, so the bar area still shows a colour
			// behind the system icons.
			if(needFullScreen)
			{
				StatusBarUtils.setRootViewFitsSystemWindows(this, false);
				NotchTools.getFullScreenTools().fullScreenUseStatus(this);
				if(needPublicColor)
				{
					getView(R.id.vv_status_background).setBackgroundResource(R.mipmap.public_bg);
				}
			}
		}
		else
		{
			setContentView(layoutResID);
		}
	}

	/**
	 * Unregisters from EventBus first, so no further rend, post or user events are delivered
	 * during teardown. It then cancels any running sign-out task and resource-details task.
	 */
	@Override
	public void _destroy()
	{
		// 反注册EventBus
		EventBus.getDefault().unregister(this);
		this._destroy_logout();
		destroy_basecommon_res_item();
	}

	/**
	 * Cancels both background jobs but, unlike _destroy, keeps the EventBus registration, so the
	 * activity goes on receiving events afterwards.
	 */
	@Override
	public void cancel_loaddata()
	{
		this._destroy_logout();
		destroy_basecommon_res_item();
	}

	/**
	 * The network, page-remain and low-memory hooks from the superclass are left empty here;
	 * subclasses override them when they need to react.
	 */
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

	// #################################################################################################

	@Override
	public void onResume()
	{
		// The page name given to MobclickAgent is the subclass's simple class name, so each screen
		// is tracked separately. onPageStart here pairs with onPageEnd in onPause; both calls sit
		// after the super call.
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		// Ends the page with the same simple class name used in onResume, so start and end records
		// match.
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	// #################################################################################################

	protected void postEvent(Object object)
	{
		// Posts through the default EventBus. Subscribers registered anywhere in the process
		// receive it, including other live activities built on this class.
		EventBus.getDefault().post(object);
	}

	/**
	 * Stamps each statistics event with the current user id and the device id from the
	 * application. The user id is turned into text, so a user id of 0 becomes "0" rather than
	 * being left out.
	 */
	private void postStatDataEvent(String dataid, String data)
	{
		String userid = String.valueOf(mapp.getUserId_2());
		String devcid = mapp.getDeviceId_2();
		this.postEvent(new StatDataEvent(dataid, userid, devcid, data));
	}

	/**
	 * The seven postStat wrappers differ only in the fixed dataid string. The data payload is
	 * passed through unchanged.
	 */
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

	/**
	 * Same stamping as postStatDataEvent, but builds a StatPageEvent whose pageid carries a
	 * numeric kind prefix chosen by the callers below.
	 */
	private void postPageDataEvent(String pageid, String data)
	{
		String userid = String.valueOf(mapp.getUserId_2());
		String devcid = mapp.getDeviceId_2();
		this.postEvent(new StatPageEvent(pageid, userid, devcid, data));
	}

	/**
	 * The prefix 0_ is used only here, 1_ by postPageRemainEvent, and 2_ by both
	 * postPageClickEvent overloads. Here the data is the current wall-clock time in milliseconds;
	 * for example, an activity class CFooActivity produces pageid "0_CFooActivity".
	 */
	protected void postPageInterEvent(Activity activity)
	{
		String pageid = "0_" + activity.getClass().getSimpleName();
		String data = String.valueOf(System.currentTimeMillis());
		postPageDataEvent(pageid, data);
	}

	/**
	 * remain is sent as plain decimal text, so 1500 becomes "1500"; the unit is whatever the
	 * caller measured.
	 */
	protected void postPageRemainEvent(Activity activity, long remain)
	{
		String pageid = "1_" + activity.getClass().getSimpleName();
		String data = String.valueOf(remain);
		postPageDataEvent(pageid, data);
	}

	protected void postPageClickEvent(View view)
	{
		// Uses the view's integer id, so a view with no id set gives "2_-1" (View.NO_ID), and
		// different views without ids all report the same pageid.
		String pageid = "2_" + view.getId();
		String data = String.valueOf(System.currentTimeMillis());
		postPageDataEvent(pageid, data);
	}

	/**
	 * The string overload lets callers supply their own id and data, for clicks that are not tied
	 * to a view id.
	 */
	protected void postPageClickEvent(String id, String data)
	{
		String pageid = "2_" + id;
		postPageDataEvent(pageid, data);
	}

	// #################################################################################################
	// rend event listener
	public void onEventMainThread(UIRendEvent event)
	{
		// Render events go to every registered activity, and the tag picks the targets. A tag
		// equal to this activity's fully qualified class name (ignoring case), or exactly "*",
		// calls rend(). A null tag is dropped first so the comparisons cannot throw. Because
		// getClass() returns the runtime subclass, the tag must name that subclass, not this base
		// class.
		if(event.getTag() == null)
		{
			return;
		}
		if(!event.getTag().equalsIgnoreCase(getClass().getName()) && !event.getTag().equals("*"))
		{
			return;
		}
		rend();
	}
	// #################################################################################################
	// post event listener

	public void onEventMainThread(UIPostEvent event)
	{
		if(event.getTag() == null)
		{
			return;
		}
		if(!event.getTag().equalsIgnoreCase(getClass().getName()) && !event.getTag().equals("*"))
		{
			return;
		}

		// Same tag filtering as the render handler, but calls post() instead of rend().
		post();
	}
	// #################################################################################################
	// user login event listener

	public void onEventMainThread(UserLogonedEvent event)
	{

	}
	// #################################################################################################
	// user logoff event listener

	public void onEventMainThread(UserLogoffedEvent event)
	{

	}

	// #################################################################################################
	// user need auth event listener

	public void onEventMainThread(UserNeedAuthEvent event)
	{

	}
	// #################################################################################################

	protected void execute_exit()
	{
		// Sends a broadcast with action "EVENT_APP_QUIT" instead of finishing this activity;
		// whichever receiver listens for that action decides how the app closes.
		Intent i = new Intent("EVENT_APP_QUIT");
		sendBroadcast(i);
	}

	protected void execute_hide()
	{
		// Launches the home screen as a new task, which sends the app to the background without
		// finishing any activity.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}

	// #################################################################################################
	/** 引导页面 */
	protected void GuidShow(int position)
	{
		// Position is passed through to the guide intent; this helper adds no flags.
		Intent intent = MainerIntentCaller.getGuidIntent(_context_, position);
		startActivity(intent);
	}
	// #################################################################################################

	/** 启动容器页面 */
	protected boolean ContainerShow()
	{
		return ContainerShow(0, false);
	}

	protected boolean ContainerShow(int position, boolean force)
	{
		// Reads a visibility flag stored in the application's variable store under catalog
		// "_VAR_CATALOG_UI_CONTAINER_", key "visiable". A missing value counts as not visible.
		// When it is true and force is false, nothing is launched and false is returned. Otherwise
		// the container starts with SINGLE_TOP, so an instance already at the top of the task gets
		// the intent instead of a new copy being created, and true is returned.
		boolean visiable = false;
		if(mapp.VarLoad("_VAR_CATALOG_UI_CONTAINER_", "visiable") != null)
		{
			visiable = (Boolean) mapp.VarLoad("_VAR_CATALOG_UI_CONTAINER_", "visiable");
		}
		if(visiable && !force)
		{
			return false;
		}

		Intent intent = MainerIntentCaller.getContainerIntent(_context_, position);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		return true;
	}

	// #################################################################################################
	/** 用户登录 */
	protected boolean UserLogonShow()
	{
		return UserLogonShow(false);
	}

	protected boolean UserLogonShow(boolean isNewTask)
	{
		// Same guard as ContainerShow but on the logon catalog and with no force option: if the
		// logon screen is marked visible, the method returns false without launching. Callers use
		// the return value to tell whether a logon screen was opened.
		boolean visiable = false;
		if(mapp.VarLoad("_VAR_CATALOG_UI_USERLOGON_", "visiable") != null)
		{
			visiable = (Boolean) mapp.VarLoad("_VAR_CATALOG_UI_USERLOGON_", "visiable");
		}
		if(visiable)
		{
			return false;
		}

		// The logon intent is built without this activity's context. FLAG_ACTIVITY_NEW_TASK is
		// added only on request, for callers that start it from a context outside a normal
		// activity stack.
		Intent intent = MainerIntentCaller.getLogonIntent();
		if(isNewTask)
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		startActivity(intent);
		return true;
	}

	// #################################################################################################
	/** 跳转自定义webview页面 */
	protected void ViewerShow(String url, boolean pre, String title, boolean shownavbar, boolean showheader, long itemid, int notiid, int restype)
	{
		// The builder takes every option as text, so each boolean is converted to "true" or
		// "false". The four leading string constants are the same for every viewer launch, and
		// MainerIntentCaller decides what they mean.
		String s_pre;
		String s_shownavbar;
		if(pre)
		{
			s_pre = String.valueOf(true);
		}
		else
		{
			s_pre = String.valueOf(false);
		}
		if(shownavbar)
		{
			s_shownavbar = String.valueOf(true);
		}
		else
		{
			s_shownavbar = String.valueOf(false);
		}

		Intent intent = MainerIntentCaller.getViewerIntent("ysbd", "viewer", "verc", "xbd__edu", url, s_pre, title, s_shownavbar, showheader ? String.valueOf(true) : String.valueOf(false), itemid, notiid, restype);

		startActivity(intent);
	}

	/** 跳转自定义webview页面 */
	protected void ViewerShow(String url, int restype)
	{
		// Short form: no title, pre, navbar and header all "false", and -1 for both itemid and
		// notiid.
		Intent intent = MainerIntentCaller.getViewerIntent("ysbd", "viewer", "verc", "xbd__edu", url, String.valueOf(false), null, String.valueOf(false), String.valueOf(false), -1, -1, restype);
		startActivity(intent);
	}

	protected void ViewerShow(String url, boolean pre, int restype)
	{
		// Like the short form but lets the caller set pre; the title is still null and the chrome
		// is still hidden.
		Intent intent = MainerIntentCaller.getViewerIntent("ysbd", "viewer", "verc", "xbd__edu", url, pre ? String.valueOf(true) : String.valueOf(false), null, String.valueOf(false), String.valueOf(false), -1, -1, restype);
		startActivity(intent);
	}

	// #################################################################################################
	/** 快捷分享页面 */
	protected void ShareShow()
	{
		Intent intent = MainerIntentCaller.getShareIntent();
		startActivity(intent);
	}

	// #################################################################################################
	/** 跳转文章页面 */
	protected void ArticleShow(String url, String title, long itemid, int notiid, int restype)
	{
		// An article is the full viewer with pre off and both the navbar and the header shown.
		ViewerShow(url, false, title, true, true, itemid, notiid, restype);
	}

	// #################################################################################################
	/** 跳转专题列表 */
	protected void SeriesShow(String title, long itemid, int notiid)
	{
		Intent intent = MainerIntentCaller.getSeriesIntent(_context_, title, itemid, notiid);
		startActivity(intent);
	}

	// #################################################################################################
	/** 跳转我的积分 */
	protected void MyIntegralShow()
	{
		Intent intent = MainerIntentCaller.getMyIntegralIntent(_context_);
		startActivity(intent);
	}

	// #################################################################################################
	/** 跳转积分页面 */
	protected void ScoreShow(String url, int notiid)
	{
		// Returns silently when the token has expired, so the caller gets no signal and nothing
		// opens.
		if(mapp.isTokenEmpired())
		{
			return;
		}
		String s = "";
		// Chooses the URL. A URL on another host is used as is. An app-host URL gets accesstoken
		// and timestamp appended, with & or ? depending on whether it already has a query; for
		// example "/page?a=1" becomes "/page?a=1&accesstoken=<token>&timestamp=<millis>". An empty
		// URL falls back to the credits store home under the API base.
		if(StringUtils.NotEmpty(url))
		{
			if(!mapp.isAppHost(url))
			{
				s = url;
			}
			else if(url.indexOf("?") != -1)
			{
				s = url + "&accesstoken=" + mapp.getTokenKey() + "&timestamp=" + System.currentTimeMillis();
			}
			else
			{
				s = url + "?accesstoken=" + mapp.getTokenKey() + "&timestamp=" + System.currentTimeMillis();
			}
		}
		else
		{
			s = mapp.getApisURL("") + "/credits/storehome/index" + "?accesstoken=" + mapp.getTokenKey() + "&timestamp=" + System.currentTimeMillis();
		}
		Intent i = MainerIntentCaller.getScoreIntent(_context_, s, notiid);
		startActivity(i);
	}

	// #################################################################################################
	/** 跳转论坛 */
	protected void ForumsShow(int notiid)
	{
		Intent intent = MainerIntentCaller.getForumsIntent(_context_, notiid);
		startActivity(intent);
	}

	// #################################################################################################
	/** 跳转微课列表 */
	protected void WeiKesShow(int notiid)
	{
		Intent intent = MainerIntentCaller.getWeiKesIntent(_context_, notiid);
		startActivity(intent);
	}

	/** 跳转知识块 */
	protected void KnowledgeShow(String title, int notiid)
	{
		Intent intent = MainerIntentCaller.getKnowledgeIntent(_context_, title, notiid);
		startActivity(intent);
	}

	/** 跳转订阅切走 */
	protected void SubscribeShow(String title, int notiid)
	{
		Intent intent = MainerIntentCaller.getSubscribeIntent(_context_, title, notiid);
		startActivity(intent);
	}

	/** 跳转汇聚界面 tabpos:当前跳转的页面类型-----0:汇; 1:优意天*/
	protected void ReelEmoShow(int tabpos)
	{
		// Opens CContainerActivity at position 1 with CLEAR_TOP, which removes activities above an
		// existing container instance. The requested tab travels only in the ContainerSelctorEvent
		// posted right after, not in the intent extras.
		Intent i = new Intent(_context_, CContainerActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("position", 1);
		startActivity(i);
		this.postEvent(new ContainerSelctorEvent(1, tabpos));
	}

	// #################################################################################################
	/** 跳转论坛详情：聊班接口 */
	protected void ForumDetailShow(long resid, int notiid)
	{
		// Needs every entry of record_perms (audio and storage) granted. If any is missing, the
		// request goes out with code 6 and the method returns without opening anything. Because
		// onPermissionsGranted is empty, nothing reopens the chat room after the user grants, so
		// the user has to tap again.
		if(!this.checkMPermissions(6, record_perms))
		{
			// 没有权限；
			return;
		}

		Intent intent = MainerIntentCaller.getChatroomIntent(_context_, resid, notiid);
		startActivity(intent);
	}
	// #################################################################################################

	/** 跳转目录资源列表 */
	protected void CataResourcesShow(long catid, String cataname, long tagid, String l1dist, int notiid)
	{
		Intent i = MainerIntentCaller.getCataResourcesIntent(_context_, catid, cataname, tagid, l1dist, notiid);
		startActivity(i);
	}

	// #################################################################################################
	/** 跳转论坛特殊资源详情聊班接口*/
	protected void ForumsSpecialShow(long resid, int notiid)
	{
		Intent intent = MainerIntentCaller.getChatroomSpecialIntent(_context_, resid, notiid);
		startActivity(intent);
	}

	// #################################################################################################
	/** 微课详情 */
	protected void WeiKeDetailShow(long resid, int notiid)
	{
		// Same pattern as ForumDetailShow with only storage and request code 5; a denial leaves
		// the screen unopened until the next tap.
		if(!this.checkMPermission(5, Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			// 没有权限；
			return;
		}
		Intent intent = MainerIntentCaller.getWeiKeIntent(_context_, resid, notiid);
		startActivity(intent);
	}
	// #################################################################################################

	/** 新建汇或者编辑 */
	protected void ReelCreateOrEdit(boolean iscreate, long reelid, ArrayList<String> reeltags, String cataname, int notiid)
	{

		Intent intent = MainerIntentCaller.getReelEditIntent(_context_, iscreate, reelid, reeltags, cataname, notiid);
		startActivity(intent);
	}

	// #################################################################################################

	/** 新建、修改作业 */
	protected void AssignmentCreateOrEdit(boolean iscreate, long assignmentid, long docid)
	{

		Intent intent = MainerIntentCaller.getAssignmentEditIntent(_context_, iscreate, assignmentid, docid);
		startActivity(intent);
	}

	// #################################################################################################
	/** 新建优意天 */
	protected void EmotionalCornerEditShow()
	{
		Intent intent = MainerIntentCaller.getEmotionalCornerEditIntent(_context_);
		startActivity(intent);
	}

	/** 优意天帖子单页面 */
	protected void EmotionalCornerSingleShow(long postid)
	{
		Intent intent = MainerIntentCaller.getEmotionalCornerSingleIntent(_context_, postid);
		startActivity(intent);
	}

	/** 优意天帖子点赞单页面*/
	protected void EmotionalCornerUserListShow(long userid)
	{
		Intent intent = MainerIntentCaller.getEmotionalCornerUserListIntent(_context_, userid);
		startActivity(intent);
	}

	/** 优意天评论：1-评论帖子; 2-回复评论*/
	protected void EmotionalCornerCommentShow(long emtionalid)
	{
		// Passes mode 1 with comment id 0, an empty hint and no new-task flag. The four-argument
		// overload passes mode 2 along with the comment id, hint and new-task choice it is given.
		Intent intent = MainerIntentCaller.getEmotionalCornerCommentIntent(_context_, 1, emtionalid, 0, "", false);
		startActivity(intent);
	}

	protected void EmotionalCornerCommentShow(long emtionalid, long comid, String hint, boolean newTaskFlag)
	{
		Intent intent = MainerIntentCaller.getEmotionalCornerCommentIntent(_context_, 2, emtionalid, comid, hint, newTaskFlag);
		startActivity(intent);
	}

	/** 跳转个人页面 */
	protected void UserHomePageShow(long userid, boolean isNewTask)
	{
		// FLAG_ACTIVITY_NEW_TASK is added only when asked; the user id is passed through as given,
		// and callers here pass the current user's own id when they have no other target.
		Intent intent = MainerIntentCaller.getUserHomePageIntent(_context_, userid);
		if(isNewTask)
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		startActivity(intent);
	}

	// #################################################################################################
	/** 跳转粉丝页面 */
	protected void UserFansShow(long userid)
	{
		Intent intent = MainerIntentCaller.getUserFansIntent(_context_, userid);
		startActivity(intent);
	}

	/** 跳转关注页面 */
	protected void UserFollowShow(long userid)
	{
		Intent intent = MainerIntentCaller.getUserFollowIntent(_context_, userid);
		startActivity(intent);
	}

	/** 跳转文章列表 */
	protected void UserArticlesShow(long userid)
	{
		Intent intent = MainerIntentCaller.getUserArticlesIntent(_context_, userid);
		startActivity(intent);
	}

	/** 跳转我的汇 */
	protected void MyReelShow()
	{

		Intent intent = MainerIntentCaller.getMyReelShowIntent(_context_);
		startActivity(intent);
	}

	/** 跳转用户的汇 */
	protected void UserReelShow(long userid)
	{

		Intent intent = MainerIntentCaller.getUserReelShowIntent(_context_, userid);
		startActivity(intent);
	}

	/** 跳转标签汇列表 */
	protected void TagsReelSearchShow(String tags, String sort, int notiid)
	{

		Intent intent = MainerIntentCaller.getTagReelsIntent(_context_, tags, sort, notiid);
		startActivity(intent);
	}

	/** 跳转动态页面(信息流) */
	protected void DynamicPageShow(int restype, long itemid, int notiid)
	{

		Intent intent = MainerIntentCaller.getDynamicPageIntent(_context_, restype, itemid, notiid);
		startActivity(intent);
	}

	// #################################################################################################

	/** 跳转我的收藏列表 */
	protected void MyFavoriteShow()
	{

		Intent intent = MainerIntentCaller.getMyFavoriteIntent(_context_);
		startActivity(intent);
	}
	// #################################################################################################

	/** 跳转收藏目录下的资源列表 */
	protected void FavoriteDirResourcesShow(long dirid, String dirname)
	{

		Intent intent = MainerIntentCaller.getFavoriteDirResourcesIntent(_context_, dirid, dirname);
		startActivity(intent);
	}

	// #################################################################################################
	/** 收藏目录选择器*/
	protected void FavDirsChooserShow(long resid, int form, long folderid)
	{
		Intent intent = MainerIntentCaller.getFavDirsChooserIntent(_context_, resid, form, folderid);
		startActivity(intent);
	}

	// #################################################################################################
	/** 跳转我已购买的文章列表 */
	protected void BoughtArticleShow()
	{

		Intent intent = MainerIntentCaller.getBoughtArticleIntent(_context_);
		startActivity(intent);
	}

	// #################################################################################################
	/** 跳转我已支付的订单列表 */
	protected void PaidOrderShow()
	{
		// Builds its intent directly against CUserPaidOrderActivity instead of going through
		// MainerIntentCaller like its neighbours.
		Intent intent = new Intent(_context_, CUserPaidOrderActivity.class);
		startActivity(intent);
	}

	// #################################################################################################
	/** 跳转个人资料编辑页面 */
	protected void UserProfileEditShow()
	{
		Intent intent = MainerIntentCaller.getUserProfileEditIntent(_context_);
		startActivity(intent);
	}

	// #################################################################################################

	/** 跳转个人头像编辑页面 */
	protected void UserChgLogoShow()
	{

		Intent intent = MainerIntentCaller.getUserChgLogoIntent(_context_);
		startActivity(intent);
	}

	// #################################################################################################

	/** 跳转信息 */
	protected void MyMessageShow()
	{

		Intent intent = MainerIntentCaller.getMyMessageIntent(_context_);
		startActivity(intent);
	}

	// #################################################################################################
	/** 跳转系统设置 */
	protected void SettingShow()
	{

		Intent intent = MainerIntentCaller.getSettingIntent(_context_);
		startActivity(intent);
	}

	// #################################################################################################
	/** 跳转关于我们 */
	protected void AboutUsShow()
	{

		Intent intent = MainerIntentCaller.getAboutUsIntent(_context_);
		startActivity(intent);
	}

	// #################################################################################################

	/** 跳转注册流程：输入手机号码 */
	protected void RegisterPhoneShow()
	{
		Intent intent = MainerIntentCaller.getRegisterPhoneIntent(_context_);
		startActivity(intent);
	}

	/** 跳转注册流程：设置密码 */
	protected void RegisterPassShow(String phonenum, String smscode)
	{
		Intent intent = MainerIntentCaller.getRegisterPassIntent(_context_, phonenum, smscode);
		startActivity(intent);
	}

	/** 跳转找回密码流程：设置密码 */
	protected void RetrievePassShow(String phonenum, String smscode)
	{
		Intent intent = MainerIntentCaller.getRetrievePassIntent(_context_, phonenum, smscode);
		startActivity(intent);
	}

	/** 跳找回密码流程：设置手机号码 */
	protected void RetrievePhoneShow()
	{
		Intent intent = MainerIntentCaller.getRetrievePhoneIntent(_context_);
		startActivity(intent);
	}

	// #################################################################################################
	/** 用户中心退出弹框 */
	protected void UserExitDialogShow()
	{
		Intent intent = MainerIntentCaller.getUserExitDialogIntent(_context_);
		startActivity(intent);
	}

	// #################################################################################################
	/** 消息通知*/
	protected void MessageSettingShow()
	{
		Intent intent = MainerIntentCaller.getMessageSettingIntent(_context_);
		startActivity(intent);
	}

	// #################################################################################################
	/** 查看用户个人资料*/
	protected void UserProfileViewShow()
	{
		Intent intent = MainerIntentCaller.getUserProfileViewIntent(_context_);
		startActivity(intent);
	}

	// #################################################################################################
	/** 绑定手机，修改密码入口*/
	protected void UserInitPhoneShow()
	{
		Intent intent = MainerIntentCaller.getUserInitPhoneIntent(_context_);
		startActivity(intent);
	}

	// #################################################################################################
	/** 修改密码，验证旧密码*/
	protected void UserValidatePassShow()
	{
		Intent intent = MainerIntentCaller.getUserValidatePassIntent(_context_);
		startActivity(intent);
	}

	// #################################################################################################
	/** 修改密码，录入新密码*/
	protected void UserChgPassShow()
	{
		Intent intent = MainerIntentCaller.getUserChgPassIntent(_context_);
		startActivity(intent);
	}

	// #################################################################################################
	/** 修改手机号*/
	protected void UserChgPhoneShow()
	{
		Intent intent = MainerIntentCaller.getUserChgPhoneIntent(_context_);
		startActivity(intent);
	}

	// #################################################################################################
	/** 信息_新评论列表*/
	protected void UserMessage7Show()
	{
		// Each message-list helper opens with both trailing numeric arguments set to 0; the jobs
		// list also passes null as its first argument.
		Intent intent = MainerIntentCaller.getMessageCommentIntent(_context_, 0, 0);
		startActivity(intent);
	}

	// #################################################################################################
	/** 信息_最新获赞列表*/
	protected void UserMessage8Show()
	{
		Intent intent = MainerIntentCaller.getMessageApproveIntent(_context_, 0, 0);
		startActivity(intent);
	}

	// #################################################################################################
	/** 信息_最新收藏列表*/
	protected void UserMessage9Show()
	{
		Intent intent = MainerIntentCaller.getMessageFavoriteIntent(_context_, 0, 0);
		startActivity(intent);
	}

	// #################################################################################################
	/** 信息_最新订阅列表*/
	protected void UserMessage10Show()
	{
		Intent intent = MainerIntentCaller.getMessageSubscribeIntent(_context_, 0, 0);
		startActivity(intent);
	}

	// #################################################################################################
	/** 信息_招考就业列表*/
	protected void UserMessage12Show()
	{
		Intent intent = MainerIntentCaller.getMessageJobsIntent(_context_, null, 0, 0);
		startActivity(intent);
	}

	// #################################################################################################

	protected void NativeShow(String page, long itemid, int notiid, String para2)
	{

		// Dispatches on the page name; names other than the listed ones are ignored without
		// feedback. A switch on a String throws NullPointerException when the value is null, so
		// page must not be null.
		switch (page)
		{
			case "score":
				ScoreShow(para2, notiid);
				break;
			case "series":
				SeriesShow(para2, itemid, notiid);
				break;
			default:
				break;
		}
	}

	/**
	 * The wider overload adds "viewer" and "share". para3, para5 and para6 go through
	 * Boolean.parseBoolean, so anything but a case-insensitive "true", null included, becomes
	 * false. For "score" and "series", para2 is the URL or the title respectively.
	 */
	protected void NativeShow(String page, long itemid, int notiid, String para2, String para3, String para4, String para5, String para6, int restype)
	{
		switch (page)
		{
			case "viewer":
				String url = para2;
				boolean pre = Boolean.parseBoolean(para3);
				String title = para4;
				boolean shownavbar = Boolean.parseBoolean(para5);
				boolean showheader = Boolean.parseBoolean(para6);
				ViewerShow(url, pre, title, shownavbar, showheader, itemid, notiid, restype);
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
			default:
				break;
		}
	}

	// #################################################################################################

	protected void setResRead(long resid, long userid)
	{
		// Stores a read marker through the application's DbSave only when both ids are nonzero;
		// for example, a guest whose user id is 0 never gets a marker saved.
		if(resid != 0 && userid != 0)
		{
			ResourceRead resourceRead = new ResourceRead(resid, userid);
			mapp.DbSave(resourceRead);
		}
	}

	/**
	 * Classifies the resource: doctype 2 gives 3; otherwise any nonzero video count gives 4;
	 * otherwise a non-empty pictures collection gives 2; otherwise 1. Types 1, 2 and 4 recolour
	 * item_bottom_title and type 3 recolours item_special_title, so the row view must contain the
	 * matching id. Example: doctype 1, videocnt 0, one picture gives type 2 and recolours
	 * item_bottom_title. A null resource leaves the view untouched.
	 */
	public static void setReadedColor(Context context, View view, Resource resource)
	{
		if(resource != null)
		{
			int type = 1;
			if(resource.getDoctype() == 2)
			{
				type = 3;
			}
			else
			{
				if(resource.getVideocnt() != 0)
					type = 4;
				else
				{
					if(resource.getPictures() != null && !resource.getPictures().isEmpty())
						type = 2;
					else
						type = 1;
				}
			}
			switch (type)
			{
				case 1: // 长文
				case 2: // 图文
				case 4: // 视频
					TextView tv_txt_title = (TextView) view.findViewById(R.id.item_bottom_title);
					tv_txt_title.setTextColor(context.getResources().getColor(R.color.res_readed_color));
					break;
				case 3: // 专题
					TextView tv_spec_title = (TextView) view.findViewById(R.id.item_special_title);
					tv_spec_title.setTextColor(context.getResources().getColor(R.color.res_readed_color));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Same classification and recolouring as the Resource overload, but reads the picture list
	 * through getPics.
	 */
	public static void setReadedColor(Context context, View view, Favorite favorite)
	{
		if(favorite != null)
		{
			int type = 1;
			if(favorite.getDoctype() == 2)
			{
				type = 3;
			}
			else
			{
				if(favorite.getVideocnt() != 0)
					type = 4;
				else
				{
					if(favorite.getPics() != null && !favorite.getPics().isEmpty())
						type = 2;
					else
						type = 1;
				}
			}
			switch (type)
			{
				case 1: // 长文
				case 2: // 图文
				case 4: // 视频
					TextView tv_txt_title = (TextView) view.findViewById(R.id.item_bottom_title);
					tv_txt_title.setTextColor(context.getResources().getColor(R.color.res_readed_color));
					break;
				case 3: // 专题
					TextView tv_spec_title = (TextView) view.findViewById(R.id.item_special_title);
					tv_spec_title.setTextColor(context.getResources().getColor(R.color.res_readed_color));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Handles a tap on an ad item. Two type numbers are involved: the item's own restype (17, 18
	 * or 19) picks which ad section supplies the title, while reslink.restype picks the
	 * destination. Every locals default is set here so that branches which skip an assignment
	 * still pass defined values to the show helpers.
	 */
	protected void adClick(ResourceItemInfo resourceItemInfo)
	{
		String url = "";
		boolean pre = false;
		String title = "";
		boolean shownavbar = false;
		boolean showheader = false;
		long itemid = 0;
		int notiid = -1;
		int restype = 0;
		int linktype = 0;
		int moduletype = 0;

		ResourceItemInfo.ResSpecAdInfo resSpecAdInfo = resourceItemInfo.ad;
		// With no ad section or no reslink, the method returns before anything is marked read,
		// counted or closed.
		if(resSpecAdInfo == null || resSpecAdInfo.reslink == null)
		{
			return;
		}
		// From here on restype is the destination type from reslink, not the item's own type,
		// which the next switch reads through resourceItemInfo.restype.
		restype = resSpecAdInfo.reslink.restype;
		linktype = resSpecAdInfo.reslink.linktype;
		moduletype = resSpecAdInfo.reslink.moduletype;
		itemid = resSpecAdInfo.reslink.resid;
		logger.info("itemid=" + itemid + ",restype=" + restype + ",linktype=" + linktype + ",moduletype=" + moduletype);

		// Outer types 17, 18 and 19 take the link's weburl, or an empty string when it is blank,
		// and take the title from banner, startad or framead respectively. Any other outer type
		// leaves url and title empty.
		switch (resourceItemInfo.restype)
		{
			case 17: // banner
				if(resSpecAdInfo != null)
				{
					ResourceItemInfo.ResSpecBannerInfo resSpecBannerInfo = resSpecAdInfo.banner;
					if(StringUtils.NotEmpty(resSpecAdInfo.reslink.weburl))
					{
						url = resSpecAdInfo.reslink.weburl;
					}
					else
					{
						url = "";
					}

					title = resSpecBannerInfo.title;
				}
				break;
			case 18: // 启动广告
				if(resSpecAdInfo != null)
				{
					ResourceItemInfo.ResSpecStartAdInfo resSpecStartAdInfo = resSpecAdInfo.startad;
					if(StringUtils.NotEmpty(resSpecAdInfo.reslink.weburl))
					{
						url = resSpecAdInfo.reslink.weburl;
					}
					else
					{
						url = "";
					}

					title = resSpecStartAdInfo.title;
				}
				break;
			case 19: // 弹框广告
				if(resSpecAdInfo != null)
				{
					ResourceItemInfo.ResSpecFrameAdInfo resSpecFrameAdInfo = resSpecAdInfo.framead;
					if(StringUtils.NotEmpty(resSpecAdInfo.reslink.weburl))
					{
						url = resSpecAdInfo.reslink.weburl;
					}
					else
					{
						url = "";
					}
					title = resSpecFrameAdInfo.title;
				}
				break;
			default:
				break;
		}

		// Marks the linked resource as read before navigating; setResRead skips it when itemid or
		// the user id is 0.
		setResRead(itemid, mapp.getUserId_2());

		String page = "viewer";
		// Filled in only for banners (outer type 17) and posted after the switch. Branches that
		// return inside the switch never post it.
		StatEvent stat = new StatEvent();

		// The destination type sets the page name used by the if-chain below. Types 1 and 5 stay
		// in the viewer with different chrome, 3 and 9 use the viewer unchanged, and 15 plus
		// unknown types return from inside the switch. Types 11 and 12 also return there unless
		// linktype is 3.
		switch (restype)
		{
			case 1:
				shownavbar = true;
				showheader = true;
				break;
			case 2:
				page = "series";
				break;
			case 3:
			case 9:
				break;
			case 4:
				page = "chatroom";
				break;
			case 5:
				shownavbar = true;
				showheader = false;
				break;
			case 6:
				page = "weike";
				break;
			case 7:
				page = "chatroomspecial";
				break;
			case 8:
				page = "score";
				if(resourceItemInfo.restype == 17)
				{
					stat.setWeburl(url);
				}
				break;
			case 10:
				page = "dynamicpage";
				break;
			// Linktype 3 goes to the score page. Any other linktype opens the URL straight in the
			// viewer with no chrome and returns, so the banner StatEvent below is never posted for
			// it. For a logged-in user and an app-host URL, accesstoken and userid are appended:
			// "/page" becomes "/page?accesstoken=<token>&userid=<id>", and "/page?x=1" gets the
			// same pair joined with &.
			case 11:
				switch (linktype)
				{
					case 3:
						page = "score";
						if(resourceItemInfo.restype == 17)
						{
							stat.setWeburl(url);
						}
						break;
					default:
						if(mapp.isCommonLogin() || mapp.isThirdLogin())
						{
							if(StringUtils.NotEmpty(url) && mapp.isAppHost(url))
							{
								if(url.contains("?"))
								{
									url += "&accesstoken=" + mapp.getTokenKey() + "&userid=" + mapp.getUserId_2();
								}
								else
								{
									url += "?accesstoken=" + mapp.getTokenKey() + "&userid=" + mapp.getUserId_2();
								}
							}
						}
						shownavbar = false;
						showheader = false;
						if(resourceItemInfo.restype == 17)
						{
							stat.setWeburl(url);
						}
						// 跳转
						if(StringUtils.NotEmpty(url))
							ViewerShow(url, pre, title, shownavbar, showheader, 0, notiid, restype);
						// Posted whether or not the viewer was opened, for example also when url
						// is empty.
						postEvent(new AdCloseEvent());
						return;
				}
				break;
			// Same handling as type 11, including the token appending and the early return.
			case 12:
				switch (linktype)
				{
					case 3:
						page = "score";
						if(resourceItemInfo.restype == 17)
						{
							stat.setWeburl(url);
						}
						break;
					default:
						if(mapp.isCommonLogin() || mapp.isThirdLogin())
						{
							if(StringUtils.NotEmpty(url) && mapp.isAppHost(url))
							{
								if(url.contains("?"))
								{
									url += "&accesstoken=" + mapp.getTokenKey() + "&userid=" + mapp.getUserId_2();
								}
								else
								{
									url += "?accesstoken=" + mapp.getTokenKey() + "&userid=" + mapp.getUserId_2();
								}
							}
						}
						shownavbar = false;
						showheader = false;
						if(resourceItemInfo.restype == 17)
						{
							stat.setWeburl(url);
						}
						// 跳转
						if(StringUtils.NotEmpty(url))
							ViewerShow(url, pre, title, shownavbar, showheader, 0, notiid, restype);
						postEvent(new AdCloseEvent());
						return;
				}
				break;
			case 13:
				page = "catalog";
				break;
			// Moduletype picks a module page. An unlisted moduletype leaves page as "viewer", so
			// the viewer branch below runs and opens only if url is non-empty or itemid is
			// positive.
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
				}
				break;
			// Needs a server lookup: a positive itemid starts the details task, whose render step
			// decides where to go; otherwise a toast is shown. This returns before the StatEvent
			// and AdCloseEvent here, and the lookup's render posts AdCloseEvent itself.
			case 15:
				if(itemid > 0)
				{
					execute_basecommon_res_item(restype, itemid, notiid);
				}
				else
				{
					toast("\u975e\u6cd5\u8d44\u6e90");
				}
				return;
			case 16:
				page = "personalpage";
				break;
			// An unknown destination type shows a toast and returns without posting AdCloseEvent,
			// so the ad stays open.
			default:
				toast("\u672a\u77e5\u8d44\u6e90\u7c7b\u578b");
				return;
		}

		if(resourceItemInfo.restype == 17)
		{
			// Banner clicks post a StatEvent with statid 5 and pageid 14. For a dynamic page (type
			// 10), the page resid is reslink.resid, the same value as itemid. postype is read from
			// ad.banner, so outer type 17 needs a banner section present.
			stat.setStatid(5);
			stat.setPageid(14);
			stat.setRestype(restype);
			stat.setResid(itemid);
			if(restype == 10)
			{
				stat.setPageresid(resourceItemInfo.ad.reslink.resid);
			}
			stat.setPostype(resourceItemInfo.ad.banner.postype);
			postEvent(stat);
			Log.i("statEvent", "[statEvent]:" + stat.toString());
		}

		// Each page name maps to one show helper. Score, chatroom and weike need a common or
		// third-party login and open the logon screen otherwise.
		if(page.equals("viewer"))
		{

			if(StringUtils.NotEmpty(url) || itemid > 0)
			{
				ViewerShow(url, pre, title, shownavbar, showheader, itemid, notiid, restype);
			}
		}
		else if(page.equals("series"))
		{// 跳转专题
			SeriesShow(title, itemid, notiid);
		}
		else if(page.equals("score"))
		{
			if(mapp.isThirdLogin() || mapp.isCommonLogin())
			{
				// 已经登录
				ScoreShow(url, notiid);
			}
			else
			{
				// 跳转登录
				UserLogonShow();
			}
		}
		else if(page.equals("chatroom"))
		{// 跳转聊班
			if(mapp.isThirdLogin() || mapp.isCommonLogin())
			{
				// 已经登录
				ForumDetailShow(itemid, notiid);
			}
			else
			{
				// 跳转登录
				UserLogonShow();
			}
		}
		else if(page.equals("chatroomspecial"))
		{
			ForumsSpecialShow(itemid, notiid);
		}
		else if(page.equals("dynamicpage"))
		{ // 动态页面的点击跳转
			DynamicPageShow(restype, itemid, notiid);
		}
		else if(page.equals("catalog"))
		{
			// Uses the outer item's misc for the catalog id, tag id and l1dist, with the ad title
			// as the name. Without misc, a positive itemid falls back to the details lookup. Both
			// paths return before AdCloseEvent, which the lookup's render posts later.
			ResourceItemInfo.ResSpecMiscInfo resSpecMiscInfo = resourceItemInfo.misc;
			if(resSpecMiscInfo != null)
			{
				CataResourcesShow(resSpecMiscInfo.catid, title, resSpecMiscInfo.tagid, resSpecMiscInfo.l1dist, notiid);
				return;
			}
			if(itemid > 0)
			{
				execute_basecommon_res_item(restype, itemid, notiid);
			}
			return;
		}
		else if(page.equals("weike"))
		{// 微课详情页面的切换
			if(mapp.isThirdLogin() || mapp.isCommonLogin())
			{
				// 已经登录
				WeiKeDetailShow(itemid, notiid);
			}
			else
			{
				// 跳转登录
				UserLogonShow();
			}
		}
		else if(page.equals("knowledge"))
		{
			KnowledgeShow(title, notiid);
		}
		else if(page.equals("attention"))
		{
			SubscribeShow(title, notiid);
		}
		else if(page.equals("reel"))
		{
			ReelEmoShow(0);
		}
		else if(page.equals("youyitian"))
		{
			ReelEmoShow(1);
		}
		else if(page.equals("forum"))
		{
			ForumsShow(notiid);
		}
		else if(page.equals("wkdefault"))
		{
			WeiKesShow(notiid);
		}
		else if(page.equals("personalpage"))
		{ // 个人页面跳转

			// A non-positive itemid opens the current user's own page instead.
			if(itemid > 0)
			{
				// 跳转二级页面
				UserHomePageShow(itemid, false);
			}
			else
			{
				// 跳转本身个人页面
				UserHomePageShow(mapp.getUserId_2(), false);
			}
		}
		// Reached by every page branch except catalog; closes the ad after navigation has been
		// started.
		postEvent(new AdCloseEvent());
	}

	// #################################################################################################
	protected void resClick(ResourceItemInfo item)
	{
		// Handles a tap on a content item. It marks the item read first and then maps item.restype
		// the same way adClick does. Unlike adClick, the URL comes from sections specific to each
		// type: dai.wz.dcinfo for type 1, dgi for score links, and misc for other type 11 and 12
		// links, so the matching section must be present for that type. No AdCloseEvent is posted
		// anywhere in this method.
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
				// Only type 1 reads a URL here; type 5 and types 3 and 9 reach the viewer with an
				// empty url, so they open only when itemid is positive.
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
			case 4:
				page = "chatroom";
				break;
			case 5:
				shownavbar = true;
				showheader = false;
				break;
			case 6:
				page = "weike";
				break;
			case 7:
				page = "chatroomspecial";
				break;
			case 8:
				page = "score";
				url = item.dgi.weburl;
				break;
			case 10:
				page = "dynamicpage";
				break;
			case 11:
				switch (linktype)
				{
					case 3:
						page = "score";
						url = item.dgi.weburl;
						break;
					default:
						// Token appending follows the same rules as in adClick; the viewer opens
						// with itemid 0 and the method returns whether or not url was empty.
						url = item.misc.weburl;
						if(mapp.isCommonLogin() || mapp.isThirdLogin())
						{
							if(StringUtils.NotEmpty(url) && mapp.isAppHost(url))
							{
								if(url.contains("?"))
								{
									url += "&accesstoken=" + mapp.getTokenKey() + "&userid=" + mapp.getUserId_2();
								}
								else
								{
									url += "?accesstoken=" + mapp.getTokenKey() + "&userid=" + mapp.getUserId_2();
								}
							}
						}
						shownavbar = false;
						showheader = false;
						// 跳转
						if(StringUtils.NotEmpty(url))
							ViewerShow(url, pre, title, shownavbar, showheader, 0, notiid, restype);
						return;
				}
				break;
			case 12:
				switch (linktype)
				{
					case 3:
						page = "score";
						url = item.dgi.weburl;
						break;
					default:
						url = item.misc.weburl;
						if(mapp.isCommonLogin() || mapp.isThirdLogin())
						{
							if(StringUtils.NotEmpty(url) && mapp.isAppHost(url))
							{
								if(url.contains("?"))
								{
									url += "&accesstoken=" + mapp.getTokenKey() + "&userid=" + mapp.getUserId_2();
								}
								else
								{
									url += "?accesstoken=" + mapp.getTokenKey() + "&userid=" + mapp.getUserId_2();
								}
							}
						}
						shownavbar = false;
						showheader = false;
						// 跳转
						if(StringUtils.NotEmpty(url))
							ViewerShow(url, pre, title, shownavbar, showheader, 0, notiid, restype);
						return;
				}
				break;
			case 13:
				page = "catalog";
				break;
			case 14:
				// misc must be present for type 14, since moduletype is read from it without a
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
				}
				break;
			case 15:
				if(itemid > 0)
				{
					execute_basecommon_res_item(restype, itemid, notiid);
				}
				else
				{
					toast("\u975e\u6cd5\u8d44\u6e90");
				}
				return;
			case 16:
				page = "personalpage";
				break;
			// Ad items are handed to adClick, which marks reslink.resid as read; item.resid was
			// already marked at the top of this method.
			case 17:
				adClick(item);
				return;
			default:
				toast("\u672a\u77e5\u8d44\u6e90\u7c7b\u578b");
				return;
		}

		if(page.equals("viewer"))
		{

			if(StringUtils.NotEmpty(url) || itemid > 0)
			{
				ViewerShow(url, pre, title, shownavbar, showheader, itemid, notiid, restype);
			}
		}
		else if(page.equals("series"))
		{// 跳转专题
			SeriesShow(title, itemid, notiid);
		}
		else if(page.equals("score"))
		{
			if(mapp.isThirdLogin() || mapp.isCommonLogin())
			{
				// 已经登录
				ScoreShow(url, notiid);
			}
			else
			{
				// 跳转登录
				UserLogonShow();
			}
		}
		else if(page.equals("chatroom"))
		{// 跳转聊班
			if(mapp.isThirdLogin() || mapp.isCommonLogin())
			{
				// 已经登录
				ForumDetailShow(itemid, notiid);
			}
			else
			{
				// 跳转登录
				UserLogonShow();
			}
		}
		else if(page.equals("chatroomspecial"))
		{
			ForumsSpecialShow(itemid, notiid);
		}
		else if(page.equals("dynamicpage"))
		{ // 动态页面的点击跳转
			DynamicPageShow(restype, itemid, notiid);
		}
		else if(page.equals("catalog"))
		{
			ResourceItemInfo.ResSpecMiscInfo resSpecMiscInfo = null;
			if(resSpecMiscInfo != null)
			{
				CataResourcesShow(resSpecMiscInfo.catid, title, resSpecMiscInfo.tagid, resSpecMiscInfo.l1dist, notiid);
			}
			else
			{
				if(itemid > 0)
				{
					execute_basecommon_res_item(restype, itemid, notiid);
				}
			}
		}
		else if(page.equals("weike"))
		{// 微课详情页面的切换
			if(mapp.isThirdLogin() || mapp.isCommonLogin())
			{
				// 已经登录
				WeiKeDetailShow(itemid, notiid);
			}
			else
			{
				// 跳转登录
				UserLogonShow();
			}
		}
		else if(page.equals("knowledge"))
		{
			KnowledgeShow(title, notiid);
		}
		else if(page.equals("attention"))
		{
			SubscribeShow(title, notiid);
		}
		else if(page.equals("reel"))
		{
			ReelEmoShow(0);
		}
		else if(page.equals("youyitian"))
		{
			ReelEmoShow(1);
		}
		else if(page.equals("forum"))
		{
			ForumsShow(notiid);
		}
		else if(page.equals("wkdefault"))
		{
			WeiKesShow(notiid);
		}
		else if(page.equals("personalpage"))
		{ // 个人页面跳转

			if(itemid > 0)
			{
				// 跳转二级页面
				UserHomePageShow(itemid, false);
			}
			else
			{
				// 跳转本身个人页面
				UserHomePageShow(mapp.getUserId_2(), false);
			}
		}
	}

	// #################################################################################################

	protected void resClick(int restype, String url, String title, boolean shownavbar, boolean showheader, long itemid, int notiid, int linktype, int moduletype)
	{
		// Overload for callers that already hold the fields. The caller supplies url, title and
		// flags, and types 1 and 5 override the flags. pre is always false, and linktype and
		// moduletype play the same roles as in the other overloads.
		setResRead(itemid, mapp.getUserId_2());

		String page = "viewer";

		switch (restype)
		{
			case 1:
				shownavbar = true;
				showheader = true;
				break;
			case 2:
				page = "series";
				break;
			case 3:
			case 9:
				break;
			case 4:
				page = "chatroom";
				break;
			case 5:
				shownavbar = true;
				showheader = false;
				break;
			case 6:
				page = "weike";
				break;
			case 7:
				page = "chatroomspecial";
				break;
			// The score page uses the supplied url; ScoreShow then adds the token if it is an
			// app-host URL or falls back to the store home if it is empty.
			case 8:
				page = "score";
				break;
			case 10:
				page = "dynamicpage";
				break;
			case 11:
				switch (linktype)
				{
					case 3:
						page = "score";
						break;
					default:
						if(mapp.isCommonLogin() || mapp.isThirdLogin())
						{
							if(StringUtils.NotEmpty(url) && mapp.isAppHost(url))
							{
								if(url.contains("?"))
								{
									url += "&accesstoken=" + mapp.getTokenKey() + "&userid=" + mapp.getUserId_2();
								}
								else
								{
									url += "?accesstoken=" + mapp.getTokenKey() + "&userid=" + mapp.getUserId_2();
								}
							}
						}
						shownavbar = false;
						showheader = false;
						// 跳转
						if(StringUtils.NotEmpty(url))
							ViewerShow(url, false, title, shownavbar, showheader, 0, notiid, restype);
						return;
				}
				break;
			case 12:
				switch (linktype)
				{
					case 3:
						page = "score";
						break;
					default:
						if(mapp.isCommonLogin() || mapp.isThirdLogin())
						{
							if(StringUtils.NotEmpty(url) && mapp.isAppHost(url))
							{
								if(url.contains("?"))
								{
									url += "&accesstoken=" + mapp.getTokenKey() + "&userid=" + mapp.getUserId_2();
								}
								else
								{
									url += "?accesstoken=" + mapp.getTokenKey() + "&userid=" + mapp.getUserId_2();
								}
							}
						}
						shownavbar = false;
						showheader = false;
						// 跳转
						if(StringUtils.NotEmpty(url))
							ViewerShow(url, false, title, shownavbar, showheader, 0, notiid, restype);
						return;
				}
				break;
			case 13:
				page = "catalog";
				break;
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
				}
				break;
			case 15:
				if(itemid > 0)
				{
					execute_basecommon_res_item(restype, itemid, notiid);
				}
				else
				{
					toast("\u975e\u6cd5\u8d44\u6e90");
				}
				return;
			case 16:
				page = "personalpage";
				break;
			default:
				toast("\u672a\u77e5\u8d44\u6e90\u7c7b\u578b");
				return;
		}

		if(page.equals("viewer"))
		{
			if(StringUtils.NotEmpty(url) || itemid > 0)
			{
				ViewerShow(url, false, title, shownavbar, showheader, itemid, notiid, restype);
			}
		}
		else if(page.equals("series"))
		{ // 跳转专题
			SeriesShow(title, itemid, notiid);
		}
		else if(page.equals("score"))
		{
			if(mapp.isThirdLogin() || mapp.isCommonLogin())
			{
				// 已经登录
				ScoreShow(url, notiid);
			}
			else
			{
				// 跳转登录
				UserLogonShow();
			}
		}
		else if(page.equals("chatroom"))
		{ // 跳转聊班
			if(mapp.isThirdLogin() || mapp.isCommonLogin())
			{
				// 已经登录
				ForumDetailShow(itemid, notiid);
			}
			else
			{
				// 跳转登录
				UserLogonShow();
			}
		}
		else if(page.equals("chatroomspecial"))
		{
			ForumsSpecialShow(itemid, notiid);
		}
		else if(page.equals("dynamicpage"))
		{ // 动态页面的点击跳转
			DynamicPageShow(restype, itemid, notiid);
		}
		else if(page.equals("catalog"))
		{
			// With no misc data in this overload, a catalog always goes through the details lookup
			// when itemid is positive, and does nothing otherwise.
			if(itemid > 0)
			{
				execute_basecommon_res_item(restype, itemid, notiid);
			}
		}
		else if(page.equals("weike"))
		{ // 微课详情页面的切换
			if(mapp.isThirdLogin() || mapp.isCommonLogin())
			{
				// 已经登录
				WeiKeDetailShow(itemid, notiid);
			}
			else
			{
				// 跳转登录
				UserLogonShow();
			}
		}
		else if(page.equals("knowledge"))
		{
			KnowledgeShow(title, notiid);
		}
		else if(page.equals("attention"))
		{
			SubscribeShow(title, notiid);
		}
		else if(page.equals("reel"))
		{
			ReelEmoShow(0);
		}
		else if(page.equals("youyitian"))
		{
			ReelEmoShow(1);
		}
		else if(page.equals("forum"))
		{
			ForumsShow(notiid);
		}
		else if(page.equals("wkdefault"))
		{
			WeiKesShow(notiid);
		}
		else if(page.equals("personalpage"))
		{ // 个人页面跳转

			if(itemid > 0)
			{
				// 跳转二级页面
				UserHomePageShow(itemid, false);
			}
			else
			{
				// 跳转本身个人页面
				UserHomePageShow(mapp.getUserId_2(), false);
			}
		}
	}

	// #################################################################################################
	AsyncTask<Object, Void, Result>		_task_logout;
	/**
	 * Listener that ProviderConnector drives in _execute_logout: preload validates the user and
	 * reads the exit flag, loading posts the sign-out request, and render clears local login
	 * state. The single instance is reused by every call, and exit is overwritten each time
	 * because _execute_logout always passes exactly one argument.
	 */
	private Listener<Result>			_lstn_logout		= new Listener<Result>()
																{
																	private boolean	exit	= false;

																	@Override
																	public void preload(Object... params) throws ZuvException
																	{

																		// A missing user, or login type 3, stops the job
																		// before any request by throwing ZuvException with
																		// code 20737; how that is reported is up to
																		// ProviderConnector.
																		if(mapp.getUser_2() == null || mapp.getUser_2().getLoginType() == 3)
																		{
																			// 没有登录无需注销
																			throw new ZuvException("\u7528\u6237\u5c1a\u672a\u767b\u5f55.", 20737);
																		}

																		if(params != null && params.length == 1)
																		{
																			// The cast expects a Boolean, which is what
																			// _execute_logout supplies.
																			exit = (Boolean) params[0];
																		}
																	}

																	@Override
																	public Result loading() throws ZuvException
																	{
																		// Sends the username and the router.apptype property
																		// as JSON to the sign-out endpoint on the auth host;
																		// the TreeMap keeps the keys in sorted order.
																		String _url = mapp.getAuthURL("/um/login/signout");
																		Map<String, Object> _params = new TreeMap<String, Object>();
																		_params.put("username", mapp.getUser_2().getUserName());
																		_params.put("apptype", mapp.PropertyLoad("router.apptype"));

																		ProviderCaller<Result> caller = mapp.getCaller();
																		Result res = caller.post_json(_url, _params, Result.class);
																		return res;
																	}

																	@Override
																	public void render(Result result)
																	{
																		if(result != null && result.isSuccess())
																		{
																		}

																		// The token is cleared and UserLogoffedEvent is
																		// posted whatever the server answered, a null result
																		// included, so local logout completes once render
																		// runs. The event carries the user object the
																		// application returns after the token has been
																		// cleared.
																		mapp.clearTokenKey();
																		postEvent(new UserLogoffedEvent(mapp.getUser_2()));
																		// With exit true, the app-quit broadcast follows the
																		// logoff event.
																		if(exit)
																		{
																			execute_exit();
																		}
																	}
																};

	protected void _execute_logout(boolean exit)
	{
		// Keeps the task handle so _destroy_logout can cancel it; a second call replaces the
		// handle without cancelling the first task.
		_task_logout = new ProviderConnector<Result>(_context_, _lstn_logout).execute(exit);
	}

	protected void _execute_logout()
	{
		_execute_logout(false);
	}

	protected void _destroy_logout()
	{
		// cancel(true) also allows interruption of a background step that is already running.
		if(_task_logout != null)
		{
			_task_logout.cancel(true);
		}
	}
	// #################################################################################################

	private AsyncTask<Object, Void, ResItemResult>				task_res_item;
	/**
	 * Listener for the resource-details lookup. _restype_, _resid_ and _notiid_ carry one call's
	 * arguments from preload to loading and render; a later call on the same instance overwrites
	 * them.
	 */
	private Listener<ResItemResult>								lstn_res_item								= new Listener<ResItemResult>()
																									{

																										private long	_resid_;

																										private int		_restype_;
																										private int		_notiid_;

																										@Override
																										public void preload(Object... params) throws ZuvException
																										{
																											// Arguments must arrive as exactly three values,
																											// Integer restype, Long resid and Integer notiid,
																											// which is the order and the boxed types
																											// execute_basecommon_res_item produces. Any other
																											// count throws ZuvException with code 16.
																											if(params != null && params.length == 3)
																											{
																												_restype_ = (Integer) params[0];
																												_resid_ = (Long) params[1];
																												_notiid_ = (Integer) params[2];
																											}
																											else
																											{
																												throw new ZuvException("\u53c2\u6570\u9519\u8bef.", 16);
																											}

																										}

																										@Override
																										public ResItemResult loading() throws ZuvException
																										{
																											// GET request with restype and resid as query
																											// parameters, on the auth host's details endpoint.
																											String _url = mapp.getAuthURL("/res/details");
																											Map<String, Object> _params = new TreeMap<String, Object>();
																											_params.put("restype", _restype_);
																											_params.put("resid", _resid_);

																											ProviderCaller<ResItemResult> caller = mapp.getCaller();
																											ResItemResult res = caller.get(_url, _params, ResItemResult.class);
																											return res;
																										}

																										@Override
																										public void render(ResItemResult result)
																										{
																											// AdCloseEvent is posted first on every render,
																											// success or not, as the error callback also does,
																											// so an ad that started the lookup always closes.
																											postEvent(new AdCloseEvent());
																											if(result != null && result.isSuccess() && result.getData() != null)
																											{

																												ResourceItemInfo res = result.getData();
																												logger.info("res=" + res);
																												// Only response types 13 and 15 lead anywhere; other
																												// types do nothing beyond the close event.
																												switch (res.restype)
																												{
																													// A catalog response opens the catalog list using
																													// the response's own title; without misc, nothing
																													// opens and no message is shown.
																													case 13:
																														ResourceItemInfo.ResSpecMiscInfo misc = res.misc;
																														if(misc != null)
																														{
																															CataResourcesShow(misc.catid, res.title, misc.tagid, misc.l1dist, _notiid_);
																														}
																														// 跳转目录资源列表

																														break;
																													case 15:
																														ResourceItemInfo.ResSpecMiscInfo resSpecMiscInfo = res.misc;
																														// Command resources need a nonzero cmdcode and
																														// non-empty cmdparams JSON, otherwise a toast is
																														// shown. Nonzero codes other than 1 and 2 do
																														// nothing.
																														if(resSpecMiscInfo != null && resSpecMiscInfo.cmdcode != 0 && StringUtils.NotEmpty(resSpecMiscInfo.cmdparams))
																														{
																															switch (resSpecMiscInfo.cmdcode)
																															{
																																// 1-跳转检索模块, 2-在线编辑
																																case 1:
																																	// Code 1 expects a "tags" string in the JSON and
																																	// opens the tag search with an empty sort; a JSON
																																	// without "tags" shows a toast.
																																	try
																																	{
																																		JSONObject jsonObject = new JSONObject(resSpecMiscInfo.cmdparams);
																																		if(jsonObject.has("tags"))
																																		{
																																			TagsReelSearchShow(jsonObject.getString("tags"), "", _notiid_);
																																		}
																																		else
																																		{
																																			toast("\u975e\u6cd5\u53c2\u6570");
																																		}

																																	}
																																	catch (JSONException ex)
																																	{
																																		// Malformed JSON is only logged, and the user sees
																																		// no message.
																																		logger.error(ex.getMessage(), ex);
																																	}

																																	break;
																																case 2:
																																	// Code 2 requires a common or third-party login, and
																																	// opens the logon screen otherwise.
																																	if(mapp.isCommonLogin() || mapp.isThirdLogin())
																																	{
																																		logger.info("cmdparams=" + resSpecMiscInfo.cmdparams);
																																		try
																																		{
																																			JSONObject jsonObject = new JSONObject(resSpecMiscInfo.cmdparams);
																																			if(jsonObject.has("tags") && jsonObject.has("cat"))
																																			{
																																				JSONArray jsonArray = jsonObject.getJSONArray("tags");
																																				// cat is turned into text with toString, and so is
																																				// every tags element. For example
																																				// {"tags":["a",2],"cat":"x"} yields the tags [a, 2]
																																				// and the name x, and the reel editor opens in
																																				// create mode with id -1.
																																				String cataname = jsonObject.get("cat").toString();
																																				ArrayList<String> tags = new ArrayList<String>();
																																				if(jsonArray != null && jsonArray.length() > 0)
																																				{
																																					for (int i = 0; i < jsonArray.length(); i++)
																																					{
																																						tags.add(jsonArray.get(i).toString());
																																					}
																																				}
																																				ReelCreateOrEdit(true, -1L, tags, cataname, _notiid_);
																																			}
																																			else
																																			{
																																				toast("\u975e\u6cd5\u53c2\u6570");
																																			}

																																		}
																																		catch (JSONException ex)
																																		{
																																			logger.error(ex.getMessage(), ex);
																																		}

																																	}
																																	else
																																	{
																																		UserLogonShow();
																																	}
																																	break;
																															}
																														}
																														else
																														{
																															toast("\u975e\u6cd5\u53c2\u6570");
																														}
																														break;
																													default:
																														break;
																												}
																											}
																											else
																											{
																												toast("\u975e\u6cd5\u8d44\u6e90");
																											}
																										}

																										@Override
																										public void error(int status, String message)
																										{
																											// Closes the ad as well and shows the status and
																											// message joined by a comma: status 404 with message
																											// "not found" shows "404,not found".
																											postEvent(new AdCloseEvent());
																											toast(status + "," + message);
																										}
																									};

	protected void execute_basecommon_res_item(int restype, long resid, int notiid)
	{
		// The arguments are autoboxed to Integer, Long and Integer, matching the casts in preload.
		// This replaces any previous task handle without cancelling it.
		task_res_item = new ProviderConnector<ResItemResult>(_context_, lstn_res_item).execute(restype, resid, notiid);
	}

	protected void destroy_basecommon_res_item()
	{
		if(task_res_item != null)
		{
			task_res_item.cancel(true);
		}
	}

	// #################################################################################################
	protected abstract int layoutResourceId();

	// #################################################################################################

	/** 检查单个权限，通用方法 */
	public boolean checkMPermission(int requestCode, String perm)
	{
		// Returns true only when the permission is already held. Otherwise it picks a display name
		// for the permission's group, requests it with the given code and returns false. The group
		// tests do not overlap, and a permission outside every group leaves the name empty in the
		// rationale text.
		boolean granted = true;
		if(!EasyPermissions.hasPermissions(this, perm))
		{
			// Do not have permissions, request them now
			String permission = "";
			if(Manifest.permission.READ_CALENDAR.equals(perm) || Manifest.permission.WRITE_CALENDAR.equals(perm))
			{
				permission = "\u65e5\u5386";
			}
			if(Manifest.permission.ACCESS_COARSE_LOCATION.equals(perm) || Manifest.permission.ACCESS_FINE_LOCATION.equals(perm))
			{
				permission = "\u5b9a\u4f4d";
			}
			if(Manifest.permission.CAMERA.equals(perm))
			{
				permission = "\u76f8\u673a";
			}
			if(Manifest.permission.RECORD_AUDIO.equals(perm))
			{
				permission = "\u5f55\u97f3";
			}
			if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(perm))
			{
				permission = "\u5b58\u50a8";
			}
			if(Manifest.permission.READ_CONTACTS.equals(perm) || Manifest.permission.WRITE_CONTACTS.equals(perm) || Manifest.permission.GET_ACCOUNTS.equals(perm))
			{
				permission = "\u8054\u7cfb\u4eba";
			}
			if(Manifest.permission.BODY_SENSORS.equals(perm))
			{
				permission = "\u4f20\u611f\u5668";
			}
			if(Manifest.permission.READ_PHONE_STATE.equals(perm) || Manifest.permission.CALL_PHONE.equals(perm) || Manifest.permission.READ_CALL_LOG.equals(perm) || Manifest.permission.WRITE_CALL_LOG.equals(perm) || Manifest.permission.ADD_VOICEMAIL.equals(perm) || Manifest.permission.USE_SIP.equals(perm) || Manifest.permission.PROCESS_OUTGOING_CALLS.equals(perm))
			{
				permission = "\u7535\u8bdd";
			}
			if(Manifest.permission.SEND_SMS.equals(perm) || Manifest.permission.RECEIVE_SMS.equals(perm) || Manifest.permission.READ_SMS.equals(perm) || Manifest.permission.RECEIVE_WAP_PUSH.equals(perm) || Manifest.permission.RECEIVE_MMS.equals(perm))
			{
				permission = "\u77ed\u4fe1";
			}
			// The outcome arrives later through onRequestPermissionsResult; the caller's action is
			// not resumed automatically.
			EasyPermissions.requestPermissions(this, "\u8bf7\u6253\u5f00 " + permission + " \u6743\u9650\uff0c\u5426\u5219\u90e8\u5206\u529f\u80fd\u65e0\u6cd5\u4f7f\u7528\u3002\u9700\u8981\u518d\u8bf7\u6c42\u4e00\u6b21\u6743\u9650\u5417\uff1f", requestCode, perm);
			granted = false;
		}
		return granted;
	}

	/** 检查多个权限，通用方法 */
	public boolean checkMPermissions(int requestCode, String[] perms)
	{
		// Stops at the first missing permission and requests the whole array at once, including
		// entries already granted. It returns true only when every entry is held, so an empty
		// array returns true.
		boolean granted = false;
		for (String perm : perms)
		{
			if(!EasyPermissions.hasPermissions(this, perm))
			{
				// Do not have permissions, request them now
				EasyPermissions.requestPermissions(this, getString(R.string.string_permission_hint), requestCode, perms);
				return granted;
			}
		}
		granted = true;
		return granted;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Forwarding to EasyPermissions is what routes results to onPermissionsGranted and
		// onPermissionsDenied below.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forward results to EasyPermissions
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms)
	{
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms)
	{
		// Request code 10 is treated as essential: a denial shows a long toast and finishes the
		// activity. Codes 5 and 6 used in this class fall to the default branch and do nothing
		// here.
		switch (requestCode)
		{
			case 10:
				Toast.makeText(this, "\u672c\u5e94\u7528\u9700\u8981\u83b7\u53d6\u8bbe\u5907\u6743\u9650\uff0c\u8bf7\u6253\u5f00\u76f8\u5173\u6743\u9650\u540e\u7ee7\u7eed\u4f7f\u7528\u3002", Toast.LENGTH_LONG).show();
				finish();
				break;
			default:
				break;
		}

		// If any denied permission was set to never ask again, a dialog points the user to the
		// app's system settings. This check runs for every request code, code 10 included, after
		// finish() has been called.
		if(EasyPermissions.somePermissionPermanentlyDenied(this, perms))
		{
			new AppSettingsDialog.Builder(this).setRationale(getString(R.string.string_public_help_text)).setTitle("\u63d0\u793a").build().show();
		}

	}

}
