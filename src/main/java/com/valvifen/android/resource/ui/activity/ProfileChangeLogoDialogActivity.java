/*
 * Offers three buttons for a new avatar: the camera button opens ProfileCameraActivity at once,
 * the album button opens the system picker and waits for its result, and cancel closes. Both paths
 * pass the caller's mylogoid on, with localimageType 801 for the camera and 802 for the album. The
 * album path resolves the picked item to a file path before opening ProfileCutPicturesActivity.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.utility.ContentMediaUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 更换头像 (早期版本) : 拍照或从相册选图后进入裁剪, 上传事件带上调用方给出的 mylogoid
 */
public class ProfileChangeLogoDialogActivity extends Activity {
	private static final Logger logger = LoggerFactory.getLogger(ProfileChangeLogoDialogActivity.class);

	/**
	 * Request code for the album pick; onActivityResult acts only on a result with this code.
	 */
	private static final int CHOOSE_PICTURE = 0x00000827;

	private String mylogoid;

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_chglogo_takepicture:
				Intent camera = new Intent(ProfileChangeLogoDialogActivity.this, ProfileCameraActivity.class);
				camera.putExtra("mylogoid", mylogoid);
				camera.putExtra("localimageType", 801);
				startActivity(camera);
				// The dialog closes right after handing off to the camera screen, since nothing
				// comes back here.
				finish();
				break;
			case R.id.bt_chglogo_systemalbum:
				Intent pick = new Intent(Intent.ACTION_PICK);
				pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// The dialog stays open here, because its onActivityResult has to receive the
				// picked image.
				startActivityForResult(pick, CHOOSE_PICTURE);
				break;
			case R.id.bt_chglogo_cancel:
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_chglogo);
		mylogoid = getIntent().getStringExtra("mylogoid");
		logger.info("mylogoid=" + mylogoid);

		((Button) findViewById(R.id.bt_chglogo_takepicture)).setOnClickListener(listener);
		((Button) findViewById(R.id.bt_chglogo_systemalbum)).setOnClickListener(listener);
		((Button) findViewById(R.id.bt_chglogo_cancel)).setOnClickListener(listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one with no data, leaves the dialog open so the user can choose
		// again.
		if (requestCode == CHOOSE_PICTURE && resultCode == RESULT_OK && data != null) {
			Uri uri = data.getData();
			String localimageUrl = ContentMediaUtils.getPath(this, uri);
			// When the picked item can't be turned into a local path, no crop screen opens, but
			// the dialog still closes.
			if (localimageUrl != null) {
				Intent intent = new Intent(this, ProfileCutPicturesActivity.class);
				intent.putExtra("mylogoid", mylogoid);
				intent.putExtra("localimageType", 802);
				intent.putExtra("localimageUrl", localimageUrl);
				startActivity(intent);
			}
			finish();
		}
	}
}
