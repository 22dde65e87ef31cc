/*
 * Crops a local image inside a fixed square frame and makes it the user's head picture. rend loads
 * the image named by intent extras into the CropImageView. The confirm button crops the image,
 * writes it as a JPEG and posts an upload event tagged with a task id that starts with the class
 * name. onEventMainThread picks up matching upload results and sends the server file id to the
 * user update endpoint through a ProviderConnector task. On success the cached user's head file is
 * updated, the fragment showing it is asked to re-render, and the activity finishes.
 */
package com.valvifen.android.resource.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import cc.zuv.ZuvException;
import cc.zuv.android.provider.ProviderConnector;
import cc.zuv.android.smartfile.SmartFile;
import cc.zuv.android.smartfile.event.FileUploadProduceEvent;
import cc.zuv.android.smartfile.event.FileUploadResultEvent;
import cc.zuv.android.utility.ImageUtils;
import cc.zuv.ios.support.provider.ProviderCaller;
import cc.zuv.lang.StringUtils;
import cc.zuv.utility.DateUtils;

import com.edmodo.cropper.CropImageView;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.UIRendEvent;
import com.valvifen.android.resource.persist.User;
import com.valvifen.android.resource.provider.Listener;
import com.valvifen.android.resource.result.Result;
import com.valvifen.android.resource.ui.fragment.FourthAuthFragment;
import com.valvifen.android.resource.ui.view.TitleBar;
import com.valvifen.android.resource.utility.PlayerTimeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CUserCutPicturesActivity extends CBaseCommonActivity {
	private static final Logger logger = LoggerFactory.getLogger(CUserCutPicturesActivity.class);
	private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
	private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
	private static final int ROTATE_NINETY_DEGREES = 90;

	private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
	private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;
	private TitleBar tb_cut;//titleBar
	private CropImageView cv_cut;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_user_cutpictures;
	}

	@Override
	public void find() {
		tb_cut = (TitleBar) getView(R.id.title_bar);
		cv_cut = (CropImageView) getView(R.id.cv_cut);
	}

	@Override
	public void bind() {
		tb_cut.setBtnLeftOnclickListener(onClickListener);
		tb_cut.setBtnRightOnclickListener(onClickListener);
	}

	@Override
	public void rend() {
		tb_cut.setVisibility(0, 0);
		tb_cut.setTitleText(R.string.user_chglogi_cut);
		tb_cut.setBtnLeftImage(R.mipmap.public_title_back);
		tb_cut.setBtnRight(R.string._determine_);
		// Sets the aspect ratio to the default values
		cv_cut.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);
		// Keeps the aspect ratio fixed
		cv_cut.setFixedAspectRatio(true);
		// Loads the source image from the local path and displays it
		String localimageUrl = getIntent().getStringExtra("localimageUrl");
		// A missing extra gives 0, which matches neither case, so no image is loaded. Case 801
		// decodes the file at full size after a null path check. Case 802 goes through
		// ImageUtils.getBitmap with 1280f and checks the bitmap instead.
		int localimageType = getIntent().getIntExtra("localimageType", 0);
		switch (localimageType) {
		case 801:
			if (localimageUrl != null) {
				cv_cut.setImageBitmap(BitmapFactory.decodeFile(localimageUrl));
			}
			break;
		case 802:
			Bitmap smallBitmap = ImageUtils.getBitmap(localimageUrl, 1280f);
			if (smallBitmap != null) {
				cv_cut.setImageBitmap(smallBitmap);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void post() {
	}

	@Override
	public void _destroy() {
		super._destroy();
		destroy_chgprofile();
		_destroy_logout();
	}

	@Override
	public void cancel_loaddata() {
		super.cancel_loaddata();
		destroy_chgprofile();
		_destroy_logout();
	}
 
	// Saves the state upon rotating the screen/restarting the activity
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt(ASPECT_RATIO_X, mAspectRatioX);
		savedInstanceState.putInt(ASPECT_RATIO_Y, mAspectRatioY);
	}

	// Restores the state upon rotating the screen/restarting the app
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The keys written in onSaveInstanceState are read back here, so the two methods must use
		// the same names.
		mAspectRatioX = savedInstanceState.getInt(ASPECT_RATIO_X);
		mAspectRatioY = savedInstanceState.getInt(ASPECT_RATIO_Y);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks that PlayerTimeUtils judges too close together are ignored, which keeps one
			// confirm from cropping and uploading twice.
			if (!PlayerTimeUtils.isFastDoubleClick(v)) {
				switch (v.getId()) {
				case R.id.title_left_btn:
					finish();
					break;
				case R.id.title_right_btn:
					cutAndsend();
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Holds the path of the most recently saved JPEG and stays empty until saveBitmap runs.
	 */
	String mylogo = "";

	private void cutAndsend() {
		Bitmap croppedImage = cv_cut.getCroppedImage();
		// When the view yields no cropped bitmap, only a toast is shown and nothing is written.
		if (croppedImage == null) {
			toast("\u622a\u53d6\u5934\u50cf\u5931\u8d25");
			return;
		} else {
			saveBitmap(croppedImage);
		}
	}

	public void saveBitmap(Bitmap bm) {
		// The name is a random UUID with its hyphens stripped plus ".jpg", which is 32 hex
		// characters before the extension. Any existing file of that name is deleted before
		// writing.
		mylogo = mapp.getImageSavePath(this, UUID.randomUUID().toString().replaceAll("\\-", "") + ".jpg");
		File f = new File(mylogo);
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			// The JPEG is written at quality 90 and flushed and closed before the existence check,
			// so the upload only starts once the file is on disk.
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			if (!new File(mylogo).exists()) {
				toast("\u56fe\u7247\u4fdd\u5b58\u5931\u8d25");
				return;
			} else {
				// 上传头像
				SmartFile smartfileu = new SmartFile(make_taskid(), mapp.getFileURL("/file"), mylogo);
				smartfileu.setReserved1(1);
				// The upload runs elsewhere, and its outcome comes back later as a
				// FileUploadResultEvent.
				postEvent(new FileUploadProduceEvent(smartfileu));
			}
		} catch (IOException e) {
			e.printStackTrace();
			toast("\u56fe\u7247\u4fdd\u5b58\u5931\u8d25");
		}
	}

	public String make_taskid() {
		// Produces the class name, a hyphen and a 14-digit timestamp accurate to the second, so
		// two saves within one second share an id.
		return this.getClass().getName() + "-" + DateUtils.curdate("yyyyMMddHHmmss");
	}

	public void onEventMainThread(FileUploadResultEvent event) {
		logger.trace("file upload result");
		if (event == null) { return; }
		String taskid = event.getTaskId();
		// Upload results for all tasks arrive here. Only ids starting with this class's name are
		// handled, and only result 1 counts as success.
		if (StringUtils.IsEmpty(taskid) || !taskid.startsWith(this.getClass().getName())) { return; }
		// 更新用户资料
		if (event.getResult() == 1) {
			toast("\u4e0a\u4f20\u6210\u529f");
			SmartFile file = event.getFile();
			String fileid = file.getServerFileId();
			execute_chgprofile(fileid);
		} else {
			toast("\u4e0a\u4f20\u5931\u8d25");
		}
	}

	AsyncTask<Object, Void, Result> task_chgHeadFile;
	protected void execute_chgprofile(String iconfile) {
		// The single argument matches preload's check for exactly one parameter.
		task_chgHeadFile = new ProviderConnector<Result>(_context_, lstn_chgprofile).execute(iconfile);
	}

	protected void destroy_chgprofile() {
		if (task_chgHeadFile != null) {
			task_chgHeadFile.cancel(true);
		}
	}

	private Listener<Result> lstn_chgprofile = new Listener<Result>() {
		private String _iconfile_;
		@Override
		public void preload(Object... params) throws ZuvException {
			if (mapp.getUser_2() == null) {
				throw new ZuvException("\u7528\u6237\u5c1a\u672a\u767b\u5f55.", 20737);
			}
			// 用户头像变更
			if (params == null || params.length != 1) {
				throw new ZuvException("\u53c2\u6570\u9519\u8bef.", 16);
			}
			_iconfile_ = (String) params[0];
		}

		@Override
		public Result loading() throws ZuvException {
			// 用户头像变更
			String _url = mapp.getAuthURL("/um/users/" + mapp.getUserId_2());
			Map<String, Object> _params = new TreeMap<>();
			_params.put("iconfile", _iconfile_);
			ProviderCaller<Result> caller = mapp.getCaller();
			return caller.post_json(_url, _params, Result.class);
		}

		@Override
		public void render(Result result) {
			loading_hide();
			if (result != null) {
				if (isTokenInvalid(result) && UserLogonShow()) {
					_execute_logout();
				} else if (!result.isSuccess()) {
					message(result.getDescription());
				} else {
					// Stores the server file id as the cached user's head file, so the refreshed
					// fragment shows the new picture.
					User user = mapp.getUser_2();
					user.setHeadFile(_iconfile_);
					mapp.setUser(user);// 缓存更新
					postEvent(new UIRendEvent(FourthAuthFragment.class));// 更新界面头像
					finish();
				}
			}
		}
	};
}
