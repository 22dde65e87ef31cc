/*
 * Lets the user rotate and crop a picture to a fixed square. Pressing Save writes the cropped
 * bitmap as a JPEG at the application's user-image path, then posts an EventUploadFileReq on
 * EventBus and closes the activity. The source path, the decode mode and the event id come from
 * the intent extras localimageUrl, localimageType and mylogoid, read in rend. Cut must be pressed
 * before Save, because Save works only on the last cropped bitmap.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cc.zuv.android.wspace.widget.cropper.CropImageView;

import com.valvifen.android.common.event.EventUploadFileReq;
import com.valvifen.android.common.persist.User;
import com.valvifen.android.common.ui.utility.ImageUtils;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.util.UIProgressUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**裁图页面*/
public class ProfileCutPicturesActivity extends UBaseActivity {

	private CropImageView civ_cutpicture_cropimageview;
	private ImageView img_cutpicture_picture;
	private Button bt_cutpicture_rotating;
	private Button bt_cutpicture_cut;
	private Button bt_cutpicture_send;
	private MyKidApplication application;
	private User user;
	private String localimageUrl;
	//基础变量初始化
	private Context context=this;
	private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
	private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
	private static final int ROTATE_NINETY_DEGREES = 90;
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
	/**
	 * These values are saved and restored across recreation, but rend passes the default 10:10 to
	 * the view directly, not these fields.
	 */
	private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
	private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;
	/**
	 * Null until Cut is pressed, and each Cut replaces it. While it is null, Save shows a toast
	 * instead of saving.
	 */
	private Bitmap croppedImage;
	private String mylogoid="";
	private int localimageType=0;
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_cutpicture_rotating://旋转
				civ_cutpicture_cropimageview.rotateImage(ROTATE_NINETY_DEGREES);
				break;
			case R.id.bt_cutpicture_cut://剪切
				 // Shows the crop in the preview image so the user can check it before saving.
				 croppedImage = civ_cutpicture_cropimageview.getCroppedImage();
				img_cutpicture_picture.setImageBitmap(croppedImage);
				break;
			case R.id.bt_cutpicture_send://保存
				if(croppedImage!=null){
					UIProgressUtil.showProgress(context);
					saveBitmap(croppedImage);
				}else{
					Toast.makeText(context, "请先截取头像", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	
	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.activity_profilecutpictures);
		application=(MyKidApplication)getApplication();
		// May be null; saveBitmap then still writes the file and finishes, but posts no upload
		// request.
		user=application.getUser_2();
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putInt(ASPECT_RATIO_X, mAspectRatioX);
		bundle.putInt(ASPECT_RATIO_Y, mAspectRatioY);
	}
	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		mAspectRatioX = bundle.getInt(ASPECT_RATIO_X);
		mAspectRatioY = bundle.getInt(ASPECT_RATIO_Y);
	}
	@Override
	public void find() {
		civ_cutpicture_cropimageview = (CropImageView) findViewById(R.id.civ_cutpicture_cropimageview);
		img_cutpicture_picture = (ImageView) findViewById(R.id.img_cutpicture_picture);
		bt_cutpicture_rotating = (Button) findViewById(R.id.bt_cutpicture_rotating);
		bt_cutpicture_cut = (Button) findViewById(R.id.bt_cutpicture_cut);
		bt_cutpicture_send = (Button) findViewById(R.id.bt_cutpicture_send);
	}

	@Override
	public void bind() {
		bt_cutpicture_rotating.setOnClickListener(listener);
		bt_cutpicture_cut.setOnClickListener(listener);
		bt_cutpicture_send.setOnClickListener(listener);
	}

	@Override
	public void rend() {
		// Equal values with a fixed ratio keep the crop box square.
		civ_cutpicture_cropimageview.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);
		civ_cutpicture_cropimageview.setFixedAspectRatio(true);
		//获取本地图片路径
		localimageUrl=getIntent().getStringExtra("localimageUrl");
		localimageType=getIntent().getIntExtra("localimageType", 0);
		mylogoid=getIntent().getStringExtra("mylogoid");
		// Value 801 decodes the file at full size, and 802 loads it through ImageUtils.compress
		// with 1280 and 720. Any other value leaves the crop view without an image.
		switch (localimageType) {
		case 801://直接解码原图
			if(localimageUrl!=null){
				civ_cutpicture_cropimageview.setImageBitmap(BitmapFactory.decodeFile(localimageUrl));
			}
			break;
		case 802://压缩后显示
			Bitmap bm=ImageUtils.compress(localimageUrl, 1280, 720);
			if(bm!=null){
				civ_cutpicture_cropimageview.setImageBitmap(bm);
			}
			break;
		}
	}

	@Override
	public void destroy() {
	}

	@Override
	public void post() {
	}
	/**
	 * Path of the written JPEG; the same path is sent as the single file in the upload request.
	 */
	String mylogo="";
	/**保存图片*/
	public void saveBitmap(Bitmap bm) {
		mylogo=application.getUserImageFilePath();
		File f = new File(mylogo);
		if (f.exists()) {
		f.delete();
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			if(user!=null){
				EventUploadFileReq eventUploadFileReq=new EventUploadFileReq();
				eventUploadFileReq.setUserId(user.getUserId());
				eventUploadFileReq.setEventId(mylogoid);
				eventUploadFileReq.setFileType(1);
				List<String> mlist=new ArrayList<String>();
				mlist.add(mylogo);
				eventUploadFileReq.setFilePaths(mlist);
				EventBus.getDefault().post(eventUploadFileReq);
			}
			UIProgressUtil.cancelProgress();
			finish();
		} catch (FileNotFoundException e) {
			UIProgressUtil.cancelProgress();
			e.printStackTrace();
			Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			UIProgressUtil.cancelProgress();
			e.printStackTrace();
			Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
		}
	}
}
