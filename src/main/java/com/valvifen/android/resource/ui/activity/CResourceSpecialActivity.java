/*
 * Shows one topic document and its child articles in a list, and lets the user comment on, praise,
 * favorite and share it. A details request fills the header image, title, brief and three
 * counters, and turns each child entry into a Resource row; when the user is logged in, a
 * favorite-folder list is also fetched and cached. Praise and favorite are toggles kept in
 * flowerId and favoriteId: zero means not done, and any other value is the server id that a later
 * delete sends back. Each network call runs as a ProviderConnector task with a Listener whose
 * preload takes the argument, loading makes the request and render updates the views. Each task is
 * kept in a field so that _destroy and cancel_loaddata can cancel it.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.zuv.ZuvException;
import cc.zuv.android.manager.WinMan;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.ui.ViewRenderCommonActivity;
import cc.zuv.android.ui.ViewRenderHandlerListener;
import cc.zuv.ios.support.httpconn.HttpConn;
import cc.zuv.ios.support.httpconn.IHttpConn;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.bumptech.glide.Glide;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.RefreshCommentCntEvent;
import com.valvifen.android.resource.event.RefreshFavsEvent;
import com.valvifen.android.resource.event.UIHotDotEvent;
import com.valvifen.android.resource.event.UserLogoffedEvent;
import com.valvifen.android.resource.event.UserLogonedEvent;
import com.valvifen.android.resource.persist.PushMsg;
import com.valvifen.android.resource.persist.Resource;
import com.valvifen.android.resource.persist.User;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.adapter.ResourceAdapter;
import com.valvifen.android.resource.ui.persist.FavorFolderData;
import com.valvifen.android.resource.ui.persist.ResourceSpecialData;
import com.valvifen.android.resource.ui.result.DelFavoriteResult;
import com.valvifen.android.resource.ui.result.DelPraiseResult;
import com.valvifen.android.resource.ui.result.FavorFolderResult;
import com.valvifen.android.resource.ui.result.FavoriteIDResult;
import com.valvifen.android.resource.ui.result.PraiseIDResult;
import com.valvifen.android.resource.ui.result.ResourceSpecialResult;
import com.valvifen.android.resource.ui.view.CMessageView;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.PlayerTimeUtils;
import com.valvifen.android.resource.utility.ScoreAnimationToast;
import com.valvifen.android.resource.utility.ShareSDKUtils;
import com.mob.tools.utils.UIHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 专题
 */
public class CResourceSpecialActivity extends CBaseCommonActivity {
    private static final Logger logger = LoggerFactory.getLogger(CResourceSpecialActivity.class);

    /**
     * What codes for share results coming back from the share platform; PlatListener.handleMessage
     * switches on these three.
     */
    private static final int SHARE_CALLBACK_MSG_CANCEL = 0x00000011;
    private static final int SHARE_CALLBACK_MSG_COMPLETE = 0x00000012;
    private static final int SHARE_CALLBACK_MSG_ERROR = 0x00000013;

    /**
     * What codes for the image-URL lookup started by action_exec_share. They are kept apart from
     * the share-result codes because handlerlistener switches only on these two.
     */
    private static final int SHARE_IMAGE_CALLBACK_MSG_SUCCESS = 0x00001011;
    private static final int SHARE_IMAGE_CALLBACK_MSG_FAILURE = 0x00001012;

    /**
     * Most characters of the title copied into the share text.
     */
    private static final int DEFAULT_SHARE_LENGTH = 30;
    private TitleBar tb_special;
    private ListView lv_special;
    private TextView tv_special_comment;
    private TextView tv_special_praise;
    private TextView tv_special_favorite;
    private TextView tv_special_share;
    private TextView tv_special_ccount;
    private TextView tv_special_pcount;
    private TextView tv_special_fcount;
    private CMessageView ld_special;
    private ImageView iv_special_top;
    private ImageView iv_special;
    private TextView tv_special_content;
    private TextView tv_special_count;
    /**
     * Document id read from the "itemid" extra in rend; it stays 0 when the extra is missing, and
     * the comment button does nothing while it is 0.
     */
    private long specialId;
    /**
     * Built in rend, so the scroll listener and reslistener.render, which both read its count,
     * need rend to have run first.
     */
    private ResourceAdapter m_adapter;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isFastDoubleClick filters out repeated taps on the same view, so a double tap cannot
            // start two praise or favorite requests at once.
            if (!PlayerTimeUtils.isFastDoubleClick(v)) {
                switch (v.getId()) {
                    case R.id.title_left_btn:
                        finish();
                        break;
                    case R.id.bt_reload:
                        loadData();
                        break;
                    case R.id.iv_special_top:
                        // setStackFromBottom only lays the list out again when the flag actually
                        // changes, so the flag is made true first; setting it back to false then
                        // always triggers a fresh layout stacked from the top, which brings the
                        // user back to the first row.
                        if (!lv_special.isStackFromBottom()) {
                            lv_special.setStackFromBottom(true);
                        }
                        lv_special.setStackFromBottom(false);
                        iv_special_top.setVisibility(View.GONE);
                        break;
                    case R.id.tv_special_comment:
                        // With id 0, the comment screen would get no document, so the tap is
                        // ignored.
                        if (specialId > 0) {
                            Intent intent_comment = new Intent(_context_, CResourceCommentActivity.class);
                            intent_comment.putExtra("res_id", specialId);
                            startActivity(intent_comment);
                        }
                        break;
                    case R.id.tv_special_praise:
                        action_exec_praise();
                        break;
                    case R.id.tv_special_favorite:
                        action_exec_favorite();
                        break;
                    case R.id.tv_special_share:
                        action_exec_share();
                        break;
                }
            }
        }
    };
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Position 0 is the header view added in find, so the button hides once the header is
            // back in view. Otherwise it is shown only when there are at least 4 article rows;
            // with fewer rows its visibility is left unchanged.
            if (lv_special.getFirstVisiblePosition() == 0) {
                iv_special_top.setVisibility(View.GONE);
            } else if (m_adapter.getCount() >= 4) {
                iv_special_top.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };
    /**
     * Starts true so that the first execute_postfavdirs can run. It is set false when a folder
     * request starts and true again in render, so only one folder request is in flight at a time.
     */
    private boolean m_is_dir_loaded = true;
    private Listener<FavorFolderResult> lstn_favdirpager = new Listener<FavorFolderResult>() {
        @Override
        public void preload(Object... params) throws ZuvException {

        }

        @Override
        public FavorFolderResult loading() throws ZuvException {
            // Fetches the first page (page 0) of up to 200 folders in a single call.
            String _url = mapp.getApisURL("/pskb/users/favorfolders");
            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("pagenum", 0);
            _params.put("pagesize", 200);
            ProviderCaller<FavorFolderResult> caller = mapp.getCaller();
            return caller.get(_url, _params, FavorFolderResult.class);
        }

        @Override
        public void render(FavorFolderResult result) {
            // Reset before any check, so even a null or failed result allows the next folder
            // request.
            m_is_dir_loaded = true;
            if (result != null) {
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                    return;
                }
                if (result != null && result.isSuccess()) {
                    if (result.getData() != null) {
                        // The cached items are what action_exec_favorite later reads under the
                        // same two keys to decide whether to show the folder chooser.
                        mapp.VarSave("fav_dirs", "fav_dirs_identity", result.getData().getItems());
                    }
                }
            }
        }
    };
    /**
     * 0 when the user has not praised; otherwise the comment id returned for the praise, which
     * lstn_unpraise deletes.
     */
    private long flowerId = 0;
    /**
     * 0 when the document is not a favorite; otherwise the favorite id, which lstn_unfavorite
     * deletes.
     */
    private long favoriteId = 0;
    AsyncTask<Object, Void, ResourceSpecialResult> task_getSpecialResources;
    private Listener<ResourceSpecialResult> reslistener = new Listener<ResourceSpecialResult>() {
        // Shadows the activity's specialId and holds the id passed to execute, which is the value
        // sent as "resid".
        private long specialId;

        @Override
        public void preload(Object... params) throws ZuvException {
            // execute must pass exactly one argument, the document id; anything else stops the
            // task with this exception.
            if (params == null || params.length != 1)
                throw new ZuvException("参数错误.", 0x00000010);
            // The argument arrives as a boxed Long, and the cast unboxes it.
            this.specialId = (long) params[0];
        }

        @Override
        public ResourceSpecialResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/pskb/docs/details");
            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("resid", specialId);
            ProviderCaller<ResourceSpecialResult> caller = mapp.getCaller();
            return caller.get(_url, _params, ResourceSpecialResult.class);
        }

        @Override
        public void render(ResourceSpecialResult result) {
            // The message view is hidden only when rows are already showing, so a reload does not
            // cover an existing list.
            if (m_adapter.getCount() > 0)
                hide();
            if (result != null) {
                if (!result.isSuccess()) {
                    toast(result.getDescription());
                    return;
                }
                if (result.getData() == null) {
                    message(getString(R.string.special_nodata), R.mipmap.icon_emptyview_null);
                    return;
                }
                String title = result.getData().getTitle();
                String iconfile = result.getData().getIconfile();
                String brief = result.getData().getBrief();
                _share_title = title;
                // The share text is the first 30 characters of the title: a 45-character title
                // gives its first 30, a 12-character title is used whole, and an empty title gives
                // a single space.
                _share_content = StringUtils.NotEmpty(_share_title) ? _share_title.substring(0, DEFAULT_SHARE_LENGTH > _share_title.length() ? _share_title.length() : DEFAULT_SHARE_LENGTH) : " ";
                // Uses a 96 by 96 variant of the icon for the share image; without an icon this
                // stays null and action_exec_share falls back to its default.
                _share_imageurl = StringUtils.NotEmpty(iconfile) ? mapp.getImageURL(iconfile, 1, 96, 96) : null;
                _share_url = result.getData().getShareurl();
                if (StringUtils.NotEmpty(iconfile)) {
                    String filepath = mapp.getImageURL(iconfile);
                    // If the icon fails to load, the header falls back to the same default picture
                    // shown when no icon exists.
                    Glide.with(((Activity) _container_)).load(filepath).error(R.mipmap.bg_special_default).into(iv_special);
                } else {
                    Glide.with(((Activity) _container_)).load(R.mipmap.bg_special_default).into(iv_special);
                }
                if (StringUtils.NotEmpty(title)) {
                    tb_special.setTitleText(title);
                }
                tv_special_content.setText(brief);
                tv_special_ccount.setText(getCount(result.getData().getCommentcnt()));
                // On this path the praise and favorite icons are only switched to the clicked
                // state and never back; getCommentCountListener sets both states.
                flowerId = result.getData().getMyflowerid();
                if (flowerId != 0) {
                    setBottomIcon(tv_special_praise, R.mipmap.icon_res_praise_click);
                }
                tv_special_pcount.setText(getCount(result.getData().getFlowercnt()));
                favoriteId = result.getData().getMyfavorid();
                if (favoriteId != 0) {
                    setBottomIcon(tv_special_favorite, R.mipmap.icon_res_favorite_click);
                }
                tv_special_fcount.setText(getCount(result.getData().getFavorcnt()));

                List<ResourceSpecialData> s_list = result.getData().getSubdocs();
                List<Resource> reslist = new ArrayList<>();
                // When there are no child documents, the count line keeps its old text, but the
                // list is still replaced below with an empty list, which clears rows from an
                // earlier load.
                if (s_list != null && s_list.size() > 0) {
                    tv_special_count.setText("本专题共有" + s_list.size() + "篇文章");
                    for (ResourceSpecialData m_data : s_list) {
                        m_data.getAllcats();
                        // Copies each child entry field by field into the Resource shape that
                        // ResourceAdapter renders, passing an empty string and an empty list for
                        // two slots that the entry does not fill.
                        Resource item = new Resource(m_data.getReadcnt(), m_data.getFavorcnt(), m_data.getResid(), m_data.getAlltags(), m_data.getFlowercnt(), m_data.getCommentcnt(), m_data.getSharecnt(), m_data.getTitle(), m_data.getUpdatetime(), m_data.getWeburl(), m_data.getBrief(), m_data.getBriefdocid(), m_data.getAllcats(), m_data.getIconfile(), m_data.getFormat(), m_data.getContent(), m_data.getMyfavorid(), m_data.getMyflowerid(), m_data.getType(), m_data.getShareurl(), m_data.getDoctype(), m_data.getRedirect(), m_data.getShowstyle(), m_data.getAuthoruserid(), m_data.getAuthorname(), m_data.getAuthordescription(), m_data.getAuthoriconfile(), m_data.issubscribed(), m_data.getPictures(), m_data.getAuthorschool(), m_data.getVideocnt(), m_data.getSrctype(), m_data.getResobjid(), m_data.getPoststatus(), m_data.getPoststatusmsg(), "", m_data.getQualitystatus(), m_data.getViplevel(), m_data.getChargeflag(), m_data.isSfIsOrig(), m_data.getWeikeinfo(), m_data.getForuminfo(), m_data.isAdminUserOfCompany(), m_data.getSfAssignmentid(), m_data.getSfAssignmentscore(), m_data.getShowtags(), m_data.getSubdocscnt(), new ArrayList<>());
                        reslist.add(item);
                    }

                }
                m_adapter.replaceAll(reslist);
                m_adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Created in bind; the share thread in action_exec_share posts its result through it so that
     * the dialog opens on the handler's thread, not on the worker.
     */
    private ViewRenderCommonActivity.SafeHandler safeHandler;
    private ViewRenderHandlerListener handlerlistener = new ViewRenderHandlerListener() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj is the Location header from a redirect, used as the share image.
                case SHARE_IMAGE_CALLBACK_MSG_SUCCESS: {
                    final String imageurl = (String) msg.obj;
                    ShareSDKUtils.showShare(new PlatListener(), _context_, _share_title, _share_content, imageurl, _share_url);
                }
                break;
                case SHARE_IMAGE_CALLBACK_MSG_FAILURE: {
                    // No resolved image, so _share_url is passed for both the image and link
                    // arguments.
                    ShareSDKUtils.showShare(new PlatListener(), _context_, _share_title, _share_content, _share_url, _share_url);
                }
                break;
            }
        }
    };
    private Listener<FavoriteIDResult> lstn_favorite = new Listener<FavoriteIDResult>() {

        private long _resid_;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 1)
                throw new ZuvException("参数错误.", 0x00000010);
            this._resid_ = (long) params[0];
        }

        @Override
        public FavoriteIDResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/pskb/users/favors");
            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("resid", _resid_);
            ProviderCaller<FavoriteIDResult> caller = mapp.getCaller();
            // Favoriting is a JSON POST of the document id; the response carries the new favorite
            // id, the new total and any credit earned.
            return caller.post_json(_url, _params, FavoriteIDResult.class);
        }

        @Override
        public void render(FavoriteIDResult result) {
            if (result != null) {
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                    return;
                }
                if (!result.isSuccess()) {
                    toast(result.getDescription());
                    return;
                }
                if (result.getData() != null) {
                    // Other screens learn of the change through this event;
                    // onEventMainThread(RefreshFavsEvent) below reloads this page whenever such an
                    // event is delivered to it.
                    postEvent(new RefreshFavsEvent(0, true, result.getData().getFavorid(), result.getData().getNewcount()));
                    favoriteId = result.getData().getFavorid();
                    logger.debug("favoriteId=" + favoriteId);
                    // The credit toast appears only when the action earned points, and stays for
                    // 2000 ms.
                    if (result.getData().getCreditcount() > 0) {
                        ScoreAnimationToast.makeText(_context_, result.getData().getCreditcount(), 2000).show();
                    }
                    tv_special_fcount.setText(getCount(result.getData().getNewcount()));
                    setBottomIcon(tv_special_favorite, R.mipmap.icon_res_favorite_click);
                }
            }
        }
    };
    private Listener<DelFavoriteResult> lstn_unfavorite = new Listener<DelFavoriteResult>() {

        private long _favoriteid_;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 1)
                throw new ZuvException("参数错误.", 0x00000010);
            // The argument is the favorite id stored in favoriteId, not the document id.
            _favoriteid_ = (long) params[0];
        }

        @Override
        public DelFavoriteResult loading() throws ZuvException {
            // The favorite id goes in the path, and the DELETE sends an empty parameter map.
            String _url = mapp.getApisURL("/pskb/users/favors/" + _favoriteid_);
            Map<String, Object> _params = new TreeMap<String, Object>();
            ProviderCaller<DelFavoriteResult> caller = mapp.getCaller();
            return caller.delete(_url, _params, DelFavoriteResult.class);
        }

        @Override
        public void render(DelFavoriteResult result) {
            if (result != null) {
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                    return;
                }
                if (!result.isSuccess()) {
                    toast(result.getDescription());
                    return;
                }
                // Cleared before the event is posted, so the event reports favorite id 0 with the
                // new count.
                favoriteId = 0;
                postEvent(new RefreshFavsEvent(0, true, favoriteId, result.getData().getNewcount()));
                tv_special_fcount.setText(getCount(result.getData().getNewcount()));
                setBottomIcon(tv_special_favorite, R.mipmap.icon_res_favorite_normal);
            }
        }
    };
    private Listener<PraiseIDResult> lstn_praise = new Listener<PraiseIDResult>() {

        private long _resid_;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 1)
                throw new ZuvException("参数错误.", 0x00000010);
            this._resid_ = (long) params[0];
        }

        @Override
        public PraiseIDResult loading() throws ZuvException {
            // A praise is sent as a comment with empty content and isflower set to true; the
            // returned comment id becomes flowerId.
            String _url = mapp.getApisURL("/pskb/docs/comments");
            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("resid", _resid_);
            _params.put("content", "");
            _params.put("isflower", true);
            ProviderCaller<PraiseIDResult> caller = mapp.getCaller();
            return caller.post_json(_url, _params, PraiseIDResult.class);
        }

        @Override
        public void render(PraiseIDResult result) {
            if (result != null) {
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                    return;
                }
                if (!result.isSuccess()) {
                    toast(result.getDescription());
                    return;
                }
                if (result.getData() != null) {
                    // Storing comid is what lets a second tap undo the praise, since lstn_unpraise
                    // deletes that comment.
                    flowerId = result.getData().getComid();
                    logger.debug("flowerId=" + flowerId);
                    tv_special_pcount.setText(getCount(result.getData().getNewcount()));
                    setBottomIcon(tv_special_praise, R.mipmap.icon_res_praise_click);
                    if (result.getData().getCreditcount() > 0) {
                        ScoreAnimationToast.makeText(_context_, result.getData().getCreditcount(), 2000).show();
                    }
                }
            }
        }
    };
    private Listener<DelPraiseResult> lstn_unpraise = new Listener<DelPraiseResult>() {
        private long _flowerid_;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 1)
                throw new ZuvException("参数错误.", 0x00000010);
            _flowerid_ = (long) params[0];
        }

        @Override
        public DelPraiseResult loading() throws ZuvException {
            // Deletes the praise comment by the id held in flowerId.
            String _url = mapp.getApisURL("/pskb/docs/comments/" + _flowerid_);
            Map<String, Object> _params = new TreeMap<String, Object>();
            ProviderCaller<DelPraiseResult> caller = mapp.getCaller();
            return caller.delete(_url, _params, DelPraiseResult.class);
        }

        @Override
        public void render(DelPraiseResult result) {
            if (result != null) {
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                    return;
                }
                if (!result.isSuccess()) {
                    toast(result.getDescription());
                    return;
                }
                // Back to 0, so the next tap on the praise button praises again.
                flowerId = 0;
                tv_special_pcount.setText(getCount(result.getData().getNewcount()));
                setBottomIcon(tv_special_praise, R.mipmap.icon_res_praise_normal);
            }
        }
    };
    private AsyncTask<Object, Void, ResourceSpecialResult> task_getSpecialCommentCount;
    /**
     * Calls the same details endpoint as reslistener but refreshes only the counters and the
     * praise and favorite states, leaving the header and list untouched; the comment-count event
     * and login changes use it.
     */
    private Listener<ResourceSpecialResult> getCommentCountListener = new Listener<ResourceSpecialResult>() {
        private long _specialId;

        @Override
        public void preload(Object... params) throws ZuvException {
            if (params == null || params.length != 1)
                throw new ZuvException("参数错误.", 0x00000010);
            this._specialId = (long) params[0];
        }

        @Override
        public ResourceSpecialResult loading() throws ZuvException {
            String _url = mapp.getApisURL("/pskb/docs/details");
            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("resid", _specialId);
            ProviderCaller<ResourceSpecialResult> caller = mapp.getCaller();
            return caller.get(_url, _params, ResourceSpecialResult.class);
        }

        @Override
        public void render(ResourceSpecialResult result) {
            if (result != null) {
                if (isTokenInvalid(result) && UserLogonShow()) {
                    _execute_logout();
                    return;
                }
                if (!result.isSuccess()) {
                    toast(result.getDescription());
                    return;
                }
                if (result.getData() != null) {
                    tv_special_ccount.setText(getCount(result.getData().getCommentcnt()));
                    flowerId = result.getData().getMyflowerid();
                    // Sets the icon to the clicked or normal state from the fresh id, so the
                    // button matches the server after a login or logout.
                    setBottomIcon(tv_special_praise, (flowerId > 0) ? R.mipmap.icon_res_praise_click : R.mipmap.icon_res_praise_normal);
                    tv_special_pcount.setText(getCount(result.getData().getFlowercnt()));
                    favoriteId = result.getData().getMyfavorid();
                    setBottomIcon(tv_special_favorite, (favoriteId > 0) ? R.mipmap.icon_res_favorite_click : R.mipmap.icon_res_favorite_normal);
                    tv_special_fcount.setText(getCount(result.getData().getFavorcnt()));
                }
            }
        }
    };
    private AsyncTask<Object, Void, FavorFolderResult> task_favdirpager;
    private AsyncTask<Object, Void, FavoriteIDResult> task_favorite;
    private AsyncTask<Object, Void, DelFavoriteResult> task_unfavorite;
    private AsyncTask<Object, Void, PraiseIDResult> task_praise;
    private AsyncTask<Object, Void, DelPraiseResult> task_unpraise;
    private String _share_content;
    private String _share_imageurl;
    private String _share_title;
    private String _share_url;

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        // ShareSDK is initialised here, before any view setup, so the share dialog can be used
        // once the page has loaded.
        ShareSDK.initSDK(this);
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_resource_special;
    }

    @Override
    public void find() {
        tb_special = (TitleBar) getView(R.id.title_bar);
        lv_special = (ListView) getView(R.id.lv_special);
        tv_special_comment = (TextView) getView(R.id.tv_special_comment);
        tv_special_praise = (TextView) getView(R.id.tv_special_praise);
        tv_special_favorite = (TextView) getView(R.id.tv_special_favorite);
        tv_special_share = (TextView) getView(R.id.tv_special_share);
        ld_special = (CMessageView) getView(R.id.loading);
        iv_special_top = (ImageView) getView(R.id.iv_special_top);
        tv_special_ccount = (TextView) getView(R.id.tv_special_ccount);
        tv_special_pcount = (TextView) getView(R.id.tv_special_pcount);
        tv_special_fcount = (TextView) getView(R.id.tv_special_fcount);
        // Inflated with the list as parent but not attached, so the header gets the list's layout
        // params; addHeaderView then attaches it.
        View headview = getLayoutInflater().inflate(R.layout.head_special, lv_special, false);
        iv_special = (ImageView) getView(headview, R.id.iv_special);
        tv_special_content = (TextView) getView(headview, R.id.tv_special_content);
        tv_special_count = (TextView) getView(headview, R.id.tv_special_count);
        // The header is added here, before rend calls setAdapter; older Android versions throw if
        // a header is added after an adapter is set.
        lv_special.addHeaderView(headview);
    }

    @Override
    public void bind() {
        tb_special.setBtnLeftOnclickListener(onClickListener);
        iv_special_top.setOnClickListener(onClickListener);
        tv_special_comment.setOnClickListener(onClickListener);
        tv_special_praise.setOnClickListener(onClickListener);
        tv_special_favorite.setOnClickListener(onClickListener);
        tv_special_share.setOnClickListener(onClickListener);
        ld_special.setOnRefreshListener(onClickListener);
        lv_special.setOnScrollListener(onScrollListener);
        lv_special.setOnItemClickListener(onItemClickListener);
        // Every handler path depends on this: action_exec_share's thread posts to safeHandler.
        safeHandler = new ViewRenderCommonActivity.SafeHandler(_container_, handlerlistener);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A header added with addHeaderView(view) carries null data, so tapping the header
            // returns null and is ignored by the check below.
            Object object = parent.getItemAtPosition(position);
            if (object != null) {
                Resource resource = (Resource) object;
                // Marks the item read for the current user and recolours the row at once, before
                // the chosen screen opens.
                setResRead(resource.getResid(), mapp.getUserId_2());
                setReadedColor(_context_, view, resource);
                int doctype = resource.getDoctype();
                // Each doctype opens a different screen; types not listed open the web URL only
                // when one exists.
                switch (doctype) {
                    case 0:
                        //文章查看
                        ViewerShow(resource.getWeburl(), false, resource.getTitle(), true, resource.getAuthoruserid() != 0, resource.getResid(), -1, 1);
                        break;
                    case 2:
                        //文章系列(专题)
                        SeriesShow(resource.getTitle(), resource.getResid(), -1);
                        break;
                    case 4:
                        //课程讨论
                        if (!mapp.isThirdLogin() && !mapp.isCommonLogin()) {
                            //没有匿名登录入口，必须显示登录界面
                            UserLogonShow();
                        } else {
                            // A forum id of 0 or less shows an error toast instead of opening the
                            // detail screen.
                            if (resource.getResid() > 0)
                                ForumDetailShow(resource.getResid(), -1);
                            else
                                toast("非法的讲堂");
                        }
                        break;
                    case 5:
                        //文件下载
                        ViewerShow(resource.getWeburl(), false, resource.getTitle(), true, false, resource.getResid(), -1, 5);
                        break;
                    case 6:
                        //微课
                        if (!mapp.isThirdLogin() && !mapp.isCommonLogin()) {
                            //没有匿名登录入口，必须显示登录界面
                            UserLogonShow();
                        } else {
                            //加载微课信息
                            WeiKeDetailShow(resource.getResid(), -1);
                        }
                        break;
                    default:
                        if (StringUtils.NotEmpty(resource.getWeburl())) {
                            ViewerShow(resource.getWeburl(), 12);
                        }
                        break;
                }
                postPageClickEvent(view);
            }
        }
    };

    @Override
    public void rend() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // A notiid above 0 means the page was opened from a push notification, which is then
        // cancelled and its stored message marked read.
        int notiid = intent.getIntExtra("notiid", 0);
        specialId = intent.getLongExtra("itemid", 0);
        WinMan winman = new WinMan(_context_);
        int screenWidth = winman.getDefaultWidth();
        int screenHeight = winman.getDefaultHeight();
        // Caps the header image at the screen size so a large picture cannot grow past the
        // display.
        iv_special.setMaxWidth(screenWidth);
        iv_special.setMaxHeight(screenHeight);
        tb_special.setVisibility(View.VISIBLE, View.GONE);
        tb_special.setTitleText(title);
        tb_special.setBtnLeftImage(R.mipmap.public_title_back);
        if (notiid > 0) {
            mapp.notifierCancel(notiid);
            mapp.DbSave(PushMsg.class, "readed = 1", "notiid = " + notiid);
            postEvent(new UIHotDotEvent(4));
        }
        List<Resource> m_list = new ArrayList<>();
        // Starts with an empty list; reslistener.render fills it through replaceAll.
        m_adapter = new ResourceAdapter(_context_, _container_, mapp, m_list, false, false);
        lv_special.setAdapter(m_adapter);
    }

    @Override
    public void post() {
        loadData();
    }

    @Override
    public void _destroy() {
        super._destroy();
        destory_getSpecialResources();
        destory_getSpecialCommentCount();
        destroy_postfavdirs();
        destroy_favorite();
        destroy_unfavorite();
        destroy_praise();
        destroy_unpraise();
        _destroy_logout();
    }

    @Override
    public void cancel_loaddata() {
        super.cancel_loaddata();
        destory_getSpecialResources();
        destory_getSpecialCommentCount();
        destroy_postfavdirs();
        destroy_favorite();
        destroy_unfavorite();
        destroy_praise();
        destroy_unpraise();
        _destroy_logout();
    }

    private void loadData() {
        // The folder list is fetched only for common or third-party logins; the details request
        // runs for every user.
        if (mapp.isCommonLogin() || mapp.isThirdLogin())
            execute_postfavdirs();
        execute_getSpecialResources(specialId);
    }

    private void setBottomIcon(TextView tv_bottom, int imgId) {
        // setCompoundDrawables does not size the drawable itself, so the bounds are set from its
        // minimum size first; the icon goes in the top slot above the label.
        Drawable drawable = ContextCompat.getDrawable(_context_, imgId);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_bottom.setCompoundDrawables(null, drawable, null, null);
        }
    }

    protected void execute_postfavdirs() {
        // Skips the call while a folder request is still pending, so repeated loads do not start a
        // second one.
        if (m_is_dir_loaded) {
            m_is_dir_loaded = false;
            task_favdirpager = new ProviderConnector<>(_context_, lstn_favdirpager).execute();
        }
    }

    protected void destroy_postfavdirs() {
        if (task_favdirpager != null) {
            logger.debug("runing : " + (task_favdirpager.getStatus() == AsyncTask.Status.RUNNING));
            task_favdirpager.cancel(true);
        }
    }

    protected void execute_getSpecialResources(long specialId) {
        // The message view is attached again on each call so loading, empty and error states show
        // in ld_special.
        reslistener.setMessageView(ld_special);
        task_getSpecialResources = new ProviderConnector<>(_context_, reslistener).execute(specialId);
    }

    protected void destory_getSpecialResources() {
        if (task_getSpecialResources != null) {
            logger.debug("runing : " + (task_getSpecialResources.getStatus() == AsyncTask.Status.RUNNING));
            task_getSpecialResources.cancel(true);
        }
    }

    private void action_exec_share() {
        // Blank fields are filled before the thread starts: the title gets a default, the content
        // falls back to the title, and the link and image get fixed default addresses.
        if (StringUtils.IsEmpty(_share_title)) {
            _share_title = "我的分享";
        }
        if (StringUtils.IsEmpty(_share_content)) {
            _share_content = _share_title;
        }
        if (StringUtils.IsEmpty(_share_url)) {
            _share_url = "http://www.sample-share.example";
        }
        if (StringUtils.IsEmpty(_share_imageurl)) {
            _share_imageurl = "http://www.sample-share.example/img/logo.png";
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    // A HEAD request with redirects turned off reads only the status and headers;
                    // the image address is expected to redirect to the real file.
                    IHttpConn.Response response = HttpConn.connect(_share_imageurl).followRedirects(false).head();
                    int state = response.statusCode();
                    // Only a 301 or 302 counts as success, and its Location header is used as the
                    // image; for example a 302 pointing elsewhere sends that address, while a 200
                    // or any other status sends the failure message.
                    if (state == 301 || state == 302) {
                        String url = response.header("Location");
                        safeHandler.obtainMessage(SHARE_IMAGE_CALLBACK_MSG_SUCCESS, url).sendToTarget();
                    } else {
                        safeHandler.obtainMessage(SHARE_IMAGE_CALLBACK_MSG_FAILURE).sendToTarget();
                    }
                } catch (IOException e) {
                    // A network error is treated like a missing redirect, so the share dialog
                    // still opens, without the resolved image.
                    safeHandler.obtainMessage(SHARE_IMAGE_CALLBACK_MSG_FAILURE).sendToTarget();
                }
            }
        }.start();
    }

    private void action_exec_favorite() {
        // Anonymous and logged-out users are sent to the login screen instead.
        if (mapp.isLogin() && !mapp.isAnonyLogin()) {
            logger.info("[favoriteId]:" + favoriteId);
            if (favoriteId == 0) {
                // Reads the folder list cached by lstn_favdirpager; the cast is unchecked because
                // the cache returns Object.
                List<FavorFolderData.FavorFolderItem> dirs_cache = (List<FavorFolderData.FavorFolderItem>) (mapp.VarLoad("fav_dirs", "fav_dirs_identity"));
                // With cached folders the user picks a folder in the chooser; without them the
                // document is favorited directly.
                if (dirs_cache != null && !dirs_cache.isEmpty()) {
                    FavDirsChooserShow(specialId, 0, 0);
                } else {
                    execute_favorite(specialId);
                }
            } else {
                // A nonzero favoriteId means the document is already a favorite, so the tap
                // removes it.
                execute_unfavorite(favoriteId);
            }
        } else {
            UserLogonShow();
        }
    }

    protected void execute_favorite(long resid) {
        task_favorite = new ProviderConnector<>(_context_, lstn_favorite).execute(resid);
    }

    protected void destroy_favorite() {
        if (task_favorite != null) {
            logger.debug("runing : " + (task_favorite.getStatus() == AsyncTask.Status.RUNNING));
            task_favorite.cancel(true);
        }
    }

    protected void execute_unfavorite(long favoriteid) {
        task_unfavorite = new ProviderConnector<>(_context_, lstn_unfavorite).execute(favoriteid);
    }

    protected void destroy_unfavorite() {
        if (task_unfavorite != null) {
            logger.debug("runing : " + (task_unfavorite.getStatus() == AsyncTask.Status.RUNNING));
            task_unfavorite.cancel(true);
        }
    }

    private void action_exec_praise() {
        if (mapp.isLogin() && !mapp.isAnonyLogin()) {
            logger.info("[flowerId]:" + flowerId);
            // Toggles: 0 means no praise yet, so praise; otherwise delete the stored praise
            // comment.
            if (flowerId == 0) {
                execute_praise(specialId);
            } else
                execute_unpraise(flowerId);
        } else {
            UserLogonShow();
        }
    }

    protected void execute_praise(long resid) {
        task_praise = new ProviderConnector<>(_context_, lstn_praise).execute(resid);
    }

    protected void destroy_praise() {
        if (task_praise != null) {
            logger.debug("runing : " + (task_praise.getStatus() == AsyncTask.Status.RUNNING));
            task_praise.cancel(true);
        }
    }

    protected void execute_unpraise(long flowerid) {
        task_unpraise = new ProviderConnector<>(_context_, lstn_unpraise).execute(flowerid);
    }

    protected void destroy_unpraise() {
        if (task_unpraise != null) {
            logger.debug("runing : " + (task_unpraise.getStatus() == AsyncTask.Status.RUNNING));
            task_unpraise.cancel(true);
        }
    }

    protected void execute_getSpecialCommentCount(long specialId) {
        task_getSpecialCommentCount = new ProviderConnector<>(_context_, getCommentCountListener).execute(specialId);
    }

    protected void destory_getSpecialCommentCount() {
        if (task_getSpecialCommentCount != null) {
            logger.debug("runing : " + (task_getSpecialCommentCount.getStatus() == AsyncTask.Status.RUNNING));
            task_getSpecialCommentCount.cancel(true);
        }
    }

    public void onEventMainThread(RefreshFavsEvent event) {
        // A favorite change anywhere reloads the folder list (for logged-in users) and the whole
        // topic.
        loadData();
    }

    public void onEventMainThread(RefreshCommentCntEvent event) {
        execute_getSpecialCommentCount(specialId);
    }

    @Override
    public void onEventMainThread(UserLogonedEvent event) {
        logger.trace("user logon");
        User user = event.getData();
        // Login type 3 is excluded; for other types the folder list and per-user counters are
        // refreshed, since praise and favorite state depend on who is logged in.
        if (user != null && user.getLoginType() != 3) {
            execute_postfavdirs();
            execute_getSpecialCommentCount(specialId);
        }
    }

    @Override
    public void onEventMainThread(UserLogoffedEvent event) {
        logger.trace("user logout");
        User user = event.getData();
        if (user != null && user.getLoginType() != 3) {
            execute_postfavdirs();
            execute_getSpecialCommentCount(specialId);
        }
    }

    private String getCount(int count) {
        // 0 shows as an empty label, counts above 999 are capped, and other values print as they
        // are: 0 gives "", 42 gives "42", 1500 gives "999".
        String scount = "";
        if (count != 0) {
            if (count > 999) {
                scount = "999";
            } else {
                scount = String.valueOf(count);
            }
        }
        return scount;
    }

    /**
     * Receives share results from the share platform and routes each one through UIHandler back to
     * handleMessage, where the toasts are shown.
     */
    private class PlatListener implements PlatformActionListener, Handler.Callback {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
            logger.info("onComplete");
            Message msg = new Message();
            msg.what = SHARE_CALLBACK_MSG_COMPLETE;
            msg.obj = platform;
            // UIHandler passes the message to this object's handleMessage, so the toast is shown
            // from the handler instead of from the share callback's thread.
            UIHandler.sendMessage(msg, this);
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            logger.info("onError");
            logger.error(throwable.getMessage());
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
            switch (msg.what) {
                case SHARE_CALLBACK_MSG_COMPLETE: {
                    toast("分享成功");
                    // The share is counted only when there is a real document id.
                    if (specialId > 0)
                        postStatShareEvent(String.valueOf(specialId));
                }
                break;
                case SHARE_CALLBACK_MSG_CANCEL: {
                    toast("用户取消");
                }
                break;
                case SHARE_CALLBACK_MSG_ERROR: {
                    toast("分享失败");
                }
                break;
            }
            // Returns true for every message, marking it handled.
            return true;
        }
    }
}
