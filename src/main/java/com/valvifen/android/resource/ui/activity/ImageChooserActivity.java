/*
 * Lets the user pick images, up to nine minus a count passed in by the caller, from the device's
 * JPEG and PNG media, or take a new photo, and returns the chosen paths to the caller. The
 * overrides prev, find, bind, rend and post restore the camera target, find views, attach
 * listeners, build the grid adapter and start the first media query. A CursorLoader queries
 * MediaStore newest first, and onLoadFinished cuts one page of forty paths from the cursor;
 * refresh and load-more restart that loader, and both share the start page counter. Grid taps open
 * ImageLocalChooserActivity for previewing and selecting, and the list it returns replaces
 * selectedImages. The camera tile launches the capture intent, and its result rescans media and
 * reloads from the first page.
 */
package com.valvifen.android.resource.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cc.zuv.android.fileio.FileIoUtil;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ui.view.CLoadingProg;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.ImageUtils;
import com.valvifen.android.resource.utility.MediaScannerNotifierUtils;
import com.valvifen.android.resource.utility.PhotoBitmapUtils;
import com.valvifen.android.resource.utility.PlayerTimeUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.File;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 照片选择
 */
public class ImageChooserActivity extends CBaseCommonActivity {

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell a
     * camera capture from a return from the preview screen.
     */
    private static final int TAKE_PICTURE = 1895;
    private static final int SELECT_IMAGE = 1911;
    private static final Logger logger = LoggerFactory.getLogger(ImageChooserActivity.class);
    /**
     * Sentinel path placed at index 0 of the first page so the grid shows a camera tile there; the
     * adapter, the item click and the preview filter all test for it instead of treating it as a
     * file.
     */
    private static final String TAKEPICTURE = "takepicture";
    private final static int LOADER_ALL = 0;
    /**
     * Quota for the whole flow: the remaining picks are MAX_SELECTED_COUNT minus selectedCount, so
     * a caller passing 3 leaves 6 picks on this screen.
     */
    private static final int MAX_SELECTED_COUNT = 9;
    private TitleBar tb_chooser;
    private GridView gv_chooser;
    private CLoadingProg ld_chooser;
    private TextView tv_chooser_preview;
    private TextView tv_chooser_complete;
    private TextView tv_chooser_count;
    private ZuvAdapter<String> madapter;

    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Paths ticked on this screen, in pick order; replaced outright by the list the preview screen
     * returns.
     */
    private ArrayList<String> selectedImages;
    private ArrayList<String> allImages;
    /**
     * Images the caller already holds, read from the "selectedCount" extra in rend; it lowers both
     * the counter text and the enforced quota.
     */
    private int selectedCount = 0;

    private File cameraSavePath;//拍照照片路径
    /**
     * Output URI handed to the camera. It and cameraSavePath are saved in onSaveInstanceState, so
     * a capture can finish even if the activity is recreated while the camera app is in front.
     */
    private Uri uri;
    /**
     * Zero-based page index, not a row offset: onLoadFinished reads rows start*limit up to
     * (start+1)*limit and advances it only after a full page.
     */
    private int start = 0;
    private int limit = 40;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Ignores a click that the helper judges a quick repeat, so a double tap cannot open
            // two screens or two dialogs.
            if (PlayerTimeUtils.isFastDoubleClick(v)) {
                return;
            }
            switch (v.getId()) {
                // Both title buttons go through closeActivity, which asks before discarding a
                // non-empty selection.
                case R.id.title_left_btn:
                case R.id.title_right_btn:
                    closeActivity();
                    break;
                case R.id.tv_chooser_preview:
                    if (selectedImages.size() == 0) {
                        toast("请先选择图片");
                    } else {
                        // Preview passes the current selection as both the browsable list and the
                        // selected list, so the preview screen pages only through chosen images,
                        // starting at the first.
                        Intent p_intent = new Intent(_context_, ImageLocalChooserActivity.class);
                        p_intent.putStringArrayListExtra("allImages", selectedImages);
                        p_intent.putStringArrayListExtra("selectedImages", selectedImages);
                        p_intent.putExtra("maxImageCount", MAX_SELECTED_COUNT - selectedCount);
                        p_intent.putExtra("position", 0);
                        startActivityForResult(p_intent,
                                SELECT_IMAGE);
                    }
                    break;
                // Completion needs at least one pick; proc_confirm hands the paths back and
                // closes.
                case R.id.tv_chooser_complete:
                    if (selectedImages.size() == 0) {
                        toast("请先选择图片");
                    } else {
                        proc_confirm();
                    }
                    break;
            }
        }
    };
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Index 0 is the TAKEPICTURE tile; the capture starts only when checkMPermission
            // returns true.
            if (position == 0) {//拍照
                if (checkMPermission(1, Manifest.permission.CAMERA)) {
                    takePicture();
                }
            } else {//预览

                Intent intent = new Intent(_context_, ImageLocalChooserActivity.class);
                // Strips the sentinel so the preview gets only real paths. position - 1 then skips
                // the camera tile: grid position 5 opens index 4 of mallImages.
                ArrayList<String> mallImages = new ArrayList<>();
                for (String imagePath : allImages) {
                    if (!TAKEPICTURE.equals(imagePath)) {
                        mallImages.add(imagePath);
                    }
                }
                intent.putStringArrayListExtra("allImages", mallImages);
                intent.putStringArrayListExtra("selectedImages", selectedImages);
                intent.putExtra("maxImageCount", MAX_SELECTED_COUNT - selectedCount);
                intent.putExtra("position", position - 1);
                startActivityForResult(intent,
                        SELECT_IMAGE);
            }
        }
    };
    /**
     * Last page index appended by load-more. onLoadFinished drops a later page whose start equals
     * it, so a repeated delivery is not appended twice. Refresh and capture reset it to 0.
     */
    private int tempStart = 0;
    /**
     * Set in post; the refresh listener and the capture callback both call it, so they depend on
     * post having run.
     */
    LoaderManager loaderManager;
    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        // Column order matters: index 0 is read as the path, 2 drives the newest-first sort and 3
        // the MIME filter.
        private final String[] IMAGE_PROJECTION = {//查询图片需要的数据列
                Media.DATA,//图片路径
                Media.DISPLAY_NAME,//图片名称
                Media.DATE_ADDED,//图片的添加日期
                Media.MIME_TYPE,//图片的类型
                Media.SIZE,//图片的大小
                Media._ID//图片的id
        };

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            //创建CursorLoader实例，并将访问媒体库需要的参数传入，注意到最后一个参数的格式，是为了降序排序
            CursorLoader cursorLoader = null;
            // Only LOADER_ALL is handled; any other id gets a null loader.
            if (id == LOADER_ALL) {
                String needLimit = "";
                if (start >= 0 && limit > 0) {
                    // The offset is a row count, not a page number: with start=2 and limit=40 this
                    // logs " limit 80,40", the third page of 40. The page is cut from the cursor in
                    // onLoadFinished, since the provider may reject a limit in the sort order.
                    needLimit = " limit " + start * limit + "," + limit;
                }
                Log.i("aaxaa", "[needLimit]" + needLimit);
                // The selection keeps only JPEG and PNG rows, sorted by DATE_ADDED with the newest
                // first. Each load queries the whole matching set; onLoadFinished then picks out
                // the page.
                cursorLoader = new CursorLoader(ImageChooserActivity.this, Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
                        "(" + IMAGE_PROJECTION[3] + "=? OR "
                                + IMAGE_PROJECTION[3] + "=?)",
                        new String[]{"image/jpeg", "image/png"},
                        IMAGE_PROJECTION[2] + " DESC"
                );
            }
            return cursorLoader;
        }

        private boolean fileExist(String path) {
            // A row counts only if its DATA path is non-empty and the file is still on disk, so
            // stale media rows are skipped rather than shown as broken tiles.
            return StringUtils.NotEmpty(path) && new File(path).exists();
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

            Log.i("aaxaa", "[before] -- [start] :" + start + "[limit] :" + limit);
            // Page 0 proceeds even for an empty cursor, so the camera tile still appears; later
            // pages need rows past start*limit. With limit 40, a 95-row cursor gives page 2 rows
            // 80 to 94, while page 3 is skipped.
            if (data != null && (data.getCount() > start * limit || start == 0)) {
                ArrayList<String> mImages = new ArrayList<>();
                if (start == 0) {
                    mImages.add(TAKEPICTURE);
                }
                // moveToPosition returns false when start*limit is past the end, so the loop does
                // not run and mImages holds at most the sentinel.
                boolean hasRows = data.moveToPosition(start * limit);
                while (hasRows) {
                    String path = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));//图像的路径
                    if (fileExist(path))
                        mImages.add(path);
                    else
                        Log.i("aaxaa", "[!fileExist(path)]" + path);

                    // Stops at the end of the cursor or at the first row of the next page; for
                    // start 1 it reads positions 40 to 79. Missing files are dropped, so a page
                    // can add fewer than forty paths.
                    hasRows = data.moveToNext() && data.getPosition() < (start + 1) * limit;
                }

                Log.i("aaxaa", "[mImages.size]" + mImages.size());
                // Page 0 replaces the grid contents, which also drops images loaded before a
                // refresh; later pages append.
                if (start == 0) {
                    madapter.replaceAll(mImages);
                } else {
                    // For a repeated page, the refresh layout is still closed, but the early
                    // return skips both the append and the page advance below.
                    if (tempStart == start) {
                        if (smartRefreshLayout != null) {
                            smartRefreshLayout.finishRefresh(100);
                            smartRefreshLayout.finishLoadMore(100);
                        }
                        return;
                    }
                    madapter.addAll(mImages);
                    tempStart = start;
                }
                madapter.notifyDataSetChanged();
            }

            // The layout's refresh and load-more animations are closed after 100 ms whether or not
            // rows were added.
            if (smartRefreshLayout != null) {
                smartRefreshLayout.finishRefresh(100);
                smartRefreshLayout.finishLoadMore(100);

                //分页逻辑
                if (data.getCount() >= (start + 1) * limit) {
                    // Advances only when the cursor holds every row through the current page. 80
                    // rows with start 1 moves to page 2. With 79 rows, start stays 1, so the next
                    // load-more rereads page 1, and the tempStart check drops it.
                    start += 1;
                }
                Log.i("aaxaa", "[data.getCount()]" + data.getCount());
                Log.i("aaxaa", "[madapter.getCount()]" + madapter.getCount());
                Log.i("aaxaa", "[onLoadMore] -- [start] :" + start + "[limit] :" + limit);
            }
            Log.i("aaxaa", "[=========================================================================]");

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Restores the capture target saved in onSaveInstanceState, so a camera result delivered after
     * recreation still finds cameraSavePath and uri.
     */
    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        if (savedInstanceState != null) {
            String savedPath = savedInstanceState.getString("cameraSavePath");
            if (savedPath != null) {
                cameraSavePath = new File(savedPath);
            }
            uri = savedInstanceState.getParcelable("uri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The file is stored as its path string; when it is null nothing is written, and prev then
        // leaves cameraSavePath null.
        if (cameraSavePath != null) {
            outState.putString("cameraSavePath", cameraSavePath.getPath());
        }
        outState.putParcelable("uri", uri);
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_imageschooser;
    }

    @Override
    public void find() {

        tb_chooser = (TitleBar) getView(R.id.title_bar);
        gv_chooser = (GridView) getView(R.id.gv_chooser);
        tv_chooser_preview = (TextView) getView(R.id.tv_chooser_preview);
        tv_chooser_count = (TextView) getView(R.id.tv_chooser_count);
        tv_chooser_complete = (TextView) getView(R.id.tv_chooser_complete);
        smartRefreshLayout = (SmartRefreshLayout) getView(R.id.smartRefreshLayout);

        ld_chooser = (CLoadingProg) getView(R.id.loading);
    }

    @Override
    public void bind() {
        tb_chooser.setBtnLeftOnclickListener(onClickListener);
        tb_chooser.setBtnRightOnclickListener(onClickListener);
        gv_chooser.setOnItemClickListener(onItemClickListener);
        tv_chooser_preview.setOnClickListener(onClickListener);
        tv_chooser_complete.setOnClickListener(onClickListener);


        // Refresh resets both page counters, so the next result replaces the grid from page 0.
        // Load-more restarts the same loader with the current start, which onLoadFinished advanced
        // after the last full page.
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                start = 0;
                tempStart = 0;
                Log.i("aaxaa", "[onRefresh]" + start + "[limit]" + limit);
                loaderManager.restartLoader(LOADER_ALL, null,
                        mLoaderCallback);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Log.i("aaxaa", "[onLoadMore]" + start + "[limit]" + limit);
                loaderManager.restartLoader(LOADER_ALL, null,
                        mLoaderCallback);
            }
        });
    }

    @Override
    public void rend() {
        tb_chooser.setVisibility(View.VISIBLE, View.VISIBLE);
        tb_chooser.setTitleText("选择图片");
        tb_chooser.setBtnLeftImage(R.mipmap.public_title_back);
        tb_chooser.setBtnRight(getString(R.string._cancel_));
        ld_chooser.setText(getString(R.string.emotional_edit_sending));
        // A missing extra counts as 0, leaving the full quota of nine.
        selectedCount = getIntent().getIntExtra("selectedCount", 0);
        tv_chooser_count.setText("0/" + (MAX_SELECTED_COUNT - selectedCount));
        selectedImages = new ArrayList<>();
        allImages = new ArrayList<>();
        // The adapter is built over allImages. convert draws the camera icon without a checkbox
        // for the sentinel. For any other path it draws the image file with a default placeholder,
        // plus a check mark that reflects selectedImages.
        madapter = new ZuvAdapter<String>(_context_, allImages, R.layout.item_imagechooser) {
            @Override
            public void convert(ZuvViewHolder holder, String item) {

                if (TAKEPICTURE.equals(item)) {
                    holder.setImageResource((Activity) _container_, R.id.iv_chooser, (Object) R.mipmap.icon_takepicture);
                    holder.setVisible(R.id.iv_chooser_check, false);
                } else {
                    holder.setImageResource((Activity) _container_, R.id.iv_chooser, (Object) new File(item), R.mipmap.icon_em_default, R.mipmap.icon_em_default);

                    int i = selectedImages.contains(item) ? R.mipmap.icon_picture_selected : R.mipmap.icon_picture_unselected;
                    holder.setImageResource((Activity) _container_, R.id.iv_chooser_check, (Object) i);
                    holder.setVisible(R.id.iv_chooser_check, true);

                    // Toggling the check mark edits selectedImages directly and refreshes the
                    // counter. An add is refused with a toast once the size reaches the quota:
                    // with selectedCount 3, the seventh pick is refused.
                    holder.setOnClickListener(R.id.iv_chooser_check, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean check = selectedImages.contains(item);
                            if (!check) {
                                if (selectedImages.size() >= MAX_SELECTED_COUNT - selectedCount) {
                                    toast("最多只能选择" + (MAX_SELECTED_COUNT - selectedCount) + "张");
                                    return;
                                }
                                selectedImages.add(item);
                                holder.setImageResource((Activity) _container_, R.id.iv_chooser_check, (Object) R.mipmap.icon_picture_selected);
                            } else {
                                if (selectedImages.contains(item)) {
                                    selectedImages.remove(item);
                                }
                                holder.setImageResource((Activity) _container_, R.id.iv_chooser_check, (Object) R.mipmap.icon_picture_unselected);
                            }
                            tv_chooser_count.setText(selectedImages.size() + "/" + (MAX_SELECTED_COUNT - selectedCount));
                        }
                    });
                }

            }
        };

        gv_chooser.setAdapter(madapter);
    }

    @Override
    public void post() {
        // initLoader reuses a live loader with this id if one exists; the refresh paths call
        // restartLoader instead to force a new query.
        loaderManager = getLoaderManager();
        loaderManager.initLoader(LOADER_ALL, null,
                mLoaderCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the grid so the check marks follow selectedImages, which may have been replaced
        // while another screen was in front.
        madapter.notifyDataSetChanged();
    }

    @Override
    public void _destroy() {
        super._destroy();
    }

    @Override
    public void cancel_loaddata() {
        super.cancel_loaddata();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same confirm step as the title buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
        }
        return false;
    }

    private void closeActivity() {

        // Finishes at once when nothing is picked; otherwise a dialog asks whether to drop the
        // selection, and only its positive button finishes. A still-null selectedImages also takes
        // the dialog branch.
        if (selectedImages != null && selectedImages.size() == 0) {
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(_container_);
            builder.setTitle("是否放弃已选操作?");
            builder.setPositiveButton(getString(R.string._determine_), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            builder.setNegativeButton(getString(R.string._cancel_), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }

    }

    /**
     * Builds a JPEG target under the public DCIM folder, named by timestamp. It hands the camera a
     * URI in the form the API level accepts: a new MediaStore row from Android 11, a FileProvider
     * URI from Android 7, and a plain file URI before that.
     */
    private void takePicture() {
        // cameraIsCanUse opens and releases the camera as a probe; when that fails, the user is
        // asked to allow camera access instead.
        if (cameraIsCanUse()) {
            File external_image_dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            FileIoUtil.makeFolder(external_image_dir.getPath());

            String path = external_image_dir.getPath();
            String name = System.currentTimeMillis() + ".jpg";
            cameraSavePath = new File(path, name);


            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Log.i("xxaxx", "[Build.VERSION.SDK_INT >= 30]");

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA,cameraSavePath.getPath());
                values.put(MediaStore.Images.Media.DISPLAY_NAME,name);
                values.put(MediaStore.Images.Media.MIME_TYPE,"image/jpeg");
                // DATA is set to the same path that onActivityResult later checks for existence
                // and rotation.
                uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果在Android7.0以上,使用FileProvider获取Uri
                Log.i("xxaxx", "[Build.VERSION_CODES.N]");
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraSavePath);
            } else {
                Log.i("xxaxx", "[Build else]");
                uri = Uri.fromFile(cameraSavePath);
            }

            Log.i("xxaxx", "[cameraSavePath]" + cameraSavePath);
            // The write grant lets the camera app write through a content URI it would otherwise
            // have no access to.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, TAKE_PICTURE);//请求码
        } else {
            toast("请打开手机摄像头权限");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, leaving cameraSavePath and the selection as
        // they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TAKE_PICTURE:
                    // cameraSavePath is set by takePicture and restored after recreation; the check covers the camera
                    // returning OK without writing the file.
                    if (!cameraSavePath.exists()) {
                        toast("照片已不存在");
                        return;
                    }
                    // A positive EXIF rotation means the stored pixels are not upright. A rotated
                    // copy is written under Pictures/xfz with a fresh timestamp name, and the
                    // original is deleted only after the copy is confirmed on disk.
                    int orientationDegree = PhotoBitmapUtils.readPictureDegree(cameraSavePath.getAbsolutePath());
                    if (orientationDegree > 0) {
                        File external_image_dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + "xfz");
                        FileIoUtil.makeFolder(external_image_dir.getPath());

                        String path = external_image_dir.getPath();
                        String name = System.currentTimeMillis() + ".jpg";
                        File newFile = new File(path, name);
                        String newFileName = newFile.getAbsolutePath();
                        String newFilePath = PhotoBitmapUtils.amendRotatePhoto(cameraSavePath.getAbsolutePath(), newFileName);

                        // An empty returned path and a missing output file both abort with the
                        // same toast, leaving the original capture in place.
                        if (StringUtils.IsEmpty(newFilePath)) {
                            toast("文件在转压缩过程中丢失");
                            return;
                        }

                        if (!newFile.exists()) {
                            toast("文件在转压缩过程中丢失");
                            return;
                        }

                        if (cameraSavePath.exists()) {
                            cameraSavePath.delete();
                        }
                        //通知系统时刻更新关于file的媒体库
                        Uri uri = Uri.fromFile(newFile);
                        // The scan broadcast asks the media scanner to index the new file before
                        // the delayed reload queries MediaStore again.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

                        ImageUtils.getImageContentUri(this, newFilePath);
                        new MediaScannerNotifierUtils(this, newFilePath);

                    } else {
                        //通知系统时刻更新关于file的媒体库
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

                        // Unrotated photos keep the camera's own file; the scan broadcast above
                        // uses the field uri, the one given to the camera.
                        ImageUtils.getImageContentUri(this, cameraSavePath.getAbsolutePath());
                        new MediaScannerNotifierUtils(this, cameraSavePath.getAbsolutePath());
                    }
                    Log.i("xxaxx", "[TAKE_PICTURE]");
                    // The reload waits 1500 ms so the scan can finish before page 0 is queried
                    // again and the grid replaced.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            //execute the task
                            start = 0;
                            tempStart = 0;
                            loaderManager.restartLoader(LOADER_ALL, null,
                                    mLoaderCallback);
                        }
                    }, 1500);

                    // The grid always ends with stackFromBottom false; the true step runs only
                    // when it was false before.
                    if (!gv_chooser.isStackFromBottom()) {
                        gv_chooser.setStackFromBottom(true);
                    }
                    gv_chooser.setStackFromBottom(false);
                    break;
                case SELECT_IMAGE:
                    // The preview screen's list replaces the local selection outright, so ticks
                    // added or removed there carry over; a missing list keeps the old selection.
                    ArrayList<String> m_selectedImages = data.getExtras().getStringArrayList("selectedImages");
                    if (m_selectedImages != null) {
                        selectedImages = m_selectedImages;
                        madapter.notifyDataSetChanged();
                        tv_chooser_count.setText((selectedImages != null ? selectedImages.size() : "0") + "/" + (MAX_SELECTED_COUNT - selectedCount));
                    }
                    break;
            }
        }
    }

    /**
     * Returns the picked paths under "images" with RESULT_OK; every other way of closing finishes
     * without setting a result.
     */
    private void proc_confirm() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("images", selectedImages);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Probes the camera by opening it and writing its own parameters back; any exception from
     * those steps reports false. A camera that opened is released afterwards, and a release
     * failure is logged without changing the result.
     */
    public static boolean cameraIsCanUse() {
        boolean isCanUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            isCanUse = false;
        }

        if (mCamera != null) {
            try {
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
                return isCanUse;
            }
        }
        return isCanUse;
    }
}
