/*
 * Wraps the legacy android.hardware.Camera API to show a preview on a SurfaceView, take JPEG
 * pictures and hand them back rotated as Bitmaps. rendView registers the surface callback; the
 * camera opens when the surface is created, initCamera configures it and starts preview when the
 * surface changes, and it is released when the surface is destroyed. Settings such as camera id,
 * size and quality must be set before that surface cycle to take effect. A capture stores the JPEG
 * bytes and the device orientation seen at that moment, and save() decodes, rotates and passes
 * them to the listener.
 */
package com.valvifen.android.hardware.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

public class ZuvCamera{

	/**
	 * Callbacks the owner supplies: the display rotation used for preview orientation, the maximum
	 * zoom found during setup, and the sink for each saved picture.
	 */
	public interface ZuvCameraListener{
		public int getRatation();
		public void onSetMaxZoom(int max);
		public boolean onSaveBitmap(Bitmap bitmap);
	}
	private Context mContext = null;
	private ZuvCameraListener mListener;
	private SurfaceHolder mSurfaceHolder = null;
	private Camera mCamera = null;
	/**
	 * Last captured JPEG bytes; cleared by save() so one capture is delivered only once.
	 */
	private byte[] buffer = null;
	/**
	 * Tracks whether preview is running; takepicture, light and zoom do nothing unless it is true.
	 */
	private boolean isPreview = false;
	private int mCameraId = 0;
	private int mWidth = 1920;
	private int mHeight = 1080;
	private int mQuality = 80;
	/**
	 * When true, each capture is saved at once and preview restarts; when false, preview stays
	 * stopped until restart().
	 */
	private boolean mContinue = false;
	/**
	 * Latest device angle from the orientation listener, updated only while EnableOrientation is
	 * in effect.
	 */
	private int mOrientation;
	/**
	 * Snapshot of mOrientation taken when a picture arrives, so rotation in save() matches capture
	 * time.
	 */
	private int mLastOrientation;

	public ZuvCamera(Context context, ZuvCameraListener listener){
		mContext = context;
		mListener = listener;

		mOrientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL){
			@Override
			public void onOrientationChanged(int orientation) {
				mOrientation = orientation;
			}
		};
	}

	private OrientationEventListener mOrientationListener;
	/**
	 * Only hooks up the surface; the camera is not opened until the surface callback fires.
	 */
	public void rendView(SurfaceView surfaceView){
		mSurfaceHolder = surfaceView.getHolder();
		mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		mSurfaceHolder.addCallback(surfaceCallback);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	// Camera extend feature functions
	//
	public int getMaxCameraNum(){
		return Camera.getNumberOfCameras();
	}
	/**
	 * Picks id 1 only when the device reports more than one camera, otherwise the id is left as it
	 * was.
	 */
	public void setFrontCamera(){
		if (Camera.getNumberOfCameras() > 1){
			mCameraId = 1;
		}
	}
	public void setBackCamera(){
		mCameraId = 0;
	}

	public boolean getContinueMode(){
		return mContinue;
	}
	public void setContinueMode(boolean _continue){
		mContinue = _continue;
	}

	public int getQuality(){
		return mQuality;
	}
	public void setQuality(int quality){
		mQuality = quality;
	}

	public int getWidth(){
		return mWidth;
	}
	public int getHeight(){
		return mHeight;
	}
	public void setSize(int width, int height){
		mWidth = width;
		mHeight = height;
	}

	public void EnableOrientation(){
		if (mOrientationListener != null){
			mOrientationListener.enable();
		}
	}
	public void DisableOrientation(){
		if (mOrientationListener != null){
			mOrientationListener.disable();
		}
	}
	//
	//////////////////////////////////////////////////////////////////////////////////////////


	public static boolean isCameraExist(Context context){
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

    public static boolean supportAutoFocus(Context context){
    	return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }

    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			initCamera();
		}
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// A failed open leaves mCamera null, and every later step checks for that.
				mCamera = Camera.open(mCameraId);
			} catch (RuntimeException e) {
			}

			try {
				if (mCamera != null){
					mCamera.setPreviewDisplay(mSurfaceHolder);
				}
			} catch (IOException ioe) {
				// If the preview display can't be attached, the camera is released so it is not
				// held unusable.
				if (mCamera != null) {
					mCamera.setPreviewCallback(null);
					mCamera.stopPreview();
					isPreview = false;

					mCamera.release();
					mCamera = null;
				}
			}
		}
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mCamera != null){
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				isPreview = false;

				mCamera.release();
				mCamera = null;
			}
		}
	};

	AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
		}
	};

	PictureCallback jpegCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The orientation snapshot is taken in the same step as the bytes, so a later save()
			// rotates using the angle at capture time.
			if (data != null){
				buffer = new byte[data.length];
				buffer = data.clone();

				mLastOrientation = mOrientation;

				if (!mContinue){
					mCamera.setPreviewCallback(null);
					mCamera.stopPreview();
					isPreview = false;
				} else {
					save();
					mCamera.startPreview();
					isPreview = true;
				}
			}
		}
	};

	ShutterCallback shutterCallback = new ShutterCallback(){
		@Override
		public void onShutter() {
		}
	};

	PictureCallback rawCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	PreviewCallback previewCallback = new PreviewCallback(){
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
		}
	};

	public void initCamera(){
		// Any running preview is stopped first so the new parameters are applied before preview
		// starts again.
		if (isPreview) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			isPreview = false;
		}
		if (mCamera != null) {
			Camera.Parameters myParam = mCamera.getParameters();
			myParam.setPictureFormat(PixelFormat.JPEG);
			myParam.setJpegQuality(mQuality);
			mListener.onSetMaxZoom(myParam.getMaxZoom());

			List<Camera.Size> pictureSizes = myParam.getSupportedPictureSizes();
			// Takes the first supported size, in list order, whose width is at most the requested
			// width, and adopts that size's height. With 1920 requested and sizes 4000x3000,
			// 1920x1080, the choice is 1920x1080; if none fits, the requested size is kept.
			for (int i = 0; i < pictureSizes.size(); i++) {
				Camera.Size size = pictureSizes.get(i);
				if (mWidth >= size.width){
					mWidth = size.width;
					mHeight = size.height;
					break;
				}
			}
			myParam.setPictureSize(mWidth, mHeight);

			StringBuffer sb_focusmode = new StringBuffer();
			List<String> focuseMode = myParam.getSupportedFocusModes();
			for(int i=0; i<focuseMode.size(); i++){
				sb_focusmode.append(focuseMode.get(i)+",");
			}
			String supportfocusmode = sb_focusmode.toString();
			// The supported modes are joined into one comma-separated string and searched in order
			// of preference: continuous video, then continuous picture, then auto; if none
			// matches, the focus mode is left unchanged.
			if (supportfocusmode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)){
				myParam.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			} else if (supportfocusmode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
				myParam.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else if (supportfocusmode.contains(Camera.Parameters.FOCUS_MODE_AUTO)){
				myParam.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}

			int ratation = mListener.getRatation();
			mCamera.setDisplayOrientation(getOriention(ratation));
			mCamera.setParameters(myParam);
			mCamera.startPreview();
			isPreview = true;
		}
	}

	public void takepicture(){
		if (isPreview && (mCamera != null)) {
			mCamera.takePicture(shutterCallback, null, jpegCallback);
		}
	}

	public void light(boolean light){
		if (isPreview && (mCamera != null)){
			Camera.Parameters p = mCamera.getParameters();
			// Flash is only changed while preview runs; the camera's own parameters decide whether
			// the mode is accepted.
			p.setFlashMode(light?Camera.Parameters.FLASH_MODE_ON:Camera.Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(p);
		}
	}

	public void zoom(int value){
		if (isPreview && (mCamera != null)){
			Camera.Parameters p = mCamera.getParameters();
			// Value should lie between 0 and the maximum reported through onSetMaxZoom.
			p.setZoom(value);
			mCamera.setParameters(p);
		}
	}

	public boolean save(){
		boolean result = false;
		if (buffer != null){
			Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
			if (bitmap != null){
				Matrix matrix = new Matrix();
				// Maps the capture angle to a bitmap rotation: above 325 or up to 45 gives 90, 46
				// to 135 gives 180, 136 to 224 gives 270, and 225 to 325 gives 0. An unknown
				// reading of -1 falls in the first band and gives 90.
				if (mLastOrientation > 325 || mLastOrientation <= 45){
					matrix.setRotate(90);
				} else if (mLastOrientation > 45 && mLastOrientation <= 135){
					matrix.setRotate(180);
				} else if (mLastOrientation > 135 && mLastOrientation < 225){
					matrix.setRotate(270);
				} else {
					matrix.setRotate(0);
				}
				Bitmap rotaBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(), matrix,false);
				if (rotaBitmap != null){
					buffer = null;	// set to null so it will not be saved again.
					// Returns the listener's result, so false means either nothing to save, a
					// failed decode, or a refusal by the listener.
					result = mListener.onSaveBitmap(rotaBitmap);
				}
			}
		}
		return result;
	}

	public void restart(){
		// Used after a non-continuous capture, which leaves preview stopped.
		if (!isPreview && (mCamera != null)){
			mCamera.startPreview();
			isPreview = true;
		}
	}

	public void focus(){
    	// Checks the device-level autofocus feature; the focus result is ignored by the empty
    	// callback.
    	if (supportAutoFocus(mContext)){
    		if (mCamera != null){
    			mCamera.autoFocus(autoFocusCallback);
    		}
    	}
	}

	/**
	 * Turns the rotation code into preview degrees: 0 gives 90, 1 and 2 give 0, 3 gives 180, and
	 * any other value gives 0.
	 */
	public int getOriention(int rotation) {
        int degrees = 0;
        switch (rotation) {
        case 0: degrees = 90; break;
        case 1: degrees = 0; break;
        case 2: degrees = 0; break;
        case 3: degrees = 180; break;
        }
        return degrees;
    }
}
