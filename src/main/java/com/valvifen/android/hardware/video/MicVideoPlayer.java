/*
 * Drives a MediaPlayer that renders into a SurfaceView and forwards its events to a Listener.
 * Surface creation attaches the display and starts asynchronous preparation of the path set by
 * setVideoPath, so the path must be set before the surface appears or prepare() must be called
 * later. Calls to start or seek made before preparation finishes are stored in mStartWhenPrepared
 * and mSeekWhenPrepared. whilePrepared applies them once the video size is known, either from
 * resize or when the surface reaches the video size. reset and destroy clear the stored requests,
 * and destroy leaves the player null.
 */
package com.valvifen.android.hardware.video;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MicVideoPlayer {

	private static final String TAG = "MicVideoPlayer";

	public interface Listener {
		public void onSizeChanged(int width, int height);
		public void onSeekComplete();
		public void onPrepared();
		public void onCompleted();
		public void onBufferingUpdate(int percent);
		public void onError(int what, int extra);
		public void onInfo(int what, int extra);

		public void onToggleController();
		public void onShowController(boolean auto_hide);
	}

	private Listener listener;

	private String videopath;
	/**
	 * A positive offset makes prepare open the file by descriptor starting at that byte; zero or
	 * less uses the path directly.
	 */
	private long fileoffset;
	private SurfaceHolder sholder;
	private MediaPlayer mplayer = new MediaPlayer();
	/**
	 * Duration in milliseconds set from outside; -1 means it is unknown and the player is asked
	 * instead.
	 */
	private int mDuration;
	private int mBufferPercent;
	private boolean mIsPrepared;

	/**
	 * Set when start() is called before preparation; cleared by pause, reset, destroy or once
	 * playback begins.
	 */
	private boolean mStartWhenPrepared;
	private int mSeekWhenPrepared;	// recording the seek position while preparing

	private int mVideoWidth;
	private int mVideoHeight;
	private int mSurfaceWidth;
	private int mSurfaceHeight;

	MediaPlayer.OnInfoListener info = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			Log.i(TAG, "OnInfoListener : " + what + "," + extra);

			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
				Log.i(TAG, "buffering start");
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END){
				Log.i(TAG, "buffering end");
			}
			listener.onInfo(what, extra);
			// Returning false leaves the info unhandled, so MediaPlayer keeps its default
			// behaviour.
			return false;
		}
	};

	MediaPlayer.OnErrorListener errored = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.i(TAG, "OnErrorListener : " + what + "," + extra);
			// Clearing this makes later start and seek calls be stored instead of reaching a
			// player in an error state. Returning false lets MediaPlayer go on to call the
			// completion listener.
			mIsPrepared = false;

			listener.onError(what, extra);
			return false;
		}
	};

	MediaPlayer.OnSeekCompleteListener seeked = new MediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			Log.i(TAG, "OnSeekCompleteListener");
			listener.onSeekComplete();
		}
	};

	MediaPlayer.OnPreparedListener prepared = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.i(TAG, "OnPreparedListener");
			mIsPrepared = true;
			listener.onPrepared();

			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			Log.i(TAG, "OnPreparedListener : "+mVideoWidth +","+ mVideoHeight);

			// Resizes when either dimension differs from the surface; otherwise relies on
			// surfaceChanged to apply pending actions.
			if (mSurfaceWidth != mVideoWidth || mSurfaceHeight != mVideoHeight){
				resize();
			}
		}
	};

	MediaPlayer.OnCompletionListener completed = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			Log.i(TAG, "OnCompletionListener");
			listener.onCompleted();
		}
	};

	MediaPlayer.OnBufferingUpdateListener buffering = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			Log.i(TAG, "OnBufferingUpdateListener : " + percent);
			mBufferPercent = percent;
			listener.onBufferingUpdate(percent);
		}
	};

	MediaPlayer.OnVideoSizeChangedListener sizechanged = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			Log.i(TAG, "OnVideoSizeChangedListener : "+ width+","+ height);
			// Reads the size back from the player rather than from the callback arguments.
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			Log.i(TAG, "OnVideoSizeChangedListener : " + mVideoWidth+","+ mVideoHeight);

			resize();
		}
	};

	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback(){
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.i(TAG, "SurfaceHolder.Callback: surfaceChanged");
			mSurfaceWidth = width;
			mSurfaceHeight = height;
			// Pending actions run only once the surface matches the video exactly; for a 1280x720
			// video, a change to 1280x720 triggers them, while 1080x720 does not.
			if (mplayer != null && mIsPrepared && mVideoWidth==width && mVideoHeight==height){
				whilePrepared();
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i(TAG, "SurfaceHolder.Callback: surfaceCreated");
			sholder = holder;

			mplayer.setDisplay(sholder);
			// A prepared player only needs the new display; otherwise preparation starts here.
			if (!mIsPrepared)
				prepare();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i(TAG, "SurfaceHolder.Callback: surfaceDestroyed");
			// With no holder, prepare() does nothing until a new surface is created.
			sholder = null;
		}
	};

	public MicVideoPlayer(Listener _listener, SurfaceView _surfaceview){
		listener = _listener;

		setVideoView(_surfaceview.getHolder());

		initPlayer();
	}

	/**
	 * Only records the source and clears stored requests; preparation starts from the surface
	 * callback or an explicit prepare().
	 */
	public void setVideoPath(String path, long offset){
		videopath = path;
		fileoffset = offset;

		mStartWhenPrepared = false;
		mSeekWhenPrepared = 0;
	}
	private void setVideoView(SurfaceHolder _surfaceholder){
		// Zero sizes keep resize from notifying the listener until the real size is known.
		mVideoWidth = 0;
		mVideoHeight = 0;

		sholder = _surfaceholder;

		sholder.addCallback(surfaceCallback);
		sholder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	private void initPlayer(){
		mplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mplayer.setOnErrorListener(errored);
		mplayer.setOnInfoListener(info);
		mplayer.setScreenOnWhilePlaying(true);
		mplayer.setOnPreparedListener(prepared);
		mplayer.setOnVideoSizeChangedListener(sizechanged);
		mDuration = -1;
		mplayer.setOnBufferingUpdateListener(buffering);
		mplayer.setOnCompletionListener(completed);
		mBufferPercent = 0;
		mplayer.setOnSeekCompleteListener(seeked);
	}

	public void prepare(){
		// Needs both a path and a live surface; otherwise it returns without changing state.
		if(videopath != null && sholder != null){
			mIsPrepared = false;

			try {
			    if (fileoffset > 0){
			    	File file = new File(videopath);
					mplayer.setDataSource(new FileInputStream(file).getFD(),
							fileoffset, file.length());
			    } else {
					mplayer.setDataSource(videopath);
			    }
			} catch (IllegalArgumentException e) {
				if (e != null && e.getMessage() != null){
					Log.e(TAG, e.getMessage());
				}
				listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				return;
			} catch (IllegalStateException e) {
				if (e != null && e.getMessage() != null){
					Log.e(TAG, e.getMessage());
				}
				listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				return;
			} catch (IOException e) {
				if (e != null && e.getMessage() != null){
					Log.e(TAG, e.getMessage());
				}
				listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				return;
			}

		    // Runs only when setDataSource succeeded; a failure there is reported through the
		    // listener instead.
		    mplayer.prepareAsync();
		}
	}

	/**
	 * When prepared, any stored seek is applied before playback begins; otherwise the request is
	 * stored for whilePrepared.
	 */
	public void start(){
		if (mplayer != null && (mIsPrepared)){
			if (mSeekWhenPrepared > 0){
				mplayer.seekTo(mSeekWhenPrepared);
				mSeekWhenPrepared = 0;
			}
			mplayer.start();
			mStartWhenPrepared = false;
		} else {
			mStartWhenPrepared = true;
		}
	}
	public void pause(){
		if (mplayer != null && mIsPrepared){
			if (mplayer.isPlaying()) mplayer.pause();
		}
		mStartWhenPrepared = false;
	}
	public void seek(int msec){
		if (mplayer != null && mIsPrepared){
			mplayer.seekTo(msec);
		} else {
			// A stored position of 0 counts as none, because only positive values are applied
			// later.
			mSeekWhenPrepared = msec;
		}
	}
    /**
     * Returns the player to its idle state, so setVideoPath and prepare are needed before it plays
     * again.
     */
    public void reset() {
        if (mplayer != null) {
			mplayer.reset();
			mIsPrepared = false;
			mStartWhenPrepared = false;
			mSeekWhenPrepared = 0;
        }
    }
	public void destroy(){
		if (mplayer != null){
			mplayer.stop();
			mplayer.release();
			mplayer = null;
			mIsPrepared = false;
			mStartWhenPrepared = false;
			mSeekWhenPrepared = 0;
		}
	}
	public int getVideoWidth(){
		return mVideoWidth;
	}
	public int getVideoHeight(){
		return mVideoHeight;
	}
	public int getSurfaceWidth(){
		return mSurfaceWidth;
	}
	public int getSurfaceHeight(){
		return mSurfaceHeight;
	}
	public void setDuration(int duration){
		mDuration = duration;
	}
	/**
	 * A positive value from setDuration wins over the player's own. When not prepared, the stored
	 * value is reset to -1 and -1 is returned, so a duration set earlier is lost.
	 */
	public int getDuration(){
		int duration = 0;

		if (mplayer != null && (mIsPrepared)){
			if (mDuration > 0)
				duration = mDuration;
			else
				duration = mplayer.getDuration();
		} else {
			duration = mDuration = -1;
		}
		return duration;
	}
	public int getPosition(){
		int position = 0;
		if (mplayer != null && (mIsPrepared)){
			position = mplayer.getCurrentPosition();
		}
		return position;
	}
	public boolean isPlaying(){
		boolean result = false;
		if (mplayer != null && (mIsPrepared)){
			result = mplayer.isPlaying();
		}
		return result;
	}
	public boolean isPrepared(){
		return mIsPrepared;
	}
	/**
	 * The last percentage reported by the player, or 0 once the player has been destroyed.
	 */
	public int getBufferPercentage(){
		int percent = 0;
		if (mplayer != null){
			percent = mBufferPercent;
		}
		return percent;
	}

	private void resize(){
		// A zero dimension, as for audio-only media, skips both the listener and the stored
		// actions.
		if (mVideoWidth != 0 && mVideoHeight != 0){
			listener.onSizeChanged(mVideoWidth, mVideoHeight);

	        if (mIsPrepared)
	        	whilePrepared();
		}
	}

	private void whilePrepared(){
		// The seek is applied before start so playback begins at the requested position.
		if (mSeekWhenPrepared > 0){
			mplayer.seekTo(mSeekWhenPrepared);
            mSeekWhenPrepared = 0;
        }
        if (mStartWhenPrepared) {
            mplayer.start();
            mStartWhenPrepared = false;
		}
	}
}
