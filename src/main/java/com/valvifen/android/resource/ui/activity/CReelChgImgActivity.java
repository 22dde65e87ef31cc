/*
 * Shows a bottom-anchored dialog with four choices: take a photo, pick images, pick videos, or
 * cancel. Each of the first three starts another activity for a result, and onActivityResult wraps
 * what comes back into an Intent for this activity's own caller with result code 1 for images, 2
 * for videos or 3 for a photo. The camera target file is kept in cameraSavePath and survives
 * recreation through onSaveInstanceState and prev. The caller passes "current_img_count", which
 * caps how many items the choosers may return, and "class_from", which is used for the photo
 * result.
 */
package com.valvifen.android.resource.ui.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cc.zuv.android.fileio.FileIoUtil;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;

import java.io.File;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CReelChgImgActivity extends CBaseCommonActivity {

    private static final Logger logger = LoggerFactory.getLogger(CReelChgImgActivity.class);
    /**
     * Camera and external-storage write permission are checked together before a capture starts.
     */
    private String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private TextView btn_takepicture;
    private TextView btn_systemalbum;
    private TextView btn_systemvideo;
    private TextView btn_cancel;
    /**
     * These are the request codes sent to the started activities. The codes returned to this
     * activity's caller are 1, 2 and 3.
     */
    private static final int CHOOSE_PICTURE = 2087;
    private static final int CHOOSE_VIDEO = 2086;
    private static final int TAKE_PICTURE = 2088;
    /**
     * The number of images the caller already holds. The choosers get 9 minus this value, so 4
     * held allows at most 5 more.
     */
    private int m_current_img_count;
    /**
     * Used only for the photo result. The chooser results build their Intent from the class_from
     * that the chooser sends back.
     */
    private String m_class_from;
    /**
     * The output location handed to the camera app. It is a content Uri or a file Uri depending on
     * the API level.
     */
    private Uri uri;
    private File cameraSavePath;
    private static final String TAG = "CReelChgImgActivity";

    @Override
    public void prev(Bundle savedInstanceState) {
        setDialogStyle(true);
        super.prev(savedInstanceState);
        Intent intent = getIntent();
        m_current_img_count = intent.getIntExtra("current_img_count", 0);
        m_class_from = intent.getStringExtra("class_from");
        // Restores the capture target after the activity is rebuilt while the camera app is
        // showing, so the TAKE_PICTURE branch can still find the file.
        if (savedInstanceState != null) {
            String savedPath = savedInstanceState.getString("camera_save_path");
            if (savedPath != null) {
                cameraSavePath = new File(savedPath);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraSavePath != null) {
            outState.putString("camera_save_path", cameraSavePath.getPath());
        }
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_reel_chgimg;
    }

    @Override
    public void find() {
        btn_takepicture = (TextView) getView(R.id.btn_takepicture);
        btn_systemalbum = (TextView) getView(R.id.btn_systemalbum);
        btn_systemvideo = (TextView) getView(R.id.btn_systemvideo);
        btn_cancel = (TextView) getView(R.id.btn_cancel);
    }

    @Override
    public void bind() {
        btn_takepicture.setOnClickListener(onClickListener);
        btn_systemalbum.setOnClickListener(onClickListener);
        btn_systemvideo.setOnClickListener(onClickListener);
        btn_cancel.setOnClickListener(onClickListener);
    }

    @Override
    public void rend() {
    }

    @Override
    public void post() {
    }

    @Override
    public void _destroy() {
        super._destroy();
    }

    @Override
    public void cancel_loaddata() {
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.btn_takepicture:
                    //检测相机调用通权限
                    if (checkMPermissions(1, perms)) {
                        // The photo goes in the public DCIM folder, created if needed, under a
                        // name made of the current millisecond time plus ".jpg".
                        File image_directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        FileIoUtil.makeFolder(image_directory.getPath());
                        String cameraOutputPath = image_directory.getPath();
                        String imgname = System.currentTimeMillis() + ".jpg";
                        cameraSavePath = new File(cameraOutputPath, imgname);
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // From API 30 on, a MediaStore row carrying the file path, name and JPEG
                        // type is inserted and its content Uri is used. From API 24 up to 29 the
                        // file is exposed through FileProvider with the authority package name
                        // plus ".fileprovider". Below 24 a plain file Uri is used.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            Log.i("xxaxx", "[Build.VERSION.SDK_INT >= 30]");
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.Images.Media.DATA, cameraSavePath.getPath());
                            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, imgname);
                            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Log.i("xxaxx", "[Build.VERSION_CODES.N]");
                                uri = FileProvider.getUriForFile(CReelChgImgActivity.this, getPackageName() + ".fileprovider", cameraSavePath);
                            } else {
                                Log.i("xxaxx", "[Build else]");
                                uri = Uri.fromFile(cameraSavePath);
                            }
                        }
                        Log.i("xxaxx", "[cameraSavePath]" + cameraSavePath);
                        // Grants the camera app write access to the Uri it is given in
                        // EXTRA_OUTPUT.
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, TAKE_PICTURE);
                    }
                    break;
                case R.id.btn_systemalbum:
                    // Without the storage permission the click does nothing further here.
                    if (checkMPermission(5, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Intent intent_pic = new Intent(CReelChgImgActivity.this._context_, CImgsChooserActivity.class);
                        // Inside the anonymous listener, this refers to the listener, so the name
                        // passed is the listener class's name and not the activity's.
                        intent_pic.putExtra("class_from", this.getClass().getName());
                        intent_pic.putExtra("max_chooser_count", 9 - m_current_img_count);
                        startActivityForResult(intent_pic, CHOOSE_PICTURE);
                    }
                    break;
                case R.id.btn_systemvideo:
                    if (checkMPermission(5, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Intent intent_video = new Intent(CReelChgImgActivity.this._context_, CVideosChooserActivity.class);
                        intent_video.putExtra("class_from", this.getClass().getName());
                        intent_video.putExtra("max_chooser_count", 9 - m_current_img_count);
                        startActivityForResult(intent_video, CHOOSE_VIDEO);
                    }
                    break;
                case R.id.btn_cancel:
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        // Sets the animation for the transition that follows when the dialog leaves the screen.
        overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
        super.onPause();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reads the window's layout params after attachment, when they exist, and makes the window
        // full width, content height and pinned to the bottom left, like a bottom sheet.
        View mView = getWindow().getDecorView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) mView.getLayoutParams();
        lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindowManager().updateViewLayout(mView, lp);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.info("onActivityResult");
        // On cancel or any code other than RESULT_OK, no result is set and the activity only
        // finishes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_VIDEO:
                    if (null != data) {
                        if (null == data) {
                            break;
                        }
                        // The video items are forwarded unchanged under the same key "videos".
                        ArrayList<CVideosChooserActivity.VideoItem> imageItems = data.getParcelableArrayListExtra(
                                "videos");
                        if (null == imageItems || imageItems.size() == 0) {
                            break;
                        }
                        try {
                            // The target class comes from the chooser's returned "class_from". If
                            // that class cannot be loaded, the error is logged and no result is
                            // set.
                            Intent resultIntent = new Intent(
                                    _context_,
                                    Class.forName(
                                            data.getStringExtra(
                                                    "class_from")));
                            resultIntent.putExtra("videos", imageItems);
                            setResult(2, resultIntent);
                        } catch (ClassNotFoundException e) {
                            if (e != null && e.getMessage() != null) {
                                logger.error(e.getMessage(), e);
                            }
                            this.finish();
                        }
                    }
                    break;
                case CHOOSE_PICTURE:
                    if (null != data) {
                        // The chooser returns paths under "imgs", and they are forwarded to the
                        // caller under "sysimgs".
                        ArrayList<String> images = data.getStringArrayListExtra(
                                "imgs");
                        if (null == images || images.size() == 0) {
                            break;
                        }
                        try {
                            Intent resultIntent = new Intent(
                                    _context_,
                                    Class.forName(
                                            data.getStringExtra(
                                                    "class_from")));
                            resultIntent.putStringArrayListExtra("sysimgs", images);

                            setResult(1, resultIntent);
                        } catch (ClassNotFoundException e) {
                            if (e != null && e.getMessage() != null) {
                                logger.error(e.getMessage(), e);
                            }
                            this.finish();
                        }
                    }
                    break;
                case TAKE_PICTURE:
                    // cameraSavePath is set by the take-picture button and restored from the saved
                    // state if the activity was recreated meanwhile.
                    if (!cameraSavePath.exists()) {
                        toast("照片已不存在");
                        return;
                    }
                    if (StringUtils.NotEmpty(cameraSavePath.getPath())
                            && StringUtils.NotEmpty(m_class_from)) {
                        try {
                            // The photo path goes back under "takepic", with the caller class
                            // taken from the intent extra read in prev.
                            Intent resultIntent = new Intent(_context_, Class.forName(m_class_from));
                            resultIntent.putExtra("takepic", cameraSavePath.getPath());
                            setResult(3, resultIntent);
                        } catch (ClassNotFoundException e) {
                            if (e != null && e.getMessage() != null) {
                                logger.error(e.getMessage(), e);
                            }
                            this.finish();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Every handled result and every cancelled request ends the dialog here. The only
        // exception is the missing-photo branch, which returns early.
        finish();
    }

    /**
     * Turns a Uri into a file path. A null Uri, or a scheme other than file or content, gives
     * null. No scheme or the file scheme gives the Uri path. The content scheme queries the DATA
     * column and takes the first row, and yields null when there is no row or column. The cursor
     * is closed whenever it was opened.
     */
    private String getRealFilePath(Context context, Uri uri) {
        if (null == uri) return null;
        String data = null;
        String scheme = uri.getScheme();
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA},
                    null,
                    null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }
}
