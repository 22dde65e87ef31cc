/*
 * Shows a full-screen back-camera preview, takes a picture and hands the saved image to
 * ProfileCutPicturesActivity. rend reads mylogoid and localimageType from the launching intent,
 * sizes the SurfaceView and sets up zuvcamera with cameralistener. The click listener switches
 * between the before-shot and after-shot panels with rendUI. On save, cameralistener.onSaveBitmap
 * compresses the bitmap on a worker thread, and mHandler receives the file path on the main
 * thread. MediaScannerNotifier then scans the file and starts the crop screen with the path and
 * both intent values, before finishing. Cancel and back both finish with result code 2169.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.valvifen.android.hardware.camera.ZuvCamera;
import cc.zuv.android.wspace.hardware.player.ZuvAudioPlayer;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.ui.utility.ImageUtils;
import com.valvifen.android.resource.MyKidConfig;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProfileCameraActivity extends UBaseActivity implements
		MyKidConfig, IConfig {
	private static final Logger logger = LoggerFactory
			.getLogger(ProfileCameraActivity.class);

	private SurfaceView mSurfaceView = null;
	private SeekBar mZoomBar = null;
	private ToggleButton mLightBtn = null;
	private Button mPerformBtn = null;
	private Button mCancelBtn = null;
	private Button mSaveBtn = null;
	private Button mRetalk = null;
	private Button mDuck = null;
	private ZuvAudioPlayer player;
	private ZuvCamera zuvcamera = null;
	private MyKidApplication application;
	private RelativeLayout rl_camera_before;
	private RelativeLayout rl_camera_after;
	private String mylogoid = "";
	private int localimageType = 0;

	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		// 拍照时，隐去电池条、状态条
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		init(R.layout.activity_classringcamera);
		application = ((MyKidApplication) getApplication());
	}

	@Override
	public void destroy() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// zuvcamera is null until rend creates it, so orientation tracking is only toggled once
		// the camera exists.
		if (zuvcamera != null) {
			logger.info("onResume : enable");
			zuvcamera.EnableOrientation();
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		// Pausing always brings back the before-shot panel, so coming back to the screen never
		// shows the after-shot controls.
		this.rendUI(true);
		if (zuvcamera != null) {
			logger.info("onResume : disable");
			zuvcamera.DisableOrientation();
		}
	}

	@Override
	public void find() {
		mSurfaceView = (SurfaceView) findViewById(R.id.camera_preview);
		mZoomBar = (SeekBar) findViewById(R.id.seekbar_zoom);
		mPerformBtn = (Button) findViewById(R.id.camera_perform);
		mCancelBtn = (Button) findViewById(R.id.camera_cancel);
		mSaveBtn = (Button) findViewById(R.id.camera_save);
		mRetalk = (Button) findViewById(R.id.camera_retalk);
		mDuck = (Button) findViewById(R.id.camera_duck);
		mLightBtn = (ToggleButton) findViewById(R.id.camera_light);

		rl_camera_before = (RelativeLayout) findViewById(R.id.rl_camera_before);
		rl_camera_after = (RelativeLayout) findViewById(R.id.rl_camera_after);
	}

	@Override
	public void bind() {
		mSurfaceView.setOnClickListener(this.listener);
		mPerformBtn.setOnClickListener(this.listener);
		mCancelBtn.setOnClickListener(this.listener);
		mSaveBtn.setOnClickListener(this.listener);
		mRetalk.setOnClickListener(this.listener);
		mDuck.setOnClickListener(this.listener);
		mZoomBar.setOnSeekBarChangeListener(this.seekbarlistener);
		mLightBtn.setOnCheckedChangeListener(this.lightlistener);
	}

	@Override
	public void rend() {
		// getStringExtra gives null when the extra is absent, replacing the empty default; both
		// values are only passed on to ProfileCutPicturesActivity.
		mylogoid = getIntent().getStringExtra("mylogoid");
		localimageType = getIntent().getIntExtra("localimageType", 0);
		player = new ZuvAudioPlayer(addiolistener);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// The preview takes the full display width and the height less 90 pixels, for example 1080
		// x 1920 gives 1080 x 1830.
		int width = display.getWidth();
		int height = display.getHeight();
		ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
		lp.width = width;
		lp.height = height - 90;
		mSurfaceView.setLayoutParams(lp);

		zuvcamera = new ZuvCamera(ProfileCameraActivity.this, cameralistener);
		zuvcamera.setSize(1280, 720);
		zuvcamera.setQuality(100);
		zuvcamera.setContinueMode(false);
		zuvcamera.setBackCamera();
		zuvcamera.rendView(mSurfaceView);
	}

	@Override
	public void post() {
	}

	/**
	 * true shows rl_camera_before and hides rl_camera_after, false does the reverse, so exactly
	 * one of the two panels is visible.
	 */
	public void rendUI(boolean restart) {
		rl_camera_after.setVisibility(restart ? View.GONE : View.VISIBLE);
		rl_camera_before.setVisibility(restart ? View.VISIBLE : View.GONE);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.camera_cancel:
				Intent intent = new Intent();
				// The caller receives 2169 as the result code for a cancel, the same code the back
				// key sends in onKeyDown.
				setResult(2169, intent);
				finish();
				break;
			case R.id.camera_perform:
				// The after-shot panel is shown before takepicture is called.
				rendUI(false);
				zuvcamera.takepicture();
				break;
			case R.id.camera_retalk:
				// The camera is restarted first, then the before-shot panel returns.
				zuvcamera.restart();
				rendUI(true);
				break;
			case R.id.camera_duck:
				try {
					// If prepare throws, the trace is printed and start is still called.
					player.prepare(getAssets(), "duck.wav");
				} catch (Exception e) {
					e.printStackTrace();
				}
				player.start();
				break;
			case R.id.camera_save:
				// The progress shown here is hidden by showProgress(false) at the start of
				// onSaveBitmap.
				showProgress(true);
				zuvcamera.save();
				break;
			}
		}
	};

	SeekBar.OnSeekBarChangeListener seekbarlistener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// The bar position is passed straight through as the zoom level; the bar's maximum
			// comes from onSetMaxZoom.
			zuvcamera.zoom(progress);
		}
	};

	CompoundButton.OnCheckedChangeListener lightlistener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mLightBtn.setChecked(isChecked);
			// Each change of the toggle is forwarded to zuvcamera.light with the new checked
			// state.
			zuvcamera.light(isChecked);
		}
	};

	/** 声音播放监听 */
	ZuvAudioPlayer.Listener addiolistener = new ZuvAudioPlayer.Listener() {
		@Override
		public void onStart() {
		}

		@Override
		public void onStop() {
		}

		@Override
		public void onPause() {
		}

		@Override
		public void onResume() {
		}

		@Override
		public void onCompleted() {

		}

		@Override
		public void onErrored() {
		}

		@Override
		public void onPrepared() {
		}
	};

	private static final int USE_PICTURE = 0x170;

	/**
	 * Created at field initialisation on the activity's thread, so handleMessage runs there; every
	 * message is treated as a file path whatever its what value, and USE_PICTURE is the only
	 * sender.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String imageurl = (String) msg.obj;
			// The notifier starts connecting in its constructor, so creating it is enough to begin
			// the scan.
			new MediaScannerNotifier(imageurl);
		}
	};

	/**
	 * Connects to the media scanner, scans the saved file as image/jpg once connected, then
	 * disconnects and opens the crop screen.
	 */
	public class MediaScannerNotifier implements
			MediaScannerConnection.MediaScannerConnectionClient {
		MediaScannerConnection mediaScannerConnection;
		String imageurl;

		MediaScannerNotifier(String imageurl) {
			this.imageurl = imageurl;
			mediaScannerConnection = new MediaScannerConnection(
					ProfileCameraActivity.this, this);
			mediaScannerConnection.connect();
		}

		@Override
		public void onMediaScannerConnected() {
			mediaScannerConnection.scanFile(imageurl, "image/jpg");
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			// finish closes the camera screen after the crop screen starts, so backing out of the
			// crop screen does not return here.
			mediaScannerConnection.disconnect();
			Intent intent = new Intent(ProfileCameraActivity.this,
					ProfileCutPicturesActivity.class);
			intent.putExtra("mylogoid", mylogoid);
			intent.putExtra("localimageType", localimageType);
			intent.putExtra("localimageUrl", imageurl);
			startActivity(intent);
			finish();
		}
	}

	/** 照相监听 */
	ZuvCamera.ZuvCameraListener cameralistener = new ZuvCamera.ZuvCameraListener() {
		@Override
		public void onSetMaxZoom(int maxzoom) {
			mZoomBar.setMax(maxzoom);
		}

		@Override
		public boolean onSaveBitmap(final Bitmap bitmap) {
			// Returns true right away while compression runs on a new Thread with 1280, 720 and
			// 1024 * 240 = 245760. The path is posted to mHandler only when ImageUtils.compress
			// reports success; on failure nothing further happens, and the progress is already
			// hidden.
			showProgress(false);
			new Thread() {
				public void run() {
					// Every save writes to the path given by getUserImageFilePath.
					String imgurl = application.getUserImageFilePath();
					boolean compress = ImageUtils.compress(bitmap, imgurl, 1280, 720,
							1024 * 240);
					if (compress) {
						mHandler.obtainMessage(USE_PICTURE, imgurl).sendToTarget();
					}
				};
			}.start();
			return true;
		}

		@Override
		public int getRatation() {
			// Gives the camera the display's current rotation constant.
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			return wm.getDefaultDisplay().getRotation();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware camera key takes a picture without switching panels, unlike the perform
		// button.
		if (keyCode == KeyEvent.KEYCODE_CAMERA) {
			zuvcamera.takepicture();
			return true;
		}
		// Back sets 2169 and calls finish, then still falls through to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(2169, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
