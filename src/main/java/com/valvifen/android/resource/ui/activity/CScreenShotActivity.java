/*
 * Shows the page named by the "url" intent extra in a WebView and lets the user capture and share
 * it. The WebView client sends every link back to that same URL, so the view stays on one page.
 * The title bar's right button draws the ScrollView into a bitmap and saves it as a timestamped
 * JPEG. That file then goes to shareImage, which sends it with ACTION_SEND to one hard-coded
 * package.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.ScreenShotUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CScreenShotActivity extends CBaseCommonActivity {

    private static final Logger logger = LoggerFactory.getLogger(CScreenShotActivity.class);
    private WebView wv_screen;
    private ScrollView sc_screen;
    private TitleBar tb_screen;

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_screenshot;
    }

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
    }

    @Override
    public void find() {
        tb_screen = (TitleBar) getView(R.id.title_bar);
        wv_screen = (WebView) getView(R.id.wv_screen);
        sc_screen = (ScrollView) getView(R.id.sc_screen);
    }

    @Override
    public void bind() {
        tb_screen.setTitleText("截屏");
        tb_screen.setBtnRight("go");
        tb_screen.setBtnRightOnclickListener(onClickListener);
    }

    @Override
    public void rend() {
        WebSettings webSettings = wv_screen.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString("TheStore-Android");
        // JavaScript and zoom are on, a custom user-agent string is sent, and the cache is
        // bypassed, so each load fetches the page again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        final String murl = getIntent().getStringExtra("url");

        wv_screen.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                wv_screen.loadUrl(murl);
                return true;
            }
        });
        wv_screen.loadUrl(murl);
    }

    @Override
    public void post() {

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toast("ok");
            // The toast appears before the capture. If no bitmap comes back, nothing is saved or
            // shared.
            Bitmap bmp = ScreenShotUtil.getBitmapByView(sc_screen);
            if (bmp != null) {
                // The name is "YSBD_" plus a yyyyMMdd_HHmmss timestamp plus ".jpg". Because the
                // timestamp has one-second resolution, two captures in the same second get the
                // same path.
                String saveImgPath = mapp.getStoragePath(CScreenShotActivity.this, "/DCIM") + "/YSBD_"
                        + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
                ScreenShotUtil.saveCroppedImage(_context_, bmp, saveImgPath);
                logger.info("[保存路径]" + saveImgPath);
                shareImage(saveImgPath);
            }
        }
    };


    /**
     * 分享图片
     */
    public void shareImage(String filepath) {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filepath)));
            shareIntent.setType("image/*");
            PackageManager packageManager = _context_.getPackageManager();
            // Lists every activity that accepts an image send. The loop takes the first one whose
            // package name matches the hard-coded string and ignores all others.
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(shareIntent,
                    PackageManager.GET_INTENT_FILTERS);
            ComponentName componentName = null;
            for (int i = 0; i < resolveInfoList.size(); i++) {
                if (TextUtils.equals(resolveInfoList.get(i).activityInfo.packageName, "com.tencent.mm")) {
                    componentName = new ComponentName(resolveInfoList.get(i).activityInfo.packageName,
                            resolveInfoList.get(i).activityInfo.name);
                    break;
                }
            }
            if (componentName != null) {
                // The matched activity is started directly through its component, in a new task.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shareIntent.setComponent(componentName);
                _context_.startActivity(shareIntent);
            } else {
                // With no matching handler installed, a toast is shown and nothing is sent.
                toast("请先安装微信");
            }
        } catch (Exception e) {
            // Any exception in the lookup or launch is logged and reported to the user with a
            // toast.
            logger.info("[图片分享失败]" + e.getMessage());
            toast("分享图片到微信失败");
        }

    }

}
