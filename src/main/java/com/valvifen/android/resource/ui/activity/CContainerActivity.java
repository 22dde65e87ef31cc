/*
 * Runs the app's tabbed main screen. Four radio tabs swap fragments in one container, and a "+"
 * button slides up a panel with two compose actions. After the permission checks, start-up work
 * launches a start-up advert, fetches a realtime frame advert, checks for an app update, posts the
 * device location and may ask the user to pick a role. Each server call pairs an AsyncTask field
 * from ProviderConnector with a Listener: preload takes the execute arguments, loading makes the
 * request, render handles the result, and a destroy_ method cancels the task. The frame advert
 * goes from the realtime request into resourceItemInfo, then to MSG_AD_OPEN on _handler_, then to
 * either a cached image or MSG_AD_DOWN, then to a download that stores a FrameAD row and sends
 * MSG_AD_OPEN again.
 */
package com.valvifen.android.resource.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import cc.zuv.ZuvException;
import cc.zuv.android.fileio.FileIoUtil;
import cc.zuv.android.fileio.StorageUtil;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.provider.ProviderListener;
import cc.zuv.android.ui.ViewRenderFragment;
import cc.zuv.android.ui.ViewRenderFragmentActivity;
import cc.zuv.android.ui.ViewRenderHandlerListener;
import cc.zuv.collections.CollectionUtils;
import cc.zuv.ios.support.HttpFileListener;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.ios.support.provider.impl.ResultFile;
import cc.zuv.lang.StringUtils;
import cc.zuv.utility.CodecUtils;

import com.android.ysbd.common.notch.NotchTools;
import com.android.ysbd.common.utils.StatusBarUtils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.CommunitySelectorEvent;
import com.valvifen.android.resource.event.ContainerSelctorEvent;
import com.valvifen.android.resource.event.PermissionGrantedEvent;
import com.valvifen.android.resource.event.ShareScoreEvent;
import com.valvifen.android.resource.event.UIHotDotEvent;
import com.valvifen.android.resource.event.UIPostEvent;
import com.valvifen.android.resource.event.UserLogoffedEvent;
import com.valvifen.android.resource.event.UserLogonedEvent;
import com.valvifen.android.resource.persist.FrameAD;
import com.valvifen.android.resource.persist.PushMsg;
import com.valvifen.android.resource.persist.ResourceItemInfo;
import com.valvifen.android.resource.persist.ResourceItemListInfo;
import com.valvifen.android.resource.persist.StartAD;
import com.valvifen.android.resource.persist.User;
import com.valvifen.android.resource.persist.Version;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.service.service.LocationService;
import com.valvifen.android.resource.ui.fragment.FirstFragment;
import com.valvifen.android.resource.ui.fragment.FourthAnonFragment;
import com.valvifen.android.resource.ui.fragment.FourthAuthFragment;
import com.valvifen.android.resource.ui.fragment.SecondFragment2;
import com.valvifen.android.resource.ui.fragment.ThirdFragment;
import com.valvifen.android.resource.ui.persist.UserRoleValueData;
import com.valvifen.android.resource.ui.result.AppVersionLatestResult;
import com.valvifen.android.resource.ui.result.ResItemListResult;
import com.valvifen.android.resource.ui.result.UserRoleValueResult;
import com.valvifen.android.resource.ui.view.COptionDialog;
import com.valvifen.android.resource.ui.view.CProgDialog;
import com.valvifen.android.resource.ui.view.CRoleSecDialog;
import com.valvifen.android.resource.utility.DateUtil;
import com.valvifen.android.resource.utility.DeviceUtils;
import com.valvifen.android.resource.utility.FileOpenUtils;
import com.valvifen.android.resource.utility.PlayerTimeUtils;
import com.valvifen.android.resource.utility.ScoreAnimationToast;
import com.valvifen.android.resource.utility.download.DownloadUtil;
import com.valvifen.android.widget.radiogroup.CustomRadioGroup;

import io.github.changjiashuai.library.Storage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Screen hooks supplied by the base activity are filled in here. prev builds the fragments, find
 * and bind wire the views, rend creates _handler_ and selects the first tab, and post starts the
 * permission-gated start-up work.
 */
public class CContainerActivity extends CBaseFragmentActivity {
    private static final Logger logger = LoggerFactory.getLogger(CContainerActivity.class);

    /**
     * Message codes dispatched by the single switch in _handlerlistener_, so each value must stay
     * distinct. MSG_LENGTH to MSG_CANCEL drive the update download dialog. MSG_AD_OPEN and
     * MSG_AD_DOWN drive the frame-advert cycle.
     */
    private static final int MSG_LENGTH = 4097;
    private static final int MSG_PROGRESS = 4098;
    private static final int MSG_ERROR = 4099;
    private static final int MSG_SUCCESS = 4100;
    private static final int MSG_CANCEL = 4101;
    private static final int MSG_AD_OPEN = 4102;
    private static final int MSG_AD_DOWN = 4103;

    /**
     * Both panel animations share this linear interpolator and a 250 ms duration, so opening and
     * closing the panel take the same time.
     */
    private final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
    private final int ANIMATION_DURATION = 250;

    /**
     * Request code passed to startActivityForResult for the start-up advert; onActivityResult
     * matches it to know the advert screen has closed.
     */
    private static int REQUEST_CODE_AD = 0x222;
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes. The start-up advert and the location
     * upload both use it as their minimum spacing, each against its own saved timestamp.
     */
    private static long ADVERT_TIME_INTERVAL = 30 * 60 * (long) 1000;

    /**
     * Created in rend(), so nothing may post MSG_* codes before rend() has run; messages are
     * delivered to _handlerlistener_.
     */
    protected Handler _handler_;

    /**
     * Set true by proc_advert when the start-up advert is launched. While true, the realtime frame
     * advert is not fetched; onActivityResult resets it and fetches. onResume clears it before
     * deciding again.
     */
    private boolean isShowStartAD = false;

    private String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Only when both of these are held does post() set the storage root and initialise the crash
     * handler and player.
     */
    private String[] main_perms = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Taken from mapp once the coarse-location permission is held. It stays null until then, which
     * is why onStop, onResume and postLocation check it first.
     */
    private LocationService locationService;
    /**
     * Receives location fixes. A fix is uploaded only when the last successful upload is at least
     * 30 minutes old and both longitude and latitude are above zero. Any coordinate equal to 0.0
     * is sent as the string "0". For example, longitude 121.5, latitude 31.2 and altitude 0.0 send
     * "121.5", "31.2" and "0".
     */
    private BDLocationListener bdLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                long cfgstamp = mapp.SharePrefLoad("_SPREF_NAME_LOCATION_UPDATETIME_", 0l);
                long nowstamp = System.currentTimeMillis();
                // The timestamp is written only by lstn_postLocation.render after a successful
                // upload. While uploads fail, every new fix passes this check and tries again.
                if (nowstamp - cfgstamp >= ADVERT_TIME_INTERVAL) {
                    String longitude = "0", latitude = "0", altitude = "0";
                    if (location.getLongitude() != 0.0) {
                        longitude = String.valueOf(location.getLongitude());
                    }
                    if (location.getLatitude() != 0.0) {
                        latitude = String.valueOf(location.getLatitude());
                    }
                    if (location.getAltitude() != 0.0) {
                        altitude = String.valueOf(location.getAltitude());
                    }
                    if (location.getLongitude() > 0.0 && location.getLatitude() > 0.0) {
                        execute_postLocation(longitude, latitude, altitude);
                    }
                }
            }
        }

        // Hotspot messages from the location client are ignored.
        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    };

    private CustomRadioGroup rg_tab_button_group;
    private RadioButton rb_tab_button_first, rb_tab_button_second, rb_tab_button_third, rb_tab_button_forth;
    private ImageView iv_tip_second, iv_tip_third, iv_tip_fourth;

    /**
     * rl_tab_msk is the dimming overlay behind the pop-up panel, ll_tab_com is the panel holding
     * bt_send_em and bt_send_re, and ll_tab_bg fades together with the panel.
     */
    private RelativeLayout rl_tab_msk;
    private LinearLayout ll_tab_com;
    private Button bt_tab_add, bt_tab_add_bg;
    private LinearLayout ll_tab_bg;
    private Button bt_send_em, bt_send_re;

    /**
     * Each fragment is created once in prev() and reused on every tab switch. The fourth tab has
     * two fragments, and the login state decides which one is shown.
     */
    private ViewRenderFragment frag_first;
    private ViewRenderFragment frag_second;
    private ViewRenderFragment frag_third;
    private ViewRenderFragment frag_forth_anon;
    private ViewRenderFragment frag_forth_auth;
    /**
     * Handles every _handler_ message on the handler's thread. The length field keeps the total
     * reported by MSG_LENGTH so that later MSG_PROGRESS messages can work out a percentage, so
     * MSG_LENGTH must arrive first.
     */
    private ViewRenderHandlerListener _handlerlistener_ = new ViewRenderHandlerListener() {
        long length;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LENGTH:
                    // msg.obj must be a boxed Long for this cast. The dialog takes an int, so the
                    // total is narrowed.
                    length = (long) msg.obj;
                    logger.debug("length " + length);
                    if (progdialog != null) {
                        progdialog.setCMax((int) length);
                    }
                    break;
                case MSG_PROGRESS:
                    long progerss = (long) msg.obj;
                    if (progdialog != null) {
                        progdialog.setCProgress((int) progerss);
                        // The percentage is computed as progress × 100 / length in whole numbers.
                        // For example, 512 of 1024 gives 50, which is even, so the text reads 50%.
                        // Odd percentages leave the previous text in place and only move the bar.
                        long incr = progerss * 100L / length;
                        if (incr % 2 == 0) {
                            progdialog.setCMessage("完成" + (int) incr + "%");
                        }
                        // The dialog closes on its own once the received count equals the total.
                        if (progerss == length) {
                            progdialog.dismiss();
                        }
                    }
                    break;
                case MSG_ERROR:
                    toast("下载失败");
                    String message = (String) msg.obj;
                    logger.debug("error " + message);
                    if (progdialog != null) {
                        progdialog.dismiss();
                    }
                    break;
                case MSG_SUCCESS:
                    // msg.obj is the path of a finished file. Only an existing file ending in
                    // ".apk" closes the option dialog and is handed to FileOpenUtils, which starts
                    // installation; anything else shows the failure toast.
                    if (msg.obj != null) {
                        String path = (String) msg.obj;
                        logger.debug("path=================== " + path);
                        File file = new File(path);
                        if (file != null && file.exists() && path.endsWith(".apk")) {
                            toast("下载成功");
                            if (optiondialog != null) {
                                optiondialog.dismiss();
                            }
                            // 触发安装动作
                            FileOpenUtils.openFile(CContainerActivity.this, file);
                        } else {
                            toast("下载失败");
                        }

                    } else {
                        toast("下载失败");
                    }
                    break;
                case MSG_CANCEL:
                    toast("下载取消");
                    if (progdialog != null) {
                        progdialog.dismiss();
                    }
                    break;

                case MSG_AD_OPEN:
                    // Looks for a cached row for the advert just received, matching its id and its
                    // photo file name, which sqlEscapeString quotes. The row must also be marked
                    // downloaded. Rows are ordered by id descending, so the newest match is used.
                    if (resourceItemInfo != null && resourceItemInfo.ad != null && resourceItemInfo.ad.framead != null) {
                        List<FrameAD> frameADs = mapp.DbLoad(FrameAD.class, "adid = " + resourceItemInfo.ad.framead.id + " and photofile = " + DatabaseUtils.sqlEscapeString(String.valueOf(resourceItemInfo.ad.framead.photofile)) + " and downed = 1", "id desc");
                        if (frameADs != null && frameADs.size() > 0) {
                            // The cached row is refreshed with the link targets and titles from
                            // the latest server response and saved again. This way a reused image
                            // still opens whatever the server now points it at.
                            FrameAD ad = frameADs.get(0);
                            if (resourceItemInfo != null) {
                                ad.setArestype(resourceItemInfo.restype);
                                ad.setAlinktype(resourceItemInfo.linktype);
                                ad.setAtitle(resourceItemInfo.title);
                                ad.setAresid(resourceItemInfo.resid);
                                if (resourceItemInfo.ad != null && resourceItemInfo.ad.reslink != null) {
                                    ad.setResid(resourceItemInfo.ad.reslink.resid);
                                    ad.setRestype(resourceItemInfo.ad.reslink.restype);
                                    ad.setLinktype(resourceItemInfo.ad.reslink.linktype);
                                    ad.setWeburl(StringUtils.NotEmpty(resourceItemInfo.ad.reslink.weburl) ? resourceItemInfo.ad.reslink.weburl : "");
                                    ad.setModuletype(resourceItemInfo.ad.reslink.moduletype);
                                }
                                if (resourceItemInfo.ad != null && resourceItemInfo.ad.framead != null) {
                                    ad.setAdid(resourceItemInfo.ad.framead.id);
                                    ad.setPhotofile(StringUtils.NotEmpty(resourceItemInfo.ad.framead.photofile) ? resourceItemInfo.ad.framead.photofile : "");
                                    ad.setLocalfile(ad.getLocalfile());
                                    ad.setTitle(StringUtils.NotEmpty(resourceItemInfo.ad.framead.title) ? resourceItemInfo.ad.framead.title : "");
                                    ad.setWidth(resourceItemInfo.ad.framead.width);
                                    ad.setHeight(resourceItemInfo.ad.framead.height);
                                    ad.setFilesize(resourceItemInfo.ad.framead.filesize);
                                }
                            }
                            ad.setDowned(ad.isDowned());
                            mapp.DbSave(ad);
                            String image = ad.getLocalfile();
                            // The row alone is not enough: if its local image has been removed,
                            // control falls through to MSG_AD_DOWN so the image is fetched again.
                            if (StringUtils.NotEmpty(image) && new File(image).exists()) {
                                // Opens the advert screen with the advert id and the local image
                                // path, using the advert enter and exit animations.
                                Intent intent = new Intent(_context_, CRealtimeADActivity.class);
                                // 跳转 传递广告页信息
                                intent.putExtra("id", ad.getAdid());
                                intent.putExtra("imageurl", image);
                                startActivity(intent);
                                overridePendingTransition(R.anim.ad_dialog_enter, R.anim.ad_dialog_exit);
                            } else {
                                // Both a missing local file and a missing row lead to a fresh
                                // download through MSG_AD_DOWN.
                                _handler_.obtainMessage(MSG_AD_DOWN).sendToTarget();
                            }
                        } else {
                            _handler_.obtainMessage(MSG_AD_DOWN).sendToTarget();
                        }
                    }
                    break;
                case MSG_AD_DOWN:
                    // Deletes every FrameAD row before downloading, so at most the newly
                    // downloaded advert is cached. When the download finishes, lstn_download_ad
                    // saves a row and sends MSG_AD_OPEN, which then finds it.
                    if (resourceItemInfo != null) {
                        mapp.DbDelete(FrameAD.class);
                        downloadFramAD(resourceItemInfo);
                    }
                default:
                    break;
            }
        }
    };

    /**
     * marginheight and navheight are read from dimension resources in rend() and set how far the
     * panel travels. visablestatus is true while the panel is up.
     */
    private float marginheight;
    private float navheight;
    private boolean visablestatus;
    private View vvStatusBackground;

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        /*透明状态栏*/
        StatusBarUtils.setRootViewFitsSystemWindows(this, false);
        /*刘海*/
        NotchTools.getFullScreenTools().fullScreenUseStatus(this);
        /*背景颜色*/
        vvStatusBackground = getView(R.id.vv_status_background);
        vvStatusBackground.setBackgroundResource(R.mipmap.public_bg);

        mapp.VarSave("_VAR_CATALOG_UI_CONTAINER_", "visiable", true);

        // All five fragments exist before any tab is selected, which the null checks in hide_all
        // rely on.
        frag_first = new FirstFragment();
        frag_second = new SecondFragment2();
        frag_third = new ThirdFragment();
        frag_forth_anon = new FourthAnonFragment();
        frag_forth_auth = new FourthAuthFragment();
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_container;
    }

    @Override
    public void find() {
        // + Tab键
        rg_tab_button_group = (CustomRadioGroup) getView(R.id.rg_tab_button_group);
        rb_tab_button_first = (RadioButton) getView(R.id.rb_tab_button_first);
        rb_tab_button_second = (RadioButton) getView(R.id.rb_tab_button_second);
        rb_tab_button_third = (RadioButton) getView(R.id.rb_tab_button_third);
        rb_tab_button_forth = (RadioButton) getView(R.id.rb_tab_button_forth);
        iv_tip_second = (ImageView) getView(R.id.iv_tip_second);
        iv_tip_third = (ImageView) getView(R.id.iv_tip_third);
        iv_tip_fourth = (ImageView) getView(R.id.iv_tip_fourth);

        // + Tab键弹出
        rl_tab_msk = (RelativeLayout) getView(R.id.rl_tab_msk);
        ll_tab_com = (LinearLayout) getView(R.id.ll_tab_com);
        bt_tab_add = (Button) getView(R.id.bt_tab_add);
        bt_tab_add_bg = (Button) getView(R.id.bt_tab_add_bg);

        ll_tab_bg = (LinearLayout) getView(R.id.ll_tab_bg);
        bt_send_em = (Button) getView(R.id.bt_send_em);
        bt_send_re = (Button) getView(R.id.bt_send_re);
    }

    @Override
    public void bind() {
        // + Tab键
        rg_tab_button_group.setOnCheckedChangeListener(onCheckedChangeListener);

        // + Tab键弹出
        rl_tab_msk.setOnClickListener(onClickListener);
        bt_tab_add.setOnClickListener(onClickListener);
        bt_send_em.setOnClickListener(onClickListener);
        bt_send_re.setOnClickListener(onClickListener);
    }

    @Override
    public void rend() {
        // Dimensions come back in pixels as floats and feed the translationY animations directly.
        marginheight = this.getResources().getDimension(R.dimen.tab_animation_ll_marginbottom);
        navheight = this.getResources().getDimension(R.dimen.tab_nav_bar_height);

        _handler_ = new ViewRenderFragmentActivity.SafeHandler(_container_, _handlerlistener_);

        // Selecting the starting tab fires onCheckedChangeListener, which adds and shows the first
        // fragment.
        post_intent(getIntent());
        postEvent(new UIHotDotEvent());
    }

    @Override
    public void post() {
        if (EasyPermissions.hasPermissions(this, main_perms)) {
            mapp.setStorageExist(StorageUtil.isExtExist());
            mapp.setStorageRoot(StorageUtil.getAvaRoot());

            mapp.init_crashhandler(this);
            mapp.init_ali_player();
        }

        if (checkMPermission(2, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            locationService = mapp.locationService;
            locationService.registerListener(bdLocationListener);
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
            // false skips the 30-minute check, so location starts immediately on first launch.
            postLocation(false);
        }

        if (checkMPermission(9, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // false skips the advert throttle here. If a start-up advert is shown, the realtime
            // advert waits until the advert screen returns through onActivityResult.
            proc_advert(false);
            if (!isShowStartAD) {
                getRealTimeAD();
            }
            execute_getver();
        }

        // Users whose role type is still 0 are asked to choose one. The role list is fetched
        // first, and the dialog opens only if the list comes back complete.
        if (mapp.getUser_2() != null) {
            if (mapp.getUser_2().getRoletype() == 0) {
                execute_getroleitem();
            }
        }

    }

    @Override
    protected void onStop() {
        // The listener is removed and location stopped whenever the activity leaves the screen. It
        // is registered again in post(), after a permission grant, or on return from background.
        if (locationService != null) {
            locationService.unregisterListener(bdLocationListener);
            locationService.stop();
        }
        super.onStop();
    }

    @Override
    public void _destroy() {
        super._destroy();
        destroy_getver();
        destroy_chgrole();
        destroy_getroleitem();
        destroy_getRealtimeAD();
        destroy_download_ad();
        destroy_postLocation();
    }

    @Override
    public void finish() {
        mapp.VarSave("_VAR_CATALOG_UI_CONTAINER_", "visiable", false);
        super.finish();
    }

    @Override
    public void cancel_loaddata() {
        destroy_getver();
        destroy_chgrole();
        destroy_getroleitem();
        destroy_getRealtimeAD();
        destroy_postLocation();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.info("onNewIntent");

        m_notiid = intent.getIntExtra("notiid", 0);
        if (m_notiid > 0) {
            logger.info("m_notiid=" + m_notiid);
            mapp.notifierCancel(m_notiid);

            mapp.DbSave(PushMsg.class, "readed = 1", "notiid = " + m_notiid);
            postEvent(new UIHotDotEvent(true));
        }

        post_intent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        logger.info("onResume");
        isShowStartAD = false;
        if (mapp.isLifeBack()) {
            proc_advert(true);
            if (!isShowStartAD) {
                getRealTimeAD();
            }
            if (locationService != null) {
                locationService.registerListener(bdLocationListener);
            }
            postLocation(true);
        }
    }


    private void postLocation(boolean checktime) {
        // With checktime false, location always starts. With it true, location starts only once 30
        // minutes have passed since the last successful upload. For example, a last upload 20
        // minutes ago gives 1,200,000 < 1,800,000, so nothing starts.
        long cfgstamp = mapp.SharePrefLoad("_SPREF_NAME_LOCATION_UPDATETIME_", 0l);
        long nowstamp = System.currentTimeMillis();
        logger.info("cfg=" + cfgstamp + ",now=" + nowstamp);
        if (!checktime || nowstamp - cfgstamp >= ADVERT_TIME_INTERVAL) {
            if (locationService != null) {
                locationService.start();
            }
        }
    }

    private void post_intent(Intent intent) {
        // Position 1, 2 or 3 checks the second, third or fourth tab. A missing extra (0) or any
        // other value checks the first. Checking a radio button fires the change listener, which
        // swaps the fragment.
        int position = intent.getIntExtra("position", 0);
        switch (position) {
            case 1:
                rb_tab_button_second.setChecked(true);
                break;
            case 2:
                rb_tab_button_third.setChecked(true);
                break;
            case 3:
                rb_tab_button_forth.setChecked(true);
                break;
            default:
                rb_tab_button_first.setChecked(true);
                break;
        }
    }

    private void slideInToTop() {
        // First jumps the panel below the screen with a zero-length animation so the slide starts
        // from hidden. Then over 250 ms it moves the panel up by marginheight + navheight, fades
        // in the panel, background and mask, and turns the "+" icon by 45 degrees.
        bt_tab_add.setBackgroundResource(R.mipmap.icon_tab_cancel_add);
        bt_tab_add_bg.setVisibility(View.GONE);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(ll_tab_com, "translationY", ll_tab_com.getHeight() + marginheight);
        translationY.setDuration(0);
        translationY.start();

        rl_tab_msk.setVisibility(View.VISIBLE);
        ll_tab_com.setVisibility(View.VISIBLE);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(
                ObjectAnimator.ofFloat(ll_tab_com, "translationY", -marginheight - navheight),
                ObjectAnimator.ofFloat(ll_tab_com, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(bt_tab_add, "rotation", 0f, 45f),
                ObjectAnimator.ofFloat(ll_tab_bg, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(rl_tab_msk, "alpha", 0f, 1f));
        animSet.setDuration(ANIMATION_DURATION);//设置动画时间
        animSet.setInterpolator(ANIMATION_INTERPOLATOR);//设置动画插入器
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {//动画结束的回调
                super.onAnimationEnd(animation);
                rl_tab_msk.setVisibility(View.VISIBLE);
            }
        });
        animSet.start();
    }

    private void slideInToBottom() {
        // Plays the opening animation in reverse. The mask is hidden only in onAnimationEnd, so it
        // stays visible while it fades out.
        bt_tab_add.setBackgroundResource(R.mipmap.icon_tab_add);
        bt_tab_add_bg.setVisibility(View.VISIBLE);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(
                ObjectAnimator.ofFloat(ll_tab_com, "translationY", ll_tab_com.getHeight() + marginheight),
                ObjectAnimator.ofFloat(ll_tab_com, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(bt_tab_add, "rotation", 45f, 0f),
                ObjectAnimator.ofFloat(ll_tab_bg, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(rl_tab_msk, "alpha", 1f, 0f));
        animSet.setDuration(ANIMATION_DURATION);//设置动画时间
        animSet.setInterpolator(ANIMATION_INTERPOLATOR);//设置动画插入器
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {//动画结束的回调
                super.onAnimationEnd(animation);
                rl_tab_msk.setVisibility(View.GONE);
            }
        });
        animSet.start();
    }


    private void proc_advert(boolean checktime) {
        // With checktime true, the start-up advert is shown only when 30 minutes have passed since
        // it was last shown. The timestamp is saved only when an advert with a photo file is
        // actually launched, so an empty configuration does not reset the interval.
        long cfgstamp = mapp.SharePrefLoad("_SPREF_NAME_ADVERT_UPDATETIME_", 0l);
        long nowstamp = System.currentTimeMillis();
        logger.info("cfg=" + cfgstamp + ",now=" + nowstamp);
        if (!checktime || nowstamp - cfgstamp >= ADVERT_TIME_INTERVAL) {
            StartAD ad = loadConfigPage();
            if (ad != null && !StringUtils.IsEmpty(ad.getPhotofile())) {
                isShowStartAD = true;
                mapp.SharePrefSave("_SPREF_NAME_ADVERT_UPDATETIME_", nowstamp);
                String filename = ad.getPhotofile();
                // The stored photo file value is passed as-is as the advert screen's file path.
                String filepath = filename;

                long aresid = ad.getAresid();
                int arestype = ad.getArestype();
                String atitle = ad.getAtitle();
                int alinktype = ad.getAlinktype();

                long adid = ad.getAdid();
                //广告标题
                String title = ad.getTitle();
                String weburl = ad.getWeburl();
                int linktype = ad.getLinktype();
                int restype = ad.getRestype();
                long resid = ad.getResid();
                int moduletype = ad.getModuletype();


                // Every advert and link field is passed as an extra, and the screen is started for
                // a result so that onActivityResult can fetch the realtime advert once it closes.
                Intent intent = new Intent(_container_, CAdvertisementActivity.class);
                intent.putExtra("aresid", aresid);
                intent.putExtra("arestype", arestype);
                intent.putExtra("atitle", atitle);
                intent.putExtra("alinktype", alinktype);

                intent.putExtra("adid", adid);
                intent.putExtra("filepath", filepath);
                intent.putExtra("title", title);
                intent.putExtra("weburl", weburl);
                intent.putExtra("linktype", linktype);
                intent.putExtra("restype", restype);
                intent.putExtra("resid", resid);
                intent.putExtra("moduletype", moduletype);
                startActivityForResult(intent, REQUEST_CODE_AD);
            }
        }
    }

    @Override
    public void on_net_connect(boolean mobile, boolean wifi) {
        if (wifi) {
            toast("切换到WIFI网络");
        } else if (mobile) {
            toast("切换到移动网络");
        }
    }

    @Override
    public void on_net_disconn() {
        toast("网络已经断开");
    }

    public void onEventMainThread(ContainerSelctorEvent event) {
        // Only category 1 is handled. The chosen sub-tab index is stored in mapp, the second
        // fragment is notified through CommunitySelectorEvent, and the second tab is checked,
        // which shows that fragment.
        if (event != null) {
            int category = event.getCategory();
            int itemcategory = event.getItemcategory();
            if (category == 1) {
                // 第二个fragement选中的tab 是哪个
                mapp.setSecondfragment_selectedindex(itemcategory);
                //第二个fragment列表选中的哪个tab
                postEvent(new CommunitySelectorEvent(itemcategory));
                // 第二个fragment 选中  手动选中第二个
                rb_tab_button_second.setChecked(true);
            }
        }
    }

    @Override
    public void onEventMainThread(UserLogonedEvent event) {
        logger.trace("user logon");
        User user = event.getData();
        if (user != null && user.getLoginType() != 3) {
            if (rg_tab_button_group.getCheckedRadioButtonId() == R.id.rb_tab_button_forth) {
                hideFragment(frag_forth_anon, true);
                if (!frag_forth_auth.isAdded()) {
                    addFragment(R.id.fl_container, frag_forth_auth, null, true);
                }
                showFragment(frag_forth_auth, true);
            }
        }
    }

    @Override
    public void onEventMainThread(UserLogoffedEvent event) {
        logger.trace("user logout");
        User user = event.getData();
        if (user != null && user.getLoginType() != 3) {
            if (rg_tab_button_group.getCheckedRadioButtonId() == R.id.rb_tab_button_forth) {
                hideFragment(frag_forth_auth, true);
                if (!frag_forth_anon.isAdded()) {
                    addFragment(R.id.fl_container, frag_forth_anon, null, true);
                }
                showFragment(frag_forth_anon, true);
            }
        }
    }

    private void hide_all() {
        // Hides every fragment that has been added. Hiding the third fragment also posts a
        // UIPostEvent addressed to ThirdFragment.
        if (frag_first != null && frag_first.isAdded())
            hideFragment(frag_first, true);
        if (frag_second != null && frag_second.isAdded())
            hideFragment(frag_second, true);
        if (frag_third != null && frag_third.isAdded()) {
            hideFragment(frag_third, true);
            postEvent(new UIPostEvent(ThirdFragment.class));
        }
        if (frag_forth_anon != null && frag_forth_anon.isAdded())
            hideFragment(frag_forth_anon, true);
        if (frag_forth_auth != null && frag_forth_auth.isAdded())
            hideFragment(frag_forth_auth, true);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        // Taps that PlayerTimeUtils treats as a fast double click are dropped. Both compose
        // buttons close the panel first. Without a common or third-party login they show the logon
        // screen instead of the editor.
        @Override
        public void onClick(View v) {
            if (PlayerTimeUtils.isFastDoubleClick(v)) {
                return;
            }
            switch (v.getId()) {
                case R.id.rl_tab_msk:
                    bt_tab_add.setBackgroundResource(R.mipmap.icon_tab_add);
                    slideInToBottom();
                    visablestatus = false;
                    break;
                case R.id.bt_send_re:
                    slideInToBottom();
                    visablestatus = false;
                    if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
                        UserLogonShow();
                    } else {
                        // Opens the editor in create mode with an empty list, an empty string and
                        // -1 for the remaining arguments.
                        ReelCreateOrEdit(true, -1, new ArrayList<>(), "", -1);
                    }
                    break;
                case R.id.bt_send_em:
                    slideInToBottom();
                    visablestatus = false;
                    if (!mapp.isCommonLogin() && !mapp.isThirdLogin()) {
                        UserLogonShow();
                    } else {
                        EmotionalCornerEditShow();
                    }
                    break;
                case R.id.bt_tab_add:
                    if (!visablestatus) {
                        slideInToTop();
                    } else {
                        slideInToBottom();
                    }
                    // The panel's state flips only after the matching animation has started, so
                    // the next tap plays the opposite one.
                    visablestatus = !visablestatus;
                    break;
                default:
                    break;
            }
        }
    };

    // + Tab键
    private CustomRadioGroup.OnCheckedChangeListener onCheckedChangeListener = new CustomRadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CustomRadioGroup bar, int btnID) {
            logger.info("onCheckedChanged");
            hide_all();
            if (btnID == R.id.rb_tab_button_first) {
                if (!frag_first.isAdded()) {
                    addFragment(R.id.fl_container, frag_first, null);
                }
                showFragment(frag_first, true);
            } else if (btnID == R.id.rb_tab_button_second) {
                if (!frag_second.isAdded()) {
                    addFragment(R.id.fl_container, frag_second, null, true);
                }
                showFragment(frag_second, true);
            } else if (btnID == R.id.rb_tab_button_third) {
                if (!frag_third.isAdded()) {
                    addFragment(R.id.fl_container, frag_third, null);
                }
                showFragment(frag_third, true);
            } else if (btnID == R.id.rb_tab_button_forth) {
                if (!mapp.isThirdLogin() && !mapp.isCommonLogin()) {
                    if (!frag_forth_anon.isAdded()) {
                        addFragment(R.id.fl_container, frag_forth_anon, null);
                    }
                    showFragment(frag_forth_anon, true);
                } else {
                    if (!frag_forth_auth.isAdded()) {
                        addFragment(R.id.fl_container, frag_forth_auth, null);
                    }
                    showFragment(frag_forth_auth, true);
                }
            }
        }
    };

    private int m_notiid = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (visablestatus) {
            slideInToBottom();
            visablestatus = false;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                execute_hide();
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        }
        return result;
    }

    /**
     * Progress dialog for the update download. It is replaced for each new download and closed by
     * both the handler and the DownloadUtil callbacks.
     */
    private CProgDialog progdialog;
    AsyncTask<Object, Void, AppVersionLatestResult> task_getversion;
    private Listener<AppVersionLatestResult> lstn_getversion = new Listener<AppVersionLatestResult>() {
        @Override
        public void preload(final Object... params) throws ZuvException {
        }

        @Override
        public AppVersionLatestResult loading() throws ZuvException {
            // Asks the server for the latest version, sending app type, current version code, OS
            // type and OS version. The TreeMap keeps the parameters sorted by key.
            String _url = mapp.getApisURL("/app/vers/latest");
            Map<String, Object> _params = new TreeMap<>();

            _params.put("apptype", mapp.PropertyLoad("router.apptype"));
            _params.put("appvercode", mapp.getAppVerCode());
            _params.put("ostype", mapp.PropertyLoad("router.ostype"));
            _params.put("osvercode", mapp.PropertyLoad("router.osvercode"));

            ProviderCaller<AppVersionLatestResult> caller = mapp.getCaller();
            return caller.get(_url, _params, AppVersionLatestResult.class);
        }

        @Override
        public void render(AppVersionLatestResult result) {
            // An update is offered only when the server's version code is higher than the
            // installed one and a download URL is present. The upgrade type is only logged. Any
            // dialogs already open are closed and cleared first.
            if (result != null && result.isSuccess()) {
                if (result.getData() != null) {
                    Version version = result.getData();
                    final String desc = version.getDescription();
                    final String newvername = version.getAppvername();
                    final int newvercode = version.getAppvercode();
                    final String appurl = version.getAppurl();
                    final String filemd5 = version.getFilemd5();

                    String policy = version.getUpgradetype();

                    logger.trace("code " + newvercode + " : " + appurl + "(" + policy + ")");
                    if (newvercode > mapp.getAppVerCode() && StringUtils.NotEmpty(appurl)) {
                        if (optiondialog != null) {
                            optiondialog.dismiss();
                            optiondialog = null;
                        }

                        if (progdialog != null) {
                            progdialog.dismiss();
                            progdialog = null;
                        }


                        StringBuilder sb = new StringBuilder();
                        sb.append("发现新版本 v").append(newvername);
                        sb.append("(build ").append(newvercode).append("), 是否更新\n");
                        sb.append(desc);

                        optiondialog = new COptionDialog(_container_);
                        optiondialog.setCMessage(sb.toString());

                        optiondialog.setCCanelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                optiondialog.dismiss();
                            }
                        });
                        optiondialog.setCSubmitListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The download goes into the update folder under external files,
                                // named with the version mode, the new version code and a
                                // timestamp to the second.
                                File dir_update_ok = Storage.ExternalStorage.getFilesDir(CContainerActivity.this, "/update");
                                FileIoUtil.makeFolder(dir_update_ok.getPath());
                                String fileName = "ysbd-" + mapp.getAppVerMode() + "-" + newvercode + "-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date()) + ".apk";
                                logger.info(fileName);
                                optiondialog.dismiss();
                                boolean hasdownload = false;
                                File file = new File(dir_update_ok.getPath(), fileName);
                                if (file.exists()) {
                                    String apk_md5 = CodecUtils.md5(file);
                                    // A file counts as already downloaded only if the server sent
                                    // an MD5 and it matches the file's MD5, ignoring case. In that
                                    // case MSG_SUCCESS hands the path to the installer without
                                    // downloading.
                                    hasdownload = StringUtils.NotEmpty(filemd5) && filemd5.equalsIgnoreCase(apk_md5);
                                }
                                if (hasdownload) {
                                    _handler_.obtainMessage(MSG_SUCCESS, file.getPath()).sendToTarget();
                                } else {
                                    progdialog = new CProgDialog(_container_);
                                    progdialog.setCMax(100);
                                    progdialog.setCMessage("完成0%");

                                    progdialog.show();

                                    // DownloadUtil reports progress as a 0–100 value that updates
                                    // the dialog directly, so the MSG_LENGTH and MSG_PROGRESS path
                                    // is not used here.
                                    DownloadUtil.get().download(appurl, dir_update_ok.getPath(), fileName, new DownloadUtil.OnDownloadListener() {
                                        @Override
                                        public void onDownloadSuccess(File file) {
                                            if (progdialog != null) {
                                                progdialog.dismiss();
                                            }
                                            if (file.exists()) {
                                                // The installer opens only when the MD5 matches, but
                                                // once the file exists the activity finishes in
                                                // either case.
                                                String apk_md5 = CodecUtils.md5(file);
                                                boolean result = StringUtils.NotEmpty(filemd5) && filemd5.equalsIgnoreCase(apk_md5);
                                                if (result) {
                                                    FileOpenUtils.openFile(CContainerActivity.this, file);
                                                }
                                                finish();
                                            }
                                        }

                                        @Override
                                        public void onDownloading(int progress) {
                                            if (progdialog != null) {
                                                progdialog.setCProgress(progress);
                                                progdialog.setCMessage("完成" + progress + "%");
                                            }
                                        }

                                        @Override
                                        public void onDownloadFailed(Exception e) {
                                            // Failure shows a toast and closes the dialog; the
                                            // partial file is left to DownloadUtil.
                                            toast("下载失败");
                                            if (progdialog != null) {
                                                progdialog.dismiss();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        optiondialog.show();
                    }
                }
            }
        }
    };

    protected void execute_getver() {
        // Each call creates a new task and replaces the field, so destroy_getver can cancel only
        // the most recent one.
        task_getversion = new ProviderConnector<AppVersionLatestResult>(_context_, lstn_getversion).execute();
    }

    protected void destroy_getver() {
        // cancel(true) allows the running request to be interrupted. The task is also logged as
        // still running or not.
        if (task_getversion != null) {
            logger.trace("runing : " + (task_getversion.getStatus() == AsyncTask.Status.RUNNING));
            task_getversion.cancel(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_AD) {
            isShowStartAD = false;
            getRealTimeAD();
        }
    }


    private StartAD loadConfigPage() {
        // Selects start-up adverts whose window covers the current time, newest id first. For
        // example, begintime 100, endtime 200 and now 150 matches, while now 250 does not. Only
        // the first row is returned, or null when none match.
        StartAD startAD = null;
        long timestamp = System.currentTimeMillis();
        StringBuilder builder = new StringBuilder();
        builder.append("begintime");
        builder.append("<=");
        builder.append(timestamp);
        builder.append(" and ");
        builder.append("endtime");
        builder.append(">=");
        builder.append(timestamp);

        List<StartAD> startADs = mapp.DbLoad(StartAD.class, builder.toString(), "id desc");
        Log.i("startadxx", "[startADs.size]" + startADs.size());
        if (startADs != null && startADs.size() > 0) {
            startAD = startADs.get(0);
        }
        return startAD;
    }

    private COptionDialog optiondialog;

    private CRoleSecDialog rolesecDialog;

    /**
     * Builds a dialog that cannot be cancelled from the list data. On submit, option 1 requires a
     * grade and option 2 requires working years, and the value that does not apply is set to 0.
     * For example, option 1 with work year 3 and grade 2 sends work year 0 and grade 2.
     */
    private void showRoleSecDialog(List<UserRoleValueData.RoleItem> roletype_items, List<UserRoleValueData.RoleData> workyear_items, List<UserRoleValueData.RoleData> edugrade_items) {
        rolesecDialog = new CRoleSecDialog(_container_);
        rolesecDialog.setCancelable(false);
        rolesecDialog.setSubmitListener(new CRoleSecDialog.SubmitListener() {
            @Override
            public void onSubmit(int roletypevalue, int roletypeoption, int workyearvalue, int edugradevalue) {
                if (roletypevalue == 0 || roletypeoption == 0) {
                    CContainerActivity.this.toast("请选择角色！");
                } else if (workyearvalue == 0 && roletypeoption == 2) {
                    CContainerActivity.this.toast("请选择工作年限！");
                } else if (edugradevalue == 0 && roletypeoption == 1) {
                    CContainerActivity.this.toast("请选择在读年级！");
                } else {
                    int workyear = roletypeoption == 1 ? 0 : workyearvalue;
                    int edugrade = roletypeoption == 2 ? 0 : edugradevalue;
                    CContainerActivity.this.execute_chgrole(roletypevalue, workyear, edugrade);
                    rolesecDialog.dismiss();
                }
            }
        });
        // Closing the dialog, by submitting or otherwise, cancels the list request and clears its
        // task.
        rolesecDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                destroy_getroleitem();
            }
        });
        rolesecDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                destroy_getroleitem();
            }
        });

        // Each entry is added with its position in the list as well as its server value and
        // display name. notify is called after the loop so the dialog refreshes once.
        int roletype_index = 0;
        rolesecDialog.clearRoleType();
        for (UserRoleValueData.RoleItem roletype : roletype_items) {
            rolesecDialog.addRoleType(roletype_index++, roletype.roletype, roletype.dispname, roletype.option);
        }
        rolesecDialog.notifyRoleType();

        if (CollectionUtils.NotEmpty(workyear_items)) {
            int workyear_index = 0;
            rolesecDialog.clearWorkyear();
            for (UserRoleValueData.RoleData workyear : workyear_items) {
                rolesecDialog.addWorkyear(workyear_index++, workyear.index, workyear.dispname);
            }
            rolesecDialog.notifyWorkyear();
        }

        if (CollectionUtils.NotEmpty(edugrade_items)) {
            int edugrade_index = 0;
            rolesecDialog.clearEdugrade();
            for (UserRoleValueData.RoleData edugrade : edugrade_items) {
                rolesecDialog.addEdugrade(edugrade_index++, edugrade.index, edugrade.dispname);
            }
            rolesecDialog.notifyEdugrade();
        }

        rolesecDialog.show();
    }

    AsyncTask<Object, Void, Result> task_chgrole;
    private Listener<Result> lstn_chgrole = new Listener<Result>() {
        // These fields keep the arguments from preload() for loading() and render() to use.
        int roletype;
        int workyear;
        int edugrade;

        @Override
        public void preload(final Object... params) throws ZuvException {
            // Refuses to run without a signed-in user or without exactly three arguments;
            // execute_chgrole passes them boxed as Integer.
            if (mapp.getUser_2() == null) {
                throw new ZuvException("用户尚未登录.", 20737);
            }
            if (params == null || params.length != 3) {
                throw new ZuvException("参数错误.", 16);
            }

            this.roletype = (Integer) params[0];
            this.workyear = (Integer) params[1];
            this.edugrade = (Integer) params[2];
        }

        @Override
        public Result loading() throws ZuvException {
            String _url = mapp.getAuthURL("/um/users/readpref");
            Map<String, Object> _params = new TreeMap<String, Object>();

            _params.put("roletype", roletype);
            // Zero means no choice, so working years and grade are left out of the JSON body when
            // they are not positive.
            if (workyear > 0) {
                _params.put("workyearsIndex", workyear);
            }
            if (edugrade > 0) {
                _params.put("gradeIndex", edugrade);
            }

            ProviderCaller<Result> caller = mapp.getCaller();
            return caller.post_json(_url, _params, Result.class);
        }

        @Override
        public void render(Result result) {
            // An invalid token posts UserLogoffedEvent. On success, only positive fields are
            // copied into the stored user, which is saved through mapp.setUser. Otherwise the
            // server's description is shown.
            loading_hide();
            if (result != null) {
                if (isTokenInvalid(result)) {
                    postEvent(new UserLogoffedEvent());
                } else {
                    if (result.isSuccess()) {
                        User user = mapp.getUser_2();
                        if (roletype > 0) {
                            user.setRoletype(roletype);
                        }
                        if (workyear > 0) {
                            user.setWorkyear(workyear);
                        }
                        if (edugrade > 0) {
                            user.setEdugrade(edugrade);
                        }
                        mapp.setUser(user);
                        toast("修改成功");
                    } else {
                        toast(result.getDescription());
                    }
                }
            }
        }
    };

    protected void execute_chgrole(int roletype, int workyear, int edugrade) {
        task_chgrole = new ProviderConnector<Result>(_context_, lstn_chgrole).execute(roletype, workyear, edugrade);
    }

    protected void destroy_chgrole() {
        if (task_chgrole != null) {
            task_chgrole.cancel(true);
        }
    }

    AsyncTask<Object, Void, UserRoleValueResult> task_getroleitem;
    /**
     * Fetches the role, working-year and grade choices with no parameters. The dialog opens only
     * when all three lists are non-empty; otherwise nothing more happens.
     */
    private Listener<UserRoleValueResult> lstn_getroleitem = new Listener<UserRoleValueResult>() {

        @Override
        public void preload(final Object... params) throws ZuvException {

        }

        @Override
        public UserRoleValueResult loading() throws ZuvException {
            String _url = mapp.getAuthURL("/um/users/readprefvaluelist");
            ProviderCaller<UserRoleValueResult> caller = mapp.getCaller();
            return caller.get(_url, null, UserRoleValueResult.class);
        }

        @Override
        public void render(UserRoleValueResult result) {
            loading_hide();
            if (result != null) {
                if (isTokenInvalid(result)) {
                    postEvent(new UserLogoffedEvent());
                } else {
                    if (!result.isSuccess()) {
                        message(result.getDescription());
                    } else {
                        if (result.getData() == null) {
                            toast("请求数据失败");
                        } else {
                            List<UserRoleValueData.RoleItem> roletype_items = ((UserRoleValueData) result.getData()).roleItems;
                            List<UserRoleValueData.RoleData> workyear_items = ((UserRoleValueData) result.getData()).workYearItems;
                            List<UserRoleValueData.RoleData> edugrade_items = ((UserRoleValueData) result.getData()).gradeItems;

                            if (!CollectionUtils.IsEmpty(roletype_items) && !CollectionUtils.IsEmpty(workyear_items) && !CollectionUtils.IsEmpty(edugrade_items)) {
                                showRoleSecDialog(roletype_items, workyear_items, edugrade_items);
                            }
                        }
                    }
                }
            }
        }
    };

    protected void execute_getroleitem() {
        task_getroleitem = new ProviderConnector<UserRoleValueResult>(_context_, lstn_getroleitem).execute();
    }

    protected void destroy_getroleitem() {
        if (task_getroleitem != null) {
            task_getroleitem.cancel(true);
            task_getroleitem = null;
        }
    }




    private void getRealTimeAD() {
        // The device code is kept in mapp. It is generated once when empty, and no request is made
        // if it is still empty.
        String mDeviceId = mapp.getDeviceCode();
        if (StringUtils.IsEmpty(mapp.getDeviceCode())) {
            mDeviceId = DeviceUtils.getResultDevCode(_context_);
            mapp.setDeviceCode(mDeviceId);
        }
        if (StringUtils.NotEmpty(mDeviceId)) {
            execute_getRealtimeAD(mDeviceId);
        }
    }

    /**
     * Shared between the realtime request, the handler and the download listener. preload clears
     * it, so after a failed request MSG_AD_OPEN and MSG_AD_DOWN find nothing to do.
     */
    private ResourceItemInfo resourceItemInfo = null;
    AsyncTask<Object, Void, ResItemListResult> task_getRealtimeAD;
    public Listener<ResItemListResult> lstn_getRealtimeAD = new Listener<ResItemListResult>() {

        private String _deviceId;

        @Override
        public void preload(final Object... params) throws ZuvException {
            // Requires exactly one argument, the device id passed by execute_getRealtimeAD.
            resourceItemInfo = null;
            if (params == null || params.length != 1) {
                throw new ZuvException("参数错误.", 16);
            }

            this._deviceId = (String) params[0];
        }

        @Override
        public ResItemListResult loading() throws ZuvException {
            // Requests frame adverts for this device. Only the first item returned is kept, and
            // MSG_AD_OPEN then looks for its cached copy.
            String _url = mapp.getAuthURL("/ad/frame");

            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("devid", _deviceId);
            ProviderCaller<ResItemListResult> caller = mapp.getCaller();

            return caller.get(_url, _params, ResItemListResult.class);
        }

        @Override
        public void render(ResItemListResult result) {
            if (result != null) {
                if (!result.isSuccess()) {
                    toast(result.getDescription());
                } else {
                    if (result.getData() == null) {
                        toast("请求数据失败");
                    } else {
                        ArrayList<ResourceItemInfo> items = ((ResourceItemListInfo) result.getData()).getItems();
                        if (items != null && items.size() > 0) {
                            resourceItemInfo = items.get(0);
                            _handler_.obtainMessage(MSG_AD_OPEN).sendToTarget();
                        }
                    }
                }
            }
        }
    };

    protected void execute_getRealtimeAD(String devid) {
        task_getRealtimeAD = new ProviderConnector<ResItemListResult>(_context_, lstn_getRealtimeAD).execute(devid);
    }

    protected void destroy_getRealtimeAD() {
        if (task_getRealtimeAD != null) {
            task_getRealtimeAD.cancel(true);
            task_getRealtimeAD = null;
        }
    }


    /**
     * Asks for a scaled image when the advert is larger than the display box and keeps its aspect
     * ratio. With a 600×800 box, a 1200×1200 advert has ratio 1.0, which is below 1.33, so it
     * becomes 600×600. A 500×1000 advert has ratio 2.0, so it becomes 400×800. A zero size, or an
     * advert that fits, uses the plain image URL.
     */
    private String getImage(String ad_imageurl, int ad_width, int ad_height) {
        String imageURL;
        int maxWidth = getResources().getDimensionPixelSize(R.dimen.realtime_ad_image_width);
        int maxHeight = getResources().getDimensionPixelSize(R.dimen.realtime_ad_image_height);
        if (ad_width != 0 && ad_height != 0 && (ad_width > maxWidth || ad_height > maxHeight)) {
            double max_ratio = (double) maxHeight / maxWidth;
            double img_ratio = (double) ad_height / ad_width;
            if (img_ratio >= max_ratio) {
                imageURL = mapp.getImageURL(ad_imageurl, 1, (int) (maxHeight / img_ratio), maxHeight);
            } else {
                imageURL = mapp.getImageURL(ad_imageurl, 1, (int) maxWidth, (int) (maxWidth * img_ratio));
            }
        } else {
            imageURL = mapp.getImageURL(ad_imageurl);
        }
        return imageURL;
    }

    /**
     * The local name is a timestamp followed by the photo file name, placed in cache/cfgpage under
     * external files, so each download gets a new path.
     */
    private void downloadFramAD(ResourceItemInfo resourceItemInfo) {
        if (resourceItemInfo != null && resourceItemInfo.ad != null && resourceItemInfo.ad.framead != null) {
            String filename = resourceItemInfo.ad.framead.photofile;
            String fileUrl = getImage(filename, resourceItemInfo.ad.framead.width, resourceItemInfo.ad.framead.height);
            File file = Storage.ExternalStorage.getFilesDir(CContainerActivity.this, "/cache/cfgpage");
            FileIoUtil.makeFolder(file.getPath());
            String localFilepath = file.getPath() + "/" + DateUtil.formateDate(new Date().getTime(), "yyyy_MM_dd_HH_mm_ss") + filename;
            execute_download_ad(resourceItemInfo.ad.framead.id, fileUrl, localFilepath);
        }
    }

    /**
     * adid must reach preload as a boxed Long because it is cast to long there.
     */
    public void execute_download_ad(long adid, String fileurl, String filepath) {
        task_download_ad = new ProviderConnector<ResultFile>(_context_, lstn_download_ad).execute(adid, fileurl, filepath);
    }

    AsyncTask<Object, Void, ResultFile> task_download_ad;
    /**
     * Downloads into path + ".tmp" and renames the file only when complete, so a partial image
     * never sits under the final name. preload deletes any earlier final or temporary file at that
     * path.
     */
    private ProviderListener<ResultFile> lstn_download_ad = new ProviderListener<ResultFile>() {
        private File _tmp_;
        private long _adid_;
        private String _path_;
        private String _url_;

        @Override
        public void prepare() {

        }

        @Override
        public void preload(final Object... params) {
            if (params == null || params.length != 3) {
                throw new ZuvException("参数错误.", 16);
            }

            this._adid_ = (long) params[0];
            this._url_ = (String) params[1];
            this._path_ = (String) params[2];

            this._tmp_ = new File(this._path_ + ".tmp");

            delete_oldFile();
        }

        @Override
        public ResultFile loading() {
            // mapp.getCaller(false) is used here, whereas the other requests use mapp.getCaller().
            ProviderCaller<ResultFile> caller = mapp.getCaller(false);
            return caller.download_get(_url_, null, _tmp_.getAbsolutePath(), new HttpFileListener() {
                private long length;

                @Override
                public void onLength(String title, long total) {
                    length = total;
                }

                @Override
                public void onProgess(String title, long progress) {
                    // The download counts as complete when the reported progress equals the total
                    // from onLength. The existing file is replaced by the temporary one, a FrameAD
                    // row marked downloaded is saved with the final path, and MSG_AD_OPEN opens it
                    // from the cache.
                    if (length == progress) {
                        logger.info("download_ad success");
                        File localFile = new File(_path_);
                        if (localFile != null && localFile.exists()) {
                            localFile.delete();
                        }
                        if (_tmp_ != null && _tmp_.exists()) {
                            _tmp_.renameTo(localFile);

                            FrameAD framead = new FrameAD();
                            // The row is stored only if resourceItemInfo is still set and the
                            // rename produced the file.
                            if (resourceItemInfo != null && localFile.exists()) {
                                framead.setArestype(resourceItemInfo.restype);
                                framead.setAlinktype(resourceItemInfo.linktype);
                                framead.setAtitle(resourceItemInfo.title);
                                framead.setAresid(resourceItemInfo.resid);
                                if (resourceItemInfo.ad != null && resourceItemInfo.ad.reslink != null) {
                                    framead.setResid(resourceItemInfo.ad.reslink.resid);
                                    framead.setRestype(resourceItemInfo.ad.reslink.restype);
                                    framead.setLinktype(resourceItemInfo.ad.reslink.linktype);
                                    framead.setWeburl(StringUtils.NotEmpty(resourceItemInfo.ad.reslink.weburl) ? resourceItemInfo.ad.reslink.weburl : "");
                                    framead.setModuletype(resourceItemInfo.ad.reslink.moduletype);
                                }
                                if (resourceItemInfo.ad != null && resourceItemInfo.ad.framead != null) {
                                    framead.setAdid(resourceItemInfo.ad.framead.id);
                                    framead.setPhotofile(StringUtils.NotEmpty(resourceItemInfo.ad.framead.photofile) ? resourceItemInfo.ad.framead.photofile : "");
                                    framead.setLocalfile(_path_);
                                    framead.setTitle(StringUtils.NotEmpty(resourceItemInfo.ad.framead.title) ? resourceItemInfo.ad.framead.title : "");
                                    framead.setWidth(resourceItemInfo.ad.framead.width);
                                    framead.setHeight(resourceItemInfo.ad.framead.height);
                                    framead.setFilesize(resourceItemInfo.ad.framead.filesize);
                                }
                                framead.setDowned(true);
                                mapp.DbSave(framead);
                                _handler_.obtainMessage(MSG_AD_OPEN).sendToTarget();
                            }
                        }
                    }
                }

                @Override
                public void onError(String title, Throwable e) {
                    // On a transfer error only the temporary file is removed; the final path was
                    // already cleared in preload.
                    if (_tmp_ != null && _tmp_.exists()) {
                        _tmp_.delete();
                    }
                    logger.error("download_ad error", e);
                }
            });
        }

        @Override
        public void render(ResultFile result) {
            // Storing and opening happen in onProgess, so render only logs a 200 status.
            if (result != null && result.status() == 200) {
                Log.i("ABC", "DOWNLOAD OVER");
            }
        }

        @Override
        public void cancel(ResultFile result) {
            delete_oldFile();
        }

        @Override
        public void error(int status, String message) {
            delete_oldFile();
        }

        private void delete_oldFile() {
            File file = new File(_path_);
            if (file != null && file.exists()) {
                file.delete();
            }
            if (_tmp_ != null && _tmp_.exists()) {
                _tmp_.delete();
            }
        }
    };

    public void destroy_download_ad() {
        if (task_download_ad != null) {
            task_download_ad.cancel(true);
        }
    }


    AsyncTask<Object, Void, Result> task_postLocation;
    /**
     * Uploads one location fix as strings and refuses without a signed-in user. Only a successful
     * reply with a valid token saves the timestamp that both the fix listener and postLocation use
     * for the 30-minute throttle.
     */
    public Listener<Result> lstn_postLocation = new Listener<Result>() {
        String _longitude;
        String _latitude;
        String _altitude;

        @Override
        public void preload(final Object... params) throws ZuvException {
            if (mapp.getUser_2() == null) {
                throw new ZuvException("用户尚未登录.", 20737);
            }
            if (params == null || params.length != 3) {
                throw new ZuvException("参数错误.", 16);
            }

            this._longitude = (String) params[0];
            this._latitude = (String) params[1];
            this._altitude = (String) params[2];
        }

        @Override
        public Result loading() throws ZuvException {
            String _url = mapp.getAuthURL("/opdata/gpsinfo");
            Map<String, Object> _params = new TreeMap<String, Object>();

            _params.put("longitude", _longitude);
            _params.put("latitude", _latitude);
            _params.put("altitude", _altitude);

            ProviderCaller<Result> caller = mapp.getCaller();
            return caller.post_json(_url, _params, Result.class);
        }

        @Override
        public void render(Result result) {
            if (result != null) {
                if (!isTokenInvalid(result)) {
                    if (result.isSuccess()) {
                        mapp.SharePrefSave("_SPREF_NAME_LOCATION_UPDATETIME_", System.currentTimeMillis());
                    }
                }
            }
        }
    };

    protected void execute_postLocation(String longitude, String latitude, String altitude) {
        task_postLocation = new ProviderConnector<Result>(_context_, lstn_postLocation).execute(longitude, latitude, altitude);
    }

    protected void destroy_postLocation() {
        if (task_postLocation != null) {
            task_postLocation.cancel(true);
            task_postLocation = null;
        }
    }


    /**
     * Shows the animated score toast only for a positive score, passing 2000 as its duration
     * argument.
     */
    public void onEventMainThread(ShareScoreEvent event) {
        if (event != null) {
            if (event.getScore() > 0) {
                ScoreAnimationToast.makeText(_context_, event.getScore(), 2000).show();
            }
        }
    }

    /**
     * Codes 2 and 9 match the checkMPermission calls in post(). Each case checks the permission
     * again and then repeats the setup post() skipped: code 2 for location, code 9 for the advert
     * and update checks.
     */
    public void onEventMainThread(PermissionGrantedEvent event) {
        if (event != null) {
            int requestCode = event.getRequestCode();
            if (requestCode == 2 || requestCode == 9) {
                switch (requestCode) {
                    case 2: {
                        // 注册监听
                        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            locationService = mapp.locationService;
                            locationService.registerListener(bdLocationListener);
                            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
                            postLocation(false);
                        }
                        break;
                    }

                    case 9: {
                        //检测更新 启动广告页更新
                        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            proc_advert(false);
                            if (!isShowStartAD) {
                                getRealTimeAD();
                            }
                            execute_getver();
                        }
                    }
                    default: break;
                }
            }
        }
    }
}
