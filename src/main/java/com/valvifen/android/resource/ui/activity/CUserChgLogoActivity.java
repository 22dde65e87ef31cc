/*
 * Bottom-anchored dialog for choosing a new profile picture, either by camera or from the system
 * gallery. The camera route needs a logged-in user plus CAMERA and WRITE_EXTERNAL_STORAGE, and
 * opens CUserCameraActivity with type 801. The gallery route needs WRITE_EXTERNAL_STORAGE and
 * launches ACTION_PICK. onActivityResult then turns the returned Uri into a file path via
 * getRealFilePath and opens CUserCutPicturesActivity with type 802. Each successful route finishes
 * this dialog.
 */
package com.valvifen.android.resource.ui.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.valvifen.android.resource.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CUserChgLogoActivity extends CBaseCommonActivity {
	private static final Logger	logger					= LoggerFactory.getLogger(CUserChgLogoActivity.class);
	private static final int		TAKE_PICTURE		= 0x00000828;
	private static final int		CHOOSE_PICTURE	= 0x00000827;
	private Button							bt_chglogo_takepicture;
	private Button							bt_chglogo_systemalbum;
	private Button							bt_chglogo_cancel;
	/**
	 * Filled in rend() with the app's /DCIM storage path; it is passed as the image path in the
	 * TAKE_PICTURE result branch.
	 */
	private String							localurl	= "";
	private	String[]							perms					= { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	private View.OnClickListener			onClickListener	= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.bt_chglogo_systemalbum:
				//读写权限检查
				if (checkMPermission(5,Manifest.permission.WRITE_EXTERNAL_STORAGE)==false)return ;
				intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(intent, CHOOSE_PICTURE);
				break;
			case R.id.bt_chglogo_takepicture:
				//相机读写权限检查
				if(mapp.getUser_2()==null)return ;
				if(checkMPermissions(1,perms)==false)return ;
				Intent openCameraIntent = new Intent(_context_, CUserCameraActivity.class);
				openCameraIntent.putExtra("localimageType", 801);
				startActivity(openCameraIntent);
				// This dialog closes as soon as the camera screen is started, so the camera screen
				// decides where the photo goes next.
				finish();
				break;
			case R.id.bt_chglogo_cancel:
				finish();
				break;
			}
		}
	};

	@Override
	public void prev(Bundle savedInstanceState) {
		setDialogStyle(true);
		super.prev(savedInstanceState);
		logger.trace("prev");
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_user_chglogo;
	}

	@Override
	public void find() {
		bt_chglogo_takepicture = (Button) getView(R.id.bt_chglogo_takepicture);
		bt_chglogo_systemalbum = (Button) getView(R.id.bt_chglogo_systemalbum);
		bt_chglogo_cancel = (Button) getView(R.id.bt_chglogo_cancel);
	}

	@Override
	public void bind() {
		bt_chglogo_takepicture.setOnClickListener(onClickListener);
		bt_chglogo_systemalbum.setOnClickListener(onClickListener);
		bt_chglogo_cancel.setOnClickListener(onClickListener);
	}

	@Override
	public void rend() {
		localurl = mapp.getStoragePath(this, "/DCIM");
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

	@Override
	public void onPause() {
		// Applies the dialog enter and exit animations as the screen leaves the foreground.
		overridePendingTransition(R.anim.dialog_enter,R.anim.dialog_exit);
		super.onPause();
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		View decorView = getWindow().getDecorView();
		WindowManager.LayoutParams layoutParams=(WindowManager.LayoutParams)decorView.getLayoutParams();
		// Anchors the window bottom-left with width -1 (MATCH_PARENT) and height -2
		// (WRAP_CONTENT), so it spans the screen width and fits its content; updateViewLayout
		// applies this to the already attached decor view.
		layoutParams.gravity=Gravity.BOTTOM|Gravity.LEFT;
		layoutParams.width=-1;
		layoutParams.height=-2;
		WindowManager windowManager=getWindowManager();
		windowManager.updateViewLayout(decorView, layoutParams);
	}
	/**
	 * 处理选图结果并跳转到图片裁剪页面
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored, and the dialog stays open.
		if (resultCode == RESULT_OK) {
			Intent intent;
			switch (requestCode) {
			case CHOOSE_PICTURE:
				Uri originalUri = data.getData();
				String localimageUrl = getRealFilePath(_context_, originalUri);
				// If no path could be resolved, the dialog also stays open, with no message shown.
				if (localimageUrl != null) {
					intent = new Intent();
					intent.putExtra("localimageType", 802);
					intent.putExtra("localimageUrl", localimageUrl);
					intent.setClass(_context_, CUserCutPicturesActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			case TAKE_PICTURE:
				intent = new Intent();
				intent.putExtra("localimageUrl", localurl);
				intent.putExtra("localimageType", 801);
				intent.setClass(_context_, CUserCutPicturesActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	}

	/**
	 * Resolves a Uri to a file path. A null Uri gives null; no scheme or the file scheme gives the
	 * Uri's path; the content scheme reads the DATA column of the first row; any other scheme
	 * gives null.
	 */
	private String getRealFilePath(final Context context, final Uri uri) {
		if (null == uri)
			return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				// An empty cursor or a missing DATA column leaves data null; the cursor is closed
				// either way whenever the query returned one.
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
