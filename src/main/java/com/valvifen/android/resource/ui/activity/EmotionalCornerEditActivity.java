/*
 * Runs a screen for composing a post with text, up to nine picked images and an anonymous flag,
 * and submits it in two stages. When images are attached, sending first posts a file-upload event
 * and waits for the batch result on the main thread; that handler then hands the returned server
 * file ids to the post task. With no images, sending skips straight to the post task. The
 * adapter's image list always ends with a sentinel "add" tile, and every path list sent to the
 * viewer, uploader or counter is filtered through getLocalImages to drop it. Controls are disabled
 * while sending and re-enabled on every failure or completion path.
 */
package com.valvifen.android.resource.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.smartfile.SmartFile;
import cc.zuv.android.smartfile.event.FileUploadProduceEvent;
import cc.zuv.android.smartfile.event.FileUploadResultBatchEvent;
import cc.zuv.android.ui.adapter.ZuvAdapter;
import cc.zuv.android.ui.adapter.ZuvViewHolder;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;
import cc.zuv.utility.DateUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.ContainerSelctorEvent;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.ui.result.EmotionalPostResult;
import com.valvifen.android.resource.ui.view.CLoadingProg;
import com.valvifen.android.resource.ui.view.MEditText;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.PlayerTimeUtils;
import com.valvifen.android.resource.utility.ScoreAnimationToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 情感角发帖页面
 */

public class EmotionalCornerEditActivity extends CBaseCommonActivity {
    private static final Logger logger = LoggerFactory
            .getLogger(EmotionalCornerEditActivity.class);

    /**
     * Request code that onActivityResult matches to recognise results from the image chooser.
     */
    private static final int CHOOSE_PICTURE = 0x123;
    /**
     * Upper bound on real images; the sentinel add tile is not counted toward it.
     */
    private static final int MAX_SELECTED_COUNT = 9;

    private CLoadingProg ld_emotional;
    private TitleBar tb_emotional;
    private MEditText et_emotional_edit;
    private GridView gv_emotional_edit;
    private ToggleButton tg_emotional_anonymous;
    private TextView title_left_btn, title_right_btn;

    private InputMethodManager imm;
    /**
     * Sentinel entry for the add tile: the string form of the add-icon resource id, set in rend
     * and compared by value everywhere the list is filtered.
     */
    private String addImage;
    /**
     * Backing list of the grid adapter, so adapter add and remove calls change it directly; real
     * paths come first and the sentinel stays last.
     */
    private ArrayList<String> images;
    private ZuvAdapter<String> madapter;
    private boolean annoymous = false;

    /**
     * False while a post is in flight; the per-tile delete handler checks it so the list cannot
     * change mid-upload.
     */
    private boolean click = true;
    /**
     * Both permissions must be granted before the chooser opens.
     */
    private String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Kept so destroy and cancel can stop a post that is still running.
     */
    AsyncTask<Object, Void, EmotionalPostResult> task_postEmotionalCorner;

    //初始化调用函数
    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);

        // Cached here because send, close and a successful post all use it to hide the keyboard.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    // 1. 获取界面id,初始化控件.
    @Override
    protected int layoutResourceId() {
        return R.layout.activity_emotionalcorner_edit;
    }

    @Override
    public void find() {
        ld_emotional = getView(R.id.loading);
        tb_emotional = getView(R.id.title_bar);
        et_emotional_edit = getView(R.id.et_emotional_edit);
        gv_emotional_edit = getView(R.id.gv_emotional_edit);

        title_left_btn = getView(R.id.title_left_btn);
        title_right_btn = getView(R.id.title_right_btn);
        tg_emotional_anonymous = getView(R.id.tg_emotional_anonymous);
    }

    @Override
    public void bind() {
        // Both title buttons share one listener, which tells them apart by view id.
        tb_emotional.setBtnLeftOnclickListener(onClickListener);
        tb_emotional.setBtnRightOnclickListener(onClickListener);

        ld_emotional.setOnClickListener(onClickListener);
        tg_emotional_anonymous.setOnCheckedChangeListener(onCheckedChangeListener);
        gv_emotional_edit.setOnItemClickListener(onItemClickListener);
    }

    // 显示页面
    @Override
    public void rend() {
        tb_emotional.setVisibility(View.VISIBLE, View.VISIBLE);
        tb_emotional.setTitleText("");

        tb_emotional.setBtnLeftImage(R.mipmap.public_title_back);
        tb_emotional.setBtnRight(getString(R.string.__release_));

        ld_emotional.setText(getString(R.string.emotional_edit_sending));

        // The list starts empty and the sentinel is appended below, after the adapter is attached.
        images = new ArrayList<String>();
        madapter = new ZuvAdapter<String>(_context_, images, R.layout.item_image_edit) {

            @Override
            public void convert(ZuvViewHolder zuvViewHolder, final String filepath) {
                if (StringUtils.NotEmpty(filepath)) {
                    // The sentinel tile shows the add icon with no delete button; every other
                    // entry is a file path loaded as an image, with a default placeholder.
                    if (addImage.equals(filepath)) {
                        zuvViewHolder.setVisible(R.id.iv_image_delete, false);
                        zuvViewHolder.setImageResource((Activity) _container_, R.id.iv_image_edit, (Object) (R.mipmap.icon_addimage));

                    } else {
                        zuvViewHolder.setVisible(R.id.iv_image_delete, true);
                        zuvViewHolder.setImageResource((Activity) _container_, R.id.iv_image_edit,
                                (Object) (new File(
                                        filepath)),
                                R.mipmap.icon_em_default, R.mipmap.icon_em_default);
                    }
                    // The listener is also attached to the sentinel tile, but its delete view is
                    // hidden there.
                    zuvViewHolder.setOnClickListener(R.id.iv_image_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (click) {
                                madapter.remove(filepath);
                                madapter.notifyDataSetChanged();
                            }
                        }
                    });
                }

            }
        };

        gv_emotional_edit.setAdapter(madapter);
        // The list is new at this point, so the count is zero and the sentinel is always added,
        // leaving a one-item list.
        if (madapter.getCount() == 0) {
            addImage = String.valueOf((R.mipmap.icon_addimage));
            madapter.add(addImage);
            madapter.notifyDataSetChanged();
        }
    }

    // 生成页面Ok
    @Override
    public void post() {
    }

    @Override
    public void _destroy() {
        super._destroy();
        // Cancels any running post so its render step does not touch views after teardown.
        destory_postEmotionalCorner();
    }

    @Override
    public void cancel_loaddata() {
        super.cancel_loaddata();
        destory_postEmotionalCorner();
    }

    //点击事件
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Repeated fast taps are dropped, so one tap on release starts only one send.
            if (!PlayerTimeUtils.isFastDoubleClick(v)) {
                switch (v.getId()) {
                    case R.id.title_left_btn:
                        closeActivity();
                        break;
                    case R.id.title_right_btn:
                        sendMessage();
                        break;
                }
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only recorded here; it is read when the post task is built.
            annoymous = isChecked;
        }
    };
    //返回监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through closeActivity, so a draft with text or images asks for
        // confirmation before leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
        }
        return false;
    }


    private void sendMessage() {
        // Whitespace handling depends on StringUtils.NotEmpty; any text it rejects is sent as an
        // empty string.
        String content;
        //检查数据合法性
        if (StringUtils.NotEmpty(et_emotional_edit.getText().toString())) {
            content = et_emotional_edit.getText().toString();
        } else {
            content = "";
        }
        ArrayList<String> localPaths = getLocalImages(images);
        // Rejects the send only when there is neither text nor a real image; either one alone is
        // enough.
        if (localPaths.size() == 0 && StringUtils.IsEmpty(content)) {
            toast("\u8bf7\u8bf4\u70b9\u4ec0\u4e48\u6216\u53d1\u9001\u70b9\u7167\u7247!");
            return;
        }
        //提交
        imm.hideSoftInputFromWindow(et_emotional_edit.getWindowToken(), 0); //强制隐藏键盘
        // Controls are locked before any network work starts, and every result path re-enables
        // them.
        steButtonEnabled(false);
        ld_emotional.setVisibility(View.VISIBLE);

        // With no images there is nothing to upload, so the post goes out with an empty picture
        // array.
        if (localPaths.size() == 0) {
            execute_postEmotionalCorner(content, new String[0], annoymous);
        } else {//上传图片
            SmartFile[] smartFiles = new SmartFile[localPaths.size()];
            for (int i = 0; i < localPaths.size(); i++) {
                final String mLocalPath = localPaths.get(i);
                // Each path becomes one upload item aimed at the file endpoint; the batch result
                // is matched back by these paths in compareUploadPath.
                SmartFile smartfileu = new SmartFile(getClass(), mapp.getFileURL("/file"), mLocalPath);
                smartfileu.setReserved1(5);
                smartfileu.setReserved2(2);
                smartFiles[i] = smartfileu;
            }
            // The upload runs elsewhere; the reply comes back through onEventMainThread with the
            // same batch id.
            postEvent(new FileUploadProduceEvent(make_taskid(), smartFiles));
        }
    }

    /**
     * Class name plus a timestamp to the second, e.g. the class name, a dash, then fourteen
     * digits; the result handler only checks the class-name prefix.
     */
    public String make_taskid() {
        return getClass().getName() + "-" + DateUtils.curdate("yyyyMMddHHmmss");
    }

    /**
     * Receives upload results for every batch; the prefix check ignores batches whose id does not
     * start with this class name.
     */
    public void onEventMainThread(FileUploadResultBatchEvent event) {
        logger.trace("file upload result");
        if (event != null) {
            String taskid = event.getBatchId();
            if (StringUtils.IsEmpty(taskid)) {
                return;
            }
            if (!taskid.startsWith(getClass().getName())) {
                return;
            }
            // Only result 1 counts as a finished upload; any other value goes to the failure
            // branch.
            int result = event.getResult();
            if (result == 1) {
                SmartFile[] mSmartFiles = event.getFiles();
                // The post goes ahead only if every image still in the grid appears in the
                // returned batch.
                if (compareUploadPath(mSmartFiles)) {
                    // Server ids are collected in the order of the returned files, not the order
                    // of the grid.
                    String[] successImages = new String[mSmartFiles.length];
                    for (int i = 0; i < mSmartFiles.length; i++) {
                        SmartFile smartFile = mSmartFiles[i];
                        successImages[i] = smartFile.getServerFileId();
                    }
                    // Text is read again at this point, after the upload finishes, rather than
                    // kept from when send was tapped.
                    String content = StringUtils.NotEmpty(et_emotional_edit.getText().toString()) ? et_emotional_edit.getText().toString() : "";
                    execute_postEmotionalCorner(content, successImages, annoymous);
                } else {
                    // On failure the loading overlay is hidden and controls are unlocked so the
                    // user can retry.
                    toast("\u4e0a\u4f20\u5931\u8d25");
                    ld_emotional.setVisibility(View.GONE);
                    steButtonEnabled(true);
                }
            } else {
                toast("\u4e0a\u4f20\u5931\u8d25");
                ld_emotional.setVisibility(View.GONE);
                steButtonEnabled(true);
            }
        }
    }

    /**
     * 所有本地图片都已上传完成时返回true
     */
    private boolean compareUploadPath(SmartFile[] mSmartFiles) {
        // A missing or empty batch never counts as complete, even if the grid has no images.
        if (mSmartFiles == null || mSmartFiles.length == 0) {
            return false;
        }
        ArrayList<String> mlocalPaths = getLocalImages(images);
        ArrayList<String> completePaths = new ArrayList<>();
        for (SmartFile sf : mSmartFiles) {
            completePaths.add(sf.getFilePath());
        }
        // Only checks that each local path is present; extra returned files do not fail it.
        // Example: grid [a, b], returned [b, a, c] gives true; returned [a] gives false.
        for (String s : mlocalPaths) {
            if (!completePaths.contains(s)) {
                return false;
            }
        }
        return true;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new
            AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The sentinel is always the last item, so a tap on the last position means
                    // add.
                    if (position == (madapter.getCount() - 1)) {
                        List<String> imagePaths = getLocalImages(images);
                        int count = imagePaths == null ? 0 : imagePaths.size();
                        // Example: with nine real images, count is 9, so the toast is shown and
                        // the chooser does not open.
                        if (count >= MAX_SELECTED_COUNT) {
                            toast("\u5df2\u8d85\u8fc7\u6700\u5927\u53ef\u9009\u62e9\u56fe\u7247\u6570");
                        } else {
                            if (checkMPermissions(1, perms)) {
                                Intent intent = new Intent(_context_, ImageChooserActivity.class);
                                // The chooser is told how many images are already picked.
                                intent.putExtra("selectedCount", count);
                                startActivityForResult(intent, CHOOSE_PICTURE);
                            }
                        }
                    } else {
                        // Any other position is a real image; because the sentinel is last, the
                        // position is also its index in the filtered array.
                        if (images != null) {
                            List<String> imagePaths = getLocalImages(images);
                            int length = imagePaths.size();
                            String[] imgs = new String[length];
                            for (int i = 0; i < length; i++) {
                                imgs[i] = imagePaths.get(i);
                            }
                            Intent intent = new Intent(_context_, CImgsViewerActivity.class);
                            intent.putExtra("imgs", imgs);
                            intent.putExtra("index", position);
                            startActivity(intent);
                        }
                    }
                }
            };

    // 获取从本地选取的图片
    private ArrayList<String> getLocalImages(ArrayList<String> images) {
        // Returns a new list, so callers may keep or change it without touching the adapter data.
        ArrayList<String> m_images = new ArrayList<>();
        for (String chooseImagePath : images) {
            if (!addImage.equals(chooseImagePath)) {
                m_images.add(chooseImagePath);
            }
        }
        return m_images;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case CHOOSE_PICTURE: {
                    ArrayList<String> selectedimages = data.getStringArrayListExtra("images");
                    // A non-empty adapter means the sentinel is present, so insertion at count
                    // minus one is valid.
                    if (madapter != null && madapter.getCount() != 0 && selectedimages != null) {
                        for (String image : selectedimages) {
                            // Each pick goes just before the sentinel, keeping it last. Example:
                            // [a, +] with picks [b, c] becomes [a, b, +], then [a, b, c, +].
                            madapter.add(madapter.getCount() - 1, image);
                        }
                        madapter.notifyDataSetChanged();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void closeActivity() {
        imm.hideSoftInputFromWindow(et_emotional_edit.getWindowToken(), 0); //强制隐藏键盘
        // A count of one means only the sentinel is left, so with empty text there is nothing to
        // lose and the screen closes at once.
        if (madapter.getCount() == 1 && StringUtils.IsEmpty(et_emotional_edit.getText().toString())) {
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(_container_);  //先得到构造器
            builder.setTitle(getString(R.string.emotional_edit_cancel_hint)); //设置标题
            builder.setPositiveButton(getString(R.string._determine_), new DialogInterface.OnClickListener() { //添加确定按钮
                @Override
                public void onClick(DialogInterface dialog, int which) { //确定按钮的响应事件
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string._cancel_), new DialogInterface.OnClickListener() {  //添加取消按钮
                @Override
                public void onClick(DialogInterface dialog, int which) {//响应事件
                    dialog.dismiss();
                }
            });
            builder.create().show();//显示此对话框
        }
    }

    //提交帖子
    private void execute_postEmotionalCorner(String content, String[] pictiures, boolean anonymous) {
        // Arguments are passed in the order content, pictures, anonymous; preload in the listener
        // reads them by that position.
        task_postEmotionalCorner = new ProviderConnector<EmotionalPostResult>(_context_, listener).execute(content,
                pictiures, anonymous);
    }

    protected void destory_postEmotionalCorner() {
        if (task_postEmotionalCorner != null) {
            logger.debug("runing : " + (task_postEmotionalCorner.getStatus() == AsyncTask.Status.RUNNING));
            // Cancels with interrupt; the logged flag only records whether the task was running at
            // that moment.
            task_postEmotionalCorner.cancel(true);
        }
    }

    private void steButtonEnabled(boolean state) {
        // Also gates the per-tile delete button, which a disabled grid alone would not stop.
        click = state;
        title_left_btn.setEnabled(state);
        title_right_btn.setEnabled(state);
        // Enabling restores focus to the text field; disabling only drops focusability, so input
        // is blocked while sending.
        if (state) {
            et_emotional_edit.et_setFocusable(state);
            et_emotional_edit.et_setFocusableInTouchMode(state);
            et_emotional_edit.et_requestFocus();
            et_emotional_edit.et_requestFocusFromTouch();
        } else {
            et_emotional_edit.et_setFocusableInTouchMode(state);
            et_emotional_edit.et_setFocusable(state);
        }
        gv_emotional_edit.setEnabled(state);
        tg_emotional_anonymous.setEnabled(state);
    }

    private Listener<EmotionalPostResult> listener = new Listener<EmotionalPostResult>() {

        // Set by preload and read by loading, so preload has to run first for each execution.
        private String _content;
        private String[] _pictiures;
        private boolean _anonymous;

        @Override
        public void preload(Object... params) throws ZuvException {
            logger.trace("preload");
            // Exactly three parameters are required; any other count fails with code 16 before any
            // request is made.
            if (null == params || params.length != 3) {
                throw new ZuvException("\u53c2\u6570\u9519\u8bef.", 16);
            }
            _content = (String) params[0];
            _pictiures = (String[]) (String[]) params[1];
            _anonymous = (boolean) params[2];
        }

        @Override
        public EmotionalPostResult loading() throws ZuvException {
            logger.trace("loading");
            // The fields go into a TreeMap, so the request body keys come out in sorted order.
            String _url = mapp.getApisURL("/emotionzone/post");
            Map<String, Object> _params = new TreeMap<String, Object>();
            _params.put("content", _content);
            _params.put("pictiures", _pictiures);
            _params.put("anonymous", _anonymous);

            ProviderCaller<EmotionalPostResult> caller = mapp.getCaller();
            EmotionalPostResult ellestudentResult = caller.post_json(_url, _params, EmotionalPostResult.class);
            return ellestudentResult;
        }

        @Override
        public void render(EmotionalPostResult result) {
            // Loading is hidden and controls unlocked before any result checks, so every outcome
            // leaves the screen usable.
            ld_emotional.setVisibility(View.GONE);
            steButtonEnabled(true);
            // A null result returns without any message.
            if (null == result) {
                return;
            }
            // An invalid token logs the user out, but only when UserLogonShow also returns true.
            if (isTokenInvalid(result) && UserLogonShow()) {
                _execute_logout();
                return;
            }
            // On a failed result the server's description is shown and the draft stays on screen.
            if (!result.isSuccess()) {
                toast(result.getDescription());
                return;
            }
            imm.hideSoftInputFromWindow(et_emotional_edit.getWindowToken(), 0); //强制隐藏键盘
            // A positive credit count is shown as an animated toast for 2000 ms; zero or less
            // shows nothing.
            if(result.getData().getCreditcount() > 0){
                ScoreAnimationToast.makeText(_context_, result.getData().getCreditcount(), 2000).show();
            }

            // The container-selection event is posted before finishing, so it goes out before the
            // screen closes.
            postEvent(new ContainerSelctorEvent(1, 1));
            finish();
        }
    };
}
