/*
 * Shows a dialog-styled activity holding one ad image, read from a local file whose path and ad id
 * arrive as the intent extras "imageurl" and "id". Tapping the image loads the matching downloaded
 * FrameAD row from the app database, converts it into a ResourceItemInfo for adClick, and reports
 * event 1; the cancel button reports event 2 instead. Each report goes from adOperation through
 * execute_postADOperation to a ProviderConnector task driven by lstn_postADOperation, and that
 * listener's render closes the activity. The running task is kept in task_postADOperation so that
 * _destroy and cancel_loaddata can cancel it.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.AdCloseEvent;
import com.valvifen.android.resource.persist.FrameAD;
import com.valvifen.android.resource.persist.ResourceItemInfo;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.utility.DeviceUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CRealtimeADActivity extends CBaseCommonActivity {

    private static final Logger logger = LoggerFactory.getLogger(CRealtimeADActivity.class);
    private ImageView iv_realtime_advert;
    private ImageView iv_realtime_cancel;
    private long ad_id;
    private String ad_imageurl;

    @Override
    public void prev(Bundle savedInstanceState) {
        setDialogStyle(true);
        super.prev(savedInstanceState);
        Intent intent = getIntent();
        if (null != intent) {
            // ad_id stays 0 when the extra is missing, and the click handler then looks for rows
            // with adid 0.
            ad_id = intent.getLongExtra("id", 0);
            ad_imageurl = intent.getStringExtra("imageurl");
        }
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_realtime_ad;
    }

    @Override
    public void find() {
        iv_realtime_advert = (ImageView) getView(R.id.iv_realtime_advert);
        iv_realtime_cancel = (ImageView) getView(R.id.iv_realtime_cancel);
    }

    @Override
    public void bind() {
        iv_realtime_advert.setOnClickListener(onClickListener);
        iv_realtime_cancel.setOnClickListener(onClickListener);
    }

    @Override
    public void rend() {
        // When the path is empty, the file is missing or decoding fails, the image view keeps
        // whatever the layout gives it. An IOException is only logged.
        if (StringUtils.NotEmpty(ad_imageurl)) {
            File file = new File(ad_imageurl);
            if (file.exists()) {//若该文件存在
                Bitmap bm = null;
                try {
                    Uri uripathfile = Uri.fromFile(file);
                    bm = MediaStore.Images.Media.getBitmap(_context_.getContentResolver(), uripathfile);
                    iv_realtime_advert.setImageBitmap(bm);
                } catch (IOException e) {
                    logger.error(e.getMessage());
                }
            }
        }
    }

    @Override
    public void post() {
    }

    @Override
    public void _destroy() {
        super._destroy();
        destroy_postADOperation();
    }

    @Override
    public void cancel_loaddata() {
        super.cancel_loaddata();
        destroy_postADOperation();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_realtime_cancel:
                    // The activity does not finish here: it closes in the listener's render once
                    // the report completes, so nothing closes it if adOperation finds no device
                    // code.
                    adOperation(2);
                    CRealtimeADActivity.this.overridePendingTransition(R.anim.ad_dialog_enter, R.anim.ad_dialog_exit);
                    break;
                case R.id.iv_realtime_advert:
                    // The filter is built by concatenation, so ad_id 42 gives "adid = 42 and
                    // downed = 1". Ordering by id descending makes element 0 the newest matching
                    // row. With no row, the tap does nothing.
                    List<FrameAD> ads = mapp.DbLoad(FrameAD.class, "adid = " + ad_id + " and downed = 1", "id desc");
                    if (null != ads && ads.size() > 0) {
                        FrameAD ad = ads.get(0);
                        ResourceItemInfo.ResSpecFrameAdInfo framead = new ResourceItemInfo.ResSpecFrameAdInfo();
                        framead.id = ad.getAdid();
                        framead.photofile = ad.getPhotofile();
                        framead.title = ad.getTitle();
                        framead.width = ad.getWidth();
                        framead.height = ad.getHeight();
                        framead.filesize = ad.getFilesize();

                        ResourceItemInfo.ResSpecAdInfo ef_ad = new ResourceItemInfo.ResSpecAdInfo();
                        // reslink stays null only when all five link fields are zero or empty. If
                        // any single field is set, for example just a weburl, all five are copied
                        // as they are.
                        if (0 == ad.getResid()
                                && StringUtils.IsEmpty(ad.getWeburl())
                                && ad.getLinktype() == 0
                                && ad.getModuletype() == 0
                                && ad.getRestype() == 0) {
                            ef_ad.reslink = null;
                        } else {
                            ResourceItemInfo.ResLinkInfo reslink = new ResourceItemInfo.ResLinkInfo();
                            reslink.resid = ad.getResid();
                            reslink.weburl = ad.getWeburl();
                            reslink.linktype = ad.getLinktype();
                            reslink.moduletype = ad.getModuletype();
                            reslink.restype = ad.getRestype();
                            ef_ad.reslink = reslink;
                        }
                        ef_ad.framead = framead;

                        ResourceItemInfo resourceItemInfo = new ResourceItemInfo();
                        resourceItemInfo.ad = ef_ad;
                        // The top-level fields are read from the a-prefixed getters, which are
                        // separate columns from the ones copied into reslink above.
                        resourceItemInfo.restype = ad.getArestype();
                        resourceItemInfo.linktype = ad.getAlinktype();
                        resourceItemInfo.resid = ad.getAresid();
                        resourceItemInfo.title = ad.getAtitle();

                        // adClick runs before the event is reported, and the report's completion
                        // then finishes this activity.
                        adClick(resourceItemInfo);
                        adOperation(1);
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning without calling the superclass means back is not handled, so it does not
            // close the dialog. The buttons, the report's completion and AdCloseEvent remain the
            // ways out.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The device code is cached in mapp. If it is empty it is computed once by DeviceUtils and
     * stored, and if it is still empty no event is posted. The ad type sent is always 1.
     */
    private void adOperation(int opid) {
        String adid_code = mapp.getDeviceCode();
        if (StringUtils.IsEmpty(mapp.getDeviceCode())) {
            adid_code = DeviceUtils.getResultDevCode(_context_);
            mapp.setDeviceCode(adid_code);
        }
        if (StringUtils.NotEmpty(adid_code)) {
            execute_postADOperation(ad_id, adid_code, opid, 1);
        }
    }

    // ============================================================ AD EVENT ==
    AsyncTask<Object, Void, Result> task_postADOperation;
    /**
     * Keeps the arguments between preload and loading, so the four params must arrive in the order
     * adId, deviceId, operation, adtype, as execute_postADOperation passes them.
     */
    private Listener<Result> lstn_postADOperation = new Listener<Result>() {
        private long _adId;
        private String _deviceId;
        private int _operation;
        private int _adtype;

        @Override
        public void preload(Object... params) throws ZuvException {
            // A null user rejects the report before any parameter is read.
            if (null == CRealtimeADActivity.this.mapp.getUser_2()) {
                throw new ZuvException("用户尚未登录.", 0x5101);
            }
            if (null == params || params.length != 4) {
                throw new ZuvException("参数错误.", 0x0010);
            }
            // The casts unbox the Long and Integer values that autoboxing produced from the
            // execute call's long and int arguments.
            this._adId = (long) params[0];
            this._deviceId = (String) params[1];
            this._operation = (int) params[2];
            this._adtype = (int) params[3];
        }

        @Override
        public Result loading() throws ZuvException {
            String _url = CRealtimeADActivity.this.mapp.getAuthURL("/ad/event");
            // A TreeMap iterates its keys in sorted order, so the body fields come out as adid,
            // adtype, devid, event.
            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("adid", _adId);
            _params.put("devid", _deviceId);
            _params.put("event", _operation);
            _params.put("adtype", _adtype);
            ProviderCaller<Result> caller = CRealtimeADActivity.this.mapp.getCaller();
            return caller.post_json(_url, _params, Result.class);
        }

        @Override
        public void render(Result result) {
            // finish runs before the result is checked, so the dialog closes on a null,
            // token-invalid or failed result as well. Only a result that reports no success shows
            // its description as a toast.
            CRealtimeADActivity.this.finish();
            if (null == result) {
                return;
            }
            if (this.isTokenInvalid(result)) {
                return;
            }
            if (!result.isSuccess()) {
                CRealtimeADActivity.this.toast(result.getDescription());
                return;
            }
        }
    };

    protected void execute_postADOperation(long adId, String deviceId, int operation, int adtype) {
        // Each call replaces the stored task reference, so only the latest task can be cancelled
        // by destroy_postADOperation.
        this.task_postADOperation = new ProviderConnector<Result>(_context_, lstn_postADOperation).execute(
                adId,
                deviceId,
                operation,
                adtype);
    }

    protected void destroy_postADOperation() {
        if (null != this.task_postADOperation) {
            // cancel(true) allows the worker thread to be interrupted. Nulling the field keeps a
            // second cancel from touching a finished task.
            this.task_postADOperation.cancel(true);
            this.task_postADOperation = null;
        }
    }

    // ============================================================== EVENT ==
    public void onEventMainThread(AdCloseEvent event) {
        logger.info("onEventMainThread AdCloseEvent");
        // Closes with the same transition as the cancel button.
        finish();
        CRealtimeADActivity.this.overridePendingTransition(R.anim.ad_dialog_enter, R.anim.ad_dialog_exit);
    }
}
