/*
 * Serves as the launch screen: it turns the launching intent's scheme and data into launch fields,
 * then either opens the privacy guide or container right away, or waits 1.5 s and jumps to a
 * target screen. prev parses the scheme into the _launch_ fields, and post starts MainerService
 * and sends its message broadcast. onResume checks the permissions; when all are granted,
 * start_page sets up app-wide state, starts the AB-test request and posts the delayed jump on the
 * logo view. The AB-test result may change secposition, which the jump reads, and _destroy and
 * cancel_loaddata cancel the pending request (_destroy also drops the pending jump).
 */
package com.valvifen.android.resource.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import cc.zuv.ZuvException;
import cc.zuv.android.fileio.StorageUtil;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;

import com.android.ysbd.common.notch.NotchTools;
import com.android.ysbd.common.utils.StatusBarUtils;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.service.MainerService;
import com.valvifen.android.resource.ui.MainerIntentCaller;
import com.valvifen.android.resource.ui.result.UserAbtestInfoResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pub.devrel.easypermissions.EasyPermissions;

public class CMainerActivity extends CBaseCommonActivity  {

    private static final Logger logger = LoggerFactory.getLogger(CMainerActivity.class);
    /**
     * Checked together in onResume; start_page runs only when every entry is granted, otherwise
     * the activity moves on without the delayed jump.
     */
    private String[] main_perms = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    private ImageView iv_brand_logo;
    private String _launch_domain;
    private String _launch_action;
    private String _launch_verc;
    private String _launch_sign;
    private String _launch_para1;
    private String _launch_para2;
    private String _launch_para3;
    private String _launch_para4;
    private String _launch_para5;
    /**
     * Page index handed to the container intent; 0 unless the AB-test render maps firstpage 1 to 0
     * or 2 to 1, and any other firstpage leaves it unchanged.
     */
    private int secposition = 0;
    /**
     * Kept so _destroy can remove the pending jump from the logo view's message queue.
     */
    private Runnable runnable_jump;

    @Override public void prev(Bundle savedInstanceState){
        setNeedPublicColor(false);
        super.prev(savedInstanceState);
        logger.trace("prev");
        StatusBarUtils.setRootViewFitsSystemWindows(this, false);
        NotchTools.getFullScreenTools().fullScreenUseStatus(this);
        getView(R.id.vv_status_background).setBackgroundResource(R.color.white);

        // These fields are read only after super.prev has run. For a file launch, the whole data
        // string becomes para1 of a viewer launch with fixed domain, verc and sign, and para2 is
        // "0".
        if("file".equalsIgnoreCase(_scheme_)){
            logger.info("本地文件" + _datastr_);
            _launch_domain = "ysbd";
            _launch_action = "viewer";
            _launch_verc   = "10";
            _launch_sign   = "xbd__edu";
            _launch_para1  = _datastr_;
            _launch_para2  = String.valueOf(0);
        }else if("xbdedu".equalsIgnoreCase(_scheme_)){
            logger.info("自定义协议" + _datastr_);
            if(null != _datauri_){
                String qstr =  _datauri_.getQuery();
                logger.info("query string : " + qstr);
                _launch_domain = _datauri_.getHost();
                _launch_action = _datauri_.getPath();
                // getPath keeps the leading slash, and without stripping it the action would be
                // "/viewer" and miss the switch cases in start_page.
                if(_launch_action.startsWith("/")){
                    _launch_action = _launch_action.substring(1);
                }
                _launch_verc   = _datauri_.getQueryParameter("verc");
                _launch_sign   = _datauri_.getQueryParameter("sign");
                _launch_para1  = _datauri_.getQueryParameter("para1");
                _launch_para2  = _datauri_.getQueryParameter("para2");
                _launch_para3  = _datauri_.getQueryParameter("para3");
                _launch_para4  = _datauri_.getQueryParameter("para4");
                _launch_para5  = _datauri_.getQueryParameter("para5");
                logger.info("params : "+_launch_para1+","+_launch_para2+","+_launch_para3+","+_launch_para4+","+_launch_para5);
            }
        }else{
            // Any other scheme, including a plain launch, takes action "none", which reaches the
            // default branch of the jump.
            logger.info("正常启动" + _datastr_);
            _launch_domain = "ysbd";
            _launch_action = "none";
        }
    }

    /**
     * 设置Activity的Layout布局文件
     *
     * @return layoutId
     */
    @Override protected int layoutResourceId() {
        return R.layout.activity_mainer;
    }

    @Override public void find() {
        iv_brand_logo = (ImageView)getView(R.id.iv_brand_logo);
    }

    @Override public void bind() {
    }

    @Override public void rend() {
    }

    @Override public void post() {
        Intent intent_service = new Intent("cc.zuv.android.action.demonservice.message", null, _context_, MainerService.class);
        // From API 26 on, a service started from the app must use startForegroundService, so the
        // start call is chosen by SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent_service);
        } else {
            startService(intent_service);
        }
        sendBroadcast(new Intent("cc.zuv.android.action.demonservice.message"));
    }

    @Override public void onResume() {
        super.onResume();

        if(EasyPermissions.hasPermissions(this,main_perms)){
            start_page();
        }else{
            // This path starts the next screen at once and does not finish, so onResume runs again
            // when the user comes back here.
            boolean agreen = mapp.isAgreenPrivacy();
            Intent intent = !agreen ? new Intent(this, CGuidePrivacyActivity.class) :
                    MainerIntentCaller.getContainerIntent(_context_, secposition);
            startActivity(intent);
        }
    }

    private void start_page(){
        mapp.setStorageExist(StorageUtil.isExtExist());
        mapp.setStorageRoot(StorageUtil.getAvaRoot());
        mapp.init_crashhandler(this);
        mapp.init_ali_player();
        sendBroadcast(new Intent("EVENT_APP_LAUNCH"));

        // Started before the 1500 ms delay so its render can update secposition first; if it
        // returns later, the jump uses the current value, 0 by default.
        execute_getabinfo();

        Runnable runnable = new Runnable (){
            @Override public void run() {
                Intent intent = null;
                // "launch", "native", "none" and any unknown action share the default branch,
                // which picks the privacy guide or the container by the privacy flag.
                switch(_launch_action){
                    case "viewer":
                        logger.info("Viewer : ");
                        intent = MainerIntentCaller.getViewerIntent(_launch_domain,_launch_action,_launch_verc,_launch_sign,_launch_para1,_launch_para2,_launch_para3,_launch_para4,_launch_para5,-1,-1,12);
                        break;
                    case "share":
                        logger.info("Share : ");
                        intent = MainerIntentCaller.getShareIntent();
                        break;
                    case "launch":
                    case "native":
                    case "none":
                    default:
                        boolean agreen = mapp.isAgreenPrivacy();
                        if(!agreen){
                            intent = new Intent(CMainerActivity.this, CGuidePrivacyActivity.class);
                        }else{
                            intent = MainerIntentCaller.getContainerIntent(_context_, secposition);
                        }
                        break;
                }
                // finish runs even when no intent was built, so the launch screen never stays open
                // after the jump.
                if(null != intent) startActivity(intent);
                finish();
            }
        };
        // The delay is posted on the logo view; _destroy removes it.
        runnable_jump = runnable;
        iv_brand_logo.postDelayed(runnable, 1500);
    }

    @Override public void _destroy() {
        super._destroy();
        // Without this removal the delayed jump could start an activity after this one is
        // destroyed.
        if (null != runnable_jump) iv_brand_logo.removeCallbacks(runnable_jump);
        destroy_getabinfo();
    }

    @Override
    public void cancel_loaddata() {
        destroy_getabinfo();
    }


    /* AB测试信息 */
    AsyncTask<Object, Void, UserAbtestInfoResult> task_getabinfo;

    private Listener<UserAbtestInfoResult> lstn_getabinfo = new Listener<UserAbtestInfoResult>() {
        @Override
        public void preload(Object... params) throws ZuvException {
        }

        @Override
        public UserAbtestInfoResult loading() throws ZuvException {
            UserAbtestInfoResult result = null;
            long userid = mapp.getUserId_2();
            // A user id of 0 or less skips the request and returns null, which render ignores.
            if(userid > 0) {
                String _url = mapp.getApisURL("/um/users/" + userid + "/abtestinfo");
                ProviderCaller<UserAbtestInfoResult> caller = mapp.getCaller();
                result = caller.get(_url, null, UserAbtestInfoResult.class);
            }
            return result;
        }

        @Override
        public void render(UserAbtestInfoResult result) {
            // Null, failed or data-less results leave secposition unchanged.
            if (null == result || !result.isSuccess() || null == result.getData()) return;
            int firstpage = result.getData().firstpage;
            logger.trace("firstpage : " + firstpage);
            switch (firstpage){
                case 1: secposition = 0;break;
                case 2: secposition = 1;break;
            }
        }
    };


    protected void execute_getabinfo() {
        task_getabinfo = new ProviderConnector<UserAbtestInfoResult>(
                _context_, lstn_getabinfo).execute();
    }

    protected void destroy_getabinfo() {
        if (null != task_getabinfo) {
            logger.trace("runing : " + (task_getabinfo.getStatus() == AsyncTask.Status.RUNNING));
            task_getabinfo.cancel(true);
        }
    }
}
