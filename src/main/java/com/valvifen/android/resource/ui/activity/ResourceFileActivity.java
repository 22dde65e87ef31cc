/*
 * Lets the user browse folders and hands one chosen path back to the calling activity. rend lists
 * the folder named by the "savePath" extra through a FileShowManager bound to the list. Each item
 * tap makes that item's path the currentPath and lists it with a new FileShowManager. Confirming
 * returns currentPath in a "savePath" extra with RESULT_OK, while cancelling or pressing back
 * returns result code -10 with no data.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.util.FileShowManager;

import java.io.File;

/**
 * 文件管理器
 *
 */
public class ResourceFileActivity extends UBaseActivity {
    public static final int RESULT_FILEMANAGER = 1;

    private TextView savepath;
    private TextView sure;
    private TextView cancel;
    private ListView fileList;
    private FileShowManager fileManager;
    private FileManagerOnItemListener fileManagerOnItemListener;
    private FileManagerOnClickListener fileManagerOnClickListener;
    private String currentPath;

    @Override
    public void prev(Bundle savedInstanceState) {
        super.prev(savedInstanceState);
        init(R.layout.activity_resourcefile);
        setCenterTitle(R.string.filemanagerTitle);
    }

    @Override
    public void find() {
        savepath = (TextView) findViewById(R.id.tv_savepath);
        fileList = (ListView) findViewById(R.id.fileManager_list);
        sure = (TextView) findViewById(R.id.fileManager_toolbar_sure);
        cancel = (TextView) findViewById(R.id.fileManager_toolbar_cancel);
    }

    @Override
    public void bind() {
        // The manager is built on fileList, so find must have run before bind.
        fileManager = new FileShowManager(this, fileList);
        fileManagerOnItemListener = new FileManagerOnItemListener();
        fileManagerOnClickListener = new FileManagerOnClickListener();
        fileList.setOnItemClickListener(fileManagerOnItemListener);
        sure.setOnClickListener(fileManagerOnClickListener);
        cancel.setOnClickListener(fileManagerOnClickListener);
    }

    @Override
    public void rend() {
        // The label shows the DCIM folder under external storage whatever the savePath extra
        // holds; each item tap then overwrites it with the tapped path.
        savepath.setText(Environment.getExternalStorageDirectory()
                + File.separator + "DCIM");
        currentPath = getIntent().getStringExtra("savePath");

        fileManager.execute(currentPath);
    }

    @Override
    public void post() {
    }

    @Override
    public void destroy() {
    }

    private class FileManagerOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.fileManager_toolbar_sure:
                // If no item was tapped, the path returned is the one received in the intent.
                Intent intentExtraUrl = new Intent();
                intentExtraUrl.putExtra("savePath", currentPath);
                setResult(RESULT_OK, intentExtraUrl);
                finish();
                break;
            case R.id.fileManager_toolbar_cancel:
                setResult(-10);
                finish();
                break;
            default:
                break;
            }
        }

    }

    private class FileManagerOnItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The path is read from the row's filemanager_item_filePath text, so the row layout
            // must keep that view.
            TextView path = (TextView) view
                    .findViewById(R.id.filemanager_item_filePath);
            currentPath = path.getText().toString();
            fileManager = new FileShowManager(ResourceFileActivity.this, fileList);
            fileManager.execute(currentPath);
            savepath.setText(currentPath);
        }

    }

    @Override
    public void onBackPressed() {
        // Back is reported in the same way as cancel, with result code -10.
        setResult(-10);
        super.onBackPressed();
    }
}
