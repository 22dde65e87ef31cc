/*
 * Stand-in for the Aliyun player's com.alivc.player.AliVcMediaPlayer (3.x, not served by any
 * registry). It wraps android.media.MediaPlayer: prepareToPlay prepares asynchronously, play
 * starts, and the framework's callbacks are mapped to the Aliyun listeners and codes
 * (info 701/702 -> 101/102, errors -> 504/505/510/511/501, an empty URL -> 504, no prepare within
 * the timeout -> 511).
 */
package com.alivc.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AliVcMediaPlayer implements MediaPlayer {
	private static final Logger logger = LoggerFactory.getLogger(AliVcMediaPlayer.class);

	private static final int ALIVC_ERR_INVALID_INPUTFILE = 504;
	private static final int ALIVC_ERR_NO_SUPPORT_CODEC = 505;
	private static final int ALIVC_ERR_UNKNOWN = 501;
	private static final int ALIVC_ERR_LOADING_FAILED = 510;
	private static final int ALIVC_ERR_LOADING_TIMEOUT = 511;
	private static final int MEDIA_INFO_BUFFERING_START = 101;
	private static final int MEDIA_INFO_BUFFERING_END = 102;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Surface surface;
	private android.media.MediaPlayer player;
	private boolean prepared;
	private int timeout;
	private boolean nativeLog;

	private MediaPlayerPreparedListener preparedListener;
	private MediaPlayerErrorListener errorListener;
	private MediaPlayerInfoListener infoListener;
	private MediaPlayerSeekCompleteListener seekCompleteListener;
	private MediaPlayerCompletedListener completedListener;
	private MediaPlayerVideoSizeChangeListener videoSizeChangeListener;
	private MediaPlayerBufferingUpdateListener bufferingUpdateListener;

	private final Runnable prepareTimeout = new Runnable() {
		@Override
		public void run() {
			if (player != null && !prepared) {
				player.reset();
				error(ALIVC_ERR_LOADING_TIMEOUT, 0);
			}
		}
	};

	public AliVcMediaPlayer(Context context, SurfaceView surfaceView) {
		this.context = context;
		this.surface = surfaceView.getHolder().getSurface();
	}

	public void setPreparedListener(MediaPlayerPreparedListener listener) {
		this.preparedListener = listener;
	}

	public void setErrorListener(MediaPlayerErrorListener listener) {
		this.errorListener = listener;
	}

	public void setInfoListener(MediaPlayerInfoListener listener) {
		this.infoListener = listener;
	}

	public void setSeekCompleteListener(MediaPlayerSeekCompleteListener listener) {
		this.seekCompleteListener = listener;
	}

	public void setCompletedListener(MediaPlayerCompletedListener listener) {
		this.completedListener = listener;
	}

	public void setVideoSizeChangeListener(MediaPlayerVideoSizeChangeListener listener) {
		this.videoSizeChangeListener = listener;
	}

	public void setBufferingUpdateListener(MediaPlayerBufferingUpdateListener listener) {
		this.bufferingUpdateListener = listener;
	}

	/** Logs the player's events. */
	public void enableNativeLog() {
		nativeLog = true;
	}

	/** Longest wait for prepareToPlay, in ms. */
	public void setTimeout(int ms) {
		this.timeout = ms;
	}

	public void prepareToPlay(String url) {
		handler.removeCallbacks(prepareTimeout);
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
		if (url == null || url.isEmpty()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					error(ALIVC_ERR_INVALID_INPUTFILE, 0);
				}
			});
			return;
		}
		player = create();
		if (surface != null) {
			player.setSurface(surface);
		}
		try {
			player.setDataSource(context, Uri.parse(url));
			player.prepareAsync();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			handler.post(new Runnable() {
				@Override
				public void run() {
					error(ALIVC_ERR_LOADING_FAILED, 0);
				}
			});
			return;
		}
		if (timeout > 0) {
			handler.postDelayed(prepareTimeout, timeout);
		}
	}

	public void play() {
		if (prepared) {
			player.start();
		}
	}

	public void pause() {
		if (prepared && player.isPlaying()) {
			player.pause();
		}
	}

	public void stop() {
		handler.removeCallbacks(prepareTimeout);
		if (player != null) {
			if (prepared) {
				player.stop();
			} else {
				player.reset();
			}
		}
		prepared = false;
	}

	public void destroy() {
		handler.removeCallbacks(prepareTimeout);
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
	}

	public boolean isPlaying() {
		return prepared && player.isPlaying();
	}

	public int getDuration() {
		return prepared ? player.getDuration() : 0;
	}

	public int getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : 0;
	}

	public void seekTo(int ms) {
		if (prepared) {
			player.seekTo(ms);
		}
	}

	public void setVideoSurface(Surface surface) {
		this.surface = surface;
		if (player != null) {
			player.setSurface(surface);
		}
	}

	/** The framework player follows size changes of the same surface by itself. */
	public void setSurfaceChanged() {
	}

	public void releaseVideoSurface() {
		this.surface = null;
		if (player != null) {
			player.setSurface(null);
		}
	}

	private android.media.MediaPlayer create() {
		android.media.MediaPlayer mp = new android.media.MediaPlayer();
		mp.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				handler.removeCallbacks(prepareTimeout);
				prepared = true;
				log("prepared, duration {}", mp.getDuration(), null);
				if (preparedListener != null) {
					preparedListener.onPrepared();
				}
			}
		});
		mp.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				handler.removeCallbacks(prepareTimeout);
				prepared = false;
				int code;
				switch (extra) {
				case android.media.MediaPlayer.MEDIA_ERROR_IO:
					code = ALIVC_ERR_LOADING_FAILED;
					break;
				case android.media.MediaPlayer.MEDIA_ERROR_MALFORMED:
					code = ALIVC_ERR_INVALID_INPUTFILE;
					break;
				case android.media.MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
					code = ALIVC_ERR_NO_SUPPORT_CODEC;
					break;
				case android.media.MediaPlayer.MEDIA_ERROR_TIMED_OUT:
					code = ALIVC_ERR_LOADING_TIMEOUT;
					break;
				default:
					code = ALIVC_ERR_UNKNOWN;
					break;
				}
				error(code, what);
				return true;
			}
		});
		mp.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				int code = what;
				if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					code = MEDIA_INFO_BUFFERING_START;
				} else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					code = MEDIA_INFO_BUFFERING_END;
				}
				log("info {} -> {}", what, code);
				if (infoListener != null) {
					infoListener.onInfo(code, extra);
				}
				return true;
			}
		});
		mp.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(android.media.MediaPlayer mp) {
				if (seekCompleteListener != null) {
					seekCompleteListener.onSeekCompleted();
				}
			}
		});
		mp.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				log("completed", null, null);
				if (completedListener != null) {
					completedListener.onCompleted();
				}
			}
		});
		mp.setOnVideoSizeChangedListener(new android.media.MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
				if (videoSizeChangeListener != null) {
					videoSizeChangeListener.onVideoSizeChange(width, height);
				}
			}
		});
		mp.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
				if (bufferingUpdateListener != null) {
					bufferingUpdateListener.onBufferingUpdateListener(percent);
				}
			}
		});
		return mp;
	}

	private void error(int code, int extra) {
		log("error {} ({})", code, extra);
		if (errorListener != null) {
			errorListener.onError(code, extra);
		}
	}

	private void log(String format, Object a, Object b) {
		if (nativeLog) {
			logger.info(format, a, b);
		}
	}
}
