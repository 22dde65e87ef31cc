/*
 * Full-screen capture screen built on ZuvCamera. rend() sizes the preview and sets up the back
 * camera at 1280x720, quality 100, with continuous mode off. The buttons then drive shooting,
 * retaking, zoom and the light. After a shot, onSaveBitmap writes a randomly named JPEG on a
 * worker thread and reports the outcome through safeHandler to handlerlistener. On success,
 * MediaScannerNotifier scans the file and then, depending on the localimageType extra, either
 * returns RESULT_OK or opens CUserCutPicturesActivity, finishing this screen either way. Cancel
 * and the back key finish with CRCA_SUCESS.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.zuv.android.ui.ViewRenderCommonActivity;
import cc.zuv.android.ui.ViewRenderHandlerListener;
import cc.zuv.android.utility.ImageUtils;

import com.valvifen.android.hardware.camera.ZuvCamera;
import com.valvifen.android.resource.R;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CUserCameraActivity extends CBaseCommonActivity {
	private static final Logger						logger				= LoggerFactory.getLogger(CUserCameraActivity.class);
	public static final int									CRCA_PREVIEWCODE	= 0x00000877;
	public static final int									CRCA_REQUESTCODE	= 0x00000878;
	public static final int									CRCA_SUCESS			= 0x00000879;
	private static final int								USE_PICTURE_SUCCESS	= 0x00000170;
	private static final int								USE_PICTURE_FAILURE	= 0x00000171;
	private ViewRenderCommonActivity.SafeHandler	safeHandler;
	private ZuvCamera												zuvcamera;
	private SurfaceView											mSurfaceView	= null;
	private SeekBar													mZoomBar		= null;
	private ToggleButton										mLightBtn		= null;
	private TextView												mPerformBtn		= null;
	private TextView												mCancelBtn		= null;
	private TextView												mSaveBtn		= null;
	private TextView												mRetalk			= null;
	private TextView												mDuck			= null;
	private RelativeLayout									rl_camera_before;
	private RelativeLayout									rl_camera_after;
	/**
	 * Read from the launching Intent in rend(), defaulting to 0; onScanCompleted compares it with
	 * 803 to choose between returning a result and opening the crop screen.
	 */
	private int															localimageType	= 0;
	private View.OnClickListener						listener				= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.camera_perform:
				// 拍照
				rendUI(false);
				zuvcamera.takepicture();
				break;
			case R.id.camera_cancel:
				// 取消拍照
				Intent intent=new Intent();
				setResult(CRCA_SUCESS,intent);
				finish();
				break;
			case R.id.camera_retalk:
				// 继续拍照
				zuvcamera.restart();
				rendUI(true);
				break;
			case R.id.camera_save:
				zuvcamera.save();
				// 保存
				break;
			}
		}
	};
	private SeekBar.OnSeekBarChangeListener	seekbarlistener	= new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress is passed straight through as the zoom level; the bar's maximum comes from
			// onSetMaxZoom, so progress runs from 0 to the camera-reported maximum.
			zuvcamera.zoom(progress);
		}
	};
	private CompoundButton.OnCheckedChangeListener	lightlistener		= new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Setting the same state again does not re-enter this listener, since CompoundButton
			// only notifies on an actual change.
			mLightBtn.setChecked(isChecked);
			zuvcamera.light(isChecked);
		}
	};
	private ViewRenderHandlerListener	handlerlistener		= new ViewRenderHandlerListener() {
		@Override
		public void handleMessage(Message message) {
			// Second half of the save: the worker thread in onSaveBitmap posts here through
			// safeHandler, with the saved path in obj on success.
			int what = message.what;
			switch (what) {
				case USE_PICTURE_SUCCESS:
					String imageurl = (String) message.obj;
					// No reference is kept; scanning, then returning or cropping, continues in the
					// notifier's callbacks.
					new MediaScannerNotifier(imageurl);
					break;
				case USE_PICTURE_FAILURE:
					toast("保存图片失败,请重试");
					break;
				default:
				break;
			}
		}
	};
	ZuvCamera.ZuvCameraListener							cameralistener		= new ZuvCamera.ZuvCameraListener() {
		@Override
		public void onSetMaxZoom(int maxzoom) {
			mZoomBar.setMax(maxzoom);
		}
		@Override
		public boolean onSaveBitmap(final Bitmap bitmap) {
			// Compression and writing run off the calling thread; true is returned at once, before
			// the file exists, and the outcome arrives later as a USE_PICTURE_* message.
			new Thread() {
				public void run() {
					// Example: a UUID such as 123e4567-e89b-12d3-a456-426614174000 becomes
					// 123e4567e89b12d3a456426614174000.jpg, 32 hex characters plus the extension,
					// under the app's image save path.
					String imgurl = mapp.getImageSavePath(CUserCameraActivity.this, UUID.randomUUID().toString().replaceAll("\\-", "") + ".jpg");
					// Uses a bound of 400 * 1024 = 409600. A null return counts as failure; on
					// success, the planned path imgurl is what gets reported.
					String currenturl = ImageUtils.compressMaxsize(bitmap, imgurl, 400 * 1024);
					// 发送消息
					if (currenturl != null) {
						safeHandler.obtainMessage(USE_PICTURE_SUCCESS, imgurl).sendToTarget();
					} else {
						safeHandler.obtainMessage(USE_PICTURE_FAILURE).sendToTarget();
					}
				}
			}.start();
			return true;
		}
		@Override
		public int getRatation() {
			// Returns the display rotation constant, Surface.ROTATION_0 through ROTATION_270.
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			return wm.getDefaultDisplay().getRotation();
		}
	};

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_user_camera;
	}

	@Override
	public void find() {
		mSurfaceView = (SurfaceView) getView(R.id.camera_preview);
		mZoomBar = (SeekBar) getView(R.id.seekbar_zoom);
		mPerformBtn = (TextView) getView(R.id.camera_perform);
		mCancelBtn = (TextView) getView(R.id.camera_cancel);
		mSaveBtn = (TextView) getView(R.id.camera_save);
		mRetalk = (TextView) getView(R.id.camera_retalk);
		mDuck = (TextView) getView(R.id.camera_duck);
		mLightBtn = (ToggleButton) getView(R.id.camera_light);
		rl_camera_before = (RelativeLayout) getView(R.id.rl_camera_before);
		rl_camera_after = (RelativeLayout) getView(R.id.rl_camera_after);
	}

	@Override
	public void bind() {
		mSurfaceView.setOnClickListener(listener);
		mPerformBtn.setOnClickListener(listener);
		mCancelBtn.setOnClickListener(listener);
		mSaveBtn.setOnClickListener(listener);
		mRetalk.setOnClickListener(listener);
		mDuck.setOnClickListener(listener);
		mZoomBar.setOnSeekBarChangeListener(seekbarlistener);
		mLightBtn.setOnCheckedChangeListener(lightlistener);
		// safeHandler is needed by the worker thread in onSaveBitmap; zuvcamera, used by every
		// listener above, is only created later in rend().
		safeHandler = new ViewRenderCommonActivity.SafeHandler(_container_, handlerlistener);
	}

	@Override
	public void rend() {
		localimageType = getIntent().getIntExtra("localimageType", 0);
		// 避免变形
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Display width and height are in pixels; the preview gets the full width and the height
		// less 90.
		int width = display.getWidth();
		int height = display.getHeight();
		ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
		lp.width = width;
		lp.height = height - 90;
		mSurfaceView.setLayoutParams(lp);
		zuvcamera = new ZuvCamera(this, cameralistener);
		zuvcamera.setSize(1280, 720);
		zuvcamera.setQuality(100);
		zuvcamera.setContinueMode(false);
		zuvcamera.setBackCamera();
		zuvcamera.rendView(mSurfaceView);
	}

	@Override
	public void post() {
	}

	@Override
	public void _destroy() {
		super._destroy();
	}

	public class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
		String					imageurl;
		MediaScannerConnection	mediaScannerConnection;
		/**
		 * Connecting is asynchronous, so scanning can only start once onMediaScannerConnected is
		 * called.
		 */
		MediaScannerNotifier(String imageurl) {
			this.imageurl = imageurl;
			mediaScannerConnection = new MediaScannerConnection(_context_, this);
			mediaScannerConnection.connect();
		}
		@Override
		public void onMediaScannerConnected() {
			mediaScannerConnection.scanFile(this.imageurl, "image/jpg");
		}
		@Override
		public void onScanCompleted(String path, Uri uri) {
			mediaScannerConnection.disconnect();
			if(localimageType==803){
				//需要同时保存
				MediaScannerConnection.scanFile(_context_, new String[] { imageurl }, null, null);
				//直接返回
				Intent intent=new Intent();
				setResult(RESULT_OK, intent);
			}else{
				// Any other type, including 0 when no extra was given, hands the saved path and
				// the same type to the crop screen.
				Intent intent = new Intent(_context_, CUserCutPicturesActivity.class);
				intent.putExtra("localimageType", localimageType);
				intent.putExtra("localimageUrl", imageurl);
				startActivity(intent);
			}
			finish();
		}
	}

	public void rendUI(boolean show) {
		// show=true shows rl_camera_before and hides rl_camera_after; false does the reverse, so
		// exactly one group is visible.
		rl_camera_after.setVisibility(show?View.GONE:View.VISIBLE);
		rl_camera_before.setVisibility(show?View.VISIBLE:View.GONE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// 拍照键 27
		if (keyCode == 27) {
			zuvcamera.takepicture();
			ret= true;
		}
		// The back key finishes with CRCA_SUCESS but leaves ret false, so the event still reaches
		// super.onKeyDown.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent=new Intent();
			setResult(CRCA_SUCESS,intent);
			finish();
		}
		// Same as ret || super.onKeyDown(...): the camera key is consumed here, and other keys go
		// to the superclass.
		return ret ? ret : super.onKeyDown(keyCode, event);
	}

}
