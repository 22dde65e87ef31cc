/*
 * Turns clicks on resource and ad items into screen launches, and provides shared plumbing for
 * analytics events, logout and runtime permissions. prev caches the MainerApplication in mapp and
 * registers with the default EventBus; _destroy or cancel_loaddata later cancels the two
 * background tasks, so mapp is usable only after prev has run. resClick and adClick map a resource
 * type (and, for type 14, a module type) to a page name, then a shared if-else chain calls a *Show
 * helper. Most helpers build an Intent through MainerIntentCaller and start it. Type 15 clicks,
 * and catalog clicks without misc info, go through execute_res_item, whose listener fetches item
 * details and dispatches again in render. Logout runs the same way through _execute_logout.
 */
package com.valvifen.android.resource.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.ZuvConfig;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.ViewRenderFragment;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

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
import com.valvifen.android.resource.ui.activity.CContainerActivity;
import com.valvifen.android.resource.ui.activity.CUserPaidOrderActivity;
import com.valvifen.android.resource.ui.result.ResItemResult;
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
 * Subclasses inherit the navigation helpers and may override the empty network, page-remain and
 * user-event hooks. The fragment is also the EasyPermissions callbacks target, so permission
 * results reach onPermissionsGranted and onPermissionsDenied here.
 */
public abstract class CBaseFragment extends ViewRenderFragment implements MainerConfig, ZuvConfig,
        EasyPermissions.PermissionCallbacks {

    private static final Logger logger = LoggerFactory.getLogger(CBaseFragment.class);
    /**
     * Set only in prev, by casting the container's application. It stays null until then, and
     * every helper that reads login state, tokens or ids goes through it.
     */
    protected MainerApplication mapp;

    /**
     * ForumDetailShow asks for both permissions together under request code 6, and opens the chat
     * room only when both are granted.
     */
    private String[] record_perms = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private String[] camera_perms = new String[]{Manifest.permission.CAMERA, Manifest.permission
            .WRITE_EXTERNAL_STORAGE};


    /**
     * Must run before any helper touches mapp. The cast assumes the container's application is a
     * MainerApplication, and registering lets the onEventMainThread handlers below receive posted
     * events.
     */
    @Override
    public void prev(Bundle savedInstanceState) {
        mapp = (MainerApplication) this._container_.getApplication();
        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters first, so a fragment being torn down gets no more events. The two cancel calls
     * stop a logout or item-detail request still in flight; each is skipped if its task was never
     * started.
     */
    @Override
    public void _destroy() {
        EventBus.getDefault().unregister(this);
        this._destroy_logout();
        this.destroy_res_item();
    }

    /**
     * Cancels both background tasks but, unlike _destroy, keeps the EventBus registration, so the
     * fragment still reacts to render and post events afterwards.
     */
    @Override
    public void cancel_loaddata() {
        this._destroy_logout();
        this.destroy_res_item();
    }

    /**
     * Empty network and page-remain hooks, so subclasses override only the callbacks they need.
     */
    @Override
    public void on_net_connect(boolean mobile, boolean wifi) {
    }

    @Override
    public void on_net_disconn() {
    }

    @Override
    protected void on_page_remain(long time) {
    }

    /**
     * Reports page start keyed by the concrete subclass's simple name, so each fragment type is
     * tracked separately; onPause ends the same key.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    /**
     * Single path to the default EventBus for every event this class sends, including stat events,
     * ContainerSelctorEvent, UserLogoffedEvent and AdCloseEvent.
     */
    protected void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Adds the current user id (converted to text) and the device id to a data action. The
     * postStat*Event methods below differ only in the dataid they pass; postStatShareEvent("x"),
     * for example, posts StatDataEvent("share", userid, devcid, "x").
     */
    private void postStatDataEvent(String dataid, String data) {
        final String userid = String.valueOf(this.mapp.getUserId_2());
        final String devcid = this.mapp.getDeviceId_2();
        postEvent(new StatDataEvent(dataid, userid, devcid, data));
    }

    protected void postStatShareEvent(String data) {
        postStatDataEvent("share", data);
    }

    protected void postStatPreShareEvent(String data) {
        postStatDataEvent("preshare", data);
    }

    protected void postStatFavoriteEvent(String data) {
        postStatDataEvent("favorite", data);
    }

    protected void postStatPraiseEvent(String data) {
        postStatDataEvent("praise", data);
    }

    protected void postStatCommentEvent(String data) {
        postStatDataEvent("comment", data);
    }

    protected void postStatSubscribeEvent(String data) {
        postStatDataEvent("subscribe", data);
    }

    protected void postStatDownloadEvent(String data) {
        postStatDataEvent("download", data);
    }

    /**
     * Same wrapping as postStatDataEvent but produces a StatPageEvent. The prefix the callers
     * below put on pageid (0_, 1_ or 2_) keeps their three kinds of record apart.
     */
    private void postPageDataEvent(String pageid, String data) {
        final String userid = String.valueOf(this.mapp.getUserId_2());
        final String devcid = this.mapp.getDeviceId_2();
        postEvent(new StatPageEvent(pageid, userid, devcid, data));
    }

    /**
     * pageid is 0_ plus the activity's simple class name, and data is the current time in
     * milliseconds; an activity class named Foo yields pageid 0_Foo.
     */
    protected void postPageInterEvent(Activity activity) {
        final String pageid = "0_" + activity.getClass().getSimpleName();
        final String data = String.valueOf(System.currentTimeMillis());
        postPageDataEvent(pageid, data);
    }

    /**
     * Uses prefix 1_ and sends the remain duration as text, so remain 1500 for Foo gives pageid
     * 1_Foo and data 1500.
     */
    protected void postPageRemainEvent(Activity activity, long remain) {
        final String pageid = "1_" + activity.getClass().getSimpleName();
        final String data = String.valueOf(remain);
        postPageDataEvent(pageid, data);
    }

    /**
     * Keys the click by the view's integer id, so a view with id 42 gives pageid 2_42. A view
     * without an id gives 2_-1, since View.NO_ID is -1.
     */
    protected void postPageClickEvent(View view) {
        final String pageid = "2_" + view.getId();
        final String data = String.valueOf(System.currentTimeMillis());
        postPageDataEvent(pageid, data);
    }

    /**
     * String-id form for clicks not tied to a view; the caller supplies the data instead of a
     * timestamp.
     */
    protected void postPageClickEvent(String id, String data) {
        final String pageid = "2_" + id;
        postPageDataEvent(pageid, data);
    }

    /**
     * Runs on the main thread and reacts only when the tag equals this fragment's fully qualified
     * class name (ignoring case) or is exactly *. A null tag is ignored, and the null check must
     * come first to avoid calling equalsIgnoreCase on null.
     */
    public void onEventMainThread(UIRendEvent event) {
        if (event.getTag() != null && (event.getTag().equalsIgnoreCase(this.getClass().getName()) || event.getTag().equals("*"))) {
            this.rend();
        }
    }

    /**
     * Same tag rule as the render handler, but calls post() instead of rend().
     */
    public void onEventMainThread(UIPostEvent event) {
        if (event.getTag() != null && (event.getTag().equalsIgnoreCase(this.getClass().getName()) || event.getTag().equals("*"))) {
            this.post();
        }
    }

    /**
     * Empty login-state handlers for subclasses to override; being public onEventMainThread
     * methods, they receive these events on every registered fragment.
     */
    public void onEventMainThread(UserLogonedEvent event) {
    }

    public void onEventMainThread(UserLogoffedEvent event) {
    }

    public void onEventMainThread(UserNeedAuthEvent event) {
    }

    /**
     * Requests app exit by sending a broadcast with action EVENT_APP_QUIT through the container.
     * The logout listener's render calls this when logout was started with exit set.
     */
    protected void execute_exit() {
        _container_.sendBroadcast(new Intent("EVENT_APP_QUIT"));
    }

    protected void GuidShow(int position) {
        Intent intent = MainerIntentCaller.getGuidIntent(this._context_, position);
        this.startActivity(intent);
    }

    /**
     * Default form: position 0 and no force, so nothing happens when the container is already
     * flagged visible.
     */
    protected boolean ContainerShow() {
        return ContainerShow(0, false);
    }

    /**
     * Reads the visiable flag from the app's variable store under catalog
     * _VAR_CATALOG_UI_CONTAINER_; a missing value counts as false. Returns true only when it
     * launched. For example, visiable true with force false returns false and starts nothing,
     * while force true launches regardless of the flag.
     */
    protected boolean ContainerShow(int position, boolean force) {
        boolean result;
        boolean visiable = false;
        // The value is loaded twice, once for the null test and once to unbox. The cast throws
        // ClassCastException if something other than a Boolean is stored under that key.
        if (this.mapp.VarLoad("_VAR_CATALOG_UI_CONTAINER_", "visiable") != null)
            visiable = (boolean) this.mapp.VarLoad("_VAR_CATALOG_UI_CONTAINER_", "visiable");
        if (visiable && !force)
            result = false;
        else {
            Intent intent = MainerIntentCaller.getContainerIntent(this._context_, position);
            this.startActivity(intent);
            result = true;
        }
        return result;
    }

    protected boolean UserLogonShow() {
        return UserLogonShow(false);
    }

    /**
     * Starts the logon screen unless the _VAR_CATALOG_UI_USERLOGON_ flag says it is already
     * visible, so a repeat call while it is shown starts nothing and returns false. isNewTask adds
     * FLAG_ACTIVITY_NEW_TASK to the intent.
     */
    protected boolean UserLogonShow(boolean isNewTask) {
        boolean result;
        boolean visiable = false;
        if (this.mapp.VarLoad("_VAR_CATALOG_UI_USERLOGON_", "visiable") != null)
            visiable = (boolean) this.mapp.VarLoad("_VAR_CATALOG_UI_USERLOGON_", "visiable");
        if (!visiable) {
            Intent intent = MainerIntentCaller.getLogonIntent();
            if (isNewTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            this.startActivity(intent);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Converts the three booleans to the strings true or false before passing them to
     * MainerIntentCaller along with four fixed string arguments. pre=true, shownavbar=false,
     * showheader=true becomes "true", "false", "true".
     */
    protected void ViewerShow(String url, boolean pre, String title,
                              boolean shownavbar, boolean showheader, long itemid, int notiid, int restype) {
        String s_pre;
        String s_shownavbar;
        if (pre) s_pre = String.valueOf(Boolean.TRUE);
        else s_pre = String.valueOf(Boolean.FALSE);
        if (shownavbar) s_shownavbar = String.valueOf(Boolean.TRUE);
        else s_shownavbar = String.valueOf(Boolean.FALSE);
        Intent intent = MainerIntentCaller.getViewerIntent("ysbd", "viewer", "verc",
                "xbd__edu", url, s_pre, title,
                s_shownavbar, showheader ? String.valueOf(Boolean.TRUE) : String.valueOf(Boolean.FALSE), itemid, notiid, restype);
        this.startActivity(intent);
    }

    /**
     * Same as the eight-argument form, with weikeid and chapterid appended to the intent
     * arguments.
     */
    protected void ViewerShow(String url, boolean pre, String title,
                              boolean shownavbar, boolean showheader, long itemid, int notiid, int restype, long weikeid, long chapterid) {
        String s_pre;
        String s_shownavbar;
        if (pre) s_pre = String.valueOf(Boolean.TRUE);
        else s_pre = String.valueOf(Boolean.FALSE);
        if (shownavbar) s_shownavbar = String.valueOf(Boolean.TRUE);
        else s_shownavbar = String.valueOf(Boolean.FALSE);
        Intent intent = MainerIntentCaller.getViewerIntent("ysbd", "viewer", "verc",
                "xbd__edu", url, s_pre, title,
                s_shownavbar, showheader ? String.valueOf(Boolean.TRUE) : String.valueOf(Boolean.FALSE), itemid, notiid, restype,weikeid,chapterid);
        this.startActivity(intent);
    }

    /**
     * Minimal viewer launch: no title, every flag string false, itemid -1L and notiid -1, with
     * only the URL and restype from the caller.
     */
    protected void ViewerShow(String url, int restype) {
        Intent intent = MainerIntentCaller.getViewerIntent("ysbd", "viewer", "verc",
                "xbd__edu", url, String.valueOf(Boolean.FALSE), null,
                String.valueOf(Boolean.FALSE), String.valueOf(Boolean.FALSE), -1L, -1, restype);
        this.startActivity(intent);
    }

    /**
     * Like the two-argument form, but the caller sets pre.
     */
    protected void ViewerShow(String url, boolean pre, int restype) {
        Intent intent = MainerIntentCaller.getViewerIntent("ysbd", "viewer", "verc",
                "xbd__edu", url, pre ? String.valueOf(Boolean.TRUE) : String.valueOf(Boolean.FALSE), null,
                String.valueOf(Boolean.FALSE), String.valueOf(Boolean.FALSE), -1L, -1, restype);
        this.startActivity(intent);
    }

    protected void ShareShow() {
        Intent intent = MainerIntentCaller.getShareIntent();
        this.startActivity(intent);
    }

    /**
     * An article is the full viewer with both navbar and header shown and pre off. adClick and
     * resClick reach the same settings through their restype 1 branch.
     */
    protected void ArticleShow(String url, String title, long itemid, int notiid, int restype) {
        ViewerShow(url, false, title, true, true, itemid, notiid, restype);
    }

    protected void SeriesShow(String title, long itemid, int notiid) {
        Intent intent = MainerIntentCaller.getSeriesIntent(this._context_, title, itemid, notiid);
        this.startActivity(intent);
    }

    protected void MyIntegralShow() {
        Intent intent = MainerIntentCaller.getMyIntegralIntent(this._context_);
        this.startActivity(intent);
    }

    /**
     * Does nothing once mapp reports the token expired. Otherwise it picks the URL as follows. An
     * empty url falls back to the API base plus /credits/storehome/index with token and timestamp.
     * A url outside the app host is used as is. An app-host url gets accesstoken and timestamp
     * appended, starting with & if it already has a ?, otherwise with ?. So a url ending in ?a=1
     * becomes ?a=1&accesstoken=...&timestamp=....
     */
    protected void ScoreShow(String url, int notiid) {
        if (this.mapp.isTokenEmpired()) return;
        String s = StringUtils.NotEmpty(url) ? !mapp.isAppHost(url) ? url
                : url.indexOf("?") != -1 ? url + "&accesstoken=" + this.mapp.getTokenKey() + "&timestamp=" + System.currentTimeMillis()
                        : url + "?accesstoken=" + this.mapp.getTokenKey() + "&timestamp=" + System.currentTimeMillis()
                : this.mapp.getApisURL("") + "/credits/storehome/index?accesstoken=" + this.mapp.getTokenKey() + "&timestamp=" + System.currentTimeMillis();
        this.startActivity(MainerIntentCaller.getScoreIntent(this._context_, s, notiid));
    }

    protected void ForumsShow(int notiid) {
        Intent intent = MainerIntentCaller.getForumsIntent(this._context_, notiid);
        this.startActivity(intent);
    }

    protected void WeiKesShow(int notiid) {
        Intent intent = MainerIntentCaller.getWeiKesIntent(_context_, notiid);
        this.startActivity(intent);
    }

    protected void KnowledgeShow(String title, int notiid) {
        Intent intent = MainerIntentCaller.getKnowledgeIntent(this._context_, title, notiid);
        this.startActivity(intent);
    }

    protected void SubscribeShow(String title, int notiid) {
        Intent intent = MainerIntentCaller.getSubscribeIntent(this._context_, title, notiid);
        this.startActivity(intent);
    }

    /**
     * Brings an existing container forward with FLAG_ACTIVITY_CLEAR_TOP and position extra 1, then
     * posts ContainerSelctorEvent(1, tabpos). The click routers pass tabpos 0 for the reel page
     * and 1 for youyitian.
     */
    protected void ReelEmoShow(int tabpos) {
        Intent intent = new Intent(this._context_, CContainerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("position", 1);
        this.startActivity(intent);
        this.postEvent(new ContainerSelctorEvent(1, tabpos));
    }

    /**
     * Opens the chat room only when both record_perms are already granted. Otherwise
     * checkMPermissions starts a request with code 6 and nothing launches now; since
     * onPermissionsGranted is empty, the user must click again after granting.
     */
    protected void ForumDetailShow(long resid, int notiid) {
        if (checkMPermissions(6, record_perms)) {
            Intent intent = MainerIntentCaller.getChatroomIntent(this._context_, resid, notiid);
            this.startActivity(intent);
        }
    }

    protected void CataResourcesShow(long catid, String cataname, long tagid, String l1dist, int notiid) {
        Intent intent = MainerIntentCaller.getCataResourcesIntent(this._context_, catid, cataname, tagid, l1dist, notiid);
        this.startActivity(intent);
    }

    protected void ForumsSpecialShow(long resid, int notiid) {
        Intent intent = MainerIntentCaller.getChatroomSpecialIntent(this._context_, resid, notiid);
        this.startActivity(intent);
    }

    /**
     * Requires write storage permission under request code 5; without it a request is started and
     * the weike screen is not opened on this call.
     */
    protected void WeiKeDetailShow(long resid, int notiid) {
        if (checkMPermission(5, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            final Intent intent = MainerIntentCaller.getWeiKeIntent(this._context_, resid, notiid);
            this.startActivity(intent);
        }
    }

    protected void EmotionalCornerEditShow() {
        Intent intent = MainerIntentCaller.getEmotionalCornerEditIntent(this._context_);
        this.startActivity(intent);
    }

    protected void EmotionalCornerSingleShow(long postid) {
        Intent intent = MainerIntentCaller.getEmotionalCornerSingleIntent(this._context_, postid);
        this.startActivity(intent);
    }

    protected void EmotionalCornerUserListShow(long userid) {
        Intent intent = MainerIntentCaller.getEmotionalCornerUserListIntent(this._context_, userid);
        this.startActivity(intent);
    }

    /**
     * Mode 1 with comment id 0 and an empty hint, compared with mode 2 in the overload below,
     * which passes a specific comment id, hint and new-task flag.
     */
    protected void EmotionalCornerCommentShow(long emtionalid) {
        Intent intent = MainerIntentCaller.getEmotionalCornerCommentIntent(this._context_, 1,
                emtionalid, 0l, "", false);
        this.startActivity(intent);
    }

    protected void EmotionalCornerCommentShow(long emtionalid, long comid, String hint, boolean newTaskFlag) {
        Intent intent = MainerIntentCaller.getEmotionalCornerCommentIntent(this._context_, 2,
                emtionalid, comid, hint, newTaskFlag);
        this.startActivity(intent);
    }

    /**
     * isNewTask adds FLAG_ACTIVITY_NEW_TASK; the click routers always pass false.
     */
    protected void UserHomePageShow(long userid, boolean isNewTask) {
        Intent intent = MainerIntentCaller.getUserHomePageIntent(this._context_, userid);
        if (isNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        this.startActivity(intent);
    }

    /**
     * Same home page intent as UserHomePageShow, plus an extra fromprofile set to true, which the
     * plain form omits.
     */
    protected void UserCommunityShow(long userid) {
        Intent intent = MainerIntentCaller.getUserHomePageIntent(this._context_, userid);
        intent.putExtra("fromprofile", true);
        this.startActivity(intent);
    }

    protected void UserFansShow(long userid) {
        Intent intent = MainerIntentCaller.getUserFansIntent(this._context_, userid);
        this.startActivity(intent);
    }

    protected void UserFollowShow(long userid) {
        Intent intent = MainerIntentCaller.getUserFollowIntent(this._context_, userid);
        this.startActivity(intent);
    }

    protected void UserArticlesShow(long userid) {
        Intent intent = MainerIntentCaller.getUserArticlesIntent(this._context_, userid);
        this.startActivity(intent);
    }

    protected void MyReelShow() {
        Intent intent = MainerIntentCaller.getMyReelShowIntent(this._context_);
        this.startActivity(intent);
    }

    protected void UserReelShow(long userid) {
        Intent intent = MainerIntentCaller.getUserReelShowIntent(this._context_, userid);
        this.startActivity(intent);
    }

    /**
     * The cmdcode 1 branch of the detail listener calls this with an empty sort.
     */
    protected void TagsReelSearchShow(String tags, String sort, int notiid) {
        Intent intent = MainerIntentCaller.getTagReelsIntent(this._context_, tags, sort, notiid);
        this.startActivity(intent);
    }

    /**
     * The cmdcode 2 branch of the detail listener calls this with iscreate true and reelid -1,
     * passing the tags and category parsed from its JSON command.
     */
    protected void ReelCreateOrEdit(boolean iscreate, long reelid, ArrayList<String> reeltags, String cataname, int notiid) {
        Intent intent = MainerIntentCaller.getReelEditIntent(this._context_, iscreate, reelid, reeltags, cataname, notiid);
        this.startActivity(intent);
    }

    /**
     * Unlike most helpers, passes restype through along with the item id.
     */
    protected void DynamicPageShow(int restype, long itemid, int notiid) {
        Intent intent = MainerIntentCaller.getDynamicPageIntent(this._context_, restype, itemid, notiid);
        this.startActivity(intent);
    }

    protected void MyFavoriteShow() {
        Intent intent = MainerIntentCaller.getMyFavoriteIntent(this._context_);
        this.startActivity(intent);
    }

    protected void FavoriteDirResourcesShow(long dirid, String dirname) {
        Intent intent = MainerIntentCaller.getFavoriteDirResourcesIntent(this._context_, dirid, dirname);
        this.startActivity(intent);
    }

    protected void FavDirsChooserShow(long resid, int form, long folderid) {
        Intent intent = MainerIntentCaller.getFavDirsChooserIntent(this._context_, resid, form, folderid);
        this.startActivity(intent);
    }

    protected void BoughtArticleShow() {
        Intent intent = MainerIntentCaller.getBoughtArticleIntent(this._context_);
        this.startActivity(intent);
    }

    /**
     * Builds the intent directly against CUserPaidOrderActivity instead of going through
     * MainerIntentCaller.
     */
    protected void PaidOrderShow() {
        Intent intent = new Intent(this._context_, CUserPaidOrderActivity.class);
        this.startActivity(intent);
    }

    protected void UserProfileEditShow() {
        Intent intent = MainerIntentCaller.getUserProfileEditIntent(this._context_);
        this.startActivity(intent);
    }

    protected void UserChgLogoShow() {
        Intent intent = MainerIntentCaller.getUserChgLogoIntent(this._context_);
        this.startActivity(intent);
    }

    protected void MyMessageShow() {
        Intent intent = MainerIntentCaller.getMyMessageIntent(this._context_);
        this.startActivity(intent);
    }

    protected void SettingShow() {
        Intent intent = MainerIntentCaller.getSettingIntent(this._context_);
        this.startActivity(intent);
    }

    protected void AboutUsShow() {
        Intent intent = MainerIntentCaller.getAboutUsIntent(this._context_);
        this.startActivity(intent);
    }

    protected void RegisterPhoneShow() {
        Intent intent = MainerIntentCaller.getRegisterPhoneIntent(this._context_);
        this.startActivity(intent);
    }

    protected void RegisterPassShow(String phonenum, String smscode) {
        Intent intent = MainerIntentCaller.getRegisterPassIntent(this._context_, phonenum, smscode);
        this.startActivity(intent);
    }

    protected void RetrievePassShow(String phonenum, String smscode) {
        Intent intent = MainerIntentCaller.getRetrievePassIntent(this._context_, phonenum, smscode);
        this.startActivity(intent);
    }

    protected void RetrievePhoneShow() {
        Intent intent = MainerIntentCaller.getRetrievePhoneIntent(this._context_);
        this.startActivity(intent);
    }

    protected void UserExitDialogShow() {
        Intent intent = MainerIntentCaller.getUserExitDialogIntent(this._context_);
        this.startActivity(intent);
    }

    protected void MessageSettingShow() {
        Intent intent = MainerIntentCaller.getMessageSettingIntent(this._context_);
        this.startActivity(intent);
    }

    protected void UserProfileViewShow() {
        Intent intent = MainerIntentCaller.getUserProfileViewIntent(this._context_);
        this.startActivity(intent);
    }

    protected void UserInitPhoneShow() {
        Intent intent = MainerIntentCaller.getUserInitPhoneIntent(this._context_);
        this.startActivity(intent);
    }

    protected void UserValidatePassShow() {
        Intent intent = MainerIntentCaller.getUserValidatePassIntent(this._context_);
        this.startActivity(intent);
    }

    protected void UserChgPassShow() {
        Intent intent = MainerIntentCaller.getUserChgPassIntent(this._context_);
        this.startActivity(intent);
    }

    protected void UserChgPhoneShow() {
        Intent intent = MainerIntentCaller.getUserChgPhoneIntent(this._context_);
        this.startActivity(intent);
    }

    /**
     * The UserMessage*Show helpers open message lists with 0L and 0 as their trailing arguments;
     * UserMessage12Show also passes null ahead of them.
     */
    protected void UserMessage7Show() {
        Intent intent = MainerIntentCaller.getMessageCommentIntent(this._context_, 0L, 0);
        this.startActivity(intent);
    }

    protected void UserMessage8Show() {
        Intent intent = MainerIntentCaller.getMessageApproveIntent(this._context_, 0L, 0);
        this.startActivity(intent);
    }

    protected void UserMessage9Show() {
        Intent intent = MainerIntentCaller.getMessageFavoriteIntent(this._context_, 0L, 0);
        this.startActivity(intent);
    }

    protected void UserMessage10Show() {
        Intent intent = MainerIntentCaller.getMessageSubscribeIntent(this._context_, 0L, 0);
        this.startActivity(intent);
    }

    protected void UserMessage12Show() {
        Intent intent = MainerIntentCaller.getMessageJobsIntent(this._context_, null, 0L, 0);
        this.startActivity(intent);
    }

    /**
     * Acts only on series and score, with para2 as the series title or the score URL. chatroom,
     * comment, about and config match but do nothing, and any other page falls through silently.
     * page must not be null, because a switch on a null String throws NullPointerException.
     */
    protected void NativeShow(String page, long itemid, int notiid, String para2) {
        switch (page) {
            case "series":
                this.SeriesShow(para2, itemid, notiid);
                break;
            case "score":
                this.ScoreShow(para2, notiid);
                break;
            case "chatroom":
                break;
            case "comment":
                break;
            case "about":
                break;
            case "config":
                break;
        }
    }

    /**
     * Wider form that also handles share and viewer. For viewer, para2 is the URL, para3 pre,
     * para4 the title, para5 shownavbar and para6 showheader. Each boolean is parsed with
     * Boolean.parseBoolean, so anything other than true (ignoring case) counts as false, and
     * restype is fixed at 1.
     */
    protected void NativeShow(String page, long itemid, int notiid, String para2, String para3, String para4, String para5, String para6) {
        switch (page) {
            case "share":
                this.ShareShow();
                break;
            case "viewer":
                boolean pre = Boolean.parseBoolean(para3);
                boolean shownavbar = Boolean.parseBoolean(para5);
                boolean showheader = Boolean.parseBoolean(para6);
                this.ViewerShow(para2, pre, para4, shownavbar, showheader, itemid, notiid, 1);
                break;
            case "series":
                this.SeriesShow(para2, itemid, notiid);
                break;
            case "score":
                this.ScoreShow(para2, notiid);
                break;
            case "chatroom":
                break;
            case "comment":
                break;
            case "about":
                break;
            case "config":
                break;
        }
    }

    protected void AssignmentCreateOrEdit(boolean iscreate, long assignmentid, long docid) {
        Intent intent = MainerIntentCaller.getAssignmentEditIntent(this._context_, iscreate, assignmentid, docid);
        this.startActivity(intent);
    }

    /**
     * Saves a ResourceRead through mapp.DbSave only when both ids are non-zero, so a zero user id
     * or resource id records nothing.
     */
    protected void setResRead(long resid, long userid) {
        if (resid != 0 && userid != 0) {
            mapp.DbSave(new ResourceRead(resid, userid));
        }
    }

    /**
     * Marks a list row as read by recoloring its title with res_readed_color. The kind is derived
     * in this order: doctype 2 wins, then a non-zero videocnt, then a non-empty picture list,
     * otherwise plain text. A resource with doctype 1, videocnt 0 and two pictures gets type 2. A
     * null resource changes nothing.
     */
    public static void setReadedColor(Context context, View view, Resource resource) {
        if (resource == null) {
            return;
        }
        int type = 1;
        if (resource.getDoctype() == 2) {
            type = 3;
        } else {
            if (resource.getVideocnt() != 0) {
                type = 4;
            } else {
                if (resource.getPictures() != null && !resource.getPictures().isEmpty()) {
                    type = 2;
                }
            }
        }

        // Types 1, 2 and 4 share one branch, so only doctype 2 changes which view is recolored.
        // The row layout must contain the id looked up; otherwise findViewById yields null and
        // setTextColor throws.
        switch (type) {
            case 1:
            case 2:
            case 4:
                TextView tv_txt_title = (TextView) view.findViewById(R.id.item_bottom_title);
                tv_txt_title.setTextColor(context.getResources().getColor(R.color.res_readed_color));
                break;
            case 3:
                TextView tv_spec_title = (TextView) view.findViewById(R.id.item_special_title);
                tv_spec_title.setTextColor(context.getResources().getColor(R.color.res_readed_color));
                break;
        }
    }

    /**
     * Same derivation and recoloring as the Resource overload, reading getPics from a Favorite
     * instead of getPictures.
     */
    public static void setReadedColor(Context context, View view, Favorite favorite) {
        if (favorite == null) {
            return;
        }
        int type = 1;
        if (favorite.getDoctype() == 2) {
            type = 3;
        } else {
            if (favorite.getVideocnt() != 0) {
                type = 4;
            } else {
                if (favorite.getPics() != null && !favorite.getPics().isEmpty()) {
                    type = 2;
                }
            }
        }

        switch (type) {
            case 1:
            case 2:
            case 4:
                TextView tv_txt_title = (TextView) view.findViewById(R.id.item_bottom_title);
                tv_txt_title.setTextColor(context.getResources().getColor(R.color.res_readed_color));
                break;
            case 3:
                TextView tv_spec_title = (TextView) view.findViewById(R.id.item_special_title);
                tv_spec_title.setTextColor(context.getResources().getColor(R.color.res_readed_color));
                break;
        }
    }

    /**
     * Handles ad clicks and does nothing unless ad and its reslink are set. The item's own restype
     * picks which ad form supplies the title. The link's restype, linktype and moduletype choose
     * the destination, following the same mapping as resClick. Only banner clicks also fill and
     * post a StatEvent. pre stays false and notiid stays -1 throughout.
     */
    protected void adClick(ResourceItemInfo resourceItemInfo) {
        String url = "";
        boolean pre = false;
        String title = "";
        boolean shownavbar = false;
        boolean showheader = false;
        int notiid = -1;

        ResourceItemInfo.ResSpecAdInfo resSpecAdInfo = resourceItemInfo.ad;
        // Only the sub-info matching the item's restype is read below; a restype outside 17 to 19
        // leaves title empty and url empty.
        ResourceItemInfo.ResSpecBannerInfo resSpecBannerInfo;
        ResourceItemInfo.ResSpecStartAdInfo resSpecStartAdInfo;
        ResourceItemInfo.ResSpecFrameAdInfo resSpecFrameAdInfo;

        if (resSpecAdInfo != null && resSpecAdInfo.reslink != null) {
            int restype = resSpecAdInfo.reslink.restype;
            int linktype = resSpecAdInfo.reslink.linktype;
            int moduletype = resSpecAdInfo.reslink.moduletype;
            long itemid = resSpecAdInfo.reslink.resid;
            logger.info("itemid=" + itemid + ",restype=" + restype + ",linktype=" + linktype + "," +
                    "moduletype=" + moduletype);

            // 17 banner, 18 start ad, 19 frame ad
            switch (resourceItemInfo.restype) {
                case 17:
                    resSpecBannerInfo = resSpecAdInfo.banner;
                    // url takes reslink.weburl only when it is non-empty and otherwise stays the
                    // empty string; that emptiness later decides whether a viewer opens at all.
                    if (StringUtils.NotEmpty(resSpecAdInfo.reslink.weburl))
                        url = resSpecAdInfo.reslink.weburl;
                    title = resSpecBannerInfo.title;
                    break;
                case 18:
                    resSpecStartAdInfo = resSpecAdInfo.startad;
                    if (StringUtils.NotEmpty(resSpecAdInfo.reslink.weburl))
                        url = resSpecAdInfo.reslink.weburl;
                    title = resSpecStartAdInfo.title;
                    break;
                case 19:
                    resSpecFrameAdInfo = resSpecAdInfo.framead;
                    if (StringUtils.NotEmpty(resSpecAdInfo.reslink.weburl))
                        url = resSpecAdInfo.reslink.weburl;
                    title = resSpecFrameAdInfo.title;
                    break;
            }
            // Marks the link's resource as read before the destination is known, so even links
            // that end in a toast are recorded, provided both ids are non-zero.
            this.setResRead(itemid, this.mapp.getUserId_2());

            String page = "viewer";
            // Created up front so the URL branches can set weburl on it; it is sent only for
            // banner items, after the switch.
            StatEvent stat = new StatEvent();

            // Cases that only set page or flags drop through to the dispatch chain. Type 15, the
            // non-score paths of 11 and 12, and unknown types return from inside the switch and
            // skip both the stat post and the chain.
            switch (restype) {
                case 1:
                    shownavbar = true;
                    showheader = true;
                    break;
                case 5:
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
                    if (resourceItemInfo.restype == 17) {
                        stat.setWeburl(url);
                    }
                    break;
                case 6:
                    page = "weike";
                    break;
                case 2:
                    page = "series";
                    break;
                case 13:
                    page = "catalog";
                    break;
                case 10:
                    page = "dynamicpage";
                    break;
                // Module types other than 1, 2, 6, 7, 9 and 10 leave page as viewer, so the chain
                // opens the viewer only if url is non-empty or itemid is positive.
                case 14: {
                    switch (moduletype) {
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
                }
                case 16: {
                    page = "personalpage";
                    break;
                }
                // Types 3 and 9 keep the viewer defaults with navbar and header hidden.
                case 3:
                case 9:
                    break;
                // A positive id starts a background detail fetch, and lstn_res_item's render
                // decides what opens; a zero or negative id only shows a toast.
                case 15:
                    if (itemid > 0) {
                        this.execute_res_item(restype, itemid, notiid);
                        return;
                    } else {
                        this.toast("非法资源");
                        return;
                    }
                // linktype 3 sends the click to the score page through the chain. Any other
                // linktype opens the URL in a bare viewer with itemid 0. The token and user id are
                // added only for a logged-in user on an app-host URL. AdCloseEvent is posted even
                // when the URL is empty and nothing opens.
                case 11:
                    if (linktype == 3) {
                        //利用积分墙
                        page = "score";
                        if (resourceItemInfo.restype == 17) {
                            stat.setWeburl(url);
                        }
                    } else {
                        if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
                            if (StringUtils.NotEmpty(url) && mapp.isAppHost(url)) {
                                if (url.contains("?")) {
                                    // A URL ending in ?id=5 becomes
                                    // ?id=5&accesstoken=<token>&userid=<id>; a URL without a query
                                    // gets ? instead of the first &.
                                    url += "&accesstoken=" + this.mapp.getTokenKey() + "&userid=" + this.mapp.getUserId_2();
                                } else {
                                    url += "?accesstoken=" + this.mapp.getTokenKey() + "&userid=" + this.mapp.getUserId_2();
                                }
                            }
                        }

                        shownavbar = false;
                        showheader = false;
                        if (resourceItemInfo.restype == 17) {
                            stat.setWeburl(url);
                        }
                        if (StringUtils.NotEmpty(url))
                            this.ViewerShow(url, pre, title, shownavbar, showheader, 0, notiid, restype);

                        postEvent(new AdCloseEvent());
                        return;
                    }
                    break;
                // Same handling as type 11.
                case 12:
                    if (linktype == 3) {
                        //利用积分墙
                        page = "score";
                        if (resourceItemInfo.restype == 17) {
                            stat.setWeburl(url);
                        }
                    } else {
                        if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
                            if (StringUtils.NotEmpty(url) && mapp.isAppHost(url)) {
                                if (url.contains("?")) {
                                    url += "&accesstoken=" + this.mapp.getTokenKey() + "&userid=" + this.mapp.getUserId_2();
                                } else {
                                    url += "?accesstoken=" + this.mapp.getTokenKey() + "&userid=" + this.mapp.getUserId_2();
                                }
                            }
                        }

                        shownavbar = false;
                        showheader = false;
                        if (resourceItemInfo.restype == 17) {
                            stat.setWeburl(url);
                        }

                        if (StringUtils.NotEmpty(url))
                            this.ViewerShow(url, pre, title, shownavbar, showheader, 0, notiid, restype);
                        postEvent(new AdCloseEvent());
                        return;
                    }
                    break;
                // Unknown link types show a toast and skip both the stat post and navigation.
                default:
                    this.toast("未知资源类型");
                    return;
            }
            // 发送统计事件
            if (resourceItemInfo.restype == 17) {
                // Banner clicks send statid 5 on pageid 14 with the link's type and id; for
                // restype 10 pageresid repeats the link's resid. postype is read from ad.banner,
                // so a banner item must carry banner info.
                stat.setStatid(5);
                stat.setPageid(14);
                stat.setRestype(restype);
                stat.setResid(itemid);
                if (restype == 10) {
                    stat.setPageresid(resourceItemInfo.ad.reslink.resid);
                }
                stat.setPostype(resourceItemInfo.ad.banner.postype);
                postEvent(stat);
                Log.i("statEvent", "[statEvent]:" + stat.toString());
            }

            // Dispatch chain shared in shape with both resClick forms. Score, chatroom and weike
            // require a common or third-party login and otherwise open the logon screen.
            // personalpage with itemid 0 or below falls back to the current user's own page.
            if (page.equals("viewer")) {
                if (StringUtils.NotEmpty(url) || itemid > 0)
                    this.ViewerShow(url, pre, title, shownavbar, showheader, itemid, notiid, restype);
            } else if (page.equals("series")) {
                this.SeriesShow(title, itemid, notiid);
            } else if (page.equals("score")) {
                if (this.mapp.isThirdLogin() || this.mapp.isCommonLogin()) {
                    this.ScoreShow(url, notiid);
                } else {
                    this.UserLogonShow();
                }
            } else if (page.equals("chatroom")) {
                if (this.mapp.isThirdLogin() || this.mapp.isCommonLogin()) {
                    this.ForumDetailShow(itemid, notiid);
                } else {
                    this.UserLogonShow();
                }
            } else if (page.equals("chatroomspecial")) {
                this.ForumsSpecialShow(itemid, notiid);
            } else if (page.equals("dynamicpage")) {
                this.DynamicPageShow(restype, itemid, notiid);
            } else if (page.equals("catalog")) {
                // Catalog uses the item's misc info when present. Without it, a positive itemid
                // starts a detail fetch whose render opens the catalog from the server's misc
                // data.
                ResourceItemInfo.ResSpecMiscInfo resSpecMiscInfo = resourceItemInfo.misc;
                if (resSpecMiscInfo != null) {
                    this.CataResourcesShow(resSpecMiscInfo.catid, title, resSpecMiscInfo.tagid, resSpecMiscInfo.l1dist, notiid);
                } else if (itemid > 0) {
                    this.execute_res_item(restype, itemid, notiid);
                }
            } else if (page.equals("weike")) {
                if (this.mapp.isThirdLogin() || this.mapp.isCommonLogin()) {
                    this.WeiKeDetailShow(itemid, notiid);
                } else {
                    this.UserLogonShow();
                }
            } else if (page.equals("knowledge")) {
                this.KnowledgeShow(title, notiid);
            } else if (page.equals("attention")) {
                this.SubscribeShow(title, notiid);
            } else if (page.equals("reel")) {
                this.ReelEmoShow(0);
            } else if (page.equals("youyitian")) {
                this.ReelEmoShow(1);
            } else if (page.equals("forum")) {
                this.ForumsShow(notiid);
            } else if (page.equals("wkdefault")) {
                this.WeiKesShow(notiid);
            } else if (page.equals("personalpage")) {
                if (itemid > 0) {
                    this.UserHomePageShow(itemid, false);
                } else {
                    this.UserHomePageShow(this.mapp.getUserId_2(), false);
                }
            }
        }
    }

    /**
     * Routes a click on a regular resource item: it marks the item read, then takes the URL from a
     * different nested part of item depending on restype. Type 1 reads dai.wz.dcinfo, score links
     * read dgi, and web links of types 11 and 12 read misc; each part must be non-null for its
     * type. Type 17 hands the whole item to adClick.
     */
    protected void resClick(ResourceItemInfo item) {
        this.setResRead(item.resid, this.mapp.getUserId_2());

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

        switch (restype) {
            case 1:
                url = item.dai.wz.dcinfo.weburl;
                shownavbar = true;
                showheader = true;
                break;
            case 5:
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
            case 2:
                page = "series";
                break;
            case 13:
                page = "catalog";
                break;
            case 10:
                page = "dynamicpage";
                break;
            case 14:
                // item.misc must be present for module items. Its moduletype picks the page, and
                // an unlisted value leaves page as viewer.
                int moduletype = item.misc.moduletype;
                switch (moduletype) {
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
            case 3:
            case 9:
                break;
            case 15:
                if (itemid > 0) {
                    this.execute_res_item(restype, itemid, notiid);
                    return;
                } else {
                    this.toast("非法资源");
                    return;
                }
            // For web links itemid is set to 0 before ViewerShow, so the viewer gets no resource
            // id. The method then returns without reaching the chain, and an empty URL opens
            // nothing.
            case 11:
                if (linktype == 3) {
                    //利用积分墙
                    page = "score";
                    url = item.dgi.weburl;
                } else {
                    url = item.misc.weburl;
                    if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
                        if (StringUtils.NotEmpty(url) && mapp.isAppHost(url)) {
                            if (url.contains("?")) {
                                url += "&accesstoken=" + this.mapp.getTokenKey() + "&userid=" + this.mapp.getUserId_2();
                            } else {
                                url += "?accesstoken=" + this.mapp.getTokenKey() + "&userid=" + this.mapp.getUserId_2();
                            }
                        }
                    }

                    shownavbar = false;
                    showheader = false;
                    if (StringUtils.NotEmpty(url)) {
                        itemid = 0;
                        this.ViewerShow(url, pre, title, shownavbar, showheader, itemid, notiid, restype);
                    }
                    return;
                }
                break;
            case 12:
                if (linktype == 3) {
                    //利用积分墙
                    page = "score";
                    url = item.dgi.weburl;
                } else {
                    url = item.misc.weburl;
                    if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
                        if (StringUtils.NotEmpty(url) && mapp.isAppHost(url)) {
                            if (url.contains("?")) {
                                url += "&accesstoken=" + this.mapp.getTokenKey() + "&userid=" + this.mapp.getUserId_2();
                            } else {
                                url += "?accesstoken=" + this.mapp.getTokenKey() + "&userid=" + this.mapp.getUserId_2();
                            }
                        }
                    }

                    shownavbar = false;
                    showheader = false;
                    if (StringUtils.NotEmpty(url)) {
                        itemid = 0;
                        this.ViewerShow(url, pre, title, shownavbar, showheader, itemid, notiid, restype);
                    }
                    return;
                }
                break;
            // Ad items carry their link data in item.ad, which adClick reads instead of the locals
            // set above; setResRead has already run with item.resid.
            case 17:
                adClick(item);
                return;
            case 16: {
                page = "personalpage";
                break;
            }
            default:
                this.toast("未知资源类型");
                return;
        }

        if (page.equals("viewer")) {
            if (StringUtils.NotEmpty(url) || itemid > 0)
                this.ViewerShow(url, pre, title, shownavbar, showheader, itemid, notiid, restype);
        } else if (page.equals("series")) {
            this.SeriesShow(title, itemid, notiid);
        } else if (page.equals("score")) {
            if (this.mapp.isThirdLogin() || this.mapp.isCommonLogin()) {
                this.ScoreShow(url, notiid);
            } else {
                this.UserLogonShow();
            }
        } else if (page.equals("chatroom")) {
            if (this.mapp.isThirdLogin() || this.mapp.isCommonLogin()) {
                this.ForumDetailShow(itemid, notiid);
            } else {
                this.UserLogonShow();
            }
        } else if (page.equals("chatroomspecial")) {
            this.ForumsSpecialShow(itemid, notiid);
        } else if (page.equals("dynamicpage")) {
            this.DynamicPageShow(restype, itemid, notiid);
        } else if (page.equals("catalog")) {
            // Without misc info, a positive itemid falls back to a detail fetch; otherwise nothing
            // opens.
            ResourceItemInfo.ResSpecMiscInfo resSpecMiscInfo = item.misc;
            if (resSpecMiscInfo != null) {
                this.CataResourcesShow(resSpecMiscInfo.catid, title, resSpecMiscInfo.tagid, resSpecMiscInfo.l1dist, notiid);
            } else if (itemid > 0) {
                this.execute_res_item(restype, itemid, notiid);
            }
        } else if (page.equals("weike")) {
            if (this.mapp.isThirdLogin() || this.mapp.isCommonLogin()) {
                this.WeiKeDetailShow(itemid, notiid);
            } else {
                this.UserLogonShow();
            }
        } else if (page.equals("knowledge")) {
            this.KnowledgeShow(title, notiid);
        } else if (page.equals("attention")) {
            this.SubscribeShow(title, notiid);
        } else if (page.equals("reel")) {
            this.ReelEmoShow(0);
        } else if (page.equals("youyitian")) {
            this.ReelEmoShow(1);
        } else if (page.equals("forum")) {
            this.ForumsShow(notiid);
        } else if (page.equals("wkdefault")) {
            this.WeiKesShow(notiid);
        } else if (page.equals("personalpage")) {
            if (itemid > 0) {
                this.UserHomePageShow(itemid, false);
            } else {
                this.UserHomePageShow(this.mapp.getUserId_2(), false);
            }
        }
    }

    /**
     * Flat-argument form for callers holding the fields instead of a ResourceItemInfo. The
     * caller's shownavbar and showheader take effect only for restypes 3 and 9 and for unmatched
     * module types, because the other viewer cases overwrite them; pre is fixed at false
     * throughout.
     */
    protected void resClick(int restype, String url, String title, boolean shownavbar, boolean showheader,
                            int itemid, int notiid, int linktype, int moduletype) {

        // itemid is an int here and widens to long for setResRead, execute_res_item and the other
        // helpers.
        this.setResRead(itemid, this.mapp.getUserId_2());

        String page = "viewer";

        switch (restype) {
            case 1:
                shownavbar = true;
                showheader = true;
                break;
            case 5:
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
            case 2:
                page = "series";
                break;
            case 13:
                page = "catalog";
                break;
            case 10:
                page = "dynamicpage";
                break;
            case 14:
                switch (moduletype) {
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
            case 3:
            case 9:
                break;
            // Positive ids fetch details in the background; others show a toast and stop.
            case 15:
                if (itemid > 0) {
                    this.execute_res_item(restype, itemid, notiid);
                    return;
                } else {
                    this.toast("非法资源");
                    return;
                }
            case 11:
                if (linktype == 3) {
                    //利用积分墙
                    page = "score";
                } else {
                    if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
                        if (StringUtils.NotEmpty(url) && mapp.isAppHost(url)) {
                            if (url.contains("?")) {
                                url += "&accesstoken=" + this.mapp.getTokenKey() + "&userid=" + this.mapp.getUserId_2();
                            } else {
                                url += "?accesstoken=" + this.mapp.getTokenKey() + "&userid=" + this.mapp.getUserId_2();
                            }
                        }
                    }
                    shownavbar = false;
                    showheader = false;

                    if (StringUtils.NotEmpty(url))
                        this.ViewerShow(url, false, title, shownavbar, showheader, 0, notiid, restype);
                    return;
                }
                break;
            case 12:
                if (linktype == 3) {
                    //利用积分墙
                    page = "score";
                } else {
                    if (mapp.isCommonLogin() || mapp.isThirdLogin()) {
                        if (StringUtils.NotEmpty(url) && mapp.isAppHost(url)) {
                            if (url.contains("?")) {
                                url += "&accesstoken=" + this.mapp.getTokenKey() + "&userid=" + this.mapp.getUserId_2();
                            } else {
                                url += "?accesstoken=" + this.mapp.getTokenKey() + "&userid=" + this.mapp.getUserId_2();
                            }
                        }
                    }
                    shownavbar = false;
                    showheader = false;

                    if (StringUtils.NotEmpty(url))
                        this.ViewerShow(url, false, title, shownavbar, showheader, 0, notiid, restype);
                    return;
                }
                break;
            case 16: {
                page = "personalpage";
                break;
            }
            default:
                this.toast("未知资源类型");
                return;
        }

        if (page.equals("viewer")) {
            if (StringUtils.NotEmpty(url) || itemid > 0)
                this.ViewerShow(url, false, title, shownavbar, showheader, itemid, notiid, restype);
        } else if (page.equals("series")) {
            this.SeriesShow(title, itemid, notiid);
        } else if (page.equals("score")) {
            if (this.mapp.isThirdLogin() || this.mapp.isCommonLogin()) {
                this.ScoreShow(url, notiid);
            } else {
                this.UserLogonShow();
            }
        } else if (page.equals("chatroom")) {
            if (this.mapp.isThirdLogin() || this.mapp.isCommonLogin()) {
                this.ForumDetailShow(itemid, notiid);
            } else {
                this.UserLogonShow();
            }
        } else if (page.equals("chatroomspecial")) {
            this.ForumsSpecialShow(itemid, notiid);
        } else if (page.equals("dynamicpage")) {
            this.DynamicPageShow(restype, itemid, notiid);
        } else if (page.equals("catalog")) {
            // No misc info exists in this form, so itemid is used as the category id, with tagid
            // -1 and an empty l1dist.
            this.CataResourcesShow(itemid, title, -1, "", notiid);
        } else if (page.equals("weike")) {
            if (this.mapp.isThirdLogin() || this.mapp.isCommonLogin()) {
                this.WeiKeDetailShow(itemid, notiid);
            } else {
                this.UserLogonShow();
            }
        } else if (page.equals("knowledge")) {
            this.KnowledgeShow(title, notiid);
        } else if (page.equals("attention")) {
            this.SubscribeShow(title, notiid);
        } else if (page.equals("reel")) {
            this.ReelEmoShow(0);
        } else if (page.equals("youyitian")) {
            this.ReelEmoShow(1);
        } else if (page.equals("forum")) {
            this.ForumsShow(notiid);
        } else if (page.equals("wkdefault")) {
            this.WeiKesShow(notiid);
        } else if (page.equals("personalpage")) {
            if (itemid > 0) {
                this.UserHomePageShow(itemid, false);
            } else {
                this.UserHomePageShow(this.mapp.getUserId_2(), false);
            }
        }
    }

    /**
     * Starts the signout request through a ProviderConnector with exit as the single argument,
     * which the listener's preload reads back as its exit flag. The task is kept in _task_logout
     * so _destroy_logout can cancel it.
     */
    protected void _execute_logout(boolean exit) {
        this._task_logout = new ProviderConnector<Result>(this._context_, this._lstn_logout).execute(exit);
    }

    protected void _execute_logout() {
        this._execute_logout(false);
    }

    /**
     * cancel(true) lets the running request be interrupted; the null check covers a logout that
     * was never started.
     */
    protected void _destroy_logout() {
        if (this._task_logout != null) this._task_logout.cancel(true);
    }

    /**
     * Logout listener: preload checks the login and stores the exit flag, loading posts the
     * signout request, and render clears the token, posts UserLogoffedEvent and, when exit is set,
     * requests app quit.
     */
    private Listener<Result> _lstn_logout = new Listener<Result>() {

        // Lives on the single listener instance, so each run overwrites it. It is set only when
        // exactly one argument arrives; otherwise the previous run's value remains.
        private boolean exit = false;

        @Override
        public void preload(Object... object) throws ZuvException {
            // A null user, or login type 3, counts as not logged in and is reported with
            // ZuvException code 20737 before any request is built.
            if (mapp.getUser_2() == null || mapp.getUser_2().getLoginType() == 3)
                throw new ZuvException("用户尚未登录.", 20737);
            if (object != null && object.length == 1) exit = (boolean) object[0];
        }

        @Override
        public Result loading() throws ZuvException {
            // Parameters go into a TreeMap, so they are ordered by key, apptype before username,
            // when the caller serializes them.
            final String _url = mapp.getAuthURL("/um/login/signout");
            final Map<String, Object> _params = new TreeMap<>();
            _params.put("username", mapp.getUser_2().getUserName());
            _params.put("apptype", mapp.PropertyLoad("router.apptype"));
            final ProviderCaller<Result> caller = mapp.getCaller();
            return caller.post_json(_url, _params, Result.class);
        }

        @Override
        public void render(Result result) {
            if (result != null && result.isSuccess() || true) {
                mapp.clearTokenKey();
                postEvent(new UserLogoffedEvent(mapp.getUser_2()));
            }

            // Checked after UserLogoffedEvent is posted, so subscribers see the logoff before the
            // quit broadcast goes out.
            if (exit) {
                execute_exit();
            }
        }
    };

    /**
     * Kept so _destroy_logout can cancel the latest logout; each _execute_logout call replaces the
     * reference.
     */
    AsyncTask<Object, Void, Result> _task_logout;
    private AsyncTask<Object, Void, ResItemResult> task_res_item;

    /**
     * Each call replaces task_res_item without cancelling an earlier task, so destroy_res_item
     * reaches only the most recently started fetch.
     */
    protected void execute_res_item(int restype, long resid, int notiid) {
        task_res_item = new ProviderConnector<>(_context_, lstn_res_item).execute(restype, resid, notiid);
    }

    /**
     * Detail listener: preload copies the three execute arguments into fields, loading reads
     * restype and resid from them to query /res/details, and render uses _notiid_ when opening the
     * result. The fields live on the one listener instance, so overlapping fetches share them.
     */
    private Listener<ResItemResult> lstn_res_item = new Listener<ResItemResult>() {
        private int _restype_;
        private long _resid_;
        private int _notiid_;

        @Override
        public void preload(Object... params) throws ZuvException {
            // Expects exactly restype, resid and notiid, in that order. The casts need Integer,
            // Long and Integer, which is what execute_res_item's int, long and int parameters box
            // to.
            if (params == null || params.length != 3) {
                throw new ZuvException("参数错误.", 16);
            }
            this._restype_ = (int) params[0];
            this._resid_ = (long) params[1];
            this._notiid_ = (int) params[2];
        }

        @Override
        public ResItemResult loading() throws ZuvException {
            // Only restype and resid are sent to the server; notiid stays local and is used in
            // render.
            final String _url = mapp.getAuthURL("/res/details");
            final Map<String, Object> _params = new TreeMap<>();
            _params.put("restype", this._restype_);
            _params.put("resid", this._resid_);
            final ProviderCaller<ResItemResult> caller = mapp.getCaller();
            return caller.get(_url, _params, ResItemResult.class);
        }

        @Override
        public void render(ResItemResult arg) {
            // A null, failed or data-less result shows the illegal-resource toast. A valid result
            // acts only for restype 13 or 15; any other type opens nothing.
            if (arg != null && arg.isSuccess() && arg.getData() != null) {
                ResourceItemInfo res = arg.getData();
                logger.info("res=" + res);
                switch (res.restype) {
                    case 13:
                        ResourceItemInfo.ResSpecMiscInfo misc = res.misc;
                        // Catalog details without misc info are dropped silently.
                        if (misc != null) {
                            CataResourcesShow(misc.catid, res.title, misc.tagid, misc.l1dist, _notiid_);
                        }
                        break;
                    case 15:

                        ResourceItemInfo.ResSpecMiscInfo resSpecMiscInfo = res.misc;
                        // A command needs a non-zero cmdcode and non-empty cmdparams, which are
                        // parsed as a JSON object. cmdcode 1 opens a tag search, cmdcode 2 opens
                        // reel creation, and any other code does nothing. A missing command shows
                        // a toast.
                        if (resSpecMiscInfo != null && resSpecMiscInfo.cmdcode != 0 && StringUtils.NotEmpty(resSpecMiscInfo.cmdparams)) {
                            switch (resSpecMiscInfo.cmdcode) {
                                case 1:
                                    try {
                                        final JSONObject jsonObject = new JSONObject(resSpecMiscInfo.cmdparams);
                                        if (jsonObject.has("tags")) {
                                            // The tags value is read as a single string here,
                                            // unlike cmdcode 2, which expects an array.
                                            TagsReelSearchShow(jsonObject.getString("tags"), "", _notiid_);
                                        } else {
                                            toast("非法参数");
                                        }
                                    } catch (JSONException e) {
                                        // Malformed cmdparams are only logged; the user sees no
                                        // toast in this case.
                                        logger.error(e.getMessage(), e);
                                    }
                                    break;
                                case 2:
                                    // Creating a reel requires a common or third-party login;
                                    // without one, the logon screen opens instead.
                                    if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
                                        UserLogonShow();
                                    } else {
                                        logger.info("cmdparams=" + resSpecMiscInfo.cmdparams);
                                        //创建新的小记
                                        try {
                                            final JSONObject jsonObject = new JSONObject(resSpecMiscInfo.cmdparams);
                                            // Both tags and cat must be present, or nothing
                                            // happens. tags must be a JSON array whose elements
                                            // are each turned into a string, so
                                            // {"tags":["a","b"],"cat":"c"} opens reel creation
                                            // with tags a and b, category c and reel id -1. A
                                            // non-array tags throws JSONException, which is logged
                                            // below.
                                            if (jsonObject.has("tags") && jsonObject.has("cat")) {
                                                JSONArray jsonArray = jsonObject.getJSONArray("tags");

                                                String cataname = jsonObject.get("cat").toString();
                                                ArrayList<String> tags = new ArrayList<>();
                                                if (jsonArray != null && jsonArray.length() > 0) {
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        tags.add(jsonArray.get(i).toString());
                                                    }
                                                }
                                                ReelCreateOrEdit(true, -1, tags, cataname, _notiid_);
                                            }
                                        } catch (JSONException e) {
                                            logger.error(e.getMessage(), e);
                                        }
                                    }
                            }
                        } else {
                            toast("非法参数");
                        }
                        break;
                }
            } else {
                toast("非法资源");
            }
        }

        @Override
        public void error(int code, String msg) {
            // Shows code and message joined by a comma, so code 16 with message m appears as 16,m.
            toast(code + "," + msg);
        }
    };

    /**
     * Cancels only the task held in task_res_item, which is the latest fetch started.
     */
    protected void destroy_res_item() {
        if (task_res_item != null) {
            task_res_item.cancel(true);
        }
    }

    /**
     * Returns true at once when the permission is already held. Otherwise it builds a label naming
     * the permission's group, starts a request whose rationale contains that label, and returns
     * false; callers skip their action and the result arrives later through
     * onRequestPermissionsResult. A permission outside the listed groups leaves the label empty.
     */
    public boolean checkMPermission(final int requestCode, final String perm) {
        if (EasyPermissions.hasPermissions(getActivity(), perm)) {
            return true;
        } else {
            StringBuilder permission = new StringBuilder();
            if (Manifest.permission.READ_CALENDAR.equals(perm)
                    || Manifest.permission.WRITE_CALENDAR.equals(perm)) {
                permission.append("日历");
            }
            if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(perm)
                    || Manifest.permission.ACCESS_FINE_LOCATION.equals(perm)) {
                permission.append("定位");
            }
            if (Manifest.permission.CAMERA.equals(perm)) {
                permission.append("相机");
            }
            if (Manifest.permission.RECORD_AUDIO.equals(perm)) {
                permission.append("录音");
            }
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(perm)) {
                permission.append("存储");
            }
            if (Manifest.permission.READ_CONTACTS.equals(perm)
                    || Manifest.permission.WRITE_CONTACTS.equals(perm)
                    || Manifest.permission.GET_ACCOUNTS.equals(perm)) {
                permission.append("联系人");
            }
            if (Manifest.permission.BODY_SENSORS.equals(perm)) {
                permission.append("传感器");
            }
            if (Manifest.permission.READ_PHONE_STATE.equals(perm)
                    || Manifest.permission.CALL_PHONE.equals(perm)
                    || Manifest.permission.READ_CALL_LOG.equals(perm)
                    || Manifest.permission.WRITE_CALL_LOG.equals(perm)
                    || Manifest.permission.ADD_VOICEMAIL.equals(perm)
                    || Manifest.permission.USE_SIP.equals(perm)
                    || Manifest.permission.PROCESS_OUTGOING_CALLS.equals(perm)) {
                permission.append("电话");
            }
            if (Manifest.permission.SEND_SMS.equals(perm)
                    || Manifest.permission.RECEIVE_SMS.equals(perm)
                    || Manifest.permission.READ_SMS.equals(perm)
                    || Manifest.permission.RECEIVE_WAP_PUSH.equals(perm)
                    || Manifest.permission.RECEIVE_MMS.equals(perm)) {
                permission.append("短信");
            }
            EasyPermissions.requestPermissions(getActivity(),
                    "请打开 " + permission.toString() + " 权限，否则部分功能无法使用。需要再请求一次权限吗？",
                    requestCode, perm);
            return false;
        }
    }

    /**
     * Array form: returns true only if every permission in perms is held. Otherwise it makes one
     * request for the whole array with the string_permission_hint rationale and returns false.
     */
    public boolean checkMPermissions(final int requestCode, final String[] perms) {
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            return true;
        } else {
            EasyPermissions.requestPermissions(getActivity(), getString(R.string
                            .string_permission_hint),
                    requestCode, perms);
            return false;
        }
    }

    /**
     * Passes the result to EasyPermissions with this fragment as the callbacks target, which is
     * how onPermissionsGranted and onPermissionsDenied get called.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Granting does not resume the action that was blocked; the user has to repeat the click that
     * asked for the permission.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * When any denied permission is permanently denied, offers the app settings screen with the
     * string_public_help_text rationale; an ordinary denial shows nothing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale(getString(R.string.string_public_help_text))
                    .setTitle("提示")
                    .build().show();
        }

    }

}
