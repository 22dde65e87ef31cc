/*
 * Lets the user pick up to eight existing images whose path contains "Camera" and uploads them to
 * the URL passed in the launching intent, then returns the server's message as the activity
 * result. prev reads the intent and sets the layout, find looks up the count labels, and rend
 * needs those views to build the grid adapter and start loading. The current selection lives in
 * the static ImgsAdapter.mSelectedImage, which is shared by the adapter, the count listener, back
 * handling, the upload task and destroy. Loading and uploading run on single-thread executors and
 * post Messages through UIHandler to handleMessage, which updates the grid or sets the result and
 * finishes.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ui.adapter.ImgsAdapter;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.utility.ImageLoader;
import com.mob.tools.utils.UIHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceWebImgsChooserActivity extends UBaseActivity implements
		IConfig, View.OnClickListener, Handler.Callback {
	private static final Logger logger = LoggerFactory
			.getLogger(ResourceImgsBrowserActivity.class);

	/**
	 * Handed to ImgsAdapter as the most images the user may select at once.
	 */
	private static final int MAX_UPLOAD_COUNT = 8;

	/**
	 * These are the message codes handleMessage switches on; SUCCESS (2) and FAIL (3) are also
	 * used as the activity result codes.
	 */
	private static final int HANDLER_REFRESH = 1;
	private static final int HANDLER_UPLOAD_SUCCESS = 2;
	private static final int HANDLER_UPLOAD_FAIL = 3;
	private static final int HANDLER_UPLOAD_CANCLE = 4;

	private GridView m_gv_imgs;
	private ProgressDialog mProgressDialog;
	private List<String> m_imgs;
	private ImgsAdapter m_imgs_adapter;
	private TextView m_tv_selected_count;
	private TextView m_tv_img_count;

	/**
	 * Each executor is created on demand, and while one is live a second tap does not queue a
	 * duplicate load or upload.
	 */
	private ScheduledExecutorService m_imgloader_service;
	private ScheduledExecutorService m_upload_service;

	private MyKidApplication m_application;
	private SmartClient m_smartclient;
	/**
	 * Upload target from the "fileupload.action.url" extra; m_method is read from
	 * "fileupload.method" and only logged here.
	 */
	private String m_actionpath;
	private String m_method;

	private ImgsAdapter.ImgsChooserListener mChooseListener = new ImgsAdapter.ImgsChooserListener() {

		@Override
		public void toastMax(String Max) {
			Toast.makeText(ResourceWebImgsChooserActivity.this, Max,
					Toast.LENGTH_SHORT).show();

		}

		@Override
		public void refreshSelectedCount() {
			// Reads the size of the shared static selection, so the label matches whatever the
			// adapter has added or removed.
			m_tv_selected_count.setText("已选中"
					+ ImgsAdapter.mSelectedImage.size() + "张");
		}
	};

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_imgs_chooser);

		m_application = (MyKidApplication) getApplication();
		// UploadTask uses this client together with the application's token.
		m_smartclient = new SmartClient(m_application);

		Intent intent = getIntent();
		m_actionpath = intent.getStringExtra("fileupload.action.url");
		m_method = intent.getStringExtra("fileupload.method");
		logger.info("action=" + m_actionpath + ",method=" + m_method);
	}

	@Override
	public void find() {
		m_gv_imgs = (GridView) findViewById(R.id.gv_imgs);
		m_tv_selected_count = (TextView) findViewById(R.id.id_selected_count);
		m_tv_img_count = (TextView) findViewById(R.id.id_total_count);
	}

	@Override
	public void rend() {
		showTitleBar(true);
		setCenterTitle("选择图片");
		setLeftImage(R.drawable.ic_main_title_back, this);
		setRightTitle("上传",this);
		m_tv_selected_count.setText("已选中0张");
		m_tv_img_count.setText("总共0张");

		// Starts empty and is filled by handleMessage on HANDLER_REFRESH, so the grid stays blank
		// while the loader runs.
		m_imgs = new ArrayList<String>();

		m_imgs_adapter = new ImgsAdapter(this, m_imgs,
				R.layout.activity_imgs_item, MAX_UPLOAD_COUNT, mChooseListener);
		m_gv_imgs.setAdapter(m_imgs_adapter);

		loadImgs();
	}

	@Override
	public void bind() {

	}

	@Override
	public void destroy() {
		logger.info("destory");
		// The selection is static and outlives this activity, so clearing it keeps the next
		// instance from starting with stale picks.
		if (m_imgs_adapter != null)
			ImgsAdapter.mSelectedImage.clear();

		if (m_imgs != null)
			m_imgs.clear();
		
		// Clears the image cache held by the shared ImageLoader instance.
		ImageLoader.getInstance(3, ImageLoader.Type.LIFO).clearLruCache();
		System.gc();
	}

	@Override
	public void post() {

	}

	private void loadImgs() {
		// A load starts only when no live loader executor exists.
		if (m_imgloader_service == null || m_imgloader_service.isShutdown()
				|| m_imgloader_service.isTerminated()) {
			// The dialog cannot be cancelled, so the screen is blocked until HANDLER_REFRESH
			// dismisses it.
			mProgressDialog = ProgressDialog.show(this, null, "正在加载...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);

			m_imgloader_service = Executors.newSingleThreadScheduledExecutor();
			// A zero delay runs the query at once on the executor's own thread, off the UI thread.
			m_imgloader_service.schedule(new LoadImgsTask(), 0,
					TimeUnit.SECONDS);
		}
	}

	private void proc_upload() {
		// With nothing selected the user is told to choose at least one image, and no upload
		// starts.
		if (ImgsAdapter.mSelectedImage == null
				|| ImgsAdapter.mSelectedImage.size() == 0) {
			Toast.makeText(this, "请至少选择一张图片", Toast.LENGTH_LONG).show();
			return;
		}
		
		if (m_upload_service == null || m_upload_service.isShutdown()
				|| m_upload_service.isTerminated()) {
			mProgressDialog = ProgressDialog.show(this, null, "正在上传...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);

			m_upload_service = Executors.newSingleThreadScheduledExecutor();
			m_upload_service.schedule(new UploadTask(), 0, TimeUnit.SECONDS);
		}
	}

	private void proc_back() {		
		// With a selection the user confirms first; both paths end with HANDLER_UPLOAD_CANCLE,
		// which finishes with result code 1 and an empty "fileupload.result".
		if( ImgsAdapter.mSelectedImage.size() != 0 ){
			
			new AlertDialog.Builder(this)
			.setTitle("要取消上传吗？")
			.setPositiveButton("取消上传", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {					
					Message mess = new Message();
					mess.what = HANDLER_UPLOAD_CANCLE;		
					mess.obj = "取消上传";
					UIHandler.sendMessage(mess, ResourceWebImgsChooserActivity.this);
				}			
			})
			.setNegativeButton("返回", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {				
					dialog.dismiss();
				}			
			})
			.show();
		}		
		else{
			Message mess = new Message();
			mess.what = HANDLER_UPLOAD_CANCLE;		
			mess.obj = "取消上传";
			UIHandler.sendMessage(mess, ResourceWebImgsChooserActivity.this);	
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_title_bar_left_txt:
			proc_back();			
			break;
		case R.id.main_title_bar_right_txt:				
			proc_upload();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// A repeat count of 0 makes a held back key act once, and returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			proc_back();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case HANDLER_REFRESH:
			if (msg.obj != null)
				m_imgs.addAll((List<String>) msg.obj);
			// This assumes the dialog opened by loadImgs is still showing, then drops the
			// reference.
			mProgressDialog.dismiss();
			mProgressDialog = null;
			// The total comes from the adapter after addAll; for example, 12 found files read
			// "共12张".
			m_tv_img_count.setText("共" + m_imgs_adapter.getCount() + "张");
			m_imgs_adapter.notifyDataSetChanged();
			break;
		case HANDLER_UPLOAD_SUCCESS:
			mProgressDialog.dismiss();
			mProgressDialog = null;		
			
			// The caller receives the server's resultmsg under "fileupload.result", with result
			// code 2 for success or 3 for failure.
			Intent intent_success = new Intent(ResourceWebImgsChooserActivity.this, ResourceWebViewerActivity.class);
			intent_success.putExtra("fileupload.result", (String)msg.obj);		
			setResult(HANDLER_UPLOAD_SUCCESS, intent_success);			
			finish();
			break;
		case HANDLER_UPLOAD_FAIL:
			mProgressDialog.dismiss();
			mProgressDialog = null;
			
			Intent intent_fail = new Intent(ResourceWebImgsChooserActivity.this, ResourceWebViewerActivity.class);
			intent_fail.putExtra("fileupload.result", (String)msg.obj);		
			setResult(HANDLER_UPLOAD_FAIL, intent_fail);
			finish();			
			break;
		case HANDLER_UPLOAD_CANCLE:
			Intent intent_cancle = new Intent(ResourceWebImgsChooserActivity.this, ResourceWebViewerActivity.class);
			intent_cancle.putExtra("fileupload.result", "");
			setResult(1, intent_cancle);			
			finish();
			break;
		}
		return false;
	}

	/**
	 * Runs on the loader thread and collects existing files whose path contains "Camera", newest
	 * added first; the UI thread adds them to m_imgs on HANDLER_REFRESH.
	 */
	private class LoadImgsTask implements Runnable {
		@Override
		public void run() {
			ContentResolver contentResolver = getContentResolver();
			String[] projection = { MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DATA };
			String sortOrder = MediaStore.Images.Media.DATE_ADDED + " desc";
			String selection = MediaStore.Images.Media.DATA + " like ?";

			Cursor cursor = contentResolver.query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					selection, new String[] { "%Camera%" }, sortOrder);
			final List<String> found = new ArrayList<String>();

			// An empty cursor skips the loop, but HANDLER_REFRESH is still sent with an empty list
			// so the loading dialog closes.
			if (cursor.moveToFirst()) {
				int index_id = cursor
						.getColumnIndex(MediaStore.Images.Media._ID);
				int index_data = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);

				do {
					cursor.getInt(index_id);
					String image_path = cursor.getString(index_data);

					// MediaStore rows can name files that no longer exist, so only paths present
					// on disk are kept.
					File file = new File(image_path);
					if (file.exists()) {
						found.add(image_path);
					}

				} while (cursor.moveToNext());
			}
			cursor.close();
			Message mess = new Message();
			mess.what = HANDLER_REFRESH;
			mess.obj = found;
			UIHandler.sendMessage(mess, ResourceWebImgsChooserActivity.this);
		}
	}

	private class UploadTask implements Runnable {
		@Override
		public void run() {		
			final List<String> uploads = ImgsAdapter.mSelectedImage;
			if (uploads == null || uploads.size() == 0) {
				return;
			}
						
			File[] files = new File[uploads.size()];
			// Fills the array in selection order: i runs from 1 to size, and i - 1 indexes both
			// the list and the array.
			for (int i = 1; i <= uploads.size(); i++) {
				files[i - 1] = new File(uploads.get(i - 1));
			}

			try {
				String result = m_smartclient.upload(m_actionpath, files,
						m_application.getToken());
				logger.info("上传结果:" + result);
				JSONObject jsonResult = new JSONObject(result);
				// Only a resultcode of exactly 200 counts as success; for example, 500 sends
				// HANDLER_UPLOAD_FAIL with the server's resultmsg.
				boolean isSuccess = (jsonResult.getInt("resultcode") == 200);
				
				Message mess = new Message();
				mess.what = (isSuccess ? HANDLER_UPLOAD_SUCCESS: HANDLER_UPLOAD_FAIL);
				mess.obj = jsonResult.get("resultmsg");		
				UIHandler.sendMessage(mess, ResourceWebImgsChooserActivity.this);			
			} catch (Exception e) {
				logger.error(e.getMessage(), e);	
								
				Message mess = new Message();
				mess.what = HANDLER_UPLOAD_FAIL;
				mess.obj = "上传失败:" + e.getMessage();		
				UIHandler.sendMessage(mess, ResourceWebImgsChooserActivity.this);
			}
			finally {						
				// Shutting down and clearing the field lets a later proc_upload create a fresh
				// executor.
				m_upload_service.shutdown();
				m_upload_service = null;
			}
		}
	}
}
