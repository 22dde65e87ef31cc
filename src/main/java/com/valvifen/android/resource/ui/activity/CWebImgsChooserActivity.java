/*
 * Lets the user pick device images from the media store, up to eight, uploads them and returns the
 * outcome to the caller through setResult. rend builds the grid and starts a single-thread
 * scheduled executor that collects image paths containing "Camera" into m_imgs off the main
 * thread, then posts UPLOAD_FILE_REFRESH so the handler redraws on the main thread. Selections
 * live in the static ImgsAdapter.mSelectedImage list, which is shared by the adapter, the upload,
 * the result check and the back prompt, and is emptied in _destroy. Uploading posts a produce
 * event, and batch result and timeout events come back through onEventMainThread; the handler
 * turns these and the cancel path into setResult codes 4161, 4162 or 4163 and finishes the
 * activity.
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

import cc.zuv.android.smartfile.SmartFile;
import cc.zuv.android.smartfile.event.FileUploadProduceEvent;
import cc.zuv.android.smartfile.event.FileUploadResultBatchEvent;
import cc.zuv.android.smartfile.event.FileUploadTimeoutEvent;
import cc.zuv.android.ui.ViewRenderFragmentActivity;
import cc.zuv.android.ui.ViewRenderHandlerListener;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ui.adapter.ImgsAdapter;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CWebImgsChooserActivity extends CBaseCommonActivity {
	private static final Logger logger = LoggerFactory.getLogger(CWebImgsChooserActivity.class);
	/**
	 * Both extras are read in prev and are only logged in the code here.
	 */
	private String m_actionpath;
	private String m_method;
	private TitleBar _titlebar_;
	private Handler handler;
	private ProgressDialog mProgressDialog;
	/**
	 * LoadImgsTask sends this when its scan ends; the handler then dismisses the loading dialog
	 * and refreshes the grid.
	 */
	private final static int UPLOAD_FILE_REFRESH = 0x1045;
	/**
	 * Selection limit handed to ImgsAdapter in rend.
	 */
	private final static int MAX_UPLOAD_COUNT = 8;

	// grid
	private GridView m_gv_imgs;
	private ImgsAdapter m_imgs_adapter;
	/**
	 * Replaced in loadImgs only when null, shut down or terminated, so a call made while a scan is
	 * still running starts no second scan.
	 */
	private ScheduledExecutorService m_imgloader_service;
	/**
	 * The adapter holds this same list; LoadImgsTask adds to it on the executor thread, and the
	 * grid is refreshed only after UPLOAD_FILE_REFRESH arrives.
	 */
	private List<String> m_imgs;
	private TextView m_tv_selected_count;
	private TextView m_tv_img_count;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		Intent intent = this.getIntent();
		m_actionpath = intent.getStringExtra("action_url"); // 存放回调action
		m_method = intent.getStringExtra("method"); // 操作类型
		logger.info("action=" + m_actionpath + ",method=" + m_method);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_imgs_chooser;
	}

	@Override
	public void find() {
		_titlebar_ = (TitleBar) getView(R.id.title_bar);
		m_gv_imgs = (GridView) getView(R.id.gv_imgs);
		m_tv_selected_count = (TextView) getView(R.id.id_selected_count);
		m_tv_img_count = (TextView) getView(R.id.id_total_count);
	}

	@Override
	public void rend() {
		// The handler must exist before loadImgs runs below, because LoadImgsTask posts to it when
		// it finishes.
		handler = new ViewRenderFragmentActivity.SafeHandler(_container_, this.handlerListener);
		
		_titlebar_.setVisibility(View.VISIBLE, View.VISIBLE);
		_titlebar_.setBtnLeftImage(R.mipmap.icon_title_close);
		_titlebar_.setTitleText("选择图片");
		_titlebar_.setBtnRight("上传");

		m_tv_selected_count.setText("已选中0张");
		m_tv_img_count.setText("总共0张");

		// Created before the adapter because the adapter is given this reference, and later
		// additions by LoadImgsTask show up through it.
		m_imgs = new ArrayList<String>();
		m_imgs_adapter = new ImgsAdapter(_context_, m_imgs, R.layout.activity_imgs_item, MAX_UPLOAD_COUNT, this.mChooseListener);
		m_gv_imgs.setAdapter(m_imgs_adapter);
		loadImgs();
	}

	@Override
	public void bind() {
		_titlebar_.setBtnLeftOnclickListener(this.clicklistener);
		_titlebar_.setBtnRightOnclickListener(this.clicklistener);
	}

	@Override
	public void post() {
		// not to do
	}

	@Override
	public void _destroy() {
		logger.info("destory");
		// The selection list is static, so without this clear the next instance of the screen
		// would start with the old picks.
		if (m_imgs_adapter != null) {
			ImgsAdapter.mSelectedImage.clear();
		}
		if (m_imgs != null) {
			m_imgs.clear();
		}
		// Frees cached bitmaps held by the loader returned for these arguments.
		ImageLoader.getInstance(3, ImageLoader.Type.LIFO).clearLruCache();
		System.gc();
	}

	/*
	 * 图片选择回调事件
	 */
	private ImgsAdapter.ImgsChooserListener mChooseListener = new ImgsAdapter.ImgsChooserListener() {
		@Override
		public void toastMax(String msg) {
			CWebImgsChooserActivity.this.toast(msg);
		}

		@Override
		public void refreshSelectedCount() {
			// Reads the shared static list; after three picks this shows "已选中3张".
			m_tv_selected_count.setText("已选中" + ImgsAdapter.mSelectedImage.size() + "张");
		}
	};

	/*
	 * 点击事件
	 */
	private View.OnClickListener clicklistener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_btn:
				CWebImgsChooserActivity.this.proc_back();
				break;
			case R.id.title_right_btn:
				CWebImgsChooserActivity.this.toast("上传");
				CWebImgsChooserActivity.this.proc_upload();
				break;
			}
		}
	};

	private ViewRenderHandlerListener handlerListener = new ViewRenderHandlerListener() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			// Scan finished: closes the dialog opened in loadImgs, then shows the adapter's count,
			// e.g. "共12张" for twelve existing files.
			case UPLOAD_FILE_REFRESH:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				m_tv_img_count.setText("共" + m_imgs_adapter.getCount() + "张");
				m_imgs_adapter.notifyDataSetChanged();
				break;
			// Stored in mProgressDialog so the success and failure cases can dismiss it; it cannot
			// be cancelled by back or an outside touch.
			case 4166:
				mProgressDialog = new ProgressDialog(_container_);
				mProgressDialog.setMessage("正在上传，请稍等......");
				mProgressDialog.setCancelable(false);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.show();
				break;
			// obj holds the comma-joined server file ids built in onEventMainThread, e.g. "7,9",
			// returned under "image_paths".
			case 4161: {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				String paths = (String) message.obj;
				Intent intent_success = new Intent(_context_, CViewerActivity.class);
				intent_success.putExtra("image_paths", paths);
				CWebImgsChooserActivity.this.setResult(4161, intent_success);
				CWebImgsChooserActivity.this.finish();
			}
				break;
			// Failure result carries no extras; used for both a failed batch and a timeout.
			case 4162:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				Intent intent_fail = new Intent(_context_, CViewerActivity.class);
				CWebImgsChooserActivity.this.setResult(4162, intent_fail);
				CWebImgsChooserActivity.this.finish();
				break;
			// Cancel path reached from proc_back, with or without the confirmation dialog.
			case 4163: {
				// cancel
				Intent intent_cancle = new Intent(_context_, CViewerActivity.class);
				CWebImgsChooserActivity.this.setResult(4163, intent_cancle);
				CWebImgsChooserActivity.this.finish();
			}
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 加载手机图片
	 */
	private void loadImgs() {
		if (m_imgloader_service == null || m_imgloader_service.isShutdown() || m_imgloader_service.isTerminated()) {
			// Kept in mProgressDialog so the UPLOAD_FILE_REFRESH case can dismiss it.
			mProgressDialog = ProgressDialog.show(this, null, "正在加载...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			m_imgloader_service = Executors.newSingleThreadScheduledExecutor();
			// Delay of zero runs the task at once on the executor's single thread.
			m_imgloader_service.schedule(new LoadImgsTask(), 0, TimeUnit.SECONDS);
		}
	}

	private class LoadImgsTask implements Runnable {
		@Override
		public void run() {
			ContentResolver mContentResolver = getContentResolver();
			String[] STORE_IMAGES = {
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA };
			// Oldest images come first, so the grid follows DATE_ADDED ascending.
			String sortOrder = MediaStore.Images.Media.DATE_ADDED + " asc";// 升序

			// The pattern "%Camera%" matches any DATA path that contains "Camera" anywhere.
			String selection = MediaStore.Images.Media.DATA + " like ?";
			Cursor cursor = mContentResolver.query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					STORE_IMAGES, selection, new String[] {"%Camera%"}, sortOrder);

			// moveToFirst returns false for an empty result, so the loop is skipped and nothing is
			// added.
			if (cursor != null && cursor.moveToFirst()) {
				int nindex_id = cursor.getColumnIndex(MediaStore.Images.Media._ID);
				int nindex_data = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				int image_id;
				String image_path;

				do {
					image_id = cursor.getInt(nindex_id);
					image_path = cursor.getString(nindex_data);
					File file = new File(image_path);
					// Rows whose file is gone from disk are skipped, so the total can be lower
					// than the row count.
					if (file.exists()) {
						m_imgs.add(image_path);
					}
				} while (cursor.moveToNext());

				cursor.close();
			}

			// Sent even when the query returns null or no rows, so the loading dialog is still
			// closed.
			handler.obtainMessage(UPLOAD_FILE_REFRESH).sendToTarget();
		}
	}

	/*
	 * 上传图片
	 */
	private void proc_upload() {

		// Nothing selected: only a toast, and no event is posted.
		if (ImgsAdapter.mSelectedImage == null || ImgsAdapter.mSelectedImage.size() == 0) {
			this.toast("请至少选择一张图片");
			return;
		}
		
		// This is the static list itself, not a copy.
		List<String> uploads = ImgsAdapter.mSelectedImage;
		int length = uploads.size();
		SmartFile[] smartfiles = new SmartFile[length];
		String uploadurl = mapp.getFileURL("/file");
		for (int i=0; i < length; i++) {
			smartfiles[i] = new SmartFile(this.getClass(), uploadurl, uploads.get(i));
			smartfiles[i].setReserved1(5);
		}
		// The result and timeout handlers below accept only batch ids that start with this class's
		// name.
		this.postEvent(new FileUploadProduceEvent(this.getClass(), smartfiles));
	}

	private void proc_back() {
		// With picks present the user confirms first; otherwise cancellation goes straight to the
		// handler as message 4163.
		if (ImgsAdapter.mSelectedImage.size() != 0) {
			new AlertDialog.Builder(_container_)
					.setTitle("要取消上传吗？")
					.setPositiveButton("取消上传", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Message mess = new Message();
							mess.what = 4163;
							mess.obj = "取消上传";
							handler.obtainMessage(4163, "取消上传").sendToTarget();
						}
					}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		} else {
			handler.obtainMessage(4163, "取消上传").sendToTarget();
		}
	}
	
	/**
	 * Runs for each batch result event; result 1 counts as success only if compareUploads also
	 * agrees. Ids are joined in the order of the files array, e.g. ids 7 and 9 give "7,9"; any
	 * other result shows a toast and reports failure.
	 */
	public void onEventMainThread(FileUploadResultBatchEvent event) {
		logger.trace("files upload result");
		if (event != null) {
			String batchId = event.getBatchId();
			if (!StringUtils.IsEmpty(batchId) && batchId.startsWith(this.getClass().getName())) {
				if (event.getResult() == 1) {
					SmartFile[] files = event.getFiles();
					if (compareUploads(files)) {
						StringBuilder sb = new StringBuilder();
						for (int i=0; i < files.length; i++) {
							sb.append(files[i].getServerFileId());
							if (i != files.length -1) {
								sb.append(",");
							}
						}
						handler.obtainMessage(4161, sb.toString()).sendToTarget();
					} else { // error
						handler.obtainMessage(4162).sendToTarget();
					}
				} else {// error
					this.toast("上传失败");
					handler.obtainMessage(4162).sendToTarget();
				}
			}
		}
	}
	
	/**
	 * True only when the array is non-empty and every selected path appears among the uploaded
	 * files' paths; extra files do not matter. Selection [a,b] with files [b,a] gives true, files
	 * [a] gives false, and a null or empty array gives false.
	 */
	private boolean compareUploads(SmartFile[] mSmartFiles) {
		boolean equals = false;
		if (mSmartFiles != null && mSmartFiles.length != 0) {
			List<String> muploads = ImgsAdapter.mSelectedImage;
			ArrayList<String> completePaths = new ArrayList<>();
			for (SmartFile smartFile : mSmartFiles) {
				completePaths.add(smartFile.getFilePath());
			}
			for (String path: muploads) {
				if (!completePaths.contains(path)) {
					return false;
				}
			}
			equals = true;
		}
		return equals;
	}
	
	/**
	 * A timeout for a matching batch ends the screen with the same failure code as a failed
	 * result.
	 */
	public void onEventMainThread(FileUploadTimeoutEvent event) {
		logger.trace("files upload timeout");
		if (event != null) {
			String batchid = event.getBatchId();
			if (!StringUtils.IsEmpty(batchid) && batchid.startsWith(this.getClass().getName())) {
				handler.obtainMessage(4162).sendToTarget();
			}
		}
	}

	/*
	 * 回退
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled, not auto-repeats, and returning true stops the default
		// finish so the exit always goes through proc_back.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			proc_back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
